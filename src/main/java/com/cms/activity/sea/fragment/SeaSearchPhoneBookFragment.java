/*
 * Searches a friend list passed in the arguments under "friends" by keyword and shows the matches,
 * or a picture-and-text panel when nothing matches. search(), called by the host, filters in
 * memory, drops duplicates by friend id, and switches between the result list and the not-found
 * area. Tapping a row of view type 2 flags the friend entry and opens SeaChatActivity with it.
 * search() uses views created in onCreateView, so the view must exist before the first call.
 */
package com.cms.activity.sea.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.sea.SeaChatActivity;
import com.cms.activity.sea.SeaTopSearch;
import com.cms.activity.sea.adapter.SeaPhoneBookAdapter;
import com.cms.activity.sea.request.SearchTask;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.Util;
import com.cms.db.model.SeaFirendInfoImpl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class SeaSearchPhoneBookFragment extends SeaBaseFragment implements
		SeaTopSearch.OnTopSearch {

	private SearchTask chatSearchTask;
	private SeaPhoneBookAdapter resultAdapter;
	private PullToRefreshListView resultList;
	private ArrayList<SeaFirendInfoImpl> friendslist;

	private View v;
	private TextView tvEmpty;
	private Context context;
	private String keyWord;
	private LinearLayout accountNotExist;
	private RelativeLayout account_not_exist_rl;
	private TextView accountExist;
	/**
	 * Holds the last not-found panel that was added, so the next miss can remove it instead of
	 * stacking another.
	 */
	private LinearLayout noResultView;

	public static SeaSearchPhoneBookFragment getInstance() {
		SeaSearchPhoneBookFragment chatSearchFragment = new SeaSearchPhoneBookFragment();
		return chatSearchFragment;
	}

	@Override
	public void onAttach(Activity activity) {
		context = activity;
		super.onAttach(activity);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getArguments();
		if (b != null) {
			friendslist = (ArrayList<SeaFirendInfoImpl>) b
					.getSerializable("friends");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_sea_search_result, null);
		// A null click listener still makes the root clickable, so taps on blank areas do not pass
		// through to views underneath.
		v.setOnClickListener(null);
		accountNotExist = (LinearLayout) v
				.findViewById(R.id.account_not_exist);
		account_not_exist_rl = (RelativeLayout) v
				.findViewById(R.id.account_not_exist_rl);
		resultList = (PullToRefreshListView) v.findViewById(R.id.resultList);
		resultList.setMode(PullToRefreshBase.Mode.DISABLED);
		tvEmpty = (TextView) v.findViewById(R.id.tvEmpty);
		// This hint shows through the empty view until a search fills the adapter.
		tvEmpty.setText("搜索联系人");
		resultList.setEmptyView(tvEmpty);
		resultAdapter = new SeaPhoneBookAdapter(getActivity());
		resultList.setAdapter(resultAdapter);
		return v;
	}

	@Override
	public void onDestroyView() {
		if (chatSearchTask != null) {
			chatSearchTask.cancleTask();
		}
		super.onDestroyView();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows are looked up one below the reported position, and that adapter index is
				// stored on the entry before it is passed on.
				SeaFirendInfoImpl seaFirendInfo = resultAdapter
						.getItem(position - 1);
				seaFirendInfo.itemPosition = position - 1;
				// view type 2 is a friend entry that opens the chat screen
				if (seaFirendInfo.viewType == 2) {
					// Both flags are set on the entry before it goes into the intent, so the chat
					// screen receives them. Rows of other view types ignore the tap.
					seaFirendInfo.isyYourFriendUser = 1;
					seaFirendInfo.isCanFinishAlbumActivity = true;
					Intent intent = new Intent(context, SeaChatActivity.class);
					intent.putExtra("seaFirendInfoImpl", seaFirendInfo);
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(
							R.anim.in_from_right, R.anim.out_of_left_half);
				}

			}
		});

		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void search(String keyWord) {

		this.keyWord = keyWord;
		if (Util.isNullOrEmpty(this.keyWord)) {
			resultAdapter.clear();
			resultAdapter.notifyDataSetChanged();
		} else {
			List<SeaFirendInfoImpl> list = new ArrayList<SeaFirendInfoImpl>();
			if (friendslist != null) {
				// Keeps only the first entry for each friend id. For example, matching entries
				// with ids 5, 5 and 7 give two rows.
				Set<Integer> addedFriendIds = new HashSet<Integer>();
				for (SeaFirendInfoImpl friendInfo : friendslist) {
					// Entries with friend id 0 are never searched.
					if (friendInfo.getFriendid() != 0) {
						String realName = friendInfo.getFriendrealname();
						String userName = friendInfo.getFriendusername();
						String usernamePinyin = friendInfo
								.getDisplayUserNamePinYin();
						String firstPinyin = friendInfo
								.getDisplayNameFirstChar();
						// A friend matches if the keyword occurs in the real name, the user name,
						// the lower-cased full pinyin or the lower-cased initials. The keyword
						// itself is not lower-cased, so "zh" can match pinyin "ZhangSan", but "Zh"
						// can only match the two name fields.
						if (((!Util.isNullOrEmpty(realName) && realName
								.indexOf(keyWord) != -1)
								|| (!Util.isNullOrEmpty(userName) && userName
										.indexOf(keyWord) != -1)
								|| (!Util.isNullOrEmpty(usernamePinyin) && usernamePinyin
										.toLowerCase(Locale.getDefault())
										.indexOf(keyWord) != -1) || (!Util
									.isNullOrEmpty(firstPinyin) && firstPinyin
									.toLowerCase(Locale.getDefault())
									.indexOf(keyWord) != -1))
								&& addedFriendIds.contains(friendInfo.getFriendid()) == false) {
							list.add(friendInfo);
							addedFriendIds.add(friendInfo.getFriendid());
							// Any match shows the list and hides the not-found area.
							resultList.setVisibility(View.VISIBLE);
							account_not_exist_rl.setVisibility(View.GONE);
						}

					}

				}
			}

			// With no match the list is hidden, and a vertical panel holding an icon and grey "no
			// result" text is built in code.
			if (list == null || list.size() == 0) {
				accountNotExist.removeAllViews();
				resultList.setVisibility(View.GONE);
				account_not_exist_rl.setVisibility(View.VISIBLE);

				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				LinearLayout ll = new LinearLayout(context);
				ll.setLayoutParams(lp);
				ll.setOrientation(LinearLayout.VERTICAL);

				RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				ImageView accountExistIV = new ImageView(context);
				accountExistIV.setLayoutParams(p);
				accountExistIV.setImageResource(R.drawable.noresult_icon);
				ll.addView(accountExistIV);

				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				accountExist = new TextView(context);
				accountExist.setLayoutParams(layoutParams);
				accountExist.setGravity(Gravity.CENTER);
				accountExist.setTextColor(Color.parseColor("#DDDDDD"));
				accountExist.setText("暂无搜索结果");
				ll.addView(accountExist);
				// Removing the previous panel first keeps a single not-found panel in the
				// container after repeated misses.
				if (noResultView != null) {
					account_not_exist_rl.removeView(noResultView);
				}
				noResultView = ll;
				account_not_exist_rl.addView(ll);

			}
			// The adapter receives the filtered list in both cases, so a miss leaves it empty.
			resultAdapter.setList(list);
			resultAdapter.notifyDataSetChanged();

		}

	}
}
