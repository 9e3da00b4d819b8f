/*
 * Handles the detail-screen buttons for either a subject or a meeting. The constructor used sets
 * type, and type decides which object each branch reads. The clicked view's id selects the action,
 * using the same numbers SubjectButtonFactory uses as button keys: 1 cancel, 3 edit, 4 submit
 * summary or minutes, 5 accept, 6 reject. Cancels run a background task and then close the
 * activity on success. The other actions start another activity, passing ids, content and the
 * precomputed @-user list as extras.
 */
package com.cms.activity.utils.detailtask;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import com.cms.activity.AtActivity;
import com.cms.activity.R;
import com.cms.activity.community_versign.MeetingInfoAddActivity;
import com.cms.activity.community_versign.MeetingMinutescontentsActivity;
import com.cms.activity.community_versign.SubjectNewActivity;
import com.cms.activity.community_versign.YesOrNoActivity;
import com.cms.activity.community_versign.main.CancelMeetingTask;
import com.cms.activity.community_versign.main.CancelSubjectTask;
import com.cms.adapter.AtUsers;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.common.ThreadUtils;
import com.cms.db.model.MeetingInfoImpl;
import com.cms.db.model.SubjectInfoImpl;

import java.util.ArrayList;

/**
 * 评论系统的按钮点击事件
 */
public class SubjectButtonClick extends ButtonClick{
	public static final int VIEW_SUBJECT=1;
	public static final int VIEW_MEETING=2;
	Toast toast=null;
	public Activity context;
	private SubjectInfoImpl requestInfo;
	private MeetingInfoImpl meetingInfo;
	private int type;
	private int moduleid;
	private ArrayList<AtActivity.AtUser> atUsers=null;
	
	/**
	 * Meeting mode leaves requestInfo, moduleid and atUsers unset, so cases 5 and 6 only work in
	 * subject mode.
	 */
	public SubjectButtonClick(Activity context,MeetingInfoImpl meetingInfo) {
		super(context);
		this.context=context;
		type=VIEW_MEETING;
		this.meetingInfo=meetingInfo;
	}
	
