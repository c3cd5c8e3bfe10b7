/*
 * Shows the courier's profile screen: name, phone and staff number, one day's completed-order
 * count and earnings with arrows to page through earlier days, a set of entries that each start
 * another activity, and a logout confirmation. onCreateView binds the cached view and registers
 * the fragment with the host MainActivity for network-state changes. Every onResume shows the
 * cached courier data, refetches it, and requests stats for the day initData labels 昨天. Server
 * replies return through handler, which fills the views, and all taps go through the one
 * clickListener. The date and yesterday fields are shared by initData, the arrow taps and
 * getUserStats to bound the paging.
 */
package com.zennevan.courier.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennevan.courier.R;
import com.zennevan.courier.activities.HelperActivity;
import com.zennevan.courier.activities.LoginActivity;
import com.zennevan.courier.activities.MainActivity;
import com.zennevan.courier.activities.MipcaActivityCapture;
import com.zennevan.courier.activities.PlatformOrderActivity;
import com.zennevan.courier.activities.WeActivity;
import com.zennevan.courier.activities.XJSMessageActivity;
import com.zennevan.courier.activities.user.PasswordModifyActivity;
import com.zennevan.courier.activities.user.PhoneResetActivity;
import com.zennevan.courier.activities.user.register.UserSignActivity;
import com.zennevan.courier.common.BaseActivity;
import com.zennevan.courier.common.BaseFragment;
import com.zennevan.courier.common.Contast;
import com.zennevan.courier.common.HttpForServer;
import com.zennevan.courier.common.XJSApp;
import com.zennevan.courier.pojo.CourierInfo;
import com.zennevan.courier.pojo.StatsInfo;
import com.zennevan.courier.pojo.UpdateApp;
import com.zennevan.courier.pojo.push.JPushReciver;
import com.zennevan.courier.util.AndroidUtil;
import com.zennevan.courier.util.ConfirmDialog;
import com.zennevan.courier.util.DateUtill;
import com.zennevan.courier.util.NoUnderlineSpan;
import com.zennevan.courier.util.SharedValueUtil;
import com.zennevan.courier.util.StringUtil;
import com.zennevan.courier.util.ToastUtil;

import java.util.Date;

public class PersonalCenterFragment extends BaseFragment implements MainActivity.NetChangeCallBack {
    private TextView tv_name,tv_phone,tv_id;
    private TextView tv_right,tv_we_phone;

    private LinearLayout ll_sign,ll_qr,ll_platform_jie,ll_password,ll_resetPhone,ll_we,ll_helper;
    private RelativeLayout ll_update;
    private ImageView update_tip,update_tip_;
    private  RelativeLayout  ll_msg;

    private TextView tv_xjs_count,tv_xjs_amount;

    private TextView tv_no_net;
    private ImageView img_date_left,img_date_right;
    private TextView tv_date;

    private View rootView;

    /**
     * date is the day whose stats are shown and yesterday is the newest day the right arrow may
     * reach. Both are derived from today, which is set once when the fragment instance is created.
     */
    private Date date = new Date();
    private Date today = new Date();
    private Date yesterday = new Date();
    private String currentDate;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(getActivity());
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across onCreateView calls, so it must first be detached from
        // any previous container; adding a view that still has a parent throws
        // IllegalStateException.
        if(rootView==null){
            rootView = inflater.inflate(R.layout.fragment_person_center, null);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        initView();
        ((MainActivity) getActivity()).setNetChangeCallBack(PersonalCenterFragment.this);
        return rootView;
    }

