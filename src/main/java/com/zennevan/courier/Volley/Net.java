/*
 * Sends signed JSON POST requests through one shared Volley queue and turns each reply into calls
 * on an IAnalyzeCallBack. Every makeJsonHttpRequest overload builds the parameter map with
 * getStringEntity and serialises it with Gson. It picks one of two endpoints by the constructor
 * tag and posts the body as a YYJsonRequest. Replies with success true and errcode "10000" go to
 * callSuccessBack, other replies go to callFailBack, and transport errors go through
 * requestVolleyError to callNoNetBack. The overloads differ in how much UI they drive: the
 * Activity one also handles two session codes and can open the login screen or showDialog, the
 * Context one toasts on the current activity, and the bare one shows only transport-error toasts.
 */
package com.zennevan.courier.Volley;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.zennevan.courier.activities.LoginActivity;
import com.zennevan.courier.common.XJSApp;
import com.zennevan.courier.inter.IAnalyzeCallBack;
import com.zennevan.courier.util.ConfirmDialog;
import com.zennevan.courier.util.LoadingDialog;
import com.zennevan.courier.util.StringUtil;
import com.zennevan.courier.util.ToastUtil;
import com.zennevan.courier.util.md5.SignUtil;

import java.util.Map;

import org.json.JSONObject;

public class Net {

    /**
     * Set only by the constructor; "fdm" routes every request from this instance to the second
     * endpoint, and anything else, including null, routes to the first.
     */
    private String tag = null;
    private String statu;

    public Net() {

    }

    public Net(String tag) {
        this.tag = tag;
    }

    public void setStatu(String statu) {
        this.statu = statu;
    }

    public String getStatu() {
        return statu;
    }

    /**
     * Static, so all Net instances share one queue; it is created lazily on the first request from
     * the application context rather than an activity's.
     */
    private static RequestQueue queue;

    private void addRequestQueue(Request<?> req) {
        if (queue == null) {
           queue= Volley.newRequestQueue(XJSApp.getInstance().getApplicationContext());
        }
        queue.add(req);
    }

