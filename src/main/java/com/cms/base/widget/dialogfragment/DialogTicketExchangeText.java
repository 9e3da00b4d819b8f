/*
 * Shows a ticket-exchange dialog with a value string and a text message, a close button and an
 * optional button that opens MyTicketListActivity. getInstance stores its inputs in plain fields,
 * not fragment arguments, so an instance the system recreates shows null text and hides the check
 * button. onCreate sets the frameless TicketDialog style before onCreateView fills the views, and
 * onClick dismisses on either button.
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

import com.cms.activity.MyTicketListActivity;
import com.cms.activity.R;

public class DialogTicketExchangeText extends DialogFragment implements View.OnClickListener {
    private String ticketValue;
    private String text;
    private boolean isShowDetail;


    public static DialogTicketExchangeText getInstance(String ticketValue, String text, boolean isShowDetail) {
        DialogTicketExchangeText dialogFragment = new DialogTicketExchangeText();
        dialogFragment.ticketValue = ticketValue;
        dialogFragment.text = text;
        dialogFragment.isShowDetail = isShowDetail;
        return dialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setCancelable(true);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.TicketDialog);

        // super.onCreate runs after setStyle, so the chosen style and theme apply to the dialog
        // built later.
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View dialogView = inflater.inflate(R.layout.view_dialog_ticket_exchange_text, null);
        ImageView ivClose = (ImageView) dialogView.findViewById(R.id.ivClose);
        ImageView ivCheck = (ImageView) dialogView.findViewById(R.id.ivCheck);
        TextView tvValue = (TextView) dialogView.findViewById(R.id.tvValue);
        TextView tvText = (TextView) dialogView.findViewById(R.id.tvText);

        tvText.setText(text);
        tvValue.setText(ticketValue);
        ivClose.setOnClickListener(this);
        // When isShowDetail is false the check button is removed from layout and never wired, so
        // only ivClose can reach onClick.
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
            // The list screen is started first and the dialog is dismissed afterwards.
            case R.id.ivCheck:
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
