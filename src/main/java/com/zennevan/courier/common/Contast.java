/*
 * Holds the app's shared constants. These are the base request urls, push keys and the numeric
 * codes that handlers compare against Message.what, together with non-final static fields that act
 * as process-wide mutable state. The codes are plain ints, so a sender and its handler agree only
 * by using the same constant. The mutable fields start at their defaults whenever the process
 * starts and are not saved.
 */
package com.zennevan.courier.common;

/**
 * 常量类，定义类常量、static变量常量。
 */
public class Contast {
	/**
	 * Not final, so any class may overwrite it at runtime.
	 */
	public static String CourSession;
	public static boolean isFDMIndex=false;
	/**
	 * Base url for the main delivery API; FDMREQURL further down is the second base url.
	 */
	public static final String REQURL = "http://api.delivery-backend.example/rest";
	public static final String feidaomen = "feidaomen";
	public static final int DELIVERY_SUCCESS = 1115;

	public static final int ELAPSED_TIME = 15000;
	
	/**
	 * These flags are plain statics shared by every class. IsDownLoad is set when BaseActivity
	 * shows the update dialog and cleared by either of its buttons.
	 */
	public static boolean isLogin = false;
	public static boolean isIndex = false;
	public static boolean isList = false;
	public static boolean isNew = false;
	public static boolean isJie = false;
	public static boolean IsShow = false;
	public static boolean IsDownLoad = false;
	public static int DIASTANCE = 20;
	
	/**
	 * Set when the update dialog is shown and cleared only by confirming it, so it stays true
	 * after a cancel.
	 */
	public static boolean isHasUpdate = false;
	
	public static final String NotifyKEY = "XJSNMSG";
	/*
	 * 推送相关包名、推送String值
	 * */
	public static final String PACKAGE = "com.zennevan.courier";
	public static final String PUSHKEY = "XJSMSG";
	
	public static final String contentType = "application/json;charset=utf-8";
	
	/**
	 * From here down to FLAG_USERINFO, each comment on its own line describes the constant above
	 * it, not the one below.
	 */
	public static final int FLAG_AUTH_CODE_SUCCESS = 1012; 
	/* 获取验证码成功*/
	public static final int FLAG_GET_IMAGE_SUCCESS = 1011;
	/* 获取图片成功*/
	public static final int FLAG_SUCCESS = 100;
	/* 成功标志*/
	
	public static final int FLAG_SUCCESS_ORDER = 1031;
	/* 抢单成功标志*/
	
	public static final int FDM_DELETE_SUCCESS = 2001;
	/* 删除平台订单成功*/
	public static final int FDM_DELETE_FAIL = 2002;
	/* 删除平台订单失败*/
	public static final int FDM_RECEIVE_SUCCESS = 2003;
	/* 接受分单订单成功*/
	public static final int FDM_DISTRIBUTE_SUCCESS = 2005;
	/* 分单成功*/
	public static final int FDM_DISTRIBUTE_FAIL = 2006;
	/* 分单失败*/
	public static final int FDM_NEW_DISTRIBUTE_SUCCESS = 2007;
	/* 重新分单成功*/
	public static final int FDM_NEW_DISTRIBUTE_FAIL = 2008;
	/* 重新分单失败*/
	public static final int FDM_GETCOURIERLIST_SUCCESS = 2009;
	/*获取期望配送员列表成功*/
	public static final int FDM_DISTRIBUATE_SUCCESS = 2010;
	/*平台分单成功*/
	public static final int FDM_GETDISTRIBUATE_SUCCESS = 2011;
	/*平台已分单获取成功*/
	public static final int FDM_GETDISTRIBUTION_SUCCESS = 2012;
	/*平台待分单获取成功*/
	public static final int FDM_GETDISTRIBUATE_FAIL = 2013;
	/*平台已分单获取失败*/
	public static final int FDM_TRANSFERORDER_SUCCESS = 2014;
	/*平台转单成功*/
	public static final int FDM_TRANSFERORDER_FAIL = 2015;
	/*平台转单失败*/
	public static final int FDM_REFUSEORDER_SUCCESS = 2016;
	/*平台拒单成功*/
	public static final int FDM_REFUSEORDER_FAIL = 2017;
	/*平台拒单失败*/
	
	public static final int FLAG_FAILURE = -100;
	/*失败标志*/
	public static final int FLAG_ERROR = 101;
	/*报错*/
	public static final int FLAG_ERROR_PARSE = 102;
	/*解析错误*/
	public static final int LAST_TIME_OVER = 103;
	/*剩余时间为0*/
	public static final int REFRESH_LAST_TIME = 104;
	/*刷新RefreshTime*/
	public static final int FLAG_NO_NET = 105;
	/*没网络*/
	public static final int FLAG_UPLOADIMG_NO_NET = 106;
	/*图片上传没网络*/
	 public static final int FLAG_USERINFO = 1004;/* 获取配送员个人信息 */
     public static final int FLAG_NO_DATA = 1102;
	
