/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves and whose native
 * code cannot load here: only the members the app calls. A fix, made by LocationClient from the
 * platform's location (coordinates as the platform gives them, no address).
 */
package com.baidu.location;

public class BDLocation {

	public static final int TypeGpsLocation = 61;
	public static final int TypeOffLineLocation = 66;
	public static final int TypeNetWorkLocation = 161;

	double latitude;
	double longitude;
	boolean hasRadius;
	float radius;
	float direction;
	float speed;
	int locType;
	String time;
	int satelliteNumber;
	String addrStr;
	String province;
	String city;
	String district;

	BDLocation() {
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public boolean hasRadius() {
		return hasRadius;
	}

	public float getRadius() {
		return radius;
	}

	public float getDirection() {
		return direction;
	}

	public float getSpeed() {
		return speed;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public int getLocType() {
		return locType;
	}

	public String getTime() {
		return time;
	}

	public int getSatelliteNumber() {
		return satelliteNumber;
	}

	public Address getAddress() {
		return new Address(addrStr);
	}
}
