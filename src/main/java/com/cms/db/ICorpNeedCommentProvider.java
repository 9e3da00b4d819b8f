/*
 * Declares the same comment operations as ICorpBaoXiuCommentProvider, typed to
 * CorpNeedCommentInfoImpl: lookup by id, updates, varargs deletes, time bounds and listing per
 * post.
 */
package com.cms.db;

import com.cms.db.model.CorpNeedCommentInfoImpl;
import java.util.Collection;
import java.util.List;

/**
 * Deprecated. Declares the methods its provider implements.
 */
@Deprecated
public interface ICorpNeedCommentProvider{
	CorpNeedCommentInfoImpl getForumCommentInfoById(int commentId);

	int updateForumComments(Collection<CorpNeedCommentInfoImpl> comment);

	int updateForumComment(CorpNeedCommentInfoImpl comment);

	int deleteForumComments(int... commentId);

	String getMaxTime();

	String getMinTime();

	List<CorpNeedCommentInfoImpl> getAllForumComments(int postId);
}
