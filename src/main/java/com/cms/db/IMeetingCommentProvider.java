/*
 * Declares the contract for MeetingCommentInfoImpl records grouped by a requestId. It has
 * per-request reads, including one that also brings user data, as well as a lookup by id, an
 * existence check, single and collection updates, and deletes.
 */
package com.cms.db;

import com.cms.db.model.MeetingCommentInfoImpl;

import java.util.Collection;

public interface IMeetingCommentProvider {
	public DbResult<MeetingCommentInfoImpl> getRequestComments(int requestId);

	public MeetingCommentInfoImpl getRequestCommentById(int id);

	public int updateRequestComment(MeetingCommentInfoImpl comment);

	public int updateRequestComments(Collection<MeetingCommentInfoImpl> comments);

	public int deleteRequestComment(int id);

	public int deleteRequestComments(int requestId);

	boolean existsRequestComment(int id);

	/**
	 * A call with one int binds to deleteRequestComments(int requestId) instead, so to pass a
	 * single id to this overload, wrap it in an int[].
	 */
	int deleteRequestComments(int... ids);

	public DbResult<MeetingCommentInfoImpl> getCommentsAndUser(int requestId);

	/**
	 * 获取某个申请的评论最大的更新时间
	 */
	public String getCommentMaxTime(int requestId);

}
