/*
 * Shows the FDM main screen as one of two pages built into ll_content, chosen by the app-wide
 * Is_Brancher value: "2" builds the receive page and sets tag 1, "1" builds the distribute page
 * and sets tag 2. onResume refreshes whichever page exists and raises Contast.isFDMIndex. onStop
 * lowers that flag and stops both pages' countdowns. Push callbacks also refresh the page, except
 * the first call and any call with a null receiver. The root view and the page are kept across
 * view recreation, so each page is built only once.
 */
package com.zennevan.courier.fragment.FDM;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zennevan.courier.R;
import com.zennevan.courier.common.BaseFragment;
import com.zennevan.courier.common.Contast;
import com.zennevan.courier.common.XJSApp;
import com.zennevan.courier.pojo.CourierInfo;
import com.zennevan.courier.pojo.push.JPushReciver;

/**
 * FDM主界面
 */
public class FdmIndexFragment extends BaseFragment {

    //上下文
    private Context context;
    private LinearLayout ll_content;
    //分派界面
    private FDMDistributePage fdmDistributePage;
    //接单界面
    private FDMReceivePage fdmReceivePage;
    private CourierInfo courierInfo;
    /**
     * Cleared by the first fragmentCallBack call; that call, and any call with a null receiver,
     * refreshes nothing.
     */
    private boolean isFirst = true;
    /**
     * 1 for the receive page, 2 for the distribute page, and 0 while neither has been built.
     */
    private int tag;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_fdm_index, null);
        }
        // The kept rootView may still sit in the parent of an earlier view, and Android refuses to
        // add a view that already has a parent, so it is detached before being returned.
        ViewGroup viewGroup = (ViewGroup) rootView.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(rootView);
        }
        initView(rootView);
        return rootView;
    }

    /**
     *
     * @param view 初始化控件
     */
    private void initView(View view) {
        ll_content = (LinearLayout) view.findViewById(R.id.ll_content);
        // Any other value builds no page, so tag stays 0 and neither onResume nor push callbacks
        // refresh anything.
        if ("2".equals(XJSApp.getInstance().getIs_Brancher())) {
            if (fdmReceivePage == null) {
                fdmReceivePage = new FDMReceivePage(context,ll_content);
                tag = 1;
            }
        } else if ("1".equals(XJSApp.getInstance().getIs_Brancher())) {
            if (fdmDistributePage == null) {
                fdmDistributePage = new FDMDistributePage(context,ll_content);
                tag = 2;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (tag == 1 && fdmReceivePage != null) {
            fdmReceivePage.onRefresh();
        } else if (fdmDistributePage != null) {
            fdmDistributePage.onRefresh();
        }
        Contast.isFDMIndex = true;
    }

    @Override
    public void fragmentCallBack(JPushReciver recevier) {
        if (recevier == null || isFirst) {
            isFirst = false;
        } else {
            if (fdmReceivePage != null && tag == 1) {
                fdmReceivePage.onRefresh();
            } else if (fdmDistributePage != null && tag == 2) {
                fdmDistributePage.onRefresh();
            }
            isFirst = false;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Contast.isFDMIndex = false;
        // The pages' countdowns stop with the screen; onResume's refresh starts them again.
        if (fdmReceivePage != null) {
            fdmReceivePage.stopCount();
        }
        if (fdmDistributePage != null) {
            fdmDistributePage.stopWaitCount();
        }
    }

}
