/*
 * Stand-in for the Baidu map SDK search (com.baidu.mapapi.search), which no registry serves: only the
 * members the app calls. Baidu's geocoding service can't be reached;
 * a reverse geocode hands on to the platform's android.location.Geocoder and answers with the
 * address it gives (no points of interest), or RESULT_NOT_FOUND when it gives none. The answer
 * comes on the main thread, as the SDK's does.
 */
package com.baidu.mapapi.search.geocode;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;
import java.util.Locale;

public class GeoCoder {

	private static final String TAG = "GeoCoder";

	private OnGetGeoCoderResultListener listener;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean reverseGeoCode(final ReverseGeoCodeOption option) {
		if (option == null || option.location == null) {
			return false;
		}
		final Context context = SDKInitializer.getContext();
		new Thread(new Runnable() {
			@Override
			public void run() {
				final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
				result.location = option.location;
				if (context != null && Geocoder.isPresent()) {
					try {
						List<Address> addresses = new Geocoder(context, Locale.getDefault())
								.getFromLocation(option.location.latitude, option.location.longitude, 1);
						if (addresses != null && !addresses.isEmpty() && addresses.get(0).getMaxAddressLineIndex() >= 0) {
							result.address = addresses.get(0).getAddressLine(0);
							result.error = SearchResult.ERRORNO.NO_ERROR;
						}
					} catch (Exception e) {
						Log.w(TAG, "reverse geocode failed", e);
						result.error = SearchResult.ERRORNO.NETWORK_ERROR;
					}
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onGetReverseGeoCodeResult(result);
						}
					}
				});
			}
		}, TAG).start();
		return true;
	}

	public void destroy() {
		listener = null;
	}
}
