/*
 * Lets the user pick a date range and shows the loaded slot sets as weekly rows, labelled Monday
 * to Sunday in list order. Each row lists its time ranges with a count of priced periods. Dates
 * are resolved in onViewCreated, and only then does initView build the ZiXunRiqiliebiao in mode 2,
 * apply the range and start the first load through LoadShishiConfigSlotsTask. Picking a new start
 * or end date reloads the rows, and a result from another screen replaces one row's slot in place.
 */
package com.cms.activity.zixun.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.zixun.LoadConfigTask.OnloadTeacherSlotFinishListener;
import com.cms.activity.zixun.ZiXunRiqiliebiao;
import com.cms.activity.zixun.ZiXunRiqiliebiao.OnDateSelectedListener;
import com.cms.activity.zixun.ZiXunRiqiliebiao.RiqilistBean;
import com.cms.activity.zixun.bean.TeachSlotDataBean;
import com.cms.activity.zixun.bean.TeachSlotDataBean.Slot;
import com.cms.activity.zixun.bean.TeachSlotDataBean.Slot.SlotItem;
import com.cms.common.TimeDateUtil;
import com.cms.common.Util;
import com.cms.xmpp.XmppManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AnZhouSheZhiFragment extends Fragment {
	private TextView riqixuanze_tv;

	LinearLayout riqucontainer_ll;
	private ZiXunRiqiliebiao riqiliebiaoView;

	private int iuserid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		iuserid = XmppManager.getInstance().getUserId();

		// The fragment must be created with an arguments Bundle, because b is used without a
		// check; a missing key gives 0 for Slots and Spaces and null for the times.
		Bundle b = getArguments();
		Slots = b.getInt("Slots");// 课时长度（分钟）
		Spaces = b.getInt("Spaces");// 间隔时间
		str_startTime = b.getString("startTime");
		str_endTime = b.getString("endTime");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_zixun_shishi_anyue, null);
		riqixuanze_tv = (TextView) v.findViewById(R.id.riqixuanze_tv);

		riqucontainer_ll = (LinearLayout) v.findViewById(R.id.riqucontainer_ll);

		// initView is not called here, because it reads startTime and endTime, which are only set
		// in onViewCreated.
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		Calendar cal = Calendar.getInstance();
		startTime = Util.DATE_FORMAT_DATE.format(cal.getTime());

		// With no start time, today is used; otherwise only the text before the first space is
		// kept, which drops a time part from a "date time" value.
		if (TextUtils.isEmpty(str_startTime)) {
			startTime = Util.DATE_FORMAT_DATE.format(cal.getTime());
		} else {
			String[] start = { str_startTime };
			if (str_startTime.contains(" ")) {
				start = str_startTime.split(" ");
			}
			startTime = start[0];
		}

		// With no end time, the default is seven days after today.
		if (TextUtils.isEmpty(str_endTime)) {
			Calendar cal7 = Calendar.getInstance();
			cal7.add(Calendar.DATE, 7);
			endTime = Util.DATE_FORMAT_DATE.format(cal7.getTime());
		} else {
			String[] end = { str_endTime };
			if (str_endTime.contains(" ")) {
				end = str_endTime.split(" ");
			}
			endTime = end[0];
		}
		// initView has to run after both dates are set, since it passes them straight to setDates
		// and getWeeks.
		initView();

	}

	private void initView() {
		riqiliebiaoView = new ZiXunRiqiliebiao(this, getActivity(), riqucontainer_ll, 2);

		riqiliebiaoView.setOnDateSelectedListener(new OnDateSelectedListener() {

			@Override
			public void onStartDateSelected(Calendar sc) {
				// Each pick stores the formatted date, updates the picker and reloads the rows; a
				// null Calendar changes nothing.
				if (sc != null) {
					String start = Util.DATE_FORMAT_DATE.format(sc.getTime());
					startTime = start;
					riqiliebiaoView.setStartDate(sc);
					getWeeks(startTime, endTime);
				}

			}

			@Override
			public void onEndDateSelected(Calendar sc) {
				if (sc != null) {
					String end = Util.DATE_FORMAT_DATE.format(sc.getTime());
					endTime = end;
					riqiliebiaoView.setEndDate(sc);
					getWeeks(startTime, endTime);
				}

			}
		});

		View view = riqiliebiaoView.init();
		riqucontainer_ll.addView(view);

		// setDates is called only after init() has built the list view, and then the first load
		// starts.
		riqiliebiaoView.setDates(startTime, endTime);

		getWeeks(startTime, endTime);
	}

	public List<ZiXunRiqiliebiao.RiqilistBean> getListRiqilistBean() {
		return riqiliebiaoView.getList();
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only an OK result that carries a "position" extra updates a row, because -1 is the
		// default for a missing extra. The row's text is rebuilt from the new slot's items before
		// relayout redraws the list.
		if (resultCode == Activity.RESULT_OK) {
			int position = data.getIntExtra("position", -1);
			if (position != -1) {
				// 设置界面值
				Slot slot = (Slot) data.getSerializableExtra("slot");
				RiqilistBean rb = riqiliebiaoView.getItem(position);
				rb.slot = slot;
				rb.content = getContent(slot.getSlots());

				riqiliebiaoView.relayout();
			}
		}
	}

	private LoadShishiConfigSlotsTask loadShishiConfigSlotsTask;

	private int Slots;
	private int Spaces;

	private String str_startTime;
	private String str_endTime;
	private String startTime;
	private String endTime;

	/**
	 * A load needs two checks to pass. Equal or reversed dates are rejected, and so is a value
	 * below 7 from TimeDateUtil.getTwoDay, parsed as an int; either case shows a toast and
	 * returns. Any exception, such as a date parse failure or a non-numeric result from getTwoDay,
	 * is only printed, and the load still goes ahead.
	 */
	private void getWeeks(String starttime, String endtime) {
		try {
			Calendar s = Calendar.getInstance();
			Date st = Util.DATE_FORMAT_DATE.parse(starttime);
			s.setTime(st);

			Calendar s1 = Calendar.getInstance();
			Date st1 = Util.DATE_FORMAT_DATE.parse(endtime);
			s1.setTime(st1);

			if (s.getTimeInMillis() >= s1.getTimeInMillis()) {
				Toast.makeText(getActivity(), "开始日期不能大于等于结束日期!", Toast.LENGTH_SHORT).show();
				return;
			}
			int w = Integer.parseInt(TimeDateUtil.getTwoDay(endtime, starttime));
			if (w < 7) {
				Toast.makeText(getActivity(), "开始时间和结束时间间隔不能小于7天!", Toast.LENGTH_SHORT).show();
				return;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		loadShishiConfigSlotsTask = new LoadShishiConfigSlotsTask(getActivity(), starttime, endtime, 2);
		loadShishiConfigSlotsTask.setOnloadTeacherSlotFinishListener(new OnloadTeacherSlotFinishListener() {

			@Override
			public void onloadTeacherSlotFinish(TeachSlotDataBean teachSlotDataBean) {
				// A null result leaves the current rows as they are, while a result with no slot
				// list clears them with an empty list.
				if (teachSlotDataBean != null) {
					List<RiqilistBean> rs = new ArrayList<RiqilistBean>();

					List<String> ws = new ArrayList<String>();
					ws.add("周一");
					ws.add("周二");
					ws.add("周三");
					ws.add("周四");
					ws.add("周五");
					ws.add("周六");
					ws.add("周日");

					List<Slot> SlotList = teachSlotDataBean.getSlotList();
					// n steps through the seven weekday labels, so the first slot set gets Monday
					// and the seventh gets Sunday. From the eighth on, n stays at 7 and no label
					// is assigned.
					int n = 0;
					if (SlotList != null) {
						for (Slot slot : SlotList) {
							RiqilistBean rb = new RiqilistBean();

							if (n < 7) {
								rb.date = ws.get(n);
								n++;
							}
							rb.slot = slot;

							List<SlotItem> slotItems = slot.getSlots();
							rb.content = getContent(slotItems);

							rs.add(rb);
						}
					}

					riqiliebiaoView.setList(rs);
				}
			}
		});
		loadShishiConfigSlotsTask.loadSlots();
	}

	/**
	 * Builds one row's text as tab-separated "start-end" entries, each with its count of whole
	 * priced periods. For example, 600 minutes with Slots 50 and Spaces 10 gives 600 / 60 = 10. A
	 * sum of 0 is replaced by 1, which leaves the raw minute count. A null list gives an empty
	 * string.
	 */
	private String getContent(List<SlotItem> slotItems) {
		StringBuffer sb = new StringBuffer();
		if (slotItems != null) {
			for (SlotItem item : slotItems) {
				String t = item.getStartTimeStr() + "-" + item.getEndTimeStr();
				int difm = item.getEndTime() - item.getStartTime();// 分钟
				int sp = Slots + Spaces;// 一个课时+休息时间（分钟）
				if (sp == 0) {
					sp = 1;
				}
				int c = difm / sp;
				t += "共计(" + c + "个计价时段)";
				sb.append(t).append("\t");
			}
		}
		return sb.toString();
	}
}
