/*
 * Lists the current user's chat groups and lets the user pick one, either to return it to the
 * caller or to share content to it. Intent extras choose the mode: a plain pick returns the group
 * id and name, an external share sends text and/or files through the share tasks, and an inner
 * share sends an InnerShareInfo through InnerShareToChatTask. In share modes a tap only marks the
 * selection, and the header's last button performs the share. Each onResume that finds no load
 * running starts LoadRemoteDataTask. Its first run reads only the local store, and on completion
 * it chains a second run that queries the server before re-reading the local store.
 */
package com.cms.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.activity_share.ShareToColleagueActivity;
import com.cms.activity.activity_share.ShareToMySpaceActivity;
import com.cms.activity.utils.innershare.InnerShareToChatTask;
import com.cms.activity.utils.sharetask.ShareToColleagueFilesTask;
import com.cms.activity.utils.sharetask.ShareToColleagueTextTask;
import com.cms.adapter.ChatGroupAdapter;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.dialogfragment.DialogShare;
import com.cms.common.ThreadUtils;
import com.cms.db.model.ChatGroupInfoImpl;
import com.cms.db.provider.ChatGroupProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.ChatGroupPacket;
import com.cms.xmpp.packet.model.ChatGroupsInfo;
import com.cms.xmpp.packet.model.InnerShareInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * Receives the text-task and file-task callbacks, which report the outcome of an external share.
 */
public class ChatGroupActivity extends BaseFragmentActivity implements ChatActivity.OnSendMsgListener, ShareToColleagueFilesTask.OnSendFileMsgCompleteListener {
	private UIHeaderBarView headerBarView;
	private ChatGroupAdapter chatGroupAdapter;

	/**
	 * Current user's id, used both for the local group query and for the server request.
	 */
	private int myId;
	/**
	 * Non-null once a text share has started, so share() won't start a second one; onSendMsgFail
	 * clears it to allow a retry.
	 */
	private ShareToColleagueTextTask shareToColleagueGroupTask;
	private ShareToColleagueFilesTask shareToColleagueFilesGroupTask;

	@Override
	public void onBackPressed() {
		// In external share mode, Back reopens the colleague share screen with the original share
		// intent, so the share can continue there.
		if (getIntent().getStringExtra(ShareToColleagueActivity.FROMSHAREACTIVITY) != null) {
			Intent intent = new Intent(ChatGroupActivity.this, ShareToColleagueActivity.class);
			Intent share = getIntent().getParcelableExtra(ShareToMySpaceActivity.SHARE_INTENT);
			intent.putExtra(ShareToMySpaceActivity.SHARE_INTENT, share);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
			finish();
		} else {
			super.onBackPressed();
			overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
		}
	}

	/**
	 * True until the first LoadRemoteDataTask is constructed; that first task reads only the local
	 * cache.
	 */
	private boolean isFristLoadData = true;
	/**
	 * Set in onResume and cleared in onPostExecute, so a resume while a task is running doesn't
	 * start another.
	 */
	private boolean isLoading = false;

	@Override
	protected void onResume() {
		super.onResume();
		if (!isLoading) {
			isLoading = true;
			new LoadRemoteDataTask().executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_chat_group);
		myId = XmppManager.getInstance().getUserId();
		initView();
	}

