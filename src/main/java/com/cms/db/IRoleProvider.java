package com.cms.db;

import com.cms.db.model.RoleInfoImpl;

import java.util.Collection;
import java.util.List;

/**
 * Roles are keyed by int id. getRolesByUserId(Integer...) and getRolesByUserId(int) overlap. A
 * single int argument binds to the int overload, and the varargs form needs boxed Integers or
 * several ids.
 */
public interface IRoleProvider {
	/**
	 * 获得角色，可按角色实例筛选
	 * 
	 * @param page
	 *            分页第几页
	 * @param size
	 *            分页每页多少条记录
	 * @param rii
	 *            角色实例(角色ID或角色名不为空时按其筛选)
	 * @return
	 */
	public DbResult<RoleInfoImpl> getRoles(int page, int size, RoleInfoImpl rii);

	/**
	 * 根据角色ID获得角色实例
	 * 
	 * @param roleId
	 *            角色ID
	 * @return
	 */
	RoleInfoImpl getRoleById(int roleId);

	/**
	 * 判断是否存在指定ID的角色
	 * 
	 * @param o
	 *            角色ID
	 * @return
	 */
	boolean existsRole(int o);

	/**
	 * 更新某个角色
	 * 
	 * @param rm
	 *            单个角色实例
	 * @return
	 */
	int updateRole(RoleInfoImpl rm);

	/**
	 * 批量更新角色
	 * 
	 * @param rms
	 *            角色实例集合
	 * @return
	 */
	int updateRoles(Collection<RoleInfoImpl> rms);

	/**
	 * 根据ID删除角色
	 * 
	 * @param o
	 *            角色ID数组
	 * @return
	 */
	int deleteRoles(int... o);

	/**
	 * 根据ID删除角色
	 * 
	 * @param o
	 *            角色ID
	 * @return
	 */
	int deleteRole(int o);

	/**
	 * 获得所有的角色
	 * 
	 * @return
	 */
	DbResult<RoleInfoImpl> getAllRoles();

	/**
	 * 根据用户ID获得所有的角色
	 * 
	 * @param o
	 *            用户ID
	 * @return
	 */
	public List<RoleInfoImpl> getRolesByUserId(Integer... o);

	/**
	 * 根据角色ID数组获得角色
	 * 
	 * @param roleIds
	 *            角色ID数组
	 * @return
	 */
	DbResult<RoleInfoImpl> getRoles(Integer[] roleIds);

	/**
	 * 根据用户ID获得所有的角色
	 * 
	 * @param userId
	 *            用户ID
	 * @return
	 */
	public List<RoleInfoImpl> getRolesByUserId(int userId);

	/**
	 * 得到所有角色最大时效
	 * 
	 * @return
	 */
	String getMaxTime();

	/**
	 * Inserts one role and returns long, while updateRole returns int.
	 */
	long addRole(RoleInfoImpl role);

	/**
	 * 删除所有本地角色
	 */
	int deleteAllRoles();

	/**
	 * 获取当前用户的信息
	 * 
	 * @param currentUserId 当前用户ID
	 * @return
	 */
	String[] getUserDepartAndRoleInfo(int currentUserId);

	/**
	 * Inserts a collection of roles. The single long result covers the whole batch.
	 */
	long addRoles(Collection<RoleInfoImpl> locates);
}
