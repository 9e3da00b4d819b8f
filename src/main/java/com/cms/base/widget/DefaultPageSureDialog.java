/*
 * Shows a two-button confirm/cancel dialog from a caller-supplied layout, with a title and a
 * message. Setters store the texts and listeners and return the dialog for chaining. onCreate
 * applies them once, so they must be set before the first show. Each button calls its listener if
 * one is set and then dismisses.
 */
package com.cms.base.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cms.activity.R;

/***
 * 封装的dialog 确定按钮
 *
 */
public class DefaultPageSureDialog extends Dialog {

	private TextView okBtn;//确定按钮
	private TextView cancleBtn;//取消按钮
	private TextView title;//标题
	private TextView message;//内容
	private String titleStr = null;
	private String messageStr = null;
	
	OnPositiveButtonClickListener onPositiveButtonClickListener;
	OnNegativeButtonClickListener onNegativeButtonClickListener;

	private Context context;// 上下文
	private int layoutRes;//布局ID
	
	public DefaultPageSureDialog(Context context) {
		super(context);
		this.context = context;
	}
	
	public DefaultPageSureDialog(Context context, int resLayout) {
		super(context);
		this.context = context;
		this.layoutRes = resLayout;
	}
	
	public DefaultPageSureDialog(Context context, int theme,int resLayout) {
		super(context, theme);
		this.context = context;
		this.layoutRes = resLayout;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must provide ok, cancle, change and restart. initView and initEvent
		// dereference each of them without null checks.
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
		// Null and "" are treated alike, and the view is set to blank.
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
				if (onPositiveButtonClickListener != null) {
					onPositiveButtonClickListener.onClick();
				}
				// dismiss runs after the optional listener, so the dialog closes even when nothing
				// is registered.
				dismiss();
			}
			});
		
		// 取消按钮点击事件
		cancleBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (onNegativeButtonClickListener != null) {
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
	public DefaultPageSureDialog setTitle(String title) {
		// This is an overload of Dialog.setTitle(CharSequence) chosen for String arguments. It
		// stores the text without touching the window title.
		this.titleStr = title;
		return this;
	}
	
	/**
	 * 设置内容
	 * @param message
	 */
	public DefaultPageSureDialog setMessage(String message) {
		this.messageStr = message;
		return this;
	}
	
	
	
	
	
	/**
	 * 确定按钮，有接口来实现
	 * @param onPositiveButtonClickListener
	 */
	public DefaultPageSureDialog setPositiveButton(OnPositiveButtonClickListener onPositiveButtonClickListener){
		this.onPositiveButtonClickListener = onPositiveButtonClickListener;
		return this;
	}
	
	
	/***
	 * 取消按钮，由接口来实现
	 * @param onNegativeButtonClickListener
	 */
	public DefaultPageSureDialog setNegativeButton(OnNegativeButtonClickListener onNegativeButtonClickListener){
		this.onNegativeButtonClickListener = onNegativeButtonClickListener;
		return this;
	}
	
	
	/**
	 * 确定按钮的接口
	 *
	 */
	public interface OnPositiveButtonClickListener{
		/**
		 * Takes no arguments, unlike the chat dialog's positive listener, which receives the typed
		 * text.
		 */
		void onClick();
	}
	
	/**
	 * 取消按钮的接口
	 *
	 */
	public interface OnNegativeButtonClickListener{
		void onClick();
	}
	
	
	
}
