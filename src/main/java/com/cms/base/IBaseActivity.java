package com.cms.base;

/**
 * Activity可以暴露的一些方法接口
 */
public interface IBaseActivity {

	/**
	 * 退出程序
	 */
	void systemExit();
}
