/*
 * Sends a department-registration IQ built from a tree of department nodes on a background thread,
 * with a progress dialog shown meanwhile, and hands the result to a listener on the UI thread.
 * execute creates a Task holding the node list, root id and type. doInBackground turns the tree
 * into a RegDepart2Packet through getPacket, which for type 3 first checks the tree's invited
 * members for duplicate login names. A duplicate, or a type 3 tree with no invitees, ends the
 * request before anything is sent.
 */
package com.cms.activity.utils.registtask;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.cms.adapter.TreeViewNode;
import com.cms.adapter.bean.AdapterInviteMember;
import com.cms.adapter.bean.DepartInfo;
import com.cms.base.widget.CProgressDialog;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.RegDepart2Packet;
import com.cms.xmpp.packet.RegDepartPacket;

import java.util.ArrayList;
import java.util.Vector;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class CreateDepartask {

	private OnCreateDepartListener onCreateDepartListener;
	private Context context;
	/**
	 * Only the most recently started Task is kept, so cancleTask reaches just that one.
	 */
	private Task task;

	public CreateDepartask(Context context, OnCreateDepartListener listener) {
		this.context = context;
		this.onCreateDepartListener = listener;

	}

	/**
	 * type selects the packet content: 2 sends the department tree and 3 sends invited members.
	 * rootId must parse as an int, because getPacket calls Integer.parseInt on it outside any try
	 * block.
	 */
	public void execute(ArrayList<TreeViewNode<DepartInfo>> nodeList,
			String rootId, int type) {
		task = new Task(nodeList, rootId, type);
		task.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}

	public void cancleTask() {
		if (task != null) {
			task.cancel(true);
		}
	}

	public interface OnCreateDepartListener {
		void onCreateDepartComplete(RegDepartPacket packet);
	}

	class Task extends AsyncTask<Void, Void, RegDepartPacket> {

		private PacketCollector collector = null;
		private CProgressDialog dialog;
		private ArrayList<TreeViewNode<DepartInfo>> nodeList;
		private String rootId;
		private String errorMsg;
		private int type;
		/**
		 * Copied from the built packet in getPacket so that the reply packet can carry the count
		 * back to the listener.
		 */
		private int inviteNum;

		public Task(ArrayList<TreeViewNode<DepartInfo>> nodeList,
				String rootId, int type) {
			this.nodeList = nodeList;
			this.rootId = rootId;
			this.type = type;
		}

		@Override
		protected void onPreExecute() {
			dialog = new CProgressDialog(context);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected RegDepartPacket doInBackground(Void... params) {
			RegDepartPacket packet = null;

			XmppManager xmppManager = XmppManager.getInstance();
			if (!xmppManager.isConnected() || !xmppManager.isAuthenticated()) {
				// When the connection is not connected or not authenticated, the listener receives
				// null.
				return packet;
			}
			XMPPConnection connection = xmppManager.getConnection();
			IQ iq = null;
			collector = null;

			RegDepart2Packet getPacket = getPacket();
			// For type 3 with no duplicates and no invitees, a message is recorded instead;
			// onPostExecute then shows it as a toast and skips the listener.
			if (3 == type && !getPacket.isMemberRepeat() && getPacket.inviteNum <= 0) {
				errorMsg = "请添加邀请人员!";
			} else {

				// Duplicate login names end the request without a server round trip, and the
				// listener gets a fresh packet flagged memberRepeat.
				if (getPacket.isMemberRepeat()) {
					packet = new RegDepartPacket();
					packet.setMemberRepeat(true);
					return packet;
				}

				try {
					// The collector is registered before sending so that a fast reply with the
					// same packet id is not lost. It is cancelled in finally whether the wait
					// succeeds, times out or throws.
					collector = connection.createPacketCollector(new PacketIDFilter(getPacket.getPacketID()));
					connection.sendPacket(getPacket);

					iq = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (collector != null) {
						collector.cancel();
					}
				}

				// A timeout leaves iq null, so packet stays null. An error reply is copied into a
				// new packet so the listener still sees the error type and detail.
				if (iq != null && iq.getType() != IQ.IqType.ERROR) {
					packet = (RegDepartPacket) iq;
					packet.inviteNum = inviteNum;
				} else if (iq != null && iq.getType() == IQ.IqType.ERROR) {
					packet = new RegDepartPacket();
					packet.setType(IQ.IqType.ERROR);
					packet.setError(iq.getError());
				}
			}

			return packet;
		}

		@Override
		protected void onPostExecute(RegDepartPacket result) {
			if (dialog != null) {
				dialog.dismiss();
			}

			if (!Util.isNullOrEmpty(errorMsg)) {
				Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
			} else {
				if (onCreateDepartListener != null) {
					onCreateDepartListener.onCreateDepartComplete(result);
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

		private RegDepart2Packet getPacket() {
			RegDepart2Packet packet = new RegDepart2Packet();
			packet.setType(IQ.IqType.SET);
			packet.setRootId(Integer.parseInt(rootId));
			int count = nodeList.size();

			TreeViewNode<DepartInfo> rootNode = null;
			// The root is the first node without a parent. If there is none, rootNode stays null
			// and is passed on as it is.
			for (int i = 0; i < count; i++) {
				TreeViewNode<DepartInfo> node = nodeList.get(i);
				if (node.getParent() == null) {
					rootNode = node;
					break;
				}
			}

			if (2 == type) {
				packet.parsePacketXML(rootNode);
			} else if (3 == type) {
				if (isMemmberRepeat(rootNode)) {
					packet.setMemberRepeat(true);
				} else {
					packet.parsePacketXMLInviteMember(rootNode);
				}
			}

			// Recorded for every type, including when the duplicate check skipped parsing.
			inviteNum = packet.getInviteNum();

			return packet;
		}

		/**
		 * Collects inviteMember lists depth-first, a node's own members before those of its
		 * children, and skips nodes with no data or no list.
		 */
		private ArrayList<AdapterInviteMember> getAllMembers(
				TreeViewNode<DepartInfo> root) {
			ArrayList<AdapterInviteMember> list = new ArrayList<AdapterInviteMember>();
			if (root != null && root.getData() != null
					&& root.getData().inviteMember != null) {
				list.addAll(root.getData().inviteMember);
			}
			if (root != null) {
				Vector<TreeViewNode<DepartInfo>> children = root.getChildren();
				if (children != null) {
					for (TreeViewNode<DepartInfo> item : children) {
						list.addAll(getAllMembers(item));
					}
				}
			}

			return list;
		}

		private boolean isMemmberRepeat(TreeViewNode<DepartInfo> root) {

			ArrayList<AdapterInviteMember> list = getAllMembers(root);

			boolean isExist = false;

			int count = list.size();
			for (int i = 0; i < count; i++) {
				for (int j = i + 1; j < count; j++) {
					// Login names are compared after trimming, so "ann" and "ann " count as a
					// repeat. Every pair is checked, and the loop stops at the first match.
					if (list.get(i).loginName.trim().equals(list.get(j).loginName.trim())) {
						isExist = true;
						return isExist;
					}
				}
			}

			return isExist;
		}
	}

}
