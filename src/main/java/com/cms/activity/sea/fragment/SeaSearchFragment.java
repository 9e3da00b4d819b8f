/*
 * Searches chat history passed in the fragment arguments and lists the matches as grouped
 * SearchResultInfo entries. The host calls search(), which runs one reused SearchTask over the
 * history. The task reports back through onChatSearchComplete(), which fills the adapter and
 * chooses between the result list, a hint in the empty view and a "user does not exist" panel.
 * That panel's bottom item opens SeaSearchActivity for the shown title. Any running task is
 * cancelled when the view is destroyed.
 */
package com.cms.activity.sea.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.sea.SeaSearchActivity;
import com.cms.activity.sea.SeaTopSearch;
import com.cms.activity.sea.adapter.SeaSearchResultAdapter;
import com.cms.activity.sea.adapter.SearchResultInfo;
import com.cms.activity.sea.request.SearchTask;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.Util;
import com.cms.xmpp.packet.model.SeaChatMessageInfo;

import java.util.ArrayList;

/**
 * 聊天--搜索 查询
 */
public class SeaSearchFragment extends SeaBaseFragment 
		implements SearchTask.OnChatSearchCompleteListener, SeaTopSearch.OnTopSearch {
	private SearchTask chatSearchTask;

	private SeaSearchResultAdapter resultAdapter;
	private PullToRefreshListView resultList;
	private ArrayList<SeaChatMessageInfo> chatHistorys;

	private View v;
	private TextView tvEmpty;
	private Context context;
	private String keyWord;
	private LinearLayout accountNotExist;
	private TextView accountExist = null;
	private View searchBottomWidget;

	/**
	 * Creates the fragment without arguments, so chatHistorys stays null unless arguments carrying
	 * "chatHistorys" are set before onCreate.
	 */
	public static SeaSearchFragment getInstance() {
		SeaSearchFragment chatSearchFragment = new SeaSearchFragment();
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
			chatHistorys = (ArrayList<SeaChatMessageInfo>) b
					.getSerializable("chatHistorys");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_sea_search_result, null);
		// Setting a click listener, even a null one, makes the root clickable, so taps on blank
		// areas stop here instead of reaching views underneath.
		v.setOnClickListener(null);
		accountNotExist = (LinearLayout) v
				.findViewById(R.id.account_not_exist);
		resultList = (PullToRefreshListView) v.findViewById(R.id.resultList);
		resultList.setMode(PullToRefreshBase.Mode.DISABLED);
		tvEmpty = (TextView) v.findViewById(R.id.tvEmpty);
		// The list shows tvEmpty whenever the adapter has no rows, so the text set in
		// onChatSearchComplete serves as the empty-result hint.
		resultList.setEmptyView(tvEmpty);
		resultAdapter = new SeaSearchResultAdapter(getActivity());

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
	public void onChatSearchComplete(ArrayList<SearchResultInfo> chatResultList) {
		resultAdapter.setKeyword(keyWord);
		resultAdapter.setList(chatResultList);

		// accountExist becomes non-null only after a not-found panel has been built, so this
		// resets that panel before deciding what the new results show.
		if (accountExist != null) {
			accountNotExist.removeAllViews();
			accountNotExist.setVisibility(View.GONE);
			resultList.setVisibility(View.VISIBLE);
		}

		if (chatResultList != null && chatResultList.size() > 0) {
			final SearchResultInfo info = chatResultList.get(0);
			// Only the first group is checked: if it has no items, the not-found panel replaces
			// the list even when later groups have items.
			if (info.getItemList().size() == 0) {
				resultList.setVisibility(View.GONE);

				accountNotExist.setVisibility(View.VISIBLE);
				LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				p.setMargins(0, 30, 0, 30);
				searchBottomWidget = View.inflate(context,
						R.layout.sea_seach_bottom_item, null);
				((TextView) searchBottomWidget
						.findViewById(R.id.search_keyword_tv))
						.setText(chatResultList.get(0).getClassciTitle());

				accountExist = new TextView(context);
				accountExist.setLayoutParams(p);
				accountExist.setGravity(Gravity.CENTER);
				accountExist.setText("该用户不存在");
				accountNotExist.addView(accountExist);
				// The bottom item shows the first group's title. Tapping it opens
				// SeaSearchActivity with that title as the "keyword" extra.
				accountNotExist.addView(searchBottomWidget);

				searchBottomWidget
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent i = new Intent(getActivity(),
										SeaSearchActivity.class);
								i.putExtra("keyword", info.getClassciTitle());
								startActivity(i);
							}
						});

			} else {
				tvEmpty.setCompoundDrawables(null, null, null, null);
				tvEmpty.setText(R.string.list_chat_search_tip);
			}
		} else {
			// setCompoundDrawables draws nothing for a drawable without bounds, so the intrinsic
			// size is applied first.
			Drawable drawable = context.getResources().getDrawable(
					R.drawable.chat_search_result);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			tvEmpty.setCompoundDrawables(drawable, null, null, null);
			tvEmpty.setText(R.string.list_searchresult_nomore);
		}
	}

	@Override
	public void search(String keyWord) {
		this.keyWord = keyWord;
		// A null or empty keyword clears the list without starting a search.
		if (Util.isNullOrEmpty(this.keyWord)) {
			resultAdapter.clear();
			resultAdapter.notifyDataSetChanged();
		} else {
			// One task is created on first use and reused for later keywords, with the current
			// history set on it before each execute.
			if (chatSearchTask == null) {
				chatSearchTask = new SearchTask(getActivity(), this);
			}
			chatSearchTask.setChatHistorys(chatHistorys);
			chatSearchTask.execute(this.keyWord);
		}
	}
}
