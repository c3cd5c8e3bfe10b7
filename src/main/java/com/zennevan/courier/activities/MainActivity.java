/*
 * Hosts the courier's main screen: a bottom tab bar rebuilt as one of two tab sets according to a
 * stored mode flag, a top info fragment, and a start/finish-work button. A single Handler receives
 * results from HttpForServer calls and TopFragment (server time, job state, head image upload,
 * courier info). It routes them to the button, a toast or the registered fragment callback. Push
 * messages arrive through pushCallBack or onNewIntent and either switch tabs, go to the fragment
 * callback, or show a red dot on a tab. Delayed runnables posted in initData and onResume run
 * startup checks and location polling; onStop and onDestroy remove those still pending.
 */
package com.zennevan.courier.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.zennevan.courier.R;
import com.zennevan.courier.common.BaseActivity;
import com.zennevan.courier.common.Contast;
import com.zennevan.courier.common.HttpForServer;
import com.zennevan.courier.common.XJSApp;
import com.zennevan.courier.db.SqliteDao;
import com.zennevan.courier.fragment.FDM.FDMBrancherFragment;
import com.zennevan.courier.fragment.FDM.FdmIndexFragment;
import com.zennevan.courier.fragment.FDM.FdmListFragment;
import com.zennevan.courier.fragment.IndexFragment;
import com.zennevan.courier.fragment.OrderConfirmFragment;
import com.zennevan.courier.fragment.OrderListFragment;
import com.zennevan.courier.fragment.PersonalCenterFragment;
import com.zennevan.courier.fragment.TopFragment;
import com.zennevan.courier.inter.IFragmentCallBack;
import com.zennevan.courier.inter.IPushCallBack;
import com.zennevan.courier.pojo.CourierInfo;
import com.zennevan.courier.pojo.ImgInfo;
import com.zennevan.courier.pojo.push.JPushReciver;
import com.zennevan.courier.service.LocationService;
import com.zennevan.courier.service.UpLoadService;
import com.zennevan.courier.util.ActivityManager;
import com.zennevan.courier.util.AndroidUtil;
import com.zennevan.courier.util.DateUtill;
import com.zennevan.courier.util.PollingUtils;
import com.zennevan.courier.util.SharedValueUtil;
import com.zennevan.courier.util.ShowDialog;
import com.zennevan.courier.util.StringUtil;
import com.zennevan.courier.util.ToastUtil;

/**
 * 主界面
 */
public class MainActivity extends BaseActivity implements IPushCallBack, ShowDialog.IShowDialog {
    /**
     * Parallel arrays indexed by tab position: the fragment class, icon and title at index i build
     * tab i, so all three must be assigned together with equal lengths before a tab loop runs.
     */
    private Class[] fragmentArray = null;
    private int[] iconArray = null;
    private String[] titleArray = null;
    private FragmentTabHost mTabHost;
    private TextView tv_open_job, switch_app;
    private RelativeLayout top_item;
    private LinearLayout ll_top;
    private TopFragment topFragment;
    private FragmentTransaction transaction;

    /**
     * The single receiver of forwarded push messages, handler results and, when it is an
     * FdmListFragment, activity results.
     */
    private IFragmentCallBack fragmentCallBack;
    private ShowDialog showDialog;
    /**
     * run holds the pending auto-hide of the tab 0 red dot and is null when none is pending;
     * mRunnable is the startup check posted from initData.
     */
    private Runnable run, mRunnable;
    private NetChangeCallBack netChangeCallBack;

    /**
     * Current mode flag: -1 or 1 selects the tab set built by changeTabHostToXjs, any other value
     * the one built by changeTabHostToFdm; it is passed to TopFragment on creation and on refresh.
     */
    private int tag;

    /**
     * Shows or hides the top row and its fragment container together; while ll_top is GONE,
     * onResume skips showTopFragment.
     */
    public void setHidden(boolean isVisiable) {
        if (isVisiable) {
            top_item.setVisibility(View.VISIBLE);
        } else {
            top_item.setVisibility(View.GONE);
        }
        if (isVisiable) {
            ll_top.setVisibility(View.VISIBLE);
        } else {
            ll_top.setVisibility(View.GONE);
        }
    }

