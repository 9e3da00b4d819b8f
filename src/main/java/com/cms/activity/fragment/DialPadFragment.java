/*
 * Shows a phone keypad in a dialog. Digit, star and hash keys insert their label at the cursor,
 * and delete removes the character before the cursor. The dial button starts a call to the typed
 * text, and the dial-button row is shown only while the field is not empty. A tap on the root view
 * closes the dialog.
 */
package com.cms.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cms.activity.R;

public class DialPadFragment extends DialogFragment  {

	private EditText etPhoneNumber;
	private View btnDialOut;
	private View btnDelete;
	private View llDialButton;

	public static DialPadFragment getInstance(){
		DialPadFragment fragment = new DialPadFragment();
		return fragment;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only taps that reach the root view itself close the dialog; taps on keys are handled by
		// their own listeners.
		View view = View.inflate(inflater.getContext(), R.layout.view_contacts_dial_pad, null);
		view.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				DialPadFragment.this.dismiss();
			}
		});
		initView(view);
		return view;
	}
	
	private void initView(View view) {
		OnNumberClickListener listener = new OnNumberClickListener();
		etPhoneNumber = (EditText)view.findViewById(R.id.et_phone_number);
		btnDelete = view.findViewById(R.id.btn_dial_pad_delete);
		btnDelete.setOnClickListener(listener);
		btnDialOut = view.findViewById(R.id.btn_dial_pad_out);
		btnDialOut.setOnClickListener(listener);
		
		llDialButton = view.findViewById(R.id.ll_dial_button);
		// Hidden at first, because the number field starts empty.
		llDialButton.setVisibility(View.GONE);
		
		view.findViewById(R.id.tv_dial_pad_hashtag).setOnClickListener(listener);
		view.findViewById(R.id.tv_dial_pad_star).setOnClickListener(listener);
		view.findViewById(R.id.tv_dial_pad_eight).setOnClickListener(listener);
		view.findViewById(R.id.tv_dial_pad_five).setOnClickListener(listener);
		view.findViewById(R.id.tv_dial_pad_four).setOnClickListener(listener);
		view.findViewById(R.id.tv_dial_pad_nine).setOnClickListener(listener);
		view.findViewById(R.id.tv_dial_pad_one).setOnClickListener(listener);
		view.findViewById(R.id.tv_dial_pad_seven).setOnClickListener(listener);
		view.findViewById(R.id.tv_dial_pad_six).setOnClickListener(listener);
		view.findViewById(R.id.tv_dial_pad_three).setOnClickListener(listener);
		view.findViewById(R.id.tv_dial_pad_two).setOnClickListener(listener);
		view.findViewById(R.id.tv_dial_pad_zero).setOnClickListener(listener);
	}

	/**
	 * A single listener serves every key and tells them apart by which view was clicked.
	 */
	private class OnNumberClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			int start = etPhoneNumber.getSelectionStart();
			Editable edt = etPhoneNumber.getText();
			
			if(v == btnDialOut){
				// ACTION_CALL places the call directly and needs the CALL_PHONE permission;
				// without it startActivity throws SecurityException.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", edt.toString(), null));   
				v.getContext().startActivity(intent); 
			}else{
				if(v == btnDelete){
					// Nothing is deleted when the field is empty or the cursor is at 0. For
					// example, "123" with the cursor at 3 becomes "12" with the cursor at 2.
					if(edt.length() > 0 && start > 0){
						edt.delete(start-1, start);
						etPhoneNumber.setText(edt);
						etPhoneNumber.setSelection(start-1);
					}
				}else{
					// The cursor moves forward by one, which matches one-character key labels.
					edt.insert(start, ((TextView)v).getText());
					etPhoneNumber.setText(edt);
					etPhoneNumber.setSelection(start+1);
				}
				// Rechecked after each insert or delete, so the dial row hides again when the last
				// character is removed.
				if(edt.length() > 0){
					llDialButton.setVisibility(View.VISIBLE);
				}else{
					llDialButton.setVisibility(View.GONE);
				}
			}
			
			
		}
		
	}

}
