/*
 * Builds a SET SeaFriendCirclePacket holding exactly one SeaFriendCircleInfo, filled from the
 * attachment ids, content, article id, seatype and visibility string, then sends it and waits for
 * the reply with the same packet ID. A flag on the packet chooses the operation: a photo-album
 * delete or a circle post. Unlike the company and phone tasks, this one returns false rather than
 * null when the session is not ready or no reply arrives. It returns true only for a non-error
 * reply.
 */
package com.cms.activity.sea.request;

import android.content.Context;

import com.cms.xmpp.packet.SeaFriendCirclePacket;
import com.cms.xmpp.packet.model.SeaFriendCircleInfo;
import com.cms.xmpp.packet.model.SeaFriendCirclesInfo;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class SubmitCircleArticleTask extends BaseSeaAsyncTask<Boolean> {
	private String attids;
	private String content;
	/**
	 * These two fields are public with no setter, so callers assign isvisibleusers and seatype
	 * directly before executing. Left unset they stay null and 0.
	 */
	public String isvisibleusers;
	public int seatype;
	private int articleid;
	private int isDelSeaPhotoAlbum;

	private Context context;

	public SubmitCircleArticleTask(Context context,
			OnRequestEvent<Boolean> onRequestListener) {

		super(onRequestListener);
	}

	public void setAttids(String attids) {
		this.attids = attids;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setArticleid(int articleid) {
		this.articleid = articleid;
	}

	public void setIsDelSeaPhotoAlbum(int isDelSeaPhotoAlbum) {
		this.isDelSeaPhotoAlbum = isDelSeaPhotoAlbum;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		xmppManager.xmppPreExecute(xmppParams);
		boolean f = false;
		if (xmppManager.isAuthenticated() && xmppManager.isConnected()) {
			connection = xmppManager.getConnection();

			SeaFriendCirclePacket friedsPacket = new SeaFriendCirclePacket();
			friedsPacket.setType(IQ.IqType.SET);

			SeaFriendCirclesInfo seaFriendCirclesInfo = new SeaFriendCirclesInfo();
			SeaFriendCircleInfo circleInfo = new SeaFriendCircleInfo();

			circleInfo.attachmentid = attids;
			circleInfo.seacontent = content;
			circleInfo.circleId = articleid;
			circleInfo.seatype = seatype;
			circleInfo.isvisibleusers = isvisibleusers;

			seaFriendCirclesInfo.addFriendCircle(circleInfo);

			// Any positive value selects the delete flag, so 2 gives isdelseaphotoalbum = 1. Zero
			// or a negative value sets issetcircle = 1 instead, so exactly one of the two flags is
			// set.
			if (isDelSeaPhotoAlbum > 0) {
				friedsPacket.isdelseaphotoalbum = 1;
			} else {
				friedsPacket.issetcircle = 1;
			}

			friedsPacket.seaFriendCirclesInfo = seaFriendCirclesInfo;

			mCollector = connection.createPacketCollector(new PacketIDFilter(
					friedsPacket.getPacketID()));
			IQ response = null;
			try {
				connection.sendPacket(friedsPacket);

				int timeOut = SmackConfiguration.getPacketReplyTimeout();
				response = (IQ) mCollector.nextResult(timeOut);
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if(mCollector != null)
					mCollector.cancel();
			}
			if (response != null && response.getType() != IQ.IqType.ERROR) {

				f = true;

			} else if (response != null) {
				errorMsg = response.getError().getMessage();
			}
		}
		// f starts false and only the non-error reply branch sets it, so disconnection, timeout
		// and exceptions all yield false.
		return f;
	}
}
