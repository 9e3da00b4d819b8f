/*
 * Fragment form of the same full-screen GSY player screen, with url, title and thumb read from its
 * arguments bundle. onAttach keeps the host context, onCreate reads the arguments, and
 * onCreateView inflates the layout and runs initView, which configures the player and starts
 * playHandler's library polling. onResume and onPause forward to the player, and onDestroy clears
 * pending polls and releases orientation handling and the player. onBackPressed is a plain public
 * method, so the host must call it itself.
 */
package com.cms.player;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cms.activity.R;
import com.cms.base.widget.DialogUtils;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 自定义统一播放器界面
 */
public class GsyPlayerFragment extends Fragment {
    
    private String title,url,thumb;		//播放视频的参数
    
    /**
     * Set in onAttach, which runs before onCreateView, so initView can use it for the thumbnail
     * view and the orientation helper.
     */
    private Context context;
    
    private StandardGSYVideoPlayer videoPlayer;
    
    private OrientationUtils orientationUtils;

    @Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments bundle is dereferenced directly, so the fragment must be created with
		// arguments set.
		Bundle b = getArguments();
        url = b.getString("url");
        title = b.getString("title");
        thumb = b.getString("thumb");
	}

	@Override
    public void onAttach(Context context) {
    	super.onAttach(context);
    	this.context = context;
    }
    
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    	// Reuses the activity's layout; the player is looked up in this inflated view rather than
    	// in the host window.
    	View view = inflater.inflate(R.layout.activity_gsy_player, container, false);
        
        initView(view);
        
		return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        videoPlayer.onVideoResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        videoPlayer.onVideoPause();
    }

    /**
     * Not an override, so it runs only when the host forwards back presses or the player's back
     * button is clicked.
     */
    public void onBackPressed() {
        //先返回正常状态
        if (orientationUtils.getScreenType() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            videoPlayer.getFullscreenButton().performClick();
            return;
        }
        //释放所有
        videoPlayer.setStandardVideoAllCallBack(null);
        // Releases every GSY video, not just this fragment's player, and leaves closing the screen
        // to the host.
        GSYVideoPlayer.releaseAllVideos();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
        	new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 500);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes queued polls so none reach the player after it is released below.
        playHandler.removeCallbacksAndMessages(null);
        if (orientationUtils != null)
        	orientationUtils.releaseListener();
        
        if(videoPlayer != null)
        	videoPlayer.release();
    }


    /**
     * 初始化界面
     */
    private void initView(View view) {
    	// A null url becomes "" so setUp gets a string and the emptiness check later shows the
    	// error dialog.
    	if(url==null) 
    		url = "";
    	
    	videoPlayer = (StandardGSYVideoPlayer)view.findViewById(R.id.standard_gsy_video_player);
        
        videoPlayer.setUp(url, false, title);
        
        if(thumb!=null){
    		//里面可以传入本地缩略图
            ImageView imageView = new ImageView(context);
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

        // The host context is cast to Activity, so the fragment must be attached to an Activity
        // for orientation handling to work.
        orientationUtils = new OrientationUtils((Activity)context, videoPlayer);
        
        //设置全屏按键功能
        videoPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orientationUtils.resolveByClick();
            }
        });

        // An empty address shows an error dialog; otherwise the first library check is queued at
        // once.
        if(url.isEmpty()){
	        DialogUtils.showSingleButtonAlterDialog(context, "错误", "视频地址为空！", new DialogUtils.DefaultOnDialogListener<Void>() {
				@Override
				public void onDialogDismiss(View v) {
				}
			});
        }else
        	playHandler.sendEmptyMessage(0);
    }
    
    /**
     * Polls every 500 ms whether the native library is loaded, starting playback on the first
     * check and again once loaded, and gives up after 20 retries.
     */
    private Handler playHandler = new Handler(){
    	private boolean firstPlay = true;
    	private int count = 20;
    	//每隔一段时间去检查。超过一定时间还是没有加载
		public void handleMessage(android.os.Message msg) {
			boolean loaded = IjkMediaPlayer.isLibLoaded();
			if(loaded){
				videoPlayer.startPlayLogic(); //开始播放
			}else{
				if(firstPlay){	
					//第一次播放，快速加载
					firstPlay = false;
					videoPlayer.startPlayLogic();
				}
				
				if(count>0){
					count--;
					playHandler.sendEmptyMessageDelayed(0, 500);
				}
			}
		};
	};
}
