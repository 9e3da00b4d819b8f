/*
 * Serializes one collection entry as a "seacollection" element. Numeric fields are written only
 * when above zero, and strings only when not null. The attachment data in attinfos, if present,
 * becomes the single nested child. The attachmentList, imageAttachmentList, viewType and isRefresh
 * fields are held alongside the others, but toXML never writes them. The class is Serializable
 * with a fixed serialVersionUID of 1.
 */
package com.cms.xmpp.packet.model;

import com.cms.attachment.Attachment;
import com.cms.xmpp.packet.BaseModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SeaCollectionInfo extends BaseModel implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final String ELEMENT_NAME = "seacollection";
	public static final String ATTRIBUTE_collectionid = "collectionid";
	public static final String ATTRIBUTE_userid = "userid";
	public static final String ATTRIBUTE_frienduserid = "frienduserid";
	public static final String ATTRIBUTE_module = "module";
	public static final String ATTRIBUTE_serianuml= "serianuml";
	public static final String ATTRIBUTE_type= "type";
	public static final String ATTRIBUTE_collectiontxt = "collectiontxt";
	public static final String ATTRIBUTE_attachids = "attachids";
	public static final String ATTRIBUTE_createtime = "createtime";
	public static final String ATTRIBUTE_isdel = "isdel";
	public static final String ATTRIBUTE_realname = "realname";
	public static final String ATTRIBUTE_avatar = "avatar";
	public static final String ATTRIBUTE_sex = "sex";
	
	public int collectionid;
	public int userid;
	public int frienduserid;
	public int module;
	public int serianuml;
	public int type;
	public String collectiontxt;
	public String attachids;
	public String createtime;
	public List<Attachment> attachmentList = new ArrayList<Attachment>();
	public List<Attachment> imageAttachmentList = new ArrayList<Attachment>();
	public SeaChatAttsInfo attinfos;
	public int isdel;
	public String realname;
	public String avatar;
	public int sex;
    
	public int viewType;
	public boolean isRefresh;

	@Override
	public String toXML() {
		StringBuilder buf = new StringBuilder();
		buf.append(String.format("<%s",ELEMENT_NAME));
		// Attributes come out in this fixed order. Each int guard uses > 0, so an id, module,
		// type, isdel or sex of 0 is omitted.
		if(collectionid > 0)
		    GenerateSimpleXmlAttribute(buf, ATTRIBUTE_collectionid,collectionid);
		if(userid > 0)
		    GenerateSimpleXmlAttribute(buf, ATTRIBUTE_userid, userid);
		if(frienduserid > 0)
		    GenerateSimpleXmlAttribute(buf, ATTRIBUTE_frienduserid, frienduserid);
		if(module > 0)
		    GenerateSimpleXmlAttribute(buf,ATTRIBUTE_module, module);
		if(serianuml > 0)
		    GenerateSimpleXmlAttribute(buf,ATTRIBUTE_serianuml, serianuml);
		if(type > 0)
		    GenerateSimpleXmlAttribute(buf, ATTRIBUTE_type, type);
		if(collectiontxt != null)
		    GenerateSimpleXmlAttribute(buf,ATTRIBUTE_collectiontxt, collectiontxt);
		if(attachids != null)
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_attachids, attachids);
		if(createtime != null)
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_createtime, createtime);
		if(isdel > 0)
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_isdel, isdel);
		if(realname != null)
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_realname, realname);
		if(avatar != null)
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_avatar, avatar);
		if(sex > 0)
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_sex, sex);
		
		// The element is opened only when attinfos is set, and its XML is placed as-is between the
		// opening tag and </seacollection>. Otherwise the tag ends with "/>".
		if(attinfos != null){
			buf.append(">");
			buf.append(attinfos.toXML());
			buf.append(String.format("</%s>", ELEMENT_NAME));
		}else{
			buf.append("/>");
		}

		return buf.toString();
	}
	

}
