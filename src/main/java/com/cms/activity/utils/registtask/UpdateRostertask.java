/*
 * Sends department tree edits and new department members to the server, one IQ SET RosterPacket
 * per call, on a background thread with a progress dialog. addDepart, editDepart and deleteDepart
 * each wrap one tree node, and updateUsers wraps a batch of members for a department. Each starts
 * a Task that converts its input into packet models, sends the packet and waits for the reply with
 * the same packet ID. Before a member batch is sent, it is checked for duplicates against itself
 * and against every member under the node given to setRoot. If a duplicate is found, a packet
 * flagged memberRepeat is returned without contacting the server. The listener receives the reply,
 * an ERROR packet, the flagged packet or null.
 */
package com.cms.activity.utils.registtask;

import android.content.Context;
import android.os.AsyncTask;

import com.cms.adapter.DepartmentTreeEditAdapter;
import com.cms.adapter.InviteEditMemberAdapter;
import com.cms.adapter.TreeViewNode;
import com.cms.adapter.bean.AdapterInviteMember;
import com.cms.adapter.bean.DepartInfo;
import com.cms.base.widget.CProgressDialog;
import com.cms.common.ThreadUtils;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.RosterPacket;
import com.cms.xmpp.packet.model.DepartmentInfo;
import com.cms.xmpp.packet.model.UserInfo;
import com.cms.xmpp.packet.model.UserSectorInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class UpdateRostertask {

	private Context context;
	private Task task;
	private OnUpdateRosterListener onUpdateDepartListener;
	/**
	 * The member duplicate check reads this field, so set it with setRoot before calling
	 * updateUsers. If it is null, getAllMembers returns an empty list and only duplicates within
	 * the batch are found.
	 */
	private TreeViewNode<DepartInfo> rootNode;

	public UpdateRostertask(Context context,
			OnUpdateRosterListener onUpdatDepartListener) {
		this.context = context;
		this.onUpdateDepartListener = onUpdatDepartListener;

	}

	/**
	 * deleteDepart uses STATUS_DELETE and passes no name, so
	 * departName is sent as null.
	 */
	public void addDepart(TreeViewNode<DepartInfo> addChild, String name) {
		task = new Task(addChild, name, DepartmentTreeEditAdapter.STATUS_ADD);
		task.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}

	public void editDepart(TreeViewNode<DepartInfo> addChild, String name) {
		task = new Task(addChild, name, DepartmentTreeEditAdapter.STATUS_EDIT);
		task.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}

	public void deleteDepart(TreeViewNode<DepartInfo> addChild) {
		task = new Task(addChild, DepartmentTreeEditAdapter.STATUS_DELETE);
		task.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}

	/**
	 * departId becomes the department of each new member's single sector entry.
	 */
	public void updateUsers(ArrayList<AdapterInviteMember> members, int departId) {
		task = new Task(members, departId);
		task.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}

	public void setRoot(TreeViewNode<DepartInfo> parentNode) {
		this.rootNode = parentNode;
	}
	
	public void cancleTask() {
		if (task != null) {
			task.cancel(true);
		}
	}

	class Task extends AsyncTask<Void, Void, RosterPacket> {
		private TreeViewNode<DepartInfo> addChild;

		private ArrayList<AdapterInviteMember> members;
		private int departId;

		private CProgressDialog dialog;

		private String name;

		/**
		 * Holds one of the DepartmentTreeEditAdapter status values; it matters only when addChild
		 * is set and stays 0 for member tasks.
		 */
		int type;

		public Task(ArrayList<AdapterInviteMember> members, int departId) {
			this.members = members;
			this.departId = departId;
		}

		public Task(TreeViewNode<DepartInfo> addChild, int type) {
			super();
			this.addChild = addChild;
			this.type = type;
		}

		public Task(TreeViewNode<DepartInfo> addChild, String name, int type) {
			super();
			this.addChild = addChild;
			this.type = type;
			this.name = name;
		}

		@Override
		protected void onPreExecute() {
			dialog = new CProgressDialog(context);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected RosterPacket doInBackground(Void... params) {

			XmppManager xm = XmppManager.getInstance();
			if (xm.isConnected() && xm.isAuthenticated()) {
				XMPPConnection connection = xm.getConnection();
				RosterPacket rosterPacket = new RosterPacket();
				rosterPacket.setType(IQ.IqType.SET);
				// A Task carries either a node or members, depending on its constructor, so only
				// one of these two blocks adds content.
				if (addChild != null) {
					rosterPacket.addDepartment(changeToPacketDepart(addChild));
				}
				if (members != null) {
					// The duplicate check runs here on the background thread because it walks the
					// whole tree below rootNode.
					if (isMemmberRepeat(rootNode)) {
						rosterPacket.setMemberRepeat(true);
						// Returned before any collector is created, so nothing is sent; the
						// listener has to check the memberRepeat flag to tell this case apart.
						return rosterPacket;
					}
					rosterPacket.addUsers(changeToPacketUsers(members));
				}
				PacketCollector collector = null;
				IQ response = null;
				// Registered before sendPacket so that the reply with this packet ID cannot arrive
				// unseen.
				collector = connection.createPacketCollector(new PacketIDFilter(
						rosterPacket.getPacketID()));
				try {
					connection.sendPacket(rosterPacket);

					// This waits up to the packet reply timeout. On timeout, or when cancel(true)
					// interrupts the wait, null is returned.
					response = (IQ) collector.nextResult(SmackConfiguration
							.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (collector != null)
						collector.cancel();
				}
				if (response != null && response.getType() != IQ.IqType.ERROR) {
					return (RosterPacket) response;
				} else if (response != null && response.getType() == IQ.IqType.ERROR) {
					RosterPacket packet = new RosterPacket();
					packet.setType(IQ.IqType.ERROR);
					packet.setError(response.getError());
					return packet;
				}

			}

			// Null means there was no connected, authenticated session or no reply within the
			// timeout.
			return null;

		}

		/**
		 * Collects members depth-first: the node's own originMember list comes first, then each
		 * child's members recursively. A node with 1 member of its own and two children holding 2
		 * and 3 gives 1 + 2 + 3 = 6 entries, and a null node gives an empty list.
		 */
		private ArrayList<AdapterInviteMember> getAllMembers(
				TreeViewNode<DepartInfo> departNode) {
			ArrayList<AdapterInviteMember> members = new ArrayList<AdapterInviteMember>();
			if (departNode != null && departNode.getData() != null
					&& departNode.getData().originMember != null) {
				members.addAll(changeToInviteMember(departNode.getData().originMember));
			}
			if (departNode != null) {
				Vector<TreeViewNode<DepartInfo>> children = departNode
						.getChildren();
				if (children != null) {
					Iterator<TreeViewNode<DepartInfo>> it = children.iterator();
					while (it.hasNext()) {
						TreeViewNode<DepartInfo> temp = it.next();
						members.addAll(getAllMembers(temp));
					}
				}
			}
			return members;
		}

		private boolean isMemmberRepeat(TreeViewNode<DepartInfo> departNode) {

			// The first pass compares each pair in the batch by trimmed loginName, so " u1" and
			// "u1 " count as the same member.
			int memberCount = members.size();

			for (int i = 0; i < memberCount; i++) {
				for (int j = i + 1; j < memberCount; j++) {
					if (members.get(i).loginName.trim().equals(
							members.get(j).loginName.trim())) {
						return true;
					}
				}
			}

			ArrayList<AdapterInviteMember> allMembers = getAllMembers(departNode);

			int sAdd = members.size();
			int s = allMembers.size();

			for (int i = 0; i < sAdd; i++) {
				AdapterInviteMember tempI = members.get(i);

				for (int j = 0; j < s; j++) {

					AdapterInviteMember tempJ = allMembers.get(j);
					// The second pass checks only new members (data null). A match is a loginName
					// that, after trimming, equals an existing member's loginName (taken from
					// mobile) or email.
					if (tempI.data == null
							&& ((tempI.loginName != null
									&& tempJ.loginName != null && tempI.loginName
									.trim().equals(tempJ.loginName.trim())) || (tempJ.email != null
									&& tempI.loginName != null && tempI.loginName
									.trim().equals(tempJ.email.trim())))) {

						return true;
					}
				}
			}
			return false;
		}

		public ArrayList<AdapterInviteMember> changeToInviteMember(
				ArrayList<UserInfo> userList) {

			// Only mobile and email are copied, which is all that the duplicate check compares.
			int size = userList.size();
			ArrayList<AdapterInviteMember> inviteMemberList = new ArrayList<AdapterInviteMember>(
					size);
			for (int i = 0; i < size; i++) {
				AdapterInviteMember temp = new AdapterInviteMember();
				temp.loginName = userList.get(i).getMobile();
				temp.email = userList.get(i).getEmail();
				inviteMemberList.add(temp);
			}
			return inviteMemberList;
		}

		@Override
		protected void onPostExecute(RosterPacket result) {
			if (dialog != null) {
				dialog.dismiss();
			}
			if (onUpdateDepartListener != null) {
				onUpdateDepartListener.onUpdateRosterComplete(result);
			}

		}

		/**
		 * Cancelling skips onPostExecute, so the listener gets nothing and only the dialog is
		 * closed.
		 */
		@Override
		protected void onCancelled() {
			if (dialog != null) {
				dialog.dismiss();
			}
			super.onCancelled();
		}

		private DepartmentInfo changeToPacketDepart(
				TreeViewNode<DepartInfo> child) {
			DepartmentInfo result = new DepartmentInfo();

			// a newly added department has no id yet
			if (type == DepartmentTreeEditAdapter.STATUS_ADD) {
				result.setDepartId(0);
			} else {
				result.setDepartId(Integer.valueOf(child.getOid()));
			}
			// A delete sends the node's own id with isDel set to 1.
			if (type == DepartmentTreeEditAdapter.STATUS_DELETE) {
				result.setIsDel(1);
			}
			// The node must have a parent, whose oid becomes parentId for add, edit and delete
			// alike.
			result.setParentId(Integer.valueOf(child.getParent().getOid()));
			result.setDepartName(name);
			return result;

		}

		/**
		 * New members (data null) are sent with userId 0, their login as mobile or email, and a
		 * single sector entry for their roleId in departId. Existing members send their stored
		 * UserInfo unchanged.
		 */
		private ArrayList<UserInfo> changeToPacketUsers(
				ArrayList<AdapterInviteMember> members) {
			ArrayList<UserInfo> userList = new ArrayList<UserInfo>();
			for (AdapterInviteMember adapterInviteMember : members) {
				UserInfo userInfo = new UserInfo();
				if (adapterInviteMember.data == null) {
					userInfo.setUserId(0);
					userInfo.setUserName(adapterInviteMember.userName);
					// checkPhone decides whether the login goes into the mobile or the email
					// field, and in either case the login also becomes userName.
					if (InviteEditMemberAdapter
							.checkPhone(adapterInviteMember.loginName)) {

						userInfo.userName = adapterInviteMember.loginName;
						userInfo.setMobile(adapterInviteMember.loginName);
					} else {
						userInfo.userName = adapterInviteMember.loginName;
						userInfo.setEmail(adapterInviteMember.loginName);
					}

					UserSectorInfo sectorInfo = new UserSectorInfo(
							adapterInviteMember.roleId, departId, true);
					List<UserSectorInfo> sectorList = new ArrayList<UserSectorInfo>();
					sectorList.add(sectorInfo);
					userInfo.setSectors(sectorList);
				} else {
					userInfo = adapterInviteMember.data;
				}
				userList.add(userInfo);
			}
			return userList;

		}
	}

	public interface OnUpdateRosterListener {

		void onUpdateRosterComplete(RosterPacket result);
	}

}
