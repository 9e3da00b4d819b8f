/*
 * Holds one advertisement and renders it as a self-closing ad element whose attributes come from
 * the fields that are set. toXML hands each value to GenerateSimpleXmlAttribute while the opening
 * tag is still open, then closes it with "/>", so no child elements are ever written.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.io.Serializable;

public class AdInfo extends BaseModel implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final String ELEMENT_NAME = "ad";
	public static final String ATTRIBUTE_id = "id";
	public static final String ATTRIBUTE_sort = "sort";
	public static final String ATTRIBUTE_starttime = "starttime";
	public static final String ATTRIBUTE_endtime = "endtime";
	public static final String ATTRIBUTE_pic = "pic";
	public static final String ATTRIBUTE_url = "url";

	public int id;
	public int sort;
	public String starttime;
	public String endtime;
	public String pic;
	public String url;

	@Override
	public String toXML() {
		StringBuilder buffer = new StringBuilder();
		buffer.append(String.format("<%s", ELEMENT_NAME));
		// An id or sort of zero or below is left out, so an unset int never shows up; for example,
		// id 5 with sort 0 yields only the id attribute.
		if (id > 0) {
			GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_id, id);
		}
		if (sort > 0) {
			GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_sort, sort);
		}
		// String fields are skipped only when null, so an empty string is still passed on as an
		// attribute.
		if (starttime != null) {
			GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_starttime, starttime);
		}
		if (endtime != null) {
			GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_endtime, endtime);
		}
		if (pic != null) {
			GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_pic, pic);
		}
		if (url != null) {
			GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_url, url);
		}
		buffer.append("/>");
		return buffer.toString();
	}
}
