/*
 * Shows a title, a content text and OK and Cancel buttons, calls whichever listener is set for the
 * pressed button, then closes. The getInstance overloads put the title, content and optional OK
 * label into the arguments, which onCreate reads back, while the listeners are kept in fields.
 * onCreate also gets the SharedPreferencesUtils instance that onDismiss uses to remove two stored
 * keys whenever the dialog goes away.
 */
package com.cms.base.widget.dialogfragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.Util;

/**
 * 首次登录提示修改密码的Dialog
 * 
 */
public class MainFirstModifyPwdDialog extends DialogFragment implements View.OnClickListener {

	public static final String TITLE="title";
	public static final String CONTENT="content";
	public static final String OK_NAME="ok_name";
	public static final String LISTENER_OK="listener_ok";
	public static final String LISTENER_CANCEL="listener_cancel";
	private OnSubmitClickListener onSubmitClickListener;
	private OnCancleClickListener onCancleClickListener;
	private String title;
	private String okName;
	private String defContent;

	public interface OnSubmitClickListener{
		public void onSubmitClick();
	}
	
	public interface OnCancleClickListener{
		public void onCancleClick();
	}
	
	/**
	 * Title and content go into the arguments; the submit listener is kept in a field, and no
	 * cancel listener is set by this overload.
	 */
	public static MainFirstModifyPwdDialog getInstance(String title, String content,
													   OnSubmitClickListener okClickListener) {
		MainFirstModifyPwdDialog dialog = new MainFirstModifyPwdDialog();
		Bundle bundle=new Bundle();
		bundle.putString(TITLE, title);
		bundle.putString(CONTENT, content);
        dialog.onSubmitClickListener = okClickListener;
        dialog.setArguments(bundle);
		return dialog;
	}
	
	public static MainFirstModifyPwdDialog getInstance(String title, String content,
													   OnSubmitClickListener okClickListener,
													   OnCancleClickListener onCancleClickListener) {
		MainFirstModifyPwdDialog dialog = new MainFirstModifyPwdDialog();
		Bundle bundle=new Bundle();
		bundle.putString(TITLE, title);
		bundle.putString(CONTENT, content);
		dialog.onSubmitClickListener=okClickListener;
		dialog.onCancleClickListener=onCancleClickListener;
		dialog.setArguments(bundle);
		return dialog;
	}
	
	public static MainFirstModifyPwdDialog getInstance(String title, String content, String okName,
													   OnSubmitClickListener okClickListener,
													   OnCancleClickListener onCancleClickListener) {
		// Reuses the four-argument overload and adds OK_NAME to the bundle it already attached;
		// onCreate reads it later, and a null okName leaves the layout's own button text.
		MainFirstModifyPwdDialog dialog =getInstance(title, content, okClickListener, onCancleClickListener);
		dialog.getArguments().putString(OK_NAME, okName);
		return dialog;
	}

    private SharedPreferencesUtils sharedPrefsUtils;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setCancelable(true);
		setStyle(STYLE_NO_FRAME, R.style.CustomDialog);
		Bundle bundle=getArguments();
		title=bundle.getString(TITLE);
		defContent=bundle.getString(CONTENT);
		okName=bundle.getString(OK_NAME);

        // Fetched here because onDismiss relies on it.
        sharedPrefsUtils = SharedPreferencesUtils.getInstance(getActivity());
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.view_dialog_fistlogin_editpwd, null);
		TextView textview_title=(TextView)view.findViewById(R.id.title_dl);
		TextView editview_content=(TextView)view.findViewById(R.id.add_content_et);
		final Button cancelBtn=(Button)view.findViewById(R.id.cancelBtn);
		Button okBtn=(Button)view.findViewById(R.id.okBtn);
		if(okName!=null){
			okBtn.setText(okName);
		}
		cancelBtn.setOnClickListener(this);
		okBtn.setOnClickListener(this);
		okBtn.setTag(editview_content);
		textview_title.setText(title);
		if(defContent!=null){
			editview_content.setText(defContent);
		}
		return view;
	}

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs on every dismissal, from either button or from back and outside taps since the
        // dialog is cancelable, and removes both keys each time.
        sharedPrefsUtils.removeParam("DOWNLOAD_APK_DIALOG_ISHOW");
        sharedPrefsUtils.removeParam("DOWNLOAD_APK_DIALOG_TIP_HOW");
        super.onDismiss(dialog);
    }

    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancelBtn:
			// The cancel listener runs before the keyboard is hidden and the dialog closes.
			if(onCancleClickListener!=null){
				onCancleClickListener.onCancleClick();
			}
			Util.hideSoftInputWindow(getActivity(), v);
			// dismissAllowingStateLoss lets the click close the dialog even after the activity has
			// saved its state, where dismiss would throw.
			dismissAllowingStateLoss();
			break;

		case R.id.okBtn:
			if(onSubmitClickListener!=null){
	        	onSubmitClickListener.onSubmitClick();
			}
			dismissAllowingStateLoss();
			break;

		default:
			break;
		}
	}

}
