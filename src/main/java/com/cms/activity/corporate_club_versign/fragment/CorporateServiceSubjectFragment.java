/*
 * Shows the subject list of one corporate-service forum section, passed in as the "sectionImpl"
 * argument, and lets users open, edit, delete or pin subjects. LoadForumSubjectTask asks the XMPP
 * server for changes, then reads a page from the local database and fills the shared adapter. A
 * footer row (loadingItem) shows the paging state. Refreshes are started by pull-down, scrolling
 * to the end, the footer button, the refresh broadcast and forum notifications. Delete and pin
 * requests go to the server in their own tasks. A keyword search swaps the list for local query
 * results until the keyword is cleared.
 */
package com.cms.activity.corporate_club_versign.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.corporate_club_versign.activity.CorporateServiceEditSubjectActivity;
import com.cms.activity.corporate_club_versign.activity.CorporateServicePostsActivity;
import com.cms.activity.corporate_club_versign.activity.CorporateServiceSectionSubjectActivity;
import com.cms.activity.corporate_club_versign.adapter.CorporateServiceSubjectAdapter;
import com.cms.activity.fragment.NotificationEventForumBaseFragment;
import com.cms.activity.utils.LoadingText;
import com.cms.adapter.RequestStateAdapter;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.PullToRefreshSwipeMenuListView;
import com.cms.base.widget.dialogfragment.DialogSingleChoice;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.swipemenulistview.SwipeMenu;
import com.cms.base.widget.swipemenulistview.SwipeMenuCreator;
import com.cms.base.widget.swipemenulistview.SwipeMenuItem;
import com.cms.base.widget.swipemenulistview.SwipeMenuListView;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.IUserProvider;
import com.cms.db.model.CorporateServiceSectionImpl;
import com.cms.db.model.CorporateServiceSubjectInfoImpl;
import com.cms.db.model.NotificationInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.provider.CorporateServiceSubjectProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.CorporateServiceSubjectPacket;
import com.cms.xmpp.packet.model.ForumSubjectInfo;
import com.cms.xmpp.packet.model.ForumSubjectsInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 企业服务板块主题Fragment
 */
public class CorporateServiceSubjectFragment extends NotificationEventForumBaseFragment {
    /**
     * Intent action this fragment listens for while its view exists; any broadcast with it reloads
     * the list from the newest end, and ToTopForumSubjectTask sends it after a pin change
     * succeeds.
     */
    public static String ACTION_FORUM_SUBJECT_REFRESH = "ACTION_FORUM_SUBJECT_REFRESH";

    private FragmentActivity context;
    private int iUserId;

    private CorporateServiceSubjectAdapter subjectAdapter;
    private PullToRefreshSwipeMenuListView forum_subject_plv;
    private ProgressBar loading_progressbar;
    /**
     * Either "down" (reload from the newest subject, replacing the list) or "up" (append the next
     * older page); each LoadForumSubjectTask copies it when constructed, so callers set it before
     * creating the task.
     */
    private String pullType = "down";
    private LoadForumSubjectTask loadForumSectionTask;
    /**
     * Footer row kept as the adapter's last item; itemType 1 marks it for the adapter,
     * loadingState 0 means loading and -1 means idle with loadingText shown.
     */
    private CorporateServiceSubjectInfoImpl loadingItem;
    /**
     * Guards pull-down, last-item and footer-button loads so only one of those starts at a time;
     * onPostExecute clears it, while broadcast and notification reloads ignore it.
     */
    private boolean isLoading;
    private CorporateServiceSectionImpl sectionImpl;
    private ViewGroup noresultll;
    /**
     * page stays 1 because paging uses an update-time cursor, not page numbers; pageSize 10 is
     * both the local page length and the threshold for showing "no more".
     */
    private final int pageSize = 10, page = 1;
    private BroadcastReceiver refreshReceiver;
    /**
     * Filled from the server's isadmin flag on each remote load; it shows the header add button
     * and, with moderator rights, the pin swipe item.
     */
    private boolean isCanEditAddSubject;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The current user's id, compared with each subject's author id and the moderator list to
        // decide which actions are offered.
        iUserId = XmppManager.getInstance().getUserId();
        loadingItem = new CorporateServiceSubjectInfoImpl();
        loadingItem.itemType = 1;
        // The section must be in the arguments: isModerator and every task read it without a null
        // check.
        sectionImpl = (CorporateServiceSectionImpl) getArguments()
                .getSerializable("sectionImpl");
        // context is already set here because onAttach runs before onCreate.
        subjectAdapter = new CorporateServiceSubjectAdapter(context);

