/*
 * Wraps Android system services fetched once in the constructor to check and switch network access
 * and to turn locations into addresses. Connection checks scan the ConnectivityManager's network
 * list by type name, while mobile data is read and switched by calling ConnectivityManager methods
 * through reflection. Wi-Fi is switched through WifiManager, and the IMEI comes from
 * TelephonyManager. Addresses come either from the platform Geocoder or, in the static method,
 * from a JSON reply fetched over HTTP and read into Address objects.
 */
package com.alrerex.mobile.net;

import android.content.ContentResolver;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 管理网络类--Wi-Fi和3G网络接入器开,关
 */
public class AccessNetManager {
	/**
	 * All fields are set once in the constructor; the service managers are taken from the
	 * application context, while cr and context come from the context passed in, which the
	 * Geocoder later uses.
	 */
	private ConnectivityManager mConnectivityManager = null;
	private TelephonyManager telephonyManager = null;
	private WifiManager wifimanager = null;
	private LocationManager lm = null;
	private ContentResolver cr = null;
	private Context context = null;

	public AccessNetManager(Context context) {
		telephonyManager = (TelephonyManager) context.getApplicationContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		mConnectivityManager = (ConnectivityManager) context
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		wifimanager = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		lm = (LocationManager) context.getApplicationContext()
				.getSystemService(Context.LOCATION_SERVICE);
		cr = context.getContentResolver();
		this.context = context;
	}

	/**
	 * 如果移动网络未允许上网，则打开移动数据
	 * 
	 * @throws Exception
	 */
	public final void setMobileNetEnable() throws Exception {
		// The current state is read first so that setMobileDataEnabled is only called when data is
		// off; any reflection failure, such as a missing method, propagates as Exception.
		boolean isMobileDataEnable = invokeMethod("getMobileDataEnabled");

		if (!isMobileDataEnable) {
			invokeBooleanArgMethod("setMobileDataEnabled", true);
		}
	}

	/**
	 * 执行同步方法
	 * 
	 * @param methodName
	 *            ：方法名
	 * @return 方法返回boolean
	 * @throws Exception
	 */
	public boolean invokeMethod(String methodName) throws Exception {

		// Looks up a public no-argument method by name on ConnectivityManager and calls it on the
		// stored instance; the result is cast to Boolean and unboxed, so the named method must
		// return a boolean.
		Class ownerClass = ConnectivityManager.class;

		Method method = ownerClass.getMethod(methodName);

		Boolean isOpen = (Boolean) method.invoke(mConnectivityManager);

		return isOpen;
	}

	/**
	 * invoke the set method by reflection
	 * 
	 * @param methodName
	 *            method name
	 * @param value
	 *            input argument
	 * @return the result of the invoked method
	 * @throws Exception
	 */
	public Object invokeBooleanArgMethod(String methodName, boolean value)
			throws Exception {
		Class ownerClass = ConnectivityManager.class;

		Class[] argsClass = new Class[1];

		argsClass[0] = boolean.class;

		// getMethod only finds public methods taking exactly one boolean parameter.
		Method method = ownerClass.getMethod(methodName, argsClass);

		method.setAccessible(true);

		// Method.invoke boxes the result, so a void method such as a setter yields null here.
		return method.invoke(mConnectivityManager, value);

	}

	/**
	 * 打开wifi
	 */
	public void wifiOn() {
		// setWifiEnabled is only called when the state would actually change; wifiOff follows the
		// same rule.
		if (!wifimanager.isWifiEnabled())
			wifimanager.setWifiEnabled(true);

	}

	/**
	 * 关闭wifi
	 */
	public void wifiOff() {
		if (wifimanager.isWifiEnabled())
			wifimanager.setWifiEnabled(false);
	}

	/**
	 * 检查网络接入状态
	 * 
	 * @return 是否有任意网络接入
	 */
	public boolean isNetActive() {
		return isWiFiActive() || isMobileActive();
	}

	/**
	 * 检查Wi-Fi网络状态
	 * 
	 * @return 是否已经接入WIFI网络
	 */
	public boolean isWiFiActive() {
		return isNetworkConnection("WIFI");
	}

	/**
	 * 检查3G网络状态
	 * 
	 * @return 是否已经接入3G网络
	 */
	public boolean isMobileActive() {
		return isNetworkConnection("MOBILE");
	}

