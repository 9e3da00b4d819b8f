/*
 * Shows the seven weekdays as a checkable list and returns the chosen ones. Preselected ids arrive
 * as the comma-separated extra "weeks". Tapping a row or its checkbox toggles that day in the
 * adapter's selection list. Confirm joins the selection into "weekIds" and "weekNames".
 * WeekBuilder supplies the fixed rows and also turns an id string into names for other callers.
 */
package com.cms.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.adapter.BaseAdapter;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.Util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 自动重启-设置天
 */
public class WorkTaskAutoWeekActivity extends BaseFragmentActivity {

	private UIHeaderBarView mHeader;
	private ListView week_ll;
	/**
	 * Comma-separated day ids, e.g. "1,3,7".
	 */
	private String weeks;
	private MonthAdapter monthAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_worktask_autorestart_week);

		Intent i = this.getIntent();
		weeks = i.getStringExtra("weeks");

		initView();
		initEvent();

		// Runs after initView because the lookup searches the adapter's rows.
		if (!Util.isNullOrEmpty(weeks))
			setValues();
	}

	private void initView() {
		mHeader = (UIHeaderBarView) this.findViewById(R.id.ui_navigation_header);

		week_ll = (ListView) this.findViewById(R.id.week_ll);

		monthAdapter = new MonthAdapter(this);
		WeekBuilder builder = new WeekBuilder();
		ArrayList<MonthData> list = builder.build();
		monthAdapter.setList(list);

		week_ll.setAdapter(monthAdapter);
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

		week_ll.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MonthData info = monthAdapter.getItem(position);
				monthAdapter.setSelected(info);
			}
		});
	}

	private void setValues() {
		List<MonthData> ps = new ArrayList<MonthData>();
		// E.g. "1,3" gives the rows for 周一 and 周三; getPosition returns null for an id without a
		// row, and that value is added as is.
		String[] ids = weeks.split(",");
		if (ids != null && ids.length > 0) {
			for (int i = 0; i < ids.length; i++) {
				String value = ids[i];
				MonthData p = getPosition(value);
				ps.add(p);
			}
		}

		monthAdapter.setSelecteds(ps);
	}

	/**
	 * Matches on the day id, not on the list index; a non-numeric value makes parseInt throw.
	 */
	private MonthData getPosition(String value) {
		List<MonthData> mds = monthAdapter.getList();
		for (int i = 0; i < mds.size(); i++) {
			MonthData data = mds.get(i);
			int wid = data.day;
			if (wid == Integer.parseInt(value)) {
				return data;
			}
		}
		return null;
	}

	private void confirm() {
		StringBuffer sb = new StringBuffer();
		StringBuffer sbtxts = new StringBuffer();

		// The order is the order of selection, not weekday order; tapping 周五 then 周一 yields "5,1".
		List<MonthData> selected = monthAdapter.getSelected();
		List<MonthData> mds = new ArrayList<MonthData>();
		for (MonthData md : selected) {
			mds.add(md);
			sb.append(md.day).append(",");
			sbtxts.append(md.title).append(",");
		}

		String str = "";
		String ws = "";
		// Drops the trailing comma; with nothing selected, both extras are empty strings.
		if (sb.length() > 0) {
			str = sb.substring(0, sb.length() - 1);
			ws = sbtxts.substring(0, sbtxts.length() - 1);
		}

		Intent i = new Intent();
		i.putExtra("weekIds", str);
		i.putExtra("weekNames", ws);

		this.setResult(Activity.RESULT_OK, i);
		finish();
	}

	public class MonthAdapter extends BaseAdapter<MonthData, MonthAdapter.MonthHolder> {

		/**
		 * Entries are compared by their day field, not by object identity.
		 */
		private List<MonthData> selected = new LinkedList<MonthData>();

		public MonthAdapter(Context context) {
			super(context);
		}

		@Override
		protected View getView(int position) {
			View view = mInflater.inflate(R.layout.activity_worktask_autostart_week_item, null);
			MonthHolder holder = new MonthHolder();
			holder.content_ll = (RelativeLayout) view.findViewById(R.id.content_ll);
			holder.day_tv = (TextView) view.findViewById(R.id.day_tv);
			holder.checked_cb = (CheckBox) view.findViewById(R.id.checked_cb);
			view.setTag(holder);
			return view;
		}

		// 已选中则取消，否则加入选中
		public void setSelected(MonthData info) {
			// Every entry with the same day is removed, so a day added twice is cleared in one
			// toggle.
			boolean has = false;
			for (Iterator<MonthData> it = selected.iterator(); it.hasNext();) {
				MonthData i = it.next();
				if (i.day == info.day) {
					it.remove();
					has = true;
				}
			}

			if (!has)
				selected.add(info);

			notifyDataSetChanged();
		}

		public List<MonthData> getSelected() {
			return selected;
		}

		/**
		 * Appends without checking for days already present.
		 */
		public void setSelecteds(List<MonthData> positions) {
			for (MonthData i : positions) {
				selected.add(i);
			}
			notifyDataSetChanged();
		}

		@Override
		protected void fillView(MonthHolder holder, final MonthData info, int position) {
			holder.content_ll.setVisibility(View.VISIBLE);
			holder.day_tv.setText(info.title);

			// A checkbox click toggles the selection the same way a row click does.
			holder.checked_cb.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					setSelected(info);
				}
			});
			// The box is cleared first and then checked only if some selected entry has this row's
			// day.
			holder.checked_cb.setChecked(false);

			for (Iterator<MonthData> it = selected.iterator(); it.hasNext();) {
				MonthData i = it.next();
				if (i.day == info.day) {
					holder.checked_cb.setChecked(true);
				}
			}
		}

		public class MonthHolder {
			RelativeLayout content_ll;
			TextView day_tv;
			CheckBox checked_cb;
		}
	}

	public static class WeekBuilder {

		public ArrayList<MonthData> build() {
			ArrayList<MonthData> list = new ArrayList<MonthData>();

			MonthData md = new MonthData();
			// Sunday has id 7 but comes first in the list, followed by ids 1 to 6.
			md.day = 7;
			md.title = "周日";
			list.add(md);

			md = new MonthData();
			md.day = 1;
			md.title = "周一";
			list.add(md);

			md = new MonthData();
			md.day = 2;
			md.title = "周二";
			list.add(md);

			md = new MonthData();
			md.day = 3;
			md.title = "周三";
			list.add(md);

			md = new MonthData();
			md.day = 4;
			md.title = "周四";
			list.add(md);

			md = new MonthData();
			md.day = 5;
			md.title = "周五";
			list.add(md);

			md = new MonthData();
			md.day = 6;
			md.title = "周六";
			list.add(md);

			return list;
		}

		/**
		 * Returns fresh rows in the order the ids are given, skipping empty tokens. Unknown ids
		 * add nothing, and repeated ids are repeated; e.g. "7,,2" gives 周日 and 周二.
		 */
		public ArrayList<MonthData> get(String weeks) {
			ArrayList<MonthData> list = new ArrayList<MonthData>();
			if (weeks == null || weeks.length() <= 0)
				return list;

			String[] ws = weeks.split(",");

			ArrayList<MonthData> res = build();

			if (ws.length > 0) {
				for (int i = 0; i < ws.length; i++) {
					String wid = ws[i];
					if (Util.isNullOrEmpty(wid))
						continue;

					for (MonthData r : res) {
						if (r.day == Integer.parseInt(wid))
							list.add(r);
					}
				}
			}

			return list;
		}

		/**
		 * E.g. "1,3" gives "周一,周三"; null or empty input gives "".
		 */
		public String getWeekNames(String weeks) {
			ArrayList<MonthData> list = get(weeks);
			StringBuffer sbtxts = new StringBuffer();
			for (MonthData md : list) {
				sbtxts.append(md.title).append(",");
			}
			String ws = "";
			if (sbtxts.length() > 0)
				ws = sbtxts.substring(0, sbtxts.length() - 1);
			return ws;
		}
	}
}
