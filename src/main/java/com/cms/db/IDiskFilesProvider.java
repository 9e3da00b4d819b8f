/*
 * Declares the contract for DiskFilesInfoImpl records keyed by int id: an existence check, a
 * lookup, and reading all records. It also has adds and updates of one or many records, deletion
 * of a given record or of all records, and a filtered DbResult query.
 */
package com.cms.db;

import com.cms.db.model.DiskFilesInfoImpl;

import java.util.Collection;
import java.util.List;

public interface IDiskFilesProvider {
	boolean existsDiskFile(int id);

	DiskFilesInfoImpl getDiskFilesById(int id);

	DbResult<DiskFilesInfoImpl> getAllDiskFiles();

	int addDiskFile(DiskFilesInfoImpl temproary);

	int addDiskFiles(Collection<DiskFilesInfoImpl> temproarys);

	int updateDiskFiles(List<DiskFilesInfoImpl> diskFiles);

	int updateDiskFiles(DiskFilesInfoImpl diskFiles);

	int deleteDiskFile(DiskFilesInfoImpl diskFile);

	int deleteAllDiskFiles();

	/**
	 * Filters by parent file id and enterprise id, and also takes a DiskFilesInfoImpl and an
	 * isGetRootFile flag.
	 */
	DbResult<DiskFilesInfoImpl> getDiskFiles(int parentFileId,
											 int enterpriseId, DiskFilesInfoImpl filesInfoImpl,boolean isGetRootFile);
}