    @SuppressWarnings("deprecation")
    private void initView() {
        tv_no_net = (TextView) rootView.findViewById(R.id.tv_no_net);
        ll_sign = (LinearLayout) rootView.findViewById(R.id.ll_sign);
        ll_qr = (LinearLayout) rootView.findViewById(R.id.ll_qr);
        ll_platform_jie = (LinearLayout) rootView.findViewById(R.id.ll_platform_jie);
        ll_password = (LinearLayout) rootView.findViewById(R.id.ll_password);
        ll_update = (RelativeLayout) rootView.findViewById(R.id.ll_update);
        ll_msg = (RelativeLayout) rootView.findViewById(R.id.ll_msg);
        ll_helper = (LinearLayout) rootView.findViewById(R.id.ll_helper);
        update_tip = (ImageView) rootView.findViewById(R.id.update_tip);
        update_tip_ = (ImageView) rootView.findViewById(R.id.update_tip_);
        ll_resetPhone = (LinearLayout) rootView.findViewById(R.id.ll_resetPhone);
        // The update dot reflects the global Contast.isHasUpdate flag at bind time; tapping
        // ll_update hides it again.
        if (Contast.isHasUpdate){
            update_tip.setVisibility(View.VISIBLE);
        }else {
            update_tip.setVisibility(View.GONE);
        }
        ll_we = (LinearLayout) rootView.findViewById(R.id.ll_we);

        tv_name = (TextView) rootView.findViewById(R.id.tv_name);
        tv_phone = (TextView)rootView.findViewById(R.id.tv_phone);
        tv_id = (TextView) rootView.findViewById(R.id.tv_id);

        tv_we_phone = (TextView) rootView.findViewById(R.id.tv_we_phone);
        // The span is applied only when the text is already Spannable; a plain string keeps its
        // default styling.
        NoUnderlineSpan mNoUnderlineSpan = new NoUnderlineSpan();
        if (tv_we_phone.getText() instanceof Spannable) {
            Spannable s=(Spannable)tv_we_phone.getText();
            s.setSpan(mNoUnderlineSpan, 0, s.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        tv_xjs_count = (TextView) rootView.findViewById(R.id.tv_xjs_count);
        tv_xjs_amount = (TextView) rootView.findViewById(R.id.tv_xjs_amount);

        tv_right = (TextView) rootView.findViewById(R.id.tv_right);

        tv_right.setOnClickListener(clickListener);
        // The visibility of ll_qr follows Contast.isLogin as it stands when the views are bound,
        // so it is checked again on each onCreateView.
        if(Contast.isLogin){
            ll_qr.setVisibility(View.VISIBLE);
        }else{
            ll_qr.setVisibility(View.GONE);
        }


        ll_sign.setOnClickListener(clickListener);
        ll_qr.setOnClickListener(clickListener);
        ll_platform_jie.setOnClickListener(clickListener);
        ll_password.setOnClickListener(clickListener);
        ll_resetPhone.setOnClickListener(clickListener);
        ll_update.setOnClickListener(clickListener);
        ll_we.setOnClickListener(clickListener);
        ll_msg.setOnClickListener(clickListener);
        ll_helper.setOnClickListener(clickListener);


        tv_date = (TextView) rootView.findViewById(R.id.tv_date);
        img_date_left = (ImageView) rootView.findViewById(R.id.img_date_left);
        img_date_left.setOnClickListener(clickListener);
        img_date_right = (ImageView) rootView.findViewById(R.id.img_date_right);
        img_date_right.setOnClickListener(clickListener);
        // The message badge follows Contast.IsShow; tapping ll_msg clears that flag.
        update_tip_.setVisibility(Contast.IsShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Fills the header from the courier info cached in XJSApp so something shows at once, then
     * asks the server for fresh data, which arrives as FLAG_USERINFO. Both paths put the branch in
     * parentheses after the name only when one exists.
     */
    private void initData() {
        if (XJSApp.getInstance().getCourierInfo()!=null){
            if (!StringUtil.isEmpty(XJSApp.getInstance().getCourierInfo().getBranch_name()))
                tv_name.setText(XJSApp.getInstance().getCourierInfo().getCourier_name()+"("+XJSApp.getInstance().getCourierInfo().getBranch_name()+")");
            else
                tv_name.setText(XJSApp.getInstance().getCourierInfo().getCourier_name());
            tv_phone.setText(XJSApp.getInstance().getCourierInfo().getCourier_phone());
            tv_id.setText("工号："+XJSApp.getInstance().getCourierInfo().getCourier_id());

        }

        // The host must be a BaseActivity, whose loadingDialog is passed along with this request.
        HttpForServer.getInstance().getCourierInfo(getActivity(), handler,((BaseActivity) getActivity()).loadingDialog);

        if (StringUtil.isEmpty(currentDate)) {
            DateUtill.format.format(today);
        }
        // Each resume resets paging to the day before today, discarding any day picked with the
        // arrows, and records that day in yesterday so the right arrow can stop there.
        tv_date.setText("昨天");
        yesterday=DateUtill.getPeriodDateByDay(today, true);
        date=DateUtill.getPeriodDateByDay(today, true);
        currentDate=DateUtill.format.format(date);
        currentDate.split("-");
        // The same start and end date asks for a single day. Unlike getUserStats, no loading
        // dialog is passed for this automatic fetch.
        HttpForServer.getInstance().getStats(getActivity(), currentDate, currentDate, handler,  null);


    }

    /**
     * Relabels tv_date and fetches stats for one day. The string must split on '-' into at least
     * three parts, read as year, month and day, so parts A, B, C become A年B月C日. The label reads 昨天
     * only when date holds exactly the same millisecond value as yesterday.
     */
    private void getUserStats(String date) {
        String[] texts=date.split("-");
        if(yesterday.getTime()-this.date.getTime()==0){
            tv_date.setText("昨天");
        }else{
            tv_date.setText(texts[0]+"年"+texts[1]+"月"+texts[2]+"日");
        }
        HttpForServer.getInstance().getStats(getActivity(), date, date, handler, ((BaseActivity) getActivity()).loadingDialog);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Contast.isJie stays true from resume until onStop, marking this fragment as in the
        // foreground.
        Contast.isJie = true;
        // Push events are routed to the host MainActivity each time this fragment resumes.
        XJSApp.getInstance().setIPushCallBack((MainActivity) getActivity());
        initData();

    }

    @Override
    public void onStop() {
        super.onStop();
        Contast.isJie = false;
    }

    /**
     * Receives replies from HttpForServer for the profile, stats and update requests. It runs on
     * the looper of the thread that created the fragment.
     */
    Handler handler = new Handler() {
        @SuppressWarnings("deprecation")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Contast.FLAG_STATS_SUCCESS:
                    if (msg.getData()!=null) {
                        StatsInfo statsInfo = (StatsInfo) msg.getData().getSerializable("statsinfo");
                        if(statsInfo != null){
                            // XJSApp's getIsFeiDaoMen picks which figures show: 1 or -1 shows the
                            // total ones and 2 the fdm ones. Any other value leaves the previous
                            // text in place. The amount is prefixed with ￥.
                            int i = XJSApp.getInstance().getIsFeiDaoMen();
                            if(i==1 || i==-1){
                                tv_xjs_count.setText(statsInfo.getTotal_finish_number()+"");
                                tv_xjs_amount.setText("￥"+statsInfo.getTotal_plus_amount());
                            }else if(i==2){
                                tv_xjs_count.setText(statsInfo.getFdm_total_finish_number()+"");
                                tv_xjs_amount.setText("￥"+statsInfo.getFdm_total_plus_amount());
                            }
                        }

                    }
                    break;
                case Contast.FLAG_USERINFO://个人信息
                    CourierInfo courierInfo = (CourierInfo) msg.obj;
                    // As in initData, the branch is added in parentheses only when there is one.
                    // Unlike initData, the phone is prefixed with 手机号码. msg.obj is assumed non-null.
                    if (!StringUtil.isEmpty(courierInfo.getBranch_name()))
                        tv_name.setText(courierInfo.getCourier_name()+"("+courierInfo.getBranch_name()+")");
                    else
                        tv_name.setText(courierInfo.getCourier_name());
                    tv_id.setText("工号："+courierInfo.getCourier_id());
                    tv_phone.setText("手机号码："+courierInfo.getCourier_phone());

                    break;
                case 1098:
                    ToastUtil.makeToastGravity(getActivity(), "没有新版本");
                    break;
                // An available update is handed to the host BaseActivity's downLoadApk.
                case Contast.FLAG_UPDATEAPP:
                    UpdateApp updateApp = (UpdateApp)msg.obj;
                    ((BaseActivity) getActivity()).downLoadApk(updateApp);
                    break;
                default:
                    break;
            }

        };
    };


    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.tv_right:
                    // Logout confirmation. Nothing is sent or cleared unless the courier confirms.
                    final ConfirmDialog dialogExit = new ConfirmDialog(getActivity(), null, getResources().getString(R.string.dialog_ok), getResources().getString(R.string.dialog_cancel));
                    dialogExit.setIsReLoad(true);
                    String descEND = getResources().getString(R.string.dialog_desc);
                    dialogExit.setDesc(descEND);
                    dialogExit.setClicklistener(new ConfirmDialog.ClickListenerInterface() {

                        @Override
                        public void doConfirm() {
                            dialogExit.cancel();
                            // finishJob is issued with no handler or dialog, so its result is not
                            // observed here. It is sent before clearData runs; the UPDATETIME
                            // preference is then saved as empty and LoginActivity is opened.
                            HttpForServer.getInstance().finishJob(getActivity(), null,  null);
                            XJSApp.getInstance().clearData(true);
                            SharedValueUtil.saveSharedString(XJSApp.getInstance().getApplicationContext(), "UPDATETIME", "");
                            android.content.Intent intentLogin = new android.content.Intent(getActivity(),
                                    LoginActivity.class);
                            startActivity(intentLogin);
                        }

                        @Override
                        public void doCancel() {
                            dialogExit.cancel();
                        }
                    });
                    dialogExit.show();
                    break;
                // The left arrow has no lower bound. Each tap steps date one day back, using the
                // same call initData uses to go from today to yesterday, and refetches.
                case R.id.img_date_left:
                    date = DateUtill.getPeriodDateByDay(date, true);
                    currentDate = DateUtill.format.format(date);
                    getUserStats(currentDate);
                    break;
                case R.id.img_date_right:
                    // The right arrow steps one day forward only while date differs from
                    // yesterday, so paging never passes the day labelled 昨天. For example, from two
                    // days before yesterday, two taps return to it and a third does nothing.
                    long p = yesterday.getTime() - date.getTime();
                    if(p!=0){
                        date=DateUtill.getPeriodDateByDay(date, false);
                        currentDate = DateUtill.format.format(date);
                        getUserStats(currentDate);
                    }

                    break;

                case R.id.ll_sign:
                    getActivity().startActivity(new Intent(getActivity(), UserSignActivity.class));
                    break;
                case R.id.ll_qr:
                    getActivity().startActivity(new Intent(getActivity(), MipcaActivityCapture.class));
                    break;
                case R.id.ll_platform_jie:
                    getActivity().startActivity(new Intent(getActivity(), PlatformOrderActivity.class));
                    break;

                case R.id.ll_password:
                    // 修改密码
                    Intent intent = new Intent(getActivity(), PasswordModifyActivity.class);
                    startActivity(intent);
                    break;
                case R.id.ll_msg:
                    // Clearing the flag as well as the badge keeps the badge hidden when initView
                    // binds the views again.
                    Contast.IsShow = false;
                    update_tip_.setVisibility(View.GONE);
                    Intent  intent2 = new Intent(getActivity(), XJSMessageActivity.class);
                    startActivity(intent2);
                    break;
                case R.id.ll_resetPhone:
                    Intent  intent_resetPhone = new Intent(getActivity(), PhoneResetActivity.class);
                    startActivity(intent_resetPhone);
                    break;
                case R.id.ll_update:
                    // The installed version code and name go with the check, and an available
                    // update comes back to handler as FLAG_UPDATEAPP. The update dot is hidden at
                    // once, whatever the answer.
                    int vCode = AndroidUtil.getVersionCode(getActivity());
                    String vName = AndroidUtil.getVersionName(getActivity());
                    HttpForServer.getInstance().UpdateApp(false, getActivity(), vCode,vName,((BaseActivity) getActivity()).loadingDialog, handler);
                    if (update_tip!=null){
                        update_tip.setVisibility(View.GONE);
                    }
                    break;
                case R.id.ll_helper:
                    Intent  intent_helper = new Intent(getActivity(), HelperActivity.class);
                    startActivity(intent_helper);
                    break;

                case R.id.ll_we:
                    Intent  intent_we = new Intent(getActivity(), WeActivity.class);
                    startActivity(intent_we);
                    break;

            }
        }
    };
    /**
     * A push shows the message badge, and the null check covers calls made before initView has
     * bound it. Contast.IsShow is not set here, so the next initView shows the badge from that
     * flag alone.
     */
    @Override
    public void fragmentCallBack(JPushReciver recevier) {
        if (update_tip_ != null) {
            update_tip_.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void netChangeCallBack(int status) {
        // Any status other than STATUS_NET_CONNECT shows the no-network banner.
        if (status == Contast.STATUS_NET_CONNECT) {
            tv_no_net.setVisibility(View.GONE);
        } else {
            tv_no_net.setVisibility(View.VISIBLE);
        }
    }
}
