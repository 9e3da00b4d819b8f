/*
 * Subclass of UICityPopwindow that adds a listener taking plain strings; it wraps the parent's
 * name-pair callback so that each null part reaches the caller as "".
 */
package com.cms.activity.sea.widget;

import android.content.Context;

/**
 * The province/city picker of UICityPopwindow, answering with names instead of pairs: an
 * unselected part is "".
 */
public class UIChangeCityPopwindow extends UICityPopwindow {

	public UIChangeCityPopwindow(Context context) {
		super(context);
	}

	public interface OnCityConfirmListener {
		void onClick(String proviceName, String cityName, String districtName);
	}

	public void setOnCityConfirmListener(final OnCityConfirmListener onCityConfirmListener) {
		// A null listener is passed up as null rather than wrapped.
		super.setOnCityConfirmListener(onCityConfirmListener == null ? null : new UICityPopwindow.OnCityConfirmListener() {
			@Override
			public void onClick(UICityPopwindow.NamePair province, UICityPopwindow.NamePair city, String district) {
				onCityConfirmListener.onClick(province == null ? "" : province.name,
						city == null ? "" : city.name, district == null ? "" : district);
			}
		});
	}
}
