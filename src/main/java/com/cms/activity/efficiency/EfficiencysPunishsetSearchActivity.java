/*
 * Collects the criteria for a punishment search (an assessment cycle, a punishment kind and a set
 * of users) and opens EfficiencysPunishsetSearchResultActivity with them. Each choice is kept as a
 * tag on a view rather than in a field: the chosen EfficiencyCycleInfo is a keyed tag on
 * zhouqi_title, the kind id is an Integer tag on zhonglei_tv, and the comma-joined user ids are a
 * String tag on yuangong_tv. The cycle dialog starts empty and is filled by a CheckcycleTask that
 * runs each time the dialog is shown and is cancelled when it closes. The user ids come back from
 * SelectUserActivity through onActivityResult. doSearch reads all the tags, refuses to continue
 * without a cycle's begin and end times, and forwards the values as intent extras.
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

public class EfficiencysPunishsetSearchActivity extends BaseFragmentActivity implements View.OnClickListener {
	
private Context context;

private UIHeaderBarView mHeader;

//绩效当前考核周期名称标题	
TextView zhouqi_title; 	
//考核周期
RelativeLayout kaohezhouqi_rl;
TextView kaohezhouqi_tv; 

//时间周期
RelativeLayout zhouqi_rl;
TextView zhouqi_tv;
//类型	
RelativeLayout zhonglei_rl;
TextView zhonglei_tv;

//员工	
RelativeLayout yuangong_rl;
TextView yuangong_tv;

//查询按钮
Button search_btn;

/**
 * Created anew on every showing of the cycle dialog and kept in a field so that onDismiss can
 * cancel the latest one.
 */
CheckcycleTask customTagTask;
/**
 * The most recently loaded cycles, or null before the first load finishes; onSubmitClick searches
 * this list to turn a chosen menu id back into a cycle object.
 */
List<EfficiencyCycleInfo> cycleInfos;
//单选框
private DialogSynSingleChoice synSingleChoice;
/**
 * Request code for SelectUserActivity; onActivityResult handles only results that carry this code.
 */
private int intent_to_selected_users = 100; 

/**
 * The people from the last user selection; each accepted result replaces the whole list.
 */
private List<PersonInfo> users = new ArrayList<PersonInfo>();

@Override
protected void onCreate(Bundle savedInstanceState) {

	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_effciendcys_punishset_search);
	initView();
	initEvent();
}

private void initView(){

	mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
	
	//考核周期
	kaohezhouqi_rl = (RelativeLayout)findViewById(R.id.kaohezhouqi_rl);
	kaohezhouqi_tv = (TextView)findViewById(R.id.kaohezhouqi_tv);
	//时间周期
	zhouqi_rl = (RelativeLayout)findViewById(R.id.zhouqi_rl);
	zhouqi_tv = (TextView)findViewById(R.id.zhouqi_tv);
	
	//绩效当前考核周期名称标题	
	zhouqi_title = (TextView)findViewById(R.id.zhouqi_title);
	
	//类型	
	zhonglei_rl = (RelativeLayout)findViewById(R.id.zhonglei_rl);
	zhonglei_tv = (TextView)findViewById(R.id.zhonglei_tv);
	//员工	
	yuangong_rl = (RelativeLayout)findViewById(R.id.yuangong_rl);
	yuangong_tv = (TextView)findViewById(R.id.yuangong_tv);
	
	//查询按钮
	search_btn = (Button)findViewById(R.id.search_btn);
	
	// Both cycle rows get the same listener, and onClick sends both of them to one dialog.
	kaohezhouqi_rl.setOnClickListener(this);
	zhouqi_rl.setOnClickListener(this);
	zhonglei_rl.setOnClickListener(this);
	yuangong_rl.setOnClickListener(this);
	search_btn.setOnClickListener(this);
}

private void initEvent(){
	
	
	mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
		
		public void onButtonPrevClick(View v) {
			EfficiencysPunishsetSearchActivity.this.finish();
			overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
		}
		
		public void onButtonNextClick(View v) {
			
		}

		public void onButtonLastClick(View v) {
			
		}
	});
}

