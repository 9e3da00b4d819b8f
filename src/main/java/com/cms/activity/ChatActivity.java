/*
 * Runs a one-to-one chat screen with a single peer. init loads both users from the local database,
 * initView and initViewListeners wire up the list, reply bar and header, and onResume loads
 * history and registers with the XMPP chat thread "chat-<peerId>". Echoed and incoming packets
 * reach processMessage through chatCreated, and converToAdapterMsgInfo parses bodies carrying the
 * "@@.@@" marker into typed rows. Picked attachments are listed at once under negative temporary
 * chat ids, uploaded through AttachmentManager, and then announced by SendMessageTask. When the
 * server echoes an announcement, cacheSendedAdaterMsgInfo lets processMessage swap the temporary
 * id for the real one, while the row state codes 2, 3, 4, 6 and 7 link the result handlers, the
 * adapter and the item click listener.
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
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.sea.request.ChatReadMsgCache;
import com.cms.activity.utils.LoadArticleTask;
import com.cms.activity.utils.LoadMessageDataTask;
import com.cms.adapter.AdapterMsgInfo;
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
import com.cms.db.model.MessageInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.provider.ChatLastHistoryProviderImpl;
import com.cms.xmpp.NotifyManager;
import com.cms.xmpp.XmppManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.io.File;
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
import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.XMPPConnection;
import org.json.JSONArray;

/**
 * 即时通讯Activity
 */
