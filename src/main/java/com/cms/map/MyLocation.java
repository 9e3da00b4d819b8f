/*
 * Wraps the Baidu location SDK: constructing the object initializes the SDK, configures a client
 * that locates every 5000 ms, registers itself as listener and starts it. Each usable fix is
 * copied into a new LocationInfo, handed to the listener through onLocation, and then sent to a
 * GeoCoder for reverse geocoding. The geocode callback rewrites the address of whichever
 * LocationInfo is current when it arrives, using the nearest point of interest, and reports it
 * with a success flag. stop pauses the client; destroy also unregisters this listener and releases
 * the GeoCoder.
 */
package com.cms.map;

import android.content.Context;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.cms.base.BaseApplication;

import java.io.Serializable;
import java.util.List;

public class MyLocation implements BDLocationListener, OnGetGeoCoderResultListener {

	/**
	 * Created in initBaiduLBS; start, stop, request and requestOffline all check it for null
	 * before use.
	 */
	private LocationClient mLocationClient = null;
	private GeoCoder geoCoder;

	/** **上一次定位到的经纬度 **/
	private double[] oldLatLng = new double[2];

	/**
	 * Replaced by each non-null fix and later changed in place by onGetReverseGeoCodeResult, so a
	 * listener that keeps the object sees the refined address appear in it.
	 */
	private LocationInfo locationInfo;
	private boolean isLocate = false;
	private Context context;
	/**
	 * May be null; every call site checks it before calling.
	 */
	private OnLocationListener onLocationListener;

	/**
	 * The SDK is initialized before init so that it is set up before the LocationClient and
	 * GeoCoder are created.
	 */
	public MyLocation() {
		context = BaseApplication.getContext();
		SDKInitializer.initialize(context);
		init();
	}

	/**
	 * The listener is assigned only after this() has already started the client; onReceiveLocation
	 * copes with a null listener in the meantime.
	 */
	public MyLocation(OnLocationListener onLocationListener) {
		this();
		this.onLocationListener = onLocationListener;
	}

	/*****
	 * 初始化定位信息.
	 */
	private void init() {
		initBaiduLBS();
	}

	/**
	 * Configures the client, wires both SDK callbacks to this object and starts locating.
	 */
	private void initBaiduLBS() {
		LocationClientOption option = new LocationClientOption();
		// 定位模式 Hight_Accuracy 高精度 Battery_Saving低功耗 Device_Sensors仅使用GPS
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		//设置定位优先级
		option.setPriority(1); 
		//返回的定位结果是百度经纬度
		option.setCoorType("bd09ll");
		// 每5秒发起一次定位
		option.setScanSpan(5000);
		// Address and device direction are requested because onReceiveLocation copies the address,
		// province, city, district and direction into LocationInfo.
		option.setIsNeedAddress(true);
		option.setNeedDeviceDirect(true);
		option.setAddrType("all");
		option.setProdName("CMS");
		option.setOpenGps(true);
		// 初始化定位SDK
		mLocationClient = new LocationClient(context);
		//注册定位监听器
		mLocationClient.registerLocationListener(this);
		//设置定位选项
		mLocationClient.setLocOption(option);
		// Reverse-geocode results come back to onGetReverseGeoCodeResult on this object.
		geoCoder = GeoCoder.newInstance();
		geoCoder.setOnGetGeoCodeResultListener(this);
		// Started last, so the options and listener are in place before the first fix arrives.
		start();
		
	}

