/*
 * Shows a one-to-one chat with a single friend in a pull-to-refresh list, loading pages of history
 * through ChatLoadMessageTask and merging live messages that arrive by broadcast. onCreate reads
 * the friend and an optional target message id from the arguments and wires the download and audio
 * playback callbacks. onViewCreated builds the adapter, registers the pull, file-click and receive
 * listeners, then starts the first load. The isLoading flag keeps loads from overlapping: it is
 * set before each loadMessages call and cleared in the task's onFinish. The hosting activity must
 * be a SeaChatActivity, and it drives sending through addMessage, setChatPacketId and
 * getMaxMessageInfoImpl.
 */
package com.cms.activity.sea.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.cms.activity.PlayVideoActivity;
import com.cms.activity.R;
import com.cms.activity.sea.ChatMessageBuilder;
import com.cms.activity.sea.SeaChatActivity;
import com.cms.activity.sea.adapter.SeaChatAdapter;
import com.cms.activity.sea.msgcenter.ChatModel;
import com.cms.activity.sea.msgcenter.MsgReceiver;
import com.cms.activity.sea.request.BaseSeaAsyncTask;
import com.cms.activity.sea.request.ChatFileDownloadTask;
import com.cms.activity.sea.request.ChatLoadMessageTask;
import com.cms.activity.sea.request.ChatReadMsgCache;
import com.cms.attachment.Attachment;
import com.cms.base.BaseApplication;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.AsyncMediaPlayer;
import com.cms.common.FileUtil;
import com.cms.db.model.SeaChatMessageInfoImpl;
import com.cms.db.model.SeaFirendInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.xmpp.XmppManager;

import java.util.HashMap;
import java.util.List;

public class SeaChatFragment extends SeaBaseFragment {

	private PullToRefreshListView listView;

	private Context context;

	private SeaFirendInfoImpl seaFirendInfoImpl;

	private SeaChatAdapter seaChatAdapter;

	/**
	 * Id of the logged-in user, compared with sender and receiver ids to tell this user's messages
	 * from the friend's.
	 */
	private int iUserId;

	private ChatLoadMessageTask chatLoadMessageTask;

	private ChatFileDownloadTask chatFileDownloadTask;

	private ChatReadMsgCache chatReadMsgCache;

	private boolean isLoading;

	// 发送的消息要有回执 回执回来后才生效
	private boolean isCanRefresh;

	/**
	 * Message to jump to, taken from the arguments; a value above 0 also enables pulling up. Every
	 * pull resets it to 0, so later pages load relative to the list's edges instead.
	 */
	private int queryMsgId;

	/**
	 * True until the first load finishes; passed to each load task.
	 */
	private boolean isFirstLoadData;

	private AsyncMediaPlayer mediaPlay;

	private ProgressBar progress_bar_pb;
	/**
	 * 上一次播放的位置
	 */
	private int lastClickedPosition = -1;

	/**
	 * Packet id of the message being sent; a broadcast carrying this id is the echo of this user's
	 * own message rather than a new one.
	 */
	private String chatPacketId;

	private ChatMessageBuilder chatMessageBuilder;

	/**
	 * "down" loads messages before the first shown item and "up" loads after the last; it also
	 * decides where the list scrolls after a load.
	 */
	private String pullType = "down";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isFirstLoadData = true;
		// context is already set here because the framework calls onAttach before onCreate.
		chatReadMsgCache = new ChatReadMsgCache(context, 2);
		iUserId = XmppManager.getInstance().getUserId();
		Bundle b = getArguments();
		// getArguments() must be non-null, since b is dereferenced without a check.
		seaFirendInfoImpl = (SeaFirendInfoImpl) b.get("seaFirendInfoImpl");
		queryMsgId = b.getInt("msgId");

