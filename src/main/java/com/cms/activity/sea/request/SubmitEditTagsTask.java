/*
 * Creates or edits one friend tag on the server and lists the friends that belong to it, all in a
 * single IQ SET packet. The packet carries the issettag flag and a tags block with one tag entry.
 * When a friend list is given, it also carries a tag-users block that pairs each friend's user id
 * with the tag id. The task waits for the reply with the same packet id and returns true when it
 * is not an error; an error reply stores its text in errorMsg. A timeout, an exception or a
 * missing connection gives null.
 */
package com.cms.activity.sea.request;

import android.content.Context;

import com.cms.db.model.SeaFirendInfoImpl;
import com.cms.xmpp.packet.SeaFriedsPacket;
import com.cms.xmpp.packet.model.SeaFriendTagInfo;
import com.cms.xmpp.packet.model.SeaFriendTagUserInfo;
import com.cms.xmpp.packet.model.SeaFriendTagUsersInfo;
import com.cms.xmpp.packet.model.SeaFriendTagsInfo;

import java.util.List;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class SubmitEditTagsTask extends BaseSeaAsyncTask<Boolean> {

	private Context context;
	private String tagName;
	private List<SeaFirendInfoImpl> userInfos;
	private int issettag;
	private int tagid;

	public SubmitEditTagsTask(Context context,
			OnRequestEvent<Boolean> onRequestListener) {
		super(onRequestListener);
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	public void setUserInfos(List<SeaFirendInfoImpl> userInfos) {
		this.userInfos = userInfos;
	}

	public void setIssettag(int issettag) {
		this.issettag = issettag;
	}

	public void setTagid(int tagid) {
		this.tagid = tagid;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		xmppManager.xmppPreExecute(xmppParams);
		if (xmppManager.isAuthenticated() && xmppManager.isConnected()) {
			connection = xmppManager.getConnection();
			SeaFriedsPacket friedsPacket = new SeaFriedsPacket();
			friedsPacket.setType(IQ.IqType.SET);

			friedsPacket.setIssettag(issettag);
				SeaFriendTagsInfo taginfos = new SeaFriendTagsInfo();
				SeaFriendTagInfo taginfo = new SeaFriendTagInfo();
				taginfo.seatagname = tagName;
				// The sort name is the tag name exactly as given, with no conversion.
				taginfo.seatagsortname = tagName;
				taginfo.seatagid = tagid;
			
				taginfos.addFriendUser(taginfo);
				friedsPacket.seaFriendTagsInfo = taginfos;

				SeaFriendTagUsersInfo tagusers = new SeaFriendTagUsersInfo();
				// With a null list no tag-users block is attached at all; an empty list attaches
				// an empty block.
				if (userInfos != null) {
					SeaFriendTagUserInfo taguser = null;
					for (SeaFirendInfoImpl info : userInfos) {
						taguser = new SeaFriendTagUserInfo();
						// Each entry takes the friend's user id from the list and the same tagid.
						// Three friends therefore give three entries, all tagged with tagid.
						taguser.userid = info.getFrienduserid();
						taguser.seatagid = tagid;
						tagusers.addFriendUser(taguser);
					}
					friedsPacket.seaFriendTagUsersInfo = tagusers;
				}

			mCollector = connection.createPacketCollector(new PacketIDFilter(
					friedsPacket.getPacketID()));
			IQ response = null;
			try {
				connection.sendPacket(friedsPacket);
				response = (IQ) mCollector.nextResult(SmackConfiguration
						.getPacketReplyTimeout());
			} catch (Exception e1) {
				e1.printStackTrace();
			} finally {
				if (mCollector != null) {
					mCollector.cancel();
				}
			}
			if (response != null && response.getType() != IQ.IqType.ERROR) {
				return true;
			} else if (response != null) {
				// Only an error reply sets errorMsg; a timeout or an exception falls through to
				// null with it untouched.
				errorMsg = response.getError().getMessage();
			}
		}
		return null;
	}
}
