/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves and whose native
 * code cannot load here: only the members the app calls. Baidu's locating service can't be
 * reached, so the client answers only with what the device's own location setting gives: the last
 * known fix of the platform's GPS provider (when the option opens GPS and the mode allows it) or
 * network provider. With none (the default here) its listeners hear nothing. A started client looks
 * again every scan span (when it is at least 1000 ms), and on requestLocation. Answers come on the
 * main thread.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationClient {

	private static final String TAG = "LocationClient";

	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable scan = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			deliver(findFix(false));
			if (option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		if (option != null) {
			this.option = option;
		}
	}

	public void start() {
		if (!started) {
			started = true;
			handler.post(scan);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(scan);
	}

	public boolean isStarted() {
		return started;
	}

	public int requestLocation() {
		if (!started) {
			return 1;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				deliver(findFix(false));
			}
		});
		return 0;
	}

	public int requestOfflineLocation() {
		if (!started) {
			return 1;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				deliver(findFix(true));
			}
		});
		return 0;
	}

	private void deliver(BDLocation location) {
		if (location == null || !started) {
			return;
		}
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(location);
		}
	}

	/** The platform's last known fix, GPS first, or null when the device gives none. */
	private BDLocation findFix(boolean offline) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null) {
			return null;
		}
		boolean useGps = option.openGps && option.locationMode != LocationClientOption.LocationMode.Battery_Saving && !offline;
		String[] providers = useGps ? new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }
				: new String[] { LocationManager.NETWORK_PROVIDER };
		for (String provider : providers) {
			Location fix;
			try {
				fix = manager.getLastKnownLocation(provider);
			} catch (SecurityException e) {
				Log.w(TAG, "no location permission", e);
				return null;
			} catch (IllegalArgumentException e) {
				fix = null;
			}
			if (fix != null) {
				BDLocation location = new BDLocation();
				location.latitude = fix.getLatitude();
				location.longitude = fix.getLongitude();
				location.hasRadius = fix.hasAccuracy();
				location.radius = fix.getAccuracy();
				location.direction = fix.getBearing();
				location.speed = fix.getSpeed();
				location.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(fix.getTime()));
				if (offline) {
					location.locType = BDLocation.TypeOffLineLocation;
				} else if (LocationManager.GPS_PROVIDER.equals(provider)) {
					location.locType = BDLocation.TypeGpsLocation;
				} else {
					location.locType = BDLocation.TypeNetWorkLocation;
				}
				return location;
			}
		}
		return null;
	}
}
