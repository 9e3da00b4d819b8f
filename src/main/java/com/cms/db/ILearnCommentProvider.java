/*
 * Declares the contract for LearnCommentInfoImpl records per courseId: a lookup by id, single and
 * collection updates, a list and max time per course, and deletes.
 */
package com.cms.db;

import com.cms.db.model.LearnCommentInfoImpl;

import java.util.Collection;
import java.util.List;

public interface ILearnCommentProvider {

	public LearnCommentInfoImpl getLearnCommentById(int id);

	public int updateLearnComment(LearnCommentInfoImpl comment);

	public int updateLearnComments(Collection<LearnCommentInfoImpl> comments);

	public List<LearnCommentInfoImpl> getLearnComments(int courseId);

	public String getMaxTime(int courseId);

	int deleteLearnComment(int id);

	int deleteLearnComments(int... ids);

	/**
	 * Shares a name with the varargs overload, but a single int argument binds here, so to pass
	 * one id to the varargs form, wrap it in an int[].
	 */
	int deleteLearnComments(int courseId);

}
