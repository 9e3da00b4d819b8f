/*
 * Declares the contract for DailyTypeImpl records: a max-time string, reading all records, a
 * collection update, and deletion by long ids.
 */
package com.cms.db;

import com.cms.db.model.DailyTypeImpl;

import java.util.Collection;

public interface IDailyTypeProvider {

	String getMaxTime();

	DbResult<DailyTypeImpl> getAllDaily();

	int updateDailies(Collection<DailyTypeImpl> temproary);

	int deleteDailies(long... ids);

}
