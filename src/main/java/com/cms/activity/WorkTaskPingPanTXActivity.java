/*
 * Asks for confirmation, then sends a progress reminder to one task participant. The title and the
 * serialized user come from the intent, and the user's name is shown in the prompt. The header's
 * next button passes the user's task id, their user id and the two checkbox states to
 * WorkTaskPingPanSendSmsTask. A result above 0 closes the screen; any other result shows a failure
 * toast and leaves it open.
 */
package com.cms.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.db.model.TaskUserInfoImpl;

public class WorkTaskPingPanTXActivity extends BaseFragmentActivity {
	private String title;
	private TaskUserInfoImpl taskUserInfo;
	private UIHeaderBarView mHeader;
	private CheckBox checkBoxAll;
	private TextView username_tv;
	private CheckBox xitong_checkbox;
	
	TextView tv_tip ;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_worktask_tixing);
		Intent i = getIntent();
		title = i.getStringExtra("title");
		// The "taskUserInfo" extra is required, because initView reads the user name from it
		// without a null check.
		taskUserInfo =  (TaskUserInfoImpl) i.getSerializableExtra("taskUserInfo");
		initView();
		initEvents();
		
	}
	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		mHeader.setTitle(title);
		tv_tip  = (TextView) findViewById(R.id.tv_tip);
		tv_tip.setText("您确定要" +taskUserInfo.getUserName()+ "通报最新的任务进度吗？");
		// In this layout the sel_cb box supplies the SMS flag, which sendSms passes as
		// smsRemindReplyer.
		checkBoxAll = (CheckBox) findViewById(R.id.sel_cb);
		username_tv = (TextView) findViewById(R.id.username_tv);
		username_tv.setText(taskUserInfo.getUserName());
		xitong_checkbox = (CheckBox) findViewById(R.id.xitong_checkbox);
 	}
	    private void initEvents() {
        mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
            @Override
            public void onButtonPrevClick(View view) {
                // Back reports RESULT_CANCELED; a successful send only calls finish and sets no
                // result.
                setResult(RESULT_CANCELED);
                finish();
                overridePendingTransition(R.anim.none, R.anim.out_of_bottom);
            }

            @Override
            public void onButtonNextClick(View view) {
            	sendSms();
            }

            @Override
            public void onButtonLastClick(View view) {
 
            }
			});



    }
	    public void sendSms() {
	    	
	    	WorkTaskPingPanSendSmsTask task = new WorkTaskPingPanSendSmsTask(this, new WorkTaskPingPanSendSmsTask.OnSendFinishListener() {
				@Override
				public void onSendFinish(int result) {

		            if (result > 0) {
		            	  Toast.makeText(WorkTaskPingPanTXActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
		            	  WorkTaskPingPanTXActivity.this.finish();
		            } else {
		            	  Toast.makeText(WorkTaskPingPanTXActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
		            }

				
					
				}
	    		
	    		
	    	});
	    	// The single user id is turned into a string, forming a reminder list with one entry.
	    	task.send(taskUserInfo.getTaskId(), "" +taskUserInfo.getUserId(),checkBoxAll.isChecked(), xitong_checkbox.isChecked());
 	    }
}
