/*
 * Shows a white, vertical search panel with two date-range rows: a "create" start/end pair and an
 * "update" start/end pair. Each row has a tip label, start and end fields, and clear icons.
 * Tapping a field opens a date dialog, or a date-and-time dialog when isShowTime is true. The
 * dialog's submit callback saves the chosen Calendar as that field's view tag, writes the
 * formatted text, and shows the clear icon. The public getters read those tags back, so the tag is
 * the only stored value; the displayed text is derived from it.
 */
package com.cms.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.dialogfragment.DialogSelectDate;
import com.cms.base.widget.dialogfragment.DialogSelectTime;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class UISearchTimeView extends LinearLayout {
	private TextView create_time_tip_tv;
	private ImageView createtime_start_clear_iv;
	private TextView createtime_start_tv;
	private ImageView createtime_end_clear_iv;
	private TextView createtime_end_tv;

	private TextView update_time_tip_tv;
	private ImageView updatetime_start_clear_iv;
	private TextView updatetime_start_tv;
	private ImageView updatetime_end_clear_iv;
	private TextView updatetime_end_tv;

	private RelativeLayout top_time_rl;
	private RelativeLayout bottom_time_rl;
	/**
	 * Day-only pattern, used when isShowTime is false; sdfh adds hours and minutes for the
	 * time-picking branch.
	 */
	private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",
			Locale.getDefault());
	private final SimpleDateFormat sdfh = new SimpleDateFormat("yyyy-MM-dd HH:mm",
			Locale.getDefault());
	private Context context;
	/**
	 * Stays null unless the hosting Context is a BaseFragmentActivity; every dialog is shown
	 * through its support FragmentManager, so opening a dialog under any other Context throws
	 * NullPointerException.
	 */
	private BaseFragmentActivity baseFragmentActivity;

	/**
	 * Chooses DialogSelectTime with sdfh when true, otherwise DialogSelectDate with sdf; it is
	 * read each time a dialog opens.
	 */
	private boolean isShowTime;

	public boolean isShowTime() {
		return isShowTime;
	}

	public void setShowTime(boolean isShowTime) {
		this.isShowTime = isShowTime;
	}

	public UISearchTimeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		if (context instanceof BaseFragmentActivity) {
			baseFragmentActivity = (BaseFragmentActivity) context;
		}
		// initView must run first because initEvent attaches listeners to the views it looks up.
		initView();
		initEvent();
	}

	private void initView() {
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundColor(context.getResources().getColor(R.color.white));
		// Inflating with this as root adds the layout's children to this view, so the returned
		// view is this panel and the lookups below search inside it.
		View view = View.inflate(getContext(), R.layout.widget_search_time,
				this);

		create_time_tip_tv = (TextView) view
				.findViewById(R.id.create_time_tip_tv);
		createtime_start_clear_iv = (ImageView) view
				.findViewById(R.id.createtime_start_clear_iv);
		createtime_start_tv = (TextView) view
				.findViewById(R.id.createtime_start_tv);
		createtime_end_clear_iv = (ImageView) view
				.findViewById(R.id.createtime_end_clear_iv);
		createtime_end_tv = (TextView) view.findViewById(R.id.createtime_end_tv);
		update_time_tip_tv = (TextView) view
				.findViewById(R.id.update_time_tip_tv);
		updatetime_start_clear_iv = (ImageView) view
				.findViewById(R.id.updatetime_start_clear_iv);
		updatetime_start_tv = (TextView) view
				.findViewById(R.id.updatetime_start_tv);
		updatetime_end_clear_iv = (ImageView) view
				.findViewById(R.id.updatetime_end_clear_iv);
		updatetime_end_tv = (TextView) view.findViewById(R.id.updatetime_end_tv);

		top_time_rl = (RelativeLayout) view.findViewById(R.id.top_time_rl);
		bottom_time_rl = (RelativeLayout) view
				.findViewById(R.id.bottom_time_rl);
	}

	public void setCreateTimeTip(String tip) {
		create_time_tip_tv.setText(tip);
	}

	public void setUpdatetimeTip(String tip) {
		update_time_tip_tv.setText(tip);
	}

	public void setBottomTimeVisiable(boolean visiable) {
		// GONE also removes the row from the layout, not just from sight.
		bottom_time_rl.setVisibility(visiable ? VISIBLE : GONE);
	}

	private void initEvent() {
		// A single listener handles all eight clickable views and tells them apart by view id.
		OnClickListener clickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.createtime_start_clear_iv:
					// Clearing resets both the text and the tag; only the tag is read by the
					// getters, and hiding the icon marks the field as empty.
					createtime_start_tv.setText(null);
					createtime_start_tv.setTag(null);
					createtime_start_clear_iv.setVisibility(View.GONE);

					break;
				case R.id.createtime_start_tv:
					// Tapping a create field forces time mode, and nothing in the class sets the
					// flag back to false. After that, the update fields also open time dialogs.
					setShowTime(true);
					showStartDateDailog(createtime_start_tv,
							createtime_start_clear_iv);
					break;
				case R.id.createtime_end_clear_iv:
					createtime_end_tv.setText(null);
					createtime_end_tv.setTag(null);
					createtime_end_clear_iv.setVisibility(View.GONE);
					break;
				case R.id.createtime_end_tv:
					setShowTime(true);
					// The start field is passed as well so the dialog can receive its stored
					// Calendar.
					showEndDateDailog(createtime_start_tv, createtime_end_tv,
							createtime_end_clear_iv);
					break;
				case R.id.updatetime_start_clear_iv:
					updatetime_start_tv.setText(null);
					updatetime_start_tv.setTag(null);
					updatetime_start_clear_iv.setVisibility(View.GONE);

					break;
				case R.id.updatetime_start_tv:
					// Update fields leave the flag untouched, so they open whichever dialog kind
					// is currently selected.
					showStartDateDailog(updatetime_start_tv,
							updatetime_start_clear_iv);
					break;
				case R.id.updatetime_end_clear_iv:
					updatetime_end_tv.setText(null);
					updatetime_end_tv.setTag(null);
					updatetime_end_clear_iv.setVisibility(View.GONE);
					break;
				case R.id.updatetime_end_tv:
					showEndDateDailog(updatetime_start_tv, updatetime_end_tv,
							updatetime_end_clear_iv);
					break;

				default:
					break;
				}
			}

		};
		createtime_start_clear_iv.setOnClickListener(clickListener);
		createtime_start_tv.setOnClickListener(clickListener);
		createtime_end_tv.setOnClickListener(clickListener);
		createtime_end_clear_iv.setOnClickListener(clickListener);

		updatetime_start_clear_iv.setOnClickListener(clickListener);
		updatetime_start_tv.setOnClickListener(clickListener);
		updatetime_end_tv.setOnClickListener(clickListener);
		updatetime_end_clear_iv.setOnClickListener(clickListener);

	}

	private void showStartDateDailog(final TextView v,
			final ImageView clearIv) {
		// Looks up the matching end field's Calendar, or null if none is selected, and passes it
		// next to the field's own current value; ids other than the two start fields leave it
		// null.
		Calendar endCal = null;
		if (v.getId() == R.id.createtime_start_tv) {
			endCal = (Calendar) createtime_end_tv.getTag();
		} else if (v.getId() == R.id.updatetime_start_tv) {
			endCal = (Calendar) updatetime_end_tv.getTag();
		}
		if (isShowTime) {
			DialogSelectTime dialogt = DialogSelectTime.getInstance(
					"选择开始时间", (Calendar) v.getTag(), endCal, null,
					new DialogSelectTime.OnSubmitClickListener() {

						@Override
						public void onSubmitClick(Calendar cal) {
							// The tag is written before the text because the getters return the
							// tag. A later submit replaces both.
							v.setTag(cal);
							v.setText(sdfh.format(cal.getTime()));
							clearIv.setVisibility(View.VISIBLE);
						}
					});
			dialogt.show(baseFragmentActivity.getSupportFragmentManager(),
					"UISearchTimeView");

		} else {
			DialogSelectDate dialog = DialogSelectDate.getInstance("选择开始时间",
					(Calendar) v.getTag(), endCal, null,
					new DialogSelectDate.OnSubmitClickListener() {

						@Override
						public void onSubmitClick(Calendar cal) {
							v.setTag(cal);
							v.setText(sdf.format(cal.getTime()));
							clearIv.setVisibility(View.VISIBLE);
						}
					});
			dialog.show(baseFragmentActivity.getSupportFragmentManager(),
					"UISearchTimeView");

		}
	}

	private void showEndDateDailog(final TextView v, final TextView endTv,
			final ImageView clearIv) {
		if (isShowTime) {
			DialogSelectTime dialogt = DialogSelectTime.getInstance(
					"选择结束时间", (Calendar) endTv.getTag(), null,
					(Calendar) v.getTag(),

					new DialogSelectTime.OnSubmitClickListener() {

						@Override
						public void onSubmitClick(Calendar cal) {
							endTv.setTag(cal);
							endTv.setText(sdfh.format(cal.getTime()));
							clearIv.setVisibility(View.VISIBLE);
						}
					});
			dialogt.show(baseFragmentActivity.getSupportFragmentManager(),
					"UISearchTimeView");

		} else {
			DialogSelectDate dialog = DialogSelectDate.getInstance(
					"选择结束时间", (Calendar) endTv.getTag(), null,
					(Calendar) v.getTag(),

					new DialogSelectDate.OnSubmitClickListener() {

						@Override
						public void onSubmitClick(Calendar cal) {
							endTv.setTag(cal);
							endTv.setText(sdf.format(cal.getTime()));
							clearIv.setVisibility(View.VISIBLE);
						}
					});
			dialog.show(baseFragmentActivity.getSupportFragmentManager(),
					"UISearchTimeView");
		}

	}

	/**
	 * Each getter returns null until a date is submitted, and again after the field is cleared.
	 */
	public Calendar getStartCreateTimeCalendar() {
		return (Calendar) createtime_start_tv.getTag();

	}

	public Calendar getEndCreateTimeCalendar() {
		return (Calendar) createtime_end_tv.getTag();
	}

	public Calendar getStartUpdateTimeCalendar() {
		return (Calendar) updatetime_start_tv.getTag();

	}

	public Calendar getEndUpdateTimeCalendar() {
		return (Calendar) updatetime_end_tv.getTag();
	}
	
	/**
	 * Only the create pair has public clear methods; the update pair can be cleared only through
	 * its icons.
	 */
	public void clearStartCreateTimeCalendar() {
		createtime_start_tv.setTag(null);
		createtime_start_tv.setText("");
		createtime_start_clear_iv.setVisibility(View.GONE);
	}
	
	public void clearEndCreateTimeCalendar() {
		createtime_end_tv.setTag(null);
		createtime_end_tv.setText("");
		createtime_end_clear_iv.setVisibility(View.GONE);
	}

}
