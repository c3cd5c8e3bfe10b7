/*
 * Shows the home page's top panel with today's completed-order count and earnings, and opens
 * OpinionActivity from its icon. On each onCreateView it binds the views and requests today's
 * stats and the courier info. Replies land in the private handler, which fills the counters and
 * forwards events to the host handler given through setData. The host drives it through setData,
 * refresh and changeNetPrompt, and getInfo returns the last courier info received.
 */
package com.zennevan.courier.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennevan.courier.R;
import com.zennevan.courier.activities.MainActivity;
import com.zennevan.courier.activities.OpinionActivity;
import com.zennevan.courier.common.BaseFragment;
import com.zennevan.courier.common.Contast;
import com.zennevan.courier.common.HttpForServer;
import com.zennevan.courier.common.XJSApp;
import com.zennevan.courier.pojo.CourierInfo;
import com.zennevan.courier.pojo.StatsInfo;
import com.zennevan.courier.util.DateUtill;
import com.zennevan.courier.util.SharedValueUtil;
import com.zennevan.courier.util.ToastUtil;

/**
 * 首页top组件
 */

public class TopFragment extends BaseFragment implements View.OnClickListener{

    private ImageView img_refresh;
    private TextView tv_bill_count,tv_today_earn;
    private ImageView img_zb;

    /**
     * This is the host handler set by setData. It receives -1 when the refresh icon is tapped, 0
     * after courier info arrives, and 404 when a request reply carries that code. The tap and 404
     * paths use it without a null check, so setData must run before them.
     */
    private Handler mHandler;
    /**
     * This field is set in onAttach and serves as the request context. The host must be
     * MainActivity or the cast fails.
     */
    private MainActivity activity;
    private CourierInfo courierInfo;
    /**
     * Selects which stats figures are shown (-1, the first run's mode, is 鲜急送 too). Any other value
     * leaves the figures unchanged.
     */
    private int tag;//1:total统计 2:fdm统计

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (MainActivity) activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is reused, so it is first detached from any previous parent; adding a view
        // that still has a parent throws IllegalStateException.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.top_layout, null);
        }
        ViewGroup viewgroup = (ViewGroup) rootView.getParent();
        if (viewgroup != null) {
            viewgroup.removeView(rootView);
        }

        initView(rootView);
        initOnClickListener();
        // Both requests go out on every onCreateView, not only the first.
        initHttp();
        return rootView;
    }




    public void setData(Handler handler, int tag){
        mHandler = handler;
        this.tag =tag;
    }

    private void initView(View view) {
        img_refresh = (ImageView) view.findViewById(R.id.img_refresh);
        tv_bill_count = (TextView) view.findViewById(R.id.tv_bill_count);
        tv_today_earn = (TextView) view.findViewById(R.id.tv_today_earn);
        img_zb = (ImageView) view.findViewById(R.id.img_zb);
        Message msg = new Message();
        msg.what = -2;
        msg.arg1 = img_zb.getLeft();
        msg.arg2 = img_zb.getBottom();
        handler.sendMessage(msg);
    }

    private void initOnClickListener() {
        img_refresh.setOnClickListener(this);
        img_zb.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.img_refresh:
                mHandler.sendEmptyMessage(-1);
                break;

            case R.id.img_zb:
                Intent intent = new Intent(getActivity(), OpinionActivity.class);
                startActivity(intent);
                break;
        }
    }

    private void getStats() {
        // Start and end are both today, so the figures cover the current day only. No loading
        // dialog is passed.
        HttpForServer.getInstance().getStats(activity, DateUtill.GetNowDate(), DateUtill.GetNowDate(), handler, null);
    }

    private void getCourierInfo(){
        HttpForServer.getInstance().getCourierInfo(activity,handler,null);
    }

    private void initHttp(){
        getStats();
        getCourierInfo();
    }

    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case Contast.FLAG_STATS_SUCCESS:
                    if (msg.getData()!=null) {
                        StatsInfo statsInfo = (StatsInfo) msg.getData().getSerializable("statsinfo");
                        if(statsInfo != null){
                            if(tag == 1 || tag == -1){
                                tv_bill_count.setText(statsInfo.getTotal_finish_number()+"");
                                // A zero amount always shows as "0", whatever form the number's
                                // own string would take.
                                if(statsInfo.getTotal_plus_amount() == 0.0){
                                    tv_today_earn.setText("0");
                                }else{
                                    tv_today_earn.setText(statsInfo.getTotal_plus_amount()+"");
                                }
                            }else if(tag == 2){
                                tv_bill_count.setText(statsInfo.getFdm_total_finish_number()+"");
                                if(statsInfo.getFdm_total_plus_amount() == 0.0){
                                    tv_today_earn.setText("0");
                                }else{
                                    tv_today_earn.setText(statsInfo.getFdm_total_plus_amount()+"");
                                }
                            }
                        }
                    }
                    break;
                case Contast.FLAG_USERINFO:
                    // The info is kept for getInfo even when mHandler is unset. The brancher flag
                    // and logic_type are stored, and message 0 is sent, only once setData has
                    // supplied a host handler. The two stores are skipped when is_brancher is
                    // null, but message 0 still goes out.
                    courierInfo = (CourierInfo) msg.obj;
                    if(courierInfo!=null){
                        if(mHandler!=null){
                            if(courierInfo.getIs_brancher()!=null){
                                XJSApp.getInstance().setIsBrancher(courierInfo.getIs_brancher());
                                SharedValueUtil.saveSharedString(getActivity(),"logic_type",courierInfo.getLogic_type());
                            }
                            mHandler.sendEmptyMessage(0);
                        }
                    }
                    break;
                case 404:
                    mHandler.sendEmptyMessage(404);
                    break;
                case Contast.JSON_ANALYZE_ERROR:
                    ToastUtil.makeToastGravity(getActivity(), "数据异常");
                    break;
                default:
                    break;
            }
        };
    };

    public CourierInfo getInfo(){
        return courierInfo;
    }

    //刷新
    public void refresh(int tag){
        // The new mode is stored before refetching, so it applies to the stats reply that follows.
        this.tag = tag;
        initHttp();
    }

    //网络改变提示
    public void changeNetPrompt(int status) {
        // Only a reconnect triggers a refetch with the current tag; losing the network changes
        // nothing here.
        if(status == Contast.STATUS_NET_CONNECT){
            refresh(this.tag);
        }
    }
}
