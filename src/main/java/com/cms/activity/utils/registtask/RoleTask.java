/*
 * Loads or changes user roles over XMPP on a background thread while a progress dialog is shown.
 * executeRole starts a Task that builds a RolePacket from the type constant and sends it. The Task
 * then waits for the reply with the matching packet ID and calls the listener method that fits the
 * type. A successful reply has its role list sorted by level before it is passed on, an error
 * reply is turned into an ERROR packet, and having no connection or no reply yields null.
 */
package com.cms.activity.utils.registtask;

import android.content.Context;
import android.os.AsyncTask;

import com.cms.base.widget.CProgressDialog;
import com.cms.common.ThreadUtils;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.RolePacket;
import com.cms.xmpp.packet.model.RoleAndFunctionInfo;
import com.cms.xmpp.packet.model.RoleInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class RoleTask {
	private Context context;
	private OnRoleListener onRoleListener;
	private Task task;
	/**
	 * TYPE_GET sends an IQ GET, while TYPE_EDIT, TYPE_ADD and TYPE_DELETE all send an IQ SET
	 * holding the single role, so the packet carries no separate marker for edit, add or delete.
	 */
	public static final int TYPE_EDIT = 0;
	public static final int TYPE_ADD = 1;
	public static final int TYPE_GET = 3;
	public static final int TYPE_DELETE = 4;

	public RoleTask(Context context, OnRoleListener onRoleListener) {
		this.context = context;
		this.onRoleListener = onRoleListener;
	}

	public void executeRole(RoleInfo roleInfo, int type) {
		task = new Task(roleInfo, type);
		task.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}

	class Task extends AsyncTask<Void, Void, RolePacket> {
		private RoleInfo roleInfo;
		private int type;
		private ArrayList<RoleInfo> roleInfoList;
		private CProgressDialog dialog;
		private PacketCollector collector = null;
		public Task(RoleInfo roleInfo, int type) {
			this.roleInfo = roleInfo;
			this.type = type;
		}

		@Override
		protected void onPreExecute() {
			dialog = new CProgressDialog(context);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected RolePacket doInBackground(Void... params) {

			XmppManager xm = XmppManager.getInstance();
			if (xm.isConnected() && xm.isAuthenticated()) {
				XMPPConnection connection = xm.getConnection();

				IQ response = null;
				collector = null;
				RolePacket packet = getRolePacket();
			
				try {
					collector = connection.createPacketCollector(new PacketIDFilter(
							packet.getPacketID()));
					connection.sendPacket(packet);
					response = (IQ) collector.nextResult(SmackConfiguration
							.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (collector != null)
						collector.cancel();
				}
				if (response != null && response.getType() != IQ.IqType.ERROR) {
					RolePacket rolePacket = (RolePacket) response;
					// Sorting here on the background thread means the listener gets roles already
					// in ascending level order.
					if (rolePacket.info != null && rolePacket.info.roleList != null) {
						Collections.sort(rolePacket.info.roleList,
								new RoleComparator());
					}
					return rolePacket;
				} else if (response != null && response.getType() == IQ.IqType.ERROR) {
					RolePacket rolePacket = new RolePacket();
					rolePacket.setType(IQ.IqType.ERROR);
					rolePacket.setError(response.getError());
					return rolePacket;
				}

			}
			// Null means there was no connected, authenticated session or no reply within the
			// timeout.
			return null;
		}

		private RolePacket getRolePacket() {
			RolePacket rolePacket = new RolePacket();
		
			RoleAndFunctionInfo functionInfo = new RoleAndFunctionInfo();
			// For GET the info goes out with no role list, and for the three SET types the list
			// holds only roleInfo; any other type value leaves the IQ type unset.
			switch (type) {
			case TYPE_GET:
				rolePacket.setType(IQ.IqType.GET);
				break;
			case TYPE_EDIT:
			case TYPE_ADD:
			case TYPE_DELETE:
				rolePacket.setType(IQ.IqType.SET);
				functionInfo.roleList = new ArrayList<RoleInfo>();
				// Copies roleName into name on the caller's own RoleInfo object before it is added
				// to the packet.
				roleInfo.name = roleInfo.roleName;
				functionInfo.roleList.add(roleInfo);
				break;
			}
			rolePacket.info = functionInfo;
			
			return rolePacket;
		}

		@Override
		protected void onPostExecute(RolePacket result) {
			if (dialog != null) {
				dialog.dismiss();
			}
			if (onRoleListener != null) {
				switch (type) {
				case TYPE_EDIT:
					// Edit and add report only whether a packet came back, so an ERROR packet
					// built from a server error also yields true; get and delete pass the packet
					// itself.
					onRoleListener.onEditRoleComplete(result == null ? false
							: true);
					break;
				case TYPE_ADD:
					onRoleListener.onAddRoleComplete(result == null ? false
							: true);
					break;
				case TYPE_GET:
					onRoleListener.onGetRoleComplete(result);
					break;
				case TYPE_DELETE:
					onRoleListener.onDeleteRoleComplete(result);
					break;
				}
			}
		}

		@Override
		protected void onCancelled() {
			if (dialog != null) {
				dialog.dismiss();
			}
			super.onCancelled();
		}

		public class RoleComparator implements Comparator<RoleInfo> {

			@Override
			public int compare(RoleInfo l, RoleInfo r) {
				// Sorts ascending by level: levels 3 and 1 give 3 - 1 = 2, which is positive, so
				// the level-1 role sorts first.
				return l.level - r.level;
			}

		}
	}

	/**
	 * Cancels only the task started last; onCancelled then closes the dialog and no listener
	 * method runs.
	 */
	public void cancleTask() {
		if (task != null) {
			task.cancel(true);
		}
	}

	public interface OnRoleListener {
		public void onGetRoleComplete(RolePacket result);

		public void onEditRoleComplete(boolean result);

		public void onAddRoleComplete(boolean result);

		public void onDeleteRoleComplete(RolePacket result);
	}
}
