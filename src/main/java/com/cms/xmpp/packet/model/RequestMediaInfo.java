/*
 * Describes one video or voice attachment of a work report as a "requestmedia" element. Setters
 * store the values, and toXML writes each as an attribute when it is set: numbers above zero and
 * strings that are non-null. The result is always a self-closed element with no children.
 * RequestMediasInfo calls this toXML for each entry in its list.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

/**
 * 工作汇报视频/语音信息
 * */
public class RequestMediaInfo extends BaseModel {
	
	public static final String ELEMENT_NAME = "requestmedia";
	
	public static final String ATTRIBUTE_ID = "id";								//主键
	public static final String ATTRIBUTE_REQUEST_ID = "requestid";				//工作汇报编号
	public static final String ATTRIBUTE_USER_ID = "userid";					//创建用户(usersId)
	public static final String ATTRIBUTE_MEDIA_TYPE = "mediatype";				//媒体类型
	public static final String ATTRIBUTE_MEDIA_PATH = "mediapath";				//媒体路径
	public static final String ATTRIBUTE_TIME_LENGTH = "timelength";			//播放时间
	public static final String ATTRIBUTE_CREATE_TIME = "createtime";			//创建时间
	public static final String ATTRIBUTE_FILE_NAME = "filename";				//文件名
	public static final String ATTRIBUTE_FILE_EXT = "fileext";					//文件扩展名
	public static final String ATTRIBUTE_UPDATE_TIME = "updatetime";			//更新时间
	public static final String ATTRIBUTE_CLIENT = "client";						//客户端类型 (windows,android,iphone,pad,wap,web...)
	
	/**
	 * id and userid are int here, while requestid is long, matching the long id of RequestInfo.
	 */
	private int id;
	private int userid;
	private int timelength;
	private String createtime;
	private String filename;
	private String fileext;
	private String updatetime;
	private long requestid;
	private int mediatype;
	private String mediapath;
	/**
	 * Defaults to 3, which keeps the client attribute in the output unless it is set to 0 or less.
	 */
	private int client = 3;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	
	public int getUserId() {
		return userid;
	}
	public void setUserId(int userid) {
		this.userid = userid;
	}
	
	public long getRequestId() {
		return requestid;
	}
	public void setRequestId(long requestid) {
		this.requestid = requestid;
	}
	
	public int getMediaType() {
		return mediatype;
	}
	public void setMediaType(int mediatype) {
		this.mediatype = mediatype;
	}
	
	public String getMediaPath() {
		return mediapath;
	}
	public void setMediaPath(String mediapath) {
		this.mediapath = mediapath;
	}
	
	public int getTimeLength() {
		return timelength;
	}
	public void setTimeLength(int timelength) {
		this.timelength = timelength;
	}
	
	public String getCreateTime() {
		return createtime;
	}
	public void setCreateTime(String createtime) {
		this.createtime = createtime;
	}
	
	public String getFileName() {
		return filename;
	}
	public void setFileName(String filename) {
		this.filename = filename;
	}
	
	public String getFileExt() {
		return fileext;
	}
	public void setFileExt(String fileext) {
		this.fileext = fileext;
	}
	
	public String getUpdateTime() {
		return updatetime;
	}
	public void setUpdateTime(String updatetime) {
		this.updatetime = updatetime;
	}
	
	public int getClient() {
		return client;
	}
	public void setClient(int client) {
		this.client = client;
	}
	/**
	 * Attribute order follows this if-chain, which writes userid before requestid even though the
	 * constants declare them the other way round.
	 */
	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));
		if(id > 0){
			GenerateSimpleXmlAttribute(sb,ATTRIBUTE_ID,this.id);
		}
		if(this.userid > 0){
			GenerateSimpleXmlAttribute(sb,ATTRIBUTE_USER_ID,this.userid);
		}
		if(this.requestid > 0){
			GenerateSimpleXmlAttribute(sb,ATTRIBUTE_REQUEST_ID,this.requestid);
		}
		if(this.mediatype > 0){
			GenerateSimpleXmlAttribute(sb,ATTRIBUTE_MEDIA_TYPE,this.mediatype);
		}
		if(this.mediapath != null){
			GenerateSimpleXmlAttribute(sb,ATTRIBUTE_MEDIA_PATH,this.mediapath);
		}
		// A timelength of 0 or less is omitted, so such a media entry carries no timelength
		// attribute.
		if(this.timelength > 0){
			GenerateSimpleXmlAttribute(sb,ATTRIBUTE_TIME_LENGTH,this.timelength);
		}
		if(this.createtime != null){
			GenerateSimpleXmlAttribute(sb,ATTRIBUTE_CREATE_TIME,this.createtime);
		}
		if(this.filename != null){
			GenerateSimpleXmlAttribute(sb,ATTRIBUTE_FILE_NAME,this.filename);
		}
		if(this.fileext != null){
			GenerateSimpleXmlAttribute(sb,ATTRIBUTE_FILE_EXT,this.fileext);
		}
		if(this.updatetime != null){
			GenerateSimpleXmlAttribute(sb,ATTRIBUTE_UPDATE_TIME,this.updatetime);
		}
		if(this.client > 0){
			GenerateSimpleXmlAttribute(sb,ATTRIBUTE_CLIENT,this.client);
		}
		
		// There is never child content. For example, id 5 and requestid 12 with everything else at
		// its default gives "<requestmedia", then the id, requestid and client attributes, then
		// "/>".
		sb.append("/>");
		return sb.toString();
	}
}
