/*
 * Shows the members of one society and, when the adapter is built with hasPower, gives each row
 * kick-out, appoint and gag buttons. getView inflates a row into an AssociationMemberHolder, and
 * fillView binds a SocietyUserInfoImpl to it, loading the avatar through the shared ImageFetcher.
 * A button click reads the row position from the view tag, records it in a per-action position
 * field and runs a task created on first use, with this adapter as its completion listener. Each
 * callback uses the recorded position to remove or update the row in mList and then redraws.
 * stopTask cancels whichever tasks have been created.
 */
package com.cms.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.utils.societytask.SocietyUserGagTask;
import com.cms.activity.utils.societytask.SocietyUserRoleTask;
import com.cms.activity.utils.societytask.SocietyUserStateTask;
import com.cms.base.widget.JumpImageView;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.model.SocietyUserInfoImpl;
import com.cms.xmpp.packet.model.SocietyUserInfo;

public class SocietyMemberListViewAdapter extends
		BaseAdapter<SocietyUserInfoImpl, SocietyMemberListViewAdapter.AssociationMemberHolder> 
		implements View.OnClickListener, SocietyUserStateTask.OnStateChangeCompleteListener,
		SocietyUserRoleTask.OnRoleChangeCompleteListener, SocietyUserGagTask.OnGagChangeCompleteListener {
	private final int WIDTH_USER_HEAD = 75; // 头像的尺寸

	private boolean hasPower;
	private Activity mContext;
	private SocietyUserStateTask societyUserStateTask;
	private SocietyUserRoleTask societyUserRoleTask;
	private SocietyUserGagTask societyUserGagTask;
	// 点击操作的移除人员的下标
	private int kickMemberPosition;
	/**
	 * Row positions recorded when an action starts and read by the matching completion callback; a
	 * second click of the same kind before the first completes overwrites the recorded position.
	 */
	private int roleChangePosition;
	private int gagChangePosition;
	
	private ImageFetcher imageFetcher;
	/**
	 * Placeholder passed to loadImage; fillView reassigns it for every row from the three
	 * sex-specific drawables below.
	 */
	private Drawable defaultHeadDrawable;
	private Drawable defaultAvatorMan = null;
	private Drawable defaultAvatorWoman = null;
	
	private Drawable defaultNull;

	public SocietyMemberListViewAdapter(boolean hasPower,
			Activity context, ImageFetcher imageFetcher) {
		super(context);
		this.hasPower = hasPower;
		this.mContext =  context;
		this.imageFetcher = imageFetcher;
		defaultHeadDrawable = context.getResources().getDrawable(
				R.drawable.sex_man_default);
		defaultAvatorMan = context.getResources().getDrawable(
				R.drawable.sex_man_default);
		defaultAvatorWoman = context.getResources().getDrawable(
				R.drawable.sex_woman_default);
		defaultNull = context.getResources().getDrawable(
				R.drawable.sex_null);
	}

	public class AssociationMemberHolder {
		private JumpImageView userHead;
		private TextView tvUserName;
		private TextView tvPosition;
		private TextView tvTimeJoin;
		private TextView tvKickOut;
		private TextView tvAppoint;
		private TextView tvGag;

	}

	@Override
	protected View getView(int position) {
		View v = View.inflate(mContext, R.layout.listview_society_member_item, null);
		AssociationMemberHolder holder = new AssociationMemberHolder();
		holder.userHead = (JumpImageView) v.findViewById(R.id.userHead);
		holder.tvUserName = (TextView) v.findViewById(R.id.tvUserName);
		holder.tvKickOut = (TextView) v.findViewById(R.id.tvKickOut);
		holder.tvAppoint = (TextView) v.findViewById(R.id.tvAppoint);
		holder.tvPosition = (TextView) v.findViewById(R.id.tvPosition);
		holder.tvTimeJoin = (TextView) v.findViewById(R.id.tvTimeJoin);
		holder.tvGag = (TextView) v.findViewById(R.id.tvGag);
		v.setTag(holder);
		return v;
	}

	@Override
	protected void fillView(AssociationMemberHolder holder, 
			SocietyUserInfoImpl info, int position) {
		
		// Sex 2 picks the woman placeholder, 1 the man placeholder, and any other value the
		// neutral one.
		if (info.getSex() == 2) {
			this.defaultHeadDrawable = defaultAvatorWoman;
		} else if (info.getSex() == 1) {
			this.defaultHeadDrawable = defaultAvatorMan;
		} else {
			this.defaultHeadDrawable = defaultNull;
		}
		// The image path is the head value with .90.png appended, requested at WIDTH_USER_HEAD for
		// both dimensions against HTTP_BASE.
		ImageFetcher.ImageFetcherParam data = new ImageFetcher.ImageFetcherParam(WIDTH_USER_HEAD,
				WIDTH_USER_HEAD, info.getHead() + ".90.png", ImageFetcherFectory.HTTP_BASE,
				false);
		imageFetcher.loadImage(data, holder.userHead, defaultHeadDrawable);
		holder.userHead.setUserId(info.getUserid());
		holder.tvUserName.setText(info.getName());
		holder.tvPosition.setText(info.getPosition());

		String time = info.getUpdatetime();
		// Only the first 10 characters are shown, so a non-empty value must be at least 10
		// characters long; a null or empty value leaves the text as it was.
		if (time != null && time.length() > 0) {
			holder.tvTimeJoin.setText(time.substring(0, 10) + "加入");
		}

		// Without power, the three buttons get no tag or listener here.
		if (hasPower) {
			holder.tvKickOut.setVisibility(View.VISIBLE);
			holder.tvAppoint.setVisibility(View.VISIBLE);
			holder.tvGag.setVisibility(View.VISIBLE);
			holder.tvKickOut.setTag(position);
			holder.tvKickOut.setOnClickListener(this);
			holder.tvAppoint.setTag(position);
			holder.tvAppoint.setOnClickListener(this);
			holder.tvGag.setTag(position);
			holder.tvGag.setOnClickListener(this);

			int userType = info.getUsertype();
			// Type 1 offers appointment as vice-leader, type 3 offers cancelling the appointment,
			// and type 2 hides all three buttons. In cases 1 and 3, the gag button reads 取消禁言 when
			// isNotreply is 1 and 禁言 otherwise.
			switch (userType) {
			case 1:
				holder.tvAppoint.setVisibility(View.VISIBLE);
				holder.tvAppoint.setText("任命为副团长");
				holder.tvKickOut.setVisibility(View.VISIBLE);
				
				if (info.getIsNotreply() == 1) {
					holder.tvGag.setVisibility(View.VISIBLE);
					holder.tvGag.setText("取消禁言");
				} else {
					holder.tvGag.setVisibility(View.VISIBLE);
					holder.tvGag.setText("禁言");
				}
				break;

			case 2:
				holder.tvAppoint.setVisibility(View.GONE);
				holder.tvKickOut.setVisibility(View.GONE);
				holder.tvGag.setVisibility(View.GONE);
				break;

			case 3:
				holder.tvAppoint.setVisibility(View.VISIBLE);
				holder.tvAppoint.setText("取消任命        ");
				holder.tvKickOut.setVisibility(View.VISIBLE);
				
				if (info.getIsNotreply() == 1) {
					holder.tvGag.setVisibility(View.VISIBLE);
					holder.tvGag.setText("取消禁言");
				} else {
					holder.tvGag.setVisibility(View.VISIBLE);
					holder.tvGag.setText("禁言");
				}
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Every view that uses this listener was tagged with its row position in fillView.
		final int position = (Integer) v.getTag();
		switch (v.getId()) {
		case R.id.tvKickOut:
			// Only kicking asks for confirmation first, and mContext must be a FragmentActivity
			// for the dialog to be shown.
			DialogTitleWithContent.getInstance("提示", "确认要踢出吗？", new DialogTitleWithContent.OnSubmitClickListener() {
				@Override
				public void onSubmitClick() {
					kickOut(position);	
				}
			}).show(((FragmentActivity)mContext).getSupportFragmentManager(), "DialogFragmentChat");
			break;
		case R.id.tvAppoint:
			appointOrUnAppoint(position);
			break;
		case R.id.tvGag:
			gagOrUnGag(position);
			break;
		}
	}
	
	public void stopTask() {
		if (societyUserStateTask != null) {
			societyUserStateTask.cancleTastk();
		}
		if (societyUserRoleTask != null) {
			societyUserRoleTask.cancleTastk();
		}
		if (societyUserGagTask != null) {
			societyUserGagTask.cancleTastk();
		}
	}

	private void kickOut(int position) {
		kickMemberPosition = position;
		// Created on the first kick and reused for later kicks, with this adapter receiving the
		// result.
		if (societyUserStateTask == null) {
			societyUserStateTask = new SocietyUserStateTask(mContext, this);
		}
		societyUserStateTask.execute(convertToUserState(mList
				.get(position)));
	}
	
	private void gagOrUnGag(int position) {
		gagChangePosition = position;
		if (societyUserGagTask == null) {
			societyUserGagTask = new SocietyUserGagTask(mContext, this);
		}
		societyUserGagTask.execute(convertToUserGag(mList
				.get(position)));
	}

	/**
	 * On success the row recorded by kickOut is removed; on failure the list is left unchanged.
	 */
	@Override
	public void onStateChangedComplete(boolean isStateChanged
			) {
			Toast.makeText(mContext, isStateChanged ? "操作成功" : "操作失败", Toast.LENGTH_SHORT).show();
			if (isStateChanged) {
				remove(kickMemberPosition);
				notifyDataSetChanged();
			}
	}
	
	@Override
	public void onGagChangedComplete(boolean isGagChanged) {
		String result = "操作失败";
		if (isGagChanged) {
			result = "操作成功";
			// Flips isNotreply locally in the same way convertToUserGag flipped it for the
			// request, so 1 becomes 0 and any other value becomes 1.
			SocietyUserInfoImpl temp = mList.get(gagChangePosition);
			if (temp.getIsNotreply() == 1) {
				temp.setIsNotreply(0);
			} else {
				temp.setIsNotreply(1);
			}
			notifyDataSetChanged();
		}
		
		Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();
	}

	private void appointOrUnAppoint(int position) {
		roleChangePosition = position;
		if (societyUserRoleTask == null) {
			societyUserRoleTask = new SocietyUserRoleTask(mContext, this);
		}
		societyUserRoleTask
				.execute(convertToUserType(mList.get(position)));
	}

	/**
	 * Usertype 1 becomes 3 and any other type becomes 1; for example, a type 3 member is sent as
	 * type 1.
	 */
	private SocietyUserInfo convertToUserType(
			SocietyUserInfoImpl societyUserInfoImpl) {
		SocietyUserInfo temp = new SocietyUserInfo();
		temp.setUserid(societyUserInfoImpl.getUserid());
		temp.setSocietyid(societyUserInfoImpl.getSocietyid());
		if (societyUserInfoImpl.getUsertype() == 1) {
			temp.setUsertype(3);
		} else {
			temp.setUsertype(1);
		}
		return temp;
	}

	@Override
	public void onRoleChangedComplete(boolean isStateChanged) {
		// Only a success shows a toast, and the local toggle mirrors the one in convertToUserType.
		if (isStateChanged) {
			Toast.makeText(mContext, "操作成功", Toast.LENGTH_SHORT).show();
			SocietyUserInfoImpl temp = mList.get(roleChangePosition);
			if (temp.getUsertype() == 1) {
				temp.setUsertype(3);
			} else {
				temp.setUsertype(1);
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * 封装一个社团用户活动对象
	 * 
	 * @param societyUserInfoImpl
	 * @return
	 */
	private SocietyUserInfo convertToUserState(
			SocietyUserInfoImpl societyUserInfoImpl) {
		SocietyUserInfo temp = new SocietyUserInfo();
		temp.setUserid(societyUserInfoImpl.getUserid());
		temp.setSocietyid(societyUserInfoImpl.getSocietyid());
		// Every kick sends userstate 3, and the state callback then removes the row.
		temp.setUserstate(3);
		return temp;
	}
	
	private SocietyUserInfo convertToUserGag(
			SocietyUserInfoImpl societyUserInfoImpl) {
		SocietyUserInfo temp = new SocietyUserInfo();
		temp.setUserid(societyUserInfoImpl.getUserid());
		temp.setSocietyid(societyUserInfoImpl.getSocietyid());
		// Requests the opposite of the current gag flag: 1 sends 0, and any other value sends 1.
		temp.setIsnotreply(societyUserInfoImpl.getIsNotreply() == 1 ? 0 : 1);
		return temp;
	}
}
