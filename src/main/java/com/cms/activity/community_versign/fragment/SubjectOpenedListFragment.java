/*
 * Shows a paged list of entries fetched from the barrage page endpoint, reloading from page one on
 * a pull-down and appending the next page when the last row shows or the footer button is tapped.
 * Every path ends in loadOpenDatas, which reads and updates the shared page, pullType, keyword and
 * moduleId fields. mIsLoading is set at the start of each load and cleared in onFinish, so the
 * listeners skip new loads while one is in flight. onAttach must store the activity before
 * onCreate builds the footer text, and onActivityCreated starts the first load.
 */
package com.cms.activity.community_versign.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cms.activity.R;
import com.cms.activity.community_versign.SubjectDetailActivity;
import com.cms.activity.community_versign.adapter.SubjectOpenlistAdapter;
import com.cms.activity.corporate_club_versign.ShowWebViewActivity;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.utils.LoadingText;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.Util;
import com.cms.db.model.SubjectInfoImpl;
import com.cms.xmpp.XmppManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 开放申请列表
 */
public class SubjectOpenedListFragment extends CommunityNotificationBaseFragment {
    private Activity context;
    private PullToRefreshListView refreshListView;
    private SubjectOpenlistAdapter stateAdapter;
    private TextView noResult_tv;
    private ProgressBar loading_progressbar;
    /**
     * Single reusable footer row (itemType 1) showing loading or no-more text; it is removed
     * before a page is appended and re-added afterwards so it stays last.
     */
    SubjectOpenlistAdapter.AskAdapterItemBean loadingItem;
    /**
     * Checked by every listener before loading, so overlapping pulls and taps start at most one
     * new request while a load is running.
     */
    private boolean mIsLoading;// 是否正在加载

    /**
     * Rows requested per page; a reply shorter than this is taken as the last page.
     */
    private final int pageSize = 15;
    /**
     * Next page to request; starts at 1, is reset to 1 on every "down" load and is incremented
     * after each successful response.
     */
    private int page;//当前页码
    /**
     * "down" replaces the list from page 1, "up" appends the next page under the footer.
     */
    private String pullType = "down";//up,down
    private int iUserId;
    private String turl = "/api/barrage/GetBarrageByPage";
    public static final String ACTION_ASK_LIST_REFRESH = "ACTION_ASK_LIST_REFRESH";
    public static String ASK_USERID_KEY = "userId";
    /**
     * Request tag used both when sending and when cancelling, so a cancel reaches the latest
     * request.
     */
    private String tTAG = "GetBarrageByPage";
    /**
     * Replaced by each load, so cancel only reaches the most recently created manager.
     */
    NetManager netManager;
    private String keyword;//查询值
    private int moduleId;//查询的模块标识

    public SubjectOpenedListFragment() {
        super();
        page = 1;
    }

