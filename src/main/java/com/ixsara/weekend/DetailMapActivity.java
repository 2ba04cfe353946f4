/*
 * Shows a map centred on a location passed in the intent, marks it, and marks the two stations
 * from Def.mStationList closest to it. onCreate reads location_lon and location_lat and falls back
 * to fixed coordinates when both are 0. It then configures the MapView and a LocationClient, and
 * calls setNearStationTags before adding the main overlay and animating to the point. The
 * lifecycle overrides forward pause, resume, destroy and state saving to the MapView and stop the
 * LocationClient. Any exception during setup is only printed, which leaves a partly configured
 * map.
 */
package com.ixsara.weekend;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.ixsara.framework.view.StyleBarManager;
import com.ixsara.weekend.datamanager.Def;
import com.ixsara.weekend.datamodel.StationInfo;
import com.prilerex.weekend_entertainmentHDzz.R;

public class DetailMapActivity extends Activity {

	StyleBarManager sbmanager = null;
	Activity mContext = null;
	
	public int iZoom = 0;
	/**
	 * Target point in degrees. It stays 0.0 until onCreate reads the extras or applies the
	 * fallback.
	 */
	public double lat = 0.0;
	public double lon = 0.0;

	public static final String TAG = "DetailMapActivity";

	public LocationClient mLocClient;
	public MyLocationOverlay myLocationOverlay = null;
	public LocationData locData = null;
	public MapController mMapController = null;
	public MapView mMapView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mapview);
		Def.initAppData(mContext.getApplication());
		this.initBar();
		try {
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				lon = bundle.getDouble("location_lon");
				lat = bundle.getDouble("location_lat");
			}
			Log.v(TAG, "onCreate=" + lon + "," + lat);
			// A missing bundle leaves both values at 0.0, and an explicit 0,0 is treated the same
			// way.
			if (lon == 0.0 && lat == 0.0) {
				// 未传入坐标时使用默认位置
				lon = 113.660409450531;
				lat = 34.7533548564988;
			}

			mMapView = (MapView) findViewById(R.id.bmapView);
			mMapController = mMapView.getController();
			mMapView.getController().setZoom(16);
			mMapView.getController().enableClick(true);
			mMapView.setBuiltInZoomControls(true);

			/**
			 * 定位图层初始化
			 */
			// 定位初始化
			mLocClient = new LocationClient(this);
			locData = new LocationData();
			// 手动设置位置
			locData.latitude = lat;
			locData.longitude = lon;
			// 注册定位监听事件
			mLocClient.registerLocationListener(myListener);
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);// 打开gps
			option.setCoorType("bd09ll"); // 设置坐标类型
			// Requests a fix every 1000 ms. Fixes reach myListener, which only logs them, so the
			// marker stays on the passed-in point.
			option.setScanSpan(1000);
			mLocClient.setLocOption(option);
			mLocClient.start();
			
			//设置近的两个地址
			setNearStationTags();

			/**
			 * 定位图层显示方式
			 */
			myLocationOverlay = new MyLocationOverlay(mMapView);
			myLocationOverlay.setData(locData);
			mMapView.getOverlays().add(myLocationOverlay);
			myLocationOverlay.enableCompass();

			Drawable marker = getResources().getDrawable(
					R.drawable.da_marker_red);

			myLocationOverlay.setMarker(marker);
			// 修改定位数据后刷新图层生效
			mMapController.animateTo(new GeoPoint((int) (locData.latitude * 1e6),
					(int) (locData.longitude * 1e6)));
			myLocationOverlay
					.setLocationMode(MyLocationOverlay.LocationMode.FOLLOWING);
			mMapView.refresh();
		} catch (Exception ex) {
			ex.printStackTrace();

		}
	}

	/**
	 * Finds the two stations closest to locData by squared difference of raw degrees, with mMapX
	 * as longitude and mMapY as latitude, and adds a marker for each. The second pass repeats the
	 * scan but skips nearID1. Only distances below the starting bound of 100000 are taken; if none
	 * qualifies, the index stays 0. An empty list makes elementAt throw, the exception is caught,
	 * and no marker is added.
	 */
	public void setNearStationTags(){
		try{
			Def.initAppData(this);
			int nearID1 = 0;
			int nearID2 = 0;
			double nearestdistance = 100000;
			double distance = 0;
			for(int i=0 ;i<Def.mStationList.size() ;i++){
				StationInfo sif = Def.mStationList.elementAt(i);
				distance = (sif.mMapX - locData.longitude)*(sif.mMapX - locData.longitude)
						+(sif.mMapY - locData.latitude)*(sif.mMapY - locData.latitude);
				if(distance < nearestdistance){
					nearestdistance = distance;
					nearID1 = i;
				}
			}
			// If the point lies exactly on a station, no station markers are added at all.
			if(nearestdistance == 0){
				return;
			} 
				
			Log.v(TAG, "nearID1="+nearID1+",nearestdistance="+nearestdistance);
			
			nearestdistance = 100000;
			for(int i=0 ;i<Def.mStationList.size() ;i++){
				StationInfo sif = Def.mStationList.elementAt(i);
				distance = (sif.mMapX - locData.longitude)*(sif.mMapX - locData.longitude)
						+(sif.mMapY - locData.latitude)*(sif.mMapY - locData.latitude);
				// With a single station, no index passes this test, so nearID2 stays 0 and that
				// station is marked twice.
				if(distance < nearestdistance && i!=nearID1){
					nearestdistance = distance;
					nearID2 = i;
				}
			}
			Log.v(TAG, "nearID2="+nearID2+",nearestdistance="+nearestdistance);
			
			StationInfo sif1 = Def.mStationList.elementAt(nearID1);
			StationInfo sif2 = Def.mStationList.elementAt(nearID2);
			this.setPostionTag(sif1.mMapY, sif1.mMapX);
			this.setPostionTag(sif2.mMapY, sif2.mMapX);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Adds a separate overlay holding one red marker at the given point. It appears once the map
	 * refreshes, which onCreate does after these calls.
	 */
	public void setPostionTag(double mlat,double mlon){
		MyLocationOverlay staionoverlay = new MyLocationOverlay(mMapView);
		LocationData data = new LocationData();
		
		data.latitude = mlat;
		data.longitude = mlon;
		
		Drawable marker = getResources().getDrawable(
				R.drawable.da_marker_red);
		
		staionoverlay.setMarker(marker);
		staionoverlay.setData(data);
		
		mMapView.getOverlays().add(staionoverlay);
	}

	public void initBar() {
		try{
			// 标题栏
			sbmanager = new StyleBarManager(this);
			sbmanager.setTitleBarText("地图");
			sbmanager.setTitleBarLeftButton(R.drawable.buttonicon_back, View.VISIBLE,
					barlistener);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	View.OnClickListener barlistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String viewtag = (String) v.getTag();
			if (viewtag.equals("titlebar_button_left")) {
				exitPage();
			}
			if (viewtag.equals("titlebar_button_right")) {

			}
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			exitPage();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 退出页面
	 */
	public void exitPage() {
		this.finish();
		// 添加动画
		overridePendingTransition(R.anim.right_in, R.anim.right_out);
	}

	/**
	 * 监听函数，有更新位置的时候输出到日志
	 */
	BDLocationListener myListener = new BDLocationListener() {

		@Override
		public void onReceivePoi(BDLocation arg0) {

		}

		@Override
		public void onReceiveLocation(BDLocation location) {
			try {
				Log.v(TAG, "onReceiveLocation=" + location);
				if (location == null)
					return;
				double slat = location.getLatitude();
				double slon = location.getLongitude();

				Log.v(TAG, "lat=" + slat + ",lon=" + slon);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	/**
	 * 生命周期的回调处理
	 */
	@Override
	protected void onPause() {
		if (mMapView != null) {
			mMapView.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (mMapView != null) {
			mMapView.onResume();
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Stops location updates before the map is destroyed. Both may be null if onCreate threw
		// before creating them.
		if (mLocClient != null)
			mLocClient.stop();
		if (mMapView != null)
			mMapView.destroy();
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mMapView != null)
			mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (mMapView != null)
			mMapView.onRestoreInstanceState(savedInstanceState);
	}
}
