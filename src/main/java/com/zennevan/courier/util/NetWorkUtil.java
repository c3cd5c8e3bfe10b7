/*
 * Reads the active network and SIM through ConnectivityManager and TelephonyManager and reduces
 * them to codes or labels. Most helpers take their context from XJSApp.getInstance(), while
 * checkNetworkType, isNetworkAvailable and getNetType(Context) use the one passed in.
 * getNetTypeName and getNetRealName both switch on getNetType, whose -1 for no network matches
 * TYPE_NET_WORK_NONET, and then on getNetSubType for mobile links. The two 2G checks combine
 * getOperatorName with getNetTypeName.
 */
package com.zennevan.courier.util;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.zennevan.courier.common.XJSApp;

import java.util.Locale;

public class NetWorkUtil {

	/**
	 * Return codes of checkNetworkType; of these it only ever returns TYPE_CM_CU_WAP, TYPE_CT_WAP
	 * and TYPE_OTHER_NET.
	 */
	public static final int TYPE_NET_WORK_DISABLED = 0;  //当前网络不可用
	public static final int TYPE_NET_WORK_NONET = -1;  // 当前无网络
	public static final int TYPE_CM_CU_WAP = 4;  //移动联通
	public static final int TYPE_CT_WAP = 5;  //电信
	public static final int TYPE_OTHER_NET = 6;  //wifi
	// 运营商分类
	public static final String OPERATOR_MOBILE1="46000";
	public static final String OPERATOR_MOBILE2="46002";
	public static final String OPERATOR_MOBILE3="46007";
	public static final String OPERATOR_UNICOM="46001";
	public static final String OPERATOR_TELECOM="46003";
	// 网络分类
	public static final String MOBILE ="中国移动";
	public static final String UNICOM ="中国联通";
	public static final String TELECOM ="中国电信";
	public static final String NETWIFI ="wifi";
	/**
	 * NET4G and NET3G are the labels getNetType(Context) returns for mobile links; NETWIFI is the
	 * Wi-Fi label of getNetRealName.
	 */
	public static final String NET4G ="4G";
	public static final String NET3G ="3G";
	public static final String NET2G ="2G";
	private static final String TAG = "NetWorkUtil";
    /**
     * Labels getNetRealName returns for each TelephonyManager subtype; they are public and not
     * final, so any caller can change what it reports.
     */
    public static String NETWORK_TYPE_GPRS = "GPRS";
    public static String NETWORK_TYPE_EDGE = "EDGE";
    public static String NETWORK_TYPE_UMTS = "UMTS";
    public static String NETWORK_TYPE_CDMA = "CDMA";
    public static String NETWORK_TYPE_EVDO_0 = "EVDO_0";
    public static String NETWORK_TYPE_EVDO_A = "EVDO_A";
    public static String NETWORK_TYPE_EVDO_B = "EVDO_B";
    public static String NETWORK_TYPE_1xRTT = "1xRTT";
    public static String NETWORK_TYPE_HSDPA = "HSDPA";
    public static String NETWORK_TYPE_HSUPA = "HSUPA";
    public static String NETWORK_TYPE_HSPA = "HSPA";
    public static String NETWORK_TYPE_IDEN = "IDEN";
    public static String NETWORK_TYPE_LTE = "LTE";
    public static String NETWORK_TYPE_EHRPD = "EHRPD";
    public static String NETWORK_TYPE_HSPAP = "HSPAP";
	public static final String TELECOM_IP ="10.0.0.200";
	public static final String UNICOM_MOBILE_IP ="10.0.0.172";
    /**
     * UNIWAP, CMWAP and WAP_3G are matched against the lower-cased NetworkInfo extra info, while
     * CTWAP is a prefix of the preferred APN's user name.
     */
    public static final String UNIWAP="uniwap";
    public static final String CMWAP="cmwap";
    public static final String CTWAP="ctwap";
    public static final String WAP_3G="3gwap";
	/**
	 * Content URI of the preferred access point, queried for its "user" and "proxy" columns.
	 */
	public static Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
	/**
	 * Returns TYPE_OTHER_NET in every case but two: a mobile link whose preferred APN user starts
	 * with "ctwap" gives TYPE_CT_WAP, and one whose extra info is cmwap, 3gwap or uniwap gives
	 * TYPE_CM_CU_WAP. The APN user check runs first, so it wins when both would match.
	 */
	public static int checkNetworkType(Context mContext) {
		try {
			//网络类型
			NetworkInfo mobNetInfoActivity = null;
			ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			mobNetInfoActivity = connectivityManager.getActiveNetworkInfo();
			if (mobNetInfoActivity == null || !mobNetInfoActivity.isAvailable()) {
				// NetworkInfo 为空或者不可用时，仍按 net 网络处理
				Log.i(TAG, "=====================>无网络");
				return TYPE_OTHER_NET;
			}else{
				// NetworkInfo不为null开始判断是网络类型
				int netType = mobNetInfoActivity.getType();
				if (netType == ConnectivityManager.TYPE_WIFI) {
					Log.i(TAG, "=====================>wifi网络");
					return TYPE_OTHER_NET;
				} else if (netType == ConnectivityManager.TYPE_MOBILE) {
					// 判断是否电信wap：通过首选接入点的用户名判断
					Cursor c = mContext.getContentResolver().query(PREFERRED_APN_URI, null, null, null, null);
					if (c != null) {
						// If reading the first row throws, the outer catch returns TYPE_OTHER_NET.
						c.moveToFirst();
						String user = c.getString(c.getColumnIndex("user"));
						if (!TextUtils.isEmpty(user)) {
							Log.i(TAG, "=====================>代理：" + c.getString(c.getColumnIndex("proxy")));
							if (user.startsWith(CTWAP)) {
								Log.i(TAG, "=====================>电信wap网络");
								return TYPE_CT_WAP;
							}
						}
					}
					if (c != null) {
						c.close();
					}

					// Lower-casing lets "CMWAP" and "cmwap" match alike; a null extra info skips
					// this check and falls through to TYPE_OTHER_NET.
					String netMode = mobNetInfoActivity.getExtraInfo();
					if (netMode != null) {
						// 通过apn名称判断是否是联通和移动wap
						netMode = netMode.toLowerCase();
						if (netMode.equals(CMWAP) || netMode.equals(WAP_3G)
								|| netMode.equals(UNIWAP)) {
							Log.i(TAG, "=====================>移动联通wap网络");
							return TYPE_CM_CU_WAP;
						}
					}
				}

			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return TYPE_OTHER_NET;
		}
		return TYPE_OTHER_NET;
	}

	/**
	 * 获取手机网络子类型
	 */
  public static   int getNetSubType()
  {
      // Gives -1 with no active network; otherwise a TelephonyManager NETWORK_TYPE_* value for
      // mobile links.
      int result = -1;
      ConnectivityManager  connectivityManager = (ConnectivityManager) XJSApp
      		.getInstance().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
      if(networkInfo!= null)
      {
    	  result = networkInfo.getSubtype();
      }
      return result;
  }
	/*
	 * 获取网络类型
	 */
  public static int getNetType()
  {
      // Gives a ConnectivityManager TYPE_* value, or -1 with no active network, which equals
      // TYPE_NET_WORK_NONET.
      int result = -1;
      ConnectivityManager  connectivityManager = (ConnectivityManager) XJSApp.getInstance().getBaseContext().getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
      if(networkInfo!= null)
      {
    	  result = networkInfo.getType();
      }
      return result;
  }
	 /**
     * 手机运营商：1 移动，2 联通，3 电信，0 其他
     */
	public static  int getOperatorName()
	{
	    // The SIM operator code must match exactly; a missing SIM or any other code gives 0.
	    TelephonyManager telephonyManager=(TelephonyManager)XJSApp.getInstance().getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
	    String operator=telephonyManager.getSimOperator();
	    if(OPERATOR_MOBILE1.equals(operator)||OPERATOR_MOBILE2.equals(operator)||OPERATOR_MOBILE3.equals(operator))
	    {
	        return 1;
	    }else if(OPERATOR_UNICOM.equals(operator))
	    {
	        return 2;
	    }else if(OPERATOR_TELECOM.equals(operator))
	    {
	        return 3;
	    }else
	    {
	        return 0;
	    }
	 }

	/**
     * 手机网络速度：
     * 无网络 -1
     * 2g网络 1
     * 3g网络 2
     * 4g网络 3
     * wifi 4
     * 其他 0
     */
	public static int getNetTypeName()
	{
        // A mobile subtype outside the three lists, NETWORK_TYPE_UNKNOWN included, keeps -1 just
        // like no network; a connection that is neither mobile nor Wi-Fi gives 0.
        int result = -1;
        switch (getNetType()) {
            case TYPE_NET_WORK_NONET:
                break;
            case ConnectivityManager.TYPE_MOBILE:
                switch (getNetSubType())
                {
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                     // For example, an EDGE link gives 1, HSPA gives 2 and LTE gives 3.
                     result = 1;
                    break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                       result = 2 ;
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                       result = 3;
                    break;
                }
                break;
            case ConnectivityManager.TYPE_WIFI:
                result = 4;
        	break;
        	default:
        		result = 0;
        	break;

        }
		return result;
	}
	/**
	 * 获取当前网络类型名称
	 */
	public static  String getNetRealName()
	{

		// With no network (-1) the result stays "无网络"; a mobile subtype not listed below also ends
		// as "无网络", while NETWORK_TYPE_UNKNOWN gives "未知网络".
		String result = "无网络";
		switch (getNetType()) {
		case TYPE_NET_WORK_NONET:
			break;
		case ConnectivityManager.TYPE_MOBILE:
			result = "无网络";
			switch (getNetSubType())
			{
				case TelephonyManager.NETWORK_TYPE_1xRTT:
					result= NETWORK_TYPE_1xRTT;
					break;
				case TelephonyManager.NETWORK_TYPE_CDMA:
					result= NETWORK_TYPE_CDMA;
					break;
				case TelephonyManager.NETWORK_TYPE_EDGE:
					result= NETWORK_TYPE_EDGE;
					break;
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
					result= NETWORK_TYPE_EVDO_0;
					break;
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
					result= NETWORK_TYPE_EVDO_A;
					break;
				case TelephonyManager.NETWORK_TYPE_HSDPA:
					result= NETWORK_TYPE_HSDPA;
					break;
				case TelephonyManager.NETWORK_TYPE_HSPA:
					result= NETWORK_TYPE_HSPA;
					break;
				case TelephonyManager.NETWORK_TYPE_HSUPA:
					result= NETWORK_TYPE_HSUPA;
					break;
				case TelephonyManager.NETWORK_TYPE_UMTS:
					result= NETWORK_TYPE_UMTS;
					break;
				case TelephonyManager.NETWORK_TYPE_EHRPD:
					result= NETWORK_TYPE_EHRPD;
					break;
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
					result= NETWORK_TYPE_EVDO_B;
					break;
				case TelephonyManager.NETWORK_TYPE_GPRS:
					result= NETWORK_TYPE_GPRS;
					break;
				case TelephonyManager.NETWORK_TYPE_HSPAP:
					result= NETWORK_TYPE_HSPAP;
					break;
				case TelephonyManager.NETWORK_TYPE_IDEN:
					result= NETWORK_TYPE_IDEN;
					break;
				case TelephonyManager.NETWORK_TYPE_LTE:
					result= NETWORK_TYPE_LTE;
					break;
				case TelephonyManager.NETWORK_TYPE_UNKNOWN:
					result= "未知网络";
					break;
			}
			break;
		case ConnectivityManager.TYPE_WIFI:
			result = NETWIFI;
		break;
		default:
			result = "未知类型";
			break;
		}
		return  result;
	}

	/**
	 * 电信2G
	 * @return
	 */
	public static  boolean isTelecom2G()
	{
	       // True only for operator 3 on link class 1, the subtypes grouped as 2G in
	       // getNetTypeName.
	       if((getOperatorName() == 3 && getNetTypeName() == 1))
	       {
	    	      return true;
	       }else
	       {
	    	      return false;
	       }
	}
   /**
	 * 移动2G或联通2G
	 * @return
	 */
	public static boolean isMobileOrUnicom2G()
	{
       // getOperatorName may run twice here, querying TelephonyManager each time.
       if((getOperatorName() == 1 || getOperatorName() == 2) && getNetTypeName() == 1)
       {
    	      return true;
       }else
       {
    	      return false;
       }
	}
	/*
	 * 判断是否有可用网络
	 */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager    connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
       if(networkInfo!=null &&networkInfo.isAvailable())
       {
    	      return true;
       }else
       {
    	      return false;
       }

    }


