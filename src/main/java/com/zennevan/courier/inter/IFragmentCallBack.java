package com.zennevan.courier.inter;

import com.zennevan.courier.pojo.push.JPushReciver;

/**
 * @description fragment需要的数据
 */
public interface IFragmentCallBack {
    //精简后的派单
    public void fragmentCallBack(JPushReciver push);
}
