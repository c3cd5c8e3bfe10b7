/*
 * Shows the courier the orders of one chosen platform in a pull-to-refresh list, filtered by
 * sender name and receiver address, plus both phone numbers when the extra panel is open. Every
 * fetch goes through getPlatformOrderList to HttpForServer, and the results come back as messages
 * to handler. handler replaces or appends to order_list, advances currentPage and the
 * gt_order_number cursor, and turns load-more on or off. The chosen platform comes from
 * PlatformSelectActivity through onActivityResult and is kept in shared preferences for initData
 * to restore. Confirmation results that reach handler, whether successful or failed, slide the
 * order's row out through leftDeleteAnimation and removeItemById.
 */
package com.zennevan.courier.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennevan.courier.R;
import com.zennevan.courier.adapter.OrderPlatformAdapter;
import com.zennevan.courier.cache.XJSCache;
import com.zennevan.courier.common.BaseActivity;
import com.zennevan.courier.common.Contast;
import com.zennevan.courier.common.HttpForServer;
import com.zennevan.courier.pojo.OrderConfirmInfo;
import com.zennevan.courier.pojo.OrderInfo;
import com.zennevan.courier.pojo.Platform;
import com.zennevan.courier.util.AndroidUtil;
import com.zennevan.courier.util.SharedValueUtil;
import com.zennevan.courier.util.ToastUtil;
import com.zennevan.courier.util.XListView.XListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * @ClassName: PlatformOrderActivity
 * @Description: 平台订单
 */
public class PlatformOrderActivity extends BaseActivity {
    private TextView tv_top_back;

    /**
     * Empty until a platform is restored in initData or picked; it is sent as-is with every order
     * request.
     */
    private String currentPlatformID = ""; //选中的平台ID;
    private String currentPlatformName = "";//选中的平台名称;

    private OrderPlatformAdapter adapter;
    private TextView tv_select_platform;//平台选择
    private TextView tv_last_order;//剩余订单数
    private TextView tv_search_result;//搜索出x单
    private TextView tv_search;
    private ImageView img_select_more;
    private LinearLayout ll_more;

    private EditText et_send_name;//订单搜索-寄件人
    private EditText et_receiver_address;//订单搜索-收件地址
    private EditText et_input_send_phone;//寄件人手机号
    private EditText et_input_receiver_phone;//收件人手机号
    private XListView lv_platform;

    private boolean isSelectMoreShow = false;//是否显示多条件查询

    /**
     * Next page to request, starting at 1; handler increments it after each successful page, so
     * after page 1 loads it is 2, which onLoadMore then asks for.
     */
    private int currentPage = 1;//当前第几页
    private int totalPage = 0;//总共多少页
    private int total = 0;//共多少单

    /**
     * Order ID of the last loaded row, sent with each request as gt_order_id; reset to empty
     * whenever the list restarts at page 1.
     */
    private String gt_order_number = "";//最后一条的order_id
    private String sendName = "";//寄件人
    private String receiverAddress = "";//收件地址
    private String sendNo = "";//寄件人手机号
    private String receiverNo = "";//收件人手机号

    /**
     * Rows shown by adapter; handler replaces it on page 1 and appends to it afterwards, and
     * removeItemById deletes from it.
     */
    private List<OrderInfo> order_list = new ArrayList<OrderInfo>();//订单数据


