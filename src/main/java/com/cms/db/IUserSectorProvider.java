/*
 * Declares the user sector storage contract: per-user sector listings, all, main, selected main or
 * all except, plus a collection add and delete by sector row id.
 */
package com.cms.db;

import com.cms.db.model.UserSectorInfoImpl;

import java.util.Collection;

public interface IUserSectorProvider {

	public DbResult<UserSectorInfoImpl> getSectors(int userId);

	public DbResult<UserSectorInfoImpl> getMainSectors(int userId);

	public DbResult<UserSectorInfoImpl> getSectorsExcept(int userId);

	public int addSectors(Collection<UserSectorInfoImpl> userSectors);

	/**
	 * Declared without public, yet an interface member is public anyway.
	 */
	DbResult<UserSectorInfoImpl> getSelectedMainSectors(int userId);

	public int deleteSectors(int usersectorid);
}
