/*
 * Builds search criteria for integral detail records and opens the result screen with them. Each
 * clickable row opens a single-choice dialog. Its callback writes the chosen label into a TextView
 * and stores the chosen id in that view's tag, and these tags are the only selection state read
 * back later. The time row picks a mode, cycle or month. The date row then opens either a cycle
 * list fetched in the background by CheckcycleTask or a month picker, and stores the chosen
 * EfficiencyCycleInfo or Calendar as keyed tags on date_title. doSearch reads all the tags, turns
 * the time choice into begin and end strings, and needs both before it starts
 * EfficiencysMyIntegralDetailSearchResultActivity.
 */
package com.cms.activity.efficiency;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.efficiency.tasks.CheckcycleTask;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.DialogUtils.Menu;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.UIHeaderBarView.OnNavigationButtonClickListener;
import com.cms.base.widget.dialogfragment.DialogSelectMonth;
import com.cms.base.widget.dialogfragment.DialogSelectTime;
import com.cms.base.widget.dialogfragment.DialogSingleChoice;
import com.cms.base.widget.dialogfragment.DialogSingleChoice.OnSubmitClickListener;
import com.cms.base.widget.dialogfragment.DialogSynSingleChoice;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.xmpp.packet.model.EfficiencyCycleInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class EfficiencysMyIntegralDetailSearchActivity extends BaseFragmentActivity implements OnClickListener {

	private UIHeaderBarView mHeader;

	RelativeLayout module_rl;
	RelativeLayout score_rl;
	RelativeLayout kaohezhouqi_rl;
	RelativeLayout date_rl;

	TextView module_tv;
	TextView score_tv;
	TextView shjian_tv;

	TextView date_tv;
	TextView date_title;
	Button search_btn;

	CheckcycleTask customTagTask;
	/**
	 * Cycles from the most recent CheckcycleTask result; the cycle dialog's submit callback looks
	 * up the chosen id here to find the matching cycle and its begin and end times.
	 */
	List<EfficiencyCycleInfo> cycleInfos;
	private DialogSynSingleChoice synSingleChoice;

	/**
	 * sdf formats the chosen month for the on-screen label, while sdf2 gives the yyyy-MM prefix
	 * that doSearch uses to build the query dates.
	 */
	final SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月", Locale.getDefault());
	final SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM",Locale.getDefault());
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_effciendcys_myintegral_detail_search);
		initView();
		initEvent();
	}

	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);

		module_rl = (RelativeLayout) findViewById(R.id.module_rl);
		score_rl = (RelativeLayout) findViewById(R.id.score_rl);
		kaohezhouqi_rl = (RelativeLayout) findViewById(R.id.kaohezhouqi_rl);
		date_rl = (RelativeLayout) findViewById(R.id.date_rl);

		module_tv = (TextView) findViewById(R.id.module_tv);
		score_tv = (TextView) findViewById(R.id.score_tv);
		shjian_tv = (TextView) findViewById(R.id.kaohezhouqi_tv);
		// Sets the time mode to 0 up front because the time dialog's submit callback unboxes this
		// tag without a null check, so the first pick would fail without it.
		shjian_tv.setTag(0);

		date_tv = (TextView) findViewById(R.id.date_tv);
		date_title = (TextView) findViewById(R.id.date_title);

		search_btn = (Button) findViewById(R.id.search_btn);

		module_rl.setOnClickListener(this);
		score_rl.setOnClickListener(this);
		kaohezhouqi_rl.setOnClickListener(this);
		date_rl.setOnClickListener(this);
		search_btn.setOnClickListener(this);
	}

	private void initEvent() {
		mHeader.setOnButtonClickListener(new OnNavigationButtonClickListener() {
			@Override
			public void onButtonPrevClick(View v) {
				finish();
				// The transition is set right after finish so the closing animation replaces the
				// default one.
				overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
			}

			@Override
			public void onButtonNextClick(View v) {
			}

			@Override
			public void onButtonLastClick(View v) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.module_rl: {
			showModulesDialog();
			break;
		}
		case R.id.score_rl: {
			showScoresDialog();
			break;
		}
		case R.id.kaohezhouqi_rl: {
			showShijianDialog();
			break;
		}
		case R.id.date_rl: {
			showShijianChildDialog();
			break;
		}
		case R.id.search_btn: {
			doSearch();
			break;
		}

		}
	}

	private void showModulesDialog() {
		String title = "功能模块";

		List<Menu> list = new ArrayList<Menu>();

		list.add(new Menu(0, "请选择"));
		list.add(new Menu(1, "工作任务"));
		list.add(new Menu(2, "工作请示"));
		list.add(new Menu(3, "工作求助"));
		list.add(new Menu(4, "日志详情"));
		list.add(new Menu(6, "考勤详情"));
		int checkedItem = 0;
		// The tag holds the last submitted Menu id, or is null before any pick, in which case 0,
		// the placeholder entry, is passed as the checked item.
		if (module_tv.getTag() != null) {
			checkedItem = (Integer) module_tv.getTag();
		}
		DialogSingleChoice singleChoice = DialogSingleChoice.getInstance(title, list, checkedItem, new OnSubmitClickListener() {
			@Override
			public void onSubmitClick(Menu obj) {
				module_tv.setText(obj.name);
				// doSearch sends the tag, not the text, as moduleid.
				module_tv.setTag(obj.id);
			}
		});
		singleChoice.show(getSupportFragmentManager(), "DialogSingleChoice");
	}

	private void showScoresDialog() {
		String title = "得分情况";

		List<Menu> list = new ArrayList<Menu>();

		list.add(new Menu(0, "请选择"));
		list.add(new Menu(1, "扣分值"));
		list.add(new Menu(2, "得分值"));

		int checkedItem = 0;
		if (score_tv.getTag() != null) {
			checkedItem = (Integer) score_tv.getTag();
		}
		DialogSingleChoice singleChoice = DialogSingleChoice.getInstance(title, list, checkedItem, new OnSubmitClickListener() {
			@Override
			public void onSubmitClick(Menu obj) {
				score_tv.setText(obj.name);
				// The stored id is sent as isreward: 0 for the placeholder, and 1 or 2 for the two
				// score options.
				score_tv.setTag(obj.id);
			}
		});
		singleChoice.show(getSupportFragmentManager(), "DialogSingleChoice");
	}

	private void showShijianDialog() {
		String title = "按时间";
		List<Menu> list = new ArrayList<Menu>();
		list.add(new Menu(0, "请选择"));
		list.add(new Menu(1, "考核周期"));
		list.add(new Menu(2, "按月检索"));

		int checkedItem = 0;
		if (shjian_tv.getTag() != null) {
			checkedItem = (Integer) shjian_tv.getTag();
		}
		DialogSingleChoice singleChoice = DialogSingleChoice.getInstance(title, list, checkedItem, new OnSubmitClickListener() {
			@Override
			public void onSubmitClick(Menu obj) {
	    		int checkedItem= (Integer)shjian_tv.getTag();
				// When the mode changes, the cycle (keyed by date_tv) and the month (keyed by
				// date_title) stored on date_title are cleared and the label is reset, so a choice
				// made under the old mode cannot reach doSearch.
				if(checkedItem!=obj.id){
					date_title.setTag(null);
					date_title.setTag(R.id.date_tv, null);
					date_title.setTag(R.id.date_title, null);
					date_title.setText("请选择");
				}
				shjian_tv.setText(obj.name);
				shjian_tv.setTag(obj.id);
			}
		});
		singleChoice.show(getSupportFragmentManager(), "DialogSingleChoice");
	}

	private void showShijianChildDialog() {
		int pcheckedItem = 0;
		if (shjian_tv.getTag() != null) {
			pcheckedItem = (Integer) shjian_tv.getTag();
		}
		// Mode 0 means no time mode is picked, so the date row does nothing; 1 opens the cycle
		// list and any other value opens the month picker.
		if (pcheckedItem != 0) {
			if (pcheckedItem == 1) {
				showCyclesDialog("请选择考核周期");
			} else {
				showMonthDialog("请选择月份");
			}
		}

	}

	private void showCyclesDialog(String title) {
		int checkedItem = 0;
		// Preselects the cycle chosen earlier, using its cycleid.
		if (date_title.getTag(R.id.date_tv) != null) {
			EfficiencyCycleInfo cycleInfo = (EfficiencyCycleInfo) date_title.getTag(R.id.date_tv);
			checkedItem = cycleInfo.cycleid;
		}
		// The dialog starts with a null list, and onShow fills it once the fetch finishes.
		synSingleChoice = DialogSynSingleChoice.getInstance(title, null, checkedItem, new DialogSynSingleChoice.OnSubmitClickListener() {
			@Override
			public void onSubmitClick(Menu obj) {
				date_title.setText(obj.name);

				// cycleInfos comes from the last finished fetch. If it is null or has no matching
				// id, the tag is left empty.
				date_title.setTag(R.id.date_tv, null);
				if (cycleInfos != null) {
					for (EfficiencyCycleInfo m : cycleInfos) {
						if (m.cycleid == obj.id) {
							date_title.setTag(R.id.date_tv, m);
							break;
						}
					}
				}
			}

			@Override
			public void onShow() {
				// Each show starts a new fetch and keeps it in customTagTask so onDismiss can
				// cancel it if the dialog closes first.
				customTagTask = new CheckcycleTask(EfficiencysMyIntegralDetailSearchActivity.this, new CheckcycleTask.OnLoadFinishListener() {
					@Override
					public void onFinish(List<EfficiencyCycleInfo> cycleInfos) {
						EfficiencysMyIntegralDetailSearchActivity.this.cycleInfos = cycleInfos;
						// The list always starts with the id 0 placeholder, followed by one entry
						// per fetched cycle; a null result leaves only the placeholder.
						List<Menu> datas = new ArrayList<Menu>();
						datas.add(new Menu(0, "请选择"));
						if (cycleInfos != null) {
							for (EfficiencyCycleInfo cycleInfo : cycleInfos) {
								datas.add(new Menu(cycleInfo.cycleid, cycleInfo.cyclename));
							}
						}

						synSingleChoice.setDialogList(datas);
					}
				});
				customTagTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
			}

			@Override
			public void onDismiss() {
				if (customTagTask != null) {
					customTagTask.cancel();
				}
			}
		});

		synSingleChoice.show(getSupportFragmentManager(), "DialogSingleChoice");
	}

	private void showMonthDialog(String title) {
		// The Calendar chosen earlier, if any, is passed as the picker's starting value.
		DialogSelectMonth dialog = DialogSelectMonth.getInstance(EfficiencysMyIntegralDetailSearchActivity.this, title, (Calendar) date_title.getTag(R.id.date_title), null, null,
				new DialogSelectTime.OnSubmitClickListener() {

					@Override
					public void onSubmitClick(Calendar cal) {
						// The Calendar is stored for doSearch, which rebuilds the query month from
						// it.
						date_title.setTag(R.id.date_title, cal);
						date_title.setText(sdf.format(cal.getTime()));

					}
				});
		dialog.show();
	}

	private void doSearch() {
		// Each criterion defaults to 0 when its tag was never set.
		int moduleid = 0;
		if (module_tv.getTag() != null) {
			moduleid = (Integer) module_tv.getTag();
		}
		int isreward = 0;
		if (score_tv.getTag() != null) {
			isreward = (Integer) score_tv.getTag();
		}
		int dateid = 0;
		if (shjian_tv.getTag() != null) {
			dateid = (Integer) shjian_tv.getTag();
		}

		String begintime = null;
		String endtime = null;
		// Mode 1 takes begin and end directly from the chosen cycle; mode 2 spans the chosen
		// month, so a month formatted by sdf2 as yyyy-MM gives begintime yyyy-MM-01 and endtime
		// yyyy-MM-31.
		if (dateid > 0) {
			if (dateid == 1) {
				EfficiencyCycleInfo cycleInfo = (EfficiencyCycleInfo) date_title.getTag(R.id.date_tv);
				if (cycleInfo != null) {
					begintime = cycleInfo.begintime;
					endtime = cycleInfo.endtime;
				}
			} else if (dateid == 2) {
				Calendar cal = (Calendar) date_title.getTag(R.id.date_title);
				if (cal != null) {
					String m = sdf2.format(cal.getTime());
					begintime = m + "-01";
					endtime = m + "-31";
				}
			}

		}
		// With no time mode, or no cycle or month picked under it, at least one bound is still
		// null, so a prompt is shown and no search starts.
		if (Util.isNullOrEmpty(begintime) || Util.isNullOrEmpty(endtime)) {
			Toast.makeText(this, "请选择考核周期", Toast.LENGTH_SHORT).show();
			return;
		}
		// These extra keys must match the ones read in the result activity's onCreate.
		Intent i = new Intent(this, EfficiencysMyIntegralDetailSearchResultActivity.class);
		i.putExtra("moduleid", moduleid);
		i.putExtra("isreward", isreward);
		i.putExtra("begintime", begintime);
		i.putExtra("endtime", endtime);

		startActivity(i);
	}
}
