/*
 * Lists the items of one order, showing name, quantity as "x" plus the count, and price with a "¥"
 * sign. A memo and a discount line appear only when they have content. Their shared container is
 * hidden when both are hidden. setData ignores null and does not redraw, so the caller calls
 * notifyDataSetChanged after it.
 */
package com.zennevan.courier.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennevan.courier.R;
import com.zennevan.courier.pojo.OrderDetailShop;
import com.zennevan.courier.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class OrderDetailAdapter extends BaseAdapter {
    /**
     * These fields are overwritten on every getView, so they refer only to the row bound most
     * recently.
     */
    private TextView hzsp_name;
    private TextView hzsp_sl;
    private TextView hzsp_jg;
    private TextView hzsp_yh;
    private TextView hzshop_pz;
    private LinearLayout linear;
    private Context context;
    List<OrderDetailShop> list = new ArrayList<>();

    public OrderDetailAdapter(Context context){
        list = new ArrayList<>();
        this.context = context;
    }
    /**
     * A null argument keeps the current list rather than clearing it.
     */
    public void setData(List<OrderDetailShop> data){
        if(data != null){
            this.list = data;
        }
    }
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if(view == null) {
            view = LinearLayout.inflate(context, R.layout.activity_detail_add, null);
        }
        hzsp_name = (TextView) view.findViewById(R.id.hzsp_name);
        hzsp_sl = (TextView) view.findViewById(R.id.hzsp_sl);
        hzsp_jg = (TextView) view.findViewById(R.id.hzsp_jg);
        hzsp_yh = (TextView) view.findViewById(R.id.hzsp_yh);
        hzshop_pz = (TextView) view.findViewById(R.id.hzshop_pz);
        linear = (LinearLayout) view.findViewById(R.id.linear);
        OrderDetailShop shop = list.get(i);
        // String concatenation turns a null name into the text "null" instead of throwing.
        hzsp_name.setText(""+shop.getItem_outer_name());
        hzsp_sl.setText("x"+shop.getItem_outer_number());
        hzsp_jg.setText("¥"+shop.getItem_outer_price());
        if(!StringUtil.isEmpty(shop.getItem_outer_memo())){
            hzshop_pz.setVisibility(View.VISIBLE);
            hzshop_pz.setText("备注:"+shop.getItem_outer_memo());
        }else {
            hzshop_pz.setVisibility(View.GONE);
        }
        // Only an empty value or the exact string "0.00" hides the discount. "0" or "0.0" would
        // still show, for example as "优惠:0".
        if(StringUtil.isEmpty(shop.getItem_outer_discount())||"0.00".equals(shop.getItem_outer_discount())) {
            hzsp_yh.setVisibility(View.GONE);
        }else {
            hzsp_yh.setText("优惠:"+shop.getItem_outer_discount());
            hzsp_yh.setVisibility(View.VISIBLE);
        }
        // This check depends on the two visibility decisions above running first. The container
        // collapses only when both the memo and the discount are hidden.
        if(hzshop_pz.getVisibility()==View.GONE&&hzsp_yh.getVisibility()==View.GONE){
            linear.setVisibility(View.GONE);
        }else{
            linear.setVisibility(View.VISIBLE);
        }
        return view;
    }
}
