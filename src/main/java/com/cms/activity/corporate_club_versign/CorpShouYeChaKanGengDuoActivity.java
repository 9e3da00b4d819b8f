/*
 * Shows a paged message list for a user, filtered by module through a row of menu text views. A
 * pull-down, a refresh broadcast or a new filter reloads the list from page one. Reaching the last
 * row or tapping the loading row appends the next page. Every load goes through loadXiaoXiList,
 * which raises loadSeq so that only the newest request's callback changes the adapter, page and
 * isLoading. One reused loadingItem row sits at the end of the list and shows either the "load
 * more" or the "no more" text. Tapping a message opens a detail screen chosen by its module id.
 */
package com.cms.activity.corporate_club_versign;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.ShouYeXiaoXiTask;
import com.cms.activity.corporate_club_versign.adapter.CorpShouYeXiaoxiMoreAdapter;
import com.cms.activity.jiaoliuhui.HuiListFragment;
import com.cms.activity.jiaoliuhui.JiaoLiuHuiLivingDetailActivity;
import com.cms.activity.utils.jumptask.JumpCorpClubTask;
import com.cms.activity.zixun.ZiXunDetailActivity;
import com.cms.adapter.RequestStateAdapter;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.bean.ShouYeXiaoXiBean;
import com.cms.common.ThreadUtils;
import com.cms.xmpp.XmppManager;

import java.util.List;

/**
 * 首页消息查看更多
 */
public class CorpShouYeChaKanGengDuoActivity extends BaseFragmentActivity
{
    private static final int MAX_PAGE_SIZE = 15;
    LinearLayout menus_ll;
    private PullToRefreshListView listView;
    /**
     * "down" resets page to 1 and replaces the list, while "up" requests the current page and
     * appends it; loadXiaoXiList receives it as a parameter of the same name.
     */
    private String pullType = "down";
    private boolean isLoading;// 是否正在加载
    /**
     * Raised by each request; a callback whose captured number no longer equals it is ignored.
     */
    private int loadSeq;
    CorpShouYeXiaoxiMoreAdapter shouYeXiaoxiAdapter;
    private ProgressBar loading_progressbar;
    private int iUserId;
    /**
     * page is the next page to request. pageSize is both the requested row count and the
     * threshold: a reply shorter than it means there is nothing more.
     */
    private int page = 1, pageSize = 10;
    /**
     * Created once and used as the footer row; each load removes it or clears the list, then adds
     * it back at the end.
     */
    private ShouYeXiaoXiBean loadingItem;
    private TextView noResult_tv;
    int userid;// 用户userid
    /**
     * Sent with every request; it starts at 0, the same value the "all" menu item sets.
     */
    private int moduleType; // 模块类型
    private UIHeaderBarView mHeader;

