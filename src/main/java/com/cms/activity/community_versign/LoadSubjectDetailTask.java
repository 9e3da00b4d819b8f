/*
 * Loads the full detail of one subject off the main thread and hands it to a listener on the main
 * thread. When the shared XMPP connection is authenticated and connected, it sends a detail
 * request and reloads the subject from the local store. It merges the reply's fields onto that
 * copy, fetches any attachments, then refreshes the subject's tags with a second request. If the
 * connection is not ready, the caller's object comes back unchanged.
 */
package com.cms.activity.community_versign;

import android.os.AsyncTask;

import com.cms.attachment.Attachment;
import com.cms.attachment.LoadAttachments;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.DbResult;
import com.cms.db.ISubjectProvider;
import com.cms.db.ISubjectTagProvider;
import com.cms.db.model.SubjectInfoImpl;
import com.cms.db.model.SubjectTagInfoImpl;
import com.cms.db.provider.SubjectProviderImpl;
import com.cms.db.provider.SubjectTagProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.SubjectPacket;
import com.cms.xmpp.packet.SubjectTagPacket;
import com.cms.xmpp.packet.model.SubjectInfo;
import com.cms.xmpp.packet.model.SubjectTagsInfo;
import com.cms.xmpp.packet.model.SubjectsInfo;

