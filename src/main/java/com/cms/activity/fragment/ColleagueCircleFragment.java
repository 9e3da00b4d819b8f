/*
 * Shows a user's colleague-circle articles in a pull-to-refresh list, backed by a local article
 * store that is filled from the server over XMPP. Every load runs a LoadArticlesTask. A downward
 * refresh clears the local store, asks the server for the newest articles and shows the first
 * local page. An upward load pages older articles locally and asks the server only when fewer than
 * PAGENUM rows are found. The listeners set isLoading before starting a task and onPostExecute
 * clears it, which keeps loads from overlapping; broadcasts and notifications either reload the
 * list or patch praise and collection counts in place.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.activity_colleaguecircle.ColleagueCircleAriticleDetailActivity;
import com.cms.activity.activity_colleaguecircle.ColleagueCriclePublishArticleActivity;
import com.cms.activity.utils.LoadingText;
import com.cms.adapter.ColleagueCicleArticleAdapter;
import com.cms.adapter.RequestStateAdapter;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.ThreadUtils;
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.model.ColleagueCircleArticleInfoImpl;
import com.cms.db.model.NotificationInfoImpl;
import com.cms.db.provider.AttachmentProviderImpl;
import com.cms.db.provider.ColleagueCircleArticleProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.ArticlePacket;
import com.cms.xmpp.packet.model.ArticlesInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class ColleagueCircleFragment extends NotificationEventMyspaceFragment {
	/**
	 * Broadcast action handled by locadNewArticle to reload the whole list; the receiver is
	 * registered in onCreateView.
	 */
	public final static String ACTION = "refreshcolleaguearticle";

	/**
	 * Broadcast action whose intents carry selectedPosition plus either type enshrineResult or
	 * praisedResult, handled by praisedResultReceiver to patch one row.
	 */
	public static final String ACTION_COLLEAGUECIRCLE_LIST_REFRESH = "ACTION_COLLEAGUECIRCLE_LIST_REFRESH";
	private PullToRefreshListView listArticle;
	private ColleagueCicleArticleAdapter articleAdapter;

	private TextView noResult_tv;
	private LinearLayout layout_1;
	private ImageView noResult_iv, tip_text;

	/**
	 * Most recently started task, kept so cancleTask can cancel it; earlier tasks are not tracked.
	 */
	private LoadArticlesTask loadArticleTask;
	private int userId;
	/**
	 * True from the moment a listener starts a task until that task's onPostExecute, so a second
	 * pull, tap or notification during a load is ignored.
	 */
	private boolean isLoading;
	/**
	 * Footer row object reused by every load; it is moved to the end of the list rather than
	 * recreated.
	 */
	private ColleagueCircleArticleInfoImpl loadingItem;
	private ProgressBar loading_progressbar;
	private ImageFetcher imageFetcher;
	/**
	 * Page size used to decide whether a local read came back full; it matches the 10 rows
	 * loadArticleLocal asks the provider for.
	 */
	private final int PAGENUM = 10;
	private Context context;
	private boolean isSearch;
	/**
	 * Holds this instance's last search keyword, and notification reloads reuse it.
	 */
	private String keyword;
	private final String REFRESH_TYPE_DOWN = "donw";
	private final String REFRESH_TYPE_UP = "up";
	/**
	 * Either REFRESH_TYPE_DOWN (replace the list with the newest page) or REFRESH_TYPE_UP (append
	 * older articles), compared with equals against these two constants.
	 */
	private String refreshType;
	private TextView tvUnreadNotifyCount;
	private int unreadNotifiCount;

	/**
	 * userId goes both into the field and into the arguments, so onCreate can restore it when the
	 * system recreates the fragment through its empty constructor.
	 */
	public static ColleagueCircleFragment getInstance(int userId) {
		ColleagueCircleFragment fragment = new ColleagueCircleFragment();
		fragment.userId = userId;
		fragment.setArguments(buildArgs(userId, false));
		return fragment;
	}

	private static Bundle buildArgs(int userId, boolean isSearch) {
		Bundle args = new Bundle();
		args.putInt("userId", userId);
		args.putBoolean("isSearch", isSearch);
		return args;
	}

	public static ColleagueCircleFragment getInstance(int userId, boolean isSearch) {
		ColleagueCircleFragment fragment = new ColleagueCircleFragment();
		fragment.userId = userId;
		fragment.isSearch = isSearch;
		fragment.setArguments(buildArgs(userId, isSearch));
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle args = getArguments();
		// The field values serve as defaults, so an instance built without arguments keeps what
		// was set directly.
		if (args != null) {
			userId = args.getInt("userId", userId);
			isSearch = args.getBoolean("isSearch", isSearch);
		}
		loadingItem = new ColleagueCircleArticleInfoImpl();
		loadingItem.itemType = 1;
		// Notifications are listened to only when the list belongs to the logged-in user; the
		// listener is registered before super.onCreate runs.
		if (userId == XmppManager.getInstance().getUserId()) {
			setResponseNotification(new NewNotificationListener() {
				@Override
				public void onNewNotification(NotificationInfoImpl info) {
					handleNotification(info);
				}
			}, 19);
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		// Defaults to a downward refresh so the first load replaces the list; context is kept for
		// string lookups in the task and for the publish intent.
		refreshType = REFRESH_TYPE_DOWN;
		context = activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_colleague, null);
		initView(view);
		initEvents();
		// In search mode nothing loads until loadArticle is called with a keyword.
		if (!isSearch)
			loadArticles();
		// Both receivers registered here are unregistered in onDestroyView, pairing each view
		// creation with one destroy.
		getActivity().registerReceiver(locadNewArticle, new IntentFilter(ACTION));
		getActivity().registerReceiver(praisedResultReceiver, new IntentFilter(ACTION_COLLEAGUECIRCLE_LIST_REFRESH));
		return view;
	}

	private void handleNotification(NotificationInfoImpl info) {
		// Ignores the notification while the reader is scrolled away from the top, so the list is
		// rebuilt only while its first row is visible; listArticle is null before onCreateView.
		if (listArticle != null && listArticle.getRefreshableView().getFirstVisiblePosition() != 0)
			return;
		String operation = info.getJsonMessage().getOperate();
		if (("AddArticle".equalsIgnoreCase(operation)// 新添加文章
				|| "DeleteArticle".equalsIgnoreCase(operation)// 删除文章
				|| "EditArticle".equalsIgnoreCase(operation)// 编辑文章
				|| "AddArticleComment".equalsIgnoreCase(operation)// 添加评论
				|| "AddPraise".equalsIgnoreCase(operation)// 赞文章
				|| "DeletePraise".equalsIgnoreCase(operation)// 删除赞
				|| "DeleteArticleComment".equalsIgnoreCase(operation) // 删除评论
				|| "AddEnshrineAndGetEntity".equalsIgnoreCase(operation) || "DelEnshrine".equalsIgnoreCase(operation)// 取消收藏
		) && !isLoading) {
			isLoading = true;
			refreshType = REFRESH_TYPE_DOWN;
			// Reloads with the fragment's last keyword, so an active search stays filtered.
			loadArticle(keyword);
		}
	}

	/**
	 * A published, forwarded or edited article reloads the list from the newest, as a notification
	 * does.
	 */
	private BroadcastReceiver locadNewArticle = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!isLoading) {
				isLoading = true;
				loadArticle(keyword);
			}
		}
	};

	private BroadcastReceiver praisedResultReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String type = intent.getStringExtra("type");
			// selectedPosition is the list position that the item click listener sent to the
			// detail activity; -1 when the extra is missing.
			int selectedPosition = intent.getIntExtra("selectedPosition", -1);
			// A collection result marks the row collected and raises its count by one, e.g. 4
			// becomes 5.
			if (type != null && type.equals("enshrineResult")) {
				ColleagueCircleArticleInfoImpl infoImpl = articleAdapter.getItem(selectedPosition);

				infoImpl.setCollection(true);
				infoImpl.setCollectcount(infoImpl.getCollectcount() + 1);
				articleAdapter.notifyDataSetChanged();
			} else if (articleAdapter != null) {
				int result = intent.getIntExtra("praisedResult", 0);
				ColleagueCircleArticleInfoImpl infoImpl = articleAdapter.getItem(selectedPosition);

				// praisedResult 1 adds one praise; any other value, including the missing default
				// 0, removes one, so 3 becomes 2.
				if (result == 1) {
					infoImpl.setPraisecount(infoImpl.getPraisecount() + 1);
					infoImpl.setPraised(true);
				} else {
					infoImpl.setPraisecount(infoImpl.getPraisecount() - 1);
					infoImpl.setPraised(false);
				}
				articleAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Starts a task with no keyword, so the results are not filtered; it does not set isLoading
	 * itself.
	 */
	public void loadArticles() {
		loadArticleTask = new LoadArticlesTask();
		loadArticleTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, userId);
	}

	/**
	 * Entry point for searches: shows the progress bar, empties the list and stores kw so later
	 * pull, notification and broadcast reloads reuse it; a null kw removes the filter.
	 */
	public void loadArticle(String kw) {
		loading_progressbar.setVisibility(View.VISIBLE);
		articleAdapter.clear();
		keyword = kw;
		refreshType = REFRESH_TYPE_DOWN;
		loadArticleTask = new LoadArticlesTask(keyword);
		loadArticleTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, userId);
	}

	private void initView(View view) {
		listArticle = (PullToRefreshListView) view.findViewById(R.id.listArticle);
		listArticle.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		imageFetcher = ImageFetcherFectory.getHttpImageFetcher(getActivity());
		articleAdapter = new ColleagueCicleArticleAdapter(getActivity());
		articleAdapter.setFragment(this);
		articleAdapter.setListView(listArticle);
		articleAdapter.setShareCompliteListener(new ColleagueCicleArticleAdapter.ShareCompliteListener() {

			@Override
			public void shareComplite() {
				// After a share the list is reloaded from the newest through loadArticles, so no
				// keyword is applied.
				if (!isLoading) {
					isLoading = true;
					refreshType = REFRESH_TYPE_DOWN;
					articleAdapter.clear();
					loadArticles();
				}
			}
		});
		listArticle.setAdapter(articleAdapter);
		noResult_tv = (TextView) view.findViewById(R.id.noResult_tv);
		noResult_tv.setVisibility(View.GONE);
		tip_text = (ImageView) view.findViewById(R.id.tip_text);
		layout_1 = (LinearLayout) view.findViewById(R.id.layout_1);
		noResult_iv = (ImageView) view.findViewById(R.id.noResult_iv);
		noResult_iv.setVisibility(View.GONE);
		tip_text.setVisibility(View.GONE);
		layout_1.setVisibility(View.GONE);
		loading_progressbar = (ProgressBar) view.findViewById(R.id.loading_progressbar);
		// In search mode the progress bar stays hidden until loadArticle shows it.
		if (isSearch)
			loading_progressbar.setVisibility(View.GONE);
		
		tvUnreadNotifyCount = (TextView)view.findViewById(R.id.tvUnreadCount);
		tvUnreadNotifyCount.setVisibility(View.GONE);
		
	}

	private void initEvents() {
		listArticle.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

				// Hides the unread badge, empties the list and reloads the newest page with the
				// current keyword.
				if (!isLoading) {
					tvUnreadNotifyCount.setVisibility(View.GONE);
					unreadNotifiCount = 0;
					isLoading = true;
					refreshType = REFRESH_TYPE_DOWN;
					articleAdapter.clear();
					articleAdapter.notifyDataSetChanged();
					loadArticleTask = new LoadArticlesTask(keyword);
					loadArticleTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, userId);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Appends older articles to the rows already shown; onPreExecute puts the footer
				// into its loading state.
				if (!isLoading) {
					isLoading = true;
					refreshType = REFRESH_TYPE_UP;
					loadArticleTask = new LoadArticlesTask(keyword);
					loadArticleTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, userId);
				}
			}
		});
		listArticle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position is sent along as selectedPosition so praisedResultReceiver can patch
				// the same row when the detail screen reports back.
				ColleagueCircleArticleInfoImpl object = articleAdapter
						.getItem(position);
				Intent intent = new Intent(getActivity(), ColleagueCircleAriticleDetailActivity.class);
				intent.putExtra("articleDetail", object);
				intent.putExtra("selectedPosition", position);
				startActivity(intent);
			}
		});
		listArticle.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
		noResult_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, ColleagueCriclePublishArticleActivity.class);
				startActivity(i);
			}
		});
		setProgressBarClickListener();
		setListOnLastItemVisibleListener();

		tvUnreadNotifyCount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The badge is cleared even when a load is already running; in that case no new
				// task starts.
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
	private int mListViewFirstItem = 0;
	public void setSelection(int position) {
		listArticle.setSelection(0);
	}
	private void setProgressBarClickListener() {
		articleAdapter.setLoadingBtnClickListener(new RequestStateAdapter.OnLoadingBtnClickListener() {
			@Override
			public void onLoadingBtnClick() {
				// A footer tap loads the next older page, the same as reaching the last item.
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
		listArticle.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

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
	 * The task reads the fragment's current refreshType in onPreExecute and doInBackground, so
	 * refreshType must be set before execute. The keyword field hides the fragment's one, and the
	 * no-argument constructor leaves it null.
	 */
	private class LoadArticlesTask extends AsyncTask<Integer, Void, ArrayList<ColleagueCircleArticleInfoImpl>> {
		private String keyword;

		public LoadArticlesTask() {
			super();
		}

		public LoadArticlesTask(String keyword) {
			this.keyword = keyword;
		}

		@Override
		protected void onPreExecute() {
			noResult_tv.setVisibility(View.GONE);
			noResult_iv.setVisibility(View.GONE);
			tip_text.setVisibility(View.GONE);
			layout_1.setVisibility(View.GONE);
			// For an upward load the shared footer switches to loading state 0 and is appended
			// once; contains stops a second copy when an earlier load left it in the list.
			if (refreshType.equals(REFRESH_TYPE_UP)) {
				loadingItem.loadingState = 0;
				loadingItem.loadingText = LoadingText.getLoadingText(context);
				if (!articleAdapter.getList().contains(loadingItem))
					articleAdapter.getList().add(loadingItem);
				articleAdapter.notifyDataSetChanged();
			}
			super.onPreExecute();
		}

		@Override
		protected ArrayList<ColleagueCircleArticleInfoImpl> doInBackground(Integer... params) {

			ArrayList<ColleagueCircleArticleInfoImpl> temp = null;
			ColleagueCircleArticleProviderImpl provider = new ColleagueCircleArticleProviderImpl();
			// A downward refresh wipes the local article table first, so the id and time bounds
			// read next come from the emptied table.
			if (refreshType.equals(REFRESH_TYPE_DOWN)) {
				provider.deleteArticles();
			}
			int maxId = provider.getMaxArticleId();
			int minId = provider.getMinArticleId();
			String maxUpdatetime = provider.getMaxUpdateTime();
			// Without a userId argument nothing is loaded and null is returned, which
			// onPostExecute shows as a failed load.
			if (params == null || params.length == 0) {
				return temp;
			} else {
				if (refreshType.equals(REFRESH_TYPE_DOWN)) {
					provider.deleteArticles();
					// pullType 1 asks for newer articles; only when the server returns at least
					// one item is the local store read from the top, with Integer.MAX_VALUE as the
					// id bound. Otherwise temp stays null and the footer shows the retry text.
					if (loadArticleRemote(maxUpdatetime, maxId, minId, 1)) {
						maxId = Integer.MAX_VALUE;
						temp = loadArticleLocal(maxId, keyword);
					}
				} else {
					// Pages from the id of the last article shown, e.g. with ten articles plus the
					// footer it reads rows before the tenth article's id.
					int minAdapterId = getArticleMinId();
					temp = loadArticleLocal(minAdapterId, keyword);

					// A short local page, say 4 rows, triggers a server request for older articles
					// (pullType -1) and a second local read from the same id; the boolean from the
					// server call is not used here.
					if (temp == null || temp.size() < PAGENUM) {
						loadArticleRemote(maxUpdatetime, maxId, minId, -1);
						temp = loadArticleLocal(minAdapterId, keyword);
					}
				}
			}

			return temp;
		}

		private boolean loadArticleRemote(String maxTime, int maxId, int minId, int pullType) {

			// Sends one article request IQ and waits for its reply; false when not connected and
			// authenticated, when no reply arrives within the Smack reply timeout, on an error
			// reply, or when the reply holds no items.
			XmppManager xmpp = XmppManager.getInstance();
			xmpp.xmppPreExecute(new XmppManager.XmppParams());
			if (xmpp.isConnected() && xmpp.isAuthenticated()) {
				XMPPConnection connection = xmpp.getConnection();
				PacketCollector collector = null;
				ArticlePacket packet = new ArticlePacket();
				ArticlesInfo articleInfo = new ArticlesInfo();
				articleInfo.setMaxId(maxId);
				articleInfo.setMinId(minId);
				articleInfo.setMaxtime(maxTime == null ? "" : maxTime);
				articleInfo.setPullType(pullType);
				// Asks for up to 50 articles per call, more than the 10-row page read locally.
				articleInfo.setSize(50);
				articleInfo.setIsread(1);
				packet.addItem(articleInfo);
				IQ response;
				try {
					// The collector is created before the packet is sent so the reply cannot slip
					// past it, and finally cancels it even if sending throws.
					collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
					connection.sendPacket(packet);
					response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());

				} finally {
					if (collector != null)
						collector.cancel();
				}
				if (response != null && response.getType() != IQ.IqType.ERROR) {
					ArticlePacket userPacket = (ArticlePacket) response;
					int itemCount = userPacket.getItemCount();
					if (itemCount > 0) {
						return true;
					}
					return false;
				}
			}
			return false;
		}

		@Override
		protected void onPostExecute(ArrayList<ColleagueCircleArticleInfoImpl> result) {
			// Cleared first so any listener can start the next load.
			isLoading = false;
			loading_progressbar.setVisibility(View.GONE);
			listArticle.onRefreshComplete();
			// null comes from a downward refresh whose server call failed or returned no items, or
			// from a missing userId; the footer gets the retry text.
			if (result == null) {
				loadingItem.loadingState = -1;
				loadingItem.loadingText = "加载失败，点击重试";
			} else if (result.size() > 0) {
				// The footer is removed and re-added after the new rows so it stays last, which
				// getArticleMinId relies on.
				articleAdapter.getList().remove(loadingItem);
				// E.g. 7 rows means no further page and the footer shows list_nomore; exactly 10
				// leaves the load-more text.
				if (result.size() < PAGENUM) {
					if (context != null) {
						Resources res = context.getResources();
						if (res != null)
							loadingItem.loadingText = res.getString(R.string.list_nomore);
					}
				} else {
					loadingItem.loadingText = "点击加载更多";
				}
				loadingItem.loadingState = -1;
				articleAdapter.getList().addAll(result);
				articleAdapter.getList().add(loadingItem);
			} else {
				// No rows: the footer only gets the no-more text and stays in the list if
				// onPreExecute added it.
				loadingItem.loadingState = -1;
				loadingItem.loadingText = getActivity().getResources().getString(R.string.list_nomore);
			}
			articleAdapter.notifyDataSetChanged();
			// keyword here is the task's own field: a search with no rows shows noResult_tv, while
			// an empty unfiltered list shows the publish prompt whose image opens the publish
			// screen.
			if (keyword != null) {
				if (articleAdapter.getCount() <= 0)
					noResult_tv.setVisibility(View.VISIBLE);
			} else {
				if (articleAdapter.getCount() <= 0) {
					noResult_iv.setVisibility(View.VISIBLE);
					tip_text.setVisibility(View.VISIBLE);
					layout_1.setVisibility(View.VISIBLE);
				}
			}

			super.onPostExecute(result);
		}
	}

	/**
	 * Reads up to 10 articles before articleId that match keyword and attaches their attachments.
	 * It then sets the praise, trans and collection flags by checking whether this fragment's
	 * userId is a whole entry of each comma-separated list. E.g. praiseusers "3,15,42" gives
	 * praised true for userId 15 but false for 5.
	 */
	private ArrayList<ColleagueCircleArticleInfoImpl> loadArticleLocal(int articleId, String keyword) {

		ArrayList<ColleagueCircleArticleInfoImpl> tempList = new ColleagueCircleArticleProviderImpl()
				.getAttsBeforeTime(articleId, 10, keyword);
		if (tempList.size() > 0) {
			AttachmentProviderImpl attachProvider = new AttachmentProviderImpl();
			attachProvider.getAttsByColleagueCircleArticle(tempList);
			for (ColleagueCircleArticleInfoImpl userArticleInfoImpl : tempList) {
				// A null user list leaves that flag unchanged.
				if (userArticleInfoImpl.getPraiseusers() != null) {
					String[] arrayStringTemp = userArticleInfoImpl.getPraiseusers().split(",");
					List<String> listTemp = Arrays.asList(arrayStringTemp);
					userArticleInfoImpl.setPraised(listTemp.contains(userId + ""));
				}

				if (userArticleInfoImpl.getTransusers() != null) {
					String[] arrayStringTemp = userArticleInfoImpl.getTransusers().split(",");
					List<String> listTemp = Arrays.asList(arrayStringTemp);
					userArticleInfoImpl.setTrans(listTemp.contains(userId + ""));
				}

				if (userArticleInfoImpl.getCollectusers() != null) {
					String[] arrayStringTemp = userArticleInfoImpl.getCollectusers().split(",");
					List<String> listTemp = Arrays.asList(arrayStringTemp);
					userArticleInfoImpl.setCollection(listTemp.contains(userId + ""));
				}
			}
		}
		return tempList;
	}

	/**
	 * Returns the id of the second-to-last adapter item, skipping the footer that sits last; with
	 * one item or none, or a non-article there, it returns 0, so paging starts from id 0.
	 */
	private int getArticleMinId() {
		if (articleAdapter != null && articleAdapter.getCount() > 1) {
			Object object = articleAdapter.getItem(articleAdapter.getCount() - 2);
			if (object instanceof ColleagueCircleArticleInfoImpl)
				return ((ColleagueCircleArticleInfoImpl) object).getArticleid();
		}
		return 0;
	}

	/**
	 * Cancels only the most recent task; AsyncTask skips onPostExecute for a cancelled task, so
	 * isLoading is not cleared by it.
	 */
	public void cancleTask() {
		if (loadArticleTask != null) {
			loadArticleTask.cancel(true);
		}
	}

	@Override
	public void onDestroyView() {
		// Unregisters the two receivers registered in onCreateView.
		getActivity().unregisterReceiver(locadNewArticle);
		getActivity().unregisterReceiver(praisedResultReceiver);
		super.onDestroyView();
	}
}
