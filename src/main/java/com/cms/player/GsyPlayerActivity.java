/*
 * Shows one video full screen in a standard GSY player, taking its address either from a
 * serialized attachment or from plain url, title and thumb extras. onCreate resolves the address,
 * hides the system bars, then initView configures the player and starts playback through
 * playHandler. playHandler polls the native player library every 500 ms until it reports loaded or
 * its retries run out. onResume and onPause forward to the player, back first leaves landscape
 * before releasing every video, and onDestroy drops pending retries and releases the orientation
 * listener and the player.
 */
package com.cms.player;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.cms.activity.R;
import com.cms.attachment.Attachment;
import com.cms.base.widget.DialogUtils;
import com.cms.common.io.ImageFetcherFectory;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 自定义统一播放器界面
 */

public class GsyPlayerActivity extends Activity {
    
    /**
     * Filled in onCreate; when an attachment is passed, thumb stays null, so no thumbnail view is
     * set.
     */
    private String title,url,thumb;		//播放视频的参数
    
    private Attachment attachment; // 播放的视频
    
    private StandardGSYVideoPlayer videoPlayer;
    
    private OrientationUtils orientationUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gsy_player);
        
        // An attachment extra wins over the plain extras; only when it is absent are url, title
        // and thumb read from the intent.
        attachment = (Attachment)getIntent().getSerializableExtra("attachment");
        if(attachment!=null){
        	title = attachment.fileName;
        	String httpBase = ImageFetcherFectory.getHttpBase(GsyPlayerActivity.this);
        	url = httpBase+ "/Attachment/DownloadFile/" + attachment.fileid;
        } else {
        	url = getIntent().getStringExtra("url");
            title = getIntent().getStringExtra("title");
            thumb = getIntent().getStringExtra("thumb");
        }
        
        //隐藏ActionBar和虚拟按键
        hideActionBarAndVirtualKey();
        
        // Creates videoPlayer and orientationUtils, which onResume, onPause and onBackPressed
        // dereference without null checks.
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoPlayer.onVideoResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoPlayer.onVideoPause();
    }

    @Override
    public void onBackPressed() {
        //先返回正常状态
        if (orientationUtils.getScreenType() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            videoPlayer.getFullscreenButton().performClick();
            return;
        }
        //释放所有
        videoPlayer.setStandardVideoAllCallBack(null);
        GSYVideoPlayer.releaseAllVideos();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        	super.onBackPressed();
        } else {
        	// Below Lollipop the finish is delayed 500 ms and uses a fade transition instead of
        	// the default back handling.
        	new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                	finish();
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
            }, 500);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending retry messages are removed so the handler cannot call startPlayLogic on a
        // released player.
        playHandler.removeCallbacksAndMessages(null);
        if (orientationUtils != null)
        	orientationUtils.releaseListener();
        
        if(videoPlayer != null)
        	videoPlayer.release();
    }

    /**
     * 隐藏ActionBar和虚拟按键
     */
    private void hideActionBarAndVirtualKey() {
        // API 12 to 18 only hides navigation and goes fullscreen; 19 and later add the layout flag
        // and sticky immersive mode so the bars stay hidden after a swipe; 11 and below change
        // nothing.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            View v = getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * 初始化界面
     */
    private void initView() {
    	// A null address becomes "" so setUp never gets null and the isEmpty check below can show
    	// the error dialog.
    	if(url==null) 
    		url = "";
    	
    	videoPlayer = (StandardGSYVideoPlayer)findViewById(R.id.standard_gsy_video_player);
        
        videoPlayer.setUp(url, false, title);
        
        if(thumb!=null){
    		//里面可以传入本地缩略图
            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageURI(Uri.parse(thumb));
            videoPlayer.setThumbImageView(imageView);
    	}
        
        //增加title
        videoPlayer.getTitleTextView().setVisibility(View.VISIBLE); // 显示视频标题
        
        //设置返回键
        videoPlayer.getBackButton().setVisibility(View.VISIBLE); //显示返回键
        
        //设置旋转
        videoPlayer.setNeedLockFull(true);
        
        //设置全屏按键功能
        boolean isFull = true;
        videoPlayer.setIfCurrentIsFullscreen(isFull); // 通知播放器全屏
        videoPlayer.setNeedShowWifiTip(true); // 显示wifi提示
        
        videoPlayer.setIsTouchWiget(true);
        
        videoPlayer.setShowFullAnimation(true); //打开动画

        //设置返回按键功能
        videoPlayer.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Built only after videoPlayer is found, since it is tied to that player; the fullscreen
        // listener below relies on it.
        orientationUtils = new OrientationUtils(this, videoPlayer);
        
        //设置全屏按键功能
        videoPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orientationUtils.resolveByClick();
            }
        });

        // With no address the user sees an error dialog and the activity finishes when it is
        // dismissed; otherwise the first playback check is queued immediately.
        if(url.isEmpty()){
	        DialogUtils.showSingleButtonAlterDialog(this, "错误", "视频地址为空！", new DialogUtils.DefaultOnDialogListener<Void>() {
				@Override
				public void onDialogDismiss(View v) {
					finish();
				}
			});
        }else
        	playHandler.sendEmptyMessage(0);
    }
    
    /**
     * Created with the instance on the main thread, so its messages run there; firstPlay and count
     * persist across messages.
     */
    private Handler playHandler = new Handler(){
    	private boolean firstPlay = true;
    	private int count = 20;
    	//每隔一段时间去检查。超过一定时间还是没有加载
		public void handleMessage(android.os.Message msg) {
			boolean loaded = IjkMediaPlayer.isLibLoaded();
			if(loaded){
				// Once the library is loaded, playback starts and no further message is queued,
				// ending the loop.
				videoPlayer.startPlayLogic(); //开始播放
			}else{
				// On the first unloaded check playback is started anyway; later unloaded checks
				// only reschedule.
				if(firstPlay){	
					//第一次播放，快速加载
					firstPlay = false;
					videoPlayer.startPlayLogic();
				}
				
				// Up to 20 retries at 500 ms, so polling stops about 10 s after the first check if
				// the library never loads.
				if(count>0){
					count--;
					playHandler.sendEmptyMessageDelayed(0, 500);
				}
			}
		};
	};
}
