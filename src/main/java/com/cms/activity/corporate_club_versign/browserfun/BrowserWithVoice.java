/*
 * Records a voice clip in a popup dialog shown over an Activity, or opens a file picker to choose
 * a local file. getvoice stops any playback and the elapsed-time ticker, creates an
 * AttachmentManager on the shared handler and shows a bottom menu. Choosing to record opens a
 * centered popup that holds a screen-bright wake lock until the popup is dismissed. The popup's
 * main button switches between startAudioRecord and stopAudioRecorder through isStartVoice, while
 * isRecording is set only once VoiceRecordManager reports the start. During recording, volume
 * callbacks swap a level image and the ticker writes the elapsed time into the dialog.
 */
package com.cms.activity.corporate_club_versign.browserfun;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.FileListActivity;
import com.cms.activity.R;
import com.cms.activity.fragment.ContentFragment;
import com.cms.attachment.AttLocalPath;
import com.cms.attachment.AttachmentHandler;
import com.cms.attachment.AttachmentManager;
import com.cms.attachment.AuthorityRunnable;
import com.cms.attachment.UploadParam;
import com.cms.attachment.VoiceRecordManager;
import com.cms.base.filemanager.FileManagerActivity;
import com.cms.base.widget.DialogUtils;
import com.cms.common.AsyncMediaPlayer;
import com.cms.common.TimeTip;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.IUserProvider;
import com.cms.xmpp.XmppManager;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 语音
 */
public class BrowserWithVoice {

    private Activity context;

    public BrowserWithVoice(Context context) {

        // Throws ClassCastException unless the context is an Activity, which the popup, window and
        // startActivityForResult calls rely on.
        this.context = (Activity) context;
        // Read once here; the user name used in recording file names is looked up from this id on
        // each start.
        iUserId = XmppManager.getInstance().getUserId();
    }

    private int            iUserId;

    /**
     * True after the user presses start; the next press of the same button stops recording and
     * closes the popup.
     */
    private boolean isStartVoice;

    /**
     * Set only in onRecordStart and cleared in stopAudioRecorder, so it lags isStartVoice until
     * the recorder actually starts.
     */
    private boolean isRecording;

    private final VoiceRecordManager recordManager = new VoiceRecordManager();

    private final AttachmentHandler sHandler = new AttachmentHandler();

    private AsyncMediaPlayer mediaPlay;

    private AttachmentManager attachmentManager;

    private ProgressBar loading_voice_pb;//语音进度

    private ImageView image_voice_volumn_iv;//声音大小图片

    private TextView upload_btn;//录音按钮

    private TextView cancel_btn;

    private TextView time_tip;

    private PopupWindow popup;

    private PowerManager.WakeLock wakeLock;

    /***
     * 语音
     */

    public void getvoice() {
        // Stops any current playback and the ticker before the menu is shown; a new
        // AttachmentManager is created on each call.
        if (mediaPlay != null) {
            mediaPlay.stop();
        }
        timeTipObj.stop();
        attachmentManager = new AttachmentManager(context, sHandler);
        showVoicePopupMenuDialogFromBottom();
    }

    /**
     * @Description 选择录制语音和发送本地语音对话框
     */
    private void showVoicePopupMenuDialogFromBottom()
    {
        List<DialogUtils.Menu> menus = new ArrayList<DialogUtils.Menu>();
        menus.add(new DialogUtils.Menu(1, "录制语音", R.color.title1, 0, 0, 0, 0,
                R.drawable.shape_radius_top));
        menus.add(new DialogUtils.Menu(2, "本地文件", R.color.title1, 0, 0, 0, 0,
                R.drawable.shape_radius_bottom));
        menus.add(new DialogUtils.Menu(3, "取消", R.color.title1, 15, 10, 0, 0,
                R.drawable.shape_radius_single));

        DialogUtils.showPopupMenuFromBottom(context, menus,
                new DialogUtils.BottomPopupMenuEvent() {

                    @Override
                    public void onMenuClicked(int position, DialogUtils.Menu item)
                    {
                        // Positions are zero-based: 0 opens the recording dialog, 1 starts the
                        // file manager with request code 112, and 2, the cancel entry, matches no
                        // case.
                        switch (position)
                        {
                            case 0:
                                //录制语音
                                showVoiceDialog();
                                break;
                            case 1:
                                Intent i = new Intent(context,
                                        FileManagerActivity.class);
                                context.startActivityForResult(i, 112);
                        }
                    }
                });
    }




