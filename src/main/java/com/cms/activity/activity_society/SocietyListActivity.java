/*
 * Shows a paged, searchable list of societies, filtered by type and keyword, and sends a tap to
 * the society's thread or detail screen. On create it starts a manager check, a type lookup and
 * the first page load. Their listeners enable the swipe dissolve menu and create button for
 * managers, fill the type labels and fill the adapter. Later page requests are built by
 * createSocietInfo from pageNum, the classification tag and the search text, and refreshType
 * decides whether results replace the list or are appended. An isLoading flag guards the paging
 * triggers, and a broadcast receiver reloads or patches rows when societies change elsewhere.
 */
package com.cms.activity.activity_society;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.utils.LoadingText;
import com.cms.activity.utils.societytask.SocietyDeleteTask;
import com.cms.activity.utils.societytask.SocietyGetTypeTask;
import com.cms.activity.utils.societytask.SocietyIsManagerTask;
import com.cms.activity.utils.societytask.SocietyLoadListDataTask;
import com.cms.adapter.RequestStateAdapter;
import com.cms.adapter.SocietyListAdapter;
import com.cms.base.BaseApplication;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.PullToRefreshSwipeMenuListView;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.dialogfragment.DialogSingleChoice;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.swipemenulistview.SwipeMenu;
import com.cms.base.widget.swipemenulistview.SwipeMenuCreator;
import com.cms.base.widget.swipemenulistview.SwipeMenuItem;
import com.cms.base.widget.swipemenulistview.SwipeMenuListView;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.DbResult;
import com.cms.db.ISocietyDetaiProvider;
import com.cms.db.model.NotificationInfoImpl;
import com.cms.db.model.SocietyInfoImpl;
import com.cms.db.model.SocietyTypeInfoImpl;
import com.cms.db.provider.SocietyDetailProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.SocietiesInfo;
import com.cms.xmpp.packet.model.SocietyInfo;
import com.cms.xmpp.packet.model.SocietyUserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the callbacks of its own background tasks, so each task reports its result back into
 * this activity.
 */
