/*
 * Lists the user's friends and forwards a local file, whose path arrives in the "localpath" extra,
 * to the friend the user taps. initEvent starts a phone-book request that fills the adapter.
 * Tapping a friend row builds an attachment message and passes it to the file-upload task. When
 * the upload reports "uploadOk", sendAttMessage sends the uploaded file as a chat message to that
 * friend, and the screen closes on success. A single progress dialog, kept in a field, covers both
 * the upload and the send.
 */
package com.cms.activity.sea;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.cms.activity.FileListActivity;
import com.cms.activity.R;
import com.cms.activity.sea.adapter.SeaSelectSigleFriendsAdapter;
import com.cms.activity.sea.request.BaseSeaAsyncTask;
import com.cms.activity.sea.request.ChatFileUploadTask;
import com.cms.activity.sea.request.ChatSendMessageTask;
import com.cms.activity.sea.request.LoadSelectFriendPhoneBookTask;
import com.cms.attachment.Attachment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.PullToRefreshStickyListView;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.db.model.SeaChatMessageInfoImpl;
import com.cms.db.model.SeaFirendInfoImpl;

import java.util.ArrayList;
import java.util.List;

public class SeaSelectSigleFriendActivity extends BaseFragmentActivity {
	
	private UIHeaderBarView mHeader;
	private ProgressBar progress_bar_pb;
	// ListView相关
	private boolean isLoading;
	private PullToRefreshStickyListView listView;

	private SeaSelectSigleFriendsAdapter seaPhoneBookAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View rootView = View.inflate(this,R.layout.activity_sea_select_friend_user, null);
		setContentView(rootView);
		// Read before initEvent, so the path is set before any row can be tapped.
		localpath = getIntent().getStringExtra("localpath");
		intView();
		initEvent();
	}

	// 发送消息
	private ChatSendMessageTask chatSendMessageTask;
	private CProgressDialog dialog;
	private String localpath;
	private void intView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		progress_bar_pb = (ProgressBar)findViewById(R.id.progress_bar_pb);
		listView = (PullToRefreshStickyListView) findViewById(R.id.listview_colleague_result);
		// Pull-to-refresh is disabled and headers do not stick, so the list shows only what
		// loadRemoteData puts into it.
		listView.setShowIndexScroller(false);
		listView.getRefreshableView().setAreHeadersSticky(false);
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		seaPhoneBookAdapter = new SeaSelectSigleFriendsAdapter(this);
		listView.setAdapter(seaPhoneBookAdapter);
	}

	
	
	
	private void initEvent() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
			@Override
			public void onButtonPrevClick(View view) {
				SeaSelectSigleFriendActivity.this.finish();
			}

			@Override
			public void onButtonNextClick(View view) {
			}

			@Override
			public void onButtonLastClick(View view) {
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The click position is one higher than the adapter index, so position 1 maps to
				// item 0; the shifted index is also stored on the item.
				SeaFirendInfoImpl info = seaPhoneBookAdapter.getItem(position -1);
				info.itemPosition = position -1;
				// Only entries with viewType 2 start a forward; taps on any other row type do
				// nothing.
				if (info.viewType == 2) {// 点击列表项
					dialog = new CProgressDialog(SeaSelectSigleFriendActivity.this);
					dialog.setMsg("正在转发...");
					dialog.show();
					// The attachment's file type comes from the suffix of the local path, and the
					// message is addressed to the tapped friend's user id.
					String fileext = FileListActivity.getSuffix(localpath);
					Attachment att = Attachment.getInstance();
					List<SeaChatMessageInfoImpl> infos = new ArrayList<SeaChatMessageInfoImpl>();
					att.fileType = att.parseFileType(fileext);
					att.localPath = localpath;
					ChatMessageBuilder chatMessageBuilder = new ChatMessageBuilder(SeaSelectSigleFriendActivity.this,null);
					SeaChatMessageInfoImpl iinfo = chatMessageBuilder.buildAttMsg(att, info.getFrienduserid(), null);
					infos.add(iinfo);
					// chatFileUploadTask is assigned further down in initEvent, which still runs
					// before any tap can be delivered.
					chatFileUploadTask.uploadFiles(infos);
				}
			}
		});

		chatFileUploadTask = new ChatFileUploadTask(this,
				new ChatFileUploadTask.OnUploadFinishListener() {
					@Override
					public void onProgress(int msgId, String tip) {
					}
					@Override
					public void onFinish(SeaChatMessageInfoImpl msgInfo,String tip) {
						// Any tip other than "uploadOk" ends the forward by dismissing the dialog,
						// and no message is shown.
						if (tip.equals("uploadOk")) {
							sendAttMessage(msgInfo);
						} else {
							dialog.dismiss();
						}
					}
				});
		loadRemoteData();
	}
	
	/**
	 * Sends the uploaded file message to its receiver. The packet id comes from the send task and
	 * is written onto the message before the request, and the group flag is set to 0.
	 */
	private void sendAttMessage(SeaChatMessageInfoImpl msgInfo) {
		chatSendMessageTask = new ChatSendMessageTask(this,SeaChatMessageInfoImpl.MSGTYPE.TYPE_FILE,
				new BaseSeaAsyncTask.OnRequestEvent<SeaChatMessageInfoImpl>() {
					@Override
					public void onSuccess(SeaChatMessageInfoImpl result) {
						dialog.dismiss();
						Toast.makeText(SeaSelectSigleFriendActivity.this, "转发成功!",Toast.LENGTH_LONG).show();
						SeaSelectSigleFriendActivity.this.finish();
					}
					@Override
					public void onFail(int errorCode, String errorMsg) {
						dialog.dismiss();
						Toast.makeText(SeaSelectSigleFriendActivity.this,errorMsg, Toast.LENGTH_LONG).show();
					}
				});
		String packetid = chatSendMessageTask.getChatPacketId();
		msgInfo.packetid = packetid;
		chatSendMessageTask.setOriginId(msgInfo.originid);
		chatSendMessageTask.setReceiverUserId(msgInfo.receiveuserid);
		chatSendMessageTask.setIsgroupmsg(0);
		chatSendMessageTask.request();
	}

	   private LoadSelectFriendPhoneBookTask phoneBookTask;
	    
		// 加载服务器上最新通讯录
		private void loadRemoteData() {
			phoneBookTask = new LoadSelectFriendPhoneBookTask(
					new BaseSeaAsyncTask.OnRequestEvent<List<SeaFirendInfoImpl>>() {
						@Override
						public void onSuccess(List<SeaFirendInfoImpl> result) {
							// A null result leaves the current list as it is; any other result
							// replaces the list's contents.
							if (result != null) {
								seaPhoneBookAdapter.clear();
								seaPhoneBookAdapter.addAll(result);
								seaPhoneBookAdapter.notifyDataSetChanged();
							}
						}

						@Override
						public void onFinish() {
							isLoading = false;
							progress_bar_pb.setVisibility(View.GONE);
							listView.onRefreshComplete();
						}
					});
			phoneBookTask.request();
		}
		
		@Override
		public void onDestroy() {
			// Only the phone-book request is cancelled here.
			if(phoneBookTask != null) {
				phoneBookTask.cancel(); 
			}
			super.onDestroy();
		}
		
		/**
		 * 文件上传任务
		 */
		private ChatFileUploadTask chatFileUploadTask;
		
	
}
