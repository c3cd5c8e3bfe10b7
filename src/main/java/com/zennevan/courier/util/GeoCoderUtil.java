/*
 * Wraps one Baidu GeoCoder that turns an address into coordinates and hands them to a
 * GeoCoderInterface callback. The constructor creates the coder and registers the listener, so an
 * instance is usable at once. setCallbackGeo must come before geocode, because every outcome
 * reaches coderInterface without a null check. Failure is reported as (0,0), either at once when
 * no request is sent or later from the listener.
 */
package com.zennevan.courier.util;

import android.util.Log;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.zennevan.courier.common.XJSApp;

/*
 * 百度地图 地址换算经纬度
 */
public class GeoCoderUtil {

	private  GeoCoder  mSearch = null;
	private GeoCoderInterface coderInterface;
	public void  setCallbackGeo(GeoCoderInterface g){
		this.coderInterface = g;
	}
	public  GeoCoderUtil ()
	{
		init();
	}


	/*
	 * 通过经纬度 获取当前位置
	 */
	public void reverseGeoCode(double  latitude, double longitude)
	{
		LatLng ptCenter = new LatLng(latitude,longitude);
		mSearch.reverseGeoCode(new ReverseGeoCodeOption()
				.location(ptCenter));

	}

	/*
	* 通过地址 获取经纬度
	 */
	public void geocode(String  address){
		// The search is limited to the city in XJSApp.city; a false return means no request went
		// out, so no listener call will follow.
		if(!mSearch.geocode(new GeoCodeOption().city(XJSApp.city).address(address))){
			coderInterface.callbackGeo(0,0);
		}

	}
	private void init(){
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {

			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
				if (result != null&&result.error==SearchResult.ERRORNO.NO_ERROR) {
					String strInfo = "";
					strInfo = String.format("纬度：%f 经度：%f",result.getLocation().latitude, result.getLocation().longitude);
					Log.i("GeoCoderUtil",strInfo);
					coderInterface.callbackGeo(result.getLocation().latitude,result.getLocation().longitude);
				}else{
					// A null result or any error code maps to (0,0), the same pair
					// getFormatDistance treats as missing.
					coderInterface.callbackGeo(0,0);
				}
			}

			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {

			}
		});
	}

	public interface GeoCoderInterface{
		void callbackGeo(double latitude,double longitude);
	}
}
