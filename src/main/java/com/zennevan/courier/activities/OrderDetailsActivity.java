/*
 * Shows one delivery order to a courier and lets them act on it. initData takes the order passed
 * in the launching intent, and every onResume asks HttpForServer for the current copy. The reply
 * comes back on the handler, which stores it in _info and fills the screen in a fixed order:
 * section visibility, field text, the goods list, then the tracking timeline. Buttons dial the
 * shop or receiver, open route planning from the device location, or open the cancel screen. For
 * platform orders with no receiver phone, the courier can geocode a typed address and send
 * receiver details to the server, whose reply arrives on the same handler.
 */
package com.zennevan.courier.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennevan.courier.R;
import com.zennevan.courier.adapter.OrderDetailAdapter;
import com.zennevan.courier.common.BaseActivity;
import com.zennevan.courier.common.Contast;
import com.zennevan.courier.common.HttpForServer;
import com.zennevan.courier.common.XJSApp;
import com.zennevan.courier.pojo.OrderInfo;
import com.zennevan.courier.util.FormatUtil;
import com.zennevan.courier.util.GeoCoderUtil;
import com.zennevan.courier.util.SharedValueUtil;
import com.zennevan.courier.util.StringUtil;
import com.zennevan.courier.util.ToastUtil;
import com.zennevan.courier.util.widget.MyListView;

public class OrderDetailsActivity extends BaseActivity implements View.OnClickListener{

	private TextView tv_top_back,tv_start_send; 
	private TextView tv_order_no,tv_total_instance,
	tv_shop_name,tv_shop_phone,tv_shop_address,tv_instance_toshop;
	private TextView tv_receiver_phone,tv_receiver_person,tv_receiver_address
	,tv_instance_to_receiver,tv_pay_to_shop,tv_reciver_to_user;
	private ImageView img_instance_to_shop,img_shop_phone,img_instance_to_receiver,img_receiver_phone;
	private LinearLayout mx_layout,layout;
	/**
	 * Order id from the server copy; saveBtn sends it with the edited receiver details, so saving
	 * relies on a load having finished.
	 */
	private String id;
	/**
	 * Numbers the call buttons dial; both come from setValue, and receiver_phone is replaced by
	 * the typed phone once a save succeeds.
	 */
	private String shop_phone; 
	private String receiver_phone;
	private TextView tv_track_shop_name,tv_order_send_time,tv_track_shop_address,
		tv_order_confirm_time,tv_track_courier_name,tv_track_courier_phone,
		tv_order_delivery_time,tv_track_courier_name_,tv_track_courier_phone_,
		tv_order_cancel_time,tv_track_cancel_reason,tv_order_finish_time;
	private LinearLayout 	ll_order_confirm,ll_order_cancel,ll_order_finish,ll_order_delivery;
	private View track_line2,track_line3,track_line4,track_line5;
	/**
	 * line_1 to line_4 wrap whole sections that hideOrVisiable and the handler switch on and off.
	 */
	private LinearLayout input_layout,line_1,line_2,line_3,line_4;
	private TextView input_detail_title,on_save_btn;
	/**
	 * Inputs of the receiver form, shown for platform orders lacking a receiver phone; saveBtn
	 * reads them.
	 */
	private EditText order_address,order_phone,order_momey,order_time;
	private OrderDetailAdapter adapter;
	private MyListView order_listview;
	private TextView order_detail_shop;
	/**
	 * Set by onActivityResult; while true, hideOrVisiable keeps tv_start_send hidden even for
	 * order status 30.
	 */
	private boolean isHide= false;

	 
	
