package com.cms.db;

import com.cms.db.model.ResponsiveCommentInfoImpl;

import java.util.Collection;

/**
 * Same shape as IRequestCommentProvider. A single int passed to deleteResponsiveComments binds to
 * the non-varargs overload and deletes by parent id. Wrap comment ids in an int[] to delete only
 * those comments.
 */
public interface IResponsiveCommentProvider {
	/**
	 * 更新某个评论
	 * 
	 * @param com
	 *            评论数据
	 * @return 大于0表示更新成功
	 */
	int updateResponsiveComment(ResponsiveCommentInfoImpl com);

	/**
	 * 批量更新评论
	 * 
	 * @param coms
	 *            评论数据集合
	 * @return 大于0表示批量更新成功
	 */
	int updateResponsiveComments(Collection<ResponsiveCommentInfoImpl> coms);

	/**
	 * 判断评论是否存在
	 * 
	 * @param comId
	 *            评论Id
	 * @return true表示评论是否存在
	 */
	boolean existsResponsiveComment(int comId);

	/**
	 * 根据需求Id删除删除所有的评论
	 * 
	 * @param o
	 *            需求Id
	 * @return 大于0表示删除成功
	 */
	int deleteResponsiveComments(int o);

	/**
	 * 批量根据评论Id删除评论
	 * 
	 * @param o
	 *            评论Id
	 * @return 大于0表示删除成功
	 */
	int deleteResponsiveComments(int... o);

	/**
	 * 根据评论Id删除某个评论
	 * 
	 * @param comId
	 *            评论Id
	 * @return 大于0表示删除成功
	 */
	int deleteResponsiveComment(int comId);

	/**
	 * 根据评论Id获取唯一的评论数据
	 * 
	 * @param comId
	 *            评论id
	 * @return 评论数据
	 */
	ResponsiveCommentInfoImpl getResponsiveCommentById(int comId);

	/**
	 * 根据需求Id获取所有的评论
	 * 
	 * @param o
	 *            需求Id
	 * @return 评论数据
	 */
	DbResult<ResponsiveCommentInfoImpl> getResponsiveComments(int o);

	/**
	 * 根据需求id获取单个需求下的所有评论和评论对应的用户数据
	 * 
	 * @param requestId
	 *            需求Id
	 * @return 评论数据和用户数据
	 */
	DbResult<ResponsiveCommentInfoImpl> getCommentsAndUser(int requestId);

	/**
	 * 得到评论最大的时间
	 * @param comId
	 * @return
	 */
	String getCommentMaxTime(int comId);
}