    /*获得当前网络状态*/
  public static String getNetType(Context context)
  {
          // "null|null" comes back unchanged when there is no usable network or the type name is
          // neither MOBILE nor WIFI.
          String netType = "null|null";
         ConnectivityManager   connectivityManager = (ConnectivityManager) context
                  .getSystemService(Context.CONNECTIVITY_SERVICE);
          NetworkInfo info = connectivityManager.getActiveNetworkInfo();
          if (info != null && info.isAvailable()) {
                  String name = info.getTypeName();
                  if(name.equalsIgnoreCase("MOBILE")){

                  if (info.getExtraInfo()!=null) {
                  netType = info.getExtraInfo().toUpperCase(Locale.getDefault());
                  }
                  // Any mobile APN other than CTWAP or CTNET becomes "3G", and so does a null
                  // extra info, since "null|null" matches neither.
                  if(!"CTWAP".equalsIgnoreCase(netType)&&!"CTNET".equalsIgnoreCase(netType)){
                  netType=NET3G;
                  }
                  // This check runs last, so LTE overrides the APN name too.
                  if(info.getSubtype()==TelephonyManager.NETWORK_TYPE_LTE){
                       netType= NET4G;
                  }
          }else if(name.equalsIgnoreCase("WIFI")){
              netType="WIFI";
          }
  }

  return netType;
 }






}
