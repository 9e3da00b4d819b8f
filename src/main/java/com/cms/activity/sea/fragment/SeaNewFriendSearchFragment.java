/*
 * Search screen for new friends: a search row at the top of a list, and a search method that runs
 * SearchNewFriendTask either locally, with the application records from the arguments, or
 * remotely. A local search replaces the rows below the search row with a phone-contacts tip row
 * and the matches. A remote search opens the detail screen when it finds exactly one match. When
 * onSuccess never runs during a remote search, a centred "not found" toast appears. The static
 * isSuccess flag carries the outcome from onSuccess to onFinish, and starting a new search cancels
 * the previous task.
 */
package com.cms.activity.sea.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.sea.SeaFriendDetailActivity;
import com.cms.activity.sea.adapter.SeaSearchNewFriendsAdapter;
import com.cms.activity.sea.request.BaseSeaAsyncTask;
import com.cms.activity.sea.request.SearchNewFriendTask;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.db.model.SeaFirendInfoImpl;
import com.cms.xmpp.packet.model.SeaFriendSysmsgInfo;

import java.util.ArrayList;
import java.util.List;

public class SeaNewFriendSearchFragment extends SeaBaseFragment {
	private Context context;
	private PullToRefreshListView listView;
	private SearchNewFriendTask loadApplyFirendTask;
	private SeaSearchNewFriendsAdapter seaNewFirendsAdapter;
	private boolean isLoading;
	private ProgressBar progress_bar_pb;

	private ArrayList<SeaFriendSysmsgInfo> newFriendsSysmsgs;

	private OnSearchWAccount onSearchWAccount;
	/**
	 * Static, so every instance shares it; it is reset at the start of search and at the end of
	 * onFinish, and set only in onSuccess.
	 */
	static boolean isSuccess = false;

	/**
	 * Must be called before the adapter fires its search-account callback, because that callback
	 * calls this listener directly.
	 */
	public void setOnSearchWAccount(OnSearchWAccount onSearchWAccount) {
		this.onSearchWAccount = onSearchWAccount;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getArguments();
		if (b != null) {
			// Arguments are optional; without them the list stays null and is handed to the task
			// as null.
			newFriendsSysmsgs = (ArrayList<SeaFriendSysmsgInfo>) b.get("newFriendsSysmsgs");
		}
		seaNewFirendsAdapter = new SeaSearchNewFriendsAdapter(context);
		seaNewFirendsAdapter.setOnSearchAccount(new SeaSearchNewFriendsAdapter.OnSearchAccount() {
			@Override
			public void searchWAccount() {
				onSearchWAccount.onSearchWAccount();
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_sea_search_newfirends, null);
		listView = (PullToRefreshListView) view.findViewById(R.id.listview_newfirends);
		// Pull is disabled; onRefreshComplete is still called at the end of each search.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		progress_bar_pb = (ProgressBar) view.findViewById(R.id.progress_bar_pb);
		progress_bar_pb.setVisibility(View.GONE);
		seaNewFirendsAdapter.setList(getListTopView());
		listView.setAdapter(seaNewFirendsAdapter);
		return view;
	}

	private List<SeaFirendInfoImpl> getListTopView() {
		List<SeaFirendInfoImpl> result = new ArrayList<SeaFirendInfoImpl>();
		SeaFirendInfoImpl searchItem = new SeaFirendInfoImpl();
		searchItem.viewType = 0;
		result.add(searchItem);
		return result;
	}

	/**
	 * Tip row of viewType 1 that heads local phone-contact results.
	 */
	private SeaFirendInfoImpl getPhoneTipInfo() {
		SeaFirendInfoImpl phoneTipItem = new SeaFirendInfoImpl();
		phoneTipItem.viewType = 1;
		phoneTipItem.iconText = "手机通讯录";
		return phoneTipItem;
	}

	@Override
	public void onAttach(Activity activity) {
		context = activity;
		super.onAttach(activity);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list-view position is one ahead of the adapter index; a null item ends the
				// click.
				SeaFirendInfoImpl listItem = seaNewFirendsAdapter.getItem(position - 1);
				if (listItem == null) {
					return;
				}
				// Only viewType 2 rows open the detail screen; the search row (0) and the tip row
				// (1) do nothing.
				if (listItem.viewType == 2) {
					Intent intent = new Intent();
					intent.setClass(context, SeaFriendDetailActivity.class);
					intent.putExtra("seaFirendInfoImpl",listItem);
					intent.putExtra("friendSource","搜索手机号");
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
				}

			}
		});
	}



	@Override
	public void onDestroyView() {
		if (loadApplyFirendTask != null) {
			loadApplyFirendTask.cancel();
		}
		super.onDestroyView();
	}

	public void search(final String keyword, final boolean isLocal) {
		// Cleared before the task starts, so onFinish sees only this search's outcome.
		isSuccess = false;
		progress_bar_pb.setVisibility(View.VISIBLE);

		seaNewFirendsAdapter.setKeyword(keyword);
		seaNewFirendsAdapter.notifyDataSetChanged();
		// Cancelling the earlier task stops its results from overwriting those of the new keyword.
		if (loadApplyFirendTask != null) {
			loadApplyFirendTask.cancel();
		}
		loadApplyFirendTask = new SearchNewFriendTask(context, new BaseSeaAsyncTask.OnRequestEvent<List<SeaFirendInfoImpl>>() {
			@Override
			public void onSuccess(List<SeaFirendInfoImpl> result) {
				isSuccess = true;
				if (result != null) {
					// Local rebuild: search row, then the tip row at index 1 only when there are
					// matches, then the matches. For example, 3 matches give 5 rows, and 0 matches
					// leave only the search row.
					if (isLocal) {
						seaNewFirendsAdapter.clear();
						seaNewFirendsAdapter.addAll(getListTopView());
						if (result.size() > 0) {
							seaNewFirendsAdapter.getList().add(1, getPhoneTipInfo());
						}
						seaNewFirendsAdapter.addAll(result);
						seaNewFirendsAdapter.notifyDataSetChanged();
					} else {
						// Remote: only exactly one match navigates. Zero or several matches leave
						// the list as it is, and because isSuccess is already true, no toast
						// follows.
						if (result.size()==1){
							SeaFirendInfoImpl info = result.get(0);
							Intent intent = new Intent();
							intent.setClass(context, SeaFriendDetailActivity.class);
							intent.putExtra("seaFirendInfoImpl",info);
							intent.putExtra("friendSource","搜索手机号");
							startActivity(intent);
							getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
						}
					}
				}
			}


			@Override
			public void onFinish() {
				// The toast appears only for a remote search where onSuccess never ran; a null
				// result still counts as success.
				if (!isLocal && !isSuccess) {
					View view = getActivity().getLayoutInflater().inflate(R.layout.sea_new_friend_search_not_exist, null);
					Toast toast = new Toast(context);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.setDuration(Toast.LENGTH_SHORT);
					toast.setView(view);
					toast.show();
				}
				isSuccess = false;
				isLoading = false;
				progress_bar_pb.setVisibility(View.GONE);
				listView.onRefreshComplete();
			}
		});
		// The local record list, search flag, mode and keyword are all set on the task before
		// request starts it.
		loadApplyFirendTask.setNewFriendsSysmsgs(newFriendsSysmsgs);
		loadApplyFirendTask.setIssearch(1);
		loadApplyFirendTask.setLocal(isLocal);
		loadApplyFirendTask.setKeyword(keyword);
		loadApplyFirendTask.request();
	}

	public interface OnSearchWAccount {
		void onSearchWAccount();
	}
}
