/*
 * Lists the users who can be @-mentioned, taken first from the "AT_PARAM_USERS" argument and later
 * from ACTION_AT_REFRESH_USER_LIST broadcasts. search filters the adapter by keyword, and a tap
 * passes the chosen user to the host AtActivity. onAttach stores the host before onCreate builds
 * the adapter with it. The receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.cms.activity.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.cms.activity.AtActivity;
import com.cms.activity.R;
import com.cms.adapter.AtAdapter;
import com.cms.adapter.AtUsers;
import com.cms.base.widget.stickylistview.StickyListHeadersListView;
import com.cms.xmpp.XmppManager;

import java.util.ArrayList;

public class AtFragment extends Fragment {
	private Context context;
	private BroadcastReceiver mRefreshReceiver;
	private ArrayList<AtActivity.AtUser> atUsers;
	private AtUsers.Modules allowAtModule;
	private ProgressBar loading_progressbar;
	private AtAdapter atAdapter;
	/**
	 * Logged-in user's id, used to block selecting oneself.
	 */
	int iUserId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getArguments();
		atUsers = (ArrayList<AtActivity.AtUser>) b.getSerializable("AT_PARAM_USERS");
		allowAtModule = (AtUsers.Modules) b.getSerializable("allowAtModule");
		atAdapter = new AtAdapter((FragmentActivity) context);
		if (atUsers != null) {
			atAdapter.setList(atUsers);
		}
		mRefreshReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Assumes the view already exists; a broadcast with a missing or empty list hides
				// the spinner but keeps the current list.
				loading_progressbar.setVisibility(View.GONE);

				atUsers = (ArrayList<AtActivity.AtUser>) intent.getSerializableExtra("AT_PARAM_USERS");
				if (atUsers != null && atUsers.size() > 0) {
					atAdapter.setList(atUsers);
					atAdapter.notifyDataSetChanged();
				}
			}
		};
		getActivity().registerReceiver(mRefreshReceiver, new IntentFilter(ACTION_AT_REFRESH_USER_LIST));
		XmppManager xmpp = XmppManager.getInstance();
		iUserId = xmpp.getUserId();
	}

	@Override
	public void onAttach(Activity activity) {
		this.context = activity;
		super.onAttach(activity);
	}

	public void search(String keyword) {
		if (atAdapter != null) {
			atAdapter.filter(keyword);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_at, container, false);
		loading_progressbar = (ProgressBar) view.findViewById(R.id.loading_progressbar);
		// The spinner stays visible when no users came in the arguments, until a refresh broadcast
		// arrives.
		if (atUsers != null) {
			loading_progressbar.setVisibility(View.GONE);
		}
		StickyListHeadersListView listView = (StickyListHeadersListView) view.findViewById(R.id.at_lv);
		listView.setAreHeadersSticky(false);
		listView.setAdapter(atAdapter);
		listView.setFastScrollEnabled(false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AtActivity.AtUser u = atAdapter.getItem(position);
				// Selecting the logged-in user only shows a "cannot @ yourself" toast.
				if (u.userId == iUserId) {
					Toast.makeText(getActivity(), "不能@自己!", Toast.LENGTH_SHORT).show();
					return;
				}
				((AtActivity) context).onSelected(u);
			}
		});
		return view;
	}

	@Override
	public void onDestroy() {
		try {
			// Exceptions from unregistering, for example if the receiver is not registered, are
			// swallowed so destruction continues.
			getActivity().unregisterReceiver(mRefreshReceiver);
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Action the refresh receiver listens for; the sender puts the new list under
	 * "AT_PARAM_USERS".
	 */
	public static final String ACTION_AT_REFRESH_USER_LIST = "com.mos.activity.fragment.ACTION_REFRESH_USERS";

	public interface OnSelectedListener {
		void onSelected(AtActivity.AtUser user);
	}
}
