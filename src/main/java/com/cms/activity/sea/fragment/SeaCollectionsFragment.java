/*
 * Lists the user's saved collections, loading them with LoadCollectionsTask when the view is
 * created, on pull-down refresh, and when a broadcast arrives whose extra has isRefresh set.
 * Tapping a row opens SeaCollectionDetailActivity with that item, and a long press opens a
 * DeleteCollectionDialog bound to the adapter. Visibility of the list, the progress bar and the
 * empty text is switched both by the task's success callback and by the adapter's data-changed
 * callback. The isLoading flag keeps a pull-down from starting a second load while one is running.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.sea.DeleteCollectionDialog;
import com.cms.activity.sea.SeaCollectionDetailActivity;
import com.cms.activity.sea.adapter.SeaCollectionsAdapter;
import com.cms.activity.sea.msgcenter.MsgReceiver;
import com.cms.activity.sea.request.BaseSeaAsyncTask;
import com.cms.activity.sea.request.LoadCollectionsTask;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.SharedPreferencesUtils;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.SeaCollectionInfo;

import java.util.List;

public class SeaCollectionsFragment extends SeaBaseFragment {
	private Context context;
	private SharedPreferencesUtils sharedPrefsUtils;
	private PullToRefreshListView listView;
	private SeaCollectionsAdapter itemAdapter;
	private LoadCollectionsTask loadCollectionsTask;

	/**
	 * Set when a pull-down starts a load and cleared only when a load returns a non-empty list;
	 * the first load and broadcast reloads do not set it.
	 */
	private boolean isLoading;

	private ImageView noResult_iv;
	private TextView noCollections;
	private ProgressBar loading_progressbar;
	private DeleteCollectionDialog deleteCollectionDialog;
	private String shareFrom;
	private int iUserId;
	private int mUserId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sharedPrefsUtils = SharedPreferencesUtils.getInstance(context);
		Bundle mBundle = getArguments();
		iUserId = XmppManager.getInstance().getUserId();
		// getArguments() must not be null here; mUserId falls back to the logged-in user's id when
		// "mUserId" is absent.
		mUserId = mBundle.getInt("mUserId", iUserId);

		// Reloads only when the broadcast's "extraData" is a SeaCollectionInfo with isRefresh
		// true; the action is registered under the phone-book fragment's action name.
		new MsgReceiver(context, new MsgReceiver.OnMsgReceivedListener() {
			@Override
			public void onReceive(Context context, Intent intent) {
				SeaCollectionInfo collectionInfo = (SeaCollectionInfo) intent
						.getSerializableExtra("extraData");
				if (collectionInfo != null && collectionInfo.isRefresh) {
					loadCollections();
				}
			}
		}).regist("com.cms.activity.sea.fragment.SeaPhoneBookFragment.ACTION_LIST_REFRESH");
	}

	@Override
	public void onAttach(Activity activity) {
		context = activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_sea_collections, null);
		initView(view);
		return view;
	}

	private void initView(View view) {
		noResult_iv = (ImageView) view.findViewById(R.id.noResult_iv);
		noCollections = (TextView) view.findViewById(R.id.noCollections);
		loading_progressbar = (ProgressBar) view
				.findViewById(R.id.loading_progressbar);
		// Any null or empty list shows the empty text in place of the list, and a non-empty list
		// does the reverse; both branches hide the progress bar.
		itemAdapter = new SeaCollectionsAdapter(context);
		itemAdapter
				.setOnNotifyDataChanged(new SeaCollectionsAdapter.onNotifyDataChanged() {

					@Override
					public void notifyDataChanged(List<SeaCollectionInfo> mList) {
						if (mList != null && mList.size() != 0) {
							loading_progressbar.setVisibility(View.GONE);
							noCollections.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
						} else {
							loading_progressbar.setVisibility(View.GONE);
							listView.setVisibility(View.GONE);
							noCollections.setVisibility(View.VISIBLE);
						}
					}
				});

		listView = (PullToRefreshListView) view
				.findViewById(R.id.textview_alert_text);
		// 设置下拉刷新模式
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		listView.setAdapter(itemAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The row position is one ahead of the adapter index because of the refresh header
				// row: tapping the first item gives position 1, which maps to item 0.
				SeaCollectionInfo collectionInfo = itemAdapter
						.getItem(position - 1);
				Intent intent = new Intent(getActivity(),
						SeaCollectionDetailActivity.class);
				intent.putExtra("collectionInfo", collectionInfo);
				startActivity(intent);
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The same offset of one applies; the dialog gets the adapter and the adapter
				// index of the pressed row.
				deleteCollectionDialog = new DeleteCollectionDialog(
						getActivity(), itemAdapter, position - 1);
				deleteCollectionDialog.show();
				return true;
			}
		});

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {

				// The label shows the current date and time in abbreviated form.
				String label = DateUtils.formatDateTime(context,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				if (!isLoading) {
					isLoading = true;
					loadCollections();
				} else {
					// A load is already running, so the refresh animation is ended at once rather
					// than starting another request.
					listView.onRefreshComplete();
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
			}

		});

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The initial load runs before the super call and does not set isLoading.
		loadCollections();
		super.onViewCreated(view, savedInstanceState);
	}

	private void loadCollections() {
		// Each call creates a new task and replaces the field; the callback updates the views when
		// the request succeeds.
		loadCollectionsTask = new LoadCollectionsTask(context,
				new BaseSeaAsyncTask.OnRequestEvent<List<SeaCollectionInfo>>() {

					@Override
					public void onSuccess(List<SeaCollectionInfo> t) {
						// An empty or null result hides the list and shows the empty text, leaving
						// isLoading and the refresh state as they were.
						if (t == null || t.size() == 0) {
							loading_progressbar.setVisibility(View.GONE);
							listView.setVisibility(View.GONE);
							noCollections.setVisibility(View.VISIBLE);
						} else {
							noCollections.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
							// A non-empty result clears the flag, enables pull-down, ends the
							// refresh animation and then gives the list to the adapter.
							isLoading = false;
							listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							loading_progressbar.setVisibility(View.GONE);
							listView.onRefreshComplete();
							itemAdapter.setList(t);
							itemAdapter.notifyDataSetChanged();
						}
					}
				});
		loadCollectionsTask.request();
	}

}
