/*
 * Runs one side of a one-to-one video call; the calling side (isInviter) and the invited side
 * share this activity but start on different panels and answer incoming commands differently. Call
 * signalling travels as JSON over MQTT. Button taps publish cancel, request, reject or hangup to
 * the room topic or to the peer's chat topic, and praseMessage reacts to incoming commands, so
 * both phones move through ringing, answered and ended states together. When a request arrives,
 * enterRoom joins the TRTC room with parameters that getRoomInfo built from the server reply, and
 * TRTCCloudListenerImpl keeps remote views, the stream list and the cloud mix layout current.
 * Static timers post to MyHandler on the main thread to end unanswered calls after 30 s, count
 * call seconds and report usage each minute, and onPause cancels all of them.
 */
package com.cms.videochat;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cms.activity.R;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.tasks.MqttManager;
import com.cms.activity.tasks.WhenMainDataLoaded;
import com.cms.base.BaseApplication;
import com.cms.common.AsyncMediaPlayer;
import com.cms.videochat.bean.Message;
import com.cms.videochat.bean.MessageElem;
import com.cms.videochat.customCapture.TestRenderVideoFrame;
import com.cms.videochat.customCapture.TestSendCustomVideoData;
import com.cms.videochat.widget.TRTCMoreDialog;
import com.cms.videochat.widget.TRTCSettingDialog;
import com.cms.videochat.widget.videolayout.TRTCVideoLayoutManager;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.GetCompanyInfo;
import com.cms.xmpp.packet.model.InviteUsersInfo;
import com.cms.xmpp.packet.model.TicketEfficiencydetailsInfo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.rtmp.TXLog;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;
import com.tencent.trtc.TRTCStatistics;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the settings, more-settings and video-layout listener interfaces so the dialogs and
 * layout created in initView can call back into it; the call buttons use their own click listeners
 * from initListener.
 */
