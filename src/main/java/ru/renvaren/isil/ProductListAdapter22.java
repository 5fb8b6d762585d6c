package ru.renvaren.isil;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class ProductListAdapter22 extends BaseAdapter{
	private Context mContext;
	private List<Product22> mProdictList;
    private String currentUser;
	public ProductListAdapter22(Context context,List<Product22> productList,String usr){
		
		this.mContext=context;
		this.mProdictList=productList;
        this.currentUser=usr;
	}

	@Override/**
*	 * Здесь возвращаем количество элементов в списке
*	 **/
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
		   View v = View.inflate(mContext, R.layout.simple_list_item_222, null); 
				TextView tvname = (TextView)v.findViewById(R.id.tv_name);			
				TextView tvPrice = (TextView)v.findViewById(R.id.tv_price);
                TextView tvdescription = (TextView)v.findViewById(R.id.tv_description);
                TextView view = (TextView)v.findViewById(R.id.urlchat);
                RelativeLayout zom=(RelativeLayout)v.findViewById(R.id.zom);

                tvname.setText(mProdictList.get(position).getName());

                // сообщения текущего пользователя выравниваем вправо
                if(mProdictList.get(position).getName().equals(currentUser)){
                    zom.setGravity(Gravity.RIGHT);
                    tvname.setTextColor(Color.rgb(139, 139, 131));
                }


				tvPrice.setText(String.valueOf(mProdictList.get(position).getData()));

                if(mProdictList.get(position).getType().equals("o_chat")){
                    tvdescription.setText("Открытая локация");
                                }

				// данные элемента сохраняем в тегах view
				v.setTag(R.id.date22, mProdictList.get(position).getId());
                v.setTag(R.id.name22, mProdictList.get(position).getType());
                v.setTag(R.id.name2244, mProdictList.get(position).getText());
                v.setTag(R.id.name2255, mProdictList.get(position).getData());
				return v;
		}
}
