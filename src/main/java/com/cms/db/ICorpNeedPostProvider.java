/*
 * Declares post operations scoped by thread id: lookup by post id or by thread and GlobalNo,
 * single and batch updates, and deletes by post ids or by whole thread. It also declares time
 * bounds and the highest GlobalNo per thread.
 */
package com.cms.db;

import com.cms.db.model.CorpNeedPostInfoImpl;
import java.util.Collection;
import java.util.List;

/**
 * Deprecated. Declares the methods its provider implements.
 */
@Deprecated
public interface ICorpNeedPostProvider{
	CorpNeedPostInfoImpl getForumPostInfoById(int postId);

	int updateForumPosts(Collection<CorpNeedPostInfoImpl> post);

	int updateForumPost(CorpNeedPostInfoImpl post);

	int deleteForumPosts(int... postId);

	int deleteForumPostsBy(int threadid);

	String getMaxTime(int threadid);

	String getMinTime(int threadid);

	/**
	 * Takes a thread, a starting GlobalNo with the include flag, and page and pageCount, and
	 * returns a plain List rather than a DbResult.
	 */
	List<CorpNeedPostInfoImpl> getAllForumPosts(int threadid,int GlobalNo,boolean include,int page,int pageCount);

	CorpNeedPostInfoImpl getForumPostInfoByGlobalNo(int threadId,int GlobalNo);

	int getMaxGlobalNo(int threadid);
}
