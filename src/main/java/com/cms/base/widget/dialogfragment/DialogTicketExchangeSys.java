/*
 * Shows a ticket-exchange dialog with a value string, an image fetched over HTTP and a close
 * button, plus an optional button that opens MyTicketListActivity. getInstance writes its three
 * inputs straight into fields rather than into fragment arguments. They must therefore be set
 * before the fragment is shown, and an instance the system recreates from the default constructor
 * starts with null strings and isShowDetail false. onCreate fixes style and width before
 * onCreateView builds the view, and onClick handles both image buttons and dismisses in each case.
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
import com.cms.common.Util;
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcherFectory;

public class DialogTicketExchangeSys extends DialogFragment implements View.OnClickListener {
    private String ticketValue;
    private String sysPicpPath;
    /**
     * Starts at 400 and is overwritten in onCreate with the first entry of Util.getWindowSize, so
     * the default holds only until onCreate runs.
     */
    private int PICWIDTH = 400;
    private boolean isShowDetail;


    public static DialogTicketExchangeSys getInstance(String ticketValue, String sysPicpPath, boolean isShowDetail) {
        DialogTicketExchangeSys dialogFragment = new DialogTicketExchangeSys();
        dialogFragment.ticketValue = ticketValue;
        dialogFragment.sysPicpPath = sysPicpPath;
        dialogFragment.isShowDetail = isShowDetail;
        return dialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setCancelable(true);
        // Style and cancelable flag are set before super.onCreate, so they are in place when the
        // dialog is built later.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.TicketDialog);

        int[] wh = Util.getWindowSize(getActivity());
        PICWIDTH = wh[0];
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View dialogView = inflater.inflate(R.layout.view_dialog_ticket_exchange_sys, null);
        ImageView ivClose = (ImageView) dialogView.findViewById(R.id.ivClose);
        ImageView ivCheck = (ImageView) dialogView.findViewById(R.id.ivCheck);
        TextView tvValue = (TextView) dialogView.findViewById(R.id.tvValue);
        ImageView ivSysPic = (ImageView) dialogView.findViewById(R.id.ivSysPic);

        // The fallback drawable's intrinsic width and height become the requested image size in
        // the fetch parameters, and the same drawable is passed to loadImage for ivSysPic.
        Drawable errorDrawable = getActivity().getResources().getDrawable(R.drawable.ticket_exchange_default_bg);
        int width = errorDrawable.getIntrinsicWidth();
        int height = errorDrawable.getIntrinsicHeight();
        ImageFetcher.ImageFetcherParam data = new ImageFetcher.ImageFetcherParam(
                width, height, sysPicpPath, ImageFetcherFectory.HTTP_BASE, false);
        ImageFetcher hi = ImageFetcherFectory.getHttpImageFetcher(getActivity());
        hi.loadImage(data, ivSysPic, errorDrawable);

        tvValue.setText(ticketValue);
        ivClose.setOnClickListener(this);
        // With details off, the check button is GONE, so it takes no layout space and never gets
        // this click listener.
        if (isShowDetail) {
            ivCheck.setOnClickListener(this);
        } else {
            ivCheck.setVisibility(View.GONE);
        }
        return dialogView;
    }

    @Override
    public void onAttach(Activity paramActivity) {

        super.onAttach(paramActivity);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivClose:
                dismiss();
                break;
            case R.id.ivCheck:
                // Starts the ticket list from the host activity, then closes this dialog; ivClose
                // only closes it.
                Intent intent = new Intent(getActivity(), MyTicketListActivity.class);
                startActivity(intent);
                dismiss();
                break;

        }
    }

    public interface OnSubmitClickListener {
        void onSubmitClick(String picUrl);
    }


}
