/*
 * Shows a list of days for a monthly schedule, lets the user tick some of them, and returns the
 * ticked days to the caller. MonthBuilder lays out a fixed list of header rows and day rows, and
 * MonthAdapter renders that list and records ticked rows by list position in a map. The activity
 * preselects rows from the comma-separated "months" extra, toggles rows on tap, and on confirm
 * turns the positions back into day values. Days 1 to 31 form the first group, and negative days
 * -1 to -5 form a second group under their own header. MonthBuilder's other methods rebuild the
 * same list to map a stored day string to entries or to display text.
 */
package com.cms.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.adapter.BaseAdapter;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * 日期选择
 * 
 */
public class WorkTaskSummaryTimesActivity extends BaseFragmentActivity {

	/**
	 * Comma-separated day values from the caller, such as "1,15,-1"; null or empty means no row is
	 * preselected.
	 */
	private String months;
	private UIHeaderBarView mHeader;
	private ListView month_ll;
	private MonthAdapter monthAdapter;

	/**
	 * Order matters: initView must run first so the adapter holds the built list before setValues
	 * looks up positions in it, and initEvent needs the views found there.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_worktask_summary_times);

		months = this.getIntent().getStringExtra("months");

		initView();
		initEvent();

		if (!Util.isNullOrEmpty(months)) {
			setValues();
		}
	}

	private void initView() {
		mHeader = (UIHeaderBarView) this.findViewById(R.id.ui_navigation_header);
		month_ll = (ListView) this.findViewById(R.id.month_ll);

		// The list is built once here, and its positions are the keys of the selection map, so it
		// must not be reordered after rows are ticked.
		monthAdapter = new MonthAdapter(this);
		MonthBuilder builder = new MonthBuilder();
		ArrayList<MonthData> list = builder.build();
		monthAdapter.setList(list);
		month_ll.setAdapter(monthAdapter);
	}

	private void setValues() {
		List<Integer> ps = new ArrayList<Integer>();
		// Each piece must parse as an integer, or parseInt throws NumberFormatException; an empty
		// middle piece from ",," also throws.
		String[] ids = months.split(",");
		if (ids != null && ids.length > 0) {
			for (int i = 0; i < ids.length; i++) {
				// A value with no matching day yields -1, and that -1 is added like any other
				// position.
				int p = getPosition(ids[i]);
				ps.add(p);// 当前日期位置
			}
		}
		monthAdapter.setSelecteds(ps);
	}

	// 得到某一天的position
	private int getPosition(String value) {
		// A linear scan returns the first index whose day equals the parsed value, or -1; with the
		// layout from MonthBuilder.build, "3" gives 3 and "-2" gives 34.
		int res = -1;
		List<MonthData> mds = monthAdapter.getList();
		for (int i = 0; i < mds.size(); i++) {
			MonthData md = mds.get(i);
			if (md.day == Integer.parseInt(value)) {
				res = i;
				break;
			}
		}
		return res;
	}

	private void initEvent() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			@Override
			public void onButtonPrevClick(View v) {
				// No result is set on this path, so the caller receives RESULT_CANCELED.
				finish();
				overridePendingTransition(R.anim.none, R.anim.out_of_right);

			}

			@Override
			public void onButtonNextClick(View v) {
				confirm();
			}

			@Override
			public void onButtonLastClick(View v) {
			}
		});

		month_ll.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// ListView does not fire item clicks for rows that isEnabled reports disabled, so
				// header rows never reach this toggle.
				monthAdapter.setSelected(position);
			}
		});
	}

	/**
	 * Turns the ticked positions into day values, skipping header rows. For example, positions 3
	 * and 33 give "3,-1" under "monthIds" and "3日,-1日" under "monthNames", in the HashMap's key
	 * iteration order. With nothing ticked, both extras are empty strings.
	 */
	private void confirm() {
		StringBuffer sb = new StringBuffer();
		StringBuffer sbtxts = new StringBuffer();
		HashMap<Integer, Boolean> selected = monthAdapter.getSelected();
		Set<Integer> keys = selected.keySet();
		List<MonthData> mds = new ArrayList<MonthData>();
		for (Integer p : keys) {
			MonthData md = monthAdapter.getItem(p);
			if (md.itemType != 1) {
				sb.append(md.day).append(",");
				sbtxts.append(md.day + "日").append(",");
				mds.add(md);
			}

		}

		String str = "";
		String ws = "";
		if (sb.length() > 0) {
			// Drops the trailing comma the loop leaves; the length check keeps an empty buffer
			// from being cut to a negative length.
			str = sb.substring(0, sb.length() - 1);
			ws = sbtxts.substring(0, sbtxts.length() - 1);
		}

		Intent i = new Intent();
		i.putExtra("monthIds", str);
		i.putExtra("monthNames", ws);
		setResult(RESULT_OK, i);
		this.finish();
	}

	/**
	 * Renders header and day rows from one layout and tracks selection as a map from list position
	 * to true; only key presence is checked here.
	 */
	class MonthAdapter extends BaseAdapter<MonthData, MonthAdapter.MonthHolder> {
		private HashMap<Integer, Boolean> selected = new HashMap<Integer, Boolean>();

