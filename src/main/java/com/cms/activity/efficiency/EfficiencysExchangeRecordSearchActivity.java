/*
 * Collects filters for an exchange-record search and starts EfficiencysRecordSearchResultActivity
 * with them. Each row click either opens a single-choice dialog or starts SelectUserActivity for a
 * result. The chosen values are kept as tags on the rows' TextViews rather than in fields, and
 * doSearch reads those tags back when the search button is pressed. The list of assessment cycles
 * is fetched by a CheckcycleTask only while its dialog is showing, and a cycle with both dates
 * must be picked before a search can start.
 */
package com.cms.activity.efficiency;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.SelectUserActivity;
import com.cms.activity.efficiency.tasks.CheckcycleTask;
import com.cms.adapter.PersonInfo;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.dialogfragment.DialogSingleChoice;
import com.cms.base.widget.dialogfragment.DialogSynSingleChoice;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.model.enums.UserLevel;
import com.cms.xmpp.packet.model.EfficiencyCycleInfo;

import java.util.ArrayList;
import java.util.List;

public class EfficiencysExchangeRecordSearchActivity extends
		BaseFragmentActivity implements View.OnClickListener {
	private UIHeaderBarView mHeader;
	RelativeLayout kaohezhouqi_rl, zhouqi_rl, duihuanfangshi_rl, zhonglei_rl,
			yuangong_rl;
	TextView kaohezhouqi_tv, zhouqi_tv, duihuanfangshi_tv, zhonglei_tv,
			yuangong_tv,zhouqi_title;
	Button search_btn;

	private Context context;
	CheckcycleTask customTagTask;
	/**
	 * Last result of CheckcycleTask, or null until a load finishes; onSubmitClick uses it to map a
	 * picked menu id back to its cycle object.
	 */
	List<EfficiencyCycleInfo> cycleInfos;
	/**
	 * Held in a field so the task's onFinish callback can push the loaded list into the open
	 * dialog; it is replaced each time the cycles dialog opens.
	 */
	private DialogSynSingleChoice synSingleChoice;
	/**
	 * Request code for SelectUserActivity; onActivityResult acts only on results carrying this
	 * code.
	 */
	private int intent_to_selected_users = 100;
	/**
	 * Persons from the most recent user selection; each result replaces the whole list rather than
	 * adding to it.
	 */
	private List<PersonInfo> users = new ArrayList<PersonInfo>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_effciendcys_integral_record_search);
		initView();
		initEvent();
	}

	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		kaohezhouqi_rl = (RelativeLayout) findViewById(R.id.kaohezhouqi_rl);
		kaohezhouqi_tv = (TextView) findViewById(R.id.kaohezhouqi_tv);
		zhouqi_rl = (RelativeLayout) findViewById(R.id.zhouqi_rl);
		zhouqi_tv = (TextView) findViewById(R.id.zhouqi_tv);
		zhouqi_title = (TextView) findViewById(R.id.zhouqi_title);
		duihuanfangshi_rl = (RelativeLayout) findViewById(R.id.duihuanfangshi_rl);
		duihuanfangshi_tv = (TextView) findViewById(R.id.duihuanfangshi_tv);
		zhonglei_rl = (RelativeLayout) findViewById(R.id.zhonglei_rl);
		zhonglei_tv = (TextView) findViewById(R.id.zhonglei_tv);
		yuangong_rl = (RelativeLayout) findViewById(R.id.yuangong_rl);
		yuangong_tv = (TextView) findViewById(R.id.yuangong_tv);
		search_btn = (Button) findViewById(R.id.search_btn);
		kaohezhouqi_rl.setOnClickListener(this);
		zhouqi_rl.setOnClickListener(this);
		duihuanfangshi_rl.setOnClickListener(this);
		zhonglei_rl.setOnClickListener(this);
		yuangong_rl.setOnClickListener(this);
		search_btn.setOnClickListener(this);
	}

	private void initEvent() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			@Override
			public void onButtonPrevClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left_half,
						R.anim.out_of_right);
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
		switch (v.getId()) {
		// Both cycle rows open the same dialog and share one stored selection.
		case R.id.kaohezhouqi_rl:
		case R.id.zhouqi_rl:
			showCyclesDialog("请选择考核周期");
			break;
		case R.id.duihuanfangshi_rl:
			showDuiHuangfangShiDialog();
			break;
		case R.id.zhonglei_rl:
			showZhongLeiDialog();
			break;
		case R.id.yuangong_rl:
			Intent userIntent = new Intent(this, SelectUserActivity.class);
			// Passes the currently chosen comma-joined ids (null before any pick) so the picker
			// can start from them.
			userIntent.putExtra("ARGUMENTS_USER_IDS",
					(String) yuangong_tv.getTag());
			userIntent.putExtra("ARGUMENTS_MULTIPLE_SELECTED", true);
			userIntent.putExtra("ARGUMENTS_SELECTUSER_TITLE", "选择兑换员工");
			userIntent.putExtra("ARGUMENTS_USER_LEVEL",
					UserLevel.All.toInteger());
			startActivityForResult(userIntent, intent_to_selected_users);
			break;
		case R.id.search_btn:
			doSearch();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results and other request codes leave the current selection unchanged.
		if (resultCode == RESULT_OK && intent_to_selected_users==requestCode) {
			List<PersonInfo> persons = data.getParcelableArrayListExtra("RESULT_PERSON_ARRAYLIST");
			users.clear();
			users.addAll(persons);
			// The text shows the joined names, while the tag keeps the joined ids that doSearch
			// forwards.
			yuangong_tv.setText(getUserInfos()[1]);
			yuangong_tv.setTag(getUserInfos()[0]);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Returns ids at index 0 and names at index 1, each joined by commas in list order; for users
	 * with ids 7 and 9 named A and B this gives "7,9" and "A,B".
	 */
	private String[] getUserInfos() {
		StringBuilder sb = new StringBuilder();
		StringBuilder nsb = new StringBuilder();
		for (PersonInfo person : users) {
			sb.append(person.getUserId()).append(",");
			nsb.append(person.getUserName()).append(",");
		} 
		
		// Removes the trailing comma from both builders, which always have the same number of
		// entries; an empty list yields two empty strings.
		if (sb.length() > 0){
			sb.setLength(sb.length()-1);
			nsb.setLength(nsb.length()-1);
		}
		String[] ss = new String[] { sb.toString(), nsb.toString() };
		return ss;
	}

	/**
	 * 兑换方式
	 */
	private void showDuiHuangfangShiDialog() {
		String title = "兑换方式";
		List<DialogUtils.Menu> menus = new ArrayList<DialogUtils.Menu>();
		menus.add(new DialogUtils.Menu(-1, "请选择"));
		menus.add(new DialogUtils.Menu(0, "分值兑换"));
		menus.add(new DialogUtils.Menu(1, "抽奖"));
		int checkedItem = 0;
		// The tag holds the menu id saved by onSubmitClick, and 0 is used when nothing has been
		// chosen yet.
		if (duihuanfangshi_tv.getTag() != null) {
			checkedItem = (Integer) duihuanfangshi_tv.getTag();
		}
		DialogSingleChoice.getInstance(title, menus, checkedItem,
				new DialogSingleChoice.OnSubmitClickListener() {

					@Override
					public void onSubmitClick(DialogUtils.Menu obj) {
						duihuanfangshi_tv.setText(obj.name);
						duihuanfangshi_tv.setTag(obj.id);
					}

				}).show(getSupportFragmentManager(), "DialogSingleChoice");
	}

	/**
	 * 兑换种类
	 */
	private void showZhongLeiDialog() {
		String title = "兑换种类";
		List<DialogUtils.Menu> menus = new ArrayList<DialogUtils.Menu>();
		menus.add(new DialogUtils.Menu(0, "请选择"));
		menus.add(new DialogUtils.Menu(1, "现金"));
		menus.add(new DialogUtils.Menu(2, "奖品"));
		menus.add(new DialogUtils.Menu(3, "其他"));
		int checkedItem = 0;
		if (zhonglei_tv.getTag() != null) {
			checkedItem = (Integer) zhonglei_tv.getTag();
		}
		DialogSingleChoice.getInstance(title, menus, checkedItem,
				new DialogSingleChoice.OnSubmitClickListener() {

					@Override
					public void onSubmitClick(DialogUtils.Menu obj) {
						zhonglei_tv.setText(obj.name);
						zhonglei_tv.setTag(obj.id);
					}

				}).show(getSupportFragmentManager(), "DialogSingleChoice");
	}

	private void showCyclesDialog(String title) {

		int checkedItem=0;
		// A keyed tag stores the selected EfficiencyCycleInfo object; its cycleid is used as the
		// checked item.
		if(zhouqi_title.getTag(R.id.zhouqi_title )!=null){
			EfficiencyCycleInfo tag=(EfficiencyCycleInfo)zhouqi_title.getTag(R.id.zhouqi_title);
			checkedItem=tag.cycleid;
		}

		// The dialog starts with no list, and onShow fills it once the task returns.
		synSingleChoice = DialogSynSingleChoice.getInstance(title, null,
				checkedItem, new DialogSynSingleChoice.OnSubmitClickListener() {

					@Override
					public void onSubmitClick(DialogUtils.Menu obj) {
						zhouqi_title.setText(obj.name);
						// Cleared before the lookup, so a picked id with no matching cycle (such
						// as the placeholder 0, unless a cycle uses id 0) leaves no cycle stored,
						// and doSearch then rejects the search.
						zhouqi_title.setTag(R.id.zhouqi_title, null);
						if(cycleInfos!=null)
						for(EfficiencyCycleInfo cycleinfo:cycleInfos){
							if(cycleinfo.cycleid==obj.id){
								zhouqi_title.setTag(R.id.zhouqi_title, cycleinfo);
								break;
							}
						}
					}

					@Override
					public void onShow() {
						// Each showing starts a new task, and its result reaches onFinish below.
						customTagTask = new CheckcycleTask(EfficiencysExchangeRecordSearchActivity.this,
								new CheckcycleTask.OnLoadFinishListener() {

									@Override
									public void onFinish(
											List<EfficiencyCycleInfo> result) {
										cycleInfos = result;
										List<DialogUtils.Menu> childs = new ArrayList<DialogUtils.Menu>();
										// The placeholder with id 0 always comes first, followed
										// by the cycles in the order returned; a null result
										// leaves only the placeholder.
										childs.add(new DialogUtils.Menu(0,"请选择"));
										if(cycleInfos!=null)
										for(EfficiencyCycleInfo cycle:cycleInfos){
											DialogUtils.Menu child = new DialogUtils.Menu(cycle.cycleid,cycle.cyclename);
											childs.add(child);
										}
										synSingleChoice.setDialogList(childs);
									}
								});

						customTagTask
								.executeOnExecutor(
										ThreadUtils.DUAL_THREAD_EXECUTOR,
										new Boolean[] {});
					}

					@Override
					public void onDismiss() {
						// Stops a load that is still running when the dialog closes; the check
						// guards against a dismiss that happens before any task has been created.
						if (customTagTask != null) {
							customTagTask.cancel();
						}
					}
				});
		synSingleChoice.show(getSupportFragmentManager(), "DialogSingleChoice");
	}

	private void doSearch() {
		String begintime = null;
		String endtime = null;
		EfficiencyCycleInfo cycleInfo = (EfficiencyCycleInfo) zhouqi_title
				.getTag(R.id.zhouqi_title);
		if (cycleInfo != null) {
			begintime = cycleInfo.begintime;
			endtime = cycleInfo.endtime;
		}

		// A picked cycle whose begin or end time is blank is rejected in the same way as no cycle
		// at all.
		if (Util.isNullOrEmpty(begintime) || Util.isNullOrEmpty(endtime)) {
			Toast.makeText(this, "请选择考核周期", Toast.LENGTH_SHORT).show();
			return;
		}

		// Filters that were never chosen are sent as their placeholder ids (-1 and 0).
		int duiHuanFangShi = -1;
		if (duihuanfangshi_tv.getTag() != null) {
			duiHuanFangShi = (Integer) duihuanfangshi_tv.getTag();
		}

		int zhongLei = 0;
		if (zhonglei_tv.getTag() != null) {
			zhongLei = (Integer) zhonglei_tv.getTag();
		}

		// This is null if no users were ever picked, or an empty string if the picker returned
		// nobody.
		String userids =(String)yuangong_tv.getTag();
		Intent i = new Intent(this, EfficiencysRecordSearchResultActivity.class);
		i.putExtra("begintime", begintime);
		i.putExtra("endtime", endtime);
		i.putExtra("cycleInfo", cycleInfo);
		i.putExtra("duiHuanFangShi", duiHuanFangShi);
		i.putExtra("zhongLei", zhongLei);
		i.putExtra("userids", userids);
		startActivity(i);

	}

}
