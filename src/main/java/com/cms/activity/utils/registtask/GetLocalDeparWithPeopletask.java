/*
 * Builds a department tree from the local database on a background thread and attaches each user
 * to the node of their main-sector department. It then hands the root node to a listener on the UI
 * thread. execute starts an inner AsyncTask, which shows a progress dialog before the work and
 * dismisses it on completion or cancellation. The tree is built in two passes: first each node is
 * bucketed by parent id and indexed by department id, then each bucket is attached to the node
 * whose id matches. The listener receives null when there are no departments or when no department
 * has parent id 0.
 */
package com.cms.activity.utils.registtask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.SparseArray;

import com.cms.activity.R;
import com.cms.adapter.TreeViewNode;
import com.cms.adapter.bean.DepartInfo;
import com.cms.base.widget.CProgressDialog;
import com.cms.common.ThreadUtils;
import com.cms.db.DBHelper;
import com.cms.db.IDepartmentProvider;
import com.cms.db.IRoleProvider;
import com.cms.db.IUserProvider;
import com.cms.db.IUserSectorProvider;
import com.cms.db.model.DepartmentInfoImpl;
import com.cms.db.model.RoleInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.model.UserSectorInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.RegDepartInfo;
import com.cms.xmpp.packet.model.UserInfo;
import com.cms.xmpp.packet.model.UserSectorInfo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;

public class GetLocalDeparWithPeopletask
{
	private Context context;


	private OnGetLocalDepartListener onGetLocalDepartListener;

	private static final int ICON_ROOT = R.drawable.abc_organization_root;
	private static final int ICON_CHILD = R.drawable.abc_organization_child;
	private static final int FOICON = 0;
	private static final int EXICON = 0;
	/**
	 * Read by createDepartNode inside doInBackground, so setExpand only affects a run if it is
	 * called before execute.
	 */
	private boolean isExpanded = false;

	private Task task;

	public GetLocalDeparWithPeopletask(Context context, OnGetLocalDepartListener onGetLocalDepartListener)
	{
		this.context = context;
		this.onGetLocalDepartListener = onGetLocalDepartListener;
	}

	public void execute()
	{
		// Each call replaces task, so cancleTask reaches only the most recently started run.
		task = new Task();
		// Uses the shared pool rather than the default serial executor, so this load does not
		// queue behind other AsyncTasks.
		task.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}
	
	public void setExpand(boolean isExpand)
	{
		this.isExpanded = isExpand;
	}
	
	public void cancleTask()
	{
		if (task != null)
		{
			// With cancel(true) the worker is interrupted, onCancelled dismisses the dialog, and
			// onPostExecute is skipped, so the listener is not told.
			task.cancel(true);
		}
	}
	

	class Task extends AsyncTask<Void, Void, TreeViewNode<DepartInfo>>
	{
		private CProgressDialog dialog;

		private PacketCollector collector = null;
		private DepartTreeSelectComparator comparator = new DepartTreeSelectComparator();

		@Override
		protected void onPreExecute()
		{
			dialog = new CProgressDialog(context);
			dialog.show();
			super.onPreExecute();

		}

		@Override
		protected TreeViewNode<DepartInfo> doInBackground(Void... arg0)
		{
			TreeViewNode<DepartInfo> resultNode = changeToAdapterData();
			return resultNode;
		}

		@Override
		protected void onPostExecute(TreeViewNode<DepartInfo> result)
		{
			if (dialog != null)
			{
				dialog.dismiss();
			}
			
			if(onGetLocalDepartListener != null)
			{
				// result may be null, so the listener has to handle the no-root case.
				onGetLocalDepartListener.onGetLocalDepartComplete(result);
			}
		}

		@Override
		protected void onCancelled()
		{
			if (dialog != null)
			{
				dialog.dismiss();
			}
			super.onCancelled();
		}

