/*
 * Handles push broadcasts for the courier app. Registration IDs are stored in XJSApp, and a
 * reconnect may upload a missing ID. An opened notification launches a screen, and a custom
 * message is parsed into a JPushInfo and routed by its type and action. Order, message, download
 * and parameter events are wrapped in a JPushReciver whose numeric type (2 to 9) tells listeners
 * what happened. Each event is either sent as an in-app broadcast or posted as a system
 * notification, depending on the Contast flags and whether the app is in the foreground. Static
 * fields (player, notification ID) are shared by all instances, while the list, cached
 * notification objects and handler belong to one receiver object.
 */
package com.zennevan.courier.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import cn.jpush.android.api.JPushInterface;

import com.zennevan.courier.R;
import com.zennevan.courier.activities.FdmMessageDetail;
import com.zennevan.courier.activities.MainActivity;
import com.zennevan.courier.activities.XJSMessageDetail;
import com.zennevan.courier.cache.XJSCache;
import com.zennevan.courier.common.Contast;
import com.zennevan.courier.common.HttpForServer;
import com.zennevan.courier.common.XJSApp;
import com.zennevan.courier.inter.IPushCallBack;
import com.zennevan.courier.log.YYLogger;
import com.zennevan.courier.pojo.OrderInfo;
import com.zennevan.courier.pojo.push.JPushData;
import com.zennevan.courier.pojo.push.JPushInfo;
import com.zennevan.courier.pojo.push.JPushObj;
import com.zennevan.courier.pojo.push.JPushReciver;
import com.zennevan.courier.util.AndroidUtil;
import com.zennevan.courier.util.DateUtill;
import com.zennevan.courier.util.JsonUtils;
import com.zennevan.courier.util.StringUtil;
import com.zennevan.courier.util.ToastUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {
	private final static String Tag = "MyReceiver";
	/**
	 * Shared by all receiver instances; non-null while an order sound is playing, so a second
	 * sound is skipped until the completion listener releases it.
	 */
	private static MediaPlayer mPlayer;
	/**
	 * Set before each notify to 1000 for type 6 messages and 100 for every other type, so a newer
	 * notification of the same kind replaces the older one.
	 */
	private static int notification_ID = 0;
	/**
	 * Sound starts only while this is false; each completion listener inverts it.
	 */
	private boolean isBo = false;
	/**
	 * Kept from the latest onReceive so mHandler, which runs later, has a context to broadcast
	 * with.
	 */
	private Context context;
	/**
	 * Order IDs already handled by assignOrder in this receiver object; a repeated ID is dropped
	 * there.
	 */
	private List<String> mList = new ArrayList<String>();

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		Bundle bundle = intent.getExtras();

		// Exactly one branch runs per intent, chosen by the action string; actions not listed are
		// ignored.
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			savePushToken(bundle);
		}

		else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
				.getAction())) {
			processCustomMessage(context, bundle);
		}

		else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent
				.getAction())) {
			// A missing extra counts as disconnected, so no upload is attempted.
			boolean connected = intent.getBooleanExtra(
					JPushInterface.EXTRA_CONNECTION_CHANGE, false);

			if (connected) {
				pushToken(context);
			}

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
				.getAction())) {
			startActivity(context, bundle);
		}

		else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
				.getAction())) {
			// Receiving a notification only informs a registered callback with an event whose app
			// field is 2; nothing is displayed here, and without a callback the event is dropped.
			IPushCallBack callBack = XJSApp.getInstance().getIPushCallBack();
			if (callBack != null) {
				JPushReciver reciver = new JPushReciver();
				reciver.setApp(2);
				Log.e("-----", "=============");
				callBack.pushCallBack(reciver);
			}			
		}

	}

	/**
	 * 打开自定义的Activity
	 * @param context
	 * @param bundle
	 */
	private void startActivity(Context context, Bundle bundle) {
		// Looks for the extras key, parses its value as a JSON object and converts each field's
		// string value to a JPushObj; with several fields, the last one converted wins.
		if (bundle != null) {
			JPushObj obj = null;
			for (String key : bundle.keySet()) {
				if (key.equals(JPushInterface.EXTRA_EXTRA)) {
					// An empty extras string leaves obj null, so no screen is opened.
					if (bundle.getString(JPushInterface.EXTRA_EXTRA).isEmpty()) {
					} else {
						try {
							JSONObject json = new JSONObject(
									bundle.getString(JPushInterface.EXTRA_EXTRA));
							Iterator<String> it = json.keys();
							while (it.hasNext()) {
								String myKey = it.next().toString();
								String value = json.optString(myKey);
								if (value != null) {
									obj = JsonUtils.jsonStringToEntity(value,
											JPushObj.class);
								}
							}
						} catch (JSONException e) {
							// Malformed JSON is only logged; obj stays as it was, so with no
							// earlier value nothing launches.
							Log.e(Tag, "Get message extra JSON error!");
						}
					}
				}
			}
			if (obj != null) {
				// Both new-order distribution sub-actions open MainActivity; any other payload,
				// including one with no data, opens FdmMessageDetail with the parsed object under
				// order_message.
				if(obj.getData()!=null&&("admin_distribute_new_order".equals(obj.getData().getSub_action())||"distribute_new_order".equals(obj.getData().getSub_action()))){
					Intent i = new Intent(context, MainActivity.class);
					// NEW_TASK is required to start an activity from a receiver context, which has
					// no task of its own; CLEAR_TOP brings back an existing instance instead of
					// stacking another.
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
				}else{
					Intent i = new Intent(context, FdmMessageDetail.class);
					i.putExtra("order_message", obj);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
				}
			}
		}
	}

	/**
	 * 存储推送token
	 * 
	 * @param bundle
	 */
	private void savePushToken(Bundle bundle) {
		// A missing or empty ID is ignored, so an ID stored earlier is kept.
		String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
		if (!StringUtil.isEmpty(regId)) {
			XJSApp.getInstance().setRegId(regId);
		}
	}

	/**
	 * 上传推送token
	 * @param context
	 */
	private void pushToken(Context context) {
		// Work happens only when no ID is stored yet: the ID is fetched from the push SDK and
		// stored, then uploaded if a courier session exists and has not expired. With an ID
		// already stored, nothing is sent.
		String pushId = XJSApp.getInstance().getRegId();
		if (StringUtil.isEmpty(pushId)) {
			pushId = JPushInterface.getRegistrationID(XJSApp.getInstance()
					.getApplicationContext());
			if (!StringUtil.isEmpty(pushId)) {
				XJSApp.getInstance().setRegId(pushId);
			}
			String session = XJSApp.getInstance().getCourierSession();
			if (!StringUtil.isEmpty(pushId) && !StringUtil.isEmpty(session)
					&& !XJSApp.getInstance().getIsExpire_time()) {
				HttpForServer.getInstance().upLoadPushToken(context);
			}
		}
	}


	private void processCustomMessage(Context context, Bundle bundle) {
		// Backfills the stored registration ID from the SDK before handling the payload.
		String pushId = XJSApp.getInstance().getRegId();
		if (StringUtil.isEmpty(pushId)) {
			XJSApp.getInstance().setRegId(
					JPushInterface.getRegistrationID(context));
		}
		// The custom message body is a JSON string that is parsed into JPushInfo below.
		String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
		YYLogger.i(Tag, message);
		if (!"http://api.courier.example/rest".equals("http://api.courier.example/rest")) {
			ToastUtil.makeToastGravity(context, message);
		}
		if (!StringUtil.isEmpty(message)) {
			JPushInfo info = null;
			try {
				// A parse failure shows a toast and leaves info null, so nothing further happens.
				info = JsonUtils.jsonStringToEntity(message, JPushInfo.class);
			} catch (Exception e) {
				ToastUtil.makeToastGravity(context, "数据解析出错");
				YYLogger.i(Tag, "数据解析出错");
			}
			if (info != null) {
				// Only type 2 payloads are handled. The five courier_ actions go to orderMessage
				// whatever the platform or app; other actions need a platform other than ios and
				// an app of courier or all.
				if (info.getType() == 2) {
					if ("courier_upload_location".equals(info.getAction())
							|| "courier_assign_order".equals(info.getAction())
							|| "courier_cancel_order".equals(info.getAction())
							|| "courier_append_order".equals(info.getAction())
							|| "courier_new_order".equals(info.getAction())) {
						orderMessage(context, info);
					} else if (!"ios".equals(info.getPlatform())&&("courier".equals(info.getApp()) || "all".equals(info.getApp()))) {
						if ("message".equals(info.getAction())) {
							// 推送聚合消息
							YYLogger.i("message", "接收到消息");
							xjsMessage(context, info);
						} else if ("download".equals(info.getAction())) {
							// 新版本下载通知
							YYLogger.i("download", "接收到下载信息");
							downloadMessage(context, info);
						} else if ("params".equals(info.getAction())) {
							// 推送经纬度上传间隔时间
							YYLogger.i("params", "接收到动态参数配置");
							paramsMessage(context, info);
						}
					}
				}
			}
		}
	}

	/**
	 * 修改经纬度上传参数操作
	 * @param info
	 */
	private void paramsMessage(Context context, JPushInfo info) {
		// Copies the location-upload interval, on/off flag, and start and end times into XJSApp,
		// then broadcasts type 8 so listeners can reload them; missing data throws and is only
		// printed.
		try {
			JPushData param = info.getData();
			XJSApp.getInstance().setInterval(
					param.getLocation_upload_interval());
			XJSApp.getInstance().setIsUpload(param.getLocation_is_upload());
			XJSApp.getInstance().setStartTime(
					param.getLocation_upload_time_start());
			XJSApp.getInstance().setEndTime(param.getLocation_upload_time_end());
			JPushReciver recevier = new JPushReciver();
			recevier.setType(8);
			YYLogger.e("paramsMessage", "动态参数");
			sendBroadCast(context, recevier);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 检测更新操作
	 * @param info
	 */
	private void downloadMessage(Context context, JPushInfo info) {
		try {
			JPushData download = info.getData();
			// Skipped while Contast.IsDownLoad is set. Otherwise a type 7 event carrying the
			// download URL goes in-app in the foreground, or becomes a notification in the
			// background.
			if (!Contast.IsDownLoad) {
				JPushReciver recevier = new JPushReciver();
				recevier.setType(7);
				recevier.setUrl(download.getUrl());
				recevier.setTitle(info.getTitle());
				recevier.setContent(info.getContent());
				if (AndroidUtil.isApplicationInForeground(context)) {// 应用在前台时发应用内广播
					YYLogger.e("downloadMessage", "下载");
					sendBroadCast(context, recevier);
				} else {
					sendNotification(context, recevier);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 处理聚合消息操作
	 * @param info
	 */
	private void xjsMessage(Context context, JPushInfo info) {
		try {
			JPushData message = info.getData();
			// Null data drops the message. The type 6 event carries style and message ID; in the
			// background it is posted only if Contast.isLogin is true, and dropped otherwise.
			if (message != null) {
				JPushReciver recevier = new JPushReciver();
				recevier.setType(6);
				recevier.setStyle(message.getStyle());
				recevier.setMessage_id(message.getMessage_id());
				recevier.setTitle(info.getTitle());
				recevier.setContent(info.getContent());
				if (AndroidUtil.isApplicationInForeground(context)) {// 应用在前台时发应用内广播
					YYLogger.e("xjsMessage", "新闻");
					sendBroadCast(context, recevier);
				} else {
					// 判断是否登录
					if (Contast.isLogin) {
						sendNotification(context, recevier);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 处理刷新数据通知
	 */
	void sendBroadCast(Context context, JPushReciver recevier) {
		// Receivers registered for this action get the event under XJSMSG and use its type to tell
		// the cases apart.
		Intent intent = new Intent("com.zennevan.MESSAGE_RECEIVED_ACTION");
		// JPushReceiver is declared in the manifest, which gets no implicit broadcast since API 26.
		intent.setPackage(context.getPackageName());
		intent.putExtra("XJSMSG", recevier);
		context.sendBroadcast(intent);
	}

	/**
	 * These three are created on the first sendNotification and reused later in this receiver
	 * object; remoteViews keeps its texts until they are overwritten.
	 */
	private NotificationManager notificationManager;
	private Bitmap icon;
	private RemoteViews remoteViews; 

	/**
	 * 设置通知
	 */
	@SuppressWarnings("deprecation")
	void sendNotification(Context context, JPushReciver recevier) {
		if (notificationManager == null) {
			notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		if (icon == null) {
			icon = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.logo);
		}
		Intent notifyIntent = null;
		Bundle bu = new Bundle();
		bu.putSerializable("XJSNMSG", recevier);
		// Type 6 opens XJSMessageDetail with ID 1000; every other type opens MainActivity with ID
		// 100. The ID also goes into the extras so the opened screen receives it.
		if (recevier.getType() == 6) {
			notifyIntent = new Intent(context, XJSMessageDetail.class);
			notification_ID = 1000;
			bu.putInt("notification_ID", notification_ID);
		} else {
			notifyIntent = new Intent(context, MainActivity.class);
			notification_ID = 100;
			bu.putInt("notification_ID", notification_ID);
		}
		notifyIntent.putExtras(bu);
		// With request code 0 and FLAG_UPDATE_CURRENT, events aimed at the same activity share one
		// PendingIntent, and the latest event replaces its extras.
		PendingIntent notify_Intent = PendingIntent.getActivity(context, 0,
				notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		if (remoteViews == null) {
			remoteViews = new RemoteViews(
					context.getPackageName(),
					com.zennevan.courier.R.layout.ui_remote_view);
		}
		// An empty content or title falls back to the same default line.
		String content = recevier.getContent();
		remoteViews.setTextViewText(
				com.zennevan.courier.R.id.jpush_content,
				(StringUtil.isEmpty(content) ? "示例配送给你发送了一条通知" : content));
		String title = recevier.getTitle();
		remoteViews.setTextViewText(
				com.zennevan.courier.R.id.jpush_title,
				(StringUtil.isEmpty(title) ? "示例配送给你发送了一条通知" : title));
		remoteViews.setTextViewText(
				com.zennevan.courier.R.id.jpush_time,
				DateUtill.GetNowTime());

		NotificationCompat.Builder build = new NotificationCompat.Builder(
				context);
		String ticker = "示例配送消息";
		// Type 7 gets the new-version ticker and types below 6 get the order ticker; types 6, 8
		// and 9 keep the default.
		if (recevier.getType() == 7) {
			ticker = "新版本通知";
		} else {
			if (recevier.getType() < 6) {
				ticker = "订单通知";
			}
		}
		build.setContent(remoteViews).setLargeIcon(icon)
				.setSmallIcon(R.drawable.logo)
				.setTicker(ticker)
				.setContentInfo("示例配送").setContentIntent(notify_Intent)
				.setAutoCancel(true);
		// 6 is DEFAULT_VIBRATE (2) plus DEFAULT_LIGHTS (4), so no default sound plays; order
		// sounds come from boFangVoide instead.
		Notification notification = build.setDefaults(6).build();
		if (notification != null) {
			// Posting under an ID already showing replaces that notification.
			notificationManager.notify(notification_ID, notification);
		}
	}

	/**
	 * 上传位置
	 * @param order
	 */
	void upLoadLocation(Context context, JPushData order) {
		// Uploads only with a non-empty, unexpired session; the order data is not passed to the
		// call.
		String session = XJSApp.getInstance().getCourierSession();
		if (!XJSApp.getInstance().getIsExpire_time()
				&& !StringUtil.isEmpty(session)) {
			HttpForServer.getInstance().UploadLocaton(context, null);
		}
	}

	/**
	 * 派单
	 * @param order
	 * @param info
	 */
	void assignOrder(Context context, JPushData order, JPushInfo info) {

		try {
			System.out.println("---assignOrder---->>>" + order);
			JPushReciver recevier = new JPushReciver();
			recevier.setType(2);
			// A pushed title or content takes precedence; an empty one falls back to fixed text.
			if (!StringUtil.isEmpty(info.getTitle())) {
				recevier.setTitle(info.getTitle());
			} else {
				recevier.setTitle("新订单");
			}

			if (!StringUtil.isEmpty(info.getContent())) {
				recevier.setContent(info.getContent());
			} else {
				recevier.setContent("您有新的订单，请及时接单");
			}
			recevier.setOrderId(order.getOrder_id());
			// The order ID is set before this check, but only IDs not yet in mList go on. For
			// example, a second assign push for order "42" returns here with no broadcast or
			// notification.
			if (mList != null && mList.contains(order.getOrder_id())) {
				return;
			}

			mList.add(order.getOrder_id());
			// When any of isList, isIndex or isJie is set, the event goes in-app; otherwise it
			// becomes a notification.
			if (Contast.isList || Contast.isIndex || Contast.isJie) {
				YYLogger.e("assignOrder", "新订单");
				sendBroadCast(context, recevier);
			} else {
				sendNotification(context, recevier);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * 追加订单
	 * @param info
	 */
	void appendOrder(Context context, JPushData order, JPushInfo info) {
		try {
			JPushReciver recevier = new JPushReciver();
			// Type 3; unlike assignOrder, repeated IDs are not filtered.
			recevier.setType(3);

			if (!StringUtil.isEmpty(info.getTitle())) {
				recevier.setTitle(info.getTitle());
			} else {
				recevier.setTitle("追加订单");
			}
			if (!StringUtil.isEmpty(info.getContent())) {
				recevier.setContent(info.getContent());
			} else {
				recevier.setContent("您有追加的订单，请及时查看");
			}

			recevier.setOrderId(order.getOrder_id());
			if (Contast.isList || Contast.isIndex || Contast.isJie) {
				YYLogger.e("appendOrder", "追加订单");
				sendBroadCast(context, recevier);
			} else {
				sendNotification(context, recevier);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * 取消订单
	 * @param order
	 * @param info
	 */
	void cancelOrder(Context context, JPushData order, JPushInfo info) {
		try {
			JPushReciver recevier = new JPushReciver();
			// Type 4; it reaches the notification ticker as an order notice because 4 is below 6.
			recevier.setType(4);
			if (!StringUtil.isEmpty(info.getTitle())) {
				recevier.setTitle(info.getTitle());
			} else {
				recevier.setTitle("取消订单");
			}
			if (!StringUtil.isEmpty(info.getContent())) {
				recevier.setContent(info.getContent());
			} else {
				recevier.setContent("您有订单被取消，请及时查看");
			}

			recevier.setOrderId(order.getOrder_id());
			if (Contast.isList || Contast.isIndex || Contast.isJie) {
				YYLogger.e("cancelOrder", "取消订单");
				sendBroadCast(context, recevier);
			} else {
				sendNotification(context, recevier);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * 新订单
	 * @param order
	 * @param info
	 */
	void newOrder(Context context, JPushData order, JPushInfo info) {

		try {
			System.out.println("---newOrder---->>>" + order);
			JPushReciver recevier = new JPushReciver();
			// Type 5, sent without the server call or sound that assign, append and cancel
			// trigger.
			recevier.setType(5);
			if (!StringUtil.isEmpty(info.getTitle())) {
				recevier.setTitle(info.getTitle());
			} else {
				recevier.setTitle("派发订单");
			}
			if (!StringUtil.isEmpty(info.getContent())) {
				recevier.setContent(info.getContent());
			} else {
				recevier.setContent("订单已派发");
			}
			recevier.setOrderId(order.getOrder_id());
			if (Contast.isList || Contast.isIndex || Contast.isJie) {
				YYLogger.e("newOrder", "订单已派发");
				sendBroadCast(context, recevier);
			} else {
				sendNotification(context, recevier);
			}
		} catch (Exception e) {

		}
	}

	// 推送任务操作
	private void orderMessage(Context context, JPushInfo info) {
		try {
			JPushData order = info.getData();
			// Every action except location upload needs data with a non-empty order_id; anything
			// without one is logged and dropped.
			if (order != null && !StringUtil.isEmpty(order.getOrder_id())) {
				// 上传经纬度
				if ("courier_upload_location".equals(info.getAction())) {
					YYLogger.i(Tag, "上传经纬度");
					upLoadLocation(context, order);
				} else {
					// 派单通知
					if ("courier_assign_order".equals(info.getAction())) {
						YYLogger.i(Tag, "派发订单");
						// Assign (code 5) and append (code 8) pass mHandler to the server call;
						// mHandler broadcasts type 9 when it receives FLAG_GET_ORDER_SUCCESS.
						HttpForServer.getInstance().orderAssignSuccess(context,order.getOrder_id(),mHandler,5);
						// The type set on order selects the sound in boFangVoide: 2 and 3 play one
						// clip, 4 the other.
						order.setType(2);
						assignOrder(context, order, info);
						boFangVoide(context, order);
						// Only assign and append increment the shared order count.
						XJSApp.order_count++;
					} else if ("courier_cancel_order".equals(info
							.getAction())) {
						// 取消订单通知
						YYLogger.i(Tag, "取消订单");
						order.setType(4);
						XJSCache.getXJSCache().other2com(
								order.getOrder_id());
						cancelOrder(context, order, info);
						boFangVoide(context, order);
					} else if ("courier_new_order".equals(info.getAction())) {
						// 新订单通知
						YYLogger.i(Tag, "shop_new_order");
						newOrder(context, order, info);
					} else if ("courier_append_order"
							.equals(info.getAction())) {
						YYLogger.i(Tag, "追加订单");
						HttpForServer.getInstance().orderAssignSuccess(context,order.getOrder_id(),mHandler,8);
						order.setType(3);
						appendOrder(context, order, info);
						boFangVoide(context, order);
						XJSApp.order_count++;
					}
				}

			} else {
				YYLogger.i(Tag, "order_id==null");
			}
		} catch (Exception e) {

		}
	}

	// 语音通知
	void boFangVoide(Context context, JPushData order) {
		// Sound plays only when the voice-tip setting is empty or "1".
		String voiceTip = XJSApp.getInstance().getVoiceTip();
		if (StringUtil.isEmpty(voiceTip) || "1".equals(voiceTip)) {
			// 派单和追加订单声音
			if (order.getType() == 2 || order.getType() == 3) {
				if (isBo == false) {
					try {
						// The static player doubles as a busy marker: a new clip starts only when
						// none exists, and the completion listener releases it and clears the
						// field.
						if (mPlayer == null) {
							mPlayer = MediaPlayer.create(context,
									R.raw.newpai);
							mPlayer.start();
							mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {
									mPlayer.release();
									mPlayer = null;
									isBo = !isBo;
								}

							});
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			// 取消订单声音
			if (order.getType() == 4) {
				if (isBo == false) {
					try {
						if (mPlayer == null) {
							mPlayer = MediaPlayer
									.create(context, R.raw.qupai);
							mPlayer.start();
							mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {
									mPlayer.release();
									mPlayer = null;
									isBo = !isBo;
								}

							});
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

	}

	/**
	 * A Handler built with no looper argument binds to the thread that creates the receiver, so
	 * handleMessage runs on that thread.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg != null){
				if(msg.what == Contast.FLAG_GET_ORDER_SUCCESS){
					// Only with a screen flag set is the fetched order's ID broadcast as type 9;
					// otherwise the message is ignored.
					if(Contast.isList || Contast.isIndex || Contast.isJie){
						OrderInfo order = null;
						Bundle info = msg.getData();
						if(info != null&&info.getSerializable("orderinfo")!=null){
							order = (OrderInfo) info.getSerializable("orderinfo");
						}
						JPushReciver recevier = new JPushReciver();
						recevier.setOrderId(order.getOrder_id());
						recevier.setType(9);
						// Uses the context saved by onReceive, since the handler has no context of
						// its own.
						sendBroadCast(context, recevier);
					}
				}
			}
		}};
		
}
