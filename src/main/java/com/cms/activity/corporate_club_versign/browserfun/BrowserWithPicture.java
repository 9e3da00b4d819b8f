/*
 * Launches pickers from an Activity context: an image manager screen and a file manager screen,
 * each started for result with a slide-in transition, plus a face-choice dialog.
 */
package com.cms.activity.corporate_club_versign.browserfun;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.cms.activity.R;
import com.cms.base.filemanager.FileManagerActivity;
import com.cms.base.imgmanager.ImageManagerActivity;
import com.cms.base.widget.DialogUtils;

public class BrowserWithPicture {

	private Context context;

	/**
	 * The context must be an Activity, because both pickers cast it to Activity to start for
	 * result.
	 */
	public BrowserWithPicture(Context cont) {
		context = cont;
	}
	interface MyListener{
		void refreshActivity(String imgurl);
	}
	/***
	 * 选择图片
	 */
	public void getPicture() {
		// Called before leaving for the image screen; getfile does not call it.
		BrowserUseFun.noNeedLockApp(context);
		Intent i = new Intent(Intent.ACTION_PICK, null);
		// The result comes back to the hosting Activity's onActivityResult with request code 113;
		// getfile uses 112.
		i = new Intent(context, ImageManagerActivity.class);

		((Activity) context).startActivityForResult(i, 113);
		((Activity) context).overridePendingTransition(
				R.anim.in_from_right, R.anim.out_of_left_half);
	}

	/***
	 * 选择文件
	 */
	public void getfile() {
		Intent i = new Intent(context, FileManagerActivity.class);
		((Activity) context).startActivityForResult(i, 112);
		((Activity) context).overridePendingTransition(
				R.anim.in_from_right, R.anim.out_of_left_half);

	}

	public void getface() {
		DialogUtils.showFaceChoiceDialog(context, "请选择表情",
				new DialogUtils.OnDialogListener<String>() {

					@Override
					public void onDialogSubmit(String obj) {

					}

					@Override
					public void onDialogCancel() {

					}

					@Override
					public void onDialogShow(View dialogLayout) {

					}

					@Override
					public void onDialogDismiss(View dialogLayout) {

					}
				});
	}
}
