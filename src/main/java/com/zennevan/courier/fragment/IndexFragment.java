/*
 * Shows a courier's waiting orders and drives every change to them through two Handlers. handler
 * receives the results of HttpForServer calls, and timeHandler receives countdown ticks and
 * expiries from CountTimeUtil. onResume calls initPreData, which either reads order_list from
 * XJSCache or requests it from the server, but the page itself is only built once fragmentCallBack
 * gets a type-10 receiver carrying the CourierInfo and calls initView. A "school" courier gets a
 * shop list, and a "city" courier gets a scrolling column of order rows. order_list, map (order id
 * to row view) and timeMap (order id to countdown) are shared by all these paths. A row leaves
 * through leftDeleteAnimation, which clears it from the layout, order_list and map together.
 */
package com.zennevan.courier.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zennevan.courier.R;
import com.zennevan.courier.activities.GetOrderActivity;
import com.zennevan.courier.activities.MainActivity;
import com.zennevan.courier.activities.RoutePlanActivity;
import com.zennevan.courier.adapter.OrderWaitAdapter;
import com.zennevan.courier.cache.XJSCache;
import com.zennevan.courier.common.BaseActivity;
import com.zennevan.courier.common.BaseFragment;
import com.zennevan.courier.common.Contast;
import com.zennevan.courier.common.HttpForServer;
import com.zennevan.courier.common.XJSApp;
import com.zennevan.courier.log.YYLogger;
import com.zennevan.courier.pojo.CourierInfo;
import com.zennevan.courier.pojo.OrderConfirmInfo;
import com.zennevan.courier.pojo.OrderInfo;
import com.zennevan.courier.pojo.ShopList;
import com.zennevan.courier.pojo.push.JPushReciver;
import com.zennevan.courier.util.CountTimeUtil;
import com.zennevan.courier.util.FormatUtil;
import com.zennevan.courier.util.LoadingDialog;
import com.zennevan.courier.util.StringUtil;
import com.zennevan.courier.util.ToastUtil;
import com.zennevan.courier.util.widget.ViewPagerIndicatorView;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 首页待接单
 *
 */
