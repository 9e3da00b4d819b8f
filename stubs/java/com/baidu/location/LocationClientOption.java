/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves and whose native
 * code cannot load here: only the members the app calls. The options of a LocationClient; the
 * stand-in uses the scan span (how often a started client looks again) and whether GPS may be used.
 */
package com.baidu.location;

public class LocationClientOption {

	LocationMode locationMode = LocationMode.Hight_Accuracy;
	int priority;
	String coorType;
	int scanSpan;
	boolean isNeedAddress;
	boolean needDeviceDirect;
	String addrType;
	String prodName;
	boolean openGps;
	int timeOut;
	boolean disableCache;

	public LocationClientOption() {
	}

	public void setLocationMode(LocationMode mode) {
		this.locationMode = mode;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}

	public void setNeedDeviceDirect(boolean needDeviceDirect) {
		this.needDeviceDirect = needDeviceDirect;
	}

	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	public void setProdName(String prodName) {
		this.prodName = prodName;
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setTimeOut(int timeOut) {
		this.timeOut = timeOut;
	}

	public void disableCache(boolean disableCache) {
		this.disableCache = disableCache;
	}

	public enum LocationMode {
		Hight_Accuracy, Battery_Saving, Device_Sensors
	}
}
