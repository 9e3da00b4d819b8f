/*
 * Runs an in-app camera screen that previews on a SurfaceView, takes one JPEG, saves it to a
 * temporary file and hands its path back to the caller as the activity result. Opening is split
 * from configuring: initCamera opens the device and sets isCameraOpen, then onSurfaceChanged sets
 * orientation and sizes and starts the preview, and every caller runs them in that order. mCamera
 * and isCameraOpen are the shared state that releaseCamera clears on pause or when switching
 * cameras. The buttons toggle between a capture state and a review state.
 */
package com.cms.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.attachment.AttLocalPath;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.common.CameraUtil;
import com.cms.xmpp.XmppManager;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;

/**
 * 应用内自定义相机
 * 
 */
@Deprecated
public class TakePictureActivity extends BaseFragmentActivity implements  
		SurfaceHolder.Callback, Camera.PictureCallback{

	private String TAG = "TakePictureActivity";
	private Context context;
	private SurfaceView surfaceView;
	private SurfaceHolder mHolder;
	private Camera mCamera;
	private MyOrientationEventListener orientationListener;
	private int camera_id;
	private ImageView change_camera_iv;
	private int camareCount;
	private TextView takePicture_btn, cancel_btn, upload_btn;
	private int iUserId;
	/**
	 * First part of every generated file name, ahead of the timestamp and user id.
	 */
	private int TAKE_PHOTO_TYPE = 3;
	/**
	 * True only between a successful Camera.open and releaseCamera; onSurfaceChanged does nothing
	 * while it is false.
	 */
	private boolean isCameraOpen;
	/**
	 * Set by getPictureFilePath when a picture is taken and read by setReturnResultOk.
	 */
	private String outputPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.activity_take_picture);
		context = this;
		iUserId = XmppManager.getInstance().getUserId();
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		initView();
	}
	
	/**初始化界面*/
	private void initView() {
		surfaceView = (SurfaceView) findViewById(R.id.video_sv);
		mHolder = surfaceView.getHolder();
		mHolder.addCallback(this);
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		
		change_camera_iv = (ImageView) findViewById(R.id.change_camera);
		change_camera_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the flag here means initCamera opens the other camera even when mCamera
				// was already null and releaseCamera did not reset it.
				isCameraOpen = false;
				isFrontCamera = !isFrontCamera;
				releaseCamera();
				initCamera(surfaceView.getHolder());
				onSurfaceChanged(surfaceView.getHolder());
		}});
		
		takePicture_btn = (TextView) findViewById(R.id.takePicture_btn);
		takePicture_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mCamera != null) {
					// Only the JPEG callback is given, so onPictureTaken receives the compressed
					// bytes; the preview stops after capture until onSurfaceChanged restarts it.
					mCamera.takePicture(null, null, TakePictureActivity.this);
					cancel_btn.setVisibility(View.VISIBLE);
					upload_btn.setVisibility(View.VISIBLE);
					takePicture_btn.setVisibility(View.GONE);
					change_camera_iv.setVisibility(View.GONE);
				}
		}});
		
		cancel_btn = (TextView) findViewById(R.id.cancel_btn);
		upload_btn = (TextView) findViewById(R.id.upload_btn);
		
		cancel_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				takePicture_btn.setVisibility(View.VISIBLE);
				cancel_btn.setVisibility(View.GONE);
				upload_btn.setVisibility(View.GONE);
				
				change_camera_iv.setVisibility(View.VISIBLE);
				// The camera may have been released by onPause, so it is reopened before the
				// preview is restarted.
				if(!isCameraOpen) {
					initCamera(surfaceView.getHolder());
				}
				onSurfaceChanged(surfaceView.getHolder());
		}});
		
		upload_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setReturnResultOk();
				finish();
		}});
	}
	
	private boolean isFrontCamera = true;
	private void initCamera(SurfaceHolder holder) {
		if(!isCameraOpen) {
			camareCount = Camera.getNumberOfCameras();
			// With a single camera the switch button is hidden and the back camera is forced.
			if(camareCount == 1) {
				change_camera_iv.setVisibility(View.GONE);
				isFrontCamera = false;
			}
			
			try {
				// Front maps to camera id 1 and back to id 0; camera_id is also read later by the
				// orientation listener.
				if(isFrontCamera) {
					camera_id = 1;
				}else{
					camera_id = 0;
				}
				mCamera = Camera.open(camera_id);
				isCameraOpen = true;
			}catch (Exception e) {
				e.printStackTrace();
				// On failure mCamera stays null, so the following onSurfaceChanged skips setup.
				Toast.makeText(this, "摄像头打开失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	private void onSurfaceChanged(final SurfaceHolder holder) {
		if (mCamera != null && isCameraOpen) {
			try {
				// The preview is stopped before display orientation and sizes are changed, then
				// started again below.
				mCamera.stopPreview();
				initFromCameraParameters(mCamera);
				try {
					mCamera.setPreviewDisplay(holder);
				} catch (IOException exception) {
					// After this release mCamera is null, so startPreview throws and the outer
					// catch shows the retry dialog.
					releaseCamera();
					exception.printStackTrace();
				}
				mCamera.startPreview();
			}catch (Exception e) {
				DialogTitleWithContent.getInstance("提示", "摄像头初始化失败\n点击“确定”重试", new DialogTitleWithContent.OnSubmitClickListener() {
					
					@Override
					public void onSubmitClick() {
						// Retrying relaunches this activity with the same intent and closes the
						// current one.
						Intent intent = getIntent();
						startActivity(intent);
						overridePendingTransition(R.anim.push_bottom_in,R.anim.push_buttom_out);
						finish();
					}
				}, new DialogTitleWithContent.OnCancleClickListener() {
					
					@Override
					public void onCancleClick() { finish(); }
				}).show(getSupportFragmentManager(), "DialogFragmentChat");
			}
		}
	}
	
	/**
	 * 返回拍摄的图片路径
	 */
	public void setReturnResultOk() {
		HashMap<String, String> m = new HashMap<String, String>();
		// The path is both key and value under FileListActivity.SELECTED_RESULT; with no picture
		// taken it is null.
		m.put(outputPath, outputPath);
		Intent i =new Intent();
		i.putExtra(FileListActivity.SELECTED_RESULT, m);
		setResult(RESULT_OK, i);
		finish();
		overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
	}
	
	
	private void releaseCamera() {
		// The listener is disabled first so it cannot call setParameters on a released camera.
		if (orientationListener != null)
			orientationListener.disable();
		try {
			if (mCamera != null) {
				mCamera.setPreviewCallback(null);
				mCamera.stopPreview();
				mCamera.release();
				mCamera = null;
				isCameraOpen = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private boolean isOnPause;
	@Override
	protected void onPause() {
		// Marks that the camera was released, so the next onResume reopens it.
		isOnPause = true;
		releaseCamera();
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		// The first onResume after onCreate is skipped; surfaceCreated opens the camera in that
		// case.
		if(isOnPause) {
			isOnPause = false;
			if(surfaceView != null) {
				initCamera(surfaceView.getHolder());
				onSurfaceChanged(surfaceView.getHolder());
				// Returns the buttons to the capture state, since any shown photo was lost with
				// the released camera.
				cancel_btn.setVisibility(View.GONE);
				upload_btn.setVisibility(View.GONE);
				takePicture_btn.setVisibility(View.VISIBLE);
				change_camera_iv.setVisibility(View.VISIBLE);
			}
		}
		super.onResume();
	}
	
	@Override
	public void surfaceCreated(final SurfaceHolder holder) {
		// Setup is delayed by 500 ms and abandoned if the activity was paused in the meantime.
		surfaceView.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isOnPause) {
					return;
				}
				initCamera(holder);
				onSurfaceChanged(holder);
			}
		}, 500);
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (mHolder.getSurface() == null) { }else{
			onSurfaceChanged(holder);
		}
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) { }

	private String getPictureFilePath() {
		StringBuffer sb = new StringBuffer();
		// The name is the type, the current milliseconds, then the user id; with time 1000 and
		// user 42 it is 3100042.jpg.
		sb.append(TAKE_PHOTO_TYPE).append(new Date().getTime()).append(iUserId).append(".jpg");
		String fileName = sb.toString();
		outputPath = AttLocalPath.tempLocalRecordPath + fileName;
		return outputPath;
	}
	
	/**保存图片*/
	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		String savePath = getPictureFilePath();
		if(mCamera != null) {
			// Writes the bytes only while the activity still holds a camera.
			CameraUtil.saveTakePicture(data, savePath);
		}
	}
	
	/**
	 * 旋转拍摄的图片
	 */
	private class MyOrientationEventListener extends OrientationEventListener {
		/**
		 * The same Parameters object built in initFromCameraParameters, so each setParameters also
		 * reapplies the preview and picture sizes.
		 */
		Camera.Parameters mParameters;
		Camera mCamera;

		public MyOrientationEventListener(Context context, Camera mCamera,
				Camera.Parameters parameters) {
			super(context);
			this.mParameters = parameters;
			this.mCamera = mCamera;
		}

		@Override
		public void onOrientationChanged(int orientation) {
			if (orientation == ORIENTATION_UNKNOWN) {
				return;
			}

			android.hardware.Camera.CameraInfo info=new android.hardware.Camera.CameraInfo();
			Camera.getCameraInfo(camera_id, info);
			// Rounds to the nearest multiple of 90: 50 gives 90, 300 gives 270 and 350 gives 360.
			orientation = (orientation + 45) / 90 * 90;

			int rotation = 0;
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				// Front cameras subtract the device angle; sensor 270 with device 90 gives 180,
				// and device 360 gives the same 270 as device 0.
				rotation = (info.orientation - orientation + 360) % 360;
			} else {
				// Back cameras add it; sensor 90 with device 90 gives 180.
				rotation = (info.orientation + orientation) % 360;
			}

			Log.i("onOrientationChanged", info.facing + "," + orientation + "," + rotation);
			try {
				// setRotation sets the rotation applied to the saved JPEG, not to the preview.
				mParameters.setRotation(rotation);
				mCamera.setParameters(mParameters);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	void initFromCameraParameters(Camera camera) {
		// Display orientation comes from CameraUtil for the current camera_id.
		int orientation = CameraUtil.getCameraDisplayOrientation(this, camera_id);
		camera.setDisplayOrientation(orientation);

		Camera.Parameters parameters = camera.getParameters();

		Point cameraResolution = CameraUtil.findBestPreviewResolution(this, parameters);
		// The chosen sizes reach the camera through the orientation listener's setParameters,
		// which sends this same object.
		parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);

		Point pictureResolution = CameraUtil.findBestPictureResolution(this, parameters);
		parameters.setPictureSize(pictureResolution.x, pictureResolution.y);

		// Any earlier listener is disabled before being replaced, so only one listener updates the
		// camera.
		if (orientationListener != null)
			orientationListener.disable();
		orientationListener = new MyOrientationEventListener(this, camera, parameters);
		orientationListener.enable();
	}
}