public class IndexFragment extends BaseFragment implements MainActivity.NetChangeCallBack {
    /**
     * off_line_view is inflated by initView and is placed into ll_content_ only in the "city"
     * branch. plat_form_view is the single page handed to tabView in the "school" branch.
     */
    private View off_line_view, plat_form_view;
    private LinearLayout offline_ll_content;
    private TextView offline_tv_no_content, tv_no_content;
    /**
     * Holds the row view for each order id, put there by addSingleLayout. The handler cases and
     * fragmentCallBack use it to find the row to animate out. addLayout empties it, and
     * leftDeleteAnimation removes single entries.
     */
    private HashMap<Long, View> map = new HashMap<Long, View>();
    private Context context;
    /**
     * Built in the constructor and passed to every HttpForServer request, so server results come
     * back as messages in its handleMessage.
     */
    public Handler handler;
    /**
     * Replaced wholesale by initPreData (from the cache) or by FLAG_GET_ASSIGN_SUCCESS (from the
     * server). It grows with pushed orders, and removeItemById shrinks it.
     */
    private List<OrderInfo> order_list = new ArrayList<OrderInfo>();
    /**
     * Stays null until fragmentCallBack gets a type-10 receiver. Until then initView and the
     * null-receiver refresh both return early.
     */
    private CourierInfo courierInfo;
    private View rootView;
    // 平台单listView和adapter
    private ListView shop_listview;
    private OrderWaitAdapter orderWaitAdapter;
    private List<ShopList> list;
    // 自营单单listView
    private LinearLayout ll_content_;
    private ViewPagerIndicatorView tabView;
    private ScrollView scroll_content;
    //点击的取消按钮
    private ImageView currentDelete = null;
    /**
     * Keyed by the order id as a String, with one CountTimeUtil for each row that has an expiry
     * time. The entries are cancelled but never removed from the map.
     */
    private HashMap<String, CountTimeUtil> timeMap = new HashMap<String, CountTimeUtil>();
    /**
     * CountTimeUtil posts here. LAST_TIME_OVER carries the expired order's id in the data bundle.
     * REFRESH_LAST_TIME carries the row's TextView in obj and the seconds left under "lasttime".
     */
    private Handler timeHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Contast.LAST_TIME_OVER:
                    long id = msg.getData().getLong("id");
                    // Bundle.getLong returns 0 for a missing key, so an id of 0 is taken to mean
                    // there is no order to drop.
                    if (id != 0) {
                        // The cache entry is cleared before the animation. If no row is mapped for
                        // the id, view is null and leftDeleteAnimation does nothing, so order_list
                        // keeps the entry.
                        XJSCache.getXJSCache().clearById(XJSCache.Keys.new_order.toString(), id + "");
                        View view = map.get(id);
                        ToastUtil.makeToastGravity(getActivity(), "订单 " + id + "号已过期");
                        YYLogger.i("ydev", "订单" + id);
                        leftDeleteAnimation(id, view, -1);
                    }
                    break;
                case Contast.REFRESH_LAST_TIME:
                    TextView tv_time = (TextView) msg.obj;
                    if (tv_time != null) {
                        // The seconds value is shown exactly as sent. For example, lasttime 42
                        // shows "剩余时间: 42秒".
                        tv_time.setText("剩余时间: " + msg.getData().getLong("lasttime") + "秒");
                    }
                    break;
            }
        }
    };
    /**
     * Set by netChangeCallBack so the next initPreData goes to the network even when a cached list
     * exists; initPreData resets it.
     */
    private boolean isFromNetChange = false;

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is inflated once and reused when the view is recreated. It must be
        // detached from its old parent first, because a View can have only one parent and adding
        // it again would throw.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_index, null);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        ((MainActivity) getActivity()).setNetChangeCallBack(this);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so the list is re-read from the cache or re-fetched each time the
        // fragment comes back to the front.
        initPreData();
        Contast.isIndex = true;
    }

    public void onStop() {
        super.onStop();
        Contast.isIndex = false;
    }

    /**
     * Builds the page for courierInfo's logic type; it is called only from the type-10 branch of
     * fragmentCallBack. If the type is neither "school" nor "city", the order page is inflated but
     * nothing is attached or filled.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initView(View vi) {
        if (getActivity() != null) {
            tabView = (ViewPagerIndicatorView) vi.findViewById(R.id.viewpager_indicator_view);
            if (null == courierInfo || StringUtil.isEmpty(courierInfo.getLogic_type())) {
                return;
            }
            String type = courierInfo.getLogic_type();
            off_line_view = LayoutInflater.from(getActivity()).inflate(R.layout.off_line_order, null);
            scroll_content = (ScrollView) off_line_view.findViewById(R.id.scroll_content);
            offline_ll_content = (LinearLayout) off_line_view.findViewById(R.id.ll_content);
            ll_content_ = (LinearLayout) vi.findViewById(R.id.ll_Content);
            offline_tv_no_content = (TextView) off_line_view.findViewById(R.id.tv_no_content);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) offline_tv_no_content.getLayoutParams();
            // Pushes the empty-state text to about mid-screen. For example, a screenHeight of 1920
            // gives a top margin of 960 - 180 = 780 px.
            layoutParams.topMargin = ((BaseActivity) getActivity()).screenHeight / 2 - 180;
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            offline_tv_no_content.setLayoutParams(layoutParams);
            scroll_content.setVisibility(View.GONE);
            // In "school" mode, tabView gets the shop-list page and a shop request is sent. Rows
            // for the current order_list are still built into offline_ll_content here, without
            // cancel icons.
            if (type.equals("school")) {
                tabView.setVisibility(View.VISIBLE);
                ll_content_.setVisibility(View.GONE);
                Map<String, View> titleList = new LinkedHashMap<>();
                plat_form_view = LayoutInflater.from(getActivity()).inflate(R.layout.platform_order, null);
                shop_listview = (ListView) plat_form_view.findViewById(R.id.list_shop);
                tv_no_content = (TextView) plat_form_view.findViewById(R.id.tv_no_content);
                // A LinkedHashMap keeps the pages in insertion order; this single page has an
                // empty title.
                titleList.put("", plat_form_view);
                tabView.setupLayout(titleList);
                getShopList();
                if (order_list == null || order_list.size() == 0) {
                    offline_ll_content.setVisibility(View.GONE);
                    offline_tv_no_content.setVisibility(View.VISIBLE);
                } else {
                    offline_ll_content.setVisibility(View.VISIBLE);
                    offline_tv_no_content.setVisibility(View.GONE);
                    for (OrderInfo info : order_list) {
                        addSingleLayout(info, false, false);
                    }
                }
            } else if (type.equals("city")) {
                tabView.setVisibility(View.GONE);
                ll_content_.setVisibility(View.VISIBLE);
                scroll_content.setVisibility(View.VISIBLE);
                YYLogger.i("ydev", ((order_list != null) ? order_list.size() : 0) + "");
                addLayout();
                ll_content_.removeAllViews();
                ll_content_.addView(off_line_view);
            }
        }

    }

    /**
     * The reply reaches handler as GET_SHOP_LIST_SUCCESS and fills shop_listview.
     */
    private void getShopList() {
        if (getActivity() != null) {
            HttpForServer.getInstance().ShopGetList(getActivity(), handler, new LoadingDialog());
        }
    }

    /**
     * With a cached list already loaded (isInitNew) and no pending network change, order_list is
     * just replaced from the cache; no rows are redrawn here. Otherwise the list is requested, and
     * handler gets either FLAG_GET_ASSIGN_SUCCESS or FLAG_NO_NET.
     */
    private void initPreData() {
        if (XJSApp.isInitNew && !isFromNetChange) {//如果有值直接读缓存
            order_list = XJSCache.getXJSCache().getOrderList(XJSCache.Keys.new_order.toString());
            Log.i("orderList", "本地 :" + order_list.size());
        } else {//为空出初次网络请求待接单信息
            if (XJSApp.isInitNew && !isFromNetChange) {
                return;
            } else {
                // Cleared before the request, so later resumes fall back to the cache once
                // isInitNew is set.
                isFromNetChange = false;
                Log.i("orderList", "网络 :");
                if (getActivity() != null) {
                    HttpForServer.getInstance().getCourierOrderList(getActivity(), handler, ((BaseActivity) getActivity()).loadingDialog);
                }
            }
        }
    }

    /**
     * Stops every countdown but leaves the entries in timeMap; addSingleLayout replaces an entry
     * when a row for that id is added again.
     */
    private void removeAllTimeCount() {
        Set<String> set = timeMap.keySet();
        for (String order_id : set) {
            timeMap.get(order_id).cancel();
        }
    }

    /**
     * Builds one order row: binds the text, starts an expiry countdown, wires the cancel, accept
     * and route buttons, appends the row to offline_ll_content and maps it by order id. initView
     * must have created offline_ll_content first. isAnimation slides the row in, and isCancelShow
     * shows the cancel icon.
     */
    private void addSingleLayout(final OrderInfo orderinfo, Boolean isAnimation, Boolean isCancelShow) {
        if (getActivity() != null) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.off_line_item, null);
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // LinearLayout.LayoutParams margins are in pixels, so this is a 16 px gap between
            // rows.
            layoutParams.topMargin = 16;
            view.setLayoutParams(layoutParams);
            TextView tv_order_time = (TextView) view.findViewById(R.id.tv_order_time);
            ImageView img_cancel = (ImageView) view.findViewById(R.id.img_cancel);
            if (isCancelShow) {
                img_cancel.setVisibility(View.VISIBLE);
            } else {
                img_cancel.setVisibility(View.GONE);
            }
            TextView tv_shop_name = (TextView) view.findViewById(R.id.tv_shop_name);
            TextView tv_last_time = (TextView) view.findViewById(R.id.tv_last_time);
            TextView tv_dianfu = (TextView) view.findViewById(R.id.tv_dianfu);
            TextView tv_amount = (TextView) view.findViewById(R.id.tv_amount);
            TextView tv_royalty = (TextView) view.findViewById(R.id.tv_royalty);
            TextView tv_accept = (TextView) view.findViewById(R.id.tv_accept);
            TextView tv_send = (TextView) view.findViewById(R.id.tv_send);
            TextView tv_send_from = (TextView) view.findViewById(R.id.tv_send_from);
            TextView tv_instance_send = (TextView) view.findViewById(R.id.tv_instance_send);
            TextView tv_receive = (TextView) view.findViewById(R.id.tv_receive);
            TextView tv_send_to = (TextView) view.findViewById(R.id.tv_send_to);
            TextView tv_instance_receive = (TextView) view.findViewById(R.id.tv_instance_receive);
            tv_order_time.setText("下单时间: " + orderinfo.getCreate_time());
            img_cancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() != null) {
                        // The icon is disabled until a result arrives, which stops repeated cancel
                        // requests for the same order.
                        HttpForServer.getInstance().cancelOrder(getActivity(), orderinfo.getOrder_id() + "", -1, handler, new LoadingDialog());
                        currentDelete = (ImageView) v;
                        currentDelete.setClickable(false);
                    }
                }
            });
            tv_shop_name.setText(orderinfo.getFrom_name());
            // A countdown is started only when an expiry time is present and is not the literal
            // "无".
            if (!TextUtils.isEmpty(orderinfo.getExpire_time()) && !orderinfo.getExpire_time().equals("无")) {
                Log.i("time", orderinfo.getExpire_time());
                tv_last_time.setVisibility(View.VISIBLE);
                // Any earlier countdown for the same id is cancelled first. Otherwise two timers
                // would update the label and both would report expiry.
                CountTimeUtil countTimeUtil = timeMap.get(orderinfo.getOrder_id());
                if (countTimeUtil != null) {
                    countTimeUtil.cancel();
                }
                // The order id is parsed with Long.valueOf, so a non-numeric id throws
                // NumberFormatException here.
                CountTimeUtil newCountTimeUtil = new CountTimeUtil(timeHandler, tv_last_time, Long.valueOf(orderinfo.getOrder_id()));
                newCountTimeUtil.startCount(orderinfo.getExpire_time());
                timeMap.put(orderinfo.getOrder_id(), newCountTimeUtil);
                YYLogger.i("ydev", "orderinfo.getOrder_id()" + orderinfo.getOrder_id());
            } else {
                tv_last_time.setVisibility(View.GONE);
            }
            // The tag is shown only when is_collect equals 1; any other value hides it.
            tv_dianfu.setVisibility(orderinfo.getIs_collect() == 1 ? View.VISIBLE : View.GONE);
            tv_amount.setText("货品价格: " + orderinfo.getActual_amount());
            tv_royalty.setText("提        成: " + orderinfo.getOrder_plus());
            // 接单
            tv_accept.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    List<Long> order_ids = new ArrayList<Long>();
                    // A one-element list is sent; ORDER_CONFIRM_SUCCES later reads only the first
                    // id from the reply.
                    order_ids.add(Long.valueOf(orderinfo.getOrder_id()));
                    if (getActivity() != null) {
                        HttpForServer.getInstance().orderConfirm(getActivity(), order_ids, -1, handler, new LoadingDialog());
                    }
                }
            });

            // Opens route planning from the shop coordinates to the delivery coordinates. Each
            // coordinate string goes through Double.parseDouble, so a blank or non-numeric value
            // throws on tap.
            tv_receive.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() != null) {
                        Intent intent_to = new Intent(getActivity(), RoutePlanActivity.class);
                        Bundle bundle_to = new Bundle();
                        bundle_to.putDouble(Contast.MAP_LATITUDE_START, Double.parseDouble(orderinfo.getFrom_latitude()));
                        bundle_to.putDouble(Contast.MAP_LONGITUDE_START, Double.parseDouble(orderinfo.getFrom_longitude()));
                        bundle_to.putDouble(Contast.MAP_LATITUDE_END, Double.parseDouble(orderinfo.getLatitude()));
                        bundle_to.putDouble(Contast.MAP_LONGITUDE_END, Double.parseDouble(orderinfo.getLongitude()));
                        intent_to.putExtras(bundle_to);
                        getActivity().startActivity(intent_to);
                    }

                }
            });

            // Opens route planning from the courier's current XJSApp position to the shop.
            tv_send.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() != null) {
                        Intent intent_to = new Intent(getActivity(), RoutePlanActivity.class);
                        Bundle bundle_to = new Bundle();
                        bundle_to.putDouble(Contast.MAP_LATITUDE_START, XJSApp.latitude);
                        bundle_to.putDouble(Contast.MAP_LONGITUDE_START, XJSApp.longitude);
                        bundle_to.putDouble(Contast.MAP_LATITUDE_END, Double.parseDouble(orderinfo.getFrom_latitude()));
                        bundle_to.putDouble(Contast.MAP_LONGITUDE_END, Double.parseDouble(orderinfo.getFrom_longitude()));
                        intent_to.putExtras(bundle_to);
                        getActivity().startActivity(intent_to);
                    }
                }
            });
            tv_send_from.setText(orderinfo.getFrom_address());
            tv_send_to.setText(orderinfo.getAddress());
            // The first distance is from the shop to the delivery point, and the second is from
            // the courier to the shop. They are shown through setInstance with model 1 and model
            // 2.
            double instance_toshop = FormatUtil.getFormatDistance(Double.parseDouble(orderinfo.getFrom_latitude()), Double.parseDouble(orderinfo.getFrom_longitude()), Double.parseDouble(orderinfo.getLatitude()), Double.parseDouble(orderinfo.getLongitude()));
            double instance_tome = FormatUtil.getFormatDistance(XJSApp.latitude, XJSApp.longitude, Double.parseDouble(orderinfo.getFrom_latitude()), Double.parseDouble(orderinfo.getFrom_longitude()));
            setInstance(tv_instance_send, instance_toshop, 1);
            setInstance(tv_instance_receive, instance_tome, 2);
            if (isAnimation) {
                addAnimation(view);
            }
            // New rows always go to the bottom of the column, and the map entry for the id now
            // points at this row.
            offline_ll_content.addView(view);
            map.put(Long.valueOf(orderinfo.getOrder_id()), view);
        }
    }

    /**
     * model 1 labels the distance as to the shop, and any other model labels it as to the courier.
     * A negative result prints as unknown. Above 1000 it is shown in km, rounded to one decimal by
     * ".#" (2345 becomes 2.345, then "2.3", then "2.3km"). Otherwise metres are printed raw, so
     * 1000 gives "1000.0m".
     */
    private void setInstance(TextView tv, double result, int model) {
        DecimalFormat decimalFormat = new DecimalFormat(".#");
        if (model == 1) {
            if (result < 0) {
                tv.setText("距店: 未知");
            } else if (result > 1000) {
                double instance = Double.parseDouble(decimalFormat.format(result / 1000));
                tv.setText("距店:" + instance + "km");
            } else {
                tv.setText("距店:" + result + "m");
            }
        } else {
            if (result < 0) {
                tv.setText("距我: 未知");
            } else if (result > 1000) {
                double instance = Double.parseDouble(decimalFormat.format(result / 1000));
                tv.setText("距我:" + instance + "km");
            } else {
                tv.setText("距我:" + result + "m");
            }
        }
    }

    /**
     * The row drops in from 100 px above its place over 300 ms at constant speed.
     */
    private void addAnimation(View view) {
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, -100, 0);
        translateAnimation.setDuration(300);
        LinearInterpolator lir = new LinearInterpolator();
        translateAnimation.setInterpolator(lir);
        view.startAnimation(translateAnimation);
    }

    /**
     * Fades the row out while sliding it left by its own width over 500 ms. Only a position of -1
     * removes the row, its order_list entry and its map entry when the animation ends; other
     * values only animate. A null view does nothing at all.
     */
    private void leftDeleteAnimation(final long id, final View view, final int position) {
        if (view != null) {
            AnimationSet animationSet = new AnimationSet(false);
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            alphaAnimation.setDuration(500);
            TranslateAnimation translateAnimation = new TranslateAnimation(0, -view.getWidth(), 0, 0);
            translateAnimation.setDuration(500);
            LinearInterpolator lir = new LinearInterpolator();
            translateAnimation.setInterpolator(lir);
            animationSet.addAnimation(alphaAnimation);
            animationSet.addAnimation(translateAnimation);
            animationSet.setAnimationListener(new AnimationListener() {
                public void onAnimationStart(Animation arg0) {
                }

                public void onAnimationRepeat(Animation arg0) {
                }

                public void onAnimationEnd(Animation arg0) {
                    // The removal is posted so that it runs in a later main-looper pass, not
                    // inside the animation's own end callback.
                    Handler handler = new Handler();
                    handler.post(new Runnable() {
                        public void run() {
                            if (position == -1) {
                                if (offline_ll_content != null) {
                                    offline_ll_content.removeView(view);

                                    removeItemById(id);
                                    if (map != null) {
                                        map.remove(id);
                                        // The empty-state text comes back once map has no rows
                                        // left, whatever order_list still holds.
                                        if (map.size() == 0) {
                                            offline_ll_content.setVisibility(View.GONE);
                                            offline_tv_no_content.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }

                            }
                        }
                    });
                }
            });
            view.startAnimation(animationSet);
        }
    }

    /**
     * 取消时间
     *
     * @param orderId
     */
    private void cancelCountTime(String orderId) {
        YYLogger.i("ydev", "orderId" + orderId);
        if (timeMap.containsKey(orderId)) {
            timeMap.get(orderId).cancel();
        }
    }

    public IndexFragment() {
        // The no-argument Handler binds to the Looper of the thread that constructs the fragment,
        // and the views are touched from there.
        handler = new Handler() {
            @SuppressWarnings("unchecked")
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Adds rows for the new list to the rows and orders already shown.
                    case 100:
                        List<OrderInfo> infos = (List<OrderInfo>) msg.obj;
                        order_list.addAll(infos);
                        for (OrderInfo info : infos) {
                            addSingleLayout(info, false, false);
                        }
                        break;
                    // 获取待接单列表失败
                    case Contast.FLAG_NO_NET:
                        // obj names the request that failed. Only a failure of getCourierOrderList
                        // turns the empty-state text into a retry button.
                        String methdName = msg.obj.toString();
                        if (!TextUtils.isEmpty(methdName) && methdName.equals("getCourierOrderList")) {
                            if (offline_ll_content != null) {
                                offline_ll_content.setVisibility(View.GONE);
                                offline_tv_no_content.setVisibility(View.VISIBLE);
                                offline_tv_no_content.setClickable(true);
                                offline_tv_no_content.setBackgroundDrawable(getResources().getDrawable(R.drawable.tv_no_content_selector));
                                offline_tv_no_content.setText(getResources().getString(R.string.no_net));
                                offline_tv_no_content.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The retry goes back through initPreData. If a list was
                                        // cached earlier, this reloads it from the cache instead
                                        // of the network.
                                        initPreData();
                                    }
                                });
                            }
                        }
                        break;
                    // Enables the last-tapped cancel icon again so the courier can retry.
                    case Contast.FLAG_FAILURE:
                        if (currentDelete != null) {
                            currentDelete.setClickable(true);
                        }
                        break;
                    // 遍历店铺列表
                    case Contast.GET_SHOP_LIST_SUCCESS:
                        // The list is kept in a field so that the item click listener always
                        // indexes the latest result.
                        list = (List<ShopList>) msg.obj;
                        if (list != null && list.size() != 0) {
                            // The adapter is created once and later results go through setData. If
                            // the fragment is detached, handleMessage returns without touching any
                            // views.
                            if (orderWaitAdapter == null) {
                                if (getActivity() == null) {
                                    return;
                                }
                                orderWaitAdapter = new OrderWaitAdapter(getActivity(), list);
                            } else {
                                orderWaitAdapter.setData(list);
                            }
                            // tv_no_content and shop_listview exist only after the "school" branch
                            // of initView has run.
                            tv_no_content.setVisibility(View.GONE);
                            shop_listview.setVisibility(View.VISIBLE);
                            shop_listview.setAdapter(orderWaitAdapter);
                            shop_listview.setOnItemClickListener(new OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    if (getActivity() != null) {
                                        ShopList shop = list.get(position);
                                        Intent intent = new Intent(getActivity(), GetOrderActivity.class);
                                        intent.putExtra("shop_id", shop.getShop_id());
                                        startActivity(intent);
                                    }
                                }
                            });
                        } else {
                            tv_no_content.setVisibility(View.VISIBLE);
                            shop_listview.setVisibility(View.GONE);
                        }
                        break;
                    // 订单已取消指派或已确认
                    case Contast.JSON_ANALYZE_ERROR:
                        // These two error codes mean the order can no longer be taken here. The
                        // cache entry is always dropped, but the timer and row are removed only
                        // when arg1 is -1.
                        if (msg.obj.toString().equals("order.cancel_assign") || msg.obj.toString().equals("order.confirm")) {
                            Long id = msg.getData().getLong("id");
                            XJSCache.getXJSCache().clearById(XJSCache.Keys.new_order.toString(), id + "");
                            View view = map.get(id);
                            if (msg.arg1 == -1) {
                                cancelCountTime(String.valueOf(id));
                                leftDeleteAnimation(id, view, msg.arg1);
                            }
                        }
                        break;
                    // 待接单列表
                    case Contast.FLAG_GET_ASSIGN_SUCCESS:
                        // The server list replaces order_list. Expired entries are pruned in place
                        // before it is cached, and isInitNew lets later resumes use the cache.
                        // Rows are redrawn only once initView has created scroll_content.
                        order_list = (List<OrderInfo>) msg.obj;
                        clearList(order_list);
                        XJSCache.getXJSCache().saveData(XJSCache.Keys.new_order.toString(), order_list);
                        XJSApp.isInitNew = true;
                        if (scroll_content != null) {
                            addLayout();
                        }
                        break;
                    // 接单确认
                    case Contast.ORDER_CONFIRM_FAIL:
                        // When the reply carries confirm details, only the first entry's id is
                        // used. Without details, the id comes from the "id" key.
                        ArrayList<OrderConfirmInfo> orderInfoList = (ArrayList<OrderConfirmInfo>) msg.getData().get("info");
                        if (orderInfoList != null && orderInfoList.size() != 0) {
                            OrderConfirmInfo orderinfo = orderInfoList.get(0);
                            // The cache is cleared before the id is parsed, so a non-numeric id
                            // still leaves the cache entry removed while the row stays.
                            XJSCache.getXJSCache().clearById(XJSCache.Keys.new_order.toString(), orderinfo.getOrder_id());
                            if (orderinfo != null) {
                                try {
                                    long id = Long.valueOf(orderinfo.getOrder_id());
                                    View view = map.get(id);
                                    if (msg.arg1 == -1) {
                                        cancelCountTime(String.valueOf(id));
                                        leftDeleteAnimation(id, view, msg.arg1);
                                    }
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            long id = msg.getData().getLong("id");
                            XJSCache.getXJSCache().clearById(XJSCache.Keys.new_order.toString(), id + "");
                            View view = map.get(id);
                            if (msg.arg1 == -1) {
                                cancelCountTime(String.valueOf(id));
                                leftDeleteAnimation(id, view, msg.arg1);
                            }
                        }

                        break;
                    // 取消订单
                    case Contast.ORDER_CANCEL_SUCCESS:
                    case Contast.ORDER_CANCEL_FAIL:
                        // Success and failure of a cancel are handled the same way: the order is
                        // dropped from the cache and the row is removed.
                        long id = msg.getData().getLong("order_id");
                        if (id != 0) {
                            XJSCache.getXJSCache().clearById(XJSCache.Keys.new_order.toString(), id + "");
                            View view = map.get(id);
                            if (msg.arg1 == -1) {
                                cancelCountTime(String.valueOf(id));
                                leftDeleteAnimation(id, view, msg.arg1);
                            }
                        }
                        break;
                    // 接单
                    case Contast.ORDER_CONFIRM_SUCCES:
                        // Only the first confirmed id is handled, which matches the one-id lists
                        // sent by the accept button. That id is passed to new2dai in place of a
                        // plain clear.
                        long order_ids[] = msg.getData().getLongArray("order_ids");
                        if (null != order_ids && order_ids.length > 0) {
                            long id1 = order_ids[0];
                            XJSCache.getXJSCache().new2dai(String.valueOf(id1));
                            View view = map.get(id1);
                            if (msg.arg1 == -1) {
                                cancelCountTime(String.valueOf(id1));
                                leftDeleteAnimation(id1, view, msg.arg1);
                            }
                            ToastUtil.makeToastGravity(getActivity(), "接单成功");
                        }
                        break;
                    // 推送过来的新订单信息
                    case Contast.FLAG_GET_ORDER_SUCCESS:
                        // Caches the pushed order, hides the empty text, appends the order to
                        // order_list and slides in a row that has a cancel icon.
                        OrderInfo orderInfo = (OrderInfo) msg.getData().getSerializable("orderinfo");
                        if (orderInfo != null) {
                            XJSCache.getXJSCache().put(XJSCache.Keys.new_order.toString(), orderInfo);
                            if (off_line_view != null && offline_tv_no_content != null) {
                                offline_ll_content.setVisibility(View.VISIBLE);
                                offline_tv_no_content.setVisibility(View.GONE);
                            }
                            order_list.add(orderInfo);
                            addSingleLayout(orderInfo, true, true);

                        }
                        break;
                }
            }
        };
    }

    /**
     * 订单不在列表中时请求被指派的订单
     *
     * @param orderId
     */
    private void getOrder(String orderId) {

        if (order_list != null) {
            for (OrderInfo info : order_list) {
                if (info.getOrder_id().equals(orderId)) {
                    return;
                }
            }
        }
        if (getActivity() != null) {
            HttpForServer.getInstance().orderAssignSuccess(getActivity(), orderId, handler, 0);
        }


    }

    /**
     * 界面显示函数
     */
    private void addLayout() {
        offline_tv_no_content.setBackgroundDrawable(null);
        removeAllTimeCount();
        map.clear();
        if (order_list == null || order_list.size() == 0) {  //如果order_list为空直接添加无数据界面
            offline_ll_content.removeAllViews();
            offline_ll_content.setVisibility(View.GONE);
            offline_tv_no_content.setVisibility(View.VISIBLE);
            // The text becomes clickable here, but its retry listener is set only by the
            // FLAG_NO_NET case.
            offline_tv_no_content.setClickable(true);
            offline_tv_no_content.setText(getResources().getString(R.string.no_content));
        } else {
            offline_ll_content.setVisibility(View.VISIBLE);
            offline_ll_content.removeAllViews();
            offline_tv_no_content.setVisibility(View.GONE);
            offline_tv_no_content.setClickable(false);
            for (OrderInfo info : order_list) {
                addSingleLayout(info, false, true);
            }
        }

    }

    /**
     * 清除过期的订单信息
     *
     * @param infoList
     */
    private void clearList(List<OrderInfo> infoList) {
        if (infoList != null) {
            YYLogger.i("ydev", "list.size()" + infoList.size());
            Iterator<OrderInfo> iterator_list = infoList.iterator();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            while (iterator_list.hasNext()) {
                OrderInfo info = iterator_list.next();
                long time;
                try {
                    time = simpleDateFormat.parse(info.getExpire_time()).getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                    iterator_list.remove();
                    continue;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    continue;
                }

                if (time < System.currentTimeMillis()) {
                    iterator_list.remove();
                }

            }

            YYLogger.i("ydev", "list.size()_final" + infoList.size());

        }
    }

    @Override
    public void fragmentCallBack(JPushReciver recevier) {
        if (recevier == null) {// 刷新数据
            if (null == courierInfo || StringUtil.isEmpty(courierInfo.getLogic_type())) {
                return;
            }
            if ("school".equals(courierInfo.getLogic_type())) {
                getShopList();
            } else if ("city".equals(courierInfo.getLogic_type())) {
                // The "city" refresh goes to the network directly, without the cache check in
                // initPreData.
                HttpForServer.getInstance().getCourierOrderList(getActivity(), handler, ((BaseActivity) getActivity()).loadingDialog);
            }
        } else if (recevier != null && recevier.getType() == 10) {// 切换页面
            courierInfo = recevier.getInfo();
            initView(rootView);
        } else {
            String orderId = recevier.getOrderId();
            // 订单被取消
            if (recevier.getType() == 4) {
                cancelCountTime(orderId);
                // The id is parsed with Long.valueOf, so a non-numeric id throws. Passing -1
                // removes the row and its order_list entry once the animation ends.
                leftDeleteAnimation(Long.valueOf(orderId), map.get(Long.valueOf(orderId)), -1);
                XJSCache.getXJSCache().clearById(XJSCache.Keys.new_order.toString(), orderId);
                ToastUtil.makeToastGravity(getActivity(), "订单 " + orderId + "已被取消");
            } else if (recevier.getType() == 9) {// 从缓存中取出订单显示
                OrderInfo orderInfo = XJSCache.getXJSCache().get(XJSCache.Keys.new_order + "", orderId, false);
                if (orderInfo != null) {
                    offline_ll_content.setVisibility(View.VISIBLE);
                    offline_tv_no_content.setVisibility(View.GONE);
                    offline_tv_no_content.setClickable(false);
                    // This row is added without appending the order to order_list, so getOrder
                    // will not find this id there.
                    addSingleLayout(orderInfo, true, true);
                }
            } else if (!TextUtils.isEmpty(orderId)) {// 被指派
                getOrder(orderId);
            }
        }

    }

    /**
     * 根据orderid删除指定订单
     *
     * @param id
     */
    public void removeItemById(long id) {

        Iterator<OrderInfo> iterator = order_list.iterator();
        while (iterator.hasNext()) {
            OrderInfo info = iterator.next();
            if (Long.valueOf(info.getOrder_id()) == id) {
                iterator.remove();
                break;
            }
        }

    }

    /**
     * Only a change to the connected state refetches, and it forces the network path even when a
     * cached list exists.
     */
    public void netChangeCallBack(int netStatus) {
        if (netStatus == Contast.STATUS_NET_CONNECT) {
            isFromNetChange = true;
            initPreData();
        }
    }
}
