/*
 * Shows a courier's orders as pins on a Baidu map and gathers orders whose latitude or longitude
 * is the string "0" into an exception list. From there the courier can open an order's detail
 * popup, start turn-by-turn navigation, open a route plan, or mark the order delivered. initUI
 * sets up the map, the heading listener and the navigation engine, and registers for location
 * updates. initData then reads the "orders" intent extra and builds the markers. The field
 * orderInfo holds the order last picked from a marker or a list row, and both the click listener
 * and the delivery-result handler read it when they run.
 */
package com.zennevan.courier.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.zennevan.courier.R;
import com.zennevan.courier.adapter.OrderListMapExceptionAdapter;
import com.zennevan.courier.cache.XJSCache;
import com.zennevan.courier.common.BaseActivity;
import com.zennevan.courier.common.Contast;
import com.zennevan.courier.common.HttpForServer;
import com.zennevan.courier.common.XJSApp;
import com.zennevan.courier.log.YYLogger;
import com.zennevan.courier.pojo.OrderInfo;
import com.zennevan.courier.util.AndroidUtil;
import com.zennevan.courier.util.LoadingDialog;
import com.zennevan.courier.util.ShowDialog;
import com.zennevan.courier.util.StringUtil;
import com.zennevan.courier.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * initData adds overlays to mBaiduMap and updates tv_order_exception, so it relies on initUI
 * having run first; map lifecycle calls are forwarded in onPause, onResume and onDestroy.
 */
public class OrderMapActivity extends BaseActivity {

	/**
	 * Created under the external storage root and passed to the navigation engine's init as its
	 * folder name.
	 */
	private static final String APP_FOLDER_NAME = "zennevan_BaiduiNav"; // app文件名
	private AlbumOrientationEventListener mAlbumOrientationEventListener; // 监听手机方向

	private MapView mMapView;
	private BaiduMap mBaiduMap; // 百度地图
	/**
	 * Cleared by the first location callback, so the camera is re-centred on the courier only
	 * once.
	 */
	private boolean isFirstLoc = true; // 是否首次定位
	/**
	 * Last known heading in degrees from the orientation listener, 0 until the first reading; sent
	 * as the direction of the own-location dot.
	 */
	private int newOrientation = 0; // 手机方向

	private double myLatitude; // 纬度
	private double myLongitude; // 经度
	private String address; // 我的地址
	private PopupWindow pwOrderList, pwOrderDeatil; // 订单列表、订单详情
	/**
	 * Order last selected from a marker or the exception list; read later by the click listener
	 * and by the delivery-result handler.
	 */
	private OrderInfo orderInfo;
	private TextView tv_back, tv_order_exception;
	private ListView lv_map;
	/**
	 * Holds orders with a "0" coordinate, which get no marker; row positions in the exception
	 * popup index straight into this list.
	 */
	private List<OrderInfo> orders_exception = new ArrayList<OrderInfo>(); // 异常订单
	/**
	 * Marker of the order last opened from the map, removed after a delivery succeeds; opening a
	 * detail from the list passes null and leaves it unchanged.
	 */
	private Marker marker = null;
	/**
	 * One pin bitmap shared by every order marker; recycled in onDestroy.
	 */
	private BitmapDescriptor bd = BitmapDescriptorFactory
			.fromResource(R.drawable.ic_dtdb); // 大头钉图标

	private ShowDialog showDialog = null;
	private OrderListMapExceptionAdapter adapterMap;
	/**
	 * Shown while navigation plans a route; dismissed when planning fails or when the guide screen
	 * is about to open.
	 */
	private LoadingDialog dialog = new LoadingDialog("路线正在规划中...");
	private MyLocationListenner myListener = new MyLocationListenner(); // 定位监听

	@Override
	protected int getLayout() {
		return R.layout.activity_order_map;
	}

