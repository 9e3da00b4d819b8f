/*
 * Lets the user pick one enterprise from a department tree and returns its id and name to the
 * caller. onCreate starts LoadApplyJoinCompanyTask; its callback joins the returned enterprises'
 * departid values into dids, gives the list to the adapter, then starts LoadRosterRunnable. That
 * task sends dids in an XMPP roster request, builds the tree into mRoot, and fills selfDepartId
 * with the user's own main sector departments from the local database. onPostExecute then installs
 * the root, the selection and selfDepartId into the adapter. Next returns a result only for a
 * loaded enterprise that is not one of the user's own departments.
 */
package com.cms.activity.corporate_club_versign;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.corporate_club_versign.tasks.LoadApplyJoinCompanyTask;
import com.cms.activity.corporate_club_versign.tasks.TaskCallbackListener;
import com.cms.adapter.CorpDepartmentTreeAdapter;
import com.cms.adapter.DepartmentTreeAdapter;
import com.cms.adapter.DepartmentTreeAdapter.DepartInfo;
import com.cms.adapter.PersonAdapter.PersonListLevelComparator;
import com.cms.adapter.TreeViewNode;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.UIHeaderBarView.OnNavigationButtonClickListener;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.IUserSectorProvider;
import com.cms.db.model.UserSectorInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.RosterPacket;
import com.cms.xmpp.packet.model.CorporateEnterrpiseInfo;
import com.cms.xmpp.packet.model.DepartmentInfo;

import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.LinkedList;
import java.util.Set;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/*
 * 企业组织结构选择界面
 * */
@Deprecated
public class CorpOrgNewActivity extends Activity {
    private static final int EXICON = 0;
    private static final int FOICON = 0;
    private static final int ICON_CHILD = R.drawable.abc_organization_child;
    private static final int ICON_ROOT = R.drawable.abc_organization_root;
    private LoadApplyJoinCompanyTask mTask;
    private TextView mOrganizationName;
    private UIHeaderBarView mHeader;
    /**
     * 组织结构列表视图
     */
    PullToRefreshListView mOrganizationTreeView;
    /**
     * 组织结构适配器
     */
    CorpDepartmentTreeAdapter mOrganizationAdapter;
    /**
     * 组织结构标题
     */
    private CharSequence mOrganizationText;
    /**
     * Set in doInBackground from XmppManager and used as the key for the local main-sector query.
     */
    private int mSelfId;// 当前用户ID
    private boolean mIsLoading = false;// 是否正在加载数据
    private boolean mIsFristLoadedData = true;// 是否第一次加载数据

    /**
     * Page number passed to LoadApplyJoinCompanyTask; the shown code never changes it from 1.
     */
    private int page = 1;
    /**
     * Comma-separated departid list built in the task callback and sent as departids in the roster
     * request; for example enterprises 12 and 30 give "12,30".
     */
    private String dids;

