/*
 * Shows a two-button dialog built from a caller-supplied layout, with a text input whose current
 * text is handed to the positive listener. Title, message and both listeners are set through
 * setters that return the dialog so calls can be chained. The title and message are only read in
 * onCreate, so they must be set before the dialog is first shown. Either click calls its listener
 * if one is set, then dismisses the dialog.
 */
package com.cms.base.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cms.activity.R;

public class DefaultChatErrorDialog extends Dialog {

	private TextView okBtn;//确定按钮
	private TextView cancleBtn;//取消按钮
	private TextView title;//标题
	private TextView message;//内容
	private EditText add_content_et;
	private String titleStr = null;
	private String messageStr = null;
	
	OnPositiveButtonClickListener onPositiveButtonClickListener;
	OnNegativeButtonClickListener onNegativeButtonClickListener;

	private Context context;// 上下文
	private int layoutRes;//布局ID
	
	public DefaultChatErrorDialog(Context context) {
		super(context);
		this.context = context;
	}
	
	public DefaultChatErrorDialog(Context context, int resLayout) {
		super(context);
		this.context = context;
		this.layoutRes = resLayout;
	}
	
	public DefaultChatErrorDialog(Context context, int theme,int resLayout) {
		super(context, theme);
		this.context = context;
		this.layoutRes = resLayout;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must contain views with ids ok, cancle, change, restart and add_content_et.
		// initView and initEvent use them without null checks.
		setContentView(layoutRes);
		initView();
		initEvent();
	}
	
	private void initView() {
		// 确定按钮
		okBtn = (TextView) this.findViewById(R.id.ok);
		// 取消按钮
		cancleBtn = (TextView) this.findViewById(R.id.cancle);
		// 标题
		title = (TextView) this.findViewById(R.id.change);
		// 内容
		message = (TextView) this.findViewById(R.id.restart);
		add_content_et=(EditText)this.findViewById(R.id.add_content_et);
		// Null and "" both blank the title view, which replaces any placeholder text the layout
		// declares.
		if (null == titleStr || titleStr.equals("")) {
			title.setText("");
		} else {
			title.setText(titleStr);
		}
		
		if (null == messageStr || messageStr.equals("")) {
			message.setText("");
		} else {
			message.setText(messageStr);
		}

	}
	
	private void initEvent() {
		// 确定按钮事件
		okBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(onPositiveButtonClickListener != null){
					// The text is read at click time, so the listener gets whatever the user has
					// typed, or "" if the field is empty.
					onPositiveButtonClickListener.onClick(add_content_et.getText().toString());
				}
				
				// Dismissal happens after the listener returns, and also when no listener is set.
				dismiss();
			}
			});
		
		// 取消按钮点击事件
		cancleBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(onNegativeButtonClickListener != null){
					onNegativeButtonClickListener.onClick();
				}
				dismiss();
			}
		});
	
	}
	
	/**
	 * 设置标题内容
	 * @param title
	 */
	public DefaultChatErrorDialog setTitle(String title) {
		// This overloads Dialog.setTitle(CharSequence) rather than overriding it, so a String
		// argument selects this version. It only stores the text; the title view is filled in
		// onCreate.
		this.titleStr = title;
		return this;
	}
	
	/**
	 * 设置内容
	 * @param message
	 */
	public DefaultChatErrorDialog setMessage(String message) {
		this.messageStr = message;
		return this;
	}
	
	
	
	
	
	/**
	 * 确定按钮，有接口来实现
	 * @param onPositiveButtonClickListener
	 */
	public DefaultChatErrorDialog setPositiveButton(OnPositiveButtonClickListener onPositiveButtonClickListener){
		this.onPositiveButtonClickListener = onPositiveButtonClickListener;
		return this;
	}
	
	
	/***
	 * 取消按钮，由接口来实现
	 * @param onNegativeButtonClickListener
	 */
	public DefaultChatErrorDialog setNegativeButton(OnNegativeButtonClickListener onNegativeButtonClickListener){
		this.onNegativeButtonClickListener = onNegativeButtonClickListener;
		return this;
	}
	
	
	/**
	 * 确定按钮的接口
	 *
	 */
	public interface OnPositiveButtonClickListener{
		/**
		 * content is the input field's text at the moment the positive button is clicked.
		 */
		void onClick(String content);
	}
	
	/**
	 * 取消按钮的接口
	 *
	 */
	public interface OnNegativeButtonClickListener{
		void onClick();
	}
	
	
	
}
