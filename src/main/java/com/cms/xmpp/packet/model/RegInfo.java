/*
 * Common base for the organisation list wrappers. Its own toXML returns null, so each subclass
 * overrides it to write its element.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

/***
 * 
 * 组织架构父类
 * 
 */
public class RegInfo extends BaseModel {

	public RegInfo() {
		
	}

	@Override
	public String toXML() {
		return null;
	}
	

}
