/*
 * Filters a contact list passed in through the fragment arguments under "phonesResult" by a
 * keyword and shows the matches in a list that cannot be refreshed. The host calls search(), which
 * scans that list, hands the matches to the adapter and switches between the list and a "user does
 * not exist" panel in the same layout. The list must be in the arguments before search() can do
 * anything. search() also uses views set up in onCreateView, so the view must exist before the
 * first call.
 */
package com.cms.activity.sea.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.sea.adapter.SeaPhoneFriendsAdapter2;
import com.cms.base.widget.PullToRefreshStickyListView;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.common.Util;
import com.cms.xmpp.packet.model.SeaFriendAddressInfo;

import java.util.ArrayList;
import java.util.List;

public class SeaPhoneFriendsSearchFragment extends SeaBaseFragment {
	private PullToRefreshStickyListView listView;
	private boolean isLoading;
	private SeaPhoneFriendsAdapter2 seaPhoneFirendsAdapter;

	private Context context;
	private ArrayList<SeaFriendAddressInfo> phonesResult;
	private ProgressBar progress_bar_pb;
	private LinearLayout accountNotExist;
	private TextView accountExist = null;
	private View searchBottomWidget;
	String searchStr = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onAttach runs before onCreate, so context already holds the host activity here.
		seaPhoneFirendsAdapter = new SeaPhoneFriendsAdapter2(context);
		// The fragment must be created with arguments; if the "phonesResult" entry is missing, the
		// list stays null and every later search does nothing.
		phonesResult = (ArrayList<SeaFriendAddressInfo>) getArguments()
				.getSerializable("phonesResult");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_sea_phonefirends, null);
		listView = (PullToRefreshStickyListView) v
				.findViewById(R.id.listview_newfirends);
		accountNotExist = (LinearLayout) v
				.findViewById(R.id.account_not_exist);
		listView.getRefreshableView().setAreHeadersSticky(false);
		// Pull-to-refresh is off because the rows come only from the in-memory argument list.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		progress_bar_pb = (ProgressBar) v.findViewById(R.id.progress_bar_pb);
		progress_bar_pb.setVisibility(View.GONE);
		listView.setAdapter(seaPhoneFirendsAdapter);
		return v;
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
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions reported by the list run one ahead of adapter indices, so position 1
				// maps to item 0.
				SeaFriendAddressInfo seaFirendInfo = seaPhoneFirendsAdapter
						.getItem(position - 1);

			}
		});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	public void search(String keyWord) {
		if (phonesResult != null) {

			List<SeaFriendAddressInfo> allList = new ArrayList<SeaFriendAddressInfo>();
			// Matching is a case-sensitive substring test on phone or name. For example, keyword
			// "138" keeps an entry with phone "13800001111" whatever its name. A null or empty
			// keyword keeps nothing.
			for (SeaFriendAddressInfo SeaFriendAddressInfo : phonesResult) {
				if (!Util.isNullOrEmpty(keyWord)) {
					String phoneNum = SeaFriendAddressInfo.phone;
					String username = SeaFriendAddressInfo.name;
					if ((phoneNum != null && phoneNum.indexOf(keyWord) != -1)
							|| (username != null && username.indexOf(keyWord) != -1)) {
						allList.add(SeaFriendAddressInfo);
					}
				}

			}
			// Only a non-empty keyword with zero matches shows the not-found panel; an empty
			// keyword falls to the else branch and shows the now empty list.
			if (allList.size() == 0 && keyWord != null && !keyWord.equals("")) {
				// Clearing first stops repeated misses from stacking several not-found labels.
				accountNotExist.removeAllViews();
				listView.setVisibility(View.GONE);
				accountNotExist.setVisibility(View.VISIBLE);
				LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				p.setMargins(0, 30, 0, 30);
				searchBottomWidget = View.inflate(context,
						R.layout.sea_seach_bottom_item, null);
				((TextView) searchBottomWidget
						.findViewById(R.id.search_keyword_tv)).setText(keyWord);
				// The keyword is kept in a field so the click handler below can rerun the same
				// search.
				searchStr = (String) ((TextView) searchBottomWidget
						.findViewById(R.id.search_keyword_tv)).getText();

				accountExist = new TextView(context);
				accountExist.setOnClickListener(null);
				accountExist.setLayoutParams(p);
				accountExist.setGravity(Gravity.CENTER);
				accountExist.setText("该用户不存在");
				accountNotExist.addView(accountExist);

				searchBottomWidget
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								search(searchStr);

							}
						});

			} else {
				accountNotExist.removeAllViews();
				accountNotExist.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);

			}
			// The adapter gets the new list in both branches, so a miss also empties the list
			// behind the panel.
			seaPhoneFirendsAdapter.setList(allList);
			seaPhoneFirendsAdapter.notifyDataSetChanged();

		}
	}

}
