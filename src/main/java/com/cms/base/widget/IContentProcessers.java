package com.cms.base.widget;

/**
 * Holds ContentProcessers.ReplyContentProcesser instances registered by name and looked up by key.
 */
public interface IContentProcessers {
	
	/**
	 * 新增消息附加数据加载器
	 * @param name
	 * @param processer
	 */
	void add(String name, ContentProcessers.ReplyContentProcesser processer);
	
	/**
	 * 根据视图缓存消息附加数据加载器
	 * @param view
	 */
	void setItemContentView(UIReplyItemContentView view);
	
	/**
	 * 获取对应的 视图缓存对象
	 * @param key
	 */
	ContentProcessers.ReplyContentProcesser getItemContentViewProcesser(String key);
	
	ContentProcessers.ReplyContentProcesser buildProcesser(String key, ContentProcessers.ProcesserArgument argument);
	
	void clear();
}
