/*
 * Shows a tip dialog holding a remote image, a close icon and an optional link that opens a web
 * address in an external viewer. getInstance stores the image path and link address in fields.
 * onCreateView loads the image through the shared image loader and hides the link when no address
 * was given. An isShowing flag, raised when the view is created and cleared on dismissal, lets
 * callers check whether the tip is on screen.
 */
package com.cms.base.widget.dialogfragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.utils.UniversalImageLoader;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcherFectory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class DialogTempTipInfo extends DialogFragment implements
		View.OnClickListener {

	protected ImageLoader imageLoader;
	protected DisplayImageOptions options;
	private SharedPreferencesUtils sharedPrefsUtils;

	/**
	 * picurl is appended to the image base address; url is the target of the detail link.
	 */
	String picurl;
	String url;

	/**
	 * Set in onViewCreated and cleared in onDismiss; isShowing() returns this flag.
	 */
	private boolean isShowing;

	public static DialogTempTipInfo getInstance(String picurl , String url) {
		DialogTempTipInfo dialog = new DialogTempTipInfo();
		dialog.picurl = picurl;
		dialog.url = url;
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setCancelable(true);
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CustomDialog);
		sharedPrefsUtils = SharedPreferencesUtils.getInstance(getActivity());
		
		imageLoader = ImageLoader.getInstance();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View dialogView = inflater.inflate(R.layout.view_dialog_tip_info,
				null);

		ImageView pic_iv = (ImageView) dialogView.findViewById(R.id.pic_iv);

		ImageView close_iv = (ImageView) dialogView.findViewById(R.id.close_iv);
		TextView look_detail_tv = (TextView) dialogView.findViewById(R.id.look_detail_tv);
		
		// Without an address the link is hidden, so the ACTION_VIEW branch is never reached with
		// an empty url.
		if (Util.isNullOrEmpty(url)) {
			look_detail_tv.setVisibility(View.GONE);
		}
		
        // Caches the image in memory and on disk and ignores EXIF orientation.
        options = new DisplayImageOptions.Builder() 
	        .cacheInMemory(true) 
	        .cacheOnDisk(true) 
	        .considerExifParams(false) 
	        .build(); 
	    // The loader is initialised here, before the displayImage call below uses it.
	    UniversalImageLoader.init(getActivity());
	    
	    
	    String httpBase = ImageFetcherFectory.getImageHttpBase(getActivity());
		// The full address is the base, then picurl, then a fixed query suffix.
		imageLoader.displayImage(httpBase + picurl+"?v=0012003", pic_iv, options);
		
		close_iv.setOnClickListener(this);
		look_detail_tv.setOnClickListener(this);
		
		return dialogView;

	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		isShowing = true;
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		isShowing = false;
		super.onDismiss(dialog);
	}
	
	public boolean isShowing() {
		return isShowing;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.close_iv:
			// Closes even if the host's state has already been saved, where a plain dismiss()
			// would throw.
			dismissAllowingStateLoss();
			break;
			
		case R.id.look_detail_tv:
			// A bad address or no app able to open it lands in the catch; the error is printed and
			// the dialog stays open.
			try{
				Uri uri =  Uri.parse(url); 
				 Intent i = new Intent(Intent.ACTION_VIEW, uri); 
				 startActivity(i); 
			}catch(Exception e){
				e.printStackTrace();
			}
			break;
			
		default:
			break;
		}
	}

	public interface OnSubmitClickListener {
		public void onSubmitClick();
	}

	public interface OnCancleClickListener {
		public void onCancleClick();
	}
	
	public interface OnDialogDismissListener {
		public void onDismiss();
	}

}
