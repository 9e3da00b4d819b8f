/*
 * Declares the contract for ForumCommentInfoImpl records: a lookup by id, a varargs delete, a List
 * for an int id, max and min time strings, and single and collection updates.
 */
package com.cms.db;

import com.cms.db.model.ForumCommentInfoImpl;

import java.util.Collection;
import java.util.List;

public interface IForumCommentProvider {

	ForumCommentInfoImpl getForumCommentInfoById(int id);

	int deleteForumComments(int... ids);

	List<ForumCommentInfoImpl> getAllForumComments(int id);

	String getMaxTime();

	String getMinTime();

	int updateForumComment(ForumCommentInfoImpl comments);

	int updateForumComments(Collection<ForumCommentInfoImpl> threadComments);

}
