/*
 * Describes one attachment file (ids, owner, name, extension, path, content type, size, origin and
 * client) and renders it as a self-closing att element whose attributes are written only for
 * fields that hold a value. The getters and setters read and write the fields directly. toXML
 * reads the current fields on each call, so after changing a field the XML has to be built again.
 * The class is Serializable and declares a fixed serialVersionUID at its end.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.io.Serializable;

public class AttachmentInfo extends BaseModel implements Serializable {
	public static final String ELEMENT_NAME = "att";
	public static final String ATTRIBUTE_ATTACHMENT_FILE = "attachmentfile";
	public static final String ATTRIBUTE_FILE_ID = "fileid";
	public static final String ATTRIBUTE_ID = "attid";
	public static final String ATTRIBUTE_IS_DELETED = "isdeleted";
	public static final String ATTRIBUTE_CREATE_TIME = "createtime";
	public static final String ATTRIBUTE_USER_ID = "userid";
	public static final String ATTRIBUTE_USER_NAME = "username";
	public static final String ATTRIBUTE_FILE_EXT = "fileext";
	public static final String ATTRIBUTE_MODULE = "module";
	public static final String ATTRIBUTE_NAME = "name";
	public static final String ATTRIBUTE_PATH = "path";
	public static final String ATTRIBUTE_CONTENT_TYPE = "contenttype";
	public static final String ATTRIBUTE_SIZE = "size";
	public static final String ATTRIBUTE_ORIGIN = "origin";
	public static final String ATTRIBUTE_CLIENT = "client";

	/**
	 * Written under the attid attribute, not the id-style name used by the container element.
	 */
	private int attid;
	private int userid;
	private String userName;
	private String createtime;
	private String fileid;
	private int isDeleted;
	private String fileext;//扩展名
	private String path;
	private String contenttype;  //文件类型
	private int module;
	private String name;//文件原始名称
	private String attachmentFile;

	private int size;
	/**
	 * Unlike the other numbers, origin is written whenever it is 0 or more, so a new instance
	 * always carries origin 0 and only a negative value suppresses it.
	 */
	private int origin;
	/**
	 * Defaults to 3, so the client attribute appears unless it is set to 0 or below.
	 */
	private int client = 3;
	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));
		// Attributes are appended in the order of these checks, not the order in which the
		// constants are declared; e.g. attid comes before userid, and attachmentfile follows name.
		if (attid>0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ID, attid);
		if(userid > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_USER_ID, userid);
		if(userName != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_USER_NAME, userName);
		if(module > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_MODULE, module);
		if(name != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_NAME, name);
		if(attachmentFile != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ATTACHMENT_FILE, attachmentFile);
		if(fileid != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_FILE_ID, fileid);
		if(createtime != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_CREATE_TIME, createtime);
		// An isDeleted of 0 is omitted, so only a positive flag reaches the output.
		if(isDeleted > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IS_DELETED, isDeleted);
		if(fileext != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_FILE_EXT, fileext);
		if(path != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_PATH, path);
		if(contenttype != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_CONTENT_TYPE, contenttype);
		// A size of 0 is dropped, so an empty file is sent with no size attribute.
		if(size > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_SIZE, size);
		if(origin >= 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ORIGIN, origin);
		if(client > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_CLIENT, client);
		sb.append("/>");
		return sb.toString();
	}
	
	

	public int getAttid() {
		return attid;
	}



	public void setAttid(int attid) {
		this.attid = attid;
	}



	public int getUserid() {
		return userid;
	}



	public void setUserid(int userid) {
		this.userid = userid;
	}



	public String getUserName() {
		return userName;
	}



	public void setUserName(String userName) {
		this.userName = userName;
	}



	public int getModule() {
		return module;
	}



	public void setModule(int module) {
		this.module = module;
	}



	public String getName() {
		return name;
	}



	public void setName(String name) {
		this.name = name;
	}



	public String getAttachmentFile() {
		return attachmentFile;
	}



	public void setAttachmentFile(String attachmentFile) {
		this.attachmentFile = attachmentFile;
	}



	public String getCreatetime() {
		return createtime;
	}



	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}



	public String getFileid() {
		return fileid;
	}



	public void setFileid(String fileid) {
		this.fileid = fileid;
	}



	public int getIsDeleted() {
		return isDeleted;
	}



	public void setIsDeleted(int isDeleted) {
		this.isDeleted = isDeleted;
	}



	public String getFileext() {
		return fileext;
	}



	public void setFileext(String fileext) {
		this.fileext = fileext;
	}



	public String getPath() {
		return path;
	}



	public void setPath(String path) {
		this.path = path;
	}



	public String getContenttype() {
		return contenttype;
	}



	public void setContenttype(String contenttype) {
		this.contenttype = contenttype;
	}



	public int getSize() {
		return size;
	}



	public void setSize(int size) {
		this.size = size;
	}



	public int getOrigin() {
		return origin;
	}



	public void setOrigin(int origin) {
		this.origin = origin;
	}



	public int getClient() {
		return client;
	}



	public void setClient(int client) {
		this.client = client;
	}



	/**
	 * Declared explicitly so Java serialization uses this value instead of one computed from the
	 * class shape, which would change whenever fields are added or removed.
	 */
	private static final long serialVersionUID = 1L;

}
