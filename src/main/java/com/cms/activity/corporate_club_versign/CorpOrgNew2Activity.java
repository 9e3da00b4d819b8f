/*
 * Lets the user pick one or several organizations from a tree that the server sends one level at a
 * time. onCreate reads the intent extras and the pre-selections, builds the adapter and the
 * listeners, then requests the top level with parent id 0. A LoadRosterRunnable parses each
 * response off the UI thread into sorted nodes. A response holding a node with pid 0 becomes the
 * tree root; otherwise its nodes are attached as children of the node that is currently selected.
 * The click handler, the network callback and the task share mIsLoading and
 * mCurrentSelectedDepart, and the chosen ids go back to the caller through setResult.
 */
package com.cms.activity.corporate_club_versign;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.cms.activity.R;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.adapter.CorpDepartmentTreeAdapter;
import com.cms.adapter.DepartmentTreeAdapter;
import com.cms.adapter.TreeViewNode;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.bean.OrgTreeBean;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.IUserSectorProvider;
import com.cms.db.model.UserSectorInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.ExchangemeetingdepartInfo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 企业组织树选择界面，按层级从服务器逐级加载部门节点。
 */

public class CorpOrgNew2Activity extends Activity {
	static boolean flag = true;
	private UIHeaderBarView mHeader;
	CorpDepartmentTreeAdapter mOrganizationAdapter;
	PullToRefreshListView mOrganizationTreeView;
	private ProgressBar loading_progressbar;// 加载条

	/**
	 * Set when a request starts and cleared on error or after the task posts its result, so clicks
	 * that expand a node cannot start a second load while one is running.
	 */
	private boolean mIsLoading = false;
	private int mSelfId;

	/**
	 * Pre-selected departments passed in by the caller; the adapter replaces them with departInfos
	 * when that extra holds any entries.
	 */
	private List<DepartmentTreeAdapter.DepartInfo> defaultSelecteds;

