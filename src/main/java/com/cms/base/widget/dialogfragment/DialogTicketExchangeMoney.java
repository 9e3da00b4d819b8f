/*
 * Shows a ticket exchange result: the ticket value, and the money amount followed by the yuan
 * sign. getInstance stores the values and the show-detail flag in fields. The close icon
 * dismisses; when the flag is set, a check icon opens the ticket list screen and then dismisses.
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

/**
 * 提示金额
 */
public class DialogTicketExchangeMoney extends DialogFragment implements View.OnClickListener {

	private String ticketValue;
	private String moneyValue;
	private boolean isShowDetail;

	public static DialogTicketExchangeMoney getInstance(String ticketValue,
			String moneyValue,boolean show) {
		DialogTicketExchangeMoney dialog = new DialogTicketExchangeMoney();
		dialog.ticketValue = ticketValue;
		dialog.moneyValue = moneyValue;
		dialog.isShowDetail = show;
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
		View dialogView = inflater.inflate(
				R.layout.view_dialog_ticket_exchange_money, null);

		ImageView ivClose = (ImageView) dialogView.findViewById(R.id.ivClose);
		ImageView ivCheck = (ImageView) dialogView.findViewById(R.id.ivCheck);
		TextView tvValue = (TextView) dialogView.findViewById(R.id.tvValue);
		TextView tvMoney = (TextView) dialogView.findViewById(R.id.tvMoney);
		
		// Appends to the text already in the layout; with moneyValue "50" the view ends with
		// "50元".
		tvMoney.append(moneyValue);
		tvMoney.append("元");
		tvValue.setText(ticketValue);
	

		ivClose.setOnClickListener(this);
		
		// When the flag is false the check icon is hidden and never gets a listener, so its click
		// case cannot fire.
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
		
		case R.id.ivCheck://查看明细
			// The list screen starts first and the dialog closes afterwards.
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
