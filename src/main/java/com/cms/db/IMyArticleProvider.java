package com.cms.db;

import com.cms.db.model.MyArticleInfoImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Articles are stored locally with int ids. Several queries and deletes are scoped by
 * current_user, so rows for different users share one store. A single int passed to getArticle or
 * deleteArticle goes to the varargs form, not the paged form.
 */
public interface IMyArticleProvider {

	/**
	 * 获取指定的帖子
	 * 
	 * @return
	 */
	DbResult<MyArticleInfoImpl> getArticle(int... articleIds);

	/**
	 * Returns a DbResult rather than a String, unlike getMaxUpdateTime. The newest time for this
	 * user is read from the rows it returns.
	 */
	DbResult<MyArticleInfoImpl> getArticleMaxTime(int current_user);

	/**
	 * 获取分页帖子
	 * 
	 * @param start数据开始位置
	 * @param row每次获取的最大数据量
	 * @return
	 */
	List<MyArticleInfoImpl> getArticle(int start, int row);

	/**
	 * 获取分页帖子
	 * 
	 * @param start_articleId开始时间
	 * @param row每次获取的最大数据量
	 * @param laterTime小于某个时间
	 * @return
	 */
	DbResult<MyArticleInfoImpl> getAttsBeforeTime(int start_articleId, int row,
			int begin, String laterTime);

	/**
	 * 删除帖子
	 * 
	 * @param articleId
	 * @return
	 */
	int deleteArticle(int... articleId);

	/**
	 * 删除帖子
	 * 
	 * @param articleId
	 * @return
	 */
	int deleteArticle(ArrayList<Integer> articleId);

	/**
	 * 修改帖子数据
	 * 
	 * @param att
	 *            数据包含 收藏 转发 赞统计 与服务器同步
	 * @return
	 */
	int updateArticle(ArrayList<MyArticleInfoImpl> att);

	/**
	 * 转发
	 * 
	 * @param articleId
	 *            帖子Id
	 * @return
	 */
	int transmitArticle(int... articleId);

	/**
	 * 收藏
	 * 
	 * @param att
	 *            帖子数据
	 * @param i
	 *            true 收藏 false 取消 不修改本地 收藏数据
	 * @return 收藏数据
	 */
	int collectionStateArticle(MyArticleInfoImpl att, int i);

	/**
	 * 赞
	 * 
	 * @param att
	 *            帖子数据
	 * @param i
	 *            true 赞 false 取消 不修改本地 赞数据
	 * @return 赞数据
	 */
	int praiseStateArticle(MyArticleInfoImpl att, int i);

	/**
	 * 删除所有的帖子
	 * 
	 * @return 1 < 成功 ； 0 失败     
	 */
	int deleteAll();

	/**
	 * 返回最大的attid
	 * 
	 * @param current_user
	 * @return 最大的attid
	 */
	int getMaxArticleId(int current_user);

	/**
	 * 获取最大时效
	 * 
	 * @param current_user
	 * @return 最大时效str
	 */
	String getMaxUpdateTime(int current_user);

	/**
	 * 删除指定用户
	 * 
	 * @param current_user
	 * @return 1 < 成功 ； 0 失败
	 */
	int deleteMyArticles(int current_user);

	/**
	 * 返回最小的attid
	 * 
	 * @param current_user
	 * @return 最小的attid
	 */
	int getMinArticleId(int current_user);

}
