/*
 * Shows one user's personal space as a pull-to-refresh list. Row 0 is a profile header, the
 * article rows follow it, and a reused footer row at the end shows loading, retry or no-more text.
 * When the view is created outside search mode, a serial task syncs the profile over XMPP, builds
 * the header and the first page of cached articles from the local database, and then starts an
 * article task that syncs from the server and re-reads the database. Every later reload, whether
 * from a pull gesture, the footer, reaching the last row, a server notification or a broadcast,
 * goes through LoadArticlesTask. The shared refreshType field picks between a full reload ("down")
 * and appending the next page ("up"), and the isLoading flag stops most triggers from starting a
 * second task. Search mode skips the header and reads only the local database, filtered by the
 * keyword given to loadArticle(String).
 */
package com.cms.activity.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.activity_myspace.MySpaceAriticleDetailActivity;
import com.cms.activity.utils.LoadingText;
import com.cms.adapter.MyArticleAdapter;
import com.cms.adapter.RequestStateAdapter;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.ThreadUtils;
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.DBHelper;
import com.cms.db.IMyArticleProvider;
import com.cms.db.IMyDetialProvider;
import com.cms.db.IUserProvider;
import com.cms.db.model.MyArticleInfoImpl;
import com.cms.db.model.MyDetailInfoImpl;
import com.cms.db.model.NotificationInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.provider.AttachmentProviderImpl;
import com.cms.db.provider.MyArticleProviderImpl;
import com.cms.db.provider.MyDetialProviderImpl;
import com.cms.db.provider.UserProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.ArticlePacket;
import com.cms.xmpp.packet.UserDetailPacket;
import com.cms.xmpp.packet.model.ArticlesInfo;
import com.cms.xmpp.packet.model.UserDetailInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class MySpaceFragment extends NotificationEventMyspaceFragment {
    private Context context;
    /**
     * Broadcast action handled by mRefreshReceiver: it removes the adapter row named by the int
     * extra "position" and starts a full reload when the list is left nearly empty.
     */
    public static final String ACTION_SPACE_LIST_REFRESH = "ACTION_SPACE_LIST_REFRESH";

    private BroadcastReceiver mRefreshReceiver;
    /**
     * Whose space is shown. It is compared with the XMPP user id to decide own-space behaviour,
     * such as notification reloads and the header's isEmpty flag.
     */
    private int userId;
    private PullToRefreshListView listArticle;
    private MyArticleAdapter articleAdapter;
    private ImageFetcher imageFetcher;
    /**
     * Set to true just before most task starts and cleared only in LoadArticlesTask.onPostExecute,
     * so every trigger that checks it does nothing while a load is running.
     */
    private boolean isLoading;
    private LoadLocalUserAndArticleTask loadLocalTask;
    private LoadArticlesTask loadArticleTask;
    /**
     * Profile from the last successful remote sync. It is written and then read on the same
     * background thread in LoadLocalUserAndArticleTask, which copies its albumbg into the header.
     */
    UserDetailInfo userDetailInfo;
    private int unreadNotifiCount;
    private TextView tvUnreadNotifyCount;
    /**
     * One footer object is used for the whole life of the list. It is added and removed by
     * identity, and the contains checks before adding keep at most one copy in the list.
     */
    private MyArticleInfoImpl loadingItem;
    private TextView noResult_tv;
    private ProgressBar loading_progressbar;

    private boolean isSearch;
    private String keyword;
    private int mListViewFirstItem = 0;

    /**
     * Factory for a normal, non-search space; userId is assigned directly on the new instance.
     */
    public static MySpaceFragment getInstance(int user_id) {
        MySpaceFragment fragment = new MySpaceFragment();
        fragment.userId = user_id;
        return fragment;
    }

    /**
     * Factory used for search; with isSearch set, no local preload runs and results replace the
     * list without a header row.
     */
    public static MySpaceFragment getInstance(int user_id, boolean isSearch) {
        MySpaceFragment fragment = new MySpaceFragment();
        fragment.userId = user_id;
        fragment.isSearch = isSearch;
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        // refreshType must be non-null before any LoadArticlesTask runs, because onPreExecute and
        // doInBackground call equals on it. Setting "down" here makes the first load a full
        // reload.
        refreshType = REFRESH_TYPE_DOWN;
        context = activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Creates the single footer row before any task or receiver can reference it. Its
        // loadingState and loadingText are later rewritten by LoadArticlesTask.
        loadingItem = new MyArticleInfoImpl();
        loadingItem.itemType = 1;
        // Only the owner's own space subscribes to server notifications (registered with code 19),
        // so viewing another user's space never reloads on a notification.
        if (userId == XmppManager.getInstance().getUserId()) {
            NewNotificationListener newNotificationListener = new NewNotificationListener() {
                @Override
                public void onNewNotification(NotificationInfoImpl info) {
                    handleNotification(info);
                }
            };
            setResponseNotification(newNotificationListener, 19);
        }

        // Listens for row removals and album background changes. The receiver is registered here
        // and unregistered in onDestroy, so it lives from create to destroy.
        IntentFilter actions = new IntentFilter();
        actions.addAction(ACTION_SPACE_LIST_REFRESH);
        actions.addAction("com.cms.sea.ACTION_REFRESH_USER_ALBUMBG");
        mRefreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals(ACTION_SPACE_LIST_REFRESH)) {
                    // When the extra is missing, -1 is what reaches removeItem.
                    int position = intent.getIntExtra("position", -1);
                    articleAdapter.removeItem(position);
                    // After the removal, a count of 2 or less means at most the header and the
                    // footer remain. For example, header, one article and footer drop to 2 once
                    // the article goes. The footer is then taken out and a full reload starts if
                    // none is running.
                    if (articleAdapter.getCount() <= 2) {
                        if (articleAdapter.getList().contains(loadingItem)) {
                            articleAdapter.getList().remove(loadingItem);
                        }
                        if (!isLoading) {
                            isLoading = true;
                            refreshType = REFRESH_TYPE_DOWN;
                            loadArticleTask = new LoadArticlesTask(keyword);
                            loadArticleTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, userId);
                        }
                    }
                    articleAdapter.notifyDataSetChanged();
                } else if (action.equals("com.cms.sea.ACTION_REFRESH_USER_ALBUMBG")) {
                    try {
                        // Writes the new album background into the header row in place. If row 0
                        // is not a MyDetailInfoImpl, as in search results, the cast throws and the
                        // exception is only printed.
                        String albumbg = (String) intent.getSerializableExtra("extraData");
                        if (articleAdapter.getCount() > 0) {
                            Object myDetailInfoImpl = articleAdapter.getItem(0);
                            MyDetailInfoImpl info = (MyDetailInfoImpl) myDetailInfoImpl;

                            info.albumbg = albumbg;
                            articleAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        context.registerReceiver(mRefreshReceiver, actions);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Pairs with registerReceiver in onCreate and uses the same Activity context that onAttach
        // stored.
        context.unregisterReceiver(mRefreshReceiver);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent view, so container contributes no layout params to the root.
        View view = inflater.inflate(R.layout.fragment_myspace, null);
        initView(view);
        initEvents();
        // In search mode the list stays empty until loadArticle(String) is called with a keyword.
        if (!isSearch) {
            loadLocalUserAndArticle();
        }
        return view;
    }

    /**
     * Page size. It is the number of rows read from the database per page and the threshold below
     * which the footer shows no-more text. The server is asked for three pages (30) at once.
     */
    private final int PAGENUM = 10;

    /**
     * The two refreshType values. They are compared with equals, so only these exact strings
     * select a branch.
     */
    private final String REFRESH_TYPE_DOWN = "donw";
    private final String REFRESH_TYPE_UP = "up";

    private String refreshType;

    private void initView(View view) {
        listArticle = (PullToRefreshListView) view.findViewById(R.id.listArticle);
        // The widget only enables pull-down. Bottom paging is driven by the last-item listener and
        // the footer button instead.
        listArticle.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        imageFetcher = ImageFetcherFectory.getHttpImageFetcher(getActivity());
        articleAdapter = new MyArticleAdapter(getActivity(), imageFetcher, userId);
        articleAdapter.setFragment(this);
        articleAdapter.setListView(listArticle);
        articleAdapter.setIsSearch(isSearch);
        listArticle.setAdapter(articleAdapter);

        noResult_tv = (TextView) view.findViewById(R.id.noResult_tv);
        noResult_tv.setVisibility(View.GONE);

        loading_progressbar = (ProgressBar) view.findViewById(R.id.loading_progressbar);

        // In search mode the spinner stays hidden until loadArticle(String) shows it for an actual
        // search.
        if (isSearch) {
            loading_progressbar.setVisibility(View.GONE);
        }

        // The unread badge starts hidden; tapping it starts a full reload and hides it again.
        tvUnreadNotifyCount = (TextView) view.findViewById(R.id.tvUnreadCount);
        tvUnreadNotifyCount.setVisibility(View.GONE);

    }

    /**
     * Reacts to article-related server notifications (adding, editing or deleting articles,
     * comments, praise and collections) by starting a full reload. Any other operate value,
     * compared case-insensitively, is ignored. A notification that arrives during a load is
     * dropped, not queued.
     */
    private void handleNotification(NotificationInfoImpl notify) {
        String operate = notify.getJsonMessage().getOperate();
        if ("AddArticle".equalsIgnoreCase(operate)
                || "DeleteArticle".equalsIgnoreCase(operate)
                || "EditArticle".equalsIgnoreCase(operate)
                || "AddArticleComment"
                .equalsIgnoreCase(operate)
                || "AddPraise"
                .equalsIgnoreCase(operate)
                || "DeletePraise"
                .equalsIgnoreCase(operate)
                || "DeleteArticleComment"
                .equalsIgnoreCase(operate)
                || "AddEnshrineAndGetEntity".equalsIgnoreCase(operate) //收藏文章
                || "DelEnshrine".equalsIgnoreCase(operate)) {
            if (!isLoading) {
                isLoading = true;
                refreshType = REFRESH_TYPE_DOWN;
                loadArticleTask = new LoadArticlesTask(keyword);
                loadArticleTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, userId);
            }
        }

    }

    private void loadLocalUserAndArticle() {
        loadLocalTask = new LoadLocalUserAndArticleTask();
        // Runs on the serial executor, while every article task uses the thread pool.
        loadLocalTask.executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR, userId);
    }

    /**
     * Keeps whatever refreshType was last set and passes no keyword, so the server-sync path runs
     * rather than a search. isLoading is neither checked nor set here.
     */
    public void loadArticle() {
        loadArticleTask = new LoadArticlesTask();
        loadArticleTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, userId);
    }

    public void loadArticle(String keyWord) {
        // The keyword is kept in the field so later pull and paging loads stay filtered by it.
        this.keyword = keyWord;
        // Starts a search: clears the current rows, forces a full ("down") load and shows the
        // spinner, which LoadArticlesTask.onPostExecute hides again.
        articleAdapter.clearList();
        refreshType = REFRESH_TYPE_DOWN;
        loading_progressbar.setVisibility(View.VISIBLE);
        loadArticleTask = new LoadArticlesTask(keyWord);
        loadArticleTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, userId);
    }

    private void initEvents() {
        listArticle
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                        if (!isLoading) {
                            isLoading = true;
                            // Pull-down also resets the unread badge and its count before the full
                            // reload.
                            tvUnreadNotifyCount.setVisibility(View.GONE);
                            unreadNotifiCount = 0;
                            refreshType = REFRESH_TYPE_DOWN;
                            loadArticleTask = new LoadArticlesTask(keyword);
                            loadArticleTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, userId);
                        }
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                        // Pull-up sets "up" so the task appends the page that follows the last
                        // article shown.
                        refreshType = REFRESH_TYPE_UP;
                        loadArticleTask = new LoadArticlesTask(keyword);
                        loadArticleTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, userId);
                    }
                });

        listArticle.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The pull-to-refresh list puts its own header at list position 0, so the adapter
                // index is position - 1. Tapping list position 1 reads adapter item 0, the profile
                // header, which is not a MyArticleInfoImpl and opens nothing.
                Object itemObj = articleAdapter.getItem(position - 1);
                if (itemObj instanceof MyArticleInfoImpl) {
                    Intent intent = new Intent(getActivity(), MySpaceAriticleDetailActivity.class);
                    intent.putExtra("articleDetail", (MyArticleInfoImpl) itemObj);
                    intent.putExtra("userid", userId);
                    // The adapter index is sent as "position", the same form of index that
                    // removeItem receives from the ACTION_SPACE_LIST_REFRESH broadcast's
                    // "position" extra.
                    intent.putExtra("position", position - 1);
                    startActivity(intent);
                }
            }
        });

        listArticle.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(final AdapterView<?> parent, View view,
                                           final int position, long id) {
                Object itemObj = articleAdapter.getItem(position);
                if (itemObj instanceof MyDetailInfoImpl) {
                }
                // Returning true consumes the long press, so no click is delivered after it.
                return true;
            }
        });
        listArticle.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
        setProgressBarClickListener();
        setListOnLastItemVisibleListener();

        tvUnreadNotifyCount.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!isLoading) {
                    isLoading = true;
                    refreshType = REFRESH_TYPE_DOWN;
                    loadArticleTask = new LoadArticlesTask(keyword);
                    loadArticleTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, userId);
                }
                tvUnreadNotifyCount.setVisibility(View.GONE);
                unreadNotifiCount = 0;
            }
        });
    }

    public void setSelection(int position) {
        listArticle.setSelection(0);
    }

    private void setProgressBarClickListener() {
        // The footer button loads the next page ("up") behind the same isLoading guard as the
        // pull-down path.
        articleAdapter
                .setLoadingBtnClickListener(new RequestStateAdapter.OnLoadingBtnClickListener() {
                    @Override
                    public void onLoadingBtnClick() {
                        if (!isLoading) {
                            isLoading = true;
                            refreshType = REFRESH_TYPE_UP;
                            loadArticleTask = new LoadArticlesTask(keyword);
                            loadArticleTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, userId);
                        }
                    }
                });
    }

    private void setListOnLastItemVisibleListener() {
        // Reaching the last row loads the next page automatically. onPostExecute removes this
        // listener once only the header and footer remain.
        listArticle
                .setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
                    @Override
                    public void onLastItemVisible() {
                        if (!isLoading) {
                            isLoading = true;
                            refreshType = REFRESH_TYPE_UP;
                            loadArticleTask = new LoadArticlesTask(keyword);
                            loadArticleTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, userId);
                        }
                    }
                });
    }

    /**
     * Reads one page of up to PAGENUM articles for userId from the local table. articleId is the
     * paging anchor: Integer.MAX_VALUE for the first page, or the value from getArticleMinId for
     * later pages. An optional keyword filters the rows. The method then attaches attachments and
     * sets per-article flags for the current XMPP user.
     */
    private ArrayList<MyArticleInfoImpl> loadArticleLocal(int userId,
                                                          int articleId, String keyword) {
        MyArticleProviderImpl provider = (MyArticleProviderImpl) DBHelper
                .getInstance().getProvider(IMyArticleProvider.class);

        ArrayList<MyArticleInfoImpl> tempList = (ArrayList<MyArticleInfoImpl>) provider
                .getAttsBeforeTime(userId, articleId, PAGENUM, keyword)
                .getList();

        // An empty page skips the attachment lookup and the flag loop, and the empty list is
        // returned.
        if (tempList.size() > 0) {
            // 添加附件
            AttachmentProviderImpl attachProvider = new AttachmentProviderImpl();
            attachProvider.getAttsByUserArticle(tempList);
            // 添加点赞
            for (MyArticleInfoImpl userArticleInfoImpl : tempList) {
                // 初始化是否赞过标识
                if (userArticleInfoImpl.getPraiseusers() != null) {
                    // The flags come from comma-separated user id strings.
                    // Arrays.asList(...).contains matches whole elements, so in "3,15,7" user 15
                    // is found but user 1 is not. A null string leaves the flag as the object
                    // already had it.
                    String[] arrayStringTemp = userArticleInfoImpl.getPraiseusers().split(",");
                    List<String> listTemp = Arrays.asList(arrayStringTemp);
                    userArticleInfoImpl.setPraised(listTemp.contains("" + XmppManager.getInstance().getUserId()));
                }

                // 初始化是否转发标识
                if (userArticleInfoImpl.getTransusers() != null) {
                    int userId1 = XmppManager.getInstance().getUserId();
                    // Same whole-element check as the praise flag, applied to the forwarding
                    // users.
                    String[] arrayStringTemp = userArticleInfoImpl.getTransusers().split(",");
                    List<String> listTemp = Arrays.asList(arrayStringTemp);
                    userArticleInfoImpl.setTrans(listTemp.contains("" + userId1));
                }

                // 初始化是否收藏标识
                if (userArticleInfoImpl.getCollectusers() != null) {
                    int userId1 = XmppManager.getInstance().getUserId();
                    // Same whole-element check again, applied to the collecting users.
                    String[] arrayStringTemp = userArticleInfoImpl.getCollectusers().split(",");
                    List<String> listTemp = Arrays.asList(arrayStringTemp);
                    userArticleInfoImpl.setCollection(listTemp.contains("" + userId1));
                }
            }

        }
        return tempList;
    }

    /**
     * Returns the id of the last article row, read at count - 2 because the footer sits at the
     * end. Rows [header, id 50, id 40, footer] give count 4 and item 2, so the result is 40.
     * Returns 0 when the adapter is null, has at most one row, or that row is not an article.
     */
    private int getArticleMinId(int userId) {
        if (articleAdapter != null) {
            if (articleAdapter.getCount() > 1) {
                Object obj = articleAdapter.getItem(articleAdapter.getCount() - 2);

                if (obj instanceof MyArticleInfoImpl) {
                    MyArticleInfoImpl info = (MyArticleInfoImpl) obj;
                    return info.getArticleid();
                }
            }
        }
        return 0;
    }

    /**
     * Always returns a non-null header. An empty MyDetailInfoImpl is created when the detail table
     * has no row for the user. Avatar, position, name, sex and description are copied from the
     * user table when that user exists.
     */
    private MyDetailInfoImpl loadUserInfoLocal(int userId) {
        MyDetialProviderImpl provider = (MyDetialProviderImpl) DBHelper.getInstance()
                .getProvider(IMyDetialProvider.class);
        MyDetailInfoImpl myDetailInfo = provider.getUserDetailInfoImpl(userId);
        if (myDetailInfo == null) {
            myDetailInfo = new MyDetailInfoImpl();
        }
        // 这里需要取出其余信息
        UserProviderImpl provider2 = (UserProviderImpl) DBHelper.getInstance()
                .getProvider(IUserProvider.class);
        UserInfoImpl userInfo = provider2.getUserByIdWithPosition(userId);
        if (userInfo != null) {
            myDetailInfo.setAvator(userInfo.getAvatar());
            myDetailInfo.setPosition(userInfo.getPosition());
            myDetailInfo.setUserName(userInfo.getUserName());
            myDetailInfo.setSex(userInfo.getSex());
            myDetailInfo.description = userInfo.getDescription();
        }
        return myDetailInfo;
    }

    private ArrayList<Object> convertArticleToObject(
            ArrayList<MyArticleInfoImpl> userList) {
        // Widens the element type for the adapter. A null input gives null and an empty list gives
        // an empty list.
        ArrayList<Object> list = null;
        if (userList != null) {
            list = new ArrayList<Object>();
            for (MyArticleInfoImpl item : userList) {
                list.add(item);
            }
        }
        return list;
    }

    /**
     * 强制关闭刷新任务
     */
    public void cancleTask() {
        // Both tasks are cancelled with interruption; a cancelled AsyncTask runs onCancelled
        // instead of onPostExecute.
        if (loadLocalTask != null) {
            loadLocalTask.cancel(true);
        }
        if (loadArticleTask != null) {
            loadArticleTask.cancel(true);
        }
    }

    /**
     * Builds the initial list in three steps: profile sync over the network, then header plus
     * first cached page, then a hand-off to LoadArticlesTask. The remote sync runs first so that
     * userDetailInfo holds the fresh albumbg when the header is built.
     */
    private class LoadLocalUserAndArticleTask extends
            AsyncTask<Integer, Void, ArrayList<Object>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<Object> doInBackground(Integer... params) {
            // 同步个人用户信息
            loadUserInfoRemote(userId);
            ArrayList<Object> objectList = new ArrayList<Object>();
            // The header goes in at index 0. loadUserInfoLocal never returns null, so the header
            // is always added. Its albumbg is null while no remote profile has been received.
            Object tempObject = loadUserInfoLocal(params[0]);
            if (tempObject != null) {
                MyDetailInfoImpl to = (MyDetailInfoImpl) tempObject;
                to.albumbg = userDetailInfo != null ? userDetailInfo.albumbg
                        : null;
                objectList.add(tempObject);
            }
            // First cached page (anchor Integer.MAX_VALUE, no keyword), shown before the server is
            // contacted.
            ArrayList<Object> tempList = convertArticleToObject(loadArticleLocal(
                    params[0], Integer.MAX_VALUE, null));
            if (tempList != null) {
                objectList.addAll(tempList);
            }
            return objectList;
        }

        @Override
        protected void onPostExecute(ArrayList<Object> result) {
            if (result != null && result.size() > 0) {
                articleAdapter.addList(result);
                articleAdapter.notifyDataSetChanged();
            }
            // A remote article load is chained after every initial load, even an empty one. It
            // runs with the current refreshType, normally "down" from onAttach, and this load does
            // not set isLoading.
            loadArticleTask = new LoadArticlesTask();
            loadArticleTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, userId);
            super.onPostExecute(result);
        }

        /**
         * Syncs the profile. It sends the newest cached update time ("" when nothing is cached)
         * and waits up to Smack's reply timeout for the IQ with the same packet id. Any non-error
         * reply returns true, even one with no items. It returns false when the connection is not
         * connected and authenticated, when the wait times out, or when the reply is an error.
         */
        private boolean loadUserInfoRemote(int userId) {
            MyDetialProviderImpl provider = (MyDetialProviderImpl) DBHelper
                    .getInstance().getProvider(IMyDetialProvider.class);

            ArrayList<MyDetailInfoImpl> tempList = (ArrayList<MyDetailInfoImpl>) provider
                    .getUpDateTime(userId).getList();

            String maxUpdatetime;
            if (tempList.size() > 0) {
                MyDetailInfoImpl userDetail = tempList.get(0);
                maxUpdatetime = userDetail.getUpdatetime();
            } else {
                maxUpdatetime = "";
            }
            XmppManager xmpp = XmppManager.getInstance();
            xmpp.xmppPreExecute(new XmppManager.XmppParams());

            if (xmpp.isConnected() && xmpp.isAuthenticated()) {
                XMPPConnection conn = xmpp.getConnection();
                PacketCollector collector = null;
                try {
                    UserDetailPacket packet = new UserDetailPacket();
                    UserDetailInfo userInfo = new UserDetailInfo();
                    userInfo.setUserId(userId);
                    userInfo.setIsread(1);
                    userInfo.setMaxtime(maxUpdatetime);
                    packet.addItem(userInfo);

                    // The collector is created before the packet is sent so the reply cannot be
                    // missed. It is cancelled in finally on every path, including when the send or
                    // the cast throws.
                    collector = conn.createPacketCollector(new PacketIDFilter(
                            packet.getPacketID()));
                    conn.sendPacket(packet);

                    IQ response = (IQ) collector.nextResult(SmackConfiguration
                            .getPacketReplyTimeout());

                    if (response != null && response.getType() != IQ.IqType.ERROR) {
                        UserDetailPacket userPacket = (UserDetailPacket) response;
                        int n = userPacket.getItemCount();
                        if (n > 0) {
                            List<UserDetailInfo> userds = userPacket.getItems();
                            // Only the first returned profile item is kept.
                            userDetailInfo = userds.get(0);
                        }
                        return true;
                    }
                } finally {
                    if (collector != null) {
                        collector.cancel();
                    }
                }
            }
            return false;
        }

    }

    /**
     * Loads one page of articles for the current refreshType, syncing with the server when there
     * is no keyword, and updates the footer and adapter on the UI thread.
     */
    private class LoadArticlesTask extends
            AsyncTask<Integer, Void, ArrayList<MyArticleInfoImpl>> {
        /**
         * Shadows the fragment's keyword. Null selects the server-sync path and a non-null value
         * selects the local-only search path.
         */
        private String keyword = null;

        public LoadArticlesTask() {
            super();
        }

        public LoadArticlesTask(String keyword) {
            super();
            this.keyword = keyword;
        }

        @Override
        protected void onPreExecute() {
            noResult_tv.setVisibility(View.GONE);
            // On "up", the footer switches to its loading state (0) and is appended once before
            // the background work starts, so progress shows at the bottom.
            if (refreshType.equals(REFRESH_TYPE_UP)) {
                loadingItem.loadingState = 0;
                loadingItem.loadingText = LoadingText
                        .getLoadingText(context);
                if (!articleAdapter.getList().contains(loadingItem)) {
                    articleAdapter.getList().add(loadingItem);
                }
                articleAdapter.notifyDataSetChanged();

            }
            super.onPreExecute();
        }

        @Override
        protected ArrayList<MyArticleInfoImpl> doInBackground(Integer... params) {
            ArrayList<MyArticleInfoImpl> localList = null;
            // Search reads only the local table: the first page for "down", or the page after the
            // last shown article for "up". The server is not contacted.
            if (keyword != null) {
                if (refreshType.equals(REFRESH_TYPE_DOWN)) {
                    localList = loadArticleLocal(params[0], Integer.MAX_VALUE, keyword);
                } else {
                    int minAdapterId = getArticleMinId(userId);
                    localList = loadArticleLocal(params[0], minAdapterId, keyword);
                }
            } else {
                MyArticleProviderImpl provider = (MyArticleProviderImpl) DBHelper
                        .getInstance().getProvider(IMyArticleProvider.class);
                if (refreshType.equals(REFRESH_TYPE_DOWN)) {
                    // A full reload empties the article table first, so the max and min ids and
                    // the update time below are read after it has been cleared.
                    provider.deleteAll();
                }
                int maxId = provider.getMaxArticleId(userId);
                int minId = provider.getMinArticleId(userId);
                String maxUpdatetime = provider.getMaxUpdateTime(userId);
                // A null return here makes onPostExecute show the retry text.
                if (params == null || params.length == 0) {
                    return null;
                }
                int userId = params[0];
                if (refreshType.equals(REFRESH_TYPE_DOWN)) {
                    // "down" uses pullType 1. Local rows are read back only when the server
                    // returned at least one item; otherwise localList stays null and onPostExecute
                    // shows the retry text.
                    if (loadArticleRemote(params[0], maxUpdatetime, maxId, minId, 1)) {
                        maxId = Integer.MAX_VALUE;
                        localList = loadArticleLocal(params[0], maxId, null);
                    }
                } else {
                    // "up" tries the cache first. Only a short page, for example 4 rows against
                    // PAGENUM 10, triggers a server request with pullType -1, after which the page
                    // is re-read from the same anchor.
                    int minAdapterId = getArticleMinId(userId);
                    localList = loadArticleLocal(params[0], minAdapterId, null);
                    if (localList == null || localList.size() < PAGENUM) {
                        // 从服务器同步
                        loadArticleRemote(params[0], maxUpdatetime, maxId, minId, -1);
                        // 更新后的再次获取
                        localList = loadArticleLocal(params[0], minAdapterId, null);
                    }
                }
            }
            return localList;
        }

        /**
         * Sends one ArticlePacket with the cache bounds and a size of PAGENUM * 3 = 30, then waits
         * for the reply with the matching packet id. The reply's items are not read here; callers
         * re-read the local table afterwards. It returns true only for a non-error reply with at
         * least one item.
         */
        private boolean loadArticleRemote(int userId, String maxTime,
                                          int maxId, int minId, int pullType) {
            XmppManager xmpp = XmppManager.getInstance();
            xmpp.xmppPreExecute(new XmppManager.XmppParams());

            if (xmpp.isConnected() && xmpp.isAuthenticated()) {
                XMPPConnection conn = xmpp.getConnection();
                PacketCollector collector = null;
                try {
                    ArticlePacket packet = new ArticlePacket();
                    ArticlesInfo articleInfo = new ArticlesInfo();
                    articleInfo.setUserid(userId);
                    articleInfo.setMaxId(maxId);
                    articleInfo.setMinId(minId);
                    // A null update time is sent as "".
                    articleInfo.setMaxtime(maxTime == null ? "" : maxTime);
                    articleInfo.setPullType(pullType);
                    articleInfo.setSize(PAGENUM * 3);
                    articleInfo.setIsread(1);

                    packet.addItem(articleInfo);

                    collector = conn.createPacketCollector(new PacketIDFilter(
                            packet.getPacketID()));
                    conn.sendPacket(packet);

                    IQ response = (IQ) collector.nextResult(SmackConfiguration
                            .getPacketReplyTimeout());

                    if (response != null && response.getType() != IQ.IqType.ERROR) {
                        ArticlePacket userPacket = (ArticlePacket) response;
                        int n = userPacket.getItemCount();
                        if (n > 0) {
                            return true;
                        }
                    }
                } finally {
                    if (collector != null) {
                        collector.cancel();
                    }
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(ArrayList<MyArticleInfoImpl> result) {
            // Clears the guard and stops the pull indicator and the spinner whatever the result.
            isLoading = false;
            listArticle.onRefreshComplete();
            loading_progressbar.setVisibility(View.GONE);
            // A null result means the load failed, either with no params or with a "down" sync
            // that returned false. The footer becomes a tappable retry row in state -1.
            if (result == null) {
                loadingItem.loadingState = -1;
                loadingItem.loadingText = "加载失败，点击重试";
            } else {
                if (result.size() > 0) {
                    // "down" replaces the rows, through replaceArticleData outside search and
                    // setList in search. "up" removes the footer and appends the page, and the
                    // footer is added back at the end further below.
                    if (refreshType.equals(REFRESH_TYPE_DOWN)) {
                        if (!isSearch) {
                            articleAdapter
                                    .replaceArticleData(convertArticleToObject(result));
                        } else {
                            articleAdapter.setList(convertArticleToObject(result));
                        }
                    } else {
                        articleAdapter.getList().remove(loadingItem);
                        articleAdapter.addList(convertArticleToObject(result));
                    }
                    // A short page marks the end. For example, 7 rows with PAGENUM 10 show the
                    // no-more string, while exactly 10 rows offer "点击加载更多". The resources are read
                    // only when context is set.
                    if (result.size() < PAGENUM) {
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

                    int iselfUserid = XmppManager.getInstance().getUserId();
                    // In the owner's own space, outside search and with more than one row, the
                    // header is marked as not empty.
                    if (userId == iselfUserid && !isSearch) {
                        if (articleAdapter.getCount() > 1) {
                            Object obj = articleAdapter.getItem(0);
                            if (obj instanceof MyDetailInfoImpl) {
                                MyDetailInfoImpl info = (MyDetailInfoImpl) obj;
                                info.isEmpty = false;
                            }
                        }
                    }

                    loadingItem.loadingState = -1;
                    articleAdapter.getList().add(loadingItem);
                } else {
                    // With an empty result the footer text becomes no-more. The footer is not
                    // re-added in this branch, so it stays in the list only if onPreExecute added
                    // it for "up".
                    loadingItem.loadingState = -1;
                    loadingItem.loadingText = context.getResources().getString(R.string.list_nomore);
                }
            }
            articleAdapter.notifyDataSetChanged();
            //如果是搜索就不用显示用户信息。
            if (isSearch) {
                // Search with no rows shows the no-result text and stretches the list to fill its
                // parent.
                if (articleAdapter.getCount() <= 0) {
                    noResult_tv.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    listArticle.setLayoutParams(lp);
                }
            } else {
                // Outside search, 2 rows or fewer means at most the header and the footer. The
                // own-space header is marked empty when the task has no keyword, and the last-item
                // listener is removed so reaching the bottom no longer starts loads.
                if (articleAdapter.getCount() <= 2) {

                    int iselfUserid = XmppManager.getInstance().getUserId();
                    if (userId == iselfUserid && keyword == null) {
                        if (articleAdapter.getCount() > 0) {
                            Object obj = articleAdapter.getItem(0);
                            if (obj instanceof MyDetailInfoImpl) {
                                MyDetailInfoImpl info = (MyDetailInfoImpl) obj;
                                info.isEmpty = true;
                                articleAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    listArticle.setOnLastItemVisibleListener(null);
                }
            }
            super.onPostExecute(result);
        }
    }
}
