/*
 * Declares one callback that hands a JPushReciver instance to its implementer.
 */
package com.zennevan.courier.inter;

import com.zennevan.courier.pojo.push.JPushReciver;

/**
 * @description 极光推送回调
 */
public interface IPushCallBack {
    public void pushCallBack(JPushReciver jPushReciver);
}
