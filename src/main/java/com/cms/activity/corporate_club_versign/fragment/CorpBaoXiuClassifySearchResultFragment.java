/*
 * Shows a grouped list of sections that match a keyword inside an organisation, with each group
 * heading followed by its matching sections. The organisation id and keyword come from the
 * fragment arguments. Half a second after the view is created, a background task on a serial
 * executor runs. It queries the sections, looks up each distinct group once and fills in moderator
 * names. It then flattens everything through handleAdapterData into the list the adapter shows.
 * Tapping a child row opens the subject screen for that section.
 */
package com.cms.activity.corporate_club_versign.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.corporate_club_versign.activity.CorpBaoXiuSectionSubjectActivity;
import com.cms.activity.corporate_club_versign.adapter.CorpBaoXiuClassifyAdapter;
import com.cms.activity.fragment.NotificationEventForumBaseFragment;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshExpandableListView;
import com.cms.common.ThreadUtils;
import com.cms.db.DBHelper;
import com.cms.db.IUserProvider;
import com.cms.db.model.CorpBaoXiuGroupImpl;
import com.cms.db.model.CorpBaoXiuSectionImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.provider.CorpBaoXiuGroupProviderImpl;
import com.cms.db.provider.CorpBaoXiuSectionProviderImpl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 分类搜索结果列表
 *
 */
public class CorpBaoXiuClassifySearchResultFragment extends NotificationEventForumBaseFragment implements AdapterView.OnItemClickListener, ExpandableListView.OnChildClickListener {

    private PullToRefreshExpandableListView forumList;
    private ProgressBar loading_progressbar;
    private CorpBaoXiuClassifyAdapter forumAdapter;

    private int pageSize = 0;
    private int page = 0;
    private View view;

    int groupId;// 组织id
    String keyword;
    /**
     * Rebuilt by each task run in doInBackground, holding groups in the order their first section
     * appears. handleAdapterData reads it afterwards to order the headings, so it must be filled
     * first.
     */
    private ArrayList<CorpBaoXiuGroupImpl> groupList;
    private ArrayList<Object> forumData;
    /**
     * Maps a group id to its matching sections. It is created once, then reused and cleared on
     * every grouped build.
     */
    private SparseArray<List<CorpBaoXiuSectionImpl>> sectionMap;
    private Context context;
    private ViewGroup noresultll;

    @Override
    public void onAttach(Activity activity) {
        // Kept here because the fragment has no other stored Context.
        context = activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragment must be created with an arguments Bundle, or this dereference fails. A
        // missing groupId becomes -1 and a missing keyword stays null.
        Bundle arg = getArguments();
        groupId = arg.getInt("groupId", -1);
        keyword = arg.getString("keyword");

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_need_classify, container, false);
        forumList = (PullToRefreshExpandableListView) view.findViewById(R.id.forum_list);
        loading_progressbar = (ProgressBar) view.findViewById(R.id.loading_progressbar);
        // Pull-to-refresh is disabled, so the list is filled only by the delayed query started in
        // onViewCreated.
        forumList.setMode(PullToRefreshBase.Mode.DISABLED);