	@Override
	public void onReceiveLocation(BDLocation location) {

		// A null fix is ignored entirely: nothing is logged or reported.
		if (location != null) {
			//得到经纬度
			double[] latlng = { location.getLatitude(),location.getLongitude() };
			locationInfo = new LocationInfo();
			locationInfo.latLng = latlng;
			// 精度
			locationInfo.locRadius = location.hasRadius() ? location.getRadius() : 0.0f;
			// 手机的方向
			locationInfo.phoneDirection = location.getDirection();
			// 地址
			locationInfo.addrStr = location.getAddrStr();
			// 省
			 locationInfo.province= location.getProvince();
			// 市
			 locationInfo.city= location.getCity();
			// '区'
			 locationInfo.district = location.getDistrict();
			 // Kept for the success check made later in onGetReverseGeoCodeResult.
			 locationInfo.locType = location.getLocType();
			// Only fixes with both coordinates positive are reported and geocoded; for example
			// (31.2, 121.5) passes, while (0, 0) or a negative latitude skips both steps but is
			// still logged below.
			if (latlng[0] > 0 && latlng[1] > 0) {
				oldLatLng = latlng.clone();
				// The listener first gets the SDK's own address; the refined address arrives later
				// through onReverseGeoCodeResult.
				if (onLocationListener != null)
					onLocationListener.onLocation(locationInfo);
				LatLng latlngs = new LatLng(location.getLatitude(),location.getLongitude());
				ReverseGeoCodeOption reverseGeoCodeOption = new ReverseGeoCodeOption();
				reverseGeoCodeOption.location(latlngs);
				geoCoder.reverseGeoCode(reverseGeoCodeOption);
			}
			// Runs for every non-null fix, including those filtered out above.
			logMsg(location);
		}
	}

