/*
 * Lets the user pick chat participants from a paged friend list shown in a pull-to-refresh list
 * with sticky headers. Pulling down reloads from row 0 and replaces the list, while pulling up
 * asks LoadFriendsTask for the next page after the largest rowId seen; a pull made while isLoading
 * is set only ends the refresh animation. After each page, the user ids passed in the arguments
 * are matched against the adapter rows and selected in the given order. friendslist keeps every
 * loaded row, so search can filter locally and later restore the full list, and the host reads the
 * result through getSelectedUserIds and getGroupName.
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
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.sea.SeaGroupsActivity;
import com.cms.activity.sea.adapter.SeaSelectChatUserAdapter;
import com.cms.activity.sea.tasks.LoadFriendsTask;
import com.cms.base.widget.PullToRefreshStickyListView;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.stickylistview.StickyListHeadersListView;
import com.cms.common.Util;
import com.cms.db.model.SeaFirendInfoImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 *
 *   选人
 */
public class SeaSelectChatUserFragment extends SeaBaseFragment {

	private PullToRefreshStickyListView listView;
	private SeaSelectChatUserAdapter seaPhoneBookAdapter;
	private ProgressBar progress_bar_pb;
	/**
	 * Set before each loadFriendData call and cleared only in the task's onFinish.
	 */
	private boolean isLoading;
	private String keyWord;
	private LoadFriendsTask friendsTask;
	/**
	 * Handed to each task before loading and copied back from it when the task finishes; a
	 * pull-down resets it to false.
	 */
	private boolean hasStarList;
	private List<SeaFirendInfoImpl> friendslist = new ArrayList<SeaFirendInfoImpl>();
	/**
	 * Largest rowId loaded so far; a pull-up sends it as the starting row of the next page.
	 */
	private int maxRowId;
	/**
	 * Page size requested per load; a page shorter than this shows the "all loaded" toast.
	 */
	private int number = 20;
	/**
	 * Comma-separated user ids from the arguments, applied as the selection after every load.
	 */
	private String defalutUserids;
	/**
	 * Set in onAttach, which runs before onCreateView builds the adapter with it.
	 */
	private Context context ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_sea_selectchatuser, null);
		progress_bar_pb = (ProgressBar) view.findViewById(R.id.progress_bar_pb);
		// The fragment must be created with an arguments bundle, since getArguments() is
		// dereferenced directly.
		defalutUserids = getArguments().getString("ARGUMENTS_USER_IDS");
		listView = (PullToRefreshStickyListView) view.findViewById(R.id.listview_colleague_result);
		listView.getRefreshableView().setAreHeadersSticky(false);
		// BOTH enables pull-down (full reload) and pull-up (next page).
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		seaPhoneBookAdapter = new SeaSelectChatUserAdapter(context);
		listView.setAdapter(seaPhoneBookAdapter);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<StickyListHeadersListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<StickyListHeadersListView> refreshView) {
				String label = DateUtils.formatDateTime(context,
								System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				if (!isLoading) {
					isLoading = true;
					loadFriendData("down");
				} else {
					listView.onRefreshComplete();
				}
			}

			@Override
			public void onPullUpToRefresh( PullToRefreshBase<StickyListHeadersListView> refreshView) {
				if (!isLoading) {
					isLoading = true;
					loadFriendData("up");
				} else {
					listView.onRefreshComplete();
				}
			}

		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					// Click positions are one ahead of adapter indices, so adapter item 0 is at
					// click position 1.
					SeaFirendInfoImpl info = seaPhoneBookAdapter.getItem(position-1);
					info.itemPosition = position-1;
					// Rows of viewType 2 toggle selection keyed by their user id; any other row
					// opens the groups screen.
					if(info.viewType == 2){
						seaPhoneBookAdapter.setSelected(info.getFrienduserid(),info);
					}else{
						Intent intent = new Intent();
						intent.setClass(context, SeaGroupsActivity.class);
						startActivity(intent);
						getActivity().overridePendingTransition(R.anim.in_from_right,
								R.anim.out_of_left_half);
					}
			}
		});

		// The first load sets the flag too, so a pull made during it is ignored.
		isLoading = true;
		loadFriendData("down");  
	}

	@Override
	public void onAttach(Activity activity)
	{
		context = activity;
		super.onAttach(activity);
	}
	/**
	 * Builds the id string from the adapter's selection, skipping a user id already appended; for
	 * example, selected users 5 and 9 give "5,9".
	 */
	public String getSelectedUserIds(){
		Set<Integer> s = new HashSet<Integer>();
		StringBuffer sb = new StringBuffer();
		HashMap<Integer,SeaFirendInfoImpl> us = seaPhoneBookAdapter.getSelected();
		Set<Integer> keys = us.keySet();
		Iterator<Integer> it = keys.iterator();
		int n = 0;
		while (it.hasNext()) {
			int userid = us.get(it.next()).getFrienduserid();
			if(!s.contains(userid)){
				sb.append(userid);
				if(n < keys.size()-1){
					sb.append(",");
				}
				s.add(userid);
				n++;
			}
		}
		return sb.toString();
	}
	/**
	 * Takes the real names of at most the first four selected entries in iteration order; five
	 * selected names A to E give "A,B,C,D", and an empty selection gives "".
	 */
	public String getGroupName(){
		StringBuilder sbGroupName = new StringBuilder();
		HashMap<Integer,SeaFirendInfoImpl> us = seaPhoneBookAdapter.getSelected();
		Set<Integer> keys = us.keySet();
		Iterator<Integer> it = keys.iterator();
		int n = 0;
		while (it.hasNext()) {
			SeaFirendInfoImpl info = us.get(it.next());
			if(n<4){
				sbGroupName.append(info.getFriendrealname());
				sbGroupName.append(",");
				n++;
			}else{
				break;
			}
		}
		String ret = "";
		if(sbGroupName.length()>0){
			// Drops the comma appended after the last name.
			ret = sbGroupName.substring(0,sbGroupName.length()-1);
		}
		return ret;
	}
	/**
	 * pullType "down" reloads from the start and replaces the list; "up" appends the next page.
	 */
	private void loadFriendData(final String pullType) {
		if (pullType.equals("down")) {
			hasStarList = false;
		}
		friendsTask = new LoadFriendsTask(getActivity(), pullType);
		friendsTask.setOnRequestFinishListener(new LoadFriendsTask.OnRequestFinishListener() {
			public void onSuccess(List<SeaFirendInfoImpl> result) {
				if (result != null) {
					if (result.size() < number) {
						Toast.makeText(getActivity(), "已加载全部", Toast.LENGTH_SHORT).show();
                    }
					for (SeaFirendInfoImpl info : result) {
						maxRowId = Math.max(maxRowId, info.rowId);
					}
					// On a reload the old rows are dropped and maxRowId is set to 0, then
					// recomputed from this page by the loop that follows the block.
					if(pullType.equals("down")){
						seaPhoneBookAdapter.clear();
						friendslist.clear();
						maxRowId = 0;
					}
					friendslist.addAll(result);
					seaPhoneBookAdapter.addAll(result);
					// Each id is looked up only among rows already in the adapter, so users not
					// yet loaded stay unselected.
					if(defalutUserids != null && defalutUserids.length()>0){
						String [] ids = defalutUserids.split(",");
						if(ids != null && ids.length > 0){
							HashMap<Integer,SeaFirendInfoImpl> selected = new LinkedHashMap<Integer, SeaFirendInfoImpl>();
							for (int i = 0; i < ids.length; i++) {
								if(!Util.isNullOrEmpty(ids[i])){
									// Integer.parseInt throws NumberFormatException for a
									// non-numeric entry.
									int uid = Integer.parseInt(ids[i]);
									setSelectedUserPosition(uid,selected);
								}
							}
							//按指定 的顺序设定
							seaPhoneBookAdapter.setSelected(selected);					
						}
					}
					seaPhoneBookAdapter.notifyDataSetChanged();
				}
				if (result != null) {
					for (SeaFirendInfoImpl info : result) {
						maxRowId = Math.max(maxRowId, info.rowId);
					}
				}
			}
			
			public void onFinish() {
				isLoading = false;
				progress_bar_pb.setVisibility(View.GONE);
				listView.onRefreshComplete();
				// Copied back so the next load passes on the task's latest state.
				hasStarList = friendsTask.hasStarList;
			}
		});

		// For example, after pages whose largest rowId is 40, a pull-up loads 20 rows starting
		// from 40.
		int rowId = (pullType.equals("down")) ? 0 : maxRowId;
		friendsTask.hasStarList = hasStarList;
		friendsTask.load(rowId, number);
	}

	/**
	 * Scans the whole adapter list; if several rows share the user id, put keeps the last one
	 * found.
	 */
	private void setSelectedUserPosition(int userid,HashMap<Integer,SeaFirendInfoImpl> selected){
		List<SeaFirendInfoImpl> list = seaPhoneBookAdapter.getList();
		if(list.size()>0){
			for (int i = 0; i < list.size(); i++) {
				SeaFirendInfoImpl info = list.get(i);
				if(info.getFrienduserid() == userid){
					selected.put(userid,info);
				}
			}
		}

	}

	/**
	 * An empty keyword restores every loaded row; otherwise the keyword is used as given against
	 * names and against lowercased pinyin, so "zh" matches pinyin "Zhang" but "Zh" does not.
	 */
	public void search(String keyword) {
		keyWord = keyword;
		if (Util.isNullOrEmpty(keyWord)) {
			seaPhoneBookAdapter.clear();
			seaPhoneBookAdapter.addAll(friendslist);
			seaPhoneBookAdapter.notifyDataSetChanged();
		} else {
			List<SeaFirendInfoImpl> list = new ArrayList<SeaFirendInfoImpl>();
			if (friendslist != null) {
				Set<Integer> addedFriendIds = new HashSet<>();
				for (SeaFirendInfoImpl info : friendslist) {
					// Rows whose friend id is 0 are never matched.
					if(info.getFriendid() == 0){
						continue;
					}
					String realName = info.getFriendrealname();
					String userName = info.getFriendusername();
					String usernamePinyin = info.getDisplayUserNamePinYin();
					String firstPinyin = info.getDisplayNameFirstChar();
					if (((!Util.isNullOrEmpty(realName) && realName
							.indexOf(keyword) != -1)
							|| (!Util.isNullOrEmpty(userName) && userName
									.indexOf(keyword) != -1)
							|| (!Util.isNullOrEmpty(usernamePinyin) && usernamePinyin
									.toLowerCase(Locale.getDefault()).indexOf(
											keyword) != -1) || (!Util
							.isNullOrEmpty(firstPinyin) && firstPinyin
							.toLowerCase(Locale.getDefault())
							.indexOf(keyword) != -1))) {
						// A friend matching in several rows is listed once, keyed by friend id.
						if(!addedFriendIds.contains(info.getFriendid())){
							list.add(info);
							addedFriendIds.add(info.getFriendid());
						}
					}
				}
			}
			// Only the displayed list changes; friendslist is left intact for restoring.
			seaPhoneBookAdapter.setList(list);
			seaPhoneBookAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
}
