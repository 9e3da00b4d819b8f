/*
 * Loads one exchange meeting's detail over an XMPP connection on a background thread and reports
 * it to a LoadDetailListener when done. doInBackground asks the server for the meeting and falls
 * back to the copy stored locally through SubjectProviderImpl. It then fetches the meeting's
 * attachments and tags with further requests, each reply matched to its request by packet ID
 * through a PacketCollector. startTask runs it, and onPostExecute forwards the result on the UI
 * thread.
 */
package com.cms.activity.jiaoliuhui;

import android.os.AsyncTask;

import com.cms.attachment.Attachment;
import com.cms.attachment.LoadAttachments;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.ISubjectProvider;
import com.cms.db.model.SubjectInfoImpl;
import com.cms.db.model.SubjectTagInfoImpl;
import com.cms.db.provider.SubjectProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.listener.ExchangeMeetingPacketListener;
import com.cms.xmpp.packet.ExchangeMeetingPacket;
import com.cms.xmpp.packet.ExchangemeetingTagPacket;
import com.cms.xmpp.packet.model.ExchangeMeetingInfo;
import com.cms.xmpp.packet.model.ExchangeMeetingsInfo;
import com.cms.xmpp.packet.model.ExchangemeetingTagInfo;
import com.cms.xmpp.packet.model.ExchangemeetingTagsInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class LoadExchangemeetingDetailTask extends AsyncTask<Void, Void, SubjectInfoImpl> {
	private PacketCollector mCollector;
	private SubjectInfoImpl subjectInfoImpl;
	@SuppressWarnings("unused")
	private int iUserId;
	@SuppressWarnings("unused")
	private String createdate;
	private boolean isFinishActivity = false;
	private LoadDetailListener loadDetailListener;

	public LoadExchangemeetingDetailTask(SubjectInfoImpl subjectInfoImpl, int iUserId, LoadDetailListener loadDetailListener) {
		this.subjectInfoImpl = subjectInfoImpl;
		this.createdate = subjectInfoImpl.getCreatedate();
		this.iUserId = iUserId;
		this.loadDetailListener = loadDetailListener;
	}

	/**
	 * Runs on ThreadUtils.THREAD_POOL_EXECUTOR instead of AsyncTask's default serial executor, so
	 * it does not queue behind other AsyncTasks; like any AsyncTask it can be started only once.
	 */
	public void startTask() {
		executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}

	public interface LoadDetailListener {
		/**
		 * 获取详情成功后回调
		 * 
		 * @param subjectInfoImpl
		 * @param isFinishActivity
		 */
		public void onLoadDetailFinish(SubjectInfoImpl subjectInfoImpl, boolean isFinishActivity);
	}

	/**
	 * isFinishActivity is false here on every path, since doInBackground resets it and nothing in
	 * this class sets it true.
	 */
	@Override
	protected void onPostExecute(SubjectInfoImpl result) {
		if (loadDetailListener != null)
			loadDetailListener.onLoadDetailFinish(result, isFinishActivity);
		super.onPostExecute(result);
	}

	@Override
	protected SubjectInfoImpl doInBackground(Void... args) {
		ISubjectProvider requestProvider = new SubjectProviderImpl();
		XmppManager xm = XmppManager.getInstance();
		// If the connection is still not authenticated and connected after xmppPreExecute, the
		// whole load is skipped and the SubjectInfoImpl given to the constructor is returned
		// unchanged.
		xm.xmppPreExecute(new XmppManager.XmppParams());
		if (xm.isAuthenticated() && xm.isConnected()) {
			XMPPConnection conn = xm.getConnection();
			ExchangeMeetingPacket packet = new ExchangeMeetingPacket();
			// The collector is created before sendPacket so that even a fast reply is caught; it
			// accepts only packets carrying this request's ID.
			mCollector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
			ExchangeMeetingsInfo requests = new ExchangeMeetingsInfo();
			requests.setId(subjectInfoImpl.getId());
			requests.setIsdetail(1);
			packet.addItem(requests);

			IQ response = null;
			try {
				conn.sendPacket(packet);
				// nextResult waits up to the Smack reply timeout and yields null if nothing
				// arrives; the finally block cancels the collector in every case.
				response = (IQ) mCollector.nextResult(SmackConfiguration.getPacketReplyTimeout());

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (mCollector != null) {
					mCollector.cancel();
				}
			}
			// The local copy is loaded whatever the reply, so a timeout or error reply still
			// leaves the stored meeting as the result.
			subjectInfoImpl = requestProvider.getSubjectById(subjectInfoImpl.getId());
			if (null != response && response.getType() != IQ.IqType.ERROR) {
				packet = (ExchangeMeetingPacket) response;
				if (packet.getItemCount() > 0) {

					requests = packet.getItems().get(0);

					// Only the first entry with a positive id replaces the local copy; entries
					// with id 0 or below are skipped.
					for (ExchangeMeetingInfo entry : requests.getRequests()) {
						if (entry.getId() > 0) {
							subjectInfoImpl = ExchangeMeetingPacketListener.convertTo(entry);
							break;
						}
					}

				}
			}

			// 加载附件
			StringBuffer sb = new StringBuffer();
			// Both id lists are joined with a comma, e.g. "3,4" and "7" give "3,4,7"; when only
			// one is present, no comma is added.
			if (!Util.isNullOrEmpty(subjectInfoImpl.getAttachmentIds())) {
				sb.append(subjectInfoImpl.getAttachmentIds());
			}
			if (!Util.isNullOrEmpty(subjectInfoImpl.getSummarizeattids())) {
				if (sb.length() > 0) {
					sb.append(",");
				}
				sb.append(subjectInfoImpl.getSummarizeattids());
			}

			if (sb.length() > 0) {
				// Remote attachments are fetched once for the joined ids, then read back locally
				// per list, so attachmentAtts and summarizeAtts stay separate.
				LoadAttachments.loadRemoteAtts(mCollector, conn, sb.toString(), (int) subjectInfoImpl.getId());
				if (!Util.isNullOrEmpty(subjectInfoImpl.getAttachmentIds())) {
					List<Attachment> taskAtts = LoadAttachments.loadLocalAtts(subjectInfoImpl.getAttachmentIds());
					subjectInfoImpl.attachmentAtts = taskAtts;
				}
				if (!Util.isNullOrEmpty(subjectInfoImpl.getSummarizeattids())) {
					List<Attachment> taskAtts = LoadAttachments.loadLocalAtts(subjectInfoImpl.getSummarizeattids());
					subjectInfoImpl.summarizeAtts = taskAtts;
				}
			}

			// 加载标签
			ExchangemeetingTagPacket tagPacket = new ExchangemeetingTagPacket();
			tagPacket.setType(IQ.IqType.GET);
			// The tag request needs its own collector keyed to the new packet ID, since the one
			// from the meeting request was cancelled.
			mCollector = conn.createPacketCollector(new PacketIDFilter(tagPacket.getPacketID()));

			ExchangemeetingTagsInfo tags = new ExchangemeetingTagsInfo();
			tags.setSubjectid(subjectInfoImpl.getId());

			tagPacket.addItem(tags);

			try {
				conn.sendPacket(tagPacket);
				response = (IQ) mCollector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				if (null != response && response.getType() != IQ.IqType.ERROR) {
					tagPacket = (ExchangemeetingTagPacket) response;
					if (tagPacket.getItemCount() > 0) {
						ExchangemeetingTagsInfo requestTags = tagPacket.getItems().get(0);
						List<SubjectTagInfoImpl> ttags = new ArrayList<SubjectTagInfoImpl>();
						// Each tag's TagId becomes the SubjectTagInfoImpl id and the entry's own
						// id becomes objectid; tags are replaced only by a non-error reply with at
						// least one item.
						for (ExchangemeetingTagInfo entry : requestTags.getSubjecttags()) {
							SubjectTagInfoImpl tagInfo = new SubjectTagInfoImpl();
							tagInfo.setId(entry.getTagId());
							tagInfo.setName(entry.getName());
							tagInfo.setUserId(entry.getUserId());
							tagInfo.setObjectid(entry.getId());
							ttags.add(tagInfo);
						}
						subjectInfoImpl.setTags(ttags);

					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (mCollector != null) {
					mCollector.cancel();
				}
			}

		}
		isFinishActivity = false;
		return subjectInfoImpl;
	}

}
