/*
 * Declares the contract for EveryDayJoinCommentInfoImpl records: a lookup by id, a List for an int
 * id, max and min time strings, single and collection updates, and a varargs delete.
 */
package com.cms.db;

import com.cms.db.model.EveryDayJoinCommentInfoImpl;

import java.util.Collection;
import java.util.List;

public interface IEveryDayJoinCommentProvider {

	EveryDayJoinCommentInfoImpl getForumCommentInfoById(int id);

	List<EveryDayJoinCommentInfoImpl> getAllForumComments(int id);

	String getMaxTime();

	String getMinTime();

	int updateForumComment(EveryDayJoinCommentInfoImpl comments);

	int updateForumComments(Collection<EveryDayJoinCommentInfoImpl> threadComments);

	int deleteForumComments(int... ids);

}
