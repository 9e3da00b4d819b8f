/*
 * Describes one message attachment and renders it as a self-closing att element. Each set field
 * becomes an attribute through the inherited GenerateSimpleXmlAttribute. Attributes come out in
 * the order toXML checks them, which differs from the order the constants and fields are declared.
 * Unset fields leave no attribute. The class is Serializable with a fixed serialVersionUID of 1.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.io.Serializable;

/**
 * 
 * 消息附件信息对象属性
 * 
 */
public class SeaChatAttInfo extends BaseModel implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final String ELEMENT_NAME = "att";

	public static final String ATTRIBUTE_attid = "attid"; // 附件ID
	public static final String ATTRIBUTE_userid = "userid"; // 发送人id
	/**
	 * The attachmentname field is written under the short attribute name "name". In the same way,
	 * size, fileext, fileid, contenttype and origin drop the attachment prefix.
	 */
	public static final String ATTRIBUTE_attachmentname = "name"; // 附件名称
	public static final String ATTRIBUTE_attachmentsize = "size"; // 附件大小
	public static final String ATTRIBUTE_attachmentfileext = "fileext"; // 文件扩展名
	public static final String ATTRIBUTE_attachmentfileId = "fileid"; // 文件ID
	public static final String ATTRIBUTE_attachmentcontenttype = "contenttype"; // MIME格式
	public static final String ATTRIBUTE_attachmentorigin = "origin"; // 文件地址编码()
	public static final String ATTRIBUTE_createTime = "createtime";
	public static final String ATTRIBUTE_Client = "client";
	public static final String ATTRIBUTE_attachmettype = "attachmettype"; // 文件类型
	/** 附件ID **/
	public int attid;
	/** 发送人id **/
	public int userid;
	/** attachmentName 附件名称 **/
	public String attachmentname;
	/** attachmentSize 附件大小 **/
	public long attachmentsize;
	/** attachmentFileExt 文件扩展名 **/
	public String attachmentfileext;
	/** attachmentFileId 文件ID **/
	public String attachmentfileId;
	/** 内容类型 **/
	public String attachmentcontenttype;
	/** attachmentOrigin 文件地址编码() **/
	public int attachmentorigin;
	public int client;
	public String createtime;
	public int attachmettype;

	@SuppressWarnings("deprecation")
	public String toXML() {
		StringBuilder xmlBuilder = new StringBuilder();
		xmlBuilder.append(String.format("<%s", ELEMENT_NAME));
		if (attid > 0) {
			GenerateSimpleXmlAttribute(xmlBuilder, ATTRIBUTE_attid, attid);
		}

		if (userid > 0) {
			GenerateSimpleXmlAttribute(xmlBuilder, ATTRIBUTE_userid, userid);
		}
		if (createtime != null) {
			GenerateSimpleXmlAttribute(xmlBuilder, ATTRIBUTE_createTime, createtime);
		}
		if (attachmentname != null) {
			GenerateSimpleXmlAttribute(xmlBuilder, ATTRIBUTE_attachmentname,
					attachmentname);
		}
		if (attachmentfileext != null) {
			GenerateSimpleXmlAttribute(xmlBuilder, ATTRIBUTE_attachmentfileext,
					attachmentfileext);
		}
		if (attachmentfileId != null) {
			GenerateSimpleXmlAttribute(xmlBuilder, ATTRIBUTE_attachmentfileId,
					attachmentfileId);
		}
		if (client > 0) {
			GenerateSimpleXmlAttribute(xmlBuilder, ATTRIBUTE_Client, client);
		}
		if (attachmentcontenttype != null) {
			GenerateSimpleXmlAttribute(xmlBuilder, ATTRIBUTE_attachmentcontenttype,
					attachmentcontenttype);
		}
		if (attachmentorigin > 0) {
			GenerateSimpleXmlAttribute(xmlBuilder, ATTRIBUTE_attachmentorigin,
					attachmentorigin);
		}

		// attachmentsize is a long, so sizes beyond the int range are still passed on as given.
		if (attachmentsize > 0) {
			GenerateSimpleXmlAttribute(xmlBuilder, ATTRIBUTE_attachmentsize,
					attachmentsize);
		}
		if (attachmettype > 0) {
			GenerateSimpleXmlAttribute(xmlBuilder, ATTRIBUTE_attachmettype,
					attachmettype);
		}

		xmlBuilder.append("/>");
		return xmlBuilder.toString();
	}

}
