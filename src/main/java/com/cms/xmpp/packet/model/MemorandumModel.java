/*
 * Writes a memorandum element in which memoid and contents are always present, and attachmentids
 * and isdel appear only when set. The other public fields, such as createtime, updatetime, userid
 * and atts, are held on the object but are not written by toXML. Att only groups attribute-name
 * constants.
 */
package com.cms.xmpp.packet.model;

import android.text.TextUtils;

import com.cms.attachment.Attachment;
import com.cms.xmpp.packet.BaseModel;

import java.io.Serializable;
import java.util.ArrayList;

public class MemorandumModel extends BaseModel implements Serializable {
	public static final String ELEMENT_NAME = "memorandum";

    public static final String ATTRIBUTE_USERID = "userid";
    public static final String ATTRIBUTE_ATTS = "atts";
    public static final String ATTRIBUTE_CONTENTS = "contents";
    public static final String ATTRIBUTE_CREATETIME = "createtime";
    public static final String ATTRIBUTE_UPDATETIME = "updatetime";
    public static final String ATTRIBUTE_MEMOID = "memoid";
    public static final String ATTRIBUTE_ATT_IDS = "attachmentids";
    public static final String ATTRIBUTE_ISDEL = "isdel";
    
	public String createtime;
	public String updatetime;
	public String memoid;
	public String userid;
	public String contents;
	public int isdel;
	public String attachmentids;

	public ArrayList<Attachment> atts;

	

    @Override
    public String toXML() {
        StringBuilder sb = new StringBuilder();
        sb.append(String.format("<%s", ELEMENT_NAME));
        // A null or empty memoid is replaced with "0" on the object itself, so the field keeps "0"
        // after the call and later calls see that value.
        if(memoid==null||memoid.equals("")){
        	memoid="0";
        }
        GenerateSimpleXmlAttribute(sb, ATTRIBUTE_MEMOID, memoid);
        // contents is written on every call with no null check, unlike the optional attributes
        // that follow.
        GenerateSimpleXmlAttribute(sb, ATTRIBUTE_CONTENTS ,contents);
        // TextUtils.isEmpty treats both null and the empty string as absent, so neither produces
        // an attachmentids attribute.
        if(!TextUtils.isEmpty(attachmentids)){
        	GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ATT_IDS, attachmentids);
        }
        // Any non-zero value is written, including negatives, unlike the greater-than-zero test
        // the other models use.
        if(isdel!=0){
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ISDEL, isdel);
        }
        sb.append("/>");
		return sb.toString();
    }

    public static class Att {
        public static final String ELEMENT_NAME = "att";
        
        public static final String ATTRIBUTE_ATTID = "attid";
        public static final String ATTRIBUTE_NAME = "name";
        public static final String ATTRIBUTE_FILEID = "fileid";
        public static final String ATTRIBUTE_SIZE = "size";
        public static final String ATTRIBUTE_CONTENTTYPE = "contenttype";
        public static final String ATTRIBUTE_FILEEXT = "fileext";
        public static final String ATTRIBUTE_CLIENT = "client";
        public static final String ATTRIBUTE_USERID = "userid";
        public static final String ATTRIBUTE_ORIGIN = "origin";

    }
}
