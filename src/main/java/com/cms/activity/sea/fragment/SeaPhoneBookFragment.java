/*
 * Shows a contact list made of four fixed rows (search, new friends, group chats, tags) followed
 * by friend rows that LoadFriendsTask fetches page by page. A pull-down, or the first time the
 * page becomes visible, requests from row id 0 and rebuilds the list. A pull-up requests the next
 * page starting at maxRowId. The pull handlers check isLoading so a second pull cannot start a
 * request while one is running, and the task's onFinish clears it. Broadcasts received through
 * MsgReceiver either patch rows in place or trigger a reload, and the new-friends red dot follows
 * both a broadcast count and counts read after each load.
 */
package com.cms.activity.sea.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.cms.activity.R;
import com.cms.activity.sea.SeaFriendDetailActivity;
import com.cms.activity.sea.SeaGroupsActivity;
import com.cms.activity.sea.SeaMainActivity;
import com.cms.activity.sea.SeaNewFriendActivity;
import com.cms.activity.sea.SeaTagsActivity;
import com.cms.activity.sea.adapter.SeaPhoneBookAdapter;
import com.cms.activity.sea.msgcenter.ChatModel;
import com.cms.activity.sea.msgcenter.MsgReceiver;
import com.cms.activity.sea.request.ChatPushMsgCache;
import com.cms.activity.sea.tasks.LoadFriendsTask;
import com.cms.base.BaseApplication;
import com.cms.base.widget.PullToRefreshStickyListView;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.stickylistview.StickyListHeadersListView;
import com.cms.common.Util;
import com.cms.db.model.SeaChatMessageInfoImpl;
import com.cms.db.model.SeaFirendInfoImpl;
import com.cms.db.model.UserInfoImpl;

import java.util.ArrayList;
import java.util.List;

//微令-通讯录
public class SeaPhoneBookFragment extends SeaBaseFragment {

    /**
     * Holds an intent extra key and label values for where a friend came from; no field of it is
     * read in this file.
     */
    public static class FriendFrom {
        public static final String PARAM_SOURCE = "friendSource";

        /**
         * 通过手机联系人
         */
        public static final String source_phone = "手机联系人";
        /**
         * 群聊
         */
        public static final String source_groupUser = "群聊";
        /**
         * 其他微令用户
         */
        public static final String source_otherCynelinUser = "其他微令用户";
        /**
         * 通过扫一扫添加
         */
        public static final String source_qrcodeUser = "通过扫一扫添加";
        /**
         * 搜索手机号
         */
        public static final String source_searchPhone = "搜索手机号";

    }

    private PullToRefreshStickyListView listView;
    /**
     * 每次请求好友的条数
     */
    private int number = 20;
    /**
     * 好友列表适配器
     */
    private SeaPhoneBookAdapter seaPhoneBookAdapter;

    private ProgressBar progress_bar_pb;

    /**
     * Largest rowId among rows loaded since the last down reload; a pull-up passes it to the task
     * as the starting point of the next page.
     */
    private int maxRowId;

    private Context context;

    /**
     * Set the first time the page is shown to the user, so the initial load in setUserVisibleHint
     * runs only once.
     */
    private boolean isVisible;

    /**
     * True from the start of a pull-triggered or first-visibility load until the task's onFinish;
     * while true, further pulls close the indicator without requesting.
     */
    private boolean isLoading;

    /**
     * Whether the viewType 4 footer row is already in the current list; a down pull clears it.
     */
    private boolean isAddCountLayout;

    /**
     * Push-message cache. After each load, its sysmsgInfos count is broadcast as the new-friend
     * count, and tapping the new-friends row clears it.
     */
    private ChatPushMsgCache chatPushMsgCache;

    // 好友任务
    private LoadFriendsTask friendsTask;
    /**
     * Carried between requests: a down pull resets it to false, it is handed to the task before
     * load and read back from the task in onFinish.
     */
    private boolean hasStarList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context is assigned in onAttach, which the fragment lifecycle runs before onCreate, so
        // the cache is built with the host activity.
        chatPushMsgCache = new ChatPushMsgCache(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_sea_contacts, null);

        progress_bar_pb = (ProgressBar) view.findViewById(R.id.progress_bar_pb);