    public static SubjectOpenedListFragment newInstance() {
        SubjectOpenedListFragment fragment = new SubjectOpenedListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    private int mUserId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        iUserId = XmppManager.getInstance().getUserId();
        Bundle bundle = getArguments();
        // newInstance stores an empty bundle, so the id falls back to the current XMPP user unless
        // a caller put userId into the arguments.
        mUserId = bundle.getInt(ASK_USERID_KEY, iUserId);
        stateAdapter = new SubjectOpenlistAdapter(getActivity());
        loadingItem = new SubjectOpenlistAdapter.AskAdapterItemBean();
        loadingItem.itemType = 1;
        loadingItem.loadingState = 0;
        // Uses context, which onAttach has already set because onAttach runs before onCreate.
        loadingItem.loadingText = LoadingText.getLoadingText(context);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        this.context = activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_subject_openlist, container, false);
        refreshListView = (PullToRefreshListView) view.findViewById(R.id.pulllistview_ask);
        noResult_tv = (TextView) view.findViewById(R.id.noResult_tv);
        noResult_tv.setVisibility(View.GONE);
        loading_progressbar = (ProgressBar) view.findViewById(R.id.loading_progressbar);
        loading_progressbar.setVisibility(View.VISIBLE);
        // Pulling stays off during the first load; onFinish switches it to PULL_FROM_START.
        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        refreshListView.setAdapter(stateAdapter);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (!mIsLoading) {
                    pullType = "down";
                    loadOpenDatas();
                }
            }
        });

        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The adapter index is the clicked position minus one, so a click at position 1
                // reads adapter item 0.
                SubjectOpenlistAdapter.AskAdapterItemBean ttb = stateAdapter.getItem(position - 1);
                // Items with moduleid 46 open the web view keyed by the item's data id; all others
                // open SubjectDetailActivity.
                if (ttb.moduleid == 46) {
                    ShowWebViewActivity.getInstance(getContext(), 132, (int) ttb.requestId);
                } else {
                    SubjectInfoImpl requestInfo = new SubjectInfoImpl();
                    requestInfo.setId(ttb.requestId);
                    // String concatenation turns a null title into the text "null" rather than
                    // passing null.
                    requestInfo.setTitle("" + ttb.title);
                    Intent intent = new Intent();
                    intent.putExtra("tipCount", 0);
                    intent.putExtra(ASK_USERID_KEY, mUserId);
                    intent.putExtra("subjectInfoImpl", requestInfo);
                    intent.putExtra("moduleid", ttb.moduleid);
                    intent.setClass(getActivity(), SubjectDetailActivity.class);
                    startActivity(intent);
                    // Called right after startActivity so the slide-in and slide-out animations
                    // apply to this transition.
                    context.overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
                }
            }
        });

        setProgressBarClickListener();
        setListOnLastItemVisibleListener();
        return view;
    }

    /**
     * 查询
     *
     * @param keyword  查询值
     * @param moduleId 查询的模块标识
     */
    public void queryByKeyword(String keyword, int moduleId) {
        // Stored for later loads, including the pull and footer loads that follow this search.
        this.keyword = keyword;
        this.moduleId = moduleId;
        pullType = "down";
        // A new search always starts over at page 1 with an emptied adapter and the progress bar
        // showing.
        page = 1;
        noResult_tv.setVisibility(View.GONE);
        loading_progressbar.setVisibility(View.VISIBLE);
        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        stateAdapter.clear();
        stateAdapter.notifyDataSetChanged();
        setProgressBarClickListener();
        setListOnLastItemVisibleListener();
        // An empty or null keyword goes through the list's refreshing state; otherwise any pending
        // tagged request is cancelled and the load starts directly.
        if (Util.isNullOrEmpty(keyword)) {
            refreshListView.setRefreshing();
        } else {
            mIsLoading = true;
            if (netManager != null)
                netManager.cancel(tTAG);
            loadOpenDatas();
        }
    }

    @Override
    public void onDestroy() {
        // Cancels the tagged request so its callback does not update views of a destroyed
        // fragment.
        if (netManager != null)
            netManager.cancel(tTAG);
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // First load; pullType is still "down" here, so it requests page 1.
        loadOpenDatas();
        super.onActivityCreated(savedInstanceState);
    }

    private void setListOnLastItemVisibleListener() {
        refreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if (!mIsLoading) {
                    pullType = "up";
                    loadOpenDatas();
                }
            }
        });
    }

    private void setProgressBarClickListener() {
        stateAdapter.setLoadingBtnClickListener(new SubjectOpenlistAdapter.OnLoadingBtnClickListener() {
            @Override
            public void onLoadingBtnClick() {
                if (!mIsLoading) {
                    pullType = "up";
                    loadOpenDatas();
                }
            }
        });
    }

    /**
     * Only stores the keyword; nothing reloads until the next load runs.
     */
    public void setQueryKeyword(String keyword) {
        this.keyword = keyword;
    }


    private void loadOpenDatas() {
        mIsLoading = true;
        // A "down" load resets to page 1; an "up" load keeps the page and switches the footer back
        // to its loading state, redrawing it first.
        if (pullType.equals("down")) {
            page = 1;
        } else {
            loadingItem.itemType = 1;
            loadingItem.loadingState = 0;
            loadingItem.loadingText = LoadingText.getLoadingText(context);
            stateAdapter.notifyDataSetChanged();
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("pagesize", "" + pageSize);
        params.put("page", "" + page);
        // The keyword is sent as stored, even when no search has set it.
        params.put("keyword", keyword);
        // The module filter is sent only for positive ids, so the default 0 queries all modules.
        if (moduleId > 0) {
            params.put("moduleid", "" + moduleId);//查询的模块标识
        }
        // A fresh manager is stored in the field for each request so onDestroy and queryByKeyword
        // can cancel it by tTAG.
        netManager = new NetManager(getActivity());
        netManager.get(tTAG, turl, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {

                List<SubjectOpenlistAdapter.AskAdapterItemBean> result = new ArrayList<>();
                NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                // Rows come from the "barrages" array; a missing or empty array leaves result
                // empty.
                JSONArray jas = res.getJSONArrayData("barrages");
                if (jas != null && jas.size() > 0) {
                    for (int i = 0; i < jas.size(); i++) {
                        JSONObject jo = jas.getJSONObject(i);
                        String title = jo.getString("title");
                        int id = jo.getIntValue("id");
                        int moduleid = jo.getIntValue("moduleid");
                        int dataid = jo.getIntValue("dataid");
                        String avatar = jo.getString("avatar");
                        int createuserid = jo.getIntValue("createuserid");
                        String createusername = jo.getString("createusername");
                        String createtime = jo.getString("createtime");
                        String formatidstr = jo.getString("formatidstr");
                        String modulename = jo.getString("modulename");
                        SubjectOpenlistAdapter.AskAdapterItemBean bg = new SubjectOpenlistAdapter.AskAdapterItemBean();
                        bg.avatar = avatar;
                        // The row's dataid becomes requestId (used to open the item), while its
                        // own id is kept separately in id.
                        bg.requestId = dataid;
                        bg.moduleid = moduleid;
                        bg.id = id;
                        bg.title = title;
                        bg.createuserid = createuserid;
                        bg.createusername = createusername;
                        bg.createtime = createtime;
                        bg.requestIdChar = formatidstr;
                        bg.modulename = modulename;
                        result.add(bg);
                    }
                }
                // Advanced on every successful reply, even an empty one; the next "up" load asks
                // for the following page.
                page++;
                if (pullType.equals("down")) {
                    stateAdapter.clear();
                } else {
                    // The footer is taken out before appending so the new rows land above it.
                    stateAdapter.remove(loadingItem);
                }
                if (result != null && result.size() > 0) {
                    if (pullType.equals("down")) {
                        // setList replaces the contents on a refresh, while addAll appends on a
                        // paging load.
                        stateAdapter.setList(result);
                    } else {
                        stateAdapter.addAll(result);
                    }

                    // A page shorter than pageSize means there are no more pages. For example, 7
                    // rows against 15 shows the no-more text.
                    if (result.size() < pageSize)
                        loadingItem.loadingText = getResources().getString(R.string.list_nomore);
                    else
                        loadingItem.loadingText = "点击加载更多";

                    // After a load the footer leaves its loading state (0) for state -1 with
                    // either the no-more or tap-to-load text.
                    loadingItem.loadingState = -1;
                    stateAdapter.add(loadingItem);
                } else {
                    loadingItem.loadingState = -1;
                    loadingItem.loadingText = getActivity().getResources().getString(R.string.list_nomore);
                    // With no new rows the no-more footer is added only if rows are already shown,
                    // so a fully empty list stays at zero items.
                    if (stateAdapter.getCount() > 0)
                        stateAdapter.add(loadingItem);
                }
                stateAdapter.notifyDataSetChanged();
                // The footer counts as one item, so a count above one means real rows exist; e.g.
                // 3 rows plus footer gives 4 and hides the empty text, while 0 shows it.
                if (stateAdapter.getCount() > 1) {
                    noResult_tv.setVisibility(View.GONE);
                } else {
                    noResult_tv.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFinish() {
                // Clearing the flag here lets the refresh, last-item and footer listeners start
                // loads again.
                mIsLoading = false;
                refreshListView.onRefreshComplete();
                // Enables pull-to-refresh after the first load, as the view starts with pulling
                // disabled.
                refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                loading_progressbar.setVisibility(View.GONE);
            }
        });
    }
}