    /**
     * 上工下工的状态和标题
     *
     * @param state
     * @param title
     */
    public void initStartOrEndBtn(int state, String title) {
        // The tag records what the next tap does: 1 calls finishJob, 2 calls startJob.
        tv_open_job.setTag(state);
        tv_open_job.setText(title);
    }

    /**
     * Handles results posted by HttpForServer calls and TopFragment on the thread that created the
     * activity, so the views below can be touched directly.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {

            switch (msg.what) {
                case Contast.FLAG_SUCCESS:// 校验手机时间
                    if (msg.obj != null) {
                        // distance compares the server time string with the phone clock; the sign
                        // is dropped, so a clock that is too far ahead or too far behind
                        // Contast.DIASTANCE triggers the same warning.
                        long diff = DateUtill.distance((String) msg.obj);
                        if (Math.abs(diff) > Contast.DIASTANCE) {
                            ToastUtil.makeToastGravity(getApplicationContext(), "你的手机时间不正确，请设置正确的手机时间");
                        }
                    }
                    break;
                case 404:
                    tv_open_job.setText("无网络");
                    break;
                // After a successful close the button offers starting again, so its tag becomes 2;
                // an empty title in the reply falls back to the default start label.
                case Contast.FLAG_CLOSE_SUCCESS:
                    //开工
                    String startTitle = msg.obj.toString();
                    if (StringUtil.isEmpty(startTitle)) {
                        startTitle = "开工";
                    }
                    initStartOrEndBtn(2, startTitle);
                    break;
                // After a successful open the tag becomes 1, so the next tap finishes work; an
                // empty title falls back to the default finish label.
                case Contast.FLAG_OPEN_SUCCESS:
                    //收工
                    String finishTitle = msg.obj.toString();
                    if (StringUtil.isEmpty(finishTitle)) {
                        finishTitle = "收工";
                    }
                    initStartOrEndBtn(1, finishTitle);
                    break;
                // Once the server has the head image, the copy stored locally for this courier is
                // removed.
                case Contast.UPLOAD_HEADIMG_SUCCESS:
                    //删除本地头像信息
                    SqliteDao.getInstance().deleteImgInfo(XJSApp.getInstance().getCourierId());
                    break;
                case -1:
                    // A null is forwarded so the registered fragment can react without any push
                    // data.
                    fragmentCallBack.fragmentCallBack(null);
                    break;
                case 0:
                    // Type 10 wraps the courier info reported by TopFragment so it travels through
                    // the same fragment callback as push messages, while its open state and title
                    // also reset the job button.
                    JPushReciver pushReciver = new JPushReciver();
                    pushReciver.setType(10);
                    // 拿到当前courier信息
                    CourierInfo courier = topFragment.getInfo();
                    // 将当前courier存进去
                    pushReciver.setInfo(courier);
                    //初始化开工或收工按钮
                    initStartOrEndBtn(courier.getIs_open(), courier.getIs_open_title());
                    // 将信息传递给fragment刷新界面
                    fragmentCallBack.fragmentCallBack(pushReciver);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * The runnable posted by the latest onResume, kept so onStop can remove it before it runs.
     */
    private LocationRunnable runnable;

    /**
     * The latest registration replaces the earlier one; only that object receives forwarded
     * messages.
     */
    public void setIFragmentCallBack(IFragmentCallBack fragmentCallBack) {
        this.fragmentCallBack = fragmentCallBack;
    }

