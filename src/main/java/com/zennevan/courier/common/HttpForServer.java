/*
 * Every call builds its payload with body(), except where noted, and sends it through Net, or
 * through Net("fdm") for the branch calls. A Reply subclass turns Net's three outcomes into
 * Handler messages: success, server failure and no network each get a what code chosen per call.
 * Success hands the reply's "data" object to onData, and any exception raised there is reported as
 * parseWhat. NONE suppresses a single message, and a null handler suppresses all of them. login
 * and passwordModify write into XJSApp, and body() reads those values back for every later
 * request.
 */
package com.zennevan.courier.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zennevan.courier.Volley.Net;
import com.zennevan.courier.cache.XJSCache;
import com.zennevan.courier.pojo.AmPmInfo;
import com.zennevan.courier.pojo.CancleInfo;
import com.zennevan.courier.pojo.CourierInfo;
import com.zennevan.courier.pojo.FDMOrerInfo;
import com.zennevan.courier.pojo.ImageInfo;
import com.zennevan.courier.pojo.OrderConfirmInfo;
import com.zennevan.courier.pojo.OrderInfo;
import com.zennevan.courier.pojo.Platform;
import com.zennevan.courier.pojo.RegisterUserInfo;
import com.zennevan.courier.pojo.ShopList;
import com.zennevan.courier.pojo.SortModel;
import com.zennevan.courier.pojo.StatsInfo;
import com.zennevan.courier.pojo.UpdateApp;
import com.zennevan.courier.pojo.push.JPushReciver;
import com.zennevan.courier.pojo.push.LocationInfo;
import com.zennevan.courier.util.AnalyzeCallBack;
import com.zennevan.courier.util.LoadingDialog;
import com.zennevan.courier.util.StringUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps the app's own server calls (api.primary-service.example) and the branch calls of the
 * partner platform ("fdm"). Every request carries courier_id and courier_session, and each call
 * reports back only through the caller's Handler (which may be null), using a what code.
 * A server failure has already been toasted by Net; a failure the caller has no code for is sent
 * as 101 with the server's message in obj.
 */
public class HttpForServer {

	/**
	 * Created lazily by getInstance. The class keeps no other state, and each call builds its own
	 * Net.
	 */
	private static HttpForServer instance;

	/** Marks "send nothing" for a failure the caller doesn't handle. */
	private static final int NONE = Integer.MIN_VALUE;

	private HttpForServer() {};

	public static HttpForServer getInstance() {
		if (instance == null) {
			instance = new HttpForServer();
		}
		return (instance);
	}

