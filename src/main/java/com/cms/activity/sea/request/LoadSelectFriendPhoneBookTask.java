/*
 * Requests the friend list from the server with an IQ GET and returns it re-read from the local
 * database. Star friends come first in provider order, followed by all friends sorted with the
 * phone-book name comparator. It returns null when the session is not authenticated and connected,
 * when the wait times out, or when the reply is an error; an error reply's message is stored in
 * errorMsg.
 */
package com.cms.activity.sea.request;

import com.cms.activity.sea.adapter.SeaPhoneBookAdapter;
import com.cms.db.DBHelper;
import com.cms.db.ISeaFriendsProvider;
import com.cms.db.model.SeaFirendInfoImpl;
import com.cms.xmpp.listener.SeaFriendPacketListener;
import com.cms.xmpp.packet.SeaFriedsPacket;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class LoadSelectFriendPhoneBookTask extends BaseSeaAsyncTask<List<SeaFirendInfoImpl>>{

	public LoadSelectFriendPhoneBookTask(OnRequestEvent<List<SeaFirendInfoImpl>> onRequestListener) {
		super(onRequestListener);
	}

	@Override
	public List<SeaFirendInfoImpl> doInBackground(Void... params) {
		xmppManager.xmppPreExecute(xmppParams);
		List<SeaFirendInfoImpl> mList=null;
		if (xmppManager.isAuthenticated() && xmppManager.isConnected()) {
			connection=xmppManager.getConnection();
			ISeaFriendsProvider provider=DBHelper.getInstance().getProvider(ISeaFriendsProvider.class);
			SeaFriedsPacket friedsPacket = new SeaFriedsPacket();
			friedsPacket.setType(IQ.IqType.GET);
			// The collector, filtered on this packet's ID, exists before the send, so the reply
			// cannot slip past it.
			mCollector = connection.createPacketCollector(new PacketIDFilter(
					friedsPacket.getPacketID()));
			IQ response = null;
			try {
				connection.sendPacket(friedsPacket);
				// Returns null after Smack's reply timeout. Exceptions are only printed, leaving
				// response null.
				response = (IQ) mCollector.nextResult(SmackConfiguration.getPacketReplyTimeout());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if(mCollector!=null){
					// Unregisters the collector on every path.
					mCollector.cancel();
				}
			}

			// On success the list is read from the provider, not from the response packet. Local
			// friend records are cleared only then; the reply's listener has stored its friends
			// already, so they are stored again. A timeout or ERROR reply leaves them as they were.
			if (response != null&&response.getType() != IQ.IqType.ERROR) {
				provider.deleteAllFriendUsers();
				// Called directly on the reply so its friends are written again after the delete
				// above, before the provider is read.
				new SeaFriendPacketListener().processPacket(response);
				mList=new ArrayList<SeaFirendInfoImpl>();
				List<SeaFirendInfoImpl> slist=provider.getStarFriendUsers();
				mList.addAll(slist);
				List<SeaFirendInfoImpl> list=provider.getFriendUsers().getList();
				
				// Only the full friend list is sorted. The star friends added before it keep the
				// provider's order.
				Collections.sort(list,new SeaPhoneBookAdapter.PhoneBookNameComparator());
				mList.addAll(list);
				return mList;
			} else {
				if (response != null) {
					// A timeout leaves errorMsg unchanged. Only an ERROR reply sets it.
					errorMsg = response.getError().getMessage();
				}
			}
		}
		return null;
	}

}
