/*
 * Shows a fixed list of search results for one keyword and opens the matching screen when a row is
 * tapped. getInstance stores the list and keyword in fields and in the arguments, and onCreate
 * reloads both from the arguments before onCreateView hands them to the adapter. A tap is routed
 * by the item's tag: contacts open a one-to-one chat, groups open a group chat, and history hits
 * either open the chat directly or, when they carry detail entries, open another results screen
 * with those details and the same keyword.
 */
package com.cms.activity.sea.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.cms.activity.ChatSearchResultMoreActivity;
import com.cms.activity.R;
import com.cms.activity.sea.SeaChatActivity;
import com.cms.activity.sea.SeaChatMutilActivity;
import com.cms.activity.sea.SeaSearchResultMoreActivity;
import com.cms.activity.sea.adapter.SeaSearchResultMoreAdapter;
import com.cms.activity.sea.adapter.SearchResultInfo;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.db.model.SeaChatMessageGroupInfoImpl;
import com.cms.db.model.SeaFirendInfoImpl;
import com.cms.xmpp.XmppManager;

import java.util.ArrayList;

public class SeaSearchResultMoreFragment extends Fragment {

	private PullToRefreshListView resultList;
	private SeaSearchResultMoreAdapter adapter;
	private ArrayList<SearchResultInfo.SearchResultItemInfo> infoList;
	private String keyword;

	private static final String ARG_INFO_LIST = "infoList";

	private static final String ARG_KEYWORD = "keyword";

	public SeaSearchResultMoreFragment() {
	}

	/**
	 * The list and keyword are also kept in fragment arguments, so a fragment recreated by the
	 * system restores both.
	 */
	public static SeaSearchResultMoreFragment getInstance(
			ArrayList<SearchResultInfo.SearchResultItemInfo> infoList,
			String keyword) {
		SeaSearchResultMoreFragment chatSearchMoreFragment = new SeaSearchResultMoreFragment();
		chatSearchMoreFragment.infoList = infoList;
		chatSearchMoreFragment.keyword = keyword;
		Bundle args = new Bundle();
		// The list goes into the Bundle as a Serializable, so its items must be serializable for
		// the arguments to be saved.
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
		// Arguments are null only when the public constructor is used without getInstance, and
		// then both fields stay null.
		Bundle args = getArguments();
		if (args != null) {
			infoList = (ArrayList<SearchResultInfo.SearchResultItemInfo>) args.getSerializable(ARG_INFO_LIST);
			keyword = args.getString(ARG_KEYWORD);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_seasearch_result_more, null);
		initView(v);
		initEvent();
		return v;
	}

	private void initView(View v) {
		resultList = (PullToRefreshListView) v.findViewById(R.id.resultList);

		// Pull-to-refresh is turned off because this list is fixed and is never reloaded.
		resultList.setMode(PullToRefreshBase.Mode.DISABLED);

		adapter = new SeaSearchResultMoreAdapter(getActivity());

		// The empty view takes the list's place whenever the adapter reports no rows.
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
				// Positions from the pull-to-refresh list run one ahead of adapter indexes, so one
				// is subtracted before the lookup.
				SearchResultInfo.SearchResultItemInfo infoTemp = adapter
						.getItem(position - 1);
				// The three tag checks are separate ifs, but an item has only one tag, so at most
				// one branch runs; any other tag does nothing.
				if (infoTemp.getTag() == SearchResultInfo.ChatSearchTag.TAG_Contact) {
					startChatActivity(infoTemp);
				}
				if (infoTemp.getTag() == SearchResultInfo.ChatSearchTag.Tag_Group) {
					startMutilChatActivity(infoTemp);
				}
				if (infoTemp.getTag() == SearchResultInfo.ChatSearchTag.Tag_History) {
					startHistoryChat(infoTemp);
				}
			}
		});
	}

	private void startChatActivity(SearchResultInfo.SearchResultItemInfo info) {
		// A hit whose id equals the logged-in user's id is ignored, so tapping your own entry
		// opens no chat.
		if (info.getId() != XmppManager.getInstance().getUserId()) {
			SeaFirendInfoImpl seaFirendInfoImpl = new SeaFirendInfoImpl();
			seaFirendInfoImpl.setAvatar(info.getHead());
			// Only id, avatar and title are known here, so the title fills both the username and
			// the real name.
			seaFirendInfoImpl.setFrienduserid(info.id);
			seaFirendInfoImpl.setFriendusername(info.getTitle());
			seaFirendInfoImpl.setFriendrealname(info.getTitle());
			Intent intent = new Intent(getActivity(), SeaChatActivity.class);
			intent.putExtra("seaFirendInfoImpl", seaFirendInfoImpl);
			// The hit's message id is passed under msgId to the chat screen, as it is for group
			// chats below.
			intent.putExtra("msgId", info.getMsgId());
			getActivity().startActivity(intent);
			getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
		}
	}

	private void startMutilChatActivity(SearchResultInfo.SearchResultItemInfo info) {
		SeaChatMessageGroupInfoImpl ginfo = new SeaChatMessageGroupInfoImpl();
		// The group chat screen gets a group object built from just the hit's title and id.
		ginfo.messagegroupname = info.title.toString();
		ginfo.messagegroupid = info.id;
		Intent intent = new Intent(getActivity(), SeaChatMutilActivity.class);
		intent.putExtra("messageGroupInfoImpl", ginfo);
		intent.putExtra("msgId", info.getMsgId());
		getActivity().startActivity(intent);
		getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
	}

	private void startHistoryChat(SearchResultInfo.SearchResultItemInfo info) {
		// A group id of 0 marks a one-to-one history hit, and any other value marks a group, e.g.
		// 0 goes to startChatActivity and 57 to startMutilChatActivity when there are no details.
		if (info.getGroupId() == 0) {
			if (info.getDetailInfoList() == null
					|| info.getDetailInfoList().size() == 0) {
				startChatActivity(info);
			} else {
				// A hit with detail entries opens another results screen for those entries, using
				// the extra key constants defined on ChatSearchResultMoreActivity.
				Intent intent = new Intent(getActivity(),
						SeaSearchResultMoreActivity.class);
				intent.putExtra(ChatSearchResultMoreActivity.SEARCH_TAG,
						info.getTag());
				intent.putExtra(ChatSearchResultMoreActivity.SEARCH_RESULT,
						info.getDetailInfoList());
				intent.putExtra(ChatSearchResultMoreActivity.SEARCH_KEY,
						keyword);
				startActivity(intent);
			}
		} else {
			if (info.getDetailInfoList() == null
					|| info.getDetailInfoList().size() == 0) {
				startMutilChatActivity(info);
			} else {
				// Same as the one-to-one branch: the group hit's details are shown on a nested
				// results screen under the same keyword.
				Intent intent = new Intent(getActivity(),
						SeaSearchResultMoreActivity.class);
				intent.putExtra(ChatSearchResultMoreActivity.SEARCH_TAG,
						info.getTag());
				intent.putExtra(ChatSearchResultMoreActivity.SEARCH_RESULT,
						info.getDetailInfoList());
				intent.putExtra(ChatSearchResultMoreActivity.SEARCH_KEY,
						keyword);
				startActivity(intent);
			}
		}
	}

}
