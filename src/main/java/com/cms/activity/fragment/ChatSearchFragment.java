/*
 * Shows chat search results in a list with pull-to-refresh turned off. searchKeyWord starts a
 * ChatSearchTask, which is created once per fragment and then reused, and it remembers the
 * keyword. When the task calls back, the adapter receives that keyword and the result list. The
 * empty view's text and icon are then switched according to whether anything was found. Destroying
 * the view calls the task's cancleTask.
 */
package com.cms.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.utils.chattask.ChatSearchTask;
import com.cms.adapter.ChatSearchResultAdapter;
import com.cms.adapter.ChatSearchResultInfo;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;

public class ChatSearchFragment extends Fragment implements
		ChatSearchTask.OnChatSearchCompleteListener {

	private PullToRefreshListView resultList;

	private ChatSearchTask chatSearchTask;

	private ChatSearchResultAdapter resultAdapter;

	private Context context;

	private String keyWord;

	private TextView tvEmpty;

	public static ChatSearchFragment getInstance() {
		ChatSearchFragment chatSearchFragment = new ChatSearchFragment();
		return chatSearchFragment;
	}

	@Override
	public void onAttach(Activity activity) {
		// Kept so onChatSearchComplete can load resources.
		context = activity;
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_chatsearch_resutl, null);
		resultList = (PullToRefreshListView) v.findViewById(R.id.resultList);
		resultList.setMode(PullToRefreshBase.Mode.DISABLED);
		tvEmpty = (TextView) v.findViewById(R.id.tvEmpty);
		// The list shows this view when the adapter has no rows.
		resultList.setEmptyView(tvEmpty);
		resultAdapter = new ChatSearchResultAdapter(getActivity());
		resultList.setAdapter(resultAdapter);
		return v;
	}

	public void searchKeyWord(String keyWord) {
		if (chatSearchTask == null) {
			chatSearchTask = new ChatSearchTask(getActivity(), this);
		}
		// Stored so the completion callback hands the adapter the keyword of the latest search.
		this.keyWord = keyWord;
		chatSearchTask.execute(keyWord);
	}

	@Override
	public void onDestroyView() {
		if (chatSearchTask != null) {
			chatSearchTask.cancleTask();
		}
		super.onDestroyView();
	}

	@Override
	public void onChatSearchComplete(ArrayList<ChatSearchResultInfo> chatResultList) {
		resultAdapter.setKeyword(keyWord);
		resultAdapter.setList(chatResultList);
		// A null or empty list counts as no results, and the empty view then gets the icon and the
		// no-more text. Otherwise the empty view is reset to the tip text with no icon.
		if (chatResultList != null && chatResultList.size()>0) {
			tvEmpty.setCompoundDrawables(null, null, null, null);
			tvEmpty.setText(R.string.list_chat_search_tip);
		} else {
			Drawable drawable = context.getResources().getDrawable(
					R.drawable.chat_search_result);
			// setCompoundDrawables draws nothing unless the drawable has bounds, so its intrinsic
			// size is set first.
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight()); 
			tvEmpty.setCompoundDrawables(drawable, null, null, null);
			tvEmpty.setText(R.string.list_searchresult_nomore);
		}
	}
}
