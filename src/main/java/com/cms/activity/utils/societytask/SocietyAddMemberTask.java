/*
 * Adds users to a society over XMPP off the UI thread and reports success as a boolean. execute
 * starts a fresh inner AsyncTask on the ThreadUtils executor. Its onPreExecute shows a progress
 * dialog. Its doInBackground copies each user's id, state, society id and type into one SET
 * request flagged isadd 1, then waits for the reply that carries the same packet ID. Its
 * onPostExecute dismisses the dialog and calls the listener. cancleTask cancels the most recent
 * task, which makes AsyncTask run onCancelled instead of onPostExecute, so the listener is not
 * called then.
 */
package com.cms.activity.utils.societytask;

import android.content.Context;
import android.os.AsyncTask;

import com.cms.base.widget.CProgressDialog;
import com.cms.common.ThreadUtils;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.SocietyUserPacket;
import com.cms.xmpp.packet.model.SocietyUserInfo;
import com.cms.xmpp.packet.model.SocietyUsersInfo;

import java.util.ArrayList;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 社团添加成员
 */
public class SocietyAddMemberTask {
	private Context context;
	private AddMemberTask addMemberTask;

	private OnAddMemberCompleteListener onAddMemberCompleteListener;

	public SocietyAddMemberTask(Context context,
			OnAddMemberCompleteListener onAddMemberCompleteListener) {
		this.context = context;
		this.onAddMemberCompleteListener = onAddMemberCompleteListener;
	}

	/**
	 * A new AsyncTask is built on each call because one AsyncTask instance can only be executed
	 * once; the field keeps only the latest, so cancleTask reaches just that one.
	 */
	public void execute(ArrayList<SocietyUserInfo> userInfoList) {
		addMemberTask = new AddMemberTask();
		addMemberTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR,
				userInfoList);
	}

	public void cancleTask() {
		if (addMemberTask != null) {
			// Passing true lets the worker thread be interrupted while it blocks in nextResult.
			addMemberTask.cancel(true);
		}
	}

	class AddMemberTask extends
			AsyncTask<ArrayList<SocietyUserInfo>, Void, Boolean> {
		private CProgressDialog dialog;
		private PacketCollector collector = null;

		@Override
		protected void onPreExecute() {
			dialog = new CProgressDialog(context, collector);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onCancelled() {
			if (collector != null) {
				collector.cancel();
			}
			dialog.dismiss();
			super.onCancelled();
		}

		@Override
		protected Boolean doInBackground(ArrayList<SocietyUserInfo>... params) {
			// With no list passed in, the result is false and no network call is made.
			if (params != null && params.length != 0) {
				return loadRemoteData(params[0]);
			} else {
				return false;
			}
		}

		private boolean loadRemoteData(ArrayList<SocietyUserInfo> userList) {
			IQ result = null;
			XmppManager xmppManager = XmppManager.getInstance();
			xmppManager.xmppPreExecute(new XmppManager.XmppParams());
			// If the connection is still not connected or not authenticated after xmppPreExecute,
			// the result is false and no request is sent.
			if (xmppManager.isConnected() && xmppManager.isAuthenticated()) {
				XMPPConnection con = xmppManager.getConnection();
				SocietyUserPacket societyPacket = new SocietyUserPacket();
				societyPacket.setType(IQ.IqType.SET);
				SocietyUsersInfo societies = new SocietyUsersInfo();
				societies.setIsadd(1);
				for (SocietyUserInfo userInfo : userList) {
					SocietyUserInfo info = new SocietyUserInfo();
					info.setUserid(userInfo.getUserid());
					info.setUserstate(userInfo.getUserstate());
					info.setSocietyid(userInfo.getSocietyid());
					info.setUsertype(userInfo.getUsertype());
					societies.addUser(info);
				}
				societyPacket.addItem(societies);
				try {
					// The collector is created before sending so that a quick reply with this
					// packet ID is not missed.
					collector = con.createPacketCollector(new PacketIDFilter(
							societyPacket.getPacketID()));
					con.sendPacket(societyPacket);
					// nextResult returns null if no reply arrives within Smack's reply timeout,
					// which falls into the false branch below.
					result = (IQ) collector.nextResult(SmackConfiguration
							.getPacketReplyTimeout());
				} finally {
					if (collector != null)
						collector.cancel(); // 停止请求results（是否成功的结果）
				}
				if (result == null) {
					return false;
				} else if (result.getType() == IQ.IqType.ERROR) {
					return false;
				} else {
					SocietyUserPacket resultPacket = (SocietyUserPacket) result;
					return true;
				}
			} else {
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			dialog.dismiss();
			if (onAddMemberCompleteListener != null) {
				onAddMemberCompleteListener.onAddMemberComplete(result);
			}
		}
	}

	public interface OnAddMemberCompleteListener {
		public void onAddMemberComplete(boolean result);
	}
}
