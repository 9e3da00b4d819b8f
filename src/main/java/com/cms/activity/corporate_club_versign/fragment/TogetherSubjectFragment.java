/*
 * Shows a paged list of discussion subjects for the one forum section passed in the arguments,
 * with pinned subjects first, and lets the user pin, unpin, edit or delete subjects.
 * LoadForumSubjectTask sends an XMPP request to the server, then reads a page of subjects from the
 * local provider and adds the author's name, avatar and sex to each row. The shared pullType field
 * picks a refresh from the top ("down") or an append of older rows ("up"), and isloading stops
 * some triggers from starting a second load. Swipe-menu and long-click actions pass an action id
 * to showOperateDialogs, which starts the pin/unpin and delete tasks. A keyword search switches to
 * a local-only query and turns off paging until the keyword is cleared.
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
import com.cms.activity.corporate_club_versign.activity.TogetherEditSubjectActivity;
import com.cms.activity.corporate_club_versign.activity.TogetherPostsActivity;
import com.cms.activity.corporate_club_versign.activity.TogetherSectionSubjectActivity;
import com.cms.activity.corporate_club_versign.adapter.TogetherSubjectAdapter;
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
import com.cms.db.ITogetherSubjectProvider;
import com.cms.db.IUserProvider;
import com.cms.db.model.NotificationInfoImpl;
import com.cms.db.model.TogetherSectionImpl;
import com.cms.db.model.TogetherSubjectInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.provider.TogetherSubjectProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.TogetherSubjectPacket;
import com.cms.xmpp.packet.model.ForumSubjectInfo;
import com.cms.xmpp.packet.model.ForumSubjectsInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * Incoming notifications reach handleNotification through the listener that onCreate registers on
 * this base class.
 */
