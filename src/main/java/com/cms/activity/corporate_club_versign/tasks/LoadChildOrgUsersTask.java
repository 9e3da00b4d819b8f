/*
 * Fetches, over HTTP through NetManager, the users of the organisation units below a given one and
 * hands them to a listener as PersonInfo objects. The caller builds the task with a listener, may
 * set userIds, then calls loadUsers. That method sends the query parameters and, in the success
 * callback, maps each entry of the response's Data array to a PersonInfo. It then passes the whole
 * list to onLoadFinish.
 */
package com.cms.activity.corporate_club_versign.tasks;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.adapter.PersonInfo;
import com.cms.xmpp.XmppManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LoadChildOrgUsersTask {

	/**
	 * 地址 根据主id获取指定类型，级别，过滤可见范围的下级架构用户列表
	 */
	private String url = "/home/GetRosterUserListJson";

	private Context context;
	/**
	 * Passed as the request tag to NetManager.get.
	 */
	private String TAG = "getMyCanGrabRedPacket";

	public LoadChildOrgUsersTask(Context c, OnLoadFinishListener listener) {
		context = c;
		this.onLoadFinishListener = listener;
	}

	// 0表示不过滤可见范围，直接返回下级子架构用户列表，其他表示分享的用户id集合，用分号隔开
	private String userIds = "";

	public void setUserIds(String userIds) {
		this.userIds = userIds;
	}

	private int count = 30;

	/**
	 * 加载下级架构用户列表
	 */
	public void loadUsers(int rowId, int departId, int type, int level,
			boolean yueji) {
		iUserId = XmppManager.getInstance().getUserId();
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("userIds", userIds);
		param.put("type", "" + type);
		param.put("rowId", "" + rowId);
		// 跳级的下限level，表示第几层
		param.put("level", "" + level);
		// The flag is inverted: yueji true sends isCheckLeapfrog=false, so leapfrog filtering is
		// off, while yueji false sends true.
		String check = yueji ? "false" : "true";
		param.put("isCheckLeapfrog", check);// 默认过滤权限
		param.put("departId", "" + departId);
		param.put("count", "" + 30);

		netManager = new NetManager(context);
		netManager.get(TAG, url, param, new StringCallback() {

			@Override
			public void onSuccess(Response<String> response) {

				NetManager.JSONResult result = new NetManager.JSONResult(
						response.body());
				JSONArray jas = result.getJSONArrayData("Data");
				// The list is built even when Data is missing or empty, so the listener then
				// receives an empty list rather than null.
				List<PersonInfo> lists = new ArrayList<PersonInfo>();
				if (jas != null && jas.size() > 0) {
					for (int i = 0; i < jas.size(); i++) {
						JSONObject jo = jas.getJSONObject(i);
						PersonInfo p = new PersonInfo();
						p.setUserId(jo.getIntValue("UserId"));
						// RealName fills both the user name and the real name.
						p.setUserName(jo.getString("RealName"));
						p.setRealName(jo.getString("RealName"));
						p.setAvator(jo.getString("Avatar"));
						p.setDepartId(jo.getIntValue("DepartId"));
						p.setDepartName(jo.getString("DepartName"));
						p.setRoleId(jo.getIntValue("RoleId"));
						p.setRoleName(jo.getString("RoleName"));
						p.rowid = jo.getIntValue("RowId");
						p.setPinYin(jo.getString("PinYin"));
						p.setSex(jo.getIntValue("Sex"));
						p.setIsMain(jo.getBoolean("IsMain"));
						p.setOnline(jo.getIntValue("Online"));
						p.isTeacher = jo.getBoolean("IsTeacher");
						p.setMobile(jo.getString("MobilePhone"));
						p.setTelephone(jo.getString("Telephone"));
						// Every entry from this endpoint is marked as a child-unit user. The
						// public-phone flag is kept as the text of an int, so 1 becomes "1".
						p.isChild = true;
						p.mobilePhoneIsPublic = "" + jo.getIntValue("MobilePhoneIsPublic");
						lists.add(p);
					}
				}
				// The listener is called without a null check, so the constructor must get a
				// non-null one. It is reached only from onSuccess.
				onLoadFinishListener.onLoadFinish(lists);
			}
		});
	}

	NetManager netManager;
	private int iUserId;
	private OnLoadFinishListener onLoadFinishListener;

	public interface OnLoadFinishListener {

		public void onLoadFinish(List<PersonInfo> person);
	}

}
