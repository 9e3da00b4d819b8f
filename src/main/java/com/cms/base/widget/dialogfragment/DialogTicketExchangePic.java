/*
 * Shows a ticket exchange result with its value text and a picture loaded through the app's
 * ImageFetcher. getInstance stores the picture path, value text and show-detail flag in fields.
 * The picture is requested at 100 by 100 with a default drawable, the close icon dismisses, and
 * the optional check icon opens the ticket list screen before dismissing.
 */
package com.cms.base.widget.dialogfragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.activity.MyTicketListActivity;
import com.cms.activity.R;
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcherFectory;

public class DialogTicketExchangePic extends DialogFragment implements
		View.OnClickListener {

	private String picPath;
	private String ticketValue;
	private boolean isShowDetail;
	/**
	 * Used as both requested width and height of the picture.
	 */
	private int PICWIDTH = 100;

	public static DialogTicketExchangePic getInstance(String ticketValue,
			String picPath,boolean isShowDetail) {
		DialogTicketExchangePic dialog = new DialogTicketExchangePic();
		dialog.picPath = picPath;
		dialog.ticketValue = ticketValue;
		dialog.isShowDetail = isShowDetail;
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setCancelable(true);
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.TicketDialog);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View dialogView = inflater.inflate(R.layout.view_dialog_ticket_exchange_pic,
				null);

		ImageView ivClose = (ImageView) dialogView.findViewById(R.id.ivClose);
		ImageView ivCheck = (ImageView) dialogView.findViewById(R.id.ivCheck);
		ImageView ivPic = (ImageView) dialogView.findViewById(R.id.ivPic);
		TextView tvValue = (TextView) dialogView.findViewById(R.id.tvValue);
		
		tvValue.setText(ticketValue);
		
		// Request for a 100 by 100 picture at picPath against the fixed HTTP base constant.
		ImageFetcher.ImageFetcherParam data = new ImageFetcher.ImageFetcherParam(PICWIDTH,PICWIDTH, picPath, ImageFetcherFectory.HTTP_BASE, false);
		// Drawable passed to the fetcher together with the request.
		Drawable defaultImageDrawable = getActivity().getResources().getDrawable(R.drawable.common_defalt_bg);
		ImageFetcher imageFetcher = ImageFetcherFectory.getHttpImageFetcher(getActivity());
		imageFetcher.loadImage(data, ivPic, defaultImageDrawable);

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
			// Opens the ticket list and then closes the dialog.
			Intent intent = new Intent(getActivity(), MyTicketListActivity.class);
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
