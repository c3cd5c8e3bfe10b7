/*
 * Binds a list of FDM order records to list rows, with the action button and the visible fields
 * chosen by the tag given at construction (1, 2 or any other value). Row controls either start
 * server requests through HttpForServer, passing this adapter's handler, or open other activities
 * with the order's branch id, order id or coordinates. Before the cancel or accept action runs,
 * the clicked order's id is stored in currentClickId. When the handler gets any message, it shows
 * a toast for the known success codes and then removes that order and refreshes. The list passed
 * in is kept by reference, so removals also change the caller's list.
 */
package com.zennevan.courier.adapter.FDM;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennevan.courier.R;
import com.zennevan.courier.activities.CourierActivity;
import com.zennevan.courier.activities.FDM.FdmOrderInfoActivity;
import com.zennevan.courier.activities.RoutePlanActivity;
import com.zennevan.courier.common.BaseActivity;
import com.zennevan.courier.common.Contast;
import com.zennevan.courier.common.HttpForServer;
import com.zennevan.courier.common.XJSApp;
import com.zennevan.courier.pojo.FDMOrerInfo;
import com.zennevan.courier.util.StringUtil;
import com.zennevan.courier.util.ToastUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FDMReceiveAdapter extends BaseAdapter {

    /**
     * Replaced by the constructor's argument, which may be null; getCount then reports no rows.
     */
    private List<FDMOrerInfo> list = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    /**
     * Row mode: 1 shows confirm plus cancel, 2 shows assign, any other value shows reassign with
     * the courier's details. It also picks the detail-screen flag: 1 gives 4, 2 gives 5, 3 gives
     * 6, and any other value gives 0.
     */
    private int tag;
    /**
     * Holds a single id, so a second click before the first reply arrives overwrites it, and the
     * handler removes the later order.
     */
    private String currentClickId;//当前操作的订单id，请求返回后从列表中移除

    public FDMReceiveAdapter(Context c, List<FDMOrerInfo> list, int tag) {
        context = c;
        this.list = list;
        inflater = LayoutInflater.from(context);
        this.tag = tag;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view draws nothing rather than failing.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id; no stable id is taken from the order.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Captured as final so each listener made below acts on the order bound to this row at
        // this bind.
        final FDMOrerInfo info = list.get(position);
        // Views are looked up once per inflated row and kept in the tag, so recycled rows skip
        // findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_fdm_receive, null);
            holder.view_top = convertView.findViewById(R.id.view_top);
            holder.tv_order_time = (TextView) convertView.findViewById(R.id.tv_order_time);
            holder.img_cancel = (ImageView) convertView.findViewById(R.id.img_cancel);
            holder.vertical_line = convertView.findViewById(R.id.vertical_line);
            holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
            holder.tv_jiaojie = (TextView) convertView.findViewById(R.id.tv_jiaojie);
            holder.tv_pay_type = (TextView) convertView.findViewById(R.id.tv_pay_type);
            holder.tv_last_time = (TextView) convertView.findViewById(R.id.tv_last_time);
            holder.tv_last_time_hint = (TextView) convertView.findViewById(R.id.tv_last_time_hint);
            holder.tv_amount = (TextView) convertView.findViewById(R.id.tv_amount);
            holder.tv_get_time = (TextView) convertView.findViewById(R.id.tv_get_time);
            holder.tv_accept = (TextView) convertView.findViewById(R.id.tv_accept);
            holder.ll_xfs_info = (LinearLayout) convertView.findViewById(R.id.ll_xfs_info);
            holder.tv_xfs_name = (TextView) convertView.findViewById(R.id.tv_xfs_name);
            holder.tv_xfs_no = (TextView) convertView.findViewById(R.id.tv_xfs_no);
            holder.tv_send = (TextView) convertView.findViewById(R.id.tv_send);
            holder.tv_send_from = (TextView) convertView.findViewById(R.id.tv_send_from);
            holder.tv_receive = (TextView) convertView.findViewById(R.id.tv_receive);
            holder.tv_send_to = (TextView) convertView.findViewById(R.id.tv_send_to);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The top spacer is hidden on the first row only; every later row shows it, and the else
        // branch resets recycled rows.
        if(position==0){
            holder.view_top.setVisibility(View.GONE);
        }else {
            holder.view_top.setVisibility(View.VISIBLE);
        }
        // is_relay "1" shows the relay label and "2" hides it.
        if("1".equals(info.getIs_relay())){
            holder.tv_jiaojie.setVisibility(View.VISIBLE);
        }else if("2".equals(info.getIs_relay())){
            holder.tv_jiaojie.setVisibility(View.GONE);
        }

        // Confirm mode shows the last-time fields, the cancel icon and its divider, and hides the
        // courier block.
        if (tag == 1) {
            holder.tv_accept.setText("确认接单");
            holder.tv_accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HttpForServer.getInstance().fdmConfirmOrder(((BaseActivity) context), info.getOrder_branch_id(), handler);
                }
            });
            holder.tv_last_time.setVisibility(View.VISIBLE);
            holder.tv_last_time_hint.setVisibility(View.VISIBLE);
            holder.ll_xfs_info.setVisibility(View.GONE);
            holder.img_cancel.setVisibility(View.VISIBLE);
            holder.vertical_line.setVisibility(View.VISIBLE);
        } else if (tag == 2) {
            holder.tv_last_time.setVisibility(View.VISIBLE);
            holder.tv_last_time_hint.setVisibility(View.VISIBLE);
            holder.ll_xfs_info.setVisibility(View.GONE);
            holder.tv_accept.setText("分配");
            holder.tv_accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("order_branch_id", info.getOrder_branch_id());
                    Intent intent = new Intent(context, CourierActivity.class);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });
            holder.img_cancel.setVisibility(View.GONE);
            holder.vertical_line.setVisibility(View.GONE);
        } else {
            holder.tv_last_time.setVisibility(View.GONE);
            holder.tv_last_time_hint.setVisibility(View.GONE);
            holder.ll_xfs_info.setVisibility(View.VISIBLE);
            holder.tv_xfs_name.setText(""+info.getCourier_name());
            holder.tv_xfs_no.setText(""+info.getCourier_phone());
            holder.tv_accept.setText("重新分配");
            //是否待接单
            if("1".equals(info.getIs_confim_order())){
                holder.tv_accept.setVisibility(View.GONE);
            }else if("2".equals(info.getIs_confim_order())){
                holder.tv_accept.setVisibility(View.VISIBLE);
            }
            holder.tv_accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("order_branch_id", info.getOrder_branch_id());
                    Intent intent = new Intent(context, CourierActivity.class);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });
            holder.img_cancel.setVisibility(View.GONE);
            holder.vertical_line.setVisibility(View.GONE);
        }

        // Records the order id before sending the cancel request by branch id, so the handler
        // knows which row to drop when the reply comes.
        holder.img_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentClickId = list.get(position).getOrder_id();
                HttpForServer.getInstance().cancelFdmOrder(((BaseActivity) context), info.getOrder_branch_id(), handler);
            }
        });
        // In tag 1 this sends the confirm request and the reply removes the row. In other modes it
        // opens CourierActivity with order_branch_id in a Bundle. The id is recorded in both
        // cases.
        holder.tv_accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentClickId = list.get(position).getOrder_id();
                if (tag == 1) {
                    HttpForServer.getInstance().fdmConfirmOrder(((BaseActivity) context), info.getOrder_branch_id(), handler);//确认接单
                } else {
                    Intent intent = new Intent(context, CourierActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("order_branch_id", info.getOrder_branch_id());
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            }
        });
        // Prefixing with "" lets numeric or null values be set as text.
        holder.tv_last_time.setText(""+info.getLast_time());
        holder.tv_order_time.setText("" + info.getCreate_time());
        holder.tv_type.setText("货品类型: " + info.getItems_type_title());
        holder.tv_pay_type.setText("支付方式: " + info.getPay_type_title());
        holder.tv_amount.setText("订单价格: " + info.getOrder_amount());
        // With an empty time the label is cleared.
        if (!StringUtil.isEmpty(info.getTake_items_time())) {
            // Values longer than 17 characters lose their last 3. For example, a 19-character
            // value shows its first 16 characters, while one of 17 or fewer is shown whole.
            int len = info.getTake_items_time().length();
            if (len > 17) {
                holder.tv_get_time.setText("预约取件：" + info.getTake_items_time().substring(0, len - 3));
            } else {
                holder.tv_get_time.setText("预约取件：" + info.getTake_items_time());
            }
        } else {
            holder.tv_get_time.setText("");
        }

        // An address number of "无" is shown as empty, leaving the address followed by a single
        // space.
        holder.tv_send_from.setText(info.getSender_addr() + " " + ("无".equals(info.getSender_addr_number()) ? "" : info.getSender_addr_number()));
        holder.tv_send_to.setText(info.getReceiver_addr() + " " + ("无".equals(info.getReceiver_addr_number()) ? "" : info.getReceiver_addr_number()));

        // Plans a route from the sender's coordinates to the receiver's. A null or non-numeric
        // coordinate string makes Double.parseDouble throw, which lands in the catch and shows a
        // toast instead of opening the screen.
        holder.tv_receive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent_to = new Intent(context, RoutePlanActivity.class);
                    Bundle bundle_to = new Bundle();
                    bundle_to.putDouble(Contast.MAP_LATITUDE_START, Double.parseDouble(info.getSender_addr_latitude()));
                    bundle_to.putDouble(Contast.MAP_LONGITUDE_START, Double.parseDouble(info.getSender_addr_longitude()));
                    bundle_to.putDouble(Contast.MAP_LATITUDE_END, Double.parseDouble(info.getReceiver_addr_latitude()));
                    bundle_to.putDouble(Contast.MAP_LONGITUDE_END, Double.parseDouble(info.getReceiver_addr_longitude()));
                    intent_to.putExtras(bundle_to);
                    context.startActivity(intent_to);
                } catch (Exception e) {
                    ToastUtil.makeToastGravity(context, "地址信息有误");
                }
            }
        });

        // Plans a route from the app's stored current position in XJSApp to the sender's address.
        // Only the sender coordinates are parsed, so only they can trigger the toast.
        holder.tv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent_to = new Intent(context, RoutePlanActivity.class);
                    Bundle bundle_to = new Bundle();
                    bundle_to.putDouble(Contast.MAP_LATITUDE_START, XJSApp.latitude);
                    bundle_to.putDouble(Contast.MAP_LONGITUDE_START, XJSApp.longitude);
                    bundle_to.putDouble(Contast.MAP_LATITUDE_END, Double.parseDouble(info.getSender_addr_latitude()));
                    bundle_to.putDouble(Contast.MAP_LONGITUDE_END, Double.parseDouble(info.getSender_addr_longitude()));
                    intent_to.putExtras(bundle_to);
                    context.startActivity(intent_to);
                } catch (Exception e) {
                    ToastUtil.makeToastGravity(context, "地址信息有误");
                }
            }
        });

        // Tapping anywhere else on the row opens the order detail with order_id and the flag
        // derived from tag. For example, tag 2 gives flag 5.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, FdmOrderInfoActivity.class);
                int flag = 0;
                if (tag == 1) {
                    flag = 4;
                } else if (tag == 2) {
                    flag = 5;
                } else if (tag == 3) {
                    flag = 6;
                }
                intent.putExtra("order_id", info.getOrder_id());
                intent.putExtra("flag", flag);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Holds one inflated row's child views so getView can rebind them without searching the layout
     * again.
     */
    class ViewHolder {
        TextView tv_order_time;
        ImageView img_cancel;
        View vertical_line;
        TextView tv_type;
        TextView tv_jiaojie;
        TextView tv_pay_type;
        TextView tv_last_time;
        TextView tv_last_time_hint;
        TextView tv_amount;
        TextView tv_get_time;
        TextView tv_accept;
        LinearLayout ll_xfs_info;
        TextView tv_xfs_name;
        TextView tv_xfs_no;
        TextView tv_send;
        TextView tv_send_from;
        TextView tv_receive;
        TextView tv_send_to;
        View view_top;
    }

    /**
     * Created with the no-argument Handler constructor, it binds to the Looper of the thread that
     * creates the adapter. That thread must therefore have one.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Contast.FDM_RECEIVE_SUCCESS:
                    ToastUtil.makeToastGravity(context, "接单成功");
                    break;
                case Contast.FDM_DELETE_SUCCESS:
                    ToastUtil.makeToastGravity(context, "取消成功");
                    break;
                case Contast.FDM_NEW_DISTRIBUTE_SUCCESS:
                    ToastUtil.makeToastGravity(context, "重新分配成功");
                    break;
                case Contast.FDM_REFUSEORDER_SUCCESS:
                    ToastUtil.makeToastGravity(context, "拒单成功");
                    break;
                case Contast.FDM_DISTRIBUTE_SUCCESS:
                    ToastUtil.makeToastGravity(context, "分配成功");
                    break;
            }
            // Runs after every message, including codes not listed above, and uses whatever id the
            // last click recorded.
            removeItemById(currentClickId);
        }
    };

    /**
     * Removes only the first order whose id equals orderId. If nothing matches, including when
     * orderId is null, the list is left as is but the view is still told to refresh.
     */
    public void removeItemById(String orderId){
        Iterator<FDMOrerInfo> it=list.iterator();
        while (it.hasNext()) {
            FDMOrerInfo info = it.next();
            if (info.getOrder_id().equals(orderId)){
                it.remove();
                break;
            }
        }
        this.notifyDataSetChanged();
    }



}
