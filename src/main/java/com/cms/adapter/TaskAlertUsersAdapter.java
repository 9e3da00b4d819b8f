/*
 * Shows the users to be alerted about a work task, grouped under sticky headers by their reply
 * deadline. getView inflates a row into a TaskUserHolder, fillView binds a TaskAlertUserInfoImpl
 * to it, and getHeaderId and getHeaderView group rows by the formatted reply date. When editing is
 * allowed, tapping a row opens a one-item delete menu and then a confirm dialog. An entry without
 * a reply date is only removed from the list; one with a reply date goes through DeleteAlertUser.
 * That task sends a delete IQ over XMPP in the background, removes the matching database row when
 * the server answers without error, and then removes the list item on the main thread.
 */
package com.cms.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.ChatActivity;
import com.cms.activity.R;
import com.cms.activity.WorkTaskEditAlertUserActivity;
import com.cms.activity.fragment.TaskUserContextMenu;
import com.cms.activity.utils.Adapter00HourTo24Hour;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.JumpImageView;
import com.cms.base.widget.TouchXYRelativeLayout;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.base.widget.stickylistview.StickyListHeadersAdapter;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.DBHelper;
import com.cms.db.ITaskAlertUserProvider;
import com.cms.db.model.TaskAlertUserInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.TaskAlertUserPacket;
import com.cms.xmpp.packet.model.TaskAlertUserInfo;
import com.cms.xmpp.packet.model.TaskAlertUsersInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class TaskAlertUsersAdapter extends BaseAdapter<TaskAlertUserInfoImpl, TaskAlertUsersAdapter.TaskUserHolder> implements StickyListHeadersAdapter {
	private final Context mContext;
	/**
	 * Gates both the row delete menu and the header edit icon.
	 */
	private boolean isCanEditusers; //是否可编辑

	private static final int iAvatorSize = 64; //默认头像尺寸
	private static final SimpleDateFormat sdf_PARSE = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

	private Drawable defaultAvatorMan = null; // 默认头像--男
	private Drawable defaultAvatorWoman = null; // 默认头像--女
	
	/**
	 * Current XMPP user id, read once in the constructor; rows for this user get no chat click
	 * handler.
	 */
	private final int myId;
	/**
	 * Parses look times with seconds precision in parseDate.
	 */
	private final  SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()); 
    /**
     * Formats reply dates for the row deadline, the header text and the header id.
     */
    private Adapter00HourTo24Hour hourAdapter=Adapter00HourTo24Hour.getInstance();
    
    
    /**
     * Reassigned in every fillView call to the placeholder for that row's sex, so it holds only
     * the last bound row's choice.
     */
    private Drawable mDefaultAvator;
    /**
     * Passed unchanged to the edit screen opened from the header icon.
     */
    String exceptUserIds;
    private Drawable defaultNull;

	private final ImageFetcher mImageFetcher;

