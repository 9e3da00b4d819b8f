package com.cms.base.widget.calendar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.cms.activity.R;

import java.util.Calendar;

/**
 * The cells of one month page of the calendar: WEEK_COUNT weeks of 8 columns, position
 * row * 8 + column. Column 0 holds the week of the year (hidden unless asked for); columns 1 to 7
 * are Sunday to Saturday, starting with the week of the month's first day, so days of the months
 * before and after fill the first and last rows (in grey). Each day cell carries its
 * LunarCalendar as tag and a hidden tip view (R.id.layoutTipHint) for the day's counts.
 */
public class CalendarTableCellProvider {
	private static final int WEEK_COUNT = 6;
	private static final int COLUMNS = 8;
	private static final int COLOR_DAY = Color.parseColor("#333333");
	private static final int COLOR_OTHER_MONTH = Color.parseColor("#BDBDBD");
	private static final int COLOR_TODAY = Color.parseColor("#2C7BE5");
	private static final int COLOR_SELECTED_BG = Color.parseColor("#D6E6FA");

	private final Resources resources;
	private final boolean isShowWeekIndex;
	private final int year;
	private final int javaMonth;
	private final Calendar firstCell;

	public CalendarTableCellProvider(Resources resources, int monthIndex, boolean isShowWeekIndex) {
		this.resources = resources;
		this.isShowWeekIndex = isShowWeekIndex;
		this.year = LunarCalendar.getMinYear() + monthIndex / 12;
		this.javaMonth = monthIndex % 12;
		firstCell = Calendar.getInstance();
		firstCell.clear();
		firstCell.set(year, javaMonth, 1);
		firstCell.add(Calendar.DATE, -(firstCell.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
	}

	public int getWeekCount() {
		return WEEK_COUNT;
	}

	/** The day at a cell position, or null for the week column. */
	public LunarCalendar getLunarCalendar(int position) {
		int column = position % COLUMNS;
		if (column == 0) {
			return null;
		}
		Calendar day = (Calendar) firstCell.clone();
		day.add(Calendar.DATE, (position / COLUMNS) * 7 + column - 1);
		return new LunarCalendar(day.get(Calendar.YEAR), day.get(Calendar.MONTH),
				day.get(Calendar.DAY_OF_MONTH));
	}

	public View getView(int position, LayoutInflater inflater, TableRow parent) {
		Context context = inflater.getContext();
		float density = resources.getDisplayMetrics().density;
		if (position % COLUMNS == 0) {
			TextView weekIndex = new TextView(context);
			weekIndex.setGravity(Gravity.CENTER);
			weekIndex.setTextColor(COLOR_OTHER_MONTH);
			weekIndex.setTextSize(10);
			LunarCalendar weekStart = getLunarCalendar(position + 1);
			weekIndex.setText(String.valueOf(weekStart.getGregorianCalendar().get(Calendar.WEEK_OF_YEAR)));
			weekIndex.setVisibility(isShowWeekIndex ? View.VISIBLE : View.GONE);
			return weekIndex;
		}
		LunarCalendar date = getLunarCalendar(position);
		LinearLayout cell = new LinearLayout(context);
		cell.setOrientation(LinearLayout.VERTICAL);
		cell.setGravity(Gravity.CENTER_HORIZONTAL);
		int padding = (int) (4 * density);
		cell.setPadding(0, padding, 0, padding);
		StateListDrawable background = new StateListDrawable();
		background.addState(new int[] { android.R.attr.state_selected }, new ColorDrawable(COLOR_SELECTED_BG));
		background.addState(new int[0], new ColorDrawable(Color.TRANSPARENT));
		cell.setBackgroundDrawable(background);
		cell.setTag(date);
		cell.setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 1f));

		TextView dayText = new TextView(context);
		dayText.setGravity(Gravity.CENTER);
		dayText.setTextSize(15);
		dayText.setText(String.valueOf(date.getGregorianDate(Calendar.DATE)));
		Calendar today = Calendar.getInstance();
		if (date.getGregorianDate(Calendar.MONTH) != javaMonth) {
			dayText.setTextColor(COLOR_OTHER_MONTH);
		} else if (date.getGregorianDate(Calendar.YEAR) == today.get(Calendar.YEAR)
				&& date.getGregorianDate(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
			dayText.setTextColor(COLOR_TODAY);
		} else {
			dayText.setTextColor(COLOR_DAY);
		}
		cell.addView(dayText);

		View tip = new View(context);
		tip.setId(R.id.layoutTipHint);
		int tipSize = (int) (6 * density);
		LinearLayout.LayoutParams tipParams = new LinearLayout.LayoutParams(tipSize, tipSize);
		tipParams.topMargin = (int) (2 * density);
		tip.setLayoutParams(tipParams);
		tip.setVisibility(View.GONE);
		cell.addView(tip);
		return cell;
	}
}
