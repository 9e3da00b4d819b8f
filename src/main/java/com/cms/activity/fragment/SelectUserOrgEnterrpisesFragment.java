/*
 * Shows one enterprise's header (logo, name, industry) above a paged, pull-to-refresh list of its
 * people to pick from. The fragment's arguments supply the enterprise, preselected and excluded
 * user ids, checked department ids and a level. onCreate reads them and builds the adapter,
 * onCreateView wires the list, and onViewCreated fills the header and starts the first load. Each
 * load runs a roster task whose callbacks add people who are not excluded, switch the empty view
 * and clear the loading flag. Pulling down clears the list and starts over, while pulling up asks
 * for rows below the smallest rowid seen so far.
 */
package com.cms.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.corporate_club_versign.ShowWebViewActivity;
import com.cms.activity.corporate_club_versign.tasks.LoadSpaceEnterrpisesRosterTask;
import com.cms.activity.corporate_club_versign.tasks.SelectLoadSpaceEnterrpisesRosterTask;
import com.cms.adapter.PersonInfo;
import com.cms.adapter.SelectPersonNewAdapter;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.base.widget.swipemenulistview.SwipeMenuListView;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.model.enums.UserLevel;
import com.cms.xmpp.packet.model.CorpSpaceEnterrpiseInfo;
import com.cms.xmpp.packet.model.CorpSpaceEnterrpisesInfo;

import java.util.ArrayList;
import java.util.List;

public class SelectUserOrgEnterrpisesFragment extends Fragment {
    /**
     * Sent to the query as its integer form, or 0 when no level was passed.
     */
    private UserLevel mUserLevel;

    private int mSelfId;

    TextView name_tv;
    TextView industrate_tv;
    ImageView photo_iv;
    private Drawable defaultNull;

    /**
     * Chooses whether the next load resets the list ("down") or continues it ("up"); it starts as
     * "down" so the first load from onViewCreated begins from the top.
     */
    private String pullType = "down";
    /**
     * Guards against overlapping loads: it is set before each load call and cleared in onFinish,
     * which onCancel also reaches.
     */
    boolean isLoading;
    /**
     * Smallest rowid among all received rows, including excluded ones the adapter never holds;
     * Integer.MAX_VALUE means nothing has been received since the last reset.
     */
    private int minReceivedRowid = Integer.MAX_VALUE;
    /**
     * Filled from the arguments and handed to the adapter in onCreate so those people show as
     * already selected.
     */
    private final List<Integer> selectedUsers = new ArrayList<Integer>();
    /**
     * Users whose ids appear here are never added to the list, though their rows still move the
     * paging cursor.
     */
    private final List<Integer> exceptUsers = new ArrayList<Integer>();

    /**
     * Passed unchanged to the query as departids.
     */
    private String checkdepartids;
    private ImageFetcher imageFetcher;
    private ProgressBar loading_progressbar;
    private ViewGroup noresultll;
    RelativeLayout top_ll;
    private PullToRefreshListView mPersonPullListView;
    private SelectPersonNewAdapter mPersonAdapter;
    private List<PersonInfo> mPersons;

    CorpSpaceEnterrpiseInfo enterrpiseInfo;
    SelectLoadSpaceEnterrpisesRosterTask spaceRosterTask;
    ImageView right_arraw;

    public static SelectUserOrgEnterrpisesFragment newInstance() {
        SelectUserOrgEnterrpisesFragment newFragment = new SelectUserOrgEnterrpisesFragment();
        return newFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageFetcher = ImageFetcherFectory.getHttpImageFetcher(getActivity());
        defaultNull = getResources().getDrawable(R.drawable.spaceenterrpises_logo);

        // Each argument is optional; a missing list leaves the matching field empty and a missing
        // level later sends 0.
        Bundle b = getArguments();
        if (b != null) {
            enterrpiseInfo = (CorpSpaceEnterrpiseInfo) b.getSerializable("enterrpiseInfo");
            ArrayList<Integer> selectedUsers = (ArrayList<Integer>) b.getSerializable("selectedUsers");
            if (selectedUsers != null)
                this.selectedUsers.addAll(selectedUsers);
            ArrayList<Integer> exceptUsers = (ArrayList<Integer>) b.getSerializable("exceptUsers");
            if (exceptUsers != null)
                this.exceptUsers.addAll(exceptUsers);
            checkdepartids = b.getString("checkdepartids");
            mUserLevel = (UserLevel) b.getSerializable("mUserLevel");
        }
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Converts 42 dp to pixels for the adapter: at density 2.0 this gives (int)(84 + 1) = 85.
        mPersonAdapter = new SelectPersonNewAdapter(getActivity(), (int) (42 * dm.density + 1));
        mPersonAdapter.setSelectedUsers(selectedUsers);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_corp_orgusers, container, false);
        photo_iv = (ImageView) view.findViewById(R.id.photo_iv);
        name_tv = (TextView) view.findViewById(R.id.name_tv);
        industrate_tv = (TextView) view.findViewById(R.id.industrate_tv);
        right_arraw = (ImageView) view.findViewById(R.id.right_arraw);
        loading_progressbar = (ProgressBar) view.findViewById(R.id.loading_progressbar);
        top_ll = (RelativeLayout) view.findViewById(R.id.top_ll);

        noresultll = (ViewGroup) view.findViewById(R.id.noresult_ll);
        noresultll.setVisibility(View.GONE);
        TextView noresulttv = (TextView) view.findViewById(R.id.noResult_tv);
        noresulttv.setText("暂无数据");
        // 全部职员列表
        mPersonPullListView = (PullToRefreshListView) view.findViewById(R.id.origanization_person_list);
        mPersonPullListView.setTag(2);

