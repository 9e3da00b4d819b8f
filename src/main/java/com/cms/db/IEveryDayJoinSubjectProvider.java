/*
 * Declares the contract for EveryDayJoinSubjectInfoImpl records grouped by an int groupId. It has
 * updates of one or many, deletion by varargs ids or of all, per-group max and min time, lookup by
 * id, a keyword search, and a read of top subjects.
 */
package com.cms.db;

import com.cms.db.model.EveryDayJoinSubjectInfoImpl;

import java.util.Collection;
import java.util.List;

public interface IEveryDayJoinSubjectProvider
{
	int updateForumSubject(EveryDayJoinSubjectInfoImpl threadSubjects);
	
	int updateForumSubjects(Collection<EveryDayJoinSubjectInfoImpl> threadSubjects);
	
	int deleteForumSubjects(int... ids);

	String getMaxTime(int groupId);

	String getMinTime(int groupId);

	EveryDayJoinSubjectInfoImpl getForumSubjectInfoById(int id);

	List<EveryDayJoinSubjectInfoImpl> getAllForumSubjects(int groupId, String userId
			, String status, int page, int size);
	/**
	 * Same as the overload above without groupId; both take a userId and status as Strings and
	 * page through results by page and size.
	 */
	List<EveryDayJoinSubjectInfoImpl> getAllForumSubjects(String userId
			, String status, int page, int size);

	List<EveryDayJoinSubjectInfoImpl> queryForumSubjects(int groupId, String keyword);
	
	void deleteAll();
	List<EveryDayJoinSubjectInfoImpl> getAllTopForumSubjects(int groupId);
	
}
