/*
 * Requests a department list from the server for an optional root id and rebuilds it into a sorted
 * tree of TreeViewNode objects for DepartmentTreeSelectAdapter, which is delivered to
 * OnGetDepartListener on the UI thread. doInBackground sends a GET RegDepartPacket and waits for
 * the matching reply. changeToAdapterData then turns the flat list into nodes with
 * createDepartNode, links each node to its children by parent id, and orders siblings with
 * DepartTreeSelectComparator. The listener receives null when offline, on timeout or error, or
 * when the reply holds no usable list or no top-level department.
 */
package com.cms.activity.utils.registtask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.SparseArray;

import com.cms.activity.R;
import com.cms.adapter.DepartmentTreeSelectAdapter;
import com.cms.adapter.TreeViewNode;
import com.cms.base.widget.CProgressDialog;
import com.cms.common.ThreadUtils;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.RegDepartPacket;
import com.cms.xmpp.packet.model.RegDepartInfo;
import com.cms.xmpp.packet.model.RegDepartsInfo;
import com.cms.xmpp.packet.model.RegInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class GetDepartask {

	private OnGetDepartListener onGetDepartListener;
	private Context context;
	private Task task;
	private static final int ICON_CHILD = R.drawable.abc_organization_child;
	/**
	 * Zero is passed for the two extra icon slots of each TreeViewNode.
	 */
	private static final int FOICON = 0;
	private static final int EXICON = 0;
	private static final int ICON_ROOT = R.drawable.abc_organization_root;

	public GetDepartask(Context context, OnGetDepartListener listener) {
		this.context = context;
		this.onGetDepartListener = listener;
	}

	public void execute(String rootId) {
		task = new Task(rootId);
		task.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}

	public void cancleTask() {
		if (task != null) {
			task.cancel(true);
		}
	}

	public interface OnGetDepartListener {
		void onGetDepartComplete(TreeViewNode<DepartmentTreeSelectAdapter.DepartInfo> rootNode);
	}

	class Task extends AsyncTask<Void, Void, TreeViewNode<DepartmentTreeSelectAdapter.DepartInfo>> {

		private PacketCollector collector = null;
		private CProgressDialog dialog;
		private String rootId;
		private DepartTreeSelectComparator comparator = new DepartTreeSelectComparator();

		public Task(String rootId) {
			this.rootId = rootId;
		}

		@Override
		protected void onPreExecute() {
			dialog = new CProgressDialog(context);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected TreeViewNode<DepartmentTreeSelectAdapter.DepartInfo> doInBackground(Void... params) {
			XmppManager xmppManager = XmppManager.getInstance();
			if (!xmppManager.isConnected() || !xmppManager.isAuthenticated()) {
				return null;
			}
			XMPPConnection connection = xmppManager.getConnection();
			IQ iq = null;
			collector = null;

			RegDepartPacket regDepartPacket = new RegDepartPacket();
			// With a null rootId the request goes out without a root id; otherwise rootId must
			// parse as an integer.
			if (rootId != null) {
				regDepartPacket.setRootId(Integer.valueOf(rootId));
			}
			regDepartPacket.setType(IQ.IqType.GET);

			try {
				collector = connection.createPacketCollector(new PacketIDFilter(regDepartPacket.getPacketID()));
				connection.sendPacket(regDepartPacket);

				iq = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (collector != null) {
					collector.cancel();
				}
			}

			if (iq != null && iq.getType() != IQ.IqType.ERROR) {

				RegDepartPacket regDepartPacketResult = (RegDepartPacket) iq;
				return changeToAdapterData(regDepartPacketResult);
			}

			return null;
		}

		@Override
		protected void onPostExecute(TreeViewNode<DepartmentTreeSelectAdapter.DepartInfo> result) {
			if (dialog != null) {
				dialog.dismiss();
			}

			if (onGetDepartListener != null) {
				onGetDepartListener.onGetDepartComplete(result);
			}
		}

		@Override
		protected void onCancelled() {
			if (dialog != null) {
				dialog.dismiss();
			}
			super.onCancelled();
		}
		
		private TreeViewNode<DepartmentTreeSelectAdapter.DepartInfo> changeToAdapterData(RegDepartPacket packet) {
			
			if (packet == null) {
				return null;
			}
			
			List<RegInfo> infoList = packet.getItems();
			// Only the first item is read, and it must be a RegDepartsInfo that carries the flat
			// department list.
			if (infoList == null || infoList.size() == 0
					|| !(infoList.get(0) instanceof RegDepartsInfo)) {
				return null;
			}

			RegDepartsInfo info = (RegDepartsInfo) infoList.get(0);
			ArrayList<RegDepartInfo> departList = info.getInfoList();
			if(departList == null){
				return null;
			}
			
			TreeViewNode<DepartmentTreeSelectAdapter.DepartInfo> rootNode = null;
			// departsMap groups nodes by parent id, and outNodeList indexes them by their own id.
			// If a departId repeats, the later node replaces the earlier one in outNodeList.
			SparseArray<List<TreeViewNode<DepartmentTreeSelectAdapter.DepartInfo>>> departsMap = new SparseArray<List<TreeViewNode<DepartmentTreeSelectAdapter.DepartInfo>>>();
			SparseArray<TreeViewNode<DepartmentTreeSelectAdapter.DepartInfo>> outNodeList = new SparseArray<TreeViewNode<DepartmentTreeSelectAdapter.DepartInfo>>();
			
			for (RegDepartInfo sinfo : departList) {
				TreeViewNode<DepartmentTreeSelectAdapter.DepartInfo> node = createDepartNode(sinfo);
				int parentId = sinfo.getParentId();
				int departId = sinfo.getDepartId();

				if(node == null){
					continue;
				}
				
				// Entries with a negative parent id are left out of the tree entirely.
				if(parentId < 0){
					continue;
				}
			
				// The first entry with parent id 0 becomes the returned root. If no entry has
				// parent 0, the result is null even though nodes were built.
				if(rootNode == null && parentId == 0){
					rootNode = node;
				}
				
				if (departsMap.indexOfKey(parentId) < 0) {
					departsMap.put(parentId, new LinkedList<TreeViewNode<DepartmentTreeSelectAdapter.DepartInfo>>());
				}
				
				departsMap.get(parentId).add(node);
				outNodeList.put(departId, node);
			}

			// In this second pass each node adopts the group keyed by its own id and then sorts
			// it; nodes whose parent id matches no entry stay detached. Example: entries 1 (parent
			// 0), 2 (parent 1) and 3 (parent 1) give root 1 with children 2 and 3.
			int count = outNodeList.size();
			for (int i = 0; i < count; i++) {
				TreeViewNode<DepartmentTreeSelectAdapter.DepartInfo> node = outNodeList.valueAt(i);
				DepartmentTreeSelectAdapter.DepartInfo data = node.getData();
				if (departsMap.indexOfKey(data.departId) >= 0) {
					List<TreeViewNode<DepartmentTreeSelectAdapter.DepartInfo>> children = departsMap.get(data.departId);
					node.addAllChildNode(children);
					Collections.sort(node.getChildren(), comparator);
				}
			}
			

			return rootNode;
		}
		
		private TreeViewNode<DepartmentTreeSelectAdapter.DepartInfo> createDepartNode(RegDepartInfo info) {
			int imgId = ICON_CHILD;
			// Parent ids of 0 or below get the root icon; only 0 reaches the tree, since negative
			// parent ids are skipped.
			if (info.getParentId() <= 0) {
				imgId = ICON_ROOT;
			}
			TreeViewNode<DepartmentTreeSelectAdapter.DepartInfo> node = new TreeViewNode<DepartmentTreeSelectAdapter.DepartInfo>("" + info.getDepartId(),
					info.getDepartName(), imgId, FOICON, EXICON);
			DepartmentTreeSelectAdapter.DepartInfo addapterInfo = new DepartmentTreeSelectAdapter.DepartInfo();

			addapterInfo.departId = info.getDepartId();
			addapterInfo.departName = info.getDepartName();
			addapterInfo.sort = info.getSort();
			node.setData(addapterInfo);

			return node;
		}
		
		/**
		 * Returns 0 only when both sort and departId match. Example: children with sort 5, 5, 2
		 * and departIds 9, 3, 1 come out in the order 3, 9, 1.
		 */
		private class DepartTreeSelectComparator implements Comparator<TreeViewNode<DepartmentTreeSelectAdapter.DepartInfo>>{
			@Override
			public int compare(TreeViewNode<DepartmentTreeSelectAdapter.DepartInfo> lnode,
					TreeViewNode<DepartmentTreeSelectAdapter.DepartInfo> rnode) {
				DepartmentTreeSelectAdapter.DepartInfo ldata = lnode.getData();
				DepartmentTreeSelectAdapter.DepartInfo rdata = rnode.getData();

				// Higher sort first; equal sort ordered by ascending departId
				return (ldata.sort < rdata.sort || (ldata.sort == rdata.sort && ldata.departId > rdata.departId)) ? 1 : ((ldata.sort == rdata.sort && ldata.departId == rdata.departId) ? 0 : -1);
			}
			
		}

	}
}
