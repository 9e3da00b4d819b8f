/*
 * Records a video from the device camera into a temporary folder on external storage and hands its
 * path, name and length back to the caller as an activity result. The surface callback opens the
 * camera after a short delay, and every surface change reapplies orientation, preview size and
 * record size before restarting the preview. The record button prepares a MediaRecorder that
 * borrows the unlocked camera and starts a countdown timer. Stopping, by button or by timer,
 * releases the recorder and then the camera, writes a thumbnail and registers the file with the
 * media store. A server setting fetched at start-up sets the maximum length.
 */
package com.cms.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.sea.common.VideoThumbUtil;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.UIHeaderBarView.OnNavigationButtonClickListener;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.common.CameraUtil;
import com.cms.common.TimeTip;
import com.cms.common.TimeTip.StopCallback;
import com.cms.db.DBHelper;
import com.cms.db.IUserProvider;
import com.cms.xmpp.XmppManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Camera, recorder and timer state lives in fields shared by the click handlers, the surface
 * callbacks and the lifecycle methods; isRecording and isCameraOpen decide which steps each of
 * them may take.
 */
@Deprecated
@SuppressLint("HandlerLeak")
public class MediaVideoActivity extends BaseFragmentActivity implements SurfaceHolder.Callback
{
	private static final String TAG = "MediaVideoActivity";
	private static final int MEDIA_VEDIO = 2;
	/**
	 * The three video keys and PARAM_ORIGN are written into the result intent, while the user,
	 * item, origin and auto-finish keys are read from the starting intent.
	 */
	public static final String PARAM_VIDEO_PATH = "savepath";
	public static final String PARAM_VIDEO_TIME_LENGTH = "videotimelength";
	public static final String PARAM_VIDEO_NAME = "videoname";
	public static final String PARAM_IS_AUTO_FINISH_ACTIVITY = "activity_atuo_finish";
	public static final String PARAM_INTENT_KEY = "intentfrom";
	public static final String PARAM_ORIGN = "orign";
	public static final String PARAM_USERID = "userId";
	public static final String PARAM_ITEM_ID = "PARAM_ITEM_ID";
	private UIHeaderBarView mHeader;
	private SurfaceView surfaceView;
	private SurfaceHolder mHolder;
	private Camera mCamera;
	private TextView video_btn, cancel_btn, upload_btn, time_tip;
	private ImageView change_camera_iv;
	private TextView upload_tip;
	private MediaRecorder mMediaRecorder;
	private Context context;
	/** 是否正在录制 */
	private boolean isRecording = false;
	/**
	 * Holds a CameraInfo facing constant, which is also passed straight to Camera.open as the
	 * camera index.
	 */
	private int camera_id;
	/**
	 * Set in initCamera; after a recording the switch icon is shown again only when this is above
	 * 1.
	 */
	private int camareCount;
	/** 前置摄像头标记 */
	private boolean isFrontCamera = false;

	/**
	 * Full path of the current recording, set in prepareVideoRecorder and cleared to null when
	 * stopping fails.
	 */
	private String outputPath;
	/**
	 * Temporary folder under external storage, assigned in onCreate before any recording can
	 * start.
	 */
	private static String tempLocalRecordPath;
	private AutoFocusManager autoFocusManager;

	private long fromId;
	private int	userId;
	private byte[] buf;				//捕捉的一帧数据
	private long startTime;			//录像开始时间
	private long endTime;			//录像结束时间
	private String fileName;		//录像时的文件名
	private TimeTip timeTipObj = new TimeTip();
	private int intentFrom;
	/**
	 * When true, stopping a recording returns the result and closes at once, and the cancel and
	 * upload buttons stay visible while recording.
	 */
	private boolean isAutoFinishAndReturnResult;
	/**
	 * Filled by initFromCameraParameters and copied over the profile frame size, so a recording
	 * needs at least one completed onSurfaceChanged before prepareVideoRecorder runs.
	 */
	private int cameraRecordResolutionX;
	private int cameraRecordResolutionY;
	/**
	 * Guards initCamera against opening twice; releaseCamera and the switch handler clear it.
	 */
	private boolean isCameraOpen;
	private CheckBox high_cb;
	private TextView high_cb_text;
	/**
	 * Maximum length in seconds from the server; a value of 0 is replaced with 300 when recording
	 * starts.
	 */
	private long maxsecond;

