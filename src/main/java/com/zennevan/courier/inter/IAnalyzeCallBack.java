/*
 * Callbacks for a JSON request's stages: start, finish, no network, success, and typed failure.
 */
package com.zennevan.courier.inter;

import org.json.JSONObject;

/**
 * @description 解析回调
 */
public interface IAnalyzeCallBack {
    void callStartBack();

    void callFinishBack();

    void callNoNetBack();

    void callSuccessBack(JSONObject object);

    void callFailBack(JSONObject object, String type);
}