	private void initView() {
		headerBarView = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		headerBarView.setOnButtonPrevClicklistener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getIntent().getStringExtra(ShareToColleagueActivity.FROMSHAREACTIVITY) != null) {
					Intent intent = new Intent(ChatGroupActivity.this, ShareToColleagueActivity.class);
					Intent share = getIntent().getParcelableExtra(ShareToMySpaceActivity.SHARE_INTENT);
					intent.putExtra(ShareToMySpaceActivity.SHARE_INTENT, share);
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
					finish();
				} else {
					finish();
					overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
				}

			}
		});
		chatGroupAdapter = new ChatGroupAdapter(this);
		final ListView groups_lv = (ListView) findViewById(R.id.groups_lv);
		groups_lv.setAdapter(chatGroupAdapter);
		ViewGroup noResultLayout = (ViewGroup) findViewById(R.id.noresult_ll);
		TextView tv = (TextView) findViewById(R.id.noResult_tv);
		String tvString = "您当前没有群组";
		tv.setText(tvString);
		// The empty view shows the no-groups message whenever the adapter has no rows.
		groups_lv.setEmptyView(noResultLayout);
		groups_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ChatGroupInfoImpl gInfoImpl = chatGroupAdapter.getItem(position);
				// In either share mode, a tap only records the selection in the adapter; share()
				// or innerShare() reads it later.
				if (getIntent().getStringExtra(ShareToColleagueActivity.FROMSHAREACTIVITY) != null) {
					chatGroupAdapter.selectShareItem(position);
				} else if (getIntent().getSerializableExtra("share_from_inner_colleague") != null) {
					chatGroupAdapter.selectShareItem(position);
				} else {
					// In pick mode, the chosen group's id and name go back to the caller as an OK
					// result.
					Intent intent = new Intent();
					intent.setClass(ChatGroupActivity.this, ChatMutilActivity.class);
					intent.putExtra("PARAM_CHAT_GROUP_ID", gInfoImpl.getGroupId());
					intent.putExtra("PARAM_CHAT_GROUP_NAME", gInfoImpl.getGroupName());
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
		if(getIntent().getSerializableExtra("share_from_inner_colleague")!=null){
			headerBarView.getButtonLast().setText("分享");
			headerBarView.getButtonLast().setVisibility(View.VISIBLE);
			headerBarView.getButtonLast().setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					innerShare();
				}
			});
		}
		// If both share extras are present, this listener replaces the inner-share one, so the
		// external share wins.
		if (getIntent().getStringExtra(ShareToColleagueActivity.FROMSHAREACTIVITY) != null) {
			headerBarView.getButtonLast().setText("分享");
			headerBarView.getButtonLast().setVisibility(View.VISIBLE);
			headerBarView.getButtonLast().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					share();
				}
			});
		}
	}
	public void innerShare(){
		ChatGroupInfoImpl gInfoImpl=chatGroupAdapter.getSelectShareItem();
		// Nothing is selected yet, so a toast asks the user to choose a target and no task starts.
		if (gInfoImpl == null) {
			Toast.makeText(this, "请选择要分享的目标求助", Toast.LENGTH_SHORT).show();
			return;
		}
		InnerShareInfo innerShareInfo = (InnerShareInfo) getIntent().getSerializableExtra(
				"share_from_inner_colleague");
		InnerShareToChatTask innerShareTask = new InnerShareToChatTask(this, new InnerShareToChatTask.OnInnerShareToChatCompleteListener() {
			
			@Override
			public void onInnerShareComplete(boolean result) {
				if(result){
					Toast.makeText(ChatGroupActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
					sendBroadcast(new Intent("action_finish"));
					finish();
				}else{
					Toast.makeText(ChatGroupActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Sets the group-chat module and the selected group id on the InnerShareInfo taken from
		// the intent before the task runs.
		innerShareInfo.setTarget(DialogShare.MODULEID_GROUPCHAT);
		innerShareInfo.setTargetId(gInfoImpl.getGroupId());
		innerShareTask.execute(innerShareInfo);
	}
	public void share() {
		ChatGroupInfoImpl gInfoImpl = chatGroupAdapter.getSelectShareItem();
		if (gInfoImpl == null) {
			Toast.makeText(this, "请选择要分享的目标求助", Toast.LENGTH_SHORT).show();
			return;
		}
		String shareText = getIntent().getStringExtra(ShareToColleagueActivity.SHARE_TEXT);
		// Text and files are checked separately, so an intent carrying both starts both tasks.
		if (shareText != null) {
			// The prefix is added only when a new task is created, so a retry after a failure
			// builds it from the intent's text again.
			if (shareToColleagueGroupTask == null) {
				shareText = "@@.@@Share||来自网络的分享||" + shareText;
				shareToColleagueGroupTask = new ShareToColleagueTextTask(this, this);
				shareToColleagueGroupTask.execute(shareText, 1, gInfoImpl.getGroupId(), 1);
			}
		}

		ArrayList<String> shareFiles = getIntent().getStringArrayListExtra(ShareToColleagueActivity.SHARE_FILES);
		if (shareFiles != null) {
			if (shareToColleagueFilesGroupTask == null) {
				shareToColleagueFilesGroupTask = new ShareToColleagueFilesTask(this, this);
			}
			// The file task is created once and then reused; it gets the selected group id and the
			// file list.
			shareToColleagueFilesGroupTask.execute(null, gInfoImpl.getGroupId(), shareFiles, 1);
		}

	}

	/**
	 * Loads the group list off the UI thread; the flag fixed at construction decides between a
	 * local-only pass and a server refresh.
	 */
	private class LoadRemoteDataTask extends AsyncTask<Void, Void, List<ChatGroupInfoImpl>> {
		private final boolean firstLoad;
		private CharSequence defaultTitle;

		/**
		 * Runs on the UI thread, so taking and clearing isFristLoadData here means only the first
		 * task ever built is local-only.
		 */
		public LoadRemoteDataTask() {
			firstLoad = isFristLoadData;
			if (firstLoad) {
				isFristLoadData = false;
			}
			if (headerBarView != null) {
				defaultTitle = headerBarView.getTitle();
			}
		}

		@Override
		protected void onPostExecute(List<ChatGroupInfoImpl> result) {
			// A null or empty result leaves the adapter's current list in place instead of
			// clearing it.
			if (result != null && result.size() > 0) {
				chatGroupAdapter.setList(result);
				chatGroupAdapter.notifyDataSetChanged();
			}
			// Only refresh passes put the loading title up in onPreExecute, so only they restore
			// the title saved in the constructor.
			if (!firstLoad && headerBarView != null) {
				headerBarView.setTitle(defaultTitle);
			}
			isLoading = false;
			// After showing the local cache, refresh once from the server
			if (firstLoad) {
				new LoadRemoteDataTask().executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
			}
		}

		@Override
		protected void onPreExecute() {
			if (!firstLoad && headerBarView != null) {
				headerBarView.setTitle("加载中...");
			}
		}

		@Override
		protected List<ChatGroupInfoImpl> doInBackground(Void... params) {
			List<ChatGroupInfoImpl> list;
			// The list returned always comes from the local provider; in refresh passes the server
			// call runs first, and its reply isn't read here.
			if (firstLoad) {
				list = loadChatGroupFromLocal();
			} else {
				loadChatGroupFromRemote();
				list = loadChatGroupFromLocal();
			}
			return list;
		}

		private List<ChatGroupInfoImpl> loadChatGroupFromLocal() {
			ChatGroupProviderImpl cgpi = new ChatGroupProviderImpl();
			List<ChatGroupInfoImpl> groups = cgpi.getAllGroups(myId).getList();
			return groups;
		}

		private void loadChatGroupFromRemote() {
			XmppManager xmppManager = XmppManager.getInstance();
			xmppManager.xmppPreExecute(new XmppManager.XmppParams());
			// Without an authenticated, connected session, no request is sent, and the caller
			// still returns the local list.
			if (!xmppManager.isAuthenticated() || !xmppManager.isConnected()) {
				return;
			}
			XMPPConnection conn = xmppManager.getConnection();

			ChatGroupPacket requestInfoPacket = new ChatGroupPacket();
			requestInfoPacket.setType(IQ.IqType.GET);

			// The collector is created before sending and filters on the request's packet id, so
			// the reply can't arrive unseen.
			PacketCollector collector = conn.createPacketCollector(new PacketIDFilter(requestInfoPacket.getPacketID()));

			ChatGroupsInfo chatGroupsInfo = new ChatGroupsInfo();
			chatGroupsInfo.setUserId(myId);

			requestInfoPacket.addItem(chatGroupsInfo);

			try {
				conn.sendPacket(requestInfoPacket);

				// Blocks for up to Smack's reply timeout and discards the reply; send or wait
				// errors are only printed.
				collector.nextResult(SmackConfiguration.getPacketReplyTimeout());

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Cancelling removes the collector from the connection whether the wait succeeded,
				// failed or timed out.
				if (collector != null) {
					collector.cancel();
				}
			}
		}
	}

	@Override
	public void onSendMsgSuccess() {
		Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show();
		finish();
	}

	@Override
	public void onSendMsgFail() {
		// Clearing the task lets the next Share tap start a fresh text share.
		shareToColleagueGroupTask = null;
		Toast.makeText(this, "分享失败,请重试", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onSendFileMsgSuccess() {
		Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show();
		finish();
	}

	@Override
	public void onSendFileMsgFail() {
		// Unlike the text failure, this keeps the file task, and the next share() reuses it.
		Toast.makeText(this, "分享失败,请重试", Toast.LENGTH_SHORT).show();

	}
}
