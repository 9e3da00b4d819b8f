/*
 * Asks the server, over the shared XMPP connection and off the UI thread, to cancel one meeting,
 * then hands the outcome to a listener on the UI thread. doInBackground builds a SET MeetingPacket
 * whose list info carries client 3, the cancel flag 1 and one detail holding the meeting's
 * conference id, then waits for the reply matched by packet ID. Only a reply whose type is not
 * ERROR gives "success". No connection, a timeout or a thrown exception all give null, which
 * onPostExecute forwards as is.
 */
package com.cms.activity.community_versign.main;

import android.os.AsyncTask;
import android.util.Log;

import com.cms.db.model.MeetingInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.MeetingPacket;
import com.cms.xmpp.packet.model.MeetingDetilInfo;
import com.cms.xmpp.packet.model.MeetingListInfo;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 功能：取消会议的异步
 */
public class CancelMeetingTask extends AsyncTask<Void, Void, String> {

	private MeetingInfoImpl meetingInfoImpl;
	private cancelMeetingListener mCancelMeeting;

	public CancelMeetingTask(MeetingInfoImpl meetingInfoImpl,cancelMeetingListener mCancelMeeting) {
		this.meetingInfoImpl = meetingInfoImpl;
		this.mCancelMeeting = mCancelMeeting;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(String result) {
		// With no listener the result is simply dropped.
		if (mCancelMeeting != null) {
			mCancelMeeting.onLoadFinish(result);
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
			MeetingPacket packet = new MeetingPacket();
			// Created before sending so a reply that arrives at once is still caught; it accepts
			// only packets carrying this request's ID.
			final PacketCollector mCollector = conn
					.createPacketCollector(new PacketIDFilter(packet
							.getPacketID()));
			packet.setType(IQ.IqType.SET);
			MeetingListInfo requests = new MeetingListInfo();
			requests.setClient(3);
			requests.setIscancel(1);
			MeetingDetilInfo request = new MeetingDetilInfo();
			request.setConferenceid(meetingInfoImpl.getConferenceid());
			requests.setmDetilInfos(request);
			packet.addItem(requests);
			try {
				conn.sendPacket(packet);
				response = (IQ) mCollector.nextResult(SmackConfiguration
						.getPacketReplyTimeout());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (mCollector != null) {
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

	public interface cancelMeetingListener {
		public void onLoadFinish(String result);
	}

}
