/*
 * Contract for setting a header bar's visibility and reading its height.
 */
package com.cms.activity.sea;

public interface ISeaHeaderBar {
	/**
	 * 设置标题栏的显示状态
	 */
	void setHeaderBarVisiable(int visiable);

	/**
	 * 获取标题栏的高度
	 */
	int getHeaderBarHeight();
}
