/*
 * Full-screen PopupWindow over a translucent black backdrop, holding one WheelView fed from the
 * fixed CONSTELLATIONS array, whose order is the wheel's row order. While the wheel turns, its
 * changes are forwarded as names through onChanged. Either button closes the popup, and only the
 * confirm button reports the name under the wheel.
 */
package com.cms.activity.sea.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.common.Util;

/**
 * Full-screen popup with one wheel of the twelve constellations. Confirm reports the selected
 * name, then closes.
 */
public class UIConstellationPopwindow extends PopupWindow implements View.OnClickListener, OnWheelChangedListener {
	private static final String[] CONSTELLATIONS = { "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座",
			"天秤座", "天蝎座", "射手座", "摩羯座", "水瓶座", "双鱼座" };
	private WheelView mViewConstellation;
	private TextView btnSure;
	private TextView btnCancel;
	private OnConstellationConfirmListener onConstellationConfirmListener;

	public UIConstellationPopwindow(Context context) {
		super(context);
		View view = View.inflate(context, R.layout.sea_dialog_pop_onewheel, null);
		// The wheel reuses the id_province view of the shared one-wheel layout.
		mViewConstellation = (WheelView) view.findViewById(R.id.id_province);
		btnSure = (TextView) view.findViewById(R.id.btn_myinfo_sure);
		btnCancel = (TextView) view.findViewById(R.id.btn_myinfo_cancel);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0xb0000000));
		mViewConstellation.setViewAdapter(new ArrayWheelAdapter<String>(context, CONSTELLATIONS));
		mViewConstellation.setVisibleItems(7);
		mViewConstellation.addChangingListener(this);
		btnSure.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
	}

	/**
	 * An empty name, or one not in the list, leaves the wheel where it is. Because the wheel
	 * listener is already registered, a match that moves the wheel also calls the confirm
	 * listener's onChanged if one is set.
	 */
	public void setDefault(String name) {
		if (Util.isNullOrEmpty(name)) {
			return;
		}
		for (int i = 0; i < CONSTELLATIONS.length; i++) {
			if (CONSTELLATIONS[i].equals(name)) {
				mViewConstellation.setCurrentItem(i);
				break;
			}
		}
	}

	public void setOnConstellationConfirmListener(OnConstellationConfirmListener onConstellationConfirmListener) {
		this.onConstellationConfirmListener = onConstellationConfirmListener;
	}

	@Override
	public void onClick(View v) {
		// Cancel skips the report but still falls through to dismiss.
		if (v == btnSure && onConstellationConfirmListener != null) {
			onConstellationConfirmListener.onClick(CONSTELLATIONS[mViewConstellation.getCurrentItem()]);
		}
		dismiss();
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (onConstellationConfirmListener != null) {
			// newValue is a valid index because the wheel only notifies for rows inside its
			// adapter, which is built from CONSTELLATIONS itself.
			onConstellationConfirmListener.onChanged(CONSTELLATIONS[newValue]);
		}
	}

	public interface OnConstellationConfirmListener {
		void onClick(String constellation);

		void onChanged(String constellation);
	}
}
