/*
 * Sends an edited responsive record to the server over XMPP off the UI thread and shows whether
 * the change was accepted. onPreExecute shows a progress dialog. doInBackground builds an IQ SET
 * packet from the wrapped record and the chosen copier users, then waits for the matching reply.
 * onPostExecute closes the dialog and shows a success or failure tip. The collector field is
 * shared by doInBackground, its finally block and onCancelled, so a pending wait can be stopped.
 */
package com.cms.activity.utils.detailtask;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.cms.activity.R;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.db.model.ResponsiveInfoImpl;
import com.cms.db.model.ResponsiveUserInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.ResponsiveInfoPacket;
import com.cms.xmpp.packet.model.ResponsiveInfo;
import com.cms.xmpp.packet.model.ResponsivesInfo;

import java.util.ArrayList;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class ReponsiveDetailTask extends AsyncTask<Void, Void, Boolean> {
	private ResponsiveInfoImpl mResponsiveInfo;
	private Context context;
	/**
	 * Collects the reply to the sent packet. It is assigned only in doInBackground, so it stays
	 * null until the packet is about to be sent.
	 */
	PacketCollector collector = null;
	private CProgressDialog progressDialog;
	private ArrayList<ResponsiveUserInfoImpl> copierSelectedUsers;
	public ReponsiveDetailTask(Context context, ResponsiveInfoImpl mResponsiveInfo,
										   ArrayList<ResponsiveUserInfoImpl> copierSelectedUsers) {
		this.context = context;
		this.mResponsiveInfo = mResponsiveInfo;
		this.copierSelectedUsers = copierSelectedUsers;
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// collector is still null at this point, so the dialog receives null rather than the
		// collector created later.
		progressDialog = new CProgressDialog(context, collector);
		progressDialog.setMsg(context.getResources().getString(R.string.doing));
		progressDialog.show();
	}

	@Override
	public void onCancelled() {
		if (null != collector)
			collector.cancel();
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		progressDialog.dismiss();
	    if(result)
	    {
	    	// The cast requires the context to be an Activity; the tip is drawn on its decor view.
	    	DialogUtils.showTips(((Activity)context).getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "诉求修改成功");
	    }
	    else
	    {
	    	DialogUtils.showTips(((Activity)context).getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "诉求修改失败");
	    }
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		XmppManager xmpp = XmppManager.getInstance();
		XMPPConnection connection = xmpp.getConnection();
		ResponsiveInfoPacket packet = new ResponsiveInfoPacket();
		packet.setType(IQ.IqType.SET);
		StringBuilder sb = new StringBuilder();
		// Copier ids are joined with commas and no trailing comma: ids 5, 8, 9 give "5,8,9". A
		// null or empty list gives an empty string.
		if(copierSelectedUsers != null)
		{
			int size = copierSelectedUsers.size();
			for(int i = 0; i < size; ++i)
			{
				sb.append(copierSelectedUsers.get(i).getUserid());
				if(i < size - 1) sb.append(",");
			}
		}
		ResponsivesInfo responsivesInfo = new ResponsivesInfo();
		responsivesInfo.setClient(3);
		ResponsiveInfo responsiveInfo = new ResponsiveInfo();
		responsiveInfo.setResponsiveid(this.mResponsiveInfo.getResponsiveid());
		responsiveInfo.setIntimity(this.mResponsiveInfo.getIntimity());
		responsiveInfo.setTitle(this.mResponsiveInfo.getResponsivetitle());
		responsiveInfo.setContent(this.mResponsiveInfo.getResponsivecontent());
		responsiveInfo.setIsdel(-1);
		responsiveInfo.setAtts(this.mResponsiveInfo.getAttachmentids());
		responsiveInfo.setCopyuserids(sb.toString());
		responsivesInfo.addResponsiveInfo(responsiveInfo);
		packet.addItem(responsivesInfo);
		try {
			// The collector is registered before sending, so a fast reply carrying this packet id
			// cannot be missed.
			collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
			connection.sendPacket(packet);
			// nextResult returns null on timeout. Like an exception or a non-RESULT reply, that
			// ends in false.
			IQ response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
			if (response != null && response.getType() == IQ.IqType.RESULT) {
				return true;
			}
		} catch (Exception e) {
		} finally {
			if (null != collector)
				collector.cancel();
		}
		return false;
	}

}
