/*
 * Declares the storage contract for comments under a thread: bulk delete by ids, listing by
 * thread, lookup by id, single and collection updates, and time bounds.
 */
package com.cms.db;

import com.cms.db.model.TogetherCommentInfoImpl;

import java.util.Collection;
import java.util.List;

public interface ITogetherCommentProvider {
	public int deleteForumComments(int... commentIds);

	// 查询主题下的评论
	public List<TogetherCommentInfoImpl> getAllForumComments(int threadId);

	/**
	 * Lookup returns one comment by its id; the thread listing above returns a List rather than a
	 * DbResult.
	 */
	public TogetherCommentInfoImpl getForumCommentInfoById(int commentId);

	public int updateForumComment(TogetherCommentInfoImpl comment);

	public int updateForumComments(
			Collection<TogetherCommentInfoImpl> comments);

	public String getMaxTime();
	
	public String getMinTime();
}