    private final TimeTip timeTipObj = new TimeTip();
    @SuppressLint("Wakelock")
    private void showVoiceDialog()
    {
        isStartVoice = false;
        if (context instanceof ContentFragment.OnVoiceDialogShowListener)
        {
            ((ContentFragment.OnVoiceDialogShowListener) context).onShow();
        }
        // Releases a lock left over from an earlier dialog before the field is replaced; a failed
        // release is only logged, so the dialog still opens.
        try
        {
            if (wakeLock != null && wakeLock.isHeld())
                wakeLock.release();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }


        PowerManager pm = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
                FileListActivity.tag);
        // Held until the popup's dismiss listener releases it, which keeps the screen on for the
        // whole recording.
        wakeLock.acquire();

        View view = View.inflate(context,
                R.layout.fragment_taskrequest_voice_dialog, null);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        int[] wh = Util.getWindowSize(context);
        // The popup is three fifths of wh[0] wide, so a wh[0] of 1080 gives 648; its height wraps
        // the content.
        popup = new PopupWindow(view, wh[0] * 3 / 5,
                LayoutParams.WRAP_CONTENT);

        upload_btn = (TextView) view.findViewById(R.id.upload_btn);
        cancel_btn = (TextView) view.findViewById(R.id.cancel_btn);
        time_tip = (TextView) view.findViewById(R.id.time_tip);
        time_tip.setText("00:00:00");

