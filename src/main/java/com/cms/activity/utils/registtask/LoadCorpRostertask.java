/*
 * Loads one level of the company department tree from the HTTP API and turns it into sorted
 * TreeViewNode children. execute picks the parent id from the selected node, and loadDepartmenets
 * sends a tagged GET while a progress dialog shows. On success the JSON "Data" array goes to
 * LoadRosterRunnable on a dedicated executor. That task builds and sorts nodes, then either adopts
 * a top-level node as the new root and selection or replaces the selected node's children. In both
 * outcomes OnLoadRosterListener is called and mIsLoading and the dialog are reset; on a network
 * error the listener gets a null roster node.
 */
package com.cms.activity.utils.registtask;

import android.content.Context;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.cms.activity.R;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.adapter.TreeViewNode;
import com.cms.adapter.bean.DepartInfo;
import com.cms.base.widget.CProgressDialog;
import com.cms.bean.OrgTreeBean;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.ThreadUtils;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * 企业花名册 异步加载
 * 
 * 
 */
public class LoadCorpRostertask
{
	/**
	 * Node whose children are being loaded; it is replaced by the root node when the response
	 * contains one, and it goes back to the listener as the second argument.
	 */
	private TreeViewNode<DepartInfo> mCurrentSelectedDepart;
	private boolean mIsLoading;
	private TreeViewNode<DepartInfo> mRoot;
	private OnLoadRosterListener onCreateDepartListener;
	private Context context;
	private CProgressDialog dialog;

	public LoadCorpRostertask(Context context)
	{
		this.context = context;

	}

	public void setOnLoadRosterListener(OnLoadRosterListener onCreateDepartListener)
	{
		this.onCreateDepartListener = onCreateDepartListener;
	}

	/**
	 * A null selection loads the top level with parent id 0; otherwise the selected node's
	 * departId is sent as parentId.
	 */
	public void execute(TreeViewNode<DepartInfo> checkedDepart)
	{
		mCurrentSelectedDepart = checkedDepart;
		int parentDepartId = 0;
		if (checkedDepart != null)
		{
			parentDepartId = checkedDepart.getData().departId;
		}
		loadDepartmenets(parentDepartId);
	}

	/**
	 * Kept so cancleTask can cancel the request by TAG; it is replaced on every load.
	 */
	NetManager netManager;
	private String url = "/api/users/GetDepartsResults";
	private String TAG = "loadDepartmenets";

	public void cancleTask()
	{
		if (netManager != null)
		{
			netManager.cancel(TAG);
		}
	}

	private void loadDepartmenets(int parentDepartId)
	{
		mIsLoading = true;
		dialog = new CProgressDialog(context);
		dialog.show();
		HashMap<String, String> hm = new HashMap<>();
		// Both values are sent as strings, and type is fixed at 1.
		hm.put("parentId", parentDepartId + "");
		hm.put("type", "1");
		netManager = new NetManager(context);

		netManager.get(TAG, url, hm, new StringCallback()
		{

			@Override
			public void onSuccess(Response<String> response)
			{

				// Only the "Data" array of the response is used; if it is null the background task
				// builds nothing, but the listener still fires.
				NetManager.JSONResult result = new NetManager.JSONResult(response.body());
				JSONArray jas = result.getJSONArrayData("Data");
				LoadRosterRunnable loadRosterRunnable = new LoadRosterRunnable(jas);
				loadRosterRunnable.executeOnExecutor(ThreadUtils.LOADROSTER_EXECUTOR);
			}

			@Override
			public void onError(Response<String> response)
			{
				super.onError(response);
				if (dialog != null)
					dialog.dismiss();
				mIsLoading = false;
				if (onCreateDepartListener != null)
				{
					// The error path reports a null roster node with the unchanged selection, so
					// listeners must accept null.
					onCreateDepartListener.onLoadRosterComplete(null, mCurrentSelectedDepart);
				}
			}
		});

	}

	public interface OnLoadRosterListener
	{
		void onLoadRosterComplete(TreeViewNode<DepartInfo> rosterNode, TreeViewNode<DepartInfo> selectedDepart);
	}

	/**
	 * Orders nodes by sort ascending, then departId ascending, and returns 0 only when both match.
	 * Example: both sort values are 2, with ids 7 and 4; the result is 1, so id 4 comes first.
	 */
	public static class DepartTreeComparator implements Comparator<TreeViewNode<DepartInfo>>
	{

		@Override
		public int compare(TreeViewNode<DepartInfo> l, TreeViewNode<DepartInfo> r)
		{
			// Starts at 1 so that every case where the left node is greater falls through
			// unchanged.
			int result = 1;

			DepartInfo ld = l.getData();
			DepartInfo rd = r.getData();

			if (ld.sort <= rd.sort)
			{
				if (ld.sort < rd.sort)
				{
					result = -1;
				}
				else if (ld.departId < rd.departId)
				{
					result = -1;
				}
				else if (ld.departId <= rd.departId)
				{
					result = 0;
				}
			}

			return result;
		}

	}

