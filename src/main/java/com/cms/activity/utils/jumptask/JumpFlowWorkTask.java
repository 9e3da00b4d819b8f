/*
 * Opens the approval detail screen for one flow work item, identified by its work id. In the
 * background the task first loads the work detail over XMPP. From that detail it records the chat
 * entry of the work's creator, if there is one. It then posts an HTTP request for the work's JSON
 * data. That response fills more fields and either opens the approval screen directly or, when the
 * work belongs to a project, makes a second GET for the project base info and opens the screen
 * from there. The task's own result only reflects the XMPP step, so navigation happens later in
 * the HTTP callbacks, not in onPostExecute.
 */
package com.cms.activity.utils.jumptask;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.cms.activity.R;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.review.activity.MyApprovalDetilActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.ReviewMainIconPacket;
import com.cms.xmpp.packet.model.MyApplyWorkChatInfo;
import com.cms.xmpp.packet.model.MyApplyWorkDetailInfo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class JumpFlowWorkTask extends AsyncTask<Void, Void, Boolean> {
	private Context context;
	private int iUserId;
	private long dataId;
	private int moduleTypeId;
	private CProgressDialog dialog;
	private PacketCollector collector;
	private MyApplyWorkChatInfo createUserWorkChatInfo;
	/**
	 * This holds the failure text shown by the toast. loadApplyWorkDetailInfo replaces it with the
	 * server's error message when the XMPP reply is an error.
	 */
	private String erorrmsg = "加载数据失败，请重试。";
	/**
	 * This field is filled by loadApplyWorkDetailInfo and then updated by both HTTP callbacks, so
	 * those callbacks depend on it being non-null.
	 */
	MyApplyWorkDetailInfo detailInfo;

	public JumpFlowWorkTask(Context context, int moduleTypeId, int dataId) {
		this.context = context;
		this.iUserId = XmppManager.getInstance().getUserId();
		this.moduleTypeId = moduleTypeId;
		this.dataId = dataId;
	}

	@Override
	protected void onCancelled() {
		if (collector != null) {
			collector.cancel();
		}
		super.onCancelled();
	}

	@Override
	protected void onPreExecute() {
		dialog = new CProgressDialog(context, collector);
		dialog.setMsg("正在加载数据...");
		dialog.show();
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (dialog != null) {
			dialog.dismiss();
		}

		// False only means the XMPP detail could not be loaded. HTTP failures later never reach
		// this toast.
		if (!result) {
			Toast.makeText(context, erorrmsg, Toast.LENGTH_SHORT).show();
		} else {
			super.onPostExecute(result);
		}
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		detailInfo = loadApplyWorkDetailInfo();
		// The HTTP callbacks write into detailInfo, so only request when it was loaded
		if (detailInfo != null) {
			getMyApplyWorkDetailInfoHttp();
		}
		// True as soon as the XMPP detail exists, whether or not the HTTP request later succeeds.
		return detailInfo != null ? true : false;
	}



	/**
	 * Only starts an asynchronous request, so this returns before any response arrives. When the
	 * result is 0 or below, nothing opens and no message is shown.
	 */
	private void getMyApplyWorkDetailInfoHttp() {
		NetManager netManager = new NetManager(context);
		String url = "/Flow/GetWorkDetailJson";
		HashMap<String, String> p = new HashMap<>();
		// The work id is sent as decimal text; for example, dataId 57 becomes "workId"="57".
		p.put("workId", dataId + "");
		netManager.post("GetWorkDetailJson", url, p, new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				NetManager.JSONResult res = new NetManager.JSONResult(response.body());
				if (res.getResult() > 0) {
					JSONObject obj = res.getJSONObject("WorkInfo");
					String projectid = obj.getString("ProjectId");
					String categeryid = obj.getString("CategoryId");
					String CreateUserId = obj.getString("CreateUserId");
					String Describe = obj.getString("Describe");
					String Title = obj.getString("Title");
					String WorkIdStr = obj.getString("WorkIdStr");
					// The CreateUserId string is parsed with Integer.parseInt, which throws
					// NumberFormatException for null or non-numeric text.
					detailInfo.createuserid = Integer.parseInt(CreateUserId);
					detailInfo.setDescribe(Describe);
					detailInfo.setTitle(Title);
					detailInfo.workidstr = WorkIdStr;
					// An empty or null ProjectId means the work is not tied to a project, so the
					// screen opens without project extras; otherwise the project info is fetched
					// first.
					if (TextUtils.isEmpty(projectid)) {
						Intent intent = new Intent();
						intent.setClass(context, MyApprovalDetilActivity.class);
						intent.putExtra("workid", (int) dataId);
						intent.putExtra("workstr", WorkIdStr);
						intent.putExtra("createUserid", detailInfo.createuserid);
						intent.putExtra("title", Title);
						intent.putExtra("tipCount", 1);
						if (createUserWorkChatInfo != null) {
							intent.putExtra("createusername", createUserWorkChatInfo.username);
							intent.putExtra("avatar", createUserWorkChatInfo.avatar);
						}
						context.startActivity(intent);
						((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
					} else {
						// The category and project ids from this response form the path of the
						// second request.
						getWorkProjectInfo(categeryid, projectid);
					}
				}
			}
		});
	}

	/**
	 * Fetches a project's base info and opens the approval screen with both the work fields and
	 * the project fields. It opens nothing when the response code is 0 or below.
	 */
	private void getWorkProjectInfo(String categeryid, String id) {
		NetManager netManager = new NetManager(context);
		// For example, categeryid "3" and id "12" give "/api/work/project/3/12/baseinfo".
		String url = "/api/work/project/" + categeryid + "/" + id + "/baseinfo";
		HashMap<String, String> p = new HashMap<>();
		p.put("workId", id);
		netManager.get("GetWorkDetailJson", url, p, new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				NetManager.JSONResult res = new NetManager.JSONResult(response.body());
				// This response is checked with getCode, while the work request above checks
				// getResult.
				if (res.getCode() > 0) {
					JSONObject object = res.getJSONObject("data");
					detailInfo.workprojectid = object.getString("projectid");
					detailInfo.rank = object.getString("rank");
					detailInfo.projectname = object.getString("title");
					detailInfo.workprojectcategoryid = object.getInteger("categoryid");
					detailInfo.categeryName = object.getString("parentstitle");
					Intent intent = new Intent();
					intent.putExtra("categoryid", detailInfo.workprojectcategoryid);
					intent.putExtra("categoryname", detailInfo.categeryName);
					intent.putExtra("rank", detailInfo.rank);
					intent.putExtra("projectid", detailInfo.workprojectid);
					intent.putExtra("projecttitle", detailInfo.projectname);
					intent.setClass(context, MyApprovalDetilActivity.class);
					intent.putExtra("workid", (int) dataId);
					// workidstr and createuserid were stored on detailInfo by the first HTTP
					// callback, which runs before this request is made.
					intent.putExtra("workstr", detailInfo.workidstr);
					intent.putExtra("createUserid", detailInfo.createuserid);
					intent.putExtra("title", detailInfo.getTitle());
					intent.putExtra("tipCount", 1);
					if (createUserWorkChatInfo != null) {
						intent.putExtra("createusername", createUserWorkChatInfo.username);
						intent.putExtra("avatar", createUserWorkChatInfo.avatar);
					}
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
				}
			}
		});
	}

	/**
	 * Returns the work detail, or null when there is no authenticated connection, the reply times
	 * out or is an error, or the reply has no items. Error replies also set erorrmsg.
	 */
	private MyApplyWorkDetailInfo loadApplyWorkDetailInfo() {
		XmppManager xmpp = XmppManager.getInstance();
		XmppManager.XmppParams params = new XmppManager.XmppParams();
		xmpp.xmppPreExecute(params);
		if (!xmpp.isConnected() || !xmpp.isAuthenticated()) {
			return null;
		}
		XMPPConnection connection = xmpp.getConnection();
		ReviewMainIconPacket mpacket = new ReviewMainIconPacket();
		MyApplyWorkDetailInfo mInfo = new MyApplyWorkDetailInfo();
		// Setting isgetdetail to 1 asks for the full detail of the work in the request.
		mInfo.setIsgetdetail(1);
		mInfo.setWorkid((int) dataId);
		mpacket.addItem(mInfo);
		IQ response = null;
		try {
			collector = connection.createPacketCollector(new PacketIDFilter(mpacket.getPacketID()));
			connection.sendPacket(mpacket);
			response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (collector != null) {
				collector.cancel();
			}
		}
		// A timeout gives a null response and resets the message to the default; an error reply
		// supplies the server's own message.
		if (response == null || response.getType() == IQ.IqType.ERROR) {
			if (response != null) {
				erorrmsg = response.getError().getMessage();
				return null;
			} else {
				erorrmsg = "加载数据失败，请重试。";
				return null;
			}
		}
		mpacket = (ReviewMainIconPacket) response;
		if (mpacket.getItems() == null || mpacket.getItems().isEmpty()) {
			return null;
		}
		MyApplyWorkDetailInfo info = (MyApplyWorkDetailInfo) mpacket.getItems().get(0);
		List<MyApplyWorkChatInfo> list = info.getChatList();
		// The first chat entry whose user id equals the creator's id is kept. If none matches,
		// createUserWorkChatInfo stays null and the intents leave out the creator's name and
		// avatar.
		for (MyApplyWorkChatInfo i : list) {
			if (i.getUserid() == info.createuserid) {
				createUserWorkChatInfo = i;
				break;
			}
		}
		return info;
	}

}
