/*
 * Opens the detail screen for a user id chosen by who the user is and the app's current mode. The
 * current user gets a broadcast switching to the personal tab, and MainActivity is brought up. A
 * role name set through setRoleName that equals the fixed expert role opens the consultation
 * detail screen directly. Any other user triggers LoadZhuanJiaTask, whose callback later opens
 * either that screen or a mode-specific profile screen picked from the MainType flags.
 */
package com.cms.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.cms.activity.community_versign.CmtPersonalDetailActivity;
import com.cms.activity.community_versign.MainType;
import com.cms.activity.corporate_club_versign.CorpPersonalDetailActivity;
import com.cms.activity.jinpu.QiYeXinXiPersonalDetailActivity;
import com.cms.activity.jinpu.XueYuanPersonalDetailActivity;
import com.cms.activity.tasks.LoadZhuanJiaTask;
import com.cms.activity.zixun.ZixunPersonalDetailActivity;
import com.cms.xmpp.XmppManager;

public class JumPersonalDetail {

	private String roleName;
	/**
	 * Cast to Activity in jump for transition animations, so it needs to be an Activity.
	 */
	private Context context;

	public JumPersonalDetail(Context context) {
		this.context = context;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	/**
	 * 跳转到个人详情页
	 * 
	 * @param userId
	 *            用户的id
	 */
	public void jump(final int userId) {
		// An id of 0 is taken to mean no user, and nothing happens.
		if (userId == 0) {
			return;
		}

		Intent intent = new Intent();
		int myId = XmppManager.getInstance().getUserId();
		// 是当前用户的情况下
		if (myId == userId) {
			// 发送广播切换到个人页
			intent.setAction("mos.action.goto.personal");
			intent.putExtra("position", 2);
			context.sendBroadcast(intent);
			// 切换到个人页,即MainActivity
			intent.setClass(context, MainActivity.class);
			context.startActivity(intent);
			((Activity) context).overridePendingTransition(R.anim.in_from_right,
					R.anim.out_of_left_half);
		} else {
			// 是否是智库专家
			if (roleName != null && "智库专家".equals(roleName)) {
				Intent intent1 = new Intent();
				intent1.setClass(context, ZixunPersonalDetailActivity.class);
				intent1.putExtra("MOS_PERSONAL_DETAIL_USER_ID", userId);
				intent1.putExtra("MOS_PERSONAL_ROLE_NAME", roleName);
				context.startActivity(intent1);
				return;
			}

			// 是否有权限进入
			LoadZhuanJiaTask zhuanJiaTask = new LoadZhuanJiaTask(
					context,
					new LoadZhuanJiaTask.OnCheckUserIsZhuanJiaListener() {
						@Override
						public void onLoadFinish(boolean canAcceptConsultation) {
							if (canAcceptConsultation) {
								Intent intent = new Intent();
								intent.setClass(context,
										ZixunPersonalDetailActivity.class);
								intent.putExtra(
										"MOS_PERSONAL_DETAIL_USER_ID",
										userId);
								context.startActivity(intent);
							} else {
								// 非专家进入普通模式
								MainType mainType = MainType.getObj();
								Intent intent = new Intent();
								// The first matching flag wins; both corporate-club modes share
								// one screen, and no match falls back to PersonalDetailActivity.
								if (mainType.isCommunity()) {
									intent.setClass(context,
											CmtPersonalDetailActivity.class);
								} else if (mainType.isCorporateClub()
										|| mainType.isCorporateClubYiSuo()) {
									intent.setClass(context,
											CorpPersonalDetailActivity.class);
								} else if (mainType.isJinpu_xueYuan()) {
									intent.setClass(context,
											XueYuanPersonalDetailActivity.class);
								} else if (mainType.isJinpu_qiyexinxiku()) {
									intent.setClass(context,
											QiYeXinXiPersonalDetailActivity.class);
								} else {
									intent.setClass(context,
											PersonalDetailActivity.class);
								}
								intent.putExtra(
										"MOS_PERSONAL_DETAIL_USER_ID",
										userId);
								context.startActivity(intent);
								((Activity) context).overridePendingTransition(
										R.anim.in_from_right,
										R.anim.out_of_left_half);
							}
						}
					});
			// Set before loadData so that a progress dialog shows while the check runs.
			zhuanJiaTask.isShowProgressDialog = true;
			zhuanJiaTask.loadData(userId);
		}
	}

}
