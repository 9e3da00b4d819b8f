/*
 * Declares the user storage contract: deletes including all except one user, listings in DbResult
 * or List with several filter overloads, lookups of a user or name by id, parent, child, helper
 * and same-level user queries driven by the caller's level and sectors, and updates of whole
 * users, real names, avatars or personal data.
 */
package com.cms.db;

import com.cms.db.model.UserInfoImpl;
import com.cms.db.model.UserSectorInfoImpl;
import com.cms.db.model.enums.UserLevel;
import com.cms.xmpp.packet.model.PersonalInfo;

import java.util.Collection;
import java.util.List;

public interface IUserProvider {

	public int deleteAllUsers();

	public int deleteUser(int userId);

	public int deleteUsers(int... userId);

	public int updateUsers(Collection<UserInfoImpl> users);

	public DbResult<UserInfoImpl> getUsers();

	public List<UserInfoImpl> getUsers(String subContent);

	/**
	 * Takes the one user id to keep, while deleteAllUsers above removes every user.
	 */
	public int deleteAllUsersExcept(int meUserId);

	public UserInfoImpl getUserById(int userId);

	public String getUserNameById(int mid);

	public int updateUserRealname(int userId, String realname);

	public boolean existsUser(int userId);

	/**
	 * Parent and child lookups both take the current user level and sector list; the helper
	 * queries below take only the sectors.
	 */
	public List<UserInfoImpl> getParentUsers(UserLevel currentUserLevel,
			List<UserSectorInfoImpl> currentUserSectors);

	public List<UserInfoImpl> getChildUsers(UserLevel currentUserLevel,
			List<UserSectorInfoImpl> currentUserSectors);

	public List<UserInfoImpl> getHelpLevelUsers(
			List<UserSectorInfoImpl> currentUserSectors);

	public List<UserInfoImpl> getHelpCopierUsers(
			List<UserSectorInfoImpl> currentUserSectors);

	public List<UserInfoImpl> getSameLevelUsers(List<Integer> parentIds);

	/**
	 * getUsers has five overloads; this one filters by level and by Integer arrays of org and
	 * sector ids, the boolean pair selects alpha ordering and sector type, and the int pair with a
	 * UserInfoImpl takes a size, an id and a filter object.
	 */
	public DbResult<UserInfoImpl> getUsers(UserLevel currentLevel,
			Integer[] orgIds, Integer[] sectorIds);

	public int getMaxLevelUser(String string);

	public String getMaxTime();

	/**
	 * Takes a PersonalInfo from the xmpp packet model rather than a UserInfoImpl.
	 */
	public int updatePersonal(PersonalInfo personalInfo);

	public int updateUser(UserInfoImpl user);

	public int updateAllUsers(Collection<UserInfoImpl> values);

	public int updateUserAvatar(int uid, String avatar);

	public DbResult<UserInfoImpl> getUsers(boolean isAlpha,
			boolean hasSectorType);

	public DbResult<UserInfoImpl> getUsers(int size, int id,
			UserInfoImpl userimpl);

	/**
	 * Unlike updateUsers and updateAllUsers, this collection update is limited by its name to
	 * name, avatar and sex.
	 */
	public int updateUserNameAvatarSex(Collection<UserInfoImpl> users);

}