    /**
     * Department ids of the user's main sectors, filled on the background thread; an enterprise
     * whose departid is in this set cannot be chosen, and the set is also handed to the adapter.
     */
    private Set<Integer> selfDepartId = new HashSet<Integer>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_corp_org);
        initView();
        // A null result means the request failed and only shows a toast; a non-null list may still
        // be empty.
        mTask = new LoadApplyJoinCompanyTask(this, new TaskCallbackListener<List<CorporateEnterrpiseInfo>>() {
            @Override
            public void callback(List<CorporateEnterrpiseInfo> result) {
                if (result != null) {
                    StringBuffer sb = new StringBuffer();
                    for (CorporateEnterrpiseInfo info : result) {
                        sb.append(info.departid).append(",");
                    }
                    if (sb.length() > 0) {
                        // Drops the trailing comma, so "12,30," becomes "12,30"; skipped when
                        // nothing was appended.
                        sb.setLength(sb.length() - 1);
                    }
                    dids = sb.toString();
                    // With no ids the adapter gets no list and the tree is never loaded, and no
                    // message is shown.
                    if (!Util.isNullOrEmpty(dids)){
                        mOrganizationAdapter.setEnterrpiseInfoList(result);
                        new LoadRosterRunnable().executeOnExecutor(ThreadUtils.LOADROSTER_EXECUTOR,true);
                    }
                } else {
                    Toast.makeText(CorpOrgNewActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                }
            }
        }, page);
        // The roster load depends on dids, so it is only started from this task's callback, never
        // directly here.
        mTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
    }

    void initView() {
        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        mHeader.setTitle("选择企业");
        /**
         * 初始化组织结构
         */
        mOrganizationAdapter = new CorpDepartmentTreeAdapter(this);
        mOrganizationTreeView = (PullToRefreshListView) findViewById(R.id.origanization_depart_tree);

        // Selected rows use the blue title background with white text; root rows that are not
        // selected keep the blue as text colour.
        mOrganizationAdapter.setSelectedBackgroundResId(R.color.common_blue_title_bg);
        mOrganizationAdapter.setSelectedTextColorResId(R.color.white);
        mOrganizationAdapter.setUnSelectedTextColorResId(R.color.abc_text_black_color2);
        mOrganizationAdapter.setUnRootSelectedTextColorResId(R.color.common_blue_title_bg);
        mOrganizationAdapter.setUnselectedBackgroundResId(R.drawable.organization_item_bg);
        mOrganizationTreeView.setAdapter(mOrganizationAdapter);
        mOrganizationTreeView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The list's click position is one higher than the adapter's row index, so it is
                // lowered by one before the adapter handles the click.
                TreeViewNode<DepartInfo> node = mOrganizationAdapter.OnListItemClick(parent, view, position - 1, id);
                // Redraws only when the adapter reports that a node was hit.
                if (node != null) {
                    mOrganizationAdapter.notifyDataSetChanged();
                }
            }
        });
        mHeader.setOnButtonClickListener(new OnNavigationButtonClickListener() {
            @Override
            public void onButtonPrevClick(View buttonView) {
                finish();
                overridePendingTransition(R.anim.none, R.anim.out_of_right);
            }

            @Override
            public void onButtonNextClick(View buttonView) {
                // A negative position means nothing is selected, and Next then does nothing.
                int select = mOrganizationAdapter.getSelectedPosition();
                if (select >= 0) {
                    // The adapter's item id is the department id, which is matched against the
                    // loaded enterprise list.
                    int departId = (int) mOrganizationAdapter.getItemId(mOrganizationAdapter.getSelectedPosition());

                    CorporateEnterrpiseInfo enterrpiseInfo = getCorporateEnterrpiseInfo(departId);
                    // Null when the id is not among the loaded enterprises or is one of the user's
                    // own departments.
                    if (enterrpiseInfo == null) {
                        Toast.makeText(getApplicationContext(), "不能选择此企业", Toast.LENGTH_LONG).show();
                    } else {
                        String departName = mOrganizationAdapter.getItemName(mOrganizationAdapter.getSelectedPosition());
                        Intent intent = new Intent();
                        // Only one id is returned, as a string under "ids", with the row's name
                        // under "names".
                        intent.putExtra("ids", "" + departId);
                        intent.putExtra("names", departName);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            }

            @Override
            public void onButtonLastClick(View buttonView) {
            }
        });
    }

    /**
     * @param departId
     * @return 通过id找到对应的企业信息
     */
    public CorporateEnterrpiseInfo getCorporateEnterrpiseInfo(int departId) {
        // Linear scan in list order; the first enterprise with this departid decides, and a match
        // in selfDepartId yields null.
        List<CorporateEnterrpiseInfo> clist = mOrganizationAdapter.getCorporateEnterrpiseInfos();
        if (clist != null) {
            for (CorporateEnterrpiseInfo einfo : clist) {
                if (einfo.departid == departId && !isinselfDepartids(einfo.departid)) {//若为自己的部门，也不返回
                    return einfo;
                }
            }
        }
        return null;
    }

    /**
     * Walks the whole set comparing each unboxed id; the result matches selfDepartId.contains(id).
     */
    boolean isinselfDepartids(int id) {
        boolean bool = false;
        for (Integer departId : selfDepartId) {
            if (departId == id) {
                bool = true;
                break;
            }
        }
        return bool;
    }

    /**
     * Written by LoadRosterRunnable on its background thread and read on the UI thread in
     * onPostExecute.
     */
    private TreeViewNode<DepartInfo> mRoot;
    private TreeViewNode<DepartInfo> mCurrentSelectedDepart;

    // 加载部门任务
    private class LoadRosterRunnable extends AsyncTask<Boolean, Void, Void> {
        private final DepartmentTreeAdapter.DepartTreeComparator departComparator;// 部门树节点排序比较器
        private final PersonListLevelComparator personComparator;// 联系人排序比较器
        private static final int ICON_ROOT = R.drawable.abc_organization_root;
        private static final int ICON_CHILD = R.drawable.abc_organization_child;
        private static final int EXICON = 0;
        private static final int FOICON = 0;

        public LoadRosterRunnable() {
            super();
            // Runs on the creating thread, here the UI thread in the task callback, so the loading
            // flag is set before the background work starts.
            mIsLoading = true;

            this.departComparator = new DepartmentTreeAdapter.DepartTreeComparator();
            this.personComparator = new PersonListLevelComparator();
        }

        @Override
        protected Void doInBackground(Boolean... params) {
            // xmppPreExecute runs before the user id is read, and that id is then used for the
            // local sector query.
            XmppManager xmppManager = XmppManager.getInstance();
            xmppManager.xmppPreExecute(new XmppManager.XmppParams());
            mSelfId = xmppManager.getUserId();

            // The remote tree is only requested while connected and authenticated; otherwise mRoot
            // keeps its previous value, but the local own-department ids are still loaded.
            if (xmppManager.isConnected() && xmppManager.isAuthenticated()) {
                XMPPConnection conn = xmppManager.getConnection();
                loadRosterFromRemote(conn);
            }

            IUserSectorProvider dao = DBHelper.getInstance().getProvider(IUserSectorProvider.class);
            List<UserSectorInfoImpl> infoList = dao.getMainSectors(mSelfId).getList();
            // A null or empty list adds nothing, so every enterprise stays selectable.
            if (infoList != null && infoList.size() > 0) {
                for (UserSectorInfoImpl s : infoList) {
                    selfDepartId.add(s.getDepartId());
                }
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            mIsLoading = false;
            // Ends the pull-to-refresh indicator even when no tree was loaded.
            if (mOrganizationTreeView != null) {
                mOrganizationTreeView.onRefreshComplete();
            }
            if (mRoot != null) {
                // The selection is read before setRoot; when nothing was selected, the row of
                // mCurrentSelectedDepart is selected explicitly.
                int selectedIndex = mOrganizationAdapter.getSelectedPosition();
                mOrganizationAdapter.setRoot(mRoot);

                mOrganizationAdapter.setCurrentSelectedNode(mCurrentSelectedDepart);
                if (selectedIndex < 0) { // 手动指定当前选择的项
                    mOrganizationAdapter.setSelectedPosition(mOrganizationAdapter.getItemPosition(mCurrentSelectedDepart));
                }
                mOrganizationAdapter.setSelfDepartId(selfDepartId);
                mOrganizationAdapter.notifyDataSetChanged();

                new Date().getTime();
                mIsLoading = false;
            }
        }

        /*
         * 获取部门信息
         */
        private void loadRosterFromRemote(XMPPConnection connection) {
            // Requests the department list at level 0 for the enterprise ids in dids.
            RosterPacket deptPacket = new RosterPacket();
            deptPacket.isgetdepartlist = 1;
            deptPacket.level = 0;
            deptPacket.departids = dids;
            // The collector is created before sending so a reply carrying this packet id cannot
            // arrive unnoticed.
            PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(deptPacket.getPacketID()));
            try {
                // 搜索部门列表
                connection.sendPacket(deptPacket);
                // Waits up to three times Smack's reply timeout and returns null on timeout.
                IQ response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout() * 3);
                // A timeout or an error reply leaves mRoot unchanged.
                if (response != null && response.getType() != IQ.IqType.ERROR) {
                    deptPacket = (RosterPacket) response;
                    final SparseArray<TreeViewNode<DepartInfo>> outNodeList = new SparseArray<TreeViewNode<DepartInfo>>();
                    if (deptPacket.getDepartments() != null) {
                        mRoot = processDeparts(deptPacket.getDepartments(), outNodeList);
                    }
                    if (mRoot != null) {
                        return;
                    }
                }
            } catch (Exception e) {
                // Any failure, such as a reply that is not a RosterPacket, is only printed and the
                // load ends without a new tree.
                e.printStackTrace();
            } finally {
                // Cancelling stops the collector from queuing further matching packets after this
                // request ends.
                if (collector != null) {
                    collector.cancel(); // Stop queuing results
                }
            }

        }

        /**
         * 创建部门节点列表
         *
         * @param departs 部门列表
         * @param outNodeList
         * @return 返回根节点
         */
        private <T> TreeViewNode<DepartInfo> processDeparts(List<T> departs,
                                                                              SparseArray<TreeViewNode<DepartInfo>> outNodeList) {
            // Two passes: the first makes a node for each DepartmentInfo with a non-negative
            // parent id, groups it under that parent in departsMap and indexes it by its own id in
            // outNodeList; the second expands every node and attaches and sorts its children. For
            // (1, parent 0), (2, parent 1), (3, parent 1): departsMap is {0:[1], 1:[2,3]}, the
            // root is node 1, and node 1 gets children 2 and 3.
            TreeViewNode<DepartInfo> rootNode = null;

            TreeViewNode<DepartInfo> cNode = null;
            int parentId = -1;

            int departId = 0;
            SparseArray<List<TreeViewNode<DepartInfo>>> departsMap = new SparseArray<List<TreeViewNode<DepartInfo>>>();
            for (T on : departs) {
                cNode = null;
                parentId = -1;
                departId = 0;
                if (on instanceof DepartmentInfo) {
                    DepartmentInfo depart = (DepartmentInfo) on;
                    cNode = createDepartNode(depart);
                    parentId = depart.getParentId();
                    departId = depart.getDepartId();
                }
                if (cNode != null && parentId >= 0) {
                    // The first node whose parent id is 0 becomes the root; later ones stay only
                    // in departsMap under key 0.
                    if (rootNode == null && parentId == 0) {
                        rootNode = cNode;
                    }
                    if (departsMap.indexOfKey(parentId) < 0) {
                        departsMap.put(parentId, new LinkedList<TreeViewNode<DepartInfo>>());
                    }
                    departsMap.get(parentId).add(cNode);
                    // A later node with the same department id replaces the earlier one here, so
                    // only the later node gets children attached.
                    outNodeList.put(departId, cNode);
                }
            }

            TreeViewNode<DepartInfo> node;
            int size = outNodeList.size();
            for (int i = 0; i < size; i++) {
                node = outNodeList.valueAt(i);
                node.setExpanded(true);
                DepartInfo info = node.getData();
                if (departsMap.indexOfKey(info.departId) >= 0) {
                    List<TreeViewNode<DepartInfo>> childNodes = departsMap.get(info.departId);
                    node.addAllChildNode(childNodes);
                    // Children are sorted in place with the department comparator after each
                    // attach.
                    Collections.sort(node.getChildren(), departComparator);
                }
            }

            return rootNode;
        }

        /**
         * 创建“部门”节点
         *
         * @param department 服务器发送的组织结构节点
         * @return 创建树节点
         */
        private TreeViewNode<DepartInfo> createDepartNode(DepartmentInfo department) {
            String sdepartName = null;
            int icon = ICON_CHILD;
            // A parent id of zero or below marks a root: it gets the root icon, and its DepartInfo
            // name becomes the company short name from shared preferences.
            if (department.getParentId() <= 0) {
                icon = ICON_ROOT;
                // 根节点使用公司简称
                sdepartName = new SharedPreferencesUtils(CorpOrgNewActivity.this).getCompanyInfo(CorpOrgNewActivity.this).getSmallname();
            }

            // The tree node's id is the department id as text, and its label is always the
            // server's department name.
            TreeViewNode<DepartInfo> itemInfo = new TreeViewNode<DepartInfo>(
                    "" + department.getDepartId(), department.getDepartName(),
                    icon, FOICON, EXICON);
            DepartmentTreeAdapter.DepartInfo temp = new DepartmentTreeAdapter.DepartInfo();
            temp.departId = department.getDepartId();
            // Falls back to the server's name when there is no short name, which includes every
            // non-root department.
            temp.departName = sdepartName == null ? department.getDepartName()
                    : sdepartName;
            temp.enterpriseid = department.enterpriseid;
            temp.industrytext = department.industrytext;
            temp.parentid = department.getParentId();
            temp.logo = department.logo;
            temp.sort = department.getSort();
            temp.childNodeTotalCount = department.getTotalChild();
            itemInfo.setData(temp);

            return itemInfo;
        }
    }

}
