/*
 * Shows a dialog whose content comes either from an already built root view or from a layout
 * resource. Title, message and the two button listeners are stored by chainable setters and
 * applied in onCreate. Unlike the sibling dialogs, every view lookup is null-tolerant, so a layout
 * may omit the title, message or either button. The title defaults to "提示信息" unless setTitle
 * replaces it.
 */
package com.cms.base.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.cms.activity.R;

/**
 * 圆角对话框
 */
public class DefaultCircleCornerDialog extends Dialog {
	private TextView okBtn;// 确定按钮
	private TextView cancleBtn;// 取消按钮
	private TextView title;// 标题
	private TextView message;// 内容
	/**
	 * This default text is shown when setTitle is never called; setTitle(null) or setTitle("")
	 * blanks the title instead.
	 */
	private String titleStr = "提示信息";
	private String messageStr = null;
	
	OnPositiveButtonClickListener onPositiveButtonClickListener;
	OnNegativeButtonClickListener onNegativeButtonClickListener;

	private Context context;// 上下文
	private int layoutRes;//布局ID
	/**
	 * Only the rootView constructor sets this field. When it is non-null, onCreate uses it and
	 * ignores layoutRes.
	 */
	private View rootView;
	public DefaultCircleCornerDialog(Context context) {
		super(context);
		this.context = context;
	}
	
	public DefaultCircleCornerDialog(Context context, int resLayout) {
		super(context);
		this.context = context;
		this.layoutRes = resLayout;
	}
	
	public DefaultCircleCornerDialog(Context context, int theme,int resLayout) {
		super(context, theme);
		this.context = context;
		this.layoutRes = resLayout;
	}
	
	/** 
	* 使用已创建的根视图作为对话框内容
	* @param context
	* @param theme
	* @param rootView
	*/
	public DefaultCircleCornerDialog(Context context, int theme,View rootView) {
		super(context, theme);
		this.context = context;
		this.rootView = rootView;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A prebuilt view is used as is, so it must carry the ids ok, cancle, change and restart
		// for those parts to be wired.
		if(rootView != null){
			setContentView(rootView);
		}else{
			setContentView(layoutRes);
		}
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
		if (null == titleStr || titleStr.equals("")) {
			// findViewById returns null for ids absent from the content, so each setText is
			// guarded.
			if(title != null){
			title.setText("");
			}
		} else {
			if(title != null){
			title.setText(titleStr);
			}
		}
		
		if (null == messageStr || messageStr.equals("")) {
			if(message != null){
				message.setText("");
			}
		} else {
			if(message != null){
				message.setText(messageStr);
			}
		}

	}
	
	private void initEvent() {
		// 确定按钮事件
		if(okBtn != null){
			// A missing ok view leaves the positive listener uncalled, and the dialog then has no
			// click path to dismiss through this button.
			okBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The listener is optional, and the dialog dismisses either way after it runs.
					if(onPositiveButtonClickListener != null) onPositiveButtonClickListener.onClick();
					dismiss();
				}
				});
		}
		if(cancleBtn !=null){
		// 取消按钮点击事件
		cancleBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(onNegativeButtonClickListener != null) onNegativeButtonClickListener.onClick();
				dismiss();
			}
		});
		}
	}
	
	/**
	 * 设置标题内容
	 * @param title
	 */
	public DefaultCircleCornerDialog setTitle(String title) {
		// This overloads Dialog.setTitle(CharSequence). A String argument only stores the text,
		// which initView later applies to the change view.
		this.titleStr = title;
		return this;
	}
	
	/**
	 * 设置内容
	 * @param message
	 */
	public DefaultCircleCornerDialog setMessage(String message) {
		this.messageStr = message;
		return this;
	}
	
	
	
	
	
	/**
	 * 确定按钮，有接口来实现
	 * @param onPositiveButtonClickListener
	 */
	public DefaultCircleCornerDialog setPositiveButton(OnPositiveButtonClickListener onPositiveButtonClickListener){
		this.onPositiveButtonClickListener = onPositiveButtonClickListener;
		return this;
	}
	
	
	/***
	 * 取消按钮，由接口来实现
	 * @param onNegativeButtonClickListener
	 */
	public DefaultCircleCornerDialog setNegativeButton(OnNegativeButtonClickListener onNegativeButtonClickListener){
		this.onNegativeButtonClickListener = onNegativeButtonClickListener;
		return this;
	}
	
	
	/**
	 * 确定按钮的接口
	 *
	 */
	public interface OnPositiveButtonClickListener{
		void onClick();
	}
	
	/**
	 * 取消按钮的接口
	 *
	 */
	public interface OnNegativeButtonClickListener{
		void onClick();
	}
	
	@Override
	public void setOnDismissListener(@Nullable DialogInterface.OnDismissListener listener)
	{
		// Delegates unchanged to Dialog.
		super.setOnDismissListener(listener);
	}
}
