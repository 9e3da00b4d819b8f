/*
 * Declares the contract for DailyCommentInfoImpl records keyed by long ids. The records are
 * grouped under a long dailyId, which both the list read and the bulk delete take.
 */
package com.cms.db;

import com.cms.db.model.DailyCommentInfoImpl;

import java.util.Collection;

public interface IDailyCommentProvider {

	boolean existsDailyComment(long id);

	DailyCommentInfoImpl getDailyCommentById(long id);

	DbResult<DailyCommentInfoImpl> getAllDailyComment(long dailyId);

	int updateDailyComment(DailyCommentInfoImpl dailyComment);

	int updateDailyComments(Collection<DailyCommentInfoImpl> dailyComments);

	int deleteDailyComment(long id);

	int deleteDailyComments(long... ids);
	
	int deleteDailyCommentsByDailyId(long dailyId);
}
