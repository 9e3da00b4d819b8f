/*
 * Shows the current user's messages in a pull-to-refresh list that loads pages from a server task
 * and lets the user delete an entry or open its article. Apart from the first load in
 * onViewCreated, loads start from a pull-down, the footer button or reaching the last row. Each of
 * these checks isLoading and sets pullType before calling loadRemoteData. One shared loadingItem
 * footer is removed and re-added around each request to show progress or the end of the list.
 * Paging sends the newid of the last real row, which sits just before that footer.
 */
package com.cms.activity.sea.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.sea.SeaAlbumDetailActivity;
import com.cms.activity.sea.adapter.SeaMyInfosAdapter;
import com.cms.activity.sea.adapter.SeaOtherWlingusersAdapter;
import com.cms.activity.sea.request.BaseSeaAsyncTask;
import com.cms.activity.sea.request.LoadMyInfosTask;
import com.cms.activity.sea.request.SubmitMyInfosTask;
import com.cms.activity.utils.LoadingText;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.dialogfragment.DialogSingleChoice;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.SeaFriendCircleNewInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 针对我的消息
 */
public class SeaMyInfosFragment extends SeaBaseFragment {

	/**
	 * Set in onAttach, which runs before onCreate, so the adapter built in onCreate gets the
	 * attached activity.
	 */
	private Context context;
	private SeaMyInfosAdapter seaNewFirendsAdapter;
	private PullToRefreshListView listView;
	/**
	 * Guard shared by the three load triggers: each sets it to true before loading, and onFinish
	 * clears it.
	 */
	private boolean isLoading;
	private ProgressBar progress_bar_pb;
	/**
	 * The single footer row reused by every load; itemType 1 makes it the clickable load-more
	 * entry.
	 */
	private SeaFriendCircleNewInfo loadingItem;
	private CProgressDialog dialog;
	/**
	 * 下拉刷新为 "down"，加载更多为 "up"
	 */
	private String pullType = "down";

