/*
 * Runs one request as an AsyncTask, either loading local data through the handler or sending an IQ
 * over the XmppManager connection and waiting for the reply with the same packet ID. onPreExecute
 * warns through the handler when offline, the background step returns the reply or null, and
 * onPostExecute sends null to onError and anything else to onLocalResult or onNetResult with the
 * watchAPI code.
 */
package com.cms.net;

import android.os.AsyncTask;

import com.cms.xmpp.XmppManager;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class NetAskTask extends
AsyncTask {
	
	private IQ packet;
	private boolean isLoadLocal = false;
	private NetHandler handle;
	private PacketCollector collector;
	private int watchAPI;
	@Override
	protected void onCancelled(Object result) {
		super.onCancelled(result);
	}
	
	/**
	 * Local-load constructor; packet stays null because doInBackground never reads it in this
	 * mode.
	 */
	public NetAskTask(NetHandler handle,int watchAPI)
	{
		this.handle = handle;
		isLoadLocal = true;
		this.watchAPI = watchAPI;
	}
	public NetAskTask(IQ packet,NetHandler handle,int watchAPI)
	{
		this.packet = packet;
		this.handle = handle;
		this.watchAPI = watchAPI;
	}
	@Override
	protected Object doInBackground(Object... arg0) {
		if(isLoadLocal)
		{
			 return handle.LoadLocalData();
		}else
		{
			XmppManager xmpp = XmppManager.getInstance();
        	// Runs before the connection check below.
        	xmpp.xmppPreExecute(new XmppManager.XmppParams());
	        
	        if (xmpp.isConnected() && xmpp.isAuthenticated()) {
	        	XMPPConnection connection = xmpp.getConnection();
		    	IQ iq = null;
				try{	 
						// The collector is registered before sending so the reply cannot arrive
						// unobserved.
						collector =  connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
						connection.sendPacket(packet);
						// Waits up to 500000 ms; a timeout yields null.
						iq = (IQ) collector.nextResult(500000);
				} finally {
						if (collector != null) {
							collector.cancel();
							collector = null;
						}
				}
        		// An ERROR reply becomes null, so it is routed to onError like a timeout.
        		return (iq != null && iq.getType() != IQ.IqType.ERROR)?iq:null;   	
	        }
	        // Not connected or not authenticated also gives null.
	        return null;
		}
	}
	@Override
	protected void onPostExecute(Object response) {
		if(response==null)
		{
			// response is always null here, so the handler logs the null case.
			handle.onError((IQ) response);
		}else
		{
			if(isLoadLocal)
			{
				handle.onLocalResult(response,watchAPI);
			}else
			{
				handle.onNetResult(response,watchAPI);
			}
			
			super.onPostExecute(response);
		}
	}
	@Override
	protected void onCancelled() {
		if(collector!=null)
		{
			collector.cancel();
		}
		super.onCancelled();
	}
	@Override
	protected void onPreExecute() {
		XmppManager xmpp = XmppManager.getInstance();
		if (!xmpp.isConnected() || !xmpp.isAuthenticated()) {
        	handle.showToast("网络断开连接！");
        }
		handle.onPreExecute();
		// collector is still null at this point, since it is only created in doInBackground.
		handle.onPreExecute(collector);
		super.onPreExecute();
	}

	
	@Override
	protected void onProgressUpdate(Object[] values) {
		super.onProgressUpdate(values);
	}
	@Override
	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
