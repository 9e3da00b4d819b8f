/*
 * Models one entry in an approval item's history (pending, agreed, refused, passed on, started,
 * comment, cancelled) and serializes it as a workchat XML element. toXML writes the scalar fields
 * as attributes, skipping ints that are not positive and strings that are null, and nests the
 * attachments list inside an atts element when the list is not empty. getTypeName is static and
 * reads only its arguments, so a caller passes getType() and getIswait() from an instance to get
 * the label, drawable and color to show.
 */
package com.cms.xmpp.packet.model;

import com.cms.activity.R;
import com.cms.xmpp.packet.BaseModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MyApplyWorkChatInfo extends BaseModel implements Serializable {

	public static final String ELEMENT_NAME = "workchat";
	public static final String ATTRIBUTE_USERID = "userid";
	public static final String ATTRIBUTE_TYPE = "type";
	public static final String ATTRIBUTE_CONTENT = "content";
	public static final String ATTRIBUTE_IDENTITY = "identity";
	public static final String ATTRIBUTE_CREATETIME = "createtime";
	public static final String ATTRIBUTE_ISWAIT = "iswait";
	public static final String ATTRIBUTE_ATTACHMENT = "attachment";
	public static final String ATTRIBUTE_USERNAME = "username";
	public static final String ATTRIBUTE_AVATAR = "avatar";
	public static final String ATTRIBUTE_SEX = "sex";

	private int userid;
	private int type;
	private String content;
	private String identity;
	private String createtime;
	private int iswait;
	private String attachment;
	public String username;
	public String avatar;
	public boolean isleader;
	public int sex;

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getIdentity() {
		return identity;
	}

	public void setIdentity(String identity) {
		this.identity = identity;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public int getIswait() {
		return iswait;
	}

	public void setIswait(int iswait) {
		this.iswait = iswait;
	}

	public String getAttachment() {
		return attachment;
	}

	public void setAttachment(String attachment) {
		this.attachment = attachment;
	}

	/**
	 * Serialized as child elements rather than attributes; keep it non-null, because toXML calls
	 * size() on it without a check.
	 */
	public List<AttachmentInfo> attachments = new ArrayList<AttachmentInfo>();

	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));
		// A zero userid, type or iswait is left out, so a type of TYPE_APPROVALING (0) never
		// appears as a type attribute and a reader of the XML sees no type at all.
		if (userid > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_USERID, userid);
		}
		if (type > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_TYPE, type);
		}
		if (iswait > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ISWAIT, iswait);
		}
		if (content != null) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_CONTENT, content);
		}
		if (identity != null) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IDENTITY, identity);
		}
		if (createtime != null) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_CREATETIME, createtime);
		}
		if (attachment != null) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ATTACHMENT, attachment);
		}
		if (username != null) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_USERNAME, username);
		}
		if (avatar != null) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_AVATAR, avatar);
		}
		if (sex > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_SEX, sex);
		}

		// With attachments the element gets a body and a closing tag, e.g. one entry yields
		// <workchat ...><atts>...</atts></workchat>; with none it is closed inline as <workchat
		// .../>.
		if (attachments.size() > 0) {
			sb.append(">");
			{
				sb.append("<atts>");
				for (AttachmentInfo entry : attachments) {
					sb.append(entry.toXML());
				}
				sb.append("</atts>");
			}
			sb.append(String.format("</%s>", ELEMENT_NAME));
		} else {
			sb.append("/>");
		}
		return sb.toString();
	}

	public static final int TYPE_APPROVALING = 0;// 审批中
	public static final int TYPE_AGREE = 1; // 同意
	public static final int TYPE_REFUSE = 2; // 拒绝
	public static final int TYPE_PASSON = 3; // 转交
	public static final int TYPE_START = 4;//发起
	public static final int TYPE_SPEAK = 5;//评论
	public static final int TYPE_CANCEL = 6;//撤销

	/**
	 * Returns null for any code outside 0..6, so callers must check before reading the result.
	 * Only code 0 looks at iswait: 1 gives the labelled pending style, and any other value gives
	 * an empty label with the wait icon.
	 */
	public static WorkType getTypeName(int code, int iswait) {
		WorkType t = null;
		switch (code) {
		case TYPE_APPROVALING:
			if (iswait == 1) {
				t = new WorkType("审批中", R.drawable.approvaling,
						R.color.subtitle);
			} else {
				t = new WorkType("",R.drawable.wait,R.color.subtitle);
			}
			break;
		case TYPE_AGREE:
			t = new WorkType("已同意", R.drawable.pass, R.color.lightskyblue);
			break;
		case TYPE_REFUSE:
			t = new WorkType("已拒绝", R.drawable.refuse,
					R.color.light_red);
			break;
		case TYPE_PASSON:
			t = new WorkType("已转交", R.drawable.other,
					R.color.fout_orange);
			break;
		case TYPE_START:
			t = new WorkType("发起申请", R.drawable.pass,R.color.lightskyblue);
			break;
		case TYPE_SPEAK:
			// Passes 0 as the icon id, unlike every other branch, which passes a drawable
			// resource.
			t = new WorkType("评论",0,R.color.subtitle2);
			break;
		case TYPE_CANCEL:
			t = new WorkType("已撤销",R.drawable.cancel,R.color.subtitle);
			break;
		}
		return t;
	}

	/**
	 * Display tuple built by getTypeName: name is the label text, uri a drawable resource id and
	 * color a color resource id.
	 */
	public static class WorkType {
		public WorkType(String name, int uri,int color) {
			this.name = name;
			this.uri = uri;
			this.color = color;
		}

		public int color;
		public String name;
		public int uri;
	}
}