		public MonthAdapter(Context context) {
			super(context);
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		/**
		 * Header rows (itemType 1) are reported disabled; because areAllItemsEnabled returns
		 * false, ListView asks this method row by row.
		 */
		@Override
		public boolean isEnabled(int position) {
			MonthData md = monthAdapter.getItem(position);
			return md.itemType != 1;
		}

		@Override
		protected View getView(int position) {

			// A fresh row and holder are created on each call, and the holder is kept as the view
			// tag for fillView.
			View view = mInflater.inflate(R.layout.activity_worktask_autostart_month_item, null);
			MonthHolder holder = new MonthHolder();
			holder.title_ll = (LinearLayout) view.findViewById(R.id.title_ll);
			holder.title_tv = (TextView) view.findViewById(R.id.title_tv);

			holder.content_ll = (RelativeLayout) view.findViewById(R.id.content_ll);
			holder.day_tv = (TextView) view.findViewById(R.id.day_tv);
			holder.checked_cb = (CheckBox) view.findViewById(R.id.checked_cb);
			view.setTag(holder);
			return view;
		}

		/**
		 * Toggles one position: a present key is removed and an absent one added, then the redraw
		 * makes fillView refresh the check boxes.
		 */
		public void setSelected(int position) {

			if (selected.containsKey(position)) {
				selected.remove((Integer) position);
			} else {
				selected.put(position, true);
			}
			notifyDataSetChanged();
		}

		public HashMap<Integer, Boolean> getSelected() {
			return selected;
		}

		/**
		 * Adds positions without clearing earlier ones; a repeated position just overwrites its
		 * entry.
		 */
		public void setSelecteds(List<Integer> positions) {
			for (Integer i : positions) {
				selected.put(i, true);
			}
			notifyDataSetChanged();
		}

		@Override
		protected void fillView(MonthHolder holder, MonthData info, final int position) {
			// Both sections are hidden first and exactly one is shown below, so a row displays
			// either a header or a day.
			holder.title_ll.setVisibility(View.GONE);
			holder.content_ll.setVisibility(View.GONE);
			// The listener captures this row's position, so tapping the check box toggles the same
			// entry as tapping the row.
			holder.checked_cb.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					setSelected(position);
				}
			});
			if (info.itemType == 1) {
				holder.title_ll.setVisibility(View.VISIBLE);
				holder.title_tv.setText(info.title);
			} else {
				holder.content_ll.setVisibility(View.VISIBLE);
				// Negative days show their positive dayDisply with "天", so day -3 displays "3天";
				// other days use "日".
				if (info.day < 0) {
					holder.day_tv.setText(info.dayDisply + "天");
				} else {
					holder.day_tv.setText(info.dayDisply + "日");
				}

				// The check state is reset from the map on every bind, so the box mirrors the
				// selection after each redraw.
				if (selected.containsKey(position)) {
					holder.checked_cb.setChecked(true);
				} else {
					holder.checked_cb.setChecked(false);
				}

			}

		}

		public class MonthHolder {
			LinearLayout title_ll;
			TextView title_tv;

			RelativeLayout content_ll;
			TextView day_tv;
			CheckBox checked_cb;
		}
	}

	public static class MonthBuilder {

		/**
		 * Builds 38 rows: a header at index 0, then days 1–31 at indices 1–31 (itemType 2), a
		 * second header at 32, then days -1 to -5 at indices 33–37 (itemType 3), whose dayDisply
		 * holds the positive count.
		 */
		public ArrayList<MonthData> build() {
			ArrayList<MonthData> list = new ArrayList<MonthData>();
			MonthData md = new MonthData();
			md.itemType = 1;
			md.title = "每月";
			list.add(md);

			for (int i = 1; i < 32; i++) {
				MonthData md2 = new MonthData();
				md2.itemType = 2;
				md2.day = i;
				md2.dayDisply = i;
				list.add(md2);
			}

			md = new MonthData();
			md.itemType = 1;
			md.title = "月底前";
			list.add(md);

			for (int i = 1; i < 6; i++) {
				MonthData md2 = new MonthData();
				md2.itemType = 3;
				md2.day = -i;
				md2.dayDisply = i;
				list.add(md2);
			}
			return list;
		}

		/**
		 * Returns entries from a fresh build for each non-empty piece, in input order. Every entry
		 * whose day equals the piece is added, so duplicate pieces give duplicate entries. Null or
		 * empty input returns an empty list.
		 */
		public List<MonthData> get(String months) {
			ArrayList<MonthData> res = build();
			ArrayList<MonthData> list = new ArrayList<MonthData>();
			if (months != null && months.length() > 0) {
				String[] mids = months.split(",");
				if (mids != null) {
					for (int i = 0; i < mids.length; i++) {
						String mid = mids[i];
						if (Util.isNullOrEmpty(mid)) {
							continue;
						}
						for (MonthData m : res) {
							if (m.day == Integer.parseInt(mid)) {
								list.add(m);
							}
						}
					}
				}
			}

			return list;
		}

		/**
		 * Joins the matched days with "日" and commas, so "5,-1" gives "5日,-1日"; input with no
		 * matches gives an empty string.
		 */
		public String getMonthNames(String months) {
			StringBuffer sbtxts = new StringBuffer();
			List<MonthData> list = get(months);
			for (MonthData md : list) {
				sbtxts.append(md.day + "日").append(",");
			}
			String ws = "";
			if (sbtxts.length() > 0) {
				ws = sbtxts.substring(0, sbtxts.length() - 1);
			}
			return ws;
		}

	}
}