	public static final int FLAG_USERINFO_fail = 1015;
	 public static final int FLAG_PROSECUTE_FAIL = 1101;
     public static final int FLAG_PROSECUTE_SUCCESS = 1100;
     /**
      * FLAG_PROSECUTE_SUCCESS and FLAG_GET_ASSIGN_SUCCESS share 1100, so a handler cannot tell
      * them apart by what, and one switch cannot list both as cases.
      */
     public static final int FLAG_GET_ASSIGN_SUCCESS = 1100;/* 获取指派单成功 */
	 public static final int FLAG_RECEIEVE_MESSAGE_SUCCESS = 1013;
     public static final int FLAG_PASS_SUCCESS = 1014;
     
     /**
      * Intent action string; a broadcast and the receivers listening for it must use this exact
      * value.
      */
     public static final String MESSAGE_RECEIVED_ACTION = "com.zennevan.MESSAGE_RECEIVED_ACTION";
   	public static final int PUSHVALUETOFRAGMENT = 1111;
    public static final int GET_ENEMY_LIST = 1016;/* 敌对关系列表 */
    public static final int UPLOAD_ENEMY_LIST = 1017;/* 上传敌对关系列表 */
    public static final int GET_ORDER_LIST_BY_10 = 1018;/* 分页获取订单列表，每页10条 */
	
	public static final int FLAG_CLOSE_SUCCESS = 1002;/* 关闭接单状态 */
	public static final int FLAG_OPEN_SUCCESS = 1003;/* 开启接单状态 */
	public static final int FLAG_GET_ORDER_SUCCESS = 1112;/* 加载完成 */
	
	public static final int GET_WAIT_ORDER_LIST_SUCCESS = 1114;/* 获取待处理订单设置显示完成 */
	public static final int FLAG_STATS_SUCCESS = 1001;
	public static final int GET_WAIT_ORDER_LIST_FAIL = 1026;/* 获取待处理订单列表失败 */
	/**
	 * These four map keys are non-final statics. The comment after them marks their use in passing
	 * points from the detail screen to the map screen.
	 */
	public static String MAP_LATITUDE_START = "latitude_start";
    public static String MAP_LONGITUDE_START = "longitude_start";
    public static String MAP_LATITUDE_END = "latitude_end";
    public static String MAP_LONGITUDE_END = "longitude_end";
    /*从详情页到地图界面*/
	public static final int PLATFORMSUCCESS = 1113;/* 显示平台*/
	public static final int ORDER_CONFIRM_SUCCES = 1006;/* 确认送达成功返回码 */
	public static final int ORDER_CONFIRM_FAIL = 1007;/* 确认送达失败返回码 */
	public static final int ORDER_CANCEL_SUCCESS = 1008;/* 取消订单成功返回码 */

	public static final int DOWNLOAD_ERROR = 1098;/* 下载出错 */

	public static final int GET_SHOP_LIST_SUCCESS = 1005;/*
																 * 获取可选商家列表成功
																 */
	public static final int FLAG_SUMBIT_ORDER_STATUS = 1116;/* 提交配送员订单状态 */
	/**
	 * Handled by BaseActivity.baseHndler, which expects an UpdateApp in msg.obj.
	 */
	public static final int FLAG_UPDATEAPP = 1099;/* 应用更新 */
	public static final int COURIER_SIGN_SUCCESS = 1028;
	/**
	 * Same value as FLAG_SUCCESS_ORDER, so the two cannot be told apart in one handler or used as
	 * cases of one switch.
	 */
	public static final int COURIER_SIGN_FAIL = 1031;

	public static final int RESSUCCESS = 1000;/* 成功 */
	public static final int JSON_ANALYZE_ERROR = 9999;/* 解析错误 */
	
	public static final int ADD_PLATFORM_ORDER_SUCCESS = 1022;/* 添加成功 */
	public static final int ADD_PLATFORM_ORDER_FAIL = 1024;/* 添加平台单失败 */
	public static final int GET_PLATFORM_ORDER_SUCCESS = 1021;/*获取平台单列表*/
	public static final int GET_PLATFORM_ORDER_FAIL = 1023;/* 获取平台单列表失败 */
	public static final int GET_MESSAGE_SUCCESS = 1019;/*从服务器获取最新消息成功*/

	public static final int GET_MESSAGELIST_SUCCESS = 1020;/* 获取消息列表成功 */
	public static final int GET_FDMORDERLIST_SUCCESS = 1103;/* 获取平台订单列表成功 */

	public static final int GET_FDMORDERLIST_FAIL = 1104;/* 获取平台订单列表失败 */
	public static final int GET_MESSAGELIST_FAIL = 1025;/* 获取消息列表失败 */
	
	
	public static final int UPLOAD_HEADIMG_SUCCESS = 1029;/* 上传头像成功 */
	public static final int UPLOAD_HEADIMG_FAIL = 1030;/* 上传头像失败 */
	
	public static final int ORDER_CANCEL_FAIL = 1009;/* 取消订单失败 */
	
	public static final int GET_PLATFORM_LIST_SUCCESS = 1027;/* 获取平台列表成功 */
	public static final String FDMREQURL = "http://api.partner-platform.example/rest";
	
	public static final int Delayed = 5000;
	
	
	/**
	 * Passed to changeNetPrompt by the BaseActivity network receiver: 0 when an available network
	 * is active, -1 otherwise.
	 */
	public static final int STATUS_NET_CONNECT = 0;
	public static final int STATUS_NET_DISCONNECT = -1;
	
	
}
