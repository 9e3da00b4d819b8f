package com.cms.activity.activity_announcement;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cms.activity.PlayVideoActivity;
import com.cms.activity.R;
import com.cms.adapter.DisplayAttachmentAdapter;
import com.cms.attachment.AttLocalPath;
import com.cms.attachment.Attachment;
import com.cms.attachment.AttachmentHandler;
import com.cms.attachment.AttachmentManager;
import com.cms.attachment.DownloadParam;
import com.cms.attachment.LoadAttachments;
import com.cms.attachment.PostUrls;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.NoScrollListView;
import com.cms.base.widget.UIAttDisplayNewView;
import com.cms.base.widget.UIGroupViews;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.chatface.TextForTextToImage;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshScrollView;
import com.cms.common.AsyncMediaPlayer;
import com.cms.common.FileUtil;
import com.cms.common.ThreadUtils;
import com.cms.common.TimeTip;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.IUserProvider;
import com.cms.db.model.AnnouncementAttachmentInfoImpl;
import com.cms.db.model.AnnouncementInfoImpl;
import com.cms.db.model.AnnouncementViewUserInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.provider.AnnouncementAttachementProviderImpl;
import com.cms.db.provider.AnnouncementProviderImpl;
import com.cms.db.provider.AnnouncementViewUserProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.AnnouncementPacket;
import com.cms.xmpp.packet.model.AnnouncementInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * Shows one announcement with its attachments and its read and unread viewers, and returns the
 * list position to the caller on exit.
 */
public class AnnouncementDetialActivity extends BaseFragmentActivity {
	private Context context;
	private TextView announcement_content_wv;
	private PullToRefreshScrollView detail_scrollView;
	private TextView announcement_person_tv;
	private TextView announcement_updatetime_tv;
	private TextView announcement_title_tv;
	private RelativeLayout readuser_rl;
	private RelativeLayout unreaduser_rl;
	private AnnouncementInfoImpl announcementInfo;
	private UIHeaderBarView mHeader;
	private int announcementId;
	private String createtime;
	private UIGroupViews attListView;
	private int iUserId;
	private LinearLayout announcement_users_ll;
	private TextView unreaduser_tv;
	private TextView unreaduser_total_tv;
	private TextView readuser_tv;
	private TextView readuser_total_tv;
	private NoScrollListView attachment_lv;
	private TextForTextToImage textContentParser;
	private ProgressBar loading_progressbar;
	private LoadSigleAnnouncementRunnable loadTask;
	private int position;
	private boolean isNeedListRefresh;
	private AsyncMediaPlayer mediaPlay;
	private DisplayAttachmentAdapter attachmentAdapter;
	private final TimeTip timeTipObj = new TimeTip();
	private final AttachmentHandler sHandler = new AttachmentHandler();
	private AttachmentManager attachmentManager;

	private final List<AnnouncementViewUserInfoImpl> readUsers = new ArrayList<AnnouncementViewUserInfoImpl>();
	private final List<AnnouncementViewUserInfoImpl> unReadUsers = new ArrayList<AnnouncementViewUserInfoImpl>();

