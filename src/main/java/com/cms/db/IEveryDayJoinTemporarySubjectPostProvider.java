/*
 * Declares the contract for EveryDayJoinTemportarySubjectPostInfoImpl records: a lookup by id, a
 * lookup by an int pair named no and id, a varargs delete, and single and collection updates.
 */
package com.cms.db;

import com.cms.db.model.EveryDayJoinTemportarySubjectPostInfoImpl;

import java.util.Collection;

public interface IEveryDayJoinTemporarySubjectPostProvider {

	EveryDayJoinTemportarySubjectPostInfoImpl getForumSubjectPostInfoById(int id);

	EveryDayJoinTemportarySubjectPostInfoImpl getForumPostInfoByGlobalNo(int no, int id);

	int deleteForumSubjectPosts(int... ids);

	int updateForumSubjectPost(EveryDayJoinTemportarySubjectPostInfoImpl temporarySubject);

	int updateForumSubjectPosts(Collection<EveryDayJoinTemportarySubjectPostInfoImpl> temporarySubjectSubjectPosts);

}
