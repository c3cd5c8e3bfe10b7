/*
 * Shows a walking route between two coordinates passed in the launching intent, over a map that
 * also tracks the device's own position. initUI sets up the map and centres it on the app's stored
 * position or a fixed fallback point. It also creates the route search with this activity as its
 * result listener and starts location updates. Each window focus change reads the intent
 * coordinates and starts a walking search, and onGetWalkingRouteResult then draws the first route
 * line. The orientation listener writes the latest heading into newOrientation, which the location
 * listener reads when it pushes each fix to the map.
 */
package com.zennevan.courier.activities;

import android.content.Context;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.zennevan.courier.R;
import com.zennevan.courier.common.BaseActivity;
import com.zennevan.courier.common.Contast;
import com.zennevan.courier.common.XJSApp;

/**
 * 
 * @ClassName: RoutePlanActivity 
 * @Description: 查看路线规划页面
 */
public class RoutePlanActivity extends BaseActivity implements BaiduMap.OnMapClickListener, OnGetRoutePlanResultListener{
	
	private TextView tv_top_back;
	/**
	 * While false, the overlay's start and end marker getters return null instead of the
	 * drawables.
	 */
	private boolean useDefaultIcon = false;
	private LocationClient mLocClient;

	/**
	 * The next fix animates the map to its point only while this is true; the listener then clears
	 * it, so that happens at most once.
	 */
	private boolean isFirstLoc; // 是否首次定位
	private MapView mMapView = null;
	private BaiduMap mBaidumap = null;
	private AlbumOrientationEventListener mAlbumOrientationEventListener;
	private RoutePlanSearch mSearch = null;
	/**
	 * Latest compass heading in degrees from the orientation listener, used as the direction of
	 * each location fix; it stays 0 until a known orientation arrives.
	 */
	private int newOrientation = 0;
	private MyLocationListenner myListener = new MyLocationListenner();
	
	
	
	/*
	 * Activity 获得焦点  加载路线
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs on every focus change, gained or lost, so the map is cleared and the route is
		// searched again each time the window's focus flips.
		loadIntentLatLng();
	}

	
	/*
	 * 加载传入的起止坐标并规划路线
	 */
	private void loadIntentLatLng(){
		// Bundle.getDouble returns 0.0 for a missing key, so an absent start or end reads as (0,
		// 0).
		Bundle bundle = getIntent().getExtras();
		if(null!=bundle){
			double latitude_start = bundle.getDouble(Contast.MAP_LATITUDE_START);//加载纬度
			double longitude_start = bundle.getDouble(Contast.MAP_LONGITUDE_START);//加载经度
			
			double latitude_end = bundle.getDouble(Contast.MAP_LATITUDE_END);//加载纬度
			double longitude_end = bundle.getDouble(Contast.MAP_LONGITUDE_END);//加载经度
			
			// A point is rejected only when both its parts are zero: a start of (0, 0) shows the
			// error toast and starts no search, while a start of (0, 121.48) still goes ahead.
			if((latitude_start == 0 && longitude_start == 0)||(latitude_end == 0 && longitude_end == 0)){
				Toast.makeText(RoutePlanActivity.this, "抱歉，未找到结果，地理坐标错误", Toast.LENGTH_LONG).show();
			}else{
				LatLng latLng_start = new LatLng(latitude_start, longitude_start);//定义Maker，坐标点 
				LatLng latLng_end = new LatLng(latitude_end, longitude_end);//定义Maker，坐标点 
				searchButtonProcess(latLng_start, latLng_end);//绘制路线
			}
		}
		
	}
	
