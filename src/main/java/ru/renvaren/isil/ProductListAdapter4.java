package ru.renvaren.isil;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class ProductListAdapter4 extends BaseAdapter{
	private Context mContext;
	private List<Product> mProdictList;
	private String currentUser;
	
	public ProductListAdapter4(Context context,List<Product> productList,String usr){
		this.mContext=context;
		this.mProdictList=productList;
		this.currentUser=usr;
	}

	@Override/**
*	 * Здесь возвращаем количество элементов в списке
	 **/
			public int getCount() {
			return mProdictList.size();
	}/**
*	 * Метод возвращает объект в зависимости от позиции
*	 * @param position - позиция элемента
*	 **/
			@Override
			public Object getItem(int position) {
			return mProdictList.get(position);
			}/**
*	 * В качестве id элемента возвращаем его позицию
*	 * @param position - позиция
*	 **/
			@Override
			public long getItemId(int position) {
			return position;
	}/**
*	 * Метод отображения каждого элемента списка: каждый раз создаём разметку
*	 * заново и заполняем ее данными.
*	 * @param position - позиция объекта в списке
*	 **/
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
            View v = View.inflate(mContext, R.layout.simple_list_item_44, null); 
            TextView tvname = (TextView)v.findViewById(R.id.tv_name);
            TextView view = (TextView)v.findViewById(R.id.tv_description);
            RelativeLayout layout = (RelativeLayout)v.findViewById(R.id.zom);
			tvname.setText(mProdictList.get(position).getName());

			v.setTag(mProdictList.get(position).getId());
			return v;
	}
}
