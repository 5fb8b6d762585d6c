/*
 * Feeds a list of Product items to a ListView, one row per item, showing each item's name, date
 * and text. Rows whose name equals myLogin are right-aligned, with the name in grey. Each row is
 * tagged with the item's id, which click handlers can read with getTag.
 */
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

public class ProductListAdapter extends BaseAdapter{


    private Context mContext;
    private List<Product> mProdictList;

    private String myLogin;

    public ProductListAdapter(Context mContext, List<Product> mProdictList, String myLogin) {
        this.mContext = mContext;
        this.mProdictList = mProdictList;
        this.myLogin=myLogin;
    }

    @Override
    public int getCount() {
        return mProdictList.size();
    }

    @Override
    public Object getItem(int position) {
        return mProdictList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just its position in the list.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        // A new row is inflated on every call, and the recycled view parameter is ignored. This
        // means styling from one row never carries over to another row.
        View v = View.inflate(mContext,R.layout.simple_list_item_1,null);
        TextView tvname =(TextView) v.findViewById(R.id.tv_name);
        TextView tvPrice =(TextView)v.findViewById(R.id.tv_price) ;
        TextView tvdescription =(TextView)v.findViewById(R.id.tv_description) ;
        RelativeLayout zom =(RelativeLayout)v.findViewById(R.id.zom) ;
        tvname.setText(mProdictList.get(position).getName());
        // The name is compared with myLogin exactly. With myLogin "ann", only rows named "ann" are
        // aligned right and greyed, and all other rows keep the layout's default gravity and
        // colour.
        if(mProdictList.get(position).getName().equals(myLogin)) {
            zom.setGravity(Gravity.RIGHT);
            tvname.setTextColor(Color.rgb(139,139,131));


        }

        tvPrice.setText(String.valueOf(mProdictList.get(position).getData()));
        tvdescription.setText(mProdictList.get(position).getText());
        // The tag carries getId(), so a click listener can read the item's id from the clicked
        // view.
        v.setTag(mProdictList.get(position).getId());
        return v;

    }
}
