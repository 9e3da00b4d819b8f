/*
 * Edits the list of time ranges for one day slot passed in by the caller and returns the edited
 * slot as an activity result. onCreate reads the slot, its list position and a date label from the
 * Intent, builds the views, then loads the slot's existing ranges into the list adapter. Tapping
 * the date text opens a two-time picker. A picked range is accepted only if its end is after its
 * start and it does not overlap a listed range, which isCanAdd checks in minutes of the day. The
 * next button writes the adapter's list into the slot and returns it with the same position.
 */
package com.cms.activity.zixun;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.zixun.bean.TeachSlotDataBean;
import com.cms.adapter.BaseAdapter;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.dialogfragment.DialogSelectTwoTime;
import com.cms.common.Util;

import java.util.Calendar;
import java.util.List;

public class ShishiShezhiShiJianDuanActivity extends BaseFragmentActivity {

	private UIHeaderBarView mHeader;
	ListView shijianduan_lv;
	private ShijianlistAdapter shijianlistAdapter;
	TextView riqixuanze_tv;

	private TeachSlotDataBean.Slot slot;
	private int position;
	private String date;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zixun_shishi_shezhi_shjianduan);

		Intent i = getIntent();
		slot = (TeachSlotDataBean.Slot) i.getSerializableExtra("slot");
		// Sent back unchanged with the result so the caller knows which entry was edited; -1 if
		// the extra is absent.
		position = i.getIntExtra("position", -1);
		date = i.getStringExtra("date");
		initView();
		// Must follow initView because the adapter is created there; the Intent must carry a slot,
		// since its list is read without a null check.
		initDatas();
	}

	private void initDatas() {
		List<TeachSlotDataBean.Slot.SlotItem> slotList = slot.getSlots();
		if (slotList != null) {
			shijianlistAdapter.setList(slotList);
			shijianlistAdapter.notifyDataSetChanged();
		}
	}

	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);

		riqixuanze_tv = (TextView) findViewById(R.id.riqixuanze_tv);

		try {
			if (!Util.isNullOrEmpty(date)) {

				// A date containing a slash is read as month/day and shown with the current year
				// in front, so "M/D" becomes "<current year>-M-D"; any other text is shown as
				// given.
				if (date.contains("/")) {
					String[] dates = date.split("/");

					// 年
					Calendar calendar = Calendar.getInstance();
					int year = calendar.get(Calendar.YEAR);

					riqixuanze_tv.setText("选择要设置的日期区间(" + year + "-" + dates[0] + "-" + dates[1] + ")");
				} else {

					riqixuanze_tv.setText("选择要设置的日期区间(" + date + ")");
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		shijianduan_lv = (ListView) findViewById(R.id.shijianduan_lv);
		shijianlistAdapter = new ShijianlistAdapter(this);
		shijianduan_lv.setAdapter(shijianlistAdapter);

		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
			@Override
			public void onButtonPrevClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left_half,
						R.anim.out_of_right);
			}

			@Override
			public void onButtonNextClick(View v) {
				List<TeachSlotDataBean.Slot.SlotItem> lists = shijianlistAdapter.getList();
				slot.setSlots(lists);

				Intent i = new Intent();
				// The slot goes back with its list replaced by the adapter's list, including rows
				// added or removed here; the back button closes without setting a result.
				i.putExtra("slot", slot);
				i.putExtra("position", position);
				setResult(RESULT_OK, i);
				finish();
			}

			@Override
			public void onButtonLastClick(View v) {
			}
		});

		riqixuanze_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 默认时间 选择时间段
				Calendar cal = Calendar.getInstance();
				// The picker starts at 07:00 on the current day with seconds cleared.
				cal.set(Calendar.HOUR_OF_DAY, 7);
				cal.set(Calendar.MINUTE, 0);
				cal.clear(Calendar.SECOND);

				DialogSelectTwoTime twoTime = DialogSelectTwoTime.getInstance(
						"选择时间", cal, cal, cal,
						new DialogSelectTwoTime.OnSubmitClickListener() {
							@Override
							public void onSubmitClick(Calendar cal1,
									Calendar cal2) {
								cal1.clear(Calendar.SECOND);
								cal2.clear(Calendar.SECOND);

								// Equal start and end times are rejected as well as reversed ones.
								if (cal2.getTimeInMillis() <= cal1
										.getTimeInMillis()) {
									Toast.makeText(
											ShishiShezhiShiJianDuanActivity.this,
											"开始时间不能大于结束时间!",
											Toast.LENGTH_SHORT).show();
								} else {
									String time1 = Util.DATE_TIME.format(cal1
											.getTime());
									String time2 = Util.DATE_TIME.format(cal2
											.getTime());

									TeachSlotDataBean.Slot.SlotItem jb = new TeachSlotDataBean.Slot.SlotItem();
									jb.setStartTimeStr(time1);
									jb.setEndTimeStr(time2);

									int h1 = cal1.get(Calendar.HOUR_OF_DAY);
									int m1 = cal1.get(Calendar.MINUTE);
									// Times are stored as minutes since midnight, for example
									// 09:30 gives 9*60+30 = 570, and isCanAdd compares these
									// values.
									jb.setStartTime(h1 * 60 + m1);

									int h2 = cal2.get(Calendar.HOUR_OF_DAY);
									int m2 = cal2.get(Calendar.MINUTE);
									jb.setEndTime(h2 * 60 + m2);

									if (isCanAdd(jb.getStartTime(),
											jb.getEndTime())) {
										shijianlistAdapter.add(jb);
										shijianlistAdapter
												.notifyDataSetChanged();
									} else {
										Toast.makeText(
												ShishiShezhiShiJianDuanActivity.this,
												"时间段不能重叠!", Toast.LENGTH_SHORT)
												.show();
									}

								}
							}
						});

				twoTime.show(getSupportFragmentManager(), "twoTime");
			}
		});
	}

	/**
	 * Treats ranges as including the start and excluding the end: a new range conflicts if its
	 * start lies inside a listed one, its end lies inside one, or it covers one entirely. With
	 * 540-600 listed, 600-660 is allowed because it only touches, while 570-630 fails the start
	 * test. An empty list always allows the add.
	 */
	private boolean isCanAdd(int start, int end) {
		boolean x = true;
		List<TeachSlotDataBean.Slot.SlotItem> list = shijianlistAdapter.getList();
		for (TeachSlotDataBean.Slot.SlotItem jb : list) {
			if ((start >= jb.getStartTime() && start < jb.getEndTime()
					|| end > jb.getStartTime() && end <= jb.getEndTime())
					|| (start < jb.getStartTime() && end > jb.getEndTime())) {
				x = false;
				break;
			} else {
				continue;
			}
		}

		return x;
	}

	/**
	 * List adapter whose rows show each range's formatted start and end, numbered from 1, with an
	 * icon that deletes the row.
	 */
	public static class ShijianlistAdapter extends
			BaseAdapter<TeachSlotDataBean.Slot.SlotItem, ShijianlistAdapter.ItemHolder> {
		public ShijianlistAdapter(Context context) {
			super(context);
		}

		class ItemHolder {
			TextView title_tv;
			TextView content_tv;
			ImageView arraw_iv;
		}

		@Override
		protected View getView(int position) {
			// A new row view is inflated on every call, and its holder is stored as the view's
			// tag.
			ItemHolder holder = new ItemHolder();
			View view = mInflater.inflate(
					R.layout.fragment_zixun_shijianlist_item, null);
			holder.title_tv = (TextView) view.findViewById(R.id.title_tv);
			holder.content_tv = (TextView) view.findViewById(R.id.content_tv);
			holder.arraw_iv = (ImageView) view.findViewById(R.id.arraw_iv);
			view.setTag(holder);
			return view;
		}

		@Override
		protected void fillView(final ItemHolder holder, final TeachSlotDataBean.Slot.SlotItem info,
				final int position) {
			// Numbers come from the row position, so the remaining rows renumber after a removal.
			holder.title_tv.setText("第" + (position+ 1) + "时间区间");
			holder.content_tv.setText(info.getStartTimeStr() + "-"
					+ info.getEndTimeStr());

			holder.arraw_iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removes by the position captured when this row was filled; the refresh
					// rebinds the rows so that later positions shift down.
					remove(position);
					notifyDataSetChanged();
				}
			});
		}
	}

}