	/**
	 * 登录。成功后保存 courier_id、courier_session、session_expire_time、手机号、密码、配送员信息、
	 * is_brancher 和 logic_type，然后发 100；服务器返回失败或无网络时发 -100。
	 */
	public void login(Activity activity, final String phone, final String password, final Handler handler, LoadingDialog loading) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("phone", phone);
			jsonObject.put("password", password);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Built by hand rather than with body(), so the body carries only phone and password and
		// no courier id or session. Server failure and no network both report FLAG_FAILURE.
		new Net().makeJsonHttpRequest(activity, jsonObject.toString(), true, "courier.login", new Reply(handler, Contast.FLAG_FAILURE, Contast.FLAG_FAILURE) {
			@Override
			void onData(JSONObject data) throws Exception {
				CourierInfo info = new Gson().fromJson(data.toString(), CourierInfo.class);
				XJSApp app = XJSApp.getInstance();
				// The courier id comes from the parsed CourierInfo, but the session and its expiry
				// are read from the raw data. If either is missing, the reply is reported as
				// FLAG_FAILURE, and the id already stored stays stored.
				app.setCourierId(info.getCourier_id());
				app.setCourierSession(data.getString("courier_session"));
				app.setSession_expire_time(data.getString("session_expire_time"));
				app.setPhone(phone);
				app.setPassword(password);
				app.setCourierInfo(info);
				app.setIsBrancher(info.getIs_brancher());
				app.setLogic_type(info.getLogic_type());
				// Resets the expire flag held in XJSApp, since a new session has just been stored.
				app.setIsExpire_time(false);
				send(handler, Contast.FLAG_SUCCESS);
			}
		}, loading);
	}

	/** 获取配送员个人信息：1004 obj CourierInfo（同时存入 XJSApp）。 */
	public void getCourierInfo(Activity activity, final Handler handler, LoadingDialog loading) {
		// Data that cannot be read sends JSON_ANALYZE_ERROR rather than the FLAG_ERROR used for
		// server failures.
		request(activity, body(), "courier.get_info", new Reply(handler, Contast.FLAG_ERROR, 404, Contast.JSON_ANALYZE_ERROR) {
			@Override
			void onData(JSONObject data) throws Exception {
				CourierInfo info = new Gson().fromJson(data.toString(), CourierInfo.class);
				XJSApp.getInstance().setCourierInfo(info);
				send(handler, Contast.FLAG_USERINFO, info, 0, 0, null);
			}
		}, loading);
	}

	/** 统计（yyyy-MM-dd，起止同一天）：1001，Bundle "statsinfo" StatsInfo。 */
	public void getStats(Activity activity, String startDate, String endDate, final Handler handler, LoadingDialog loading) {
		request(activity, body("start_date", startDate, "end_date", endDate), "courier.get_stats", new Reply(handler, Contast.FLAG_ERROR, 404, Contast.JSON_ANALYZE_ERROR) {
			@Override
			void onData(JSONObject data) throws Exception {
				Bundle bundle = new Bundle();
				bundle.putSerializable("statsinfo", new Gson().fromJson(data.toString(), StatsInfo.class));
				send(handler, Contast.FLAG_STATS_SUCCESS, null, 0, 0, bundle);
			}
		}, loading);
	}

	/** 开工：1003 obj 按钮文字（is_open_title）。 */
	public void startJob(Activity activity, final Handler handler, LoadingDialog loading) {
		request(activity, body(), "courier.start_job", new Reply(handler, Contast.FLAG_ERROR, 404) {
			@Override
			void onData(JSONObject data) {
				// optString gives an empty string when is_open_title is absent, so such a reply
				// still counts as success.
				send(handler, Contast.FLAG_OPEN_SUCCESS, data.optString("is_open_title"), 0, 0, null);
			}
		}, loading);
	}

	/** 收工：1002 obj 按钮文字（is_open_title）。 */
	public void finishJob(Activity activity, final Handler handler, LoadingDialog loading) {
		request(activity, body(), "courier.finish_job", new Reply(handler, Contast.FLAG_ERROR, 404) {
			@Override
			void onData(JSONObject data) {
				send(handler, Contast.FLAG_CLOSE_SUCCESS, data.optString("is_open_title"), 0, 0, null);
			}
		}, loading);
	}

	/** 服务器时间：100 obj "yyyy-MM-dd HH:mm:ss"。 */
	public void getServerTime(Activity activity, final Handler handler, LoadingDialog loading) {
		// With NONE, a call made without a network sends the caller no message at all.
		request(activity, body(), "courier.get_server_time", new Reply(handler, Contast.FLAG_ERROR, NONE) {
			@Override
			void onData(JSONObject data) throws Exception {
				send(handler, Contast.FLAG_SUCCESS, data.getString("server_time"), 0, 0, null);
			}
		}, loading);
	}

	/** 检查新版本：1099 obj UpdateApp；没有新版本（回复里没有 file）时 1098。 */
	public void UpdateApp(boolean isUpdate, Activity activity, int vCode, String vName, LoadingDialog loading, final Handler handler) {
		// The boolean is sent as the integer 1 or 0.
		request(activity, body("version_code", vCode, "version_name", vName, "is_update", isUpdate ? 1 : 0), "courier.check_update", new Reply(handler, Contast.FLAG_ERROR, NONE) {
			@Override
			void onData(JSONObject data) {
				// An absent or empty file field means there is no newer package. This is reported
				// as DOWNLOAD_ERROR, not as a failure.
				if (StringUtil.isEmpty(data.optString("file"))) {
					send(handler, Contast.DOWNLOAD_ERROR);
				} else {
					send(handler, Contast.FLAG_UPDATEAPP, new Gson().fromJson(data.toString(), UpdateApp.class), 0, 0, null);
				}
			}
		}, loading);
	}

	/** 上传极光推送的 registration id。 */
	public void upLoadPushToken(Context context) {
		// Sent with a bare AnalyzeCallBack and no dialog, so no screen is told the result.
		new Net().makeJsonHttpRequest(context, body("reg_id", XJSApp.getInstance().getRegId(), "platform", "android").toString(), false, "courier.upload_push_token", new AnalyzeCallBack(), null);
	}

	/** 上传打卡照片（base64 jpeg）：1029 成功，1030 失败。 */
	public void uploadHeadImg(Activity activity, String base64_portrait, String sign, final Handler handler, LoadingDialog loading, int type) {
		// sign is sent under the key clock_id. One code, UPLOAD_HEADIMG_FAIL, covers both server
		// failure and no network.
		request(activity, body("courier_portrait", base64_portrait, "clock_id", sign, "type", type), "courier.portrait", new Reply(handler, Contast.UPLOAD_HEADIMG_FAIL, Contast.UPLOAD_HEADIMG_FAIL) {
			@Override
			void onData(JSONObject data) {
				send(handler, Contast.UPLOAD_HEADIMG_SUCCESS);
			}
		}, loading);
	}

	/** 今天的打卡情况：10001 obj AmPmInfo；失败 1031 obj errcode，无网络 105。 */
	public void PunchTheClock(Activity activity, final Handler handler) {
		// Takes no loading dialog, so the check runs without blocking the screen.
		request(activity, body(), "courier.get_clock", new Reply(handler, Contast.COURIER_SIGN_FAIL, Contast.FLAG_NO_NET) {
			@Override
			void onData(JSONObject data) {
				send(handler, 10001, new Gson().fromJson(data.toString(), AmPmInfo.class), 0, 0, null);
			}

			@Override
			public void callFailBack(JSONObject jsonObject, String errcode) {
				// Overrides the default so that obj carries the server's errcode instead of its
				// message. A null errcode becomes an empty string, so receivers can compare it
				// without a null check.
				send(handler, Contast.COURIER_SIGN_FAIL, errcode == null ? "" : errcode, 0, 0, null);
			}
		}, null);
	}

	/** 打卡（百度坐标）：1028 obj 打卡记录 id（clock_id）；失败 1031 obj errcode（51031/51032/51034 为定位问题），无网络 105。 */
	public void courierSign(Activity activity, final Handler handler, LoadingDialog loading, double lat, double lon) {
		request(activity, body("latitude", lat, "longitude", lon), "courier.sign", new Reply(handler, Contast.COURIER_SIGN_FAIL, Contast.FLAG_NO_NET) {
			@Override
			void onData(JSONObject data) throws Exception {
				send(handler, Contast.COURIER_SIGN_SUCCESS, data.getString("clock_id"), 0, 0, null);
			}

			@Override
			public void callFailBack(JSONObject jsonObject, String errcode) {
				send(handler, Contast.COURIER_SIGN_FAIL, errcode == null ? "" : errcode, 0, 0, null);
			}
		}, loading);
	}

	/** 上传当前位置（推送要求时）：成功发 100。 */
	public void UploadLocaton(Context context, final Handler handler) {
		// Uses the static coordinates last stored in XJSApp, turned into strings. Nothing here
		// checks that a location fix has been taken.
		JSONObject jsonObject = body("latitude", "" + XJSApp.latitude, "longitude", "" + XJSApp.longitude);
		// Both failure kinds are NONE, so the caller hears only about success.
		new Net().makeJsonHttpRequest(context, jsonObject.toString(), false, "courier.upload_location", new Reply(handler, NONE, NONE) {
			@Override
			void onData(JSONObject data) {
				send(handler, Contast.FLAG_SUCCESS);
			}
		}, null);
	}

	/** 定位服务定时上传位置。它跑在另一个进程里，所以配送员 id 和 session 取自 info。 */
	public void UploadLocaton2(Context context, LocationInfo info) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("courier_id", info.getId());
			jsonObject.put("courier_session", info.getSession());
			jsonObject.put("latitude", info.getLan());
			jsonObject.put("longitude", info.getLon());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// No handler is involved, so the result of a periodic upload is never reported.
		new Net().makeJsonHttpRequest(context, jsonObject.toString(), false, "courier.upload_location", new AnalyzeCallBack(), null);
	}

	/** 待接单（city）：1100 obj List<OrderInfo>；无网络 105 obj "getCourierOrderList"。 */
	public void getCourierOrderList(Activity activity, final Handler handler, LoadingDialog loading) {
		request(activity, body(), "order.get_assign_list", new Reply(handler, Contast.FLAG_ERROR, NONE) {
			@Override
			void onData(JSONObject data) throws Exception {
				// list() parses data.list with Gson into the given type. A missing list throws,
				// and Reply reports it as FLAG_ERROR.
				send(handler, Contast.FLAG_GET_ASSIGN_SUCCESS, list(data, new TypeToken<List<OrderInfo>>() {}.getType()), 0, 0, null);
			}

			@Override
			public void callNoNetBack() {
				// obj names the call, so a screen that sends several requests can tell which one
				// had no network.
				send(handler, Contast.FLAG_NO_NET, "getCourierOrderList", 0, 0, null);
			}
		}, loading);
	}

	/** 可接单的商家（school）：1005 obj List<ShopList>。 */
	public void ShopGetList(Activity activity, final Handler handler, LoadingDialog loading) {
		request(activity, body(), "order.get_shop_list", new Reply(handler, Contast.FLAG_ERROR, Contast.FLAG_FAILURE) {
			@Override
			void onData(JSONObject data) throws Exception {
				send(handler, Contast.GET_SHOP_LIST_SUCCESS, list(data, new TypeToken<List<ShopList>>() {}.getType()), 0, 0, null);
			}
		}, loading);
	}

	/** 取消指派：1008 成功 / 1009 失败，Bundle long "order_id"，arg1 = position；返回数据异常 9999。 */
	public void cancelOrder(Activity activity, final String order_id, final int position, final Handler handler, LoadingDialog loading) {
		final Bundle bundle = new Bundle();
		// The Bundle is built up front because both success and server failure return it. A
		// non-numeric id is stored as 0 by toLong.
		bundle.putLong("order_id", toLong(order_id));
		request(activity, body("order_id", order_id), "order.cancel_assign", new Reply(handler, Contast.ORDER_CANCEL_FAIL, Contast.FLAG_FAILURE) {
			@Override
			void onData(JSONObject data) {
				send(handler, Contast.ORDER_CANCEL_SUCCESS, null, position, 0, bundle);
			}

			@Override
			public void callFailBack(JSONObject jsonObject, String errcode) {
				// With no reply object, the caller gets JSON_ANALYZE_ERROR. obj holds the method
				// name, and the id goes under "id" rather than "order_id".
				if (jsonObject == null) {
					Bundle b = new Bundle();
					b.putLong("id", toLong(order_id));
					send(handler, Contast.JSON_ANALYZE_ERROR, "order.cancel_assign", position, 0, b);
				} else {
					send(handler, Contast.ORDER_CANCEL_FAIL, message(jsonObject), position, 0, bundle);
				}
			}
		}, loading);
	}

	/**
	 * 接单：1006 Bundle long[] "order_ids"，arg1 = position。失败 1007：obj 服务器提示，Bundle
	 * ParcelableArrayList "info"（各单当前状态，回复里没有时按请求的单号给出）和 long "id"；返回数据异常 9999。
	 */
	public void orderConfirm(Activity activity, final List<Long> order_ids, final int position, final Handler handler, LoadingDialog loading) {
		// The ids are copied once into a primitive array, which serves both the JSON body and the
		// Bundles. A null element throws on unboxing before any request is sent.
		final long[] ids = new long[order_ids.size()];
		JSONArray array = new JSONArray();
		for (int i = 0; i < ids.length; i++) {
			ids[i] = order_ids.get(i);
			array.put(ids[i]);
		}
		request(activity, body("order_ids", array), "order.confirm", new Reply(handler, Contast.ORDER_CONFIRM_FAIL, Contast.FLAG_FAILURE) {
			@Override
			void onData(JSONObject data) {
				Bundle bundle = new Bundle();
				bundle.putLongArray("order_ids", ids);
				send(handler, Contast.ORDER_CONFIRM_SUCCES, null, position, 0, bundle);
			}

			@Override
			public void callFailBack(JSONObject jsonObject, String errcode) {
				Bundle bundle = new Bundle();
				// Only the first id is reported as "id". An empty request reports 0.
				bundle.putLong("id", ids.length > 0 ? ids[0] : 0);
				if (jsonObject == null) {
					send(handler, Contast.JSON_ANALYZE_ERROR, "order.confirm", position, 0, bundle);
					return;
				}
				ArrayList<OrderConfirmInfo> info = null;
				try {
					// A failure reply may carry per-order states in data.list. A missing or
					// malformed list is logged and falls through to the fallback below.
					info = list(jsonObject.getJSONObject("data"), new TypeToken<ArrayList<OrderConfirmInfo>>() {}.getType());
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The fallback builds one entry per requested id, each titled with the server's
				// message. For example, ids 7 and 9 give two entries with the same title.
				if (info == null || info.isEmpty()) {
					info = new ArrayList<OrderConfirmInfo>();
					for (long id : ids) {
						OrderConfirmInfo one = new OrderConfirmInfo();
						one.setOrder_id("" + id);
						one.setOrder_status_title(message(jsonObject));
						info.add(one);
					}
				}
				bundle.putParcelableArrayList("info", info);
				send(handler, Contast.ORDER_CONFIRM_FAIL, message(jsonObject), position, 0, bundle);
			}
		}, loading);
	}

	/**
	 * 取被指派（推送 type 5 指派、8 追加，扫码领单 5，手动 0）的订单：1112 Bundle "orderinfo"。订单按状态存入
	 * XJSCache（10 new_order，20 pending_delivery，30 delivery，其余 completed），推送测试页的计数也在这里记。
	 */
	public void orderAssignSuccess(Context context, final String order_id, final Handler handler, int type) {
		// Takes a Context rather than an Activity, and no dialog, so the request goes straight to
		// Net with false.
		new Net().makeJsonHttpRequest(context, body("order_id", order_id, "type", type).toString(), false, "order.assign_success", new Reply(handler, Contast.FLAG_ERROR, NONE) {
			@Override
			void onData(JSONObject data) {
				OrderInfo order = new Gson().fromJson(data.toString(), OrderInfo.class);
				int status = order.getOrder_status();
				// Chooses the cache bucket by status: 10, 20 and 30 have their own keys, and any
				// other status, such as 40, goes to completed.
				XJSCache.Keys key = status == 10 ? XJSCache.Keys.new_order : status == 20 ? XJSCache.Keys.pending_delivery
						: status == 30 ? XJSCache.Keys.delivery : XJSCache.Keys.completed;
				XJSCache.getXJSCache().put(key.toString(), order);
				// The test counters change only while XJSApp.isGet is set. The contains check
				// lists each id once, but the visible count still rises when an id repeats.
				if (XJSApp.isGet) {
					XJSApp.order_count_visible++;
					XJSApp.test_orderId = order_id;
					if (!XJSApp.test_orders.contains(order_id)) {
						XJSApp.test_orders.add(order_id);
					}
				}
				Bundle bundle = new Bundle();
				bundle.putSerializable("orderinfo", order);
				send(handler, Contast.FLAG_GET_ORDER_SUCCESS, null, 0, 0, bundle);
			}
		}, null);
	}

	/** 订单详情：1112 Bundle "orderinfo"。 */
	public void getOrder(Activity activity, String order_id, final Handler handler, LoadingDialog loading) {
		request(activity, body("order_id", order_id), "order.get_detail", new Reply(handler, Contast.FLAG_ERROR, NONE) {
			@Override
			void onData(JSONObject data) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("orderinfo", new Gson().fromJson(data.toString(), OrderInfo.class));
				send(handler, Contast.FLAG_GET_ORDER_SUCCESS, null, 0, 0, bundle);
			}
		}, loading);
	}

	/** 修改平台单的收货信息（金额、时间可为空）：1000 / 1001，obj 提示文字。 */
	public void orderEdit(Activity activity, String order_id, String address, String phone, String money, String time, final Handler handler, LoadingDialog loading, double lat, double lng) {
		JSONObject jsonObject = body("order_id", order_id, "address", address, "receive_phone", phone, "money", money, "time", time, "latitude", lat, "longitude", lng);
		// callSuccessBack is overridden directly, so the data is never parsed and any success
		// reply sends the fixed saved text.
		request(activity, jsonObject, "order.edit_receiver", new Reply(handler, Contast.FLAG_STATS_SUCCESS, NONE) {
			@Override
			public void callSuccessBack(JSONObject jsonObject) {
				send(handler, Contast.RESSUCCESS, "保存成功", 0, 0, null);
			}

			@Override
			public void callNoNetBack() {
				send(handler, Contast.FLAG_STATS_SUCCESS, "保存失败", 0, 0, null);
			}
		}, loading);
	}

	/** 拒收理由列表：100 obj List<CancleInfo>。 */
	public void rejectType(Activity activity, final Handler handler, LoadingDialog loading) {
		request(activity, body(), "order.get_reject_types", new Reply(handler, Contast.FLAG_ERROR, NONE) {
			@Override
			void onData(JSONObject data) throws Exception {
				send(handler, Contast.FLAG_SUCCESS, list(data, new TypeToken<List<CancleInfo>>() {}.getType()), 0, 0, null);
			}
		}, loading);
	}

	/** 拒收（reason 可为 null）：1002 成功，1001 失败。 */
	public void rejectReason(Activity activity, final Handler handler, LoadingDialog loading, String order_id, int reject_type, String reason) {
		// org.json's put removes the key when the value is null, so a null reason is simply left
		// out of the body.
		request(activity, body("order_id", order_id, "reject_type", reject_type, "reason", reason), "order.reject", new Reply(handler, Contast.FLAG_STATS_SUCCESS, Contast.FLAG_STATS_SUCCESS) {
			@Override
			public void callSuccessBack(JSONObject jsonObject) {
				send(handler, Contast.FLAG_CLOSE_SUCCESS, message(jsonObject), 0, 0, null);
			}
		}, loading);
	}

	/** 开始配送（20→30）：1115 / 101，Bundle long "id"，arg1 = position。 */
	public void startSendOrder(Activity activity, final long order_id, String latitude, String longitude, String address, final int position, final Handler handler, LoadingDialog loading) {
		JSONObject jsonObject = body("order_id", order_id, "latitude", latitude, "longitude", longitude, "address", address);
		// OrderReply carries the id and the list position back with both success and failure, so
		// the caller can update the right row.
		request(activity, jsonObject, "order.start_delivery", new OrderReply(handler, order_id, position, Contast.DELIVERY_SUCCESS), loading);
	}

	/** 送达（30→40）：1116 / 101，Bundle long "id"，arg1 = position。 */
	public void submitOrderStatus(Activity activity, final Handler handler, final int position, final long order_id, String address, LoadingDialog loading) {
		request(activity, body("order_id", order_id, "address", address), "order.finish_delivery", new OrderReply(handler, order_id, position, Contast.FLAG_SUMBIT_ORDER_STATUS), loading);
	}

	/**
	 * 订单列表，orderStatus "20"、"30" 或 "40,99,98"：100 obj List<OrderInfo>，arg1 = 总页数，arg2 = 请求的状态
	 * （20、30、40），Bundle int "pageNo"（请求的页）和 "total"；失败 102，无网络 -100。
	 */
	public void getOrderList(Activity activity, String orderStatus, int order_logic_type, final int page, String gt_order_id, final Handler handler, LoadingDialog loading) {
		// Only the first status in the comma list is returned in arg2; for example, "40,99,98"
		// gives 40. A non-numeric first part gives 0.
		final int status = (int) toLong(orderStatus.split(",")[0]);
		JSONObject jsonObject = body("order_status", orderStatus, "order_logic_type", order_logic_type, "page", page, "gt_order_id", gt_order_id);
		request(activity, jsonObject, "order.get_list", new Reply(handler, Contast.FLAG_ERROR_PARSE, Contast.FLAG_FAILURE) {
			@Override
			void onData(JSONObject data) throws Exception {
				Bundle bundle = new Bundle();
				bundle.putInt("pageNo", page);
				// total and pages are both required. If either is missing, the whole reply is
				// reported as FLAG_ERROR_PARSE.
				bundle.putInt("total", data.getInt("total"));
				send(handler, Contast.FLAG_SUCCESS, list(data, new TypeToken<List<OrderInfo>>() {}.getType()), data.getInt("pages"), status, bundle);
			}
		}, loading);
	}

	/** 某商家的订单，每页 10 条，gt_order_id 为上一页最后一单：1018 obj List<OrderInfo>，arg1 = 总页数。 */
	public void getOrderListBy10(Activity activity, String shop_id, int page, long gt_order_id, final Handler handler, LoadingDialog loading) {
		// The page size is fixed at 10. gt_order_id tells the server where the previous page
		// ended.
		request(activity, body("shop_id", shop_id, "page", page, "page_size", 10, "gt_order_id", gt_order_id), "order.get_shop_orders", new Reply(handler, Contast.FLAG_ERROR_PARSE, Contast.FLAG_FAILURE) {
			@Override
			void onData(JSONObject data) throws Exception {
				send(handler, Contast.GET_ORDER_LIST_BY_10, list(data, new TypeToken<List<OrderInfo>>() {}.getType()), data.getInt("pages"), 0, null);
			}
		}, loading);
	}

	/** 待派单（school）：1114 obj List<OrderInfo>，arg1 = 总页数；失败 1026，无网络 105 arg1 = 400。 */
	public void getWaitOrderList(Activity activity, String serial_number, int is_collect, String order_status, String tail_number, String platform_id, int order_logic_type, int page, final Handler handler, LoadingDialog loading) {
		JSONObject jsonObject = body("serial_number", serial_number, "is_collect", is_collect, "order_status", order_status, "tail_number", tail_number,
				"platform_id", platform_id, "order_logic_type", order_logic_type, "page", page);
		request(activity, jsonObject, "order.get_wait_list", new Reply(handler, Contast.GET_WAIT_ORDER_LIST_FAIL, NONE) {
			@Override
			void onData(JSONObject data) throws Exception {
				send(handler, Contast.GET_WAIT_ORDER_LIST_SUCCESS, list(data, new TypeToken<List<OrderInfo>>() {}.getType()), data.getInt("pages"), 0, null);
			}

			@Override
			public void callNoNetBack() {
				// obj names the call and arg1 is 400, which sets this no-network message apart
				// from those of other calls.
				send(handler, Contast.FLAG_NO_NET, "getWaitOrderList", 400, 0, null);
			}
		}, loading);
	}

	/** 平台列表：1113 obj List<Platform>。 */
	public void getPlatformList(Activity activity, Handler handler, LoadingDialog loading) {
		// Delegates with type 0. The scan screen calls getPlatformListByQR with type 1.
		getPlatformListByQR(activity, 0, handler, loading);
	}

	/** 扫码页的平台列表（type 1）：1113 obj List<Platform>。 */
	public void getPlatformListByQR(Activity activity, int type, final Handler handler, LoadingDialog loading) {
		request(activity, body("type", type), "order.get_platforms", new Reply(handler, Contast.FLAG_ERROR, NONE) {
			@Override
			void onData(JSONObject data) throws Exception {
				send(handler, Contast.PLATFORMSUCCESS, list(data, new TypeToken<ArrayList<Platform>>() {}.getType()), 0, 0, null);
			}
		}, loading);
	}

	/**
	 * 平台单查询（gt_order_id 第一页为 ""）：1027 obj List<OrderInfo>，arg1 = 总页数，arg2 = 总单数，
	 * Bundle int "surplus_count"（剩余单数）；返回数据异常 9999。
	 */
	public void getPlatformOrderList(Activity activity, String platform_id, String from_name, String address, String from_phone, String receive_phone, String gt_order_id, int page_no, final Handler handler, LoadingDialog loading) {
		JSONObject jsonObject = body("platform_id", platform_id, "from_name", from_name, "address", address, "from_phone", from_phone,
				"receive_phone", receive_phone, "gt_order_id", gt_order_id, "page", page_no);
		// surplus_count is optional and becomes 0 when absent. pages and total are required, and a
		// missing one sends JSON_ANALYZE_ERROR.
		request(activity, jsonObject, "order.get_platform_orders", new Reply(handler, Contast.FLAG_ERROR, NONE, Contast.JSON_ANALYZE_ERROR) {
			@Override
			void onData(JSONObject data) throws Exception {
				Bundle bundle = new Bundle();
				bundle.putInt("surplus_count", data.optInt("surplus_count"));
				send(handler, Contast.GET_PLATFORM_LIST_SUCCESS, list(data, new TypeToken<List<OrderInfo>>() {}.getType()), data.getInt("pages"), data.getInt("total"), bundle);
			}
		}, loading);
	}

	/** 按平台单号查单：1021 obj OrderInfo；失败 1023，无网络 105。 */
	public void getPlatformOrder(Activity activity, String platform_id, String platform_sn, final Handler handler, LoadingDialog loading) {
		// A server failure sends GET_PLATFORM_ORDER_FAIL with the server's message in obj.
		request(activity, body("platform_id", platform_id, "platform_sn", platform_sn), "order.get_platform_order", new Reply(handler, Contast.GET_PLATFORM_ORDER_FAIL, Contast.FLAG_NO_NET) {
			@Override
			void onData(JSONObject data) {
				send(handler, Contast.GET_PLATFORM_ORDER_SUCCESS, new Gson().fromJson(data.toString(), OrderInfo.class), 0, 0, null);
			}
		}, loading);
	}

	/** 领取平台单：1022 obj 新订单的 order_id；失败 1024，无网络 105。 */
	public void addPlatformOrder(Activity activity, String platform_id, String platform_sn, final Handler handler, LoadingDialog loading) {
		request(activity, body("platform_id", platform_id, "platform_sn", platform_sn), "order.add_platform_order", new Reply(handler, Contast.ADD_PLATFORM_ORDER_FAIL, Contast.FLAG_NO_NET) {
			@Override
			void onData(JSONObject data) throws Exception {
				send(handler, Contast.ADD_PLATFORM_ORDER_SUCCESS, data.getString("order_id"), 0, 0, null);
			}
		}, loading);
	}

	/** 消息列表：1020 obj List<JPushReciver>，arg1 = 总页数；失败 1025，无网络 105。 */
	public void getMessageInfoList(Activity activity, int page_no, final Handler handler, LoadingDialog loading) {
		request(activity, body("page", page_no), "message.get_list", new Reply(handler, Contast.GET_MESSAGELIST_FAIL, Contast.FLAG_NO_NET) {
			@Override
			void onData(JSONObject data) throws Exception {
				send(handler, Contast.GET_MESSAGELIST_SUCCESS, list(data, new TypeToken<List<JPushReciver>>() {}.getType()), data.getInt("pages"), 0, null);
			}
		}, loading);
	}

	/** 一条消息：1019 obj JPushReciver。 */
	public void getMessageInfo(Activity activity, String message_id, final Handler handler, LoadingDialog loading) {
		request(activity, body("message_id", message_id), "message.get_detail", new Reply(handler, Contast.FLAG_ERROR, NONE) {
			@Override
			void onData(JSONObject data) {
				send(handler, Contast.GET_MESSAGE_SUCCESS, new Gson().fromJson(data.toString(), JPushReciver.class), 0, 0, null);
			}
		}, loading);
	}

	/** 意见反馈（type 1 实名，2 匿名）：1100 成功，1101 失败。 */
	public void prosecute(Activity activity, String content, int type, final Handler handler, LoadingDialog loading) {
		request(activity, body("content", content, "type", type), "courier.feedback", new Reply(handler, Contast.FLAG_PROSECUTE_FAIL, NONE) {
			@Override
			void onData(JSONObject data) {
				send(handler, Contast.FLAG_PROSECUTE_SUCCESS);
			}
		}, loading);
	}

	/** 图片验证码：1011 obj ImageInfo。 */
	public void getcaptchaImage(Activity activity, int width, int height, LoadingDialog loading, final Handler handler) {
		request(activity, body("width", width, "height", height), "courier.captcha_image", new Reply(handler, Contast.FLAG_ERROR, NONE) {
			@Override
			void onData(JSONObject data) {
				send(handler, Contast.FLAG_GET_IMAGE_SUCCESS, new Gson().fromJson(data.toString(), ImageInfo.class), 0, 0, null);
			}
		}, loading);
	}

	/** 校验图片验证码并发短信验证码：1012，Bundle String "captcha_key"（短信的 key）和 "phone_number"。 */
	public void authCaptcha(Activity activity, final String phone, String captcha_key, String captcha_content, LoadingDialog loading, final Handler handler) {
		request(activity, body("phone", phone, "captcha_key", captcha_key, "captcha_content", captcha_content), "courier.send_sms", new Reply(handler, Contast.FLAG_ERROR, NONE) {
			@Override
			void onData(JSONObject data) throws Exception {
				Bundle bundle = new Bundle();
				// The key is taken from the reply, not from the captcha_key the caller sent. The
				// phone is put in the Bundle beside it so the next step receives both together.
				bundle.putString("captcha_key", data.getString("captcha_key"));
				bundle.putString("phone_number", phone);
				send(handler, Contast.FLAG_AUTH_CODE_SUCCESS, null, 0, 0, bundle);
			}
		}, loading);
	}

	/** 忘记密码，用短信验证码重设：1014。 */
	public void passwordForget(Activity activity, String phone, String captcha_key, String captcha_content, String new_password, String repeat_password, LoadingDialog loading, final Handler handler) {
		JSONObject jsonObject = body("phone", phone, "captcha_key", captcha_key, "captcha_content", captcha_content, "new_password", new_password, "repeat_password", repeat_password);
		request(activity, jsonObject, "courier.password_forget", new Reply(handler, Contast.FLAG_ERROR, NONE) {
			@Override
			void onData(JSONObject data) {
				send(handler, Contast.FLAG_PASS_SUCCESS);
			}
		}, loading);
	}

	/** 修改密码：100（新密码也存入 XJSApp，供自动重新登录用）；101 obj 服务器提示。 */
	public void passwordModify(Activity activity, String old_password, final String new_password, String repeat_password, LoadingDialog loading, final Handler handler) {
		request(activity, body("old_password", old_password, "new_password", new_password, "repeat_password", repeat_password), "courier.password_modify", new Reply(handler, Contast.FLAG_ERROR, NONE) {
			@Override
			void onData(JSONObject data) {
				// The password is stored only after the server accepts the change, so a rejected
				// change keeps the old saved password.
				XJSApp.getInstance().setPassword(new_password);
				send(handler, Contast.FLAG_SUCCESS);
			}
		}, loading);
	}

	/** 换绑手机，原手机和新手机各一个短信验证码：100。 */
	public void modifyPhone(Activity activity, String phone, String captcha_key, String captcha_content, String new_phone, String new_captcha_key, String new_captcha_content, final Handler handler, LoadingDialog loading) {
		JSONObject jsonObject = body("phone", phone, "captcha_key", captcha_key, "captcha_content", captcha_content, "new_phone", new_phone,
				"new_captcha_key", new_captcha_key, "new_captcha_content", new_captcha_content);
		request(activity, jsonObject, "courier.modify_phone", new Reply(handler, Contast.FLAG_ERROR, NONE) {
			@Override
			void onData(JSONObject data) {
				send(handler, Contast.FLAG_SUCCESS);
			}
		}, loading);
	}

	/** 注册第二步，校验短信验证码：1014。 */
	public void validCaptcha(Activity activity, String phone, String captcha_key, String captcha_content, LoadingDialog loading, final Handler handler) {
		request(activity, body("phone", phone, "captcha_key", captcha_key, "captcha_content", captcha_content), "courier.check_sms", new Reply(handler, Contast.FLAG_ERROR, NONE) {
			@Override
			void onData(JSONObject data) {
				send(handler, Contast.FLAG_PASS_SUCCESS);
			}
		}, loading);
	}

	/** 注册配送员（RegisterUserInfo 的各项原样发送）：100。 */
	public void addCourier(Activity activity, RegisterUserInfo registerUserInfo, final Handler handler, LoadingDialog loading) {
		JSONObject jsonObject;
		try {
			// Gson's field names become the JSON keys. body() is not used, so no courier id or
			// session is added. If the conversion fails, the request goes out with an empty
			// object.
			jsonObject = new JSONObject(new Gson().toJson(registerUserInfo));
		} catch (JSONException e) {
			e.printStackTrace();
			jsonObject = new JSONObject();
		}
		request(activity, jsonObject, "courier.register", new Reply(handler, Contast.FLAG_ERROR, NONE) {
			@Override
			void onData(JSONObject data) {
				send(handler, Contast.FLAG_SUCCESS);
			}
		}, loading);
	}

	/** 飞到门：网点待接单（flag 1），1103 obj List<FDMOrerInfo>，arg1 和 arg2 都是总页数，Bundle int "total"；失败 1104。 */
	public void getFDMOrderList(Activity activity, String branch_id, int page, int flag, final Handler handler) {
		// Branch calls go through fdm() and show no loading dialog.
		fdm(activity, body("branch_id", branch_id, "page", page, "flag", flag), "courier.get_branch_order_list", new Reply(handler, Contast.GET_FDMORDERLIST_FAIL, Contast.FLAG_FAILURE) {
			@Override
			void onData(JSONObject data) throws Exception {
				Bundle bundle = new Bundle();
				bundle.putInt("total", data.optInt("total"));
				int pages = data.getInt("pages");
				// pages is sent in both arg1 and arg2, so the receiver can read either one.
				send(handler, Contast.GET_FDMORDERLIST_SUCCESS, list(data, new TypeToken<List<FDMOrerInfo>>() {}.getType()), pages, pages, bundle);
			}
		}, null);
	}

	/** 飞到门：确认接单，2003。 */
	public void fdmConfirmOrder(Activity activity, String order_branch_id, final Handler handler) {
		// Both failure kinds are NONE, so only success reaches the handler.
		fdm(activity, body("order_branch_id", order_branch_id), "courier.confirm_branch_order", new Reply(handler, NONE, NONE) {
			@Override
			void onData(JSONObject data) {
				send(handler, Contast.FDM_RECEIVE_SUCCESS);
			}
		}, null);
	}

	/** 飞到门：取消（网点负责人，2001）或拒单（配送员，2016）。 */
	public void cancelFdmOrder(Activity activity, String order_branch_id, final Handler handler) {
		fdm(activity, body("order_branch_id", order_branch_id), "courier.refuse_branch_order", new Reply(handler, NONE, NONE) {
			@Override
			void onData(JSONObject data) {
				// The success code depends on the stored brancher flag, compared as the string
				// "1".
				send(handler, "1".equals(XJSApp.getInstance().getIs_Brancher()) ? Contast.FDM_DELETE_SUCCESS : Contast.FDM_REFUSEORDER_SUCCESS);
			}
		}, null);
	}

	/** 飞到门：分单列表。type 2 待分配 → 2011，arg2 = 总单数；type 1 已分配 → 2012，arg2 = 总页数；失败 2013。 */
	public void getDistributionList(Activity activity, final int type, int page, final Handler handler) {
		fdm(activity, body("type", type, "page", page), "courier.get_distribution_list", new Reply(handler, Contast.FDM_GETDISTRIBUATE_FAIL, Contast.FLAG_FAILURE) {
			@Override
			void onData(JSONObject data) throws Exception {
				List<FDMOrerInfo> list = list(data, new TypeToken<List<FDMOrerInfo>>() {}.getType());
				// Type 2 reports the total count in arg2, and any other type reports the page
				// count. Either field missing from data is a parse failure, sent as
				// FDM_GETDISTRIBUATE_FAIL.
				if (type == 2) {
					send(handler, Contast.FDM_GETDISTRIBUATE_SUCCESS, list, 0, data.getInt("total"), null);
				} else {
					send(handler, Contast.FDM_GETDISTRIBUTION_SUCCESS, list, 0, data.getInt("pages"), null);
				}
			}
		}, null);
	}

	/** 飞到门：网点的配送员，2009 obj List<SortModel>，arg2 = 总页数。 */
	public void getCourierist(Activity activity, int page, final Handler handler) {
		fdm(activity, body("page", page), "courier.get_branch_couriers", new Reply(handler, Contast.FLAG_ERROR, Contast.FLAG_FAILURE) {
			@Override
			void onData(JSONObject data) throws Exception {
				send(handler, Contast.FDM_GETCOURIERLIST_SUCCESS, list(data, new TypeToken<List<SortModel>>() {}.getType()), 0, data.getInt("pages"), null);
			}
		}, null);
	}

	/** 飞到门：把订单分配（或重新分配）给配送员 courier_id：2010；失败 2006。 */
	public void distributionOrder(Activity activity, String courier_id, String order_branch_id, final Handler handler, LoadingDialog loading) {
		fdm(activity, body("to_courier_id", courier_id, "order_branch_id", order_branch_id), "courier.distribute_order", new Reply(handler, Contast.FDM_DISTRIBUTE_FAIL, NONE) {
			@Override
			void onData(JSONObject data) {
				send(handler, Contast.FDM_DISTRIBUATE_SUCCESS);
			}
		}, loading);
	}

	/** 飞到门：扫订单二维码交接：2014；失败 2015，无网络 105。 */
	public void transferOrder(Activity activity, String order_id, final Handler handler) {
		fdm(activity, body("order_id", order_id), "courier.transfer_order", new Reply(handler, Contast.FDM_TRANSFERORDER_FAIL, Contast.FLAG_NO_NET) {
			@Override
			void onData(JSONObject data) {
				send(handler, Contast.FDM_TRANSFERORDER_SUCCESS);
			}
		}, null);
	}

	/** The request payload: courier_id, courier_session, then the given key/value pairs. */
	private JSONObject body(Object... keyValues) {
		JSONObject jsonObject = new JSONObject();
		try {
			// Read when each request is built, so requests sent after a new login carry the new id
			// and session.
			jsonObject.put("courier_id", XJSApp.getInstance().getCourierId());
			jsonObject.put("courier_session", XJSApp.getInstance().getCourierSession());
			// Arguments are read in key, value pairs, and a trailing odd item is ignored. A
			// non-String key throws ClassCastException, which is not caught here. A null value is
			// dropped by put, so optional arguments passed as null never reach the server.
			for (int i = 0; i + 1 < keyValues.length; i += 2) {
				jsonObject.put((String) keyValues[i], keyValues[i + 1]);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	private void request(Activity activity, JSONObject jsonObject, String method, AnalyzeCallBack callBack, LoadingDialog loading) {
		new Net().makeJsonHttpRequest(activity, jsonObject.toString(), true, method, callBack, loading);
	}

	private void fdm(Activity activity, JSONObject jsonObject, String method, AnalyzeCallBack callBack, LoadingDialog loading) {
		// Works like request(), but goes through a Net built with "fdm" for the branch platform.
		new Net("fdm").makeJsonHttpRequest(activity, jsonObject.toString(), true, method, callBack, loading);
	}

	private static <T> T list(JSONObject data, Type type) throws JSONException {
		// Reads data.list and lets Gson build the target type. A missing or non-array list throws
		// JSONException, which Reply turns into parseWhat.
		return new Gson().fromJson(data.getJSONArray("list").toString(), type);
	}

	private static long toLong(String s) {
		try {
			// The input is trimmed, so " 12 " parses as 12. Null, empty or non-numeric input gives
			// 0 instead of throwing.
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	private static String message(JSONObject jsonObject) {
		// Returns a fixed text for a null reply and an empty string when message is absent, so obj
		// is never null.
		return jsonObject == null ? "返回数据异常" : jsonObject.optString("message");
	}

	private static void send(Handler handler, int what) {
		send(handler, what, null, 0, 0, null);
	}

	private static void send(Handler handler, int what, Object obj, int arg1, int arg2, Bundle data) {
		// The one guard for every message: a null handler or a NONE code drops it, so each call
		// can ignore the outcomes it does not handle.
		if (handler == null || what == NONE) {
			return;
		}
		// The message comes from Android's pool. The Bundle is attached only when one is given, so
		// receivers must allow for it being absent.
		Message msg = handler.obtainMessage(what, arg1, arg2, obj);
		if (data != null) {
			msg.setData(data);
		}
		handler.sendMessage(msg);
	}

	/**
	 * A reply to one request: onData gets the reply's data; a server failure sends failWhat with
	 * the server's message in obj, no network sends noNetWhat, and data that can't be read sends
	 * parseWhat (failWhat unless given).
	 */
	private abstract static class Reply extends AnalyzeCallBack {
		final Handler handler;
		final int failWhat, noNetWhat, parseWhat;

		Reply(Handler handler, int failWhat, int noNetWhat) {
			// parseWhat defaults to failWhat, so most calls report unreadable data the same way as
			// a server failure.
			this(handler, failWhat, noNetWhat, failWhat);
		}

		Reply(Handler handler, int failWhat, int noNetWhat, int parseWhat) {
			this.handler = handler;
			this.failWhat = failWhat;
			this.noNetWhat = noNetWhat;
			this.parseWhat = parseWhat;
		}

		/**
		 * The default does nothing, so a Reply without onData still turns failure and no-network
		 * into messages.
		 */
		void onData(JSONObject data) throws Exception {
		}

		@Override
		public void callSuccessBack(JSONObject jsonObject) {
			try {
				// Catches any exception from reading "data" or from the subclass's onData,
				// including Gson errors and missing fields, and sends parseWhat with the fixed
				// text. Anything onData set before the exception stays set.
				onData(jsonObject.getJSONObject("data"));
			} catch (Exception e) {
				e.printStackTrace();
				send(handler, parseWhat, message(null), 0, 0, null);
			}
		}

		@Override
		public void callFailBack(JSONObject jsonObject, String errcode) {
			// obj is the server's message. errcode is ignored unless a subclass overrides this
			// method.
			send(handler, failWhat, message(jsonObject), 0, 0, null);
		}

		@Override
		public void callNoNetBack() {
			send(handler, noNetWhat);
		}
	}

	/** Start / finish delivery: success or 101, both with Bundle long "id" and arg1 = position. */
	private static class OrderReply extends Reply {
		/**
		 * Filled once in the constructor and sent with both success and server failure, so both
		 * carry the same id.
		 */
		final Bundle bundle = new Bundle();
		final int position, successWhat;

		OrderReply(Handler handler, long order_id, int position, int successWhat) {
			// No network sends FLAG_FAILURE without the Bundle or the position, because
			// callNoNetBack is not overridden.
			super(handler, Contast.FLAG_ERROR, Contast.FLAG_FAILURE);
			bundle.putLong("id", order_id);
			this.position = position;
			this.successWhat = successWhat;
		}

		@Override
		public void callSuccessBack(JSONObject jsonObject) {
			// Ignores the reply body entirely, so success needs no data field.
			send(handler, successWhat, null, position, 0, bundle);
		}

		@Override
		public void callFailBack(JSONObject jsonObject, String errcode) {
			// A server failure always uses FLAG_ERROR and carries the message, the position and
			// the id.
			send(handler, Contast.FLAG_ERROR, message(jsonObject), position, 0, bundle);
		}
	}
}