import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class LoadSubjectDetailTask extends AsyncTask<Void, Void, SubjectInfoImpl> {
	public interface LoadDetailListener {
		void onLoadDetailFinish(SubjectInfoImpl subjectInfo, boolean finishActivity);
	}

	/**
	 * Captured at construction so it can be written back onto the record reloaded from the local
	 * store when the server reply supplies a matching item.
	 */
	private String createdate;
	/**
	 * Starts as the caller's object, which supplies the id; doInBackground swaps in the locally
	 * stored copy and returns that.
	 */
	private SubjectInfoImpl subjectInfoImpl;
	/**
	 * Shared by both requests; each use is cancelled in a finally block before the next collector
	 * is created.
	 */
	private PacketCollector mCollector;
	private int iUserId;
	private LoadDetailListener loadDetailListener;
	/**
	 * Passed to the listener with the result; doInBackground sets it to false before returning.
	 */
	private boolean isFinishActivity = false;

	public LoadSubjectDetailTask(SubjectInfoImpl subjectInfoImpl, int iUserId, LoadDetailListener loadDetailListener) {
		this.subjectInfoImpl = subjectInfoImpl;
		this.createdate = subjectInfoImpl.getCreatedate();
		this.iUserId = iUserId;
		this.loadDetailListener = loadDetailListener;
	}

	@SuppressWarnings("unchecked")
	public void startTask() {
		// Submits to ThreadUtils' executor instead of the default executor that execute() would
		// use.
		this.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}

	@Override
	protected void onPostExecute(SubjectInfoImpl result) {
		// Runs on the main thread; without a listener the loaded result is dropped.
		if (loadDetailListener != null) {
			loadDetailListener.onLoadDetailFinish(result, isFinishActivity);
		}
		super.onPostExecute(result);
	}

	@Override
	protected SubjectInfoImpl doInBackground(Void... params) {
		ISubjectProvider requestProvider = new SubjectProviderImpl();

		XmppManager mXmppManager = XmppManager.getInstance();
		// If the connection is still not both authenticated and connected after this, all loading
		// is skipped.
		mXmppManager.xmppPreExecute(new XmppManager.XmppParams());
		if (mXmppManager.isAuthenticated() && mXmppManager.isConnected()) {
			XMPPConnection mXMPPConnection = mXmppManager.getConnection();

			SubjectPacket requestPacket = new SubjectPacket(SubjectListActivity.ModID);
			// The collector is registered before sending so a reply carrying this packet id cannot
			// arrive unseen.
			mCollector = mXMPPConnection.createPacketCollector(new PacketIDFilter(requestPacket.getPacketID()));

			SubjectsInfo subjectsInfo = new SubjectsInfo();
			subjectsInfo.setId(subjectInfoImpl.getId());
			subjectsInfo.setIsdetail(1);
			requestPacket.addItem(subjectsInfo);
			IQ result = null;

			try {
				try {
					mXMPPConnection.sendPacket(requestPacket);
					// Waits up to the Smack reply timeout; on timeout result stays null and
					// nothing from the server is merged.
					result = (IQ) mCollector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				}
			} finally {
				// Cancels the collector whether sending succeeded or threw, so it stops gathering
				// packets.
				if (mCollector != null) {
					mCollector.cancel();
				}
			}

			// Reloads the stored record by id; the reply's fields are copied onto this copy, and
			// without a usable reply the stored version is returned as it is.
			subjectInfoImpl = requestProvider.getSubjectById(subjectInfoImpl.getId());
			if (result != null && result.getType() != IQ.IqType.ERROR) {
				requestPacket = (SubjectPacket) result;
				if (requestPacket.getItemCount() > 0) {
					SubjectsInfo data = requestPacket.getItems().get(0);
					// Only the first item with a positive id is merged, then the loop stops; for
					// item ids 0 and 12, item 12 is used.
					for (SubjectInfo item : data.getRequests()) {
						if (item.getId() > 0) {
							subjectInfoImpl.isextend = item.isextend;
							subjectInfoImpl.expiryday = item.expiryday;
							subjectInfoImpl.isspeak = item.isspeak;
							subjectInfoImpl.smalltitle = item.smalltitle;
							subjectInfoImpl.isspeaker = item.isspeaker;
							subjectInfoImpl.speakstate = item.speakstate;
							subjectInfoImpl.setCreatedate(createdate);
							subjectInfoImpl.liveInfos = item.liveInfos;
							subjectInfoImpl.readusersnum = item.readusersnum;
							subjectInfoImpl.unreadusersnum = item.unreadusersnum;

							subjectInfoImpl.setContent(item.getContent());
							subjectInfoImpl.setTitle(item.getTitle());
							break;
						}
					}
				}
			}

			// Joins both id lists with a comma, e.g. "3,4" and "9" give "3,4,9"; with only one
			// list set, no stray comma is added.
			StringBuffer attIds = new StringBuffer();
			if (!Util.isNullOrEmpty(subjectInfoImpl.getAttachmentIds())) {
				attIds.append(subjectInfoImpl.getAttachmentIds());
			}

			if (!Util.isNullOrEmpty(subjectInfoImpl.getSummarizeattids())) {
				if (attIds.length() > 0) {
					attIds.append(",");
				}

				attIds.append(subjectInfoImpl.getSummarizeattids());
			}

			// 下载附件
			if (attIds.length() > 0) {
				// One remote fetch covers both lists; the local lookups below then split them back
				// into the two attachment fields.
				LoadAttachments.loadRemoteAtts(mCollector, mXMPPConnection, attIds.toString(), (int) subjectInfoImpl.getId());

				if (!Util.isNullOrEmpty(subjectInfoImpl.getAttachmentIds())) {
					subjectInfoImpl.attachmentAtts = LoadAttachments.loadLocalAtts(subjectInfoImpl.getAttachmentIds());
				}

				if (!Util.isNullOrEmpty(subjectInfoImpl.getSummarizeattids())) {
					subjectInfoImpl.summarizeAtts = LoadAttachments.loadLocalAtts(subjectInfoImpl.getSummarizeattids());
				}
			}

			ISubjectTagProvider subjectTagProvider = new SubjectTagProviderImpl();

			// The current tags are read before being deleted so they can be restored if the tag
			// request fails.
			DbResult<SubjectTagInfoImpl> oldTagsResult = subjectTagProvider.getRequestTags(subjectInfoImpl.getId(), mXMPPConnection.getUserId());
			subjectTagProvider.deleteRequestTags(subjectInfoImpl.getId(), mXMPPConnection.getUserId());

			// Map the module id to the tag mode used by the tag request
			int tagModeType = 0;
			// For example, ModID 35 gives mode 2, 29 gives 1, and any other value leaves 0.
			if (SubjectListActivity.ModID == 35) {
				tagModeType = 2;
			} else if (SubjectListActivity.ModID == 29) {
				tagModeType = 1;
			}

			SubjectTagPacket subjectTagPacket = new SubjectTagPacket(tagModeType);
			subjectTagPacket.setType(IQ.IqType.GET);
			mCollector = mXMPPConnection.createPacketCollector(new PacketIDFilter(subjectTagPacket.getPacketID()));

			SubjectTagsInfo taginfo = new SubjectTagsInfo();
			taginfo.setSubjectid(subjectInfoImpl.getId());
			subjectTagPacket.addItem(taginfo);

			result = null;
			try {
				mXMPPConnection.sendPacket(subjectTagPacket);
				// Tags are taken from the local store afterwards, or kept from before when no reply came.
				result = (IQ) mCollector.nextResult(SmackConfiguration.getPacketReplyTimeout());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (mCollector != null) {
					mCollector.cancel();
				}
			}

			DbResult<SubjectTagInfoImpl> tagsResult = subjectTagProvider.getRequestTags(subjectInfoImpl.getId(), mXMPPConnection.getUserId());
			List<SubjectTagInfoImpl> ttags = tagsResult.getList();
			// With no reply or an error reply, the earlier snapshot is written back and used;
			// otherwise the list reread after the request is kept.
			if (result == null || result.getType() == IQ.IqType.ERROR) {
				ttags = oldTagsResult.getList();
				subjectTagProvider.updateRequestTags(ttags);
			}
			subjectInfoImpl.setTags(ttags);
		}

		isFinishActivity = false;
		return subjectInfoImpl;
	}
}
