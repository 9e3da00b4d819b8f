/*
 * Describes one attachment record, both for the XML exchange and for display state in the UI.
 * toXML writes only the record fields as attributes of a self-closing attachment element. It skips
 * ints and the size when they are not positive, and strings when they are null. The public UI
 * fields (att, itemType, the download and loading values) and the local-saved flag are never
 * written to the XML. The class also implements Serializable, so its non-transient fields take
 * part in Java serialization.
 */
package com.cms.xmpp.packet.model;

import com.cms.attachment.Attachment;
import com.cms.xmpp.packet.BaseModel;

import java.io.Serializable;

public class WorkAttachmentInfo extends BaseModel implements Serializable{

    /**
     * This is the fixed serialization version. Change it only when the serialized form must stop
     * matching instances already written.
     */
    private static final long serialVersionUID = 1L;
    public static final String ELEMENT_NAME = "attachment";

    /**
     * These are the attribute names written by toXML, and the lowercase suffix of each constant
     * names the field whose value goes under it.
     */
    public static final String ATTRIBUTE_attachmentid = "attachmentid";
    public static final String ATTRIBUTE_moduleid = "moduleid";
    public static final String ATTRIBUTE_dateid = "dateid";
    public static final String ATTRIBUTE_title = "title";
    public static final String ATTRIBUTE_attachmentname = "attachmentname";
    public static final String ATTRIBUTE_attachmentfileid = "attachmentfileid";
    public static final String ATTRIBUTE_createtime = "createtime";
    public static final String ATTRIBUTE_attachmentext = "attachmentext";
    public static final String ATTRIBUTE_attachmentsize = "attachmentsize";
    public static final String ATTRIBUTE_userid = "userid";
    public static final String ATTRIBUTE_rootid = "rootid";
    public static final String ATTRIBUTE_formatidstr = "formatidstr";
    
  //下面是前台UI所需字段
    public Attachment att;
    /**
     * This and the other public fields are set and read directly by UI code without accessors, and
     * toXML ignores all of them.
     */
    public int itemType;//类型
    public int downloadPercent;//附件下载进度
    public int downloadState;
    public String downloadTip;//附件下载提示
    public int loadingState;
    public String loadingText;
    /**
     * It is kept in memory only, through isFileInLocalSaved and setFileInLocalSaved, and is never
     * written to the XML.
     */
    private boolean isFileInLocalSaved;
    
    /**
     * These are the wire fields: the int ids and the size are written only when greater than zero,
     * so 0 (the default) and negative values mean the attribute is absent.
     */
    private int attachmentid;
    private int moduleid;
    private int dateid;
    private String title;
    private String attachmentname;
    private String attachmentfileid;
    private String createtime;
    private String attachmentext;
    /**
     * The size is held as a long, so sizes beyond the int range still reach the attribute writer
     * unchanged.
     */
    private long attachmentsize;
    private int userid;
    private int rootid;
    private String formatidstr;
    /**
     * All fields start at Java defaults, so a new instance serializes to a bare attachment element
     * with no attributes.
     */
    public WorkAttachmentInfo(){
        super();
    }

    @Override
    public String toXML() {
        StringBuilder buf = new StringBuilder();
        buf.append(String.format("<%s", ELEMENT_NAME));
        // Example: attachmentid 12 with every other field at its default produces an attachment
        // element whose only attribute is attachmentid with value 12.
        if(attachmentid>0){
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_attachmentid, attachmentid);
        }
        if (moduleid>0) {
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_moduleid, moduleid);           
        }
        if (dateid>0) {
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_dateid, dateid);            
        }
        if(title!=null){
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_title, title);        
        }
        if(attachmentname!=null){
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_attachmentname, attachmentname);
        }
        if(attachmentfileid!=null){
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_attachmentfileid, attachmentfileid);
        }
        if(createtime!=null){
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_createtime, createtime);
        }
        if(attachmentext!=null){
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_attachmentext, attachmentext);
        }
        // An attachment of size 0 is therefore written without an attachmentsize attribute.
        if(attachmentsize>0){
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_attachmentsize, attachmentsize);
        }
        if(userid>0){
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_userid, userid);
        }
        if(rootid>0){
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_rootid, rootid);
        }
        if(formatidstr!=null){
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_formatidstr, formatidstr);
        }
        buf.append("/>");
        return buf.toString();
    }

    public int getAttachmentid() {
        return attachmentid;
    }

    public void setAttachmentid(int attachmentid) {
        this.attachmentid = attachmentid;
    }

    public int getModuleid() {
        return moduleid;
    }

    public void setModuleid(int moduleid) {
        this.moduleid = moduleid;
    }

    public int getDateid() {
        return dateid;
    }

    public void setDateid(int dateid) {
        this.dateid = dateid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAttachmentname() {
        return attachmentname;
    }

    public void setAttachmentname(String attachmentname) {
        this.attachmentname = attachmentname;
    }

    public String getAttachmentfileid() {
        return attachmentfileid;
    }

    public void setAttachmentfileid(String attachmentfileid) {
        this.attachmentfileid = attachmentfileid;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getAttachmentext() {
        return attachmentext;
    }

    public void setAttachmentext(String attachmentext) {
        this.attachmentext = attachmentext;
    }

    public long getAttachmentsize() {
        return attachmentsize;
    }

    public void setAttachmentsize(long attachmentsize) {
        this.attachmentsize = attachmentsize;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public int getRootid() {
        return rootid;
    }

    public void setRootid(int rootid) {
        this.rootid = rootid;
    }

    public boolean isFileInLocalSaved() {
        return isFileInLocalSaved;
    }

    /**
     * These accessors form a bean boolean property named fileInLocalSaved, and the flag never
     * appears in the toXML output.
     */
    public void setFileInLocalSaved(boolean isFileInLocalSaved) {
        this.isFileInLocalSaved = isFileInLocalSaved;
    }

    public String getFormatidstr() {
        return formatidstr;
    }

    public void setFormatidstr(String formatidstr) {
        this.formatidstr = formatidstr;
    }
    
}
