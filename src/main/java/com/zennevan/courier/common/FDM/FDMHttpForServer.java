/*
 * Wraps the courier's FDM order calls to the server and reports each outcome to the caller's
 * Handler as an Android Message. Each public method builds a JSON body holding courier_id and
 * courier_session from XJSApp, plus its own fields, and sends it through a new Net("fdm") request
 * naming a server method such as "courier.refuse_order". An AnalyzeCallBack subclass then turns
 * success, server failure or no network into a Message whose what code the caller's Handler must
 * know. Where a position (or flag) is given to the callback's constructor, it comes back through
 * getPosition() in msg.arg1, so the Handler can tell which item the reply is for.
 */
package com.zennevan.courier.common.FDM;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.gson.reflect.TypeToken;
import com.zennevan.courier.Volley.Net;
import com.zennevan.courier.common.Contast;
import com.zennevan.courier.common.XJSApp;
import com.zennevan.courier.pojo.FdmInfo;
import com.zennevan.courier.pojo.FdmItem;
import com.zennevan.courier.pojo.FdmPhoneList;
import com.zennevan.courier.util.AnalyzeCallBack;
import com.zennevan.courier.util.JsonUtils;
import com.zennevan.courier.util.LoadingDialog;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared instance serves every caller, and the methods keep no state between requests, so
 * calls may overlap.
 */
public class FDMHttpForServer {
	
	private static FDMHttpForServer instance;
	
	private FDMHttpForServer() {};
	
	/**
	 * The instance is created on the first call and reused after that; the private constructor
	 * leaves this as the only way to get one.
	 */
	public static FDMHttpForServer getInstance() {
		if (instance == null) {
			instance = new FDMHttpForServer();
		}
		return (instance);
	}
	/**
	 * 获取派送中列表
	 * @param activity
	 * @param page
	 * @param flag
	 * @param handler
	 * @param loading
	 */
	
