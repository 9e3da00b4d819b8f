/*
 * Holds the attributes of a single file entry as public fields and renders them as a "file" XML
 * element through toXML. Each name/value pair is written by the GenerateSimpleXmlAttribute helper
 * inherited from BaseModel. Callers fill the fields directly and then call toXML; no other state
 * or call order is involved.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

public class DiskFilesInfo extends BaseModel {

	public static final String ELEMENT_NAME = "file";
	public static final String ATTRIBUTE_DISK_ID = "id";
	public static final String ATTRIBUTE_DISK_TYPE = "disktype";
	public static final String ATTRIBUTE_FILE_ID = "fileid";
	public static final String ATTRIBUTE_FILE_NAME = "filename";
	public static final String ATTRIBUTE_FILE_URL = "fileurl";
	public static final String ATTRIBUTE_FILE_SIZE = "filesize";
	public static final String ATTRIBUTE_FILE_TYPE = "filetype";
	public static final String ATTRIBUTE_FOLDER_ID = "folderid";
	public static final String ATTRIBUTE_UPLOAD_USERID = "uploaduserid";
	public static final String ATTRIBUTE_UPLOAD_USERNAME = "uploadusername";
	public static final String ATTRIBUTE_TEAM_USERS = "teamusers";
	public static final String ATTRIBUTE_UPLOAD_DATE = "uploaddate";
	
	public static final String ATTRIBUTE_ROOT_ID = "rootid";
	public static final String ATTRIBUTE_message = "message";
	
	/**
	 * Numeric fields default to 0, and toXML writes id, fileid, filesize, folderid, uploaduserid
	 * and rootid whenever they are 0 or more. An untouched instance therefore still passes those
	 * six to the helper with value 0, and only a negative value leaves one out.
	 */
	public int id;
	public int disktype;
	public int fileid;
	public String filename;
	public String fileurl;
	public long filesize;
	public String filetype;
	public int folderid;
	public int uploaduserid;
	public String uploadusername;
	public String teamusers;
	public String uploaddate;
	
	public int rootid;
	public String message;
	
	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s",ELEMENT_NAME));
		
		if(id>=0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_DISK_ID, id);
		// Unlike the id-style fields, disktype is written only when strictly positive, so its
		// default 0 means the attribute is absent.
		if(disktype>0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_DISK_TYPE, disktype);
		if(fileid>=0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_FILE_ID, fileid);
		if(filename!=null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_FILE_NAME, filename);
		if(fileurl!=null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_FILE_URL, fileurl);
		if(filesize>=0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_FILE_SIZE, filesize);
		if(filetype!=null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_FILE_TYPE, filetype);
		if(folderid>=0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_FOLDER_ID, folderid);
		if(uploaduserid>=0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_UPLOAD_USERID, uploaduserid);
		if(uploadusername!=null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_UPLOAD_USERNAME, uploadusername);
		if(teamusers!=null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_TEAM_USERS, teamusers);
		if(uploaddate!=null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_UPLOAD_DATE, uploaddate);
		if(rootid>=0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ROOT_ID, rootid);	
		if(message!=null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_message, message);	
		
		sb.append(">");
		 
		 
		sb.append(String.format("</%s>",ELEMENT_NAME));
		
		return sb.toString();
	}

}