        // BOTH enables pull-down reload and pull-up paging on the same list.
        mPersonPullListView.setMode(PullToRefreshBase.Mode.BOTH);
        PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> personRefreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
            public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // A pull during a running load starts nothing; the indicator is closed by that
                // load's onFinish calling onRefreshComplete.
                if (!isLoading) {
                    isLoading = true;
                    pullType = "down";
                    loadSpaceEnterrpisesRoster();
                }
            }

            public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
                if (!isLoading) {
                    isLoading = true;
                    pullType = "up";
                    loadSpaceEnterrpisesRoster();
                }
            }
        };

        mPersonPullListView.setAdapter(mPersonAdapter);
        mPersonPullListView.setOnRefreshListener(personRefreshListener);
        mPersonPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position is one ahead of the adapter index, so the first person
                // arrives at position 1.
                PersonInfo item = mPersonAdapter.getItem(position - 1);
                mPersonAdapter.selectedUser(item);
                // Broadcasts the tapped person so other components listening for this action can
                // update their selection, then redraws the rows.
                Intent i = new Intent("ACTION.updateselecteduser");
                Bundle b = new Bundle();
                b.putSerializable("personInfo", item);
                i.putExtras(b);
                getActivity().sendBroadcast(i);
                mPersonAdapter.notifyDataSetChanged();
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A non-empty logo is fetched at 75 by 75 with the default logo shown in its place;
        // without a logo only the default is shown.
        if (!Util.isNullOrEmpty(enterrpiseInfo.logo)) {
            ImageFetcher.ImageFetcherParam data = new ImageFetcher.ImageFetcherParam(75, 75, enterrpiseInfo.logo,
                    ImageFetcherFectory.HTTP_BASE, false);
            imageFetcher.loadImage(data, photo_iv, defaultNull);
        } else {
            photo_iv.setImageDrawable(defaultNull);
        }

        name_tv.setText(enterrpiseInfo.enterprisename);
        industrate_tv.setText(enterrpiseInfo.industrytext);
        // Tapping the header opens the web view screen with module id 110 for this enterprise.
        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View view) {
                Intent i = new Intent();
                i.putExtra("moduleid", 110);
                i.putExtra("id", enterrpiseInfo.enterpriseid);
                i.setClass(getActivity(), ShowWebViewActivity.class);
                startActivity(i);
            }
        };
        top_ll.setOnClickListener(listener);
        // Marked as loading first so pulls made during the initial load are ignored; pullType is
        // still "down" here.
        isLoading = true;
        loadSpaceEnterrpisesRoster();

    }

    /**
     * Number of users requested per page.
     */
    private int count = 10;

    private void loadSpaceEnterrpisesRoster() {
        CorpSpaceEnterrpisesInfo queryParams = new CorpSpaceEnterrpisesInfo();
        queryParams.departid = enterrpiseInfo.departid;
        queryParams.departids = checkdepartids;
        queryParams.level = mUserLevel != null ? mUserLevel.toInteger() : 0;
        // Pull down empties the adapter, resets the cursor and sends 0; pull up sends the smallest
        // rowid seen, so after rows 57, 42 and 48 the next request sends 42.
        if (pullType.equals("down")) {
            mPersonAdapter.clear();
            minReceivedRowid = Integer.MAX_VALUE;
            queryParams.userminid = 0;
        } else {
            queryParams.userminid = getMinuserId();
        }
        queryParams.usernums = count;
        // Every load creates a new task, whose callbacks update this fragment's list and views.
        spaceRosterTask = new SelectLoadSpaceEnterrpisesRosterTask(getActivity(),
                new LoadSpaceEnterrpisesRosterTask.TaskCallBackListener() {
                    // Only users are shown here, so enterprise results are ignored.
                    @Override
                    public void onEnterrpises(List<CorpSpaceEnterrpiseInfo> infos) {
                    }

                    @Override
                    public void onUsers(List<PersonInfo> infos) {
                        if (infos != null && infos.size() > 0) {
                            for (PersonInfo info : infos) {
                                // The cursor is updated before the exclusion check: for a page
                                // with rows 30 and 25 where 25 is excluded, the minimum still
                                // becomes 25, so the next page continues below it.
                                minReceivedRowid = Math.min(minReceivedRowid, info.rowid);
                                if (!exceptUsers.contains(info.getUserId()))
                                    mPersonAdapter.add(info);
                            }
                        }
                        mPersonAdapter.notifyDataSetChanged();
                        // The empty view appears whenever the adapter still holds nothing after a
                        // page, for example when every received user was excluded.
                        if (mPersonAdapter.getCount() <= 0) {
                            noresultll.setVisibility(View.VISIBLE);
                        } else {
                            noresultll.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onCancel() {
                        // A cancelled load ends like a finished one, so the loading flag and the
                        // refresh indicator are still reset.
                        onFinish();

                    }

                    @Override
                    public void onFinish() {
                        isLoading = false;
                        // The progress bar is hidden once any load ends.
                        loading_progressbar.setVisibility(View.GONE);
                        if (mPersonPullListView != null)
                            mPersonPullListView.onRefreshComplete();

                    }

                });
        spaceRosterTask.setQueryParams(queryParams);
        spaceRosterTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
    }

    /**
     * Gives the smallest rowid among received rows, which becomes the cursor for the next page. For
     * rows 57, 42 and 48 it returns 42. With nothing received it returns Integer.MAX_VALUE. It reads
     * rowid, not the user id.
     */
    private int getMinuserId() {
        // Starting from the tracked minimum means rows that were excluded and never added still
        // count toward the cursor.
        int minuserid = minReceivedRowid;
        List<PersonInfo> users = mPersonAdapter.getList();
        for (PersonInfo p : users) {
            minuserid = Math.min(minuserid, p.rowid);
        }
        return minuserid;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
