/*
 * Shows a plain AlertDialog built around a single text field and hands the typed text to a
 * listener when OK is pressed. show() builds the view through the inner IBuilder and keeps its
 * EditText in num_et. It also registers this object as the positive-button, show and dismiss
 * listener. The show and dismiss callbacks open or close the soft keyboard on that field after a
 * 200 ms delay.
 */
package com.cms.base.widget.dialogfragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.cms.activity.R;
import com.cms.common.Util;

public class DialogReplyNumJump implements DialogInterface.OnClickListener,
							DialogInterface.OnDismissListener, DialogInterface.OnShowListener{
	
	/**
	 * Set only by show(), so onClick and the dismiss and show callbacks rely on show() having run
	 * first.
	 */
	private EditText num_et = null;
	
	private Context context;
	
	private OnDialogButtonClickListener onDialogButtonClickListener;
	
	public DialogReplyNumJump(Context context){
		this.context = context;
	}

	public DialogReplyNumJump(Context context,
			OnDialogButtonClickListener onDialogButtonClickListener) {
		this.context = context;
		this.onDialogButtonClickListener = onDialogButtonClickListener;
	}
	
	/**
	 * 弹出对话框
	 * 
	 */
	public void show() {
		// IBuilder inflates its layout when it is constructed, so the field returned here is the
		// one inside the view that build() hands to setView.
		IBuilder ibuilder = new IBuilder();
		num_et = ibuilder.getEditText();
		AlertDialog.Builder builder = ibuilder.build();
		builder.setPositiveButton(R.string.button_ok, this);
		builder.setNegativeButton(R.string.button_cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						InputMethodManager imm = (InputMethodManager) context
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						// Cancel hides the keyboard at once, and onDismiss hides it again 200 ms
						// later.
						imm.hideSoftInputFromWindow(num_et.getWindowToken(), 0);
					}
				});
		
		AlertDialog adlg = builder.create();
		adlg.setOnDismissListener(this);
		adlg.setOnShowListener(this);
		adlg.show();
	}

	/**
	 * 构造对话框
	 * 
	 */
	public class IBuilder {
		/**
		 * These initializers run at construction and read the outer class's context, so that
		 * context must already be set.
		 */
		private View dialogView = LayoutInflater.from(context).inflate(R.layout.fragment_reply_jump_dialog, null);
		private EditText num_et = (EditText)dialogView.findViewById(R.id.num_et);
		
		public AlertDialog.Builder build() {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setView(dialogView);
			return builder;
		}

		public EditText getEditText() {
			return num_et;
		}

	}

	
	public interface OnDialogButtonClickListener {
		/**
		 * @param edt
		 *            对话框上的EditText
		 * @param edtText
		 *            对话框上的EditText的文本值
		 */
		void onPositiveButtonClicked(EditText edt, String edtText);
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		if (num_et != null) {
			// The hide call is posted to the field with a 200 ms delay instead of being made
			// immediately.
			num_et.postDelayed(new Runnable() {
				@Override
				public void run() {
					Util.hideSoftInputWindow(context, num_et);
				}
			}, 200);
		}
	}

	@Override
	public void onShow(DialogInterface dialog) {
		if (num_et != null) {
			num_et.postDelayed(new Runnable() {
				@Override
				public void run() {
					Util.showSoftInputWindow(context, num_et);
				}
			}, 200);

		}
	}

	/**
	 * Only the OK button reaches this method, because cancel has its own listener. The text is
	 * passed as typed, possibly empty, and is not parsed.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (onDialogButtonClickListener != null) {
			String num = num_et.getText().toString();
			onDialogButtonClickListener.onPositiveButtonClicked(num_et,num);
		}
	}
}