	/**
	 * Binds every view from the layout returned by getLayout and registers this activity as click
	 * listener for the seven buttons handled in onClick.
	 */
	@Override
	protected void initUI(View view) {
		tv_top_back = (TextView)view.findViewById(R.id.tv_top_back);
		tv_start_send = (TextView)view.findViewById(R.id.tv_start_send);
		tv_order_no = (TextView)view.findViewById(R.id.tv_order_no);
		tv_total_instance = (TextView)view.findViewById(R.id.tv_total_distance);
		tv_shop_name = (TextView)view.findViewById(R.id.tv_shop_name);
		tv_shop_phone = (TextView)view.findViewById(R.id.tv_shop_phone);
		img_instance_to_shop = (ImageView)view.findViewById(R.id.img_instance_to_shop);
		img_shop_phone = (ImageView)view.findViewById(R.id.img_shop_phone);
		tv_shop_address = (TextView)view.findViewById(R.id.tv_shop_address);
		tv_instance_toshop = (TextView)view.findViewById(R.id.tv_instance_toshop);
		layout = (LinearLayout)view.findViewById(R.id.layout);
		tv_receiver_phone = (TextView)view.findViewById(R.id.tv_receiver_phone);
		tv_receiver_person = (TextView)view.findViewById(R.id.tv_receiver_person);
		tv_instance_to_receiver = (TextView)view.findViewById(R.id.tv_instance_toreceiver);
		img_instance_to_receiver = (ImageView)view.findViewById(R.id.img_instance_to_receiver);
		img_receiver_phone = (ImageView)view.findViewById(R.id.img_receiver_phone);
		tv_receiver_address = (TextView)view.findViewById(R.id.tv_receiver_address);
		mx_layout = (LinearLayout) view.findViewById(R.id.mx_layout);
		tv_pay_to_shop = (TextView) view.findViewById(R.id.tv_pay_to_shop);
		tv_reciver_to_user = (TextView) view.findViewById(R.id.tv_reciver_to_user);
		
		
		input_layout = (LinearLayout)view.findViewById(R.id.input_layout);
		input_detail_title = (TextView)view.findViewById(R.id.input_detail_title);
		on_save_btn = (TextView)view.findViewById(R.id.on_save_btn);
		order_address = (EditText)view.findViewById(R.id.order_address);
		order_phone = (EditText)view.findViewById(R.id.order_phone);
		order_momey = (EditText)view.findViewById(R.id.order_momey);
		order_time = (EditText)view.findViewById(R.id.order_time);
		
		//跟踪订单
		tv_order_send_time = (TextView)view.findViewById(R.id.tv_order_send_time);
		tv_track_shop_name = (TextView)view.findViewById(R.id.tv_track_shop_name);
		tv_track_shop_address = (TextView)view.findViewById(R.id.tv_track_shop_address);
		ll_order_confirm = (LinearLayout)view.findViewById(R.id.ll_order_confirm);
		tv_order_confirm_time = (TextView)view.findViewById(R.id.tv_order_confirm_time);
		tv_track_courier_name = (TextView)view.findViewById(R.id.tv_track_courier_name);
		tv_track_courier_phone = (TextView)view.findViewById(R.id.tv_track_courier_phone);
		track_line2 = view.findViewById(R.id.track_line2);
		
		
		ll_order_delivery = (LinearLayout)view.findViewById(R.id.ll_order_delivery);
		tv_order_delivery_time = (TextView)view.findViewById(R.id.tv_order_delivery_time);
		tv_track_courier_name_ = (TextView)view.findViewById(R.id.tv_track_courier_name_);
		tv_track_courier_phone_ = (TextView)view.findViewById(R.id.tv_track_courier_phone_);
		track_line3 = view.findViewById(R.id.track_line3);
		
		ll_order_cancel = (LinearLayout)view.findViewById(R.id.ll_order_cancel);
		tv_order_cancel_time = (TextView)view.findViewById(R.id.tv_order_cancel_time);
		tv_track_cancel_reason = (TextView)view.findViewById(R.id.tv_track_cancel_reason);
		track_line4 = view.findViewById(R.id.track_line4);
		
		ll_order_finish = (LinearLayout)view.findViewById(R.id.ll_order_finish);
		tv_order_finish_time = (TextView)view.findViewById(R.id.tv_order_finish_time);
		track_line5 = view.findViewById(R.id.track_line5);
		
		line_1 = (LinearLayout) view.findViewById(R.id.line_1);
		line_2 = (LinearLayout) view.findViewById(R.id.line_2);
		line_3 = (LinearLayout) view.findViewById(R.id.line_3);
		line_4 = (LinearLayout) view.findViewById(R.id.line_4);
		this.order_listview = (MyListView) view.findViewById(R.id.order_listview);
		order_detail_shop = (TextView)view.findViewById(R.id.order_detail_shop);
		
		
		//设置点击事件
		tv_top_back.setOnClickListener(this);
		on_save_btn.setOnClickListener(this);
		tv_start_send.setOnClickListener(this);
		img_instance_to_shop.setOnClickListener(this);
		img_shop_phone.setOnClickListener(this);
		img_instance_to_receiver.setOnClickListener(this);
		img_receiver_phone.setOnClickListener(this);
		
	}
	/**
	 * Set only when the details arrive (1112). The map buttons read it and do nothing before.
	 */
	private OrderInfo _info;
	/**
	 * Only the order id of this intent copy is used; every displayed value comes from the server
	 * reply instead.
	 */
	@Override
	protected void initData() {
		orderInfo = (OrderInfo) getIntent().getSerializableExtra("orderInfo");
		
	}
		