        listView = (PullToRefreshStickyListView) view
                .findViewById(R.id.listview_colleague_result);
        // Section headers scroll away with the rows instead of pinning to the top.
        listView.getRefreshableView().setAreHeadersSticky(false);
        // BOTH enables pull-down, which reloads the first page, and pull-up, which appends the
        // next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<StickyListHeadersListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<StickyListHeadersListView> refreshView) {
                // Current date and time in abbreviated form, shown as the "last updated" text of
                // the pull indicator.
                String label = DateUtils.formatDateTime(context,
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // A load is already running, so the indicator is closed at once rather than
                // starting an overlapping request.
                if (!isLoading) {
                    isLoading = true;
                    loadFriendData("down");
                } else {
                    listView.onRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<StickyListHeadersListView> refreshView) {
                if (!isLoading) {
                    isLoading = true;
                    loadFriendData("up");
                } else {
                    listView.onRefreshComplete();
                }

            }
        });

        seaPhoneBookAdapter = new SeaPhoneBookAdapter(context);
        // The fixed rows are shown right away, before any friend data arrives.
        seaPhoneBookAdapter.setList(getListTopView());
        listView.setAdapter(seaPhoneBookAdapter);

        // 注册好友信息刷新广播
        List<String> actions = new ArrayList<String>();
        // Four actions are handled below: list refresh, refresh from the friend detail screen, the
        // tab notice count and incoming chat messages.
        actions.add("com.cms.activity.sea.fragment.SeaPhoneBookFragment.ACTION_LIST_REFRESH");
        actions.add("com.cms.sea.ACTION_SEAPHONEBOOK_LIST_REFRESH_FROM_DETAIL");
        actions.add("com.mos.action.SEA_MAINTAB_NOTICE_NUM");
        actions.add("com.cms.activity.sea.ACTION_CHAT_RECEIVER");

        new MsgReceiver(context, new MsgReceiver.OnMsgReceivedListener() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                // Only num_type 3 drives the new-friends dot, and the dot shows when num_num is
                // above zero. This fragment sends the same action itself, with num_num 0 when the
                // new-friends row is tapped and with the push-cache count after each load.
                if (action.equals("com.mos.action.SEA_MAINTAB_NOTICE_NUM")) {
                    // 显示添加红点
                    int num = intent.getIntExtra("num_num", 0);
                    int show = intent.getIntExtra("num_type", 0);
                    if (show == 3) {
                        showNewFriendRedDot(num > 0);
                    }

                } else if (action.equals("com.cms.activity.sea.ACTION_CHAT_RECEIVER")) {
                    // Only the first message in the batch is checked. If its text contains the
                    // friend verification request phrase, the list is reloaded from the start.
                    ChatModel cmodel = (ChatModel) intent.getSerializableExtra("extraData");

                    ArrayList<SeaChatMessageInfoImpl> css = cmodel.infoImpls;
                    if(css != null && css.size() > 0) {
                        SeaChatMessageInfoImpl info = css.get(0);
                        String text = info.messagetext;
                        if (!Util.isNullOrEmpty(text) && text.indexOf("好友验证请求") != -1) {
                            //显示新的朋友红点
                            loadFriendData("down");
                        }
                    }

                } else {
                    // Both remaining actions carry a SeaFirendInfoImpl; an intent without one is
                    // ignored.
                    SeaFirendInfoImpl info = (SeaFirendInfoImpl) intent.getSerializableExtra("extraData");
                    if (info != null) {
                        if (action.equals("com.cms.activity.sea.fragment.SeaPhoneBookFragment.ACTION_LIST_REFRESH")) {
                            // isRefresh asks for a full reload. Otherwise, every row with the same
                            // friend user id as the row at itemPosition gets the new blacklist id
                            // and remarks, and a reload runs anyway.
                            if (info.isRefresh) {
                                loadFriendData("down");
                            } else {

                                // itemPosition is the adapter index the click handler stored
                                // before opening the detail screen.
                                SeaFirendInfoImpl info2 = seaPhoneBookAdapter.getItem(info.itemPosition);
                                int count = seaPhoneBookAdapter.getCount();
                                if (count > 0) {
                                    for (SeaFirendInfoImpl i : seaPhoneBookAdapter.getList()) {
                                        if (info2.getFrienduserid() == i.getFrienduserid()) {
                                            i.setBlacklistid(info.getBlacklistid());
                                            i.setFriendremarks(info.getFriendremarks());
                                        }
                                    }
                                }
                                loadFriendData("down");
                            }
                        } else if (action.equals("com.cms.sea.ACTION_SEAPHONEBOOK_LIST_REFRESH_FROM_DETAIL")) {

                            // The detail screen sets flags for what changed. isEditTag 1 copies
                            // the tags. isEditFdescribe 1 copies the remarks, description and
                            // attachments. Otherwise the list is either reloaded or one
                            // circle-visibility value is copied, with isseemycircle checked first.
                            SeaFirendInfoImpl info2 = seaPhoneBookAdapter.getItem(info.itemPosition);
                            if (info.isEditTag == 1) {
                                info2.setTagsString(info.getTagsString());
                            } else if (info.isEditFdescribe == 1) {
                                info2.setFriendremarks(info.getFriendremarks());
                                info2.setFdescribe(info.getFdescribe());
                                info2.setAtts(info.getAtts());
                            } else {
                                if (info.isRefresh) {
                                    loadFriendData("down");
                                } else {
                                    if (info.getIsseemycircle() > 0) {
                                        info2.setIsseemycircle(info.getIsseemycircle());
                                    } else if (info.getIsseecircle() > 0) {
                                        info2.setIsseecircle(info.getIsseecircle());
                                    }
                                }
                            }

                            // Redraws the rows after the in-place edits above.
                            seaPhoneBookAdapter.notifyDataSetChanged();

                        }
                    }
                }


            }

        }).regist(actions);
        return view;
    }

    /**
     * Finds the first row labelled "新的朋友", which is the fixed row built by getListTopView, and
     * sets its dot flag. An empty adapter is left untouched.
     */
    public void showNewFriendRedDot(boolean isShowNewFriendRedDot) {
        int count = seaPhoneBookAdapter.getCount();
        if (count > 0) {
            for (SeaFirendInfoImpl i : seaPhoneBookAdapter.getList()) {
                if (i.iconText != null) {
                    if (i.iconText.equals("新的朋友")) {
                        i.isShowNewFriendRedDot = isShowNewFriendRedDot;
                        break;
                    }
                }
            }
            seaPhoneBookAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds fresh fixed rows on each call: one viewType 0 row, which the click handler treats as
     * search, then three viewType 1 icon rows that the click handler tells apart by iconResId.
     */
    private List<SeaFirendInfoImpl> getListTopView() {
        List<SeaFirendInfoImpl> result = new ArrayList<SeaFirendInfoImpl>();

        SeaFirendInfoImpl item1 = new SeaFirendInfoImpl();
        item1.viewType = 0;
        result.add(item1);

        SeaFirendInfoImpl item2 = new SeaFirendInfoImpl();
        item2.viewType = 1;
        item2.iconResId = R.drawable.icon_addfriend;
        item2.iconText = "新的朋友";
        result.add(item2);

        SeaFirendInfoImpl item3 = new SeaFirendInfoImpl();
        item3.viewType = 1;
        item3.iconResId = R.drawable.icon_qunliao;
        item3.iconText = "群聊";
        result.add(item3);

        SeaFirendInfoImpl item4 = new SeaFirendInfoImpl();
        item4.viewType = 1;
        item4.iconResId = R.drawable.icon_biaoqian;
        item4.iconText = "标签";
        result.add(item4);
        return result;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Click positions run one ahead of adapter indexes, so one is subtracted; for
                // example, position 2 gives index 1, the new-friends row. The index is stored on
                // the row so the broadcasts handled above can find it again.
                SeaFirendInfoImpl info = seaPhoneBookAdapter
                        .getItem(position - 1);
                info.itemPosition = position - 1;
                // The new-friends check comes first, then the friend-row check (viewType 2), then
                // the other fixed rows.
                if (info.iconResId == R.drawable.icon_addfriend) {//新朋友
                    //发送广播
                    Intent i = new Intent("com.mos.action.SEA_MAINTAB_NOTICE_NUM");
                    i.putExtra("num_num", 0);
                    i.putExtra("num_show", 1);
                    i.putExtra("num_type", 3);
                    BaseApplication.getContext().sendBroadcast(i);

                    // Clears the push cache and zeroes the user's seaNewFriendCount on a
                    // background thread, so later loads no longer count these requests toward the
                    // dot.
                    new Thread() {
                        @Override
                        public void run() {
                            chatPushMsgCache.clear();
                            UserInfoImpl userinfo = BaseApplication.getInstance().getSeaUserDetailInfoImpl();
                            if (userinfo != null) {
                                userinfo.seaNewFriendCount = 0;
                            }
                        }
                    }.start();
                    Intent intent = new Intent();
                    intent.setClass(context, SeaNewFriendActivity.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);

                } else if (info.viewType == 2) {//好友
                    // Marks the row as a friend before it is placed in the intent for the detail
                    // screen.
                    info.isyYourFriendUser = 1;
                    info.isCanFinishAlbumActivity = true;
                    Intent intent = new Intent();
                    intent.setClass(context, SeaFriendDetailActivity.class);
                    intent.putExtra("seaFirendInfoImpl", info);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);

                } else if (info.iconResId == R.drawable.icon_qunliao) {//群聊
                    Intent intent = new Intent();
                    intent.setClass(context, SeaGroupsActivity.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);

                } else if (info.viewType == 0) {//搜索用户
                    ((SeaMainActivity) context).showPhoneBookSearchView();

                } else if (info.iconResId == R.drawable.icon_biaoqian) {//标签
                    Intent intent = new Intent();
                    intent.setClass(context, SeaTagsActivity.class);
                    intent.putExtra("seaFirendInfoImpl", info);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);

                }
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        // Kept for building intents, adapters and the cache, which need a Context before the view
        // exists.
        context = activity;
        super.onAttach(activity);
    }

    /**
     * A down pull requests from row id 0 and resets the paging state. An up pull continues from
     * maxRowId. For example, if the first page's largest rowId is 57, the next pull-up calls
     * load(57, 20).
     */
    private void loadFriendData(final String pullType) {
        if (pullType.equals("down")) {
            hasStarList = false;
        }
        // A new task is created on each call, and the field now points to it, so onFinish reads
        // hasStarList from the most recent task.
        friendsTask = new LoadFriendsTask(getActivity(), pullType);
        friendsTask
                .setOnRequestFinishListener(new LoadFriendsTask.OnRequestFinishListener() {
                    @Override
                    public void onSuccess(List<SeaFirendInfoImpl> result) {
                        // A page shorter than number (20) is taken as the last one. The viewType 4
                        // footer row is appended at most once per list, because isAddCountLayout
                        // is reset only when a down pull rebuilds the list.
                        if (pullType.equals("down")) {
                            isAddCountLayout = false;
                            maxRowId = 0;
                        }
                        // For example, a down pull returning 13 friends appends a 14th footer row,
                        // and any later pull-up adds no further footer until the next down pull.
                        if (!isAddCountLayout && result.size() < number) {
                            isAddCountLayout = true;
                            SeaFirendInfoImpl seaFirendInfoImpl = new SeaFirendInfoImpl();
                            seaFirendInfoImpl.viewType = 4;
                            result.add(seaFirendInfoImpl);
                        }
                        for (SeaFirendInfoImpl info : result) {
                            // maxRowId grows until a down reload resets it. It is the cursor for
                            // the next pull-up.
                            maxRowId = Math.max(maxRowId, info.rowId);
                        }


                        if (result != null) {
                            if (pullType.equals("down")) {//下拉时重新加载列表
                                // A down pull replaces the whole list: clear, re-add the four
                                // fixed rows, then the new page. A pull-up only appends.
                                seaPhoneBookAdapter.clear();
                                seaPhoneBookAdapter.setList(getListTopView());
                            }
                            seaPhoneBookAdapter.addAll(result);

                            // First sets the dot from the user's seaNewFriendCount.
                            int newFriendCount = 0;
                            UserInfoImpl userinfo = BaseApplication.getInstance().getSeaUserDetailInfoImpl();
                            if (userinfo != null) {
                                newFriendCount += userinfo.seaNewFriendCount;
                            }
                            showNewFriendRedDot(newFriendCount > 0);

                            // Then broadcasts the number of cached system messages. This
                            // fragment's receiver also handles this action, so that count can
                            // override the dot that was just set.
                            ChatPushMsgCache.PushMsg pmsg = chatPushMsgCache.get();
                            if(pmsg != null && pmsg.sysmsgInfos != null) {
                                newFriendCount = pmsg.sysmsgInfos.size();
                                Intent i = new Intent("com.mos.action.SEA_MAINTAB_NOTICE_NUM");
                                i.putExtra("num_num", newFriendCount);
                                i.putExtra("num_show", 1);
                                i.putExtra("num_type", 3);
                                BaseApplication.getContext().sendBroadcast(i);

                            }


                        }

                    }

                    @Override
                    public void onFinish() {
                        // Clears isLoading so the next pull can start, hides the first-load
                        // spinner, closes the pull indicator and keeps the task's hasStarList for
                        // the next request.
                        isLoading = false;
                        progress_bar_pb.setVisibility(View.GONE);
                        listView.onRefreshComplete();
                        hasStarList = friendsTask.hasStarList;
                    }
                });
        // The starting row id for the request: 0 for a reload, otherwise the largest rowId loaded
        // so far.
        int rowId;
        if (pullType.equals("down")) {
            rowId = 0;
        } else {
            rowId = maxRowId;
        }
        friendsTask.hasStarList = hasStarList;
        friendsTask.load(rowId, number);
    }

    /**
     * 获取朋友列表
     */
    public List<SeaFirendInfoImpl> getFriendsList() {
        // Returns the adapter's list, including the fixed top rows and any footer row.
        return seaPhoneBookAdapter.getList();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // In a paging container this runs when the page gains or loses visibility; only the first
        // time it becomes visible triggers a load.
        if (getUserVisibleHint() && !isVisible) {
            isVisible = true;
            onViewVisiable();
        }
    }

    private void onViewVisiable() {
        // Sets isLoading before the first load so a pull made during it is refused.
        isLoading = true;
        loadFriendData("down");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

}
