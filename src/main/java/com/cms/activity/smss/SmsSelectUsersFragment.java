/*
 * Shows the selectable people in a sticky-header list. onAttach runs before onCreate, so the
 * stored context is set when onCreate builds the adapter from the arguments, leaves out the
 * current user and applies any preselection. onCreateView wires the select-all checkbox, shows the
 * no-result text when onCreate found no candidate list, and attaches the adapter. search and
 * getSelectedUsers delegate to the adapter.
 */
package com.cms.activity.smss;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.adapter.PersonInfo;
import com.cms.base.widget.stickylistview.StickyListHeadersListView;
import com.cms.xmpp.XmppManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SmsSelectUsersFragment extends Fragment {

	public static final String ACTION_AT_REFRESH_USER_LIST = "com.mos.activity.fragment.ACTION_REFRESH_USERS";
	private Context context;
	private SmsSelectUserAdapter atAdapter;

	private ProgressBar loading_progressbar;

	private CheckBox checked_all_cb;
	private ArrayList<PersonInfo> atUsers;// 可以@的目标人。
	private ArrayList<PersonInfo> selectedUsers;// 可以@已经选择的。

	TextView noreuslt_tv;
	/**
	 * Current user's id from XmppManager, used to filter the candidates.
	 */
	int iUserId;
	/**
	 * Set in onCreate and read in onCreateView, which runs after it.
	 */
	boolean noresult=false;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		XmppManager xmpp = XmppManager.getInstance();
		iUserId = xmpp.getUserId();
		// 取得参数
		Bundle b = this.getArguments();
		atUsers = (ArrayList<PersonInfo>) b.getSerializable(SmsSelectUsersActivity.AT_PARAM_USERS);
		selectedUsers = (ArrayList<PersonInfo>) b.getSerializable("selectedUsers");

		// The host activity must be a FragmentActivity for this cast.
		atAdapter = new SmsSelectUserAdapter((FragmentActivity) context);
		if (atUsers != null) {
			List<PersonInfo> newList = new ArrayList<PersonInfo>();
			for (PersonInfo p : atUsers) {
				// Drops the current user from the candidates; the preselected list is not
				// filtered.
				if (p.getUserId() != iUserId){
					newList.add(p);
				}
			}
			atAdapter.setList(newList);
			noresult=false;
		}else{
			// Only a missing list counts as no result; an empty list does not.
			noresult=true;
		}
		if (selectedUsers != null && selectedUsers.size() > 0) {
			atAdapter.setSelectedUsers(selectedUsers);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		context = activity;
		super.onAttach(activity);
	}

	/**
	 * Has no effect before onCreate has built the adapter.
	 */
	public void search(String keyword) {
		if (atAdapter != null) {
			atAdapter.filter(keyword);
		}
	}

	/**
	 * Returns the adapter's live map.
	 */
	public Map<Integer, PersonInfo> getSelectedUsers() {
		return this.atAdapter.getSelectedUsers();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_sms_selectuser, container, false);
		checked_all_cb = (CheckBox) view.findViewById(R.id.checked_all_cb);
		checked_all_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Unchecking clears every selection, preselected people included.
				if (isChecked) {
					atAdapter.selectAll(true);
				} else {
					atAdapter.selectAll(false);
				}
			}
		});
		loading_progressbar = (ProgressBar) view.findViewById(R.id.loading_progressbar);
		// Without candidates the progress bar keeps its layout visibility.
		if (atUsers != null) {
			loading_progressbar.setVisibility(View.GONE);
		}
		noreuslt_tv=(TextView) view.findViewById(R.id.noreuslt_tv); 
		if(noresult){
			noreuslt_tv.setVisibility(View.VISIBLE);
		}
		
		
		StickyListHeadersListView listView = (StickyListHeadersListView) view.findViewById(R.id.at_lv);
		// Headers scroll with the rows instead of sticking.
		listView.setAreHeadersSticky(false);
		listView.setAdapter(atAdapter);
		listView.setFastScrollEnabled(false);
		return view;
	}
	private BroadcastReceiver mRefreshReceiver;
	@Override
	public void onDestroy() {
		// Any exception from unregistering is swallowed so super.onDestroy is always reached.
		try{
			getActivity().unregisterReceiver(mRefreshReceiver);
		}catch(Exception ex){
			
		}
		super.onDestroy();
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
}
