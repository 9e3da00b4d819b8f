package com.cms.base.widget.calendar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

/**
 * The seven days (Sunday to Saturday) of one week of a month, for the week strip. Week 1 is the
 * week of the month's first day, so its first days and the last week's last days may belong to
 * the months around it. The selected day is shown in a blue circle; a day with a tip (keyed by
 * day of month) shows its tip icon below the number.
 */
public class WeekDateAdapter extends BaseAdapter {
	private static final int COLOR_DAY = Color.parseColor("#333333");
	private static final int COLOR_SELECTED = Color.parseColor("#2C7BE5");

	private final Context context;
	private final Resources resources;
	private final String[] dayNumbers = new String[7];
	private final int[] years = new int[7];
	private final int[] months = new int[7];
	private int selection;
	private SparseIntArray mTipViews;
	private OnWeekItemClickListener onWeekItemClickListener;

	/**
	 * @param month 1 to 12
	 * @param week week of the month, from 1
	 * @param weekNum number of weeks of the month
	 * @param isStart whether this is the month's first week
	 */
	public WeekDateAdapter(Context context, Resources resources, int year, int month, int week,
			int weekNum, int selectPosition, boolean isStart) {
		this.context = context;
		this.resources = resources;
		this.selection = selectPosition;
		Calendar day = Calendar.getInstance();
		day.clear();
		day.set(year, month - 1, 1);
		day.add(Calendar.DATE, -(day.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY) + (week - 1) * 7);
		for (int i = 0; i < 7; i++) {
			dayNumbers[i] = String.valueOf(day.get(Calendar.DAY_OF_MONTH));
			years[i] = day.get(Calendar.YEAR);
			months[i] = day.get(Calendar.MONTH) + 1;
			day.add(Calendar.DATE, 1);
		}
	}

	public String[] getDayNumbers() {
		return dayNumbers;
	}

	public int getCurrentYear(int position) {
		return years[position];
	}

	/** The month (1 to 12) of the day at a position. */
	public int getCurrentMonth(int position) {
		return months[position];
	}

	public void setSeclection(int position) {
		this.selection = position;
	}

	/** Tip icons by day of month; 0 shows none. */
	public void setmTipViews(SparseIntArray tipViews) {
		this.mTipViews = tipViews;
	}

	public void setOnWeekItemClickListener(OnWeekItemClickListener listener) {
		this.onWeekItemClickListener = listener;
	}

	@Override
	public int getCount() {
		return dayNumbers.length;
	}

	@Override
	public Object getItem(int position) {
		return dayNumbers[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		float density = resources.getDisplayMetrics().density;
		LinearLayout cell = new LinearLayout(context);
		cell.setOrientation(LinearLayout.VERTICAL);
		cell.setGravity(Gravity.CENTER_HORIZONTAL);
		cell.setBackgroundColor(Color.WHITE);
		int padding = (int) (4 * density);
		cell.setPadding(0, padding, 0, padding);

		TextView dayText = new TextView(context);
		int size = (int) (30 * density);
		dayText.setLayoutParams(new LinearLayout.LayoutParams(size, size));
		dayText.setGravity(Gravity.CENTER);
		dayText.setText(dayNumbers[position]);
		if (position == selection) {
			GradientDrawable circle = new GradientDrawable();
			circle.setShape(GradientDrawable.OVAL);
			circle.setColor(COLOR_SELECTED);
			dayText.setBackgroundDrawable(circle);
			dayText.setTextColor(Color.WHITE);
		} else {
			dayText.setTextColor(COLOR_DAY);
		}
		cell.addView(dayText);

		ImageView tip = new ImageView(context);
		int tipSize = (int) (8 * density);
		tip.setLayoutParams(new LinearLayout.LayoutParams(tipSize, tipSize));
		int tipRes = mTipViews == null ? 0 : mTipViews.get(Integer.parseInt(dayNumbers[position]), 0);
		if (tipRes != 0) {
			tip.setImageResource(tipRes);
		} else {
			tip.setVisibility(View.INVISIBLE);
		}
		cell.addView(tip);

		cell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onWeekItemClickListener != null) {
					onWeekItemClickListener.onItemClick(v, position);
				}
			}
		});
		return cell;
	}

	public interface OnWeekItemClickListener {
		void onItemClick(View view, int position);
	}
}
