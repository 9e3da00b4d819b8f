/*
 * Holds the serializable parameters passed between responsive screens and a check for whether the
 * users assigned to any assistor role have changed. Both SparseArrays map a role value to a
 * comma-joined user id string.
 */
package com.cms.activity.fragment;

import android.util.SparseArray;

import com.cms.common.Util;
import com.cms.db.model.enums.ResponsiveUserRole;

import java.io.Serializable;
import java.util.Arrays;

public class ResponsiveCommon {
	public static class ResponsiveIntentParam implements Serializable{
		private static final long serialVersionUID = 1L;
		public long responsiveId;
		public int relationUserRoleId;
		public String relationUserIds;
		public int client;		
		/**
		 * Static key under which a ResponsiveIntentParam is put into an Intent.
		 */
		public static String ASK_PARAM_INTEN_NAME="paramIntent";
		public int isCanEditResponsive;
	}
	
	/*
	 * 当前用户是否经过修改授权人
	 */
	public static boolean isUserModified(SparseArray<String> oldRelationUsersIds,SparseArray<String> newRelationUsersIds){
		// Set to true at the first assistor role whose id lists differ, ignoring order; later
		// roles are not examined.
		boolean flag =false;
		ResponsiveUserRole[] relationUserRoles=ResponsiveUserRole.getAssistorUserRoles();
		for (ResponsiveUserRole userRole : relationUserRoles) {
			int nValue = userRole.getValue();								
			//保存之前存储的值			
			String oldUsersIds=ifNullToEmpty(oldRelationUsersIds.get(nValue));			
			//保存最新的授权用户值
			String newUsersIds =ifNullToEmpty( newRelationUsersIds.get(nValue));
			// An empty string would split into one empty element, so it stays a zero-length array
			// instead.
			String[] toldUserIds= new String[] { };
			if(!"".equals(oldUsersIds)) 
				toldUserIds=oldUsersIds.split(",");         
			
			String[] tNewUserIds =new String[]{};
			
			if(!"".equals(newUsersIds)) 
			     tNewUserIds = newUsersIds.split(",");          
		        
		        // For lists of equal length, each new id must be found in the sorted old array.
		        // For example, old "3,1" and new "1,3" give sorted [1,3], both ids are found, and
		        // the role counts as unchanged.
		        if (toldUserIds.length == tNewUserIds.length) {
		            // binarySearch needs a sorted array; only the searched array is sorted, using
		            // string order, where "10" sorts before "9".
		            Arrays.sort(toldUserIds);
		 
		            for (int i = 0; i < tNewUserIds.length; i++) {
		                int n = Arrays.binarySearch(toldUserIds, tNewUserIds[i]);
				
		                if (n < 0) {
		                   flag = true;
		                    break;
		                }
		            }
		           
		        } else {
		            flag = true;
		        }
		        
		        // Leaves the role loop as soon as one role has changed.
		        if(flag){
		        	flag = true ;
		        	break;
		        }
		     
		}
		return flag;
		
	}
	
	public static String ifNullToEmpty(String t){
		return Util.ifNullToEmpty(t);
	}
}
