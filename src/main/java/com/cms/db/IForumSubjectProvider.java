/*
 * Declares the contract for ForumSubjectInfoImpl records grouped by an int groupId. It has
 * updates, per-group max and min time, lookup by id, paged reads with or without groupId, a
 * keyword search, a top-subject read, and deletes.
 */
package com.cms.db;

import com.cms.db.model.ForumSubjectInfoImpl;

import java.util.Collection;
import java.util.List;

public interface IForumSubjectProvider
{
	int updateForumSubject(ForumSubjectInfoImpl threadSubjects);
	
	int updateForumSubjects(Collection<ForumSubjectInfoImpl> threadSubjects);
	
	int deleteForumSubjects(int... ids);

	String getMaxTime(int groupId);

	String getMinTime(int groupId);

	ForumSubjectInfoImpl getForumSubjectInfoById(int id);

	List<ForumSubjectInfoImpl> getAllForumSubjects(int groupId, String userId
			, String status, int page, int size);
	List<ForumSubjectInfoImpl> getAllForumSubjects(String userId
			, String status, int page, int size);

	List<ForumSubjectInfoImpl> queryForumSubjects(int groupId, String keyword);
	
	void deleteAll();

	/**
	 * Overloads the varargs deleteForumSubjects: a call with exactly one int argument binds here,
	 * because Java resolves fixed-arity matches before varargs ones.
	 */
	int deleteForumSubjects(int subjectId);
	List<ForumSubjectInfoImpl> getAllTopForumSubjects(int groupId);
	
}
