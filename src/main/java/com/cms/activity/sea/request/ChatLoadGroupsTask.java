/*
 * Asks the server for the group list with an IQ GET when the XMPP session is authenticated and
 * connected. It waits for the reply whose packet ID matches the request, up to Smack's packet
 * reply timeout. It then reads the groups stored in the local database and returns that list, both
 * when the network step ran and when it was skipped.
 */
package com.cms.activity.sea.request;

import android.content.Context;

import com.cms.db.DBHelper;
import com.cms.db.DbResult;
import com.cms.db.ISeaChatMessageGroupProvider;
import com.cms.db.model.SeaChatMessageGroupInfoImpl;
import com.cms.xmpp.packet.SeaChatMessagePacket;
import com.cms.xmpp.packet.model.SeaChatMessageGroupsInfo;

import java.util.List;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 请求群组列表，并返回本地保存的群组
 */
public class ChatLoadGroupsTask extends BaseSeaAsyncTask<List<SeaChatMessageGroupInfoImpl>> {
	private Context context;
	public ChatLoadGroupsTask(Context context,OnRequestEvent<List<SeaChatMessageGroupInfoImpl>> onRequestListener) {
		super(onRequestListener);
		this.context = context;
	}

	@Override
	protected List<SeaChatMessageGroupInfoImpl> doInBackground(Void... params) {
		// The provider is obtained before any network work, so the local read at the end needs
		// nothing from the XMPP branch.
		ISeaChatMessageGroupProvider chatMessageGroupProvider = DBHelper.getInstance().getProvider(ISeaChatMessageGroupProvider.class);
		// xmppParams and xmppManager come from the base task, and preparation has to run before
		// the authenticated/connected check below.
		xmppManager.xmppPreExecute(xmppParams);
		if(xmppManager.isAuthenticated()&&xmppManager.isConnected()) {
			connection=xmppManager.getConnection();
			// 取出群组列表
			SeaChatMessagePacket packet=new SeaChatMessagePacket();
			packet.setType(IQ.IqType.GET);
			SeaChatMessageGroupsInfo groupInfos = new SeaChatMessageGroupsInfo();
			packet.seaChatMessageGroupsInfo = groupInfos;
			// The collector is created before sendPacket, so a fast reply carrying this packet ID
			// cannot arrive before anything is listening for it.
			mCollector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
			try {
				connection.sendPacket(packet);
				IQ response = (IQ) mCollector.nextResult(SmackConfiguration.getPacketReplyTimeout());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {	
				// Cancelling in finally unregisters the collector from the connection after a
				// reply, a timeout or an exception alike.
				if(mCollector != null) {
					mCollector.cancel();
				}
			}
		}
		// This runs on both paths, including when the session was not authenticated or connected.
		DbResult<SeaChatMessageGroupInfoImpl> result = chatMessageGroupProvider.getChatMessageGroupInfoImpls();
		List<SeaChatMessageGroupInfoImpl> msglists = result.getList();
		return msglists;
	}
}