	private String url = "/api/loginapi/GetRecordVideoSetting";
	private String TAG1 = "GetRecordVideoSetting";
	private CamcorderProfile camcorderProfile;
	/**
	 * Kept in a field so onPause can cancel the delayed camera open and onResume can post it
	 * again.
	 */
	private Runnable openCameraTask;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ask_media_video);
		context = this;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Created only when it is not already a directory; the recorder writes every file here.
		tempLocalRecordPath = Environment.getExternalStorageDirectory() + "/cms/record/temp/";
		File f = new File(tempLocalRecordPath);
		if(!f.isDirectory()){
			f.mkdirs();
		}
		final Intent intent = getIntent();
		// Missing extras leave these at 0 or false.
		userId = intent.getIntExtra(PARAM_USERID, 0);
		fromId = intent.getLongExtra(PARAM_ITEM_ID, 0);
		intentFrom = intent.getIntExtra(PARAM_INTENT_KEY, 0);
		isAutoFinishAndReturnResult = intent.getBooleanExtra(PARAM_IS_AUTO_FINISH_ACTIVITY, false);
		AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);


		// Views must be looked up before initEvent attaches listeners to them; the settings
		// request runs last and finishes asynchronously.
		initView();
		initEvent();
		loadRecordVideoSetting();
	}

	private void initView()
	{
		surfaceView = (SurfaceView) findViewById(R.id.video_sv);
		mHolder = surfaceView.getHolder();
		// Registering this activity as callback is what drives camera opening through
		// surfaceCreated.
		mHolder.addCallback(this);
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		video_btn = (TextView) findViewById(R.id.video_btn);
		cancel_btn = (TextView) findViewById(R.id.cancel_btn);
		upload_btn = (TextView) findViewById(R.id.upload_btn);
		high_cb = (CheckBox) findViewById(R.id.high_cb);
		high_cb.setChecked(false);
		high_cb_text = (TextView) findViewById(R.id.high_cb_text);
		change_camera_iv = (ImageView) findViewById(R.id.change_camera);
		time_tip = (TextView) findViewById(R.id.time_tip);
		upload_tip = (TextView) findViewById(R.id.upload_tip);
	}

	private void initEvent()
	{
		mHeader.setOnButtonClickListener(new OnNavigationButtonClickListener()
		{

			@Override public void onButtonPrevClick(View txtLeft)
			{

				// While recording no result is set here, so any earlier result stays in place.
				if (!isRecording) {
					setBackesult();
				}
				finish();
				overridePendingTransition(R.anim.none, R.anim.out_of_right);


			}

			@Override public void onButtonNextClick(View txtRight)
			{
			}

			@Override public void onButtonLastClick(View View)
			{
			}

		});

		video_btn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (isRecording)
				{
					stopRecording();
				}
				else
				{
					// Camera may not be open yet
					if (mCamera == null){
						// Opens and configures the camera synchronously when the delayed open task
						// has not run yet.
						initCamera(surfaceView.getHolder());
						onSurfaceChanged(surfaceView.getHolder());
					}
					// If prepare fails or the camera could not be opened, the else branch shows a
					// toast and frees any half-built recorder.
					if (mCamera != null && prepareVideoRecorder())
					{
						if(!isAutoFinishAndReturnResult){
							cancel_btn.setVisibility(View.GONE);
							upload_btn.setVisibility(View.GONE);
						}
						high_cb.setVisibility(View.GONE);
						high_cb_text.setVisibility(View.GONE);
						Toast.makeText(context, "已开始录像", Toast.LENGTH_SHORT).show();
						// Taken just before start; the reported length is endTime minus this
						// value, in milliseconds.
						startTime = System.currentTimeMillis();
						mMediaRecorder.start();
						change_camera_iv.setVisibility(View.GONE);
						video_btn.setBackgroundResource(R.drawable.video_recorder_stop_btn);
						upload_tip.setText(null);
						isRecording = true;
						// The button is detached while recording; onFirstTip re-runs initEvent,
						// which reattaches it, so a stop tap only works once the timer has ticked
						// once.
						video_btn.setOnClickListener(null);
						timeTipObj.setTimeTipEvent(new TimeTip.TimeTipEvent()
						{
							@Override
							public void onFirstTip()
							{
								initEvent();
							}

							@Override
							public void onTip(String time)
							{
								time_tip.setText(time);
							}
						});
						// For example, a server value of 0 or a failed request gives 5 * 60 = 300
						// seconds, five minutes.
						if (maxsecond == 0) {
							maxsecond = 5*60;
						}
						// The timer only stops the recording if it is still running, because the
						// button may already have stopped it.
						timeTipObj.setCountdown(maxsecond, new StopCallback()
						{
							@Override
							public void onStop()
							{
								if(isRecording){
									stopRecording();
								}
							}
						});
						timeTipObj.setStartTime(System.currentTimeMillis());
						timeTipObj.start();
					}
					else
					{
						Toast.makeText(context, "无法开始录像！", Toast.LENGTH_SHORT).show();
						releaseMediaRecorder();
					}
				}
			}
		});

		change_camera_iv.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Cleared here as well so initCamera reopens even when mCamera was already null
				// and releaseCamera left the flag untouched.
				isCameraOpen = false;
				isFrontCamera = !isFrontCamera; // 切换标记
				releaseCamera();
				initCamera(surfaceView.getHolder());
				onSurfaceChanged(surfaceView.getHolder());
			}
		});
		// Leaves without setting any result.
		cancel_btn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
				overridePendingTransition(R.anim.in_from_top, R.anim.push_buttom_out);
			}
		});
		upload_btn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Only acts in the non-auto mode; in auto mode stopRecording already returns the
				// result.
				if(!isAutoFinishAndReturnResult){
					setBackesult();
					finish();
					overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
				}
			}
		});
	}

	private void stopRecording(){
		// Cleared first so the countdown's onStop cannot call stopRecording a second time.
		isRecording = false;
		timeTipObj.stop();
		endTime = System.currentTimeMillis();
		boolean stopped = true;
		try
		{
			// MediaRecorder.stop throws when no valid data was captured, for example after a very
			// short recording; the exception is logged and the file is dropped, so release and an
			// empty result still happen.
			mMediaRecorder.stop(); // 停止录制
		}
		catch (Exception e)
		{
			e.printStackTrace();
			stopped = false;
		}
		video_btn.setBackgroundResource(R.drawable.video_recorder_start_btn);
		if(camareCount > 1){
			change_camera_iv.setVisibility(View.VISIBLE);
		}
		// 释放资源
		releaseMediaRecorder();
		// The recorder is released before the camera because releaseMediaRecorder relocks mCamera,
		// which releaseCamera then sets to null.
		releaseCamera();

		// 生成缩略图 保存
		Bitmap bmp = VideoThumbUtil.getVideoThumb(outputPath);
		if (bmp != null && stopped)
		{
			VideoThumbUtil.bitmap2File(bmp, outputPath + ".jpg");
		}
		File f = new File(outputPath);
		// After a failed stop the partial file is deleted, path and name become null and endTime
		// equals startTime, so the result reports a length of 0.
		if (!stopped)
		{
			f.delete();
			outputPath = null;
			fileName = null;
			endTime = startTime;
		}
		// After the delete above this is false, so only successful recordings reach the media
		// store.
		if (f.exists())
		{
			savetoDb(f);
		}
		// In auto mode the result is returned immediately; otherwise the buttons and quality
		// checkbox hidden during recording come back.
		if(isAutoFinishAndReturnResult){
			setBackesult();
			finish();
			overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
		}else{
			cancel_btn.setVisibility(View.VISIBLE);
			upload_btn.setVisibility(View.VISIBLE);

			high_cb.setVisibility(View.VISIBLE);
			high_cb_text.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void surfaceCreated(final SurfaceHolder holder)
	{
		// The open is delayed by 500 ms after the surface appears.
		openCameraTask = new Runnable()
		{
			@Override public void run()
			{
				initCamera(holder);
				onSurfaceChanged(holder);
			}
		};
		surfaceView.postDelayed(openCameraTask, 500);
	}


	/**
	 * 初始化摄像头
	 */
	private void initCamera(SurfaceHolder holder)
	{
		// Skipped entirely while a camera is already open, so repeated surface callbacks do not
		// reopen it.
		if(!isCameraOpen){
			camareCount = Camera.getNumberOfCameras();
			// With a single camera the switch icon is hidden and the back camera is forced.
			if (camareCount == 1)
			{ // 只有一个摄像头
				change_camera_iv.setVisibility(View.GONE);
				isFrontCamera = false;
			}
			try
			{
				if (isFrontCamera)
				{ // 打开前置摄像头
					camera_id = CameraInfo.CAMERA_FACING_FRONT;
				}
				else
				{
					camera_id = CameraInfo.CAMERA_FACING_BACK;
				}
				// If this throws, the error is only printed, isCameraOpen stays false and
				// onSurfaceChanged returns early.
				mCamera = Camera.open(camera_id);
				isCameraOpen = true;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		// Nothing is configured until the holder has a surface.
		if (mHolder.getSurface() == null)
		{// preview surface does not exist
			return;
		}
		onSurfaceChanged(holder);
	}

	private void onSurfaceChanged(SurfaceHolder holder)
	{
		// Needs both a camera object and the open flag; otherwise the call is a no-op.
		if(mCamera == null || !isCameraOpen){
			return;
		}
		try
		{
			// Preview is stopped before parameters and display are changed, then restarted below.
			mCamera.stopPreview();
			initFromCameraParameters(mCamera);

			try {
				mCamera.setPreviewDisplay(holder);
			} catch (IOException exception) {
				releaseCamera();
				exception.printStackTrace();
			}

			mCamera.startPreview(); // 启动预览
			///////////////对焦监听器/////////////////////
			String fm = mCamera.getParameters().getFocusMode();
			// An autofocus helper is created only for AUTO or MACRO focus modes, and any previous
			// one is stopped first so only one runs.
			if (Camera.Parameters.FOCUS_MODE_AUTO.equals(fm) || Camera.Parameters.FOCUS_MODE_MACRO.equals(fm)) {
				if (autoFocusManager != null) {
					autoFocusManager.stop();
					autoFocusManager = null;
				}
				autoFocusManager = new AutoFocusManager(context, mCamera);
			}
		}
		catch (Exception e)
		{
			// Any failure while configuring shows a dialog: confirming restarts this activity with
			// the same intent, cancelling just closes it.
			e.printStackTrace();
			// 提示用户摄像头不可用
			DialogTitleWithContent.getInstance("提示", "摄像头初始化失败\n点击“确定”重试",
					new DialogTitleWithContent.OnSubmitClickListener()
					{
						@Override
						public void onSubmitClick()
						{
							Intent intent = getIntent();
							startActivity(intent);
							finish();
						}

					}, new DialogTitleWithContent.OnCancleClickListener()
			{

				@Override
				public void onCancleClick()
				{
					finish();
				}
			}).show(getSupportFragmentManager(), "DialogFragmentChat");
		}
	}

	private void YV12RotateNegative90(byte[] dst, byte[] src, int srcWidth, int srcHeight)
	{
		int nWidth = 0, nHeight = 0;
		int wh = 0, uvHeight = 0;
		int uvWidth = 0;
		int i = 0, j = 0;
		int uStart = 0, vStart = 0;
		int k = 0;

		nWidth = srcWidth;
		nHeight = srcHeight;
		wh = nWidth * nHeight;
		uvHeight = nHeight / 2;         // uvHeight = height / 2
		uvWidth = nWidth / 2;           // uvWidth = width / 2

		uStart = wh;
		vStart = uStart + (wh >> 2);

		// left rotation
		//counterclock 90
		// Rotate the Y luma
		for (i = nWidth - 1; i >= 0; i--)
		{
			for (j = nHeight - 1; j >= 0; j--)
			{
				dst[k++] = src[j * srcWidth + i];
			}
		}

		// Rotate the U chroma
		for (i = uvWidth - 1; i >= 0; i--)
		{
			for (j = uvHeight - 1; j >= 0; j--)
			{
				dst[k++] = src[j * srcWidth / 2 + uStart + i];
			}
		}
		// Rotate the V chroma
		for (i = uvWidth - 1; i >= 0; i--)
		{
			for (j = uvHeight - 1; j >= 0; j--)
			{
				dst[k++] = src[vStart + j * srcWidth / 2 + i];
			}
		}
	}

 

	@Override protected void onDestroy() {
		if (isFinishing()) {
		}
		super.onDestroy();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
	}

	/**
	 * 准备录制
	 * @return
	 */
	private boolean prepareVideoRecorder()
	{
		// Preview is stopped before handing over the camera on every device except those whose
		// manufacturer name contains the given string.
		if(Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase(Locale.CHINA).indexOf("xiaomi") == -1){
			mCamera.stopPreview();
		}
		// The camera must be unlocked before MediaRecorder.setCamera can use it;
		// releaseMediaRecorder locks it again.
		mCamera.unlock();
		mMediaRecorder = new MediaRecorder();
		mMediaRecorder.setCamera(mCamera);
		mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

		// Front camera files are always tagged 270; for the back camera a display orientation of
		// 180 becomes 0, and any other value such as 90 is used unchanged.
		int cameraDisplayOrientation = CameraUtil.getCameraDisplayOrientation(this, camera_id);
		if (camera_id == CameraInfo.CAMERA_FACING_FRONT) {
			mMediaRecorder.setOrientationHint(270);
		}else {
			if (cameraDisplayOrientation == 180) cameraDisplayOrientation = 0;
			mMediaRecorder.setOrientationHint(cameraDisplayOrientation);
		}
		// 720P is chosen only when the quality box is checked and the back camera is in use; the
		// front camera with the box checked still gets 480P.
		camcorderProfile = CamcorderProfile.get(high_cb.isChecked() && !isFrontCamera ? CamcorderProfile.QUALITY_720P : CamcorderProfile.QUALITY_480P);
		camcorderProfile.fileFormat = MediaRecorder.OutputFormat.MPEG_4;
		camcorderProfile.audioCodec = MediaRecorder.AudioEncoder.AAC;
		camcorderProfile.videoCodec = MediaRecorder.VideoEncoder.H264;
		//Set video recording resolution
		camcorderProfile.videoFrameWidth = cameraRecordResolutionX;
		camcorderProfile.videoFrameHeight = cameraRecordResolutionY;
		mMediaRecorder.setProfile(camcorderProfile);

		// 设置输出文件的路径
		outputPath = tempLocalRecordPath + getFileName();
		mMediaRecorder.setOutputFile(outputPath);
		mMediaRecorder.setPreviewDisplay(surfaceView.getHolder()
				.getSurface());
		// An IllegalStateException or IOException releases the recorder and returns false so the
		// click handler shows the failure toast.
		try
		{
			mMediaRecorder.prepare();
		}
		catch (IllegalStateException e)
		{
			e.printStackTrace();
			Log.d(TAG, "IllegalStateException preparing MediaRecorder: " + e.getMessage());
			releaseMediaRecorder();
			return false;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			Log.d(TAG, "IOException preparing MediaRecorder: " + e.getMessage());
			releaseMediaRecorder();
			return false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}


	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void initFromCameraParameters(Camera camera)
	{
		// Uses the same 180-to-0 mapping as the recording orientation in prepareVideoRecorder.
		int cameraDisplayOrientation = CameraUtil.getCameraDisplayOrientation(this, camera_id);
		if (cameraDisplayOrientation == 180) cameraDisplayOrientation = 0;
		camera.setDisplayOrientation(cameraDisplayOrientation);
		Camera.Parameters parameters = camera.getParameters();
		// Preview size and record size are chosen separately; only the preview size goes into the
		// parameters, the record size is kept for the recorder.
		Point cameraResolution = CameraUtil.findBestPreviewResolution(this, parameters);
		int cameraResolutionX = cameraResolution.x;
		int cameraResolutionY = cameraResolution.y;
		parameters.setPreviewSize(cameraResolutionX, cameraResolutionY);

		Point landscapeBestVideoSizeResolution = CameraUtil.findLandscapeBestVideoSizeResolution(this, parameters);
		cameraRecordResolutionX = landscapeBestVideoSizeResolution.x;
		cameraRecordResolutionY = landscapeBestVideoSizeResolution.y;

		// Applied through mCamera, which is the same object every caller passes in.
		mCamera.setParameters(parameters);
	}

	/**
	 * 视频默认文件名：用户名 + yyyyMMddHHmmss + .mp4
	 *
	 * @return
	 */
	public String getFileName() {
		// The name is the user's name followed by a 14-digit yyyyMMddHHmmss timestamp and ".mp4".
		String userNameById = DBHelper.getInstance().getProvider(IUserProvider.class).getUserNameById(XmppManager.getInstance()
				.getUserId());// 从数据库获取用户名
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
		fileName = userNameById + dateFormat.format(new Date()) + ".mp4";
		return fileName;
	}

	/**
	 * 保存到本地 ContentProvider
	 * @param file
	 */
	private void savetoDb(File file) {
		ContentResolver localContentResolver = this.getContentResolver();
		// One millisecond timestamp is used for the taken, modified and added columns.
		ContentValues localContentValues = getVideoContentValues(this, file, System.currentTimeMillis());
		localContentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				localContentValues);
	}

	/**
	 * 保存 fiel结构 Content Values
	 * @param paramContext
	 * @param paramFile
	 * @param paramLong
	 * @return
	 */
	private ContentValues getVideoContentValues(Context paramContext, File paramFile, long paramLong)
	{
		ContentValues localContentValues = new ContentValues();
		localContentValues.put(MediaStore.Video.Media.TITLE, paramFile.getName());
		localContentValues.put(MediaStore.Video.Media.DISPLAY_NAME, paramFile.getName());
		localContentValues.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
		localContentValues.put(MediaStore.Video.Media.DATE_TAKEN, Long.valueOf(paramLong));
		localContentValues.put(MediaStore.Video.Media.DATE_MODIFIED, Long.valueOf(paramLong));
		localContentValues.put(MediaStore.Video.Media.DATE_ADDED, Long.valueOf(paramLong));
		localContentValues.put(MediaStore.Video.Media.DATA, paramFile.getAbsolutePath());
		localContentValues.put(MediaStore.Video.Media.SIZE, Long.valueOf(paramFile.length()));
		return localContentValues;
	}

	/**
	 * 释放MediaRecorder资源
	 */
	private void releaseMediaRecorder()
	{
		try
		{
			// After release the camera is locked back to this activity; any exception here is only
			// printed.
			if (mMediaRecorder != null)
			{
				mMediaRecorder.reset(); // 清除recorder配置
				mMediaRecorder.release(); // 释放recorder对象
				mMediaRecorder = null;
				mCamera.lock(); // 从recorder取回camera对象
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 释放camera资源
	 */
	private void releaseCamera()
	{
		try
		{
			// The autofocus helper is stopped before the camera it uses is released.
			if (autoFocusManager != null) {
				autoFocusManager.stop();
				autoFocusManager = null;
			}
			if (mCamera != null)
			{
				// Cleared so the next initCamera opens a camera again.
				isCameraOpen = false;
				mCamera.setPreviewCallback(null);
				mCamera.stopPreview();
				mCamera.release(); // 释放camera对象
				mCamera = null;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void setBackesult(){
		// The result carries path, name, length in milliseconds and origin 1; before any recording
		// both times are 0, so the length is 0.
		Log.i(TAG, "this.endTime: " + endTime);
		Log.i(TAG, "this.startTime: " + startTime);
		Log.i(TAG, "VIDEO_TIME_LENGTH: " + (endTime - startTime));
		Intent localIntent = new Intent();
		localIntent.putExtra(PARAM_VIDEO_PATH, outputPath);
		localIntent.putExtra(PARAM_VIDEO_NAME, fileName);
		localIntent.putExtra(PARAM_VIDEO_TIME_LENGTH,endTime - startTime);
		localIntent.putExtra(PARAM_ORIGN, 1);
		setResult(RESULT_OK, localIntent);
	}

	@Override
	protected void onPause() {
		// Cancels a pending open, frees recorder and camera, resets the stop state, and re-runs
		// initEvent so the record button detached during recording works again.
		if (surfaceView != null) {
			surfaceView.removeCallbacks(openCameraTask);
		}
		releaseMediaRecorder(); // 如果之前录制过，释放
		releaseCamera(); // 释放相机
		isRecording = false;
		timeTipObj.stop();
		if (video_btn != null) {
			video_btn.setBackgroundResource(R.drawable.video_recorder_start_btn);
			initEvent();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The camera open that onPause called off is posted again while the surface stays.
		if (openCameraTask != null && mHolder.getSurface().isValid()) {
			surfaceView.postDelayed(openCameraTask, 500);
		}
	}


	@Override
	public void onBackPressed() {
		// As with the header back button, a result is set only when not recording.
		if (!isRecording) {
			setBackesult();
		}
		super.onBackPressed();
		overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
	}

	/**
	 * The request is asynchronous; if it answers after recording has started, that recording keeps
	 * the length it already started with.
	 */
	private void loadRecordVideoSetting(){
		HashMap<String, String> params = new HashMap<String, String>();
		NetManager nm = new NetManager(context);
		nm.get(TAG1, url, params, new StringCallback()
		{
			@Override public void onSuccess(Response<String> response)
			{
				NetManager.JSONResult res = new NetManager.JSONResult(response.body());
				JSONObject jo = res.getJSONObject();
				if(jo != null){
					// Read as whole seconds and used for the next countdown.
					maxsecond = jo.getIntValue("maxsecond");
				}
			}
		});
	}
}