	/**
	 * 内部方法，检查网络状态
	 * 
	 * @param name
	 * @return 是否有该类型的网络已连接
	 */
	private boolean isNetworkConnection(String name) {
		if (mConnectivityManager == null)
			return false;
		// Type names are compared case-insensitively, so "wifi" matches "WIFI"; the first
		// connected match returns true, and a null manager or network list yields false.
		NetworkInfo[] info = mConnectivityManager.getAllNetworkInfo();
		if (info == null)
			return false;
		for (int i = 0; i < info.length; i++) {
			if (info[i].getTypeName().equalsIgnoreCase(name)
					&& info[i].isConnected()) {
				return true;
			}
		}
		return false;
	}
	public boolean getWifiState(){
		return wifimanager.getWifiState() == WifiManager.WIFI_STATE_DISABLING
				|| wifimanager.getWifiState() == WifiManager.WIFI_STATE_ENABLED;
	}
	public String getImei() {
		return telephonyManager.getDeviceId();
	}

	/**
	 * 能过经纬度解析具体位置信息---》作为使用真实地址
	 * 
	 * @param location
	 * @return 地址信息
	 * @throws IOException
	 */
	public String getAdderssByLocation(Location location) throws IOException {
		// Only the first result is requested, with addresses formatted for the China locale.
		Geocoder geocoder = new Geocoder(context, Locale.CHINA); 
		StringBuffer buffer = new StringBuffer();
		final double latitude = location.getLatitude();
		final double longitude = location.getLongitude();
		List<Address> list = geocoder.getFromLocation(latitude, longitude, 1);
		if (list != null && list.size() > 0) {
			Address address = list.get(0);
			if (address.getAddressLine(1) != null) {
				buffer.append(address.getAddressLine(1)).append(" ");
				if (address.getAddressLine(2) != null) {
					buffer.append(address.getAddressLine(2)).append(" ");
					if (address.getAddressLine(3) != null) {
						buffer.append(address.getAddressLine(3)).append("");
						buffer.append(" ±" + location.getAccuracy() + "米");
					}
				}
			}
		}
		return buffer.toString();
	}

	/***
	 * 根据经纬度返回本地地址
	 * 
	 * @param lat
	 * @param lon
	 * @param maxResults
	 * @return 地址串
	 */
	public static List<Address> getaddressLocation(double lat, double lon,
			int maxResults) {
		// A separate DefaultHttpClient with default parameters is built for each call; the reply
		// lines are joined with no separator between them.
		String url = "http://maps.google.com/maps/geo?q=" + lat + ',' + lon
				+ "&" + "output=json&sensor=false";
		String response = "";
		List<Address> results = new ArrayList<Address>();
		HttpClient client = new DefaultHttpClient();
		try {
			HttpRequestBase getMethod = new HttpGet(url);
			HttpResponse invoke = client.execute(getMethod);
			final HttpEntity entity = invoke.getEntity();
			BufferedReader br = new BufferedReader(new InputStreamReader(
					entity.getContent()));
			String buff = null;
			while ((buff = br.readLine()) != null) {
				response += buff;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The connection manager is shut down only after the body has been read; on
			// IOException the response stays "".
			client.getConnectionManager().shutdown();
		}

		JSONObject jsonObject;
		try {
			// An empty or malformed response, or one without "Placemark", throws JSONException
			// here, so every such failure returns an empty list.
			jsonObject = new JSONObject(response);
			JSONArray jsonArray = jsonObject.getJSONArray("Placemark");

			// At most maxResults entries are read. For example, maxResults 3 reads indices 0
			// to 2, and maxResults 0 or less reads none.
			for (int i = 0; (i < jsonArray.length()) && (i < maxResults); i++) {
				Address addy = new Address(Locale.getDefault());

				try {
					JSONObject jsl = jsonArray.getJSONObject(i);

					String addressLine = jsl.getString("address");
					// Only the text before the first comma is kept, so "A, B, C" becomes "A".
					if (addressLine.contains(",")) {
						addressLine = addressLine.split(",")[0];
					}
					addy.setAddressLine(0, addressLine);

					// Each lookup in this chain throws when its key is missing, and then the whole
					// entry is skipped, not just that field. For example, a placemark with a
					// country but no Thoroughfare is dropped, so the list can hold fewer than
					// maxResults entries even when more placemarks exist.
					jsl = jsl.getJSONObject("AddressDetails")
							.getJSONObject("Country");
					addy.setCountryName(jsl.getString("CountryName"));
					addy.setCountryCode(jsl.getString("CountryNameCode"));
					jsl = jsl.getJSONObject("AdministrativeArea");
					addy.setAdminArea(jsl.getString("AdministrativeAreaName"));
					jsl = jsl.getJSONObject("Locality");
					addy.setLocality(jsl.getString("LocalityName"));

					jsl = jsl.getJSONObject("Thoroughfare");
					addy.setThoroughfare(jsl.getString("ThoroughfareName"));
				} catch (JSONException e) {
					e.printStackTrace();
					continue;
				}
				results.add(addy);
			}
		} catch (JSONException e1) {
			return results;
		}

		return results;

	}

}
