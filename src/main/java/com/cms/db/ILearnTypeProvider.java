/*
 * Declares the contract for LearnTypeInfoImpl records: reads of all types or of a given parent's
 * children, a lookup by id, a max time, single and collection updates, and deletion by one or
 * varargs ids.
 */
package com.cms.db;

import com.cms.db.model.LearnTypeInfoImpl;

import java.util.Collection;
import java.util.List;

public interface ILearnTypeProvider {

	public List<LearnTypeInfoImpl> getAllLearnTypes();

	public List<LearnTypeInfoImpl> getChildLearnTypes(LearnTypeInfoImpl parent);

	public LearnTypeInfoImpl getLearnTypeById(int id);

	public String getMaxTime();

	public int updateLearnType(LearnTypeInfoImpl type);

	public int updateLearnTypes(Collection<LearnTypeInfoImpl> types);

	int deleteLearnType(int id);

	int deleteLearnTypes(int... ids);

}
