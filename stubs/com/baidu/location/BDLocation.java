/*
 * Stand-in for the Baidu location SDK's BDLocation: one fix, made by LocationClient from a
 * platform android.location.Location (coordinates as the platform gives them, "wgs84") and, when
 * an address was asked for, the platform Geocoder's android.location.Address.
 */
package com.baidu.location;

import android.location.Address;
import android.location.Location;
import android.location.LocationManager;

public class BDLocation {
	/** The SDK's codes for a GPS fix and a network fix. */
	private static final int TYPE_GPS = 61, TYPE_NETWORK = 161;

	private final Location location;
	private Address address;

	BDLocation(Location location) {
		this.location = location;
	}

	void setAddress(Address address) {
		this.address = address;
	}

	public double getLatitude() {
		return location.getLatitude();
	}

	public double getLongitude() {
		return location.getLongitude();
	}

	public boolean hasRadius() {
		return location.hasAccuracy();
	}

	public float getRadius() {
		return location.getAccuracy();
	}

	public float getDerect() {
		return location.getBearing();
	}

	public int getLocType() {
		return LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? TYPE_GPS : TYPE_NETWORK;
	}

	public String getCoorType() {
		return "wgs84";
	}

	public String getAddrStr() {
		return address == null || address.getMaxAddressLineIndex() < 0 ? null : address.getAddressLine(0);
	}

	public String getProvince() {
		return address == null ? null : address.getAdminArea();
	}

	public String getCity() {
		return address == null ? null : address.getLocality();
	}

	public String getDistrict() {
		return address == null ? null : address.getSubLocality();
	}

	public String getStreet() {
		return address == null ? null : address.getThoroughfare();
	}
}
