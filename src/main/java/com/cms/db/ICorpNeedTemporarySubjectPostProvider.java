/*
 * Declares temporary subject-post operations: lookup by post id or by thread and global number,
 * single and batch updates, and varargs deletes.
 */
package com.cms.db;

import com.cms.db.model.CorpNeedTemportarySubjectPostInfoImpl;
import java.util.Collection;

/**
 * Deprecated. Declares the methods its provider implements.
 */
@Deprecated
public interface ICorpNeedTemporarySubjectPostProvider {
	CorpNeedTemportarySubjectPostInfoImpl getForumSubjectPostInfoById( int postId);

	int updateForumSubjectPosts( Collection<CorpNeedTemportarySubjectPostInfoImpl> posts);

	int updateForumSubjectPost( CorpNeedTemportarySubjectPostInfoImpl post);

	int deleteForumSubjectPosts(int... categorys);

	CorpNeedTemportarySubjectPostInfoImpl getForumPostInfoByGlobalNo(int theradId, int globalNo);
}
