/*
 * Shows a Baidu map that follows the device's own position, read from XJSApp's latitude and
 * longitude, with a marker for a branch whose coordinates arrive as intent extras. initUI runs
 * three steps in order: initLatlngList puts the branch point into list, initView fills the text
 * views and takes the first point as end, and initMap places the own-location dot, zooms in and
 * draws a marker with a "站点" label for each point. The MapView follows the activity's resume,
 * pause and destroy callbacks, and the shared marker icon is recycled on destroy.
 */
package com.zennevan.courier.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.zennevan.courier.R;
import com.zennevan.courier.common.BaseActivity;
import com.zennevan.courier.common.XJSApp;
import com.zennevan.courier.util.FormatUtil;

import java.util.ArrayList;
import java.util.List;

public class LocationDetailActivity extends BaseActivity{

	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private Button btn_back;
	private TextView tv_title;
	
	private TextView my_location;
	private TextView branch_location;
	private TextView distance_to_branch;
	

    private List<LatLng> list =  new ArrayList<LatLng>();
    
    /**
     * One bitmap descriptor is shared by every marker and recycled in onDestroy.
     */
    private BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(R.drawable.ic_dtdb);
    
    private InfoWindow mInfoWindow;
	
	/**
	 * 定位相关
	 */
	
	public LocationClient mLocationClient = null;

	/**
	 * First branch point, or null when the intent carried none; the distance line is filled only
	 * when it is set.
	 */
	private LatLng end = null;
	
	/**
	 * Heading sent with the own-location data; nothing in this class changes it from 0.
	 */
	private float direction = 0.0f;
	
	@Override
	protected void initUI(View view) {
		// Must run first, because initView reads list to choose end and initMap draws the points
		// in list.
		initLatlngList();
		initView(view);
		initMap();
	}
	
	private void initView(View view) {
		btn_back = (Button)view.findViewById(R.id.button_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();			
			}
		});
		tv_title = (TextView)view.findViewById(R.id.textview_title);
		tv_title.setText("失败详情");
		
		if(list.size()>0){
			end=list.get(0);
		}
		
		my_location = (TextView) view.findViewById(R.id.my_location);
		my_location.setText(String.format(getResources().getString(R.string.my_location),XJSApp.latitude,XJSApp.longitude));
				
		
		if(end!=null){
			branch_location = (TextView) view.findViewById(R.id.branch_location);
			
			distance_to_branch = (TextView) view.findViewById(R.id.distance_to_branch);
			// Distance from the current position to the branch, formatted by FormatUtil and placed
			// into the distance_to_branch string resource.
			distance_to_branch.setText(String.format(getResources().getString(R.string.distance_to_branch),""+FormatUtil.getFormatDistance(XJSApp.latitude, XJSApp.longitude,end.latitude,end.longitude)));
		}
		
		mMapView=(MapView) view.findViewById(R.id.map);
		mMapView.showZoomControls(false);
	}
	
	private void initMap() {
		mBaiduMap = mMapView.getMap();
        mBaiduMap.setMyLocationEnabled(true); 
        // FOLLOWING keeps the map on the location data set just below; true enables the direction
        // arrow, and null keeps the default icon.
        mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.FOLLOWING, true, null));
        setMyLocaitonData();
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(16.0f);
        mBaiduMap.setMapStatus(msu);
        
        addPoint(list);
	}
	
	private void setMyLocaitonData(){
		// Accuracy is fixed at 50, the radius in meters drawn around the point.
		MyLocationData locData = new MyLocationData.Builder()
        .accuracy(50)
        .direction(direction)   //当前位置的方向
        .latitude(XJSApp.latitude)
        .longitude(XJSApp.longitude)
        .build();
        mBaiduMap.setMyLocationData(locData);
	}
	
	
	private void initLatlngList() {
		Bundle bundle = getIntent().getExtras();
		// Missing keys read as 0.0, so a point whose latitude or longitude is exactly 0 is treated
		// as absent and nothing is added.
		LatLng latLng_branch = new LatLng(bundle.getDouble("branch_latitude"), bundle.getDouble("branch_longtitude"));
		if(latLng_branch.latitude!=0&&latLng_branch.longitude!=0){
			list.add(latLng_branch);
		}
		
	}
	
	//添加点
	private void addPoint(List<LatLng> list){
		// The z-index counts from 1, so each later marker draws above the earlier ones.
		int i=0;
		for(LatLng latlng:list){
            MarkerOptions oo = new MarkerOptions().position(latlng).icon(bd);
            i++;
            OverlayOptions op = oo.zIndex(i).draggable(true); 
            mBaiduMap.addOverlay(op);
            
            //添加文字覆盖物
            Button button = new Button(getApplicationContext());  
            button.setBackgroundResource(R.drawable.popup);  
            button.setText("站点");  
            button.setTextColor(Color.BLACK);
            button.setGravity(Gravity.CENTER);
            
        	//创建InfoWindow
            mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(button), latlng, -47, null);
            //显示InfoWindow  
            mBaiduMap.showInfoWindow(mInfoWindow);
		}
		
	}
	
	@Override
	protected void initData() {
		
	}

	@Override
	protected int getLayout() {
		return R.layout.location_detail;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}
	
	@Override
	protected void onDestroy() {		
        // The map is destroyed before super.onDestroy, and the icon is recycled only after the map
        // that used it is gone.
        mMapView.onDestroy();
        mMapView = null;
        bd.recycle();
        super.onDestroy();
	}
	
}