	// 百度定位的一些信息处理
	private void logMsg(BDLocation location) {
		// Builds a multi-line summary for the log; GPS fixes add speed and satellite count,
		// network fixes add the address.
		StringBuffer sb = new StringBuffer(256);
		sb.append("time : ");
		sb.append(location.getTime());
		sb.append("\nerror code : ");
		sb.append(location.getLocType());
		sb.append("\nlatitude : ");
		sb.append(location.getLatitude());
		sb.append("\nlontitude : ");
		sb.append(location.getLongitude());
		
		
		//半径、径向
		sb.append("\nradius : ");
		sb.append(location.getRadius());

		if (location.getLocType() == BDLocation.TypeGpsLocation) {
			sb.append("\nspeed : ");
			sb.append(location.getSpeed());
			sb.append("\nsatellite : ");
			sb.append(location.getSatelliteNumber());
		} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
			sb.append("\naddr : ");
			sb.append(location.getAddrStr());
		}
		Log.i("MyLocation", sb.toString());
	}

	/**
	 * Left empty because this class only issues reverse-geocode requests.
	 */
	@Override
	public void onGetGeoCodeResult(GeoCodeResult geocoderesult) {
	}

	// 逆地址
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// A null or failed result falls to the last branch, which repeats onLocation with the
		// current info and does not call code.
		if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
			//根据经纬度查找地址，使用poi兴趣点结果，获取所有的点位信息
			List<PoiInfo> poiInfos = result.getPoiList();
			// An empty or missing POI list also repeats onLocation without calling code.
			if (poiInfos != null && poiInfos.size() > 0) {
				StringBuffer sb = new StringBuffer();
				sb.append(result.getAddress());
				Log.i("MyLocation ReverseGeoCodeResult","-----------------------");
				PoiInfo dpoi = null;
				if (poiInfos != null && poiInfos.size() > 0) {
					// Nearest-POI search: distance starts at Double.MAX_VALUE and POIs without a
					// location are skipped; with distances 120, 40 and 75 metres the 40-metre POI
					// is chosen. If no POI has a location, dpoi stays null and the address is left
					// unchanged.
					double distance = Double.MAX_VALUE;
					PoiInfo poi;
					LatLng slatlng = result.getLocation();
					if (poiInfos != null) {
						//遍历结果，找到最适合的兴趣点
						for (int i = 0,size = poiInfos.size(); i < size; i++) {
							poi = poiInfos.get(i);
							if (poi.location != null) {
								double dis = DistanceUtil.getDistance(slatlng, poi.location);
								if (dis < distance) {
									distance = dis;
									dpoi = poi;
								}
							}
						}
					}
					if (locationInfo != null) {
						if (dpoi != null) {
							// Uses the POI's address, or else the SDK address, then appends a
							// comma and the POI name; "X Road" with name "Y Plaza" gives "X Road,Y
							// Plaza", and with both addresses null it gives ",Y Plaza".
							String local = "";
							if (dpoi.address != null ) 
								local = dpoi.address;
							else 
								local = locationInfo.addrStr;
							String localName = dpoi.name;
							if (local == null) {
								local = "";
							}
							if (localName != null) {
								local += ("," + localName);
							}
							locationInfo.addrStr = local;
						}
						if (onLocationListener != null) {
							// Only GPS, network and offline fix types count as success; any other
							// type still gets onReverseGeoCodeResult but with false passed to
							// code.
							boolean isLocateSuccess = false;
							if (locationInfo.locType == BDLocation.TypeGpsLocation
									|| locationInfo.locType == BDLocation.TypeNetWorkLocation
									|| locationInfo.locType == BDLocation.TypeOffLineLocation) {
								isLocateSuccess = true;
							}
							// The refined info is delivered before the result code, in that order.
							onLocationListener.onReverseGeoCodeResult(locationInfo);
							onLocationListener.code(locationInfo.locType,isLocateSuccess);
						}
					}
				}
			} else {
				if (onLocationListener != null) {
					onLocationListener.onLocation(locationInfo);
				}
			}
		} else {
			if (onLocationListener != null) {
				onLocationListener.onLocation(locationInfo);
			}
		}
	}

	public void start() {
		if (null != mLocationClient) {
			mLocationClient.start();
		}
	}

	/**
	 * Clears the stored coordinates, then asks for an immediate fix; if the client is missing or
	 * not started it only logs and nothing is requested.
	 */
	public void request() {
		oldLatLng[0] = 0;
		oldLatLng[1] = 0;
		if (mLocationClient == null || !mLocationClient.isStarted()) {
			Log.d("MyLocation", "locClient is null or not started");
		} else {
			mLocationClient.requestLocation();
		}
	}

	/**
	 * Returns silently when the client is missing or not started.
	 */
	public void requestOffline() {
		if (mLocationClient == null || !mLocationClient.isStarted()) {
			return;
		} else {
			mLocationClient.requestOfflineLocation();
		}
	}

	/**
	 * The client is stopped but kept, while the GeoCoder is destroyed and cleared.
	 */
	public void destroy() {
		if (mLocationClient != null) {
			mLocationClient.stop();
			mLocationClient.unRegisterLocationListener(this);
		}
		if (geoCoder != null) {
			geoCoder.destroy();
			geoCoder = null;
		}
	}

	/**
	 * Unlike destroy, leaves the listener registered and the GeoCoder alive, so start can resume.
	 */
	public void stop() {
		if (null != mLocationClient) {
			mLocationClient.stop();
		}
	}

	public LocationClient getmLocationClient() {
		return mLocationClient;
	}

	public OnLocationListener getOnLocationListener() {
		return onLocationListener;
	}

	public void setOnLocationListener(OnLocationListener onLocationListener) {
		this.onLocationListener = onLocationListener;
	}

	// 监听方法
	public static interface OnLocationListener {

		public void onLocation(LocationInfo locationInfo);
		public void onReverseGeoCodeResult(LocationInfo locationInfo);
		public void code(int resultCode,boolean flag);
	}

	/**
	 * Snapshot of one fix; latLng holds latitude at index 0 and longitude at index 1.
	 */
	public static class LocationInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		public double[] latLng = new double[2];
		public String addrStr;
		public String province;
		public String city;
		public String district;
		/**
		 * Set to 0 when the SDK reports no accuracy radius.
		 */
		public float locRadius;
		public float radius;
		public float phoneDirection;
		public int locType;

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("");
			builder.append("latLng: " + latLng[0] + "," + latLng[1]);
			builder.append(",addrStr: " + addrStr);
			builder.append(",city:" + city);
			builder.append(",district: " + district);
			builder.append(",locType: " + locType);
			return builder.toString();
		}
	}
}
