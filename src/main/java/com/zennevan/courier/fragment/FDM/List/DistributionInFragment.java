/*
 * Lists in-delivery orders, list type 2, with the same request and handler pattern as the
 * completed list, plus a live countdown. Each page reply calls setData, which replaces any earlier
 * TimerTask with one that posts 1001 to mHandler every second. mHandler then recomputes each
 * item's countdown text from its send time. isJiaojie sends a handover check with a password; a
 * case 11 reply removes the row and broadcasts the remembered total minus one under flag 1.
 * onDestroy cancels the Timer, after which no further countdown runs.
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

/**
 * 配送中
 */
public class DistributionInFragment extends BaseFragment implements XListView.IXListViewListener {
    public static final String ARG_PAGE = "ARG_PAGE";
    private int page = 1;
    /**
     * Total from the last page reply; a removal broadcasts totals - 1 but leaves totals itself
     * unchanged until the next page reply.
     */
    private int totals = 0;
    private XListView xListView;
    private List<FdmItem> list = new ArrayList<>();
    private FdmListAdapter adapter;
    private Activity mActivity;
    /**
     * At most one countdown task is scheduled, because setData cancels this one before making the
     * next.
     */
    private TimerTask timerTask;
    private TextView fdm_list_text;

    // 定时器
    private Timer timer = new Timer();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }

    public static DistributionInFragment newInstance(int page) {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        DistributionInFragment pageFragment = new DistributionInFragment();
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
        xListView.setPullLoadEnable(false);
        adapter = new FdmListAdapter(this, 2);
        xListView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // page is reset after super.onResume here; go asks for page 1 either way.
        page = 1;
        go();
    }

    @Override
    public void onRefresh() {
        FDMHttpForServer.getInstance().getFdmOrderList(getActivity(), 1, 2, handler, null);
    }

    @Override
    public void onLoadMore() {
        // The reply's arg2 moves page on, so a failed request asks for the same page again.
        FDMHttpForServer.getInstance().getFdmOrderList(getActivity(), page + 1, 2, handler, null);
    }

    @Override
    public void go() {
        if (mActivity != null) {
            FDMHttpForServer.getInstance().getFdmOrderList(mActivity, 1, 2, handler, null);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            // Cancelling ends the Timer's thread and drops the scheduled countdown task.
            timer.cancel();
        }
    }

    /**
     * 各种处理
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 1001 is posted from the Timer's background thread; this Handler runs it on the
            // Looper of the thread that built the fragment, so the adapter is touched there and
            // not on the Timer thread.
            if (msg.what == 1001) {
                for (int i = 0; i < list.size(); i++) {
                    // getTimeDistance measures from now to the item's send time; a null result
                    // keeps the item's previous countdown text, and the adapter is refreshed after
                    // each item that changed.
                    String time = DateUtill.getTimeDistance(DateUtill.getNowTimeBy19(), list.get(i).getSend_items_time());
                    if (time != null) {
                        list.get(i).setDaojishi(time);
                        adapter.notify(list);
                    }

                }
            }
        }
    };

    /**
     * 倒计时
     */
    public void setData() {
        // Rows are shown at once; the first countdown tick comes one second later.
        adapter.notify(list);
        // Without this cancel each page reply would add another task, and the countdown would tick
        // once per reply every second.
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        // 新建一个任务
        timerTask = new TimerTask() {
            public void run() {
                Message message = Message.obtain();
                message.what = 1001;
                mHandler.sendMessage(message);
            }
        };
        if (timer == null) {
            timer = new Timer();
        }
        // 多少毫秒（delay） 后执行task， 之后每隔period毫秒执行一次。
        timer.schedule(timerTask, 1000, 1000);
    }

    /**
     * @param position
     * @param order_branch_id
     * @param pwd             校验交节
     */
    public void isJiaojie(int position, String order_branch_id, String pwd) {
        // An empty order id or password shows a toast and sends no request.
        if (StringUtil.isEmpty(order_branch_id)) {
            ToastUtil.makeToastGravity(getActivity(), "派单ID为空");
            return;
        } else if (StringUtil.isEmpty(pwd)) {
            ToastUtil.makeToastGravity(getActivity(), "密码为空");
            return;
        }
        // Case 11 of handler reads the reply's arg1 as the row to remove.
        FDMHttpForServer.getInstance().completeFdmOrder(getActivity(), order_branch_id, position, pwd, handler, new LoadingDialog());
    }

    /**
     * @param position
     * @param order_id 获取电话列表
     */
    public void getPhoneList(int position, String order_id) {
        FDMHttpForServer.getInstance().getFdmPhoneList(getActivity(), order_id, position, handler, new LoadingDialog());
    }

    public void pwd(int position) {
        adapter.dialog(position);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            xListView.stopRefresh();
            xListView.stopLoadMore();
            if (msg.what == 10) {
                // A reply after onDestroy is dropped: its Timer is cancelled and can't be scheduled on.
                if (msg.obj == null || !isAdded()) return;
                List<FdmItem> tempList = (List<FdmItem>) msg.obj;
                // The reply data and an attached activity are both needed before totals is updated
                // and broadcast; otherwise totals keeps its old value.
                if (msg.getData() != null && getActivity() != null) {
                    Bundle bundle = msg.getData();
                    totals = bundle.getInt("total", 0);
                    Intent mIntent = new Intent("com.feidaomen.courier");
                    mIntent.putExtra("sum", totals);
                    mIntent.putExtra("flag", 1);
                    getActivity().sendBroadcast(mIntent);
                }
                page = msg.arg2;
                //处理
                if (page == 1 && list != null) list.clear();
                list.addAll(tempList);
                if (list == null || list.size() == 0) {
                    fdm_list_text.setVisibility(View.VISIBLE);
                } else {
                    fdm_list_text.setVisibility(View.GONE);
                    // arg1 acts as the last page: arg1 at 3 with page 2 enables load-more, and
                    // with page 3 disables it.
                    if (msg.arg1 <= page) {
                        xListView.setPullLoadEnable(false);
                    } else {
                        xListView.setPullLoadEnable(true);
                    }
                    // Restarts the countdown for the new rows.
                    setData();
                }
            } else if (msg.what == 11) {
                //删除一个Item
                int p = msg.arg1;
                // Only a visible row has a child view; row 5 with row 3 first visible maps to
                // child 3, and an off-screen row is left in place while the count below is still
                // sent.
                View v = xListView.getChildAt(p - xListView.getFirstVisiblePosition() + 1);
                if (v != null) {
                    adapter.deleteCell(v, p);
                }
                Intent mIntent = new Intent("com.feidaomen.courier");
                // With totals at 8 the broadcast sum is 7, and repeated removals before the next
                // page reply all send the same 7.
                mIntent.putExtra("sum", totals - 1);
                mIntent.putExtra("flag", 1);
                if (getActivity() != null) {
                    getActivity().sendBroadcast(mIntent);
                }
            } else if (msg.what == 12) {
                ToastUtil.makeToastGravity(getContext(), "订单操作失败");
            } else if (msg.what == 15) {
                int p = msg.arg1;
                // An index outside list or a missing phone list shows the failure toast; the local
                // list below shadows the field.
                if (p >= 0 && list.size() > p && msg.obj != null) {
                    FdmItem fdm = list.get(p);
                    List<FdmPhoneList> list = (List<FdmPhoneList>) msg.obj;
                    fdm.setPhoneLists(list);
                    adapter.phoneDialog(fdm, p);
                } else {
                    ToastUtil.makeToastGravity(getContext(), "电话列表获取失败");
                }
            } else if (msg.what == 16) {
                ToastUtil.makeToastGravity(getContext(), "获取订单相关的电话列表失败");
            } else if (msg.what == Contast.FLAG_ERROR_PARSE) {
                ToastUtil.makeToastGravity(getContext(), "数据解析错误");
            } else if (msg.what == Contast.FLAG_FAILURE) {
                ToastUtil.makeToastGravity(getContext(), "网络请求错误");
            }
        }
    };
}
