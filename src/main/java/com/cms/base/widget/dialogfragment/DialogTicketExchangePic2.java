/*
 * Shows a ticket exchange result with its value text and a title picture loaded through the shared
 * image loader. getInstance stores the picture path, value text and show-detail flag in fields.
 * onCreate prepares display options with a fallback image, and onCreateView builds the full
 * address and starts the load. The close icon dismisses, while the optional check icon opens the
 * newer ticket list screen and then dismisses.
 */
package com.cms.base.widget.dialogfragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.activity.MyTicketListNewActivity;
import com.cms.activity.R;
import com.cms.common.io.ImageFetcherFectory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class DialogTicketExchangePic2 extends DialogFragment implements
		View.OnClickListener {

	private String picPath;
	private String ticketValue;
	private boolean isShowDetail;
	/**
	 * Assigned but not read by any code in this class.
	 */
	private int PICWIDTH = 100;
	protected ImageLoader imageLoader;
	protected DisplayImageOptions options;  


	public static DialogTicketExchangePic2 getInstance(String ticketValue,
			String picPath,boolean isShowDetail) {
		DialogTicketExchangePic2 dialog = new DialogTicketExchangePic2();
		dialog.picPath = picPath;
		dialog.ticketValue = ticketValue;
		dialog.isShowDetail = isShowDetail;
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setCancelable(true);
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.TicketDialog);
		imageLoader = ImageLoader.getInstance(); 
		// The default background shows when the address is empty or the load fails; the image is
		// cached in memory and on disk and EXIF orientation is honoured.
		options = new DisplayImageOptions.Builder()   
			.showImageForEmptyUri(R.drawable.common_defalt_bg)//地址为空时显示的图片      
			.showImageOnFail(R.drawable.common_defalt_bg)    
			.cacheInMemory(true)    
			.cacheOnDisk(true) 
			.considerExifParams(true)    
			.build();    
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View dialogView = inflater.inflate(R.layout.view_dialog_ticket_exchange_pic2,
				null);

		ImageView ivClose = (ImageView) dialogView.findViewById(R.id.ivClose);
		ImageView ivCheck = (ImageView) dialogView.findViewById(R.id.ivCheck);
		ImageView title_dl = (ImageView) dialogView.findViewById(R.id.title_dl);
		TextView tvValue = (TextView) dialogView.findViewById(R.id.tvValue);
		
		tvValue.setText(ticketValue);
		
		String httpBase = ImageFetcherFectory.getImageHttpBase(getActivity());
		// The address is the base, then picPath, then a fixed query suffix.
		imageLoader.displayImage(httpBase + picPath + "?v=0012003", title_dl, options);

		ivClose.setOnClickListener(this);
		
		// When the flag is false the check icon is hidden and gets no listener.
		if (isShowDetail) {		
			ivCheck.setOnClickListener(this);
		}else {
			ivCheck.setVisibility(View.GONE);
		}
		
		return dialogView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivClose:
			dismiss();
			break;
		
		case R.id.ivCheck:
			// Opens MyTicketListNewActivity, not the list screen used by the other ticket dialogs.
			Intent intent = new Intent(getActivity(), MyTicketListNewActivity.class);
			startActivity(intent);
			dismiss();
			break;
		
		default:
			break;
		}
	}
	
	public interface OnSubmitClickListener {
		public void onSubmitClick(String value);
	}

}
