/*
 * Compares users' ranks from their department and role assignments read from the local database.
 * One department encloses another when its left value is not greater and its right value is not
 * smaller, and role levels are compared as numbers. CompareUserLevel checks one pair of users and
 * returns -1, 0 or 1, while hasAuths checks the current user against every other user and returns
 * three flags. Both first collect distinct department and role ids, fetch those records with one
 * query each, and index them by id in SparseArrays.
 */
package com.cms.base;

import android.util.SparseArray;

import com.cms.db.DBHelper;
import com.cms.db.IDepartmentProvider;
import com.cms.db.IRoleProvider;
import com.cms.db.IUserSectorProvider;
import com.cms.db.model.DepartmentInfoImpl;
import com.cms.db.model.RoleInfoImpl;
import com.cms.db.model.UserSectorInfoImpl;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class UserUtils {
	
	/**
	 * 用户级别对比方法。
	 * @param currentUserId 当前用户
	 * @param otherUserId 另一用户
	 * @return 1 表示当前用户级别更高 0 表示两用户平级  -1 表示当前用户低于另一用户
	 */
	public static int CompareUserLevel(int currentUserId,int otherUserId){
		// The same id returns 0 without touching the database.
		int result = 0;
		if(currentUserId == otherUserId)
			return result;
		IUserSectorProvider userSectorProvider = DBHelper.getInstance().getProvider(IUserSectorProvider.class);
		//查询所有与目标帐号相关的部门记录。
		List<UserSectorInfoImpl> userSectorInfoList = userSectorProvider.getSectors(otherUserId).getList();
		//查询所有与当前帐号相关的部门记录
		List<UserSectorInfoImpl> selfSectorInfoList = userSectorProvider.getSectors(currentUserId).getList();
		// Ids are kept distinct with List.contains before the batch lookups.
		List<Integer> departIds = new ArrayList<Integer>();
		List<Integer> roleIds = new ArrayList<Integer>();
		//获取与目标帐号相关的部门
		for(UserSectorInfoImpl it : userSectorInfoList){
			if(!departIds.contains(it.getDepartId()))
				departIds.add(it.getDepartId());
			if(!roleIds.contains(it.getRoleId()))
				roleIds.add(it.getRoleId());
		}
		//获取与当前帐号相关的部门
		for(UserSectorInfoImpl it : selfSectorInfoList){
			if(!departIds.contains(it.getDepartId()))
				departIds.add(it.getDepartId());
			if(!roleIds.contains(it.getRoleId()))
				roleIds.add(it.getRoleId());
		}
		Integer[] _departIds = new Integer[departIds.size()];
		for(int i=0;i<departIds.size();i++){
			_departIds[i] = departIds.get(i);
		}
		IDepartmentProvider departProvider = DBHelper.getInstance().getProvider(IDepartmentProvider.class);
		List<DepartmentInfoImpl> departInfoList = departProvider.getDepartments(_departIds).getList();
		SparseArray<DepartmentInfoImpl> departs =new SparseArray<DepartmentInfoImpl>();
		for(DepartmentInfoImpl dt:departInfoList){
			departs.put(dt.getDepartId(), dt);
		}
		IRoleProvider roleProvider = DBHelper.getInstance().getProvider(IRoleProvider.class);
		List<RoleInfoImpl> roleInfoList = roleProvider.getRoles(roleIds.toArray(new Integer[roleIds.size()])).getList();
		SparseArray<RoleInfoImpl> roles = new SparseArray<RoleInfoImpl>();
		for(RoleInfoImpl rl:roleInfoList){
			roles.put(rl.getRoleId(), rl);
		}
		// Other-user pairs whose department or role record was not found are skipped; for the
		// current user only a missing department skips, while a missing role sets the result to 0.
		for(UserSectorInfoImpl it : userSectorInfoList){
			DepartmentInfoImpl dt = departs.get(it.getDepartId());
			RoleInfoImpl rl = roles.get(it.getRoleId());
			if(dt==null || rl==null)
				continue;
			for(UserSectorInfoImpl sit : selfSectorInfoList){
				DepartmentInfoImpl sdt = departs.get(sit.getDepartId());
				RoleInfoImpl srl = roles.get(sit.getRoleId());
				if(sdt==null)
					continue;
				// Later pairs can overwrite the value set by earlier ones, and a shared department
				// passes both containment tests. Both in one department with current level 2 and
				// other level 3: the first test leaves result, the second sets -1.
				if(dt.getLeftValue()<=sdt.getLeftValue() && sdt.getRightValue()<=dt.getRightValue()){
					if(srl==null){
						result = 0;
					}else if(srl.getLevel()>rl.getLevel()){//当前帐号的角色级别数值大于目标帐号（角色级别以1为顶级角色，向下逐级别加大）
						result = 1;
					}
				}
				if(sdt.getLeftValue()<=dt.getLeftValue() && dt.getRightValue()<=sdt.getRightValue()){
					if(srl==null){
						result = 0;
					}else if(srl.getLevel()<rl.getLevel()){//当前帐号的角色级别数值小于目标帐号（角色级别以1为顶级角色，向下逐级别加大）
						result = -1;
					}
				}
			}
		}
		return result;
	}
	/**
	 * 用户级别对比方法。
	 * @param currentUserId 当前用户
	 * @return boolean[] 例如：true,false,false 表示高于其它用户
	 * @return boolean[] 例如：false,true,false 表示低于其它用户
	 * @return boolean[] 例如：false,false,true 表示与其它用户平级（或与所有用户无交集部门）。
	 */
	public static boolean[] hasAuths(int currentUserId){
		boolean[] auths = new boolean[3];
		IUserSectorProvider userSectorProvider = DBHelper.getInstance().getProvider(IUserSectorProvider.class);
		//查询所有与当前帐号相关的部门记录
		List<UserSectorInfoImpl> selfSectorInfoList = userSectorProvider.getSectors(currentUserId).getList();
		//查询与所有帐号相关的部门记录（不包含当前帐号）
		List<UserSectorInfoImpl> otherUserSectorInfoList = userSectorProvider.getSectorsExcept(currentUserId).getList();
		List<Integer> dpartIds = new ArrayList<Integer>();
		List<Integer> roleIds =  new ArrayList<Integer>();
		//获取当前帐号所在的部门
		for(UserSectorInfoImpl it : selfSectorInfoList){
			if(!dpartIds.contains(it.getDepartId()))
				dpartIds.add(it.getDepartId());
			if(!roleIds.contains(it.getRoleId()))
				roleIds.add(it.getRoleId());
		}
		//获取其它帐号所在的部门
		for(UserSectorInfoImpl it : otherUserSectorInfoList){
			if(!dpartIds.contains(it.getDepartId()))
				dpartIds.add(it.getDepartId());
			if(!roleIds.contains(it.getRoleId()))
				roleIds.add(it.getRoleId());
		}
		IDepartmentProvider departProvider = DBHelper.getInstance().getProvider(IDepartmentProvider.class);
		List<DepartmentInfoImpl> departInfoList = departProvider.getDepartments(dpartIds.toArray(new Integer[dpartIds.size()])).getList();
		SparseArray<DepartmentInfoImpl> departs =new SparseArray<DepartmentInfoImpl>();
		for(DepartmentInfoImpl dt:departInfoList){
			departs.put(dt.getDepartId(), dt);
		}
		
		IRoleProvider roleProvider = DBHelper.getInstance().getProvider(IRoleProvider.class);
		List<RoleInfoImpl> roleInfoList = roleProvider.getRoles(roleIds.toArray(new Integer[roleIds.size()])).getList();
		SparseArray<RoleInfoImpl> roles = new SparseArray<RoleInfoImpl>();
		for(RoleInfoImpl rl:roleInfoList){
			roles.put(rl.getRoleId(), rl);
		}
		
		for(UserSectorInfoImpl it : otherUserSectorInfoList){
			DepartmentInfoImpl dt = departs.get(it.getDepartId());
			RoleInfoImpl rl = roles.get(it.getRoleId());
			for(UserSectorInfoImpl sit : selfSectorInfoList){
				DepartmentInfoImpl sdt = departs.get(sit.getDepartId());
				RoleInfoImpl srl = roles.get(sit.getRoleId());
				// Only missing departments are skipped here; a missing role throws inside the try,
				// is caught and printed, and that pair is ignored.
				if(dt==null || sdt==null)
					continue;
				try {
					// The other user's department encloses the current one and the other role has
					// the smaller level number, which sets index 1.
					if(dt.getLeftValue()<=sdt.getLeftValue() && dt.getRightValue()>=sdt.getRightValue()){
						//目标帐号的角色级别高于当前帐号（角色级别以1为顶级角色，向下逐级别加大）
						if(rl.getLevel()<srl.getLevel()){
							auths[1] = true;
						}
					}
					// The other user's department lies inside the current one and the other role
					// has the larger level number, which sets index 0. In one shared department
					// with other level 3 and current level 2, only index 0 is set.
					if(dt.getLeftValue()>=sdt.getLeftValue() && dt.getRightValue()<=sdt.getRightValue()){
						//当前帐号的角色级别高于目标帐号（角色级别以1为顶级角色，向下逐级别加大）
						if(rl.getLevel()>srl.getLevel()){
							auths[0] = true;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Index 0 and 1 can both be true when the current user outranks some users and is
		// outranked by others; index 2 is set only when neither was.
		if(!auths[0] && !auths[1]){
			//平级关系
			auths[2] = true;
		}
		return auths;
	}
}
