/*
 * Holds one OA instruction record and turns it into a procedures XML element. Non-null scalar
 * fields become attributes. contents is always written as an escaped child element. Then each
 * ProcedureUserInfo in the list and the optional VoteInfo append their own XML, in that order. The
 * local fields between the marker comments, and updateTime, attachmentids and tagInfoList, are
 * kept for callers through getters and setters, but toXML never writes them.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.List;

/**
 * OA批示信息
 */
public class ProcedureInfo extends BaseModel {

	private String procedureid;// 批示id
	private String rootid;// 根id
	private String title;// 标题
	private String attachmentids;// 附件ID集合（多个以逗号分隔）

	private String state;// 状态
	private String type;// 类型
	private String client;// 批示端
	private String finishdate;// 限期处理时间
	private String updateTime;// 更新时间
	private String formatidstr;// 多人id字符串
	private String createuserid;// 创建者id
	
	private String contents;// 内容

	/**
	 * May be null, in which case toXML writes no user elements. If it is set, every entry must be
	 * non-null, because toXML calls toXML on each one.
	 */
	private List<ProcedureUserInfo> procedureuserList; // 流程人员列表
	/**
	 * Optional. When present, its XML is appended after all user elements and before the closing
	 * tag.
	 */
	private VoteInfo vote;
	
	/**
	 * Only reachable through its getter and setter. toXML does not write these tags.
	 */
	private List<AssemblyTagInfo> tagInfoList;
	

	/*******************************本地临时参数**************************/
	public int itemType;
	/**
	 * Local-only values such as loading state and span text, with itemType just above. toXML never
	 * writes them, so they never appear in the XML that toXML builds.
	 */
	public int loadingState;
	public int loadingText;

	public String spanTextTop;
	public String spanTextBottom;
	

	public int getItemType() {
		return itemType;
	}

	public void setItemType(int itemType) {
		this.itemType = itemType;
	}

	public int getLoadingState() {
		return loadingState;
	}

	public void setLoadingState(int loadingState) {
		this.loadingState = loadingState;
	}

	public int getLoadingText() {
		return loadingText;
	}

	public void setLoadingText(int loadingText) {
		this.loadingText = loadingText;
	}

	public String getSpanTextTop() {
		return spanTextTop;
	}

	public void setSpanTextTop(String spanTextTop) {
		this.spanTextTop = spanTextTop;
	}

	public String getSpanTextBottom() {
		return spanTextBottom;
	}

	public void setSpanTextBottom(String spanTextBottom) {
		this.spanTextBottom = spanTextBottom;
	}
	
	
	/*******************************本地临时参数**************************/

	public static final String ELEMENT_NAME = "procedure";
	/**
	 * Attribute names used by toXML, plus CONTENTS as a child-element name. UPDATE_TIME and
	 * ATTACHMENTIDS are declared here, but toXML writes neither field.
	 */
	public static final String PROCEDURE_ID = "procedureid";
	public static final String ROOT_ID = "rootid";
	public static final String TITLE = "title";
	public static final String STATE = "state";
	public static final String TYPE = "type";
	public static final String CLIENT = "client";
	public static final String FINISH_DATE = "finishdate";
	public static final String UPDATE_TIME = "updateTime";
	public static final String FORMAT_ID_STR = "formatidstr";
	public static final String CREATE_USER_ID = "createuserid";
	public static final String CONTENTS = "contents";
	
	public static final String ATTACHMENTIDS = "attachmentids";
	
	public ProcedureInfo() {

	}
	
	public String getProcedureid() {
		return procedureid;
	}

	public void setProcedureid(String procedureid) {
		this.procedureid = procedureid;
	}

	public String getRootid() {
		return rootid;
	}

