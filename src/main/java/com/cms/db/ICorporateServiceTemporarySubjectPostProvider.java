/*
 * Declares a deprecated provider contract over CorporateServiceTemportarySubjectPostInfoImpl
 * records: a lookup by post id, a lookup by thread id plus GlobalNo, single and collection
 * updates, and a delete.
 */
package com.cms.db;

import com.cms.db.model.CorporateServiceTemportarySubjectPostInfoImpl;
import java.util.Collection;

/**
 * Deprecated. Declares the methods its provider implements.
 */
@Deprecated
public interface ICorporateServiceTemporarySubjectPostProvider {
	CorporateServiceTemportarySubjectPostInfoImpl getForumSubjectPostInfoById(int postId);

	int updateForumSubjectPosts( Collection<CorporateServiceTemportarySubjectPostInfoImpl> posts);

	int updateForumSubjectPost( CorporateServiceTemportarySubjectPostInfoImpl post);

	/**
	 * Because the ids are varargs, a caller may pass none, several, or an existing int array.
	 */
	int deleteForumSubjectPosts(int... postIds);

	CorporateServiceTemportarySubjectPostInfoImpl getForumPostInfoByGlobalNo(int threadId, int GlobalNo);
}
