/*
 * Shows the device's position on a Baidu map and returns it to the caller as an activity result.
 * onCreate sets up the map manager and layout, then baiduMap starts a LocationClient whose
 * listener receives each fix, draws it through markLocation and keeps it in mBDLocation. Tapping
 * the publish view makes sendLocation read that last fix, pack its coordinates and address into
 * the result Intent and finish. The return view just finishes. onDestroy stops the client and
 * tears down the MapView before the map manager is destroyed.
 */
package com.alrerex.mobile.uicompoent.component;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.alrerex.mobile.R;
import com.alrerex.mobile.activity.LxBaseActivity;
import com.alrerex.mobile.common.LxLog;
import com.alrerex.mobile.util.BaiduMapUtil;

import roboguice.inject.InjectView;

/**
 * 定位组件
 */
public class LocationComponent extends LxBaseActivity {

	private static final String TAG = LocationComponent.class.getSimpleName();

	/**
	 * Created in baiduMap and null until then, which is why onDestroy checks it before stopping
	 * it.
	 */
	private LocationClient mLocationClient = null;

	protected MapController mMapController;

	private MyLocationOverlay mLocationOverlay;

	private MyLocationListener mLocationListener;

	/**
	 * A single LocationData reused for every fix; markLocation overwrites its fields and hands it
	 * to the overlay each time.
	 */
	private LocationData locData;

	/**
	 * The most recent non-null fix from the listener; it stays null until the first one arrives,
	 * and sendLocation refuses to send while it is null.
	 */
	private BDLocation mBDLocation;

	@InjectView(R.id.ivLocationReturn)
	private ImageView ivLocationReturn;

	@InjectView(R.id.tvLocationPublish)
	private TextView tvLocationPublish;

	@InjectView(R.id.location_bmapView)
	private MapView location_bmapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The map manager is initialised before the layout holding the MapView is inflated, and
		// baiduMap runs last because it needs mMapController.
		BaiduMapUtil.initMapManager();
		setContentView(R.layout.location);
		mMapController = location_bmapView.getController();
		ivLocationReturn.setOnClickListener(this);
		tvLocationPublish.setOnClickListener(this);
		baiduMap();
	}

	@Override
	public void onClick(View v) {
		// Only the two views are handled here; the base class handler is called afterwards in
		// every case.
		switch (v.getId()) {
		case R.id.ivLocationReturn:
			finish();
			break;
		case R.id.tvLocationPublish:
			sendLocation();
			break;
		}
		super.onClick(v);
	}

	/**
	 * 发送地理位置
	 */
	private void sendLocation() {
		// No fix has arrived yet, so only a toast is shown and the activity stays open.
		if (mBDLocation == null) {
			Toast.makeText(this, getResources().getString(R.string.xmpp_new_chat_no_location),
					Toast.LENGTH_SHORT).show();
		} else {
			try {
				String province = mBDLocation.getProvince();
				String city = mBDLocation.getCity();
				String district = mBDLocation.getDistrict();
				String street2 = mBDLocation.getStreet();
				// Missing address parts become empty strings, so concatenation never inserts the
				// text "null".
				province = TextUtils.isEmpty(province) ? "" : province;
				city = TextUtils.isEmpty(city) ? "" : city;
				district = TextUtils.isEmpty(district) ? "" : district;
				street2 = TextUtils.isEmpty(street2) ? "" : street2;
				// Parts are joined with no separator: province P, an empty city, district D and
				// street S give "PDS".
				String property = province + city + district + street2;
				// Longitude comes first, then latitude, joined by "|": 116.4 and 39.9 give
				// "116.4|39.9", which is then Base64 encoded into "content".
				String content = String.valueOf(mBDLocation.getLongitude()) + "|"
						+ String.valueOf(mBDLocation.getLatitude());
				Bundle data = new Bundle();
				data.putString("content", Base64.encodeToString(content.getBytes(), Base64.DEFAULT));
				data.putString("property", property);
				Intent mIntent = new Intent();
				mIntent.putExtras(data);
				setResult(RESULT_OK, mIntent);
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onPause() {
		location_bmapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		location_bmapView.onResume();
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The MapView writes its own state into the same bundle after the activity has written its
		// state.
		location_bmapView.onSaveInstanceState(outState);
		if (!(outState == null) && outState.getBundle("savedInstanceState") != null
				&& !(outState.getBundle("savedInstanceState").isEmpty())) {
			onCreate(outState);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		location_bmapView.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		try {
			// The client exists only if baiduMap ran; it is stopped before its listener is
			// removed.
			if (mLocationClient != null) {
				mLocationClient.stop();
				mLocationClient.unRegisterLocationListener(mLocationListener);
			}
			location_bmapView.destroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Placed outside the try so the map manager is destroyed even if the teardown above
		// throws.
		BaiduMapUtil.destroyMap();
		super.onDestroy();
	}

	private void baiduMap() {
		mMapController.setZoom(15);
		mMapController.enableClick(true);
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mLocationListener);
		// The options request GPS, bd09ll coordinates and full address data; the address fields
		// are what sendLocation reads through getProvince and the related getters.
		LocationClientOption locationOption = new LocationClientOption();
		locationOption.setOpenGps(true);
		locationOption.setCoorType("bd09ll");
		locationOption.setPriority(1);
		locationOption.setAddrType("all");
		mLocationClient.setLocOption(locationOption);
		// After start, fixes are delivered to mLocationListener, and markLocation uses locData and
		// the overlay created below for each one.
		mLocationClient.start();

		locData = new LocationData();
		mLocationOverlay = new LocationOverlay(location_bmapView);
	}

	private void markLocation(BDLocation location) {
		locData.latitude = location.getLatitude();
		locData.longitude = location.getLongitude();
		locData.direction = location.getDerect();
		LxLog.d(TAG, "location---->locData.latitude:" + locData.latitude + ",locData.longitude:"
				+ locData.longitude + ",locData.direction:" + locData.direction);
		// Accuracy is updated only when the fix reports a radius; otherwise the previous value
		// stays in locData.
		if (location.hasRadius()) {
			locData.accuracy = location.getRadius();
		}
		mLocationOverlay.setData(locData);
		location_bmapView.getOverlays().add(mLocationOverlay);
		location_bmapView.refresh();
		// GeoPoint takes integer microdegrees, so latitude 39.5 becomes 39500000 after scaling by
		// 1e6 and truncating.
		mMapController.animateTo(new GeoPoint((int) (locData.latitude * 1e6), (int) (locData.longitude * 1e6)));
	}

	/**
	 * Receives fixes from the LocationClient and ignores null ones; each fix is drawn first and
	 * then becomes the one sendLocation will send.
	 */
	class MyLocationListener implements BDLocationListener {

		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				markLocation(location);
				mBDLocation = location;
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * A thin subclass of the SDK overlay that only passes the map view to its parent.
	 */
	class LocationOverlay extends com.baidu.mapapi.map.MyLocationOverlay {
		public LocationOverlay(MapView mapView) {
			super(mapView);
		}
	}

}
