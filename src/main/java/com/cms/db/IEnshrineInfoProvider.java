/*
 * Declares the contract for EnshrineInfoImpl records. It has DbResult reads of all records, by
 * varargs ids, or by user with the record count passed as a String, plus an update-time read,
 * single and list updates, and a keyword search.
 */
package com.cms.db;

import com.cms.db.model.EnshrineInfoImpl;

import java.util.ArrayList;

public interface IEnshrineInfoProvider {
	DbResult<EnshrineInfoImpl> getEnshrineInfosAll();
	
	DbResult<EnshrineInfoImpl> getEnshrineInfosBeforeTime(int userId,String numOfRecord);
	
	DbResult<EnshrineInfoImpl> getEnshrineInfos(int... ids);
	
	int updateEnshrineInfo(EnshrineInfoImpl enshrineInfo);
	
	int updateEnshrineInfo(ArrayList<EnshrineInfoImpl> enshrineInfoImpls);
	
	ArrayList<EnshrineInfoImpl> getEnshrineInfosByKey(String moduleName, String keyWord, String orderBy, int userId);

	DbResult<EnshrineInfoImpl> getUpDateTime();
}
