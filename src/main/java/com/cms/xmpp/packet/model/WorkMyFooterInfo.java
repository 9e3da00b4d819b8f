/*
 * Holds one speak record and turns it into a single self-closing speak XML element for the packet
 * layer. Setters fill the fields. Then toXML, which overrides BaseModel, walks them in a fixed
 * order and passes each one that is set to the inherited GenerateSimpleXmlAttribute helper, which
 * appends it to the shared builder. The id, the attachment list and the three public loading and
 * item-type fields are carried on the object but never written to the XML.
 */
package com.cms.xmpp.packet.model;

import com.cms.attachment.Attachment;
import com.cms.xmpp.packet.BaseModel;

import java.io.Serializable;
import java.util.List;

/*
   <speak moduleid="6" dateid="1" title=""
	contents="内容11[表情13][表情62]91"
	attachmentIds="62" createtime="1400574057123" replyid="1" refids="" topfromid="0" userid="318" rootid="4"  /> */
public class WorkMyFooterInfo extends BaseModel implements Serializable {

	private static final long serialVersionUID = 1L;
	public static final String ELEMENT_NAME = "speak";
	/**
	 * These three public values are not read by toXML, so they live only on the Java object and
	 * never reach the serialized element.
	 */
	public int loadingState;
	public String loadingText;
	public int itemType;

	/**
	 * Parsed attachment objects kept beside the attachmentIds string. toXML writes only the
	 * string, so setting this list changes nothing in the output.
	 */
	private List<Attachment> attachments;

	public static final String ATTRIBUTE_moduleid = "moduleid";
	public static final String ATTRIBUTE_dateid = "dateid";
	public static final String ATTRIBUTE_title = "title";
	public static final String ATTRIBUTE_contents = "contents";
	public static final String ATTRIBUTE_attachmentIds = "attachmentIds";
	public static final String ATTRIBUTE_createtime = "createtime";
	public static final String ATTRIBUTE_replyid = "replyid";
	public static final String ATTRIBUTE_refids = "refids";
	public static final String ATTRIBUTE_topfromid = "topfromid";
	public static final String ATTRIBUTE_userid = "userid";
	public static final String ATTRIBUTE_rootid = "rootid";

	/**
	 * These two attributes are not in the sample element above the class. toXML appends them after
	 * rootid when they are non-null.
	 */
	public static final String ATTRIBUTE_formatidstr = "formatidstr";
	public static final String ATTRIBUTE_systemContents = "systemContents";

	/**
	 * Not written by toXML; it is reachable only through getId and setId.
	 */
	private int id;
	private int moduleid;
	private int dateid;
	private String title;
	private String contents;
	private String attachmentIds;
	/**
	 * Kept as a string and written as given, so whatever format the caller stores is what appears
	 * in the attribute.
	 */
	private String createtime;
	private int replyid;
	private String refids;
	private int topfromid;
	private int userid;
	private int rootid;

	private String formatidstr;
	private String systemContents;

	@Override
	public String toXML() {
		StringBuilder sbBuilder = new StringBuilder();
		// Uses the literal tag name, which equals ELEMENT_NAME; changing one without the other
		// makes the output disagree with the constant.
		sbBuilder.append(String.format("<%s", (new Object[] { "speak" })));
		// Integer fields count as unset when zero or negative and are then left out. For example,
		// moduleid 6 with dateid 0 gives a tag carrying moduleid but no dateid.
		if (moduleid > 0)
			GenerateSimpleXmlAttribute(sbBuilder, ATTRIBUTE_moduleid, moduleid);
		if (dateid > 0)
			GenerateSimpleXmlAttribute(sbBuilder, ATTRIBUTE_dateid, dateid);
		// String fields are skipped only when null, so an empty string still produces an attribute
		// with an empty value.
		if (title != null)
			GenerateSimpleXmlAttribute(sbBuilder, ATTRIBUTE_title, title);
		if (contents != null)
			GenerateSimpleXmlAttribute(sbBuilder, ATTRIBUTE_contents, contents);
		if (attachmentIds != null)
			GenerateSimpleXmlAttribute(sbBuilder, ATTRIBUTE_attachmentIds,
					attachmentIds);
		if (createtime != null)
			GenerateSimpleXmlAttribute(sbBuilder, ATTRIBUTE_createtime,
					createtime);
		if (replyid > 0)
			GenerateSimpleXmlAttribute(sbBuilder, ATTRIBUTE_replyid, replyid);
		if (refids != null)
			GenerateSimpleXmlAttribute(sbBuilder, ATTRIBUTE_refids, refids);
		if (topfromid > 0)
			GenerateSimpleXmlAttribute(sbBuilder, ATTRIBUTE_topfromid,
					topfromid);
		if (userid > 0)
			GenerateSimpleXmlAttribute(sbBuilder, ATTRIBUTE_userid, userid);
		if (rootid > 0)
			GenerateSimpleXmlAttribute(sbBuilder, ATTRIBUTE_rootid, rootid);
		if (formatidstr != null)
			GenerateSimpleXmlAttribute(sbBuilder, ATTRIBUTE_formatidstr,
					formatidstr);
		if (systemContents != null)
			GenerateSimpleXmlAttribute(sbBuilder, ATTRIBUTE_systemContents,
					systemContents);
		// The element always closes itself because this type writes no child content.
		sbBuilder.append("/>");
		return sbBuilder.toString();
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

	public String getContents() {
		return contents;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	public String getAttachmentIds() {
		return attachmentIds;
	}

	public void setAttachmentIds(String attachmentIds) {
		this.attachmentIds = attachmentIds;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public int getReplyid() {
		return replyid;
	}

	public void setReplyid(int replyid) {
		this.replyid = replyid;
	}

	public String getRefids() {
		return refids;
	}

	public void setRefids(String refids) {
		this.refids = refids;
	}

	public int getTopfromid() {
		return topfromid;
	}

	public void setTopfromid(int topfromid) {
		this.topfromid = topfromid;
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

	public List<Attachment> getAttachments() {
		return attachments;
	}

	public void setAttachments(List<Attachment> attachments) {
		this.attachments = attachments;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFormatidstr() {
		return formatidstr;
	}

	public void setFormatidstr(String formatidstr) {
		this.formatidstr = formatidstr;
	}

	public String getSystemContents() {
		return systemContents;
	}

	public void setSystemContents(String systemContents) {
		this.systemContents = systemContents;
	}

}