	/**
	 * Changes which node receives the children when a pending load completes without a root node.
	 */
	public void setParentDepartId(TreeViewNode<DepartInfo> checkedDepart)
	{
		mCurrentSelectedDepart = checkedDepart;
	}

	/**
	 * Converts the JSON array into nodes off the main thread; onPostExecute then runs on the main
	 * thread.
	 */
	private class LoadRosterRunnable extends AsyncTask<Boolean, Void, TreeViewNode<DepartInfo>>
	{

		private static final int FOICON = 0;
		private static final int ICON_CHILD = R.drawable.abc_organization_child;
		private static final int ICON_ROOT = R.drawable.abc_organization_root;
		private static final int EXICON = 0;
		private final DepartTreeComparator departComparator;
		/**
		 * Refilled on each run and sorted; it holds every node with a non-negative parent id.
		 */
		List<TreeViewNode<DepartInfo>> childNodeList = new ArrayList<TreeViewNode<DepartInfo>>();
		private JSONArray departsJas;

		public LoadRosterRunnable(JSONArray departsJas)
		{

			super();
			this.departsJas = departsJas;

			departComparator = new DepartTreeComparator();
		}

		@Override
		protected TreeViewNode<DepartInfo> doInBackground(Boolean... params)
		{
			if (departsJas != null)
			{
				// Serializes the array and parses it again to get typed OrgTreeBean objects.
				List<OrgTreeBean> rs = JSON.parseArray(JSON.toJSONString(departsJas), OrgTreeBean.class);

				childNodeList.clear();

				TreeViewNode<DepartInfo> rootNode = processDeparts(rs, childNodeList);

				// A node with parent id 0 means the top level was loaded, so it becomes both root
				// and selection. Otherwise the sorted list replaces the current node's children.
				if (rootNode != null)
				{
					mCurrentSelectedDepart = rootNode;
					mRoot = rootNode;
				}
				else if (mCurrentSelectedDepart != null)
				{
					mCurrentSelectedDepart.clearChildren();
					mCurrentSelectedDepart.addAllChildNode(childNodeList);
				}

			}

			// Always null; the built tree reaches the listener through mCurrentSelectedDepart.
			return null;
		}

		/**
		 * 处理部门树
		 * 
		 * @param departs 平级部门链表
		 */
		private <T> TreeViewNode<DepartInfo> processDeparts(List<T> departs, List<TreeViewNode<DepartInfo>> outNodeList)
		{
			TreeViewNode<DepartInfo> rootNode = null;

			for (T item : departs)
			{
				TreeViewNode<DepartInfo> node = null;
				// -1 marks items that are not OrgTreeBean, so the check below skips them.
				int parentId = -1;

				if (item instanceof OrgTreeBean)
				{
					OrgTreeBean depart = (OrgTreeBean) item;
					node = createDepartNode(depart);
					parentId = depart.getPid();
				}

				if (node != null && parentId >= 0)
				{
					// 当前为root
					if (rootNode == null && parentId == 0)
					{
						rootNode = node;
					}

					outNodeList.add(node);
				}
			}

			Collections.sort(outNodeList, departComparator);

			return rootNode;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

		}

		@Override
		protected void onCancelled()
		{
			if (dialog != null)
				dialog.dismiss();
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(TreeViewNode<DepartInfo> result)
		{
			super.onPostExecute(result);
			if (dialog != null)
				dialog.dismiss();
			if (onCreateDepartListener != null)
			{
				onCreateDepartListener.onLoadRosterComplete(result, mCurrentSelectedDepart);
			}

			// Cleared after the callback, so isLoading still reports true inside
			// onLoadRosterComplete.
			mIsLoading = false;
		}

		/**
		 * 创建部门节点
		 */
		private TreeViewNode<DepartInfo> createDepartNode(OrgTreeBean depart)
		{
			int icon = ICON_CHILD;

			String departName = null;

			// A parent id of 0 or below marks a top-level node. It gets the root icon and the
			// company's small name as departName, while the tree node title keeps the server name.
			if (depart.getPid() <= 0)
			{
				icon = ICON_ROOT;
				departName = new SharedPreferencesUtils(context).getCompanyInfo(context).getSmallname();
			}

			TreeViewNode<DepartInfo> itemInfo = new TreeViewNode<DepartInfo>(depart.getId() + "", depart.getName(), icon, EXICON, FOICON);

			DepartInfo info = new DepartInfo();
			info.departId = depart.getId();
			info.departName = departName != null ? departName : depart.getName();
			info.enterpriseid = depart.getEnterpriseid();
			info.industrytext = depart.getIndustrytext();
			info.parentid = depart.getPid();
			info.logo = depart.getLogo();
			info.sort = depart.getSort();
			info.childNodeTotalCount = depart.getChild();

			itemInfo.setData(info);

			return itemInfo;
		}

	}

	public boolean isLoading()
	{
		return mIsLoading;
	}
}
