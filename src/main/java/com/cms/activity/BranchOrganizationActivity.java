/*
 * Browses the branch organizations under a company over XMPP. Each load runs a LoadBranchOrgTask
 * that sends a CompanyGetPacket for one org id. onPostExecute splits the returned items into
 * parent-level orgs, kept in mParentList, and branches, shown in the pull-to-refresh list. A
 * horizontal breadcrumb built from mDataTree shows a "上级组织" entry when parents exist, followed by
 * the current company's name. The org button on a branch drills down, the enter button hands the
 * branch to EnterSelectCompany, and tapping the parent breadcrumb goes up, either directly or
 * through a dialog when there are several parents. Only one task is tracked at a time, and
 * starting a load cancels the previous one.
 */
package com.cms.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cms.activity.sea.fragment.EnterSelectCompany;
import com.cms.adapter.BranchOrganizationAdapter;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.HorizontalListView;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.dialogfragment.DialogSuperOrgFragment;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.ThreadUtils;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.CompanyGetPacket;
import com.cms.xmpp.packet.model.GetCompanyInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class BranchOrganizationActivity extends BaseFragmentActivity {
    private UIHeaderBarView mHeader;
    private PullToRefreshListView mListView;
    private BranchOrganizationAdapter mBranchOrganizationAdapter;
    private View mView;
    private RecordAdapter mRecordAdapter;
    /**
     * The same list instance is given to RecordAdapter, so it is cleared and refilled in place
     * rather than replaced.
     */
    private List<GetCompanyInfo> mDataTree;// 需要展示的list
    /**
     * The org currently shown; pull-to-refresh reloads this id, and drilling down or going up
     * updates it.
     */
    private int mRootid;
    private TextView mTxtResult;
    private HorizontalListView mLvBranchHeader;
    private LoadBranchOrgTask mLoadBranchOrgTask;
    private EnterSelectCompany enterSelectCompany;
    /**
     * Orgs from the last result flagged as branch tree or parent company; they are the targets for
     * going up a level.
     */
    private List<GetCompanyInfo> mParentList;// 上级组织List
    /**
     * Written by the background thread in loadBranchOrganization and read by onPostExecute on the
     * UI thread after it.
     */
    private String mCompanyName;

    @Override
    protected void onDestroy() {
        // cancel(true) interrupts the running task, so its onCancelled runs instead of
        // onPostExecute.
        if (mLoadBranchOrgTask != null) {
            mLoadBranchOrgTask.cancel(true);
        }
        super.onDestroy();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mView = View.inflate(this, R.layout.activity_branch_organization, null);
        setContentView(mView);
        mRootid = getIntent().getIntExtra("rootid", 0);
        initContext();
        initEvents();
        enterSelectCompany = new EnterSelectCompany(this);
        // The field is null in a fresh instance, so the first load runs once per creation, with
        // the refresh indicator shown before it starts.
        if (mLoadBranchOrgTask == null) {
            mLoadBranchOrgTask = new LoadBranchOrgTask(mRootid);
            mListView.setRefreshing();
            mLoadBranchOrgTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
        }
    }

    private void initContext() {
        mBranchOrganizationAdapter = new BranchOrganizationAdapter(this);
        mRecordAdapter = new RecordAdapter(this);
        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        mListView = (PullToRefreshListView) findViewById(R.id.lv_org_list);
        mListView.setAdapter(mBranchOrganizationAdapter);
        mLvBranchHeader = (HorizontalListView) findViewById(R.id.lv_branch_header);
        mLvBranchHeader.setAdapter(mRecordAdapter);
        mTxtResult = (TextView) findViewById(R.id.noResult_tv);
        mParentList = new ArrayList<GetCompanyInfo>();
        mDataTree = new ArrayList<GetCompanyInfo>();
        mRecordAdapter.setData(mDataTree);
    }

    private void initEvents() {
        mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
            @Override
            public void onButtonPrevClick(View v) {
                BranchOrganizationActivity.this.finish();
                BranchOrganizationActivity.this.overridePendingTransition(R.anim.none, R.anim.out_of_right);
            }

            @Override
            public void onButtonNextClick(View v) {
            }

            @Override
            public void onButtonLastClick(View v) {
            }

        });
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                getBranchOrganization(mRootid);

            }
        });

        mBranchOrganizationAdapter.setOnEnterButtonClickListener(new BranchOrganizationAdapter.OnEnterButtonClickListener() {
            @Override
            public void onClick(int position, GetCompanyInfo orgInfo) {
                // Hands the branch and its root id to EnterSelectCompany without reloading this
                // list.
                enterSelectCompany.setSelectCompany(orgInfo.getRootid(), orgInfo);
            }
        });
        mBranchOrganizationAdapter.setOnOrgButtonClickListener(new BranchOrganizationAdapter.OnOrgButtonClickListener() {
            @Override
            public void onClick(int position, GetCompanyInfo orgInfo) {
                // mRootid is updated too, so a later pull-to-refresh reloads this branch rather
                // than the previous org.
                getBranchOrganization(orgInfo.getRootid());
                mRootid = orgInfo.getRootid();
            }
        });
        mLvBranchHeader.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last breadcrumb entry is the current company, so clicks on it do nothing.
                // With parents the entries are ["上级组织", name] and only position 0 acts; without
                // parents the only entry is at position 0, which equals count - 1.
                int count = mRecordAdapter.getCount();
                if (position != count - 1) {
                    // Reaching this branch means the "上级组织" entry exists, so mParentList is
                    // non-empty. More than one parent opens a chooser dialog; exactly one goes
                    // straight up to it.
                    if (mParentList.size() > 1) {
                        DialogSuperOrgFragment.getInstance("上级组织", DialogSuperOrgFragment.DialogType.ShowOrg, mParentList)
                                .show(getSupportFragmentManager(), "dialogFragment");
                    } else {
                        GetCompanyInfo orgInfo = mParentList.get(0);
                        getBranchOrganization(orgInfo.getRootid());
                        mRootid = orgInfo.getRootid();
                    }

                }
            }
        });
    }

    private void getBranchOrganization(int orgId) {
        // The old task is cancelled before the field is reassigned. Its onCancelled runs later on
        // the UI thread, when the field already points to the new task, so it neither nulls the
        // field nor ends the refresh.
        if (mLoadBranchOrgTask != null) {
            mLoadBranchOrgTask.cancel(true);
        }
        mLoadBranchOrgTask = new LoadBranchOrgTask(orgId);
        mLoadBranchOrgTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
    }

    /**
     * Adapter for the breadcrumb; it shows whatever list setData gave it, and its count is 0 until
     * setData is called.
     */
    public class RecordAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private List<GetCompanyInfo> mData;

        public void setData(List<GetCompanyInfo> mData) {
            this.mData = mData;
        }

        public RecordAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mData != null ? mData.size() : 0;
        }

        @Override
        public Object getItem(int arg0) {
            return mData != null ? mData.get(arg0) : null;
        }

        @Override
        public long getItemId(int arg0) {
            // Item ids are not used, so every row reports 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.activity_branch_organizationh_record_item, null);
                holder.backView = convertView.findViewById(R.id.content_container);
                holder.img = (ImageView) convertView.findViewById(R.id.att_img);
                holder.title = (TextView) convertView.findViewById(R.id.txt_search_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.title.setText(mData.get(position).getCompanyname());
            // The last entry, the current company, is plain black text with no background or
            // image. Earlier entries are highlighted, and the image is hidden only on the first
            // entry. With two entries, position 0 is highlighted without an image.
            if (position == mRecordAdapter.getCount() - 1) {
                holder.title.setTextColor(getResources().getColor(R.color.abc_text_black_color));
                holder.backView.setBackgroundColor(0);
                holder.img.setVisibility(View.GONE);
            } else {
                holder.title.setTextColor(getResources().getColor(R.color.pan_text_selected));
                holder.backView.setBackgroundResource(R.drawable.abc_branch_org_record_background);
                if (position == 0) {
                    holder.img.setVisibility(View.GONE);
                } else {
                    holder.img.setVisibility(View.VISIBLE);
                }
            }
            return convertView;
        }

        public final class ViewHolder {
            public View backView;
            public ImageView img;
            public TextView title;
        }
    }

    /**
     * Fetches one org's items off the UI thread; a null result stands for not logged in, a
     * timeout, an error reply, an exception, or zero items.
     */
    private class LoadBranchOrgTask extends AsyncTask<Boolean, Void, List<GetCompanyInfo>> {
        private int mOrgId;

        public LoadBranchOrgTask(int orgId) {
            mOrgId = orgId;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Only the currently tracked task stops the refresh indicator and clears the shared
            // field.
            if (mLoadBranchOrgTask == this) {
                mListView.onRefreshComplete();
                mLoadBranchOrgTask = null;
            }
        }

        @Override
        protected void onPostExecute(List<GetCompanyInfo> result) {
            super.onPostExecute(result);
            mListView.onRefreshComplete();
            // Every load rebuilds all three collections, so a null result leaves the branch list
            // empty and makes the no-result text visible.
            mParentList.clear();
            mDataTree.clear();
            mBranchOrganizationAdapter.clear();
            if (result != null) {
                for (GetCompanyInfo orgInfo : result) {
                    // Items flagged as branch tree or parent company go to the parent list only,
                    // never to the branch list.
                    if (orgInfo.isbranchtree || orgInfo.isparentcompany) {
                        mParentList.add(orgInfo);
                    } else {
                        mBranchOrganizationAdapter.add(orgInfo);
                    }
                }
            }
            // One parent or several still give a single "上级组织" entry; the chosen parent is picked
            // on click.
            if (mParentList.size() > 0) {
                GetCompanyInfo orgInfo1 = new GetCompanyInfo();
                orgInfo1.setCompanyname("上级组织");
                mDataTree.add(orgInfo1);
            }
            GetCompanyInfo orgInfo2 = new GetCompanyInfo();
            // After a failed load mCompanyName keeps the value from the last response that set it,
            // or null if none has.
            orgInfo2.setCompanyname(mCompanyName);
            mDataTree.add(orgInfo2);
            // Scrolls the breadcrumb to the current company entry at its end.
            mLvBranchHeader.setSelection(mRecordAdapter.getCount() - 1);
            mRecordAdapter.notifyDataSetChanged();
            mBranchOrganizationAdapter.notifyDataSetChanged();
            if (mBranchOrganizationAdapter.getCount() > 0) {
                mTxtResult.setVisibility(View.INVISIBLE);
            } else {
                mTxtResult.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected List<GetCompanyInfo> doInBackground(Boolean... params) {
            XmppManager xm = XmppManager.getInstance();
            // Runs the manager's setup with default params before the session check, and returns
            // null if it is still not connected and authenticated.
            xm.xmppPreExecute(new XmppManager.XmppParams());
            if (!xm.isConnected() || !xm.isAuthenticated()) {
                return null;
            }
            return loadBranchOrganization(xm.getConnection());
        }

        private List<GetCompanyInfo> loadBranchOrganization(XMPPConnection connection) {
            CompanyGetPacket packet = new CompanyGetPacket();
            packet.setType(IQ.IqType.GET);
            packet.setRootId(mOrgId);
            packet.setIsGetBranchCompany(1);
            // The collector is created before sending so that a reply with this packet id cannot
            // arrive unseen; it is cancelled in finally.
            PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
            try {
                connection.sendPacket(packet);
                // Waits up to twenty times Smack's default reply timeout; a timeout gives null,
                // which is handled like an error reply.
                IQ response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout() * 20);
                if (response == null || response.getType() == IQ.IqType.ERROR) {
                    return null;
                }
                packet = (CompanyGetPacket) response;
                // The name is stored before the item count check, so it updates even when the org
                // has no items.
                mCompanyName = packet.companyname;
                int count = packet.getItemCount();
                // Zero items returns null, the same as a failure, and onPostExecute then shows the
                // no-result text.
                if (count <= 0) {
                    return null;
                }
                List<GetCompanyInfo> p = packet.getItems();
                return p;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (collector != null) {
                    collector.cancel();
                }
            }
            return null;
        }
    }
}