public void onClick(View v) {
	switch (v.getId()) {
	case R.id.kaohezhouqi_rl:
	case R.id.zhouqi_rl:
		showCyclesDialog("请选择考核周期");
		break;
	case R.id.zhonglei_rl:
		showZhongLeiDialog();		
		break;		
	case R.id.yuangong_rl:
		Intent intent = new Intent(this, SelectUserActivity.class);
		// The current comma-joined id tag is passed so the picker can preselect those users; it is
		// null before the first selection.
		intent.putExtra("ARGUMENTS_USER_IDS", (String)yuangong_tv.getTag());	
		intent.putExtra("ARGUMENTS_MULTIPLE_SELECTED", true);
		intent.putExtra("ARGUMENTS_SELECTUSER_TITLE", "选择兑换员工");
		intent.putExtra("ARGUMENTS_USER_LEVEL", UserLevel.All.toInteger());
		startActivityForResult(intent, intent_to_selected_users);
		break;	
	case R.id.search_btn:
		doSearch();
		break;
	default:
		break;
	}
}

public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // A cancelled picker leaves the previous selection and both tags unchanged.
    if (resultCode == RESULT_OK) {
        if (intent_to_selected_users == requestCode) {
        	List<PersonInfo> persons = data.getParcelableArrayListExtra("RESULT_PERSON_ARRAYLIST");

    		//把Intent传的内容变成实体，再放入列表
    		users.clear();
    		users.addAll(persons);    		
    		
            // Index 1 of getUserInfos holds the names shown to the user and index 0 the ids kept
            // for the search; the strings are rebuilt for each call.
            yuangong_tv.setText(getUserInfos()[1]);
            yuangong_tv.setTag(getUserInfos()[0]);
        }
    }
    super.onActivityResult(requestCode, resultCode, data);
}

/**
 * Joins the ids and the names of users with commas, in the same order. For example, users (7, "A")
 * and (9, "B") give {"7,9", "A,B"}. An empty list gives two empty strings, not null, so doSearch
 * then sends "" as userids.
 */
private String[] getUserInfos(){
	StringBuilder sb = new StringBuilder(); 
	StringBuilder nsb = new StringBuilder();
	for (PersonInfo person : users) {
		sb.append(person.getUserId()).append(",");
		nsb.append(person.getUserName()).append(",");
	}
	// Both builders grow together, so when sb is non-empty nsb also ends in a comma and the same
	// trim applies to it.
	if (sb.length() > 0) {
		sb.setLength(sb.length() - 1);
		nsb.setLength(nsb.length() - 1);
	}		
	
	String[] ss = new String[]{sb.toString(),nsb.toString()};
	return ss;
}

//显示类型对话框
private void  showZhongLeiDialog(){
	 String title = "兑换种类";
		List<DialogUtils.Menu> menus = new ArrayList<DialogUtils.Menu>();			
		// Id 0 is the placeholder entry; picking it stores tag 0, which doSearch sends exactly as
		// if no kind had been picked.
		menus.add(new DialogUtils.Menu(0, "请选择"));	
		menus.add(new DialogUtils.Menu(1, "现金处罚"));
		menus.add(new DialogUtils.Menu(2, "检讨处罚"));	
		menus.add(new DialogUtils.Menu(3, "处分处罚"));	
		int checkedId = 0;
		if (zhonglei_tv.getTag() != null){
			checkedId = (Integer)zhonglei_tv.getTag();
		}
		
		DialogSingleChoice.getInstance(title,menus,checkedId,
				new DialogSingleChoice.OnSubmitClickListener() {			
					public void onSubmitClick(DialogUtils.Menu obj) {
						zhonglei_tv.setText(obj.name);
						zhonglei_tv.setTag(obj.id);						
					}
				})
			.show(getSupportFragmentManager(), "DialogSingleChoice");	
}