public class TogetherSubjectFragment extends
        NotificationEventForumBaseFragment {

    /**
     * Action for the refresh broadcast; ToTopForumSubjectTask sends it after a successful pin
     * change, and refreshReceiver reloads the list from the top when it arrives.
     */
    public static String ACTION_FORUM_SUBJECT_REFRESH = "ACTION_FORUM_SUBJECT_REFRESH";
    private ProgressBar loading_progressbar;
    private PullToRefreshSwipeMenuListView forum_subject_plv;
    private TogetherSubjectAdapter subjectAdapter;
    /**
     * Either "down" or "up". Each LoadForumSubjectTask copies this value when it is constructed,
     * so callers set it before creating the task.
     */
    private String pullType = "down";
    /**
     * Set to true by the pull-down, last-item and loading-button triggers before they start a
     * load, and cleared in LoadForumSubjectTask.onPostExecute. The receiver, notification, pull-up
     * and first-load paths neither check nor set it.
     */
    private boolean isloading;
    private ViewGroup noresultll;
    /**
     * Holds only the most recently started load task; starting a new one does not cancel the
     * previous one.
     */
    private LoadForumSubjectTask loadForumSectionTask;
    /**
     * A single sentinel row that sits after the subject rows and shows the loading, retry,
     * load-more or no-more text. loadingState is 0 while a page is loading and -1 otherwise.
     * Paging up relies on it being the last row in the adapter.
     */
    private TogetherSubjectInfoImpl loadingItem;
    private FragmentActivity context;
    private BroadcastReceiver refreshReceiver;

    /**
     * Rows per local page read. A page shorter than this means the list has reached its end.
     */
    private final int pageSize = 10;
    /**
     * Always 1. Paging moves the update-time bound of the query, not the page number.
     */
    private final int page = 1;
    private int iUserId;
    /**
     * Copied from the isadmin field of the server's reply in loadRemoteForumSubjects, on a
     * background thread. It is read when swipe menus are built, and it stays false until a reply
     * sets it.
     */
    private boolean isCanEditAddSubject;

    /**
     * The section whose subjects are listed; its forum id scopes every query and request.
     */
    private TogetherSectionImpl sectionImpl;

    public TogetherSubjectFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        iUserId = XmppManager.getInstance().getUserId();

        // Created once and reused by every load, so the adapter always deals with this same object
        // when it adds or removes the sentinel row.
        loadingItem = new TogetherSubjectInfoImpl();
        loadingItem.itemType = 1;

        // The arguments must carry a serialized TogetherSectionImpl under "sectionImpl"; a
        // fragment created without arguments throws here.
        sectionImpl = (TogetherSectionImpl) getArguments().getSerializable(
                "sectionImpl");

        // context is already set because onAttach runs before onCreate.
        subjectAdapter = new TogetherSubjectAdapter(context);

        // Registered in onViewCreated and unregistered in onDestroyView. On each broadcast it
        // reloads from the top with the progress bar shown, whether or not a load is already
        // running.
        refreshReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                pullType = "down";
                loading_progressbar.setVisibility(View.VISIBLE);
                loadForumSectionTask = new LoadForumSubjectTask();
                loadForumSectionTask
                        .executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
            }
        };

        setResponseNotification(new NewNotificationListener() {

            @Override
            public void onNewNotification(NotificationInfoImpl info) {
                handleNotification(info);
            }
        }, true);
        // The fields above are set up before the base class's onCreate runs.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        // The host must be a FragmentActivity; any other activity type causes a ClassCastException
        // here.
        context = (FragmentActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_forum_subject, container,
                false);
        forum_subject_plv = (PullToRefreshSwipeMenuListView) v
                .findViewById(R.id.forum_subject_plv);
        forum_subject_plv.getRefreshableView().setMenuCreator(
                getSwipeMenuCreator());
        // Pulling stays disabled until the first load finishes; LoadForumSubjectTask.onPostExecute
        // then turns on pull from the start.
        forum_subject_plv.setMode(PullToRefreshBase.Mode.DISABLED);
        forum_subject_plv.setAdapter(subjectAdapter);
        loading_progressbar = (ProgressBar) v
                .findViewById(R.id.loading_progressbar);
        noresultll = (ViewGroup) v.findViewById(R.id.noresult_ll);
        noresultll.setVisibility(View.GONE);
        TextView noResult_tv = (TextView) v.findViewById(R.id.noResult_tv);
        noResult_tv.setText("暂无数据");
        initEvent();
        return v;
    }

    /**
     * Operation names are compared without regard to case. Reply and DelPost reload the list only
     * if the subject they refer to is stored locally and belongs to this forum. AddThread and
     * DeleteThread reload when the forum name matches the message's module name. DelForum and
     * DelGroup close the host activity when the id matches this forum or its group. Any other
     * operation is ignored.
     */
    private void handleNotification(NotificationInfoImpl info) {
        String operation = info.getJsonMessage().getOperate();
        if ("Reply".equalsIgnoreCase(operation)
                || "DelPost".equalsIgnoreCase(operation)) {
            // The notification's data id is narrowed to int and used as the local subject id.
            int id = (int) info.getDataId();
            TogetherSubjectProviderImpl subjectProvider = (TogetherSubjectProviderImpl) DBHelper
                    .getInstance().getProvider(ITogetherSubjectProvider.class);
            TogetherSubjectInfoImpl fsi = subjectProvider
                    .getForumSubjectInfoById(id);
            if (sectionImpl != null && fsi != null
                    && sectionImpl.getForumId() == fsi.getForumId()) {
                pullType = "down";
                loadForumSectionTask = new LoadForumSubjectTask();
                loadForumSectionTask
                        .executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
            }
            return;
        }
        if ("AddThread".equalsIgnoreCase(operation)
                || "DeleteThread".equalsIgnoreCase(operation)) {
            // getForumName() must be non-null for this comparison.
            if (sectionImpl != null
                    && sectionImpl.getForumName().equals(info.getJsonMessage().moduleName)) {
                pullType = "down";
                loadForumSectionTask = new LoadForumSubjectTask();
                loadForumSectionTask
                        .executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
            }
            return;
        }

        if ("DelForum".equalsIgnoreCase(operation)) {
            if (sectionImpl != null
                    && sectionImpl.getForumId() == info.getDataId())
                getActivity().finish();
            return;
        }

        if ("DelGroup".equalsIgnoreCase(operation)) {
            if (sectionImpl != null && info.getDataId() == sectionImpl.getGroupId())
                getActivity().finish();
        }
    }

    /**
     * Builds one swipe menu per row from that row's item, in this order: delete (id 4), edit (id
     * 3), then pin (id 1) or unpin (id 2). For example, a moderator swiping their own unpinned
     * subject gets delete, edit and pin. Click handling works from these ids, not from the item
     * positions.
     */
    private SwipeMenuCreator getSwipeMenuCreator() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public <T> void create(SwipeMenu menu, T t) {

                TogetherSubjectInfoImpl info = (TogetherSubjectInfoImpl) t;
                // 创建删除
                if (isCanEditAddSubject || isModerator()
                        || info.getUserId() == iUserId) {
                    SwipeMenuItem item4 = new SwipeMenuItem(context);
                    item4.setId(4);
                    item4.setBackground(new ColorDrawable(Color
                            .parseColor("#F74D3E")));
                    item4.setWidth(Util.dp2Pixel(context, 70));
                    item4.setIcon(R.drawable.ic_delete);
                    menu.addMenuItem(item4);
                }
                // 创建编辑
                if (info.getUserId() == iUserId) {
                    SwipeMenuItem item3 = new SwipeMenuItem(context);
                    item3.setId(3);
                    item3.setBackground(new ColorDrawable(Color
                            .parseColor("#2FCC71")));
                    item3.setWidth(Util.dp2Pixel(context, 70));
                    item3.setIcon(R.drawable.edit_selector);
                    item3.setTitleSize(18);
                    menu.addMenuItem(item3);
                }
                if (isCanEditAddSubject || isModerator()) {
                    // An isTop of 0 offers pin; any other value offers unpin.
                    if (info.getIsTop() == 0) {
                        // create "置顶" item
                        SwipeMenuItem item1 = new SwipeMenuItem(context);
                        item1.setId(1);
                        item1.setBackground(new ColorDrawable(Color
                                .parseColor("#BBBBBB")));
                        item1.setWidth(Util.dp2Pixel(context, 70));
                        item1.setTitle("置顶");
                        item1.setTitleSize(13);
                        item1.setTitleColor(Color.WHITE);
                        menu.addMenuItem(item1);
                    } else {
                        // create "取消置顶" item
                        SwipeMenuItem item2 = new SwipeMenuItem(context);
                        item2.setId(2);
                        item2.setBackground(new ColorDrawable(Color
                                .parseColor("#BBBBBB")));
                        item2.setWidth(Util.dp2Pixel(context, 70));
                        item2.setTitle("取消置顶");
                        item2.setTitleSize(13);
                        item2.setTitleColor(Color.WHITE);
                        menu.addMenuItem(item2);
                    }
                }
            }
        };
        return creator;
    }

    /**
     * The moderator list is a comma-separated string of user ids, and empty pieces are skipped.
     * For example, "12,,34" with iUserId 34 gives true. A null list gives false, and a piece that
     * is not a number throws NumberFormatException.
     */
    private boolean isModerator() {
        String mns = sectionImpl.getForumModerators();
        if (mns != null) {
            boolean flag = false;
            String[] ms = mns.split(",");
            for (String m : ms) {
                if (!Util.isNullOrEmpty(m)) {
                    int uid = Integer.parseInt(m);
                    if (uid == iUserId) {
                        flag = true;
                        break;
                    }
                }
            }
            return flag;
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        // cancel(true) interrupts the worker thread. Calling onCancelled directly also cancels the
        // task's packet collector at once, instead of waiting for AsyncTask's own cancel callback.
        if (loadForumSectionTask != null) {
            loadForumSectionTask.cancel(true);
            loadForumSectionTask.onCancelled();
        }
        // Exceptions here, for example from unregistering a receiver that is not registered, are
        // printed and ignored.
        try {
            getActivity().unregisterReceiver(refreshReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The first load starts once the view exists, because its results update views created in
        // onCreateView. The receiver is registered here and unregistered in onDestroyView.
        getActivity().registerReceiver(refreshReceiver,
                new IntentFilter(ACTION_FORUM_SUBJECT_REFRESH));
        loadForumSectionTask = new LoadForumSubjectTask();
        loadForumSectionTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Called once from onCreateView; it wires the swipe menu, long click, pull, item click,
     * loading row and last-item listeners.
     */
    private void initEvent() {
        forum_subject_plv.getRefreshableView().setOnMenuItemClickListener(
                new SwipeMenuListView.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(int position, SwipeMenu menu,
                                                   int index) {
                        TogetherSubjectInfoImpl subjectImpl = subjectAdapter
                                .getItem(position);
                        List<SwipeMenuItem> menuItems = menu.getMenuItems();

                        if (menuItems != null) {
                            // The clicked index is mapped to the item's id because each row's menu
                            // holds a different set of items. For example, an author who is not a
                            // moderator gets [delete, edit], so index 1 gives id 3, which is edit.
                            int clickMenuId = menuItems.get(index).getId();
                            showOperateDialogs(clickMenuId, position,
                                    subjectImpl);
                        }
                        return true;
                    }
                });

        forum_subject_plv.getRefreshableView().setOnItemLongClickListener(
                new AdapterView.OnItemLongClickListener() {

                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent,
                                                   View view, final int position, long id) {
                        // The listener's position is one ahead of the adapter index, so 1 is
                        // subtracted here, and the same offset is passed to showOperateDialogs.
                        final TogetherSubjectInfoImpl subjectImpl = subjectAdapter
                                .getItem(position - 1);
                        List<DialogUtils.Menu> menus = new ArrayList<DialogUtils.Menu>();

                        // In this menu, delete and pin/unpin rights come from isModerator alone;
                        // the swipe menu also grants them when isCanEditAddSubject is set.
                        if (isModerator()
                                || subjectImpl.getUserId() == iUserId) {
                            DialogUtils.Menu item4 = new DialogUtils.Menu(4, "删除");
                            menus.add(item4);
                        }
                        if (subjectImpl.getUserId() == iUserId) {
                            DialogUtils.Menu item3 = new DialogUtils.Menu(3, "编辑");
                            menus.add(item3);
                        }

                        if (isModerator()) {
                            // An isTop of 1 offers unpin; any other value offers pin.
                            if (subjectImpl.getIsTop() == 1) {
                                DialogUtils.Menu item2 = new DialogUtils.Menu(2, "取消置顶");
                                menus.add(item2);
                            } else {
                                DialogUtils.Menu item1 = new DialogUtils.Menu(1, "置顶");
                                menus.add(item1);
                            }
                        }


                        // No dialog appears when the user has no allowed action on this subject.
                        if (menus.size() > 0) {
                            DialogSingleChoice.getInstance("请选择操作", menus,
                                    -1,
                                    new DialogSingleChoice.OnSubmitClickListener() {

                                        @Override
                                        public void onSubmitClick(DialogUtils.Menu menu) {
                                            showOperateDialogs(menu.id,
                                                    position - 1, subjectImpl);

                                        }
                                    }).show(getChildFragmentManager(),
                                    "showdialog");
                        }
                        return true;
                    }
                });

        forum_subject_plv
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<SwipeMenuListView> refreshView) {
                        // The last-updated label shows the current date and time in abbreviated
                        // form.
                        String label = DateUtils.formatDateTime(context,
                                System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME
                                        | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL);
                        // Update the LastUpdatedLabel
                        refreshView.getLoadingLayoutProxy()
                                .setLastUpdatedLabel(label);
                        if (!isloading) {
                            isloading = true;
                            pullType = "down";
                            loadForumSectionTask = new LoadForumSubjectTask();
                            loadForumSectionTask
                                    .executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
                        }
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<SwipeMenuListView> refreshView) {
                        // Pull-up neither checks nor sets isloading.
                        pullType = "up";
                        loadForumSectionTask = new LoadForumSubjectTask();
                        loadForumSectionTask
                                .executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
                    }
                });

        forum_subject_plv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The item position is one ahead of the adapter index here as well. The chosen
                // subject is passed to the posts screen under "subjectImpl".
                TogetherSubjectInfoImpl subjectImpl = subjectAdapter
                        .getItem(position - 1);
                Intent intent = new Intent();
                intent.setClass(context, TogetherPostsActivity.class);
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
     * Ids 1 and 2 share one branch, and the new pin state comes from the subject's current isTop
     * rather than from which id was clicked. Id 3 opens the edit screen without asking for
     * confirmation. Id 4 asks for confirmation and then deletes. Any other id does nothing.
     */
    private void showOperateDialogs(int clickMenuId, final int position,
                                    final TogetherSubjectInfoImpl subjectImpl) {
        if (clickMenuId == 1 || clickMenuId == 2) {
            DialogTitleWithContent.getInstance(
                    "提示",
                    subjectImpl.getIsTop() == 1 ? "确定要取消置顶吗？" : "确定要置顶该主题吗？",
                    new DialogTitleWithContent.OnSubmitClickListener() {

                        @Override
                        public void onSubmitClick() {
                            int top = subjectImpl.getIsTop();
                            // Sends -1 to unpin a subject whose isTop is 1, and 1 to pin any other
                            // subject.
                            new ToTopForumSubjectTask(position, subjectImpl,
                                    top == 1 ? -1 : 1)
                                    .executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
                        }
                    }).show(getFragmentManager(), "DialogFragmentChat");
        } else if (clickMenuId == 3) {
            Intent intent = new Intent();
            intent.setClass(context, TogetherEditSubjectActivity.class);
            intent.putExtra("subjectInfoImpl", subjectImpl);
            startActivity(intent);
        } else if (clickMenuId == 4) {
            DialogTitleWithContent.getInstance("提示", "确定要删除吗？",
                    new DialogTitleWithContent.OnSubmitClickListener() {

                        @Override
                        public void onSubmitClick() {
                            new DeleteForumSubjectTask(position, subjectImpl)
                                    .executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
                        }
                    }).show(getFragmentManager(), "DialogFragmentChat");
        }
    }

    /**
     * Tapping the loading row (shown with retry or load-more text) loads the next older page, but
     * only when no guarded load is running.
     */
    private void setProgressBarClickListener() {
        subjectAdapter
                .setLoadingBtnClickListener(new RequestStateAdapter.OnLoadingBtnClickListener() {

                    @Override
                    public void onLoadingBtnClick() {
                        if (!isloading) {
                            isloading = true;
                            pullType = "up";
                            loadForumSectionTask = new LoadForumSubjectTask();
                            loadForumSectionTask
                                    .executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
                        }
                    }
                });
    }

    /**
     * Also called again from queryForumSubjects when the keyword is cleared, because a search
     * removes this listener.
     */
    private void setListOnLastItemVisibleListener() {
        forum_subject_plv
                .setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

                    @Override
                    public void onLastItemVisible() {
                        if (!isloading) {
                            isloading = true;
                            pullType = "up";
                            loadForumSectionTask = new LoadForumSubjectTask();
                            loadForumSectionTask
                                    .executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
                        }
                    }
                });
    }

    /**
     * Sets the keyword on the adapter and hides the no-result view in both cases. A null or empty
     * keyword restores paging and reloads from the top through the network path. Any other keyword
     * cancels the running load, turns off last-item paging and shows only local matches.
     */
    public void queryForumSubjects(String keyword) {
        subjectAdapter.setKeyword(keyword);

        loading_progressbar.setVisibility(View.VISIBLE);
        noresultll.setVisibility(View.GONE);

        pullType = "down";
        if (Util.isNullOrEmpty(keyword)) {
            setListOnLastItemVisibleListener();
            loadForumSectionTask = new LoadForumSubjectTask();
            loadForumSectionTask
                    .executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
        } else {
            if (loadForumSectionTask != null) {
                // A cancelled AsyncTask does not run onPostExecute, so the running load cannot
                // overwrite the search results.
                loadForumSectionTask.cancel(true);
            }
            forum_subject_plv.setOnLastItemVisibleListener(null);
            QueryLocalForumSectionTask queryForumSectionTask = new QueryLocalForumSectionTask(
                    keyword);
            queryForumSectionTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Runs one local-only keyword search with no paging. The keyword comes from the constructor,
     * and execute parameters are ignored.
     */
    class QueryLocalForumSectionTask extends
            AsyncTask<String, Void, List<TogetherSubjectInfoImpl>> {

        private final String keyword;

        public QueryLocalForumSectionTask(String keyword) {
            this.keyword = keyword;
        }

        @Override
        protected void onPostExecute(List<TogetherSubjectInfoImpl> result) {
            loading_progressbar.setVisibility(View.GONE);

            // The whole list is replaced by the matches and no loading row is added. With the mode
            // disabled, pulling is off while search results are shown.
            subjectAdapter.clear();
            if (result != null && result.size() > 0) {
                subjectAdapter.setList(result);
            }
            subjectAdapter.notifyDataSetChanged();
            forum_subject_plv.setMode(PullToRefreshBase.Mode.DISABLED);

            noresultll.setVisibility(View.GONE);
            if (subjectAdapter.getCount() <= 0) {
                noresultll.setVisibility(View.VISIBLE);
            }
            super.onPostExecute(result);
        }

        @Override
        protected List<TogetherSubjectInfoImpl> doInBackground(String... params) {
            ITogetherSubjectProvider subjectProvider = DBHelper.getInstance()
                    .getProvider(ITogetherSubjectProvider.class);
            List<TogetherSubjectInfoImpl> list = subjectProvider
                    .queryForumSubjects(sectionImpl.getForumId(), keyword);
            IUserProvider contactProvider = DBHelper.getInstance().getProvider(
                    IUserProvider.class);
            // Each match gets its author's name, avatar and sex, and the section's moderator list.
            // getUserById must return a user for every author.
            if (list != null && list.size() > 0) {
                for (TogetherSubjectInfoImpl si : list) {
                    UserInfoImpl userInfoImpl = contactProvider.getUserById(si
                            .getUserId());
                    si.setUserName(userInfoImpl.getUserName());
                    si.setAvator(userInfoImpl.getAvatar());
                    si.setSex(userInfoImpl.getSex());
                    si.setForumModerators(sectionImpl.getForumModerators());
                }
            }
            return list;
        }

    }

    /**
     * Loads one page of subjects. doInBackground sends the server request and reads local rows off
     * the UI thread; onPreExecute and onPostExecute change the adapter and views on the UI thread.
     */
    class LoadForumSubjectTask extends
            AsyncTask<String, Void, List<TogetherSubjectInfoImpl>> {

        private PacketCollector collector;
        /**
         * Copied when the task is constructed on the UI thread, so a later change to the
         * fragment's field does not affect a task that is already running.
         */
        private final String pullType = TogetherSubjectFragment.this.pullType;
        /**
         * The number of non-pinned rows read in doInBackground; onPostExecute uses it to decide
         * between the no-more and load-more text.
         */
        private int pageCount;

        @Override
        protected void onCancelled() {
            if (collector != null) {
                collector.cancel();
            }
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            // A pull-up load shows the loading row in its spinning state, adding it only if it is
            // absent, so the row never appears twice.
            if (pullType.equals("up")) {
                loadingItem.loadingState = 0;
                loadingItem.loadingText = LoadingText.getLoadingText(context);
                if (!subjectAdapter.contains(loadingItem)) {
                    subjectAdapter.add(loadingItem);
                }
                subjectAdapter.notifyDataSetChanged();
            }
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(List<TogetherSubjectInfoImpl> result) {
            // These resets run for every outcome, so pull-down is enabled after any load finishes.
            isloading = false;
            forum_subject_plv.onRefreshComplete();
            loading_progressbar.setVisibility(View.GONE);
            forum_subject_plv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

            // Inside TogetherSectionSubjectActivity the host's add button is made visible after
            // every load. The flag keeps what the server reply set during doInBackground.
            if(getActivity() instanceof  TogetherSectionSubjectActivity) {
                ((TogetherSectionSubjectActivity)getActivity()).setHeaderAddButtonVisiable(
                        true);
            }

            // A null result means no list was read. Only the loading row's state and text change;
            // the rows already shown stay.
            if (result == null) {
                loadingItem.loadingState = -1;
                loadingItem.loadingText = "加载失败，点击重试";
            } else {
                if (result.size() > 0) {
                    // A refresh replaces everything, including the old loading row. An append
                    // removes the loading row so it can be added again after the new rows.
                    if (pullType.equals("down")) {
                        subjectAdapter.clear();
                    } else {
                        subjectAdapter.remove(loadingItem);
                    }
                    // A page shorter than pageSize means the end has been reached. For example, 7
                    // rows out of 10 show the no-more text, while exactly 10 rows offer loading
                    // more. Pinned subjects are not counted.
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
                    loadingItem.loadingState = -1;
                    subjectAdapter.addAll(result);
                    subjectAdapter.add(loadingItem);
                } else {
                    if (pullType.equals("down")) {
                        subjectAdapter.clear();
                    }
                    loadingItem.loadingState = -1;
                    loadingItem.loadingText = getActivity().getResources()
                            .getString(R.string.list_nomore);
                }
            }
            subjectAdapter.notifyDataSetChanged();
            noresultll.setVisibility(View.GONE);
            // The loading row counts as a row, so the no-result view shows only when the adapter
            // holds nothing at all.
            if (subjectAdapter.getCount() <= 0) {
                noresultll.setVisibility(View.VISIBLE);
            }

            super.onPostExecute(result);
        }

        /**
         * For "down", it sends a server request bounded by the newest local update time, then
         * reads the pinned subjects and the first page. For "up", it reads local rows older than
         * the last subject shown, asks the server for older rows when fewer than a page were
         * found, and then reads the page again. The result is the pinned rows followed by the
         * page, or only the page for "up".
         */
        @Override
        protected List<TogetherSubjectInfoImpl> doInBackground(
                String... params) {

            ITogetherSubjectProvider subjectProvider = DBHelper.getInstance()
                    .getProvider(ITogetherSubjectProvider.class);
            IUserProvider contactProvider = DBHelper.getInstance().getProvider(
                    IUserProvider.class);

            List<TogetherSubjectInfoImpl> topList = null;
            List<TogetherSubjectInfoImpl> list = null;
            String minUpdateTime = null;
            if (pullType.equals("down")) {
                // A null or empty maximum makes the request use a time bound instead; see
                // loadRemoteForumSubjects.
                String maxUpdateTime = subjectProvider.getMaxTime(sectionImpl
                        .getForumId());
                loadRemoteForumSubjects(maxUpdateTime, null);

                // The bound is the current time plus 30 days, in the format yyyy-MM-dd HH:mm:ss,
                // and it is passed as the minimum time of the local page read below.
                SimpleDateFormat format = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.DAY_OF_MONTH, 30);
                minUpdateTime = format.format(cal.getTime());
                // Pinned subjects are read without paging and get the same author and moderator
                // fields as page rows.
                topList = subjectProvider.getAllTopForumSubjects(sectionImpl
                        .getForumId());
                if (topList != null && topList.size() > 0) {
                    for (TogetherSubjectInfoImpl si : topList) {
                        UserInfoImpl userInfoImpl = contactProvider
                                .getUserById(si.getUserId());
                        si.setUserName(userInfoImpl.getUserName());
                        si.setAvator(userInfoImpl.getAvatar());
                        si.setSex(userInfoImpl.getSex());
                        si.setForumModerators(sectionImpl.getForumModerators());
                    }
                }
            } else {
                // At least one subject must be shown besides the loading row. Otherwise
                // minUpdateTime stays null, list stays null, and the server request below is
                // always sent.
                if (subjectAdapter.getCount() > 1) {
                    // the last entry is the loading item, so take the one before it
                    minUpdateTime = subjectAdapter
                            .getList()
                            .get(subjectAdapter.getCount() - 2)
                            .getUpdateTime();
                    list = getLocalForumSubjectImpls(sectionImpl.getForumId(),
                            null, minUpdateTime);
                }
                // For example, if 7 local rows are found and 7 < 10, a request for rows older than
                // the oldest local update time is sent.
                if (list == null || list.size() <= 0 || list.size() < pageSize) {
                    String tminUpdateTime = subjectProvider.getMinTime(sectionImpl
                            .getForumId());
                    loadRemoteForumSubjects(null, tminUpdateTime);
                }
            }
            // The page is read again after the request, in both directions, and this second read
            // is what the task returns.
            list = getLocalForumSubjectImpls(sectionImpl.getForumId(), null,
                    minUpdateTime);
            // Counts only the paged rows. For example, 3 pinned rows plus 10 page rows give 10, so
            // the loading row offers more.
            pageCount = list != null ? list.size() : 0;
            if (topList != null && list != null) {
                topList.addAll(list);
            } else {
                topList = list;
            }
            return topList;
        }

        /**
         * A positive section id limits the read to that forum; otherwise all forums are read. It
         * always reads page 1 with pageSize rows, and every call here passes null as the upper
         * time bound. Each row gets its author details and the section's moderators.
         */
        private List<TogetherSubjectInfoImpl> getLocalForumSubjectImpls(
                int sectionId, String maxUpdateTime, String minUpdateTime) {
            ITogetherSubjectProvider subjectProvider = DBHelper.getInstance()
                    .getProvider(ITogetherSubjectProvider.class);
            List<TogetherSubjectInfoImpl> list;
            if (sectionId > 0) {
                list = subjectProvider.getAllForumSubjects(sectionId,
                        maxUpdateTime, minUpdateTime, page, pageSize);
            } else {
                list = subjectProvider.getAllForumSubjects(maxUpdateTime,
                        minUpdateTime, page, pageSize);
            }
            IUserProvider contactProvider = DBHelper.getInstance().getProvider(
                    IUserProvider.class);
            if (list != null && list.size() > 0) {
                for (TogetherSubjectInfoImpl si : list) {
                    UserInfoImpl userInfoImpl = contactProvider.getUserById(si
                            .getUserId());
                    si.setUserName(userInfoImpl.getUserName());
                    si.setAvator(userInfoImpl.getAvatar());
                    si.setSex(userInfoImpl.getSex());
                    si.setForumModerators(sectionImpl.getForumModerators());
                }
            }
            return list;
        }

        /**
         * xmppPreExecute runs first, and the request is sent only when the connection is both
         * authenticated and connected; otherwise it returns without sending. It waits for the
         * reply for up to Smack's packet reply timeout. An exception is printed and ends the
         * method. The only state it changes here is isCanEditAddSubject.
         */
        private void loadRemoteForumSubjects(String maxUpdateTime,
                                             String minUpdateTime) {
            org.jivesoftware.smack.XMPPConnection conn = null;
            XmppManager xm = XmppManager.getInstance();
            xm.xmppPreExecute(new XmppManager.XmppParams());
            if (xm.isAuthenticated() && xm.isConnected()) {
                conn = xm.getConnection();

                TogetherSubjectPacket requestPacket = new TogetherSubjectPacket();

                ForumSubjectsInfo forumSubjectsInfo = new ForumSubjectsInfo();
                forumSubjectsInfo.setForumId(sectionImpl.getForumId());
                // For "down", the newest local update time is used as the maximum. When there is
                // none, the current time plus 30 days is used as the minimum.
                if (pullType.equals("down")) { // 下拉主题列表
                    if (Util.isNullOrEmpty(maxUpdateTime)) {
                        Calendar cal = Calendar.getInstance();
                        cal.add(Calendar.DAY_OF_MONTH, 30);
                        SimpleDateFormat format = new SimpleDateFormat(
                                "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        forumSubjectsInfo.setMinTime(format.format(cal
                                .getTime()));
                    } else {
                        forumSubjectsInfo.setMaxTime(maxUpdateTime);
                    }
                } else { // 上拉加载更多
                    // For "up", the oldest local update time is used as the minimum, and it may be
                    // null when nothing is stored.
                    forumSubjectsInfo.setMinTime(minUpdateTime);
                }
                requestPacket.addItem(forumSubjectsInfo);

                // The collector is created before the packet is sent, so a fast reply with the
                // same packet ID is not missed.
                collector = conn.createPacketCollector(new PacketIDFilter(
                        requestPacket.getPacketID()));
                IQ result = null;
                try {
                    conn.sendPacket(requestPacket);
                    result = (IQ) collector.nextResult(SmackConfiguration
                            .getPacketReplyTimeout());
                    if (result != null && result.getType() != IQ.IqType.ERROR) {
                        requestPacket = (TogetherSubjectPacket) result;
                        if (requestPacket.getItemCount() > 0) {
                            forumSubjectsInfo = requestPacket
                                    .getItems().get(0);
                            // An isadmin of 1 gives true, and any other value gives false. An
                            // error reply, no reply or a reply without items leaves the flag
                            // unchanged.
                            isCanEditAddSubject = forumSubjectsInfo.getIsadmin() == 1 ? true
                                    : false;
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return;
                } finally {
                    // The collector is cancelled in all cases, so it stops collecting once this
                    // request is done.
                    if (collector != null) {
                        collector.cancel();
                    }
                }

                if (result != null && result.getType() != IQ.IqType.ERROR) {
                }
            }
        }

    }

    /**
     * Deletes one subject on the server with an IQ SET marked isDel 1, then removes it from the
     * local store and the list. It returns "success" or "fail", never null.
     */
    class DeleteForumSubjectTask extends AsyncTask<String, Void, String> {

        private final int position;
        private final TogetherSubjectInfoImpl subjectImpl;

        private CProgressDialog dialog;

        private PacketCollector collector;

        @Override
        protected void onPreExecute() {
            dialog = new CProgressDialog(context, collector);
            dialog.show();
            super.onPreExecute();
        }

        public DeleteForumSubjectTask(int position,
                                      TogetherSubjectInfoImpl subjectImpl) {

            this.position = position;
            this.subjectImpl = subjectImpl;
        }

        @Override
        protected void onPostExecute(String result) {
            dialog.dismiss();
            // doInBackground returns only "success" or "fail", so result is never null here.
            if (result.equals("success")) {
                DialogUtils.showTips(context.getWindow().getDecorView(),
                        R.drawable.abc_popupwindow_icon_success, "操作成功");
                // The deleted subject's row is removed from the adapter.
                subjectAdapter.remove(subjectImpl);
                subjectAdapter.notifyDataSetChanged();
            } else {
                DialogUtils.showTips(context.getWindow().getDecorView(),
                        R.drawable.abc_popupwindow_icon_error, "操作失败");
            }
            super.onPostExecute(result);
        }

        @Override
        protected String doInBackground(String... params) {
            org.jivesoftware.smack.XMPPConnection conn = null;
            XmppManager xm = XmppManager.getInstance();
            xm.xmppPreExecute(new XmppManager.XmppParams());
            if (xm.isAuthenticated() && xm.isConnected()) {
                conn = xm.getConnection();

                TogetherSubjectPacket requestPacket = new TogetherSubjectPacket();
                // SET marks the packet as a change request rather than a query.
                requestPacket.setType(IQ.IqType.SET);

                ForumSubjectsInfo forumSubjectsInfo = new ForumSubjectsInfo();
                ForumSubjectInfo forumSubjectInfo = new ForumSubjectInfo();
                forumSubjectInfo.setTheradId(subjectImpl.getTheradId());
                forumSubjectInfo.setIsDel(1);

                forumSubjectsInfo.addSubjectInfo(forumSubjectInfo);
                requestPacket.addItem(forumSubjectsInfo);

                collector = conn.createPacketCollector(new PacketIDFilter(
                        requestPacket.getPacketID()));
                IQ result = null;
                try {
                    conn.sendPacket(requestPacket);
                    result = (IQ) collector.nextResult(SmackConfiguration
                            .getPacketReplyTimeout());
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    if (collector != null) {
                        collector.cancel();
                    }
                }

                // The local row is deleted only after a non-error reply. No reply, an error reply
                // or a missing connection leaves local data as it was.
                if (result != null && result.getType() != IQ.IqType.ERROR) {
                    ITogetherSubjectProvider subjectProvider = DBHelper
                            .getInstance().getProvider(
                                    ITogetherSubjectProvider.class);
                    // The provider takes an array of thread ids; here it holds a single id.
                    int[] id = new int[]{subjectImpl.getTheradId()};
                    subjectProvider.deleteForumSubjects(id);
                    return "success";
                }
            }

            return "fail";
        }
    }

    /**
     * Changes one subject's pin state on the server. isTop is 1 to pin or -1 to unpin, as chosen
     * in showOperateDialogs. On success it updates the in-memory subject and triggers a reload.
     */
    class ToTopForumSubjectTask extends AsyncTask<String, Void, String> {

        private final int position;
        private final TogetherSubjectInfoImpl subjectImpl;
        private final int isTop;

        private CProgressDialog dialog;

        private PacketCollector collector;

        @Override
        protected void onPreExecute() {
            dialog = new CProgressDialog(context, collector);
            dialog.show();
            super.onPreExecute();
        }

        public ToTopForumSubjectTask(int position,
                                     TogetherSubjectInfoImpl subjectImpl, int isTop) {
            this.position = position;
            this.subjectImpl = subjectImpl;
            this.isTop = isTop;
        }

        @Override
        protected void onPostExecute(String result) {
            dialog.dismiss();
            // The list's progress bar is hidden as well, whatever the outcome.
            loading_progressbar.setVisibility(View.GONE);
            if (result.equals("success")) {
                DialogUtils.showTips(context.getWindow().getDecorView(),
                        R.drawable.abc_popupwindow_icon_success, "操作成功");

                // After a one-second delay it broadcasts the refresh action. This fragment's own
                // receiver then reloads from the top, which reads the pinned list again and so
                // reorders the rows.
                forum_subject_plv.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        Intent intent = new Intent(ACTION_FORUM_SUBJECT_REFRESH);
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
            org.jivesoftware.smack.XMPPConnection conn = null;

            ITogetherSubjectProvider subjectProvider = DBHelper.getInstance()
                    .getProvider(ITogetherSubjectProvider.class);

            // The newest local update time is read before connecting and is sent as the request's
            // maximum time.
            String maxUpdateTime = subjectProvider.getMaxTime(sectionImpl
                    .getForumId());

            XmppManager xm = XmppManager.getInstance();
            xm.xmppPreExecute(new XmppManager.XmppParams());
            if (xm.isAuthenticated() && xm.isConnected()) {
                conn = xm.getConnection();

                TogetherSubjectPacket requestPacket = new TogetherSubjectPacket();
                requestPacket.setType(IQ.IqType.SET);

                ForumSubjectsInfo forumSubjectsInfo = new ForumSubjectsInfo();
                forumSubjectsInfo.setMaxTime(maxUpdateTime);
                ForumSubjectInfo forumSubjectInfo = new ForumSubjectInfo();
                forumSubjectInfo.setTheradId(subjectImpl.getTheradId());
                forumSubjectInfo.setIsTop(isTop);

                forumSubjectsInfo.addSubjectInfo(forumSubjectInfo);
                requestPacket.addItem(forumSubjectsInfo);

                collector = conn.createPacketCollector(new PacketIDFilter(
                        requestPacket.getPacketID()));
                IQ result = null;
                try {
                    conn.sendPacket(requestPacket);
                    result = (IQ) collector.nextResult(SmackConfiguration
                            .getPacketReplyTimeout());
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    if (collector != null) {
                        collector.cancel();
                    }
                }

                if (result != null && result.getType() != IQ.IqType.ERROR) {
                    // Only the in-memory subject is updated here. The broadcast reload that
                    // follows reads the rows again from the local provider.
                    subjectImpl.setIsTop(isTop);
                    return "success";
                }
            }

            return "fail";
        }
    }
}
