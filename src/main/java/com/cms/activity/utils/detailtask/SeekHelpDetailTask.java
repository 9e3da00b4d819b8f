/*
 * Sends one help-request participant update to the server over XMPP in the background and reports
 * the outcome on the calling Activity. The role picks the field that is filled: the selected
 * users' ids are joined with commas into the copy, bofu or level field of a single SeekHelpInfo,
 * with the matching flag set to 1 on the wrapping SeekHelpsInfo. doInBackground sends an IQ SET
 * and waits for the reply carrying the same packet id. onPostExecute turns the result into a tip,
 * a list-refresh broadcast and closing the screen.
 */
package com.cms.activity.utils.detailtask;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.cms.activity.R;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.db.model.SeekHelpInfoImpl;
import com.cms.db.model.SeekHelpUserInfoImpl;
import com.cms.db.model.enums.SeekHelpUserRole;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.SeekHelpPacket;
import com.cms.xmpp.packet.model.SeekHelpInfo;
import com.cms.xmpp.packet.model.SeekHelpsInfo;

import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class SeekHelpDetailTask extends AsyncTask<Void, Void, Boolean> {

	private Context context;
	private SeekHelpInfoImpl helpInfoImpl;
	private int userRole;
	private List<SeekHelpUserInfoImpl> selectedUsers;
	private PacketCollector collector;
	private int modifyFlag;

	private CProgressDialog progressDialog;

	/**
	 * context must be an Activity, since onPostExecute casts it to one.
	 */
	public SeekHelpDetailTask(Context context, SeekHelpInfoImpl helpInfoImpl, int userRole, List<SeekHelpUserInfoImpl> selectedUsers, int modifyFlag) {
		this.context = context;
		this.helpInfoImpl = helpInfoImpl;
		this.userRole = userRole;
		this.selectedUsers = selectedUsers;
		this.modifyFlag = modifyFlag;
	}

	/**
	 * Stops the wait on the reply collector if doInBackground has already created it.
	 */
	public void onCancelled() {
		if (collector != null)
			collector.cancel();
		super.onCancelled();
	};

	protected void onPreExecute() {
		progressDialog = new CProgressDialog(context, collector);
		progressDialog.setMsg(context.getResources().getString(R.string.doing));
		progressDialog.show();
		super.onPreExecute();
	}

	protected void onPostExecute(Boolean result) {
		progressDialog.dismiss();
		if (result) {
			// On success, receivers of this action can reload the list; the Activity is then
			// closed.
			Intent intent = new Intent("ACTION_SEEKHELP_LIST_REFRESH");
			context.sendBroadcast(intent);

			DialogUtils.showTips(((Activity) context).getWindow().getDecorView(),R.drawable.abc_popupwindow_icon_success, "修改成功");
			((Activity) context).finish();

		} else {
			DialogUtils.showTips(((Activity) context).getWindow().getDecorView(),R.drawable.abc_popupwindow_icon_error, "修改失败");
		}
		super.onPostExecute(result);
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		XmppManager xmpp = XmppManager.getInstance();
		xmpp.xmppPreExecute(new XmppManager.XmppParams());
		XMPPConnection connection = xmpp.getConnection();
		if (connection == null || !connection.isAuthenticated())
			return false;
		SeekHelpPacket seekPacket = new SeekHelpPacket();
		seekPacket.setType(IQ.IqType.SET);
		// The collector is registered before sending, so a fast reply is still caught; it matches
		// only the reply with this packet's id.
		collector = connection.createPacketCollector(new PacketIDFilter(seekPacket.getPacketID()));

		SeekHelpsInfo helpsInfo = new SeekHelpsInfo();

		SeekHelpInfo request = new SeekHelpInfo();
		request.setAskHelpId(helpInfoImpl.getAskHelpId());

		// Roles other than copier, helper and reporter send only the request id, with no user
		// field or flag. Example: users 3 and 7 give "3,7"; a null or empty list gives "".
		if (userRole == SeekHelpUserRole.COPIER.getValue()) {
			helpsInfo.setIscopyfor(1);
			StringBuffer buffer = new StringBuffer();
			if (selectedUsers != null) {
				for (SeekHelpUserInfoImpl user : selectedUsers) {
					buffer.append(user.getUserid()).append(",");
				}
			}
			String uids = "";
			if (buffer.length() > 0) {
				// Drops the trailing comma.
				uids = buffer.substring(0, buffer.length() - 1);
			}
			request.setCopyfor(uids);
		} else if (userRole == SeekHelpUserRole.FOR_REQUEST.getValue()) {
			helpsInfo.setIsbofu(1);
			StringBuffer buffer = new StringBuffer();
			if (selectedUsers != null) {
				for (SeekHelpUserInfoImpl user : selectedUsers) {
					buffer.append(user.getUserid()).append(",");
				}
			}
			String uids = "";
			if (buffer.length() > 0) {
				uids = buffer.substring(0, buffer.length() - 1);
			}
			request.setBofu(uids);
		} else if (userRole == SeekHelpUserRole.REPORTOR.getValue()) {
			helpsInfo.setIslevel(1);
			StringBuffer buffer = new StringBuffer();
			if (selectedUsers != null) {
				for (SeekHelpUserInfoImpl user : selectedUsers) {
					buffer.append(user.getUserid()).append(",");
				}
			}
			String uids = "";
			if (buffer.length() > 0) {
				uids = buffer.substring(0, buffer.length() - 1);
			}
			request.setLevel(uids);
		}

		helpsInfo.addSeekHelp(request);
		
		seekPacket.addItem(helpsInfo);
		
		IQ response = null;
		try {
			connection.sendPacket(seekPacket);
			// nextResult returns null when no reply arrives within the reply timeout, which makes
			// the task return false below.
			response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (collector != null)
				collector.cancel();
		}
		// Success needs a reply that is not of type ERROR.
		if (response != null && response.getType() != IQ.IqType.ERROR)
			return true;
		return false;
	}
}
