/*
 * Requests a list of items from the server over XMPP in the background, using the query held in a
 * MyApplyWorkListInfo, and hands the list to a registered callback on the UI thread. The
 * constructor stores the query. doInBackground checks the shared XmppManager connection, then
 * loadDataInfo sends one IQ carrying the query and waits for the reply whose packet ID matches.
 * onPostExecute passes the result to the listener set by setResPackerSource, so that listener must
 * be set before the task finishes.
 */
package com.cms.activity.review.model;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.ReviewMainIconPacket;
import com.cms.xmpp.packet.model.MyApplyWorkListInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class ApplyWorkListBean<T> extends AsyncTask<String, Void, List<T>> {

	private Context mContext;
	private PacketCollector collector = null;
	private MyApplyWorkListInfo sendVal;
	/**
	 * Receives the result on the UI thread; null means the client was not connected or no valid
	 * reply came back.
	 */
	public ResPacketSourceInterface minterface;
	
	public interface ResPacketSourceInterface {
		public void ResPacketSource(List res);
	}

	public ApplyWorkListBean(Context context,MyApplyWorkListInfo mwi) {
		mContext = context;
		sendVal = mwi;
		System.out.println("ApplyWorkListBean-------------"+sendVal.getCreateuserid());
	}

	public void setResPackerSource(ResPacketSourceInterface mres) {
		minterface = mres;
	}
	
	@Override
	protected void onPreExecute() {
		XmppManager manager = XmppManager.getInstance();
		// This only warns; the task still runs, and doInBackground then returns null.
		if (!manager.isConnected() || !manager.isAuthenticated()) {
			Toast.makeText(mContext, "服务器已断开连接!", Toast.LENGTH_SHORT).show();
		}
		super.onPreExecute();
	}


	@Override
	protected void onPostExecute(List result) {
		minterface.ResPacketSource(result);
		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		
		super.onProgressUpdate(values);
	}

	@Override
	protected void onCancelled() {
		// Cancels the collector that loadDataInfo left in the field, which loadDataInfo also
		// cancels in its own finally block.
		if (collector != null) {
			collector.cancel();
		}
		super.onCancelled();
	}

	@Override
	protected List<T> doInBackground(String... params) {
		// Stays null when disconnected; otherwise it becomes a list, which is empty when the
		// request failed or returned no items.
		List<T> dailyList = null;
		XmppManager xmppManager = XmppManager.getInstance();
		XmppManager.XmppParams xmppParams = new XmppManager.XmppParams();
		xmppManager.xmppPreExecute(xmppParams);
		if (xmppManager.isConnected() && xmppManager.isAuthenticated()) {

			dailyList = new ArrayList<T>();
			XMPPConnection connection = xmppManager.getConnection();
			List<T> list = loadDataInfo(connection);
			if (list != null && list.size() > 0) {
				dailyList.addAll(list);
			}
		}

		return dailyList;
	}

	private List<T> loadDataInfo(XMPPConnection xc) {
		IQ response = null;
		ReviewMainIconPacket packet = new ReviewMainIconPacket();
		packet.addItem(sendVal);
		List<T> ssList = null;
		try {
			collector = xc.createPacketCollector(new PacketIDFilter(packet
					.getPacketID()));
			xc.sendPacket(packet);
			response = (IQ) collector.nextResult(SmackConfiguration
					.getPacketReplyTimeout());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (collector != null) {
				collector.cancel();
			}
		}

		// A timeout, a send exception and a server error reply all leave ssList null.
		if (response == null || response.getType() == IQ.IqType.ERROR) {
			System.out.println("3...-------------"+response);
		} else {
			ssList = (List<T>)((ReviewMainIconPacket) response).getItems();
		}
		return ssList;
	}
}
