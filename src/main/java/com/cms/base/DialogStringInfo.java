/*
 * Callers subclass it, override only the texts they need and supply both button handlers;
 * RightBtnClick also receives a text argument.
 */
package com.cms.base;

import android.view.View;

/**
 * CustomDialog 的文字和按钮回调；返回null的文字按CustomDialog的默认处理
 */
public abstract class DialogStringInfo {

	public String getTitle() {
		return null;
	}

	public String getContent() {
		return null;
	}

	public String getLeftBtnText() {
		return null;
	}

	public String getRightBtnText() {
		return null;
	}

	public String getMiddleText() {
		return null;
	}

	public abstract void LeftBtnClick(View view);

	public abstract void RightBtnClick(View view, String text);
}
