/*
 * Binds orders to rows that show recipient, order number, amount, platform badge, a collection
 * marker and a check icon. Only orders with status 10 can be ticked. A tap flips the check flag on
 * that OrderInfo, moves the public checkCount up or down, reports the new count through
 * InterfaceCheckCallBack and redraws. The tick state lives on the OrderInfo objects rather than
 * the views, so it survives view recycling. setOnClickCheckListener must be called before the
 * first tap.
 */
package com.zennevan.courier.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennevan.courier.R;
import com.zennevan.courier.pojo.OrderInfo;
import com.zennevan.courier.util.StringUtil;

import java.util.List;

public class GetOrderListAdapter extends BaseAdapter {
    /**
     * The running number of ticked orders. Only the tap handler changes it, by adding or
     * subtracting one. It is public so that callers can read or reset it.
     */
    public int checkCount = 0;
    private Activity activity;
    private List<OrderInfo> list = null;
    private InterfaceCheckCallBack interfaceCheckCallBack;
    /**
     * Receives checkCount after every tap on a check icon.
     */
    public interface InterfaceCheckCallBack {
        void checkedCount(int item_count);
    }

    /**
     * The tap handler calls the callback without a null test, so it must be registered before rows
     * can be tapped.
     */
    public void setOnClickCheckListener(InterfaceCheckCallBack interfaceCheckCallBack) {
        this.interfaceCheckCallBack = interfaceCheckCallBack;
    }

    public GetOrderListAdapter(Activity activity, List<OrderInfo> list) {
        this.activity = activity;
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
        // The holder caches the child lookups made when a row is inflated, so recycled rows skip
        // findViewById.
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LinearLayout.inflate(activity, R.layout.item_get_order, null);
            viewHolder = new ViewHolder();
            viewHolder.img_platform = convertView.findViewById(R.id.img_platform);
            viewHolder.img_dai = convertView.findViewById(R.id.img_dai);
            viewHolder.img_check = convertView.findViewById(R.id.img_check);
            viewHolder.tv_order_sn = convertView.findViewById(R.id.tv_order_sn);
            viewHolder.tv_platform_id = convertView.findViewById(R.id.tv_platform_id);
            viewHolder.money = convertView.findViewById(R.id.tv_money);
            viewHolder.tv_fail = convertView.findViewById(R.id.tv_fail);
            viewHolder.tv_name = convertView.findViewById(R.id.tv_name);
            viewHolder.tv_phone = convertView.findViewById(R.id.tv_phone);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final OrderInfo info = list.get(position);
        viewHolder.tv_name.setText("收货姓名："+info.getReceive_name());
        viewHolder.tv_phone.setText("收货电话："+info.getReceive_phone());
        viewHolder.tv_order_sn.setText("订单编号：" + info.getOrder_sn());
        viewHolder.money.setText("订单金额：￥" + info.getOrder_amount());
        viewHolder.tv_platform_id.setText("平台单号：" + info.getSerial_number());
        // A name that is empty or exactly "无" hides the name line. The same rule hides the phone
        // line below.
        if(StringUtil.isEmpty(info.getReceive_name()) || "无".equals(info.getReceive_name())){
            viewHolder.tv_name.setVisibility(View.GONE);
        }else {
            viewHolder.tv_name.setVisibility(View.VISIBLE);
        }

        if(StringUtil.isEmpty(info.getReceive_phone()) || "无".equals(info.getReceive_phone())){
            viewHolder.tv_phone.setVisibility(View.GONE);
        }else {
            viewHolder.tv_phone.setVisibility(View.VISIBLE);
        }

        // INVISIBLE keeps the marker's space, so rows with and without it stay aligned.
        if (info.getIs_collect() == 1) {
            viewHolder.img_dai.setVisibility(View.VISIBLE);
        } else {
            viewHolder.img_dai.setVisibility(View.INVISIBLE);
        }
        // a recycled view may have had the platform badge hidden
        viewHolder.img_platform.setVisibility(View.VISIBLE);
        // Platform ids "1" to "4" each get their own badge image and clear the text. Any other id
        // gets a generic background showing the first character of the platform name, so "Xyz"
        // shows "X". An empty name hides the badge.
        if ("1".equals(info.getPlatform_id())) {
            viewHolder.img_platform.setBackgroundResource(R.drawable.ic_elm);
            viewHolder.img_platform.setText("");
        } else if ("2".equals(info.getPlatform_id())) {
            viewHolder.img_platform.setBackgroundResource(R.drawable.ic_mtwm);
            viewHolder.img_platform.setText("");
        } else if ("3".equals(info.getPlatform_id())) {
            viewHolder.img_platform.setBackgroundResource(R.drawable.ic_taodd);
            viewHolder.img_platform.setText("");
        } else if ("4".equals(info.getPlatform_id())) {
            viewHolder.img_platform.setBackgroundResource(R.drawable.ic_bdwm);
            viewHolder.img_platform.setText("");
        } else {
            viewHolder.img_platform.setBackgroundResource(R.drawable.ic_yjjx);
            if(!TextUtils.isEmpty(info.getPlatform_name())){
                String str = info.getPlatform_name().substring(0, 1);
                viewHolder.img_platform.setText(str);
            }else {
                viewHolder.img_platform.setVisibility(View.GONE);
            }

        }

        // For any status other than 10, the check icon is hidden, the status title is shown in its
        // place and the tick is forced off. An order that leaves status 10 therefore cannot stay
        // ticked.
        if (info.getOrder_status() != 10) {
            viewHolder.img_check.setVisibility(View.GONE);
            viewHolder.tv_fail.setText(info.getOrder_status_title());
            viewHolder.tv_fail.setVisibility(View.VISIBLE);
            info.setCheck(false);
        } else {
            viewHolder.img_check.setVisibility(View.VISIBLE);
            viewHolder.tv_fail.setVisibility(View.GONE);
        }
        if (info.isCheck()) {
            viewHolder.img_check.setImageResource(R.drawable.ic_qdxuan);
        } else {
            viewHolder.img_check.setImageResource(R.drawable.ic_weixuan);
        }
        // Example: with checkCount at 2, tapping an unticked row sets its flag to true, checkCount
        // becomes 3, the callback receives 3, and the redraw shows the chosen icon.
        viewHolder.img_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                info.setCheck(!info.isCheck());
                if (info.isCheck()) {
                    checkCount++;
                } else {
                    checkCount--;
                }
                interfaceCheckCallBack.checkedCount(checkCount);
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView img_platform, tv_order_sn, money, tv_name, tv_phone, tv_platform_id;
        TextView tv_fail;
        ImageView img_dai, img_check;
    }
}
