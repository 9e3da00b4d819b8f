/*
 * Lists ResponsiveUserInfoImpl users sorted by their sort value. Each row shows an avatar with a
 * sex-based default, the name, a reply status and, for anyone other than the signed-in user, a
 * button that opens a chat. getView inflates a row and keeps its views in a TaskUserHolder tag,
 * and fillView fills that holder from one user. The signed-in user's id is read once in the
 * constructor. It decides whether the chat button shows and is sent as the sender id. setList
 * sorts incoming data before it replaces the adapter contents.
 */
package com.cms.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.activity.ChatActivity;
import com.cms.activity.R;
import com.cms.base.widget.JumpImageView;
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.model.ResponsiveUserInfoImpl;
import com.cms.db.model.enums.TaskStatus;
import com.cms.xmpp.XmppManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ResponsiveUserDetailAdapter extends
		BaseAdapter<ResponsiveUserInfoImpl, ResponsiveUserDetailAdapter.TaskUserHolder>
{
	/**
	 * Width and height requested from the image fetcher for each remote avatar.
	 */
	private final static int iAvatorSize = 64;
	private final List<TaskStatus> mRunningTaskStatus;
	private final List<TaskStatus> mWaitAcceptTaskStatus;
	private final List<TaskStatus> mCompletedTaskStatus;
	private final List<TaskStatus> mUncompletedTaskStatus;

	private View.OnClickListener chatClickListener;
	private final ImageFetcher mImageFetcher;
	private final Context context;
	/**
	 * Signed-in user id, captured at construction; the row whose user has this id hides the chat
	 * button.
	 */
	private int myId;
	/**
	 * Default for the row being filled: fillView overwrites it from the user's sex before each
	 * avatar is set, so it holds per-fill state, not a fixed drawable.
	 */
	private Drawable mDefaultAvator;
	
	private Drawable defaultAvatorMan = null;
	private Drawable defaultAvatorWoman = null;
	private Drawable defaultNull = null;

	public ResponsiveUserDetailAdapter(FragmentActivity context)
	{
		super(context);
		this.context = context;
		myId = XmppManager.getInstance().getUserId();

		Resources rs = context.getResources();
		mDefaultAvator = rs.getDrawable(R.drawable.sex_man_default);
		defaultAvatorMan=context.getResources().getDrawable(R.drawable.sex_man_default);
		defaultAvatorWoman=context.getResources().getDrawable(R.drawable.sex_woman_default);
		defaultNull=context.getResources().getDrawable(R.drawable.sex_null);

		mImageFetcher = ImageFetcherFectory.getHttpImageFetcher(context);

		// 所有执行中的状态
		mRunningTaskStatus = new ArrayList<TaskStatus>();
		// Each status array is copied into its list in array order; the same loop repeats below
		// for the waiting, finished and unfinished groups.
		TaskStatus[] arry = TaskStatus.getAllRunningStatus();
		int count = arry.length;
		int i = 0;
		for (i = 0; i < count; i++)
		{
			mRunningTaskStatus.add(arry[i]);
		}

		// 待领取任务状态
		mWaitAcceptTaskStatus = new ArrayList<TaskStatus>();
		arry = TaskStatus.getWaitAcceptStatus();
		count = arry.length;
		for (i = 0; i < count; i++)
		{
			mWaitAcceptTaskStatus.add(arry[i]);
		}

		// 完成的任务状态
		mCompletedTaskStatus = new ArrayList<TaskStatus>();
		arry = TaskStatus.getFinishedStatus();
		count = arry.length;
		for (i = 0; i < count; i++)
		{
			mCompletedTaskStatus.add(arry[i]);
		}

		// 未完成的状态
		mUncompletedTaskStatus = new ArrayList<TaskStatus>();
		arry = TaskStatus.getUnfinishedStatus();
		count = arry.length;
		for (i = 0; i < count; i++)
		{
			mUncompletedTaskStatus.add(arry[i]);
		}
	}

	/**
	 * Uses the user id as the row id, so a row's id follows its user rather than its position.
	 */
	@Override
	public long getItemId(int position)
	{
		return getItem(position).getUserid();
	}

	@Override
	protected View getView(int position)
	{
		View convertView;
		convertView = mInflater.inflate(
				R.layout.activity_responsive_users_item, null);
		TaskUserHolder holder = new TaskUserHolder();
		holder.iv_person_avator = (JumpImageView) convertView
				.findViewById(R.id.iv_person_avator);
		holder.tv_person_name = (TextView) convertView
				.findViewById(R.id.tv_person_name);
		holder.tv_worktask_status = (TextView) convertView
				.findViewById(R.id.tv_worktask_status);
		holder.tvStatusMiddle = (TextView) convertView
				.findViewById(R.id.tvStatusMiddle);

		holder.tv_person_require_complete_time = (TextView) convertView
				.findViewById(R.id.tv_person_require_complete_time);
		holder.tvChat = (ImageView) convertView.findViewById(R.id.tvChat);
		holder.rootView = convertView;
		convertView.setTag(holder);
		return convertView;
	}

	@Override
	protected void fillView(TaskUserHolder holder,
			final ResponsiveUserInfoImpl info, int position)
	{
		holder.iv_person_avator.setUserId(info.getUserid());

		// Sex code 2 picks the female default, 1 the male default, and any other value the neutral
		// one; for example, sex 0 shows sex_null.
		if(info.getSex()== 2){
			mDefaultAvator=defaultAvatorWoman;
		}else if(info.getSex()== 1){
			mDefaultAvator=defaultAvatorMan;
		}else{
			mDefaultAvator=defaultNull;
		}
			
		
		// 设置头像
		if (info.getAvatar() == null || info.getAvatar().trim().equals(""))
		{
			// A null, empty or whitespace-only avatar path skips the fetch and shows the sex-based
			// default at once.
			holder.iv_person_avator.setImageDrawable(mDefaultAvator);
		} else
		{
			// Otherwise a 64 by 64 request is made against the HTTP base, and the sex-based
			// default is passed along with it.
			ImageFetcher.ImageFetcherParam param = new ImageFetcher.ImageFetcherParam(iAvatorSize,
					iAvatorSize, info.getAvatar(), ImageFetcherFectory.HTTP_BASE);
			mImageFetcher.loadImage(param, holder.iv_person_avator,
					mDefaultAvator);
		}

		holder.tv_person_name.setText(info.getUsername());

		// 设置聊天按钮
		if (myId != info.getUserid())
		{
			holder.tvChat.setVisibility(View.VISIBLE);

			// The anonymous listener captures this row's info, so a tap opens a chat with that
			// row's user even though the chatClickListener field only keeps the latest listener.
			chatClickListener = new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent();
					// The receiver and sender ids travel to ChatActivity as the RECEIVER_USERID
					// and USERID extras.
					Bundle bundle = new Bundle();
					bundle.putInt("RECEIVER_USERID",
							info.getUserid());
					bundle.putInt("USERID", myId);
					intent.putExtras(bundle);
					intent.setClass(mContext, ChatActivity.class);
					mContext.startActivity(intent);
					// overridePendingTransition exists only on Activity, so the slide animation is
					// applied only when the adapter's context is one.
					if (mContext instanceof Activity)
					{
						((Activity)mContext).overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
					}
				}
			};
			holder.tvChat.setOnClickListener(chatClickListener);
		} else
		{
			holder.tvChat.setVisibility(View.GONE);
		}

		// Status text is blanked and the deadline view hidden on every fill; neither is given a
		// value anywhere in this adapter.
		holder.tv_worktask_status.setText("");
		holder.tv_person_require_complete_time.setVisibility(View.GONE);

		// isIsread picks between the green replied label and the gray not-replied label.
		if (info.isIsread())
		{
			holder.tvStatusMiddle.setText("已回复");
			holder.tvStatusMiddle.setTextColor(mContext.getResources().getColor(
					R.color.green));
		}else{
			holder.tvStatusMiddle.setText("未回复");
			holder.tvStatusMiddle.setTextColor(mContext.getResources().getColor(
					R.color.gray));
		}

	}

	@Override
	public void setList(List<ResponsiveUserInfoImpl> newList)
	{
		// Collections.sort reorders the caller's list in place before clear and addAll copy it in.
		Collections.sort(newList, new UserOrderCompare());
		clear();
		addAll(newList);
	}

	/**
	 * Orders users by ascending getSort, and equal values return 0. Because Collections.sort is
	 * stable, ties keep their incoming order; for example, sorts 3, 1, 3 become 1, 3, 3.
	 */
	class UserOrderCompare implements Comparator<ResponsiveUserInfoImpl>
	{
		@Override
		public int compare(ResponsiveUserInfoImpl lhs,
				ResponsiveUserInfoImpl rhs)
		{
			if (lhs.getSort() > rhs.getSort())
			{
				return 1;
			} else if (lhs.getSort() < rhs.getSort())
			{
				return -1;
			}
			return 0;
		}
	}

	class TaskUserHolder
	{
		public JumpImageView iv_person_avator;
		public TextView tv_person_name;
		public TextView tv_worktask_status;
		public TextView tvStatusMiddle;
		public TextView tv_person_require_complete_time;
		public View rootView;

		public ImageView tvChat;
	}

}