/**
 * 待查询人员
 * @param context
 * @param isCanEditusers 是否可编辑
 */
	public TaskAlertUsersAdapter(FragmentActivity context,boolean isCanEditusers){
		super(context);
		mContext = context;
		this.isCanEditusers = isCanEditusers;
		this.myId = XmppManager.getInstance().getUserId();

		Resources resources = context.getResources();
        // 默认头像
        mDefaultAvator = resources.getDrawable(R.drawable.sex_man_default);
        defaultAvatorMan = context.getResources().getDrawable(R.drawable.sex_man_default);
        defaultAvatorWoman = context.getResources().getDrawable(R.drawable.sex_woman_default);
        defaultNull = context.getResources().getDrawable(R.drawable.sex_null);
        
        mImageFetcher = ImageFetcherFectory.getHttpImageFetcher(context);
	}
	
	
	
	public void setExceptUserIds(String exceptUserIds) {
		this.exceptUserIds = exceptUserIds;
	}



	/**
	 * Returns a copy of the parsed calendar, or logs and returns null when the string does not
	 * match the pattern.
	 */
	private Calendar parseDate(String date) {
		Calendar DATE_CALENDAR=Calendar.getInstance();
		try {
			DATE_CALENDAR.setTime(sf.parse(date));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
        return (Calendar) DATE_CALENDAR.clone();
	}
	
	
	
	@Override
	protected View getView(final int position) {
		final TaskUserHolder holder=new TaskUserHolder();
		View convertView=mInflater.inflate(R.layout.activity_worktask_alert_users_item, null);
		
		holder.iv_person_avator=(JumpImageView) convertView.findViewById(R.id.iv_person_avator);
		holder.tv_person_name=(TextView) convertView.findViewById(R.id.tv_person_name);
		holder.tv_worktask_status=(TextView) convertView.findViewById(R.id.tv_worktask_status);
		holder.tv_person_require_reply_time=(TextView) convertView.findViewById(R.id.tv_person_require_reply_time);
		holder.tvChat=(ImageView) convertView.findViewById(R.id.tvChat);
		holder.tvLookTime=(TextView) convertView.findViewById(R.id.tvLookTime);
		holder.rootView = (TouchXYRelativeLayout) convertView;
		
		convertView.setTag(holder);
		
		return convertView;
	}
	
	@Override
	protected void fillView(TaskUserHolder holder,
			final TaskAlertUserInfoImpl info, final int position) {
		holder.iv_person_avator.setUserId(info.getUserId());
		
		// Sex 2 uses the woman placeholder, 1 the man placeholder and any other value the empty
		// one; the chosen drawable is both the image for a missing avatar and the fallback handed
		// to the fetcher.
		if(info.getSex()==2){
			mDefaultAvator = defaultAvatorWoman;
		}else if(info.getSex()==1){
			mDefaultAvator = defaultAvatorMan;
		}else{
			mDefaultAvator = defaultNull;
		}
		
		// A null or whitespace-only avatar shows the placeholder with no network load; otherwise a
		// 64 by 64 image is requested by avatar name plus a fixed suffix, relative to HTTP_BASE.
		if (info.getAvater() == null || info.getAvater().trim().equals("")) {
            holder.iv_person_avator.setImageDrawable(mDefaultAvator);
        } else {
            ImageFetcher.ImageFetcherParam param=new ImageFetcher.ImageFetcherParam(iAvatorSize, iAvatorSize, info.getAvater() + ".90.png",ImageFetcherFectory.HTTP_BASE);
            mImageFetcher.loadImage(param, holder.iv_person_avator, mDefaultAvator);
        }
		// Stays null when there is no look time, so setText clears the label; otherwise the
		// formatted time is wrapped in the read label.
		String updatetime=null;
		if(!Util.isNullOrEmpty(info.getLookTime())){
			updatetime= Util.showTime3(parseDate(info.getLookTime()),"");
			updatetime="已读("+updatetime+")";
		}
		holder.tvLookTime.setText(updatetime);
		
		holder.tv_person_name.setText(info.getUserName());
		// isRead|1:已回复 0:未回复
		holder.tv_worktask_status.setText(null);
		holder.tv_person_require_reply_time.setText(null);
		// isRead 1 shows the replied label in the finish color; any other value shows the
		// not-replied label in the unfinish color.
		if(info.getReplyDate()!=null){
			holder.tv_worktask_status.setText(info.getIsRead()==1?"已回复":"未回复");
			holder.tv_worktask_status.setTextColor(mContext.getResources().getColor(R.color.text_unfinish));
			
			if(info.getIsRead()==1){
				holder.tv_worktask_status.setTextColor(mContext.getResources().getColor(R.color.text_finish));
			}
			
			String rd=hourAdapter.getDateTime(info.getReplyDate());
			holder.tv_person_require_reply_time.setText("最晚回复时间:"+rd);
		}
		
		// The listener stays null for the user's own row, so setOnClickListener removes any
		// handler. Other rows open ChatActivity with this row's user as receiver and myId as
		// USERID, with a slide animation only when the context is an Activity.
		View.OnClickListener chatClickListener = null;
		if (myId != info.getUserId()) {
			holder.tvChat.setVisibility(View.GONE);
			chatClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putInt("RECEIVER_USERID", info.getUserId());
					bundle.putInt("USERID", myId);
					intent.putExtras(bundle);
					intent.setClass(mContext, ChatActivity.class);
					mContext.startActivity(intent);
					if (mContext instanceof Activity) {
			            ((Activity) mContext).overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
			        }							
				}
			};
		} else {
			holder.tvChat.setVisibility(View.GONE);
		}
		holder.tvChat.setOnClickListener(chatClickListener);
		// The layout reports touch coordinates; only y is passed on, and only when editing is
		// allowed.
		holder.rootView.setOnViewClickListener(new TouchXYRelativeLayout.OnViewClickListener() {
			@Override
			public void onViewClicked(ViewGroup v, int x, int y) {
				if(isCanEditusers)
					showDeleteMenu(v, y, info, position);
			}
		});
	}
	
	class TaskUserHolder{
		public JumpImageView iv_person_avator;
		public TextView tv_person_name;
		public TextView tv_worktask_status;
		public TextView tv_person_require_reply_time;
		public ImageView tvChat;
		public TextView tvLookTime;
		public TouchXYRelativeLayout rootView;
	}
	
	/**
	 * Inflates a new header on every call instead of reusing convertView; the text shows the
	 * formatted reply date, or stays empty when there is none.
	 */
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		final TaskAlertUserInfoImpl info=getItem(position);
		String replyDate=info.getReplyDate();
		convertView=mInflater.inflate(R.layout.listview_alertuser_sticky_header, null);
		TextView time=(TextView) convertView.findViewById(R.id.listview_sticky_header_textview);
		if(replyDate!=null){
			replyDate=hourAdapter.getDateTime(replyDate);
			time.setText(replyDate);
		}
		ImageView edit_iv=(ImageView) convertView.findViewById(R.id.edit_iv);
		
		if (isCanEditusers)
			edit_iv.setVisibility(View.VISIBLE);
		else
			edit_iv.setVisibility(View.GONE);
		
		// Opens the edit screen with this header's item serialized and the excluded ids, using
		// request code 101, so the result returns to the hosting Activity; the cast relies on the
		// FragmentActivity passed to the constructor.
		edit_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				Bundle bundle=new Bundle();
				bundle.putSerializable("alertUserInfoImpl", info);
				intent.putExtras(bundle);
				intent.putExtra("exceptUserIds", exceptUserIds);
				intent.setClass(mContext, WorkTaskEditAlertUserActivity.class);
				((Activity) mContext).startActivityForResult(intent,101);
			}
		});
		
		return convertView;
	}
	
	/**
	 * Rows whose formatted reply dates are equal share a header. Every '-', space and ':' is
	 * stripped and the remaining digits are parsed as a long, so any other character makes
	 * Long.parseLong throw. Rows without a reply date all share id -1.
	 */
	@Override
	public long getHeaderId(int position) {
		final TaskAlertUserInfoImpl info=getItem(position);
		String replyDate=info.getReplyDate();
		long newId=-1;
		if(replyDate!=null){
			replyDate=hourAdapter.getDateTime(replyDate);
			replyDate=replyDate.replaceAll("-", "").replace(" ", "").replace(":", "");
			newId=Long.parseLong(replyDate);
		}
		return newId;
	}
	
	/**
	 * Builds a popup with the single delete entry; choosing it opens the confirm dialog for the
	 * same item and position.
	 */
	private void showDeleteMenu(View v, int y,
			final TaskAlertUserInfoImpl alertUser, final int position) {
		
		 final TaskUserContextMenu contentReplyMenu = new TaskUserContextMenu(mContext, R.layout.view_context_task_popuser_menu, new Integer[]{R.id.textview_content_menu_delete});
		 contentReplyMenu.setOnContentMenuItemClickListener(new View.OnClickListener() {
	    		@Override
	    		public void onClick(View v) {
	    			showDeleteConfirmDialog(alertUser, position);
	    		}
	    	});
		 	
	        int[] location = new int[2];  
	        v.getLocationInWindow(location);  
	        
	        // Direction code 2 is passed as is; the menu is anchored 10 pixels above the row's top
	        // edge in window coordinates.
	        int arrowDirection = 2;
	        contentReplyMenu.show(v, (location[1]-10), arrowDirection);
	}
	
	/**
	 * The dialog message names the user; on confirm, the action depends on whether the entry has a
	 * reply date.
	 */
	private void showDeleteConfirmDialog(final TaskAlertUserInfoImpl alertUser, final int position) {

		DialogTitleWithContent dialog = DialogTitleWithContent.getInstance("提示", "确认删除'"+alertUser.getUserName()+"'吗？", new DialogTitleWithContent.OnSubmitClickListener(){
			@Override
			public void onSubmitClick() {
				// Without a reply date the entry is removed by position with no server call.
				if(alertUser.getReplyDate() == null){
					remove(position);
					notifyDataSetChanged();
				}else{
					// Queued on ThreadUtils.SERIAL_EXECUTOR instead of AsyncTask's default
					// executor.
					new DeleteAlertUser(position,alertUser).executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
				}
			}
			
		});
		dialog.show(((FragmentActivity)mContext).getSupportFragmentManager(), "DialogFragmentChat");
	}
	
	/**
	 * Deletes one alert user on the server and then locally. doInBackground returns "success" or
	 * null, and onPostExecute uses that to choose the toast and to decide whether to remove the
	 * row at the position captured when the delete was confirmed.
	 */
	class DeleteAlertUser extends AsyncTask<String, Void, String>{

		private final int position;
		private final TaskAlertUserInfoImpl info;

		public DeleteAlertUser(int position, TaskAlertUserInfoImpl info) {
			super();
			this.position = position;
			this.info = info;
		}

		private CProgressDialog dialog;
		private PacketCollector collector;
		
		@Override
		protected void onPreExecute() {
			// The progress dialog stays up until onPostExecute dismisses it, on success or failure
			// alike.
			dialog = new CProgressDialog(mContext, collector);
			dialog.show();
			super.onPreExecute();
		}
	    
	    @Override
	    protected void onPostExecute(String result) {
	    	dialog.dismiss();
	    	// Null covers a missing session, timeout, send failure and error reply alike, so all
	    	// of them show the same failure toast.
	    	if (result != null) {
	    		Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT).show();
	    		remove(position);
				notifyDataSetChanged();
			}else{
				Toast.makeText(mContext, "删除失败", Toast.LENGTH_SHORT).show();
			}
	        super.onPostExecute(result);
	    }

	    @Override
	    protected String doInBackground(String... params) {
	    	XmppManager xmpp = XmppManager.getInstance();
	    	// Lets XmppManager prepare the connection before it is checked; without a connected,
	    	// authenticated session nothing is sent.
	    	xmpp.xmppPreExecute(new XmppManager.XmppParams());
	    	if(!xmpp.isConnected() || !xmpp.isAuthenticated()){
	    		return null;
	    	}
	    	XMPPConnection connection = xmpp.getConnection();
			
	    	TaskAlertUserPacket alertUserPacket = new TaskAlertUserPacket();
	    	alertUserPacket.setType(IQ.IqType.SET);
	    	// The collector filters on this packet's ID and is created before sending, so the
	    	// reply cannot arrive before anything is listening for it.
	    	collector = connection.createPacketCollector(new PacketIDFilter(alertUserPacket.getPacketID()));

	    	TaskAlertUsersInfo alertUserInfos = new TaskAlertUsersInfo();
	    	// isDel 1 marks the request as a delete; the entry is identified by reply date, task
	    	// id and user id.
	    	alertUserInfos.setIsDel(1); //删除

	    	TaskAlertUserInfo alertUser = new TaskAlertUserInfo();
	    	alertUser.setReplyDate(this.info.getReplyDate());
	    	alertUser.setTaskId(info.getTaskId());
	    	alertUser.setUserId(info.getUserId());
	    	alertUserInfos.addAlertUser(alertUser);

	    	alertUserPacket.addItem(alertUserInfos);

	    	IQ iq = null;
	    	try {
	    		connection.sendPacket(alertUserPacket);
	    		// nextResult returns null when no reply arrives within the Smack reply timeout;
	    		// the finally block cancels the collector whether the send succeeded or threw.
	    		iq = (IQ)collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}finally{
	    		if (collector != null) {
	    			collector.cancel();
	    		}
	    	}
	    	// A null or ERROR reply leaves the database untouched; only a non-error reply deletes
	    	// the local row with the same three keys.
	    	if(iq == null || iq.getType() == IQ.IqType.ERROR){
	    		return null;
	    	}
	    	ITaskAlertUserProvider alertProvider = DBHelper.getInstance().getProvider(ITaskAlertUserProvider.class);
	    	alertProvider.deleteTaskAlertUser(info.getTaskId(), info.getUserId(), info.getReplyDate());
	    	return "success";            
	    }

	}

}
