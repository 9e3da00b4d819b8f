/*
 * Lets the user pick restart days of the month from a fixed list and returns them to the caller.
 * MonthBuilder produces the rows: a title row, days 1 to 31, a second title row, then five days
 * counted back from month end, stored as -1 to -5. onCreate fills MonthAdapter with these rows,
 * maps the incoming comma-separated "months" ids to list positions and marks those positions
 * selected. Taps toggle positions in the adapter's selected map. On confirm, the selected
 * non-title rows become comma-separated ids and "日" names, sent back with RESULT_OK. MonthBuilder
 * can also rebuild the names from stored ids without showing the screen.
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

public class WorkTaskAutoMonthActivity extends BaseFragmentActivity {

	private UIHeaderBarView mHeader;

	private ListView month_ll;
	private MonthAdapter monthAdapter;
	/**
	 * Comma-separated day ids from the caller, e.g. "1,15,-2"; null or empty means nothing is
	 * preselected.
	 */
	private String months;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_worktask_autorestart_month);
		months = getIntent().getStringExtra("months");
		initView();
		initEvent();

		// Runs after initView, so the adapter already holds the rows that setValues looks
		// positions up in.
		if (!Util.isNullOrEmpty(months)) {
			setValues();
		}
	}

	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);

		month_ll = (ListView) findViewById(R.id.month_ll);

		monthAdapter = new MonthAdapter(this);
		MonthBuilder builder = new MonthBuilder();
		ArrayList<MonthData> list = builder.build();

		monthAdapter.setList(list);
		month_ll.setAdapter(monthAdapter);
	}

	private void setValues() {
		List<Integer> ps = new ArrayList<Integer>();
		// Each id is turned into a row index by getPosition; a non-numeric id makes
		// Integer.parseInt throw NumberFormatException.
		String[] ids = months.split(",");
		if (ids != null && ids.length > 0) {
			for (int i = 0; i < ids.length; i++) {
				int p = getPosition(ids[i]);
				ps.add(p);
			}
		}
		monthAdapter.setSelecteds(ps);
	}

	/**
	 * Searches the rows in order for the first whose day equals the parsed value. With
	 * MonthBuilder's layout (title at 0, days 1 to 31 at 1 to 31, title at 32, -1 to -5 at 33 to
	 * 37), "15" gives 15 and "-2" gives 34.
	 */
	private int getPosition(String value) {
		List<MonthData> mds = monthAdapter.getList();
		for (int i = 0; i < mds.size(); i++) {
			MonthData md = mds.get(i);
			if (md.day == Integer.parseInt(value))
				return i;
		}
		return -1;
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

		month_ll.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				monthAdapter.setSelected(position);
			}
		});
	}

	private void confirm() {
		StringBuffer sb = new StringBuffer();
		StringBuffer sbtxts = new StringBuffer();
		HashMap<Integer, Boolean> selected = monthAdapter.getSelected();
		Set<Integer> keys = selected.keySet();

		List<MonthData> mds = new ArrayList<MonthData>();
		// Iteration follows the HashMap's key order, so the ids are not guaranteed to come out in
		// list order.
		for (Integer p : keys) {
			MonthData md = monthAdapter.getItem(p);
			// itemType 1 is a section title row
			if (md.itemType != 1) {
				// day is written as stored, so a month-end pick appears as "-3" in the ids and
				// "-3日" in the names; WorkTaskAutoRestartActivity splits the names into two groups
				// on that dash.
				sb.append(md.day).append(",");
				sbtxts.append(md.day + "日").append(",");
				mds.add(md);
			}
		}

		String str = "";
		String ws = "";
		// Drops the trailing comma; with nothing selected both extras stay empty strings.
		if (sb.length() > 0) {
			str = sb.substring(0, sb.length() - 1);
			ws = sbtxts.substring(0, sbtxts.length() - 1);
		}

		Intent i = new Intent();
		i.putExtra("monthIds", str);
		i.putExtra("monthNames", ws);
		setResult(RESULT_OK, i);
		finish();
	}

	class MonthAdapter extends BaseAdapter<MonthData, MonthAdapter.MonthHolder> {

		/**
		 * Keys are row positions and presence alone means selected; every value stored is true.
		 */
		private HashMap<Integer, Boolean> selected = new HashMap<Integer, Boolean>();

		public MonthAdapter(Context context) {
			super(context);
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		// Title rows cannot be selected
		@Override
		public boolean isEnabled(int position) {
			return monthAdapter.getItem(position).itemType != 1;
		}

		@Override
		protected View getView(final int position) {
			// Inflates a new item view on each call and keeps its child views in a MonthHolder set
			// as the view's tag.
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
		 * Toggles the position, then redraws so the checkboxes match the map.
		 */
		public void setSelected(int position) {
			if (selected.containsKey(position))
				selected.remove(position);
			else
				selected.put(position, true);
			this.notifyDataSetChanged();
		}

		public HashMap<Integer, Boolean> getSelected() {
			return selected;
		}

		/**
		 * Adds without toggling, so positions that are already present stay selected.
		 */
		public void setSelecteds(List<Integer> positions) {
			for (Integer i : positions) {
				selected.put(i, true);
			}
			this.notifyDataSetChanged();
		}

		@Override
		protected void fillView(MonthHolder holder, final MonthData info, final int position) {
			// Both sections are hidden first, so only the one matching itemType is shown again
			// below.
			holder.title_ll.setVisibility(View.GONE);
			holder.content_ll.setVisibility(View.GONE);
			// The listener is rebound on every fill, so it toggles the position this row currently
			// shows.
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
				// negative days count back from the end of the month
				if (info.day < 0)
					holder.day_tv.setText(info.dayDisply + "天");
				else
					holder.day_tv.setText(info.dayDisply + "日");
				// The checkbox state comes from the selected map and not from the widget.
				if (selected.containsKey(position))
					holder.checked_cb.setChecked(true);
				else
					holder.checked_cb.setChecked(false);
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
		 * Returns 38 rows in a fixed order; getPosition and the adapter positions depend on this
		 * order.
		 */
		public ArrayList<MonthData> build() {
			ArrayList<MonthData> list = new ArrayList<MonthData>();
			MonthData md = new MonthData();
			md.itemType = 1;
			md.title = "每月";
			list.add(md);

			// days of the month
			for (int i = 1; i < 32; i++) {
				MonthData md2 = new MonthData();
				md2.itemType = 2;
				md2.day = i;
				md2.dayDisply = i;
				list.add(md2);
			}

			MonthData md3 = new MonthData();
			md3.itemType = 1;
			md3.title = "月底前";
			list.add(md3);

			// days before the end of the month, stored as negative values
			for (int i = 1; i < 6; i++) {
				MonthData md4 = new MonthData();
				md4.itemType = 3;
				md4.day = -i;
				md4.dayDisply = i;
				list.add(md4);
			}

			return list;
		}

		/**
		 * Returns the rows whose day matches each non-empty id, in the order the ids are given; an
		 * id with no matching row adds nothing. Each call builds a fresh list.
		 */
		public List<MonthData> get(String months) {
			ArrayList<MonthData> res = build();

			ArrayList<MonthData> list = new ArrayList<MonthData>();
			if (months != null && months.length() > 0) {
				String[] mids = months.split(",");
				if (mids != null) {
					for (int i = 0; i < mids.length; i++) {
						String mid = mids[i];
						if (!Util.isNullOrEmpty(mid)) {
							for (MonthData m : res) {
								if (m.day == Integer.parseInt(mid))
									list.add(m);
							}
						}
					}
				}
			}
			return list;
		}

		/**
		 * Builds the same kind of "日" list that confirm produces, following id order; for example
		 * "1,-2" gives "1日,-2日".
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
