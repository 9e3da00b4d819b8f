/*
 * Fills user-profile widgets from a gender code and an avatar path, and shows a one-time guide
 * image beside a given view. Gender 1 and 2 select male and female drawables; any other value
 * falls back to a neutral avatar and no gender icon. Avatars with an empty path or one of three
 * known default paths use the local drawable, while others load through the shared ImageLoader
 * with that drawable as fallback. The guide reads and then clears a first-run preference, so it
 * appears only once.
 */
package com.cms.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcherFectory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Calendar;

public class UserIvSet {
	private String defaultRemoteAvatar = "/images/avatar/0.png";
	private String defaultRemoteAvatar1 = "/images/avatar/1.png";
	private String defaultRemoteAvatar2 = "/images/avatar/2.png";
	private Context mContext;
	protected ImageLoader imageLoader;
	private String httpBase;
	
	public UserIvSet(Context c) {
		mContext = c;
		imageLoader = ImageLoader.getInstance();
		httpBase = ImageFetcherFectory.HTTP_BASE;
	}
	
	
	
	
	/**
	 * The icon goes to the right of the text; setCompoundDrawables uses the drawable's own bounds,
	 * so they are set to its minimum size first. Any gender other than 1 or 2 gives id 0 and
	 * removes all compound drawables.
	 */
	public void setUserSexIv(TextView tv,int userGender,String showTxt){
		tv.setText(showTxt);
		int sexImgResId = getSexResId(userGender);
		if (sexImgResId!=0) {
			Drawable drawable = mContext.getResources().getDrawable(sexImgResId);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			tv.setCompoundDrawablePadding(10);
			tv.setCompoundDrawables(null, null, drawable, null);
		}else {
			tv.setCompoundDrawables(null, null, null, null);
		}
	}
	
	/**
	 * 判断图片的路径，并且展示
	 */
	public void setUserAvatarIv(ImageView iv,int userGender, String userAvatar){
		int defaultAvatarResId = getDefaultAvatarResId(userGender);
		// These three remote paths are treated as no avatar, so they never cause a network
		// request.
		if(Util.isNullOrEmpty(userAvatar) || defaultRemoteAvatar.equals(userAvatar) || defaultRemoteAvatar1.equals(userAvatar) || defaultRemoteAvatar2.equals(userAvatar)){
			iv.setImageResource(defaultAvatarResId);
		}else{
			DisplayImageOptions defaultOpetions =  new DisplayImageOptions.Builder()
			.showImageForEmptyUri(defaultAvatarResId)	//当uri为空时显示的图片地址
			.showImageOnFail(defaultAvatarResId)	//	当加载失败时显示的图片地址
			.cacheInMemory(true)	//	开启内存缓存
			.cacheOnDisk(true)		//开启磁盘缓存
			.considerExifParams(true)
			.build();
			
			// The current time in milliseconds is added as a query parameter, giving a different
			// URL on every call; the path also gets the .130.png suffix, so /a/b becomes HTTP_BASE
			// + /a/b.130.png?temp= followed by the millis.
			Calendar cal=Calendar.getInstance();
	    	String temp = cal.getTimeInMillis()+ "";
	    	
			imageLoader.displayImage(ImageFetcherFectory.HTTP_BASE + userAvatar+".130.png"+"?temp="+temp, iv,defaultOpetions);
		}
	}
	/**
	 * Same gender mapping as getDefaultAvatarResId, but returns the loaded Drawable.
	 */
	private Drawable getDefaultAvatar(int userGender){
		Drawable defaultAvatar = null;
		if (userGender==2) {
			defaultAvatar = mContext.getResources().getDrawable(R.drawable.sex_woman_default) ;
		}else if (userGender==1) {
			defaultAvatar = mContext.getResources().getDrawable(R.drawable.sex_man_default);
		}else {
			defaultAvatar = mContext.getResources().getDrawable(R.drawable.sex_null);
		}
		return defaultAvatar;
	}
	private int getDefaultAvatarResId(int userGender){
		int headResid = 0;
		if (userGender==2) {
			headResid = R.drawable.sex_woman_default ;
		}else if (userGender==1) {
			headResid = R.drawable.sex_man_default;
		}else {
			headResid = R.drawable.sex_null;
		}
		return headResid;
	}
	private int getSexResId(int userGender){
		int sexResid = 0;
		if (userGender==2) {//female
			sexResid = R.drawable.sex_nv ;
		}else if (userGender == 1) {//male
			sexResid = R.drawable.sex_nan;
		}else {
			sexResid = 0;
		}
		return sexResid;
	}
	
	public void showHeadGuide(final View v,final AbsoluteLayout rootView,final LinearLayout guideContainer){
		SharedPreferencesUtils sharedPreferencesUtils = SharedPreferencesUtils.getInstance(mContext);
		// Defaults to true and is written false as soon as the guide is shown, before the user
		// dismisses it.
		boolean toShow = sharedPreferencesUtils.getParam("FIRST_RUNNING_SEEPERSONINFO", true);
		if(toShow){
			guideContainer.setVisibility(View.VISIBLE);
			final ImageView headGuide = new ImageView(mContext);
			headGuide.setImageResource(R.drawable.operationguide_seepersoninfo);
			
			// The final position needs the guide's measured size, so it is first laid out off
			// screen where it can be measured unseen.
			headGuide.setLayoutParams(new AbsoluteLayout.LayoutParams(
                    AbsoluteLayout.LayoutParams.WRAP_CONTENT,
                    AbsoluteLayout.LayoutParams.WRAP_CONTENT, // 自适应的横竖两个宽高
                    -1000, -1000));// 在屏幕外面
			rootView.addView(headGuide);

            ViewTreeObserver vto2 = headGuide.getViewTreeObserver();
            vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                 public void onGlobalLayout() {
                     // Removed at once because the reposition below triggers another layout, which
                     // would otherwise call this listener again.
                     headGuide.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                     int[] location = new int[2];
         			v.getLocationOnScreen(location);// 获得当前view的坐标
         			int vHeight = headGuide.getHeight();// 获得当前引导图片的宽高
         			int vWidth = headGuide.getWidth();
         			Rect frame = new Rect();
         			((Activity) mContext).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
         			int statusBarHeight = frame.top;//获得状态栏的高
         			int h = (int)mContext.getResources().getDimension(R.dimen.space_4_1);
         			// The guide is placed h pixels up and left of the anchor; the status bar
         			// height is subtracted because getLocationOnScreen counts from the top of the
         			// screen. An anchor at (200, 400), status bar 50 and h 10 give (190, 340).
         			headGuide.setLayoutParams(new AbsoluteLayout.LayoutParams(vWidth,
         					vHeight, location[0] - h
         	                        , location[1] - statusBarHeight - h)
         			);
                 }
            });
			// Tapping the overlay hides it, removes the guide image from rootView and broadcasts
			// mos.action.close.headguide for any registered receiver.
			guideContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					arg0.setVisibility(View.GONE);
					guideContainer.setVisibility(View.GONE);
					rootView.removeView(headGuide);
					Intent intent = new Intent();
			        intent.setAction("mos.action.close.headguide");
			        mContext.sendBroadcast(intent);
				}
			});
			sharedPreferencesUtils.saveParam("FIRST_RUNNING_SEEPERSONINFO", false);
		}else{
			guideContainer.setVisibility(View.GONE);
		}
	}
	
}
