/*
 * Full-screen overlay shown while a voice reply is recorded: a centred dark panel with a
 * microphone icon, an operation hint, a running elapsed-time label and a volume meter. It
 * implements UIReplyBarView.VoiceView. setRecordInfo must be called before start, because start
 * hands the record's output path to the TimeTip timer. start swaps the loading bar for the
 * recording panel and starts the timer, and updateVolumnView maps each level to one of seven meter
 * images. hide resets the meter, stops the timer and hides the overlay.
 */
package com.cms.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.attachment.VoiceRecordManager;
import com.cms.common.TimeTip;

import java.io.File;

public class UIReplyBarVoiceView extends RelativeLayout implements UIReplyBarView.VoiceView {
    private final Context context;
    private ImageView image_voice_iv, image_voice_volumn_iv;
    private TextView time_tip_tv, operate_tip_tv;
    private RelativeLayout voice_record_rl;
    private ProgressBar loading_bar;
    private final String tag = "UIReplyBarVoiceView";
    private final  TimeTip timeTipObj = new TimeTip();
    private VoiceRecordManager.RecordInfo recordInfo;

    public UIReplyBarVoiceView(Context context) {
        this(context, null);
    }

    public UIReplyBarVoiceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors lead here, so the overlay is built the same way whether it is
     * created from code or from XML.
     */
    public UIReplyBarVoiceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;

        initView();
    }

    private void initView(){
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The panel is inflated without a parent and added below with its own square params.
        View parent = layoutInflater.inflate(R.layout.fragment_reply_bar_voice_dialog, null, false);
        parent.setBackgroundResource(R.drawable.shape_dialog_transparent_black_bg);

        int defaultHeight = (int) context.getResources().getDimension(R.dimen.uid_reply_bar_voice_height);
        // The width reads the same height dimension, so the panel is square.
        int defaultWidth = (int) context.getResources().getDimension(R.dimen.uid_reply_bar_voice_height);

        RelativeLayout.LayoutParams params = new LayoutParams(defaultWidth, defaultHeight);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        // The host fills its parent and is clickable, so it takes the touches meant for views
        // behind it while it is visible.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setClickable(true);
        addView(parent, params);

        image_voice_iv = (ImageView) findViewById(R.id.image_voice_iv);
        time_tip_tv = (TextView) findViewById(R.id.time_tip_tv);
        operate_tip_tv = (TextView) findViewById(R.id.operate_tip_tv);
        image_voice_volumn_iv = (ImageView)findViewById(R.id.image_voice_volumn_iv);
        voice_record_rl = (RelativeLayout)findViewById(R.id.voice_record_rl);
        // The recording panel stays hidden until start; before then, the loading bar is what
        // shows.
        voice_record_rl.setVisibility(View.GONE);
        loading_bar = (ProgressBar)findViewById(R.id.loading_bar);
    }

    @Override
    public void setVoiceIcon(int resId){
        image_voice_iv.setImageResource(resId);
    }

    @Override
    public void setVoiceTip(String content, int bgId){
        operate_tip_tv.setText(content);
        operate_tip_tv.setBackgroundResource(bgId);
    }

    @Override
    public void start(){
        loading_bar.setVisibility(View.GONE);
        voice_record_rl.setVisibility(View.VISIBLE);

        // rest resets the label to zero, and onTip receives each formatted elapsed time.
        timeTipObj.setTimeTipEvent(new TimeTip.TimeTipEvent(){
            @Override
            public void rest() {
                time_tip_tv.setText("00:00:00");
            }

            @Override
            public void onTip(String timeStr) {
                time_tip_tv.setText(timeStr);
            }});

        // The start time is taken here, so the label counts from the moment start is called.
        timeTipObj.setStartTime(System.currentTimeMillis());
        // recordInfo must already be set, since its output path is read here.
        timeTipObj.setRecordingFile(new File(recordInfo.outputPath));
        timeTipObj.start();
    }

    private void stop(){
        // Drops the meter to its lowest image so the next session starts from silence.
        updateVolumnDisplay(0);
        timeTipObj.stop();
    }

    @Override
    public void show() {
        setVisibility(View.VISIBLE);
    }

    @Override
    public void hide() {
        // The timer is stopped first, so it no longer updates the hidden label.
        stop();
        setVisibility(View.GONE);
    }

    /**
     * Maps a level onto seven images: amp1 below 60, amp2 for 60–63, then bands of about three up
     * to 76, and amp7 above 76. For example, 65 falls in (63, 66] and shows amp3. A negative value
     * matches no band and leaves the image as it is.
     */
    private void updateVolumnDisplay(double ema) {
        if(image_voice_volumn_iv != null){
            if (ema >= 0 && ema < 60) {
                image_voice_volumn_iv.setImageResource(R.drawable.amp1);
            } else if (ema >= 60 && ema <= 63) {
                image_voice_volumn_iv.setImageResource(R.drawable.amp2);
            } else if (ema > 63 && ema <= 66) {
                image_voice_volumn_iv.setImageResource(R.drawable.amp3);
            } else if (ema > 66&& ema <= 69) {
                image_voice_volumn_iv.setImageResource(R.drawable.amp4);
            } else if (ema > 69 && ema <= 73) {
                image_voice_volumn_iv
                        .setImageResource(R.drawable.amp5);
            } else if (ema > 73 && ema <= 76) {
                image_voice_volumn_iv.setImageResource(R.drawable.amp6);
            } else if (ema > 76) {
                image_voice_volumn_iv.setImageResource(R.drawable.amp7);
            }
        }
    }

    @Override
    public void updateVolumnView(double ema){
        updateVolumnDisplay(ema);
    }

    @Override
    public void setRecordInfo(VoiceRecordManager.RecordInfo info) {
        this.recordInfo = info;
    }
}
