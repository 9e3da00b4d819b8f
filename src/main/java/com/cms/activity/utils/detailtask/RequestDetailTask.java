/*
 * Sends an XMPP IQ SET that replaces one participant role's user list on a request, waits for the
 * reply, and rewrites the locally stored participants from it. onPreExecute shows a progress
 * dialog. doInBackground builds and sends the packet, blocks on a collector filtered by packet id,
 * and replaces the stored rows through IRequestUserProvider. onPostExecute dismisses the dialog
 * and shows a success or failure tip, and it casts the context to Activity to do so.
 */
package com.cms.activity.utils.detailtask;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.SparseArray;

import com.cms.activity.R;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.db.DBHelper;
import com.cms.db.IRequestUserProvider;
import com.cms.db.model.RequestInfoImpl;
import com.cms.db.model.RequestUserInfoImpl;
import com.cms.db.model.enums.RequestUserRole;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.RequestPacket;
import com.cms.xmpp.packet.model.RequestInfo;
import com.cms.xmpp.packet.model.RequestUserInfo;
import com.cms.xmpp.packet.model.RequestsInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class RequestDetailTask extends AsyncTask<Void, Void, Boolean> {

	private PacketCollector collector;
	private Context context;
	private CProgressDialog progressDialog;

	private RequestInfoImpl mRequestInfoImpl;
	private int userRole;
	/**
	 * Keyed by role value; only the entry for userRole is read when the packet is built.
	 */
	private SparseArray<String> newRelationUsersIds;
	private int modifyFlag;

	public RequestDetailTask(Context context, RequestInfoImpl mRequestInfoImpl,
			int userRole, SparseArray<String> newRelationUsersIds, int modifyFlag) {
		this.context = context;
		this.mRequestInfoImpl = mRequestInfoImpl;
		this.userRole = userRole;
		this.newRelationUsersIds = newRelationUsersIds;
		this.modifyFlag = modifyFlag;
	}

	@Override
	public void onCancelled() {
		// Cancelling the collector ends the background wait in nextResult rather than leaving it
		// to run until timeout.
		if (collector != null) {
			collector.cancel();
		}
		super.onCancelled();
	}

	@Override
	protected void onPreExecute() {
		progressDialog = new CProgressDialog(context, collector);
		progressDialog.setMsg(context.getResources().getString(R.string.doing));
		progressDialog.show();
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Boolean result) {
		progressDialog.dismiss();
		if (result) {
			DialogUtils.showTips(((Activity) context).getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "修改成功");
		} else {
			DialogUtils.showTips(((Activity) context).getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "修改失败");
		}
		super.onPostExecute(result);
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		boolean success = false;
		XmppManager xmpp = XmppManager.getInstance();
		// Prepares the connection before it is read; if there is no authenticated connection
		// nothing is sent and the task reports failure.
		xmpp.xmppPreExecute(new XmppManager.XmppParams());
		XMPPConnection connection = xmpp.getConnection();
		if (connection != null && connection.isAuthenticated()) {
			RequestPacket packet = new RequestPacket();
			packet.setType(IQ.IqType.SET);
			// The collector is created before sendPacket so a reply arriving right after sending
			// is still captured.
			collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));

			RequestsInfo requests = new RequestsInfo();
			RequestInfo request = new RequestInfo();
			request.setId(mRequestInfoImpl.getId());
			// Only the flag for the given role is set, with that role's new user list.
			if (userRole == RequestUserRole.BEIREQUESTUSER.getValue()) {
				requests.setIscdr(1);
				request.setCdr(newRelationUsersIds.get(RequestUserRole.BEIREQUESTUSER.getValue()));
			} else if (userRole == RequestUserRole.JOINEQUESTUSER.getValue()) {
				requests.setIsgtcdr(1);
				request.setGtcdr(newRelationUsersIds.get(RequestUserRole.JOINEQUESTUSER.getValue()));
			} else if (userRole == RequestUserRole.REPORTEQUESTUSER.getValue()) {
				requests.setIscbr(1);
				request.setCbr(newRelationUsersIds.get(RequestUserRole.REPORTEQUESTUSER.getValue()));
			} else if (userRole == RequestUserRole.INFOCOPYEQUESTUSER.getValue()) {
				requests.setIscsr(1);
				request.setCsr(newRelationUsersIds.get(RequestUserRole.INFOCOPYEQUESTUSER.getValue()));
			}

			// If userRole matches none of the four roles, the request carries only its id and no
			// role flag.
			requests.addRequest(request);
			packet.addItem(requests);

			try {
				connection.sendPacket(packet);
				// Blocks for up to Smack's reply timeout and yields null on timeout, which leaves
				// success false.
				IQ response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				if (response != null && response.getType() != IQ.IqType.ERROR) {
					RequestPacket requestPacket = (RequestPacket) response;
					if (requestPacket.getItemCount() > 0) {
						RequestsInfo requestsResult = requestPacket.getItems().get(0);

						IRequestUserProvider userProvider = DBHelper.getInstance().getProvider(
								IRequestUserProvider.class);
						List<RequestUserInfoImpl> requestUserInfos = new ArrayList<RequestUserInfoImpl>();

						List<RequestInfo> reqs = requestsResult.getRequests();
						if (reqs != null && reqs.size() > 0) {
							// Only the first RequestsInfo item and its first request are read from
							// the reply.
							RequestInfo info = requestsResult.getRequests().get(0);

							List<RequestUserInfo> userinfos = info.getRequestUsers();
							for (RequestUserInfo tuser : userinfos) {
								requestUserInfos.add(convertTo(tuser, mRequestInfoImpl.getId()));
							}

							// Every stored participant row for this request is deleted and
							// replaced by all users in the reply, not only those of the edited
							// role.
							userProvider.deleteAllRequestUser(mRequestInfoImpl.getId());
							userProvider.updateRequestUsers(requestUserInfos);
							success = true;
						}
					}
				}
				// Returning inside try still runs the finally block, so the collector is cancelled
				// on every path that created it.
				return success;
			} catch (Exception e) {
				// Any exception, including a failed cast of the reply, is logged and the task
				// reports failure.
				e.printStackTrace();
			} finally {
				if (collector != null) {
					collector.cancel();
				}
			}
		}

		return success;
	}

	/**
	 * The request id is taken from the local request instead of the reply, so the stored rows stay
	 * linked to the request being edited.
	 */
	private RequestUserInfoImpl convertTo(RequestUserInfo from, long requestId) {
		RequestUserInfoImpl to = new RequestUserInfoImpl();
		to.setIsMustReply(from.getIsMustReply());
		to.setIsRead(from.getIsRead());
		to.setRequestId(requestId);
		to.setSort(from.getSort());
		to.setUserId(from.getUserId());
		to.setUserStatus(from.getUserStatus());
		return to;
	}

}
