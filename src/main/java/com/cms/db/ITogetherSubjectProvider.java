package com.cms.db;

import com.cms.db.model.TogetherSubjectInfoImpl;

import java.util.Collection;
import java.util.List;

public interface ITogetherSubjectProvider {

	/**
	 * Declares the subject storage contract: listings by section with column, where and paging
	 * arguments, top subjects per section, lookup by id, bulk delete, single and collection
	 * updates, per-section time bounds and a full delete.
	 */
	public List<TogetherSubjectInfoImpl> getAllForumSubjects(int p, String col,
			String where, int s, int section);

	public int deleteForumSubjects(int... subjectIds);

	public int updateForumSubject(TogetherSubjectInfoImpl subject);

	public List<TogetherSubjectInfoImpl> getAllTopForumSubjects(int section);

	public TogetherSubjectInfoImpl getForumSubjectInfoById(int subjectId);

	public List<TogetherSubjectInfoImpl> queryForumSubjects(int section,
			String col);

	public int updateForumSubjects(Collection<TogetherSubjectInfoImpl> forumList);

	public String getMaxTime(int sectionImpl);

	public String getMinTime(int section);

	public void deleteAll();

	/**
	 * This overload reorders the arguments relative to the one above, where then col then p and s,
	 * and takes no section, so string arguments must be matched by position.
	 */
	public List<TogetherSubjectInfoImpl> getAllForumSubjects(String where,
			String col, int p, int s);
	
}
