/*
 * Declares the contract for DepartmentInfoImpl records linked by int id and parent id. It covers
 * single and bulk update and delete, lookup of one department or its parent, and DbResult queries
 * over children, parents or listed departments. Those queries start from varargs Integer ids and
 * take an includeOwn flag, and there are also reads filtered by datatype and by parent id.
 */
package com.cms.db;

import com.cms.db.model.DepartmentInfoImpl;

import java.util.Collection;
import java.util.List;

public interface IDepartmentProvider {
	public int updateDepartment(DepartmentInfoImpl department);

	public int updateDepartments(Collection<DepartmentInfoImpl> departments);

	public int deleteDepartment(int id);

	public int deleteDepartments(int... ids);

	public DepartmentInfoImpl getDepartmentById(int id);

	public DepartmentInfoImpl getDepartmentParent(int id);

	/**
	 * getDepartmentChilds and getDepartmentChild declare identical parameter lists, so the
	 * interface itself gives nothing to tell them apart but the name.
	 */
	public DbResult<DepartmentInfoImpl> getDepartmentChilds(boolean includeOwn,
			Integer... departmentIds);

	public DbResult<DepartmentInfoImpl> getDepartmentChild(boolean includeOwn,
			Integer... departmentIds);

	public DbResult<DepartmentInfoImpl> getDepartments(Integer... departmentIds);

	public DbResult<DepartmentInfoImpl> getDepartmentParents(boolean includeOwn,
			Integer... departmentIds);

	public DbResult<DepartmentInfoImpl> getDepartmentAll();

	/**
	 * getAllDepartmentsBy and getDepartmentsBy likewise share a signature taking one parentId and
	 * returning a List.
	 */
	public List<DepartmentInfoImpl> getAllDepartmentsBy(int parentId);

	public List<DepartmentInfoImpl> getDepartmentsBy(int parentId);

	public int deleteSubDepartments(int parentId);

	public int deleteAllDeparments();

	public DbResult<DepartmentInfoImpl> getDataTypeDepartmentAll(int datatype);

	
	public String getMaxTime();
}
