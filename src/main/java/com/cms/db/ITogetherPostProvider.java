/*
 * Declares the storage contract for posts within a section or subject: a paged listing, deletes by
 * post ids or by subject, single and collection updates, lookups by id or by global number within
 * a subject, and the highest global number and time bounds.
 */
package com.cms.db;

import com.cms.db.model.TogetherPostInfoImpl;

import java.util.Collection;
import java.util.List;

public interface ITogetherPostProvider {

	/**
	 * Paging and sort are positional ints and a boolean, so arguments must follow the declared
	 * order of pageNo, isUp, sortid and subjectStartId.
	 */
	public List<TogetherPostInfoImpl> getAllForumPosts(int sectionId,
			int pageNo, boolean isUp, int sortid, int subjectStartId);

	public int deleteForumPosts(int... postIds);

	public int updateForumPost(TogetherPostInfoImpl forumPost);

	public int updateForumPosts(Collection<TogetherPostInfoImpl> posts);

	public int getMaxGlobalNo(int sectionId);

	public TogetherPostInfoImpl getForumPostInfoById(int postId);

	/**
	 * A global number is looked up together with a subject id, so the same number can appear under
	 * different subjects.
	 */
	public TogetherPostInfoImpl getForumPostInfoByGlobalNo(int globalNo,
			int subjectid);

	public String getMaxTime(int subjectId);

	public String getMinTime(int subjectid);

	public int deleteForumPostsBy(int subjectId);
}
