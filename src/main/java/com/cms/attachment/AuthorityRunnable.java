/*
 * Fetches a key from the XMPP server off the main thread and reports it to a listener on the main
 * thread. doInBackground sends a KeyPacket query and waits for the reply carrying the same packet
 * ID; onPostExecute passes the first returned key with the stored position to authoritySuccess, or
 * on a null result calls authorityFailure and shows an upload-failed error tip.
 */
package com.cms.attachment;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.cms.activity.R;
import com.cms.activity.SignAddActivity;
import com.cms.base.widget.DialogUtils;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.KeyPacket;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class AuthorityRunnable extends AsyncTask<Integer, Void, String> {

	protected PacketCollector collector;
	private OnAuthorityListener authorityListener;
	protected int position = -1;
	private Context mContext;
	public AuthorityRunnable(Context context, int position, OnAuthorityListener authorityListener) {
		mContext = context;
		this.position = position;
		this.authorityListener = authorityListener;
	}

	/**
	 * The position is handed back in authoritySuccess, so setting it before execute decides which
	 * item the key belongs to.
	 */
	public void setPosition(int position) {
		this.position = position;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(String result) {
		if(result != null) {
			if(authorityListener != null) {
				authorityListener.authoritySuccess(result,position);
			}
		}else {
			if(authorityListener != null) {
				authorityListener.authorityFailure();
			}
			// For SignAddActivity the tip is shown without an isFinishing check and the method
			// returns before super.onPostExecute; any other context gets the tip only while it is
			// not finishing, and must be an Activity because of the cast.
			if(mContext instanceof SignAddActivity) {
				try{
					DialogUtils.showTips(((Activity)mContext).getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "上传失败,点击重试");
				}catch (Exception e) {
					e.printStackTrace();
				}
				return;
			}else {
				if(!((Activity)mContext).isFinishing()) {
					try{
						DialogUtils.showTips(((Activity)mContext).getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "上传失败,点击重试");
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		super.onPostExecute(result);
	}

	@Override
	protected String doInBackground(Integer... params) {
		XmppManager xm = XmppManager.getInstance();
		// Both authenticated and connected are required; otherwise no packet is sent and null
		// leads to the failure path.
		if(xm.isAuthenticated() && xm.isConnected()) {
			XMPPConnection conn = xm.getConnection();
			KeyPacket packet  = new KeyPacket();
			IQ response = new KeyPacket();
			collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
			try {
				conn.sendPacket(packet);
				// nextResult waits up to the Smack reply timeout and returns null on timeout,
				// which the check below treats as failure; the collector is cancelled in finally
				// so it stops buffering packets.
				response = (IQ)collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if(collector != null){
					collector.cancel();
				}
			}
			if(response != null && response.getType() != IQ.IqType.ERROR){
				KeyPacket t = (KeyPacket)response;
				// Only the first item's key is used; a reply with no items yields null.
				if(t.getItemCount() > 0) {
					return t.getItems().get(0).getKey();
				}
			}
		}
		return null;
	}

	public interface OnAuthorityListener {
		public void authoritySuccess(String result, int position);
		public void authorityFailure();
	}
}
