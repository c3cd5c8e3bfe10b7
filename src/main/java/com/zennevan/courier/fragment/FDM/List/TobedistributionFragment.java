/*
 * Shows a paged, pull-to-refresh list of orders loaded through FDMHttpForServer and keeps a
 * countdown ticking on each row. Every server reply comes back as a Message on handler and is told
 * apart by its what code. That covers list pages and the results of row actions such as
 * cancelling, changing weight or fetching phone numbers, and the row's position travels in arg1. A
 * Timer posts what 1001 to mHandler each second, which rewrites each item's countdown and
 * refreshes the adapter. The list, page, totals and weight fields are shared across these paths.
 */
package com.zennevan.courier.fragment.FDM.List;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennevan.courier.R;
import com.zennevan.courier.adapter.FDM.FdmListAdapter;
import com.zennevan.courier.common.BaseFragment;
import com.zennevan.courier.common.Contast;
import com.zennevan.courier.common.FDM.FDMHttpForServer;
import com.zennevan.courier.pojo.FdmItem;
import com.zennevan.courier.pojo.FdmPhoneList;
import com.zennevan.courier.util.DateUtill;
import com.zennevan.courier.util.LoadingDialog;
import com.zennevan.courier.util.StringUtil;
import com.zennevan.courier.util.ToastUtil;
import com.zennevan.courier.util.XListView.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TobedistributionFragment extends BaseFragment implements XListView.IXListViewListener {

    /**
     * Bundle key under which newInstance stores its page argument.
     */
    public static final String ARG_PAGE = "ARG_PAGE";
    /**
     * Rows shared with the adapter through adapter.notify; a page 1 reply replaces them, later
     * pages append, and each countdown tick edits the items in place.
     */
    private List<FdmItem> list = new ArrayList<>();
    private XListView xListView;//列表
    private TextView fdm_list_text;
    private FdmListAdapter adapter;
    /**
     * Created with the fragment and cancelled in onDestroy; setData builds a new one only when
     * this is null, so after cancel it stays the cancelled instance.
     */
    private Timer timer = new Timer();
    /**
     * At most one task is scheduled at a time: setData cancels the previous one first, so ticks
     * don't pile up to several per second.
     */
    private TimerTask timerTask;
    /**
     * Set in onAttach; go() sends no request while this is still null.
     */
    private Activity mActivity;
    /**
     * Last page loaded, taken from a list reply's arg2 rather than from the request, and reset to
     * 1 on each onResume.
     */
    private int page = 1;
    /**
     * Total count read from the list reply's bundle, 0 when absent, and broadcast with flag 0.
     */
    private int totals = 0;
    /**
     * Weight of the pending update, or -1 when none; written by updateWeight and set back to -1 by
     * replies 13 and 14.
     */
    private int weight = -1;


    /**
     * Created on the thread that builds the fragment, so ticks sent from the Timer's own thread
     * are handled there and can touch the adapter.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1001) {
                for (int i = 0; i < list.size(); i++) {
                    // A null distance leaves that item's previous countdown text unchanged.
                    String time = DateUtill.getTimeDistance(DateUtill.getNowTimeBy19(), list.get(i).getTake_items_time());
                    if (time != null) {
                        list.get(i).setDaojishi(time);
                        adapter.notify(list);
                    }
                }
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    public static TobedistributionFragment newInstance(int page) {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        TobedistributionFragment pageFragment = new TobedistributionFragment();
        pageFragment.setArguments(args);
        return pageFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fdm_one, null);
        xListView = (XListView) view.findViewById(R.id.fmd_xlistview);
        fdm_list_text = (TextView) view.findViewById(R.id.fdm_list_text);
        xListView.initUI(null);
        xListView.setXListViewListener(this);
        // Turned on later only when a list reply shows more pages remain.
        xListView.setPullLoadEnable(false);//默认设置不能上啦加载
        adapter = new FdmListAdapter(this, 1);
        xListView.setAdapter(adapter);
        return view;
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Stopped for every message, so the refresh header and load footer settle even on
            // error replies.
            xListView.stopRefresh();
            xListView.stopLoadMore();
            if (msg.what == 10) {
                // A reply after onDestroy is dropped: its Timer is cancelled and can't be scheduled on.
                if (msg.obj != null && isAdded()) {
                    List<FdmItem> tempList = (List<FdmItem>) msg.obj;
                    //获取返回的头部信息
                    if (msg.getData() != null && getActivity() != null) {
                        Bundle bundle = msg.getData();
                        totals = bundle.getInt("total", 0);
                        Intent mIntent = new Intent("com.feidaomen.courier");
                        // 传送的值
                        mIntent.putExtra("sum", totals);
                        mIntent.putExtra("flag", 0);
                        getActivity().sendBroadcast(mIntent);
                    }
                    page = msg.arg2;
                    // Page 1 means a fresh load, so old rows are dropped before the new ones are
                    // added; any later page is appended.
                    if (page == 1) {
                        list.clear();
                    }
                    list.addAll(tempList);
                    if(list != null && list.size() != 0 ){
                        fdm_list_text.setVisibility(View.GONE);
                        // arg1 acts as the last page: with arg1 = 3, page 2 keeps load-more on and
                        // page 3 turns it off.
                        if (msg.arg1 <= page) {
                            xListView.setPullLoadEnable(false);//不能上啦加载
                        } else {
                            xListView.setPullLoadEnable(true);//能上啦加载
                        }
                        // Restarts the countdown timer for the current rows.
                        setData();
                    }else {
                        // An empty result shows the placeholder text and leaves the load-more
                        // setting and any running countdown as they were.
                        fdm_list_text.setVisibility(View.VISIBLE);
                    }
                }
            } else if (msg.what == 11) {
                int p = msg.arg1;
                // The child index is the position minus the first visible position plus one, so p
                // = 5 with first visible 3 gives child 3; a row off screen gives null and
                // deleteCell is skipped.
                View v = xListView.getChildAt(p - xListView.getFirstVisiblePosition() + 1);
                if(v != null) {
                    adapter.deleteCell(v, p);
                }
                //提醒取消
                if (getActivity() != null) {
                    Intent mIntent = new Intent("com.feidaomen.courier");
                    // 传送的值
                    mIntent.putExtra("sum", totals - 1);
                    mIntent.putExtra("flag", 0);
                    getActivity().sendBroadcast(mIntent);
                }
            } else if (msg.what == 12) {

            } else if (msg.what == 13) {
                adapter.dismiss();
                int p = msg.arg1;
                // A position outside the current list skips the row update.
                if (p >= 0 && list.size() > p) {
                    FdmItem fdm = list.get(p);
                    if (fdm != null && msg.obj != null) {
                        // obj carries two strings: index 0 goes to pay price and index 1 to order
                        // amount; any other length leaves both unchanged.
                        String[] msgs = (String[]) msg.obj;
                        if (msgs.length == 2) {
                            fdm.setOrder_amount(msgs[1]);
                            fdm.setPay_price(msgs[0]);
                        }
                    }
                    // The weight from updateWeight is written only when it is 0 or more.
                    if (fdm != null && weight >= 0) {
                        fdm.setWeight(weight + "");
                    }
                    adapter.notify(list);
                    weight = -1;
                }
            } else if (msg.what == 14) {
                adapter.dismiss();
                // Clears the pending weight without touching any row.
                weight = -1;
            } else if (msg.what == 15) {
                int p = msg.arg1;
                if (p >= 0 && list.size() > p) {
                    if (msg.obj != null) {
                        FdmItem fdm = list.get(p);
                        // This local list shadows the field; fdm was already read from the field's
                        // list.
                        List<FdmPhoneList> list = (List<FdmPhoneList>) msg.obj;
                        fdm.setPhoneLists(list);
                        adapter.phoneDialog(fdm, p);
                    } else {
                        ToastUtil.makeToastGravity(getContext(), "电话列表获取失败");
                    }
                } else {
                    ToastUtil.makeToastGravity(getContext(), "电话列表获取失败");
                }
            } else if (msg.what == 16) {//获取订单电话list错误
                ToastUtil.makeToastGravity(getContext(), "获取订单相关的电话列表失败");
            } else if (msg.what == 17) {
                //改派
            } else if (msg.what == 18) {
                //改派
            } else if (msg.what == Contast.FLAG_ERROR_PARSE) {//解析错误
                ToastUtil.makeToastGravity(getContext(), "数据解析错误");
            } else if (msg.what == Contast.FLAG_FAILURE) {//网络出错
                ToastUtil.makeToastGravity(getContext(), "网络请求错误");
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        page = 1;
        // Each resume reloads from page 1, so the reply replaces the rows.
        go();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onRefresh() {
        // Always asks for page 1; the page field moves only when the reply arrives.
        FDMHttpForServer.getInstance().getFdmOrderList(getActivity(), 1, 1, handler, null);
    }

    @Override
    public void onLoadMore() {
        // The response's arg2 moves page on, so a failed request asks for the same page again.
        FDMHttpForServer.getInstance().getFdmOrderList(getActivity(), page + 1, 1, handler, null);
    }

    @Override
    public void go() {
        if(mActivity != null) {
            // Same page 1 request as onRefresh, but through the activity saved in onAttach.
            FDMHttpForServer.getInstance().getFdmOrderList(mActivity, 1, 1, handler, null);
        }
    }

    public void setData() {
        adapter.notify(list);
        //启动定时器
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        timerTask = new TimerTask() {
            @Override
            public void run() {
                Message message = Message.obtain();
                message.what = 1001;
                mHandler.sendMessage(message);
            }
        };
        if (timer == null) {
            timer = new Timer();
        }
        // First tick after one second, then one every second.
        timer.schedule(timerTask, 1000, 1000);
    }

    public void deleteItem(String order_branch_id, int position) {
        // An empty id shows a toast and sends no request; the position is passed along so the
        // reply can name the row to remove.
        if (StringUtil.isEmpty(order_branch_id)) {
            ToastUtil.makeToastGravity(getActivity(), "派单ID为空");
        } else {
            FDMHttpForServer.getInstance().cancelFdmOrder(getActivity(), order_branch_id, handler, position, new LoadingDialog());
        }
    }

    public void pwd(int position) {
        // Opens the adapter's dialog for that row.
        adapter.dialog(position);
    }

    public void updateWeight(int position, int weight, String order_id) {
        // Stored before the request so the what 13 reply can write it into the row; a second call
        // before that reply replaces it.
        this.weight = weight;
        FDMHttpForServer.getInstance().updateFdmOrder(getActivity(), order_id, position, weight, handler, new LoadingDialog());
    }

    public void getPhoneList(int position, String order_id) {
        // The handler's what 15 branch stores a returned phone list on the row and opens the phone
        // dialog, and 16 shows an error toast.
        FDMHttpForServer.getInstance().getFdmPhoneList(getActivity(), order_id, position, handler, new LoadingDialog());
    }

    public void isJiaojie(int position, String order_branch_id, String pwd, int tag) {
        // Checks run in order: empty id, then empty pwd, each with its own toast and no request;
        // tag 2 picks startSelfSendFdmOrder and any other tag startSendFdmOrder.
        if (StringUtil.isEmpty(order_branch_id)) {
            ToastUtil.makeToastGravity(getActivity(), "派单ID为空");
        } else if (StringUtil.isEmpty(pwd)) {
            ToastUtil.makeToastGravity(getActivity(), "密码为空");
        } else if (tag == 2) {
            FDMHttpForServer.getInstance().startSelfSendFdmOrder(getActivity(), order_branch_id, position, pwd, handler, new LoadingDialog());
        } else {
            FDMHttpForServer.getInstance().startSendFdmOrder(getActivity(), order_branch_id, position, pwd, handler, new LoadingDialog());
        }
    }

    public void switchDialog(FdmItem item, int position, int tag) {
        // Passes the row and its tag straight to the adapter's dialog.
        adapter.switchDialog(item, position, tag);
    }
}
