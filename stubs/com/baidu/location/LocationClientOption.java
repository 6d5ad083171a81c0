/*
 * Stand-in for the Baidu location SDK's LocationClientOption: what a LocationClient is asked for.
 * openGps lets the platform's GPS provider count; addrType "all" asks for an address.
 */
package com.baidu.location;

public class LocationClientOption {
	boolean openGps;
	String coorType;
	int priority;
	String addrType;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}
}
