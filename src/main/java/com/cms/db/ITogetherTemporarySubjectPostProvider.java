/*
 * Declares the storage contract for temporary subject posts: bulk delete by ids, lookups by post
 * id or by global number within a subject, and single and collection updates.
 */
package com.cms.db;

import com.cms.db.model.TogetherTemportarySubjectPostInfoImpl;

import java.util.Collection;

public interface ITogetherTemporarySubjectPostProvider {

	public int deleteForumSubjectPosts(int... postIds);

	public TogetherTemportarySubjectPostInfoImpl getForumSubjectPostInfoById(
			int postId);

	/**
	 * The lookup key is the pair of globalNo and subjectId, not globalNo alone.
	 */
	public TogetherTemportarySubjectPostInfoImpl getForumPostInfoByGlobalNo(
			int globalNo, int subjectId);

	public int updateForumSubjectPost(TogetherTemportarySubjectPostInfoImpl post);

	public int updateForumSubjectPosts(
			Collection<TogetherTemportarySubjectPostInfoImpl> posts);
}
