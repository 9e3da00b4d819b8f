/*
 * Loads the customer-space list over XMPP on a background thread, caches it, and reports it to a
 * listener. doInBackground runs the blocking static getDisplySpaceInfos, which sends a
 * CorporateDisplySpacePacket and waits for the reply carrying the same packet ID. onPostExecute
 * then wraps the list, saves it under the "enterprises" key through SerializableUtils, and calls
 * the listener. getCorporateDisplySpaceInfo looks up one space by department id in such a list.
 */
package com.cms.activity.corporate_club_versign.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.cms.base.widget.CProgressDialog;
import com.cms.common.SerializableUtils;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.CorporateDisplySpacePacket;
import com.cms.xmpp.packet.model.CorporateDisplySpaceInfo;
import com.cms.xmpp.packet.model.CorporateDisplySpacesInfo;

import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

//加载客户空间列表
public class LoadDisplySpaceTask extends
		AsyncTask<Boolean, Void, List<CorporateDisplySpaceInfo>> {

	private Context context;

	private CProgressDialog dialog;
	private PacketCollector collector;
	OnLoadDisplaySpaceListener onLoadDisplaySpaceListener;

	public LoadDisplySpaceTask(Context context,
			OnLoadDisplaySpaceListener onLoadDisplaySpaceListener) {
		super();
		this.context = context;
		this.onLoadDisplaySpaceListener = onLoadDisplaySpaceListener;
	}

	@Override
	protected void onPreExecute() {

		super.onPreExecute();
	}

	@Override
	protected void onCancelled() {
		if (collector != null) {
			collector.cancel();
		}
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(List<CorporateDisplySpaceInfo> result) {
		super.onPostExecute(result);

		CorporateDisplySpacesInfo corporateDisplySpacesInfo = new CorporateDisplySpacesInfo();
		corporateDisplySpacesInfo.setSpaces(result);
		// The wrapper is built and saved before any check, so a null result is stored too.
		SerializableUtils.save("enterprises", corporateDisplySpacesInfo);
		if (onLoadDisplaySpaceListener != null) {
			onLoadDisplaySpaceListener.onLoadFinish(result);
		}
	}


	@Override
	protected List<CorporateDisplySpaceInfo> doInBackground(Boolean... booleen) {
		return getDisplySpaceInfos();
	}

	/**
	 * 根据部门id，获取当前部门的客户空间信息，如果不存在，则表示没有关联客户空间
	 */
	public static CorporateDisplySpaceInfo getCorporateDisplySpaceInfo(List<CorporateDisplySpaceInfo> displaySpaceInfos,int departId){
		// A linear scan returns the first entry whose departid matches. With entries of departid 4
		// and 9, a departId of 9 gives the second entry and 5 gives null, as does a null list.
		if(displaySpaceInfos!=null){
			for(CorporateDisplySpaceInfo info:displaySpaceInfos){
				if(info.departid == departId){
					return info;
				}
			}
		}
		return null;
	}
	
	/**
	 * Blocks the calling thread for up to the Smack reply timeout, so it must run off the main
	 * thread. It returns null when the connection is not both connected and authenticated, when no
	 * reply or an error reply arrives, when the reply holds no spaces, or when sending or parsing
	 * throws.
	 */
	public static List<CorporateDisplySpaceInfo> getDisplySpaceInfos() {

		PacketCollector collector;
		XmppManager xmppManager = XmppManager.getInstance();
		XmppManager.XmppParams xmppParams = new XmppManager.XmppParams();
		xmppManager.xmppPreExecute(xmppParams);
		if (xmppManager.isConnected() && xmppManager.isAuthenticated()) {

			XMPPConnection mConnection = xmppManager.getConnection();
			CorporateDisplySpacePacket getPacket = new CorporateDisplySpacePacket();
			// Filtering by the request's packet ID makes the collector pick up only the reply to
			// this request.
			collector = mConnection.createPacketCollector(new PacketIDFilter(
					getPacket.getPacketID()));
			try {
				mConnection.sendPacket(getPacket);
				IQ response = (IQ) collector.nextResult(SmackConfiguration
						.getPacketReplyTimeout());
				if (response == null || response.getType() == IQ.IqType.ERROR) {
					return null;
				}

				// The reply is parsed into the same packet class, so the cast gives access to its
				// displySpacesInfo.
				getPacket = (CorporateDisplySpacePacket) response;
				if (getPacket.displySpacesInfo != null
						&& getPacket.displySpacesInfo.spaces.size() > 0) {

					List<CorporateDisplySpaceInfo> spaces = getPacket.displySpacesInfo.spaces;

					if (spaces != null && spaces.size() > 0) {
					}

					return getPacket.displySpacesInfo.spaces;
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Cancelling in finally removes the collector from the connection on every path,
				// including the early returns.
				if (collector != null)
					collector.cancel();
			}

		}
		return null;

	}

	public interface OnLoadDisplaySpaceListener {

		public void onLoadFinish(List<CorporateDisplySpaceInfo> displySpaceInfos);
	}
}
