/*
 * Loads every department from the local database on a background thread and links them into a tree
 * of TreeViewNode objects, with each node's children sorted by the comparator. The root is passed
 * to the listener on the UI thread. execute starts an inner AsyncTask, which shows a progress
 * dialog before the work and dismisses it when the work finishes or is cancelled. The tree is
 * built in two passes: nodes are first bucketed by parent id and indexed by department id, then
 * each bucket is attached to its owner and sorted. The result is null when the table is empty or
 * when no department has parent id 0.
 */
package com.cms.activity.utils.registtask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.SparseArray;

import com.cms.activity.R;
import com.cms.adapter.DepartmentTreeSelectAdapter.DepartInfo;
import com.cms.adapter.TreeViewNode;
import com.cms.base.widget.CProgressDialog;
import com.cms.common.ThreadUtils;
import com.cms.db.DBHelper;
import com.cms.db.IDepartmentProvider;
import com.cms.db.model.DepartmentInfoImpl;
import com.cms.xmpp.packet.model.RegDepartInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;

public class GetLocalDepartask//获取本地部门列表任务
{
	private Context context;
	
	//获取本地部门监听
	private OnGetLocalDepartListener onGetLocalDepartListener;
	
	private static final int ICON_ROOT = R.drawable.abc_organization_root;
	private static final int ICON_CHILD = R.drawable.abc_organization_child;
	private static final int FOICON = 0;
	private static final int EXICON = 0;
	
	/**
	 * Replaced on each execute, so cancleTask stops only the latest run.
	 */
	private Task task;
	
	public GetLocalDepartask(Context context,OnGetLocalDepartListener onGetLocalDepartListener)
	{
		this.context = context;
		this.onGetLocalDepartListener = onGetLocalDepartListener;	
	}
	public void execute()
	{
		task = new Task();
		// The shared pool lets this run alongside other AsyncTasks instead of waiting on the
		// serial default.
		task.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}

	public void cancleTask()
	{
		if (task != null)
		{
			// cancel(true) interrupts the worker and leads to onCancelled, so the listener is not
			// called.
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
				// May pass null when no root was found.
				onGetLocalDepartListener.onGetLocalDepartComplete(result);
			}
		}
		
		@Override
		protected void onCancelled()
		{
			if(dialog != null)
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
			// An empty or missing department table returns null before any tree work.
			if(departList == null || departList.size() == 0)
			{
				return null;
			}
			
			if(departList == null)
			{
				return null;
			}
			
			TreeViewNode<DepartInfo> root = null;
			SparseArray<List<TreeViewNode<DepartInfo>>> departsMap = new SparseArray<List<TreeViewNode<DepartInfo>>>();
			SparseArray<TreeViewNode<DepartInfo>> outNodeList = new SparseArray<TreeViewNode<DepartInfo>>();
		
		
			for(RegDepartInfo item : departList)
			{
				TreeViewNode<DepartInfo> node = createDepartNode(item);
				int parentId = item.getParentId();
				int departId = item.getDepartId();

				// Departments with a negative parent id are dropped from both maps.
				if(node == null || parentId < 0)
				{
					continue;
				}

				// The first department with parent id 0 becomes root; any later top-level ones are
				// bucketed under key 0 and stay detached unless a department has id 0.
				if(root == null && parentId == 0)
				{	
					root = node;
				}
				if(departsMap.indexOfKey(parentId) < 0)
				{
					departsMap.put(parentId, new LinkedList<TreeViewNode<DepartInfo>>());
				}
				departsMap.get(parentId).add(node);
				// A repeated department id overwrites the earlier node here while both remain in
				// their parent's bucket.
				outNodeList.put(departId, node);
			}

			//map赋值
			int size = outNodeList.size();
			for(int i = 0; i < size; i ++)
			{
				TreeViewNode<DepartInfo> node = outNodeList.valueAt(i);
				DepartInfo info = node.getData();
				if(departsMap.indexOfKey(info.departId) >= 0)
				{
					List<TreeViewNode<DepartInfo>> children = departsMap.get(info.departId);	
					node.addAllChildNode(children);
					// Example: children B(sort 1, id 7), C(sort 3, id 8), D(sort 3, id 4) are
					// sorted to D, C, B, because higher sort comes first and ties go to the lower
					// id.
					Collections.sort(node.getChildren(), comparator);
				}
			}
			return root;
		}
		
		private TreeViewNode<DepartInfo> createDepartNode(RegDepartInfo depart)
		{
			
			// A parent id of 0 or below selects the root icon; otherwise the child icon is used.
			int icon = depart.getParentId() > 0 ? ICON_CHILD : ICON_ROOT;
			TreeViewNode<DepartInfo> itemInfo = new TreeViewNode<DepartInfo>(depart.getDepartId() + "", 
					depart.getDepartName(), icon, FOICON, EXICON);
			DepartInfo info = new DepartInfo();
			info.departId = depart.getDepartId();
			info.departName = depart.getDepartName();
			info.sort = depart.getSort();
			// No expanded state is set here, so each node keeps whatever TreeViewNode sets by
			// default.
			itemInfo.setData(info);

			return itemInfo;
		}

		private List<RegDepartInfo> changeData(List<DepartmentInfoImpl> dbInfoList)
		{
			// Stays null when the input is null, which the caller reads as no departments.
			List<RegDepartInfo> list = null;
			if(dbInfoList != null)
			{
				int size = dbInfoList.size();
				list = new ArrayList<RegDepartInfo>(size);
				for(int i = 0; i < size; i++)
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
		
		private class DepartTreeSelectComparator implements Comparator<TreeViewNode<DepartInfo>>
		{
			@Override
			public int compare(TreeViewNode<DepartInfo> l, TreeViewNode<DepartInfo> r)
			{
				DepartInfo ld = l.getData();
				DepartInfo rd = r.getData();
				
				int sign;
				// Returning 1 when the left sort is smaller places it after the right, giving
				// descending sort order.
				if(ld.sort < rd.sort)
				{
					sign = 1;
				}
				else if(ld.sort > rd.sort)
				{
					sign = -1;
				}
				else
				{
					if(ld.departId < rd.departId)
					{
						sign = -1;
					}
					else if(ld.departId > rd.departId)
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
		 * Runs on the UI thread after a run that was not cancelled, and data may be null.
		 */
		void onGetLocalDepartComplete(TreeViewNode<DepartInfo> data);
	}
}
