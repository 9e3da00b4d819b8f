/*
 * Provides a non-focusable PopupWindow that, on every dismiss, first passes its context and a
 * caller-chosen focus view to Util.hideSoftInputWindow, then closes normally. The focus view must
 * be set through setFocusView for that step to run.
 */
package com.cms.base.widget;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import com.cms.common.Util;

/** 
* 关闭时自动隐藏输入键盘的PopupWindow
 */
public class DismissKeyboardPopupWindow extends PopupWindow {

	private View focusView;
	private Context context;
	
	public DismissKeyboardPopupWindow(Context context,View contentView,int width ,int height){
		// The fourth argument, false, makes the popup non-focusable.
		super(contentView, width, height, false);
		this.context=context;
	}
	
	/**
	 * 获得当前焦点，触发输入法的组件
	 * @return
	 */
	public View getFocusView() {
		return focusView;
	}

	/**
	 * 设置当前焦点，触发输入法的组件
	 * @param focusView
	 */
	public void setFocusView(View focusView) {
		this.focusView = focusView;
	}

	@Override
	public void dismiss() {
		// Without a focus view, the window closes without calling Util.
		if(focusView!=null){
			Util.hideSoftInputWindow(context,focusView);
		}
		super.dismiss();
	}
	
	

	

}