	/**
	 * Runs on first show and on every return to this screen, so the order is reloaded after a
	 * call, a route view or the cancel screen; with no id the screen stays empty apart from a
	 * toast.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(orderInfo != null && orderInfo.getOrder_id() != null ){
			HttpForServer.getInstance().getOrder(this, orderInfo.getOrder_id(),handler,loadingDialog);
		}else{
			ToastUtil.makeToastGravity(this, "没有订单号");
		}
	}

	/**
	 * Handles the load reply and both save outcomes; it runs on the main thread, so each case may
	 * touch views directly.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Contast.FLAG_GET_ORDER_SUCCESS://订单详情获取成功
				OrderInfo info = (OrderInfo) msg.getData().getSerializable("orderinfo");
				Log.e("info:", ""+info);
				_info = info;
				id = info.getOrder_id();
				hideOrVisiable(info);
				setValue(info);
				// The goods section is only ever made visible here; an empty or null list leaves
				// it as the layout set it.
				if(info.getList()!=null&&info.getList().size()>0){
					order_detail_shop.setVisibility(View.VISIBLE);
					order_listview.setVisibility(View.VISIBLE);
					// A new adapter is built on each load, so a reload replaces the shown goods.
					adapter = new OrderDetailAdapter(OrderDetailsActivity.this);
					adapter.setData(info.getList());
					order_listview.setAdapter(adapter);
					line_4.setVisibility(View.VISIBLE);
				}
				
				track(info);
				break;
			 case Contast.RESSUCCESS://配送信息保存成功
				// The typed phone becomes the number the receiver call button dials, and the
				// read-only receiver block replaces the input form.
				receiver_phone = validation(order_phone);
				layout.setVisibility(View.VISIBLE);
				input_layout.setVisibility(View.GONE);
				ToastUtil.makeToastGravity(getBaseContext(), (String)msg.obj);
				break;
			 // Save failure: the save button, disabled in saveBtn, is enabled again so the courier
			 // can retry.
			 case 1001://配送信息保存失败
				 on_save_btn.setVisibility(View.VISIBLE);
				 on_save_btn.setEnabled(true);
				 ToastUtil.makeToastGravity(getBaseContext(), (String)msg.obj);
				break ;
			}
		};
	};
	/**
	 * The order passed in by the launching screen; read in initData and used only for its order id
	 * in onResume.
	 */
	private OrderInfo orderInfo;
	@Override
	protected int getLayout() {
		return R.layout.order_detail;
	}
	/**
	 * Map and call buttons depend on the last load: before the first reply _info is null and the
	 * map buttons do nothing, while empty or "无" phone values leave the call buttons inert.
	 * ACTION_CALL dials at once and needs the CALL_PHONE permission.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_top_back:
			finish();
			break;
		case R.id.on_save_btn://保存配送信息
			saveBtn();
			break;
		case R.id.img_instance_to_shop:
			if(_info!=null)
			startRoutePlan(_info.getFrom_latitude(),_info.getFrom_longitude());
			break;
		case R.id.img_shop_phone:
			if(!StringUtil.isEmpty(shop_phone)&&!"无".equals(shop_phone)){
				 Intent callIntent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+shop_phone)); 
				 startActivity(callIntent); 
			}
			break;
			
		case R.id.img_instance_to_receiver:
			if(_info!=null)
			startRoutePlan(_info.getLatitude(),_info.getLongitude());
			break;
		case R.id.img_receiver_phone:
			if(!StringUtil.isEmpty(receiver_phone)&&!"无".equals(receiver_phone)){
				 Intent callIntent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+receiver_phone)); 
				 startActivity(callIntent); 
			}
			break;
			
		// The cancel screen gets the server copy of the order; what it returns is handled in
		// onActivityResult.
		case R.id.tv_start_send:
			Intent intent =new  Intent(this,OrderCancleActivity.class);
			intent.putExtra("info", _info);
			startActivityForResult(intent, 1234);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a result code of 1234 sets the flag. Since onActivityResult runs before onResume,
		// the reload that follows already sees isHide true and hides tv_start_send.
		if(resultCode==1234){
			isHide = true;
		}
	}
	/**
	 * 
	 * @param latitude  目标点的纬度
	 * @param longitude 目标点的经度
	 */
	public void startRoutePlan(String latitude,String longitude){
		// A device coordinate of exactly 0.0 counts as no fix yet; for example latitude 0.0 with
		// longitude 116.4 still shows the "没有经纬度" toast. Target strings must be numeric text,
		// since parseDouble throws NumberFormatException otherwise.
		if(XJSApp.latitude!=0.0&&XJSApp.longitude!=0.0&&!StringUtil.isEmpty(latitude)&&!StringUtil.isEmpty(longitude)){
			Intent intent = new Intent(this,RoutePlanActivity.class);
			Bundle bundle = new Bundle();
			bundle.putDouble(Contast.MAP_LATITUDE_START, XJSApp.latitude);
			bundle.putDouble(Contast.MAP_LONGITUDE_START, XJSApp.longitude);
			bundle.putDouble(Contast.MAP_LATITUDE_END, Double.parseDouble(latitude));
			bundle.putDouble(Contast.MAP_LONGITUDE_END, Double.parseDouble(longitude));
			intent.putExtras(bundle);
			startActivity(intent);
		}else{
			ToastUtil.makeToastGravity(getApplicationContext(), "没有经纬度");
		}
	}
	
	
	/**
	 * Address and phone are required; money and time may be empty. The button is disabled before
	 * the asynchronous work so a second tap cannot send twice, and the shown receiver lines change
	 * before the server answers. orderEdit is sent only once GeoCoderUtil returns coordinates for
	 * the typed address, and its outcome comes back to the handler as RESSUCCESS or 1001.
	 */
	void saveBtn(){
			//获取 地址
			final String address = validation(order_address);
			if(StringUtil.isEmpty(address)){
				ToastUtil.makeToastGravity(getBaseContext(), "请输入送货地址");
				return;
			}
			final String phone = validation(order_phone);
			if(StringUtil.isEmpty(phone)){
				ToastUtil.makeToastGravity(getBaseContext(), "请输入收货人电话");
				return;
			}
			final String momey = validation(order_momey);
			final String time = validation(order_time);
			//控制点击
			on_save_btn.setEnabled(false);
			//显示内容
			if(input_detail_title!=null)
			input_detail_title.setText("配送信息");
			 setTextOrHide(tv_receiver_person,"收货人姓名：无");
			 setTextOrHide(tv_receiver_phone,"收货人电话："+phone);
			 setTextOrHide(tv_receiver_address,"收货地址："+address);
			 
			 GeoCoderUtil coderUtil = new GeoCoderUtil();
			 coderUtil.setCallbackGeo(new GeoCoderUtil.GeoCoderInterface() {

				@Override
				public void callbackGeo(double latitude, double longitude) {
					//请求服务器
					HttpForServer.getInstance().orderEdit(OrderDetailsActivity.this, ""+id, address, phone, momey, time, handler, loadingDialog,
								latitude,longitude);
				}
			});
			 coderUtil.geocode(address);
			
	}
	/**
	 * 读取输入框内容，输入框不存在时返回null
	 */
	String validation(EditText edit){
		// A null EditText yields null rather than an empty string.
		if(edit!=null&&edit.getText()!=null&&edit.getText().toString()!=null){
			return edit.getText().toString();
		}
		return null;
	}
	/**
	 * Chooses which sections show. An order with platform_id "0", or any order when the saved
	 * logic_type is "city", shows the receiver block and hides line_1. Other orders show line_1,
	 * and show the input form instead of the receiver block when the receiver phone is empty or
	 * "无". is_collect 1 shows the collection block, a creation time shows the tracking area, and
	 * tv_start_send shows only for status 30 with isHide false.
	 */
	void hideOrVisiable(OrderInfo info){
		if(info!=null){
			String logic_type = SharedValueUtil.getSharedString(this, "logic_type");
			//////查看 商家信息  隐藏
			if("0".equals(info.getPlatform_id())||"city".equals(logic_type)){//自主单
				layout.setVisibility(View.VISIBLE);
				input_layout.setVisibility(View.GONE);
				line_1.setVisibility(View.GONE);
			}else{//平台单
				line_1.setVisibility(View.VISIBLE);
				//////查看 收货信息  隐藏显示
				if(StringUtil.isEmpty(info.getReceive_phone())||"无".equals(info.getReceive_phone())){
					layout.setVisibility(View.GONE);
					input_layout.setVisibility(View.VISIBLE);
				}else{
					layout.setVisibility(View.VISIBLE);
					input_layout.setVisibility(View.GONE);
				}
			}
			//代收款信息 隐藏和显示
			if(info.getIs_collect()==1){
				line_2.setVisibility(View.VISIBLE);
				mx_layout.setVisibility(View.VISIBLE);
			}else{
				line_2.setVisibility(View.GONE);
				mx_layout.setVisibility(View.GONE);
			}
			//////追踪 订单信息 隐藏和显示
			if(StringUtil.isEmpty(info.getCreate_time())||"无".equals(info.getCreate_time())){
				line_3.setVisibility(View.GONE);
			}else{
				line_3.setVisibility(View.VISIBLE);
			}
			
			//制定取货地点（隐藏 显示）
			if(info.getOrder_status()==30&&!isHide){
				tv_start_send.setVisibility(View.VISIBLE);
			}else{
				tv_start_send.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * Labelled values always carry their prefix, so they are never empty and always shown; only
	 * the shop name, passed bare, can hide its view. Distances come from FormatUtil.getDiatance:
	 * shop to receiver, and the device location in XJSApp to each end.
	 */
	void setValue(OrderInfo info){
		 setTextOrHide(tv_order_no,"订单号："+info.getOrder_sn());
		 setTextOrHide(tv_total_instance,"总距离："+FormatUtil.getDiatance(info.getFrom_latitude(), info.getFrom_longitude(), info.getLatitude(),info.getLongitude() ));
		 setTextOrHide(tv_shop_name,info.getFrom_name());
		 setTextOrHide(tv_shop_phone,"商家电话："+info.getFrom_phone());
		 setTextOrHide(tv_shop_address,"商家地址："+info.getFrom_address());
		 setTextOrHide(tv_instance_toshop,"距商家："+FormatUtil.getDiatance(""+XJSApp.latitude, ""+XJSApp.longitude, info.getFrom_latitude(), info.getFrom_longitude() ));
		
		 shop_phone = info.getFrom_phone();
		 receiver_phone = info.getReceive_phone();
		//收货人信息
		 setTextOrHide(tv_receiver_person,"收货人姓名："+info.getReceive_name());
		 setTextOrHide(tv_receiver_phone,"收货人电话："+info.getReceive_phone());
		 
		 setTextOrHide(tv_instance_to_receiver,"距收货地："+FormatUtil.getDiatance(""+XJSApp.latitude, ""+XJSApp.longitude, info.getLatitude(), info.getLongitude() ));
		 setTextOrHide(tv_receiver_address,"收货地址："+info.getAddress());
		
		 //交易信息
		 setTextOrHide(tv_pay_to_shop,"向商家支付：￥"+info.getActual_amount()+"元");
		 setTextOrHide(tv_reciver_to_user,"向用户收取：￥"+info.getActual_amount()+"元");
	}
	//跟踪订单数据  初始化或者事件刷新时
	void track(OrderInfo info){
		
		// Each later stage is shown with its connector line only when its time is present and not
		// "无", and hidden otherwise, so a reload can remove a stage. The creation stage is never
		// hidden here; hideOrVisiable hides the whole tracking area through line_3 instead.
		if(!StringUtil.isEmpty(info.getCreate_time())&&!"无".equals(info.getCreate_time())){//订单
			setTextOrHide(tv_order_send_time,info.getCreate_time());
			setTextOrHide(tv_track_shop_name,info.getFrom_name());
			setTextOrHide(tv_track_shop_address,"商家地址："+info.getFrom_address());
		}
		if(!StringUtil.isEmpty(info.getComfirm_time())&&!"无".equals(info.getComfirm_time())){//接单
			ll_order_confirm.setVisibility(View.VISIBLE);
			track_line2.setVisibility(View.VISIBLE);
			setTextOrHide(tv_order_confirm_time,info.getComfirm_time());
			setTextOrHide(tv_track_courier_name,"接单员："+info.getConfirm_name());
			setTextOrHide(tv_track_courier_phone,"联系方式："+info.getConfirm_phone());
		}else{
			ll_order_confirm.setVisibility(View.GONE);
			track_line2.setVisibility(View.GONE);
		}
		if(!StringUtil.isEmpty(info.getDelivery_time())&&!"无".equals(info.getDelivery_time())){//配送域
			ll_order_delivery.setVisibility(View.VISIBLE);
			track_line3.setVisibility(View.VISIBLE);
			setTextOrHide(tv_order_delivery_time,info.getDelivery_time());
			setTextOrHide(tv_track_courier_name_,"配送员："+info.getCourier_name());
			setTextOrHide(tv_track_courier_phone_,"联系方式："+info.getCourier_phone());
		}else{
			ll_order_delivery.setVisibility(View.GONE);
			track_line3.setVisibility(View.GONE);
		}
		if(!StringUtil.isEmpty(info.getCancel_time())&&!"无".equals(info.getCancel_time())){//取消域
			ll_order_cancel.setVisibility(View.VISIBLE);
			track_line4.setVisibility(View.VISIBLE);
			setTextOrHide(tv_order_cancel_time,info.getCancel_time());
			// Without a cancel type title the reason view keeps whatever text it last had.
			if(!StringUtil.isEmpty(info.getCancel_type_title()))
			setTextOrHide(tv_track_cancel_reason,"取消原因："+info.getCancel_type_title());
		}else{
			ll_order_cancel.setVisibility(View.GONE);
			track_line4.setVisibility(View.GONE);
		}
		
		if(!StringUtil.isEmpty(info.getArrive_time())&&!"无".equals(info.getArrive_time())){//完成单
			ll_order_finish.setVisibility(View.VISIBLE);
			track_line5.setVisibility(View.VISIBLE);
			setTextOrHide(tv_order_finish_time,info.getArrive_time());
		}else{
			ll_order_finish.setVisibility(View.GONE);
			track_line5.setVisibility(View.GONE);
		}
	}
	/**
	 * Shows val when non-empty and hides the view otherwise; a later call with text makes it
	 * visible again.
	 */
	public void setTextOrHide(TextView view,String val){
		if(!StringUtil.isEmpty(val)){
			view.setText(val);
			view.setVisibility(View.VISIBLE);
		}else{
			view.setVisibility(View.GONE);
		}
	}
	
	
}
