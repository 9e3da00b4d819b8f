package cn.cynelin.cms.ffmpegrecord;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Stand-in for the video recorder (camera and FFmpeg encoder are a device this build does not
 * drive). It records nothing: it says so, and a tap or back closes it with RESULT_CANCELED and no
 * "path", so callers add no video. Started with "max" (seconds), "file" (folder) and "fileName".
 */
public class FFmpegRecordActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView tip = new TextView(this);
		tip.setGravity(Gravity.CENTER);
		tip.setText("此设备暂不支持录制视频");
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
