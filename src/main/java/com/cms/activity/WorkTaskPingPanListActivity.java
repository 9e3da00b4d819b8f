/*
 * Submits a completion-rate judgment for several executors of one task at once. onCreate reads the
 * title, the content and the TaskInfoImpl; initView keeps only executors in one of four completed
 * or not-completed states and hands them to WorktaskPingPanAdapter, which fills container_ll with
 * one row per user. The confirm button asks for confirmation, then submit builds JSON from the
 * adapter's per-user percents and its select-all flag, sends it through WorkTaskPingPanTask, and
 * on success broadcasts a refresh and closes. A scroll listener keeps each row's seek bar aligned
 * while the list moves.
 */
package com.cms.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cms.activity.fragment.ContentFragment;
import com.cms.adapter.WorktaskPingPanAdapter;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.bubbleseekbar.BubbleSeekBar;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.base.widget.observablescrollview.ObservableScrollListener;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshObservableScrollView;
import com.cms.db.model.TaskInfoImpl;
import com.cms.db.model.TaskUserInfoImpl;
import com.cms.db.model.enums.TaskStatus;
import com.cms.db.model.enums.TaskUserRole;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WorkTaskPingPanListActivity extends BaseFragmentActivity implements ContentFragment.OnContentChangeListener {
	private FragmentManager fmanger;
	private UIHeaderBarView mHeader;
	
	private String title;
	private String content;
	private ContentFragment contentFrg;
	ProgressBar progressbar;
	
	/**
	 * Must not be null: initView reads its executors and submit reads its task id.
	 */
	private TaskInfoImpl mTaskInfoImpl;
	
	WorktaskPingPanAdapter worktaskPingPanAdapter;
	
	PullToRefreshObservableScrollView list_plv;
	LinearLayout parent_container_ll;
	
	CheckBox checked_all_cb;
	
	RelativeLayout tongyipingpan_rl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_worktask_pingpan_list_operate);
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		content = intent.getStringExtra("content");
		mTaskInfoImpl = (TaskInfoImpl) intent.getSerializableExtra("mTaskInfoImpl");
		fmanger = getSupportFragmentManager();
		initView();
		initEvent();
	}

	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		mHeader.setTitle(title);
		
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		tongyipingpan_rl = (RelativeLayout)findViewById(R.id.tongyipingpan_rl);

		Bundle bundle = new Bundle();
		bundle.putString("content", content);
		// 内容框
		contentFrg = new ContentFragment();
		contentFrg.setArguments(bundle);
		FragmentTransaction ft = fmanger.beginTransaction();
		ft.replace(R.id.content_fl, contentFrg);
		ft.commit();
		
		checked_all_cb = this.findViewById(R.id.checked_all_cb);
		checked_all_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The adapter is created later in initView, but this only runs when the user
				// toggles the box, after setup has finished. The flag is sent as IsAll.
				WorkTaskPingPanListActivity.this.worktaskPingPanAdapter.isCheckedAll = isChecked;
			}
		});
		
		List<TaskUserInfoImpl> users = new ArrayList<TaskUserInfoImpl>();
		List<TaskUserInfoImpl> executors = mTaskInfoImpl.getUsers(TaskUserRole.Executor);
		// With no executors, the list stays empty and the row below is hidden.
		if(executors!=null)
		{
			for(TaskUserInfoImpl user: executors)
			{
				// Only these four states are listed; executors in any other state get no row and
				// no percent in the submission.
				if(user.getTaskState()==TaskStatus.ConsiderCompleted.toInteger()
						||user.getTaskState()==TaskStatus.Completed.toInteger()
						||user.getTaskState()==TaskStatus.ConsiderNotCompleted.toInteger()
						||user.getTaskState()==TaskStatus.NotCompleted.toInteger())
				{
					users.add(user);
				}
			}
		}
		// With zero or one eligible user there is nothing to judge together, so tongyipingpan_rl
		// is hidden.
		if(users.size()<=1)
		{
			tongyipingpan_rl.setVisibility(View.GONE);
		}
		list_plv = (PullToRefreshObservableScrollView) findViewById(R.id.list_plv);
		// Pull-to-refresh is turned off; the view serves only as a scroll container whose stop
		// events matter below.
		list_plv.setMode(PullToRefreshBase.Mode.DISABLED);
		parent_container_ll = this.findViewById(R.id.container_ll);
		worktaskPingPanAdapter = new WorktaskPingPanAdapter(this, parent_container_ll);
		worktaskPingPanAdapter.setList(users);
	}

	private void initEvent() {
		mHeader.getButtonPrev().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View focusView = WorkTaskPingPanListActivity.this.getCurrentFocus();
				if (focusView != null) {
					InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(WorkTaskPingPanListActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					im.hideSoftInputFromWindow(WorkTaskPingPanListActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
				}
				finish();
				overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
			}
		});

		mHeader.getButtonNext().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Submission starts only after the user confirms in the dialog.
				DialogTitleWithContent.getInstance("提示信息",
						"您确定要提交评判任务完成率？", new DialogTitleWithContent.OnSubmitClickListener() {

					@Override
					public void onSubmitClick() {
						submitTask();
					}
				}).show(getSupportFragmentManager(), "DialogFragmentChat");
			}
		});

		list_plv.getRefreshableView().setScrollListener(new ObservableScrollListener() {
			@Override
			public void onScroll(ViewGroup view, int scrollX, int scrollY, int oldX, int oldY) {

			}

			@Override
			public void onTop(int scrollY) {

			}

			@Override
			public void outTop(int scrollY) {

			}

			@Override
			public void onBottom(int scrollY) {

			}

			@Override
			public void outBottom(int scrollY) {

			}

			@Override
			public void onStop(int scrollY) {
				// When scrolling stops, each row's seek bar corrects its offset for the moved
				// container. Each child of container_ll is expected to hold a view with id
				// complite_seek_bar.
				int count = parent_container_ll.getChildCount();
				for(int i=0;i<count;i++) {
					BubbleSeekBar seekBar = parent_container_ll.getChildAt(i).findViewById(R.id.complite_seek_bar);
					seekBar.correctOffsetWhenContainerOnScrolling();
				}
			}
		});
	}
	
	private void submitTask()
	{
		// Unlike the single-user screen, there is no input to sync first; the percents come
		// straight from the adapter rows.
		content = contentFrg.getTextContent();
		String attIds = contentFrg.getAllSuccessAttachmentIds();
		submit(content, attIds);
	}
	
	private void submit(String content, String attids) {
		progressbar.setVisibility(View.VISIBLE);
		JSONObject jo=new JSONObject();
		try
		{
			jo.put("DataId",mTaskInfoImpl.getTaskId());
			jo.put("ReplyHtml", content);
			jo.put("Attachments", attids);
			jo.put("UserId",0);
			// One entry per user comes from the adapter, replacing the single hand-built entry of
			// the single-user screen.
			JSONArray ujs = worktaskPingPanAdapter.getPercentUsers();
			jo.put("userPercents", ujs);
			jo.put("IsAll", worktaskPingPanAdapter.isCheckedAll);
			WorkTaskPingPanTask task=new WorkTaskPingPanTask(this, new WorkTaskPingPanTask.OnSendFinishListener() {
				
				@Override
				public void onSendFinish(int result) {
					progressbar.setVisibility(View.GONE);
					// A result of 0 or more counts as success. On failure the screen stays open so
					// the user can submit again.
					if(result>=0)
					{
						Toast.makeText(WorkTaskPingPanListActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
						// Unlike the single-user screen, this broadcast carries no extras;
						// receivers only learn that a refresh is needed.
						Intent intent = new Intent("TASK_LIST_REFRESH_WORKTASK_TASKINFO");
				        sendBroadcast(intent);
						WorkTaskPingPanListActivity.this.finish();
					}
					else
					{
						Toast.makeText(WorkTaskPingPanListActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
					}
				}
			});
			task.send(jo.toString());
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}
	
	
	@Override
	public void onContentChange() {

	}
}
