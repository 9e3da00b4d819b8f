/*
 * Shows a text passed in the intent under SHOW_TEXT, after running it through
 * TextForTextToImage.replace. The screen closes on a tap on the text, on a single tap, or on a
 * horizontal fling. A long press hands the text view to ClipBoardUtil. Touches that no child view
 * consumes reach onTouchEvent, which feeds them to the GestureDetector built at the end of
 * onCreate.
 */
package com.cms.activity;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.chatface.TextForTextToImage;
import com.cms.common.ClipBoardUtil;

public class ShowLargeTextActivity extends BaseFragmentActivity {
	private TextView tvSign;
	public static final String SHOW_TEXT = "showText";

	private TextForTextToImage textContentParser;

	RelativeLayout container_rl;

	private GestureDetector detector;
	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

		// This is the minimum travel in pixels, compared against X differences in onFling.
		private int verticalMinDistance = 20;
		// With 0, any fling with a non-zero horizontal velocity passes the velocity check.
		private int minVelocity = 0;

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			finish();
			return super.onSingleTapUp(e);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {

			// For example, a fling from x 300 to x 250 moves 50 pixels, which is more than 20, so
			// the screen closes. The reverse direction closes it too, so only flings of 20 pixels
			// or less in X are ignored.
			if (e1.getX() - e2.getX() > verticalMinDistance
					&& Math.abs(velocityX) > minVelocity) {
				finish();
			} else if (e2.getX() - e1.getX() > verticalMinDistance
					&& Math.abs(velocityX) > minVelocity) {
				finish();
			}
			return false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before any content is added, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_ACTION_MODE_OVERLAY);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_large_text);

		textContentParser = new TextForTextToImage(this);

		tvSign = (TextView) findViewById(R.id.tvSign);

		tvSign.setText(textContentParser.replace(getIntent().getStringExtra(
				SHOW_TEXT)));

		tvSign.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				ClipBoardUtil.registClipBoardEvent(
						ShowLargeTextActivity.this, tvSign);
				return false;
			}
		});
		tvSign.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		detector = new GestureDetector(this, gestureListener);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector is created in onCreate, so it exists before any touch is delivered.
		return detector.onTouchEvent(event);
	}
}
