/*
 * Runs one group chat screen over an XMPP connection: it shows the group's history, receives live
 * group messages and sends text, voice, video, image and file messages. onCreate reads the intent
 * extras, loads the group record or creates a placeholder one, and builds the views. onResume then
 * refreshes the group, marks it read, starts the first history load and attaches this activity as
 * chat and connection listener. Incoming messages go through processMessage, which builds list
 * rows with getMessageInfoImpl and converToAdapterMsgInfo. Outgoing attachments first appear as
 * local rows, are uploaded by AttachmentManager, and the upload result handlers then send the
 * marker-prefixed body through SendMessageTask. The adapter list, the isLoadingMessage flag, the
 * packet-id cache and the "chatsendid" preference are shared by all of these paths.
 */
package com.cms.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.sea.request.ChatReadMsgCache;
import com.cms.activity.utils.LoadArticleTask;
import com.cms.activity.utils.LoadMessageDataTask;
import com.cms.adapter.AdapterMsgInfo;
import com.cms.adapter.AtUsers;
import com.cms.adapter.ChatMessageViewAdapter;
import com.cms.adapter.PersonInfo;
import com.cms.attachment.AttLocalPath;
import com.cms.attachment.AttState;
import com.cms.attachment.Attachment;
import com.cms.attachment.AttachmentHandler;
import com.cms.attachment.AttachmentManager;
import com.cms.attachment.AuthorityRunnable;
import com.cms.attachment.CacheUploadFiles;
import com.cms.attachment.DownloadParam;
import com.cms.attachment.PostUrls;
import com.cms.attachment.UploadParam;
import com.cms.base.BaseApplication;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.LockAppReceiver;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.JumpImageView;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.UIReplyBarView;
import com.cms.base.widget.UIReplyBarVoiceView;
import com.cms.base.widget.dialogfragment.DialogShare;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.AsyncMediaPlayer;
import com.cms.common.FileUtil;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.ThreadUtils;
import com.cms.common.UnSendMsgUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.IUserProvider;
import com.cms.db.model.ChatGroupInfoImpl;
import com.cms.db.model.MessageInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.provider.ChatGroupProviderImpl;
import com.cms.db.provider.ChatLastHistoryProviderImpl;
import com.cms.xmpp.NotifyManager;
import com.cms.xmpp.XmppManager;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.XMPPConnection;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The same instance serves as chat manager listener, message listener and connection listener, so
 * reconnectionSuccessful attaches it and clearAllChatsAndListeners must detach it from all three
 * roles.
 */
@SuppressLint("HandlerLeak")
public class ChatMutilActivity extends BaseFragmentActivity implements
		ChatManagerListener, MessageListener, ConnectionListener,
		UIReplyBarView.OnSelectedAttachmentResultListener

