/*
 * Builds a new map on each call from organization type codes 0 to 3 to their Chinese display
 * names.
 */
package com.cms.activity.utils;

import java.util.HashMap;

public class OrganizationArray {
	public static HashMap<Integer, String> organizationTypeArray(){
		HashMap<Integer, String> mapList = new HashMap<Integer, String>();
		mapList.put(0, "指令管理（人工智能云管理平台）");
		mapList.put(1, "居民社区");
		mapList.put(2, "二型组织");
		mapList.put(3, "社会团体");
		return mapList;
	}
}
