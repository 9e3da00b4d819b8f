/*
 * Static helpers for request screens. They compare per-role comma-separated user id lists, test
 * whether the current XMPP user is sender or receiver, and find the highest-level user among a
 * request's participants through the database user provider. Also holds the Serializable parameter
 * object passed between request pages and a date-picker callback interface.
 */
package com.cms.activity.fragment;

import android.util.SparseArray;

import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.IUserProvider;
import com.cms.db.model.RequestInfoImpl;
import com.cms.db.model.RequestUserInfoImpl;
import com.cms.db.model.enums.RequestUserRole;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.ProcedureInfo;
import com.cms.xmpp.packet.model.TaskProjectInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class AskCommon {

	/**
	 * 是否修改时选择的人员<br>
	 * 
	 * @param oldRelationUsersIds
	 * @param newRelationUsersIds
	 * @return true ： 有修改， false：未修改<br>
	 */
	public static boolean isUserModified(
			SparseArray<String> oldRelationUsersIds,
			SparseArray<String> newRelationUsersIds) {
		// For each assistor role, both id lists are split on commas, and a missing entry is
		// treated as an empty list. A role counts as changed if the counts differ or any new id is
		// absent from the sorted old ids; the loop stops at the first changed role. Example: old
		// "3,5" and new "5,4" sort to [3,5], "4" is not found, so the result is true.
		boolean flag = false;
		RequestUserRole[] relationUserRoles = RequestUserRole
				.getAssistorUserRoles();
		for (RequestUserRole userRole : relationUserRoles) {
			String oldUsersIds = ifNullToEmpty(oldRelationUsersIds
					.get(userRole.getValue()));
			String newUsersIds = ifNullToEmpty(newRelationUsersIds.get(userRole
					.getValue()));
			String[] toldUserIds = new String[0];
			if (!"".equals(oldUsersIds)) {
				toldUserIds = oldUsersIds.split(",");
			}
			String[] tNewUserIds = new String[0];
			if (!"".equals(newUsersIds)) {
				tNewUserIds = newUsersIds.split(",");
			}
			if (toldUserIds.length == tNewUserIds.length) {
				// Sorting is required for binarySearch; only the freshly split array is sorted.
				Arrays.sort(toldUserIds);
				for (int i = 0; i < tNewUserIds.length; i++) {
					String newUid = tNewUserIds[i];
					int n = Arrays.binarySearch(toldUserIds, newUid);
					if (n < 0) {
						flag = true;
						break;
					}
				}
			} else {
				flag = true;
			}
			if (flag) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	/**
	 * 如果为null返回空串,否则不变
	 * 
	 * @param t
	 */
	public static String ifNullToEmpty(String t) {
		return Util.ifNullToEmpty(t);
	}

	/**
	 * 判断当前用户是否发送或接收者
	 * 
	 * @param iUserId 当前用户
	 * @param sendUserId 发送用户
	 * @param receiveUserId 接收用户
	 */
	public static boolean[] isISenderOrReceiverUser(int iUserId,
			int sendUserId, int receiveUserId) {
		// Index 0 is set when the user is the sender and index 1 when the user is the receiver;
		// both can be true at once.
		boolean[] flags = new boolean[2];
		if (iUserId == sendUserId) {
			flags[0] = true;
		}
		if (iUserId == receiveUserId) {
			flags[1] = true;
		}
		return flags;
	}
	
	/**
	 * 判断当前用户是否发送或接收者
	 * @param paramIntent
	 */
	public static boolean[] isISenderOrReceiverUser(
			AskCommon.RequestIntentParam  paramIntent){
		boolean[] flags = isISenderOrReceiverUser(
				XmppManager.getInstance().getUserId(), paramIntent.senderUserId,
				paramIntent.receiverUserId);
		return flags; 
		
	}
	
	/**
	 * 判断当前用户是否发送或接收者
	 * @param info
	 */
	public static boolean[] isISenderOrReceiverUser(
			ProcedureInfo info){
		// Integer.parseInt throws NumberFormatException if createuserid is not a decimal integer.
		// The receiver is given as 0, so flags[1] is true only when the current user id is 0.
		boolean[] flags = isISenderOrReceiverUser(
				XmppManager.getInstance().getUserId(), Integer.parseInt(info.getCreateuserid()),0);
		return flags; 		
	}

	/**
	 * 获取level最大的人员
	 * @param requestInfoImpl
	 */
	public static int getMaxLevelUser(RequestInfoImpl requestInfoImpl) {
		// Participant, reporter and copy-recipient ids are joined with commas, for example
		// "3,5,9", skipping missing roles. The provider picks the id from that string, which is
		// empty when none exist.
		List<RequestUserInfoImpl> joinUsers = requestInfoImpl.getUsers()
				.get(RequestUserRole.JOINEQUESTUSER.getValue());// 参与人
		List<RequestUserInfoImpl> reportUsers = requestInfoImpl.getUsers().get(
				RequestUserRole.REPORTEQUESTUSER.getValue());// 汇报人
		List<RequestUserInfoImpl> copierUsers = requestInfoImpl.getUsers().get(
				RequestUserRole.INFOCOPYEQUESTUSER.getValue()); // 抄送人

		StringBuffer sb = new StringBuffer();
		if (joinUsers != null) {
			for (RequestUserInfoImpl u : joinUsers) {
				sb.append(u.getUserId()).append(",");
			}
		}
		if (reportUsers != null) {
			for (RequestUserInfoImpl u : reportUsers) {
				sb.append(u.getUserId()).append(",");
			}
		}
		if (copierUsers != null) {
			for (RequestUserInfoImpl u : copierUsers) {
				sb.append(u.getUserId()).append(",");
			}
		}
		if (sb.length() > 0) {
			sb.setLength(sb.length() - 1);
		}

		IUserProvider userProvider = DBHelper.getInstance().getProvider(
				IUserProvider.class);
		int userid = userProvider.getMaxLevelUser(sb.toString());
		return userid;
	}

	/**
	 * 
	 * 请示页面间传递的参数
	 */
	public static class RequestIntentParam implements Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * Intent extra key for this object; it is static but not final, so it can be reassigned.
		 */
		public static String ASK_PARAM_INTEN_NAME = "paramIntent";

		/** 请示ID */
		public long requestId;
		/** 发送者ID */
		public int senderUserId;
		/** 接收者ID */
		public int receiverUserId;
		/** 角色 */
		public int userRole;
		/** 请示状态 */
		public int requestState;
		/** 任务集合 */
		public ArrayList<TaskProjectInfo> projectInfos = new ArrayList<TaskProjectInfo>();

		/** 关联人员 */
		public String relationUserIds;
		/** 关联人员角色 */
		public int relationUserRoleId;
		
		/** 客户端类型  */
		public int client;
		
		/** 可编辑 */
		public int isCanEditRequest;
		
		/** 项目名称   */
		public String projecttitle;
		
		/** 计划类型   */
		public String categoryname;

		/** 计划类型ID   */
		public int workprojectcategoryid;
		
		/**重要程度   */
		public int rank;
		
		public String workprojectid;
	}

	/**
	 * 
	 * 日期选择回调
	 */
	public interface OnDatePickerListener {
		void onSelectedListener(Calendar calendar);

		void onCancelListener();
	}
}