private void showCyclesDialog(String title){

	int checkedId = 0;
	
	// A keyed tag is used so the whole cycle object stays separate from the view's plain tag.
	if (zhouqi_title.getTag(R.id.zhouqi_title) != null){
		EfficiencyCycleInfo cycleInfo = (EfficiencyCycleInfo) zhouqi_title.getTag(R.id.zhouqi_title);
		checkedId = cycleInfo.cycleid;
	}
	
	// The menu list starts as null and is filled through setDialogList once the load in onShow
	// finishes.
	synSingleChoice =  DialogSynSingleChoice.getInstance(title, null, checkedId, 
			new DialogSynSingleChoice.OnSubmitClickListener() {

		public void onShow() {
			customTagTask = new CheckcycleTask(EfficiencysPunishsetSearchActivity.this, 
					new CheckcycleTask.OnLoadFinishListener() {
				
				public void onFinish(List<EfficiencyCycleInfo> cycles) {
					cycleInfos = cycles;
					
					 List<DialogUtils.Menu> mList = new ArrayList<DialogUtils.Menu>();
					mList.add(new DialogUtils.Menu(0, "请选择"));
					// A null result still produces a list that holds only the placeholder entry.
					if (cycles != null) {
						for(EfficiencyCycleInfo cycle : cycles){
						   DialogUtils.Menu menu1 = new DialogUtils.Menu(cycle.cycleid,cycle.cyclename);	
						   mList.add(menu1);
						}
					}
					
					synSingleChoice.setDialogList(mList);//更新UI		
				}
			});
			customTagTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR, new Boolean[0]);				
			
		}

		public void onDismiss() {
			// The null check covers a dismiss that happens before any task has been created.
			if (customTagTask != null)
				customTagTask.cancel();
		}

		public void onSubmitClick(DialogUtils.Menu obj) {
			zhouqi_title.setText(obj.name);
			// The tag is cleared, then set only when a loaded cycle has the chosen id. Otherwise
			// no cycle stays stored.
			zhouqi_title.setTag(R.id.zhouqi_title, null);
			// Picking the placeholder (id 0) finds no cycle unless a loaded cycle has id 0, so the
			// tag stays null and the next search shows the toast.
			if (cycleInfos != null) {
				for (EfficiencyCycleInfo c : cycleInfos) {
					if (c.cycleid == obj.id) {
						zhouqi_title.setTag(R.id.zhouqi_title,c);
						break;
					}
				}
			}
		}
	});
	
	synSingleChoice.show(getSupportFragmentManager(), "DialogSingleChoice");
}

/**
 * Gathers the tagged choices and starts the result screen; only the cycle is required, while the
 * kind defaults to 0 and the user ids may be null.
 */
private void doSearch(){

	 String begintime = null,endtime = null;
	//考核周期
	EfficiencyCycleInfo cycleInfo = (EfficiencyCycleInfo) zhouqi_title.getTag(R.id.zhouqi_title);
	if (cycleInfo != null){
		begintime = cycleInfo.begintime;
		endtime	= cycleInfo.endtime;
	}
	// A cycle missing either time blocks the search in the same way as having no cycle at all.
	if ((Util.isNullOrEmpty(begintime) || Util.isNullOrEmpty(endtime)) ){
		Toast.makeText(this, "请选择考核周期", Toast.LENGTH_SHORT).show();
       
	}else{
	
		int zhonglei_id = 0;
		if (zhonglei_tv.getTag() != null){
			zhonglei_id = (Integer)zhonglei_tv.getTag();
		}
		
		//用户id
		String userids = (String) yuangong_tv.getTag();
			
		Intent i=new Intent(this, EfficiencysPunishsetSearchResultActivity.class);
		i.putExtra("begintime", begintime);
		i.putExtra("endtime", endtime);
		//考核周期对象
		i.putExtra("cycleInfo", cycleInfo);
		
		i.putExtra("zhongLei", zhonglei_id);
		
		i.putExtra("userids", userids);
		
		startActivity(i);
	}
	
	
}


}
