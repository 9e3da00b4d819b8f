/*
 * Shows one group chat as a pull-to-refresh message list and keeps that list in step with history
 * loads, live broadcasts and messages the host sends. A pull, or the first view setup, sets
 * isLoading, pullType and queryMsgId and then calls loadMessages, whose task either prepends older
 * pages or appends newer ones to the shared seaChatAdapter. Incoming broadcasts are filtered to
 * this group and then either patch the local copy of the user's own sent message, turn recalled
 * items into notices, or append new items. Taps on attachments either start a download or act on
 * the local file, and audio playback state drives the voice animation through the player's
 * callbacks. The host must be a SeaChatMutilActivity that implements both nested listener
 * interfaces, and the arguments must carry "messageGroupInfoImpl" and "msgId".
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
import com.cms.activity.sea.SeaChatMutilActivity;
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
import com.cms.db.model.SeaChatMessageGroupInfoImpl;
import com.cms.db.model.SeaChatMessageGroupUserInfoImpl;
import com.cms.db.model.SeaChatMessageInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.xmpp.XmppManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SeaChatMutilFragment extends SeaBaseFragment
{
    /**
     * Set in onAttach from the host activity; Android attaches before onCreate, so onCreate can
     * already build the read cache and the download task with it.
     */
    private Context context;

    /**
     * Id of the logged-in user from XmppManager; compared with each sender id to choose the
     * wording of recall notices.
     */
    private int iUserId;

    private ChatLoadMessageTask chatLoadMessageTask;

    private ChatFileDownloadTask chatFileDownloadTask;

    private PullToRefreshListView listView;

    private SeaChatAdapter seaChatAdapter;

    private SeaChatMessageGroupInfoImpl messageGroupInfoImpl;

    /**
     * Either "down" or "up". It is sent to the load task and decides which item anchors the next
     * request and where the list scrolls after it.
     */
    private String pullType = "down";

    /**
     * Comes from the "msgId" argument. Above zero it enables pulling from both ends, and every
     * pull resets it to 0 before the next request.
     */
    private int queryMsgId;

    /**
     * Becomes true once a live message for this group arrives. Until then getMaxMessageInfoImpl
     * returns null.
     */
    private boolean isCanRefresh;

    private ProgressBar progress_bar_pb;

    /**
     * True from the start of a load until the task's onFinish runs. A pull made while it is true
     * only ends the refresh animation, so two loads never overlap.
     */
    private boolean isLoading;

    private ChatMessageBuilder chatMessageBuilder;

    private ChatReadMsgCache chatReadMsgCache;

    private AsyncMediaPlayer mediaPlay;

    /**
     * True until the first load finishes; passed to the task so it can tell the first page from
     * later ones.
     */
    private boolean isFirstLoadData;

    /**
     * Packet id of a message sent from this client, set by the host. A broadcast carrying the same
     * id is treated as the echo of that send, not as a new message.
     */
    private String chatPacketId;

    /**
     * Position of the last tapped audio item, -1 before any tap. Tapping the same position while
     * audio plays stops playback instead of restarting it.
     */
    private int lastClickedPosition = -1;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        isFirstLoadData = true;
        this.iUserId = XmppManager.getInstance().getUserId();
        this.chatReadMsgCache = new ChatReadMsgCache(context, 2);
        Bundle bundle = getArguments(); 
        // getArguments must not be null here, since the bundle is read without a check.
        this.messageGroupInfoImpl = (SeaChatMessageGroupInfoImpl) bundle.get("messageGroupInfoImpl");
        this.queryMsgId = bundle.getInt("msgId");

        this.chatFileDownloadTask = new ChatFileDownloadTask(context);
        // Download callbacks update the progress text of the matching row and mark a downloaded
        // voice message as read.
        this.chatFileDownloadTask.setOnDownloadFinishListener(new ChatFileDownloadTask.OnDownloadFinishListener()
        {
            @Override
            public void onProgress(int msgId, String percent)
            {
                updateItemViewPercent(msgId, percent);
            }
            
            @Override
            public void onFinish(SeaChatMessageInfoImpl msgInfo, String localPath)
            {
                // A null percent is sent for the finished message so the adapter can drop its
                // progress display.
                updateItemViewPercent(msgInfo.messageid, null);

                // For audio, the message id is written into the read cache and isread is set, so
                // the row is redrawn as read and its voice animation starts.
                if (msgInfo.msgType == SeaChatMessageInfoImpl.MSGTYPE.TYPE_AUDIO)
                {
                    HashMap<Integer, ChatReadMsgCache.ChatMsg> msg = chatReadMsgCache.get();
                    msg.put(msgInfo.messageid, new ChatReadMsgCache.ChatMsg());

                    msgInfo.isread = 1;
                    chatReadMsgCache.save(msg);

                    seaChatAdapter.notifyDataSetChanged();
                    seaChatAdapter.animiVoiceDrawable(true, msgInfo.messageid);
                }
            }
        });
        // The player belongs to the download task, so these callbacks animate the row whose id is
        // on the command for any playback started through that player.
        this.mediaPlay = this.chatFileDownloadTask.getMediaPlay();
        this.mediaPlay.setOnPlayerListener(new AsyncMediaPlayer.OnPlayerListener()
        {
            
            @Override
            public void onPlayPrepared(AsyncMediaPlayer.Command command)
            {
                animiVoiceDrawable(true, command.id);            
            }
            
            @Override
            public void onPlayError(AsyncMediaPlayer.Command command)
            {
                animiVoiceDrawable(false, command.id);
            }
            
            @Override
            public void onPlayCompletion(AsyncMediaPlayer.Command command)
            {
                animiVoiceDrawable(false, command.id);
            }
        });
    }

    @Override
    public void onDestroy()
    {
        // Clears the adapter's data and stops playback before the fragment is torn down.
        if (this.seaChatAdapter != null)
        {
            this.seaChatAdapter.clear();
        }

        if (this.mediaPlay != null)
        {
            this.mediaPlay.stop();
        }

        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_sea_chat, null);

        this.listView = (PullToRefreshListView) view
                .findViewById(R.id.listview_chat);
        // Pulling from the start always loads older messages. When the chat opens at a given
        // message, pulling from the end is also enabled so newer ones can be fetched.
        this.listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        if (this.queryMsgId > 0) {
            this.listView.setMode(PullToRefreshBase.Mode.BOTH);
        }
        this.progress_bar_pb = (ProgressBar) view
                .findViewById(R.id.progress_bar_pb);
        // Stays visible until the first load's onFinish hides it.
        this.progress_bar_pb.setVisibility(View.VISIBLE);

        return view;
    }

    @Override
    public void onAttach(Activity activity)
    {
        this.context = activity;
        super.onAttach(activity);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Casting context to SeaChatMutilActivity gives the adapter the reply bar. The adapter
        // also gets the inner ListView, not the pull-to-refresh wrapper.
        this.seaChatAdapter = new SeaChatAdapter(context, 
                ((SeaChatMutilActivity) context).getReplyBarView(), 
                listView.getRefreshableView(), 2);
        this.listView.setAdapter(seaChatAdapter);
        // The builder shares the adapter that holds the visible items.
        this.chatMessageBuilder = new ChatMessageBuilder(context,
                this.seaChatAdapter);

        this.listView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
                {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView)
                    {
                        // The current time, with abbreviated date and time, becomes the "last
                        // updated" label of the pull header.
                        String label = DateUtils.formatDateTime(context,
                                System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME
                                        | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL);
                        refreshView.getLoadingLayoutProxy()
                                .setLastUpdatedLabel(label);

                        // A pull down reloads from the top: queryMsgId is dropped, pullType
                        // becomes "down", and loadMessages(true) prepends older messages.
                        if (!isLoading)
                        {
                            queryMsgId = 0;
                            isLoading = true;
                            pullType = "down";
                            loadMessages(true);
                        }
                        else
                        {
                            listView.onRefreshComplete();
                        }
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView)
                    {
                        // A pull up uses pullType "up" and loadMessages(false), so the result is
                        // appended after the current last item.
                        if (!isLoading)
                        {
                            queryMsgId = 0;
                            isLoading = true;
                            pullType = "up";
                            loadMessages(false);
                        }
                        else
                        {
                            listView.onRefreshComplete();
                        }
                    }
                });

        this.seaChatAdapter
                .setOnFileItemClickListener(new SeaChatAdapter.OnFileItemClickListener()
                {
                    @Override
                    public void fileItemClickListener(int position,
                            final SeaChatMessageInfoImpl msgInfo)
                    {
                        // States 0 and 6 start a download, state 7 is ignored, and any other state
                        // treats att.localPath as a usable local file.
                        if (msgInfo.att.state == 0 || msgInfo.att.state == 6)
                        {
                            // need to download it
                            chatFileDownloadTask.downloadFile(position, msgInfo);
                        }
                        else if (msgInfo.att.state == 7)
                        {
                        }
                        else
                        {
                            if (msgInfo.msgType == SeaChatMessageInfoImpl.MSGTYPE.TYPE_AUDIO)
                            {
                                // Example: while position 4 plays, tapping 4 again stops its
                                // animation and the player. Tapping 6 instead runs the else
                                // branch, which marks 6 read and switches playback to it.
                                if (mediaPlay.isPlaying() && lastClickedPosition == position) {
                                    AsyncMediaPlayer.Command command = mediaPlay.getLastCommand();

                                    if (command != null)
                                    {
                                        animiVoiceDrawable(false, 
                                                command.id);
                                    }

                                    mediaPlay.stop();
                                }
                                else {
                                    // Recording the id in the read cache and setting isread makes
                                    // the unread marker disappear on the next redraw.
                                    HashMap<Integer, ChatReadMsgCache.ChatMsg> msg = chatReadMsgCache
                                            .get();
                                    msg.put(msgInfo.messageid,
                                            new ChatReadMsgCache.ChatMsg());

                                    msgInfo.isread = 1;
                                    chatReadMsgCache.save(msg);

                                    seaChatAdapter.notifyDataSetChanged();

                                    // The previous command's animation is stopped before stop() so
                                    // the old row does not keep animating after playback switches.
                                    AsyncMediaPlayer.Command command = mediaPlay.getLastCommand();

                                    if (command != null)
                                    {
                                        animiVoiceDrawable(false, 
                                                command.id);
                                    }

                                    mediaPlay.stop();
                                    // The message id goes in as the command id, so the prepared,
                                    // error and completion callbacks animate this row.
                                    mediaPlay.play(context,
                                            msgInfo.att.localPath,
                                            false,
                                            AudioManager.STREAM_MUSIC,
                                            msgInfo.messageid);
                                }

                                lastClickedPosition = position;
                            }
                            else if (msgInfo.msgType == SeaChatMessageInfoImpl.MSGTYPE.TYPE_VEDIO)
                            {
                                // Videos open PlayVideoActivity with the local path under the
                                // "VEDIO_PATH" extra. All other file types go to
                                // FileUtil.openFile.
                                Intent i = new Intent(context,
                                        PlayVideoActivity.class);
                                i.putExtra("VEDIO_PATH",
                                        msgInfo.att.localPath);
                                startActivity(i);
                            }
                            else
                            {
                                FileUtil.openFile(context,
                                        msgInfo.att.localPath,
                                        msgInfo.att.fileName);
                            }
                        }
                    }

                });

        this.seaChatAdapter
                .setOnHeadLongClickListener(new SeaChatAdapter.OnHeadLongClickListener()
                {
                    @Override
                    public void onHeadLongClick(String senduserName)
                    {
                        ((SeaChatMutilActivity)getActivity()).getReplyBarView().getEditText().append("@"+senduserName+" ");
                    }
                });

        // Listens for the chat broadcast action. Each payload is a ChatModel under "extraData",
        // and intents without one are ignored.
        new MsgReceiver(context, new MsgReceiver.OnMsgReceivedListener()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                ChatModel info = (ChatModel) intent
                        .getSerializableExtra("extraData");
                if (info != null)
                {
                    if (info.infoImpls != null)
                    {
                        if (info.infoImpls.size() > 0) {
                            SeaChatMessageInfoImpl i = info.infoImpls.get(0);
                            // Only the first message of a batch is checked. Type 5 passes its name
                            // to the host as the new group title.
                            if (i.messagetype == 5) {
                                ((ChangeGroupTitleListener)context).changeTitle(i.messagename);
                            }
                        }
                        // Timestamp of the current last item, or 0 when the list is empty, which
                        // buildMsgs receives with the raw messages.
                        long lastMillis = 0;
                        if (seaChatAdapter.getCount() > 0)
                        {
                            SeaChatMessageInfoImpl lastMessageInfo = seaChatAdapter
                                    .getItem(seaChatAdapter.getCount() - 1);
                            lastMillis = chatMessageBuilder
                                    .getLastMsgMills(lastMessageInfo);
                        }
                        List<SeaChatMessageInfoImpl> receives = chatMessageBuilder
                                .buildMsgs(info.infoImpls, lastMillis);
                        for (SeaChatMessageInfoImpl r : receives)
                        {
                            // Any message whose text contains "DelGroup" closes the host activity
                            // and returns at once, skipping the redraw below.
                            if (r.messagetext != null && r.messagetext.contains("DelGroup")) {
                                getActivity().finish();
                                return;
                            }
                            // Only group messages addressed to this group's id change the list;
                            // all others are skipped.
                            if (r.isgroupmsg == 1
                                    && r.receiveuserid == messageGroupInfoImpl.messagegroupid)
                            {
                                // When the batch is the echo of this client's own send, the
                                // server's message id is copied onto the first local item with the
                                // same packet id, and nothing is added.
                                if (info.chatPacketId
                                        .equals(chatPacketId))
                                {
                                    List<SeaChatMessageInfoImpl> list = seaChatAdapter
                                            .getList();
                                    if (list != null)
                                    {
                                        for (SeaChatMessageInfoImpl m : list)
                                        {
                                            if (m.packetid != null && m.packetid
                                                    .equals(chatPacketId))
                                            {
                                                m.messageid = r.messageid;
                                                break;
                                            }
                                        }
                                    }
                                }
                                else
                                {
                                    // A recall marks every listed item with the same message id
                                    // and replaces its text with a recall notice. The notice is
                                    // worded in the first person when the current user sent it,
                                    // and otherwise names the sender. The incoming type and view
                                    // type are copied so the row is drawn as a notice.
                                    if (r.isrecall == 1) {
                                        List<SeaChatMessageInfoImpl> list = seaChatAdapter
                                                .getList();
                                        if (list != null)
                                        {
                                            for (SeaChatMessageInfoImpl m : list)
                                            {
                                                if (m.messageid == r.messageid)
                                                {
                                                    m.isrecall = 1; 
                                                    if (iUserId == m.senduserid) {
                                                        m.messagetext = "你撤回了一条消息";
                                                    }
                                                    else {
                                                        m.messagetext = m.sendusername+"撤回了一条消息";
                                                    }
                                                    
                                                    m.msgType = r.msgType;
                                                    m.viewType = r.viewType;
                                                }
                                            }
                                        }
                                    }
                                    else
                                    {
                                        seaChatAdapter.add(r);
                                    }
                                }
                                
                                // Set for every matching message, including echoes and recalls,
                                // which lets getMaxMessageInfoImpl return the last item.
                                isCanRefresh = true;
                            }
                        }
                        // The list is redrawn once after the whole batch and then scrolled to the
                        // newest item.
                        seaChatAdapter.notifyDataSetChanged();

                        if (seaChatAdapter.getCount() > 0)
                        {
                            selectLastItem();
                        }
                    }
                }
            }
        }).regist("com.cms.activity.sea.ACTION_CHAT_RECEIVER");

        isLoading = true;
        loadMessages(false);
    }
    
    public void setChatPacketId(String chatPacketId) {
        this.chatPacketId = chatPacketId;
    }

    private void loadMessages(final boolean isLoadPre)
    {
        // Each call makes a new task and replaces the field, so later callbacks read the group
        // users from the latest task.
        this.chatLoadMessageTask = new ChatLoadMessageTask(context,
                new BaseSeaAsyncTask.OnRequestEvent<List<SeaChatMessageInfoImpl>>()
                {
                    @Override
                    public void onSuccess(
                            final List<SeaChatMessageInfoImpl> result)
                    {
                        if (result != null)
                        {
                            // After each non-null result, the member list goes to the host. A
                            // positive member count also updates the subtitle (a parenthesised
                            // count) and the member number.
                            ArrayList<SeaChatMessageGroupUserInfoImpl> gusers = chatLoadMessageTask.getGusers(); 
                            ((OnLoadGroupDetailCompleteListener) context).onLoadGroupDetailComplete(gusers); 
                            int gusercount = chatLoadMessageTask.getGroupUsersCount();
                            if (gusercount > 0) { 
                                ((ChangeGroupTitleListener) context).changeSecondTitle("("+gusercount+"人)");
                                ((ChangeGroupTitleListener) context).changeNum(gusercount);
                            }	
                            
                            // Older pages are inserted before the current items, and newer pages
                            // after them.
                            if (isLoadPre)
                            {
                                seaChatAdapter.insertBefore(result);
                            }
                            else
                            {
                                seaChatAdapter.insertAfter(result);

                            }

                            seaChatAdapter.notifyDataSetChanged();

                            if (result.size() > 0)
                            {
                                // Posting to the list lets the scroll run after the adapter's new
                                // rows are in place.
                                listView.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        listView.requestFocusFromTouch();
                                        if (isLoadPre)
                                        {
                                            // Selecting the last row of the inserted batch keeps
                                            // the previous top item just below it. For example, 20
                                            // older messages prepended gives selection 19.
                                            listView.setSelection(result
                                                    .size() - 1);
                                        }
                                        else
                                        {
                                            if ("up".equals(pullType))
                                            {
                                            	// After a pull up the view stays ten rows from the
                                            	// end. For example, 35 items select position 25, and
                                            	// with 10 or fewer items the position is left as it
                                            	// is.
                                            	if(seaChatAdapter.getCount()>10){
                                            		listView.setSelection(seaChatAdapter.getCount()
                                                			-10);
                                            	}
                                            }
                                            else
                                            {
                                                selectLastItem();
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onFinish()
                    {
                        // Ends the loading state so the next pull can start a request, stops the
                        // refresh animation and hides the first-load spinner.
                        isLoading = false;
                        listView.onRefreshComplete();

                        progress_bar_pb.setVisibility(View.GONE);
                        
                        isFirstLoadData = false;
                    }
                });
        // The group id is sent as both the group id and the receiver id.
        this.chatLoadMessageTask.setIsgroupmsg(1);
        this.chatLoadMessageTask
                .setGroupId(this.messageGroupInfoImpl.messagegroupid);
        this.chatLoadMessageTask
                .setReceiveUserId(this.messageGroupInfoImpl.messagegroupid);
        this.chatLoadMessageTask.setFirstLoadData(isFirstLoadData);
        this.chatLoadMessageTask.setQueryMsgId(this.queryMsgId);
        this.chatLoadMessageTask.setPullType(this.pullType);
        // The anchor is the first item for "down" and the last item for "up", and both go through
        // setMinMessageId. With an empty list no anchor is set.
        if (seaChatAdapter.getCount() > 0)
        {
            SeaChatMessageInfoImpl lastMessageInfo = null;
            if ("down".equals(this.pullType))
            {
                lastMessageInfo = seaChatAdapter.getItem(0);
            }
            else
            {
                lastMessageInfo = seaChatAdapter
                        .getItem(seaChatAdapter.getCount() - 1);
            }
            if (lastMessageInfo != null)
            {
                int minMessageId = lastMessageInfo.messageid;
                this.chatLoadMessageTask.setMinMessageId(minMessageId);
            }
        }
        this.chatLoadMessageTask.request();
    }

    /**
     * Builds an outgoing text message for this group, with the current last item passed to the
     * builder as context. It then fills in the current user's avatar and sex, appends it and
     * redraws. Returns the built message, or null if the builder gave none, in which case the list
     * is left unchanged.
     */
    public SeaChatMessageInfoImpl addMessage(String text)
    {
        SeaChatMessageInfoImpl result = null;

        SeaChatMessageInfoImpl lastMessageInfo = null;
        if (seaChatAdapter.getCount() > 0)
        {
            lastMessageInfo = seaChatAdapter
                    .getItem(seaChatAdapter.getCount() - 1);
        }

        result = this.chatMessageBuilder.buildMsg(text,
                this.messageGroupInfoImpl.messagegroupid, lastMessageInfo);
        if (result != null)
        {
            UserInfoImpl seaUserDetailInfoImpl = BaseApplication.getInstance()
                    .getSeaUserDetailInfoImpl();
            result.senduserAvatar = seaUserDetailInfoImpl.getAvatar();
            result.senduserSex = seaUserDetailInfoImpl.getSex();

            result.isgroupmsg = 1;

            seaChatAdapter.add(result);
            seaChatAdapter.notifyDataSetChanged();
        }

        return result;
    }

    /**
     * Same flow as the text version, but the message is built from an attachment through
     * buildAttMsg.
     */
    public SeaChatMessageInfoImpl addMessage(Attachment att)
    {
        SeaChatMessageInfoImpl result = null;

        SeaChatMessageInfoImpl lastMessageInfo = null;
        if (seaChatAdapter.getCount() > 0)
        {
            lastMessageInfo = seaChatAdapter
                    .getItem(seaChatAdapter.getCount() - 1);
        }

        result = this.chatMessageBuilder.buildAttMsg(att,
                this.messageGroupInfoImpl.messagegroupid, lastMessageInfo);
        if (result != null)
        {
            UserInfoImpl seaUserDetailInfoImpl = BaseApplication.getInstance()
                    .getSeaUserDetailInfoImpl();
            result.senduserAvatar = seaUserDetailInfoImpl.getAvatar();
            result.senduserSex = seaUserDetailInfoImpl.getSex();
            result.isgroupmsg = 1;

            seaChatAdapter.add(result);
            seaChatAdapter.notifyDataSetChanged();
        }

        return result;
    }

    /**
     * Returns the newest listed item only after a live message for this group has arrived, and
     * null otherwise or when the list is empty.
     */
    public SeaChatMessageInfoImpl getMaxMessageInfoImpl()
    {
        if (this.isCanRefresh && seaChatAdapter.getCount() > 0)
        {
            return seaChatAdapter.getItem(seaChatAdapter.getCount() - 1);
        }
        else
        {
            return null;
        }

    }

    /**
     * The host activity must implement this, because context is cast to it after every successful
     * load to hand over the group's users.
     */
    public static interface OnLoadGroupDetailCompleteListener {

        void onLoadGroupDetailComplete(ArrayList<SeaChatMessageGroupUserInfoImpl> gusers);
    }
    /**
     * The host activity must implement this as well. changeTitle comes from type 5 broadcasts, and
     * changeNum and changeSecondTitle come from the member count after a load.
     */
    public static interface ChangeGroupTitleListener
    {

        void changeNum(int gusercount);

        void changeSecondTitle(String string);

        void changeTitle(String messagename);
    }
    
    /**
     * Passes progress updates straight to the adapter. A null percent is used when a download
     * finishes.
     */
    public void updateItemViewPercent(long msgId, String percent)
    {
        this.seaChatAdapter.updateItemViewPercent(msgId, percent);
    }

    /**
     * Starts or stops the voice animation of the row with this message id; used by the player
     * callbacks and by tap handling.
     */
    public void animiVoiceDrawable(boolean isStart, long chatId)
    {
        this.seaChatAdapter.animiVoiceDrawable(isStart, chatId);
    }

    public void selectLastItem()
    {
        // Scrolls to the newest item and does nothing when the list is empty.
        if (seaChatAdapter.getCount() > 0)
        {
            listView.setSelection(seaChatAdapter.getCount() - 1);
        }
    }

}
