/*
 * Declares the contract for ForumSubjectPostInfoImpl records: a lookup by id, a varargs delete,
 * and single and collection updates.
 */
package com.cms.db;

import com.cms.db.model.ForumPostInfoImpl;
import com.cms.db.model.ForumSubjectPostInfoImpl;

import java.util.Collection;

public interface IForumSubjectPostProvider {

	ForumSubjectPostInfoImpl getForumSubjectPostInfoById(int id);

	/**
	 * Unlike the other methods here, this GlobalNo lookup returns ForumPostInfoImpl rather than
	 * the subject-post type.
	 */
	ForumPostInfoImpl getForumPostInfoByGlobalNo(int no, int id);

	int deleteForumSubjectPosts(int... ids);

	int updateForumSubjectPost(ForumSubjectPostInfoImpl forumSubject);

	int updateForumSubjectPosts(Collection<ForumSubjectPostInfoImpl> forumSubjectSubjectPosts);

}