	@Override
	protected void initUI(View mView) {
		tv_back = (TextView) mView.findViewById(R.id.tv_top_back);
		tv_back.setOnClickListener(clickListener);
		tv_order_exception = (TextView) mView
				.findViewById(R.id.tv_order_exception);
		tv_order_exception.setOnClickListener(clickListener);

		/** 百度地图初始化开始 **/
		if (initDirs()) {
			initNavi();
		}
		mAlbumOrientationEventListener = new AlbumOrientationEventListener(
				OrderMapActivity.this, SensorManager.SENSOR_DELAY_NORMAL);
		// Devices without a usable sensor keep newOrientation at 0.
		if (mAlbumOrientationEventListener.canDetectOrientation()) {
			mAlbumOrientationEventListener.enable();
		}
		mMapView = (MapView) mView.findViewById(R.id.bmapView);
		mMapView.showZoomControls(false); // 隐藏缩放按钮
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMyLocationEnabled(true);
		// FOLLOWING mode keeps the camera on the own-location dot as new location data arrives.
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
				MyLocationConfiguration.LocationMode.FOLLOWING, true, null));
		// 用当前位置初始化定位数据
		MyLocationData locData = new MyLocationData.Builder()
				.accuracy(50).latitude(
						XJSApp.latitude)
				.longitude(XJSApp.longitude).build();
		// Seeds the dot from the coordinates held in XJSApp, so it shows before the first location
		// callback.
		mBaiduMap.setMyLocationData(locData); // 设置定位数据
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14.0f); // 设置地图级别
		mBaiduMap.setMapStatus(msu);
		// Unregistered in onDestroy; callbacks that arrive after mMapView is nulled are ignored by
		// the listener.
		XJSApp.getInstance().mLocationClient.registerLocationListener(myListener);

		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				// Every marker added in initData carries its order under the key "orderInfo";
				// returning true consumes the click.
				Bundle bundle = marker.getExtraInfo();
				orderInfo = (OrderInfo) bundle.getSerializable("orderInfo");
				showPopupWindowOrderDetail(orderInfo, marker);
				return true;
			}
		});
		/** 百度地图初始化结束 **/
	}

	@Override
	protected void initData() {
		List<OrderInfo> list = (List<OrderInfo>) getIntent()
				.getSerializableExtra("orders");
		// A null or empty list adds no markers and leaves the exception label as the layout set
		// it.
		if (list != null && list.size() != 0) {
			for (int i = 0; i < list.size(); i++) {
				OrderInfo orderInfo = list.get(i);
				// Only the exact string "0" in either coordinate sends an order to the exception
				// list; any other value is parsed as a double and mapped.
				if (!"0".equals(orderInfo.getLatitude())
						&& !"0".equals(orderInfo.getLongitude())) {
					// Moves the pin slightly when a later order has the same coordinates, so
					// overlapping pins stay apart.
					LatLng ll_order = checkLatLng(list, i, orderInfo);
					Bundle bundle = new Bundle();
					bundle.putSerializable("orderInfo", orderInfo);
					// zIndex is the order's index in the list; markers can be dragged but their
					// bundle keeps the original order.
					OverlayOptions oo = new MarkerOptions().position(
							ll_order).extraInfo(bundle).icon(bd).zIndex(i)
							.draggable(true);
					mBaiduMap.addOverlay(oo);// 在地图上标记
				} else {
					orders_exception.add(orderInfo); // 异常订单
				}

			}
			// Called once, after every order has been sorted into markers or exceptions.
			setTextOrderException();
		}
	}

	/**
	 * 判断经纬度如果一样，很细微地改变位置
	 */
	private LatLng checkLatLng(List<OrderInfo> maps, int n, OrderInfo info) {
		// Scans only orders after index n, comparing coordinate strings exactly. On the first
		// match it returns that later order's position with longitude plus i times 0.0001. For
		// example, if orders 0 and 2 share "30.1","120.2", n=0 returns (30.1, 120.2002), and n=2
		// finds no later match and returns (30.1, 120.2). Strings such as "120.2" and "120.20" are
		// not treated as equal.
		LatLng lng;
		for (int i = n + 1; i < maps.size(); i++) {
			OrderInfo orderInfo = maps.get(i);
			if (info.getLatitude().equals(orderInfo.getLatitude())
					&& info.getLongitude().equals(orderInfo.getLongitude())) {
				lng = new LatLng(Double.parseDouble(orderInfo.getLatitude()),
						Double.parseDouble(orderInfo.getLongitude()) + i
								* 0.0001);
				return lng;
			}
		}
		lng = new LatLng(Double.parseDouble(info.getLatitude()),
				Double.parseDouble(info.getLongitude()));
		return lng;
	}

	/**
	 * Linear search by order id; -1 means the order is not in the exception list, i.e. it was
	 * shown as a marker. id must be non-null.
	 */
	private int checkOrderPosition(String id) {
		for (int i = 0; i < orders_exception.size(); i++) {
			OrderInfo orderInfo = orders_exception.get(i);
			if (id.equals(orderInfo.getOrder_id())) {
				return i;
			}
		}
		return -1;
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {

		// Stops sensor and location callbacks before the map is destroyed.
		mAlbumOrientationEventListener.disable();
		XJSApp.getInstance().mLocationClient.unRegisterLocationListener(myListener);
		// 在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
		mMapView.onDestroy();
		// Nulled so the location listener's null check drops any late callbacks.
		mMapView = null;
		// Recycled only after the map, and its markers, are destroyed.
		bd.recycle();

		super.onDestroy();
	}

	/**
	 * 监测方向
	 */
	private class AlbumOrientationEventListener extends OrientationEventListener {

		public AlbumOrientationEventListener(Context context) {
			super(context);
		}

		public AlbumOrientationEventListener(Context context, int rate) {
			super(context, rate);
		}

		@Override
		public void onOrientationChanged(int orientation) {
			// ORIENTATION_UNKNOWN, reported for example when the device lies flat, keeps the
			// previous heading instead of resetting it.
			if (orientation == ORIENTATION_UNKNOWN)
				return;
			newOrientation = orientation;
		}
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null || mMapView == null) {
				return;
			}
			// map view 销毁后不在处理新接收的位置
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(newOrientation)
					.latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			// Accuracy comes from the fix radius, and the direction comes from the heading
			// captured by the orientation listener.
			mBaiduMap.setMyLocationData(locData);
			// The first fix also animates the camera to the courier; FOLLOWING mode handles later
			// moves.
			if (isFirstLoc) { // 首次定位时将地图移到当前位置
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
			}
			myLatitude = location.getLatitude();
			myLongitude = location.getLongitude();
			address = location.getAddrStr();
		}
	}

	/**
	 * Acts as a toggle: a visible list popup is dismissed; otherwise a new popup with a fresh
	 * adapter is built each time.
	 */
	public void showPopupWindowOrderList(List<OrderInfo> list) {
		if (pwOrderList != null && pwOrderList.isShowing()) {
			pwOrderList.dismiss();
		} else {
			LayoutInflater mLayoutInfalter = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View orderListView = mLayoutInfalter.inflate(
					R.layout.popupwindow_order_list, null);
			lv_map = (ListView) orderListView.findViewById(R.id.lv_map);
			adapterMap = new OrderListMapExceptionAdapter(this);
			lv_map.setAdapter(adapterMap);
			adapterMap.setListData(list);
			lv_map.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// position indexes orders_exception, which is the same list the click listener
					// passes in as list.
					orderInfo = orders_exception.get(position);
					showPopupWindowOrderDetail(orderInfo, null);
					pwOrderList.dismiss();
				}
			});
			// 加载popupWindow
			if (orders_exception.size() >= 4) {
				pwOrderList = new PopupWindow(orderListView, LayoutParams.MATCH_PARENT,
						AndroidUtil.dip2px(this, 200));
			} else {
				pwOrderList = new PopupWindow(orderListView, LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
			}
			pwOrderList.setBackgroundDrawable(new BitmapDrawable());
			pwOrderList.setOutsideTouchable(false); // 不能外部点击取消
			// With a null list the popup is built but not shown.
			if (list != null) {
				pwOrderList.showAsDropDown(tv_order_exception, 0,
						AndroidUtil.dip2px(this, 7));
			}
		}
	}

	/**
	 * Rebuilds the detail view and popup on every call and dismisses any popup still showing. The
	 * buttons are tagged with info, but the click listener acts on the orderInfo field.
	 */
	public void showPopupWindowOrderDetail(final OrderInfo info, Marker marker) {
		if (marker != null)
			this.marker = marker;
		if (pwOrderDeatil != null && pwOrderDeatil.isShowing()) {
			pwOrderDeatil.dismiss();
		}
		LayoutInflater mLayoutInfalter = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View orderDetailView = mLayoutInfalter.inflate(
				R.layout.popupwindow_order_detail, null);
		TextView tv_nav = (TextView) orderDetailView.findViewById(R.id.tv_nav);
		tv_nav.setTag(info);
		tv_nav.setOnClickListener(clickListener);
		TextView tv_finish = (TextView) orderDetailView
				.findViewById(R.id.tv_finish);
		tv_finish.setTag(info);
		tv_finish.setOnClickListener(clickListener);
		TextView tv_detail = (TextView) orderDetailView
				.findViewById(R.id.tv_detail);
		tv_finish.setTag(info);
		tv_detail.setOnClickListener(clickListener);
		TextView tv_cliect_name = (TextView) orderDetailView
				.findViewById(R.id.tv_cliect_name);
		ImageView img_dai = (ImageView) orderDetailView
				.findViewById(R.id.img_dai);
		TextView tv_type = (TextView) orderDetailView.findViewById(R.id.tv_type);
		TextView tv_price = (TextView) orderDetailView.findViewById(R.id.tv_price);
		TextView tv_typeId = (TextView) orderDetailView
				.findViewById(R.id.tv_typeId);
		TextView tv_phone = (TextView) orderDetailView.findViewById(R.id.tv_phone);
		TextView tv_orderId = (TextView) orderDetailView
				.findViewById(R.id.tv_orderId);
		TextView tv_shopName = (TextView) orderDetailView
				.findViewById(R.id.tv_shopName);
		TextView order_date = (TextView) orderDetailView
				.findViewById(R.id.order_date);
		TextView order_time = (TextView) orderDetailView
				.findViewById(R.id.order_time);
		TextView order_address = (TextView) orderDetailView
				.findViewById(R.id.order_address);
		if (info != null) {
			Drawable drawable;
			// The button text doubles as its mode: the click listener starts navigation only for
			// "导航到此", and orders without coordinates show "取消", which only closes the popup.
			if (!"0".equals(info.getLatitude()) && !"0".equals(info.getLongitude())) {
				tv_nav.setText("导航到此");
				drawable = getResources().getDrawable(R.drawable.ic_dhzc);
			} else {
				tv_nav.setText("取消");
				drawable = getResources().getDrawable(R.drawable.ic_qx);
			}
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			tv_nav.setCompoundDrawables(drawable, null, null, null);
			tv_cliect_name.setText("收货姓名：" + info.getReceive_name());
			tv_phone.setText("收货电话：" + info.getReceive_phone());
			tv_price.setText("订单金额：￥" + info.getOrder_amount());
			tv_orderId.setText("订单编号：" + info.getOrder_sn());
			tv_typeId.setText("平台单号：" + info.getSerial_number());
			// Empty or "无" values hide the row instead of showing a bare label.
			if (StringUtil.isEmpty(info.getSerial_number())
					|| "无".equals(info.getSerial_number())) {
				tv_typeId.setVisibility(View.GONE);
			} else {
				tv_typeId.setVisibility(View.VISIBLE);
			}
			if (StringUtil.isEmpty(info.getReceive_name())
					|| "无".equals(info.getReceive_name())) {
				tv_cliect_name.setVisibility(View.GONE);
			} else {
				tv_cliect_name.setVisibility(View.VISIBLE);
			}
			if (StringUtil.isEmpty(info.getReceive_phone())
					|| "无".equals(info.getReceive_phone())) {
				tv_phone.setVisibility(View.GONE);
			} else {
				tv_phone.setVisibility(View.VISIBLE);
			}
			// is_collect equal to 1 shows the collect badge; the finish button then asks for
			// confirmation before submitting.
			if (info.getIs_collect() == 1) {
				img_dai.setVisibility(View.VISIBLE);
			} else {
				img_dai.setVisibility(View.INVISIBLE);
			}

			// Platform ids "1" to "4" get fixed icons with no text. Any other id gets a generic
			// icon labelled with the first character of platform_name, which must be non-empty.
			if ("1".equals(info.getPlatform_id())) {
				tv_type.setBackgroundResource(R.drawable.ic_elm);
				tv_type.setText("");
			} else if ("2".equals(info.getPlatform_id())) {
				tv_type.setBackgroundResource(R.drawable.ic_mtwm);
				tv_type.setText("");
			} else if ("3".equals(info.getPlatform_id())) {
				tv_type.setBackgroundResource(R.drawable.ic_taodd);
				tv_type.setText("");
			} else if ("4".equals(info.getPlatform_id())) {
				tv_type.setBackgroundResource(R.drawable.ic_bdwm);
				tv_type.setText("");
			} else {
				tv_type.setBackgroundResource(R.drawable.ic_yjjx);
				String text = info.getPlatform_name().substring(0, 1);
				tv_type.setText(text);
			}
			tv_shopName.setText(info.getFrom_name());
			// create_time must contain a space. For the form yyyy-MM-dd HH:mm:ss, date gets
			// yyyy-MM-dd and time gets " HH:mm", keeping the leading space and dropping the last
			// three characters. Without a space, indexOf returns -1 and substring throws.
			String date = info.getCreate_time().substring(0,
					info.getCreate_time().indexOf(" "));
			String time = info.getCreate_time().substring(
					info.getCreate_time().indexOf(" "),
					info.getCreate_time().length() - 3);
			order_date.setText("下单时间：" + date);
			order_time.setText(time);
			order_address.setText("配送地址：" + info.getAddress());
		}
		// 加载popupWindow
		pwOrderDeatil = new PopupWindow(orderDetailView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		pwOrderDeatil.setBackgroundDrawable(new BitmapDrawable());
		pwOrderDeatil.setOutsideTouchable(true);
		// Anchored to the bottom of the window's decor view with a 2-pixel vertical offset.
		pwOrderDeatil.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM,
				0, 2);
	}

	// 百度坐标(BD-09)转换为国测局坐标(GCJ-02)
	private BNRoutePlanNode bd_decrypt(double bd_lat, double bd_lon,
			String address) {
		// Subtracts fixed offsets from both coordinates, turns the result into a radius z and an
		// angle theta with small sine and cosine corrections, then converts back to longitude and
		// latitude.
		double x_pi = Math.PI * 3000.0 / 180.0;
		double x = bd_lon - 0.0065;
		double y = bd_lat - 0.0060;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi);
		double gg_lon = z * Math.cos(theta);
		double gg_lat = z * Math.sin(theta);

		System.out.println(gg_lat + "=====" + gg_lon);
		// The node constructor takes longitude first, then latitude, and is tagged as GCJ02.
		BNRoutePlanNode node = new BNRoutePlanNode(gg_lon, gg_lat, address,
				null, BNRoutePlanNode.CoordinateType.GCJ02);
		return node;
	}

	/**
	 * Starts at the XJSApp position and ends at the order's coordinates, which must parse as
	 * doubles or parseDouble throws.
	 */
	private void launchNavigator(OrderInfo orderInfo) {
		if (dialog != null && !dialog.isShowing()) {
			dialog.showDialog(this);
		}
		final BNRoutePlanNode sNode = bd_decrypt(XJSApp.latitude,
				XJSApp.longitude, XJSApp.address);

		BNRoutePlanNode eNode = bd_decrypt(Double.parseDouble(orderInfo
				.getLatitude()), Double
				.parseDouble(orderInfo.getLongitude()), orderInfo.getAddress());
		Log.i("sNode", "sNode=" + sNode.getLatitude() + ","
				+ sNode.getLongitude());
		Log.i("eNode", "eNode=" + eNode.getLatitude() + ","
				+ eNode.getLongitude());
		if (sNode != null && eNode != null) {
			List<BNRoutePlanNode> list = new ArrayList<BNRoutePlanNode>();
			list.add(sNode);
			list.add(eNode);
			// The engine reports back through the listener: a failure only closes the dialog,
			// while a jump opens the guide screen.
			BaiduNaviManager.getInstance().launchNavigator(this, list,
					1, true,
					new BaiduNaviManager.RoutePlanListener() {
						@Override
						public void onRoutePlanFailed() {
							dialog.dismiss();
						}

						@Override
						public void onJumpToNavigator() {
							try {
								Thread.sleep(4000);
							} catch (Exception e) {
							}
							dialog.dismiss();
							// Only the start node is handed on, under the key "route_plan_node".
							Intent intent = new Intent(OrderMapActivity.this,
									BaiDuGuideMapActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("route_plan_node", sNode);
							intent.putExtras(bundle);
							startActivity(intent);
						}

					});
		}
	}

	/**
	 * Handles every button by view id; the buttons in the detail popup all act on the orderInfo
	 * field.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_top_back: // 返回按钮
				finish();
				break;
			case R.id.tv_order_exception: // 异常订单
				showPopupWindowOrderList(orders_exception);
				break;
			case R.id.tv_nav: // 导航到此
				if (orderInfo != null) {
					String nav = ((TextView) v).getText().toString();
					if ("导航到此".equals(nav)) {
						launchNavigator(orderInfo); // 导航到此
					}
				}
				// Runs for both "导航到此" and "取消", so the detail popup closes either way.
				pwOrderDeatil.dismiss();
				break;
			case R.id.tv_finish: // 送达完成
				if (orderInfo != null) {
					if (orderInfo != null) {
						// Collect orders are submitted only after the courier confirms the amount,
						// while other orders are submitted at once. Both send status 0 with the
						// order id parsed as a long, and the handler below acts on
						// FLAG_SUMBIT_ORDER_STATUS.
						if (orderInfo.getIs_collect() == 1) {
							if (showDialog == null) {
								showDialog = new ShowDialog(OrderMapActivity.this);
							}
							// When the dialog is already open, the case ends here and the detail
							// popup stays open.
							if (showDialog.isShowing())
								break;
							showDialog
									.setIShowDialog(new ShowDialog.IShowDialog() {
										@Override
										public void onConfirm() {
											HttpForServer.getInstance()
													.submitOrderStatus(
															OrderMapActivity.this,
															handler,
															0,
															Long.valueOf(orderInfo
																	.getOrder_id()),
															orderInfo
																	.getAddress(),
															loadingDialog);
										}

										@Override
										public void onCancle() {
										}
									});
							showDialog.show("是否代收", "确定", "取消", "是否已代收"
									+ orderInfo.getActual_amount() + "元");
						} else {
							HttpForServer.getInstance().submitOrderStatus(
									OrderMapActivity.this, handler, 0,
									Long.valueOf(orderInfo.getOrder_id()),
									orderInfo.getAddress(), loadingDialog);
						}
					}
					pwOrderDeatil.dismiss();
				}
				break;
			case R.id.tv_detail: // 路线规划
				// Uses the selected order's raw coordinate strings; startRoutePlan checks them
				// before parsing.
				startRoutePlan(orderInfo.getLatitude(),orderInfo.getLongitude());
				break;
			}
		}
	};

	/**
	 * 设置异常订单显示
	 */
	private void setTextOrderException() {
		// Hides the label when no exception orders remain, for example after the last one is
		// delivered.
		if (orders_exception.size() > 0) {
			tv_order_exception.setText("异常订单(" + orders_exception.size() + ")");
			tv_order_exception.setVisibility(View.VISIBLE);
		} else {
			tv_order_exception.setVisibility(View.INVISIBLE);
		}
	}

	/* 百度地图导航 start */

	String authinfo = null;
	private String mSDCardPath = null;

	/**
	 * Returns false only when storage is not mounted or mkdir throws; a mkdir that returns false
	 * still counts as created.
	 */
	private boolean initDirs() {
		boolean created = false;
		this.mSDCardPath = getSdcardDir();
		if (this.mSDCardPath == null) {
			return created;
		}
		File f = new File(this.mSDCardPath, APP_FOLDER_NAME);
		if (!f.exists())
			try {
				f.mkdir();
			} catch (Exception e) {
				e.printStackTrace();
				return created;
			}
		created = true;
		return created;
	}

	private void initNavi() {
		// The native library path is set before init so the engine loads its libraries from the
		// app's internal files directory.
		BaiduNaviManager.getInstance().setNativeLibraryPath(
				new File(getFilesDir(), "XJS_BaiduNaviSDK_SO").getAbsolutePath());
		BaiduNaviManager.getInstance().init(this, mSDCardPath,
				APP_FOLDER_NAME, new BaiduNaviManager.NaviInitListener() {
					@Override
					public void onAuthResult(int status, String msg) {
						// Status 0 means the key check passed; the message is logged on the UI
						// thread.
						if (0 == status) {
							authinfo = "key校验成功!";
						} else {
							authinfo = "key校验失败, " + msg;
						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								YYLogger.i("OrderMapActivity", "baidumap:"+authinfo);
							}
						});
					}

					@Override
					public void initSuccess() {
						YYLogger.i("OrderMapActivity","百度导航引擎初始化成功");
					}

					@Override
					public void initStart() {
						YYLogger.i("OrderMapActivity","百度导航引擎初始化开始");
					}

					@Override
					public void initFailed() {
						YYLogger.i("OrderMapActivity","百度导航引擎初始化失败");
					}
				}, null);
	}

	private String getSdcardDir() {
		if (Environment.getExternalStorageState().equalsIgnoreCase(
				Environment.MEDIA_MOUNTED)) {
			// Returns null when storage is not mounted, which makes initDirs skip navigation
			// setup.
			return Environment.getExternalStorageDirectory().toString();
		}
		return null;
	}

	/* 百度地图导航 end */

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Contast.FLAG_SUMBIT_ORDER_STATUS:// 订单状态
				// Uses orderInfo as it is when the message arrives. Exception orders can only be
				// picked from the list popup, so adapterMap is set whenever position is not -1.
				// Otherwise the order came from the map and its remembered marker is removed.
				int position = checkOrderPosition(orderInfo.getOrder_id());
				if (position != -1) {
					orders_exception.remove(position);
					adapterMap.setListData(orders_exception);
					setTextOrderException();
				} else { // 从marker中移除点
					if (marker != null) {
						marker.remove();
					}
				}
				ToastUtil.makeToastGravity(OrderMapActivity.this, "配送已完成");
				// Passes the delivered order's id to the shared cache after the UI is updated.
				XJSCache.getXJSCache().pei2wan(orderInfo.getOrder_id());
				break;
			}
		}
	};
	public void startRoutePlan(String lan,String lon) {
			// Both the XJSApp position (non-zero) and the order coordinates (non-empty) are
			// required, and either failure shows the same toast. A "0" string passes the check and
			// is sent as 0.0 to RoutePlanActivity under the Contast keys.
			if(XJSApp.latitude!= 0 && XJSApp.longitude != 0){
		if(!StringUtil.isEmpty(lan)&&!StringUtil.isEmpty(lon)){
			Intent intent = new Intent(this, RoutePlanActivity.class);
		    Bundle bundle = new Bundle();
		    bundle.putDouble(Contast.MAP_LATITUDE_START,XJSApp.latitude);
		    bundle.putDouble(Contast.MAP_LONGITUDE_START, XJSApp.longitude );
		    bundle.putDouble(Contast.MAP_LATITUDE_END, Double.parseDouble(lan));
		    bundle.putDouble(Contast.MAP_LONGITUDE_END, Double.parseDouble(lon));
		    intent.putExtras(bundle);
		    startActivity(intent);
		}else{
		      ToastUtil.makeToastGravity(getApplicationContext(),"没有经纬度");
		}
			}else{
				 ToastUtil.makeToastGravity(getApplicationContext(),"没有经纬度");
			}
	} 	
		
}