    /**
     * callStartBack runs synchronously before the request is queued, while callSuccessBack or
     * callFailBack and the loading dismissal come later in the listeners. Example: a reply
     * {success:false, errcode:"20027", message:"x"} sets the expire flag, may show the re-login
     * dialog, and returns without any callback, while the finally block still dismisses loading.
     */
    public void makeJsonHttpRequest(final Activity activity, String para, boolean isShow, final String mehod, final IAnalyzeCallBack callBack, final LoadingDialog loading) {

        Map<String, String> params = getStringEntity(mehod, para);
        String url = "http://api.primary-service.example/rest";

        // The constant-first equals keeps a null tag on the first endpoint without a null check.
        if ("fdm".equals(tag)) {
            url = "http://api.partner-service.example/rest";
        }

        String params_str = new Gson().toJson(params);

        Log.e("xxxxx", url + "==" + params_str);

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                Log.e("000--" + mehod,response.toString());
                if (activity == null) {
                    ToastUtil.makeToastGravity(XJSApp.getInstance().getCurrentActivity(), "Activity 的实例为nil");
                    return;
                }
                if (callBack==null) {
                    ToastUtil.makeToastGravity(XJSApp.getInstance().getCurrentActivity(), "callBack 的实例为nil");
                    return;
                }
                boolean isSuccess;
                String errcode = null;
                // getBoolean and getString throw JSONException for a missing or ill-typed key, so
                // such a reply lands in the catch block with errcode holding whatever was read
                // before the throw. Example: a reply with success and errcode but no message
                // reports that errcode to callFailBack(null, errcode).
                try {
                    isSuccess = response.getBoolean("success");
                    errcode = response.getString("errcode");
                    String message = response.getString("message");
                    // Acts only while the activity is alive: it clears session data, marks the
                    // session expired and opens LoginActivity with isAutoLogin, returning without
                    // calling either callback.
                    if ("20026".equals(errcode) && activity != null && !activity.isFinishing()) {
                       // the password outlives clearData here: the login screen logs in again with it (isAutoLogin)
                       String password = XJSApp.getInstance().getPassword();
                       XJSApp.getInstance().clearData(false);
                       XJSApp.getInstance().setPassword(password);
                       XJSApp.getInstance().setIsExpire_time(true);
                       Intent intent = new Intent(activity, LoginActivity.class);
                       intent.putExtra("isAutoLogin", true);
                       activity.startActivity(intent);
                       return;
                    }
                    // The expiry flag is set even for a finishing activity, but the re-login
                    // dialog is shown only for a live one; no callback fires in either case.
                    if ("20027".equals(errcode)) {
                       XJSApp.getInstance().setIsExpire_time(true);
                       if (activity != null && !activity.isFinishing()) {
                           showDialog(activity,"亲，你的账号已在其他地方登陆了，请重新登陆");
                       }
                       return;
                    }
                    // Both the boolean and the exact code are required; a reply with success true
                    // but another errcode is handled as a failure.
                    if (callBack != null && isSuccess && "10000".equals(errcode)) {// 返回的数据没错
                        callBack.callSuccessBack(response);
                    } else if (callBack != null && !StringUtil.isEmpty(message) && activity != null) {// 错误码为error，所有后台返回错误，只弹出提示
                        // "courier.portrait"请求头像，不弹提示
                        if (!mehod.equals("courier.portrait") && !"20031".equals(errcode)) {
                            ToastUtil.makeToastGravity(activity, message + "");
                        }
                        // Runs whether or not a toast was shown. When the reply is not a success
                        // and message is empty, neither branch matches and the caller gets no
                        // callback.
                        callBack.callFailBack(response, errcode);
                    }
                } catch (Exception e) {
                    // The callbacks run inside the try, so an exception thrown by callSuccessBack
                    // also ends here and is followed by callFailBack(null, errcode).
                    e.printStackTrace();
                    if (activity != null) {
                        ToastUtil.makeToastGravity(activity, "返回数据异常");
                    }
                    if (callBack != null) {
                        callBack.callFailBack(null, errcode);
                    }
                } finally {
                    // Runs on success, failure, parse errors and the session-code returns alike.
                    if (loading != null) {
                        loading.dismiss();
                    }
                }
            }
        };
        Response.ErrorListener errorlisterer = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Dismissed before requestVolleyError so the dialog is gone by the time
                // callNoNetBack runs.
                if (loading != null) {
                    loading.dismiss();
                }
                requestVolleyError(error, callBack);
                Log.e("end--" + mehod, error.getMessage()+"");
            }
        };
        YYJsonRequest jsonObjectRequest = new YYJsonRequest(Request.Method.POST, url, params_str, listener, errorlisterer);

        // Showing is skipped when the dialog is already visible, so overlapping requests sharing
        // one LoadingDialog do not stack it; the first reply to arrive dismisses it for all of
        // them.
        if (isShow && loading != null && !loading.isShowing() && activity != null) {
            loading.showDialog(activity);
        }
        if (callBack != null) {
            callBack.callStartBack();
        }
        // 3000 ms timeout, zero retries, backoff multiplier 1: a slow reply surfaces as a
        // TimeoutError in the error listener instead of resending the POST.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(3 * 1000, 0, 1f));
        jsonObjectRequest.setTag(mehod);
        addRequestQueue(jsonObjectRequest);
    }

    /**
     * Same flow as the Activity overload without session-code handling, so "20026" and "20027" are
     * treated like any other failure. The context is used only to show the loading dialog, while
     * toasts go to XJSApp's current activity.
     */
    public void makeJsonHttpRequest(final Context context, String para, boolean isShow, final String mehod, final IAnalyzeCallBack callBack, final LoadingDialog loading) {

        Map<String, String> params = getStringEntity(mehod, para);
        String url ;

        // TextUtils.isEmpty guards the null tag before equals, giving the same routing as the
        // other overloads.
        if (TextUtils.isEmpty(tag) || !tag.equals("fdm")) {
            url = "http://api.primary-service.example/rest";
        } else {
            url = "http://api.partner-service.example/rest";
        }

        String params_str = new Gson().toJson(params);

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                if (callBack==null) {
                    ToastUtil.makeToastGravity(XJSApp.getInstance().getCurrentActivity(), "callBack 的实例为nil");
                    return;
                }
                boolean isSuccess;
                String errcode = null;
                try {
                    isSuccess = response.getBoolean("success");
                    errcode = response.getString("errcode");
                    String message = response.getString("message");
                    if (callBack != null && isSuccess && "10000".equals(errcode)) {// 返回的数据没错
                            callBack.callSuccessBack(response);
                    } else if (callBack != null && !StringUtil.isEmpty(message)) {// 错误码为error，所有后台返回错误，只弹出提示
                        // "courier.portrait"请求头像，不弹提示
                        if (!mehod.equals("courier.portrait")) {
                            // Unlike the Activity overload, code "20031" is not exempted from the
                            // toast here.
                            ToastUtil.makeToastGravity(XJSApp.getInstance().getCurrentActivity(), message + "");
                        }
                            callBack.callFailBack(response, errcode);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Callback exceptions land here too; the toast targets the current activity
                    // because this overload holds no activity.
                    ToastUtil.makeToastGravity(XJSApp.getInstance().getCurrentActivity(), "返回数据异常");
                    if (callBack != null) {
                        callBack.callFailBack(null, errcode);
                    }
                } finally {
                    if (loading != null) {
                        loading.dismiss();
                    }
                }
            }
        };
        Response.ErrorListener errorlisterer = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (loading != null) {
                    loading.dismiss();
                }
                requestVolleyError(error, callBack);
                Log.e("end111--" + mehod, error.getMessage()+"");
            }
        };
        YYJsonRequest jsonObjectRequest = new YYJsonRequest(Request.Method.POST, url, params_str, listener, errorlisterer);

        if (isShow && loading != null && !loading.isShowing() && context != null) {
            loading.showDialog(context);
        }
        if (callBack != null) {
            callBack.callStartBack();
        }
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(3 * 1000, 0, 1f));
        jsonObjectRequest.setTag(mehod);
        addRequestQueue(jsonObjectRequest);
    }

    // 无加载框，不提示后台返回的错误
    public void makeJsonHttpRequest(String para, final String mehod, final IAnalyzeCallBack callBack) {

        // No LoadingDialog is involved, so there is no finally block and nothing to dismiss;
        // transport errors still show a toast through requestVolleyError.
        Map<String, String> params = getStringEntity(mehod, para);
        String url;

        if (TextUtils.isEmpty(tag) || !tag.equals("fdm")) {
            url = "http://api.primary-service.example/rest";
        } else {
            url = "http://api.partner-service.example/rest";
        }

        String params_str = new Gson().toJson(params);

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                Log.e("222--" + mehod,response.toString());

                if (callBack==null) {
                    ToastUtil.makeToastGravity(XJSApp.getInstance().getCurrentActivity(), "callBack 的实例为nil");
                    return;
                }
                boolean isSuccess;
                String errcode = null;
                try {
                    isSuccess = response.getBoolean("success");
                    errcode = response.getString("errcode");
                    String message = response.getString("message");
                    if (callBack != null && isSuccess && "10000".equals(errcode)) {// 返回的数据没错
                            callBack.callSuccessBack(response);
                    } else if (callBack != null) {// 后台返回错误：不提示，只回调
                            // Every reply other than success with "10000" reaches callFailBack,
                            // including ones whose message is empty.
                            callBack.callFailBack(response, errcode);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse failure passes a null response, so the callback must not assume a
                    // JSON body on failure.
                    if (callBack != null) {
                        callBack.callFailBack(null, errcode);
                    }
                }
            }
        };
        Response.ErrorListener errorlisterer = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestVolleyError(error, callBack);
                Log.e("end222--" + mehod, error.getMessage()+"");
            }
        };
        YYJsonRequest jsonObjectRequest = new YYJsonRequest(Request.Method.POST, url, params_str, listener, errorlisterer);

        if (callBack != null) {
            callBack.callStartBack();
        }
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(3 * 1000, 0, 1f));
        jsonObjectRequest.setTag(mehod);
        addRequestQueue(jsonObjectRequest);
    }

    /**
     * Picks a toast by the first matching error class, always on XJSApp's current activity. It
     * then calls callNoNetBack for every kind of error, not only connectivity ones; callFailBack
     * is never called for transport errors.
     */
    public void requestVolleyError(VolleyError error, IAnalyzeCallBack callBack) {

        if (error instanceof NetworkError) {
            ToastUtil.makeToastGravity(XJSApp.getInstance().getCurrentActivity(), "你的网络连接有问题");
        } else if (error instanceof ServerError) {
            ToastUtil.makeToastGravity(XJSApp.getInstance().getCurrentActivity(), "服务器连接异常");
        } else if (error instanceof AuthFailureError) {
            ToastUtil.makeToastGravity(XJSApp.getInstance().getCurrentActivity(), "网络连接错误");
        } else if (error instanceof ParseError) {
            ToastUtil.makeToastGravity(XJSApp.getInstance().getCurrentActivity(), "数据解析错误");
        }else if (error instanceof NoConnectionError) {
            ToastUtil.makeToastGravity(XJSApp.getInstance().getCurrentActivity(), "你的网络连接有问题");
        }else if (error instanceof TimeoutError) {
            ToastUtil.makeToastGravity(XJSApp.getInstance().getCurrentActivity(), "网络连接超时");
        } else {
            ToastUtil.makeToastGravity(XJSApp.getInstance().getCurrentActivity(), "网络请求其他错误");
        }
        if (callBack != null) {
            callBack.callNoNetBack();
        }
    }

    /**
     * Shared by all overloads; the contents of the returned map come from SignUtil, and Gson
     * serialises that map as the request body.
     */
    public Map<String, String> getStringEntity(String mothed, String jsonString) {
        return new SignUtil().sign(mothed, jsonString);
    }

    /**
     * Created on the first showDialog call and reused afterwards, so its click listener keeps the
     * context from that first call.
     */
    private ConfirmDialog dialog;
    /**
     * Static, unlike dialog, so it blocks a second re-login dialog from any Net instance until
     * confirm or cancel resets it.
     */
    private static boolean _isShow = false;

    /**
     * Two guards prevent duplicates: this instance's own dialog already showing, and the static
     * _isShow flag set by any instance.
     */
    public synchronized void showDialog(final Context context, String msg) {

        try {
            if (dialog != null && dialog.isShowing()) {
                return;
            }
            if (_isShow) {
                return;
            }
            _isShow = true;
            if (dialog == null) {
                dialog = new ConfirmDialog(context, null, "去登录", "取消");
                dialog.setCancelable(false);
                dialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {
                    @Override
                    public void doConfirm() {
                        // Confirm clears session data without the password-keeping step used for
                        // code "20026" and opens LoginActivity without isAutoLogin.
                        dialog.dismiss();
                        _isShow = false;
                        XJSApp.getInstance().clearData(false);
                        Intent intent=new Intent(context, LoginActivity.class);
                        context.startActivity(intent);
                    }
                    @Override
                    public void doCancel() {
                        _isShow = false;
                        dialog.dismiss();
                    }
                });
            }

            // The message is set on every call because the dialog object is reused across calls
            // with different text.
            dialog.setDesc(msg);
            dialog.setIsReLoad(false);
            dialog.show();
        } catch (Exception e) {
            // Exceptions are only logged; the caller gets no signal that the dialog failed to
            // appear.
            e.printStackTrace();
        }
    }

}