	private LoadMyInfosTask loadMyInfosTask;
	private SubmitMyInfosTask submitMyInfosTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		seaNewFirendsAdapter = new SeaMyInfosAdapter(context);
		loadingItem = new SeaFriendCircleNewInfo();
		loadingItem.itemType = 1;// 添加item为可点击加载更多
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_sea_myinfos, null);
		listView = (PullToRefreshListView) view
				.findViewById(R.id.listview_newfirends);
		// Pulling stays off until a load returns rows and switches the mode to PULL_FROM_START.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		progress_bar_pb = (ProgressBar) view
				.findViewById(R.id.progress_bar_pb);
		listView.setAdapter(seaNewFirendsAdapter);
		ViewGroup noresult_ll = (ViewGroup) view
				.findViewById(R.id.noresult_ll);
		TextView noResult_tv = (TextView) view
				.findViewById(R.id.noResult_tv);
		noResult_tv.setText("您当前没有消息");
		listView.setEmptyView(noresult_ll);
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		context = activity;
		super.onAttach(activity);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(context,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// If a load is already running, the refresh header is closed at once instead of
				// starting a second request.
				if (!isLoading) {
					pullType = "down";
					isLoading = true;
					loadRemoteData();
				} else {
					listView.onRefreshComplete();
				}

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The listener's position is one greater than the adapter index, so it is reduced
				// by one before getItem.
				final SeaFriendCircleNewInfo info = seaNewFirendsAdapter
						.getItem(position - 1);
				showDeleteDialog(info, position - 1);
				return true;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SeaFriendCircleNewInfo info = seaNewFirendsAdapter
						.getItem(position - 1);
				// A seaisdel of 1 marks an entry whose article was deleted; it only shows a toast
				// and opens nothing.
				if (info.seaisdel == 1) {
					Toast.makeText(context, "文章已删除！", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent5 = new Intent();
				intent5.setClass(context, SeaAlbumDetailActivity.class);
				intent5.putExtra("userId", XmppManager.getInstance().getUserId());
				intent5.putExtra("articleId", info.articleid);
				// This is the unshifted list position, and the result for request 20001 goes to
				// the hosting activity.
				intent5.putExtra("itemPosition", position);
				((Activity) context).startActivityForResult(intent5, 20001);
			}
		});
		setProgressBarClickListener();
		setListOnLastItemVisibleListener();
		loadRemoteData();
	}

	/**
	 * 删除消息
	 * 
	 * @param info
	 * @param position
	 */
	public void showDeleteDialog(final SeaFriendCircleNewInfo info,
			final int position) {
		List<DialogUtils.Menu> menus = new ArrayList<DialogUtils.Menu>();
		menus.add(new DialogUtils.Menu(1, "删除"));
		DialogSingleChoice
				.getInstance("", menus, new DialogSingleChoice.OnSubmitClickListener() {

					@Override
					public void onSubmitClick(final DialogUtils.Menu obj) {
						// The menu holds only the delete entry with id 1.
						if (obj.id == 1) {
							submitAgreeFriend(info, position);
						}
					}
				}, false)
				.show(((BaseFragmentActivity) context)
						.getSupportFragmentManager(), "DialogSingleChoice");
	}

	/**
	 * Asks the server to delete one message by its newid, with isdelcirclenew set to 1. On
	 * success, the row at the index captured when the dialog opened is removed.
	 */
	private void submitAgreeFriend(final SeaFriendCircleNewInfo info,
			final int position) {
		submitMyInfosTask = new SubmitMyInfosTask(context,
				new BaseSeaAsyncTask.OnRequestEvent<Boolean>() {

					@Override
					public void onSuccess(Boolean result) {
						if (dialog != null) {
							dialog.dismiss();
						}
						seaNewFirendsAdapter.remove(position);
						seaNewFirendsAdapter.notifyDataSetChanged();
						Toast.makeText(context, "提交成功", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onPre() {
						dialog = new CProgressDialog(context);
						dialog.setMsg("正在提交...");
						dialog.show();
					}

					@Override
					public void onFail(int errorCode, String errorMsg) {
						if (dialog != null) {
							dialog.dismiss();
						}
						Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT)
								.show();

					}
				});
		submitMyInfosTask.circlenewsid = info.newid;
		submitMyInfosTask.isdelcirclenew = 1;
		submitMyInfosTask.request();
	}

	@Override
	public void onDestroyView() {
		// Cancels the pending load so its callbacks do not touch list views that no longer exist.
		if (loadMyInfosTask != null) {
			loadMyInfosTask.cancel();
		}
		super.onDestroyView();
	}

	/**
	 * 加载更多按钮
	 */
	private void setProgressBarClickListener() {
		seaNewFirendsAdapter
				.setLoadingBtnClickListener(new SeaOtherWlingusersAdapter.OnLoadingBtnClickListener() {

					@Override
					public void onLoadingBtnClick() {
						if (!isLoading) {
							pullType = "up";
							isLoading = true;
							loadRemoteData();
						}
					}
				});
	}

	/**
	 * 自动加载更多
	 */
	private void setListOnLastItemVisibleListener() {
		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				if (!isLoading) {
					pullType = "up";
					isLoading = true;
					loadRemoteData();
				}
			}
		});
	}

	/**
	 * Paging cursor sent as maxuserid: 0 asks for the newest page; otherwise it holds the newid of
	 * the last loaded row.
	 */
	private int lastNewid = 1;

	private void loadRemoteData() {
		loadMyInfosTask = new LoadMyInfosTask(getActivity(),
				new BaseSeaAsyncTask.OnRequestEvent<List<SeaFriendCircleNewInfo>>() {

					@Override
					public void onSuccess(
							List<SeaFriendCircleNewInfo> result) {
						// The footer is taken out first so new rows land before it, and then it is
						// added back at the end.
						seaNewFirendsAdapter.remove(loadingItem);
						if (result != null && result.size() > 0) {
							listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							if (pullType.equals("down")) {
								seaNewFirendsAdapter.setList(result);
							} else {
								seaNewFirendsAdapter.addAll(result);
							}

							// Fewer than 10 rows marks the last page. For example, 7 rows set the
							// no-more text, while 10 rows keep "点击加载更多" so another page can be
							// requested.
							if (result.size() < 10) {
								if (context != null) {
									Resources res = context.getResources();
									if (res != null)
										loadingItem.loadingText = res
												.getString(R.string.list_nomore);
								}
							} else {
								loadingItem.loadingText = "点击加载更多";
							}
							// -1 marks the footer as idle; onPre sets 0 while a load-more request
							// is running.
							loadingItem.loadingState = -1;
							seaNewFirendsAdapter.add(loadingItem);

						} else {
							loadingItem.loadingState = -1;
							loadingItem.loadingText = context
									.getResources().getString(
											R.string.list_nomore);
							if (pullType.equals("down")) {
								// An empty refresh clears the old rows. The footer is added only
								// if rows remain, so an empty list shows the no-result view.
								seaNewFirendsAdapter.getList().clear();
							}
							if (seaNewFirendsAdapter.getCount() > 0) {
								seaNewFirendsAdapter.add(loadingItem);
							}
						}

						seaNewFirendsAdapter.notifyDataSetChanged();
					}

					@Override
					public void onPre() {
						// Drops the old footer. For a load-more it is added back with loading text
						// so progress shows at the bottom, while a refresh relies on the pull
						// header.
						seaNewFirendsAdapter.getList().remove(loadingItem);
						if (pullType.equals("up")) {
							loadingItem.loadingState = 0;
							loadingItem.loadingText = LoadingText
									.getLoadingText(context);
							seaNewFirendsAdapter.add(loadingItem);
						}
						seaNewFirendsAdapter.notifyDataSetChanged();
					}

					@Override
					public void onFinish() {
						// Clears the load guard so the next trigger can start, hides the
						// first-load spinner and closes the pull header.
						progress_bar_pb.setVisibility(View.GONE);
						isLoading = false;
						listView.onRefreshComplete();
					}
				});
		// A refresh restarts from cursor 0, while a load-more takes the cursor from the list's
		// last real row.
		if ("down".equals(pullType)) {
			lastNewid = 0;
		} else {
			lastNewid = getMaxUserid();
		}
		loadMyInfosTask.setMaxuserid(lastNewid);
		loadMyInfosTask.request();
	}

	/**
	 * 获取maxuserid
	 * 
	 * @return
	 */
	private int getMaxUserid() {
		List<SeaFriendCircleNewInfo> c = seaNewFirendsAdapter.getList();
		// The last element is the footer, so index size-2 is the last real row; for example, 10
		// rows plus the footer give index 9. With one element or none, the previous cursor is
		// kept.
		if (c != null && c.size() > 1) {
			SeaFriendCircleNewInfo i = seaNewFirendsAdapter.getItem(c.size() - 2);
			lastNewid = i.newid;
		}
		return lastNewid;
	}

}
