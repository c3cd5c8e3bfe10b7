/*
 * Shows refusal reasons as a list of rows, each with a selection icon, and keeps track of one
 * chosen row. Tapping a row stores its position and redraws the list, so only that row shows the
 * chosen icon. getWhich turns the stored position into the chosen reason's reject type.
 */
package com.zennevan.courier.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennevan.courier.R;
import com.zennevan.courier.pojo.CancleInfo;
import com.zennevan.courier.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 拒绝配送的原因的适配器
 */
public class CancleAdapter extends BaseAdapter {
    private Context context;
    private List<CancleInfo> list;
    /**
     * Starts at -1 and changes only on a row tap. setList does not reset it, so after a swap it
     * may point at a different reason or past the end.
     */
    private int which = -1;//选中的item

    public CancleAdapter(Context context) {
        this.context = context;
        list = new ArrayList<>();
    }
    /**
     * Replaces the list but does not redraw; the caller calls notifyDataSetChanged. The list must
     * not be null, because getCount calls size on it.
     */
    public void setList(List<CancleInfo> list){
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_cancle_item,null);
        }
        TextView text= convertView.findViewById(R.id.cancle_text);
        ImageView img = convertView.findViewById(R.id.cancle_img);
        // An empty title writes an empty string, so a recycled row does not keep the previous
        // reason's text.
        if(!StringUtil.isEmpty(list.get(position).getReject_type_title())){
            text.setText(list.get(position).getReject_type_title());
        }else {
            text.setText("");
        }
        if(which == position){
            img.setImageResource(R.drawable.ic_qdxuan);
        }else {
            img.setImageResource(R.drawable.ic_weixuan);
        }
        // The listener is set again on every bind so that it captures this row's position.
        // notifyDataSetChanged rebinds every row, which switches the previously chosen row back to
        // the unchosen icon.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                which = position;
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    public int getWhich() {
        // Returns -1 when nothing is picked or the stored index no longer fits the current list.
        return which>=0 && which < list.size()?list.get(which).getReject_type():-1;
    }
}