	public void setRootid(String rootid) {
		this.rootid = rootid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getClient() {
		return client;
	}

	public void setClient(String client) {
		this.client = client;
	}

	public String getFinishdate() {
		return finishdate;
	}

	public void setFinishdate(String finishdate) {
		this.finishdate = finishdate;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getFormatidstr() {
		return formatidstr;
	}

	public void setFormatidstr(String formatidstr) {
		this.formatidstr = formatidstr;
	}

	public String getCreateuserid() {
		return createuserid;
	}

	public void setCreateuserid(String createuserid) {
		this.createuserid = createuserid;
	}
	
	public String getContents() {
		return contents;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	public List<ProcedureUserInfo> getProcedureuserList() {
		return procedureuserList;
	}

	public void setProcedureuserList(List<ProcedureUserInfo> procedureuserList) {
		this.procedureuserList = procedureuserList;
	}
	
	public VoteInfo getVote() {
		return vote;
	}

	public void setVote(VoteInfo vote) {
		this.vote = vote;
	}
	
	public List<AssemblyTagInfo> getTagInfoList() {
		return tagInfoList;
	}

	public void setTagInfoList(List<AssemblyTagInfo> tagInfoList) {
		this.tagInfoList = tagInfoList;
	}

	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		// serialized under the plural element name, not ELEMENT_NAME
        sb.append(String.format("<%s", "procedures"));
        // Attributes always come in this order: procedureid, rootid, title, state, type, client,
        // finishdate, formatidstr, createuserid. A null field is skipped, but an empty string is
        // still passed on as an attribute.
        if(procedureid != null){
        	GenerateSimpleXmlAttribute(sb, ProcedureInfo.PROCEDURE_ID, procedureid);
        }
        if(rootid != null){
        	GenerateSimpleXmlAttribute(sb, ProcedureInfo.ROOT_ID, rootid);
        }
        if(title != null){
        	GenerateSimpleXmlAttribute(sb, ProcedureInfo.TITLE, title);
        }
        if(state != null){
        	GenerateSimpleXmlAttribute(sb, ProcedureInfo.STATE, state);
        }
        if(type != null){
        	GenerateSimpleXmlAttribute(sb, ProcedureInfo.TYPE, type);
        }
        if(client != null){
        	GenerateSimpleXmlAttribute(sb, ProcedureInfo.CLIENT, client);
        }
        if(finishdate != null){
        	GenerateSimpleXmlAttribute(sb, ProcedureInfo.FINISH_DATE, finishdate);
        }
        if(formatidstr != null){
        	GenerateSimpleXmlAttribute(sb, ProcedureInfo.FORMAT_ID_STR, formatidstr);
        }
        if(createuserid != null){
        	GenerateSimpleXmlAttribute(sb, ProcedureInfo.CREATE_USER_ID, createuserid);
        }
        // The start tag is closed with a plain ">" rather than "/>". A contents child always
        // follows, so the element is never self-closing.
        sb.append(">");
        // contents is always written. When it is null, the element is written empty.
        sb.append(String.format("<%s>%s</%s>", ProcedureInfo.CONTENTS, contents == null ? "" : escapeXmlText(contents), ProcedureInfo.CONTENTS));
        // Each entry appends a self-closing procedureuser element. With two users the body reads
        // contents, user, user, then vote if set.
        if(procedureuserList != null){
			for (ProcedureUserInfo procedureuser : procedureuserList) {
				sb.append(procedureuser.toXML());
			}
        }
        if(vote != null){
        	sb.append(vote.toXML());
        }
        sb.append(String.format("</%s>", "procedures"));
		return sb.toString();
	}

	/**
	 * Escapes &, < and > for element text; quotes stay as is, which element text allows. Each
	 * character is handled once, so nothing is escaped twice: "a<b&c" becomes "a&lt;b&amp;c". Null
	 * in gives null out.
	 */
	private static String escapeXmlText(String text) {
		if (text == null) {
			return null;
		}
		// The starting capacity is the input length, and the builder grows as each entity adds
		// extra characters. For "a&b", three characters in become seven out.
		StringBuilder out = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&':
				out.append("&amp;");
				break;
			case '<':
				out.append("&lt;");
				break;
			case '>':
				out.append("&gt;");
				break;
			// Every other character is copied unchanged, including quotes and non-ASCII text.
			default:
				out.append(c);
			}
		}
		return out.toString();
	}

	public String getAttachmentids() {
		return attachmentids;
	}

	public void setAttachmentids(String attachmentids) {
		this.attachmentids = attachmentids;
	}
}