		private TreeViewNode<DepartInfo> changeToAdapterData()
		{
			IDepartmentProvider departProvider = DBHelper.getInstance().getProvider(IDepartmentProvider.class);
			List<DepartmentInfoImpl> departsDB = departProvider.getDepartmentAll().getList();
			List<RegDepartInfo> departList = changeData(departsDB);
			// If the department table is empty, the loop below is never reached and the caller
			// gets null.
			if (departList == null || departList.size() == 0)
			{
				return null;
			}

			if (departList == null)
			{
				return null;
			}

			TreeViewNode<DepartInfo> root = null;
			SparseArray<List<TreeViewNode<DepartInfo>>> departsMap = new SparseArray<List<TreeViewNode<DepartInfo>>>();
			SparseArray<TreeViewNode<DepartInfo>> outNodeList = new SparseArray<TreeViewNode<DepartInfo>>();

			for (RegDepartInfo item : departList)
			{
				TreeViewNode<DepartInfo> node = createDepartNode(item);
				int parentId = item.getParentId();
				int departId = item.getDepartId();

				// Entries with a negative parent id are left out of both maps, so they never
				// appear in the tree.
				if (node == null || parentId < 0)
				{
					continue;
				}

				// Only the first entry with parent id 0 becomes root; later top-level entries are
				// still bucketed under key 0 but hang from nothing unless some department has id
				// 0.
				if (root == null && parentId == 0)
				{
					root = node;
				}
				// Example: A(id 5, parent 0), B(id 7, parent 5), C(id 8, parent 5) give departsMap
				// {0:[A], 5:[B,C]} and outNodeList {5:A, 7:B, 8:C}.
				if (departsMap.indexOfKey(parentId) < 0)
				{
					departsMap.put(parentId, new LinkedList<TreeViewNode<DepartInfo>>());
				}
				departsMap.get(parentId).add(node);
				// If a department id repeats, the later node replaces the earlier one here, but
				// both stay in their parent's bucket.
				outNodeList.put(departId, node);
			}

			// map赋值
			int size = outNodeList.size();
			for (int i = 0; i < size; i++)
			{
				// Second pass: in the example, A receives [B,C] in database order, while B and C
				// have no bucket and stay leaves.
				TreeViewNode<DepartInfo> node = outNodeList.valueAt(i);
				DepartInfo info = node.getData();
				if (departsMap.indexOfKey(info.departId) >= 0)
				{
					List<TreeViewNode<DepartInfo>> children = departsMap.get(info.departId);
					node.addAllChildNode(children);
				}
			}

			IUserSectorProvider userSectorProvider = DBHelper.getInstance().getProvider(IUserSectorProvider.class);
			List<UserSectorInfoImpl> userSectors = userSectorProvider.getMainSectors(0).getList();
			SparseArray<UserSectorInfoImpl> mapUserSectors = new SparseArray<UserSectorInfoImpl>();
			for (UserSectorInfoImpl sector : userSectors)
			{
				// Only the first sector row per user id is kept, so any later main-sector rows for
				// the same user are ignored.
				if (mapUserSectors.indexOfKey(sector.getUserId()) < 0)
				{
					mapUserSectors.put(sector.getUserId(), sector);
				}
			}

			IRoleProvider roleProvider = DBHelper.getInstance().getProvider(IRoleProvider.class);
			List<RoleInfoImpl> roles = roleProvider.getAllRoles().getList();
			SparseArray<RoleInfoImpl> mapRoles = new SparseArray<RoleInfoImpl>();
			for (RoleInfoImpl role : roles)
			{
				if (mapRoles.indexOfKey(role.getRoleId()) < 0)
				{
					mapRoles.put(role.getRoleId(), role);
				}
			}

			List<UserInfo> mPersons = new ArrayList<UserInfo>();
			IUserProvider userProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
			List<UserInfoImpl> users = userProvider.getUsers(true, false).getList();

			int id = XmppManager.getInstance().getUserId();
			// 当前用户id不是1的时候，从列表中删掉id为1的用户
			if (id != 1)
			{
				UserInfoImpl tu = null;
				for (UserInfoImpl u : users)
				{
					if (u.getUserId() == 1)
					{
						tu = u;
						break;
					}
				}
				users.remove(tu);
			}

			for (UserInfoImpl user : users)
			{
				UserInfo person = new UserInfo();
				// Users without a kept sector get no sectors and are attached to no department
				// node.
				if (mapUserSectors.indexOfKey(user.getUserId()) >= 0)
				{
					UserSectorInfoImpl sector = mapUserSectors.get(user.getUserId());
					UserSectorInfo sectorInfo = new UserSectorInfo(sector.getRoleId(), sector.getDepartId(), sector.isMain());
					person.getSectors().add(sectorInfo);
					// 给Adapter中Node加入用户
					if (outNodeList.indexOfKey(sectorInfo.getDepartId()) >= 0)
					{
						// The same person object is added before its fields are set, so the
						// setters below are still seen through the node's originMember.
						outNodeList.get(sectorInfo.getDepartId()).getData().originMember.add(person);
					}
					if (mapRoles.indexOfKey(sector.getRoleId()) >= 0)
					{
						RoleInfoImpl role = mapRoles.get(sectorInfo.getRoleId());
						// The role name is filled only when the role id exists in the role table.
						sectorInfo.setRoleName(role.getRoleName());
					}
				}
				person.setSort(user.getSort());
				person.setUserName(user.getUserName());
				person.setUserId(user.getUserId());
				person.setTelephone(user.getTelephone());
				person.setMobile(user.getMobile());
				person.setSex(user.getSex());
				person.setEmail(user.getEmail());

				mPersons.add(person);
			}
			// Users are reachable only through each node's originMember; the method returns just
			// the root.
			return root;
		}

		