public class VideoChatActivity extends Activity implements WhenMainDataLoaded.OnMainBackgroundTaskFinishListener, View.OnClickListener,
        TRTCSettingDialog.ISettingListener, TRTCMoreDialog.IMoreListener,
        TRTCVideoLayoutManager.IVideoLayoutListener {
    private static String TAG = VideoChatActivity.class.getSimpleName();
    /**
     * Loops the ring sound started in onCreate; stopSound ends it when a request arrives and again
     * in onPause.
     */
    private AsyncMediaPlayer mediaPlay;

    /**
     * Request code passed with the runtime permission request in checkPermission.
     */
    private static final int REQ_PERMISSION_CODE = 0x1000;

    private TRTCSettingDialog mSettingDialog;
    private TRTCMoreDialog mMoreDialog;
    private TRTCCloudDef.TRTCParams mTRTCParams;
    private TRTCCloud mTRTCCloud;
    private TRTCVideoLayoutManager mTRTCVideoLayout;
    private TRTCCloudListener mTRTCListener;
    /**
     * Remote streams currently available, one TRTCVideoStream per user and stream type;
     * updateCloudMixtureParams lays out one mix tile for each entry.
     */
    private ArrayList<TRTCVideoStream> mTRTCVideoStreams;
    private boolean mIsEnableAudio, mIsEnableVideo;
    private RelativeLayout rl_userinfo;

    /**
     * Cross-room link state. onConnectOtherRoom sets it, and onDisConnectOtherRoom and onUserExit
     * clear it; while it is true, the matching user's mix tile carries mConnectingRoomId.
     */
    private boolean mIsConnectingOtherRoom;
    private String mConnectingUserId;
    private String mConnectingRoomId;
    Context context = this;

    MqttManager mqttManager;
    MqttManager.OnMessageArrivedListener messageArrivedListener;
    /**
     * Static so that the static TRTCCloudListenerImpl and the timer tasks can post to it; onCreate
     * replaces it, so it points at the newest instance.
     */
    static MyHandler handler;
    /**
     * Fires CMD_TIMER once a minute after the room is entered. It is static and nulled in onPause,
     * so the null check in onEnterRoom creates a fresh one on the next entry.
     */
    static Timer uploadTimer;
    static TimerTask uploadTimerTask;
    /**
     * One-shot timer started in onResume; when it fires, checkTimer closes the screen unless
     * waitingRoomTimeout has been cleared by then.
     */
    static Timer waitingRoomTimer;//30秒
    static TimerTask waitingRoomTimerTask;//30秒
    /**
     * Posts CMD_CALLTIME every second once the call is answered; those ticks drive calltime and
     * the limit checks in MyHandler.
     */
    static Timer callTimer;
    static TimerTask callTimerTask;

    /**
     * True on the calling side, and also when the intent has no extra. It picks the starting
     * panel, the info fields read in getRoomInfo, and the toasts and replies in praseMessage.
     */
    boolean isInviter;
    RelativeLayout rl_ring_panel;
    RelativeLayout rl_call_panel;
    RelativeLayout rl_out_panel;
    LinearLayout ll_cancel;
    LinearLayout ll_silence;
    LinearLayout ll_hangup;
    LinearLayout ll_switch_camera;
    RelativeLayout rl_answer;
    RelativeLayout rl_reject;
    ImageView iv_avatar;
    TextView tv_username;
    TextView tv_calltime;
    TextView tv_state;
    /**
     * Tenant id from the company info, used as the first level of every MQTT topic; if reading it
     * fails, getRootId finishes the activity.
     */
    int rootId;
    /**
     * Set from roomUserId in getRoomInfo on both sides; onUserExit compares the leaving user with
     * it.
     */
    String userId;//对方的userId

    String send_msg_rate;
    String max_talking_time;

    /**
     * Only the invited side reads this from the intent. When it is set, praseMessage drops
     * commands whose conv_id differs, while the calling side accepts any conv_id.
     */
    String convId; //会话id
    /**
     * Room id taken from the catalogId extra. It is parsed as an int for the TRTC room, sent as
     * conv_id in every outgoing command, and used in the room topic and the server URLs.
     */
    String roomId;//教室id
    String accountType, avatar, name, sendId;
    String sdkAppID, userSig;
    String waiting_time;
    Ringtone r;
    boolean hasEnterRoom = false;
    boolean useMqtt;
    /**
     * Call minutes the server still allows. A value of zero or less closes the screen in
     * getRoomInfo, and MyHandler converts it to seconds for its limit checks.
     */
    int allowLinkMicMinutes;
    boolean isCallSuccess = false;

    private TestSendCustomVideoData mCustomCapture;
    private TestRenderVideoFrame mCustomRender;
    private HashMap<String, TestRenderVideoFrame> mCustomRemoteRenderMap;

    private int mAppScene = TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL;
    private boolean mIsCustomCaptureAndRender;
    private String mVideoFilePath;

    /**
     * Starts true and is cleared by a request or apply command; if it is still true when the 30 s
     * timer fires, checkTimer abandons the call attempt.
     */
    boolean waitingRoomTimeout = true;

    /**
     * Elapsed call seconds; each CMD_CALLTIME tick adds one, and getCallTimer formats the total
     * for display.
     */
    int calltime = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_chat);

        // Defaults to true, so a launch without the extra behaves as the caller.
        isInviter = getIntent().getBooleanExtra("isInviter", true);
        if (!isInviter)
            convId = getIntent().getStringExtra("convId");
        roomId = getIntent().getStringExtra("catalogId");

        // Runs before setup but does not block it; the permission dialog appears while the rest of
        // onCreate continues.
        checkPermission();

        // Created before anything that can post to it, because the timers and SDK callbacks all
        // reach the activity through this handler.
        handler = new MyHandler(this);
        mqttManager = BaseApplication.getInstance().getMqttManager();

        // Starts the looping ring sound at once on both sides.
        initSound();
        playSound();

        // initView must run first: initListener attaches to the views it finds, and the later call
        // setup reads the dialogs and video layout it creates.
        initView();
        initData();
        initListener();
    }

    /**
     * Creates the player once; repeated calls keep the existing instance.
     */
    private void initSound() {
        if (mediaPlay == null) {
            mediaPlay = new AsyncMediaPlayer("ChatActivity");
        }
    }

    /**
     * Stops any current playback before starting, so a second call does not layer two loops. The
     * sound is given as an android.resource URI built from the package name and the raw resource
     * id.
     */
    private void playSound() {
        if (mediaPlay != null) {
            mediaPlay.stop();
            mediaPlay.play(this, "android.resource://" + this.getPackageName() + "/" + R.raw.iphone, true, AudioManager.STREAM_MUSIC, R.raw.iphone);
        }
    }

    /**
     * Stops only when something is playing, so it can be called before playback starts or after it
     * ends.
     */
    private void stopSound() {
        if (mediaPlay != null) {
            if (mediaPlay.isPlaying())
                mediaPlay.stop();
        }
    }

    //接受消息
    @Override
    protected void onResume() {
        super.onResume();

        // A new listener is built on every resume and removed in onPause, so each registration
        // pairs with one removal.
        messageArrivedListener = new MqttManager.OnMessageArrivedListener() {
            @Override
            public void messageArrived(String topic, String msg) {
                try {
                    Log.i("topic", topic);
                    Log.i("message", msg);
                    if (!TextUtils.isEmpty(topic) && !TextUtils.isEmpty(msg)) {
                        // Only topics containing "msg" are parsed, and both topics built by
                        // getTopic end in /msg. Parse errors are caught below and only printed, so
                        // a malformed payload is ignored.
                        if (topic.contains("msg")) {

                            JSONObject jsonObject = JSON.parseObject(msg);
                            Message message = JSON.toJavaObject(jsonObject, Message.class);
                            praseMessage(message);
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        mqttManager.addMessageArrivedListener(messageArrivedListener);
        // Runs on every resume. Its callback subscribes to the MQTT topics and builds mTRTCParams,
        // which enterRoom needs later.
        getRoomInfo();

        // The timer is static and nulled in onPause; this check stops a second timer from starting
        // if resume runs again without a pause.
        if (waitingRoomTimer == null) {//设置30s超时
            waitingRoomTimer = new Timer();
            waitingRoomTimerTask = new TimerTask() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(CMD_CHECK_WAITING_ROOM);
                }
            };
            // Runs once, 30 000 ms later. The task only posts to the handler, so checkTimer runs
            // on the main thread, where it may show a toast and finish.
            waitingRoomTimer.schedule(waitingRoomTimerTask, 30 * 1000L);
        }
    }

    private void initListener() {
        ll_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelTap();
            }
        });
        ll_silence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                silenceTap();
            }
        });
        ll_hangup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hangupTap();
            }
        });
        ll_switch_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchCameraTap();
            }
        });
        rl_answer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                answerTap();
            }
        });
        rl_reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rejectTap();
            }
        });
    }

    /**
     * Plays the system default notification sound and keeps it in r so that answer and onPause can
     * stop it; any exception is printed and ignored.
     */
    public void defaultMediaPlayer() {
        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);//通知
            r = RingtoneManager.getRingtone(context, notification);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Handles one incoming signalling message. The command is in the first element's
     * custom_elem_data, which is itself a JSON string of {cmd, conv_id, data} as built by
     * getSendMsg; for example {"cmd":"videocall","conv_id":"12","data":"request"} starts the call.
     * Only the videocall command is acted on, and nothing happens if cmd, conv_id or data is
     * empty.
     */
    private void praseMessage(Message message) {
        if (message != null && message.getMessage_elem_array() != null && message.getMessage_elem_array().size() > 0) {
            MessageElem elem = message.getMessage_elem_array().get(0);
            if (elem != null) {
                String elem_data = elem.getCustom_elem_data();
                JSONObject object = JSONObject.parseObject(elem_data);
                String cmd = object.getString("cmd");
                String conv_id = object.getString("conv_id");
                // Filters on the conversation only when this side has a convId, which only the
                // invited side receives from its intent.
                if (!TextUtils.isEmpty(convId) && !conv_id.equals(convId))
                    return;
                String data = object.getString("data");

                if (!TextUtils.isEmpty(cmd) && !TextUtils.isEmpty(conv_id) && !TextUtils.isEmpty(data)) {
                    if (cmd.equals("videocall")) {
                        // cancel goes to the room topic, so the caller who sent it receives it
                        // too. The toast wording depends on the side; both sides then leave the
                        // room and close.
                        if (data.equals("cancel")) {//取消
                            if (isInviter) {//群消息，自己也会收到
                                Toast.makeText(context, "通话已取消", Toast.LENGTH_SHORT).show();
                            } else
                                Toast.makeText(context, "对方已拒绝", Toast.LENGTH_SHORT).show();
                            exitRoom();
                            finish();
                        } else if (data.equals("request")) {//接受
                            // The caller confirms with apply on the peer's chat topic; the callee
                            // handles that command in the apply branch below.
                            if (isInviter) {
                                sendC2CMsg(getTopic("chat"), userId, cmd, "视频通话", "apply");
                            }
                            waitingRoomTimeout = false;

                            // Guarded so a repeated request does not start a second ticking timer;
                            // onPause nulls it so the next call can create one.
                            if (callTimer == null) {
                                callTimer = new Timer();
                                callTimerTask = new TimerTask() {
                                    @Override
                                    public void run() {
                                        if (handler == null) return;
                                        handler.sendEmptyMessage(CMD_CALLTIME);

                                    }
                                };
                                // First tick after 1 s, then one tick per second. Each tick only
                                // posts CMD_CALLTIME, so calltime changes on the main thread.
                                callTimer.schedule(callTimerTask, 1 * 1000L, 1 * 1000L);
                            }
                            // answer switches the panels before enterRoom starts the local preview
                            // inside the call layout.
                            answer();
                            enterRoom();

                            hasEnterRoom = true;
                            tv_calltime.setVisibility(View.VISIBLE);
                            stopSound();

                        } else if (data.equals("apply")) {//我的接受确认
                            // Received by the callee after the caller's confirmation. It clears
                            // the waiting timeout and shows the duration; the call itself already
                            // started on request.
                            waitingRoomTimeout = false;

                            tv_calltime.setVisibility(View.VISIBLE);
                        } else if (data.equals("hangup")) {//挂断
                            hangup("对方已挂断，通话结束");
                        } else if (data.equals("reject")) {//拒绝
                            hangup("对方已拒绝，通话结束");
                        }
                    }
                }
            }

        }
    }

    /**
     * The caller withdraws before an answer. cancel goes to the room topic, so the callee's
     * praseMessage closes its screen too.
     */
    private void cancelTap() {
        sendGroupMsg(getTopic("room"), userId, "videocall", "视频通话", "cancel");
        finish();
    }

    /**
     * Does not join the room directly. It publishes request to the room topic, and the joining
     * happens when that message comes back through praseMessage on both phones.
     */
    private void answerTap() {
        sendGroupMsg(getTopic("room"), userId, "videocall", "视频通话", "request");
    }

    /**
     * hangup shows the toast, leaves the room and calls finish, but finish only schedules the
     * close, so the hangup command is still published afterwards. CMD_EXITROOM, posted 3.5 s
     * later, calls finish again through the handler.
     */
    private void hangupTap() {
        hangup("通话结束");

        sendC2CMsg(getTopic("chat"), userId, "videocall", "视频通话", "hangup");

        exitRoom();
        handler.sendEmptyMessageDelayed(CMD_EXITROOM, 3500);
    }

    /**
     * The callee declines: reject goes to the caller's chat topic, where praseMessage shows a
     * toast and closes the screen.
     */
    private void rejectTap() {
        sendC2CMsg(getTopic("chat"), userId, "videocall", "视频通话", "reject");

        exitRoom();
        finish();
    }

    /**
     * Toggles the flag and mutes local audio when the flag becomes false. enterRoom sets the flag
     * to true when audio capture starts, so the first tap mutes.
     */
    private void silenceTap() {
        mIsEnableAudio = !mIsEnableAudio;
        mTRTCCloud.muteLocalAudio(!mIsEnableAudio);
    }

    private void switchCameraTap() {
        mTRTCCloud.switchCamera();
    }

    /**
     * Switches to the in-call panel and hides the caller info and the ringing and outgoing panels.
     * It also stops a notification sound that defaultMediaPlayer may have started.
     */
    private void answer() {
        rl_call_panel.setVisibility(View.VISIBLE);
        rl_ring_panel.setVisibility(View.GONE);
        rl_out_panel.setVisibility(View.GONE);
        if (isInviter) {
        }
        isCallSuccess = true;
        rl_userinfo.setVisibility(View.GONE);

        if (r != null) {
            r.stop();
            r = null;
        }
    }

    /**
     * Shared end path for local and remote hangups. It publishes nothing itself, so callers that
     * must tell the peer send the command separately.
     */
    private void hangup(String title) {
        Toast.makeText(context, title, Toast.LENGTH_LONG).show();
        isCallSuccess = false;

        exitRoom();
        this.finish();
    }

    /**
     * Builds the publish topic. chat targets sendId, the first entry of otherUserIds from
     * getRoomInfo: rootId 7 and sendId 42 give root/7/trtc/chat/42/msg. room gives
     * root/7/trtc/room/<roomId>/msg, and any other type yields an empty string.
     */
    private String getTopic(String type) {
        String result = "";
        if (type.equals("chat"))
            result = "root/" + rootId + "/trtc/chat/" + sendId + "/msg";
        else if (type.equals("room"))
            result = "root/" + rootId + "/trtc/room/" + roomId + "/msg";
        return result;
    }

    /**
     * Builds the same envelope as sendGroupMsg, so only the topic passed in decides whether it
     * reaches one peer or the whole room. conv_id is always roomId, which praseMessage on the
     * receiving side compares with its convId.
     */
    private void sendC2CMsg(String topic, String userid, String cmd, String desc, String state) {
        JSONObject data = new JSONObject();
        data.put("cmd", cmd);

        data.put("conv_id", roomId);

        data.put("data", state);

        JSONObject content = new JSONObject();
        content.put("data", data);
        content.put("desc", desc);
        content.put("ext", "");

        JSONObject message_elem_array = new JSONObject();
        message_elem_array.put("message_elem_array", getSendMsg(content));

        // Published as the JSON text of {"message_elem_array":[...]}, so the receiver can map it
        // onto Message with fastjson.
        mqttManager.publish(message_elem_array.toJSONString(), topic, 0, false);
    }

    private void unsubscribe() {
        mqttManager.unSubscribe(createSubs());
    }

    private void sendGroupMsg(String topic, String userid, String cmd, String desc, String state) {
        JSONObject data = new JSONObject();
        data.put("cmd", cmd);

        data.put("conv_id", roomId);

        data.put("data", state);

        JSONObject content = new JSONObject();
        content.put("data", data);
        content.put("desc", desc);
        content.put("ext", "");

        JSONObject message_elem_array = new JSONObject();
        message_elem_array.put("message_elem_array", getSendMsg(content));

        mqttManager.publish(message_elem_array.toJSONString(), topic, 0, false);
    }

    // set up some message
    private JSONArray getSendMsg(JSONObject content) {

        // Wraps the content in a single custom element with elem_type 3. fastjson's getString on
        // the nested data object returns that object's JSON text, so custom_elem_data carries a
        // JSON string that praseMessage parses back with parseObject.
        JSONArray msgtosend = new JSONArray();

        JSONObject custom = new JSONObject();
        custom.put("elem_type", 3);
        custom.put("custom_elem_data", content.getString("data"));
        custom.put("custom_elem_desc", content.getString("desc"));
        custom.put("custom_elem_ext", content.getString("ext"));
        custom.put("custom_elem_sound", "");

        msgtosend.add(custom);

        return msgtosend;
    }

    /**
     * The stream list must exist before SDK callbacks can add to it; getRootId may finish the
     * activity if the company info cannot be read.
     */
    private void initData() {
        mTRTCVideoStreams = new ArrayList<>();
        initTRTCSDK();
        getRootId();
    }

    /**
     * The listener holds the activity through a weak reference, so the shared TRTCCloud instance
     * does not keep a finished activity in memory. enableCustomVideoCapture is set here and again
     * in enterRoom.
     */
    private void initTRTCSDK() {
        mTRTCListener = new TRTCCloudListenerImpl(this);
        mTRTCCloud = TRTCCloud.sharedInstance(this);
        mTRTCCloud.setListener(mTRTCListener);

        mTRTCCloud.enableCustomVideoCapture(mIsCustomCaptureAndRender);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onSettingComplete() {

    }

    @Override
    public void onSwitchCamera(boolean bFrontCamera) {

    }

    @Override
    public void onFillModeChange(boolean bFillMode) {

    }

    @Override
    public void onVideoRotationChange(boolean bVertical) {

    }

    @Override
    public void onEnableAudioCapture(boolean bEnable) {

    }

    @Override
    public void onEnableAudioHandFree(boolean bEnable) {

    }

    @Override
    public void onMirrorLocalVideo(int mirrorType) {

    }

    @Override
    public void onMirrorRemoteVideo(boolean bMirror) {
    }

    @Override
    public void onEnableGSensor(boolean bEnable) {
    }

    @Override
    public void onEnableAudioVolumeEvaluation(boolean bEnable) {
    }

    @Override
    public void onEnableCloudMixture(boolean bEnable) {
    }

    @Override
    public void onClickButtonGetPlayUrl() {

    }

    @Override
    public void onClickButtonLinkMicWithOtherRoom() {
    }

    @Override
    public void onClickItemFill(String userId, int streamType, boolean enableFill) {
    }

    @Override
    public void onClickItemMuteAudio(String userId, boolean isMute) {
    }

    @Override
    public void onClickItemMuteVideo(String userId, int streamType, boolean isMute) {
    }

    /**
     * 检查超时
     */
    private void checkTimer() {
        // Runs once, 30 s after onResume. If neither a request nor an apply command has arrived by
        // then, the screen closes with a toast suggesting the user try again later.
        if (waitingRoomTimeout) {
            Toast.makeText(context, "对方手机可能不在身边，建议稍后再尝试", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * 获取通话时长
     */
    private String getCallTimer() {
        // Formats calltime as zero-padded HH:MM:SS. For 3725 s: hour is 1, min is 3725 % 3600 / 60
        // = 2, sec is 125 % 60 = 5, giving 01:02:05. Hours of 100 or more are printed in full.
        StringBuffer sb = new StringBuffer();
        int hour = calltime / 60 / 60;
        sb.append(hour < 10 ? ("0" + hour + ":") : (hour + ":"));
        int min = calltime % 3600 / 60;
        if (min < 10)
            sb.append("0" + min + ":");
        else
            sb.append(min + ":");
        int sec = (calltime % 3600) % 60;
        if (sec < 10)
            sb.append("0" + sec);
        else
            sb.append("" + sec);
        return sb.toString();
    }

    /**
     * A positive interval (300 here) turns on volume reporting and shows the layout's progress
     * bars; 0 turns reporting off and hides them.
     */
    private void enableAudioVolumeEvaluation(boolean enable) {
        if (enable) {
            mTRTCCloud.enableAudioVolumeEvaluation(300);
            mTRTCVideoLayout.showAllAudioVolumeProgressBar();
        } else {
            mTRTCCloud.enableAudioVolumeEvaluation(0);
            mTRTCVideoLayout.hideAllAudioVolumeProgressBar();
        }
    }

    /**
     * Chooses the SDK camera preview or the custom capture path from mIsCustomCaptureAndRender;
     * both paths read mTRTCParams.userId.
     */
    private void startLocalPreview(boolean isStartPreview) {
        if (!mIsCustomCaptureAndRender) {
            startSDKLocalPreview(isStartPreview);
        } else {
            startCustomLocalPreview(isStartPreview);
        }
    }

    /**
     * Reports usage to the server on each CMD_TIMER tick, which is once a minute after entering
     * the room; the response body is not read.
     */
    private void updateTimer() {
        NetManager netManager = new NetManager(context);
        String id_class = "";
        String url = "/api/weapp/trtc/minutes/use/" + roomId;
        HashMap<String, String> params = new HashMap<String, String>();
        netManager.get(id_class, url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {

            }

            //任何请求经历的最后一步
            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Custom path. Starting begins capture from mVideoFilePath, attaches a new TextureView to the
     * allocated slot, and has mCustomRender draw frames into it. Stopping halts capture and
     * rendering, then returns the slot to the layout.
     */
    private void startCustomLocalPreview(boolean isStartPreview) {
        if (isStartPreview) {
            TXCloudVideoView localVideoView = mTRTCVideoLayout.allocCloudVideoView(mTRTCParams.userId, 0);
            // 开始采集数据
            if (mCustomCapture != null) {
                mCustomCapture.start(mVideoFilePath);
            }
            // 配置预览 View
            mTRTCCloud.setLocalVideoRenderListener(2, 3, mCustomRender);
            // 渲染自定义采集的图像
            if (mCustomRender != null) {
                TextureView textureView = new TextureView(this);
                localVideoView.addVideoView(textureView);
                mCustomRender.start(textureView);
            }
        } else {
            if (mCustomCapture != null) {
                mCustomCapture.stop();
            }
            if (mCustomRender != null) {
                mCustomRender.stop();
            }
            mTRTCVideoLayout.recyclerCloudViewView(mTRTCParams.userId, 0);
        }
    }

    /**
     * Takes a free view slot for the local user's stream 0; if the layout has none, it shows a
     * toast and skips the preview. The stop branch checks mTRTCParams for null because exitRoom
     * can run before getRoomInfo has built it.
     */
    private void startSDKLocalPreview(boolean isStartPreview) {
        if (isStartPreview) {
            TXCloudVideoView localVideoView = mTRTCVideoLayout.allocCloudVideoView(mTRTCParams.userId, 0);
            if (localVideoView != null) {
                // Front or back camera comes from the more-settings dialog.
                mTRTCCloud.startLocalPreview(mMoreDialog.isCameraFront(), localVideoView);
            } else {
                Toast.makeText(this, "无法找到一个空闲的 View 进行预览，本地预览失败。", Toast.LENGTH_SHORT).show();
            }
        } else {
            mTRTCCloud.stopLocalPreview();
            if (mTRTCParams != null) {
                mTRTCVideoLayout.recyclerCloudViewView(mTRTCParams.userId, 0);
            }
        }
    }

    /**
     * Reuses an existing view for the user and stream, allocating one only when none exists.
     * streamType 0 and 2 are the values that onUserVideoAvailable and onUserSubStreamAvailable
     * pass; any other value does nothing.
     */
    private void startSDKRender(String userId, boolean isStartRender, int streamType) {
        if (isStartRender) {
            TXCloudVideoView renderView = mTRTCVideoLayout.findCloudViewView(userId, streamType);
            if (renderView == null) {
                renderView = mTRTCVideoLayout.allocCloudVideoView(userId, streamType);
            }
            if (renderView != null) {
                mTRTCCloud.setDebugViewMargin(userId, new TRTCCloud.TRTCViewMargin(0.0f, 0.0f, 0.10f, 0.0f));
                if (streamType == 0) {
                    mTRTCCloud.setRemoteViewFillMode(userId, 1);
                    mTRTCCloud.startRemoteView(userId, renderView);
                } else if (streamType == 2) {
                    mTRTCCloud.setRemoteSubStreamViewFillMode(userId, 1);
                    mTRTCCloud.startRemoteSubStreamView(userId, renderView);
                }
            }
        } else {
            // On stop, only the stream 2 slot is returned here; onUserExit recycles the stream 0
            // slot.
            if (streamType == 0) {
                mTRTCCloud.stopRemoteView(userId);
            } else if (streamType == 2) {
                mTRTCCloud.stopRemoteSubStreamView(userId);
                mTRTCVideoLayout.recyclerCloudViewView(userId, 2);
            }
        }
    }

    /**
     * Custom remote render. Each user gets a TestRenderVideoFrame stored in
     * mCustomRemoteRenderMap, so the stop branch and onUserExit can find it and stop it.
     * startRemoteView is called with a null view; frames go to the listener set just before it.
     */
    private void startCustomRender(String userId, boolean isStartRender) {
        if (isStartRender) {
            TXCloudVideoView renderView = mTRTCVideoLayout.findCloudViewView(userId, 0);
            if (renderView == null) {
                renderView = mTRTCVideoLayout.allocCloudVideoView(userId, 0);
            }
            // 初始化渲染器
            TestRenderVideoFrame customRender = new TestRenderVideoFrame(this);
            // 配置渲染 View
            TextureView textureView = new TextureView(this);
            renderView.addVideoView(textureView);
            // 设置自定义渲染回调
            mTRTCCloud.setRemoteVideoRenderListener(userId, 1, 2, customRender);
            // 开始自定义渲染
            customRender.start(textureView);
            // 启动视频解码和渲染
            mCustomRemoteRenderMap.put(userId, customRender);
            mTRTCCloud.startRemoteView(userId, null);
        } else {
            TestRenderVideoFrame render = mCustomRemoteRenderMap.remove(userId);
            if (render != null) {
                render.stop();
            }
            TXCloudVideoView renderView = mTRTCVideoLayout.findCloudViewView(userId, 0);
            if (renderView != null) {
                renderView.removeVideoView();
            }
            // 停止视频解码和渲染
            mTRTCCloud.stopRemoteSubStreamView(userId);
        }
    }

    /**
     * Call setup in a fixed order. Capture mode, local preview, audio, beauty, fill mode,
     * rotation, and the encoder and QoS settings are all applied before mTRTCCloud.enterRoom runs.
     * mTRTCParams must already have been built by getRoomInfo.
     */
    private void enterRoom() {
        // 开启自定义采集
        mTRTCCloud.enableCustomVideoCapture(mIsCustomCaptureAndRender);

        // 开启本地预览
        startLocalPreview(true);

        // 开启视频
        mIsEnableVideo = true;

        // 开启声音采集
        if (mMoreDialog.isEnableAudioCapture()) {
            // mIsEnableAudio tracks the mic state that silenceTap toggles, and it ends up matching
            // whether audio capture was started.
            mIsEnableAudio = true;
            mTRTCCloud.startLocalAudio();
            mIsEnableAudio = true;
        } else {
            mIsEnableAudio = false;
        }

        // 设置美颜风格与磨皮、美白、红润
        mTRTCCloud.setBeautyStyle(0, 5, 5, 5);

        // 设置画面填充模式
        setVideoFillMode(mMoreDialog.isVideoFillMode());

        // 设置画面旋转角度
        setVideoRotation(mMoreDialog.isVideoVertical());

        // 设置质量与延迟
        setTRTCCloudParam();

        //进入房间
        mTRTCCloud.enterRoom(mTRTCParams, mAppScene);
    }

    /**
     * Applies the main encoder and QoS settings from mSettingDialog, then the small-stream
     * settings. The small stream shares the main fps and orientation but uses its own fixed
     * resolution and bitrate values.
     */
    private void setTRTCCloudParam() {
        // 设置质量与延迟
        TRTCCloudDef.TRTCVideoEncParam encParam = new TRTCCloudDef.TRTCVideoEncParam();
        encParam.videoResolution = mSettingDialog.getResolution();
        encParam.videoFps = mSettingDialog.getVideoFps();
        encParam.videoBitrate = mSettingDialog.getVideoBitrate();
        encParam.videoResolutionMode = mSettingDialog.isVideoVertical()
                ? TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT : TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_LANDSCAPE;
        mTRTCCloud.setVideoEncoderParam(encParam);

        // 设置流控模式
        TRTCCloudDef.TRTCNetworkQosParam qosParam = new TRTCCloudDef.TRTCNetworkQosParam();
        qosParam.controlMode = mSettingDialog.getQosMode();
        qosParam.preference = mSettingDialog.getQosPreference();
        mTRTCCloud.setNetworkQosParam(qosParam);

        // 设置大小流参数
        TRTCCloudDef.TRTCVideoEncParam param = new TRTCCloudDef.TRTCVideoEncParam();
        param.videoResolution = 100;
        param.videoFps = mSettingDialog.getVideoFps();
        param.videoBitrate = 100;
        param.videoResolutionMode = mSettingDialog.isVideoVertical()
                ? TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT : TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_LANDSCAPE;

        // Whether a small stream is sent, and whether remote small streams are preferred, both
        // come from flags on the settings dialog.
        mTRTCCloud.enableEncSmallVideoStream(mSettingDialog.enableSmall, param);
        mTRTCCloud.setPriorRemoteVideoStreamType(mSettingDialog.priorSmall
                ? TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SMALL : TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);
    }

    /**
     * Stops the local preview and frees its view before leaving. Several end paths call it, and
     * hangupTap calls it twice in a row.
     */
    private void exitRoom() {
        // 退出房间前，关闭本地
        startLocalPreview(false);
        if (mTRTCCloud != null) {
            mTRTCCloud.exitRoom();
        }
    }

    /**
     * Tears down everything that runs in the background: MQTT subscriptions, both sounds, all
     * three timers and the message listener. Tasks are cancelled and timers set to null, so the
     * null checks in onResume, praseMessage and onEnterRoom create fresh ones if the screen comes
     * back.
     */
    @Override
    protected void onPause() {
        unsubscribe();
        if (r != null) {
            r.stop();
            r = null;
        }
        stopSound();

        hasEnterRoom = false;

        if (uploadTimerTask != null)
            uploadTimerTask.cancel();
        if (uploadTimer != null) {
            uploadTimer.cancel();
            uploadTimer = null;
        }
        if (waitingRoomTimerTask != null)
            waitingRoomTimerTask.cancel();
        if (waitingRoomTimer != null) {
            waitingRoomTimer.cancel();
            waitingRoomTimer = null;
        }
        if (callTimerTask != null)
            callTimerTask.cancel();
        if (callTimer != null) {
            callTimer.cancel();
            callTimer = null;
        }
        mqttManager.removeMessageArrivedListener(messageArrivedListener);

        super.onPause();
    }

    private void stopLinkMicLoading() {

    }

    private void startLinkMic() {

    }

    private void showLinkMicLayout() {

    }

    private void hideLinkMicLayout() {

    }

    /**
     * Linear search for a user and stream type pair; it keeps mTRTCVideoStreams free of duplicates
     * when availability callbacks repeat.
     */
    private boolean isContainVideoStream(String userId, int streamType) {
        for (TRTCVideoStream stream : mTRTCVideoStreams) {
            if (stream != null && stream.userId != null && stream.userId.equals(userId)) {
                if (stream.streamType == streamType) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Removes only the first matching entry; if no entry matches, the list stays unchanged and
     * nothing is logged.
     */
    private void removeVideoStream(String userId, int streamType) {
        int indexRemove = -1;
        for (int i = 0; i < mTRTCVideoStreams.size(); i++) {
            TRTCVideoStream stream = mTRTCVideoStreams.get(i);
            if (stream != null && stream.userId != null && stream.userId.equals(userId)) {
                if (stream.streamType == streamType) {
                    indexRemove = i;
                    break;
                }
            }
        }
        if (indexRemove != -1) {
            mTRTCVideoStreams.remove(indexRemove);
            TXLog.i(TAG, "removeVideoStream " + userId + ", stream " + streamType + ", size " + mTRTCVideoStreams.size());
        }
    }

    /**
     * Rebuilds the whole mix layout whenever a stream or user changes. The local user fills the
     * canvas at zOrder 0, and remote streams become small tiles stacked upward from the bottom:
     * the first three on the right edge, the next three on the left.
     */
    private void updateCloudMixtureParams() {
        int mixWidth = 720;
        int mixHeight = 1280;
        int mixBitrate = 200;
        int mixOffsetWidth = 180;
        int mixOffsetHeight = 320;
        int mixOffsetSpace = 5;
        int mixOffsetYBottom = 50;

        // 按编码分辨率选择混流画面尺寸与码率
        switch (mSettingDialog.getResolution()) {
            // Each case keys on the encoder resolution value from the settings dialog and sets the
            // canvas size, tile size and bitrate; unlisted values keep the 720x1280 defaults
            // above.
            case 3:
                mixWidth = 160;
                mixHeight = 160;
                mixOffsetWidth = 27;
                mixOffsetHeight = 48;
                mixOffsetYBottom = 20;
                mixBitrate = 200;

                break;
            case 7:
                mixWidth = 480;
                mixHeight = 480;
                mixOffsetWidth = 72;
                mixOffsetHeight = 128;
                mixBitrate = 600;

                break;
            case 56:
                mixWidth = 240;
                mixHeight = 320;
                mixOffsetWidth = 54;
                mixOffsetHeight = 96;
                mixBitrate = 400;

                break;
            case 62:
                mixWidth = 480;
                mixHeight = 640;
                mixOffsetWidth = 90;
                mixOffsetHeight = 160;
                mixBitrate = 800;

                break;
            case 104: {
                mixWidth = 192;
                mixHeight = 336;
                mixOffsetWidth = 54;
                mixOffsetHeight = 96;
                mixOffsetYBottom = 30;
                mixBitrate = 400;

            }

            break;
            case 108: {
                mixWidth = 368;
                mixHeight = 640;
                mixOffsetWidth = 90;
                mixOffsetHeight = 160;
                mixBitrate = 800;

            }
            break;
            case 110: {
                mixWidth = 544;
                mixHeight = 960;
                mixOffsetWidth = 171;
                mixOffsetHeight = 304;
                mixBitrate = 1000;

            }
            break;
            case 112: {
                mixWidth = 720;
                mixHeight = 1280;
                mixOffsetWidth = 180;
                mixOffsetHeight = 320;
                mixBitrate = 1500;

            }
            break;
            default:
                break;
        }

        TRTCCloudDef.TRTCTranscodingConfig config = new TRTCCloudDef.TRTCTranscodingConfig();

        config.appId = 0;
        config.bizId = 0;
        config.videoWidth = mixWidth;
        config.videoHeight = mixHeight;
        config.videoGOP = 1;
        config.videoFramerate = 15;
        config.videoBitrate = mixBitrate;

        config.audioSampleRate = 48000;
        config.audioBitrate = 64;
        config.audioChannels = 1;

        TRTCCloudDef.TRTCMixUser mixUser = new TRTCCloudDef.TRTCMixUser();
        mixUser.userId = mTRTCParams.userId;
        mixUser.zOrder = 0;
        mixUser.x = 0;
        mixUser.y = 0;
        mixUser.width = mixWidth;
        mixUser.height = mixHeight;

        config.mixUsers = new ArrayList<>();
        config.mixUsers.add(mixUser);

        // Remote tiles are added only when cloud mixing is enabled in the more-settings dialog;
        // otherwise the config carries just the local user.
        if (mMoreDialog.isEnableCloudMixture()) {
            int index = 0;
            TXLog.i(TAG, "updateCloudMixtureParams " + mTRTCVideoStreams.size());
            for (TRTCVideoStream userStream : mTRTCVideoStreams) {
                TRTCCloudDef.TRTCMixUser _mixUser = new TRTCCloudDef.TRTCMixUser();
                // The tile for the cross-room peer carries mConnectingRoomId along with its user
                // id.
                if (mIsConnectingOtherRoom && userStream.userId.equalsIgnoreCase(mConnectingUserId)) {
                    _mixUser.roomId = mConnectingRoomId;
                }
                _mixUser.userId = userStream.userId;
                _mixUser.streamType = userStream.streamType;
                _mixUser.zOrder = index + 1;
                // With the defaults (canvas 720x1280, tile 180x320, space 5, bottom margin 50),
                // index 0 lands at x = 720 - 5 - 180 = 535 and y = 1280 - 50 - 320 = 910; index 1
                // at y 590 and index 2 at y 270.
                if (index < 3) {
                    _mixUser.x = mixWidth - mixOffsetSpace - mixOffsetWidth;
                    _mixUser.y = mixHeight - mixOffsetYBottom - index * mixOffsetHeight - mixOffsetHeight;
                    _mixUser.width = mixOffsetWidth;
                    _mixUser.height = mixOffsetHeight;
                } else if (index < 6) {
                    // The left column mirrors the right one: index 3 sits at x 5, y 910. A seventh
                    // stream or later gets no position or size here but is still added with its
                    // zOrder.
                    _mixUser.x = mixOffsetSpace;
                    _mixUser.y = mixHeight - mixOffsetYBottom - (index - 3) * mixOffsetHeight - mixOffsetHeight;
                    _mixUser.width = mixOffsetWidth;
                    _mixUser.height = mixOffsetHeight;
                }
                TXLog.i(TAG, "updateCloudMixtureParams userId " + _mixUser.userId);
                config.mixUsers.add(_mixUser);
                index++;
            }
        }
        mTRTCCloud.setMixTranscodingConfig(config);
    }

    private void setVideoFillMode(boolean isFill) {
        if (isFill) {
            mTRTCCloud.setLocalViewFillMode(TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FILL);
        } else {
            mTRTCCloud.setLocalViewFillMode(TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FIT);
        }
    }

    private void setVideoRotation(boolean isVertical) {
        if (isVertical) {
            mTRTCCloud.setLocalViewRotation(TRTCCloudDef.TRTC_VIDEO_ROTATION_0);
        } else {
            mTRTCCloud.setLocalViewRotation(TRTCCloudDef.TRTC_VIDEO_ROTATION_90);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Back does not just close the screen: the caller hangs up and the callee rejects, so the peer
     * is told either way.
     */
    @Override
    public void onBackPressed() {
        if (isInviter)
            hangupTap();
        else
            rejectTap();
    }

    /**
     * Sets the starting panels by role: the caller sees the outgoing panel and the callee the
     * ringing panel, and both see the in-call panel only after answer. It also creates the dialogs
     * whose values enterRoom and setTRTCCloudParam read.
     */
    private void initView() {
        rl_ring_panel = (RelativeLayout) findViewById(R.id.rl_ring_panel);
        rl_call_panel = (RelativeLayout) findViewById(R.id.rl_call_panel);
        rl_out_panel = (RelativeLayout) findViewById(R.id.rl_out_panel);
        tv_calltime = (TextView) findViewById(R.id.tv_calltime);

        if (isInviter) {
            rl_ring_panel.setVisibility(View.GONE);
            rl_call_panel.setVisibility(View.GONE);
            rl_out_panel.setVisibility(View.VISIBLE);
        } else {
            rl_ring_panel.setVisibility(View.VISIBLE);
            rl_call_panel.setVisibility(View.GONE);
            rl_out_panel.setVisibility(View.GONE);
        }

        rl_userinfo = (RelativeLayout) findViewById(R.id.rl_userinfo);
        iv_avatar = (ImageView) findViewById(R.id.iv_avatar);
        tv_username = (TextView) findViewById(R.id.tv_username);
        tv_state = (TextView) findViewById(R.id.tv_state);
        ll_cancel = (LinearLayout) findViewById(R.id.ll_cancel);
        ll_silence = (LinearLayout) findViewById(R.id.ll_silence);
        ll_hangup = (LinearLayout) findViewById(R.id.ll_hangup);
        ll_switch_camera = (LinearLayout) findViewById(R.id.ll_switch_camera);
        rl_answer = (RelativeLayout) findViewById(R.id.rl_answer);
        rl_reject = (RelativeLayout) findViewById(R.id.rl_reject);

        mSettingDialog = new TRTCSettingDialog(this, this, mAppScene);
        mMoreDialog = new TRTCMoreDialog(this, this);

        // The layout hands out the TXCloudVideoView slots used for the local preview and for
        // remote rendering.
        mTRTCVideoLayout = (TRTCVideoLayoutManager) findViewById(R.id.trtc_video_view_layout);
        mTRTCVideoLayout.setIVideoLayoutListener(this);

        // The custom capture objects exist only when this flag is set, which is why the custom
        // paths check them for null.
        if (mIsCustomCaptureAndRender) {
            initCustomCapture();
        }
    }

    private void initCustomCapture() {
        mCustomCapture = new TestSendCustomVideoData(this);
        mCustomRender = new TestRenderVideoFrame(this);
        mCustomRemoteRenderMap = new HashMap<>();
    }

    /**
     * On API 23 and later, collects each of the four permissions not yet granted and requests them
     * in one dialog, returning false. It returns true when nothing is missing or on older
     * versions.
     */
    private boolean checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions = new ArrayList<>();
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CAMERA);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.RECORD_AUDIO);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (permissions.size() != 0) {
                ActivityCompat.requestPermissions(this,
                        permissions.toArray(new String[0]),
                        REQ_PERMISSION_CODE);
                return false;
            }
        }
        return true;
    }


    /**
     * 获取房间信息
     */
    private void getRoomInfo() {
        NetManager netManager = new NetManager(context);
        String id_class = "";
        HashMap<String, String> params = new HashMap<String, String>();
        String url = "/api/weapp/chat/get_login_info/" + roomId;
        netManager.get(id_class, url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {


                // Code 0 means success; any other code leaves every field unset and subscribes to
                // nothing.
                NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                if (res.getCode() == 0) {
                    JSONObject obj = res.getJSONObject();
                    // The display fields depend on the side: the caller shows the room's avatar
                    // and name, the callee the room user's. userId comes from roomUserId either
                    // way.
                    if (isInviter) {
                        avatar = obj.getString("roomAvatar");
                        name = obj.getString("roomName");
                        userId = obj.getString("roomUserId");

                        tv_state.setText("正在等待对方接受邀请...");
                    } else {
                        avatar = obj.getString("roomUserAvatar");
                        name = obj.getString("roomUserName");
                        userId = obj.getString("roomUserId");

                        tv_state.setText("正在等待您接受邀请...");
                    }

                    // The first entry of otherUserIds becomes sendId, the peer whose chat topic
                    // receives apply, reject and hangup.
                    JSONArray others = obj.getJSONArray("otherUserIds");
                    if (others != null && others.size() > 0) {
                        sendId = (String) others.get(0);
                    }

                    ImageLoader.getInstance().displayImage(avatar, iv_avatar);
                    tv_username.setText(name);

                    sdkAppID = obj.getString("sdkAppID");
                    accountType = obj.getString("accountType");
                    userSig = obj.getString("userSig");
                    waiting_time = obj.getString("waiting_time");
                    send_msg_rate = obj.getString("send_msg_rate");
                    max_talking_time = obj.getString("max_talking_time");
                    useMqtt = obj.getBoolean("useMqtt");
                    // The remaining minutes gate the whole call: zero or less closes the screen
                    // before any subscription is made.
                    allowLinkMicMinutes = obj.getInteger("allowLinkMicMinutes");
                    if (allowLinkMicMinutes <= 0) {
                        Toast.makeText(context, "音视频时长已用完", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        // Subscriptions and TRTC parameters are set up only when the server
                        // reports useMqtt. sdkAppID and roomId must be numeric, or parseInt throws
                        // NumberFormatException.
                        if (useMqtt) {
                            mqttManager.subscribe(createSubs(), createQos());
                            // The local TRTC user id is the XMPP user id as a string, the same id
                            // used in this side's chat subscription in createSubs.
                            mTRTCParams = new TRTCCloudDef.TRTCParams(Integer.parseInt(sdkAppID), XmppManager.getInstance().getUserId() + "", userSig, Integer.parseInt(roomId), "", "");
                            mTRTCParams.role = 20;
                            mTRTCVideoLayout.setMySelfUserId(mTRTCParams.userId);
                        }
                    }
                }
            }
        });
    }

    /**
     * Any exception while reading the company info, such as getCompanyInfo returning null, ends
     * the activity.
     */
    private void getRootId() {
        try {
            BaseApplication app = BaseApplication.getInstance();
            GetCompanyInfo getCompanyInfo = app.getGetCompanyInfo();
            rootId = getCompanyInfo.rootid;
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * Subscribes to everything under the room and under this user's own chat branch, so commands
     * the peer publishes to root/<rootId>/trtc/chat/<id>/msg arrive here. unsubscribe calls this
     * again, so both calls must produce the same filters.
     */
    private String[] createSubs() {
        // 订阅房间主题和自己的单聊主题
        String subRoom = String.format("root/%s/trtc/room/%s/#", rootId, roomId);
        int userid = XmppManager.getInstance().getUserId();
        String subChat = String.format("root/%s/trtc/chat/%s/#", rootId, userid);

        String[] subs = new String[]{subRoom, subChat};
        return subs;

    }

    /**
     * QoS 0 for both filters, in the same order as createSubs.
     */
    private int[] createQos() {
        int[] qos = {0, 0};
        return qos;
    }

    @Override
    public void onInvitePowerComplete(InviteUsersInfo isSuccess) {

    }

    @Override
    public void onTicketExchageComplete(TicketEfficiencydetailsInfo isSuccess) {

    }

    /**
     * Receives SDK events and forwards them to the activity through a weak reference; most
     * callbacks skip their work once the activity has been collected.
     */
    private static class TRTCCloudListenerImpl extends TRTCCloudListener {

        private WeakReference<VideoChatActivity> mWefActivity;

        public TRTCCloudListenerImpl(VideoChatActivity activity) {
            this.mWefActivity = new WeakReference<VideoChatActivity>(activity);

        }

        @Override
        public void onEnterRoom(long elapsed) {
            Log.i(TAG, "onEnterRoom: elapsed = " + elapsed);
            VideoChatActivity activity = mWefActivity.get();
            if (activity != null) {
                // A non-negative elapsed value means the join succeeded; a negative value means it
                // failed.
                if (elapsed >= 0) {
                    // 成功
                    activity.updateCloudMixtureParams();

                    // Usage reporting starts on the first successful entry: the first report after
                    // 1 s, then one every 60 s.
                    if (uploadTimer == null) {
                        uploadTimer = new Timer();
                        uploadTimerTask = new TimerTask() {
                            @Override
                            public void run() {
                                android.os.Message message = android.os.Message.obtain();
                                message.what = CMD_TIMER;
                                handler.sendMessage(message);
                            }
                        };
                        uploadTimer.schedule(uploadTimerTask, 1000, 60 * 1000);
                    }
                } else {
                    // 失败
                    Toast.makeText(activity, "加入房间失败", Toast.LENGTH_SHORT).show();
                    activity.exitRoom();
                }
            }
        }

        /**
         * Any SDK error ends the call locally with a toast showing the message and code; the peer
         * is not notified from here.
         */
        @Override
        public void onError(int errCode, String errMsg, Bundle extraInfo) {
            Log.i(TAG, "onError: errCode = " + errCode + " errMsg = " + errMsg);
            VideoChatActivity activity = mWefActivity.get();
            Toast.makeText(activity, "onError: " + errMsg + "[" + errCode + "]", Toast.LENGTH_SHORT).show();
            activity.exitRoom();
            activity.finish();
        }

        @Override
        public void onUserEnter(String userId) {
            Log.i(TAG, "onUserEnter: userId = " + userId);
        }

        /**
         * Cleans up everything tied to the leaving user: the custom renderer, both remote views
         * and both layout slots. It then recomputes the mix without that user.
         */
        @Override
        public void onUserExit(String userId, int reason) {
            Log.i(TAG, "onUserExit: userId = " + userId + " reason = " + reason);
            VideoChatActivity activity = mWefActivity.get();
            if (activity != null) {
                if (activity.mCustomRemoteRenderMap != null) {
                    TestRenderVideoFrame render = activity.mCustomRemoteRenderMap.remove(userId);
                    if (render != null) {
                        render.stop();
                    }
                }
                activity.mTRTCCloud.stopRemoteView(userId);
                activity.mTRTCCloud.stopRemoteSubStreamView(userId);

                activity.mTRTCVideoLayout.recyclerCloudViewView(userId, 0);
                activity.mTRTCVideoLayout.recyclerCloudViewView(userId, 2);

                // When the leaving user is the one stored from roomUserId, the cross-room state is
                // cleared as well.
                if (userId.equals(activity.userId)) {
                    activity.mConnectingUserId = "";
                    activity.mConnectingRoomId = "";
                    activity.mIsConnectingOtherRoom = false;
                }
                activity.updateCloudMixtureParams();
            }
        }

        /**
         * Starts or stops rendering the user's main stream and keeps mTRTCVideoStreams in step,
         * with no duplicate entry for the same user. It then refreshes the mix and the layout's
         * video indicator.
         */
        @Override
        public void onUserVideoAvailable(String userId, boolean available) {
            Log.i(TAG, "onUserVideoAvailable: userId = " + userId + " available = " + available);
            TRTCVideoStream stream = new TRTCVideoStream();
            stream.userId = userId;
            stream.streamType = TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG;

            VideoChatActivity activity = mWefActivity.get();
            if (activity != null) {
                if (!activity.mIsCustomCaptureAndRender) {
                    activity.startSDKRender(userId, available, 0);
                } else {
                    activity.startCustomRender(userId, available);
                }
                if (available) {
                    if (!activity.isContainVideoStream(userId, 0)) {
                        activity.mTRTCVideoStreams.add(stream);
                        TXLog.i(TAG, "addVideoStream " + stream.userId + ", stream 0, size " + activity.mTRTCVideoStreams.size());
                    } else {
                        Log.i(TAG, "onUserVideoAvailable: already contains video");
                    }
                } else {
                    activity.removeVideoStream(userId, 0);
                }
                activity.updateCloudMixtureParams();
                activity.mTRTCVideoLayout.updateVideoStatus(userId, available);
            }
        }

        /**
         * Same as onUserVideoAvailable but for stream type 2, and always through SDK rendering
         * rather than the custom path.
         */
        @Override
        public void onUserSubStreamAvailable(String userId, boolean available) {
            Log.i(TAG, "onUserSubStreamAvailable: userId = " + userId + " available = " + available);
            TRTCVideoStream stream = new TRTCVideoStream();
            stream.userId = userId;
            stream.streamType = TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB;

            VideoChatActivity activity = mWefActivity.get();
            if (activity != null) {
                activity.startSDKRender(userId, available, 2);
                if (available) {
                    if (!activity.isContainVideoStream(userId, 2)) {
                        activity.mTRTCVideoStreams.add(stream);
                        TXLog.i(TAG, "addVideoStream " + stream.userId + ", stream 2, size " + activity.mTRTCVideoStreams.size());
                    }
                } else {
                    activity.removeVideoStream(userId, 2);
                }
                activity.updateCloudMixtureParams();
            }
        }

        @Override
        public void onUserAudioAvailable(String userId, boolean available) {
            Log.i(TAG, "onUserAudioAvailable: userId = " + userId + " available = " + available);
        }

        @Override
        public void onFirstVideoFrame(String userId, int streamType, int width, int height) {
            Log.i(TAG, "onFirstVideoFrame: userId = " + userId + " streamType = " + streamType + " width = " + width + " height = " + height);
        }

        /**
         * Forwards each reported user volume to that user's view in the layout.
         */
        @Override
        public void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume) {
            for (int i = 0; i < userVolumes.size(); ++i) {
                mWefActivity.get().mTRTCVideoLayout.updateAudioVolume(userVolumes.get(i).userId, userVolumes.get(i).volume);
            }
        }

        @Override
        public void onStatistics(TRTCStatistics statics) {
        }

        /**
         * Result of a cross-room connect. err 0 means success and sets mIsConnectingOtherRoom,
         * which updateCloudMixtureParams reads when placing tiles.
         */
        @Override
        public void onConnectOtherRoom(String userID, int err, String errMsg) {
            VideoChatActivity activity = mWefActivity.get();
            if (activity != null) {
                activity.stopLinkMicLoading();
                if (err == 0) {
                    activity.mIsConnectingOtherRoom = true;
                    activity.mMoreDialog.updateLinkMicState(true);
                    Toast.makeText(activity.getApplicationContext(), "跨房连麦成功", Toast.LENGTH_LONG).show();
                } else {
                    activity.mIsConnectingOtherRoom = false;
                    activity.mMoreDialog.updateLinkMicState(false);
                    Toast.makeText(activity.getApplicationContext(), "跨房连麦失败", Toast.LENGTH_LONG).show();
                }
            }
        }

        /**
         * Clears all cross-room state whatever err reports.
         */
        @Override
        public void onDisConnectOtherRoom(int err, String errMsg) {
            VideoChatActivity activity = mWefActivity.get();
            if (activity != null) {
                activity.mIsConnectingOtherRoom = false;
                activity.mMoreDialog.updateLinkMicState(false);
                activity.mConnectingRoomId = "";
                activity.mConnectingUserId = "";
            }
        }

        /**
         * Updates the quality indicator for the local user first, then for each remote user.
         */
        @Override
        public void onNetworkQuality(TRTCCloudDef.TRTCQuality localQuality, ArrayList<TRTCCloudDef.TRTCQuality> remoteQuality) {
            VideoChatActivity activity = mWefActivity.get();
            if (activity != null) {
                activity.mTRTCVideoLayout.updateNetworkQuality(localQuality.userId, localQuality.quality);
                for (TRTCCloudDef.TRTCQuality qualityInfo : remoteQuality) {
                    activity.mTRTCVideoLayout.updateNetworkQuality(qualityInfo.userId, qualityInfo.quality);
                }
            }
        }
    }

    /**
     * One remote stream, identified by user and stream type; isContainVideoStream and
     * removeVideoStream compare these fields directly rather than calling equals.
     */
    private static class TRTCVideoStream {
        public String userId;
        public int streamType;
    }

    // 检查是否超过等待进入房间时间
    private static final int CMD_CHECK_WAITING_ROOM = 1002;


    /**
     * 通话计时
     */
    private static final int CMD_CALLTIME = 1003;
    private static final int CMD_TIMER = 1000;
    private static final int CMD_EXITROOM = 1001;

    //计时，每分钟更新一次
    static class MyHandler extends Handler {
        /**
         * Held weakly so that a pending message or timer tick does not keep a finished activity in
         * memory; messages that arrive after collection are dropped.
         */
        WeakReference<VideoChatActivity> weakReference;

        public MyHandler(VideoChatActivity o) {
            if (weakReference == null) {
                weakReference = new WeakReference<>(o);
            }
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            // The handler was created in onCreate on the main thread's looper, so the UI updates
            // and finish calls below run on that thread.
            if (weakReference != null && weakReference.get() != null) {
                if (msg.what == CMD_TIMER) {
                    weakReference.get().updateTimer();
                } else if (msg.what == CMD_EXITROOM) {
                    weakReference.get().finish();
                } else if (msg.what == CMD_CHECK_WAITING_ROOM) {
                    weakReference.get().checkTimer();
                } else if (msg.what == CMD_CALLTIME) {
                    VideoChatActivity activity = weakReference.get();
                    // On each second of the call, the display is updated first, then the limits
                    // are checked.
                    activity.calltime++;
                    activity.tv_calltime.setText(activity.getCallTimer());
                    // Two cutoffs, both in seconds: the allowance plus 5 extra minutes, or the
                    // server's max_talking_time. With allowLinkMicMinutes 10 and max_talking_time
                    // 3600, the call ends at 900 s. The peer is told first, then this side leaves;
                    // a non-numeric max_talking_time makes parseInt throw.
                    if (activity.calltime >= activity.allowLinkMicMinutes * 60 + 5 * 60||activity.calltime>Integer.parseInt(activity.max_talking_time)) {//最后5分钟
                        //挂断
                        activity.sendC2CMsg(activity.getTopic("chat"), activity.userId, "videocall", "视频通话", "hangup");
                        activity.hangup("音视频时长已用完");
                    }
                    // Once past the allowance, warns twice a minute, at seconds 0 and 3 of each
                    // minute. With 10 minutes allowed, the warnings come at 603, 660, 663, 720 and
                    // so on until the cutoff.
                    if (activity.calltime > activity.allowLinkMicMinutes * 60 && (activity.calltime % 60 == 0 || activity.calltime % 60 == 3)) {
                        Toast.makeText(weakReference.get(), "您的实时音视频分钟数已用完", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }
}
