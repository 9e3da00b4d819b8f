package com.cms.activity.sea;

import com.cms.base.BaseFragmentActivity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Stand-in for the short-video recorder of the friends' circle (the camera is a device this
 * build does not drive). It records nothing: it says so, and a tap or back closes it with
 * RESULT_CANCELED and no "path", so the circle adds no video.
 */
public class ShortVideoActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView tip = new TextView(this);
		tip.setGravity(Gravity.CENTER);
		tip.setText("此设备暂不支持拍摄小视频");
		tip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setContentView(tip);
		setResult(RESULT_CANCELED);
	}
}
