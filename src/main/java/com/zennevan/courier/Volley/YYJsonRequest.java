/*
 * Sends the caller's body string as a Volley request and turns the reply into a JSONObject. The
 * reply bytes are decoded as UTF-8 text and then parsed. A charset failure or non-JSON text
 * becomes a ParseError, so only the error listener hears about it. On success the parsed object is
 * returned together with the cache entry built from the response headers.
 */
package com.zennevan.courier.Volley;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.zennevan.courier.common.Contast;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

/**
 * Net的POST请求：请求体为签名后的JSON，返回按UTF-8解析为JSONObject（返回中有中文）。
 */
public class YYJsonRequest extends JsonRequest<JSONObject> {

	public YYJsonRequest(int method, String url, String requestBody, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		super(method, url, requestBody, listener, errorListener);
	}

	@Override
	public String getBodyContentType() {
		return Contast.contentType;
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			// The bytes are always decoded as UTF-8, whatever charset the response headers name,
			// so Chinese text in the reply is kept.
			String json = new String(response.data, "UTF-8");
			return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JSONException e) {
			return Response.error(new ParseError(e));
		}
	}
}
