/*
 * Describes one task type by id and name and serializes it as a self-closing taskclass element.
 * The id is written only when above zero and the name only when non-null. No client attribute and
 * no children are ever produced.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

public class TaskTypeInfo extends BaseModel {

	public static final String ELEMENT_NAME = "taskclass";
	
	public static final String ATTRIBUTE_ID = "id";
	public static final String ATTRIBUTE_NAME = "name";
	
	private int typeid;
	private String typename;
	
	public TaskTypeInfo(){}
	
	public int getTypeId() {
		return typeid;
	}

	public void setTypeId(int typeId) {
		this.typeid = typeId;
	}

	public String getTypeName() {
		return typename;
	}

	public void setTypeName(String typeName) {
		this.typename = typeName;
	}

	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
        sb.append(String.format("<%s", ELEMENT_NAME));
        
        // If neither field is set, the output is a taskclass element with no attributes.
        if(this.typeid>0){
        	this.GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ID, typeid);
        }
        if(this.typename!=null){
        	this.GenerateSimpleXmlAttribute(sb, ATTRIBUTE_NAME, typename);
        }
        sb.append(String.format("/>",ELEMENT_NAME));
        return sb.toString();
	}

}
