/*
 * Shows the text passed under PERSON_SIGN. A single tap that reaches the activity's onTouchEvent
 * goes through a GestureDetector and closes the screen.
 */
package com.cms.activity;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.TextView;

import com.cms.base.BaseFragmentActivity;

public class ShowPersonSignActivity extends BaseFragmentActivity {

	public static final String PERSON_SIGN = "person_sign";
	private GestureDetector detector;
	private TextView tvSign;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_person_sign);

		tvSign = (TextView) findViewById(R.id.tvSign);
		tvSign.setText(getIntent().getStringExtra(PERSON_SIGN));
		detector = new GestureDetector(this, gestureListener);
	}

	/**
	 * Field initializers run before onCreate, so this listener already exists when onCreate builds
	 * the detector.
	 */
	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			finish();
			return super.onSingleTapUp(e);
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}
}
