/*
 * Holds process-wide state for the courier app. The platform creates this object once per process,
 * and onCreate records it as the singleton, starts periodic location tracking and, in the main
 * process only, starts the map and push SDKs and resets the list flags and the cache. Most
 * accessors read and write SharedValueUtil keys, so values survive restarts, and several cache the
 * stored value in a field on first read. The location listener writes the latest fix into static
 * fields. _sendBroadCast packs the stored courier id, session, interval and task window into a
 * broadcast, and clearData wipes the login state.
 */
package com.zennevan.courier.common;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.zennevan.courier.cache.XJSCache;
import com.zennevan.courier.db.MessageSqlite;
import com.zennevan.courier.inter.IPushCallBack;
import com.zennevan.courier.pojo.CourierInfo;
import com.zennevan.courier.pojo.push.LocationInfo;
import com.zennevan.courier.service.LocationService;
import com.zennevan.courier.util.AndroidUtil;
import com.zennevan.courier.util.AppException;
import com.zennevan.courier.util.SharedValueUtil;
import com.zennevan.courier.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class XJSApp extends Application {
	public static int network_count = 0;
	public static int connection_count = 0;
	public static int service_ount = 0;
	public static int order_count = 0;
	public static int order_count_visible = 0;
	public static int count = 0;
	public static String test_orderId = "";
	public static boolean isGet = true;
	public static List<String> test_orders = new ArrayList<String>();
	public static boolean isInitNew = false;
	public static boolean isInitDai = false;
	public static boolean isInitPei = false;
	public static boolean isInitCom = false;
	public static boolean isLoadMoreCom = false;

	/**
	 * This is static, so one MessageSqlite is shared by every caller; getSqlite creates it with
	 * the application context on first use.
	 */
	private static MessageSqlite sqlite;

	public MessageSqlite getSqlite() {
		if (sqlite == null) {
			sqlite = new MessageSqlite(getApplicationContext());
		}
		return sqlite;
	}

	private static XJSApp instance;
	private String phone = null;
	private String password = null;
	private String app_uuid = null;
	private CourierInfo courierInfo = null;
	private String voiceTip = null;
	private boolean isUpload = true;
	private boolean isExpire_time = false;
	private String is_brancher = null;
	/**
	 * Private and assigned only here, so the positive check in getIsFeiDaoMen fails and the stored
	 * "feidaomen" value is what it returns.
	 */
	private int isFeidaoMen = -1;
	private int max_kg = 10;
	private boolean isStats=true;
	
	public void setIsStats(boolean isStats) {
		this.isStats = isStats;
	}
	
	public boolean getIsStats() {
		return isStats;
	}
	public void setMax_kg(int max_kg) {
		this.max_kg = max_kg;
	}
	
	public int getMax_kg() {
		return max_kg;
	}
	public String getIs_Brancher() {
		// The null check means a stored empty string is cached like any other value and storage is
		// not read again.
		if (is_brancher == null) {
			is_brancher = SharedValueUtil.getSharedString(getApplicationContext(), "is_brancher");
		}
		return is_brancher;
	}

	/**
	 * Unlike the other getters, this returns the field without reading storage, even though
	 * setLogic_type persists the value.
	 */
	public String getLogic_type() {
		return logic_type;
	}

	public void setLogic_type(String logic_type) {
		SharedValueUtil.saveSharedString(getApplicationContext(), "logic_type", logic_type);
		this.logic_type = logic_type;
	}
	
	String logic_type;

	public void setIsBrancher(String is_brancher) {
		// Concatenating with "" saves the text "null" for a null argument while the field keeps
		// null, so the getter gives null now but "null" after a restart.
		SharedValueUtil.saveSharedString(getApplicationContext(), "is_brancher", "" + is_brancher);
		this.is_brancher = is_brancher;
	}

	public int getIsFeiDaoMen() {
		if (isFeidaoMen > 0) {
			return isFeidaoMen;

		}
		// This casts the stored long to int, so values beyond int range are truncated.
		return (int) SharedValueUtil.getLong(getApplicationContext(), "feidaomen");
	}

	public static double latitude;
	public static double longitude;
	public static String address;
	public static String city;
	private IPushCallBack callBack;

	@Override
	public void onCreate() {
		// The instance is set first so that getInstance already works in the code that runs below.
		instance = this;
		startLocation();
		init();
		super.onCreate();
	}

	public void init() {
		// Application.onCreate runs in every process of the app; the name check limits SDK setup
		// and the cache reset to the main process, while startLocation runs in all of them.
		String processName = AndroidUtil.getProcessName(this, android.os.Process.myPid());

		if (null != processName) {
			boolean defaultProcess = processName.equals("com.zennevan.courier");
			if (defaultProcess) {
				SDKInitializer.initialize(this);
				JPushInterface.init(this);
				// Clearing these flags on a fresh start makes each order list load again instead
				// of trusting leftover state.
				isInitPei = false;
				isInitNew = false;
				isInitDai = false;
				isInitCom = false;
				XJSCache.getXJSCache().clearAll();
			}
		}
	}

	public MyLocationListener mMyLocationListener;
	public LocationClient mLocationClient;

	public void startLocation() {
		// A new client is built on every call; fixes are delivered to MyLocationListener about
		// every 30 s once start() runs.
		mLocationClient = new LocationClient(this); // 声明LocationClient类
		// 配置定位SDK参数
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("bd09ll"); // 返回的定位结果是百度经纬度
		option.setScanSpan(30000); // 设置发起定位请求的间隔时间为30000ms
		option.setIsNeedAddress(true); // 返回的定位结果包含地址信息
		option.setOpenGps(true); // 打开GPS

		mLocationClient.setLocOption(option);

		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);
		mLocationClient.start();

	}

	/**
	 * Each fix overwrites all four static fields with no null check, so readers always see the
	 * latest fix, and 0 or null before the first one.
	 */
	class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {

			address = location.getAddrStr();
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			city = location.getCity();

		}
	}

	/**
	 * 向定位服务广播传送指令
	 * 
	 * @param status
	 */
	public void _sendBroadCast(int status) {
		// The payload is rebuilt from persisted values on each call; status becomes isStop and the
		// interval is in milliseconds, as getInterval returns it.
		Intent mIntent = new Intent();
		mIntent.setAction("com.zennevan.courier.service.CommandReceiver");
		mIntent.setPackage(getPackageName());// 指令带着 session，只发给本应用
		LocationInfo info = new LocationInfo();
		info.setId(getCourierId());
		info.setIsStop(status);
		info.setInterval(getInterval());
		info.setEndTime(getEndTime());// 任务结束时间
		info.setStartTime(getStartTime());// 任务开始时间
		info.setSession(getCourierSession());
		mIntent.putExtra("xjsdata", info);
		sendBroadcast(mIntent);
	}

	private Thread.UncaughtExceptionHandler uncaughtExceptionHandler;

	private Thread.UncaughtExceptionHandler getUncaughtExceptionHandler() {
		if (uncaughtExceptionHandler == null) {
			// AppException.getInstance is called only once; later calls return the cached handler.
			uncaughtExceptionHandler = AppException.getInstance(this);
		}
		return uncaughtExceptionHandler;
	}

	public String getApp_uuid() {
		// The in-memory value comes first, then the stored one, and only then a value derived from
		// device identifiers, which is persisted so that later calls return the same id.
		if (!StringUtil.isEmpty(app_uuid)) {
			return app_uuid;
		}
		app_uuid = SharedValueUtil.getSharedString(getApplicationContext(), "app_uuid");
		if (StringUtil.isEmpty(app_uuid)) {
			final TelephonyManager tm = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
			final String tmDevice, tmSerial, androidId;
			// Prefixing with "" turns a null identifier into the text "null", so hashCode below
			// never sees null.
			tmDevice = "" + tm.getDeviceId();
			tmSerial = "" + tm.getSimSerialNumber();
			androidId = "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
			// The high long is the ANDROID_ID hash and the low long packs the device-id hash into
			// the upper 32 bits ORed with the serial hash; for example, hashes 1 and 2 give
			// 0x0000000100000002.
			UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
			app_uuid = deviceUuid.toString();
			setApp_uuid(app_uuid);
		}
		return app_uuid;
	}

	public void setApp_uuid(String app_uuid) {
		this.app_uuid = app_uuid;
		SharedValueUtil.saveSharedString(getApplicationContext(), "app_uuid", app_uuid);
	}

	public String getPhone() {
		// Empty as well as null triggers a reload, so after setPhone("") every call reads storage
		// again.
		if (StringUtil.isEmpty(phone)) {
			phone = SharedValueUtil.getSharedString(getApplicationContext(), "phone");
		}
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
		SharedValueUtil.saveSharedString(getApplicationContext(), "phone", phone);
	}

	public String getPassword() {
		// setPassword removes the stored key, so after a restart this read finds no saved
		// password.
		if (StringUtil.isEmpty(password)) {
			password = SharedValueUtil.getSharedString(getApplicationContext(), "password");
		}
		return password;
	}

	/** 密码只留在内存里，不写入配置文件（并清掉以前存下的明文）。 */
	public void setPassword(String password) {
		this.password = password;
		SharedValueUtil.cleanSharedValue(getApplicationContext(), "password");
	}

	public String getCourierSession() {
		// The session, id and expiry getters read storage on every call and keep no cached copy.
		return SharedValueUtil.getSharedString(getApplicationContext(), "courier_session");
	}

	public void setCourierSession(String courier_session) {
		SharedValueUtil.saveSharedString(getApplicationContext(), "courier_session", courier_session);
	}

	public String getCourierId() {
		return SharedValueUtil.getSharedString(getApplicationContext(), "courier_id");
	}

	public void setCourierId(String courier_id) {
		SharedValueUtil.saveSharedString(getApplicationContext(), "courier_id", courier_id);
	}

	public String getSession_expire_time() {
		return SharedValueUtil.getSharedString(getApplicationContext(), "session_expire_time");
	}

	public void setSession_expire_time(String session_expire_time) {
		SharedValueUtil.saveSharedString(getApplicationContext(), "session_expire_time", session_expire_time);
	}

	public CourierInfo getCourierInfo() {
		if (courierInfo == null) {
			courierInfo = SharedValueUtil.getObject(getApplicationContext(), "courierInfo", CourierInfo.class);
		}
		return courierInfo;
	}

	public void setCourierInfo(CourierInfo courierInfo) {
		// A null argument removes the stored object instead of saving it; the field is updated in
		// both cases.
		if (courierInfo == null) {
			SharedValueUtil.cleanSharedValue(getApplicationContext(), "courierInfo");
		} else {
			SharedValueUtil.setObject(getApplicationContext(), "courierInfo", courierInfo);
		}
		this.courierInfo = courierInfo;
	}

	public void setRegId(String regId) {
		// Empty ids are never written, so this cannot blank an id that is already stored.
		if (!StringUtil.isEmpty(regId)) {
			SharedValueUtil.saveSharedString(getApplicationContext(), "regId", regId);
		}
	}

	public String getRegId() {
		// The stored id wins; otherwise JPush is asked, and a non-empty answer is persisted, while
		// an empty one is returned as is and asked for again next call.
		String regId = SharedValueUtil.getSharedString(getApplicationContext(), "regId");
		if (StringUtil.isEmpty(regId)) {
			regId = JPushInterface.getRegistrationID(getApplicationContext());
			if (!StringUtil.isEmpty(regId)) {
				setRegId(regId);
			}
		}
		return regId;

	}

	public void setVoiceTip(String isVoice) {
		voiceTip = isVoice;
		SharedValueUtil.saveSharedString(getApplicationContext(), "voiceTip", isVoice);
	}

	public String getVoiceTip() {
		// As with is_brancher, a stored empty string is cached because only null triggers a read.
		if (voiceTip == null) {
			voiceTip = SharedValueUtil.getSharedString(getApplicationContext(), "voiceTip");
		}
		return voiceTip;
	}

	public void setIsUpload(boolean isUpload) {
		// Only storage is written; getIsUpload always re-reads and overwrites the field, so the
		// field's initial true is never returned.
		SharedValueUtil.saveSharedBoolean(getApplicationContext(), "isUpload", isUpload);
	}

	public boolean getIsUpload() {
		isUpload = SharedValueUtil.getSharedBoolean2(getApplicationContext(), "isUpload");
		return isUpload;
	}

	public void setInterval(int interval) {
		// Seconds are stored as milliseconds in text form: setInterval(30) saves "30000".
		SharedValueUtil.saveSharedString(getApplicationContext(), "interval", interval * 1000 + "");
	}

	public int getInterval() {
		String str;
		// LocationService.interval is the fallback; an empty, "0" or unparseable stored value
		// keeps it, and the parse exception is swallowed.
		int time = LocationService.interval;
		try {
			str = SharedValueUtil.getSharedString(getApplicationContext(), "interval");
			if (!StringUtil.isEmpty(str) && !"0".equals(str)) {
				time = Integer.parseInt(str);
			}
		} catch (Exception e) {
		}

		return time;
	}

	public void setStartTime(String startTime) {

		SharedValueUtil.saveSharedString(getApplicationContext(), "startTime", startTime);
	}

	public String getStartTime() {
		return SharedValueUtil.getSharedString(getApplicationContext(), "startTime");
	}

	public void setEndTime(String endTime) {

		SharedValueUtil.saveSharedString(getApplicationContext(), "endTime", endTime);
	}

	public String getEndTime() {
		return SharedValueUtil.getSharedString(getApplicationContext(), "endTime");
	}

	public void clearData(boolean isClearPhone) {

		if (isClearPhone) {
			// This goes through the singleton rather than this; both are the same object once
			// onCreate has run.
			XJSApp.getInstance().setPhone("");
		}
		isInitPei = false;
		isInitNew = false;
		isInitDai = false;
		isInitCom = false;
		XJSApp.getInstance().setCourierId("");
		XJSApp.getInstance().setCourierSession("");
		// Besides emptying the field, this removes any stored password.
		XJSApp.getInstance().setPassword("");
		XJSApp.getInstance().setIsBrancher("");
		XJSApp.getInstance().setCourierInfo(null);
		XJSApp.getInstance().setSession_expire_time("");
		XJSApp.getInstance().setLogic_type("");
	}

	public boolean getIsExpire_time() {
		return isExpire_time;
	}

	public void setIsExpire_time(boolean isExpire_time) {
		this.isExpire_time = isExpire_time;
	}

	/**
	 * The reference is kept until it is replaced by setCurrentActivity.
	 */
	private BaseActivity currentActivity;

	public void setCurrentActivity(BaseActivity currentActivity) {
		this.currentActivity = currentActivity;
	}

	public BaseActivity getCurrentActivity() {
		return currentActivity;
	}

	public static XJSApp getInstance() {
		// This returns null until onCreate has run.
		return instance;
	}

	public void setIPushCallBack(IPushCallBack callBack) {
		// There is a single slot, so a new callback replaces the previous one.
		this.callBack = callBack;
	}

	public IPushCallBack getIPushCallBack() {
		return callBack;
	}

}