    @Override
    protected void initUI(View view) {
        mTabHost = (FragmentTabHost) view.findViewById(R.id.tabhost);
        // Registers this activity as the app-wide receiver of push messages, which then arrive in
        // pushCallBack.
        XJSApp.getInstance().setIPushCallBack(this);
        tv_open_job = (TextView) view.findViewById(R.id.tv_open_job);
        switch_app = (TextView) view.findViewById(R.id.switch_app);
        top_item = (RelativeLayout) view.findViewById(R.id.top_item);
        ll_top = (LinearLayout) view.findViewById(R.id.ll_top);
        switch_app.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles the stored mode: -1 or 1 becomes 2, anything else becomes 1. The new
                // value is saved, the tabs are rebuilt and tag is updated for the next TopFragment
                // refresh. Example: a current value of -1 stores 2 and builds the tabs of
                // changeTabHostToFdm.
                int isFdm = XJSApp.getInstance().getIsFeiDaoMen();
                if (isFdm == -1 || isFdm == 1) {
                    SharedValueUtil.putLong(getApplicationContext(), "feidaomen", 2);
                    refTabHost(2);
                    tag = 2;
                } else {
                    SharedValueUtil.putLong(getApplicationContext(), "feidaomen", 1);
                    refTabHost(1);
                    tag = 1;
                }
            }
        });
        tv_open_job.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag stays null until the courier info or a job reply sets it; a tap before that does nothing.
                if (Integer.valueOf(1).equals(tv_open_job.getTag())) {
                    // 收工
                    finishJob();
                } else if (Integer.valueOf(2).equals(tv_open_job.getTag())) {
                    // 开工
                    startJob();
                }
            }
        });
    }

    /**
     * 显示头部信息的fragment
     */
    public void showTopFragment() {
        // The fragment is created only once; later calls, such as the one in each onResume, just
        // refresh it with the current tag.
        if (topFragment == null) {
            topFragment = new TopFragment();
            topFragment.setData(handler, tag);
            transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.ll_top, topFragment);
            transaction.addToBackStack(null);
            transaction.commitAllowingStateLoss();// 防止activity的onSaveInstanceState之后提交抛错
        } else {
            topFragment.refresh(tag);
        }
    }

    /**
     * Sets the switch button text to offer the other mode, then rebuilds the tabs; -1 is handled
     * the same as 1.
     */
    public void refTabHost(int flag) {
        if (flag == -1 || flag == 1) {
            switch_app.setText("切换到飞到门");
        } else {
            switch_app.setText("切换到鲜急送");
        }
        changeTabHost(flag);
    }

    public void changeTabHost(int flag) {
        // Tabs are cleared first so the new set starts at index 0 and the index lookups in
        // setImageView match the new layout.
        mTabHost.clearAllTabs();
        if (flag == -1 || flag == 1) {
            changeTabHostToXjs();
        } else {
            changeTabHostToFdm();
        }
    }

    public void changeTabHostToFdm() {
        // An Is_Brancher value of "1" gets four tabs with the extra assignment tab second; any
        // other non-empty value gets three; an empty value clears login data and returns to
        // LoginActivity.
        String isBrancher = XJSApp.getInstance().getIs_Brancher();
        if (!StringUtil.isEmpty(isBrancher) && "1".equals(isBrancher)) {
            titleArray = new String[]{"订单分配", "待接单", "订单列表", "个人中心"};
            fragmentArray = new Class[]{FdmIndexFragment.class, FDMBrancherFragment.class, FdmListFragment.class, PersonalCenterFragment.class};
            iconArray = new int[]{R.drawable.tab_selector_index_btn, R.drawable.tab_selector_ic_jiedan, R.drawable.tab_selector_orderlist_btn, R.drawable.tab_selector_person_btn};
        } else if (!StringUtil.isEmpty(isBrancher)) {
            titleArray = new String[]{"待接单", "订单列表", "个人中心"};
            fragmentArray = new Class[]{FdmIndexFragment.class, FdmListFragment.class, PersonalCenterFragment.class};
            iconArray = new int[]{R.drawable.tab_selector_index_btn, R.drawable.tab_selector_orderlist_btn, R.drawable.tab_selector_person_btn};
        } else {
            // Returning right after finish keeps the loop below from reading arrays that were
            // never filled on this path.
            if (TextUtils.isEmpty(isBrancher)) {
                XJSApp.getInstance().clearData(true);
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                return;
            }
        }
        int count = fragmentArray.length;
        for (int i = 0; i < count; i++) {
            // Tab ids carry an _index suffix, so they never equal the bare titles the change
            // listener in changeTabHostToXjs compares against.
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(titleArray[i] + "_" + i).setIndicator(getTabItemView(i));
            mTabHost.addTab(tabSpec, fragmentArray[i], null);
            // Child 1 of the indicator view is treated as its label and given the selector color,
            // so selected and unselected tabs look different.
            ViewGroup vg = (ViewGroup) mTabHost.getTabWidget().getChildAt(i);
            if (vg != null) {
                TextView tv = (TextView) vg.getChildAt(1);
                tv.setTextColor(getResources().getColorStateList(R.color.tab_selector_text));
            }
        }
    }

    public void changeTabHostToXjs() {
        // The stored logic type picks the layout: city builds three tabs, school builds four with
        // 接单 second; any other value clears login data and returns to LoginActivity.
        String logic_type = SharedValueUtil.getSharedString(this, "logic_type");
        if ("city".equals(logic_type)) {
            // isThree is true only for "city", the three-tab layout without "接单". Push
            // handling and onNewIntent choose tab indexes from this flag, so it must be saved
            // before the tabs are built.
            SharedValueUtil.saveSharedBoolean(getApplicationContext(), "isThree", true);
            titleArray = new String[]{"首页", "订单列表", "个人中心"};
            fragmentArray = new Class[]{IndexFragment.class, OrderListFragment.class, PersonalCenterFragment.class};
            iconArray = new int[]{R.drawable.tab_selector_index_btn, R.drawable.tab_selector_orderlist_btn, R.drawable.tab_selector_person_btn};
        } else if ("school".equals(logic_type)) {
            // School layout indexes: 首页 0, 接单 1, 订单列表 2, 个人中心 3; in the city layout 订单列表 is 1 and
            // 个人中心 is 2.
            SharedValueUtil.saveSharedBoolean(getApplicationContext(), "isThree", false);
            titleArray = new String[]{"首页", "接单", "订单列表", "个人中心"};
            fragmentArray = new Class[]{IndexFragment.class, OrderConfirmFragment.class, OrderListFragment.class, PersonalCenterFragment.class};
            iconArray = new int[]{R.drawable.tab_selector_index_btn, R.drawable.tab_selector_ic_jiedan, R.drawable.tab_selector_orderlist_btn, R.drawable.tab_selector_person_btn};
        } else {
            XJSApp.getInstance().clearData(true);
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        int count = fragmentArray.length;
        for (int i = 0; i < count; i++) {
            // Here the tab id is the bare title, which the change listener below depends on.
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(titleArray[i]).setIndicator(getTabItemView(i));
            mTabHost.addTab(tabSpec, fragmentArray[i], null);
            ViewGroup vg = (ViewGroup) mTabHost.getTabWidget().getChildAt(i);
            if (vg != null) {
                TextView tv = (TextView) vg.getChildAt(1);
                tv.setTextColor(getResources().getColorStateList(R.color.tab_selector_text));
            }
            // Selecting a tab hides its red dot. The title is mapped to an index, and isThree
            // decides the index for the tabs whose position differs between layouts. The listener
            // is set again on each pass, and the last one set stays in effect.
            mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
                @Override
                public void onTabChanged(String tabId) {
                    boolean isThree = SharedValueUtil.getSharedBoolean(getApplicationContext(), "isThree");
                    if ("首页".equals(tabId)) {
                        setImageView(false, 0);// 默认隐藏
                    } else if ("接单".equals(tabId)) {
                        setImageView(false, 1);// 默认隐藏
                    } else if ("订单列表".equals(tabId)) {
                        if (!isThree) {
                            setImageView(false, 2);// 默认隐藏
                        } else {
                            setImageView(false, 1);// 默认隐藏
                        }
                    } else if ("个人中心".equals(tabId)) {
                        if (!isThree) {
                            setImageView(false, 3);// 默认隐藏
                        } else {
                            setImageView(false, 2);// 默认隐藏
                        }
                    }
                }
            });

        }
    }

    @Override
    protected void initData() {
        // FragmentTabHost must be set up with the fragment manager and the content container
        // before refTabHost adds any tab.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        mTabHost.getTabWidget().setDividerDrawable(null);
        // The stored mode picks the initial tab set and becomes tag for TopFragment.
        int isFeidaomen = XJSApp.getInstance().getIsFeiDaoMen();
        refTabHost(isFeidaomen);
        tag = isFeidaomen;
        // The dialog reports the user's choice through onConfirm and onCancle.
        showDialog = new ShowDialog(this);
        showDialog.setIShowDialog(this);
        // 更新app
        mRunnable = new Runnable() {
            @Override
            public void run() {
                // The server time reply comes back as Contast.FLAG_SUCCESS and is compared with
                // the phone clock in the handler.
                HttpForServer.getInstance().getServerTime(MainActivity.this, handler, null);
                // With GPS off the update check waits for the dialog: both onConfirm, by way of
                // onActivityResult, and onCancle end in lookUpdateApk(false).
                if (!AndroidUtil.isOPenGPS(getApplicationContext())) {//GPS没有打开
                    showDialog.show(null, "去开启", "取消", "是否开启GPS");
                } else {//GPS打开了
                    lookUpdateApk(false);
                }
                // Uploads any head image still stored in the local database.
                new HeadImgUploadTask().execute();
            }

        };
        // The checks run 2 s after setup; onStop and onDestroy remove them if they have not run
        // yet.
        handler.postDelayed(mRunnable, 2000);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_main;
    }

    private View getTabItemView(int index) {
        // Each call inflates a new indicator and fills it from the icon and title arrays at the
        // same index.
        View view = LayoutInflater.from(this).inflate(R.layout.tab_bottom_nav, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_icon);
        imageView.setImageResource(iconArray[index]);
        TextView textView = (TextView) view.findViewById(R.id.tv_icon);
        textView.setText(titleArray[index]);
        return view;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Pressing back exits the whole app through ActivityManager instead of returning to an
        // earlier screen.
        ActivityManager.getAppManager().AppExit(getApplicationContext(), true); // 退出程序

    }

    @Override
    protected void onResume() {
        super.onResume();
        Contast.isLogin = true;
        // A new LocationRunnable is created on every resume and runs 5 s later unless onStop
        // removes it first.
        runnable = new LocationRunnable();
        // 定位操作 5000毫秒后启动定位
        handler.postDelayed(runnable, 5000);
        // The top fragment is shown or refreshed only while its container is visible, so
        // setHidden(false) suppresses it.
        if (ll_top.getVisibility() != View.GONE) {
            showTopFragment();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only callbacks still pending are removed. The 5 s broadcast posted from inside LocationRunnable
        // is not referenced here and still runs.
        if (runnable != null) {
            handler.removeCallbacks(runnable);
        }
        if (mRunnable != null) {
            handler.removeCallbacks(mRunnable);
        }
    }

    /**
     * 定位守护runnable，需要上传位置时启动定位轮询服务
     */
    class LocationRunnable implements Runnable {

        @Override
        public void run() {
            // Nothing starts unless the app reports that location upload is on. Then the polling
            // service is scheduled with an interval argument of 2 * 60 = 120, the upload service
            // is started, and broadcast 1 is sent 5 s later to refresh the location.
            if (XJSApp.getInstance().getIsUpload()) {
                PollingUtils.startPollingService(getApplicationContext(), 2 * 60, LocationService.class,
                        "com.zennevan.courier.service.locationService.action");
                startService(new Intent(getApplicationContext(), UpLoadService.class));
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        XJSApp.getInstance()._sendBroadCast(1);
                    }
                }, 5000);// 定位启动5s后刷新定位
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 将实时订单设置为false
        Contast.isIndex = false;
        // A screen finished while its tabs are built never stops, so its startup check is dropped here.
        handler.removeCallbacks(mRunnable);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // Handles a push delivered as an intent while this activity already exists; the
            // message is read from the XJSNMSG extra and used only when it names an order.
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                JPushReciver pushReciver = (JPushReciver) bundle.getSerializable("XJSNMSG");
                if (pushReciver != null && !StringUtil.isEmpty(pushReciver.getOrderId())) {//有推送的消息
                    boolean isThree = SharedValueUtil.getSharedBoolean(getApplicationContext(), "isThree");
                    // Types 2 and 5 open the first tab. Types 3 and 4 open the order list, which
                    // is index 2 with four tabs and index 1 with three. Type 7 runs the update
                    // check with true.
                    if (pushReciver.getType() == 2 || pushReciver.getType() == 5) {//有新订单
                        mTabHost.setCurrentTab(0);
                    } else if (pushReciver.getType() == 3 || pushReciver.getType() == 4) {//待送订单
                        if (!isThree) {
                            mTabHost.setCurrentTab(2);
                        } else {
                            mTabHost.setCurrentTab(1);
                        }
                    } else if (pushReciver.getType() == 7) {//更新
                        lookUpdateApk(true);
                    }
                }
            }
        }
    }

    @Override
    public void pushCallBack(JPushReciver recevier) {
        // isThree picks the order list tab index used below: 2 with four tabs, 1 with three.
        boolean isThree = SharedValueUtil.getSharedBoolean(getApplicationContext(), "isThree");
        Log.e("xxxxxxxx", "" + recevier.getApp());

        // Messages with app 2 go to the fragment callback only while Contast.isFDMIndex is set;
        // all others are dispatched by type.
        if (recevier.getApp() == 2) {
            if (Contast.isFDMIndex) {
                fragmentCallBack.fragmentCallBack(recevier);
            }

        } else {
            switch (recevier.getType()) {
                // Type 2: when the index view is not showing, the first tab gets a red dot that
                // setImageView hides again after 80 s; while it is showing, nothing is done here.
                case 2:// 显示小红点

                    if (Contast.isIndex) {
                        if (fragmentCallBack != null) {
                        }
                    } else {
                        setImageView(true, 0);
                    }
                    break;
                case 3:

                    // Type 3 goes to the fragment while the list is showing; otherwise the order
                    // list tab gets a dot.
                    if (!Contast.isList) {
                        if (!isThree) {
                            setImageView(true, 2);
                        } else {
                            setImageView(true, 1);
                        }
                    } else {
                        if (fragmentCallBack != null) {
                            fragmentCallBack.fragmentCallBack(recevier);
                        }
                    }
                    break;
                case 4:

                    // Type 4 goes to the fragment when either the list or the index is showing,
                    // and marks the order list tab only when neither is.
                    if (!Contast.isList && !Contast.isIndex) {
                        if (!isThree) {
                            setImageView(true, 2);
                        } else {
                            setImageView(true, 1);
                        }
                    } else {
                        if (fragmentCallBack != null) {
                            fragmentCallBack.fragmentCallBack(recevier);
                        }
                    }
                    break;
                case 5:

                    // Type 5 goes to the fragment while the index is showing; otherwise the first
                    // tab gets a dot.
                    if (Contast.isIndex) {
                        if (fragmentCallBack != null) {
                            fragmentCallBack.fragmentCallBack(recevier);
                        }
                    } else {
                        setImageView(true, 0);// 显示小红点
                    }
                    break;
                case 6:

                    // Type 6 goes to the fragment only when neither the index nor the list is
                    // showing.
                    if (!Contast.isIndex && !Contast.isList) {
                        // 刷新下个订单的UI
                        fragmentCallBack.fragmentCallBack(recevier);
                    }
                    break;
                case 9:

                    // Type 9 goes to the fragment only while the index or the list is showing; any
                    // other type is ignored.
                    if (Contast.isIndex || Contast.isList) {
                        if (fragmentCallBack != null) {
                            fragmentCallBack.fragmentCallBack(recevier);
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * 给显示是否有最新通知的的底部图片设置显示或者不显示
     *
     * @param b  为false表示隐藏
     * @param id 第几个icon
     */
    public void setImageView(boolean b, int id) {
        // b 为false 表示隐藏
        // id 表示第几个icon

        ViewGroup vg = (ViewGroup) mTabHost.getTabWidget().getChildAt(id);
        // The indicator's child 0 group holds the icon and, at index 1, the red dot. Missing views
        // are skipped, so an index beyond the current tab count does nothing.
        if (vg != null) {
            ViewGroup vg2 = (ViewGroup) vg.getChildAt(0);
            if (vg2 != null) {
                ImageView img = (ImageView) vg2.getChildAt(1);
                if (img != null) {
                    img.setVisibility(b ? View.VISIBLE : View.GONE);
                    // Every call for tab 0 first cancels the pending auto-hide, so a new dot
                    // restarts the 80 s countdown. Example: shown at 0 s and again at 50 s, it
                    // hides at 130 s; a hide at 20 s cancels the timer without setting a new one.
                    if (id == 0) {
                        // 如果是0的话，直接取消掉这个定时
                        // 因为有可能最新的订单通知在80秒内就执行了（往后推）
                        if (run != null) {
                            handler.removeCallbacks(run);
                            run = null;

                        }
                    }

                    // A timer is armed only for tab 0, and only when its dot ends up visible;
                    // other tabs keep their dot until their tab is selected or a later call hides
                    // it.
                    if (handler != null && id == 0 && img.getVisibility() == View.VISIBLE && run == null) {
                        // 过了80秒自动隐藏
                        run = new Runnable() {
                            @Override
                            public void run() {
                                setImageView(false, 0);// 默认隐藏
                            }
                        };
                        // 激活定时，让run延迟80秒后执行
                        handler.postDelayed(run, 80000);
                    }

                }
            }

        }
    }

    /**
     * 开工
     */
    private void startJob() {
        // 开工

        HttpForServer.getInstance().startJob(this, handler, loadingDialog);
    }

    /**
     * 收工
     */
    private void finishJob() {
        // 收工
        HttpForServer.getInstance().finishJob(this, handler, loadingDialog);
    }

    /**
     * 对话框点击事件
     */
    @Override
    public void onConfirm() {
        //转到GPS设置界面
        try {
            // Opens the system location settings with request code 10 so onActivityResult runs the
            // update check on return; if no settings screen can be started, a toast asks the user
            // to turn on GPS by hand.
            Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
            startActivityForResult(intent, 10);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.makeToastGravity(getApplicationContext(), "打开GPS出错，请手动打开GPS");
        }
    }

    /**
     * 取消
     */
    @Override
    public void onCancle() {
        // Declining to turn on GPS still runs the update check.
        lookUpdateApk(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10 is the location settings screen opened by onConfirm.
        if (requestCode == 10) {
            lookUpdateApk(false);
        }
        // Results, including code 10, are also passed to the registered fragment when it is an
        // FdmListFragment.
        if (fragmentCallBack instanceof FdmListFragment) {
            ((FdmListFragment) fragmentCallBack).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void changeNetPrompt(int type) {
        super.changeNetPrompt(type);
        // Every update here, including the top fragment and the no-network text for type -1,
        // happens only once a NetChangeCallBack has been registered.
        if (netChangeCallBack != null) {
            netChangeCallBack.netChangeCallBack(type);
            if (topFragment != null) {
                topFragment.changeNetPrompt(type);
            }
            if (type == -1) {
                tv_open_job.setText("无网络");
            }
        }
    }

    /**
     * 上传用户头像
     */
    private void uploadHeadImg(String base64_portrait, String sign) {
        // Passes the base64 image, the clock id received as sign, and the shared handler to the
        // upload call.
        HttpForServer.getInstance().uploadHeadImg(this, base64_portrait, sign, handler, null, 2);
    }

    /**
     * 判断当前courier是否有头像信息没有被上传到服务器
     */
    class HeadImgUploadTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            // Reads the stored image record for the current courier id. It is uploaded only when
            // courier id, image and clock id are all non-empty, and the record is deleted right
            // after the upload call is made.
            String key = XJSApp.getInstance().getCourierId();
            if (!StringUtil.isEmpty(key)) {
                ImgInfo info = SqliteDao.getInstance().getImgInfo(
                        XJSApp.getInstance().getCourierId());
                if (!StringUtil.isEmpty(info.getCourier_id())
                        && !StringUtil.isEmpty(info.getCourier_img())
                        && !StringUtil.isEmpty(info.getClock_id())) {
                    uploadHeadImg(info.getCourier_img(), info.getClock_id());
                    SqliteDao.getInstance().deleteImgInfo(key);
                }
            }
            return null;
        }
    }

    /**
     * Only one listener is kept; a new registration replaces the previous one.
     */
    public void setNetChangeCallBack(NetChangeCallBack netChangeCallBack) {
        this.netChangeCallBack = netChangeCallBack;
    }

    /**
     * Receives the network type that changeNetPrompt passes on.
     */
    public interface NetChangeCallBack {
        public void netChangeCallBack(int type);

    }

}
