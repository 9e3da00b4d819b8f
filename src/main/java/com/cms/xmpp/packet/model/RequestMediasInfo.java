/*
 * Groups the media entries of one work report under a "requestmedias" element with read, delete,
 * id, request and client attributes. addRequestMedia appends to an internal list. toXML writes
 * each entry's own XML as children, or self-closes the element when the list is empty.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 工作汇报视频/语音信息
 * */
public class RequestMediasInfo extends BaseModel {
	
	public static final String ELEMENT_NAME = "requestmedias";
	
	public static final String ATTRIBUTE_IS_READ = "isread";				//是否已读 1- 是 0 - 否
	public static final String ATTRIBUTE_IS_DEL = "isdel";					//是否删除 1- 是 0 - 否	
	public static final String ATTRIBUTE_ID = "id";							//主键
	public static final String ATTRIBUTE_REQUEST_ID = "requestid";			//工作汇报编号
	public static final String ATTRIBUTE_CLIENT = "client";					//客户端类型 (windows,android,iphone,pad,wap,web...)
	
	private int isread;
	private int isdel;
	private int id;
	private long requestid;
	/**
	 * Defaults to 3, so client is emitted unless it is set to 0 or below. isread and isdel appear
	 * only when they are 1 or higher.
	 */
	private int client = 3;
	
	private List<RequestMediaInfo> medias = new ArrayList<RequestMediaInfo>();
	
	public int getIsRead() {
		return isread;
	}
	public void setIsRead(int isread) {
		this.isread = isread;
	}
	
	public int getIsDel() {
		return isdel;
	}
	public void setIsDel(int isdel) {
		this.isdel = isdel;
	}
	
	public long getRequestId() {
		return requestid;
	}
	public void setRequestId(long requestid) {
		this.requestid = requestid;
	}
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	
	/**
	 * Returns the live list, so entries added through it are serialized as well.
	 */
	public List<RequestMediaInfo> getRequestMedias(){
		return this.medias;
	}
	public void addRequestMedia(RequestMediaInfo media){
		medias.add(media);
	}
	public int getClient() {
		return client;
	}
	public void setClient(int client) {
		this.client = client;
	}
	
	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));
		if(isread > 0){
			GenerateSimpleXmlAttribute(sb,ATTRIBUTE_IS_READ,this.isread);
		}
		if(isdel > 0){
			GenerateSimpleXmlAttribute(sb,ATTRIBUTE_IS_DEL,this.isdel);
		}
		if(id > 0){
			GenerateSimpleXmlAttribute(sb,ATTRIBUTE_ID,this.id);
		}
		if(requestid > 0){
			GenerateSimpleXmlAttribute(sb,ATTRIBUTE_REQUEST_ID,this.requestid);
		}
		
		if(this.client > 0){
			GenerateSimpleXmlAttribute(sb,ATTRIBUTE_CLIENT,this.client);
		}
		
		// With no medias the element is self-closed; a fresh object yields only the client
		// attribute.
		if(medias.size() > 0)
		{
			sb.append(">");
			for(RequestMediaInfo entry : medias){
				sb.append(entry.toXML());
			}
			sb.append(String.format("</%s>", ELEMENT_NAME));
		}
		else{
			sb.append("/>");
		}
		return sb.toString();
	}
}
