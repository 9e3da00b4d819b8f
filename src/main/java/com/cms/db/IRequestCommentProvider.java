package com.cms.db;

import com.cms.db.model.RequestCommentInfoImpl;

import java.util.Collection;

/**
 * Comments of a request, with the request id passed as int. A single int given to
 * deleteRequestComments binds to the non-varargs overload and deletes all comments of that
 * request. Pass an int[] to delete by comment ids instead.
 */
public interface IRequestCommentProvider {
	/**
	 * 更新某个评论
	 * 
	 * @param com
	 *            评论数据
	 * @return 大于0表示更新成功
	 */
	int updateRequestComment(RequestCommentInfoImpl com);

	/**
	 * 批量更新评论
	 * 
	 * @param coms
	 *            评论数据集合
	 * @return 大于0表示批量更新成功
	 */
	int updateRequestComments(Collection<RequestCommentInfoImpl> coms);

	/**
	 * 判断评论是否存在
	 * 
	 * @param comId
	 *            评论Id
	 * @return true表示评论是否存在
	 */
	boolean existsRequestComment(int comId);

	/**
	 * 根据需求Id删除删除所有的评论
	 * 
	 * @param o
	 *            需求Id
	 * @return 大于0表示删除成功
	 */
	int deleteRequestComments(int o);

	/**
	 * 批量根据评论Id删除评论
	 * 
	 * @param o
	 *            评论Id
	 * @return 大于0表示删除成功
	 */
	int deleteRequestComments(int... o);

	/**
	 * 根据评论Id删除某个评论
	 * 
	 * @param comId
	 *            评论Id
	 * @return 大于0表示删除成功
	 */
	int deleteRequestComment(int comId);

	/**
	 * 根据评论Id获取唯一的评论数据
	 * 
	 * @param comId
	 *            评论id
	 * @return 评论数据
	 */
	RequestCommentInfoImpl getRequestCommentById(int comId);

	/**
	 * 根据需求Id获取所有的评论
	 * 
	 * @param o
	 *            需求Id
	 * @return 评论数据
	 */
	DbResult<RequestCommentInfoImpl> getRequestComments(int o);

	/**
	 * 根据需求id获取单个需求下的所有评论和评论对应的用户数据
	 * 
	 * @param requestId
	 *            需求Id
	 * @return 评论数据和用户数据
	 */
	DbResult<RequestCommentInfoImpl> getCommentsAndUser(int requestId);

	/**
	 * 得到评论最大的时间
	 * @param comId
	 * @return
	 */
	String getCommentMaxTime(int comId);
}