	public void getFdmOrderList(Activity activity ,final int page ,int flag ,final Handler handler,LoadingDialog loading){
		// If any put throws, the stack trace is printed and the request is still sent with
		// whatever fields were added before the failure.
		JSONObject jsonObject = new JSONObject();
		try {
			//send data
			if (XJSApp.getInstance().getCourierInfo() != null) {
				// branch_id is sent only when courier info is loaded; otherwise the body simply
				// lacks it.
				jsonObject.put("branch_id", XJSApp.getInstance().getCourierInfo().getBranch_id());
			}
			jsonObject.put("courier_id", XJSApp.getInstance().getCourierId());
			jsonObject.put("courier_session", XJSApp.getInstance().getCourierSession());
			jsonObject.put("flag", flag);				
			jsonObject.put("page", page);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Net net = new Net("fdm");
		// On success the Handler gets what 10 with the FdmItem list in obj, the page count in
		// arg1, the requested page in arg2 and "total" in the data Bundle.
		net.makeJsonHttpRequest(activity, jsonObject.toString(), true, "courier.get_confirm_order_list", new AnalyzeCallBack() {
			
			@Override
			public void callSuccessBack(JSONObject jsonObject) {
				try {
					JSONObject jsonData = jsonObject.getJSONObject("data");
					JSONArray jsonList = jsonData.getJSONArray("list");
					// The anonymous TypeToken subclass keeps the generic List<FdmItem> type at
					// runtime, which a plain List.class could not carry.
					Type type = new TypeToken<List<FdmItem>>(){}.getType();
					List<FdmItem> list = JsonUtils.jsonStringToEntity(jsonList.toString(), type);
					Message msg = handler.obtainMessage();
					//total
					Bundle bundle = new Bundle();    
					bundle.putInt("total",jsonData.getInt("total"));   
					msg.setData(bundle);
					msg.obj = list;
					//pages
					msg.arg1 = jsonData.getInt("pages");
					//the max weight
					if (jsonData.getInt("max_kg") != 0) {
						XJSApp.getInstance().setMax_kg(jsonData.getInt("max_kg"));
					}
					//current page
					msg.arg2 = page;
					// The requested page is echoed back rather than read from the reply. For
					// example, page 2 of a reply with pages 5 arrives as arg1 5, arg2 2, so the
					// caller can tell whether more pages remain.
					msg.what = 10;
					handler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();    
					// A malformed body is reported with the same code FLAG_ERROR_PARSE as a server failure, and
					// the message already obtained above is dropped unsent.
					handler.sendEmptyMessage(Contast.FLAG_ERROR_PARSE);
				}
			}
			
			@Override
			public void callFailBack(JSONObject jsonObject, String errcode) {
				// super.callFailBack runs first, then the Handler gets the same FLAG_ERROR_PARSE
				// code that a malformed success body produces.
				super.callFailBack(jsonObject, errcode);
				handler.sendEmptyMessage(Contast.FLAG_ERROR_PARSE);
			}
			
			@Override
			public void callNoNetBack() {
				super.callNoNetBack();
				// FLAG_FAILURE means no network in every request of this class.
				handler.sendEmptyMessage(Contast.FLAG_FAILURE);
			}
		}, loading);
	}
	
	/**
	 * 取消订单
	 * @param activity
	 * @param order_branch_id
	 * @param handler
	 * @param position
	 * @param loadingDialog
	 */
	public void cancelFdmOrder(Activity activity,String order_branch_id,final Handler handler,int position,LoadingDialog loadingDialog) {
		JSONObject jsonObject = new JSONObject();
		try {
			//send data
			jsonObject.put("courier_id", XJSApp.getInstance().getCourierId());
			jsonObject.put("courier_session", XJSApp.getInstance().getCourierSession());
			jsonObject.put("order_branch_id", order_branch_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Net net = new Net("fdm");
		// Passing position to AnalyzeCallBack stores it, so getPosition() in the callbacks returns
		// this call's position even when several requests are in flight.
		net.makeJsonHttpRequest(activity, jsonObject.toString(), true, "courier.refuse_order", new AnalyzeCallBack(position) {
			
			@Override			
			public void callSuccessBack(JSONObject jsonObject) {
				// Cancel, start, self-start and complete all answer with what 11 on success and 12
				// on failure. The Handler therefore cannot tell these actions apart by code alone.
				Message msg = handler.obtainMessage();
				msg.what = 11;
				msg.arg1 = getPosition();
				handler.sendMessage(msg);  
			}
			
			@Override
			public void callFailBack(JSONObject jsonObject, String errorCode) {
				// The failure message carries no arg1, so the Handler is not told which position
				// failed.
				Message msg = handler.obtainMessage();
				msg.what = 12;
				handler.sendMessage(msg);
			}
			
			@Override
			public void callNoNetBack() {
				super.callNoNetBack();
				handler.sendEmptyMessage(Contast.FLAG_FAILURE);
			}	
		}, loadingDialog);		
	}
	
	/**
	 * 开始派送
	 * @param activity
	 * @param order_branch_id
	 * @param position
	 * @param handler
	 * @param loadingDialog
	 */
	public void startSendFdmOrder (Activity activity , final String order_branch_id ,int position ,final String pwd,final Handler handler,LoadingDialog loadingDialog) {
		JSONObject jsonObject = new JSONObject();
		try {
			//send data
			jsonObject.put("courier_id",XJSApp.getInstance().getCourierId());
			jsonObject.put("courier_session", XJSApp.getInstance().getCourierSession());
			jsonObject.put("order_branch_id", order_branch_id);
			// The start request carries the password under pickup_password, while completeFdmOrder
			// uses receive_password.
			jsonObject.put("pickup_password", pwd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String mohed = "courier.start_distribution";			
		Net net = new Net("fdm");
		net.makeJsonHttpRequest(activity, jsonObject.toString(), true, mohed, new AnalyzeCallBack(position) {
			
			@Override
			public void callSuccessBack(JSONObject jsonObject) {
				Message msg = handler.obtainMessage();
				msg.what = 11;
				msg.arg1 = getPosition();
				handler.sendMessage(msg);
			}
			
			@Override
			public void callFailBack(JSONObject jsonObject, String errorCode) {
				Message msg = handler.obtainMessage();
				msg.what = 12;
				handler.sendMessage(msg);
			}
			
		 	@Override
			public void callNoNetBack() {
				super.callNoNetBack();
				handler.sendEmptyMessage(Contast.FLAG_FAILURE);
			}
			
		}, loadingDialog);
		
	}
	
	/**
	 * 自行开始派送
	 * @param activity
	 * @param order_branch_id
	 * @param position
	 * @param pwd
	 * @param handler
	 * @param loadingDialog
	 */
	public void startSelfSendFdmOrder (Activity activity , final String order_branch_id ,int position ,final String pwd,final Handler handler,LoadingDialog loadingDialog) {
		JSONObject jsonObject = new JSONObject();
		try {
			//send data
			jsonObject.put("courier_id",XJSApp.getInstance().getCourierId());
			jsonObject.put("courier_session", XJSApp.getInstance().getCourierSession());
			jsonObject.put("order_branch_id", order_branch_id);
			jsonObject.put("pickup_password", pwd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The body is the same as in startSendFdmOrder. Only the server method name differs, and
		// the replies use the same what 11 and 12 codes.
		String mohed = "courier.self_start_distribution";			
		Net net = new Net("fdm");
		net.makeJsonHttpRequest(activity, jsonObject.toString(), true, mohed, new AnalyzeCallBack(position) {
			
			@Override
			public void callSuccessBack(JSONObject jsonObject) {
				Message msg = handler.obtainMessage();
				msg.what = 11;
				msg.arg1 = getPosition();
				handler.sendMessage(msg);
			}
			
			@Override
			public void callFailBack(JSONObject jsonObject, String errorCode) {
				Message msg = handler.obtainMessage();
				msg.what = 12;
				handler.sendMessage(msg);
			}
			
		 	@Override
			public void callNoNetBack() {
				super.callNoNetBack();
				handler.sendEmptyMessage(Contast.FLAG_FAILURE);
			}
			
		}, loadingDialog);
	}
	
	/**
	 * update fdm order
	 */
	public void updateFdmOrder (Activity activity,String order_id,int position,int weight,final  Handler handler,LoadingDialog loadingDialog) {
		JSONObject jsonObject = new JSONObject();
		try {
			//send data
			if (XJSApp.getInstance().getCourierInfo() != null) {
				jsonObject.put("branch_id", XJSApp.getInstance().getCourierInfo().getBranch_id());
			}
			jsonObject.put("courier_id",XJSApp.getInstance().getCourierId());
			jsonObject.put("courier_session", XJSApp.getInstance().getCourierSession());
			jsonObject.put("order_id", order_id);
			// The weight is sent as an int, so any fraction must be dropped by the caller before
			// this call.
			jsonObject.put("weight", weight);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String mohed = "courier.change_order_info";			
		Net net = new Net("fdm");
		net.makeJsonHttpRequest(activity, jsonObject.toString(), true, mohed, new AnalyzeCallBack(position) {
			
			@Override
			public void callSuccessBack(JSONObject jsonObject) {
				//modify the price
				Message msg = handler.obtainMessage();
				// The reply's data holds the recalculated prices, returned as a two-element array
				// of pay_price first and total_price second.
				try {
					JSONObject jsonData = jsonObject.getJSONObject("data");
					String pay_price = jsonData.getString("pay_price");
					String total_price =jsonData.getString("total_price");
					msg.what = 13;
					msg.obj =new String[]{pay_price,total_price};
					msg.arg1 = getPosition();
				} catch (Exception e) {
					// A reply with missing or malformed prices still counts as success (what 13),
					// with "--" in both slots and arg1 not set from getPosition(). The caller
					// shows placeholders instead of an error.
					msg.what = 13;
					msg.obj =new String[]{"--","--"};
				}
				handler.sendMessage(msg);
			}
			
			@Override
			public void callFailBack(JSONObject jsonObject, String errorCode) {
				Message msg = handler.obtainMessage();
				// Only a server failure gives what 14.
				msg.what = 14;
				handler.sendMessage(msg);
			}
			
		 	@Override
			public void callNoNetBack() {
				super.callNoNetBack();
				handler.sendEmptyMessage(Contast.FLAG_FAILURE);
			}
			
		}, loadingDialog);
	}
	
	/**
	 * 获取拨打号码列表
	 * @param activity
	 * @param order_id
	 * @param position
	 * @param handler
	 * @param loadingDialog
	 */
	public void getFdmPhoneList (Activity activity, String order_id,int position,final Handler handler, LoadingDialog loadingDialog) {
		JSONObject jsonObject = new JSONObject();
		try {
			//send data
			jsonObject.put("courier_id", XJSApp.getInstance().getCourierId());
			jsonObject.put("courier_session", XJSApp.getInstance().getCourierSession());
			jsonObject.put("order_id", order_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String mohed = "courier.get_order_contact";			
		Net net = new Net("fdm");
		net.makeJsonHttpRequest(activity, jsonObject.toString(), true, mohed, new AnalyzeCallBack(position) {
			
			@Override
			public void callSuccessBack(JSONObject jsonObject) {
				
				//get phone list
				Message msg = handler.obtainMessage();
				try {
					// The contacts come from data.contact_list and are turned into FdmPhoneList
					// entries through the same TypeToken approach as the order list.
					JSONArray jsonList = jsonObject.getJSONObject("data").getJSONArray("contact_list");
					Type type = new TypeToken<List<FdmPhoneList>>(){}.getType();
					List<FdmPhoneList> list = JsonUtils.jsonStringToEntity(jsonList.toString(),type);
					msg.obj = list;
					msg.what = 15;
					msg.arg1 = getPosition();
				} catch (Exception e) {
					// A parse failure gives what 16, the same code as a server failure, and
					// carries no list.
					msg.what = 16;
				}
				handler.sendMessage(msg);
			}
			
			@Override
			public void callFailBack(JSONObject jsonObject, String errorCode) {
				Message msg = handler.obtainMessage();
				msg.what = 16;
				handler.sendMessage(msg);
			}
			
		 	@Override
			public void callNoNetBack() {
				super.callNoNetBack();
				handler.sendEmptyMessage(Contast.FLAG_FAILURE);
			}
			
		}, loadingDialog);
	}
	
	/**
	 * 交接
	 * @param activity
	 * @param order_id
	 * @param pwd
	 * @param position
	 * @param handler
	 * @param loadingDialog
	 */
	public void fdmOrderJiaojie (Activity activity, String order_id,String pwd,int position,final Handler handler, LoadingDialog loadingDialog) {
		JSONObject jsonObject = new JSONObject();
		try {
			//send data
			jsonObject.put("courier_id", XJSApp.getInstance().getCourierId());
			jsonObject.put("courier_session", XJSApp.getInstance().getCourierSession());
			jsonObject.put("order_id", order_id);
			jsonObject.put("order_pwd", pwd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String mohed = "courier.transfer_order";			
		Net net = new Net("fdm");
		// The handover reply reuses codes 15 and 16 from getFdmPhoneList, but its success message
		// carries no obj. A Handler serving both calls must tell them apart by other means.
		net.makeJsonHttpRequest(activity, jsonObject.toString(), true, mohed, new AnalyzeCallBack(position) {
			
			@Override
			public void callSuccessBack(JSONObject jsonObject) {
				Message msg = handler.obtainMessage();
				msg.what = 15;
				msg.arg1 = getPosition();
				handler.sendMessage(msg);
			}
			
			@Override
			public void callFailBack(JSONObject jsonObject, String errorCode) {
				Message msg = handler.obtainMessage();
				msg.what = 16;
				handler.sendMessage(msg);
			}
			
		 	@Override
			public void callNoNetBack() {
				super.callNoNetBack();
				handler.sendEmptyMessage(Contast.FLAG_FAILURE);
			}
			
		}, loadingDialog);
	}
	
	
	/**
	 * 完成订单
	 * @param activity
	 * @param order_branch_id
	 * @param position
	 * @param pwd
	 * @param handler
	 * @param loadingDialog
	 */
	public void completeFdmOrder(Activity activity , final String order_branch_id ,int position ,final String pwd,final Handler handler,LoadingDialog loadingDialog) {
		JSONObject jsonObject = new JSONObject();
		try {
			//send data
			jsonObject.put("courier_id",XJSApp.getInstance().getCourierId());
			jsonObject.put("courier_session", XJSApp.getInstance().getCourierSession());
			jsonObject.put("order_branch_id", order_branch_id);
			jsonObject.put("receive_password", pwd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String mohed = "courier.end_distribution";			
		Net net = new Net("fdm");
		// Success gives what 11 with the position in arg1, like cancel and start.
		net.makeJsonHttpRequest(activity, jsonObject.toString(), true, mohed, new AnalyzeCallBack(position) {
			
			@Override
			public void callSuccessBack(JSONObject jsonObject) {
				Message msg = handler.obtainMessage();
				msg.what = 11;
				msg.arg1 = getPosition();
				handler.sendMessage(msg);
			}
			
			@Override
			public void callFailBack(JSONObject jsonObject, String errorCode) {
				Message msg = handler.obtainMessage();
				msg.what = 12;
				handler.sendMessage(msg);
			}
			
		 	@Override
			public void callNoNetBack() {
				super.callNoNetBack();
				handler.sendEmptyMessage(Contast.FLAG_FAILURE);
			}
			
		}, loadingDialog);
	}
	
	/**
	 * get the order detail
	 * @param activity
	 * @param order_id
	 * @param handler
	 * @param loadingDialog
	 */
	public void getFdmOrderInfo (Activity activity,String order_id,final Handler handler,LoadingDialog loadingDialog) {
		JSONObject jsonObject = new JSONObject();
		try {
			//send data
			jsonObject.put("courier_id",XJSApp.getInstance().getCourierId());
			jsonObject.put("courier_session", XJSApp.getInstance().getCourierSession());
			jsonObject.put("order_id", order_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String mohed = "courier.get_order_detail";			
		Net net = new Net("fdm");
		// No position is given to the callback here, so the value later read by getPosition()
		// comes from the no-argument AnalyzeCallBack constructor and not from this call.
		net.makeJsonHttpRequest(activity, jsonObject.toString(), true, mohed, new AnalyzeCallBack() {
			
			@Override
			public void callSuccessBack(JSONObject jsonObject) {
				//get the order info
				Message msg = handler.obtainMessage();
				try {
					// data is read as a string and deserialized into FdmInfo in one step. If data
					// is missing or is not a valid FdmInfo, the code falls through to
					// FLAG_ERROR_PARSE.
					String jsonData = jsonObject.getString("data");
					FdmInfo info = JsonUtils.jsonStringToEntity(jsonData, FdmInfo.class);
					msg.obj = info;
					msg.what = 2;
					msg.arg1 = getPosition();
				} catch (Exception e) {
					// A parse failure uses FLAG_ERROR_PARSE while a server failure uses 3, so the handler has
					// to treat both as a failed detail load.
					msg.what = Contast.FLAG_ERROR_PARSE;
				}
				handler.sendMessage(msg);
			}
			
			@Override
			public void callFailBack(JSONObject jsonObject, String errorCode) {
				Message msg = handler.obtainMessage();
				// A server failure gives what 3, with no obj.
				msg.what = 3;
				handler.sendMessage(msg);
			}
			
		 	@Override
			public void callNoNetBack() {
				super.callNoNetBack();
				handler.sendEmptyMessage(Contast.FLAG_FAILURE);
			}
			
		}, loadingDialog);
	}
	
	/**
	 * 获取预发送口令
	 * @param activity
	 * @param order_id
	 * @param branch_id
	 * @param from
	 * @param handler
	 * @param loadingDialog
	 */
	public void getFdmPwd (Activity activity,String order_id,String branch_id,int from, final Handler handler,LoadingDialog loadingDialog) {
		JSONObject jsonObject = new JSONObject();
		try {
			//send data
			jsonObject.put("courier_id",XJSApp.getInstance().getCourierId());
			jsonObject.put("courier_session", XJSApp.getInstance().getCourierSession());
			jsonObject.put("order_id", order_id);
			jsonObject.put("branch_id", branch_id);
			// The from value goes to the server as flag and is also handed to AnalyzeCallBack.
			jsonObject.put("flag", from);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String mohed = "courier.send_password";			
		Net net = new Net("fdm");
		// The callback is built with from, not a list position, so arg1 on success echoes the
		// flag. For example, from = 1 arrives as what 4 with arg1 1.
		net.makeJsonHttpRequest(activity, jsonObject.toString(), true, mohed, new AnalyzeCallBack(from) {
			
			@Override
			public void callSuccessBack(JSONObject jsonObject) {
				//返回成功的消息
				Message msg =handler.obtainMessage();
				msg.what = 4;
				msg.arg1 = getPosition();
				handler.sendMessage(msg);
			}
			
			@Override
			public void callFailBack(JSONObject jsonObject, String errorCode) {
				Message msg = handler.obtainMessage();
				// A server failure gives what 5 and does not echo the flag.
				msg.what = 5;
				handler.sendMessage(msg);
			}
			
		 	@Override
			public void callNoNetBack() {
				super.callNoNetBack();
				handler.sendEmptyMessage(Contast.FLAG_FAILURE);
			}
		}, loadingDialog);
	}	

}
