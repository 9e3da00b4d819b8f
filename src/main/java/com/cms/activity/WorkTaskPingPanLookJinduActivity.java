/*
 * Shows a task's completion percentage on a seek bar and lets the current user submit a new value
 * to the server. onCreate reads the user id, the serialized task and a starting percent before
 * building the views, because initView needs all three. initView hides the header's next button
 * when this user's executor entry is in a completed state. When the button is shown, pressing it
 * reads the bar's progress and hands it to send. send issues one GET; on a positive result it
 * broadcasts a refresh and closes the screen, and the loading bar is hidden when the request ends.
 */
package com.cms.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.SparseArray;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.bubbleseekbar.BubbleSeekBar;
import com.cms.db.model.TaskInfoImpl;
import com.cms.db.model.TaskUserInfoImpl;
import com.cms.db.model.enums.TaskStatus;
import com.cms.db.model.enums.TaskUserRole;
import com.cms.xmpp.XmppManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.List;

public class WorkTaskPingPanLookJinduActivity extends BaseFragmentActivity {
	private UIHeaderBarView mHeader;
	private BubbleSeekBar complite_seek_bar;
 	private int iUserId;
	private TaskInfoImpl mTaskInfoImpl;
	private int percent;
	 private CProgressDialog dialog;
		 private String url = "/Api/Task/UpdateTaskPercentJson";
	    private String TAG = "UpdateTaskPercentJson";
		 ProgressBar progressbar;
		    NetManager netManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_worktask_lookpingpan );
		// Read before initView, which matches this id against the task's executors.
		iUserId = XmppManager.getInstance().getUserId();
		Intent intent=getIntent();
		// The "mTaskInfoImpl" extra must be present, since initView dereferences it directly; a
		// missing "percent" extra starts the bar at 0.
		mTaskInfoImpl = (TaskInfoImpl) intent.getSerializableExtra("mTaskInfoImpl");
		percent = intent.getIntExtra("percent", 0);
		initView();
		initEvent();
	}
    private void initView() {
        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
         List<TaskUserInfoImpl> executors = mTaskInfoImpl.getUsers(TaskUserRole.Executor);
        TaskUserInfoImpl executorUser = null;
        // If the same user id appears more than once, the last matching entry wins.
        for (TaskUserInfoImpl user : executors) {
            if (user.getUserId() == iUserId)
                executorUser = user;
        }
        // Stays null when the user is not an executor; the equals calls on the constants then
        // return false, so the next button stays visible.
        TaskStatus taskStatus = null;
        if (executorUser != null)
            taskStatus = TaskStatus.valueOf(executorUser.getTaskState());

        if (TaskStatus.Completed.equals(taskStatus) || TaskStatus.ConsiderCompleted.equals(taskStatus)) {

            mHeader.setButtonNextVisible(false);
      
        }
        showCompliteSeekbar();
    }
	 private void showCompliteSeekbar() {

	        // 获取进度条
	        complite_seek_bar = (BubbleSeekBar) findViewById(R.id.complite_seek_bar);


	        // Only the two ends are labelled: key 0 gets "0%", key 2 gets "100%", and key 1 gets
	        // an empty label.
	        final BubbleSeekBar.CustomSectionTextArray customSectionTextArray = new BubbleSeekBar.CustomSectionTextArray() {
	            @Override
	            @NonNull
	            public SparseArray<String> onCustomize(int sectionCount, @NonNull SparseArray<String> array) {
	                array.clear();
	                array.put(0, "0%");
	                array.put(1, "");
	                array.put(2, "100%");
	                return array;
	            }

	            @Override
	            @NonNull
	            public SparseArray<String> onCustomizeColor(int sectionCount, @NonNull SparseArray<String> array) {
	                array.clear();
	                return array;
	            }
	        };




	        complite_seek_bar.setCustomSectionTextArray(customSectionTextArray);

	        // The body is empty; the value is read from the bar only when the user submits.
	        complite_seek_bar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListenerAdapter() {
	            @Override
	            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
	            
	            }
	        });
	      // Applied after the section labels and listener are registered, so the bar opens at the
	      // percent passed in.
	      complite_seek_bar .setProgress(percent);
	     }
	
	private void initEvent() {
    	//后退
		mHeader.getButtonPrev().setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				View focusView = getCurrentFocus();
				// Hides the soft keyboard before closing, so it is not left over the previous
				// screen.
				if (focusView != null){
					InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
				}
				finish();
				overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
			}
		});
		 mHeader.getButtonNext().setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
            	 // This local shadows the field, so the field keeps the value the screen opened
            	 // with.
            	 int percent= complite_seek_bar.getProgress();
            	 send(percent);
             }
         });
 
	}
	
	
	public void send(int percent) {
        // Made visible before the request; onFinish hides it again.
        progressbar.setVisibility(View.VISIBLE);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", "" + mTaskInfoImpl.getTaskId());
        params.put("percent", "" + percent);
        
        // A new NetManager is created for each submit.
        netManager = new NetManager(this);
        netManager.get(TAG, url, params,
                new StringCallback() {
                                        public void onSuccess(Response<String> response) {
                        final NetManager.JSONResult res =new NetManager.JSONResult(response.body());
                        int result = res.getResult();
                        // Only a positive result counts as success; zero or a negative result
                        // shows the failure toast and keeps the screen open, so the user can
                        // adjust and retry.
                        if (result > 0) {
					            // Receivers registered for this action can reload the task's
					            // information after the change.
					            Intent i = new Intent("TASK_LIST_REFRESH_WORKTASK_TASKINFO");
					            sendBroadcast(i);
                            Toast.makeText(WorkTaskPingPanLookJinduActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                           WorkTaskPingPanLookJinduActivity.this.finish();
                           
                        } else {
                            Toast.makeText(WorkTaskPingPanLookJinduActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
                        }

                    } 
                    // OkGo calls onFinish after success and after error, so the loading bar is
                    // hidden on either outcome.
                    public void onFinish() {
                    	progressbar.setVisibility(View.GONE);
                    }
                });




    }
}
