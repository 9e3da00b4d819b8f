/*
 * Cancels one subject on the server through the shared XMPP connection on a worker thread and
 * reports the result to a listener. doInBackground wraps the subject's id in a SubjectInfo and
 * adds it to a SubjectsInfo marked client 3 and cancel 1. It sends this as a SET SubjectPacket for
 * the module id taken from SubjectListActivity and waits up to Smack's reply timeout for the
 * matching answer. The string "success" comes back only for a non-error reply; every other path
 * returns null, and onPostExecute passes either to onLoadFinish if a listener was given.
 */
package com.cms.activity.community_versign.main;

import android.os.AsyncTask;
import android.util.Log;

import com.cms.activity.community_versign.SubjectListActivity;
import com.cms.db.model.SubjectInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.SubjectPacket;
import com.cms.xmpp.packet.model.SubjectInfo;
import com.cms.xmpp.packet.model.SubjectsInfo;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 功能：取消主题的异步
 */
public class CancelSubjectTask extends AsyncTask<Void, Void, String> {

	private SubjectInfoImpl subjectInfoImpl;
	private cancelSubjectListener mCancelSubject;

	public CancelSubjectTask(SubjectInfoImpl subjectInfoImpl,
			cancelSubjectListener mCancelSubject) {
		this.subjectInfoImpl = subjectInfoImpl;
		this.mCancelSubject = mCancelSubject;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(String result) {
		if (mCancelSubject != null) {
			mCancelSubject.onLoadFinish(result);
		}
		super.onPostExecute(result);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected String doInBackground(Void... params) {
		XmppManager xm = XmppManager.getInstance();
		xm.xmppPreExecute(new XmppManager.XmppParams());
		IQ response = null;
		if (xm.isAuthenticated() && xm.isConnected()) {
			XMPPConnection conn = xm.getConnection();
			SubjectPacket packet = new SubjectPacket(SubjectListActivity.ModID);
			final PacketCollector mCollector = conn
					.createPacketCollector(new PacketIDFilter(packet
							.getPacketID()));
			packet.setType(IQ.IqType.SET);
			SubjectsInfo requests = new SubjectsInfo();
			requests.setClient(3);
			requests.setIscancel(1);
			SubjectInfo request = new SubjectInfo();
			request.setId(subjectInfoImpl.getId());
			requests.addRequest(request);
			packet.addItem(requests);
			try {
				conn.sendPacket(packet);
				// nextResult yields null when the timeout passes with no reply, so response stays
				// null and the method falls through to return null.
				response = (IQ) mCollector.nextResult(SmackConfiguration
						.getPacketReplyTimeout());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (mCollector != null) {
					// Removes the collector from the connection whether the send succeeded or
					// threw.
					mCollector.cancel();
				}
			}
			if (response != null && response.getType() != IQ.IqType.ERROR) {
				Log.d("RequestPacket", response.toXML());
				return "success";
			}
		}
		return null;
	}

	public interface cancelSubjectListener {
		public void onLoadFinish(String result);
	}

}
