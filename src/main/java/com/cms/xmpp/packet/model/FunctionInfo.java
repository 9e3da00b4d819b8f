/*
 * Turns one function entry into an empty "func" element, using five public fields that callers set
 * directly. id, parentid, sort and normal are written only when they are above 0, and name only
 * when it is non-null. So an entry with parentId 0 carries no parentid attribute, and the element
 * always ends with "/>".
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

public class FunctionInfo extends BaseModel {
	public static final String ELEMENT_NAME = "func";
	public final static String ATTRIBUTE_ID = "id";
	public final static String ATTRIBUTE_PARENTID = "parentid";
	public final static String ATTRIBUTE_NAME = "name";
	public final static String ATTRIBUTE_SORT = "sort";
	public final static String ATTRIBUTE_NORMAL = "normal";
	public int id;
	public int parentId;
	public String name;
	public int sort;
	public int normal;

	@Override
	public String toXML() {
		StringBuilder buf = new StringBuilder();
		buf.append(String.format("<%s", ELEMENT_NAME));
		if (id > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_ID, id);
		}
		if (parentId > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_PARENTID, parentId);
		}
		if (name != null) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_NAME, name);
		}
		if (sort > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_SORT, sort);
		}
		if (normal > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_NORMAL, normal);
		}
		buf.append("/>");
		return buf.toString();
	}
}
