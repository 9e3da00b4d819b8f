/*
 * Declares the contract for GroupFriendImpl entries held under a parent id and distinguished by a
 * friend id and an int type. It covers add, delete, and existence checks, reads of all friends or
 * of those filtered by UserLevel with sub-level and excluded-user arrays, and List queries built
 * from UserSectorInfoImpl lists or Integer user ids.
 */
package com.cms.db;

import com.cms.db.model.GroupFriendImpl;
import com.cms.db.model.UserSectorInfoImpl;
import com.cms.db.model.enums.UserLevel;

import java.util.Collection;
import java.util.List;

public interface IGroupFriendProvider {
	public long addFriend(GroupFriendImpl friend);

	public long addFriends(Collection<GroupFriendImpl> addFriends);

	public int deleteAllFriends(int parentId);

	public int deleteFriend(int parentId, int friendId,int type);

	public int deleteFriends(int parentId,int type, int... friendIds);

	public boolean existsFriend(int parentId, int friendId,int type);

	public DbResult<GroupFriendImpl> getAllFriends(int parentId);

	public DbResult<GroupFriendImpl> getParengFriends(int parentId, UserLevel userLevel, Integer[] subLevels, Integer[] unSubUsers);

	public List<GroupFriendImpl> getHelpLevelUsers(
			List<UserSectorInfoImpl> userList);

	public List<GroupFriendImpl> getHelpCopierUsers(
			List<UserSectorInfoImpl> userList);

	public List<GroupFriendImpl> getSameLevelUsers(List<Integer> userIds);

	public List<GroupFriendImpl> getUsers(List<Integer> userIds);

	/**
	 * Separate from the three-argument deleteFriends: a lone int[] binds here, while
	 * deleteFriends(a, b) binds to the varargs overload with no friend ids.
	 */
	int deleteFriends(int[] ids);
}
