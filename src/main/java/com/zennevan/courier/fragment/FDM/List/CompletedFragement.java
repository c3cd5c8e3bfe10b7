/*
 * Lists completed orders, list type 3, in a pull-to-refresh XListView. Every request goes through
 * FDMHttpForServer with the one handler, whose message codes decide the outcome: 10 brings a page
 * of FdmItem, 11 removes a row, 15 brings an order's phone list for a dialog, and the rest show a
 * toast. Resume, go and onRefresh all ask for page 1, which replaces the list; onLoadMore asks for
 * the next page, which is appended. Each page reply also broadcasts the server's total with flag
 * 2.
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
import com.zennevan.courier.util.LoadingDialog;
import com.zennevan.courier.util.ToastUtil;
import com.zennevan.courier.util.XListView.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 已完成
 */
public class CompletedFragement extends BaseFragment implements XListView.IXListViewListener {
    public static final String ARG_PAGE = "ARG_PAGE";
    /**
     * Last page the server answered, taken from the reply's arg2; onResume puts it back to 1.
     */
    private int page = 1;
    private XListView xListView;
    /**
     * All loaded rows; the adapter gets them through setData, and case 15 indexes this list by row
     * position.
     */
    private List<FdmItem> list = new ArrayList<>();
    private FdmListAdapter adapter;
    private Activity mActivity;
    private TextView fdm_list_text;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }

    public static CompletedFragement newInstance(int page) {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        CompletedFragement pageFragment = new CompletedFragement();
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
        // Load-more stays off until a page reply shows that further pages exist.
        xListView.setPullLoadEnable(false);
        adapter = new FdmListAdapter(this, 3);
        xListView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onResume() {
        page = 1;
        super.onResume();
        go();
    }

    @Override
    public void onRefresh() {
        FDMHttpForServer.getInstance().getFdmOrderList(getActivity(), 1, 3, handler, null);
    }

    @Override
    public void onLoadMore() {
        // The reply's arg2 moves page on to the page actually returned, so a failed request asks
        // for the same page again.
        FDMHttpForServer.getInstance().getFdmOrderList(getActivity(), page + 1, 3, handler, null);
    }

    @Override
    public void go() {
        // mActivity is only set in onAttach(Activity), so before attachment no request is sent.
        if (mActivity != null) {
            FDMHttpForServer.getInstance().getFdmOrderList(mActivity, 1, 3, handler, null);
        }
    }

    //设置Adapter中的数据
    public void setData() {
        adapter.notify(list);
    }

    /**
     * @param position
     * @param order_id 获取电话列表
     */
    public void getPhoneList(int position, String order_id) {
        FDMHttpForServer.getInstance().getFdmPhoneList(getActivity(), order_id, position, handler, new LoadingDialog());
    }

    /**
     * 各种处理
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Both pull indicators stop on every message, errors included.
            xListView.stopRefresh();
            xListView.stopLoadMore();
            if (msg.what == 10) {
                // A page reply with no items object changes nothing beyond the stopped indicators.
                if (msg.obj == null) return;

                if (msg.getData() != null) {
                    // A missing total reads as 0; flag 2 marks the count as this completed list's,
                    // where the in-delivery list sends flag 1.
                    int total = msg.getData().getInt("total", 0);
                    Intent mIntent = new Intent("com.feidaomen.courier");
                    mIntent.putExtra("sum", total);
                    mIntent.putExtra("flag", 2);
                    if (getActivity() != null) {
                        getActivity().sendBroadcast(mIntent);
                    }
                }

                List<FdmItem> tempList = (List<FdmItem>) msg.obj;
                page = msg.arg2;
                //处理
                if (page == 1 && list != null) list.clear();
                list.addAll(tempList);
                if (list == null || list.size() == 0) {
                    fdm_list_text.setVisibility(View.VISIBLE);
                } else {
                    if (list != null && list.size() != 0) {
                        fdm_list_text.setVisibility(View.GONE);
                        // arg1 is compared as the last page: with arg1 at 3, a reply for page 2
                        // turns load-more on and a reply for page 3 turns it off.
                        if (msg.arg1 <= page) {
                            xListView.setPullLoadEnable(false);
                        } else {
                            xListView.setPullLoadEnable(true);
                        }
                        setData();
                    } else {
                        fdm_list_text.setVisibility(View.VISIBLE);
                    }
                }
            } else if (msg.what == 11) {
                //删除一个Item
                int p = msg.arg1;
                // Only visible rows have child views: row 5 with row 3 first visible maps to child
                // 3, and an off-screen row gives null, so nothing is removed from view.
                View v = xListView.getChildAt(p - xListView.getFirstVisiblePosition() + 1);
                if (v != null) {
                    adapter.deleteCell(v, p);
                }
            } else if (msg.what == 12) {
                ToastUtil.makeToastGravity(getContext(), "订单操作失败");
            } else if (msg.what == 15) {
                int p = msg.arg1;
                // Case 15 reads arg1 as an index into list; an index outside it or a missing phone
                // list shows the failure toast instead.
                if (p >= 0 && list.size() > p && msg.obj != null) {
                    FdmItem fdm = list.get(p);
                    // This local list shadows the field for the rest of the block.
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