	public SubjectButtonClick(Activity context, SubjectInfoImpl requestInfo,int moduleid) {
		super(context);
		this.context=context;
		type=VIEW_SUBJECT;
		this.requestInfo=requestInfo;
		this.moduleid=moduleid;
		
		// The @-user list is computed once here and reused by the summary, accept and reject
		// intents.
		final AtUsers au=new AtUsers();
		au.setModule(moduleid);
		atUsers=au.processRequestInfoImpl(requestInfo,1);
	}

	
	@Override
	protected void onClicked(View v, final ButtonItem buttonItem) {
		switch (v.getId()) {
		case 1://撤销
			if(type==VIEW_MEETING){
				// A meeting can be cancelled only in state 0. Any other state shows an error tip
				// instead of starting the task.
				if(meetingInfo.getState()==0){
					CancelMeetingTask cancelMeeting=new CancelMeetingTask(meetingInfo, new CancelMeetingTask.cancelMeetingListener() {
						
						@Override
						public void onLoadFinish(String result) {
							// Only the exact result "success" counts as a cancellation. A null or
							// any other string shows the failure toast and keeps the screen open.
							if(result!=null&&result.equals("success")){
								Toast.makeText(context.getApplicationContext(), "会议已被撤销", Toast.LENGTH_SHORT).show();
								context.finish();
							}else{
								Toast.makeText(context.getApplicationContext(), "撤销失败", Toast.LENGTH_SHORT).show();
							}
						}
					});
					// The cancel request runs on the shared thread pool, and the listener's
					// onLoadFinish receives its result string.
					cancelMeeting.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
				}else{
					DialogUtils.showTips(context.getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "会议已不能被撤销");
				}
			}else if(type==VIEW_SUBJECT){
				
				String title="撤销咨询";
				String tip="请确认，您是否要撤销此咨询？";
				// Module 29 swaps the dialog wording from consult to negotiation. Any other module
				// keeps the default text.
				if(moduleid==29){
					title="撤销商谈";
					tip="请确认，您是否要撤销此商谈？";
				}
				
				DialogTitleWithContent.getInstance(title,tip, new DialogTitleWithContent.OnSubmitClickListener() {
					
					@Override
					public void onSubmitClick() {
						CancelSubjectTask cancelMeeting=new CancelSubjectTask(requestInfo, 
								new CancelSubjectTask.cancelSubjectListener() {
									@Override
									public void onLoadFinish(String result) {
										if(result!=null&&result.equals("success")){
											Toast.makeText(context.getApplicationContext(), "撤销成功", Toast.LENGTH_SHORT).show();
											// On success a list-refresh broadcast is sent before
											// finishing the activity, so that listening screens
											// reload without the cancelled item.
											Intent intent=new Intent("ACTION_ASK_LIST_REFRESH");
											context.sendBroadcast(intent);
											context.finish();
										}else{
											Toast.makeText(context.getApplicationContext(), "撤销失败", Toast.LENGTH_SHORT).show();
		
										}
									}
									
						});
						cancelMeeting.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
					}

				}).show(((FragmentActivity)context).getSupportFragmentManager(), "DialogFragmentChat");
				
			}
			break;
		case 3://编辑
			Intent i=null;
			if(type==VIEW_SUBJECT){
				 // The edit screen gets the module id and the full subject object. The meeting
				 // branch passes only the meeting object.
				 i=new Intent(context,SubjectNewActivity.class);
				 i.putExtra("moduleid", moduleid);
				 i.putExtra("subjectInfoImpl", requestInfo);
			} else if(type==VIEW_MEETING){
				 i=new Intent(context,MeetingInfoAddActivity.class);
				 i.putExtra("meetingInfoImpl", meetingInfo);
			}
			context.startActivity(i);
			context.overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
			break;
		// Both modes open the same minutes screen, told apart by the "type" extra. The subject
		// branch also passes atUsers and moduleid.
		case 4:
			if(type==VIEW_MEETING){
				Intent intent=new Intent();
				intent.putExtra("type", "meeting");
				intent.putExtra("id", meetingInfo.getConferenceid());
				intent.putExtra("attids", meetingInfo.getMinutesattids());
				intent.putExtra("content", meetingInfo.getMinutescontent());
				intent.setClass(context, MeetingMinutescontentsActivity.class);
				context.startActivity(intent);
			}else if(type==VIEW_SUBJECT){
				Intent	intent=new Intent();
				intent.putExtra("type", "subject");
				intent.putExtra("id", requestInfo.getId());
				intent.putExtra("attids", requestInfo.getSummarizeattids());
				intent.putExtra("content", requestInfo.getSummarize());
				intent.putExtra("atUsers", atUsers);
				intent.putExtra("moduleid", moduleid);
				
				intent.setClass(context, MeetingMinutescontentsActivity.class);
				context.startActivity(intent);
			}
			break;
		case 5:
		{
			//接受
			Intent	intent=new Intent();
			// Accept and reject share YesOrNoActivity and differ only by type 1 or 2. Request code
			// 100 sends the outcome to this activity's onActivityResult.
			intent.putExtra("type", 1);
			intent.putExtra("id", requestInfo.getId());
			intent.putExtra("module", moduleid);
			intent.putExtra("atUsers", atUsers);
			intent.setClass(context, YesOrNoActivity.class);
			context.startActivityForResult(intent,100);
		}
			break;
		case 6:
		{//拒绝
			Intent	intent2=new Intent();
			intent2.putExtra("type", 2);
			intent2.putExtra("id", requestInfo.getId());
			intent2.putExtra("module", moduleid);
			intent2.putExtra("atUsers", atUsers);
			intent2.setClass(context, YesOrNoActivity.class);
			context.startActivityForResult(intent2,100);
		}
			break;
		default:
			break;
		}
	}

}