        // Any refresh broadcast shows the progress bar and starts a "down" reload, replacing the
        // list with the newest page.
        refreshReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                pullType = "down";
                loading_progressbar.setVisibility(View.VISIBLE);
                loadForumSectionTask = new LoadForumSubjectTask();
                loadForumSectionTask.executeOnExecutor(
                        ThreadUtils.THREAD_POOL_EXECUTOR);
            }
        };
        // Forum notifications arrive through the base fragment and go to handleNotification.
        setResponseNotification(new NotificationEventForumBaseFragment.NewNotificationListener() {

            @Override
            public void onNewNotification(NotificationInfoImpl info) {
                handleNotification(info);
            }
        }, true);
        super.onCreate(savedInstanceState);
    }

    /**
     * Keeps the host activity as a FragmentActivity so it can start activities, override
     * transitions and send broadcasts even after getActivity() would return null.
     */
    @Override
    public void onAttach(Activity activity) {
        context = (FragmentActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forum_subject, container, false);
        forum_subject_plv = (PullToRefreshSwipeMenuListView) view.findViewById(R.id.forum_subject_plv);
        forum_subject_plv.getRefreshableView().setMenuCreator(getSwipeMenuCreator());
        // Pulling is disabled until the first load ends; LoadForumSubjectTask.onPostExecute then
        // enables pull-from-start.
        forum_subject_plv.setMode(PullToRefreshBase.Mode.DISABLED);
        forum_subject_plv.setAdapter(subjectAdapter);
        loading_progressbar = (ProgressBar) view
                .findViewById(R.id.loading_progressbar);
        noresultll = (ViewGroup) view.findViewById(R.id.noresult_ll);
        noresultll.setVisibility(View.GONE);
        TextView noResult = (TextView) view.findViewById(R.id.noResult_tv);
        noResult.setText("暂无数据");
        initEvent();
        return view;
    }

    /**
     * Reloads or closes the screen only when a notification concerns this section; other
     * operations are ignored.
     */
    private void handleNotification(NotificationInfoImpl info) {
        String operation = info.getJsonMessage().getOperate();
        if ("Reply".equalsIgnoreCase(operation)
                || "DelPost".equalsIgnoreCase(operation)) {
            // For Reply and DelPost, the data id is looked up as a subject id in the local store,
            // and a reload starts only if that subject belongs to this section's forum.
            int dataId = (int) info.getDataId();
            // 回复或者删除帖子
            CorporateServiceSubjectProviderImpl subjectProvider = new CorporateServiceSubjectProviderImpl();
            CorporateServiceSubjectInfoImpl forumInfo = subjectProvider
                    .getForumSubjectInfoById(dataId);
            // A subject missing from the local store gives null here, so no reload happens for it.
            if (sectionImpl != null && forumInfo != null
                    && sectionImpl.getForumId() == forumInfo.getForumId()) {
                pullType = "down";
                loadForumSectionTask = new LoadForumSubjectTask();
                loadForumSectionTask.executeOnExecutor(
                        ThreadUtils.THREAD_POOL_EXECUTOR);
            }
        } else if ("AddThread".equalsIgnoreCase(operation)
                || "DeleteThread".equalsIgnoreCase(operation)) {
            // 发表主题和删除主题
            if (sectionImpl != null
                    && sectionImpl.getForumName().equals(
                    info.getJsonMessage().moduleName)) {
                // Added or deleted subjects are matched by forum name against the message's module
                // name, not by id.
                pullType = "down";
                loadForumSectionTask = new LoadForumSubjectTask();
                loadForumSectionTask.executeOnExecutor(
                        ThreadUtils.THREAD_POOL_EXECUTOR);
            }
        } else if ("DelForum".equalsIgnoreCase(operation)) {
            // 板块被删
            if (sectionImpl != null
                    && sectionImpl.getForumId() == info.getDataId()) {
                // The section itself was removed, so the host activity is closed.
                getActivity().finish();
            }
        } else if ("DelGroup".equalsIgnoreCase(operation)) {
            // 论坛组被删
            if (sectionImpl != null
                    && info.getDataId() == sectionImpl.getGroupId()) {
                // DelGroup compares the data id with this section's group id.
                getActivity().finish();
            }
        }
    }

    /**
     * Builds the swipe buttons for each row; the ids set here (4 delete, 3 edit, 1 pin, 2 unpin)
     * are the codes showOperateDialogs switches on.
     */
    private SwipeMenuCreator getSwipeMenuCreator() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public <T> void create(SwipeMenu menu, T adapterItem) {
                CorporateServiceSubjectInfoImpl info = null;
                info = (CorporateServiceSubjectInfoImpl) adapterItem;
                // create "delete" item
                if (isModerator() || info.getUserId() == iUserId) {
                    // Delete is offered to moderators and to the subject's author; it is added
                    // first, so it comes first in the menu.
                    SwipeMenuItem deleteItem = new SwipeMenuItem(context);
                    deleteItem.setId(4);
                    deleteItem.setBackground(new ColorDrawable(Color
                            .parseColor("#F74D3E")));
                    deleteItem.setWidth(Util.dp2Pixel(context, 70));
                    deleteItem.setIcon(R.drawable.ic_delete);
                    menu.addMenuItem(deleteItem);
                }
                // create "edit" item
                if (info.getUserId() == iUserId) {
                    // Edit is offered only to the author.
                    SwipeMenuItem editItem = new SwipeMenuItem(context);
                    editItem.setId(3);
                    editItem.setBackground(new ColorDrawable(Color
                            .parseColor("#2FCC71")));
                    editItem.setWidth(Util.dp2Pixel(context, 70));
                    editItem.setIcon(R.drawable.edit_selector);
                    editItem.setTitleSize(18);
                    menu.addMenuItem(editItem);
                }

                // Pin or unpin is offered when the server reported admin rights or the user is a
                // moderator; the current isTop value picks the direction, 0 showing "置顶" with id 1
                // and anything else showing "取消置顶" with id 2.
                if (isCanEditAddSubject || isModerator()) {
                    // 置顶
                    if (info.getIsTop() == 0) {
                        // Id 1 asks showOperateDialogs to pin the subject.
                        SwipeMenuItem topItem = new SwipeMenuItem(context);
                        topItem.setId(1);
                        topItem.setBackground(new ColorDrawable(Color
                                .parseColor("#BBBBBB")));
                        topItem.setWidth(Util.dp2Pixel(context, 70));
                        topItem.setTitle("置顶");
                        topItem.setTitleSize(13);
                        topItem.setTitleColor(Color.WHITE);
                        menu.addMenuItem(topItem);
                    } else {
                        // Id 2 asks showOperateDialogs to remove the pin.
                        SwipeMenuItem topItem = new SwipeMenuItem(context);
                        topItem.setId(2);
                        topItem.setBackground(new ColorDrawable(Color
                                .parseColor("#BBBBBB")));
                        topItem.setWidth(Util.dp2Pixel(context, 70));
                        topItem.setTitle("取消置顶");
                        topItem.setTitleSize(13);
                        topItem.setTitleColor(Color.WHITE);
                        menu.addMenuItem(topItem);
                    }
                }
            }
        };
        return creator;
    }

    /**
     * Reads the section's comma-separated moderator ids; a null list means no moderators.
     */
    private boolean isModerator() {
        boolean result = false;
        String moderators = sectionImpl.getForumModerators();
        if (moderators == null) {
            return false;
        }
        // Empty entries are skipped; for example "12,,35" with user 35 yields true on the third
        // entry. Each non-empty entry must be a decimal integer, since parseInt throws otherwise.
        String[] ms = moderators.split(",");
        for (String m : ms) {
            if (!Util.isNullOrEmpty(m)) {
                int uid = Integer.parseInt(m);
                if (uid == iUserId) {
                    return true;
                }
            }
        }
        return result;
    }

    @Override
    public void onDestroyView() {
        if (loadForumSectionTask != null) {
            // cancel(true) interrupts the background thread.
            loadForumSectionTask.cancel(true);
            // Calling onCancelled directly cancels the packet collector at once, ending a wait for
            // a server reply without waiting for the task to notice the cancel.
            loadForumSectionTask.onCancelled();
        }
        try {
            // Unregistering throws if the receiver is not registered; the exception is caught so
            // view teardown still completes.
            getActivity().unregisterReceiver(refreshReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Registered for each new view and unregistered in onDestroyView.
        getActivity().registerReceiver(refreshReceiver,
                new IntentFilter(ACTION_FORUM_SUBJECT_REFRESH));
        // Initial load for each new view; pullType is still "down" here, so it fetches the newest
        // subjects.
        loadForumSectionTask = new LoadForumSubjectTask();
        loadForumSectionTask.executeOnExecutor(
                ThreadUtils.THREAD_POOL_EXECUTOR);
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Wires swipe buttons, long-press, pulling, row taps, the footer button and end-of-list paging
     * to the shared task and dialog code.
     */
    private void initEvent() {
        forum_subject_plv.getRefreshableView().setOnMenuItemClickListener(
                new SwipeMenuListView.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(final int position,
                                                   SwipeMenu menu, final int index) {
                        // The swipe list's position is used as the adapter index as is, unlike the
                        // long-press and tap listeners below.
                        final CorporateServiceSubjectInfoImpl subjectImpl = subjectAdapter
                                .getItem(position);
                        List<SwipeMenuItem> menuItems = menu.getMenuItems();
                        if (menuItems != null) {
                            // The id of the tapped button, not its index, selects the action,
                            // because the set of buttons differs from row to row.
                            int clickMenuId = menuItems.get(index).getId();
                            showOperateDialogs(clickMenuId, position, subjectImpl);
                        }
                        return true;
                    }
                });
        forum_subject_plv.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           final int position, long id) {
                // These positions are one ahead of the adapter index, so position 3 reads adapter
                // item 2.
                final CorporateServiceSubjectInfoImpl subjectImpl = subjectAdapter
                        .getItem(position - 1);
                List<DialogUtils.Menu> menus = new ArrayList<DialogUtils.Menu>();
                // Same rights as the swipe menu for delete and edit.
                if (isModerator() || subjectImpl.getUserId() == iUserId) {
                    menus.add(new DialogUtils.Menu(4, "删除"));
                }
                if (subjectImpl.getUserId() == iUserId) {
                    menus.add(new DialogUtils.Menu(3, "编辑"));
                }
                // Pin and unpin here need moderator rights only; the server's admin flag is not
                // checked.
                if (isModerator()) {
                    if (subjectImpl.getIsTop() == 1) {
                        menus.add(new DialogUtils.Menu(2, "取消置顶"));
                    } else {
                        menus.add(new DialogUtils.Menu(1, "置顶"));
                    }
                }
                // With no allowed action, no dialog opens, but the long press is still consumed.
                if (menus.size() > 0) {
                    DialogSingleChoice
                            .getInstance("请选择操作", menus, -1,
                                    new DialogSingleChoice.OnSubmitClickListener() {
                                        @Override
                                        public void onSubmitClick(DialogUtils.Menu menu) {
                                            // The chosen menu id is passed on with the same
                                            // one-off adapter index used above.
                                            showOperateDialogs(menu.id, position - 1, subjectImpl);
                                        }
                                    }).show(getChildFragmentManager(), "showdialog");
                }
                return true;
            }
        });
        forum_subject_plv
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<SwipeMenuListView> refreshView) {
                        // The pull header shows the current date and time as the last update
                        // label.
                        String label = DateUtils.formatDateTime(context,
                                System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME
                                        | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL);

                        // Update the LastUpdatedLabel
                        refreshView.getLoadingLayoutProxy()
                                .setLastUpdatedLabel(label);
                        // Only one guarded load at a time; while one runs, a further pull does
                        // nothing.
                        if (!isLoading) {
                            isLoading = true;
                            pullType = "down";
                            loadForumSectionTask = new LoadForumSubjectTask();
                            loadForumSectionTask
                                    .executeOnExecutor(ThreadUtils
                                            .THREAD_POOL_EXECUTOR);
                        }
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<SwipeMenuListView> refreshView) {
                        // Unlike the other triggers, the pull-up path neither checks nor sets
                        // isLoading.
                        pullType = "up";
                        loadForumSectionTask = new LoadForumSubjectTask();
                        loadForumSectionTask
                                .executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
                    }
                });

        forum_subject_plv
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // Opens the subject's posts screen with the subject itself as the
                        // "subjectImpl" extra.
                        final CorporateServiceSubjectInfoImpl subjectImpl = subjectAdapter
                                .getItem(position - 1);
                        Intent intent = new Intent();
                        intent.setClass(context,
                                CorporateServicePostsActivity.class);
                        intent.putExtra("subjectImpl", subjectImpl);
                        startActivity(intent);
                        context.overridePendingTransition(R.anim.in_from_right,
                                R.anim.out_of_left_half);
                    }
                });
        setProgressBarClickListener();
        setListOnLastItemVisibleListener();
    }

    /**
     * Runs one action by menu id. Pin and unpin (1 or 2) and delete (4) first ask for
     * confirmation; edit (3) opens the edit screen directly.
     */
    private void showOperateDialogs(int clickMenuId, final int position, final CorporateServiceSubjectInfoImpl subjectImpl) {
        if (clickMenuId == 1 || clickMenuId == 2) {
            DialogTitleWithContent.getInstance("提示",
                    subjectImpl.getIsTop() == 1 ? "确定要取消置顶吗？" : "确定要置顶该主题吗？",
                    new DialogTitleWithContent.OnSubmitClickListener() {
                        @Override
                        public void onSubmitClick() {
                            // The server gets the opposite of the current state: isTop 1 sends -1
                            // to unpin, any other value sends 1 to pin.
                            int top = subjectImpl.getIsTop();
                            new ToTopForumSubjectTask(position,
                                    subjectImpl, top == 1 ? -1 : 1)
                                    .executeOnExecutor(
                                            ThreadUtils.DUAL_THREAD_EXECUTOR);
                        }
                    }).show(getFragmentManager(), "DialogFragmentChat");
        } else if (clickMenuId == 3) {
            // 编辑
            Intent intent = new Intent();
            // The editor gets the subject as the "subjectInfoImpl" extra; the list is not
            // refreshed here when it returns.
            intent.setClass(context,
                    CorporateServiceEditSubjectActivity.class);
            intent.putExtra("subjectInfoImpl", subjectImpl);
            startActivity(intent);
        } else if (clickMenuId == 4) {
            // 删除
            DialogTitleWithContent.getInstance("提示", "确定要删除吗？",
                    new DialogTitleWithContent.OnSubmitClickListener() {
                        @Override
                        public void onSubmitClick() {
                            // The position is kept so the row can be removed from the adapter once
                            // the server confirms.
                            new DeleteForumSubjectTask(position, subjectImpl)
                                    .executeOnExecutor(
                                            ThreadUtils.DUAL_THREAD_EXECUTOR);
                        }
                    }).show(getFragmentManager(), "DialogFragmentChat");
        }
    }

    /**
     * The footer row's button loads the next older page, unless a guarded load is already running.
     */
    private void setProgressBarClickListener() {
        subjectAdapter
                .setLoadingBtnClickListener(new RequestStateAdapter.OnLoadingBtnClickListener() {
                    @Override
                    public void onLoadingBtnClick() {
                        if (!isLoading) {
                            isLoading = true;
                            pullType = "up";
                            loadForumSectionTask = new LoadForumSubjectTask();
                            loadForumSectionTask
                                    .executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
                        }
                    }
                });
    }

    /**
     * Scrolling to the last row loads the next older page; a keyword search removes this listener
     * and clearing the keyword sets it again.
     */
    private void setListOnLastItemVisibleListener() {
        forum_subject_plv.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                if (!isLoading) {
                    isLoading = true;
                    pullType = "up";
                    loadForumSectionTask = new LoadForumSubjectTask();
                    loadForumSectionTask
                            .executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
                }
            }
        });
    }

    /**
     * 根据关键字搜索帖子
     */
    public void queryForumSubjects(String keyword) {
        // The adapter gets the keyword, which it can use for its row display.
        subjectAdapter.setKeyword(keyword);
        loading_progressbar.setVisibility(View.VISIBLE);
        noresultll.setVisibility(View.GONE);
        pullType = "down";
        // An empty keyword leaves search: end-of-list paging is restored and the full list reloads
        // from the newest end.
        if (Util.isNullOrEmpty(keyword)) {
            setListOnLastItemVisibleListener();
            loadForumSectionTask = new LoadForumSubjectTask();
            loadForumSectionTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
        } else {
            // A running list load is cancelled so its results cannot overwrite the search results.
            if (loadForumSectionTask != null) {
                loadForumSectionTask.cancel(true);
            }
            // While results are shown, reaching the last row must not append unrelated pages.
            forum_subject_plv.setOnLastItemVisibleListener(null);
            new QueryLocalForumSectionTask(keyword)
                    .executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * 加载主题列表
     */
    class LoadForumSubjectTask extends
            AsyncTask<String, Void, List<CorporateServiceSubjectInfoImpl>> {
        /**
         * Held in a field so onCancelled can stop a wait for a server reply that is still pending.
         */
        private PacketCollector collector;
        /**
         * Copied at construction so a later change to the fragment's pullType cannot change the
         * direction of this task while it runs.
         */
        private final String pullType = CorporateServiceSubjectFragment.this.pullType;
        /**
         * Number of subjects in the local page just read, not counting pinned ones; below pageSize
         * it means there is nothing older.
         */
        private int pageCount;

        /**
         * Also called directly from onDestroyView.
         */
        @Override
        protected void onCancelled() {
            if (collector != null) {
                collector.cancel();
            }
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            // For older pages the footer first shows the loading text, so the user sees the
            // request is running.
            if (pullType.equals("up")) {
                loadingItem.loadingState = 0;
                loadingItem.loadingText = LoadingText.getLoadingText(context);
                // The footer is added only once; the adapter's contains check avoids a second
                // footer row.
                if (!subjectAdapter.contains(loadingItem))
                    subjectAdapter.add(loadingItem);
                subjectAdapter.notifyDataSetChanged();
            }
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(List<CorporateServiceSubjectInfoImpl> result) {
            // Runs on every result, including failure, so a later pull or footer tap can start a
            // new guarded load.
            isLoading = false;
            forum_subject_plv.onRefreshComplete();
            loading_progressbar.setVisibility(View.GONE);
            // Pull-down is enabled only now, so nobody can pull before the first load ends.
            forum_subject_plv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            // The host's add button follows the admin flag from the last server reply.
            if (getActivity() instanceof CorporateServiceSectionSubjectActivity) {
                ((CorporateServiceSectionSubjectActivity) getActivity()).setHeaderAddButtonVisiable(isCanEditAddSubject);
            }
            // A null result, for example when getLocalForumSubjectImpls returns null, keeps the
            // rows shown and turns the footer into a retry button.
            if (result == null) {
                loadingItem.loadingState = -1;
                loadingItem.loadingText = "加载失败，点击重试";
            } else if (result.size() > 0) {
                // A "down" load replaces everything, pinned subjects included; an "up" load takes
                // the footer off so new rows go before it.
                if (pullType.equals("down")) {
                    subjectAdapter.clear();
                } else {
                    subjectAdapter.remove(loadingItem);
                }

                // For example 7 subjects in the page show the "no more" text; a full page of 10
                // shows "点击加载更多".
                if (pageCount < pageSize) {
                    if (context != null) {
                        Resources res = context.getResources();
                        if (res != null) {
                            loadingItem.loadingText = res
                                    .getString(R.string.list_nomore);
                        }
                    }
                } else {
                    loadingItem.loadingText = "点击加载更多";
                }

                // The footer goes back to the idle state and is appended again as the last row,
                // after the new subjects.
                loadingItem.loadingState = -1;
                subjectAdapter.addAll(result);
                subjectAdapter.add(loadingItem);
            } else {
                // An empty result clears the list only for "down" loads; "up" loads keep the rows
                // and only change the footer text.
                if (pullType.equals("down")) {
                    subjectAdapter.clear();
                }
                loadingItem.loadingState = -1;
                loadingItem.loadingText = getActivity().getResources()
                        .getString(R.string.list_nomore);
            }
            subjectAdapter.notifyDataSetChanged();
            noresultll.setVisibility(View.GONE);
            // The no-result hint shows only when the adapter has no rows at all, footer included.
            if (subjectAdapter.getCount() <= 0) {
                // 显示提示信息
                noresultll.setVisibility(View.VISIBLE);
            }
            super.onPostExecute(result);
        }

        @Override
        protected List<CorporateServiceSubjectInfoImpl> doInBackground(
                String... params) {
            // For "down" loads the server is asked for changes first, so the local read that
            // follows sees them; pinned subjects are collected in topList and put before the page.
            CorporateServiceSubjectProviderImpl subjectProvider = new CorporateServiceSubjectProviderImpl();
            List<CorporateServiceSubjectInfoImpl> list = null;
            String minUpdateTime = null;
            List<CorporateServiceSubjectInfoImpl> topList = null;
            IUserProvider userProvider = DBHelper.getInstance().getProvider(
                    IUserProvider.class);
            // "down" branch: sync newer data, then read the newest page plus every pinned subject.
            if (pullType.equals("down")) {

                // The newest update time stored for this forum is the lower bound for the server
                // request.
                String maxUpdateTime = subjectProvider
                        .getMaxTime(sectionImpl.getForumId());
                loadRemoteForumSubjects(maxUpdateTime, null);
                SimpleDateFormat format = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                // The cursor is set one day ahead of now, in "yyyy-MM-dd HH:mm:ss", the same
                // cursor that "up" loads fill with the oldest shown time; a future value puts
                // every stored subject before it, so the page starts at the newest.
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.DATE, 1);
                minUpdateTime = format.format(cal.getTime());
                // Pinned subjects get author name, avatar and sex from the local user table; those
                // with no stored user keep their own fields and are not given the moderator list.
                topList = subjectProvider.getAllTopForumSubjects(sectionImpl
                        .getForumId());
                if (topList != null && topList.size() > 0) {
                    for (CorporateServiceSubjectInfoImpl si : topList) {
                        UserInfoImpl userInfoImpl = userProvider
                                .getUserById(si.getUserId());
                        if (userInfoImpl != null) {
                            si.setUserName(userInfoImpl.getUserName());
                            si.setAvator(userInfoImpl.getAvatar());
                            si.setSex(userInfoImpl.getSex());
                            si.setForumModerators(sectionImpl.getForumModerators());
                        }

                    }
                }
            } else {
                // The footer is the adapter's last row, so the oldest real subject sits at count -
                // 2; for example 11 rows (10 subjects and the footer) give index 9 and its update
                // time becomes the cursor.
                if (subjectAdapter.getCount() > 1) {
                    minUpdateTime = subjectAdapter.getList()
                            .get(subjectAdapter.getCount() - 2).getUpdateTime();
                    list = getLocalForumSubjectImpls(sectionImpl.getForumId(),
                            null, minUpdateTime);
                }
                // If the local page is empty or short, for example 4 of 10, older subjects are
                // requested from the server, starting at the oldest local time; the page is then
                // read again below.
                if (list == null || list.size() <= 0 || list.size() < pageSize) {
                    String tminUpdateTime = subjectProvider
                            .getMinTime(sectionImpl.getForumId());
                    loadRemoteForumSubjects(null, tminUpdateTime);
                }
            }
            // This read runs in both branches; with no cursor (an "up" load on an empty list)
            // minUpdateTime is null.
            list = getLocalForumSubjectImpls(sectionImpl.getForumId(), null,
                    minUpdateTime);
            // Counted before the pinned subjects are merged, so pinned rows do not affect the "no
            // more" check.
            pageCount = list != null ? list.size() : 0;
            // Pinned subjects come first; when there are none, the page itself is returned, and
            // null stays null.
            if (topList != null && list != null) {
                topList.addAll(list);
            } else {
                topList = list;
            }
            return topList;
        }

        /**
         * 获取本地数据
         */
        private List<CorporateServiceSubjectInfoImpl> getLocalForumSubjectImpls(
                int sectionId, String maxUpdateTime, String minUpdateTime) {
            // Reads one page of at most pageSize subjects between the given times and adds author
            // details and the section's moderator list.
            List<CorporateServiceSubjectInfoImpl> list;
            CorporateServiceSubjectProviderImpl subjectProvider = new CorporateServiceSubjectProviderImpl();
            // A positive section id limits the query to that forum; otherwise the query runs
            // without a forum filter.
            if (sectionId > 0) {
                list = subjectProvider.getAllForumSubjects(sectionId,
                        maxUpdateTime, minUpdateTime, page, pageSize);
            } else {
                list = subjectProvider.getAllForumSubjects(
                        maxUpdateTime, minUpdateTime, page, pageSize);
            }
            // User details come from the local user table; rows with no stored user keep their own
            // name, avatar and sex.
            IUserProvider userProvider = DBHelper.getInstance().getProvider(
                    IUserProvider.class);
            if (list != null && list.size() > 0) {
                for (CorporateServiceSubjectInfoImpl si : list) {
                    UserInfoImpl userInfoImpl = userProvider.getUserById(si
                            .getUserId());
                    if (userInfoImpl != null) {
                        si.setUserName(userInfoImpl.getUserName());
                        si.setAvator(userInfoImpl.getAvatar());
                        si.setSex(userInfoImpl.getSex());
                    }
                    // Each row gets the moderator list whether or not its author was found.
                    si.setForumModerators(sectionImpl.getForumModerators());
                }
            }
            return list;
        }

        /**
         * 远程获取数据
         */
        private void loadRemoteForumSubjects(String maxUpdateTime,
                                             String minUpdateTime) {
            // Sends a subject query for this forum and waits for the reply; it writes nothing but
            // isCanEditAddSubject and returns nothing.
            XmppManager xm = XmppManager.getInstance();
            xm.xmppPreExecute(new XmppManager.XmppParams());
            // Without an authenticated, connected session nothing is sent, and the caller goes on
            // with local data only.
            if (xm.isAuthenticated() && xm.isConnected()) {
                XMPPConnection conn = xm.getConnection();
                CorporateServiceSubjectPacket subjectPacket = new CorporateServiceSubjectPacket();
                ForumSubjectsInfo subjectsInfo = new ForumSubjectsInfo();
                subjectsInfo.setForumId(sectionImpl.getForumId());
                // "down" sends the newest local time as the max time, or the current time as the
                // min time when nothing is stored yet; "up" sends the given oldest local time as
                // the min time.
                if (pullType.equals("down")) {
                    if (Util.isNullOrEmpty(maxUpdateTime)) {
                        SimpleDateFormat format = new SimpleDateFormat(
                                "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        subjectsInfo
                                .setMinTime(format.format(Calendar.getInstance()
                                        .getTime()));
                    } else {
                        subjectsInfo.setMaxTime(maxUpdateTime);
                    }
                } else {
                    subjectsInfo.setMinTime(minUpdateTime);
                }
                subjectPacket.addItem(subjectsInfo);
                // The collector only catches the reply whose packet id matches this request.
                collector = conn.createPacketCollector(new PacketIDFilter(
                        subjectPacket.getPacketID()));
                IQ response = null;
                try {
                    conn.sendPacket(subjectPacket);
                    // Waits at most Smack's packet reply timeout; on timeout the response is null
                    // and the admin flag keeps its last value.
                    response = (IQ) collector.nextResult(SmackConfiguration
                            .getPacketReplyTimeout());
                    if (response != null && response.getType() != IQ.IqType.ERROR) {
                        subjectPacket = (CorporateServiceSubjectPacket) response;
                        if (subjectPacket.getItemCount() > 0) {
                            subjectsInfo = subjectPacket.getItems().get(0);
                            // Only the first item of the reply is read; an isadmin value of 1
                            // grants admin rights and any other value removes them.
                            isCanEditAddSubject = subjectsInfo.getIsadmin() == 1 ? true : false;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The collector is cancelled in every outcome, so no further replies are held
                    // for it.
                    if (collector != null) {
                        collector.cancel();
                    }
                }
                if (response != null && response.getType() != IQ.IqType.ERROR) {
                }
            }
        }
    }

    /**
     * 删除主题
     */
    class DeleteForumSubjectTask extends AsyncTask<String, Void, String> {
        /**
         * The row's adapter index, removed after the server confirms the delete.
         */
        private final int position;
        private final CorporateServiceSubjectInfoImpl subjectImpl;
        private PacketCollector collector;
        private CProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            // Shows a progress dialog for the duration of the request; it is dismissed in
            // onPostExecute.
            dialog = new CProgressDialog(context, collector);
            dialog.show();
            super.onPreExecute();
        }

        public DeleteForumSubjectTask(int position,
                                      CorporateServiceSubjectInfoImpl subjectImpl) {
            super();
            this.position = position;
            this.subjectImpl = subjectImpl;
        }

        @Override
        protected void onPostExecute(String result) {
            dialog.dismiss();
            // "success" means the server accepted the delete and the local copy was removed;
            // anything else shows a failure tip and leaves the row.
            if (result.equals("success")) {
                DialogUtils.showTips(context.getWindow().getDecorView(),
                        R.drawable.abc_popupwindow_icon_success, "操作成功");
                // The row is removed by index without a reload, so the index must still point at
                // the same subject.
                subjectAdapter.remove(position);
                subjectAdapter.notifyDataSetChanged();
            } else {
                DialogUtils.showTips(context.getWindow().getDecorView(),
                        R.drawable.abc_popupwindow_icon_error, "操作失败");
            }
            super.onPostExecute(result);
        }

        @Override
        protected String doInBackground(String... params) {
            XmppManager xm = XmppManager.getInstance();
            xm.xmppPreExecute(new XmppManager.XmppParams());
            if (xm.isAuthenticated() && xm.isConnected()) {
                XMPPConnection conn = xm.getConnection();
                CorporateServiceSubjectPacket subjectPacket = new CorporateServiceSubjectPacket();
                // A SET request marks the subject's thread id with isDel 1, asking the server to
                // delete it.
                subjectPacket.setType(IQ.IqType.SET);
                ForumSubjectsInfo subjectsInfo = new ForumSubjectsInfo();
                ForumSubjectInfo subjectInfo = new ForumSubjectInfo();
                subjectInfo.setTheradId(subjectImpl.getTheradId());
                subjectInfo.setIsDel(1);
                subjectsInfo.addSubjectInfo(subjectInfo);
                subjectPacket.addItem(subjectsInfo);
                collector = conn.createPacketCollector(new PacketIDFilter(
                        subjectPacket.getPacketID()));
                IQ response = null;
                try {
                    conn.sendPacket(subjectPacket);
                    response = (IQ) collector.nextResult(SmackConfiguration
                            .getPacketReplyTimeout());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (collector != null) {
                        collector.cancel();
                    }
                }
                // A timeout or error reply gives "fail" and leaves the local store unchanged.
                if (response != null && response.getType() != IQ.IqType.ERROR) {
                    // 删除本地
                    CorporateServiceSubjectProviderImpl subjectProvider =  new CorporateServiceSubjectProviderImpl();
                    // The local store is cleared by thread id only after the server confirms.
                    int[] id = {subjectImpl.getTheradId()};
                    subjectProvider.deleteForumSubjects(id);
                    return "success";
                }
            }
            return "fail";
        }
    }

    /**
     * 主题置顶
     */
    class ToTopForumSubjectTask extends AsyncTask<String, Void, String> {
        private final int position;
        private final CorporateServiceSubjectInfoImpl subjectImpl;
        /**
         * The value sent to the server: 1 to pin, -1 to unpin, as chosen in showOperateDialogs.
         */
        private final int isTop;
        private PacketCollector collector;
        private CProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = new CProgressDialog(context, collector);
            dialog.show();
            super.onPreExecute();
        }

        public ToTopForumSubjectTask(int position,
                                     CorporateServiceSubjectInfoImpl subjectImpl, int isTop) {
            super();
            this.position = position;
            this.subjectImpl = subjectImpl;
            this.isTop = isTop;
        }

        @Override
        protected void onPostExecute(String result) {
            dialog.dismiss();
            loading_progressbar.setVisibility(View.GONE);
            // The in-memory subject is updated in doInBackground, but the list is not redrawn
            // until the refresh broadcast arrives.
            if (result.equals("success")) {
                DialogUtils.showTips(context.getWindow().getDecorView(),
                        R.drawable.abc_popupwindow_icon_success, "操作成功");
                // One second after success, the refresh broadcast is sent; this fragment's
                // receiver then reloads the list from the newest end so pinned rows move to the
                // top.
                forum_subject_plv.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        Intent intent = new Intent(ACTION_FORUM_SUBJECT_REFRESH);
                        // The attached activity is used, since getActivity() is null if the
                        // fragment was detached during that second.
                        context.sendBroadcast(intent);
                    }
                }, 1000);
            } else {
                DialogUtils.showTips(context.getWindow().getDecorView(),
                        R.drawable.abc_popupwindow_icon_error, "操作失败");
            }
            super.onPostExecute(result);
        }

        @Override
        protected String doInBackground(String... params) {
            CorporateServiceSubjectProviderImpl subjectProvider = new CorporateServiceSubjectProviderImpl();
            // The newest local update time goes with the request as its max time, next to the
            // forum id.
            String maxUpdateTime = subjectProvider.getMaxTime(sectionImpl
                    .getForumId());
            XmppManager xm = XmppManager.getInstance();
            xm.xmppPreExecute(new XmppManager.XmppParams());
            if (xm.isAuthenticated() && xm.isConnected()) {
                XMPPConnection conn = xm.getConnection();
                CorporateServiceSubjectPacket subjectPacket = new CorporateServiceSubjectPacket();
                subjectPacket.setType(IQ.IqType.SET);
                ForumSubjectsInfo subjectsInfo = new ForumSubjectsInfo();
                // The request is a SET carrying the thread id and the new isTop value.
                subjectsInfo.setMaxTime(maxUpdateTime);
                subjectsInfo.setForumId(sectionImpl.getForumId());
                ForumSubjectInfo subjectInfo = new ForumSubjectInfo();
                subjectInfo.setTheradId(subjectImpl.getTheradId());
                subjectInfo.setIsTop(isTop);
                subjectsInfo.addSubjectInfo(subjectInfo);
                subjectPacket.addItem(subjectsInfo);
                collector = conn.createPacketCollector(new PacketIDFilter(
                        subjectPacket.getPacketID()));
                IQ response = null;
                try {
                    conn.sendPacket(subjectPacket);
                    response = (IQ) collector.nextResult(SmackConfiguration
                            .getPacketReplyTimeout());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (collector != null) {
                        collector.cancel();
                    }
                }
                if (response != null && response.getType() != IQ.IqType.ERROR) {
                    // 更新本地
                    subjectImpl.setIsTop(isTop);
                    // A null or error reply skips the local update and returns "fail".
                    return "success";
                }
            }
            return "fail";
        }
    }

    /**
     * 查找本地主题
     */
    class QueryLocalForumSectionTask extends
            AsyncTask<String, Void, List<CorporateServiceSubjectInfoImpl>> {
        /**
         * The search text sent to the local store; no server request is made for a search.
         */
        private final String keyword;

        public QueryLocalForumSectionTask(String keyword) {
            super();
            this.keyword = keyword;
        }

        @Override
        protected void onPostExecute(List<CorporateServiceSubjectInfoImpl> result) {
            loading_progressbar.setVisibility(View.GONE);
            // Results replace every row, the footer included, so no paging row appears during a
            // search.
            subjectAdapter.clear();
            if (result != null && result.size() > 0) {
                subjectAdapter.setList(result);
            }
            subjectAdapter.notifyDataSetChanged();
            // Pulling is disabled while search results are shown; a reload after the keyword is
            // cleared turns it back on.
            forum_subject_plv.setMode(PullToRefreshBase.Mode.DISABLED);
            noresultll.setVisibility(View.GONE);
            if (subjectAdapter.getCount() <= 0) {
                noresultll.setVisibility(View.VISIBLE);
            }
            super.onPostExecute(result);
        }

        @Override
        protected List<CorporateServiceSubjectInfoImpl> doInBackground(String... params) {
            CorporateServiceSubjectProviderImpl subjectProvider = new CorporateServiceSubjectProviderImpl();
            // Search runs only against subjects already stored for this forum, and each match gets
            // author details and the moderator list like a normal page.
            List<CorporateServiceSubjectInfoImpl> list = subjectProvider
                    .queryForumSubjects(sectionImpl.getForumId(), keyword);
            IUserProvider userProvider = DBHelper.getInstance().getProvider(
                    IUserProvider.class);
            if (list != null && list.size() > 0) {
                for (CorporateServiceSubjectInfoImpl si : list) {
                    UserInfoImpl userInfoImpl = userProvider.getUserById(si
                            .getUserId());
                    if (userInfoImpl != null) {
                        si.setUserName(userInfoImpl.getUserName());
                        si.setAvator(userInfoImpl.getAvatar());
                        si.setSex(userInfoImpl.getSex());
                    }
                    si.setForumModerators(sectionImpl.getForumModerators());
                }
            }
            return list;
        }
    }

}