{
	/**
	 * Callbacks fired by SendMessageTask.onPostExecute. Success follows a "success" result, and
	 * failure follows a "fail" or "disconnection" result. Neither is called when the task returns
	 * null because an upload was cancelled.
	 */
	public interface OnSendMsgListener {
		public void onSendMsgSuccess();

		public void onSendMsgFail();
	}

	/**
	 * Intent extra keys read in both onCreate and init: the group id, which defaults to 0, and a
	 * fallback name that is used only when no stored group exists.
	 */
	public static final String PARAM_CHAT_GROUP_ID = "PARAM_CHAT_GROUP_ID";
	public static final String PARAM_CHAT_GROUP_NAME = "PARAM_CHAT_GROUP_NAME";
	/**
	 * Row type codes stored in AdapterMsgInfo.type. The code also uses 5 for group and share
	 * notices, 6 for shared articles and 8 for recalled messages.
	 */
	public static final int TYPE_TEXT = 0;
	public static final int TYPE_AUDIO = 1;
	public static final int TYPE_VEDIO = 2;
	public static final int TYPE_IMAGE = 3;
	public static final int TYPE_FILE = 4;
	public static final String msgFileSuffix = "@@.@@";

	public static final String GROUPID = "GROUPID";
	/**
	 * Extra holding a message id that is passed to every LoadMessageDataTask through setMsgId; it
	 * reads as 0 when absent.
	 */
	public static final String GROUPMSGID = "group_msg_id";
	public static final String GROUPNAME = "GROUPNAME";
	/**
	 * Broadcast action that makes the onCreate receiver reload the history and scroll to the
	 * bottom.
	 */
	public static final String ACTION_REFRESH_MSG = "ACTION_REFRESH_MSG";
	public static final int NOTIFICATION_SERVICE_ID = 998112334;
	private final String tag = "ChatMutilActivity";
	private UIHeaderBarView mHeader;
	private TextView mTitle;
	private ChatMessageViewAdapter mAdapter;
	private PullToRefreshListView mListView;
	/**
	 * 消息输入框
	 */
	private EditText mEditTextContent;
	/** 聊天窗口 */
	private ArrayList<Chat> chatList;
	/**
	 * Group address built as "<groupId>@<xmpp host>", e.g. group 42 gives "42@" followed by the
	 * host; it is used when a Chat has to be created.
	 */
	private String groupJid;
	/**
	 * 聊天室群
	 */
	private ChatGroupInfoImpl chatGroupInfo;
	private UserInfoImpl myInfo;
	private XmppManager xmpp;
	/**
	 * Thread key "groupchat-<groupId>", used to look up the existing Chat or create one. It is
	 * assigned in onResume before reconnectionSuccessful reads it.
	 */
	private String thread;

	/**
	 * Checked before the user provider when resolving a sender's name and avatar in
	 * getMessageInfoImpl.
	 */
	private final Hashtable<Integer, UserInfoImpl> chatGroupUsers = new Hashtable<Integer, UserInfoImpl>();
	private UIReplyBarView replyBarView;
	/**
	 * Five minutes (300000 ms). A new row created within this span of the last row gets show=1.
	 */
	private final long waitMills = 5 * 60 * 1000;
	private AttachmentManager attachmentManager;
	private Context context;
	/**
	 * Passed to AttachmentManager, which uses it to deliver upload and download progress and
	 * results to the Process*Result callbacks.
	 */
	private final AttachmentHandler sHandler = new AttachmentHandler();
	private DisplayMetrics displayMetrics;
	/**
	 * isLoadingMessage blocks overlapping history loads. isFristLoadMessage makes onResume load
	 * only once per intent, and onNewIntent resets both flags.
	 */
	private boolean isLoadingMessage = false;
	private boolean isFristLoadMessage = true;
	private ViewGroup rootView;
	private CacheUploadFiles cachefiles;
	/**
	 * Rows built for outgoing messages, keyed by packet id. Each entry is added just before
	 * sending, removed if the send throws, and removed when the server echo arrives in
	 * processMessage.
	 */
	private final Hashtable<String, AdapterMsgInfo> cacheSendedAdaterMsgInfo = new Hashtable<String, AdapterMsgInfo>();
	/**
	 * Adapter position of the last tapped voice row. A second tap on the same row while audio is
	 * playing stops playback instead of restarting it.
	 */
	private int lastClickedPosition = -1;
	/**
	 * Last tip popup shown for a send failure; onDestroy dismisses it.
	 */
	private PopupWindow tipPopuWindow;
	private int msgId;

	/**
	 * 语音文件播放相关
	 */
	private AsyncMediaPlayer mediaPlay;
	/**
	 * Persisted set of voice messages already played, keyed by chat id cast to int. Playing or
	 * downloading a voice row adds its id and sets isread to 1.
	 */
	private ChatReadMsgCache chatReadMsgCache;
	private AtUsers atUsers;
	/**
	 * Kept so that onDestroy can cancel an article load started from a shared link row.
	 */
	private LoadArticleTask loadArticleTask;

	/**
	 * what 1000 is posted 500 ms after a touch on the input box and scrolls the list to its end.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1000) {
				mListView.getRefreshableView().setSelection(
						mListView.getRefreshableView().getBottom());
			}
		}
	};

	/**
	 * Runs on every return to the screen. It reloads the group and stops if the group is gone,
	 * records the open group, clears notifications, sets the title, loads the history once per
	 * intent and re-attaches the XMPP listeners.
	 */
	@Override
	protected void onResume() {

		super.onResume();

		// Detach first, because reconnectionSuccessful below adds this activity as a listener
		// again; without this, each resume would stack another listener.
		clearAllChatsAndListeners();
		DBHelper.getInstance();
		ChatGroupProviderImpl groupProvider = new ChatGroupProviderImpl();
		// Re-read from the database so that changes made elsewhere, such as a rename, appear. A
		// null result closes the screen with the back animation.
		chatGroupInfo = groupProvider.getGroupById(chatGroupInfo.getGroupId());
		if (chatGroupInfo == null) {
			finish();
			overridePendingTransition(R.anim.in_from_left_half,
					R.anim.out_of_right);
			return;
		}

		// Storing a non-zero group id tells processMessage that a chat screen is in front; onPause
		// writes 0 again.
		editSendIdPreferences(chatGroupInfo.getGroupId());
		NotifyManager notifyManager = NotifyManager.getInstance(this);
		// Clears this group's pending notifications and marks its history entry read, since the
		// user is now viewing it.
		notifyManager.cancelMessage(chatGroupInfo.getGroupId(), true);
		ChatLastHistoryProviderImpl chatLastHistoryProvider = new ChatLastHistoryProviderImpl();
		chatLastHistoryProvider.updateChatHistoryReaded(
				chatGroupInfo.getGroupId(), true);

		String nameGroup = chatGroupInfo.getGroupName();
		// Carriage returns and newlines become spaces so the header title stays on one line.
		if (!Util.isNull(nameGroup)) {
			nameGroup = nameGroup.replace("\r", " ");
			nameGroup = nameGroup.replace("\n", " ");
			chatGroupInfo.setGroupName(nameGroup);
		}
		mHeader.setTitle(chatGroupInfo.getGroupName());
		// Measuring with UNSPECIFIED gives the title's full natural width, which is then compared
		// with the space left beside the header buttons.
		int spec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		mTitle.measure(spec, spec);
		int measuredWidth = mTitle.getMeasuredWidth();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int w_screen = dm.widthPixels;
		// Available width is the screen width minus 200 dp, e.g. 1080 px at density 3 leaves 1080
		// - 600 = 480 px.
		float maxWidth = w_screen - 200 * dm.density;
		if (measuredWidth > maxWidth) {
			String name = chatGroupInfo.getGroupName();
			// A title that is too wide keeps its first 5 and last 4 characters, e.g.
			// "ABCDEFGHIJKL" becomes "ABCDE...IJKL", and a drop-down icon is added to show there
			// is more to see.
			String start = name.substring(0, 5);
			String end = name.substring(name.length() - 4, name.length());
			name = start + "..." + end;
			mTitle.setText(name);
			Drawable drawable_n = context.getResources().getDrawable(
					R.drawable.icon_geren_xiala2);
			drawable_n.setBounds(0, 0, drawable_n.getMinimumWidth(),
					drawable_n.getMinimumHeight());
			mTitle.setCompoundDrawables(null, null, drawable_n, null);
			// Tapping the shortened title swaps in the other arrow icon and opens TitleDialog with
			// the full name.
			mTitle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Drawable drawable_n = context.getResources().getDrawable(
							R.drawable.icon_geren_xiala1);
					drawable_n.setBounds(0, 0, drawable_n.getMinimumWidth(),
							drawable_n.getMinimumHeight());
					mTitle.setCompoundDrawables(null, null, drawable_n, null);
					ArrayList<String> strArr = new ArrayList<String>();
					// The full name is split on '|', so "A|B|C" shows three entries in the dialog.
					String[] nameArr = chatGroupInfo.getGroupName().split("\\|");
					if (nameArr != null && nameArr.length > 0) {
						for (String name : nameArr) {
							strArr.add(name);
						}
					}
					TitleDialog dlg = new TitleDialog(getApplicationContext(),
							mTitle, strArr, mHeader);
					dlg.show();
				}
			});
		} else {
			// The name fits, so any arrow icon left over from an earlier, longer name is removed.
			mTitle.setCompoundDrawables(null, null, null, null);
		}

		// The first load after onCreate or onNewIntent also wires @-mention support to this group,
		// which must be in place before the adapter gets the reply bar.
		if (mListView != null && !isLoadingMessage && isFristLoadMessage) {
			isLoadingMessage = true;
			isFristLoadMessage = false;
			replyBarView.setAllowAtModule(AtUsers.Modules.GROUPCHAT);
			atUsers = new AtUsers(replyBarView);
			atUsers.set(AtUsers.Modules.GROUPCHAT, chatGroupInfo);
			mAdapter.setUiReplyBarView(replyBarView);
			// The third argument is false here and true only for pull-to-refresh; the last two
			// identify the viewer and the group whose history is loaded.
			LoadMessageDataTask task = new LoadMessageDataTask(mListView,
					mAdapter, false, myInfo.getUserId(),
					chatGroupInfo.getGroupId(), true);
			// Clearing the flag when loading ends lets later pull-to-refresh requests run.
			task.setOnPostExecuteListener(new LoadMessageDataTask.IOnPostExecuteListener() {
				@Override
				public void onPostExecute() {
					isLoadingMessage = false;
				}
			});
			task.setMsgId(msgId);
			task.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
		}
		// The thread key must be set before reconnectionSuccessful, which uses it to find or
		// create the Chat; calling it here attaches listeners even when no reconnect happened.
		xmpp.addConnectionListener(this);
		thread = "groupchat-" + chatGroupInfo.getGroupId();
		reconnectionSuccessful();
		// Called after the chat is wired up; the LockAppReceiver callback in onCreate turns the
		// flag off again when lockType is 2.
		setNeedLockApp(true);
	}

	/**
	 * Builds everything that does not depend on resume: the user and group records, the XMPP
	 * address, the attachment manager, the media player, the receivers and the views.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The root is inflated by hand and kept because initView later adds the voice recording
		// view to it.
		rootView = (ViewGroup) View.inflate(this,
				R.layout.activity_mutil_chat_main, null);
		setContentView(rootView);
		context = this;
		chatReadMsgCache = new ChatReadMsgCache(this, 1);
		// Volume keys adjust the music stream, which is the stream voice messages are played on.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		IUserProvider userProvider = DBHelper.getInstance().getProvider(
				IUserProvider.class);
		// If the local user is not in the database, a placeholder holding only the id is used, so
		// later code can still compare sender ids.
		int myId = XmppManager.getInstance().getUserId();
		myInfo = userProvider.getUserById(myId);
		if (myInfo == null) {
			myInfo = new UserInfoImpl();
			myInfo.setUserId(myId);
		}
		int groupId = getIntent().getIntExtra(PARAM_CHAT_GROUP_ID, 0);
		String groupName = getIntent().getStringExtra(PARAM_CHAT_GROUP_NAME);

		msgId = getIntent().getIntExtra(GROUPMSGID, 0);

		// A missing group gets a placeholder row with the intent name and epoch timestamps, so the
		// lookup in onResume finds it and the screen stays open.
		ChatGroupProviderImpl groupProvider = new ChatGroupProviderImpl();
		chatGroupInfo = groupProvider.getGroupById(groupId);
		if (chatGroupInfo == null) {
			chatGroupInfo = new ChatGroupInfoImpl();
			chatGroupInfo.setGroupId(groupId);
			chatGroupInfo.setGroupName(groupName);
			chatGroupInfo.setCreateTime("1970-01-01 00:00:00.000000");
			chatGroupInfo.setUpdateTime("1970-01-01 00:00:00.000000");
			groupProvider.addGroup(chatGroupInfo);
		}
		xmpp = XmppManager.getInstance();
		groupJid = groupId + "@" + xmpp.getXmppHost();

		// Uploads and downloads report back through sHandler to the result objects created in
		// uploadFiles, uploadVoice and downloadFile.
		attachmentManager = new AttachmentManager(this, sHandler);
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		mediaPlay = new AsyncMediaPlayer("ChatMutilActivity");

		// A lock event of type 2 turns off the app-lock requirement that onResume turns on.
		LockAppReceiver.regist(this, new LockAppReceiver.LockAppInterface() {
			@Override
			public void onLockApp(int lockType) {
				if (lockType == 2) {
					setNeedLockApp(false);
				}
			}
		});

		cachefiles = CacheUploadFiles.getInstance(context);
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_REFRESH_MSG);
		filter.addAction("com.mos.client.ACTION_QUITGROUP");
		// ACTION_REFRESH_MSG reloads the history and scrolls to the end. A quit-group broadcast
		// for this group records the id on the application and closes the screen.
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				final String action = intent.getAction();
				if (ACTION_REFRESH_MSG.equals(action)) {
					LoadMessageDataTask task = new LoadMessageDataTask(
							mListView, mAdapter, false, myInfo.getUserId(),
							chatGroupInfo.getGroupId(), true);
					task.setOnPostExecuteListener(new LoadMessageDataTask.IOnPostExecuteListener() {
						@Override
						public void onPostExecute() {
							isLoadingMessage = false;
							mListView.setSelection(mListView.getBottom());
						}
					});
					task.setMsgId(msgId);
					task.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
				} else if ("com.mos.client.ACTION_QUITGROUP".equals(action)
						&& intent.getIntExtra(
								"com.mos.client.ACTION_QUITGROUP_ID", 0) == groupId) {
					BaseApplication.getInstance().needChatGroupInfos = groupId;
					finish();
				}
			}
		}, filter);

		// Must come last: initView and initViewListener use displayMetrics, mediaPlay and
		// chatGroupInfo, which are set above.
		initView();
	}

	/**
	 * Repeats the user, group and address setup of onCreate from the current intent, without
	 * touching receivers or the player, for use by onNewIntent.
	 */
	private void init() {
		IUserProvider userProvider = DBHelper.getInstance().getProvider(
				IUserProvider.class);
		int myId = XmppManager.getInstance().getUserId();
		myInfo = userProvider.getUserById(myId);
		if (myInfo == null) {
			myInfo = new UserInfoImpl();
			myInfo.setUserId(myId);
		}
		int groupId = getIntent().getIntExtra(PARAM_CHAT_GROUP_ID, 0);
		String groupName = getIntent().getStringExtra(PARAM_CHAT_GROUP_NAME);

		msgId = getIntent().getIntExtra(GROUPMSGID, 0);

		ChatGroupProviderImpl groupProvider = new ChatGroupProviderImpl();
		chatGroupInfo = groupProvider.getGroupById(groupId);
		if (chatGroupInfo == null) {
			chatGroupInfo = new ChatGroupInfoImpl();
			chatGroupInfo.setGroupId(groupId);
			chatGroupInfo.setGroupName(groupName);
			chatGroupInfo.setCreateTime("1970-01-01 00:00:00.000000");
			chatGroupInfo.setUpdateTime("1970-01-01 00:00:00.000000");
			groupProvider.addGroup(chatGroupInfo);
		}

		xmpp = XmppManager.getInstance();
		groupJid = groupId + "@" + xmpp.getXmppHost();
	}

	/**
	 * setIntent must come before init so the new extras are read. Resetting both flags lets the
	 * next onResume start a fresh first load, and initView builds a new, empty adapter.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		isLoadingMessage = false;
		isFristLoadMessage = true;
		init();
		initView();
	}

	/**
	 * Writes the open group id, or 0, to the "chatsendid" preferences; commit writes synchronously
	 * before returning.
	 */
	private void editSendIdPreferences(int sendId) {
		SharedPreferences settings = getSharedPreferences("chatsendid", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("sendId", sendId);
		editor.commit();

	}

	/**
	 * Handles each group message from the XMPP layer. It accepts only the saved root id and this
	 * group, matches echoes of its own sends, drops empty bodies and messages received while the
	 * screen is in the background, applies recalls in place and appends the other messages after
	 * building them off the UI thread.
	 */
	@Override
	public void processMessage(Chat chat,
			final org.jivesoftware.smack.packet.Message message) {
		SharedPreferencesUtils sharedPrefsUtils = SharedPreferencesUtils
				.getInstance(context);
		// Only messages whose root id equals the stored "rootid" preference, which defaults to 0,
		// are processed; all others are ignored silently.
		int savedRootId = sharedPrefsUtils.getParam("rootid", 0);
		if (message.getRootId() == savedRootId) {
			long messageId = message.getMessageId();
			ChatLastHistoryProviderImpl chatLastHistoryProvider = new ChatLastHistoryProviderImpl();
			chatLastHistoryProvider.updateChatHistoryReaded(messageId);
			// Both ids come from the text before '@', e.g. "123@host" gives 123; text that is not
			// numeric throws NumberFormatException.
			final int fromUserId = Integer.parseInt(message.getGroupUserFrom()
					.split("@")[0]);
			final int groupId = Integer.parseInt(message.getFrom()
					.split("@")[0]);
			
			if (groupId == chatGroupInfo.getGroupId()) {
				/**
				 * 收到重新发送的消息处理状态 begin
				 */
				if (fromUserId == myInfo.getUserId()
						&& cacheSendedAdaterMsgInfo.size() > 0
						&& cacheSendedAdaterMsgInfo.containsKey(message
								.getPacketID())) {
					AdapterMsgInfo info = cacheSendedAdaterMsgInfo
							.get(message.getPacketID());

					info.msgInfoImpl.setChatId(message.getMessageId());

					cacheSendedAdaterMsgInfo.remove(message.getPacketID());
					if (info.type == TYPE_TEXT) {
					} else if (info.type == TYPE_IMAGE
							|| info.type == TYPE_FILE) {
					} else if (info.type == TYPE_AUDIO) {
					} else if (info.type == TYPE_VEDIO) {
					}
				}
				/**
				 * 收到重新发送的消息处理状态 end
				 */
				String[] content = { message.getBody() };

				// An empty body ends processing. Only the first element of this one-element array
				// is ever used.
				if (content == null || content.length < 1
						|| content[0].length() <= 0 || content[0].equals("")) {
					return;
				} else {

					Log.i(tag, "receive content: " + content);

					SharedPreferences settings = getSharedPreferences(
							"chatsendid", MODE_PRIVATE);
					// 0 means onPause has run and no chat screen is in front, so the message is
					// not added to the list.
					int psendId = settings.getInt("sendId", 0);
					if (psendId != 0) // 正处于聊天室的界面
					{
					} else {
						return;
					}

					// General message (do not contain shared TAG)
					Pattern p1 = Pattern.compile(msgFileSuffix);
					Matcher m = p1.matcher(content[0]);
					// No marker found, so this is ordinary text.
					if (!m.find()) {

						// The row is built on the serial executor. onPostExecute runs on the UI
						// thread, skips rows whose chat id is already listed and then asks
						// adapterHandler to refresh and scroll after 1 s.
						new AsyncTask<Void, Void, AdapterMsgInfo>() {

							@Override
							protected void onPostExecute(AdapterMsgInfo result) {
								if (result != null) {
									final List<AdapterMsgInfo> res = mAdapter
											.getList();
									for (AdapterMsgInfo r : res) {
										if (r.msgInfoImpl.getChatId() == result.msgInfoImpl
												.getChatId()) {
											return;
										}
									}
									
									mAdapter.addItem(result);
									adapterHandler.sendEmptyMessageDelayed(2,
											1000);
								}
							}

							@Override
							protected AdapterMsgInfo doInBackground(
									Void... params) {
								// Despite its name, this flag is true when someone else sent the
								// message, and it becomes isCome 1.
								boolean isFileType = fromUserId != myInfo
										.getUserId();
								MessageInfoImpl entity = getMessageInfoImpl(
										message.getBody(), isFileType ? 1 : 0,
										fromUserId, message.getMessageId());
								AdapterMsgInfo mi = converToAdapterMsgInfo(entity);
								return mi;
							}
						}.executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);

					} else {
						// Fields are split on "||". For a recall, atts[1] holds the id of the user
						// who recalled the message.
						String[] atts = content[0].split("\\|\\|");
						if (atts[0].equalsIgnoreCase(msgFileSuffix
								+ "RecallMessage")) {
							final List<AdapterMsgInfo> ms = mAdapter.getList();
							// Finds the listed row with the same chat id and turns it into a type
							// 8 notice with show=0 and a full display date. If no such row is
							// found, the loop ends and the recall is appended below, where
							// converToAdapterMsgInfo also sets type 8.
							for (AdapterMsgInfo info : ms) {
								if (info.msgInfoImpl.getChatId() ==message.getMessageId()) {
									info.type = 8;
									info.msgInfoImpl.setShow(0);
									info.msgInfoImpl.setContent(message.getFromName() + "撤回了一条消息");
									
									try {
										// Re-formats the row's stored date with the full
										// year-month-day pattern of sdf.
										Date d = dateFormat.parse(info.msgInfoImpl.getDate());
										info.msgInfoImpl.setDisplayDate(sdf.format(d));
									} catch (Exception e) {
										e.printStackTrace();
									}
									
									int userid = Integer.parseInt(atts[1]);
									// The wording changes when the user who recalled the message
									// is the current user.
									if (userid == myInfo.getUserId()) {
										info.msgInfoImpl.setContent("你撤回了一条消息");
									}
									// The adapter is refreshed through adapterHandler. what 1
									// refreshes without scrolling.
									adapterHandler.sendEmptyMessage(1);
									return;
								}
							}
						}

						// Same background build and duplicate check as the text path, for
						// structured bodies such as files, notices and links.
						new AsyncTask<Void, Void, AdapterMsgInfo>() {

							@Override
							protected void onPostExecute(AdapterMsgInfo result) {
								if (result != null) {
									final List<AdapterMsgInfo> res = mAdapter
											.getList();
									for (AdapterMsgInfo r : res) {
										if (r.msgInfoImpl.getChatId() == result.msgInfoImpl
												.getChatId()) {
											return;
										}
									}
									
									mAdapter.addItem(result);
									adapterHandler.sendEmptyMessageDelayed(2,
											1000);
								}
							}

							@Override
							protected AdapterMsgInfo doInBackground(
									Void... params) {
								boolean isFileType = fromUserId != myInfo
										.getUserId();
								MessageInfoImpl entity = getMessageInfoImpl(
										message.getBody(), isFileType ? 1 : 0,
										fromUserId, message.getMessageId());
								AdapterMsgInfo mi = converToAdapterMsgInfo(entity);
								return mi;
							}
						}.executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
					}
				}
			} else {
				return;
			}
		}

	}

	/**
	 * Tracks only chats whose participant begins with this group's id, e.g. "42@host" for group
	 * 42. Each tracked chat gets this activity as message listener until clearAllChatsAndListeners
	 * removes it.
	 */
	@Override
	public void chatCreated(final Chat chat, boolean able) {
		if (chat != null
				&& chat.getParticipant().startsWith(
						"" + chatGroupInfo.getGroupId())) {
			if (chatList == null) {
				chatList = new ArrayList<Chat>(2);
			}
			chatList.add(chat);
			chat.addMessageListener(this);
		}
	}

	/**
	 * Storage format of MessageInfoImpl dates, used both to write and to parse row times. sdf is
	 * the full display format used for recalled rows.
	 */
	private final DateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss",
			Locale.CHINA);

	/**
	 * Creates a new, empty adapter on every call. The reply bar is configured only once, and each
	 * call also registers the chat refresh receiver.
	 */
	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);

		mAdapter = new ChatMessageViewAdapter(this,
				(List<AdapterMsgInfo>) new ArrayList<AdapterMsgInfo>(),
				(int) (displayMetrics.density * 42 + 1) > 90 ? (int) (displayMetrics.density * 42 + 1) : 90);
		mAdapter.setChatType(DialogShare.MODULEID_GROUPCHAT);
		// Long-pressing an avatar appends "@name" to the input box.
		mAdapter.setOnHeadLongClickListener(new JumpImageView.OnHeadLongClickListener() {
			@Override
			public void onHeadLongClick(String name) {
				replyBarView.getEditText().append("@" + name);
			}
		});
		mListView = (PullToRefreshListView) findViewById(R.id.chat_listview);
		mListView.setAdapter(mAdapter);

		// The reply bar keeps its state across onNewIntent, so its one-time setup runs only on the
		// first call.
		if (replyBarView == null) {
			replyBarView = (UIReplyBarView) findViewById(R.id.reply_content_ll);
			replyBarView.hiddenTuWenButton();
			replyBarView.setModuleType(1);

			UIReplyBarVoiceView voiceView = new UIReplyBarVoiceView(this);
			voiceView.setVisibility(View.GONE);
			rootView.addView(voiceView);

			UIReplyBarView.ReplyParamModel replyParamModel = new UIReplyBarView.ReplyParamModel();
			replyParamModel.intentFrom = 17;
			replyParamModel.modelId = 16L;
			replyBarView.setAtEnable(true);
			replyBarView.setVoiceView(voiceView);
			replyBarView.setReplyParamModel(replyParamModel);
			replyBarView.setOnSelectedAttachmentResultListener(this);
			replyBarView
					.getEditText()
					.setHint(
							getResources().getString(R.string.et_hint_at)
									+ "或@某人");
			// Returning false lets the input box still take focus and open the keyboard; the
			// scroll is posted 500 ms later.
			replyBarView.getEditText().setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					switch (motionEvent.getAction()) {
					case MotionEvent.ACTION_DOWN:
						handler.sendEmptyMessageDelayed(1000, 500);
						break;
					default:
						break;
					}
					return false;
				}
			});
			replyBarView
					.setOnVoiceButtonTouchListener(new UIReplyBarView.OnVoiceButtonTouchListener() {
						@Override
						public void onTouchMove() {
						}

						@Override
						public void onTouchUp() {
						}

						// Starting a recording stops any playing voice message and resets its
						// animation.
						@Override
						public void onTouchDown() {
							AsyncMediaPlayer.Command cmd = mediaPlay.getLastCommand();
							if (cmd != null) {
								animiVoiceDrawable(false, cmd.id);
							}
							mediaPlay.stop();
						}
					});
			replyBarView
					.setOnAtEditTextChangedListener(new UIReplyBarView.OnAtEditTextChangedListener() {
						// Typing @ opens the member picker with request code 201; its result goes
						// back to the reply bar through onActivityResult.
						@Override
						public void onTextChanged() {
							Intent intent = new Intent();
							intent.setClass(context, AtMutilChatActivity.class);
							intent.putExtra("groupid",
									chatGroupInfo.getGroupId());

							startActivityForResult(intent, 201);
							overridePendingTransition(R.anim.in_from_bottom,
									R.anim.none);
						}
					});
			// A single placeholder entry is used to set up the mention list view.
			List<PersonInfo> ps = new ArrayList<PersonInfo>();
			PersonInfo p = new PersonInfo();
			p.setUserName("@的人");
			ps.add(p);
			replyBarView.initAssignSmsView(ps, false);
			replyBarView.setDispAtUser();
		}
		initViewListener();
		IntentFilter netmFilter = new IntentFilter();
		netmFilter
				.addAction("com.cms.activity.action.chat.refresh");
		context.registerReceiver(netStateBroadcastReceiver, netmFilter);
	}

	/**
	 * Wires the send button, header buttons, list taps, pull-to-refresh, the player callbacks and
	 * file row taps, then restores the saved draft.
	 */
	private void initViewListener() {
		replyBarView
				.setOnSendBtnClickListener(new UIReplyBarView.OnSendBtnClickListener() {

					@Override
					public void onSendBtnClick(EditText v, String content) {
						mEditTextContent = v;
						String contString = mEditTextContent.getText()
								.toString();
						// Input that is only whitespace is refused with an error tip instead of
						// being sent.
						if (contString.trim().length() > 0
								&& !contString.equals("")) {
							// Text is sent with no existing row; the row is created in the task
							// and added when sending succeeds.
							new SendMessageTask(contString, SendMessageTask.SEND_TEXT_TYPE, null)
									.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
						} else {
							DialogUtils.showTips(
									getWindow().getDecorView(),
									R.drawable.abc_popupwindow_icon_error,
									"发送消息不能为空");
						}
					}
				});

		// mTitle must be set here, because onResume measures it when it sets the title.
		mTitle = mHeader.getTitleTextView();

		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
			@Override
			public void onButtonPrevClick(View view) {
				// Leaving while an upload is running asks for confirmation first;
				// hasFileIsUplading checks only the newest rows.
				boolean f = hasFileIsUplading();
				if (f) {
					DialogTitleWithContent.getInstance("提示信息", "正在上传文件，确定要退出吗?",
							new DialogTitleWithContent.OnSubmitClickListener() {
								@Override
								public void onSubmitClick() {
									finish();
									overridePendingTransition(
											R.anim.in_from_left_half,
											R.anim.out_of_right);
								}
							}).show(getSupportFragmentManager(),
							"showAlerDialogWhenUploadFile");
				} else {
					finish();
					overridePendingTransition(R.anim.in_from_left_half,
							R.anim.out_of_right);
				}

			}

			@Override
			public void onButtonNextClick(View view) {
			}

			// Opens the member list, passing the current group record.
			@Override
			public void onButtonLastClick(View view) {
				Intent intent = new Intent();
				intent.setClass(ChatMutilActivity.this,
						ChatGroupUsersActivity.class);
				intent.putExtra("GROUP_INFO", chatGroupInfo);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_of_left_half);
			}

		});
		// 点击聊天记录后隐藏软键盘
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				showSoftInputWindow(false);
			}
		});

		// Pull-to-refresh loads older history with the refresh flag set, and is skipped while
		// another load is running.
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (!isLoadingMessage) {

					isLoadingMessage = true;
					LoadMessageDataTask task = new LoadMessageDataTask(
							mListView, mAdapter, true, myInfo.getUserId(),
							chatGroupInfo.getGroupId(), true);
					task.setOnPostExecuteListener(new LoadMessageDataTask.IOnPostExecuteListener() {
						@Override
						public void onPostExecute() {
							isLoadingMessage = false;
						}
					});
					task.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
				}
			}
		});
		// Each player command's id is the chat id passed to play, so these callbacks start or stop
		// the animation of that row.
		mediaPlay.setOnPlayerListener(new AsyncMediaPlayer.OnPlayerListener() {
			@Override
			public void onPlayPrepared(AsyncMediaPlayer.Command cmd) {
				animiVoiceDrawable(true, cmd.id);
				Log.i(tag,
						"mediaPlay.setOnPlayerListener onPlayPrepared()");
			}

			@Override
			public void onPlayError(AsyncMediaPlayer.Command cmd) {
				animiVoiceDrawable(false, cmd.id);
				Log.i(tag, "mediaPlay.setOnPlayerListener onPlayError()");
			}

			@Override
			public void onPlayCompletion(AsyncMediaPlayer.Command cmd) {
				animiVoiceDrawable(false, cmd.id);
				Log.i(tag,
						"mediaPlay.setOnPlayerListener onPlayCompletion()");
			}
		});
		// Acts by row type and state. A link (6) opens its article, states 0 and 6 download the
		// file, and state 7 retries the upload. For a downloaded file, audio toggles playback,
		// video opens the player and other types open externally; an image does nothing here.
		mAdapter.setOnFileItemClickListener(new ChatMessageViewAdapter.OnFileItemClickListener() {

			@Override
			public void fileItemClickListener(int position, AdapterMsgInfo msgInfo) {
				showSoftInputWindow(false);
				if (msgInfo.type == 6) {
					loadArticleTask = new LoadArticleTask(ChatMutilActivity.this,
							msgInfo.msgInfoImpl.getArticleId());
					loadArticleTask
							.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
				} else {
					if (msgInfo.state == 0
							|| msgInfo.state == 6) {
						downloadFile(position, msgInfo);
					} else if (msgInfo.state == 7) {
						List<AdapterMsgInfo> msgInfos = new ArrayList<AdapterMsgInfo>();
						msgInfos.add(msgInfo);
						// 上传语音
						uploadVoice(msgInfos);
						// 上传文件
						uploadFiles(msgInfos);
					} else if (msgInfo.type == TYPE_IMAGE) {
					} else if (msgInfo.type == TYPE_AUDIO) {
						// The same row tapped again while playing stops it. Otherwise the row is
						// marked read, any current playback is stopped and this file is played.
						if (mediaPlay.isPlaying()
								&& lastClickedPosition == position) {
							AsyncMediaPlayer.Command cmd = mediaPlay.getLastCommand();
							if (cmd != null) {
								animiVoiceDrawable(false, cmd.id);
							}
							mediaPlay.stop();
						} else {
							HashMap<Integer, ChatReadMsgCache.ChatMsg> msg = chatReadMsgCache
									.get();
							msg.put((int) msgInfo.msgInfoImpl.getChatId(),
									new ChatReadMsgCache.ChatMsg());
							msgInfo.isread = 1;
							chatReadMsgCache.save(msg);
							mAdapter.notifyDataSetChanged();

							AsyncMediaPlayer.Command cmd = mediaPlay.getLastCommand();
							if (cmd != null) {
								animiVoiceDrawable(false, cmd.id);
							}
							mediaPlay.stop();
							mediaPlay.play(context, msgInfo.localPath, false,
									AudioManager.STREAM_MUSIC,
									(int) msgInfo.msgInfoImpl.getChatId());
						}
						lastClickedPosition = position;
					} else if (msgInfo.type == TYPE_VEDIO) {
						Intent i = new Intent(ChatMutilActivity.this,
								PlayVideoActivity.class);
						i.putExtra("VEDIO_PATH",
								msgInfo.localPath);
						startActivity(i);
						overridePendingTransition(R.anim.in_from_right,
								R.anim.out_of_left_half);
					} else {
						FileUtil.openFile(context, msgInfo.localPath, msgInfo.fileName);
					}
				}
			}
		});

		// Restores the draft that onPause saved under module key "4" and this group id.
		replyBarView.getEditText().setText(UnSendMsgUtils.getUnSendMsg(this, "4", "" + chatGroupInfo.getGroupId()));
	}

	/**
	 * The state is stored in the adapter's cache under "<chatId>_voice_chat" so that rebinding
	 * rows keeps it. The visible row's icon is then updated directly: tag 1 marks an incoming row
	 * and selects the incoming drawables. Starting loads the animated background and restarts it;
	 * stopping loads the static icon and stops the animation that was set just before.
	 */
	private void animiVoiceDrawable(boolean isStart, long chatId) {
		if (isStart) {
			mAdapter.updatePercentCache(chatId + "_voice_chat", "start");
		} else {
			mAdapter.removePercent(chatId + "_voice_chat");
		}

		ImageView view = getVoiceItemView(chatId);

		if (view != null) {
			Integer isCome = (Integer) view.getTag();
			if (isCome != null) {
				if (isCome == 1) {
					view.setImageResource(R.drawable.chat_from_voice_bg);
				} else {
					view.setImageResource(R.drawable.chat_to_voice_bg);
				}
				AnimationDrawable animDrawable = (AnimationDrawable) view
						.getDrawable();
				if (isStart && animDrawable != null) {
					if (animDrawable.isRunning()) {
						animDrawable.stop();
					}
					animDrawable.start();
				} else {
					if (isCome == 1) {
						view.setImageResource(R.drawable.chat_voice_icon_other);
					} else {
						view.setImageResource(R.drawable.chat_voice_icon_self);
					}
					if (animDrawable != null && animDrawable.isRunning()) {
						animDrawable.stop();
					}
				}
			}
		}
	}

	/**
	 * Returns the icon view of a row only when it is visible. The child index is the adapter
	 * position minus the first visible position, plus one.
	 */
	private ImageView getVoiceItemView(long chatId) {

		ListView listView = mListView.getRefreshableView();
		int firstVisiablePosition = listView.getFirstVisiblePosition();
		int lastVisiablePosition = listView.getLastVisiblePosition();
		// An unknown chat id returns the sentinel -2147483647, which is below any visible
		// position, so null is returned.
		int position = getItemPosition(chatId);
		if (position >= firstVisiablePosition
				&& position <= lastVisiablePosition) {
			View view = listView
					.getChildAt(position - firstVisiablePosition + 1);
			if (view != null) {
				return (ImageView) view.findViewById(R.id.file_iv);
			}
		}
		return null;
	}

	/**
	 * The reply bar handles results first, including the member picker result (201) and attachment
	 * selection.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		replyBarView.onActivityResult(context, requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Looks for an upload in progress, meaning a temporary negative chat id with state 4, scanning
	 * back from the newest row. The counter stops the scan after 11 rows, e.g. 50 rows means only
	 * rows 49 down to 39 are checked.
	 */
	public boolean hasFileIsUplading() {
		List<AdapterMsgInfo> list = mAdapter.getList();
		boolean f = false;
		int i = 0;
		if (list != null && list.size() > 0) {
			for (int j = list.size() - 1; j >= 0; j--) {
				AdapterMsgInfo info = mAdapter.getItem(j);
				if (info.msgInfoImpl.getChatId() < 0
						&& info.state == 4) {
					f = true;
					break;
				}
				if (i >= 10) {
					break;
				}
				i++;
			}
		}
		return f;
	}

	/**
	 * Set by cancelUploadFiles and each reset when used: isCancelUploadFiles in SendMessageTask,
	 * cancelReturn in ProcessAttUploadResult.
	 */
	private boolean isCancelUploadFiles;
	private boolean cancelReturn;

	// 上传文件选中文件，文件列表类型
	@Override
	public void onSelectedAttachmentResult(List<Attachment> atts) {
		if (atts != null) {
			final List<AdapterMsgInfo> infos = new ArrayList<AdapterMsgInfo>();
			StringBuffer content = new StringBuffer();
			content.append(msgFileSuffix);
			for (Attachment att : atts) {
				int type = 0;
				if (att.fileType == AttState.TYPE_MEDIA_VOICE) {
					type = TYPE_AUDIO;
				} else if (att.fileType == AttState.TYPE_MEDIA_VEDIO) {
					type = TYPE_VEDIO;
				} else if (att.fileType == AttState.TYPE_IMG) {
					type = TYPE_IMAGE;
				} else if (att.fileType == AttState.TYPE_ATT) {
					type = TYPE_FILE;
				}
				MessageInfoImpl mgi = getMessageInfoImpl(content.toString(),
						0, myInfo.getUserId());
				AdapterMsgInfo mi = new AdapterMsgInfo(mgi);
				mi.fileName = att.fileName;
				mi.fileId = att.fileName;
				mi.type = type;
				mi.localPath = att.localPath;
				mi.state = 2;
				if (att.fileType == AttState.TYPE_MEDIA_VOICE
						|| att.fileType == AttState.TYPE_MEDIA_VEDIO) {
					// For voice and video, length is the recorded time; for other files it is the
					// file size.
					mi.length = att.timeLength + "";
				} else {
					mi.length = att.fileLength + "";
				}
				mi.att = att;
				// Picks a temporary negative chat id so the local item cannot collide with server
				// ids, which are never negative here. The smallest id in the list is found with 0
				// as the floor. Example: ids 120, -1, -2 give min -2, so the new id is -3. If
				// every id is 0 or more, the result is -1, and an empty list also leaves -1. Each
				// item is added before the next is handled, so items picked together get -1, -2...
				long chatId = -1;
				if (mAdapter.getCount() > 0) {
					List<AdapterMsgInfo> mss = mAdapter.getList();
					if (mss != null) {
						long minChatId = 0;
						for (AdapterMsgInfo msgInfo : mss) {
							minChatId = Math.min(
									msgInfo.msgInfoImpl.getChatId(), minChatId);
						}

						if (minChatId >= 0) {
							chatId = -1;
						} else {
							chatId = minChatId - 1;
						}
					}
				}
				Log.i(tag, "Send chat temp id: " + chatId);
				mi.msgInfoImpl.setChatId(chatId);
				mAdapter.addItem(mi);
				infos.add(mi);
			}

			// All rows are shown and the list scrolls to the end before any upload begins.
			mAdapter.notifyDataSetChanged();
			mListView.setSelection(mListView.getBottom());

			mListView.postDelayed(new Runnable() {
				@Override
				public void run() {
					// 先上传语音
					uploadVoice(infos);
					// 然后上传其他文件
					uploadFiles(infos);
				}
			}, 1000);

		}
	}

	/**
	 * 上传文件
	 */

	public void uploadFiles(final List<AdapterMsgInfo> msgInfos) {
		List<UploadParam> uploadParams = new ArrayList<UploadParam>();
		for (int i = 0; i < msgInfos.size(); i++) {
			AdapterMsgInfo msgInfo = msgInfos.get(i);
			if (msgInfo.type == TYPE_IMAGE || msgInfo.type == TYPE_FILE)
			{
				HashMap<String, String> formParams = new HashMap<String, String>();
				formParams.put("userId", String.valueOf(myInfo.getUserId()));
				// The size form field is read from the file on disk when the upload is queued.
				File localFile = new File(msgInfo.localPath);
				formParams.put("size", String.valueOf(localFile.length()));
				formParams.put("model", String.valueOf(0));
				formParams.put("origin", "0");
				ProcessAttUploadResult attUploadResult = new ProcessAttUploadResult(
						i, "待发送");
				attUploadResult.setMsgInfo(msgInfo);
				attUploadResult.setSelectedLocalFileLength(localFile.length());
				attUploadResult.setSelectedLocalFilePath(msgInfo.localPath);
				attUploadResult.onPreExecute();
				String queryUrl = PostUrls.HTTP_BASE + "/Attachment/QueryFile2";
				String postUrl = PostUrls.HTTP_BASE + "/Attachment/PostFile2";
				UploadParam param = new UploadParam(i, i, msgInfo.localPath,
						queryUrl, postUrl, formParams, attUploadResult);
				uploadParams.add(param);
			}
		}

		attachmentManager.uploadFiles(uploadParams,
				new AuthorityRunnable.OnAuthorityListener() {
					@Override
					public void authoritySuccess(String fileToken, int position) {
					}

					@Override
					public void authorityFailure() {
						// If authorization fails, every row in this batch gets state 7, so tapping
						// a row retries the upload.
						for (int i = 0; i < msgInfos.size(); i++) {
							AdapterMsgInfo msgInfo = msgInfos.get(i);
							msgInfo.state = 7;
						}
					}
				});

	}

	/**
	 * 上传语音
	 */
	public void uploadVoice(List<AdapterMsgInfo> msgInfos) {
		if (msgInfos != null && msgInfos.size() > 0) {
			final AdapterMsgInfo msgInfo = msgInfos.get(0);
			if (msgInfo.type == TYPE_AUDIO || msgInfo.type == TYPE_VEDIO) {

				HashMap<String, String> formParams = new HashMap<String, String>();
				formParams.put("userId",
						String.valueOf(XmppManager.getInstance().getUserId()));
				formParams.put("size", msgInfo.length);
				formParams.put("model", String.valueOf(0));
				formParams.put("origin", "1");
				ProcessMediaUploadResult uploadResult = new ProcessMediaUploadResult(
						0, "待发送");
				uploadResult.setMsgInfo(msgInfo);
				uploadResult.setAtt(msgInfo.att);
				uploadResult.onPreExecute();
				String queryUrl = PostUrls.HTTP_BASE + "/Attachment/QueryFile2";
				String postUrl = PostUrls.HTTP_BASE + "/Attachment/PostFile2";
				UploadParam param = new UploadParam(0, 0, msgInfo.localPath,
						queryUrl, postUrl, formParams, uploadResult);

				attachmentManager.uploadFile(param,
						new AuthorityRunnable.OnAuthorityListener() {
							@Override
							public void authoritySuccess(String fileToken,
									int position) {

							}

							@Override
							public void authorityFailure() {
								msgInfo.state = 7;
								tipPopuWindow = DialogUtils.showTips(
										ChatMutilActivity.this.getWindow()
												.getDecorView(),
										R.drawable.abc_popupwindow_icon_error,
										"发送失败");
							}
						});

			}
		}
	}

	// 下载文件
	private void downloadFile(int position, final AdapterMsgInfo msgInfo) {
		if (!isInMsgFolder(msgInfo.fileId)) {
			msgInfo.state = 6;
			return;
		}
		String downloadUrl = PostUrls.HTTP_BASE + msgInfo.remotePath;
		String savePath = AttLocalPath.localMsgPath + msgInfo.fileId;
		ProcessDownLoadResult downloadResult = new ProcessDownLoadResult(
				position, "下载中...");
		downloadResult.setMsgInfo(msgInfo);
		downloadResult.onPreExecute();
		DownloadParam downloadParam = new DownloadParam(position, position,
				downloadUrl, savePath, downloadResult);
		attachmentManager.downloadFile(downloadParam);
	}

	/**
	 * Compares canonical paths, so "../x" or a linked path that leaves the folder returns false.
	 * Requiring the separator after the base also rejects the folder itself and sibling names that
	 * merely share its prefix. A null id or an IOException gives false.
	 */
	private boolean isInMsgFolder(String fileId) {
		if (fileId == null) {
			return false;
		}
		try {
			File base = new File(AttLocalPath.localMsgPath).getCanonicalFile();
			File target = new File(AttLocalPath.localMsgPath + fileId)
					.getCanonicalFile();
			return target.getPath().startsWith(
					base.getPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	// 更新列表项中的数据
	private void updateItemViewPercent(long chatId, String tip) {
		TextView updateView = getUpdateItemView(chatId);
		if (updateView != null) {
			updateView.setText(tip);
		}
		mAdapter.updatePercentCache(chatId + "_chat", tip);
	}

	/**
	 * Maps a chat id to its visible "download_tip" view. The range test uses position+1 and reads
	 * the same shifted child index as getVoiceItemView; for the not-found sentinel it fails,
	 * giving null.
	 */
	private TextView getUpdateItemView(long chatId) {
		ListView listView = mListView.getRefreshableView();
		int firstVisiablePosition = listView.getFirstVisiblePosition();
		int lastVisiablePosition = listView.getLastVisiblePosition();
		int position = getItemPosition(chatId);
		if (position + 1 >= firstVisiablePosition
				&& position + 1 <= lastVisiablePosition) {
			View view = listView
					.getChildAt(position - firstVisiablePosition + 1);
			if (view != null) {
				return (TextView) view.findViewById(R.id.download_tip);
			}
		}
		return null;
	}

	/**
	 * Linear search by chat id; -2147483647 means not found.
	 */
	private int getItemPosition(long chatId) {
		List<AdapterMsgInfo> msgsInfo = mAdapter.getList();
		if (msgsInfo != null) {
			for (int i = 0; i < msgsInfo.size(); i++) {
				AdapterMsgInfo msgInfo = msgsInfo.get(i);
				if (msgInfo.msgInfoImpl.getChatId() == chatId) {
					return i;
				}
			}
		}
		return -2147483647;
	}

	// 取消正在上传的文件
	public void cancelUploadFiles() {
		// Both flags are consumed once. While a row is uploading, the next SendMessageTask drops
		// its send; the next failed file upload shows no failure.
		isCancelUploadFiles = hasFileIsUplading();
		cancelReturn = true;
		if (attachmentManager != null) {
			attachmentManager.cancelAll();
		}
	}

	/**
	 * Read-modify-write of the persisted upload map; an entry with the same file id is replaced.
	 */
	private void cacheSendFilePaths(String fileid, String fileext,
			String localpath) {
		HashMap<String, CacheUploadFiles.UploadFile> hm = cachefiles.open();
		CacheUploadFiles.UploadFile uf = new CacheUploadFiles.UploadFile();
		uf.fileId = fileid;
		uf.fileExt = fileext;
		uf.localFilePath = localpath;
		hm.put(uf.fileId, uf);
		cachefiles.cacheFile(hm);
	}

	/**
	 * 缓存低于5分钟，不用再显示时间
	 */
	private MessageInfoImpl getMessageInfoImpl(String msgContent, int isCome,
			int sendUserId) {
		MessageInfoImpl entity = new MessageInfoImpl();
		Calendar calendar = Calendar.getInstance();
		long now = calendar.getTimeInMillis();
		long lastMillis = 0;
		if (mAdapter.getCount() > 0) {
			AdapterMsgInfo mi = mAdapter.getItem(mAdapter.getCount() - 1);
			try {
				Date lastDate = dateFormat.parse(mi.msgInfoImpl.getDate());
				lastMillis = lastDate.getTime();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		entity.setMyId(myInfo.getUserId());
		entity.setMyName(myInfo.getUserName());
		entity.setMyAvator(myInfo.getAvatar());
		entity.setMySex(myInfo.getSex());
		entity.setHimId(sendUserId);
		entity.setGroupId(chatGroupInfo.getGroupId());
		// Other senders get a name and avatar from the cache or the user provider; if both lack
		// the user, those fields stay unset.
		if (myInfo.getUserId() != sendUserId) {
			UserInfoImpl user = null;
			if (chatGroupUsers.containsKey(sendUserId)) {
				user = chatGroupUsers.get(sendUserId);
			} else {
				IUserProvider userProvider = DBHelper.getInstance().getProvider(
						IUserProvider.class);
				user = userProvider.getUserById(sendUserId);
			}
			if (user != null) {
				entity.setHimName(user.getUserName());
				entity.setHimAvator(user.getAvatar());
			}
		}

		SimpleDateFormat sdf = getSendSimpleDateFormat(lastMillis, now);
		entity.setDate(dateFormat.format(calendar.getTime()));
		entity.setDisplayDate(sdf.format(calendar.getTime()));
		entity.setIsCome(isCome);
		entity.setContent(msgContent);
		if (lastMillis != 0 && (now - lastMillis <= waitMills)) {
			entity.setShow(1);
		} else {
			entity.setShow(0);
		}
		return entity;
	}

	/**
	 * Same as the three-argument version, but also sets the given server chat id; it does not set
	 * my sex.
	 */
	private MessageInfoImpl getMessageInfoImpl(String msgContent, int isCome,
			int sendUserId, long chatId) {

		MessageInfoImpl entity = new MessageInfoImpl();

		entity.setChatId(chatId);
		Calendar calendar = Calendar.getInstance();
		long now = calendar.getTimeInMillis();
		long lastMillis = 0;
		if (mAdapter.getCount() > 0) {
			AdapterMsgInfo mi = mAdapter.getItem(mAdapter.getCount() - 1);
			try {
				Date lastDate = dateFormat.parse(mi.msgInfoImpl.getDate());
				lastMillis = lastDate.getTime();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		entity.setMyId(myInfo.getUserId());
		entity.setMyName(myInfo.getUserName());
		entity.setMyAvator(myInfo.getAvatar());
		entity.setHimId(sendUserId);
		entity.setGroupId(chatGroupInfo.getGroupId());
		if (myInfo.getUserId() != sendUserId) {
			UserInfoImpl user = null;
			if (chatGroupUsers.containsKey(sendUserId)) {
				user = chatGroupUsers.get(sendUserId);
			} else {
				IUserProvider userProvider = DBHelper.getInstance().getProvider(
						IUserProvider.class);
				user = userProvider.getUserById(sendUserId);
			}
			if (user != null) {
				entity.setHimName(user.getUserName());
				entity.setHimAvator(user.getAvatar());
			}
		}

		SimpleDateFormat sdf = getSendSimpleDateFormat(lastMillis, now);
		entity.setDate(dateFormat.format(calendar.getTime()));
		entity.setDisplayDate(sdf.format(calendar.getTime()));
		entity.setIsCome(isCome);
		entity.setContent(msgContent);
		if (lastMillis != 0 && (now - lastMillis <= waitMills)) {
			entity.setShow(1);
		} else {
			entity.setShow(0);
		}
		return entity;
	}

	/**
	 * Chooses the display pattern. It is the full date when lastMillsTime is 0 or the year
	 * differs, time only on the same day of the year, and month, day and time otherwise, e.g. last
	 * day 60 and current day 63 of the same year.
	 */
	private SimpleDateFormat getSendSimpleDateFormat(long lastMillsTime,
			long currmillisTime) {
		Calendar lastCalendar = Calendar.getInstance();
		lastCalendar.setTimeInMillis(lastMillsTime);
		Calendar currCalendar = Calendar.getInstance();
		currCalendar.setTimeInMillis(currmillisTime);

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss",
				Locale.CHINA);

		if (lastMillsTime != 0
				&& (lastCalendar.get(Calendar.YEAR) == currCalendar
						.get(Calendar.YEAR))) {
			int lastDay = lastCalendar.get(Calendar.DAY_OF_YEAR);
			int currDay = currCalendar.get(Calendar.DAY_OF_YEAR);

			if (lastDay == currDay) {
				sdf.applyLocalizedPattern("HH:mm:ss");
			} else {
				sdf.applyLocalizedPattern("MM月dd日 HH:mm:ss");
			}
		}
		return sdf;

	}

	/**
	 * Turns an entity into a list row. Bodies with the marker are split on "||", normally into
	 * kind, length, remote path, file name and share content. File kinds get type, id, path and
	 * length, and state 2 when the file already exists in the message folder. Notice, share, link
	 * and recall kinds set content, share fields and type. Plain text or an unknown kind returns a
	 * row with only the entity.
	 */
	public AdapterMsgInfo converToAdapterMsgInfo(MessageInfoImpl entity) {
		AdapterMsgInfo mi = new AdapterMsgInfo(entity);
		String content = entity.getContent();
		Pattern p1 = Pattern.compile(msgFileSuffix);
		Matcher m = p1.matcher(content);
		if (m.find()) {
			String fileName = "";
			String fileId = "";
			String[] atts = content.split("\\|\\|");
			// Kinds are compared in lower case, so "Video" from ProcessMediaUploadResult matches.
			if (atts[0].toLowerCase(Locale.CHINA).equals(
					(msgFileSuffix + "video").toLowerCase())) {
				int type = ChatMutilActivity.TYPE_VEDIO;
				if (atts.length > 2) {
					// The id is the last path segment with hyphens removed, e.g.
					// "/Attachment/DownloadFile/ab-cd" gives "abcd.mp4".
					fileId = atts[2].substring(
							atts[2].lastIndexOf("/") + 1,
							atts[2].length()).replaceAll("-", "");
					fileName = fileId + ".mp4";
					fileId = fileName;
				}
				mi.fileName = fileName;
				mi.fileId = fileId;
				mi.type = type;
				mi.remotePath = atts.length > 2 ? atts[2] : "";
				mi.length = atts.length > 1 ? atts[1] : "";
				mi.downloadTip = "";

				String localPath = AttLocalPath.localMsgPath + fileId;
				File f = new File(localPath);
				// An existing local copy makes the row openable without downloading; otherwise
				// state stays unchanged and a tap downloads it.
				if (f.exists() && isInMsgFolder(fileId)) {
					mi.localPath = localPath;
					mi.state = 2;
					mi.downloadTip = "";
					if (entity.getIsCome() == 0) {
					}
				}
				if (atts.length > 4) {
					entity.setShareContent(atts[4]);
					entity.shareType = mi.type;
				}
			} else if (atts[0].toLowerCase(Locale.CHINA).equals(
					(msgFileSuffix + "audio").toLowerCase())) {
				int type = ChatMutilActivity.TYPE_AUDIO;
				if (atts.length > 2) {
					fileId = atts[2].substring(
							atts[2].lastIndexOf("/") + 1,
							atts[2].length()).replaceAll("-", "");
					fileName = fileId + ".mp3";
					fileId = fileName;
				}
				mi.fileName = fileName;
				mi.fileId = fileId;
				mi.type = type;
				mi.remotePath = atts.length > 2 ? atts[2] : "";
				mi.length = atts.length > 1 ? atts[1] : "";
				mi.downloadTip = "";

				String localPath = AttLocalPath.localMsgPath + fileId;
				File f = new File(localPath);
				if (f.exists() && isInMsgFolder(fileId)) {
					mi.localPath = localPath;
					mi.state = 2;
					mi.downloadTip = "";
					if (entity.getIsCome() == 0) {
					}
				}
				if (atts.length > 4) {
					entity.setShareContent(atts[4]);
					entity.shareType = mi.type;
				}
			} else if (atts[0].toLowerCase(Locale.CHINA).equals(
					(msgFileSuffix + "file").toLowerCase())) {
				int type = ChatMutilActivity.TYPE_FILE;
				String fileExt = "";
				// The extension, dot included, comes from the file name field, e.g. "report.pdf"
				// gives ".pdf" and fileId "abcd.pdf".
				if (atts.length > 3) {
					fileName = atts[3];
					if (fileName.lastIndexOf(".") != -1) {
						fileExt = fileName.substring(fileName.lastIndexOf("."),
								fileName.length());
					}
				}
				if (atts.length > 2) {
					fileId = atts[2].substring(
							atts[2].lastIndexOf("/") + 1,
							atts[2].length()).replaceAll("-", "");
					fileId += fileExt;
				}
				// replaceFirst takes "." as a regex and removes the first character, which here is
				// the leading dot. A file row with an image, video or audio extension takes that
				// row type.
				if (FileListActivity.isImageFile(fileExt.replaceFirst(".", ""))) {
					type = ChatMutilActivity.TYPE_IMAGE;
				} else if (FileListActivity.isVideoFile(fileExt.replaceFirst(
						".", ""))) {
					type = ChatMutilActivity.TYPE_VEDIO;
				} else if (FileListActivity.isVoiceFile(fileExt.replaceFirst(
						".", ""))) {
					type = ChatMutilActivity.TYPE_AUDIO;
				}

				mi.fileName = fileName;
				mi.fileId = fileId;
				mi.type = type;
				mi.remotePath = atts.length > 2 ? atts[2] : "";
				mi.length = atts.length > 1 ? atts[1] : "";
				mi.downloadTip = "";

				String localPath = AttLocalPath.localMsgPath + fileId;
				File f = new File(localPath);
				if (f.exists() && isInMsgFolder(fileId)) {
					mi.localPath = localPath;
					mi.state = 2;
					mi.downloadTip = "";
					if (entity.getIsCome() == 0) {
					}
				}
				if (atts.length > 4) {
					entity.setShareContent(atts[4]);
					entity.shareType = mi.type;
				}
			} else if (atts[0].toLowerCase(Locale.CHINA).equals(
					(msgFileSuffix + "image").toLowerCase())) {
				// Image rows derive the id the same way, from the last path segment plus the
				// extension of the name field.
				int type = TYPE_IMAGE;
				String fileExt = "";
				if (atts.length > 3) {
					fileName = atts[3];
					if (fileName.lastIndexOf(".") != -1) {
						fileExt = fileName.substring(fileName.lastIndexOf("."),
								fileName.length());
					}
				}
				if (atts.length > 2) {
					fileId = atts[2].substring(
							atts[2].lastIndexOf("/") + 1,
							atts[2].length()).replaceAll("-", "");
					fileId += fileExt;
				}

				mi.fileName = fileName;
				mi.fileId = fileId;
				mi.type = type;
				mi.remotePath = atts.length > 2 ? atts[2] : "";
				mi.length = atts.length > 1 ? atts[1] : "";
				mi.downloadTip = "";

				String localPath = AttLocalPath.localMsgPath + fileId;
				File f = new File(localPath);
				if (f.exists() && isInMsgFolder(fileId)) {
					mi.localPath = localPath;
					mi.state = 2;
					mi.downloadTip = "";
					if (entity.getIsCome() == 0) {
					}
				}
				if (atts.length > 4) {
					entity.setShareContent(atts[4]);
					entity.shareType = mi.type;
				}
			} else {
				// Group edit, add-user, delete-user and create notices all take content from field
				// 3 and share content from field 4, and become type 5 rows.
				if (atts[0].equalsIgnoreCase(msgFileSuffix + "EditGroup")) {// 编辑群组信息
					if (atts.length > 3) {
						String shareUserMsg = atts[3];
						entity.setContent(shareUserMsg);
					}
					if (atts.length > 4) {
						entity.setShareContent(atts[4]);
						entity.shareType = 5;
					}
					mi.type = 5;
				} else if (atts[0]
						.equalsIgnoreCase(msgFileSuffix + "AddGroupUser")) {// 新增用户
					if (atts.length > 3) {
						String shareUserMsg = atts[3];
						entity.setContent(shareUserMsg);
					}
					if (atts.length > 4) {
						entity.setShareContent(atts[4]);
						entity.shareType = 5;
					}
					mi.type = 5;
				} else if (atts[0]
						.equalsIgnoreCase(msgFileSuffix + "DelGroupUser")) {// 删除用户
					if (atts.length > 3) {
						String shareUserMsg = atts[3];
						entity.setContent(shareUserMsg);
					}
					if (atts.length > 4) {
						entity.setShareContent(atts[4]);
						entity.shareType = 5;
					}
					mi.type = 5;
				} else if (atts[0].equalsIgnoreCase(msgFileSuffix + "AddGroup")) {// 创建群组
					if (atts.length > 3) {
						String shareUserMsg = atts[3];
						entity.setContent(shareUserMsg);
					}
					if (atts.length > 4) {
						entity.setShareContent(atts[4]);
						entity.shareType = 5;
					}
					mi.type = 5;
				} else if (atts[0]
						.equalsIgnoreCase(msgFileSuffix + "Share")) {// 分享
					if (atts.length > 2) {
						String shareUserMsg = atts[2];
						entity.setContent(shareUserMsg);
					}
					if (atts.length > 1) {
						entity.setShareContent(atts[1]);
						entity.shareType = 7;
					}
					mi.type = 5;
				} else if (atts[0]
						.equalsIgnoreCase(msgFileSuffix + "DelGroup")) {// 解散群组
					if (atts.length > 3) {
						String shareUserMsg = atts[3];
						entity.setContent(shareUserMsg);
					}
				} else if (atts[0].equalsIgnoreCase(msgFileSuffix + "Link")) {// 分享文章
					if (atts.length > 1) {
						entity.setContent(atts[1]);
					}
					try {
						if (atts.length > 2) {
							entity.setArticleId(Integer.parseInt(atts[2]));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (atts.length > 4) {
						entity.setShareContent(atts[4]);
						entity.shareType = 6;
					}
					mi.type = 6;
				} else if (atts[0].equalsIgnoreCase(msgFileSuffix
						+ "RecallMessage")) {// 撤回消息
					mi.type = 8;
				}
			}

		}
		return mi;

	}

	/**
	 * Receives the result of a single voice or video upload. Success (data[0] == 1) reads the
	 * first "Data" entry of the JSON reply, builds an Audio or Video body and sends it as media.
	 * Failure sets state 7, shows the failed tip and then a retry toast.
	 */
	class ProcessMediaUploadResult extends
			AttachmentHandler.BaseAttachmentHandlerResult {
		private AdapterMsgInfo msgInfo;
		private Attachment att;

		protected ProcessMediaUploadResult(int position, String tip,
				long... data) {
			super(position, tip, data);
		}

		public void setAtt(Attachment att) {
			this.att = att;
		}

		public AdapterMsgInfo getMsgInfo() {
			return msgInfo;
		}

		public void setMsgInfo(AdapterMsgInfo msgInfo) {
			this.msgInfo = msgInfo;
		}

		@Override
		protected void onPreExecute() {
			msgInfo.state = 4;
			updateItemProgress(position, tip);
		}

		@Override
		protected View updateItemProgress(int position, String percent) {
			updateItemViewPercent(msgInfo.msgInfoImpl.getChatId(), percent);
			return null;
		}

		@Override
		protected void onPostExecute() {
			StringBuffer content = null;
			if (data[0] == 1) {
				msgInfo.state = 3;
				if (result != null && result.length > 0) {
					String json = result[0];
					Log.d(tag, json);

					try {
						JSONObject j = new JSONObject(json);
						j = (JSONObject) j.getJSONArray("Data").opt(0);
						String fileid = j.getString("FileId");
						String name = j.getString("FileName");
						String fileext = j.getString("FileExt");

						msgInfo.fileName = name + fileext;
						msgInfo.fileId = fileid;
						msgInfo.remotePath = "/Attachment/DownloadFile/"
								+ fileid;
						content = new StringBuffer();
						if (msgInfo.type == ChatMutilActivity.TYPE_AUDIO) {
							// Body layout: marker+"Audio"||time length||download path||label,
							// which converToAdapterMsgInfo parses back on receipt.
							content.append(msgFileSuffix).append("Audio")
									.append("||").append(att.timeLength)
									.append("||")
									.append("/Attachment/DownloadFile/")
									.append(fileid).append("||")
									.append("录音文件");
						} else if (msgInfo.type == ChatMutilActivity.TYPE_VEDIO) {
							content.append(msgFileSuffix).append("Video")
									.append("||").append(att.timeLength)
									.append("||")
									.append("/Attachment/DownloadFile/")
									.append(fileid).append("||")
									.append("视频文件");
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (content != null) {
					// 2 is SEND_MEDIA_TYPE, so SendMessageTask also caches the local recording
					// path for this file.
					SendMessageTask sendMsg = new SendMessageTask(content
							.toString(), 2, msgInfo);
					sendMsg.setOnSendMsgListener(new OnSendMsgListener() {
						@Override
						public void onSendMsgSuccess() {
							updateItemViewPercent(
									msgInfo.msgInfoImpl.getChatId(), "成功");
							mAdapter.notifyDataSetInvalidated();
						}

						@Override
						public void onSendMsgFail() {
							updateItemViewPercent(
									msgInfo.msgInfoImpl.getChatId(), "失败");
						}
					});
					sendMsg.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
				}
			} else {
				msgInfo.state = 7;

				updateItemViewPercent(msgInfo.msgInfoImpl.getChatId(), "失败");
				try {
					// Sleeps the calling thread for 500 ms before the toast appears.
					Thread.sleep(500);
					Toast tost = Toast.makeText(context, "点击重新上传文件", Toast.LENGTH_LONG);
					tost.setGravity(Gravity.CENTER, 0, 0);
					tost.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Receives the result of an image or file upload. Success builds an Image or File body from
	 * the server's id, name and extension plus the selected file's size, and sends it as
	 * SEND_FILE_TYPE. Failure sets state 7 and shows a retry toast, unless a cancel flag consumes
	 * the failure silently.
	 */
	class ProcessAttUploadResult extends
			AttachmentHandler.BaseAttachmentHandlerResult {
		private AdapterMsgInfo msgInfo;
		private String selectedLocalFilePath;
		private long selectedLocalFileLength;

		protected ProcessAttUploadResult(int position, String tip,
				long... data) {
			super(position, tip, data);
		}

		public AdapterMsgInfo getMsgInfo() {
			return msgInfo;
		}

		public void setMsgInfo(AdapterMsgInfo msgInfo) {
			this.msgInfo = msgInfo;
		}

		public void setSelectedLocalFileLength(long fileLength) {
			selectedLocalFileLength = fileLength;
		}

		/**
		 * 设置本地文件路径
		 */
		public void setSelectedLocalFilePath(String selectedLocalFilePath) {
			this.selectedLocalFilePath = selectedLocalFilePath;
		}

		@Override
		protected void onPreExecute() {
			msgInfo.state = 4;
			updateItemProgress(position, tip);
		}

		@Override
		protected void onPostExecute() {
			StringBuffer content = null;

			if (data[0] == 1) {
				msgInfo.state = 3;
				if (result != null && result.length > 0) {
					String json = result[0];
					Log.d(tag, json);

					try {
						JSONObject p = new JSONObject(json);
						JSONArray datas = p.getJSONArray("Data");
						JSONObject j = (JSONObject) datas.opt(0);
						String fileid = j.getString("FileId");
						String name = j.getString("FileName");
						String fileext = j.getString("FileExt");

						msgInfo.fileName = name + fileext;
						msgInfo.fileId = fileid;
						msgInfo.remotePath = "/Attachment/DownloadFile/"
								+ fileid;
						content = new StringBuffer();
						content.append(ChatMutilActivity.msgFileSuffix);
						// The extension is tested without its dot, e.g. ".png" gives "png", to
						// choose between the Image and File kinds.
						String tfileext = fileext.substring(1,
								fileext.length());
						if (FileListActivity.isImageFile(tfileext)) {
							content.append("Image");
							content.append("||").append(selectedLocalFileLength)
									.append("||")
									.append("/Attachment/DownloadFile/")
									.append(fileid).append("||")
									.append(name).append(fileext);
						} else {
							content.append("File");
							content.append("||").append(selectedLocalFileLength)
									.append("||")
									.append("/Attachment/DownloadFile/")
									.append(fileid).append("||")
									.append(name).append(fileext);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				if (content != null) {
					// 3 is SEND_FILE_TYPE; the selected path is handed on so the file can be
					// cached as sent.
					SendMessageTask sendMsg = new SendMessageTask(content
							.toString(), 3, msgInfo);
					sendMsg.setSelectedLocalFilePath(selectedLocalFilePath);
					sendMsg.setOnSendMsgListener(new OnSendMsgListener() {
						@Override
						public void onSendMsgSuccess() {
							updateItemViewPercent(
									msgInfo.msgInfoImpl.getChatId(), "成功");
						}

						@Override
						public void onSendMsgFail() {
							updateItemViewPercent(
									msgInfo.msgInfoImpl.getChatId(), "失败");
						}
					});
					sendMsg.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
				} else {
					// A reply that failed to parse leaves content null; no message is sent and the
					// row shows failure.
					updateItemViewPercent(msgInfo.msgInfoImpl.getChatId(), "失败");
				}
			} else {
				msgInfo.state = 7;
				// cancelReturn is consumed by the first failed upload after cancelUploadFiles.
				if (cancelReturn) {
					cancelReturn = false;
					return;
				}
				updateItemViewPercent(msgInfo.msgInfoImpl.getChatId(), "失败");
				try {
					Thread.sleep(500);
					Toast tost = Toast.makeText(context, "点击重新上传文件", Toast.LENGTH_LONG);
					tost.setGravity(Gravity.CENTER, 0, 0);
					tost.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		protected View updateItemProgress(int position, String percent) {
			updateItemViewPercent(msgInfo.msgInfoImpl.getChatId(), percent);
			return null;
		}
	}

	/**
	 * Handles a file download started from a row tap. Success records the local path, sets state
	 * 2, caches the file and opens it by type. Failure sets state 6, so a later tap tries again.
	 */
	class ProcessDownLoadResult extends
			AttachmentHandler.BaseAttachmentHandlerResult {
		private AdapterMsgInfo msgInfo;

		public AdapterMsgInfo getMsgInfo() {
			return msgInfo;
		}

		public void setMsgInfo(AdapterMsgInfo msgInfo) {
			this.msgInfo = msgInfo;
		}

		public ProcessDownLoadResult(int position, String tip, long... data) {
			super(position, tip, data);
		}

		@Override
		protected void onPreExecute() {
			updateItemProgress(position, tip);
		}

		@Override
		protected View updateItemProgress(int position, String percent) {
			// The success tip is replaced by an empty string, so a finished download shows no
			// text.
			if ("成功".equals(percent)) {
				percent = "";
			}
			updateItemViewPercent(msgInfo.msgInfoImpl.getChatId(), percent);
			return null;
		}

		@Override
		protected void onPostExecute() {
			if (mAdapter != null) {
				// Reads the row at the position stored when the download started, not the msgInfo
				// set on this object.
				AdapterMsgInfo msgInfo = mAdapter
						.getItem(position);
				if (data[0] == 1) {

					msgInfo.localPath = AttLocalPath.localMsgPath
							+ msgInfo.fileId;
					msgInfo.state = 2;

					String fileext = FileListActivity
							.getSuffix(msgInfo.fileId);
					HashMap<String, CacheUploadFiles.UploadFile> hm = cachefiles.open();
					CacheUploadFiles.UploadFile uf = new CacheUploadFiles.UploadFile();
					uf.fileId = msgInfo.fileId;
					uf.fileExt = fileext;
					uf.localFilePath = msgInfo.localPath;
					hm.put(uf.fileId, uf);
					cachefiles.cacheFile(hm);
				} else {
					msgInfo.state = 6;
				}

				if (msgInfo.state == 2) {
					int type = msgInfo.type;
					// Finished voice downloads are marked read and played at once, after the icon
					// animation starts.
					if (type == TYPE_AUDIO) {
						HashMap<Integer, ChatReadMsgCache.ChatMsg> msg = chatReadMsgCache.get();
						msg.put((int) msgInfo.msgInfoImpl.getChatId(),
								new ChatReadMsgCache.ChatMsg());
						msgInfo.isread = 1;
						chatReadMsgCache.save(msg);
						mAdapter.notifyDataSetChanged();
						animiVoiceDrawable(true, msgInfo.msgInfoImpl.getChatId());
						mediaPlay.stop();
						mediaPlay.play(context, msgInfo.localPath, false,
								AudioManager.STREAM_MUSIC,
								(int) msgInfo.msgInfoImpl.getChatId());
					} else if (type == TYPE_IMAGE) {
						updateItemViewPercent(msgInfo.msgInfoImpl.getChatId(),
								null);
						Intent i = new Intent(ChatMutilActivity.this,
								ImageViewActivity.class);
						i.putExtra(ImageViewActivity.PARAM_LOCAL_PATH,
								msgInfo.localPath);
						startActivity(i);
					} else if (type == TYPE_VEDIO) {
						Intent i = new Intent(ChatMutilActivity.this,
								PlayVideoActivity.class);
						i.putExtra("VEDIO_PATH",
								msgInfo.localPath);
						startActivity(i);
					} else {
						FileUtil.openFile(context, msgInfo.localPath, msgInfo.fileName);
					}
				}
			}
		}
	}

	/**
	 * Sends one group message over XMPP off the UI thread. It returns "disconnection" when the
	 * connection is not connected and authenticated, null when a pending cancel is consumed,
	 * "fail" when the send throws, and "success" otherwise. onPostExecute reports the result and
	 * appends text rows.
	 */
	public class SendMessageTask extends AsyncTask<String, Void, String> {
		/**
		 * Type passed by the send button (1), by the media upload result (2) and by the file
		 * upload result (3).
		 */
		public static final int SEND_TEXT_TYPE = 1;
		public static final int SEND_MEDIA_TYPE = 2;
		public static final int SEND_FILE_TYPE = 3;
		private final String msgContent;
		private final int sendType;
		private final AdapterMsgInfo adapterEntity;
		/**
		 * Built in doInBackground from msgContent and read in onPostExecute, which AsyncTask runs
		 * afterwards on the UI thread.
		 */
		private AdapterMsgInfo entity;
		private String selectedLocalFilePath;
		private OnSendMsgListener onSendMsgListener;

		public SendMessageTask(String msgContent, int sendType,
				AdapterMsgInfo entity) {
			this.msgContent = msgContent;
			this.sendType = sendType;
			this.adapterEntity = entity;
		}

		public void setOnSendMsgListener(OnSendMsgListener onSendMsgListener) {
			this.onSendMsgListener = onSendMsgListener;
		}

		public void setSelectedLocalFilePath(String selectedLocalFilePath) {
			this.selectedLocalFilePath = selectedLocalFilePath;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				if (result.equals("disconnection")) {
					if (onSendMsgListener != null) {
						onSendMsgListener.onSendMsgFail();
					}
					tipPopuWindow = DialogUtils.showTips(
							ChatMutilActivity.this.getWindow().getDecorView(),
							R.drawable.abc_popupwindow_icon_error, "网络未连接");
				} else if (result.equals("fail")) {
					if (onSendMsgListener != null) {
						onSendMsgListener.onSendMsgFail();
					}
					tipPopuWindow = DialogUtils.showTips(
							ChatMutilActivity.this.getWindow().getDecorView(),
							R.drawable.abc_popupwindow_icon_error, "发送失败");
				} else {
					// Only text rows are added here; media and file rows already exist as local
					// rows.
					if (entity != null && entity.type == TYPE_TEXT) {
						mAdapter.addItem(entity);
						mAdapter.notifyDataSetChanged();
					}
					// Set by the send button handler; clearing it empties the input after any
					// successful send.
					if (mEditTextContent != null) {
						String c = mEditTextContent.getText().toString();
						if (c != null && !"".equals(c)) {
							mEditTextContent.setText(null);
						}
					}
					mListView.setSelection(mListView.getBottom());
					if (onSendMsgListener != null) {
						onSendMsgListener.onSendMsgSuccess();
					}
				}
				super.onPostExecute(result);
			}
		}

		@Override
		protected String doInBackground(String... params) {
			if (xmpp.isConnected() && xmpp.isAuthenticated()) {
				// After cancelUploadFiles, the first send attempt is dropped and the flag is
				// reset.
				if (isCancelUploadFiles) {
					isCancelUploadFiles = false;
					return null;
				}
				org.jivesoftware.smack.packet.Message msg = new org.jivesoftware.smack.packet.Message();
				msg.setBody(msgContent);
				msg.setGroupName(chatGroupInfo.getGroupName());
				// Copies the reply bar's SMS option onto the outgoing message.
				msg.setIsSmsRemand(replyBarView.canSendSms());
				String fileName = "";
				try {
					ChatManager chatManager = xmpp.getConnection()
							.getChatManager();
					// Reuses the chat for this group's thread key, or creates one with this
					// activity as message listener.
					Chat chat = chatManager.getThreadChat(thread);
					if (chat == null) {
						chat = chatManager.createChat(groupJid, thread,
								ChatMutilActivity.this);
					}

					if (adapterEntity != null) {
						fileName = adapterEntity.fileName;
					}

					MessageInfoImpl mgi = getMessageInfoImpl(msgContent, 0,
							myInfo.getUserId());
					entity = converToAdapterMsgInfo(mgi);

					// Registering before sending means the server echo, even a fast one, finds its
					// row in processMessage; the catch removes it again on failure.
					cacheSendedAdaterMsgInfo.put(msg.getPacketID(), entity);
					chat.sendGroupMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					cacheSendedAdaterMsgInfo.remove(msg.getPacketID());
					return "fail";
				}

				// A media send records the temp recording path, named by the row's file name, in
				// the upload cache, and marks both rows sent with state 2 when that file exists.
				if (sendType == SEND_MEDIA_TYPE) {
					String tempdir = AttLocalPath.tempLocalRecordPath
							+ fileName;
					String s1 = AttLocalPath.localMsgPath + entity.fileId;
					try {
						File f = new File(tempdir);
						if (f.exists()) {
							String fileext = FileListActivity
									.getSuffix(fileName);
							cacheSendFilePaths(entity.fileId, "." + fileext,
									tempdir);
							entity.downloadTip = "已发送";
							entity.localPath = tempdir;
							entity.state = 2;

							adapterEntity.localPath = tempdir;
							adapterEntity.state = 2;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (sendType == SEND_FILE_TYPE) {
					String s1 = AttLocalPath.localMsgPath + entity.fileId;
					try {
						File f = new File(selectedLocalFilePath);
						if (f.exists()) {
							String fileext = FileListActivity
									.getSuffix(fileName);
							cacheSendFilePaths(entity.fileId, "." + fileext,
									selectedLocalFilePath);
							entity.downloadTip = "已发送";
							entity.localPath = selectedLocalFilePath;
							entity.state = 2;

							adapterEntity.localPath = selectedLocalFilePath;
							adapterEntity.state = 2;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return "success";
			} else {
				return "disconnection";
			}
		}
	}

	/**
	 * Reloads the history whenever "com.cms.activity.action.chat.refresh" is received; unlike
	 * pull-to-refresh, it does not check isLoadingMessage first.
	 */
	private BroadcastReceiver netStateBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (mAdapter != null) {
				LoadMessageDataTask task = new LoadMessageDataTask(mListView, mAdapter, false, myInfo.getUserId(),
						chatGroupInfo.getGroupId(), true);
				task.setOnPostExecuteListener(new LoadMessageDataTask.IOnPostExecuteListener() {
					@Override
					public void onPostExecute() {
						isLoadingMessage = false;
					}
				});
				task.setMsgId(msgId);
				task.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
			}
		}
	};

	/**
	 * Shows the keyboard for the last send box, or hides it from whichever view has focus.
	 */
	private void showSoftInputWindow(boolean isShow) {
		InputMethodManager keyBoardManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (isShow) {
			if (mEditTextContent != null) {
				keyBoardManager.showSoftInput(mEditTextContent, 0);
			}
		} else {
			View focusView = getCurrentFocus();
			if (focusView != null && keyBoardManager.isActive()) {
				keyBoardManager.hideSoftInputFromWindow(
						focusView.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	/**
	 * Removes this activity as listener from each tracked chat and from the chat manager, removes
	 * the chats, and drops the connection listener. onResume calls it before re-adding, and
	 * onDestroy on exit.
	 */
	private void clearAllChatsAndListeners() {
		if (chatList != null) {
			for (Chat chat : chatList) {
				chat.removeAllMessageListener();
			}
		}
		XMPPConnection conn = xmpp.getConnection();
		if (conn != null) {
			ChatManager chatManager = conn.getChatManager();
			if (chatManager != null) {
				chatManager.removeAllChatManagerListener();
				chatManager.removeChat();
			}
		}
		xmpp.removeConnectionListener(this);
	}

	/**
	 * Stops listeners, tips, the article task and all transfers before the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		clearAllChatsAndListeners();
		if (tipPopuWindow != null)
			tipPopuWindow.dismiss();
		if (loadArticleTask != null) {
			loadArticleTask.cancel(true);
			loadArticleTask.onCancelled();
		}
		attachmentManager.cancelAll();
		// destroy atUsers
		if (atUsers != null) {
			atUsers.destroy();
		}
		super.onDestroy();
	}

	/**
	 * Writing 0 to "chatsendid" makes processMessage skip messages until the next resume. Playback
	 * stops and the typed text is saved as a draft for initViewListener to restore.
	 */
	@Override
	protected void onPause() {
		editSendIdPreferences(0);
		if (mediaPlay != null) {
			AsyncMediaPlayer.Command cmd = mediaPlay.getLastCommand();
			if (cmd != null) {
				animiVoiceDrawable(false, cmd.id);
			}
			mediaPlay.stop();
		}
		if (chatGroupInfo != null && replyBarView != null) {
			UnSendMsgUtils.saveUnSendMsg(this, "4", "" + chatGroupInfo.getGroupId(), replyBarView.getEditText()
					.getText().toString());
		}
		super.onPause();
	}

	/**
	 * Closes an open bottom panel of the reply bar first; otherwise it acts like the header back
	 * button, including the upload confirmation.
	 */
	@Override
	public void onBackPressed() {
		if (!replyBarView.closeBottomOpenedBar()) {
			mHeader.getButtonPrev().performClick();
		}
	}

	@Override
	public void connectionClosed() {
	}

	@Override
	public void connectionClosedOnError(Exception e) {
	}

	@Override
	public void reconnectingIn(int seconds) {
	}

	/**
	 * Also called directly from onResume. It registers this activity for new chats and makes sure
	 * the chat for the group thread exists.
	 */
	@Override
	public void reconnectionSuccessful() {
		XMPPConnection conn = xmpp.getConnection();
		if (conn != null) {
			ChatManager chatManager = conn.getChatManager();
			chatManager.addChatListener(this);
			Chat chat = chatManager.getThreadChat(thread);
			if (chat == null) {
				chat = chatManager.createChat(groupJid, thread, this);
			}
		}
	}

	@Override
	public void reconnectionFailed(Exception e) {
	}

	/**
	 * Any message refreshes the adapter; what 2 also scrolls to the end.
	 */
	private class RefreshAdapterHandler extends Handler {
		@Override
		public void handleMessage(android.os.Message msg) {
			mAdapter.notifyDataSetChanged();
			if (msg.what == 2) {
				mListView.setSelection(mListView.getBottom());
			}
		}
	}

	/**
	 * Created with the activity, so its messages are handled on the thread that constructed it,
	 * the thread onCreate runs on.
	 */
	RefreshAdapterHandler adapterHandler = new RefreshAdapterHandler();
}
