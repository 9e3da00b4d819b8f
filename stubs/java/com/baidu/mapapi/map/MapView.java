/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi.map), which no registry serves and whose native
 * renderer cannot load here: only the members the app calls. The map view: a plain placeholder
 * panel that shows the centre and the number of overlays, and the info window's view; a tap on the
 * panel is a map click at its centre.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;

public class MapView extends FrameLayout {

	private final BaiduMap map;
	private final TextView label;
	private View infoView;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(0xE8, 0xE6, 0xDE));
		label = new TextView(context);
		label.setTextColor(Color.DKGRAY);
		label.setGravity(Gravity.CENTER);
		addView(label, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		map = new BaiduMap(this);
		showStatus(new MapStatus(null, 12.0f), 0);
		label.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				map.onClick(map.getCenter());
			}
		});
	}

	public BaiduMap getMap() {
		return map;
	}

	public void showZoomControls(boolean show) {
	}

	public void showScaleControl(boolean show) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		map.clear();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		map.onLoaded();
	}

	void showStatus(MapStatus status, int overlayCount) {
		StringBuilder sb = new StringBuilder("地图");
		LatLng target = status.target;
		if (target != null) {
			sb.append("\n").append(String.format("%.6f, %.6f", target.latitude, target.longitude));
		}
		if (overlayCount > 0) {
			sb.append("\n").append(overlayCount).append(" 个标记");
		}
		label.setText(sb.toString());
	}

	void showInfoWindow(final InfoWindow infoWindow) {
		if (infoView != null) {
			removeView(infoView);
			infoView = null;
		}
		if (infoWindow == null || infoWindow.bitmap == null || infoWindow.bitmap.view == null) {
			return;
		}
		infoView = infoWindow.bitmap.view;
		if (infoView.getParent() instanceof ViewGroup) {
			((ViewGroup) infoView.getParent()).removeView(infoView);
		}
		infoView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (infoWindow.listener != null) {
					infoWindow.listener.onInfoWindowClick();
				}
			}
		});
		LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		lp.bottomMargin = -infoWindow.yOffset;
		addView(infoView, lp);
	}
}
