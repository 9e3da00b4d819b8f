/*
 * Chains the results of capture flows into the share screen. The owning Activity forwards
 * onActivityResult here. Only RESULT_OK is handled, and each branch starts the next screen for a
 * result from the context, so the context must be an Activity. A camera photo goes first to
 * SendPictureActivity with the path fixed at construction; that screen's result then opens
 * SeaCircleShareActivity with the path in a one-item list. Picked images (request code 113) and
 * recorded videos go straight to the share screen.
 */
package com.cms.activity.sea;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.cms.activity.SendPictureActivity;
import com.cms.attachment.AttLocalPath;
import com.cms.common.Util;

import java.util.ArrayList;

/**
 * 处理拍照、选图、录制视频后的 onActivityResult，并跳转到分享页面
 */
public class SeaMainOnActivityResult{
	private Context context;
	public static final int intent_take_photo_request_code = 100;
	public static final int intent_photo_request_code = 114;
	/**
	 * Set once in the constructor. Both photo branches read this path instead of the returned
	 * intent, so the camera must write here; getTakePhotoSavePath exposes it for that.
	 */
	private String takePhotoSavePath;

	public SeaMainOnActivityResult(Context context) {
		this.context = context;
		takePhotoSavePath = AttLocalPath.getTakePictureOutPath();
	}
	
	public String getTakePhotoSavePath() {
		return takePhotoSavePath;
	}



	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == intent_take_photo_request_code) {
				Intent intent1 = new Intent();
				intent1.setClass(context, SendPictureActivity.class);
				intent1.putExtra(SendPictureActivity.PARAM_IMG_PATH,
						takePhotoSavePath);
				((Activity)context).startActivityForResult(intent1, intent_photo_request_code);
			} else if (requestCode == intent_photo_request_code) {
				// 拿到本地图片的路径
				ArrayList<String> picLocalPaths = new ArrayList<String>();
				picLocalPaths.add(takePhotoSavePath);
				Intent intent1 = new Intent();
				intent1.setClass(context, SeaCircleShareActivity.class);
				intent1.putExtra(SendPictureActivity.PARAM_IMG_PATH,
						picLocalPaths);
				((Activity)context).startActivityForResult(intent1, intent_photo_request_code);
			} else if (requestCode == 113) {
				// 拿到本地图片的路径
				ArrayList<String> imgs = (ArrayList<String>) intent.getExtras()
						.get("ACTIVITY_RESULT_FILES_FOR_STRING_ARRAY");
				Intent intent1 = new Intent();
				intent1.setClass(context, SeaCircleShareActivity.class);
				intent1.putExtra(SendPictureActivity.PARAM_IMG_PATH, imgs);
				((Activity)context).startActivityForResult(intent1, intent_photo_request_code);
			} else if (requestCode == 200) {// 录制视频
				String path = intent
						.getStringExtra("path");
				Bitmap bitmap = Util
						.createVideoThumbnail(path);
				// The thumbnail is saved to a file so the share screen gets an image path next to
				// the video path.
				String picPath = Util.saveBitmap(bitmap);

				// 拿到本地 视频和缩略图的路径
				ArrayList<String> picLocalPaths = new ArrayList<String>();
				picLocalPaths.add(picPath);
				Intent intent1 = new Intent();
				intent1.setClass(context, SeaCircleShareActivity.class);
				intent1.putExtra("videoPath",
						path);
				intent1.putExtra(SendPictureActivity.PARAM_IMG_PATH,
						picLocalPaths);
				((Activity)context).startActivityForResult(intent1, intent_photo_request_code);
			}
		}
	}
	
}