    @Override
    protected void initUI(View ui) {

        tv_top_back = (TextView) ui.findViewById(R.id.tv_top_back);
        tv_top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlatformOrderActivity.this.finish();
            }
        });

        tv_select_platform = (TextView) ui.findViewById(R.id.tv_select_platform);
        tv_last_order = (TextView) ui.findViewById(R.id.tv_last_order);
        tv_search_result = (TextView) ui.findViewById(R.id.tv_search_result);

        et_send_name = (EditText) ui.findViewById(R.id.et_send_name);
        et_receiver_address = (EditText) ui.findViewById(R.id.et_receiver_address);
        et_input_send_phone = (EditText) ui.findViewById(R.id.et_input_send_phone);
        et_input_receiver_phone = (EditText) ui.findViewById(R.id.et_input_receiver_phone);
        tv_search = (TextView) ui.findViewById(R.id.tv_search);
        img_select_more = (ImageView) ui.findViewById(R.id.img_select_more);
        ll_more = (LinearLayout) ui.findViewById(R.id.ll_more);
        lv_platform = (XListView) ui.findViewById(R.id.lv_platform);
        lv_platform.initUI("");
        // Pull-down refresh is on from the start, while load-more stays off until a reply reports
        // that more pages remain.
        lv_platform.setPullRefreshEnable(true);
        lv_platform.setPullLoadEnable(false);
        lv_platform.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts paging at page 1 with an empty cursor, so handler replaces the
                // list rather than appending.
                currentPage = 1;
                gt_order_number = "";
                getPlatformOrderList(currentPlatformID, sendName, receiverAddress, sendNo, receiverNo, gt_order_number, currentPage, false);
            }

            @Override
            public void onLoadMore() {
                // Load-more reuses the stored filters and cursor; currentPage is already the next
                // page because handler advanced it.
                getPlatformOrderList(currentPlatformID, sendName, receiverAddress, sendNo, receiverNo, gt_order_number, currentPage, false);
            }
        });

        tv_select_platform.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PlatformOrderActivity.this, PlatformSelectActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("currentPlatformID", currentPlatformID);
                intent.putExtras(bundle);
                // Passes the current ID so the picker can pre-check it; the answer arrives in
                // onActivityResult, which does not check the request code.
                startActivityForResult(intent, 1);
            }
        });

        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Name and address are always read from the fields, but the phone filters are read
                // only while the extra panel is open; when it is hidden, the last phone values
                // stay in effect.
                sendName = et_send_name.getText().toString();
                receiverAddress = et_receiver_address.getText().toString();

                if (isSelectMoreShow) {
                    sendNo = et_input_send_phone.getText().toString();
                    receiverNo = et_input_receiver_phone.getText().toString();
                }
                currentPage = 1;
                gt_order_number = "";
                // Only a search passes true, so only a search shows the loading dialog; refresh
                // and load-more rely on the list's own indicators.
                getPlatformOrderList(currentPlatformID, sendName, receiverAddress, sendNo, receiverNo, gt_order_number, currentPage, true);
            }
        });

        img_select_more.setImageResource(R.drawable.ic_gdssx);
        img_select_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the extra filter panel and its icon together; isSelectMoreShow also
                // decides whether a search reads the phone fields.
                if (isSelectMoreShow) {
                    ll_more.setVisibility(View.GONE);
                    isSelectMoreShow = false;
                    img_select_more.setImageResource(R.drawable.ic_gdssx);
                } else {
                    ll_more.setVisibility(View.VISIBLE);
                    isSelectMoreShow = true;
                    img_select_more.setImageResource(R.drawable.ic_gdsss);
                }
            }
        });
    }


    /**
     * 获取平台订单
     **/
    private void getPlatformOrderList(String platform_id, String from_name, String address, String from_phone, String receive_phone, String gt_order_id, int page_no, boolean isDialog) {
        // Results arrive later through handler; isDialog picks between the shared loadingDialog
        // and none.
        HttpForServer.getInstance().getPlatformOrderList(this, platform_id, from_name, address, from_phone, receive_phone, gt_order_id, page_no, handler, isDialog ? loadingDialog : null);
    }

    @Override
    protected void initData() {
        // Restores the platform saved by onActivityResult; this method issues no request itself.
        currentPlatformID = SharedValueUtil.getSharedString(this, "currentPlatformID_");
        currentPlatformName = SharedValueUtil.getSharedString(this, "currentPlatformName_");
        // The saved name is shown only when both the ID and the name are non-empty; otherwise the
        // label falls back to the prompt text.
        if (TextUtils.isEmpty(currentPlatformID) || TextUtils.isEmpty(currentPlatformName)) {
            tv_select_platform.setText("平台选择");
        } else {
            tv_select_platform.setText(currentPlatformName);
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.order_plaform;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker returns an empty Platform when the user unchecks the current one, which takes
        // the name-empty branch and resets the label.
        if (resultCode == Activity.RESULT_OK) {
            Platform platform = (Platform) data.getSerializableExtra("platform");
            if (platform != null) {
                if (!TextUtils.isEmpty(platform.getPlatform_name())) {

                    tv_select_platform.setText(platform.getPlatform_name());

                } else {
                    tv_select_platform.setText("平台选择");
                }
                // The ID and name are saved as returned, so a cleared choice is also what initData
                // restores next time.
                currentPlatformID = platform.getPlatform_id();

                SharedValueUtil.saveSharedString(this, "currentPlatformID_", currentPlatformID);
                SharedValueUtil.saveSharedString(this, "currentPlatformName_", platform.getPlatform_name());
            }
        }
    }

    /**
     * listView item的左滑操作
     */
    private void leftDeleteAnimation(final long id, final View view) {

        // A row scrolled off screen has no view to animate, so its order is removed at once.
        if (view == null) {
            removeItemById(id);
            return;
        }
        // false lets each child keep its own interpolator; both run for 500 ms, fading from opaque
        // to transparent while sliding left by the row's full width, with the slide linear.
        AnimationSet set = new AnimationSet(false);

        AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
        alpha.setDuration(500);
        TranslateAnimation ta = new TranslateAnimation(0, -view.getWidth(), 0,
                0);
        ta.setDuration(500);
        LinearInterpolator lir = new LinearInterpolator();
        ta.setInterpolator(lir);
        set.addAnimation(alpha);
        set.addAnimation(ta);
        set.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {//当动画完成之后，删除

                if (null != view) {
                    // Removal is posted rather than done inside the callback, so the adapter
                    // change happens on a later pass of the main loop, outside the animation
                    // callback.
                    new Handler().post(new Runnable() {

                        @Override
                        public void run() {
                            removeItemById(id);
                        }
                    });
                }
            }
        });
        view.startAnimation(set);
    }

    /**
     * 通过ID删除Item
     */
    public void removeItemById(long id) {
        // Scans for the first order whose ID parses to id, removes it through the iterator so the
        // loop is not disturbed, and refreshes the adapter; at most one row is removed, and no
        // match leaves the list unchanged.
        Iterator<OrderInfo> it = order_list.iterator();
        while (it.hasNext()) {
            OrderInfo info = it.next();
            if (Long.valueOf(info.getOrder_id()) == id) {
                it.remove();
                adapter.notifyDataSetChanged();
                break;
            }
        }

    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case Contast.JSON_ANALYZE_ERROR: {//数据异常
                    ToastUtil.makeToastGravity(PlatformOrderActivity.this, "数据异常");
                    break;
                }
                case Contast.GET_PLATFORM_LIST_SUCCESS: {//查询成功

                    // The reply carries the page count in arg1, the total number of matching
                    // orders in arg2, and the remaining count in the data bundle under
                    // surplus_count.
                    totalPage = msg.arg1;
                    total = msg.arg2;

                    List<OrderInfo> list = (List<OrderInfo>) msg.obj;
                    if (null != list) {
                        // Page 1 replaces the whole list; the adapter is created on the first
                        // reply and given the new list on later ones.
                        if (currentPage == 1) {
                            order_list.clear();
                            order_list = list;
                            if (adapter == null) {
                                adapter = new OrderPlatformAdapter(PlatformOrderActivity.this, order_list, handler);
                                lv_platform.setAdapter(adapter);
                            } else {
                                adapter.setData(order_list);
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            // Later pages append, and an empty page changes nothing except
                            // advancing currentPage.
                            if (list.size() > 0) {
                                order_list.addAll(list);
                                adapter.setData(order_list);
                                adapter.notifyDataSetChanged();
                            }
                        }
                        currentPage++;

                        if (order_list.size() > 0) {
                            // The last row's ID becomes the cursor for the next load-more request.
                            gt_order_number = order_list.get(order_list.size() - 1).getOrder_id();
                        }

                        tv_last_order.setText("剩余" + msg.getData().getInt("surplus_count") + "单");
                        tv_search_result.setText("搜索出" + total + "单");

                        // Example: with totalPage 3, after page 3 currentPage becomes 4, which
                        // exceeds 3 and turns load-more off; after page 2 it is 3 and load-more
                        // stays on.
                        if (currentPage > totalPage) {
                            lv_platform.setPullLoadEnable(false);
                        } else {
                            lv_platform.setPullLoadEnable(true);
                        }
                    }

                    // These run even when the list is null, so neither a refresh spinner nor a
                    // load-more spinner is left running.
                    lv_platform.stopLoadMore();
                    lv_platform.stopRefresh();

                    break;
                }

                case Contast.ORDER_CONFIRM_SUCCES: {//接单成功
                    Bundle data = msg.getData();
                    // Only the first ID of the confirmed batch is used.
                    long[] id_list = data.getLongArray("order_ids");
                    int position = msg.arg1;
                    if (id_list != null && id_list.length > 0) {
                        long id = id_list[0];
                        // Before the row is removed, the object that AndroidUtil.getObjFromList
                        // finds for this ID is stored in XJSCache under the pending-delivery key.
                        XJSCache.getXJSCache().put(XJSCache.Keys.pending_delivery + "", AndroidUtil.getObjFromList(order_list, id + ""));
                        // position is an adapter position; subtracting the first visible position
                        // and adding one turns it into a child index of the list view, so position
                        // 5 with first visible 3 gives child 3. A row off screen yields null, and
                        // leftDeleteAnimation then removes the order without animating.
                        leftDeleteAnimation(id, lv_platform.getChildAt(position - lv_platform.getFirstVisiblePosition()+1));
                        ToastUtil.makeToastGravity(PlatformOrderActivity.this, "接单成功");
                    }
                    break;
                }

                case Contast.ORDER_CONFIRM_FAIL: {
                    ArrayList<OrderConfirmInfo> list = msg.getData().getParcelableArrayList("info");
                    OrderConfirmInfo info = list.get(0);
                    long id = 0;
                    if (info != null) {
                        try {
                            // If the order ID does not parse, a toast is shown and id stays 0, so
                            // the removal that follows matches only an order whose ID is 0.
                            id = Long.valueOf(info.getOrder_id());
                        } catch (NumberFormatException e) {
                            ToastUtil.makeToastGravity(PlatformOrderActivity.this, "订单号错误");
                        }
                    } else {
                        // Without an info entry, the ID comes from the bundle's id value.
                        id = msg.getData().getLong("id");
                    }
                    int position = msg.arg1;
                    leftDeleteAnimation(id, lv_platform.getChildAt(position - lv_platform.getFirstVisiblePosition()+1));
                    break;
                }
            }
        }
    };
}