        loading_voice_pb = (ProgressBar) view
                .findViewById(R.id.loading_voice_pb);
        image_voice_volumn_iv = (ImageView) view
                .findViewById(R.id.image_voice_volumn_iv);
        upload_btn.setText("开始录音");
        view.setOnKeyListener(new View.OnKeyListener()
        {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Returns true for the back key's ACTION_UP event, which consumes it; other keys
                // and the back key's down event fall through.
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_UP)

                    return true;
                return false;
            }
        });

        upload_btn.setOnClickListener(new View.OnClickListener()
        {

            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View view)
            {
                // On the second press this stops the ticker and the recorder, then dismisses the
                // popup, whose listener releases the wake lock.
                if(isStartVoice)
                {
                    isStartVoice = false;
                    timeTipObj.stop();
                    stopAudioRecorder();
                    if (popup != null)
                        popup.dismiss();
                }
                else
                {
                    isStartVoice = true;
                    upload_btn.setText("停止录音");
                    startAudioRecord();
                }
            }
        });

        cancel_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // Cancel calls recordManager.cancel() instead of stop(), and dismissing the popup
                // again releases the wake lock.
                timeTipObj.stop();
                recordManager.cancel();
                if (popup != null)
                    popup.dismiss();
            }
        });



        popup.setFocusable(true);
        popup.showAtLocation(context.getWindow().getDecorView(),
                Gravity.CENTER, 0, 0);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                // Both the stop and the cancel buttons dismiss the popup, so either path releases
                // the lock here.
                if (wakeLock != null)
                    wakeLock.release();
            }
        });
    }

    private void startAudioRecord() {
        // The spinner stays visible until onRecordStart hides it, or until a start failure hides
        // it below.
        loading_voice_pb.setVisibility(View.VISIBLE);

        // Stops a recorder still running from an earlier start before the same VoiceRecordManager
        // is reused.
        if (isRecording) {// 正在录音
            stopAudioRecorder();
        }
        String userName = DBHelper.getInstance()
                .getProvider(IUserProvider.class).getUserNameById(iUserId);
        // The name is the user's name, a 14-digit yyyyMMddHHmmss timestamp and .mp3, saved under
        // the temporary record directory. Two starts by one user within the same second give the
        // same path.
        String fileName = userName + new SimpleDateFormat(
                "yyyyMMddHHmmss", Locale.getDefault()).format(new Date())
                + ".mp3";

        String outputPath = AttLocalPath.tempLocalRecordPath + fileName;

        recordManager.setOutputPath(outputPath);

        recordManager.setVoiceRecordListener(new VoiceRecordManager.OnVoiceRecordListener()
        {
            @Override
            public void onRecordStart(VoiceRecordManager.RecordInfo recordInfo)
            {
                loading_voice_pb.setVisibility(View.GONE);
                isRecording = true;

                // The ticker is configured and started only after the recorder reports that it
                // started, so elapsed time counts from the real start; each tip is written into
                // time_tip.
                timeTipObj.setTimeTipEvent(new TimeTip.TimeTipEvent() {
                    @Override
                    public void onTip(String tip) {
                        if (time_tip != null) {
                            time_tip.setText(tip);
                        }
                    }
                });
                timeTipObj.setStartTime(System.currentTimeMillis());
                timeTipObj.start();
            }

            @Override
            public void onRecordSuccess(VoiceRecordManager.RecordInfo recordInfo)
            {

            }

            @Override
            public void onRecordFailure(VoiceRecordManager.RecordInfo recordInfo)
            {

            }

            @Override
            public void recordVolumn(double signalEMA)
            {
                // Volume updates that arrive after the recorder stops are ignored.
                if (recordManager.isRecording())
                {
                    updateVolumnDisplay(signalEMA);
                }
            }
        });

        try
        {
            // A failed start is logged and reported; the dialog returns to the start-recording
            // state and isRecording stays false.
            recordManager.start();
        } catch (IOException e)
        {
            e.printStackTrace();
            loading_voice_pb.setVisibility(View.GONE);
            isStartVoice = false;
            upload_btn.setText("开始录音");
            Toast.makeText(context, "录音失败", Toast.LENGTH_SHORT).show();
        }
    }

    private void stopAudioRecorder()
    {
        if (recordManager != null)
        {
            recordManager.stop();
        }

        // Cleared here whatever state the recorder is in, so a later startAudioRecord does not try
        // to stop it again.
        isRecording = false;

    }

    private void updateVolumnDisplay(double signalEMA)
    {
        if (image_voice_volumn_iv != null)
        {
            // Maps the level onto seven images: below 60 gives amp1, 60 to 63 gives amp2, and
            // further bands follow up to 76, so 65 shows amp3 and 77 shows amp7. A negative value
            // or NaN matches no branch and leaves the image unchanged.
            if (signalEMA >= 0 && signalEMA < 60)
            {
                image_voice_volumn_iv.setImageResource(R.drawable.amp1);
            }
            else if (signalEMA >= 60 && signalEMA <= 63)
            {
                image_voice_volumn_iv.setImageResource(R.drawable.amp2);
            }
            else if (signalEMA > 63 && signalEMA <= 66)
            {
                image_voice_volumn_iv.setImageResource(R.drawable.amp3);
            }
            else if (signalEMA > 66 && signalEMA <= 69)
            {
                image_voice_volumn_iv.setImageResource(R.drawable.amp4);
            }
            else if (signalEMA > 69 && signalEMA <= 73)
            {
                image_voice_volumn_iv.setImageResource(R.drawable.amp5);
            }
            else if (signalEMA > 73 && signalEMA <= 76)
            {
                image_voice_volumn_iv.setImageResource(R.drawable.amp6);
            }
            else if (signalEMA > 76)
            {
                image_voice_volumn_iv.setImageResource(R.drawable.amp7);
            }
        }

    }

    /***
     * 上传文件
     */
    private void uploadFile() {
        List<UploadParam> ups = new ArrayList<UploadParam>();
        if (ups.size() > 0) {
            attachmentManager.uploadFiles(ups,
                    new AuthorityRunnable.OnAuthorityListener() {
                        @Override
                        public void authoritySuccess(String fileToken,
                                int position) {

                        }

                        @Override
                        public void authorityFailure() {

                        }
                    });
        }
    }
}