	/**
	 * Holds the node returned by the last click, or the root after the first load; later loads
	 * attach their nodes under it, and the Next button checks are made against it.
	 */
	private TreeViewNode<DepartmentTreeAdapter.DepartInfo> mCurrentSelectedDepart;
	private TreeViewNode<DepartmentTreeAdapter.DepartInfo> mRoot;
	/**
	 * Holds the current user's own department ids, read once from the local database; single
	 * choice refuses these ids.
	 */
	private Set<Integer> selfDepartId = new HashSet<Integer>();
	private String title;
	private ArrayList<ExchangemeetingdepartInfo> departInfos;// 选中的部门集合
	private boolean isMutilChecked;
	/**
	 * Sent with every request as the type parameter; it is 1 when the intent carries no value.
	 */
	private int type = 1;
	NetManager netManager;
	/**
	 * Read only in initView; the background task fills its own list of the same name.
	 */
	List<TreeViewNode<DepartmentTreeAdapter.DepartInfo>> childNodeList = new ArrayList<>();
	private String dids;
	private String url = "/api/users/GetDepartsResults";
	private String TAG = "loadDepartmenets";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_corp_org); 
		
		isMutilChecked = getIntent().getBooleanExtra("isMutilChecked", false);
		// Both lists arrive as Serializable extras and may be null; the adapter receives
		// defaultSelecteds as given.
		defaultSelecteds = (ArrayList<DepartmentTreeAdapter.DepartInfo>) getIntent().getSerializableExtra("defaultSelecteds");
		title = getIntent().getStringExtra("title");
		type = getIntent().getIntExtra("type", 1);
		departInfos = (ArrayList<ExchangemeetingdepartInfo>) getIntent().getSerializableExtra("departInfos");
		initView();
		
		// Id 0 asks for the top level, whose node with pid 0 becomes mRoot.
		loadDepartmenets(0);
	}
	
	void initView(){
		mHeader = ((UIHeaderBarView) findViewById(R.id.ui_navigation_header));
		// Fixed default title, replaced by the title extra when that extra is non-empty.
		mHeader.setTitle("\u9009\u62e9\u4f01\u4e1a");
		if (!Util.isNullOrEmpty(title)) {
			mHeader.setTitle(title);
		}
		
		// In single choice, Next stays hidden until the user clicks a node that can be chosen; in
		// multi choice it shows at once so the checked set can be returned.
		mHeader.setButtonNextVisible(false);
		if(this.isMutilChecked){
			mHeader.setButtonNextVisible(true);
		}
		
		loading_progressbar = (ProgressBar)findViewById(R.id.loading_progressbar);
		
		mOrganizationAdapter = new CorpDepartmentTreeAdapter(this);
		mOrganizationAdapter.setMutilChecked(isMutilChecked);
		mOrganizationAdapter.setSelectedDeparts(defaultSelecteds);
		mOrganizationTreeView = (PullToRefreshListView) findViewById(R.id.origanization_depart_tree);

		mOrganizationAdapter.setSelectedBackgroundResId(R.color.common_blue_title_bg);
		
		mOrganizationAdapter.setSelectedTextColorResId(R.color.white);
		mOrganizationAdapter.setUnSelectedTextColorResId(R.color.abc_text_black_color2);
		mOrganizationAdapter.setUnRootSelectedTextColorResId(R.color.common_blue_title_bg);
		mOrganizationAdapter.setUnselectedBackgroundResId(R.drawable.organization_item_bg);
		
		// Converts the caller's departInfos into adapter entries, keeping only the id and the
		// name; if that list is null or empty, the defaultSelecteds set above stays in effect.
		List<DepartmentTreeAdapter.DepartInfo> infos=new ArrayList<>();
		if(departInfos!=null){
			for (int i = 0; i < departInfos.size(); i++) {
				ExchangemeetingdepartInfo info=departInfos.get(i);
				DepartmentTreeAdapter.DepartInfo departInfo=new DepartmentTreeAdapter.DepartInfo();
				departInfo.departId=info.departid;
				departInfo.departName=info.departname;
				infos.add(departInfo);
			}
		}
		
		if(infos.size()>0){
			mOrganizationAdapter.setSelectedDeparts(infos);
		}
		
		if(mCurrentSelectedDepart!=null){
			mCurrentSelectedDepart.clearChildren();
			mCurrentSelectedDepart.addAllChildNode(childNodeList);
		}
		mOrganizationTreeView.setAdapter(mOrganizationAdapter);
		// 设置事件监听
		mOrganizationTreeView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings({ "unchecked", "rawtypes" })
			@Override
			public void onItemClick(AdapterView<?> adapterview, View view, int i, long l) {
				// The click position is passed one lower, so list row 1 reaches the adapter as
				// item 0. A non-null result is a node to select; null means a node was toggled,
				// and the current node loads more only if it reports children and now shows as
				// expanded.
				TreeViewNode<DepartmentTreeAdapter.DepartInfo> node = mOrganizationAdapter.OnListItemClick(adapterview, view,
						i - 1, l);
				if (node != null) {
					mCurrentSelectedDepart = node;
					mOrganizationAdapter.notifyDataSetChanged();
				} else {
					if (mCurrentSelectedDepart.getData().childNodeTotalCount <= 0 || mIsLoading) {
						return;
					}
					// Expanding requests the node's children by its departId; if the answer has no
					// node with pid 0, the task attaches the new nodes under this node.
					if (mCurrentSelectedDepart.isExpanded()) {
						loading_progressbar.setVisibility(View.VISIBLE);
						int parentDepartId = mCurrentSelectedDepart.getData().departId;
						loadDepartmenets(parentDepartId);
					}
					
				}
				
				// In single choice, Next shows only for a node whose enterpriseid is above 0 and
				// which is neither one of the user's own departments nor the root. For example,
				// enterpriseid 3 with departId 12 outside selfDepartId shows it.
				if(!isMutilChecked){
					DepartmentTreeAdapter.DepartInfo departInfo = mCurrentSelectedDepart.getData();

					int departId = departInfo.departId;
					if (departInfo.enterpriseid > 0 
							&& isinselfDepartids(departId) == false
							&& departId!=mRoot.getData().departId) {
						mHeader.setButtonNextVisible(true);
					}else{
						mHeader.setButtonNextVisible(false);
					}
				}

			}

		});
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onButtonPrevClick(View sender) {
				CorpOrgNew2Activity.this.finish();
				overridePendingTransition(R.anim.none, R.anim.out_of_right);
			}

			@Override
			public void onButtonNextClick(View sender) {
				// 多选的话取出所有的集合 单选的取出单个集合
				if (isMutilChecked) {
					HashMap<Integer, DepartmentTreeAdapter.DepartInfo> departInfos 
					= mOrganizationAdapter.getSelectedDeparts();
					Intent i = new Intent();
					i.putExtra("departInfos", departInfos);
					setResult(RESULT_OK, i);
					CorpOrgNew2Activity.this.finish();
				} else {
					// Single choice checks the same enterprise and own-department rules as the
					// click handler, without the root test. It then returns the id as text under
					// ids and the row name under names; otherwise a toast refuses the choice and
					// the screen stays open.
					int select = mOrganizationAdapter.getSelectedPosition();
					if (select >= 0 ){
						if( mCurrentSelectedDepart != null){
							DepartmentTreeAdapter.DepartInfo departInfo = mCurrentSelectedDepart.getData();
							int departId = departInfo.departId;
							if (departInfo.enterpriseid > 0 && (isinselfDepartids(departId) == false)) {
								String name = mOrganizationAdapter.getItemName(mOrganizationAdapter.getSelectedPosition());
								Intent i = new Intent();
								i.putExtra("ids", "" + departId);
								i.putExtra("names", name);
								setResult(RESULT_OK, i);
								CorpOrgNew2Activity.this.finish();
							} else {
								Toast.makeText(getApplicationContext(),"不能选择此企业",
										Toast.LENGTH_LONG).show();
							}
						}
					}
				}
			}

			@Override
			public void onButtonLastClick(View sender) {
			}

		});
	}
	 
	/**
	 * Each call builds a new NetManager and sends a GET with parentId and type. On success the
	 * Data array goes to a LoadRosterRunnable on a shared executor; on failure the call only
	 * clears the loading state.
	 */
	private void loadDepartmenets(int parentDid){
		mIsLoading = true;
		HashMap<String, String> hm = new HashMap<>();
		hm.put("parentId", "" + parentDid);
		hm.put("type", "" + type);
		netManager = new NetManager(this);
		netManager.get(TAG, url, hm, new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				NetManager.JSONResult jr = new NetManager.JSONResult(response.body());
				JSONArray jas = jr.getJSONArrayData("Data");
				new LoadRosterRunnable(jas).executeOnExecutor(ThreadUtils.LOADROSTER_EXECUTOR);
			}

			@Override
			public void onError(Response<String> response) {
				super.onError(response);
				mIsLoading = false;
				loading_progressbar.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * Scans selfDepartId in order, comparing unboxed values; an empty set gives false.
	 */
	boolean isinselfDepartids(int id) {
		for (Integer i : selfDepartId) {
			if (i == id) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Parses one response off the UI thread and decides where its nodes go; onPostExecute then
	 * updates the tree and the adapter on the UI thread.
	 */
	private class LoadRosterRunnable extends AsyncTask<Boolean, Void, Void> {
		List<TreeViewNode<DepartmentTreeAdapter.DepartInfo>> childNodeList = new ArrayList<TreeViewNode<DepartmentTreeAdapter.DepartInfo>>();
		private final DepartmentTreeAdapter.DepartTreeComparator departComparator;
		private JSONArray departsJas;
		private TreeViewNode<DepartmentTreeAdapter.DepartInfo> mTargetNode;
		private static final int ICON_ROOT = R.drawable.abc_organization_root;
		private static final int ICON_CHILD = R.drawable.abc_organization_child;
		private static final int FOICON = 0;
		private static final int EXICON = 0;

		public LoadRosterRunnable(JSONArray departsJas) {
			this.departsJas = departsJas;
			this.departComparator = new DepartmentTreeAdapter.DepartTreeComparator();
		}

		@Override
		protected Void doInBackground(Boolean... params) {
			List<UserSectorInfoImpl> udb;
			// Reads the user's own departments from the local database only while the set is
			// empty, so normally once per screen.
			if (CorpOrgNew2Activity.this.selfDepartId.size() <= 0) {
				mSelfId = XmppManager.getInstance().getUserId();
				IUserSectorProvider userSectorProvider = DBHelper.getInstance()
						.getProvider(IUserSectorProvider.class);
				udb = userSectorProvider.getMainSectors(mSelfId).getList();
				if (udb != null && udb.size() > 0) {
					// 记录本人所属部门ID
					for (UserSectorInfoImpl u : udb) {
						selfDepartId.add(u.getDepartId());
					}
						mOrganizationAdapter.setSelfDepartId(selfDepartId);
				}
			}

			if (this.departsJas != null) {
				// Turns the array into a JSON string and parses it back so fastjson can bind each
				// entry to OrgTreeBean.
				ArrayList<OrgTreeBean> rs = (ArrayList<OrgTreeBean>) JSON.parseArray(JSON.toJSONString(this.departsJas),
						OrgTreeBean.class);
				TreeViewNode<DepartmentTreeAdapter.DepartInfo> rootNode = null;

				childNodeList.clear();
				rootNode = processDeparts(rs, childNodeList);
				// A node with pid 0 marks a top-level answer and resets both the root and the
				// selection. Otherwise mTargetNode keeps the node that was current when the task
				// ran, and the new nodes go under it.
				if(rootNode != null){
					mCurrentSelectedDepart = rootNode;
					mRoot = rootNode;
				}else{
					mTargetNode = mCurrentSelectedDepart;
				}
			}
			return null;
		}

		/**
		 * Turns each OrgTreeBean into a node and skips entries of other types or with a negative
		 * pid. The first node with pid 0 is returned as the root, and all kept nodes, the root
		 * included, are sorted with DepartTreeComparator. With pids 0, 7, 7 all three are kept and
		 * the first is returned.
		 */
		private <T> TreeViewNode<DepartmentTreeAdapter.DepartInfo> processDeparts(List<T> departs, List<TreeViewNode<DepartmentTreeAdapter.DepartInfo>> outNodeList) {
			TreeViewNode<DepartmentTreeAdapter.DepartInfo> rootNode = null;
			for (T t : departs) {
				TreeViewNode<DepartmentTreeAdapter.DepartInfo> node = null;
				int parentId = -1;
				
				if(t instanceof OrgTreeBean){
					OrgTreeBean depart = (OrgTreeBean)t;
					node = this.createDepartNode(depart);
					parentId = depart.getPid();
				}
				
				if (node != null && parentId >= 0) {
					if (rootNode == null && parentId == 0) {
						rootNode = node;
					}
					outNodeList.add(node);
				}
			}
			Collections.sort(outNodeList, this.departComparator);
			
			return rootNode;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			mIsLoading = false;
			loading_progressbar.setVisibility(View.GONE);
			if (mOrganizationTreeView != null) {
				mOrganizationTreeView.onRefreshComplete();
			}
			// Replaces any children the target already had, so reloading a node does not duplicate
			// them.
			if(mTargetNode!=null){
				mTargetNode.clearChildren();
				mTargetNode.addAllChildNode(childNodeList);
			}
			// Selects the current node again by its position in the rebuilt list, so the highlight
			// stays on it.
			mOrganizationAdapter.setRoot(mRoot);
			if(mCurrentSelectedDepart!=null){
				mOrganizationAdapter.setSelectedPosition(mOrganizationAdapter.getItemPosition(mCurrentSelectedDepart));
			}
			mOrganizationAdapter.notifyDataSetChanged();
		}
		
		/**
		 * Nodes with pid 0 or below get the root icon and show the company short name from stored
		 * preferences; the others get the child icon and the server's name. The node id is the
		 * department id as text. childNodeTotalCount comes from the bean's child count, which the
		 * click handler reads to decide whether to load more.
		 */
		private TreeViewNode<DepartmentTreeAdapter.DepartInfo> createDepartNode(OrgTreeBean depart) {
			int icon = ICON_CHILD;
			String departName = null;
			if (depart.getPid() <= 0) {
				icon = ICON_ROOT;
				departName = new SharedPreferencesUtils(CorpOrgNew2Activity.this).getCompanyInfo(CorpOrgNew2Activity.this).getSmallname();
			}
			
			TreeViewNode<DepartmentTreeAdapter.DepartInfo> itemInfo = new TreeViewNode<DepartmentTreeAdapter.DepartInfo>(""+depart.getId(), 
					depart.getName(),icon, FOICON, EXICON);
			DepartmentTreeAdapter.DepartInfo info = new DepartmentTreeAdapter.DepartInfo();
			info.departId = depart.getId();
		    info.departName = (departName != null ? departName:depart.getName());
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
}
