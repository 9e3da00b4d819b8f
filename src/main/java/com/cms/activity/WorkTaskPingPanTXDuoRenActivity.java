/*
 * Lets the user pick several executors of a task and send them all a progress reminder. initView
 * keeps only executors in one of six in-progress states and hands them to the adapter. A callback
 * from the adapter keeps the select-all box in step with the row selections. The header's next
 * button joins the selected user ids into a comma-separated list and, when the list is not empty,
 * sends it through WorkTaskPingPanSendSmsTask with the SMS and system-message checkbox states. The
 * screen closes when the result is above 0.
 */
package com.cms.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.db.model.TaskInfoImpl;
import com.cms.db.model.TaskUserInfoImpl;
import com.cms.db.model.enums.TaskStatus;
import com.cms.db.model.enums.TaskUserRole;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WorkTaskPingPanTXDuoRenActivity extends BaseFragmentActivity {

    private TaskInfoImpl mTaskInfoImpl;
    private UIHeaderBarView mHeader;
    private CheckBox checkBoxAll;
    private TextView duoxuan_tv;
   private TextView tv_user_name;
    private WorkTaskPingPanTXDuoRenAdapter workTaskPingPanTXDuoRenAdapter;
    private CheckBox xitong_checkbox;
	private ProgressBar loading_progressbar;
	private CheckBox sms_checkbox; 
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_worktask_tixing_duoren);

        Intent i = getIntent();
   
        // This extra is required; initView reads the executors from it.
        mTaskInfoImpl = (TaskInfoImpl) i.getSerializableExtra("mTaskInfoImpl");
        initView();
        initEvents();
    }

    private void initView() {
        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        loading_progressbar = (ProgressBar) findViewById(R.id.loading_progressbar);
       tv_user_name = (TextView) findViewById(R.id.tv_user_name);
  duoxuan_tv= (TextView) findViewById(R.id.duoxuan_tv);
	  checkBoxAll = (CheckBox) findViewById(R.id.sel_cb);
	  sms_checkbox = (CheckBox) findViewById( R.id.sms_checkbox);
	  xitong_checkbox = (CheckBox) findViewById(R.id.xitong_checkbox);
	   
		// Tapping the label does not toggle the box, so the state is flipped here before being
		// pushed to the adapter; taps on the box itself are handled by the next listener.
		duoxuan_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (checkBoxAll.isChecked()) {
					checkBoxAll.setChecked(false);
				} else {
					checkBoxAll.setChecked(true);
				}
				// The adapter is only assigned further down in initView; this works because clicks
				// can only arrive after initView has finished.
				workTaskPingPanTXDuoRenAdapter.selectAll(checkBoxAll.isChecked());

			}
		});
		checkBoxAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				workTaskPingPanTXDuoRenAdapter.selectAll(checkBoxAll.isChecked());
			}
		});
 
 
        List<TaskUserInfoImpl> eusers = new ArrayList<TaskUserInfoImpl>();

        List<TaskUserInfoImpl> executors = mTaskInfoImpl.getUsers(TaskUserRole.Executor);
        if (executors != null) {
            for (TaskUserInfoImpl user : executors) {
                int status = user.getTaskState();
                // An executor is offered only in one of these six states (accepted, delay
                // requested, allowed or refused, cancel requested or refused); any other state
                // leaves them out.
                if (status == TaskStatus.Accept.toInteger() || status == TaskStatus.RequestDelay.toInteger()
                        || status == TaskStatus.AllowDelay.toInteger() || status == TaskStatus.NotAllowDelay.toInteger()
                        || status == TaskStatus.RequestCancel.toInteger() || status == TaskStatus.NotAllowCancel.toInteger()) {
                    eusers.add(user);
                }
            }
        }



        ListView listView = (ListView) findViewById(R.id.listview_worktask_peoples);
        workTaskPingPanTXDuoRenAdapter = new WorkTaskPingPanTXDuoRenAdapter(this);
        workTaskPingPanTXDuoRenAdapter.setOnCheckboxSelectListener(new WorkTaskPingPanTXDuoRenAdapter.OnCheckboxSelectListener() {
            @Override
            public void onCheckboxSelected(boolean isSelectedAll) {
                // The adapter reports whether every listed row is selected, so the select-all box
                // is unchecked as soon as one row is cleared.
                checkBoxAll.setChecked(isSelectedAll);
            }
        });
        workTaskPingPanTXDuoRenAdapter.setList(eusers);
        listView.setAdapter(workTaskPingPanTXDuoRenAdapter);
        listView.setFastScrollEnabled(false);
 
    }

    private void initEvents() {
        mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
            @Override
            public void onButtonPrevClick(View view) {
                setResult(RESULT_CANCELED);
                finish();
                overridePendingTransition(R.anim.none, R.anim.out_of_bottom);
            }

            @Override
            public void onButtonNextClick(View view) {
             	// The cast relies on the adapter keeping its selections in a HashMap.
             	HashMap<Integer, TaskUserInfoImpl> selectedUsers = (HashMap<Integer, TaskUserInfoImpl>) workTaskPingPanTXDuoRenAdapter.getSelectedUsers();
				if (selectedUsers != null) {
					StringBuffer sb = new StringBuffer();
					for (Integer i : selectedUsers.keySet()) {
						TaskUserInfoImpl info = selectedUsers.get(i);
						// Users with an id of zero or below are skipped even when selected.
						if (info.getUserId() > 0)
							sb.append(info.getUserId()).append(",");
					}
					// The trailing comma is trimmed, so ids 5 and 9 give "5,9," and then "5,9".
					// HashMap order is unspecified, so the order of the ids can vary. With nothing
					// selected, nothing is sent.
					if (sb.length() > 0) {
						sb.setLength(sb.length() - 1);
						boolean sendSMS =false;
						if (sms_checkbox.isChecked()) {
							sendSMS=true;
						}
						sendSms(sb.toString(),sendSMS,xitong_checkbox.isChecked());

					}
				}
            }
            @Override
            public void onButtonLastClick(View view) {
            }
        });



    }
    public void sendSms(String userids,boolean smsRemindReplyer, boolean sysRemindReplyer) {
    	WorkTaskPingPanSendSmsTask task = new WorkTaskPingPanSendSmsTask(this, new WorkTaskPingPanSendSmsTask.OnSendFinishListener() {
			@Override
			public void onSendFinish(int result) {

	            if (result > 0) {
	            	  Toast.makeText(WorkTaskPingPanTXDuoRenActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
	            	  WorkTaskPingPanTXDuoRenActivity.this.finish();
	            } else {
	            	  Toast.makeText(WorkTaskPingPanTXDuoRenActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
	            }

			
				
			}
    		
    		
    	});
    	// userids is already a String, so it is passed on as it is.
    	task.send(mTaskInfoImpl.getTaskId(), "" +userids,smsRemindReplyer, sysRemindReplyer);
 	    }
 
}