		chatFileDownloadTask = new ChatFileDownloadTask(context);
		chatFileDownloadTask
				.setOnDownloadFinishListener(new ChatFileDownloadTask.OnDownloadFinishListener() {

					@Override
					public void onProgress(int msgId, String tip) {
						updateItemViewPercent(msgId, tip);
					}

					@Override
					public void onFinish(SeaChatMessageInfoImpl msgInfo,
							String tip) {
						// Passing null as the tip clears the progress text on the row.
						updateItemViewPercent(msgInfo.messageid, null);
						// A finished audio download counts as listened to: it is marked read in
						// the persisted cache and in memory, and its voice animation starts.
						if (msgInfo.msgType == SeaChatMessageInfoImpl.MSGTYPE.TYPE_AUDIO) {
							HashMap<Integer, ChatReadMsgCache.ChatMsg> msg = chatReadMsgCache
									.get();
							msg.put(msgInfo.messageid, new ChatReadMsgCache.ChatMsg());
							msgInfo.isread = 1;
							chatReadMsgCache.save(msg);
							seaChatAdapter.notifyDataSetChanged();
							seaChatAdapter.animiVoiceDrawable(true, msgInfo.messageid);
						}
					}
				});
		// The player belongs to the download task; these callbacks map cmd.id, the message id
		// given to play(), back to the row whose voice icon animates.
		mediaPlay = chatFileDownloadTask.getMediaPlay();
		mediaPlay
				.setOnPlayerListener(new com.cms.common.AsyncMediaPlayer.OnPlayerListener() {

					@Override
					public void onPlayError(
							com.cms.common.AsyncMediaPlayer.Command cmd) {
						animiVoiceDrawable(false, cmd.id);
					}

					@Override
					public void onPlayCompletion(
							com.cms.common.AsyncMediaPlayer.Command cmd) {
						animiVoiceDrawable(false, cmd.id);
					}

					@Override
					public void onPlayPrepared(
							com.cms.common.AsyncMediaPlayer.Command cmd) {
						animiVoiceDrawable(true, cmd.id);
					}
				});
	}

	@Override
	public void onDestroy() {
		if (seaChatAdapter != null) {
			seaChatAdapter.clear();
		}
		if (mediaPlay != null) {
			mediaPlay.stop();
		}
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_sea_chat, null);
		listView = (PullToRefreshListView) view
				.findViewById(R.id.listview_chat);
		// By default only older messages can be pulled in; locating a specific message also allows
		// pulling newer ones.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// 定位到, 默认只能搜最近
		if (queryMsgId > 0) {
			listView.setMode(PullToRefreshBase.Mode.BOTH);
		}
		progress_bar_pb = (ProgressBar) view
				.findViewById(R.id.progress_bar_pb);
		progress_bar_pb.setVisibility(View.VISIBLE);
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

		// The cast requires the host activity to be a SeaChatActivity.
		seaChatAdapter = new SeaChatAdapter(context, ((SeaChatActivity) context).getReplyBarView(), listView.getRefreshableView(), 1);
		listView.setAdapter(seaChatAdapter);
		chatMessageBuilder = new ChatMessageBuilder(context, seaChatAdapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(context,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// When a load is already running, the pull is ended at once so the refresh header
				// does not stay open.
				if (!isLoading) {
					queryMsgId = 0;
					isLoading = true;
					pullType = "down";
					loadMessages(true);
				} else {
					listView.onRefreshComplete();
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				if (!isLoading) {
					queryMsgId = 0;
					isLoading = true;
					pullType = "up";
					loadMessages(false);
				}
			}
		});

		seaChatAdapter
				.setOnFileItemClickListener(new SeaChatAdapter.OnFileItemClickListener() {

					@Override
					public void fileItemClickListener(int position,
							SeaChatMessageInfoImpl msgInfo) {

						// States 0 and 6 start a download, state 7 does nothing, and any other
						// state opens the local file by message type.
						if (msgInfo.att.state != 0 && msgInfo.att.state != 6) {
							if (msgInfo.att.state != 7) {
								if (msgInfo.msgType == SeaChatMessageInfoImpl.MSGTYPE.TYPE_AUDIO) {
									// Tapping the same audio row while it plays stops it;
									// otherwise the message is marked read, the previous playback
									// and its animation are stopped, and this file plays with its
									// message id as the command id.
									if (mediaPlay.isPlaying()
											&& lastClickedPosition == position) {
										// 取消播放
										AsyncMediaPlayer.Command cmd = mediaPlay.getLastCommand();
										if (cmd != null) {
											animiVoiceDrawable(false, cmd.id);
										}
										mediaPlay.stop();
									} else {
										// 开始播放
										HashMap<Integer, ChatReadMsgCache.ChatMsg> msg = chatReadMsgCache
												.get();
										msg.put(msgInfo.messageid, new ChatReadMsgCache.ChatMsg());
										msgInfo.isread = 1;
										chatReadMsgCache.save(msg);
										seaChatAdapter.notifyDataSetChanged();
										// 先停止上一次的播放
										AsyncMediaPlayer.Command cmd = mediaPlay.getLastCommand();
										if (cmd != null) {
											animiVoiceDrawable(false, cmd.id);
										}
										mediaPlay.stop();

										mediaPlay.play(context, msgInfo.att.localPath, false, AudioManager.STREAM_MUSIC
												, msgInfo.messageid);
									}
									// Kept so the next tap can tell whether the same row is being
									// toggled.
									lastClickedPosition = position;
								} else if (msgInfo.msgType == SeaChatMessageInfoImpl.MSGTYPE.TYPE_VEDIO) {
									// 视频播放
									Intent i = new Intent(context,
											PlayVideoActivity.class);
									i.putExtra("VEDIO_PATH", msgInfo.att.localPath);
									startActivity(i);
								} else {
									FileUtil.openFile(context,
											msgInfo.att.localPath, msgInfo.att.fileName);
								}
							}
						} else {
							// 此处调用下载
							chatFileDownloadTask
									.downloadFile(position, msgInfo);
						}
					}
				});

		// 监听通知消息
		new MsgReceiver(context, new MsgReceiver.OnMsgReceivedListener() {

			@Override
			public void onReceive(Context context, Intent intent) {
				ChatModel info = (ChatModel) intent
						.getSerializableExtra("extraData");

				// lastMillis comes from the last shown message, or stays 0 when the list is empty,
				// and is passed to buildMsgs with the new items.
				if (info != null && info.infoImpls != null) {
					long lastMillis = 0;
					if (seaChatAdapter.getCount() > 0) {
						SeaChatMessageInfoImpl lastMessageInfo = seaChatAdapter
								.getItem(seaChatAdapter.getCount() - 1);
						lastMillis = chatMessageBuilder
								.getLastMsgMills(lastMessageInfo);
					}
					List<SeaChatMessageInfoImpl> receives = chatMessageBuilder
							.buildMsgs(info.infoImpls, lastMillis);

					for (SeaChatMessageInfoImpl r : receives) {
						// Only non-group messages between this user and this friend, in either
						// direction, are handled; all others are skipped.
						if (r.isgroupmsg == 0
								&& ((r.receiveuserid == iUserId
										&& r.senduserid == seaFirendInfoImpl
												.getFrienduserid()) || (r.receiveuserid == seaFirendInfoImpl
										.getFrienduserid() && r.senduserid == iUserId))) {
							// For the echo of a sent message, only the first local item with the
							// same packet id takes the server's messageid; nothing is added to the
							// list.
							if (info.chatPacketId.equals(chatPacketId)) {
								// 替换定的消息messageId为消息id, 用来做附件加载控制等等
								List<SeaChatMessageInfoImpl> list = seaChatAdapter
										.getList();
								if (list != null) {
									for (SeaChatMessageInfoImpl m : list) {
										if (m.packetid != null
												&& m.packetid
														.equals(chatPacketId)) {
											m.messageid = r.messageid;
											break;
										}
									}
								}
							} else {
								// A recall updates every item with that messageid in place, and
								// its text depends on whether the current user was the sender.
								if (r.isrecall == 1) {
									// 撤回消息
									List<SeaChatMessageInfoImpl> list = seaChatAdapter
											.getList();
									if (list != null) {
										for (SeaChatMessageInfoImpl m : list) {
											if (m.messageid == r.messageid) {
												m.isrecall = 1;
												if(iUserId == m.senduserid){
													m.messagetext = "你撤回了一条消息";
												}else{
													m.messagetext = m.sendusername+"撤回了一条消息";
												}
												m.msgType = r.msgType;
												m.viewType = r.viewType;
											}
										}
									}
								} else {
									seaChatAdapter.add(r);
								}
							}
							// Set after any matching message, which lets getMaxMessageInfoImpl
							// return the newest item.
							isCanRefresh = true;
						}
					}
					// The list is refreshed and scrolled to its end on each broadcast, even when
					// no message matched.
					seaChatAdapter.notifyDataSetChanged();
					if (seaChatAdapter.getCount() > 0) {
						selectLastItem();
					}
				}
			}
		}).regist("com.cms.activity.sea.ACTION_CHAT_RECEIVER");

		// First load: isLoadPre is false and pullType is still "down", with queryMsgId from the
		// arguments.
		isLoading = true;
		loadMessages(false);
	}

	public void setChatPacketId(String chatPacketId) {
		this.chatPacketId = chatPacketId;

	}

	/**
	 * isLoadPre true puts the page before the existing items (pull down); false puts it after
	 * them.
	 */
	private void loadMessages(final boolean isLoadPre) {
		chatLoadMessageTask = new ChatLoadMessageTask(context,
				new BaseSeaAsyncTask.OnRequestEvent<List<SeaChatMessageInfoImpl>>() {

					@Override
					public void onSuccess(
							final List<SeaChatMessageInfoImpl> result) {

						if (result != null) {

							if (isLoadPre) {
								seaChatAdapter.insertBefore(result);
							} else {
								seaChatAdapter.insertAfter(result);
							}
							seaChatAdapter.notifyDataSetChanged();

							if (result.size() > 0) {
								// Posted so the selection runs after the list has laid out the new
								// rows.
								listView.post(new Runnable() {
									@Override
									public void run() {
										listView.requestFocusFromTouch();
										if (isLoadPre) {
											// Lands on the newest of the inserted older messages;
											// for example, with 20 loaded the list selects
											// position 19, the boundary with the earlier view.
											listView.setSelection(result
													.size() - 1);
										} else {
											if ("up".equals(pullType)) {
												// After a pull up, the list sits 10 from the end;
												// for example, with 35 items it selects 25, and with
												// 10 or fewer it does not move.
												if (seaChatAdapter.getCount() > 10)
													listView.setSelection(seaChatAdapter.getCount() - 10);
											} else {
												selectLastItem();
											}

										}
									}
								});

							}
						}
					}

					@Override
					public void onFinish() {
						// Clearing isLoading here is what allows the next pull to start a load.
						isLoading = false;
						listView.onRefreshComplete();
						progress_bar_pb.setVisibility(View.GONE);
						isFirstLoadData = false;
					}
				});
		chatLoadMessageTask.setGroupId(0);
		chatLoadMessageTask.setReceiveUserId(seaFirendInfoImpl
				.getFrienduserid());
		chatLoadMessageTask.setFirstLoadData(isFirstLoadData);
		chatLoadMessageTask.setQueryMsgId(queryMsgId);
		chatLoadMessageTask.setPullType(pullType);
		// The anchor is the first item for a pull down and the last for a pull up; either way its
		// messageid goes to setMinMessageId. An empty list sends no anchor.
		if (seaChatAdapter.getCount() > 0) {
			SeaChatMessageInfoImpl lastMessageInfo = null;
			if ("down".equals(pullType)) {
				// 当下拉刷新时，获取最小一条消息
				lastMessageInfo = seaChatAdapter
						.getItem(0);
			} else {
				// 上拉，获取同时最大的一条消息
				lastMessageInfo = seaChatAdapter
						.getItem(seaChatAdapter.getCount() - 1);
			}
			if (lastMessageInfo != null) {
				int minMessageId = lastMessageInfo.messageid;
				chatLoadMessageTask.setMinMessageId(minMessageId);
			}
		}
		chatLoadMessageTask.request();
	}

	/**
	 * Builds an outgoing text message relative to the current last item, fills the sender's avatar
	 * and sex from the current user's details, and appends it; returns null if the builder returns
	 * null.
	 */
	public SeaChatMessageInfoImpl addMessage(String content) {
		SeaChatMessageInfoImpl lastMessageInfo = null;
		if (seaChatAdapter.getCount() > 0) {
			lastMessageInfo = seaChatAdapter
					.getItem(seaChatAdapter.getCount() - 1);
		}
		SeaChatMessageInfoImpl result = chatMessageBuilder.buildMsg(content,
				seaFirendInfoImpl.getFrienduserid(), lastMessageInfo);
		if (result != null) {
			UserInfoImpl seaUserDetailInfoImpl = BaseApplication
					.getInstance().getSeaUserDetailInfoImpl();
			result.senduserAvatar = seaUserDetailInfoImpl.getAvatar();
			result.senduserSex = seaUserDetailInfoImpl.getSex();
			seaChatAdapter.add(result);
			seaChatAdapter.notifyDataSetChanged();
		}
		return result;
	}

	/**
	 * Same as the text version, but builds the message from an attachment.
	 */
	public SeaChatMessageInfoImpl addMessage(Attachment att) {
		SeaChatMessageInfoImpl lastMessageInfo = null;
		if (seaChatAdapter.getCount() > 0) {
			lastMessageInfo = seaChatAdapter
					.getItem(seaChatAdapter.getCount() - 1);
		}
		SeaChatMessageInfoImpl result = chatMessageBuilder.buildAttMsg(att,
				seaFirendInfoImpl.getFrienduserid(), lastMessageInfo);
		if (result != null) {
			UserInfoImpl seaUserDetailInfoImpl = BaseApplication
					.getInstance().getSeaUserDetailInfoImpl();
			result.senduserAvatar = seaUserDetailInfoImpl.getAvatar();
			result.senduserSex = seaUserDetailInfoImpl.getSex();
			seaChatAdapter.add(result);
			seaChatAdapter.notifyDataSetChanged();
		}
		return result;
	}

	/**
	 * Called from the download task's progress and finish callbacks; a null tip clears the row's
	 * progress text.
	 */
	public void updateItemViewPercent(long msgId, String tip) {
		seaChatAdapter.updateItemViewPercent(msgId, tip);
		seaChatAdapter.notifyDataSetChanged();
	}

	public void animiVoiceDrawable(boolean isStart, long chatId) {
		seaChatAdapter.animiVoiceDrawable(isStart, chatId);
	}

	public void selectLastItem() {
		if (seaChatAdapter.getCount() > 0) {
			listView.setSelection(seaChatAdapter.getCount() - 1);
		}
	}

	public SeaChatMessageInfoImpl getMaxMessageInfoImpl() {
		// Returns the newest item only after a matching message has been received; otherwise null.
		if (isCanRefresh && seaChatAdapter.getCount() > 0) {
			SeaChatMessageInfoImpl lastMessageInfo = seaChatAdapter
					.getItem(seaChatAdapter.getCount() - 1);
			return lastMessageInfo;
		}
		return null;
	}

	public void notifyAdapter() {
		// The adapter is null until onViewCreated has run, so early calls do nothing.
		if (seaChatAdapter != null) {
			seaChatAdapter.notifyDataSetChanged();
		}
	}

}