        noresultll = (ViewGroup) view.findViewById(R.id.noresult_ll);
        // Stays hidden until a finished load reports zero groups.
        noresultll.setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.noResult_tv)).setText("暂无数据");

        initEvent();
        return view;
    }

    private void initEvent() {
        forumList.setOnItemClickListener(this);
        forumList.setOnChildClickListener(this);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        // The query is posted 500 ms later on the list's own handler and uses the keyword and
        // groupId read in onCreate.
        forumList.postDelayed(new Runnable() {
            public void run() {
                queryForumSectionTask(keyword, groupId);
            }
        }, 500);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void queryForumSectionTask(String keyword, int groupId) {
        // The serial executor runs queued queries one at a time, so two runs never rebuild the
        // shared groupList and sectionMap at once.
        new QueryLocalForumSectionTask(keyword, groupId).executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
    }

    /**
     * With useflat true, the sections are copied in their given order. Otherwise it builds group,
     * sections, group, sections. For example, sections A(g1), B(g2) and C(g1) with groupList [g1,
     * g2] give [g1, A, C, g2, B]. A group with no sections still appears as a bare heading.
     */
    private List<Object> handleAdapterData(List<CorpBaoXiuSectionImpl> result, boolean useflat) {
        ArrayList<Object> mdata = new ArrayList<Object>();

        if (useflat) {
            CorpBaoXiuSectionImpl tempForum;
            for (Object object : result) {
                tempForum = (CorpBaoXiuSectionImpl) object;
                mdata.add(tempForum);
            }
        } else {
            if (sectionMap == null)
                sectionMap = new SparseArray<List<CorpBaoXiuSectionImpl>>();
            // Cleared so sections from an earlier run are not appended to the new lists.
            sectionMap.clear();
            List<CorpBaoXiuSectionImpl> tempList;
            for (CorpBaoXiuSectionImpl forumSectionTemp : result) {
                tempList = sectionMap.get(forumSectionTemp.getGroupId());
                if (null != tempList)
                    tempList.add(forumSectionTemp);
                else {
                    tempList = new ArrayList<CorpBaoXiuSectionImpl>();
                    tempList.add(forumSectionTemp);
                    sectionMap.put(forumSectionTemp.getGroupId(), tempList);
                }
            }
            // Output order follows groupList, not the key order of sectionMap.
            for (CorpBaoXiuGroupImpl forumGroupTemp : groupList) {
                tempList = sectionMap.get(forumGroupTemp.getGroupId());
                mdata.add(forumGroupTemp);
                if (null != tempList) {
                    for (CorpBaoXiuSectionImpl sectionTemp : tempList)
                        mdata.add(sectionTemp);
                }
            }
        }
        return mdata;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition,
                                long id) {
        // The cast below assumes every child row in the adapter is a section object.
        Object object = forumAdapter.getChild(groupPosition, childPosition);
        Intent intent = new Intent();
        intent.setClass(getActivity(), CorpBaoXiuSectionSubjectActivity.class);
        intent.putExtra("sectionImpl", (CorpBaoXiuSectionImpl) object);

        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
        // Returning false reports the click as not consumed.
        return false;
    }

    /**
     * Runs the database work off the UI thread. onPostExecute then binds the result on the UI
     * thread.
     */
    class QueryLocalForumSectionTask extends AsyncTask<String, Void, List<Object>> {
        private String keyword;
        private int groupId;

        public QueryLocalForumSectionTask(String keyword, int groupId) {
            this.keyword = keyword;
            this.groupId = groupId;
        }

        @Override
        protected void onPostExecute(List<Object> result) {
            // The first result creates and attaches the adapter and reveals the list. Later
            // results replace the adapter's list in place.
            loading_progressbar.setVisibility(View.GONE);
            if (forumAdapter == null) {
                forumAdapter = new CorpBaoXiuClassifyAdapter(getActivity(), result);
                forumList.setAdapter(forumAdapter);
                forumList.setVisibility(View.VISIBLE);
            } else {
                forumAdapter.setList(result);
                forumAdapter.notifyDataSetChanged();
            }
            noresultll.setVisibility(View.GONE);
            // The empty message is reset and then shown only when the adapter has no groups.
            if (forumAdapter.getGroupCount() <= 0) {
                noresultll.setVisibility(View.VISIBLE);
            }
            super.onPostExecute(result);
        }

        @Override
        protected List<Object> doInBackground(String... params) {
            CorpBaoXiuSectionProviderImpl sectionProvider = new CorpBaoXiuSectionProviderImpl();
            // Sections are fetched for this organisation id and keyword.
            List<CorpBaoXiuSectionImpl> list = sectionProvider.queryAllForumSections(groupId, keyword);
            CorpBaoXiuGroupProviderImpl forumGroupProvider = new CorpBaoXiuGroupProviderImpl();
            groupList = new ArrayList<CorpBaoXiuGroupImpl>();
            CorpBaoXiuGroupImpl groupinfo;
            // The set makes each group id fetch its group once. Sections in g1, g2, g1 trigger two
            // lookups and give groupList [g1, g2].
            HashSet<Integer> s = new HashSet<Integer>();
            for (CorpBaoXiuSectionImpl info : list) {
                if (!s.contains(info.getGroupId())) {
                    s.add(info.getGroupId());
                    groupinfo = forumGroupProvider.getGroupById(info.getGroupId());
                    groupList.add(groupinfo);
                }
            }
			/* 更新社区版主名称 */
            IUserProvider userProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
            if (list != null && list.size() > 0) {
                for (CorpBaoXiuSectionImpl si : list) {
                    // Moderator user names are joined with commas and the trailing comma is cut.
                    // Users "a" and "b" give "a,b,", which becomes "a,b". No users gives "".
                    List<UserInfoImpl> users = userProvider.getUsers(si.getForumModerators());
                    StringBuffer sb = new StringBuffer();
                    for (UserInfoImpl u : users) {
                        sb.append(u.getUserName()).append(",");
                    }
                    if (sb.length() > 0)
                        sb.setLength(sb.length() - 1);
                    si.setForumModeratorNames(sb.toString());
                }
            }
            // The grouped layout is always requested here, so the heading-and-children ordering
            // above applies.
            return handleAdapterData(list, false);
        }
    }

}
