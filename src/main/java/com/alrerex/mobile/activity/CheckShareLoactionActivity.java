/*
 * Displays a shared location on a Baidu map. onCreate parses the "longtitude" and "latitude"
 * string extras, sets up the map and starts a LocationClient. Each non-null fix reported to
 * MyLocationListener calls markLocation, which draws the overlay at the shared coordinates, not at
 * the device's fix, and pans the map there. onDestroy stops and unregisters the client before
 * releasing the map.
 */
package com.alrerex.mobile.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.alrerex.mobile.Application;
import com.alrerex.mobile.R;
import com.alrerex.mobile.util.BaiduMapUtil;

public class CheckShareLoactionActivity extends LxBaseActivity {
	
	private static final String TAG = "BaiduMapMyLocationActivity";
	private LocationData locData;
	private MyLocationListener mLocationListener;
	
	private BDLocation mBDLocation;
	private LocationClient mLocationClient;
	protected MapController mMapController;
	protected MapView mMapView;
	protected Application mApplication;
	private MyLocationOverlay mLocationOverlay;
	double latitude = 0;
	double longtitude = 0;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication = (Application) this.getApplication();
		BaiduMapUtil.initMapManager();
		setContentView(R.layout.share_location);
		
	// Both extras must be numeric strings: a missing one makes parseDouble throw
	// NullPointerException and a malformed one NumberFormatException.
	longtitude = Double.parseDouble(this.getIntent().getStringExtra("longtitude"));
	latitude = Double.parseDouble(this.getIntent().getStringExtra("latitude"));
		
		mMapView = (MapView) super.findViewById(R.id.share_location_bmapView);
		mMapController = mMapView.getController();
		mMapController.setZoom(15);
		mMapController.enableClick(true);
		
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mLocationListener);

		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setPriority(1);

		option.setAddrType("all");
		mLocationClient.setLocOption(option);
		// Nothing is drawn until the first fix arrives, since markLocation only runs from the
		// listener.
		mLocationClient.start();
		
		mLocationOverlay = this.new LocationOverlay(mMapView);
		
		locData = new LocationData();
	}

	/**
	 * 标记分享的位置
	 * @param location
	 */
	private void markLocation(BDLocation location) {
		// The location argument is not read; the fix only triggers the draw, and the coordinates
		// come from the intent.
		locData.latitude =  latitude;
		locData.longitude =  longtitude;

		locData.direction = -1;
		mLocationOverlay.setData(locData);
		mMapView.getOverlays().add(mLocationOverlay);
		mMapView.refresh();
		// GeoPoint takes integer microdegrees, so degrees are scaled by 1e6 and truncated, e.g.
		// latitude 30.5 becomes 30500000.
		mMapController
				.animateTo(new GeoPoint((int) (locData.latitude * 1e6), (int) (locData.longitude * 1e6)));
	}


	class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				markLocation(location);
				mBDLocation = location;
			}
		}
		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	@Override
	protected void onDestroy() {
		// Stopping and unregistering first keeps further fixes from reaching markLocation once the
		// map is destroyed.
		mLocationClient.stop();
		mLocationClient.unRegisterLocationListener(mLocationListener);
		BaiduMapUtil.destroyMap();
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key, not only back, closes the screen; the key is still passed on to the superclass.
		finish();
		return super.onKeyDown(keyCode, event);
	}
	
	class LocationOverlay extends MyLocationOverlay {

		public LocationOverlay(MapView mapView) {
			super(mapView);

		}

		@Override
		protected boolean dispatchTap() {
			return super.dispatchTap();
		}

	}
}
