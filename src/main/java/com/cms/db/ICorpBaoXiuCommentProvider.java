/*
 * Declares comment lookup by comment id and listing by post id, single and batch updates returning
 * int counts, varargs deletes, and max and min time strings.
 */
package com.cms.db;

import com.cms.db.model.CorpBaoXiuCommentInfoImpl;
import java.util.Collection;
import java.util.List;

/**
 * Deprecated. Declares the methods its provider implements.
 */
@Deprecated
public interface ICorpBaoXiuCommentProvider{
	CorpBaoXiuCommentInfoImpl getForumCommentInfoById(int commentId);

	int updateForumComments( Collection<CorpBaoXiuCommentInfoImpl> comments);

	int updateForumComment(CorpBaoXiuCommentInfoImpl commentImpl);

	int deleteForumComments(int... commentIds);

	String getMaxTime();

	String getMinTime();

	List<CorpBaoXiuCommentInfoImpl> getAllForumComments(int postId);
}
