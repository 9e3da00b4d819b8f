package com.cms.db;

import com.cms.db.model.ResponsiveUserInfoImpl;

import java.util.Collection;

/**
 * Users of a responsive record. Each row is identified by responsive id o, user id u and role id
 * r. In getResponsiveUsersByRoleId, u holds a role id, not a user id. getResponsiveUsersByUserId
 * returns a set, so one user can hold several roles on the same record.
 */
public interface IResponsiveUserProvider {
	/**
	 * 更新单个响应单用户
	 * 
	 * @param ju
	 *            响应单用户实例
	 * @return
	 */
	int updateResponsiveUser(ResponsiveUserInfoImpl ju);

	/**
	 * 批量更新响应单用户
	 * 
	 * @param ju
	 *            响应单用户实例列表
	 * @return
	 */
	int updateResponsiveUsers(Collection<ResponsiveUserInfoImpl> ju);

	/**
	 * 根据响应的ID、响应单用户ID、响应单角色ID删除响应单用户
	 * 
	 * @param o
	 *            响应单ID
	 * @param u
	 *            响应单用户ID
	 * @param r
	 *            响应单角色ID
	 * @return
	 */
	int deleteResponsiveUser(long o, int u, int r);

	/**
	 * 根据响应的ID、响应单角色ID删除角色下所有的用户
	 * 
	 * @param o
	 *            响应单ID
	 * @param r
	 *            响应单角色ID
	 * @return
	 */
	int deleteResponsiveUsers(long o, int r);

	/**
	 * 根据响应单ID删除所有的响应单用户
	 * 
	 * @param o
	 *            响应单ID
	 * @return
	 */
	int deleteAllResponsiveUser(long o);

	/**
	 * 根据响应单ID、用户ID、角色ID获得实例
	 * 
	 * @param o
	 *            响应单ID
	 * @param u
	 *            用户ID
	 * @param r
	 *            角色ID
	 * @return
	 */
	ResponsiveUserInfoImpl getSingleResponsiveUser(long o, int u, int r);

	/**
	 * 根据响应单ID获得所有的用户信息
	 * 
	 * @param o
	 *            响应单ID
	 * @return
	 */
	DbResult<ResponsiveUserInfoImpl> getResponsiveUsers(long o);

	/**
	 * 根据响应单ID获取相应用户的用户信息
	 * 
	 * @param o
	 *            响应单ID
	 * @return
	 */
	DbResult<ResponsiveUserInfoImpl> getResponsiveUsersAndUserNames(long o);

	/**
	 * 根据响应单ID和角色ID获得所有的用户信息
	 * 
	 * @param o
	 *            响应单ID
	 * @param u
	 *            角色ID
	 * @return
	 */
	DbResult<ResponsiveUserInfoImpl> getResponsiveUsersByRoleId(long o, int u);

	/**
	 * 根据用户ID获得所有的角色
	 * 
	 * @param o
	 *            响应单ID
	 * @param u
	 *            用户ID
	 * @return
	 */
	DbResult<ResponsiveUserInfoImpl> getResponsiveUsersByUserId(long o, int u);

	/**
	 * 判断响应单中是否有该ID用户
	 * 
	 * @param o
	 *            响应单ID
	 * @param u
	 *            用户ID
	 * @param r
	 *            角色ID
	 * @return
	 */
	boolean existsResponsiveUser(long o, int u, int r);
}
