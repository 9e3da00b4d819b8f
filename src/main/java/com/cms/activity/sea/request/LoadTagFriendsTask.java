/*
 * Fetches the friends under one tag. tagId, set through setTagId before execution, is sent in an
 * IQ GET. From the reply's tag section it keeps the user IDs of entries whose isdel is not 1 and
 * loads those friends from the local database. It returns null when not connected, on timeout, on
 * an error reply (which sets errorMsg), when the tag section or its user list is absent, or when
 * no undeleted user remains.
 */
package com.cms.activity.sea.request;

import android.content.Context;

import com.cms.db.DBHelper;
import com.cms.db.ISeaFriendsProvider;
import com.cms.db.model.SeaFirendInfoImpl;
import com.cms.xmpp.packet.SeaFriedsPacket;
import com.cms.xmpp.packet.model.SeaFriendTagUserInfo;
import com.cms.xmpp.packet.model.SeaFriendTagUsersInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class LoadTagFriendsTask extends BaseSeaAsyncTask<List<SeaFirendInfoImpl>>{
	/**
	 * Stays 0 if setTagId is never called, and 0 is then sent as the tag ID.
	 */
	private int tagId;
	private Context context;

	public LoadTagFriendsTask(Context context,OnRequestEvent<List<SeaFirendInfoImpl>> onRequestListener) {
		super(onRequestListener);
	}

	public void setTagId(int tagId){
		this.tagId=tagId;
	}
	
	@Override
	protected List<SeaFirendInfoImpl> doInBackground(Void... params) {
		xmppManager.xmppPreExecute(xmppParams);
		if (xmppManager.isAuthenticated() && xmppManager.isConnected()) {
			connection=xmppManager.getConnection();
			SeaFriedsPacket friedsPacket = new SeaFriedsPacket();
			friedsPacket.setType(IQ.IqType.GET);
			// The tag to query travels in the isgettagsusersbytagid field of the request.
			friedsPacket.isgettagsusersbytagid=tagId;
			// Created before sendPacket so a reply to this packet ID cannot arrive unobserved.
			mCollector = connection.createPacketCollector(new PacketIDFilter(
					friedsPacket.getPacketID()));
			IQ response = null;
			try {
				connection.sendPacket(friedsPacket);
				// Null after Smack's reply timeout. Exceptions are printed and leave response
				// null.
				response = (IQ) mCollector.nextResult(SmackConfiguration.getPacketReplyTimeout());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if(mCollector!=null){
					mCollector.cancel();
				}
			}

			if (response != null&&response.getType() != IQ.IqType.ERROR) {
				friedsPacket=(SeaFriedsPacket)response;
				SeaFriendTagUsersInfo tagsInfo=friedsPacket.seaFriendTagUsersInfo;
				if (tagsInfo!=null) {
					ISeaFriendsProvider provider=DBHelper.getInstance().getProvider(ISeaFriendsProvider.class);
					List<Integer> uIds=new ArrayList<Integer>();
					List<SeaFriendTagUserInfo> tus=tagsInfo.getFriendUsers();
					if (tus!=null) {
						for (SeaFriendTagUserInfo tu:tus) {
							// Entries flagged isdel 1 are dropped. For example, three users with
							// isdel 0, 1, 0 give two IDs.
							if (tu.isdel!=1) {
								uIds.add(tu.userid);
							}
						}
						int[] uids=convertTo(uIds);
						// An empty ID array skips the database query, so the task returns null
						// rather than an empty list.
						if (uids.length>0) {
							List<SeaFirendInfoImpl> list=provider.getFriendUsers(uids).getList();
							return list;
						}
					}
				}
			} else {
				if (response != null) {
					// Only an ERROR reply records a message. A timeout leaves errorMsg unchanged.
					errorMsg = response.getError().getMessage();
				}
			}
		}
		return null;
	}
	
	/**
	 * Copies the boxed IDs into an int array of the same size and order. A null element would
	 * throw NullPointerException when unboxed.
	 */
	private int[] convertTo(List<Integer> from){
		int[] to=new int[from.size()];
		for (int i=0;i<from.size();i++) {
			to[i]=from.get(i);
		}
		return to;
	}

}
