/*
 * Declares the contract for DailyInfoImpl records keyed by long ids. It has lookups, single and
 * collection updates, and deletes, plus two getAllDaily overloads that filter by account or by
 * creator name and content, each with an int type.
 */
package com.cms.db;

import com.cms.db.model.DailyInfoImpl;

import java.util.Collection;

public interface IDailyProvider {
	boolean existsDaily(long id);

	DailyInfoImpl getDailyById(long id);

	DbResult<DailyInfoImpl> getAllDaily(String account, int type);
	
	DbResult<DailyInfoImpl> getAllDaily(String createUserName, String content,int type);
	/**
	 * Unlike the getAllDaily overloads, this one filters by reader, type and department ids
	 * together with a search text.
	 */
	DbResult<DailyInfoImpl> queryAllDaily(int readerUserId,int TypeId, int deptId,String SearchText);
	int updateDaily(DailyInfoImpl daily);

	int updateDailies(Collection<DailyInfoImpl> dailies);

	int deleteDaily(long id);
	
	int deleteDailies(long... ids);

	int deleteAllDailies();
}