	@SuppressWarnings("static-access")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_announcement_detail);

		this.context = this;

		// Compared with the announcement's creator to decide whether the viewer panel is shown.
		this.iUserId = XmppManager.getInstance().getUserId();

		this.textContentParser = new TextForTextToImage(context);
		this.mediaPlay = new AsyncMediaPlayer("AnnouncementDetialActivity");

		attachmentManager = new AttachmentManager(context, sHandler);

		Intent i = getIntent();
		// A missing id defaults to 0.
		this.announcementId = i.getIntExtra("announcementId", 0);
		this.createtime = i.getStringExtra("createtime");
		this.position = i.getIntExtra("position", 0);
		this.isNeedListRefresh = i.getBooleanExtra("isNeedListRefresh", false);

		System.out
				.println("AnnouncementDetialActivity announcementId: "
						+ this.announcementId + ",createtime: " + createtime);

		this.initView();

		this.initEvents();

		this.loadRemoteSigleAnnouncement();

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
	}

	private void initView() {
		this.mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);

		this.loading_progressbar = (ProgressBar) findViewById(R.id.loading_progressbar);
		this.announcement_updatetime_tv = (TextView) findViewById(R.id.announcement_updatetime_tv);
		this.announcement_title_tv = (TextView) findViewById(R.id.announcement_title_tv);
		this.announcement_content_wv = (TextView) findViewById(R.id.announcement_content_tv);
		this.attachment_lv = (NoScrollListView) findViewById(R.id.attachment_lv);
		this.attListView = (UIGroupViews) findViewById(R.id.attListView);
		this.announcement_person_tv = (TextView) findViewById(R.id.announcement_person_tv);
		this.detail_scrollView = (PullToRefreshScrollView) findViewById(R.id.detail_scrollView);
		this.announcement_users_ll = (LinearLayout) findViewById(R.id.announcement_users_ll);

		readuser_tv = (TextView) findViewById(R.id.readuser_tv);
		readuser_total_tv = (TextView) findViewById(R.id.readuser_total_tv);

		unreaduser_tv = (TextView) findViewById(R.id.unreaduser_tv);
		unreaduser_total_tv = (TextView) findViewById(R.id.unreaduser_total_tv);

		readuser_rl = (RelativeLayout) findViewById(R.id.readuser_rl);
		unreaduser_rl = (RelativeLayout) findViewById(R.id.unreaduser_rl);
	}

	private void initEvents() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			@Override
			public void onButtonPrevClick(View v) {
				setActivityResult();
				finish();
				overridePendingTransition(R.anim.in_from_left_half,
						R.anim.out_of_right);
			}

			@Override
			public void onButtonNextClick(View v) {

			}

			@Override
			public void onButtonLastClick(View v) {

			}
		});

		this.detail_scrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// This keeps pull-to-refresh from starting a second load while one is
						// running; onPostExecute clears the flag.
						if (!isLoading) {
							isLoading = true;
							loadRemoteSigleAnnouncement();
						}
					}
				});

		View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int id = v.getId();

				Intent i = new Intent(AnnouncementDetialActivity.this,
						AnnouncementDetailUsersActivity.class);
				if (id == R.id.readuser_rl) {
					i.putExtra("headerTitle", "已读人员列表");
					// The field itself is passed as the extra; the cast is needed for putExtra to
					// accept it as Serializable.
					i.putExtra("announUsers", (ArrayList) readUsers);
				} else {
					i.putExtra("headerTitle", "未读人员列表");
					i.putExtra("announUsers", (ArrayList) unReadUsers);
				}
				startActivity(i);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_of_left_half);
			}
		};

		readuser_rl.setOnClickListener(onClickListener);

		unreaduser_rl.setOnClickListener(onClickListener);
	}

	@Override
	protected void onPause() {
		// Voice playback stops whenever the screen leaves the foreground.
		if (mediaPlay != null) {
			mediaPlay.stop();
		}
		super.onPause();
	}

	private void initViewValues() {
		this.announcement_title_tv.setText(this.announcementInfo.getTitle());

		announcement_updatetime_tv.setText("发布时间:"
				+ this.announcementInfo.getCreatetime());
		announcement_updatetime_tv.setVisibility(View.GONE);
		this.announcement_person_tv.setText("发布人:"
				+ this.announcementInfo.getUserName() + " 发布时间:"
				+ this.announcementInfo.getCreatetime());

		String content = this.announcementInfo.getContent();
		// Null content is shown as empty text.
		CharSequence tContent = "";
		if (content != null) {
			tContent = textContentParser.replace(content);
		}

		this.announcement_content_wv.setText(tContent);

		// Attachments are laid out in three columns.
		this.attListView.setColums(3);
		UIAttDisplayNewView displayView = new UIAttDisplayNewView(context,
				attListView);
		displayView.setAtts(this.announcementInfo.getConvertedAtts());

		attachmentAdapter = new DisplayAttachmentAdapter(context);
		attachmentAdapter.setList(this.announcementInfo.getConvertedAtts());

		attachmentAdapter
				.setOnItemClickableListener(new DisplayAttachmentAdapter.OnItemClickableListener() {

					@Override
					public void onItemClick2(View v, int position) {
					}

					@Override
					public void onItemLongClick(View v, int position) {
					}

					@Override
					public void onItemClick(View v, final int position) {
						final Attachment mediaRec = attachmentAdapter
								.getItem(position);

						// Not downloaded or download failed
						if (mediaRec.state == 0
								|| mediaRec.state == 6) {
							showDownloadConfirmDialog(mediaRec, position);
						}
						// Cancel file is being downloaded
						else if (mediaRec.state == 5) {
							showCancelDialog(mediaRec, position);
						} else {
							int fileExtType = mediaRec.fileType;

							if (fileExtType == 1) { // Voice
								// Tapping any voice row while one is playing only stops playback;
								// it never starts the newly tapped one in the same tap.
								if (attachmentAdapter.getPlayPosition() != -1) {
									mediaPlay.stop();
									timeTipObj.stop();
									attachmentAdapter.setPlayPosition(-1);
									attachmentAdapter.notifyDataSetChanged();
								} else {
									mediaPlay.stop();

									mediaPlay
											.setOnPlayerListener(new AsyncMediaPlayer.OnPlayerListener() {
												@Override
												public void onPlayPrepared(
														AsyncMediaPlayer.Command cmd) {
													// The row is marked as playing only once the player
													// is prepared, not when play is requested.
													attachmentAdapter
															.setPlayPosition(position);
													attachmentAdapter
															.notifyDataSetChanged();
													// The item is fetched again inside the callback, and
													// the timer writes elapsed time into that item.
													final Attachment mediaRec = attachmentAdapter
															.getItem(position);

													timeTipObj
															.setTimeTipEvent(
																	new TimeTip.TimeTipEvent() {
																		@Override
																		public void rest() {
																			mediaRec.timeTip = "00:00:00";
																		}

																		@Override
																		public void onTip(
																				String timeTip) {
																			mediaRec.timeTip = timeTip;
																			attachmentAdapter
																					.notifyDataSetChanged();
																		}
																	}).start();
												}

												@Override
												public void onPlayCompletion(
														AsyncMediaPlayer.Command cmd) {
													attachmentAdapter
															.setPlayPosition(-1);
													attachmentAdapter
															.notifyDataSetChanged();
													timeTipObj.stop();
												}

												@Override
												public void onPlayError(
														AsyncMediaPlayer.Command cmd) {
													timeTipObj.stop();
												}
											});

									mediaPlay
											.play(context,
													mediaRec.localPath,
													false,
													AudioManager.STREAM_MUSIC,
													position); // 播放本地音频
								}

							} else if (fileExtType == 2) { // Look at the video

								Intent i = new Intent(context,
										PlayVideoActivity.class);
								i.putExtra("VEDIO_PATH", mediaRec.localPath);
								startActivity(i);
								((Activity) context)
										.overridePendingTransition(
												R.anim.in_from_right,
												R.anim.out_of_left_half);
							} else { // 打开其他文件

								String fileeext = "";
								if (TextUtils.isEmpty(mediaRec.fileext)) {
									if (mediaRec.fileName.lastIndexOf(".") != -1) {
										fileeext = mediaRec.fileName
												.substring(mediaRec.fileName
														.lastIndexOf("."));
									}
								} else {
									fileeext = mediaRec.fileext;
								}
								FileUtil.openFile(context, mediaRec.localPath,
										mediaRec.fileName);
							}
						}
					}
				});

		attachment_lv.setAdapter(attachmentAdapter);

		if (this.iUserId != this.announcementInfo.getCreateUserId()) {

		}

		int isAlluser = this.announcementInfo.getIsAllUser();
		// When everyone can see the announcement, only the read list is shown and the unread row
		// is hidden.
		if (isAlluser == 1) {// 全体员工可见
			this.announcement_users_ll.setVisibility(View.VISIBLE);
			this.findViewById(R.id.unreaduser_rl).setVisibility(View.GONE);
			this.findViewById(R.id.divider1).setVisibility(View.GONE);

		}

		// The creator always sees the read/unread panel.
		if (this.iUserId == this.announcementInfo.getCreateUserId()) {
			this.announcement_users_ll.setVisibility(View.VISIBLE);
		}

		AnnouncementViewUserInfoImpl userInfo;

		if (readUsers.size() > 0) {
			userInfo = readUsers.get(0);
			if (userInfo != null) {
				this.readuser_tv.setText(userInfo.getViewuserName());
				if (readUsers.size() > 1) {
					// The count includes the named user, e.g. three readers show the first name
					// plus "等3人". A single reader shows only the name.
					this.readuser_total_tv.setText("等" + readUsers.size() + "人");
				}
			}
		}

		if (unReadUsers.size() > 0) {
			userInfo = unReadUsers.get(0);
			if (userInfo != null) {
				this.unreaduser_tv.setText(userInfo.getViewuserName());
				if (unReadUsers.size() > 1) {
					this.unreaduser_total_tv.setText("等" + unReadUsers.size()
							+ "人");
				}
			}
		} else {
			this.findViewById(R.id.divider1).setVisibility(View.GONE);
		}

	}

	/**
	 * A viewer with an empty or null view time counts as unread. Both lists are cleared first, so
	 * a refresh never adds the same viewer twice.
	 */
	private void setUsers(List<AnnouncementViewUserInfoImpl> viewUsers) {

		this.unReadUsers.clear();
		this.readUsers.clear();

		if (viewUsers != null) {
			for (AnnouncementViewUserInfoImpl viewUser : viewUsers) {
				if (Util.isNullOrEmpty(viewUser.getViewtime())) {
					this.unReadUsers.add(viewUser);
				} else {
					this.readUsers.add(viewUser);
				}
			}
		}

	}

	private boolean isLoading;

	private void showDownloadConfirmDialog(Attachment info, final int position) {
		String fileeext;
		// With no stored extension it is taken from the name including the dot, e.g. "report.pdf"
		// gives ".pdf". With no stored extension and no dot, the stored value is used as it is.
		if (TextUtils.isEmpty(info.fileext)
				&& info.fileName.lastIndexOf(".") != -1) {
			fileeext = info.fileName.substring(info.fileName
					.lastIndexOf("."));
		} else {
			fileeext = info.fileext;
		}

		// The file id is passed as the name, so both the download URL and the saved file name are
		// built from the id.
		downloadFiles(position, info.fileid, fileeext);
	}

	private void showCancelDialog(Attachment info, final int position) {
		DialogTitleWithContent.getInstance("提示", "取消下载吗？",
				new DialogTitleWithContent.OnSubmitClickListener() {

					@Override
					public void onSubmitClick() {
						// The key joins the announcement id and the row position, e.g.
						// announcement 12, row 3 gives "12_3".
						attachmentManager.cancelDownload(announcementId + "_"
								+ position);

						new DownloadTaskResult(position, "已取消").onCancel();
					}
				}).show(getSupportFragmentManager(), "DialogFragmentChat");
	}

	public void downloadFiles(int position, String fileName, String fileext) {
		DownloadTaskResult downloadResult = new DownloadTaskResult(position,
				"下载中");
		downloadResult.onPreExecute();

		String downloadUrl = PostUrls.HTTP_BASE
				+ "/Attachment/DownloadFile/"
				+ fileName;

		String savePath = AttLocalPath.localRecordPath + fileName + fileext;

		DownloadParam param = new DownloadParam(position, announcementId,
				downloadUrl, savePath, downloadResult);

		attachmentManager.downloadFile(param);
	}

	private void loadRemoteSigleAnnouncement() {
		loadTask = new LoadSigleAnnouncementRunnable();
		// The serial executor runs loads one at a time, in the order they were started.
		loadTask.executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR, false);
	}

	/**
	 * Loads the local announcement, refreshes it from the server when logged in, then loads
	 * attachments, the creator's name and the viewers. onPostExecute binds the results on the UI
	 * thread.
	 */
	class LoadSigleAnnouncementRunnable extends AsyncTask<Boolean, Void, Void> {
		private PacketCollector collector;

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			detail_scrollView.onRefreshComplete();
			isLoading = false;
			loading_progressbar.setVisibility(View.GONE);

			initViewValues();
		}

		@Override
		protected void onCancelled() {
			// Cancelling the collector ends any wait for a server reply.
			if (collector != null) {
				collector.cancel();
			}
			super.onCancelled();
		}

		@Override
		protected Void doInBackground(Boolean... params) {
			AnnouncementProviderImpl announcementProvider = new AnnouncementProviderImpl();
			announcementInfo = announcementProvider
					.getAnnouncementById(announcementId);

			AnnouncementViewUserProviderImpl viewUserProvider = new AnnouncementViewUserProviderImpl();

			XmppManager xmppManager = XmppManager.getInstance();
			XMPPConnection conn;

			XmppManager.XmppParams xmppParams = new XmppManager.XmppParams();
			xmppManager.xmppPreExecute(xmppParams);

			/** 远程获取公告 **/
			if (xmppManager.isConnected() && xmppManager.isAuthenticated()) {
				conn = xmppManager.getConnection();

				AnnouncementPacket packet = new AnnouncementPacket();
				packet.setAnnouncementId(AnnouncementDetialActivity.this.announcementId);
				// Requires the announcement to already be in the local database; its stored update
				// time is sent with the request.
				packet.setAnnEntityupdateTime(announcementInfo.getUpdatetime());

				// Matching both the packet ID and the IQ type means the collector only accepts the
				// reply to this request.
				PacketFilter idAndTypeFilter = new AndFilter(
						new PacketIDFilter(packet.getPacketID()),
						new PacketTypeFilter(IQ.class));
				collector = conn.createPacketCollector(idAndTypeFilter);

				IQ response = null;

				try {
					try {
						conn.sendPacket(packet);
						// nextResult returns null when the reply timeout passes, which leaves
						// response null and skips the remote update.
						response = (IQ) collector.nextResult(SmackConfiguration
								.getPacketReplyTimeout());
					} catch (Exception e) {
						e.printStackTrace();
					}
				} finally {
					// The collector is cancelled even when sending or waiting throws, so it stops
					// queueing packets from the connection.
					if (collector != null) {
						collector.cancel();
					}
				}

				// Only a reply that is not an error marks the announcement as read.
				if (null != response && response.getType() != IQ.IqType.ERROR) {
					AnnouncementPacket annoPacket = (AnnouncementPacket) response;

					if (annoPacket.getAnnouncements().size() > 0) {
						AnnouncementInfo info = annoPacket
								.getAnnouncements().get(0);

						// A reply with an empty or missing title leaves the local title, content
						// and time unchanged.
						if (info.title != null && !"".equals(info.title)) {
							announcementInfo.setTitle(info.title);
							announcementInfo.setContent(info.content);
							announcementInfo.setCreatetime(info.createtime);
						}
					}

					// 更新为已读
					announcementProvider.updateAnnouncementRead(
							announcementId, 1);
				}
			}

			// Re-reading replaces the object filled in above, so the screen shows what the
			// database holds after the read flag is updated.
			announcementInfo = announcementProvider
					.getAnnouncementById(announcementId);

			AnnouncementAttachementProviderImpl attProvider = new AnnouncementAttachementProviderImpl();
			announcementInfo
					.setAnnouncementAtts(attProvider.getAllAnnouncementAtt(
							announcementId).getList());

			StringBuffer attIdsSb = new StringBuffer();
			List<AnnouncementAttachmentInfoImpl> announcementAtts = announcementInfo
					.getAnnouncementAtts();

			if (announcementAtts != null) {
				for (AnnouncementAttachmentInfoImpl att : announcementAtts) {
					// Ids are joined with a trailing comma that is trimmed below, e.g. attachments
					// 3 and 7 give "3,7".
					attIdsSb.append(att.getAttachmentId()).append(",");
				}

				String attIds = null;

				// With no attachments the buffer stays empty and attIds stays null.
				if (attIdsSb.length() > 0) {
					attIds = attIdsSb.substring(0,
							attIdsSb.length() - 1);
				}

				conn = xmppManager.getConnection();
				// 8: announcement attachment type
				LoadAttachments.loadRemoteAtts(collector, conn, attIds, 8);

				List<Attachment> convertedAtts = LoadAttachments
						.loadLocalAtts(attIds);

				announcementInfo.setConvertedAtts(convertedAtts);
			}

			IUserProvider userProvide = DBHelper.getInstance().getProvider(
					IUserProvider.class);

			UserInfoImpl userInfo = userProvide
					.getUserById(announcementInfo.getCreateUserId());
			if (userInfo != null) {
				announcementInfo.setUserName(userInfo.getUserName());
			}

			// setUsers runs here on the background thread, before onPostExecute reads the two
			// lists on the UI thread.
			List<AnnouncementViewUserInfoImpl> viewUsers = viewUserProvider
					.getAnnouncementViewUsers(announcementId, 0);
			setUsers(viewUsers);

			return null;
		}

	}

	@Override
	protected void onDestroy() {
		// The load is cancelled so its result is not bound to views after the activity is gone.
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask.onCancelled();
		}

		Intent intent = new Intent();

		// The refresh broadcast is sent every time the screen is destroyed, always with
		// isNeedRefresh set to false.
		intent.putExtra("isNeedRefresh", false);
		intent.setAction("ACTION_REFRESH_NOTIFICATION");

		sendBroadcast(intent);

		super.onDestroy();
	}

	/** 返回公告公告列表是否需要刷新 **/
	private void setActivityResult() {
		if (isNeedListRefresh) {

			Intent intent = new Intent(
					"com.mos.activity.fragment.personal.ACTION_REFRESH_NOTICES_REDDOT");
			intent.setAction("com.mos.client.ACTION_REFRESH_NOTIFICATION_PROMPT");
			sendBroadcast(intent);
		}

		// The position and flag let the list screen update the row it opened. Both back paths call
		// this before finishing.
		Intent i = new Intent();
		i.putExtra("position", position);
		i.putExtra("isNeedListRefresh", isNeedListRefresh);

		setResult(Activity.RESULT_OK, i);
	}

	@Override
	public void onBackPressed() {
		setActivityResult();
		super.onBackPressed();

		// This runs after super.onBackPressed so the transition applies to the finish.
		overridePendingTransition(R.anim.in_from_left_half,
				R.anim.out_of_right);
	}

	public String getTypeName(int typeid) {
		String typename = context.getResources().getString(
				R.string.str_notice_type_gonggao);
		// Type 2 gives the notice string; any other value gives the announcement string.
		if (typeid == 2) {
			typename = context.getResources().getString(
					R.string.str_notice_type_tongzhi);
		}

		return typename;
	}

	/**
	 * Updates the tapped attachment row as its download starts, finishes, fails or is cancelled.
	 */
	class DownloadTaskResult extends AttachmentHandler.BaseAttachmentHandlerResult {

		protected DownloadTaskResult(int position, String tip, long... data) {
			super(position, tip, data);
		}

		@Override
		protected void onCancel() {
			attachmentAdapter.getItem(position).state = 0;
			updateItemProgress(position, tip);
		}

		@Override
		protected void onPreExecute() {
			// Marking the item as downloading first means a second tap opens the cancel dialog
			// instead of starting another download.
			Attachment attach = attachmentAdapter.getItem(position);
			// Downloading
			attach.state = 5;

			updateItemProgress(position, tip);

		}

		@Override
		protected void onPostExecute() {
			Attachment attach = attachmentAdapter.getItem(position);

			// A first data value of 1 means success, and the local path is rebuilt from the file
			// id and fileext.
			if (data[0] == 1l) {
				attach.localPath = AttLocalPath.localRecordPath + attach.fileid
						+ attach.fileext;
				// Downloaded
				attach.state = 2;
			} else {
				// Download failed
				attach.state = 6;
			}

			updateItemProgress(position, tip);
		}

		@Override
		protected View updateItemProgress(int position, String tip) {
			Attachment attach = attachmentAdapter.getItem(position);
			attach.loaddingtip = tip;

			// The whole list is redrawn for each progress update.
			attachmentAdapter.notifyDataSetChanged();

			return null;
		}

	}
}
