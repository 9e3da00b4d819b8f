/*
 * Declares the contract for LearnCourseInfoImpl records: a lookup by id, single and collection
 * updates, an update time per category id, and deletion by one or varargs ids.
 */
package com.cms.db;

import com.cms.db.model.LearnCourseInfoImpl;

import java.util.Collection;

public interface ILearnCourseProvider {

	public LearnCourseInfoImpl getLearnCourseInfoById(int id);

	public int updateLearnCourseInfo(LearnCourseInfoImpl courseInfo);

	public String getCourseUpdateTime(int categoryId);

	int deleteLearnCourseInfo(int id);

	int deleteLearnCourseInfos(int... ids);

	int updateLearnCourseInfos(Collection<LearnCourseInfoImpl> courseInfos);

}
