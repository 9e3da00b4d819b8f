/*
 * Serializes a role list and a function list as two sibling blocks, roles and then funcs, with no
 * enclosing element, so the result can be an empty string.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;

public class RoleAndFunctionInfo extends BaseModel {

	public static final String ELEMENT_ROLE_NAME = "roles";
	public static final String ELEMENT_FUN_NAME = "funcs";
	public ArrayList<RoleInfo> roleList;
	public ArrayList<FunctionInfo> functionList;

	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		
		if(roleList != null && roleList.size() != 0 ){
			sb.append(String.format("<%s>", ELEMENT_ROLE_NAME));
			for (RoleInfo role : roleList) {
				sb.append(role.toXML());
			}
			sb.append(String.format("</%s>", ELEMENT_ROLE_NAME));
		}
		
		// Unlike roles, funcs is written whenever the list is non-null, so an empty list yields
		// <funcs></funcs>.
		if(functionList != null ){
			sb.append(String.format("<%s>", ELEMENT_FUN_NAME));
			for (FunctionInfo fun : functionList) {
				sb.append(fun.toXML());
			}
			sb.append(String.format("</%s>", ELEMENT_FUN_NAME));
		}
		
		return sb.toString();
		
	}

	
}
