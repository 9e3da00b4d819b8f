/*
 * Declares the contract for ForumPostInfoImpl records tied to a thread id. It has lookups by id or
 * by a GlobalNo pair, per-thread max and min time and max GlobalNo, updates of one or many, and
 * deletes.
 */
package com.cms.db;

import com.cms.db.model.ForumPostInfoImpl;

import java.util.Collection;
import java.util.List;

public interface IForumPostProvider {

	ForumPostInfoImpl getForumPostInfoById(int id);

	ForumPostInfoImpl getForumPostInfoByGlobalNo(int no, int id);

	int deleteForumPosts(int... ids);

	String getMaxTime(int threadId);

	String getMinTime(int threadId);

	int updateForumPost(ForumPostInfoImpl threadPost);

	int updateForumPosts(Collection<ForumPostInfoImpl> threadPosts);

	int deleteForumPostsBy(int id);

	/**
	 * Paged read that takes a thread type, an ascending flag, a page number and a status alongside
	 * the thread id.
	 */
	List<ForumPostInfoImpl> getAllForumPosts(int threadId, int threadType,
                                             boolean orderASC, int page, int status);

	int getMaxGlobalNo(int threadId);

}
