/*
 * Shows orders on a confirmation list. Each row has the platform initial, a collection marker,
 * shop name, customer phone, platform serial number, amount and order number. Status 20 shows a
 * start-delivery button; any other status shows a cancel label instead. Tapping start-delivery
 * passes the order id, the row position, the constructor's Handler and the activity's loading
 * dialog to HttpForServer.startSendOrder. setData replaces the list and redraws it.
 */
package com.zennevan.courier.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennevan.courier.R;
import com.zennevan.courier.activities.MainActivity;
import com.zennevan.courier.common.BaseActivity;
import com.zennevan.courier.common.HttpForServer;
import com.zennevan.courier.pojo.OrderInfo;

import java.util.List;

public class OrderConfirmAdapter extends BaseAdapter {
    private Context context;
    private List<OrderInfo> list;
    /**
     * This Handler is passed to every start-delivery request together with the row position.
     */
    private Handler handler;

    public OrderConfirmAdapter(Context context, List<OrderInfo> list, Handler handler) {
        this.context = context;
        this.list = list;
        this.handler = handler;
    }

    /**
     * Accepts null; getCount then reports zero rows until a list arrives.
     */
    public void setData(List<OrderInfo> list){
        this.list = list;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        // A null list counts as zero rows, so the adapter can be attached before any data exists.
        int count = list == null ? 0 : list.size();
        Log.i("count",""+count);
        return count;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ui_confirm_order_item, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_shop_name = convertView.findViewById(R.id.tv_shop_name);
            viewHolder.tv_receiver_phone = convertView.findViewById(R.id.tv_receiver_phone);
            viewHolder.img_is_dai = convertView.findViewById(R.id.img_is_dai);
            viewHolder.img_platform = convertView.findViewById(R.id.img_platform);
            viewHolder.tv_platform_id = convertView.findViewById(R.id.tv_platform_id);
            viewHolder.tv_order_amount = convertView.findViewById(R.id.tv_order_amount);
            viewHolder.tv_order_id = convertView.findViewById(R.id.tv_order_id);
            viewHolder.tv_start_deliver = convertView.findViewById(R.id.tv_start_deliver);
            viewHolder.tv_cancel = convertView.findViewById(R.id.tv_cancel);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        OrderInfo info = list.get(position);
        // The badge shows only the first character of the platform name and is hidden when the
        // name is empty.
        if (!TextUtils.isEmpty(info.getPlatform_name())) {
            viewHolder.img_platform.setVisibility(View.VISIBLE);
            String str = info.getPlatform_name().substring(0, 1);
            viewHolder.img_platform.setText(str);
        } else {
            viewHolder.img_platform.setVisibility(View.GONE);
        }
        // An is_collect of 1 shows the marker and 2 hides it. Any other value leaves whatever
        // visibility the recycled view already had.
        if (info.getIs_collect() == 1) {
            viewHolder.img_is_dai.setVisibility(View.VISIBLE);
        } else if (info.getIs_collect() == 2) {
            viewHolder.img_is_dai.setVisibility(View.GONE);
        }
        viewHolder.tv_shop_name.setText(info.getFrom_name());
        viewHolder.tv_receiver_phone.setText("客户电话: " + info.getReceive_phone());
        // A serial number that is empty or exactly "无" hides the line entirely.
        if (!TextUtils.isEmpty(info.getSerial_number()) && !info.getSerial_number().equals("无")) {
            viewHolder.tv_platform_id.setVisibility(View.VISIBLE);
            viewHolder.tv_platform_id.setText("平台单号: " + info.getSerial_number());
        } else {
            viewHolder.tv_platform_id.setVisibility(View.GONE);
        }
        viewHolder.tv_order_amount.setText("订单金额: ￥" + info.getActual_amount());
        viewHolder.tv_order_id.setText("订 单 号  : " + info.getOrder_sn());



        // 开始配送
        final long order_id = Long.valueOf(info.getOrder_id());
        // The order id and position are captured when the row is bound. The context must be both a
        // MainActivity and a BaseActivity, or the casts in the handler throw. The three string
        // arguments are passed as empty strings.
        viewHolder.tv_start_deliver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("position",""+position);
                HttpForServer.getInstance().startSendOrder((MainActivity) context, order_id, "", "", "", position, handler, ((BaseActivity) context).loadingDialog);
            }
        });

        // Exactly one of the two actions is visible: start-delivery only at status 20, cancel
        // otherwise.
        if (info.getOrder_status() == 20) {
            viewHolder.tv_start_deliver.setVisibility(View.VISIBLE);
            viewHolder.tv_cancel.setVisibility(View.GONE);
        } else {
            viewHolder.tv_cancel.setVisibility(View.VISIBLE);
            viewHolder.tv_start_deliver.setVisibility(View.GONE);
        }

        return convertView;
    }

    class ViewHolder {
        TextView tv_shop_name, tv_receiver_phone, img_platform, tv_order_id, tv_platform_id, tv_order_amount, tv_start_deliver, tv_cancel;
        ImageView img_is_dai;
    }
}
