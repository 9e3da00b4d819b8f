/*
 * Manages the tags attached to one request, with two background tasks that change them on the XMPP
 * server first and only then reflect the change locally. Each task checks that the session is
 * connected and authenticated, then sends a SET RequestTagPacket. It waits up to the Smack reply
 * timeout for the answer with the same packet ID. Only on a non-error reply does it touch the
 * local tag provider. The result goes back on the UI thread to the RequestBaseInfoFragment passed
 * to the constructor, which updates its tag list.
 */
package com.cms.activity.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.cms.base.widget.CProgressDialog;
import com.cms.db.DBHelper;
import com.cms.db.DbResult;
import com.cms.db.IRequestTagProvider;
import com.cms.db.model.RequestTagInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.RequestTagPacket;
import com.cms.xmpp.packet.model.RequestTagInfo;
import com.cms.xmpp.packet.model.RequestTagsInfo;

import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class RequestTagOperate {

	private Context context;

	private long requestId;

	private RequestBaseInfoFragment baseInfoFragment;

	/**
	 * Read once at construction from XmppManager; the local rows written by updateRequestTag carry
	 * this owner id.
	 */
	private final int iUserId;

	public RequestTagOperate(Context c, long requestId,
			RequestBaseInfoFragment baseInfoFragment) {
		this.context = c;
		this.requestId = requestId;
		this.baseInfoFragment = baseInfoFragment;
		iUserId = XmppManager.getInstance().getUserId();
	}

	/**
	 * 更新requesttag
	 */
	private void updateRequestTag(int requestTagId, int tagId, String tagName) {
		// 用户本地更新taskTag数据
		RequestTagInfoImpl requestTagInfoImpl = new RequestTagInfoImpl();
		// Builds a complete row (id, owner, request, tag id and name) and hands it to the
		// provider's update; nothing is sent to the server here.
		requestTagInfoImpl.setId(requestTagId);
		requestTagInfoImpl.setUserId(iUserId);
		requestTagInfoImpl.setRequestId(requestId);
		requestTagInfoImpl.setTagId(tagId);
		requestTagInfoImpl.setName(tagName);
		IRequestTagProvider dbProvider = DBHelper.getInstance().getProvider(
				IRequestTagProvider.class);
		dbProvider.updateRequestTag(requestTagInfoImpl);
	}

	/**
	 * Deletes one tag link, identified by its request-tag id. doInBackground returns that id on
	 * success and null on any failure.
	 */
	public class DeleteTagTask extends AsyncTask<Integer, Void, Integer> {

		private final int taskTagId;
		private CProgressDialog dialog;

		private PacketCollector collector;

		public DeleteTagTask(int taskTagId) {
			this.taskTagId = taskTagId;
		}

		@Override
		protected void onPreExecute() {
			dialog = new CProgressDialog(context, collector);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Integer result) {
			dialog.dismiss();
			// Success means a non-null positive id, so an id of 0 or below is reported as a
			// failure.
			if (result != null && result > 0) {
				Toast.makeText(context, "操作成功", Toast.LENGTH_SHORT).show();
				baseInfoFragment.deleteTagFromlistView(result);
			} else {
				Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			XmppManager xm = XmppManager.getInstance();
			// If the session is not both authenticated and connected after this call, nothing is
			// sent and the task returns null.
			xm.xmppPreExecute(new XmppManager.XmppParams());
			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn = xm.getConnection();
				RequestTagPacket packet = new RequestTagPacket();
				// The collector is registered before the packet is sent, so a reply carrying this
				// packet's ID cannot arrive before anything is listening for it.
				collector = conn.createPacketCollector(new PacketIDFilter(
						packet.getPacketID()));
				RequestTagsInfo tags = new RequestTagsInfo();
				packet.setType(IQ.IqType.SET);
				RequestTagInfo tag = new RequestTagInfo();
				// A delete request carries only the link id, with no add ids or names.
				tag.setId(taskTagId);
				tags.addRequestTag(tag);
				packet.addItem(tags);
				IQ response = null;
				try {
					conn.sendPacket(packet);
					// nextResult blocks for at most the reply timeout and returns null if no reply
					// came; null falls through to the failure path below.
					response = (IQ) collector.nextResult(SmackConfiguration
							.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Runs whether the send succeeded or threw, so the collector is always
					// unregistered from the connection.
					if (collector != null) {
						collector.cancel();
					}
				}
				// The local delete happens only after the server accepted the change, so a timeout
				// or error reply leaves the local data untouched.
				if (response != null && response.getType() != IQ.IqType.ERROR) {
					IRequestTagProvider dbProvider = DBHelper.getInstance()
							.getProvider(IRequestTagProvider.class);
					dbProvider.deleteRequestTag(taskTagId);
					return taskTagId;
				}
			}
			return null;
		}

	}

	/**
	 * 添加申请标签任务类
	 */
	class AddTagsTask extends AsyncTask<String, Void, List<RequestTagInfoImpl>> {
		/**
		 * Shadows the outer requestId; the packet and the read-back below use this copy.
		 */
		private long requestId;

		private String tagNames;
		private CProgressDialog dialog;

		private PacketCollector collector;

		/**
		 * Sent as-is through setAddids, just as tagNames is sent through setAddnames; this class
		 * does not split or check either string.
		 */
		private String tagIds;

		public AddTagsTask(long requestId, String tagNames, String tagIds) {
			this.requestId = requestId;
			this.tagNames = tagNames;
			this.tagIds = tagIds;
		}

		@Override
		protected void onPreExecute() {
			// The dialog uses the fragment's current activity, while onPostExecute shows its
			// toasts with the stored context.
			dialog = new CProgressDialog(baseInfoFragment.getActivity(),
					collector);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(List<RequestTagInfoImpl> result) {
			dialog.dismiss();
			// Any non-null list counts as success, including an empty one.
			if (result != null) {
				Toast.makeText(context, "操作成功", Toast.LENGTH_SHORT).show();
				baseInfoFragment.updateTagViewlist(result);
			} else {
				Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}

		@Override
		protected List<RequestTagInfoImpl> doInBackground(String... params) {
			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());
			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn = xm.getConnection();
				RequestTagPacket packet = new RequestTagPacket();
				packet.setType(IQ.IqType.SET);
				collector = conn.createPacketCollector(new PacketIDFilter(
						packet.getPacketID()));
				RequestTagsInfo tags = new RequestTagsInfo();
				tags.setAddids(tagIds);
				tags.setAddnames(tagNames);
				tags.setRequestId(this.requestId);
				packet.addItem(tags);
				IQ response = null;
				try {
					conn.sendPacket(packet);
					response = (IQ) collector.nextResult(SmackConfiguration
							.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (collector != null) {
						collector.cancel();
					}
				}
				if (response != null && response.getType() != IQ.IqType.ERROR) {
					IRequestTagProvider dbProvider = DBHelper.getInstance()
							.getProvider(IRequestTagProvider.class);
					// After the server accepts the change, the task does not insert rows itself.
					// It re-reads this request's tags for the connection's user from the local
					// provider and returns that list.
					DbResult<RequestTagInfoImpl> tgs = dbProvider
							.getRequestTags(requestId, conn.getUserId());
					return tgs.getList();
				}
			}
			return null;
		}
	}
}