    BroadcastReceiver receiver;// 刷新广播

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shouye_corp_chakangengduo);
        iUserId = XmppManager.getInstance().getUserId();
        // Without a "userid" extra, the list is for the logged-in user's own id.
        userid = getIntent().getIntExtra("userid", iUserId);
        loadingItem = new ShouYeXiaoXiBean();
        loadingItem.itemType = 1;
        initView();
        receiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // A refresh broadcast reloads from page 1; loadSeq drops a load it supersedes.
                pullType = "down";
                loadXiaoXiList(pullType);
            }
        };
        // Registered here and unregistered in onDestroy, so it only reloads while this screen
        // exists.
        IntentFilter filter = new IntentFilter();
        filter.addAction("cms.cynelin.cn.refreshList");
        registerReceiver(receiver, filter);
        // The first load uses "down" with moduleType 0, so page 1 of all modules is shown.
        loadXiaoXiList(pullType);
    }

    @Override
    protected void onDestroy()
    {
        // Nulling the field after unregistering keeps a repeated onDestroy from unregistering it
        // twice.
        if (receiver != null)
        {
            unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroy();
    }

    private void initView()
    {
        mHeader = (UIHeaderBarView) this.findViewById(R.id.ui_navigation_header);
        mHeader.setTitle("消息");
        listView = (PullToRefreshListView) findViewById(R.id.ask_detail_container);
        // Pulling stays off until the first load completes and sets PULL_FROM_START, which allows
        // only pulling down; paging forward comes from the last-item and loading-row listeners.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        shouYeXiaoxiAdapter = new CorpShouYeXiaoxiMoreAdapter(this);
        listView.setAdapter(shouYeXiaoxiAdapter);
        noResult_tv = (TextView) findViewById(R.id.noResult_tv);
        noResult_tv.setVisibility(View.GONE);
        loading_progressbar = (ProgressBar) findViewById(R.id.loading_progressbar);
        menus_ll = (LinearLayout) findViewById(R.id.menus_ll);
        mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener()
        {

            @Override
            public void onButtonPrevClick(View v)
            {
                finish();
                overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
            }

            @Override
            public void onButtonNextClick(View v)
            {

            }

            @Override
            public void onButtonLastClick(View v)
            {
            }
        });
        // 下拉刷新
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
        {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                String label = DateUtils.formatDateTime(CorpShouYeChaKanGengDuoActivity.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // While a load is running, the gesture is ended at once instead of starting a
                // second request.
                if (!isLoading)
                {
                    pullType = "down";
                    loadXiaoXiList(pullType);
                }
                else
                    listView.onRefreshComplete();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                if (!isLoading)
                {
                    pullType = "up";
                    loadXiaoXiList(pullType);
                }
                else
                    listView.onRefreshComplete();
            }
        });
        // 滑动到底部自动加载
        setListOnLastItemVisibleListener();
        // 加载更多点击事件
        setProgressBarClickListener();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The position is shifted by one because the pull-to-refresh list puts a header
                // row before the adapter's rows.
                ShouYeXiaoXiBean bean = shouYeXiaoxiAdapter.getItem(position - 1);
                int moduleId = bean.getModuleId();
                if (moduleId == 47)
                {// 资讯
                    Intent intent = new Intent();
                    intent.setClass(CorpShouYeChaKanGengDuoActivity.this, ZiXunDetailActivity.class);
                    intent.putExtra("consultId", bean.getDataId());
                    startActivity(intent);
                }
                else if (moduleId == 23 || moduleId == 29)
                {// 研讨、商谈
                    // Module ids 23 and 29 share one path: a task opened on tab position 1 and run
                    // on the shared thread pool.
                    JumpCorpClubTask jtask = new JumpCorpClubTask(CorpShouYeChaKanGengDuoActivity.this, moduleId, bean.getDataId());
                    jtask.setDefaultSelectPosition(1);
                    jtask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
                }
                else if (moduleId == 48)
                {// 交流会
                    Intent intent = new Intent();
                    // The meeting screen gets the logged-in id iUserId, not the userid this list
                    // was opened with, and the meeting id as a long.
                    intent.putExtra(HuiListFragment.ASK_USERID_KEY, iUserId);
                    intent.putExtra("meetingid", (long) bean.getDataId());
                    intent.setClass(CorpShouYeChaKanGengDuoActivity.this, JiaoLiuHuiLivingDetailActivity.class);
                    startActivity(intent);
                }
            }
        });
        View.OnClickListener menuclickLisener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // First pass: every TextView in the menu is reset to the plain color, so only the
                // tapped item stays highlighted.
                int k = menus_ll.getChildCount();
                for (int i = 0; i < k; i++)
                {
                    View temp = menus_ll.getChildAt(i);
                    if (temp instanceof TextView)
                    {
                        ((TextView) temp).setTextColor(getResources().getColor(R.color.abc_text_black_color2));
                    }
                }
                // Each filter choice restarts at page 1. No isLoading check is made, and loadSeq
                // drops any load still running.
                pullType = "down";
                int vId = v.getId();
                switch (vId)
                {
                case R.id.chat_tv:
                    moduleType = 10;
                    loadXiaoXiList(pullType);
                    break;
                case R.id.zixun_tv:
                    moduleType = 47;
                    loadXiaoXiList(pullType);
                    break;
                case R.id.shangtan_tv:
                    moduleType = 29;
                    loadXiaoXiList(pullType);
                    break;
                case R.id.yantao_tv:
                    moduleType = 23;
                    loadXiaoXiList(pullType);
                    break;
                case R.id.jiaoliuhui_tv:
                    moduleType = 69;
                    loadXiaoXiList(pullType);
                    break;
                case R.id.quanbu_tv:
                    moduleType = 0;
                    loadXiaoXiList(pullType);
                    break;
                default:
                    break;
                }
                // Second pass: the child whose id matches the tapped view is colored to mark the
                // active filter.
                for (int i = 0; i < k; i++)
                {
                    View temp = menus_ll.getChildAt(i);
                    int tempId = temp.getId();
                    if (tempId == vId)
                    {
                        ((TextView) temp).setTextColor(Color.parseColor("#316BFF"));
                    }
                }
            }
        };
        int k = menus_ll.getChildCount();
        for (int i = 0; i < k; i++)
        {
            View temp = menus_ll.getChildAt(i);
            int temid = temp.getId();
            // The xiaoxi_tv child gets no listener, so tapping it neither filters nor changes
            // colors.
            if (temp instanceof TextView && temid != R.id.xiaoxi_tv)
            {
                temp.setOnClickListener(menuclickLisener);
            }
        }
    }

    // 加载更多点击事件
    private void setProgressBarClickListener()
    {
        // Tapping the footer row asks for the next page, but only when no load is running.
        shouYeXiaoxiAdapter.setLoadingBtnClickListener(new RequestStateAdapter.OnLoadingBtnClickListener()
        {
            @Override
            public void onLoadingBtnClick()
            {
                if (!isLoading)
                {
                    pullType = "up";
                    loadXiaoXiList(pullType);
                }
            }
        });
    }

    // 滑动到底部自动加载
    private void setListOnLastItemVisibleListener()
    {
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener()
        {

            @Override
            public void onLastItemVisible()
            {
                // Reaching the last row triggers the same next-page load, with the same busy
                // check.
                if (!isLoading)
                {
                    pullType = "up";
                    loadXiaoXiList(pullType);
                }
            }
        });
    }

    // 加载消息列表
    private void loadXiaoXiList(final String pullType)
    {
        isLoading = true;
        // seq captures this request's number for the staleness check in the callback.
        final int seq = ++loadSeq;
        if (pullType.equals("down"))
        {
            // An "up" load keeps page as the last callback with rows left it.
            page = 1;
        }
        ShouYeXiaoXiTask xiaoXiTask = new ShouYeXiaoXiTask(this, new ShouYeXiaoXiTask.OnLoadXiaoXiFinishListener()
        {

            @Override
            public void onLoadXiaoXiFinish(List<ShouYeXiaoXiBean> result)
            {
                // Example: the filter is set to 47 and then to 29 before the first reply arrives.
                // Reply 1 sees loadSeq 2 and returns, so only module 29 rows are shown, and
                // isLoading stays true until reply 2 arrives.
                if (seq != loadSeq)
                    return;
                // "down" drops every row, while "up" drops only the footer so new rows follow the
                // existing ones and the footer can go back at the end.
                if (pullType.equals("down"))
                    shouYeXiaoxiAdapter.clear();
                else
                    shouYeXiaoxiAdapter.remove(loadingItem);
                if (null != result && result.size() > 0)
                {
                    if (pullType.equals("down"))
                        shouYeXiaoxiAdapter.setList(result);
                    else
                        shouYeXiaoxiAdapter.addAll(result);
                    // With pageSize 10, a reply of 7 rows sets the "no more" text and a reply of
                    // 10 sets "load more", even when no further rows exist.
                    if(result.size()<pageSize)
                    	loadingItem.loadingText = getResources().getString(R.string.list_nomore);
                    else
						loadingItem.loadingText = "点击加载更多";
                    loadingItem.loadingState = -1;
                    shouYeXiaoxiAdapter.add(loadingItem);
                }
                else
                {
                    // An empty reply re-adds the footer only when other rows remain. An empty
                    // first page therefore leaves the adapter empty and shows noResult_tv.
                    loadingItem.loadingState = -1;
                    loadingItem.loadingText = getResources().getString(R.string.list_nomore);
                    if (shouYeXiaoxiAdapter.getCount() > 0)
                        shouYeXiaoxiAdapter.add(loadingItem);
                }
                shouYeXiaoxiAdapter.notifyDataSetChanged();
                // The page advances only when rows came back, so a further "up" load after an
                // empty result asks for the same page again.
                if (null != result && result.size() > 0)
                    page++;
                // The count includes the footer row, so the empty view shows only when no rows and
                // no footer are present.
                if (shouYeXiaoxiAdapter.getCount() == 0)
                    noResult_tv.setVisibility(View.VISIBLE);
                else
                    noResult_tv.setVisibility(View.GONE);
                // These resets run only for the newest request, because a stale reply has already
                // returned.
                isLoading = false;
                loading_progressbar.setVisibility(View.GONE);
                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                listView.onRefreshComplete();
            }
        });
        // The request carries the page, the size, the target user and the module filter, and its
        // rows come back through the listener above.
        xiaoXiTask.loadXiaoXi(page, pageSize, userid, moduleType);

    }

}