@SuppressLint("HandlerLeak")
public class ChatActivity extends BaseFragmentActivity implements ChatManagerListener, MessageListener, ConnectionListener,
        UIReplyBarView.OnSelectedAttachmentResultListener {
    public static final int NOTIFICATION_SERVICE_ID = 998112334;
    private static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    /**
     * When this request returns a positive group id, onActivityResult opens that group chat and
     * finishes this screen.
     */
    private static final int STARTUP_CHAT_GROUP_REQUEST_CODE = 1002;// 跳转即时通讯群组创建页面

    /**
     * Intent extra keys. init reads the peer id under SENDID, its own id under USERID, the message
     * id under the same key as MSGID, and the display name under "name".
     */
    public static final String MSGID = "msgid";
    public static final String USERID = "USERID";
    public static final String USERNAME = "USERNAME";
    public static final String SENDID = "RECEIVER_USERID";
    public static final String CHATCONTENT = "CHATCONTENT";
    public static final String ISRECALL = "ISRECALL";


    /**
     * Row kinds stored in AdapterMsgInfo.type. converToAdapterMsgInfo derives them from the marker
     * in a body, and onSelectedAttachmentResult derives them from the picked file type.
     * processMessage rewrites a listed row to TYPE_CALLBACK or TYPE_ShakeMessage when a recall or
     * shake packet carries that row's chat id.
     */
    public static final int TYPE_TEXT = 0;
    public static final int TYPE_AUDIO = 1;
    public static final int TYPE_VEDIO = 2;
    public static final int TYPE_IMAGE = 3;
    public static final int TYPE_FILE = 4;
    public static final int TYPE_GROUP = 5;// 群消息
    public static final int TYPE_LINK = 6;// 分享文章的链接
    public static final int TYPE_SHARE = 7;// 分享到即时通讯的群组
    public static final int TYPE_CALLBACK = 8;// 撤回消息
    public static final int TYPE_ShakeMessage = 9;// 窗口抖动消息


    /**
     * Full-date display format, used only when processMessage restamps a recalled or shaken row.
     * getSendSimpleDateFormat builds its own formatter for new rows.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss", Locale.CHINA);
    private final String tag = "ChatActivity";
    /**
     * A new row shows its time header when it follows the previous row by more than this gap: 1000
     * * 60 * 5 = 300000 ms, or five minutes.
     */
    private final long waitMills = 1000 * 60 * 5;//300000

    /**
     * Peer and own user ids from the intent, plus the message id that is passed to every
     * LoadMessageDataTask through setMsgId.
     */
    private int myId, himId, msgId;
    /**
     * Peer address "<himId>@<xmpp host>", used whenever the thread chat has to be created.
     */
    private String himJid;
    private UserInfoImpl myInfo, himInfo;
    private XmppManager xmpp;
    private PullToRefreshListView mListView;
    private EditText mEditTextContent;// 聊天内容
    private ChatMessageViewAdapter mAdapter;
    private ViewGroup rootView;
    private String realName;// 真实姓名
    private SharedPreferencesUtils sharedPrefsUtils;
    private UIReplyBarView replyBarView;

    /**
     * Thread id "chat-<peerId>", set in onResume. SendMessageTask and reconnectionSuccessful look
     * the chat up by it, so it must be set before either of them runs.
     */
    private String thread;
    /**
     * Chats reported to chatCreated. clearAllChatsAndListeners strips their message listeners.
     */
    private ArrayList<Chat> chatList;
    /**
     * Result handler shared with AttachmentManager. Upload and download results come back to the
     * BaseAttachmentHandlerResult subclasses declared at the end of this class.
     */
    private final AttachmentHandler sHandler = new AttachmentHandler();
    private AttachmentManager attachmentManager;
    private AsyncMediaPlayer mPlayer;
    private PopupWindow tipPopuWindow;
    /**
     * Persistent map from file id to local path. It is filled after attachment sends and after
     * downloads.
     */
    private CacheUploadFiles cachefiles;
    private TextView mTitle;
    private Context context;
    private DisplayMetrics displayMetrics;
    /**
     * Persists which audio rows have been played, keyed by the chat id cast to int.
     */
    private ChatReadMsgCache chatReadMsgCache;
    private UIHeaderBarView mHeader;
    /**
     * One-shot flag, true only if cancelUploadFiles found a row uploading. The next
     * SendMessageTask clears it and returns null, and its onPostExecute then does nothing.
     */
    private boolean isCancelUploadFiles;//是否取消上传文件
    /**
     * isLoadingMessage blocks overlapping history loads. isFristLoadMessage lets onResume load
     * history only once per intent, and onNewIntent resets both flags.
     */
    private boolean isLoadingMessage = false;
    private boolean isFristLoadMessage = true;
    private boolean cancelReturn;
    private LoadArticleTask loadArticleTask;
    /**
     * Sent entities whose server echo has not arrived yet, keyed by XMPP packet id.
     * SendMessageTask adds an entry just before sending and removes it if sending throws.
     * processMessage removes it when the echo arrives, after copying the server's message id into
     * it.
     */
    private final Hashtable<String, AdapterMsgInfo> cacheSendedAdaterMsgInfo = new Hashtable<String, AdapterMsgInfo>();//没有一定发送成功的
    /**
     * List position of the last tapped audio row. Tapping the same row while it plays stops
     * playback instead of restarting it.
     */
    private int lastClickedPosition = -1;
    /**
     * Set by processMessage for shake packets and cleared at the start of every packet.
     * RefreshAdapterHandler plays the shake animation only on a what=2 message while this is true.
     */
    private boolean isDouDong = false;

    RefreshAdapterHandler adapterHandler = new RefreshAdapterHandler();

    /**
     * Brings list refreshes onto the main thread for processMessage. what=1 only redraws the list.
     * what=2 also scrolls to the last row and, when isDouDong is set, plays R.anim.doudong on the
     * list. processMessage sends 2 only after appending a new row.
     */
    private class RefreshAdapterHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            mAdapter.notifyDataSetChanged();
            if (msg.what == 2) {
                if (isDouDong) {
                    Animation anim = AnimationUtils.loadAnimation(ChatActivity.this, R.anim.doudong);
                    mListView.startAnimation(anim);
                }
                mListView.setSelection(mAdapter.getCount() - 1);
            }

        }
    }

    /**
     * Read from the intent extra "isHiddenAddUserBtn". When it is true, initView hides the
     * header's next button, which opens quick group creation.
     */
    private boolean isHiddenAddUserBtn;

    /**
     * Handles the what=1000 message that the input field's touch listener posts 500 ms after a
     * touch-down, moving the list selection toward its bottom.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1000) {
                ((ListView) mListView.getRefreshableView()).setSelection(((ListView) mListView.getRefreshableView()).getBottom());
            }
        }
    };

    /**
     * Runs every time the screen comes back. It records the open peer, resets chat registrations,
     * clears this peer's notification and unread mark, and fits the title. It then loads history
     * once per intent and registers again with the XMPP chat thread.
     */
    @Override
    protected void onResume() {
        Log.i(tag, "onResume()..............");

        super.onResume();
        // 存储sendId
        editSendIdPreferences(himInfo.getUserId());
        // Drops the registrations from an earlier session before reconnectionSuccessful adds them
        // again below, so this activity is not registered twice on the chat manager.
        clearAllChatsAndListeners();

        // Cancels any pending notification for this peer and marks the peer's chat history entry
        // as read.
        NotifyManager notifyManager = NotifyManager.getInstance(this);
        notifyManager.cancelMessage(himInfo.getUserId(), false);

        DBHelper.getInstance();
        ChatLastHistoryProviderImpl chatLastHistoryProvider = new ChatLastHistoryProviderImpl();
        chatLastHistoryProvider.updateChatHistoryReaded(himInfo.getUserId(), false);
        // Measures the title at its natural width. If it is wider than the screen width minus 200
        // dp, it keeps only the first 5 and last 4 characters: "与ABCDEFGH聊天" (11 characters)
        // becomes "与ABCD...GH聊天", and a tap shows the full title in a TitleDialog.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mTitle.measure(spec, spec);
        int measuredWidth = mTitle.getMeasuredWidth();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int w_screen = dm.widthPixels;
        float maxWidth = w_screen - (200 * dm.density);
        if (measuredWidth > maxWidth) {
            String name = "与" + himInfo.getUserName() + "聊天";
            String start = name.substring(0, 5);
            String end = name.substring(name.length() - 4, name.length());
            name = start + "..." + end;
            mTitle.setText(name);
            // The arrow icon marks the shortened title as expandable. The click handler switches
            // to the other arrow icon before it opens the dialog.
            Drawable drawable_n = context.getResources().getDrawable(R.drawable.icon_geren_xiala2);
            drawable_n.setBounds(0, 0, drawable_n.getMinimumWidth(), drawable_n.getMinimumHeight());
            mTitle.setCompoundDrawables(null, null, drawable_n, null);
            mTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Drawable drawable_n = context.getResources().getDrawable(R.drawable.icon_geren_xiala1);
                    drawable_n.setBounds(0, 0, drawable_n.getMinimumWidth(), drawable_n.getMinimumHeight());
                    mTitle.setCompoundDrawables(null, null, drawable_n, null);
                    ArrayList<String> strArr = new ArrayList<String>();
                    // The dialog gets one entry for each "|"-separated segment of the full,
                    // unshortened title.
                    String[] nameArr = ("与" + himInfo.getUserName() + "聊天").split("\\|");
                    if (nameArr != null && nameArr.length > 0) {
                        for (String name : nameArr) {
                            strArr.add(name);
                        }
                    }
                    TitleDialog dlg = new TitleDialog(getApplicationContext(), mTitle, strArr, mHeader);
                    dlg.show();

                }
            });
        } else {
            mTitle.setCompoundDrawables(null, null, null, null);
        }
        // Loads history once per intent. The post-execute callback clears isLoadingMessage so that
        // pull-to-refresh can start another load.
        if (mListView != null && !isLoadingMessage && isFristLoadMessage) {
            isLoadingMessage = true;// 加载历史记录时
            isFristLoadMessage = false;
            LoadMessageDataTask task = new LoadMessageDataTask(mListView, mAdapter, false, myInfo.getUserId(),
                    himInfo.getUserId(), false);
            task.setOnPostExecuteListener(new LoadMessageDataTask.IOnPostExecuteListener() {
                @Override
                public void onPostExecute() {
                    isLoadingMessage = false;
                }
            });
            task.setMsgId(msgId);
            task.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
        }
        // Registers for connection events before calling reconnectionSuccessful, which attaches
        // this activity to the chat manager and creates the thread chat if it is missing.
        xmpp.addConnectionListener(this);
        thread = "chat-" + himInfo.getUserId();
        reconnectionSuccessful();
        // Turns app locking back on. The LockAppReceiver callback registered in onCreate turns it
        // off on a type 2 lock event.
        setNeedLockApp(true);
    }

    /**
     * Creates the helpers that later steps share: preferences, the read cache, the attachment
     * manager, the upload cache and the player. Only after that does init read the intent and
     * initView build the views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = (ViewGroup) View.inflate(this, R.layout.activity_chat_main, null);
        setContentView(rootView);
        context = this;
        isHiddenAddUserBtn = getIntent().getBooleanExtra("isHiddenAddUserBtn", false);
        sharedPrefsUtils = SharedPreferencesUtils.getInstance(context);
        chatReadMsgCache = new ChatReadMsgCache(this, 1);
        attachmentManager = new AttachmentManager(this, sHandler);

        cachefiles = CacheUploadFiles.getInstance(context);
        // A lock event of type 2 turns off app locking for this screen until the next onResume
        // turns it on again.
        LockAppReceiver.regist(this, new LockAppReceiver.LockAppInterface() {

            @Override
            public void onLockApp(int type) {
                if (type == 2) {
                    setNeedLockApp(false);
                }
            }
        });

        mPlayer = new AsyncMediaPlayer(tag);
        // Volume keys adjust the music stream, which is the stream that voice messages play on.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // init must run before initView, because initView reads himInfo and myInfo, which init
        // fills.
        init();
        initView();
    }

    /**
     * Reads the ids and the name from the intent extras, builds the peer's XMPP address, and loads
     * both users from the local database. A peer missing from the database gets a placeholder with
     * the passed name, or "他" when no name was passed. A missing own user gets only its id.
     */
    private void init() {
        Bundle bundle = getIntent().getExtras();
        this.himId = bundle.getInt(SENDID);
        this.myId = bundle.getInt(USERID);
        msgId = bundle.getInt("msgid");
        String name = bundle.getString("name");

        // 即时通讯
        xmpp = XmppManager.getInstance();
        this.himJid = himId + "@" + xmpp.getXmppHost();

        IUserProvider userProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
        himInfo = userProvider.getUserById(himId);
        if (himInfo == null) {
            himInfo = new UserInfoImpl();
            himInfo.setUserId(himId);
            himInfo.setUserName(TextUtils.isEmpty(name) ? "他" : name);
        }

        myInfo = userProvider.getUserById(myId);
        if (myInfo == null) {
            myInfo = new UserInfoImpl();
            myInfo.setUserId(myId);
        }
    }

    /**
     * Fetches one user from "/api/leader/users/get/<id>". A positive result code with a non-empty
     * username renames the peer and shortens the title to its first 5 and last 4 characters. It
     * also resets the reply bar's SMS assignment list to the new name. Parse errors are only
     * printed.
     */
    private void getUserInfo(int IntentId) {
        NetManager netManager = new NetManager(context);
        String url = "/api/leader/users/get/" + IntentId;
        HashMap<String, String> params = new HashMap<String, String>();
        netManager.get("", url, params, new StringCallback() {

            @Override
            public void onSuccess(Response<String> response) {
                try {
                    NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                    int code = res.getCode();
                    if (code > 0) {
                        JSONObject user = res.getJSONObject("data");
                        Log.i("", user.toJSONString());
                        String username = user.getString("username");

                        if (!TextUtils.isEmpty(username)) {
                            himInfo.setUserName(username);
                            String name = "与" + himInfo.getUserName() + "聊天";
                            String start = name.substring(0, 5);
                            String end = name.substring(name.length() - 4, name.length());
                            name = start + "..." + end;
                            mTitle.setText(name);
                            List<PersonInfo> ps = new ArrayList<PersonInfo>();
                            PersonInfo p = new PersonInfo();
                            p.setUserName(himInfo.getUserName());
                            ps.add(p);
                            replyBarView.initAssignSmsView(ps, false);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Reuses this instance for another conversation. It stores the new intent and resets both load
     * flags so the next onResume loads the new peer's history, then runs init and initView again.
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
     * Stores which peer is open in the "chatsendid" preferences: onResume writes the peer id and
     * onPause writes 0. commit writes synchronously before returning.
     */
    private void editSendIdPreferences(int intentId) {
        SharedPreferences settings = getSharedPreferences("chatsendid", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("sendId", intentId);
        editor.commit();
    }

    /**
     * Called for each chat created on the chat manager. The chat is kept for later cleanup, and
     * this activity becomes its message listener, so its packets reach processMessage.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void chatCreated(Chat chat, boolean able) {
        if (chatList == null) {
            chatList = new ArrayList<Chat>(2);
        }

        chatList.add(chat);
        chat.addMessageListener(this);
    }

    /**
     * Handles one packet delivered by Smack. Packets whose root id differs from the stored
     * "rootid" are dropped. A from/to pair of (me, peer) is this user's own echo, (peer, me) is an
     * incoming message, and any other pair is ignored. Recall and shake packets restamp a listed
     * row with the same chat id, and any other body is parsed off the main thread and appended if
     * its chat id is not listed yet.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void processMessage(Chat chat, final org.jivesoftware.smack.packet.Message message) {
        System.out.println("ChatActivity.java processMessage........................");
        int savedRootId = sharedPrefsUtils.getParam("rootid", 0);
        if (message.getRootId() != savedRootId) {
            return;//根据rootId判断是否是同一账号，不是同一账号不接收他人消息
        }
        // Cleared for each packet, so only a shake packet sets up the animation.
        isDouDong = false;
        long messageId = message.getMessageId();
        // fromId : from_****@10.1.3.50  toId :to_****@10.1.3.50
        ChatLastHistoryProviderImpl chatLastHistoryProvider = new ChatLastHistoryProviderImpl();
        // Marks the history entry for this message id as read while the conversation is open.
        chatLastHistoryProvider.updateChatHistoryReaded(messageId);
        // The local parts of the from and to JIDs are numeric user ids, so "42@host" gives 42. A
        // non-numeric local part throws NumberFormatException and ends the call.
        int fromUserId = Integer.parseInt(message.getFrom().split("@")[0]);
        int toUserId = Integer.parseInt(message.getTo().split("@")[0]);
        if ((fromUserId == myInfo.getUserId() && toUserId == himInfo.getUserId())) {// 自己发送的消息
            // This is an echo of a packet sent from this screen. The server's message id replaces
            // the temporary chat id (0 for text, negative for attachments) both on the listed row
            // that carries the old id and on the cached entity.
            if (cacheSendedAdaterMsgInfo.size() > 0 && cacheSendedAdaterMsgInfo.containsKey(message.getPacketID())) {
                AdapterMsgInfo info = cacheSendedAdaterMsgInfo.get(message.getPacketID());
                // 修改消息id号
                if (mAdapter != null) {
                    List<AdapterMsgInfo> msss = mAdapter.getList();
                    for (AdapterMsgInfo in : msss) {
                        if (in.msgInfoImpl.getChatId() == info.msgInfoImpl.getChatId()) {
                            in.msgInfoImpl.setChatId(message.getMessageId());
                            break;
                        }
                    }
                }

                info.msgInfoImpl.setChatId(message.getMessageId());
                cacheSendedAdaterMsgInfo.remove(message.getPacketID());
                if (info.type == TYPE_VEDIO && mAdapter != null) {
                    // 主要为了增加新消息需要显示进度
                    adapterHandler.sendEmptyMessage(1);
                }
                // Attachment rows were listed by onSelectedAttachmentResult, so their echo only
                // updates the id and stops here. Text echoes fall through and are appended below
                // unless already listed.
                if (info.type == TYPE_IMAGE || info.type == TYPE_FILE || info.type == TYPE_AUDIO || info.type == TYPE_VEDIO) {
                    return;
                }

            }
            // The body is kept in a final array that the background task below reads.
            final String[] content = {message.getBody()};

            if (content != null && content.length >= 1 && content[0] != null && content[0].length() > 0 && !content[0].equals("")) {
                Log.i(tag, "receive content: " + content);
                AdapterMsgInfo rinfo = null;
                // 构造语句
                String patternstr = "@@.@@";
                Pattern p1 = Pattern.compile(patternstr);
                Matcher m = p1.matcher(content[0]);
                if (m.find()) {
                    String[] atts = content[0].split("\\|\\|");
                    // A recall of a listed message turns that row into the notice "你撤回了一条消息",
                    // forces its date header on, restamps it in the full format and returns. If no
                    // row matches, the body falls through and converToAdapterMsgInfo appends it as
                    // a TYPE_CALLBACK row.
                    if (atts[0].equalsIgnoreCase("@@.@@RecallMessage")) {
                        int count = 0;
                        List<AdapterMsgInfo> ms = mAdapter.getList();
                        for (AdapterMsgInfo info : ms) {
                            if (info.msgInfoImpl.getChatId() == message.getMessageId()) {
                                info.type = TYPE_CALLBACK;
                                info.msgInfoImpl.setShow(0);
                                info.msgInfoImpl.setContent("你撤回了一条消息");
                                try {
                                    Date d = dateFormat.parse(info.msgInfoImpl.getDate());
                                    String str = sdf.format(d);
                                    info.msgInfoImpl.setDisplayDate(str);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                adapterHandler.sendEmptyMessage(1);
                                return;
                            }
                        }
                        if (count != 0)
                            mAdapter.getList().remove(rinfo);
                    } else if (atts[0].equalsIgnoreCase("@@.@@ShakeMessage")) {
                        for (AdapterMsgInfo info : mAdapter.getList()) {
                            if (info.msgInfoImpl.getChatId() == message.getMessageId()) {
                                info.type = TYPE_ShakeMessage;
                                info.msgInfoImpl.setShow(0);
                                info.msgInfoImpl.setContent("窗口抖动");
                                try {
                                    Date d = dateFormat.parse(info.msgInfoImpl.getDate());
                                    String str = sdf.format(d);
                                    info.msgInfoImpl.setDisplayDate(str);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                adapterHandler.sendEmptyMessage(1);

                            }
                        }
                        isDouDong = true;
                    }

                }
                // Builds the row off the main thread. onPostExecute runs on the main thread and
                // drops the row if the adapter or list is gone or if a row with the same chat id
                // is listed. That check keeps an echo and the row SendMessageTask adds from both
                // showing.
                new AsyncTask<Void, Void, AdapterMsgInfo>() {

                    @Override
                    protected void onPostExecute(AdapterMsgInfo result) {
                        if (result != null) {
                            if (mAdapter == null || mListView == null) {
                                return;
                            }
                            //避免重复添加进来
                            List<AdapterMsgInfo> res = mAdapter.getList();
                            for (AdapterMsgInfo r : res) {
                                if (r.msgInfoImpl.getChatId() == result.msgInfoImpl.getChatId()) {
                                    return;
                                }
                            }

                            mAdapter.addItem(result);
                            adapterHandler.sendEmptyMessage(2);
                        }
                    }

                    @Override
                    protected AdapterMsgInfo doInBackground(Void... params) {
                        // isCome 0 marks the row as sent by this user. The packet's message id
                        // becomes the chat id used for de-duplication.
                        MessageInfoImpl entity = getMessageInfoImpl(content[0], 0, message.getMessageId());
                        AdapterMsgInfo mi = converToAdapterMsgInfo(entity);
                        return mi;
                    }

                }.executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);

            }
        } else if (fromUserId == himInfo.getUserId() && toUserId == myInfo.getUserId()) {// 别人发送的消息

            // Incoming branch. It matches the echo branch, except that recall notices name the
            // sender and new rows are built with isCome 1.
            final String[] content = {message.getBody()};
            if (content != null && content.length >= 1 && content[0] != null && content[0].length() > 0 && !content[0].equals("")) {
                Log.i(tag, "receive content: " + content);
                // 构造语句
                String patternstr = "@@.@@";
                Pattern p1 = Pattern.compile(patternstr);
                Matcher m = p1.matcher(content[0]);
                if (m.find()) {
                    String[] atts = content[0].split("\\|\\|");
                    if (atts[0].equalsIgnoreCase("@@.@@RecallMessage")) {
                        for (AdapterMsgInfo info : mAdapter.getList()) {
                            if (info.msgInfoImpl.getChatId() == message.getMessageId()) {
                                info.type = TYPE_CALLBACK;
                                info.msgInfoImpl.setShow(0);
                                try {
                                    Date d = dateFormat.parse(info.msgInfoImpl.getDate());
                                    String str = sdf.format(d);
                                    info.msgInfoImpl.setDisplayDate(str);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Recall notices name the sender with the packet's from-name.
                                info.msgInfoImpl.setContent(message.getFromName() + "撤回了一条消息");
                                adapterHandler.sendEmptyMessage(1);
                                return;
                            }
                        }
                    } else if (atts[0].equalsIgnoreCase("@@.@@ShakeMessage")) {
                        for (AdapterMsgInfo info : mAdapter.getList()) {
                            if (info.msgInfoImpl.getChatId() == message.getMessageId()) {
                                info.type = TYPE_ShakeMessage;
                                info.msgInfoImpl.setShow(0);
                                try {
                                    Date d = dateFormat.parse(info.msgInfoImpl.getDate());
                                    String str = sdf.format(d);
                                    info.msgInfoImpl.setDisplayDate(str);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                info.msgInfoImpl.setContent("窗口抖动");
                                adapterHandler.sendEmptyMessage(1);

                            }
                        }
                        isDouDong = true;

                    }

                }

                new AsyncTask<Void, Void, AdapterMsgInfo>() {

                    @Override
                    protected void onPostExecute(AdapterMsgInfo result) {
                        if (result != null) {
                            if (mAdapter == null || mListView == null) {
                                return;
                            }
                            List<AdapterMsgInfo> res = mAdapter.getList();
                            for (AdapterMsgInfo r : res) {
                                if (r.msgInfoImpl.getChatId() == result.msgInfoImpl.getChatId()) {
                                    return;
                                }
                            }

                            mAdapter.addItem(result);
                            adapterHandler.sendEmptyMessage(2);
                        }
                    }

                    @Override
                    protected AdapterMsgInfo doInBackground(Void... params) {
                        // isCome 1 marks the row as received.
                        MessageInfoImpl entity = getMessageInfoImpl(content[0], 1, message.getMessageId());
                        AdapterMsgInfo mi = converToAdapterMsgInfo(entity);
                        return mi;
                    }

                }.executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
            }
        }
    }

    /**
     * Builds the header, adapter, list and reply bar, and registers the history-reload receiver.
     * The reply bar is set up only when replyBarView is still null, so a second call from
     * onNewIntent keeps the existing bar and its listeners. The adapter, however, is replaced on
     * every call.
     */
    private void initView() {

        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        mHeader.setTitle("与" + himInfo.getUserName() + "聊天");
        // Hides the next button, which opens quick group creation, when the intent asks for it or
        // when the stored "USER_NORMAL_<selfId>" flag is true.
        if (isHiddenAddUserBtn == true) {
            mHeader.setButtonNextVisible(false);
        }
        int iSelfUserId = XmppManager.getInstance().getUserId();
        boolean isFamilyAccount = sharedPrefsUtils.getParam("USER_NORMAL_" + iSelfUserId, false);
        if (isFamilyAccount == true) {
            mHeader.setButtonNextVisible(false);
        }

        // The third argument is max(42 dp + 1, 90) pixels. At density 2 the first value is 85, so
        // 90 is used; at density 3 it is 127.
        mAdapter = new ChatMessageViewAdapter(this, new ArrayList<AdapterMsgInfo>(), (int) (42 * displayMetrics.density + 1) > 90 ? (int) (42 * displayMetrics.density + 1) : 90);
        mAdapter.setChatType(DialogShare.MODULEID_CHAT);

        // The list always gets the new, empty adapter, so after initView runs again the list stays
        // empty until history loads.
        mListView = (PullToRefreshListView) findViewById(R.id.chat_listview);
        mListView.setAdapter(mAdapter);
        if (replyBarView == null) {
            replyBarView = (UIReplyBarView) findViewById(R.id.reply_content_ll);
            replyBarView.hiddenTuWenButton();
            replyBarView.setModuleType(1);
            replyBarView.showDouYiDou();
            replyBarView.setChatUserId(himInfo.getUserId() + "");
            replyBarView.setVideoChatVisable(true);
            replyBarView.getEditText().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Log.i("", "");

                }
            });

            replyBarView.getEditText().setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    Log.i("", "");
                    switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:

                        // Posts handler message 1000 500 ms after each touch-down. Returning false
                        // leaves the touch to the EditText, so it still gets focus.
                        handler.sendEmptyMessageDelayed(1000, 500);
                        break;

                        default:
                            break;
                    }

                    return false;
                }
            });

            // The voice recording view is added hidden to the root layout and handed to the reply
            // bar.
            UIReplyBarVoiceView voiceView = new UIReplyBarVoiceView(this);
            voiceView.setVisibility(View.GONE);
            rootView.addView(voiceView);

            // 底部回复控件参数
            UIReplyBarView.ReplyParamModel replyParamModel = new UIReplyBarView.ReplyParamModel();
            replyParamModel.intentFrom = 16;
            replyParamModel.modelId = 16L;
            replyBarView.setVoiceView(voiceView);
            replyBarView.setReplyParamModel(replyParamModel);
            replyBarView.setOnSelectedAttachmentResultListener(this);
            replyBarView.setOnVoiceButtonTouchListener(new UIReplyBarView.OnVoiceButtonTouchListener() {

                @Override
                public void onTouchUp() {
                }

                @Override
                public void onTouchMove() {
                }

                // Starting a recording stops any voice message that is playing and resets that
                // row's animation.
                @Override
                public void onTouchDown() {
                    AsyncMediaPlayer.Command cmd = mPlayer.getLastCommand();
                    if (cmd != null) {
                        // stopped
                        animiVoiceDrawable(false, cmd.id);
                    }
                    mPlayer.stop();
                }
            });
            List<PersonInfo> ps = new ArrayList<PersonInfo>();
            PersonInfo p = new PersonInfo();
            p.setUserName(himInfo.getUserName());
            ps.add(p);
            // Sets up the SMS assignment view only for a real name, not the "他" placeholder from
            // init.
            if (!TextUtils.isEmpty(himInfo.getUserName()) && !himInfo.getUserName().equals("他")) {
                replyBarView.initAssignSmsView(ps, false);
            }
        }
        initViewListeners();
        // 注册广播，监听网络状态变化
        IntentFilter netmFilter = new IntentFilter();
        // The receiver reloads history when CHAT_NET_CONNECT_REFRESHING is broadcast.
        netmFilter.addAction(CHAT_NET_CONNECT_REFRESHING);
        context.registerReceiver(netStateBroadcastReceiver, netmFilter);
    }
    /**
     * Sets stack-from-bottom and then clears it again, which triggers a new layout of the list.
     */
    private void toBottom() {
        if (mListView != null) {
            ListView listView = mListView.getRefreshableView();
            if (!listView.isStackFromBottom()) {
                listView.setStackFromBottom(true);
            }
            listView.setStackFromBottom(false);
        }
    }
    /**
     * Installs the send, shake, title, header, list, player and file-row listeners. It finally
     * restores this peer's unsent draft, which onPause saves under module key "3".
     */
    private void initViewListeners() {
        // 发送回复信息回调
        replyBarView.setOnSendBtnClickListener(new UIReplyBarView.OnSendBtnClickListener() {

            @Override
            public void onSendBtnClick(EditText v, String content) {// 用户点击发送
                mEditTextContent = v;
                String contString = mEditTextContent.getText().toString();
                // Input made only of whitespace is rejected with a tip. Anything else is sent
                // untrimmed as a text message.
                if (contString.trim().length() > 0 && !contString.equals("")) {// 内容必须不为空
                    new SendMessageTask(contString, SendMessageTask.SEND_TEXT_TYPE, null).executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
                } else {
                    DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "发送消息不能为空");
                }
            }
        });
        replyBarView.setOnSendDouYiDouBtnClickListener(new UIReplyBarView.OnSendDouYiDouBtnClickListener() {

            @Override
            public void onSendDouYiDouBtnClick() {
                // The shake body reads "@@.@@ShakeMessage||<userId>||<name>||发送了一个窗口抖动。", using
                // the real name when it is set and the user name otherwise. On receipt only the
                // first field is read.
                UserInfoImpl userinfo = BaseApplication.getInstance().getUserInfoImpl();
                StringBuffer content = new StringBuffer();
                content.append("@@.@@");
                content.append("ShakeMessage").append("||").append(userinfo.getUserId()).append("||")
                        .append(Util.isNullOrEmpty(userinfo.getRealname()) ? userinfo.getUserName() : userinfo.getRealname()).append("||发送了一个窗口抖动。");

                new SendMessageTask(content.toString(), SendMessageTask.SEND_TEXT_TYPE, null).executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
            }
        });
        // mTitle is assigned here, so onResume's title measuring depends on initView having run in
        // onCreate.
        mTitle = mHeader.getTitleTextView();

        Drawable drawable_n = context.getResources().getDrawable(R.drawable.icon_geren_xiala2);
        drawable_n.setBounds(0, 0, drawable_n.getMinimumWidth(), drawable_n.getMinimumHeight());
        mTitle.setCompoundDrawables(null, null, drawable_n, null);
        mTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Drawable drawable_n = context.getResources().getDrawable(R.drawable.icon_geren_xiala1);
                drawable_n.setBounds(0, 0, drawable_n.getMinimumWidth(), drawable_n.getMinimumHeight());
                mTitle.setCompoundDrawables(null, null, drawable_n, null);
                ArrayList<String> strArr = new ArrayList<String>();
                // Splits the title as currently shown, which may be the shortened form set in
                // onResume.
                String[] nameArr = mTitle.getText().toString().split("\\|");
                if (nameArr != null && nameArr.length > 0) {
                    for (String name : nameArr) {
                        strArr.add(name);
                    }
                }
                TitleDialog dlg = new TitleDialog(getApplicationContext(), mTitle, strArr, mHeader);
                dlg.show();
            }
        });

        mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

            @Override
            public void onButtonPrevClick(View view) {
                // While hasFileIsUplading reports an upload, leaving asks for confirmation first.
                // Confirming finishes the screen with the same slide-out transition as the direct
                // path.
                showSoftInputWindow(false);// 关闭软键盘
                boolean f = hasFileIsUplading();
                if (f) {
                    DialogTitleWithContent
                            .getInstance("提示信息", "正在上传文件，确定要退出吗?", new DialogTitleWithContent.OnSubmitClickListener() {

                                @Override
                                public void onSubmitClick() {
                                    finish();
                                    overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
                                }
                            }).show(getSupportFragmentManager(), "showAlerDialogWhenUploadFile");
                } else {
                    finish();
                    overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
                }
            }

            @Override
            public void onButtonNextClick(View view) {
                showSoftInputWindow(false);// 关闭软键盘
                // Passes the peer id to quick group creation. A positive STARTUP_GROUP_ID in the
                // result opens that group in onActivityResult.
                Intent intent = new Intent(context, ChatGroupCreateQuicklyActivity.class);
                intent.putExtra("PARAM_HIM_ID", himInfo.getUserId());
                startActivityForResult(intent, STARTUP_CHAT_GROUP_REQUEST_CODE);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
            }

            @Override
            public void onButtonLastClick(View view) {
            }

        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                showSoftInputWindow(false);// 关闭软键盘
            }
        });

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-to-refresh starts another history load, passing true where onResume passes
                // false, unless a load is already running. The callback clears the flag when it
                // finishes.
                if (!isLoadingMessage) {
                    isLoadingMessage = true;// 加载历史记录时
                    LoadMessageDataTask task = new LoadMessageDataTask(mListView, mAdapter, true, myInfo.getUserId(),
                            himInfo.getUserId(), false);
                    task.setOnPostExecuteListener(new LoadMessageDataTask.IOnPostExecuteListener() {
                        @Override
                        public void onPostExecute() {
                            isLoadingMessage = false;// 加载历史记录完成
                        }
                    });
                    task.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
                }
            }
        });

        // Player events carry the command id, which is the row's chat id cast to int.
        // animiVoiceDrawable uses it to find the row whose voice icon it animates or resets.
        mPlayer.setOnPlayerListener(new AsyncMediaPlayer.OnPlayerListener() {

            @Override
            public void onPlayPrepared(AsyncMediaPlayer.Command cmd) {
                animiVoiceDrawable(true, cmd.id);

                Log.i(tag, "mediaPlay.setOnPlayerListener onPlayPrepared()");
            }

            @Override
            public void onPlayError(AsyncMediaPlayer.Command cmd) {
                animiVoiceDrawable(false, cmd.id);
                // stopped
                Log.i(tag, "mediaPlay.setOnPlayerListener onPlayError()");

            }

            @Override
            public void onPlayCompletion(AsyncMediaPlayer.Command cmd) {
                animiVoiceDrawable(false, cmd.id);// stopped
                Log.i(tag, "mediaPlay.setOnPlayerListener onPlayCompletion()");
            }
        });

        mAdapter.setOnFileItemClickListener(new ChatMessageViewAdapter.OnFileItemClickListener() {
            @Override
            public void fileItemClickListener(int position, AdapterMsgInfo msgInfo) {
                showSoftInputWindow(false);// 关闭软键盘
                // Link rows load their article by id. Other rows depend on their state: 0 or 6
                // downloads (ProcessDownLoadResult sets 6 on failure), 7 retries the upload (set
                // when an upload fails), and any other state opens the local copy by type.
                if (msgInfo.type == TYPE_LINK) {// 文章详情消息
                    // 获取文章详情
                    loadArticleTask = new LoadArticleTask(ChatActivity.this, msgInfo.msgInfoImpl.getArticleId());
                    loadArticleTask.errorTip = "文章不存在，或已被作者删除！";
                    loadArticleTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
                } else {
                    if (msgInfo.state == 0 || msgInfo.state == 6) {
                        // 查看时需要下载
                        downloadFile(position, msgInfo);
                    } else if (msgInfo.state == 7) {// 文件发送失败,重新提交发送
                        List<AdapterMsgInfo> msgInfos = new ArrayList<AdapterMsgInfo>();
                        msgInfos.add(msgInfo);
                        // Both upload paths receive the same one-row list. uploadVoice acts only
                        // on audio and video rows, and uploadFiles only on image and file rows.
                        uploadVoice(msgInfos);
                        uploadFiles(msgInfos);
                    } else {
                        // Tapping an image does nothing. Tapping the audio row that is playing
                        // stops it. Any other audio tap marks the row as read in chatReadMsgCache,
                        // stops the current sound and plays this row with its chat id as the
                        // command id.
                        if (msgInfo.type == TYPE_IMAGE) {
                            // 图片无操作
                        } else if (msgInfo.type == TYPE_AUDIO) {
                            // 播放
                            if (mPlayer.isPlaying() && lastClickedPosition == position) {
                                //停止属于自己的声音
                                AsyncMediaPlayer.Command cmd = mPlayer.getLastCommand();
                                if (cmd != null) {
                                    // stopped
                                    animiVoiceDrawable(false, cmd.id);
                                }
                                mPlayer.stop();
                            } else {
                                HashMap<Integer, ChatReadMsgCache.ChatMsg> msg = chatReadMsgCache.get();
                                msg.put((int) msgInfo.msgInfoImpl.getChatId(), new ChatReadMsgCache.ChatMsg());
                                msgInfo.isread = 1;
                                chatReadMsgCache.save(msg);
                                mAdapter.notifyDataSetChanged();
                                AsyncMediaPlayer.Command cmd = mPlayer.getLastCommand();
                                if (cmd != null) {
                                    // stopped
                                    animiVoiceDrawable(false, cmd.id);
                                }
                                mPlayer.stop();
                                mPlayer.play(context, msgInfo.localPath, false, AudioManager.STREAM_MUSIC,
                                        (int) msgInfo.msgInfoImpl.getChatId());
                            }
                            lastClickedPosition = position;

                        } else if (msgInfo.type == TYPE_VEDIO) {
                            // 播放视频
                            Intent i = new Intent(ChatActivity.this, PlayVideoActivity.class);
                            i.putExtra("VEDIO_PATH", msgInfo.localPath);
                            startActivity(i);
                            overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
                        } else {
                            // 打开文件
                            FileUtil.openFile(context, msgInfo.localPath, msgInfo.fileName);
                        }
                    }
                }
            }
        });
        replyBarView.getEditText().setText(UnSendMsgUtils.getUnSendMsg(this, "3", himInfo.getUserId() + ""));
    }

    /**
     * 增加或删除动画
     */
    private void animiVoiceDrawable(boolean isAdd, long chatId) {
        // Starting records "<chatId>_voice_chat" in the adapter's percent cache, and stopping
        // removes it. The visible row view, if there is one, is also updated directly.
        if (isAdd) {
            mAdapter.updatePercentCache(chatId + "_voice_chat", "start");
        } else {
            mAdapter.removePercent(chatId + "_voice_chat");
        }

        ImageView view = getVoiceItemView(chatId);
        if (view != null) {
            // The view tag gives the direction: 1 is a received row and gets the incoming
            // animation, anything else gets the outgoing one. An untagged view is left as it is.
            Integer isCome = (Integer) view.getTag();
            if (isCome != null) {
                if (isCome == 1) {
                    view.setImageResource(R.drawable.chat_from_voice_bg);
                } else {
                    view.setImageResource(R.drawable.chat_to_voice_bg);
                }

                // On start the animation is stopped if running and then started again. On stop the
                // static icon replaces the animation, and the old animation is stopped if still
                // running.
                AnimationDrawable animDrawable = (AnimationDrawable) view.getDrawable();
                if (isAdd && animDrawable != null) {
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
     * Returns the voice icon of the row with this chat id, but only while that row is visible. The
     * child index is the offset from the first visible position plus one: with first visible 3 and
     * the row at 5, child 3 is used. An unknown id gives a very negative position and returns
     * null.
     */
    private ImageView getVoiceItemView(long chatId) {
        ListView listView = mListView.getRefreshableView();
        int firstVisiablePosition = listView.getFirstVisiblePosition();
        int lastVisiablePosition = listView.getLastVisiblePosition();
        int position = getItemPosition(chatId);
        if (position >= firstVisiablePosition && position <= lastVisiablePosition) {
            View view = listView.getChildAt(position - firstVisiablePosition + 1);
            if (view != null) {
                ImageView fileIV = (ImageView) view.findViewById(R.id.file_iv);
                return fileIV;
            }
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only RESULT_OK results are handled. A group-creation result with a positive id opens
        // that group chat and finishes this screen, returning before super. Every other OK result
        // is forwarded to the reply bar.
        if (resultCode == RESULT_OK) {
            if (requestCode == STARTUP_CHAT_GROUP_REQUEST_CODE) {
                int groupId = data.getIntExtra("STARTUP_GROUP_ID", 0);
                String groupName = data.getStringExtra("STARTUP_GROUP_NAME");
                if (groupId > 0) {// 跳转
                    Intent intent = new Intent(ChatActivity.this, ChatMutilActivity.class);
                    intent.putExtra("PARAM_CHAT_GROUP_ID", groupId);
                    intent.putExtra("PARAM_CHAT_GROUP_NAME", groupName);
                    startActivity(intent);
                    finish();
                }
                return;
            }

            replyBarView.onActivityResult(context, requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 正在上传文件中
     *
     * @return true 否则为false
     */
    public boolean hasFileIsUplading() {
        // Scans at most the last 11 rows, newest first, for a row with a negative temporary chat
        // id in state 4, which the upload handlers set in onPreExecute. With 30 rows it checks
        // indices 29 down to 19, so an older upload is not found.
        boolean f = false;
        List<AdapterMsgInfo> list = mAdapter.getList();
        if (list != null && list.size() > 0) {

            for (int i = 0, j = list.size() - 1; j >= 0; j--, i++) {
                AdapterMsgInfo info = mAdapter.getItem(j);
                if (info.msgInfoImpl.getChatId() < 0) {
                    if (info.state == 4) {
                        return true;
                    }
                }
                if (i >= 10) {
                    break;
                }
            }

        }
        return f;
    }

    @Override
    public void onSelectedAttachmentResult(List<Attachment> list) {
        // Lists each picked attachment at once as an outgoing row in state 2 with a new negative
        // temporary chat id. The uploads start one second later through the list's message queue.
        if (list != null) {
            List<AdapterMsgInfo> infos = new ArrayList<AdapterMsgInfo>();
            StringBuffer content = new StringBuffer();
            content.append("@@.@@");
            for (Attachment att : list) {
                // Maps the attachment file type to a row type. Any other file type stays
                // TYPE_TEXT.
                int type = TYPE_TEXT;
                if (att.fileType == AttState.TYPE_MEDIA_VOICE) {
                    type = TYPE_AUDIO;
                } else if (att.fileType == AttState.TYPE_MEDIA_VEDIO) {
                    type = TYPE_VEDIO;
                } else if (att.fileType == AttState.TYPE_IMG) {
                    type = TYPE_IMAGE;
                } else if (att.fileType == AttState.TYPE_ATT) {
                    type = TYPE_FILE;
                }

                // The row body is only the "@@.@@" marker. The real body is built and sent after
                // the upload returns a file id.
                MessageInfoImpl mgi = getMessageInfoImpl(content.toString(), 0);
                AdapterMsgInfo mi = new AdapterMsgInfo(mgi);
                mi.fileName = att.fileName;
                mi.fileId = att.fileName;
                mi.type = type;
                mi.localPath = att.localPath;
                mi.state = 2;
                // Voice and video rows store their recorded time length, and other attachments
                // store their file length.
                if (att.fileType != AttState.TYPE_MEDIA_VOICE && att.fileType != AttState.TYPE_MEDIA_VEDIO) {
                    mi.length = att.fileLength + "";
                } else {
                    mi.length = att.timeLength + "";
                }
                mi.att = att;
                // A temporary id is one below the smallest listed id, or -1 when no listed id is
                // negative: rows 120, -1 and -2 give -3. Each new row is seen by the next pass, so
                // three attachments picked together get -1, -2 and -3 in an otherwise positive
                // list.
                long chatId = -1;
                if (mAdapter.getCount() > 0) {
                    List<AdapterMsgInfo> mss = mAdapter.getList();
                    if (mss != null) {
                        long minChatId = 0;
                        for (AdapterMsgInfo msgInfo : mss) {
                            minChatId = Math.min(msgInfo.msgInfoImpl.getChatId(), minChatId);
                        }
                        if (minChatId < 0) {
                            chatId = minChatId -1;
                        }
                    }
                }
                Log.i(tag, "Send chat temp id: " + chatId);
                mi.msgInfoImpl.setChatId(chatId);
                mAdapter.addItem(mi);// attachment
                infos.add(mi);
            }

            mAdapter.notifyDataSetChanged();
            mListView.setSelection(mAdapter.getCount() - 1);
            // 启动线程上传语音文件
            mListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // uploadVoice looks only at the first entry of the list. uploadFiles handles
                    // every image and file entry.
                    uploadVoice(infos);
                    uploadFiles(infos);
                }
            }, 1000);
        }
    }

    /**
     * Builds one UploadParam for each image or file row and marks each row as uploading through
     * onPreExecute, then hands them all to AttachmentManager in one batch. A failed authorisation
     * marks every row of the passed list as failed (state 7), and a tap on such a row retries its
     * upload.
     */
    public void uploadFiles(final List<AdapterMsgInfo> msgInfos) {
        List<UploadParam> uploadParams = new ArrayList<UploadParam>();
        for (int i = 0; i < msgInfos.size(); i++) {
            AdapterMsgInfo msgInfo = msgInfos.get(i);
            if (msgInfo.type != TYPE_IMAGE && msgInfo.type != TYPE_FILE) {
                continue;
            }
            HashMap<String, String> formParams = new HashMap<String, String>();
            formParams.put("userId", String.valueOf(myInfo.getUserId()));
            File localFile = new File(msgInfo.localPath);
            formParams.put("size", String.valueOf(localFile.length()));
            formParams.put("model", String.valueOf(0));
            formParams.put("origin", "0");

            ProcessAttUploadResult attUploadResult = new ProcessAttUploadResult(i, "待发送");
            attUploadResult.setMsgInfo(msgInfo);
            attUploadResult.setSelectedLocalFileLength(localFile.length());
            attUploadResult.setSelectedLocalFilePath(msgInfo.localPath);
            // onPreExecute is called here, before the upload is queued, so the row shows "待发送" and
            // counts as uploading at once.
            attUploadResult.onPreExecute();

            String postUrl = PostUrls.HTTP_BASE + "/Attachment/PostFile2";
            String queryUrl = PostUrls.HTTP_BASE + "/Attachment/QueryFile2";
            // The row's index in the passed list is used as both position and id. The result
            // handler writes progress by chat id instead.
            UploadParam param = new UploadParam(i, i, msgInfo.localPath, queryUrl, postUrl, formParams, attUploadResult);
            uploadParams.add(param);
        }
        attachmentManager.uploadFiles(uploadParams, new AuthorityRunnable.OnAuthorityListener() {

            @Override
            public void authoritySuccess(String token, int locateId) {

            }

            @Override
            public void authorityFailure() {
                for (int i = 0; i < msgInfos.size(); i++) {
                    AdapterMsgInfo mi = msgInfos.get(i);
                    mi.state = 7;
                }
            }
        });
    }

    /**
     * Arms two one-shot flags: while a row is uploading, the next SendMessageTask skips its send;
     * the next upload failure shows no toast.
     */
    public void cancelUploadFiles() {
        isCancelUploadFiles = hasFileIsUplading();
        cancelReturn = true;
        if (attachmentManager != null) {
            attachmentManager.cancelAll();
        }
    }

    /**
     * Uploads the first row of the list if it is audio or video. Its size form field carries the
     * row's length string, which onSelectedAttachmentResult set to the recorded time length. A
     * failed authorisation marks the row as failed and shows a retry tip.
     */
    public void uploadVoice(final List<AdapterMsgInfo> msgInfos) {
        if (msgInfos != null && msgInfos.size() > 0) {
            final AdapterMsgInfo msgInfo = msgInfos.get(0);
            if (msgInfo.type == TYPE_AUDIO || msgInfo.type == TYPE_VEDIO) {
                HashMap<String, String> formParams = new HashMap<String, String>();
                formParams.put("userId", String.valueOf(XmppManager.getInstance().getUserId()));
                formParams.put("size", msgInfo.length);
                formParams.put("model", String.valueOf(0));
                formParams.put("origin", "1");

                ProcessMediaUploadResult uploadResult = new ProcessMediaUploadResult(0, "待发送");
                uploadResult.setMsgInfo(msgInfo);
                uploadResult.setAtt(msgInfo.att);
                uploadResult.onPreExecute();

                String queryUrl = PostUrls.HTTP_BASE + "/Attachment/QueryFile2";
                String postUrl = PostUrls.HTTP_BASE + "/Attachment/PostFile2";
                UploadParam param = new UploadParam(0, 0, msgInfo.localPath, queryUrl, postUrl, formParams, uploadResult);
                attachmentManager.uploadFile(param, new AuthorityRunnable.OnAuthorityListener() {

                    @Override
                    public void authoritySuccess(String token, int locateId) {
                    }

                    @Override
                    public void authorityFailure() {
                        msgInfo.state = 7;
                        tipPopuWindow = DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error,
                                "发送失败,点击重试");
                    }
                });
            }
        }
    }

    /**
     * 下载文件
     */
    private void downloadFile(int position, AdapterMsgInfo msgInfo) {
        // Saves to localMsgPath + fileId, the same path converToAdapterMsgInfo checks, so a
        // downloaded file is found again when history is reloaded. The list position becomes the
        // result's position, which ProcessDownLoadResult uses to look the row up again.
        String downloadUrl = PostUrls.HTTP_BASE + msgInfo.remotePath;
        String saveToFile = AttLocalPath.localMsgPath + msgInfo.fileId;
        ProcessDownLoadResult downloadResult = new ProcessDownLoadResult(position, "待下载");
        downloadResult.setMsgInfo(msgInfo);
        downloadResult.onPreExecute();

        DownloadParam downloadParam = new DownloadParam(position, position, downloadUrl, saveToFile, downloadResult);
        attachmentManager.downloadFile(downloadParam);
    }

    /**
     * Writes the progress text into the visible row if there is one, and always into the adapter's
     * percent cache under "<chatId>_chat".
     */
    private void updateItemViewPercent(long chatId, String percent) {
        TextView updateView = getUpdateItemView(chatId);
        if (updateView != null) {
            updateView.setText(percent);
        }
        mAdapter.updatePercentCache(chatId + "_chat", percent);
    }

    /**
     * Finds the download-tip text of the row with this chat id. With first visible position 4 and
     * the row at 5, the range test on 6 passes and child 2 is returned. Rows outside the range
     * give null.
     */
    private TextView getUpdateItemView(long chatId) {
        ListView listView = mListView.getRefreshableView();
        int firstVisiablePosition = listView.getFirstVisiblePosition();
        int lastVisiablePosition = listView.getLastVisiblePosition();
        int position = getItemPosition(chatId);
        if (position + 1 >= firstVisiablePosition && position + 1 <= lastVisiablePosition) {
            View view = listView.getChildAt(position - firstVisiablePosition + 1);
            if (view != null) {
                TextView downloadTip = (TextView) view.findViewById(R.id.download_tip);
                return downloadTip;
            }
        }
        return null;
    }

    /**
     * Linear search for the first row with this chat id. On a miss it returns Integer.MIN_VALUE +
     * 1, which stays below any visible position even after getUpdateItemView adds 1, so both view
     * lookups return null.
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
        return Integer.MIN_VALUE + 1;
    }

    /**
     * Adds or replaces the entry for this file id in the CacheUploadFiles map and writes the whole
     * map back.
     */
    private void cacheSendFilePaths(String fileid, String fileext, String localpath) {
        HashMap<String, CacheUploadFiles.UploadFile> hm = cachefiles.open();
        CacheUploadFiles.UploadFile uf = new CacheUploadFiles.UploadFile();
        uf.fileId = fileid;
        uf.fileExt = fileext;
        uf.localFilePath = localpath;
        hm.put(fileid, uf);
        cachefiles.cacheFile(hm);
    }

    /**
     * 构造聊天消息实体
     */
    private MessageInfoImpl getMessageInfoImpl(String msgContent, int isCome) {
        // Builds an entity stamped with the current time and filled with both users' ids, names,
        // avatars and sexes. The date header is shown (show 0) when the list is empty, when the
        // last row's date cannot be parsed, or when more than waitMills has passed: last row
        // 10:00:00 and now 10:04:59 is 299000 ms, giving show 1, while 10:05:01 gives show 0. This
        // overload sets no chat id.
        MessageInfoImpl entity = new MessageInfoImpl();

        Calendar c = Calendar.getInstance();
        long millisNow = c.getTimeInMillis();
        long millisPre = 0;

        if (mAdapter.getCount() > 0) {
            AdapterMsgInfo mi = mAdapter.getItem(mAdapter.getCount() - 1);
            try {
                // A parse failure leaves millisPre at 0, which makes the new row show its date
                // header.
                millisPre = dateFormat.parse(mi.msgInfoImpl.getDate()).getTime();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        entity.setMyId(myInfo.getUserId());
        entity.setMyAvator(myInfo.getAvatar());
        entity.setMyName(myInfo.getUserName());
        entity.setMySex(myInfo.getSex());
        entity.setHimId(himInfo.getUserId());
        entity.setHimName(himInfo.getUserName());
        entity.setHimAvator(himInfo.getAvatar());
        entity.setHimSex(himInfo.getSex());

        SimpleDateFormat sdf = getSendSimpleDateFormat(millisPre, millisNow);

        entity.setDate(dateFormat.format(c.getTime()));
        entity.setDisplayDate(sdf.format(c.getTime()));
        entity.setIsCome(isCome);
        entity.setContent(msgContent);
        if (millisPre == 0 || (millisNow - millisPre) > waitMills) {
            entity.setShow(0);
        } else {
            entity.setShow(1);
        }
        return entity;
    }

    /**
     * Same as the two-argument form, but it also sets the chat id. processMessage uses it with the
     * packet's message id.
     */
    private MessageInfoImpl getMessageInfoImpl(String msgContent, int isCome, long chatId) {
        MessageInfoImpl entity = new MessageInfoImpl();
        entity.setChatId(chatId);
        Calendar c = Calendar.getInstance();
        long millisNow = c.getTimeInMillis();
        long millisPre = 0;

        if (mAdapter.getCount() > 0) {
            AdapterMsgInfo mi = mAdapter.getItem(mAdapter.getCount() - 1);
            try {
                millisPre = dateFormat.parse(mi.msgInfoImpl.getDate()).getTime();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        entity.setMyId(myInfo.getUserId());
        entity.setMyAvator(myInfo.getAvatar());
        entity.setMyName(myInfo.getUserName());
        entity.setMySex(myInfo.getSex());
        entity.setHimId(himInfo.getUserId());
        entity.setHimName(himInfo.getUserName());
        entity.setHimAvator(himInfo.getAvatar());
        entity.setHimSex(himInfo.getSex());

        SimpleDateFormat sdf = getSendSimpleDateFormat(millisPre, millisNow);

        entity.setDate(dateFormat.format(c.getTime()));
        entity.setDisplayDate(sdf.format(c.getTime()));
        entity.setIsCome(isCome);
        entity.setContent(msgContent);
        if (millisPre == 0 || (millisNow - millisPre) > waitMills) {
            // show date
            entity.setShow(0);
        } else {
            entity.setShow(1);
        }
        return entity;
    }

    /**
     * 日期格式化
     */
    private SimpleDateFormat getSendSimpleDateFormat(long lastMillsTime, long currmillisTime) {
        // Chooses the display pattern by comparing the last row's time with now. The same day of
        // the same year gives "HH:mm:ss", and another day of the same year gives "MM月dd日
        // HH:mm:ss". No last row (0) or another year keeps the full "yyyy年MM月dd日 HH:mm:ss". A new
        // formatter is built on every call.
        Calendar lastCalendar = Calendar.getInstance();
        lastCalendar.setTimeInMillis(lastMillsTime);

        Calendar currCalendar = Calendar.getInstance();
        currCalendar.setTimeInMillis(currmillisTime);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss", Locale.CHINA);
        if (lastMillsTime != 0 && lastCalendar.get(Calendar.YEAR) == currCalendar.get(Calendar.YEAR)) {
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
     * 转换为Adapter 对象
     */
    private AdapterMsgInfo converToAdapterMsgInfo(MessageInfoImpl entity) {
        // Parses bodies of the form "@@.@@<Kind>||<f1>||<f2>||<f3>||<f4>" into a row, leaving rows
        // without the marker as the AdapterMsgInfo constructor built them. For media kinds, f1 is
        // the length, f2 the remote path, f3 the file name and f4 optional share content. The
        // recall and shake kinds are set here as well.
        AdapterMsgInfo mi = new AdapterMsgInfo(entity);
        String content = entity.getContent();
        // 构造语句
        String patternstr = "@@.@@";
        Pattern p1 = Pattern.compile(patternstr);
        Matcher m = p1.matcher(content);
        if (m.find()) {
            String[] atts = content.split("\\|\\|");
            // Video: the local file id is the last path segment of f2 with dashes removed, plus
            // ".mp4", so "/Attachment/DownloadFile/ab-cd" gives "abcd.mp4". If that file exists
            // under localMsgPath, the row is marked local (state 2) and shows "已发送" when this user
            // sent it.
            if (atts[0].equalsIgnoreCase("@@.@@Video")) {
                int type = TYPE_VEDIO;
                String fileId = "", fileName = "";
                if (atts.length > 2) {
                    fileId = atts[2].substring(atts[2].lastIndexOf("/") + 1, atts[2].length()).replaceAll("-", "");
                    fileName = fileId + ".mp4";
                    fileId = fileName;
                }

                mi.fileName = fileName;
                mi.fileId = fileId;
                mi.type = type;
                mi.remotePath = atts.length > 2 ? atts[2] : "";
                mi.length = atts.length > 1 ? atts[1] : "";
                mi.downloadTip = "未下载";

                String localPath = AttLocalPath.localMsgPath + fileId;
                if (localPath != null) {
                    File f = new File(localPath);
                    if (f.exists()) {
                        mi.localPath = localPath;
                        mi.state = 2;

                        mi.downloadTip = "";
                        if (entity.getIsCome() == 0) {
                            mi.downloadTip = "已发送";
                        }
                    }
                }

                if (atts.length > 4) {
                    entity.setShareContent(atts[4]);
                    entity.shareType = mi.type;
                }
            } else if (atts[0].equalsIgnoreCase("@@.@@Audio")) {
                // Audio follows the same rules with ".mp3", but its download tip starts empty
                // rather than "未下载".
                int type = TYPE_AUDIO;
                String fileId = "", fileName = "";
                if (atts.length > 2) {
                    fileId = atts[2].substring(atts[2].lastIndexOf("/") + 1, atts[2].length()).replaceAll("-", "");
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
                if (localPath != null) {
                    File f = new File(localPath);
                    if (f.exists()) {
                        mi.localPath = localPath;
                        mi.state = 2;

                        mi.downloadTip = "";
                        if (entity.getIsCome() == 0) {
                            mi.downloadTip = "已发送";
                        }
                    }
                }
                if (atts.length > 4) {
                    entity.setShareContent(atts[4]);
                    entity.shareType = mi.type;
                }
            } else if (atts[0].equalsIgnoreCase("@@.@@File")) {
                // File: the extension, dot included, is taken from the file name in f3 and
                // appended to the id from f2, so "report.pdf" with ".../ab-cd" gives "abcd.pdf".
                // Without an f3 the id has no extension.
                int type = TYPE_FILE;
                String fileId = "", fileName = "";
                String fileExt = "";
                if (atts.length > 3) {
                    fileName = atts[3];
                    if (fileName.lastIndexOf(".") != -1) {
                        fileExt = fileName.substring(fileName.lastIndexOf("."), fileName.length());
                    }
                }
                if (atts.length > 2) {
                    fileId = atts[2].substring(atts[2].lastIndexOf("/") + 1, atts[2].length()).replaceAll("-", "");
                    fileId = fileId + fileExt;
                }

                // replaceFirst with the regex "." removes the first character, which is the dot.
                // When FileListActivity recognises the extension, the row is reclassified as
                // image, video or audio.
                if (FileListActivity.isImageFile(fileExt.replaceFirst(".", ""))) {
                    type = TYPE_IMAGE;
                } else if (FileListActivity.isVideoFile(fileExt.replaceFirst(".", ""))) {
                    type = TYPE_VEDIO;
                } else if (FileListActivity.isVoiceFile(fileExt.replaceFirst(".", ""))) {
                    type = TYPE_AUDIO;
                }

                mi.fileName = fileName;
                mi.fileId = fileId;
                mi.type = type;
                mi.remotePath = atts.length > 2 ? atts[2] : "";
                mi.length = atts.length > 1 ? atts[1] : "";
                mi.downloadTip = "未下载";

                String localPath = AttLocalPath.localMsgPath + fileId;
                if (localPath != null) {
                    File f = new File(localPath);
                    if (f.exists()) {
                        mi.localPath = localPath;
                        mi.state = 2;

                        mi.downloadTip = "";
                        if (entity.getIsCome() == 0) {
                            mi.downloadTip = "已发送";
                        }
                    }
                }

                if (atts.length > 4) {
                    entity.setShareContent(atts[4]);
                    entity.shareType = mi.type;
                }
            } else if (atts[0].equalsIgnoreCase("@@.@@Image")) {
                // Image: uses the same id rule as files, but the type always stays TYPE_IMAGE.
                int type = TYPE_IMAGE;
                String fileId = "", fileName = "";
                String fileExt = "";
                if (atts.length > 3) {
                    fileName = atts[3];
                    if (fileName.lastIndexOf(".") != -1) {
                        fileExt = fileName.substring(fileName.lastIndexOf("."), fileName.length());
                    }
                }
                if (atts.length > 2) {
                    fileId = atts[2].substring(atts[2].lastIndexOf("/") + 1, atts[2].length()).replaceAll("-", "");
                    fileId = fileId + fileExt;
                }

                mi.fileName = fileName;
                mi.fileId = fileId;
                mi.type = type;
                mi.remotePath = atts.length > 2 ? atts[2] : "";
                mi.length = atts.length > 1 ? atts[1] : "";
                mi.downloadTip = "未下载";

                String localPath = AttLocalPath.localMsgPath + fileId;
                if (localPath != null) {
                    File f = new File(localPath);
                    if (f.exists()) {
                        mi.localPath = localPath;
                        mi.state = 2;

                        mi.downloadTip = "";
                        if (entity.getIsCome() == 0) {
                            mi.downloadTip = "已发送";
                        }
                    }
                }

                if (atts.length > 4) {
                    entity.setShareContent(atts[4]);
                    entity.shareType = mi.type;
                }

            } else if (atts[0].equalsIgnoreCase("@@.@@Share")) {
                // Group share: f2 becomes the shown text and f1 the share content. The row type is
                // TYPE_GROUP, while the entity's shareType is TYPE_SHARE.
                if (atts.length > 2) {
                    entity.setContent(atts[2]);
                }
                if (atts.length > 1) {
                    String group = atts[1];
                    entity.setShareContent(group);
                    entity.shareType = TYPE_SHARE;
                }
                mi.type = TYPE_GROUP;
            } else if (atts[0].equalsIgnoreCase("@@.@@Link")) {

                // Link: f1 is the shown text, f2 the article id (a non-numeric id is only
                // printed), and f4 the share content.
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
                    entity.shareType = TYPE_LINK;
                }
                mi.type = TYPE_LINK;
            } else if (atts[0].equalsIgnoreCase("@@.@@RecallMessage")) {
                // Recall and shake rows only get their type here. The shake row's text also
                // becomes "窗口抖动".
                mi.type = TYPE_CALLBACK;
            } else if (atts[0].equalsIgnoreCase("@@.@@ShakeMessage")) {
                mi.type = TYPE_ShakeMessage;
                entity.setContent("窗口抖动");
            }
        }
        return mi;
    }

    /**
     * 打开或屏蔽软键盘
     */
    private void showSoftInputWindow(boolean isOpen) {
        // Opening needs mEditTextContent, which is only set by the first press of the send button.
        // Closing hides the keyboard from whichever view has focus.
        InputMethodManager keyBoardManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (isOpen) {
            if (mEditTextContent != null) {
                keyBoardManager.showSoftInput(mEditTextContent, 0);
            }
        } else {
            View focusView = getCurrentFocus();
            if (focusView != null && keyBoardManager.isActive()) {
                keyBoardManager.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Outcome callbacks, called from SendMessageTask.onPostExecute on the main thread. The upload
     * handlers use them to write "成功" or "失败" into the row.
     */
    public interface OnSendMsgListener {
        public void onSendMsgSuccess();

        public void onSendMsgFail();
    }

    /**
     * Sends one body on the thread chat. The send type matters only after a successful send:
     * SEND_MEDIA_TYPE and SEND_FILE_TYPE then record the local copy in CacheUploadFiles and mark
     * both the sent entity and the passed row as local (state 2). SEND_TEXT_TYPE does nothing
     * further.
     */
    public class SendMessageTask extends AsyncTask<String, Void, String> {

        public static final int SEND_TEXT_TYPE = 1;
        public static final int SEND_MEDIA_TYPE = 2;
        public static final int SEND_FILE_TYPE = 3;

        private final String msgContent;
        private final int sendType;
        /**
         * adapterEntity is the listed attachment row that was passed in, or null for text. entity
         * is the row built from the sent body in doInBackground.
         */
        private final AdapterMsgInfo adapterEntity;
        private AdapterMsgInfo entity;
        private OnSendMsgListener onSendMsgListener;
        private String selectedLocalFilePath;

        public SendMessageTask(String msgContent, int sendType, AdapterMsgInfo entity) {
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

        /**
         * Results: "disconnection" and "fail" show a tip and call onSendMsgFail. "success" lists a
         * text row, clears the input, scrolls to the end and calls onSendMsgSuccess. The null
         * returned after a cancelled upload does nothing.
         */
        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                if (result.equals("disconnection")) {
                    if (onSendMsgListener != null) {
                        onSendMsgListener.onSendMsgFail();
                    }
                    tipPopuWindow = DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "网络未连接");
                } else if (result.equals("fail")) {
                    if (onSendMsgListener != null) {
                        onSendMsgListener.onSendMsgFail();
                    }
                    tipPopuWindow = DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "发送失败");
                } else {
                    // Only TYPE_TEXT rows are added here, since attachment rows exist already. A
                    // shake body comes back as TYPE_ShakeMessage, so the sender's own shake row
                    // only appears when its echo reaches processMessage.
                    // An echo handled first has listed the line already, under the chat id it gave entity.
                    boolean listed = false;
                    for (AdapterMsgInfo r : mAdapter.getList()) {
                        listed |= entity != null && entity.msgInfoImpl.getChatId() != 0 && r.msgInfoImpl.getChatId() == entity.msgInfoImpl.getChatId();
                    }
                    if (entity != null && entity.type == TYPE_TEXT && !listed) {
                        mAdapter.addItem(entity);
                        mAdapter.notifyDataSetChanged();// 通知ListView刷新
                    }

                    // The input is cleared after every successful send, attachment announcements
                    // included, once a send-button press has set mEditTextContent.
                    if (mEditTextContent != null) {
                        String c = mEditTextContent.getText().toString();
                        if (c != null && !"".equals(c)) {
                            mEditTextContent.setText(null);// 清空输入框
                        }
                    }

                    mListView.setSelection(mAdapter.getCount() - 1);
                    if (onSendMsgListener != null) {
                        onSendMsgListener.onSendMsgSuccess();
                    }
                }
                super.onPostExecute(result);
            }
        }

        /**
         * Runs off the main thread and returns one of the strings that onPostExecute checks, or
         * null.
         */
        @Override
        protected String doInBackground(String... params) {
            // Sends only on a connected, authenticated session. Otherwise it returns
            // "disconnection" without touching the send cache.
            if (xmpp.isConnected() && xmpp.isAuthenticated()) {

                if (isCancelUploadFiles) {
                    isCancelUploadFiles = false;
                    return null;
                }

                org.jivesoftware.smack.packet.Message msg = new org.jivesoftware.smack.packet.Message();
                msg.setBody(msgContent);
                // The packet carries the reply bar's canSendSms() answer.
                msg.setIsSmsRemand(replyBarView.canSendSms());
                String fileName = "";
                try {
                    ChatManager chatManager = xmpp.getConnection().getChatManager();
                    // Reuses the thread chat if reconnectionSuccessful created one, and otherwise
                    // creates it for himJid.
                    Chat chat = chatManager.getThreadChat(thread);
                    if (chat == null) {
                        chat = chatManager.createChat(himJid, thread, null);
                    }
                    Log.e(ChatActivity.class.getSimpleName(), chat.getParticipant());

                    if (adapterEntity != null) {
                        fileName = adapterEntity.fileName;
                    }

                    // The entity is parsed from the same body, so an attachment announcement gets
                    // the kind and file id the receiver will see.
                    MessageInfoImpl mgi = getMessageInfoImpl(msgContent, 0);
                    entity = converToAdapterMsgInfo(mgi);

                    if (adapterEntity != null) {
                        adapterEntity.packetID = msg.getPacketID();
                    }
                    // An attachment announcement carries the row's negative temporary id, and text
                    // carries 0. processMessage replaces either with the server's id when the echo
                    // arrives.
                    entity.msgInfoImpl.setChatId(adapterEntity != null ? adapterEntity.msgInfoImpl.getChatId() : 0);

                    // Cached before sending, so an echo that arrives during sendMessage is still
                    // matched by its packet id.
                    cacheSendedAdaterMsgInfo.put(msg.getPacketID(), entity);
                    chat.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    cacheSendedAdaterMsgInfo.remove(msg.getPacketID());
                    return "fail";
                }

                // A recording at tempLocalRecordPath plus the row's file name is recorded in
                // CacheUploadFiles under the announced file id, and both rows are marked local
                // with that path.
                if (sendType == SEND_MEDIA_TYPE) {
                    String tempdir = AttLocalPath.tempLocalRecordPath + fileName;
                    String s = AttLocalPath.localMsgPath + entity.fileId;
                    // 显示到本地
                    try {
                        File f = new File(tempdir);
                        if (f.exists()) {
                            String fileext = FileListActivity.getSuffix(fileName);
                            cacheSendFilePaths(entity.fileId, "." + fileext, tempdir);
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
                    // Files use the path the user picked, which the upload handler passes in
                    // through setSelectedLocalFilePath.
                    String s = AttLocalPath.localMsgPath + entity.fileId;
                    // 显示到本地
                    try {
                        File f = new File(selectedLocalFilePath);
                        if (f.exists()) {
                            String fileext = FileListActivity.getSuffix(fileName);
                            cacheSendFilePaths(entity.fileId, "." + fileext, selectedLocalFilePath);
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
                return "disconnection";// 消息没发送成功，检测网络连接是否正常
            }
        }
    }

    /**
     * Removes the registrations made by chatCreated, reconnectionSuccessful and onResume: message
     * listeners on tracked chats, every chat-manager listener and chat, and this connection
     * listener. onResume and onDestroy both call it.
     */
    private void clearAllChatsAndListeners() {
        if (this.chatList != null) {
            for (Chat chat : chatList) {
                chat.removeAllMessageListener();
            }
        }
        XmppManager xmpp = XmppManager.getInstance();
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

    @Override
    protected void onDestroy() {
        // Listeners are removed first. Then playback, the tip popup, article loading and pending
        // transfers are stopped.
        clearAllChatsAndListeners();
        if (mPlayer != null) {
            mPlayer.stop();
        }
        if (tipPopuWindow != null) {
            tipPopuWindow.dismiss();
        }
        if (loadArticleTask != null) {
            loadArticleTask.cancel(true);
            loadArticleTask.onCancelled();
        }
        attachmentManager.cancelAll();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // 当前退出
        editSendIdPreferences(0);

        // Stops playback and resets the row animation, then saves the input text as this peer's
        // draft, which initViewListeners restores.
        if (mPlayer != null) {
            AsyncMediaPlayer.Command cmd = mPlayer.getLastCommand();
            if (cmd != null) {
                // stopped
                animiVoiceDrawable(false, cmd.id);
            }
            mPlayer.stop();
        }
        if (himInfo != null && replyBarView != null) {
            UnSendMsgUtils.saveUnSendMsg(this, "3", himInfo.getUserId() + "", replyBarView.getEditText().getText().toString());
        }

        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open bottom panel of the reply bar. Otherwise it acts like the
        // header back button, including the upload confirmation.
        if (!replyBarView.closeBottomOpenedBar()) {
            mHeader.getButtonPrev().performClick();
        }
    }

    /**
     * Upload callbacks for one image or file row. onPreExecute marks it uploading (state 4). On
     * success (data[0] == 1), onPostExecute marks it uploaded (state 3), reads FileId, FileName
     * and FileExt from Data[0] of the JSON result, and announces the file with a SendMessageTask.
     * On failure it marks the row failed (state 7).
     */
    class ProcessAttUploadResult extends AttachmentHandler.BaseAttachmentHandlerResult {
        private AdapterMsgInfo msgInfo;
        private long selectedLocalFileLength;
        private String selectedLocalFilePath;

        public AdapterMsgInfo getMsgInfo() {
            return msgInfo;
        }

        public void setMsgInfo(AdapterMsgInfo msgInfo) {
            this.msgInfo = msgInfo;
        }

        public void setSelectedLocalFileLength(long selectedLocalFileLength) {
            this.selectedLocalFileLength = selectedLocalFileLength;
        }

        public void setSelectedLocalFilePath(String selectedLocalFilePath) {
            this.selectedLocalFilePath = selectedLocalFilePath;
        }

        protected ProcessAttUploadResult(int position, String tip, long... data) {
            super(position, tip, data);
        }

        @Override
        protected void onPreExecute() {
            msgInfo.state = 4;
            updateItemProgress(position, tip);
        }

        @Override
        protected void onPostExecute() {
            if (data[0] == 1) {
                msgInfo.state = 3;
                StringBuffer content = null;
                if (result != null && result.length > 0) {

                    String json = result[0];
                    Log.d(tag, json);
                    try {
                        org.json.JSONObject p = new org.json.JSONObject(json);
                        JSONArray datas = p.getJSONArray("Data");
                        org.json.JSONObject j = (org.json.JSONObject) datas.opt(0);
                        String fileid = j.getString("FileId");
                        String name = j.getString("FileName");
                        String fileext = j.getString("FileExt");
                        msgInfo.fileName = name + fileext;// 文件名称
                        msgInfo.fileId = fileid;// 本地文件名称
                        msgInfo.remotePath = "/Attachment/DownloadFile/" + fileid;

                        content = new StringBuffer();
                        content.append("@@.@@");
                        // FileExt is taken to start with its dot, and the image check uses it
                        // without the dot. Image bodies read "@@.@@Image||<local
                        // length>||/Attachment/DownloadFile/<id>||<name><ext>", and all others use
                        // the same form with "File".
                        String tfileext = fileext.substring(1, fileext.length());
                        if (FileListActivity.isImageFile(tfileext)) {
                            content.append("Image");
                            content.append("||").append(selectedLocalFileLength).append("||")
                                    .append("/Attachment/DownloadFile/").append(fileid).append("||").append(name).append(fileext);

                        } else {
                            // default file type
                            content.append("File");
                            content.append("||").append(selectedLocalFileLength).append("||")
                                    .append("/Attachment/DownloadFile/").append(fileid).append("||").append(name).append(fileext);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // A missing or unparsable result leaves content null, so nothing is sent and the
                // row shows "失败".
                if (content != null) {
                    // send msg to other
                    SendMessageTask sendMsg = new SendMessageTask(content.toString(), SendMessageTask.SEND_FILE_TYPE, msgInfo);
                    sendMsg.setSelectedLocalFilePath(selectedLocalFilePath);
                    sendMsg.setOnSendMsgListener(new OnSendMsgListener() {
                        @Override
                        public void onSendMsgSuccess() {
                            updateItemViewPercent(msgInfo.msgInfoImpl.getChatId(), "成功");
                        }

                        @Override
                        public void onSendMsgFail() {
                            updateItemViewPercent(msgInfo.msgInfoImpl.getChatId(), "失败");
                        }
                    });
                    sendMsg.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
                } else {
                    updateItemViewPercent(msgInfo.msgInfoImpl.getChatId(), "失败");
                }
            } else {
                // cancelReturn swallows exactly one failure report after cancelUploadFiles. Any
                // other failure shows "失败" and, after a 500 ms pause on the calling thread, a
                // centred retry toast.
                msgInfo.state = 7;
                // 文件上传失败
                if (cancelReturn) {
                    cancelReturn = false;
                } else {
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
        }

        /**
         * Progress is written by the row's chat id, so the position argument plays no part.
         */
        @Override
        protected View updateItemProgress(int position, String percent) {
            updateItemViewPercent(msgInfo.msgInfoImpl.getChatId(), percent);
            return null;
        }
    }

    /**
     * Download callbacks for one row. Progress "成功" is shown as empty text. onPostExecute looks
     * the row up again by the stored list position and, on success, records and opens the local
     * copy: audio is marked read and played, images open in ImageViewActivity, videos in
     * PlayVideoActivity, and other files through FileUtil. A failure sets state 6, and the next
     * tap downloads again.
     */
    class ProcessDownLoadResult extends AttachmentHandler.BaseAttachmentHandlerResult {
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
            String s = "成功".equals(percent) ? "" : percent;
            updateItemViewPercent(msgInfo.msgInfoImpl.getChatId(), s);
            return null;
        }

        @Override
        protected void onPostExecute() {
            if (mAdapter != null) {
                // The row is read at the position captured when it was tapped, not looked up by
                // chat id.
                AdapterMsgInfo msgInfo = mAdapter.getItem(position);
                if (data[0] == 1) {
                    msgInfo.localPath = AttLocalPath.localMsgPath + msgInfo.fileId;
                    msgInfo.state = 2;

                    String fileext = FileListActivity.getSuffix(msgInfo.fileId);

                    HashMap<String, CacheUploadFiles.UploadFile> hm = cachefiles.open();
                    CacheUploadFiles.UploadFile uf = new CacheUploadFiles.UploadFile();
                    uf.fileId = msgInfo.fileId;
                    uf.fileExt = fileext;
                    uf.localFilePath = msgInfo.localPath;
                    hm.put(msgInfo.fileId, uf);
                    cachefiles.cacheFile(hm);

                } else {
                    msgInfo.state = 6;
                }

                if (msgInfo.state == 2) {
                    if (msgInfo.type == TYPE_AUDIO) {
                        HashMap<Integer, ChatReadMsgCache.ChatMsg> msg = chatReadMsgCache.get();
                        msg.put((int) msgInfo.msgInfoImpl.getChatId(), new ChatReadMsgCache.ChatMsg());
                        msgInfo.isread = 1;
                        chatReadMsgCache.save(msg);
                        mAdapter.notifyDataSetChanged();
                        animiVoiceDrawable(true, msgInfo.msgInfoImpl.getChatId());
                        mPlayer.stop();
                        mPlayer.play(context, msgInfo.localPath, false, AudioManager.STREAM_MUSIC, (int) msgInfo.msgInfoImpl.getChatId());
                    } else {
                        // 图片、视频、文件
                        if (msgInfo.type == TYPE_IMAGE) {
                            // 查看图片
                            updateItemViewPercent(msgInfo.msgInfoImpl.getChatId(), null);
                            Intent i = new Intent(ChatActivity.this, ImageViewActivity.class);
                            i.putExtra(ImageViewActivity.PARAM_LOCAL_PATH, msgInfo.localPath);
                            startActivity(i);
                        } else if (msgInfo.type == TYPE_VEDIO) {
                            // 播放视频
                            Intent i = new Intent(ChatActivity.this, PlayVideoActivity.class);
                            i.putExtra("VEDIO_PATH", msgInfo.localPath);
                            startActivity(i);
                        } else {
                            // 打开文件
                            FileUtil.openFile(context, msgInfo.localPath, msgInfo.fileName);
                        }
                    }
                }
            }
        }
    }

    class ProcessMediaUploadResult extends AttachmentHandler.BaseAttachmentHandlerResult {
        private AdapterMsgInfo msgInfo;
        private Attachment att;

        protected ProcessMediaUploadResult(int position, String tip, long... data) {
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
            if (data[0] == 1) {
                msgInfo.state = 3;
                StringBuffer content = null;
                if (result != null && result.length > 0) {

                    String json = result[0];
                    Log.d(tag, json);
                    try {
                        org.json.JSONObject j = (org.json.JSONObject) new org.json.JSONObject(json).getJSONArray("Data").opt(0);
                        String fileid = j.getString("FileId");
                        String name = j.getString("FileName");
                        String fileext = j.getString("FileExt");
                        msgInfo.fileName = name + fileext;// 文件名称
                        msgInfo.fileId = fileid;// 本地文件名称
                        msgInfo.remotePath = "/Attachment/DownloadFile/" + fileid;

                        content = new StringBuffer();
                        if (msgInfo.type == TYPE_AUDIO) {
                            content.append("@@.@@").append("Audio||").append(att.timeLength).append("||")
                                    .append("/Attachment/DownloadFile/").append(fileid).append("||").append("录音文件");
                        } else if (msgInfo.type == TYPE_VEDIO) {
                            content.append("@@.@@").append("Video||").append(att.timeLength).append("||")
                                    .append("/Attachment/DownloadFile/").append(fileid).append("||").append("视频文件");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (content != null) {
                    // send msg to other
                    SendMessageTask sendMsg = new SendMessageTask(content.toString(), SendMessageTask.SEND_MEDIA_TYPE, msgInfo);
                    sendMsg.setOnSendMsgListener(new OnSendMsgListener() {
                        @Override
                        public void onSendMsgSuccess() {
                            updateItemViewPercent(msgInfo.msgInfoImpl.getChatId(), "成功");
                            // Invalidates the list so that every row is built again after the send
                            // marked this row local.
                            mAdapter.notifyDataSetInvalidated();
                        }

                        @Override
                        public void onSendMsgFail() {
                            updateItemViewPercent(msgInfo.msgInfoImpl.getChatId(), "失败");
                        }
                    });
                    sendMsg.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
                }
            } else {
                // A failure is always reported here. The cancelReturn flag is only checked by
                // ProcessAttUploadResult.
                msgInfo.state = 7;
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
    }

    /**
     * Only reconnectionSuccessful acts on connection events. Closes and reconnect attempts are
     * ignored.
     */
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
     * Called after a reconnect and from onResume. It registers this activity on the current chat
     * manager and creates the thread chat if it is missing. Smack then reports new chats through
     * chatCreated, and their packets reach processMessage.
     */
    @Override
    public void reconnectionSuccessful() {
        Connection conn = xmpp.getConnection();
        if (conn != null) {
            ChatManager chatManager = conn.getChatManager();
            chatManager.addChatListener(this);
            Chat chat = chatManager.getThreadChat(thread);
            if (chat == null) {
                chatManager.createChat(himJid, thread, null);
            }
        }
    }

    @Override
    public void reconnectionFailed(Exception e) {
    }

    /**
     * Reloads history whenever CHAT_NET_CONNECT_REFRESHING is broadcast, without checking the
     * first-load or loading flags. The callback clears isLoadingMessage when the load finishes.
     */
    private BroadcastReceiver netStateBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mAdapter != null) {
                LoadMessageDataTask task = new LoadMessageDataTask(mListView, mAdapter, false, myInfo.getUserId(),
                        himInfo.getUserId(), false);
                task.setOnPostExecuteListener(new LoadMessageDataTask.IOnPostExecuteListener() {
                    @Override
                    public void onPostExecute() {
                        isLoadingMessage = false;// 加载历史记录完成
                    }
                });

                task.setMsgId(msgId);
                task.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
            }
        }
    };

    /**
     * Broadcast action that initView registers for and that triggers the history reload in
     * netStateBroadcastReceiver.
     */
    public static final String CHAT_NET_CONNECT_REFRESHING = "com.cms.activity.action.chat.refresh";
}