		private TreeViewNode<DepartInfo> createDepartNode(RegDepartInfo depart)
		{

			// Departments with parent id 0 or below get the root icon, and all others get the
			// child icon.
			int icon = depart.getParentId() > 0 ? ICON_CHILD : ICON_ROOT;
			TreeViewNode<DepartInfo> itemInfo = new TreeViewNode<DepartInfo>(depart.getDepartId() + "", depart.getDepartName(), icon, FOICON, EXICON);
			DepartInfo info = new DepartInfo();
			info.departId = depart.getDepartId();
			info.departName = depart.getDepartName();
			info.sort = depart.getSort();
			itemInfo.setExpanded(isExpanded);
			itemInfo.setData(info);

			return itemInfo;
		}

		/**
		 * A null input gives a null list, which changeToAdapterData treats the same as an empty
		 * table.
		 */
		private List<RegDepartInfo> changeData(List<DepartmentInfoImpl> dbInfoList)
		{
			List<RegDepartInfo> list = null;
			if (dbInfoList != null)
			{
				int size = dbInfoList.size();
				list = new ArrayList<RegDepartInfo>(size);
				for (int i = 0; i < size; i++)
				{
					DepartmentInfoImpl dbInfo = dbInfoList.get(i);
					RegDepartInfo info = new RegDepartInfo();
					info.setDepartId(dbInfo.getDepartId());
					info.setDepartName(dbInfo.getDepartName());
					info.setParentId(dbInfo.getParentId());
					info.setSort(dbInfo.getSort());
					list.add(info);
				}
			}
			return list;
		}

		/**
		 * Orders nodes by sort descending and breaks ties by departId ascending; for example, sort
		 * 3 comes before sort 1, and with equal sort, id 4 comes before id 8.
		 */
		private class DepartTreeSelectComparator implements Comparator<TreeViewNode<DepartInfo>>
		{
			@Override
			public int compare(TreeViewNode<DepartInfo> l, TreeViewNode<DepartInfo> r)
			{
				DepartInfo ld = l.getData();
				DepartInfo rd = r.getData();

				int sign;
				if (ld.sort < rd.sort)
				{
					sign = 1;
				}
				else if (ld.sort > rd.sort)
				{
					sign = -1;
				}
				else
				{
					if (ld.departId < rd.departId)
					{
						sign = -1;
					}
					else if (ld.departId > rd.departId)
					{
						sign = 1;
					}
					else
					{
						sign = 0;
					}
				}
				return sign;
			}

		}
	}
	

	/**
	 * 获取到本地部门的时候的回调
	 */
	public interface OnGetLocalDepartListener
	{
		/**
		 * Called on the UI thread from onPostExecute, never after the task is cancelled.
		 */
		void onGetLocalDepartComplete(TreeViewNode<DepartInfo> data);
	}

}