	/**
	 * 发起路线规划搜索示例
	 *
	 */
	public void searchButtonProcess(LatLng latLng_start,LatLng latLng_end) {
		// Clearing first removes the previous route overlay, so repeated focus changes don't stack
		// routes; this line and the search rely on mBaidumap and mSearch having been set in
		// initUI.
		mBaidumap.clear();
		PlanNode stNode = PlanNode.withLocation(latLng_start);
		PlanNode enNode = PlanNode.withLocation(latLng_end);
		// The search is asynchronous; its result comes back through onGetWalkingRouteResult
		// because initUI registered this activity as the listener.
		mSearch.walkingSearch((new WalkingRoutePlanOption())
				.from(stNode).to(enNode));
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	
	/**
	 * 地图路线数路的返回结果
	 */
	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult result) {
		// The toast and the drawing branch use opposite tests, so exactly one of them runs for any
		// result, null included.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(RoutePlanActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT)
					.show();
		}
		if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
			WalkingRouteOverlay overlay = new MyWalkingRouteOverlay(mBaidumap);
			mBaidumap.setOnMarkerClickListener(overlay);
			// Only the first route line is drawn; the overlay also handles marker clicks, and
			// zoomToSpan fits the camera to the whole route.
			overlay.setData(result.getRouteLines().get(0));
			overlay.addToMap();
			overlay.zoomToSpan(); 
		}
	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult result) {
		
	}

	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {
		
	}

	
	/*
	 * (non-Javadoc)
	 * @see com.baidu.mapapi.map.BaiduMap.OnMapClickListener#onMapClick(com.baidu.mapapi.model.LatLng)
	 * 点击地图关闭窗口
	 */
	@Override
	public void onMapClick(LatLng point) {
		mBaidumap.hideInfoWindow();
	}

	
	/*
	 * (非 Javadoc)  
	 * @see com.baidu.mapapi.map.BaiduMap.OnMapClickListener#onMapPoiClick(com.baidu.mapapi.map.MapPoi)
	 */
	@Override
	public boolean onMapPoiClick(MapPoi mapPoi) {
		return false;
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
			mMapView.onPause();
	}
	
	
	@Override
	protected void onResume() {
			super.onResume();
			mMapView.onResume();
	}
	
	
	@Override
	protected void onDestroy() {
			super.onDestroy();
			// Location updates stop before the my-location layer is turned off, and the map view
			// is destroyed last, after the search is released.
			mLocClient.stop();
			mBaidumap.setMyLocationEnabled(false);
			mAlbumOrientationEventListener.disable();
			mSearch.destroy();
			mMapView.onDestroy();
	}
	
	
	/**
	 * 定制RouteOverly
	 */
	private class MyWalkingRouteOverlay extends WalkingRouteOverlay {

		public MyWalkingRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public BitmapDescriptor getStartMarker() {
			// The drawable markers are returned only when useDefaultIcon is true; otherwise null
			// is handed to the overlay.
			if (useDefaultIcon) {
				return BitmapDescriptorFactory.fromResource(R.drawable.icon_st);
			}
			return null;
		}

		@Override
		public BitmapDescriptor getTerminalMarker() {
			if (useDefaultIcon) {
				return BitmapDescriptorFactory.fromResource(R.drawable.icon_en);
			}
			return null;
		}

	}

	@Override
	protected void initUI(View root) {
		
		tv_top_back = (TextView) root.findViewById(R.id.tv_top_back);
		
		tv_top_back.setText("查看路线");
		
		tv_top_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RoutePlanActivity.this.finish();
			}
		});
		
		mAlbumOrientationEventListener = new AlbumOrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL);
		// The listener is enabled only when the device can report orientation; otherwise
		// newOrientation stays 0.
		if (mAlbumOrientationEventListener.canDetectOrientation()) {
			// 可以检测
			mAlbumOrientationEventListener.enable();
		}
		mMapView = (MapView) root.findViewById(R.id.map);
		 mBaidumap = mMapView.getMap();
		 
		 //获得XJSApp 经纬度
		 LatLng cenpt = null;
		 // The stored app position is used only when both latitude and longitude are non-zero;
		 // otherwise the map opens on a fixed fallback point at zoom 18.
		 if(XJSApp.latitude !=0 && XJSApp.longitude !=0){
			 cenpt = new LatLng(XJSApp.latitude, XJSApp.longitude);
		 }else{
			 cenpt = new LatLng(31.236305, 121.480237);
		 }
		 
		 //地图 BaiduMap MapStatusUpdate
		MapStatus mMapStatus = new MapStatus.Builder()
		.target(cenpt)
		.zoom(18)
		.build();
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
		mBaidumap.setMapStatus(mMapStatusUpdate);
		mBaidumap.setOnMapClickListener(this);
		
		//加载线路搜索
		mSearch = RoutePlanSearch.newInstance();
		mSearch.setOnGetRoutePlanResultListener(this);
		//开启定位
		startLocation();

	}


	@Override
	protected void initData() {
		
	}


	@Override
	protected int getLayout() {
		return R.layout.activity_route_plan;
	}
	
	
	/**
	 * 开启定位
	 */
	private void startLocation() {
		mBaidumap.setMyLocationEnabled(true);
		// FOLLOWING mode keeps the map tracking the my-location point; until the first fix
		// arrives, that point is seeded from the app's stored position with an accuracy radius of
		// 50.
		mBaidumap.setMyLocationConfigeration(new MyLocationConfiguration(
				MyLocationConfiguration.LocationMode.FOLLOWING, true, null));
		MyLocationData locData = new MyLocationData.Builder()
				.accuracy(50)
				.latitude(XJSApp.latitude)
				.longitude(XJSApp.longitude)
				.build();
		mBaidumap.setMyLocationData(locData);
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// Fixes are requested in bd09ll coordinates every 2000 ms, with GPS enabled.
		option.setCoorType("bd09ll");
		option.setScanSpan(2000);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
			// Each fix replaces the my-location point with its radius, its position and the latest
			// heading from newOrientation.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					.direction(newOrientation)
					.latitude(location.getLatitude()).longitude(location.getLongitude()).build();
			mBaidumap.setMyLocationData(locData);
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaidumap.animateMapStatus(u);
			}
		}
	}
	
	/**
	 * 监听手机方向
	 */
	private class AlbumOrientationEventListener extends
			OrientationEventListener {

		public AlbumOrientationEventListener(Context context) {
			super(context);
		}

		public AlbumOrientationEventListener(Context context, int rate) {
			super(context, rate);
		}

		@Override
		public void onOrientationChanged(int orientation) {
			// ORIENTATION_UNKNOWN, reported when the device lies flat, is skipped so that the last
			// known heading is kept; other values run from 0 to 359 degrees.
			if (orientation == ORIENTATION_UNKNOWN) {
				return;
			}
			newOrientation = orientation;
		}

	}


	
}
