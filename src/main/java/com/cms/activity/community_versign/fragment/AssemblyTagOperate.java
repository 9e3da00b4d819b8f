/*
 * Sends tag add and delete requests for one request record to the XMPP server as SET IQ packets,
 * off the UI thread, and reports the outcome. Each task shows a progress dialog, sends its packet
 * in the background, and waits up to Smack's reply timeout for the response carrying the same
 * packet ID. It then shows a success or failure toast and passes the result to the owning
 * fragment. A delete the server accepts is also removed from the local tag table. The outer object
 * holds the context, request id and fragment that both inner tasks use.
 */
package com.cms.activity.community_versign.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.cms.base.widget.CProgressDialog;
import com.cms.db.DBHelper;
import com.cms.db.IRequestTagProvider;
import com.cms.db.model.RequestTagInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.AssemblyTagPacket;
import com.cms.xmpp.packet.model.AssemblyTagInfo;
import com.cms.xmpp.packet.model.AssemblyTagsInfo;

import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 部件标签的添加和删除命令
 */
public class AssemblyTagOperate {

	private Context context;
	private long requestId;
	private final int iUserId;
	private AssemblyBaseInfoFragment baseInfoFragment = null;

	public AssemblyTagOperate(Context applicationContext, long requestId,
			AssemblyBaseInfoFragment assemblyBaseInfoFragment) {
		this.context = applicationContext;
		this.requestId = requestId;
		this.baseInfoFragment = assemblyBaseInfoFragment;
		// The user id is read once, when the object is built, and is later used by
		// updateRequestTag.
		iUserId = XmppManager.getInstance().getUserId();
	}

	/**
	 * Sends the given ids and names as one item and returns the server's tag list for the request.
	 * A null result covers not being logged in, a send error, a timeout and an error reply.
	 */
	class AddTagsTask extends
			AsyncTask<String, Void, List<AssemblyTagInfo>> {
		private PacketCollector collector;
		private CProgressDialog dialog;
		/**
		 * This field shadows the outer requestId, so the id passed to this constructor is the one
		 * that goes into the packet.
		 */
		private long requestId;
		private String tagNames;
		private String tagIds;

		public AddTagsTask(long requestId, String tagNames, String tagIds) {
			this.requestId = requestId;
			this.tagNames = tagNames;
			this.tagIds = tagIds;
		}

		@Override
		protected void onPreExecute() {
			dialog = new CProgressDialog(baseInfoFragment.getActivity(), collector);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(List<AssemblyTagInfo> result) {
			dialog.dismiss();
			if (result != null) {
				Toast.makeText(context, "操作成功", Toast.LENGTH_SHORT).show();
				baseInfoFragment.updateTagViewlist(result);
			} else {
				Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);

		}

		@Override
		protected List<AssemblyTagInfo> doInBackground(String... params) {
			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());

			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn = xm.getConnection();

				AssemblyTagPacket packet = new AssemblyTagPacket();
				packet.setType(IQ.IqType.SET);
				// The collector is registered before the packet is sent so that a reply arriving
				// at once is not missed. Its filter matches only the reply with this packet's ID.
				collector = conn.createPacketCollector(new PacketIDFilter(
						packet.getPacketID()));

				AssemblyTagsInfo tags = new AssemblyTagsInfo();
				tags.setAddids(tagIds);
				tags.setAddnames(tagNames);
				tags.setRequestId(requestId);
				packet.addItem(tags);

				IQ response = null;
				try {
					try {
						conn.sendPacket(packet);
						// nextResult returns null on timeout, which leaves response null and makes
						// the task return null.
						response = (IQ) collector.nextResult(SmackConfiguration
								.getPacketReplyTimeout());
					} catch (Exception e) {
						e.printStackTrace();
					}

				} finally {
					// The collector is cancelled on both the normal path and the exception path.
					if (collector != null) {
						collector.cancel();
					}
				}

				if (response != null && response.getType() != IQ.IqType.ERROR) {
					// Only the first item of the reply is read. Its tag list is handed to the
					// fragment in onPostExecute.
					return ((AssemblyTagPacket) response)
							.getItems().get(0).getRequestTags();
				}
			}
			return null;
		}

	}

	/**
	 * The result is the deleted tag id, or null on failure.
	 */
	public class DeleteTagTask extends
			AsyncTask<Integer, Void, Integer> {

		private final int taskTagId;
		private PacketCollector collector;
		private CProgressDialog dialog;

		public DeleteTagTask(int taskTagId) {
			this.taskTagId = taskTagId;
		}

		@Override
		protected void onPreExecute() {

			dialog = new CProgressDialog(baseInfoFragment.getActivity(), collector);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Integer result) {
			dialog.dismiss();
			// A result of zero or less is shown as a failure here.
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
			xm.xmppPreExecute(new XmppManager.XmppParams());

			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn = xm.getConnection();

				AssemblyTagsInfo tagsInfo = new AssemblyTagsInfo();
				AssemblyTagPacket packet = new AssemblyTagPacket();
				collector = conn.createPacketCollector(new PacketIDFilter(
						packet.getPacketID()));
				packet.setType(IQ.IqType.SET);
				AssemblyTagInfo tagInfo = new AssemblyTagInfo();
				// The delete request carries only the tag id, set on a tag entry inside the tags
				// item, with no request id or add fields.
				tagInfo.setId(taskTagId);
				tagsInfo.addRequestTag(tagInfo);
				packet.addItem(tagsInfo);

				IQ response = null;
				try {
					try {

						conn.sendPacket(packet);
						response = (IQ) collector.nextResult(SmackConfiguration
								.getPacketReplyTimeout());
					} catch (Exception e) {
						e.printStackTrace();
					}

				} finally {
					if (collector != null) {
						collector.cancel();
					}
				}

				if (response != null && response.getType() != IQ.IqType.ERROR) {
					// The local row is deleted only after the server accepts the delete.
					IRequestTagProvider dbProvider = DBHelper.getInstance()
							.getProvider(IRequestTagProvider.class);
					dbProvider.deleteRequestTag(taskTagId);
					return taskTagId;
				}
			}
			return null;
		}
	}

	@SuppressWarnings("unused")
	private void updateRequestTag(int requestTagId, int tagId, String tagName) {
		RequestTagInfoImpl requestTag = new RequestTagInfoImpl();
		requestTag.setId(requestTagId);
		requestTag.setUserId(iUserId);
		requestTag.setRequestId(requestId);
		requestTag.setTagId(tagId);
		requestTag.setName(tagName);

		IRequestTagProvider dbProvider = DBHelper.getInstance().getProvider(
				IRequestTagProvider.class);
		dbProvider.updateRequestTag(requestTag);
	}
}
