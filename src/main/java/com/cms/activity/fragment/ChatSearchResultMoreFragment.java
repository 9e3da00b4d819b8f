/*
 * Lists one category of chat search results and opens the matching screen when a row is tapped.
 * getInstance passes the result list and keyword both directly and through fragment arguments.
 * onCreate reads them back from the arguments before onCreateView hands them to the adapter. A tap
 * dispatches on the row's tag: a contact opens a one-to-one chat and a group opens a group chat. A
 * history entry either opens another result screen with its detail list or falls back to one of
 * the two chats.
 */
package com.cms.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.cms.activity.ChatActivity;
import com.cms.activity.ChatMutilActivity;
import com.cms.activity.ChatSearchResultMoreActivity;
import com.cms.activity.R;
import com.cms.adapter.ChatSearchResultInfo.ChatResultItemInfo;
import com.cms.adapter.ChatSearchResultInfo.ChatSearchTag;
import com.cms.adapter.ChatSearchResultMoreAdapter;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.xmpp.XmppManager;

import java.util.ArrayList;

public class ChatSearchResultMoreFragment extends Fragment {

	private PullToRefreshListView resultList;

	private ChatSearchResultMoreAdapter adapter;

	private String keyword;

	private ArrayList<ChatResultItemInfo> infoList;

	private static final String ARG_INFO_LIST = "infoList";

	private static final String ARG_KEYWORD = "keyword";

	/**
	 * The list and keyword are also kept in fragment arguments, so a fragment recreated
	 * by the system restores both.
	 */
	public static ChatSearchResultMoreFragment getInstance(
			ArrayList<ChatResultItemInfo> infoList, String keyword) {
		ChatSearchResultMoreFragment chatSearchMoreFragment = new ChatSearchResultMoreFragment();
		chatSearchMoreFragment.infoList = infoList;
		chatSearchMoreFragment.keyword = keyword;
		Bundle args = new Bundle();
		args.putSerializable(ARG_INFO_LIST, infoList);
		args.putString(ARG_KEYWORD, keyword);
		chatSearchMoreFragment.setArguments(args);
		return chatSearchMoreFragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			// Runs before onCreateView, so whenever arguments exist, initView sees the values read
			// from them.
			infoList = (ArrayList<ChatResultItemInfo>) args.getSerializable(ARG_INFO_LIST);
			keyword = args.getString(ARG_KEYWORD);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_chatsearch_resutl_more,
				null);
		initView(v);
		initEvent();
		return v;
	}

	private void initView(View v) {
		resultList = (PullToRefreshListView) v.findViewById(R.id.resultList);
		resultList.setMode(PullToRefreshBase.Mode.DISABLED);
		adapter = new ChatSearchResultMoreAdapter(getActivity());
		resultList.setEmptyView(v.findViewById(R.id.tvEmpty));
		adapter.setKeyword(keyword);
		adapter.setList(infoList);
		resultList.setAdapter(adapter);
	}

	private void initEvent() {
		resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position is shifted down by one before reading the adapter, so list position
				// 1 maps to adapter item 0.
				ChatResultItemInfo infoTemp = adapter
						.getItem(position - 1);
				// Rows with any other tag do nothing when tapped.
				if (infoTemp.getTag() == ChatSearchTag.TAG_Contact) {
					startChatActivity(infoTemp);
				} else if (infoTemp.getTag() == ChatSearchTag.Tag_Group) {
					startMutilChatActivity(infoTemp);
				} else if (infoTemp.getTag() == ChatSearchTag.Tag_History) {
					startHistoryChat(infoTemp);
				}
			}
		});
	}

	private void startChatActivity(ChatResultItemInfo info) {
		// Does nothing when the row's id equals the current user's id, so no chat with oneself is
		// opened.
		if (info.getId() != XmppManager.getInstance().getUserId()) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// Passes the other user's id, the current user's id and the matched message id under
			// these keys.
			bundle.putInt("RECEIVER_USERID", info.getId());
			bundle.putInt("USERID", XmppManager.getInstance().getUserId());
			bundle.putInt("msgid", info.getMsgId());
			intent.putExtras(bundle);
			intent.setClass(getActivity(), ChatActivity.class);
			getActivity().startActivity(intent);
			getActivity().overridePendingTransition(R.anim.in_from_right,
					R.anim.out_of_left_half);
		}
	}

	private void startMutilChatActivity(ChatResultItemInfo info) {
		Intent intent = new Intent(getActivity(), ChatMutilActivity.class);
		// The row's id is passed as the group id, together with its title as the group name and
		// the matched message id.
		intent.putExtra("PARAM_CHAT_GROUP_ID", info.getId());
		intent.putExtra("PARAM_CHAT_GROUP_NAME", info
				.getTitle().toString());
		intent.putExtra("group_msg_id", info.getMsgId());
		getActivity().startActivity(intent);
		getActivity().overridePendingTransition(R.anim.in_from_right,
				R.anim.out_of_left_half);
	}

	private void startHistoryChat(ChatResultItemInfo info) {
		// A non-empty detail list opens a further result screen with the tag, the details and the
		// current keyword. Otherwise a group id of 0 opens a one-to-one chat, and any other group
		// id opens a group chat.
		if (info.getDetailInfoListSize() != 0) {
			Intent intent = new Intent(getActivity(),
					ChatSearchResultMoreActivity.class);
			intent.putExtra(ChatSearchResultMoreActivity.SEARCH_TAG,
					info.getTag());
			intent.putExtra(ChatSearchResultMoreActivity.SEARCH_RESULT,
					info.getDetailInfoList());
			intent.putExtra(ChatSearchResultMoreActivity.SEARCH_KEY, keyword);
			getActivity().startActivity(intent);
		} else {
			if (info.getGroupId() == 0)
				startChatActivity(info);
			else
				startMutilChatActivity(info);
		}
	}
}
