/*
 * Lets the user pick how many days a task has for a reply and for completion, from 1 to 10 each,
 * on two scroll wheels. Each wheel's selected label is kept in that wheel's view tag. The change
 * listeners read those tags and move the other wheel so that the reply days never exceed the
 * finish days. The starting positions come from the int extras "replyDay" and "finishDay". Confirm
 * strips the label suffixes and returns both day counts as digit strings.
 */
package com.cms.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.spinnerwheel.AbstractWheel;
import com.cms.base.widget.spinnerwheel.OnWheelChangedListener;
import com.cms.base.widget.spinnerwheel.WheelVerticalView;
import com.cms.base.widget.spinnerwheel.adapters.ArrayWheelAdapter;

/**
 * 自动重启-时间要求-回复和完成
 */
public class WorkTaskAutoTimeRequireActivity extends BaseFragmentActivity {

	private UIHeaderBarView mHeader;
	private WheelVerticalView spinner_wheel_reply;
	private WheelVerticalView spinner_wheel_finish;
	private int replyDay;
	private int finishDay;
	private ArrayWheelAdapter<String> replyWheelAdapter;
	private ArrayWheelAdapter<String> finishWheelAdapter;

	/**
	 * Index i holds the label for day i + 1, so a day count d from 1 to 10 sits at position d - 1.
	 */
	private String[] replyDays = new String[10];
	private String[] finishDays = new String[10];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_worktask_autorestart_timerequire);

		for (int i = 0; i < 10; i++) {
			replyDays[i] = (i + 1) + "日内回复";
			finishDays[i] = (i + 1) + "日内完成";
		}

		Intent i = getIntent();
		// A missing extra gives 0, which matches no label, so the position lookup falls back to
		// index 0 (one day).
		replyDay = i.getIntExtra("replyDay", 0);
		finishDay = i.getIntExtra("finishDay", 0);

		initView();
		initEvent();

	}

	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);

		spinner_wheel_reply = (WheelVerticalView) findViewById(R.id.spinner_wheel_reply);
		spinner_wheel_finish = (WheelVerticalView) findViewById(R.id.spinner_wheel_finish);

		int rposition = getRPosition();
		// The tag mirrors the selected label text; both listeners and confirm read the tag rather
		// than asking the wheel.
		spinner_wheel_reply.setTag(replyDays[rposition]);
		replyWheelAdapter = new ArrayWheelAdapter<String>(this, replyDays);
		spinner_wheel_reply.addOnWheelChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
				String item = String.valueOf(replyWheelAdapter.getItemText(newValue));
				spinner_wheel_reply.setTag(item);

				// Removing the suffix recovers the number, e.g. "5日内回复" becomes 5.
				int reply = Integer.parseInt(item.replaceAll("日内回复", ""));
				String finish = (String) spinner_wheel_finish.getTag();
				// The finish wheel's tag is set only after this wheel's initial setCurrentItem, so
				// it can still be null here.
				if (finish != null) {
					int day = Integer.parseInt(finish.replaceAll("日内完成", ""));

					// 回复天数不能超过完成天数
					if (reply > day) {
						// finishDay must change before getFPosition, which looks up by that field;
						// e.g. reply 5 against "3日内完成" moves the finish wheel to index 4.
						finishDay = reply;
						int rp = getFPosition();
						spinner_wheel_finish.setCurrentItem(rp);
					}
				}
			}
		});
		spinner_wheel_reply.setViewAdapter(replyWheelAdapter);
		spinner_wheel_reply.setCurrentItem(rposition);
		spinner_wheel_reply.invalidateItemsLayout(true);

		int fposition = getFPosition();
		spinner_wheel_finish.setTag(finishDays[fposition]);
		finishWheelAdapter = new ArrayWheelAdapter<String>(this, finishDays);
		spinner_wheel_finish.addOnWheelChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
				String item = String.valueOf(finishWheelAdapter.getItemText(newValue));
				spinner_wheel_finish.setTag(item);

				int finish = Integer.parseInt(item.replaceAll("日内完成", ""));
				String reply = (String) spinner_wheel_reply.getTag();
				if (reply != null) {
					int day = Integer.parseInt(reply.replaceAll("日内回复", ""));

					// 完成天数不能少于回复天数
					if (finish < day) {
						// replyDay is updated before getRPosition for the same reason, e.g. finish
						// 2 against "4日内回复" moves the reply wheel to index 1.
						replyDay = finish;
						int rp = getRPosition();
						spinner_wheel_reply.setCurrentItem(rp);
					}
				}
			}
		});
		spinner_wheel_finish.setViewAdapter(finishWheelAdapter);
		spinner_wheel_finish.setCurrentItem(fposition);
		spinner_wheel_finish.invalidateItemsLayout(true);
	}

	/**
	 * Linear search for the label built from replyDay; any value outside 1..10 finds nothing and
	 * yields 0.
	 */
	private int getRPosition() {
		int position = 0;
		for (int i = 0; i < replyDays.length; i++) {
			String sd = replyDays[i];
			if ((replyDay + "日内回复").equals(sd))
				return i;
		}
		return position;
	}

	/**
	 * Same lookup for finishDay, with the same fallback to index 0.
	 */
	private int getFPosition() {
		int position = 0;
		for (int i = 0; i < finishDays.length; i++) {
			String sd = finishDays[i];
			if ((finishDay + "日内完成").equals(sd))
				return i;
		}
		return position;
	}

	private void initEvent() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			@Override
			public void onButtonPrevClick(View view) {
				finish();
				overridePendingTransition(R.anim.none, R.anim.out_of_right);
			}

			@Override
			public void onButtonNextClick(View view) {
				confirm();
			}

			@Override
			public void onButtonLastClick(View view) {
			}
		});
	}

	private void confirm() {
		String ritem = (String) spinner_wheel_reply.getTag();
		String fitem = (String) spinner_wheel_finish.getTag();

		// Both tags were set in initView, so they are non-null here; e.g. "3日内回复" becomes "3".
		ritem = ritem.replace("日内回复", "");
		fitem = fitem.replace("日内完成", "");

		Intent i = new Intent();
		i.putExtra("replyDay", ritem);
		i.putExtra("finishDay", fitem);

		this.setResult(Activity.RESULT_OK, i);
		finish();
	}
}