public class SocietyListActivity extends BaseFragmentActivity implements
		SocietyLoadListDataTask.OnAssociationLoadCompleteListener, View.OnClickListener,
		SocietyDeleteTask.OnDeleteCompleteListener, SocietyGetTypeTask.OnSocietyTypeLoadCompleteListener,
		SocietyIsManagerTask.OnIsManagerCompleteListener, SocietyLoadListDataTask.OnAssociationLoadPreListener {

	private ViewGroup noresultll;
	private UIHeaderBarView header;
	private PullToRefreshSwipeMenuListView listAssociation;
	private TextView tvClassification, noResult_tv;
	private EditText etSearch;
	private SocietyListAdapter listAdapter;
	private SocietyLoadListDataTask loadDataTask;
	/**
	 * Society types from SocietyGetTypeTask; null until that task completes, and
	 * showClassification refuses to open the type dialog while it is null.
	 */
	private ArrayList<SocietyTypeInfoImpl> result;
	private ImageView quickSearchBtn;
	private int userId;
	private SocietyGetTypeTask getTypeTask;
	private SocietyDeleteTask associationDeleteTask;
	/**
	 * Swipe row index captured when a menu item is clicked; onDeleteComplete removes that row once
	 * the dissolve succeeds.
	 */
	private int deleteSocietyPosition;
	private SocietyIsManagerTask societyIsManagerTask;
	/**
	 * Manager states reported by SocietyIsManagerTask. isManager starts at MANAGER_UNKNOW, so
	 * until the task answers the user gets no swipe menu, no create button, and disabled societies
	 * stay blocked.
	 */
	public static final int MANAGER_UNKNOW = 0;
	public static final int MANAGER_YES = 1;
	public static final int MANAGER_NO = 2;
	/**
	 * Intent extra key under which isManager is passed to the thread and detail screens.
	 */
	public static final String MANAGER = "ismanager";
	/**
	 * REFRESH_TYPE_DOWN makes the next result replace the list; REFRESH_TYPE_UP appends it after
	 * removing the loading footer.
	 */
	private final int REFRESH_TYPE_DOWN = 3;
	private final int REFRESH_TYPE_UP = 4;
	private Context context = this;
	private int isManager = MANAGER_UNKNOW;
	/**
	 * True while a page load is in flight; set by pull-down, pull-up, footer click, last-item
	 * scroll and notification reloads, and cleared only in onAssociationLoadComplete.
	 */
	private boolean isLoading;
	/**
	 * 1-based page index sent with each request; reset to 1 for every fresh load and incremented
	 * before each append.
	 */
	private int pageNum;
	private int refreshType = REFRESH_TYPE_DOWN;
	/**
	 * Footer row (itemType 1) kept at the end of the list; loadingState 0 shows progress, -1 shows
	 * loadingText such as retry or no-more.
	 */
	private SocietyInfo loadingItem;
	/**
	 * Count passed in by the launching intent; when positive, closing this screen broadcasts a
	 * notification refresh.
	 */
	private int tipCount;
	/**
	 * List position of the society last opened in its thread screen; the receiver uses it to patch
	 * that row after a society_change broadcast.
	 */
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_society_list);
		tipCount = this.getIntent().getIntExtra("tipCount", 0);
		loadingItem = new SocietyInfo();
		loadingItem.itemType = 1;
		// society_change patches one row, BROADCAST_SOCIETY_NEW reloads page 1, and society
		// notifications are filtered by operation in handleNotification.
		IntentFilter filter = new IntentFilter("society_change");
		filter.addAction("BROADCAST_SOCIETY_NEW");
		filter.addAction("ACTION_NOTIFICATION_SOCIETY");
		registerReceiver(receiver, filter);
		// The manager check and the type lookup run alongside the first page load, and their
		// results arrive through onIsManagerComplete and onSocietyTypeLoadComplete in any order.
		societyIsManagerTask = new SocietyIsManagerTask(SocietyListActivity.this);
		societyIsManagerTask.execute();
		getTypeTask = new SocietyGetTypeTask(this);
		getTypeTask.execute();
		userId = XmppManager.getInstance().getUserId();
		// The adapter must exist before initEvent attaches the footer click listener to it and
		// initData attaches it to the list.
		listAdapter = new SocietyListAdapter(this);
		initView();
		initEvent();
		initData();
	}

	/**
	 * Loads page 1 with no type filter (-1) and an empty keyword, matching the initial 全部社团 label
	 * and the empty search box.
	 */
	private void initData() {
		pageNum = 1;
		listAssociation.setAdapter(listAdapter);
		loadDataTask = new SocietyLoadListDataTask(this, this);
		loadDataTask.setOnAssociationLoadPreListener(this);
		SocietiesInfo societiesInfo = new SocietiesInfo();
		societiesInfo.setIndex(pageNum);
		societiesInfo.setTypeid(-1);
		societiesInfo.setKeyword("");
		loadDataTask.loadRemoteData(societiesInfo, true);
		listAssociation.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
	}

	/**
	 * Any action other than the two checked by name falls to the last branch, which for
	 * society_change reloads the name and type of the saved row from the local database.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction() != null
					&& intent.getAction().equals(
							"ACTION_NOTIFICATION_SOCIETY")) {
				NotificationInfoImpl notificationInfo = (NotificationInfoImpl) intent
						.getSerializableExtra("ACTION_NOTIFICATION_EVENT_INFO");
				handleNotification(notificationInfo);
			} else if (intent.getAction() != null
					&& intent.getAction().equals(
							"BROADCAST_SOCIETY_NEW")) {
				getFristPage();
			} else {
				// The saved position is a list position, so 1 is subtracted to index the adapter,
				// as onItemClick does.
				SocietyInfo societyInfo = listAdapter
						.getItem(position-1);
				if (societyInfo != null) {
					SocietyDetailProviderImpl provider = (SocietyDetailProviderImpl) DBHelper
							.getInstance().getProvider(
									ISocietyDetaiProvider.class);
					DbResult<SocietyInfoImpl> dbResult = provider
							.getSociety(societyInfo.getSocietyid());
					// Only the first matching database row is used; an empty result leaves the
					// item unchanged, but the list is redrawn either way.
					if (dbResult.getList() != null
							&& dbResult.getList().size() != 0) {
						SocietyInfoImpl societyInfoImpl = dbResult.getList()
								.get(0);
						if (societyInfoImpl != null) {
							societyInfo.setSocietyname(societyInfoImpl
									.getSocietyname());
							societyInfo.setTypeid(societyInfoImpl.getTypeid());
						}
					}
				}
				listAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Reloads page 1 only for operations that create, edit or delete societies or change
	 * membership, and only when no load is running; a notification arriving mid-load is dropped,
	 * not queued.
	 */
	private void handleNotification(NotificationInfoImpl notificationInfo) {
		String operation = notificationInfo.getJsonMessage().getOperate();
		if (("CreateSociety".equalsIgnoreCase(operation)
				|| "EditSociety".equalsIgnoreCase(operation)
				|| "DelSociety".equalsIgnoreCase(operation)
				|| "EditSocietyByUser".equalsIgnoreCase(operation)
				|| "CreateSocietyUser".equalsIgnoreCase(operation)
				|| "ChangeSocietyUserState".equalsIgnoreCase(operation)
				|| "ChangeSocietyUserType".equalsIgnoreCase(operation) || "ChangeIsNotReply"
					.equalsIgnoreCase(operation)) && !isLoading) {
			isLoading = true;
			getFristPage();
		}
	}

	/**
	 * Managers get the swipe dissolve menu and a header button that opens SocietyCreateActivity;
	 * for any other answer the button stays hidden as set in initView.
	 */
	@Override
	public void onIsManagerComplete(int aIsManager) {
		this.isManager = aIsManager;
		if (isManager == MANAGER_YES) {
			listAssociation.getRefreshableView().setMenuCreator(
					getSwipeMenuCreator());
			header.setButtonNextVisible(true);
			header.getButtonNext().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SocietyListActivity.this,
							SocietyCreateActivity.class);
					startActivity(intent);
				}
			});
		}
	}

	/**
	 * Runs before each request. For appends the footer switches to its loading state and is added
	 * only if absent, so repeated appends never stack two footers.
	 */
	@Override
	public void onAssociationLoadPre() {
		if (refreshType == REFRESH_TYPE_UP) {
			loadingItem.loadingState = 0;
			loadingItem.loadingText = LoadingText.getLoadingText(this);
			if (!listAdapter.contains(loadingItem)) {
				listAdapter.add(loadingItem);
			}
			listAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * A null result means failure: the rows are kept and the footer offers a retry. A non-empty
	 * result replaces the rows on pull-down, or replaces the footer on append, and the footer is
	 * then re-added last. With a page size of 10 from getPAGENUM, 10 rows give 点击加载更多 and 7 rows
	 * give the no-more text. An empty result keeps the rows and sets the no-more text.
	 */
	@Override
	public void onAssociationLoadComplete(ArrayList<SocietyInfo> result) {
		// The guard is released first so the next pull, footer click or scroll can request a page.
		isLoading = false;
		listAssociation.onRefreshComplete();
		if (result == null) {
			loadingItem.loadingState = -1;
			loadingItem.loadingText = "加载失败，点击重试";
		} else if (result.size() > 0) {
			if (refreshType == REFRESH_TYPE_DOWN) {
				listAdapter.clear();
			} else {
				listAdapter.remove(loadingItem);
			}
			if (result.size() < loadDataTask.getPAGENUM()) {
				if (context != null) {
					Resources res = context.getResources();
					if (res != null) {
						int resId = R.string.list_nomore;
						loadingItem.loadingText = res.getString(resId);
					}
				}
			} else {
				loadingItem.loadingText = "点击加载更多";
			}

			loadingItem.loadingState = -1;
			listAdapter.addAll(result);
			listAdapter.add(loadingItem);
		} else {
			// 全部加载完毕
			loadingItem.loadingState = -1;
			loadingItem.loadingText = getResources().getString(R.string.list_nomore);
		}

		listAdapter.notifyDataSetChanged();
		// The count includes the footer, so the no-result panel appears only when no rows and no
		// footer are present; this method only ever shows it.
		if (listAdapter.getCount() <= 0) {
			noresultll.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Removes the row saved by the menu click; a failed dissolve changes nothing and shows no
	 * message.
	 */
	@Override
	public void onDeleteComplete(boolean isSuccess) {
		if (isSuccess) {
			listAdapter.remove(deleteSocietyPosition);
			listAdapter.notifyDataSetChanged();
			Toast.makeText(SocietyListActivity.this, "解散成功", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * Keeps the raw list for the classification dialog and gives the adapter a typeid-to-typename
	 * map for row labels; a later duplicate typeid overwrites the earlier name.
	 */
	@Override
	public void onSocietyTypeLoadComplete(ArrayList<SocietyTypeInfoImpl> aResult) {
		this.result = aResult;
		SparseArray<String> resultMap = new SparseArray<String>(result.size());
		for (SocietyTypeInfoImpl item : aResult) {
			resultMap.put(item.getTypeid(), item.getTypename());
		}
		listAdapter.setSocietyTypeList(resultMap);
	}

	private void initEvent() {

		// Pull-down restarts from page 1 and pull-up requests the next page; both are skipped
		// while isLoading is set, so a second gesture during a load does nothing.
		listAssociation.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<SwipeMenuListView> refreshView) {// 下拉刷新
				if (!isLoading) {
					isLoading = true;
					getFristPage();
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<SwipeMenuListView> refreshView) {// 上拉加载
				if (!isLoading) {
					isLoading = true;
					refreshType = REFRESH_TYPE_UP;
					pageNum++;
					loadDataTask.loadRemoteData(createSocietInfo());
				}
			}
		});

		listAssociation
				.getRefreshableView()
				.setOnMenuItemClickListener(
						new SwipeMenuListView.OnMenuItemClickListener() {

							@Override
							public boolean onMenuItemClick(int position,
									SwipeMenu menu, int index) {
								// Menu id 1 is the dissolve item built in getSwipeMenuCreator; the
								// row index is stored before the dialog so onDeleteComplete knows
								// which row to drop.
								List<SwipeMenuItem> menuItems = menu
										.getMenuItems();
								deleteSocietyPosition = position;
								if (menuItems != null) {
									int clickMenuId = menuItems.get(index)
											.getId();
									if (clickMenuId == 1) {
										String title = String
												.format(context
														.getResources()
														.getString(
																R.string.str_society_delete),
														"");
										DialogTitleWithContent.getInstance(
												"提示",
												title,
												new DialogTitleWithContent.OnSubmitClickListener() {
													@Override
													public void onSubmitClick() {
														associationDeleteTask = new SocietyDeleteTask(
																SocietyListActivity.this,
																SocietyListActivity.this);
														// Here the swipe position indexes getList()
														// directly, without the one-row shift used for item
														// clicks.
														associationDeleteTask
																.execute(listAdapter
																		.getList()
																		.get(position)
																		.getSocietyid());
													}
												}).show(
												getSupportFragmentManager(),
												"DialogFragmentChat");
									}
								}
								return true;
							}
						});

		listAssociation
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Click positions are shifted by one before reading the adapter, the same
						// shift the receiver applies to the saved position.
						SocietyInfo tempSociety = listAdapter
								.getItem(position-1);
						// Disabled societies are blocked only for non-managers. Members and
						// managers go to the thread screen and everyone else to the detail screen;
						// the first user entry, when present, is published through
						// BaseApplication.societyUserInfo for the next screen.
						if (tempSociety.getDisabled() == 1 && isManager != MANAGER_YES) {
							Toast.makeText(view.getContext(), "已被禁用",
									Toast.LENGTH_SHORT).show();
						} else if (isSocietyMember(tempSociety)
								|| isManager == MANAGER_YES) {
							Intent intent = new Intent(SocietyListActivity.this,
									SocietyThreadActivity.class);
							intent.putExtra("society", tempSociety);
							if (tempSociety.getUsers() != null
									&& tempSociety.getUsers().size() != 0) {
								BaseApplication.societyUserInfo = tempSociety
										.getUsers().get(0);
							}
							intent.putExtra(MANAGER, isManager);
							startActivity(intent);
							// Saved only on the thread path, so a later society_change broadcast
							// patches the row opened here.
							SocietyListActivity.this.position = position;
						} else {
							Intent intent = new Intent(SocietyListActivity.this,
									SocietyDetailActivity.class);
							intent.putExtra("society", tempSociety);
							intent.putExtra(MANAGER, isManager);
							if (tempSociety.getUsers() != null
									&& tempSociety.getUsers().size() != 0) {
								BaseApplication.societyUserInfo = tempSociety
										.getUsers().get(0);
							}
							startActivity(intent);
						}
					}
				});

		tvClassification.setOnClickListener(this);

		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the keyboard search action is consumed; other editor actions return false
				// and keep their default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager imm = (InputMethodManager) v
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
					}
					search();
					return true;
				}
				return false;
			}
		});
		quickSearchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});
		setProgressBarClickListener();
		setListOnLastItemVisibleListener();
	}

	/**
	 * A footer click performs the same guarded append as pull-up, which also serves as the retry
	 * after onAssociationLoadComplete sets the failure text.
	 */
	private void setProgressBarClickListener() {
		listAdapter
				.setLoadingBtnClickListener(new RequestStateAdapter.OnLoadingBtnClickListener() {
					@Override
					public void onLoadingBtnClick() {
						if (!isLoading) {
							isLoading = true;
							refreshType = REFRESH_TYPE_UP;
							pageNum++;
							loadDataTask.loadRemoteData(createSocietInfo());
						}
					}
				});
	}

	/**
	 * Scrolling the last row into view triggers the same guarded append as pull-up and footer
	 * click.
	 */
	private void setListOnLastItemVisibleListener() {
		listAssociation
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						if (!isLoading) {
							isLoading = true;
							refreshType = REFRESH_TYPE_UP;
							pageNum++;
							loadDataTask.loadRemoteData(createSocietInfo());
						}
					}
				});
	}

	/**
	 * Resets to page 1 in replace mode with the current filter and keyword, after choosing the
	 * empty-panel text by whether a keyword is typed. It does not set isLoading; callers that want
	 * the guard set it first.
	 */
	private void getFristPage() {
		if (etSearch.getText().toString() != null
				&& !etSearch.getText().toString().equals("")) {
			noResult_tv.setText(getResources().getString(R.string.list_searchresult_nomore));
		} else {
			noResult_tv.setText("暂无社团信息");
		}
		refreshType = REFRESH_TYPE_DOWN;
		pageNum = 1;
		loadDataTask.loadRemoteData(createSocietInfo());
	}

	/**
	 * Search always shows the search-specific empty text, even when the keyword is blank.
	 */
	private void search() {
		noResult_tv.setText(getResources().getString(R.string.list_searchresult_nomore));
		showSearchResult();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// time_tv is the classification label, so tapping it opens the type filter dialog.
		case R.id.time_tv:
			showClassification();
			break;
		}
	}

	/**
	 * 滑动菜单
	 */
	private SwipeMenuCreator getSwipeMenuCreator() {
		// Builds one dissolve item with id 1 for every row, and onMenuItemClick matches on that
		// id; installed only for managers.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public <T> void create(SwipeMenu menu, T adapterItem) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(context);
				deleteItem.setId(1);
				// set item background
				deleteItem.setBackground(R.drawable.society_delete);
				// set item width
				deleteItem.setWidth(Util.dp2Pixel(context, 70));
				// set a icon
				deleteItem.setIcon(R.drawable.ic_delete);
				// set item title
				deleteItem.setTitle("解散");
				// set item title font color
				deleteItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		return creator;
	}

	/**
	 * Unlike pull-down, this cancels the running request and clears the rows before requesting
	 * page 1 with the current filter and keyword; isLoading is left as it is.
	 */
	private void showSearchResult() {
		pageNum = 1;
		refreshType = REFRESH_TYPE_DOWN;
		if (loadDataTask != null) {
			loadDataTask.cancleTask();
		}
		listAdapter.clear();
		loadDataTask.loadRemoteData(createSocietInfo());
	}

	/**
	 * The type id comes from the classification label's tag, with -1 meaning all types when none
	 * was chosen; the keyword is trimmed, so spaces alone search as empty.
	 */
	private SocietiesInfo createSocietInfo() {
		SocietiesInfo societiesInfo = new SocietiesInfo();
		societiesInfo.setIndex(pageNum);
		societiesInfo
				.setTypeid(tvClassification.getTag() == null ? -1
						: (Integer) tvClassification.getTag());
		societiesInfo.setKeyword(etSearch.getText().toString().trim());
		return societiesInfo;
	}

	/**
	 * Offers 全部社团 (id -1) first, then each loaded type. The current tag, or -1 when none is set,
	 * is passed as the checked value, and a choice updates the label and tag and reloads page 1.
	 */
	private void showClassification() {
		if (result != null) {
			List<DialogUtils.Menu> menus = new ArrayList<DialogUtils.Menu>();
			menus.add(0, new DialogUtils.Menu(-1, "全部社团"));
			for (SocietyTypeInfoImpl item : result) {
				menus.add(new DialogUtils.Menu(item.getTypeid(), item.getTypename()));
			}
			int checkedItem = -1;
			if (tvClassification.getTag() != null) {
				checkedItem = (Integer) tvClassification.getTag();
			}
			DialogSingleChoice.getInstance("社团分类", menus, checkedItem,
					new DialogSingleChoice.OnSubmitClickListener() {
						@Override
						public void onSubmitClick(DialogUtils.Menu obj) {
							tvClassification.setText(obj.name);
							tvClassification.setTag(obj.id);
							showSearchResult();
						}
					}).show(getSupportFragmentManager(),
					"DialogSingleChoice");
		} else {
			Toast.makeText(this, "获取社团类型失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The header's next button starts hidden; onIsManagerComplete reveals it only for managers.
	 */
	private void initView() {
		header = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);

		header.getButtonPrev().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left_half,
						R.anim.out_of_right);
			}
		});
		header.setButtonNextVisible(false);
		this.listAssociation = (PullToRefreshSwipeMenuListView) findViewById(R.id.listAssociation);
		this.listAssociation.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		this.etSearch = (EditText) findViewById(R.id.search_keyword);
		this.etSearch.setHint("请输入要查找的社团名称");
		this.quickSearchBtn = (ImageView) findViewById(R.id.quickSearchBtn);

		this.tvClassification = (TextView) findViewById(R.id.time_tv);
		this.tvClassification.setText("全部社团  ");
		
		this.noresultll = (ViewGroup) findViewById(R.id.noresult_ll);
		this.noresultll.setVisibility(View.GONE);
		this.noResult_tv = (TextView) findViewById(R.id.noResult_tv);
		this.noResult_tv.setText("暂无社团信息");
		// noresultll also serves as the list's empty view.
		listAssociation.setEmptyView(noresultll);
	}

	/**
	 * When this screen was opened with a positive tipCount, the notification refresh broadcast
	 * goes out first; then each task this screen may have started is cancelled.
	 */
	@Override
	protected void onDestroy() {
		if (tipCount > 0) {
			Intent refreshIntent = new Intent();
			refreshIntent.setAction("ACTION_REFRESH_NOTIFICATION");
			sendBroadcast(refreshIntent);
		}
		if (getTypeTask != null) {
			getTypeTask.cancleTask();
		}
		if (loadDataTask != null) {
			loadDataTask.cancleTask();
		}
		if (associationDeleteTask != null) {
			associationDeleteTask.cancel(true);
		}
		if (listAdapter != null) {
			listAdapter.cancleExistTask();
		}
		if (societyIsManagerTask != null) {
			societyIsManagerTask.cancleTask();
		}
		super.onDestroy();
	}

	/**
	 * Returns true when the user is the master, appears in the comma-separated master2 ids, or has
	 * a user entry with userstate 4. For userId 34 and master2 "12,34", the second id matches;
	 * with master2 null, the check falls through to the user list, and any other state for that
	 * user gives false.
	 */
	private boolean isSocietyMember(SocietyInfo tempSociety) {
		boolean flag = true;
		if (tempSociety.getMaster() != userId) {
			if (tempSociety.getMaster2() != null) {
				String master2Str[] = tempSociety.getMaster2().split(",");
				if (master2Str != null) {
					for (String currMaster2 : master2Str) {
						// Ids are compared as strings, so an entry with surrounding spaces such as
						// " 34" does not match.
						if (("" + userId).equals(currMaster2))
							return flag;
					}
				}
			}

			List<SocietyUserInfo> users = tempSociety.getUsers();
			if (users != null) {
				for (SocietyUserInfo item : users) {
					if (userId == item.getUserid() && item.getUserstate() == 4) {
						return flag;
					}
				}
			}
			return false;
		}
		return flag;
	}
}
