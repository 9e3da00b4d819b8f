/*
 * Lists the user's chat groups loaded by a ChatLoadGroupsTask. A tap either opens the group's chat
 * or, when the arguments carry a share source, marks the group as the share target, which the host
 * reads back through getShareGroupInfoImpl. The adapter is created in onCreate, attached in
 * onCreateView and filled by loadRemoteData. onViewCreated calls loadRemoteData once, and it runs
 * again whenever a quiet-group broadcast arrives. A rename broadcast patches names in place
 * without a reload, and onDestroyView cancels the latest request.
 */
package com.cms.activity.sea.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.activity_share.ShareBaseActivity;
import com.cms.activity.sea.SeaChatMutilActivity;
import com.cms.activity.sea.adapter.SeaGroupsAdapter;
import com.cms.activity.sea.msgcenter.MsgReceiver;
import com.cms.activity.sea.request.BaseSeaAsyncTask;
import com.cms.activity.sea.request.ChatLoadGroupsTask;
import com.cms.db.model.SeaChatMessageGroupInfoImpl;

import java.util.ArrayList;
import java.util.List;

public class SeaGroupsFragment extends SeaBaseFragment {
	private ListView listView;
	private SeaGroupsAdapter seaGroupsAdapter;
	private ChatLoadGroupsTask chatLoadGroupsTask;
	private boolean isLoading;
	private Context context;
	/**
	 * Non-null only when the arguments include SHARE_FROM; a non-null value switches item taps to
	 * share selection.
	 */
	private String shareFrom;
	private TextView listNull;
	private ProgressBar  progress_bar_pb;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before any view exists, using the context stored in onAttach.
		seaGroupsAdapter = new SeaGroupsAdapter(context);
		Bundle args=getArguments();
		// getArguments() must be non-null here. A bundle without the key gives null, which selects
		// normal chat mode.
		shareFrom=args.getString(ShareBaseActivity.SHARE_FROM);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_sea_groups, null);
		listView = (ListView) view.findViewById(R.id.groups_lv);
		listNull = (TextView) view.findViewById(R.id.list_null);
		progress_bar_pb = (ProgressBar) view.findViewById(R.id.progress_bar_pb);
		listView.setAdapter(seaGroupsAdapter);
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		context = activity;
		super.onAttach(activity);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		List<String> actions = new ArrayList<String>();
		actions.add("com.cms.sea.ACTION_REFRESH_CHATGROUPLIST");
		actions.add("com.cms.sea.ACTION_REFRESH_QUIET_GROUP");
		new MsgReceiver(context, new MsgReceiver.OnMsgReceivedListener() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// A rename updates every loaded group whose messagegroupid matches the broadcast
				// group, then redraws the list; nothing is fetched.
				if (action.equals("com.cms.sea.ACTION_REFRESH_CHATGROUPLIST")) {
					SeaChatMessageGroupInfoImpl info = (SeaChatMessageGroupInfoImpl) intent
							.getSerializableExtra("extraData");
					List<SeaChatMessageGroupInfoImpl> list = seaGroupsAdapter.getList();
					if (list != null) {
						for (SeaChatMessageGroupInfoImpl mi : list) {
							if (mi.messagegroupid == info.messagegroupid) {
								mi.messagegroupname = info.messagegroupname;
							}
						}
						seaGroupsAdapter.notifyDataSetChanged();
					}
				} else if (action.equals("com.cms.sea.ACTION_REFRESH_QUIET_GROUP")) {
					// 重新加载一遍
					loadRemoteData();
				}
			}
		}).regist(actions);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SeaChatMessageGroupInfoImpl info = seaGroupsAdapter.getItem(position);
				// In share mode the tapped position is recorded in the adapter instead of opening
				// the chat.
				if(shareFrom !=null){
					seaGroupsAdapter.selectShareItem(position);
				}else {
					Intent intent = new Intent(context,SeaChatMutilActivity.class);
					intent.putExtra("messageGroupInfoImpl", info);
					startActivity(intent);
				}
			}
		});
		loadRemoteData();
	}
	public SeaChatMessageGroupInfoImpl getShareGroupInfoImpl(){
		return seaGroupsAdapter.getSelectShareItem();
	}
	@Override
	public void onDestroyView() {
		// Each call to loadRemoteData overwrites this field, so only the most recent request is
		// cancelled here.
		if (chatLoadGroupsTask != null) {
			chatLoadGroupsTask.cancel();
		}
		super.onDestroyView();
	}

	private void loadRemoteData() {
		chatLoadGroupsTask = new ChatLoadGroupsTask(
				context,
				new BaseSeaAsyncTask.OnRequestEvent<List<SeaChatMessageGroupInfoImpl>>() {

					@Override
					public void onSuccess(
							List<SeaChatMessageGroupInfoImpl> list) {
						// A null list leaves the previous items and visibility unchanged. An empty
						// list hides the ListView and shows the empty-text view instead.
						if (list != null) {
							if(list.size() == 0){
								listView.setVisibility(View.GONE);
								listNull.setVisibility(View.VISIBLE);
							}else{
								listNull.setVisibility(View.GONE);
								listView.setVisibility(View.VISIBLE);
							}
							// Every successful load replaces the whole adapter contents rather
							// than merging into them.
							seaGroupsAdapter.clear();
							seaGroupsAdapter.addAll(list);
							seaGroupsAdapter.notifyDataSetChanged();
						}
					}
					@Override
					public void onFinish() {
						isLoading = false;
						// The spinner is hidden once the first request ends, and later reloads do
						// not show it again.
						progress_bar_pb.setVisibility(View.GONE);
					}
				});
		chatLoadGroupsTask.request();

	}
}
