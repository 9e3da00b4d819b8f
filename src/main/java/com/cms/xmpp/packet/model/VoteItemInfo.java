/*
 * Holds one option of a vote and turns it into a single self-closing voteItem XML element. The
 * constants name the attributes and the fields hold their values. toXML writes each set field as
 * an attribute in a fixed order and never produces child elements. What counts as set depends on
 * the type: strings are written when non-null, the vote count when it is not negative, and the
 * selection flag only when it is positive.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

public class VoteItemInfo extends BaseModel {
	public static final String ELEMENT_NAME = "voteItem";

	/**
	 * These are the attribute names toXML writes, and each constant pairs with the field of the
	 * same lowercase name.
	 */
	public static final String IS_MY_SELECTED = "ismyselected";
	public static final String ITEM_ID = "itemid";
	public static final String VOTE_ID = "voteid";
	public static final String ITEM_TITLE = "itemtitle";
	public static final String ROOT_ID = "rootid";
	public static final String UPDATE_TIME = "updateTime";
	public static final String CREATE_DATE = "createdate";
	public static final String NUMBERS = "numbers";

	// 投票项是否已选
	private int ismyselected;
	// 投票条目ID
	private String itemid;
	// 投票信息ID
	private String voteid;
	// 投票项标题
	private String itemtitle;
	// 投票ID
	private String rootid;
	// 更新时间
	private String updateTime;
	// 创建时间
	private String createdate;
	// 投票数目
	private int numbers;

	public int getIsmyselected() {
		return ismyselected;
	}

	public void setIsmyselected(int ismyselected) {
		this.ismyselected = ismyselected;
	}

	public String getItemid() {
		return itemid;
	}

	public void setItemid(String itemid) {
		this.itemid = itemid;
	}

	public String getVoteid() {
		return voteid;
	}

	public void setVoteid(String voteid) {
		this.voteid = voteid;
	}

	public String getItemtitle() {
		return itemtitle;
	}

	public void setItemtitle(String itemtitle) {
		this.itemtitle = itemtitle;
	}

	public String getRootid() {
		return rootid;
	}

	public void setRootid(String rootid) {
		this.rootid = rootid;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getCreatedate() {
		return createdate;
	}

	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}

	public int getNumbers() {
		return numbers;
	}

	public void setNumbers(int numbers) {
		this.numbers = numbers;
	}

	@Override
	public String toXML() {
		StringBuilder buf = new StringBuilder();
		buf.append(String.format("<%s", ELEMENT_NAME));
		if (itemid != null) {
			GenerateSimpleXmlAttribute(buf, ITEM_ID, itemid);
		}
		if (voteid != null) {
			GenerateSimpleXmlAttribute(buf, VOTE_ID, voteid);
		}
		if (itemtitle != null) {
			GenerateSimpleXmlAttribute(buf, ITEM_TITLE, itemtitle);
		}
		if (rootid != null) {
			GenerateSimpleXmlAttribute(buf, ROOT_ID, rootid);
		}
		if (updateTime != null) {
			GenerateSimpleXmlAttribute(buf, UPDATE_TIME, updateTime);
		}
		if (createdate != null) {
			GenerateSimpleXmlAttribute(buf, CREATE_DATE, createdate);
		}
		// A count of 0 is still written, so a new item with no votes gets a numbers attribute with
		// value 0. Only a negative count is left out.
		if (numbers >= 0) {
			GenerateSimpleXmlAttribute(buf, NUMBERS, "" + numbers);
		}
		// Unlike numbers, a zero flag is skipped, so the element for an unselected item has no
		// ismyselected attribute at all.
		if (ismyselected > 0) {
			GenerateSimpleXmlAttribute(buf, IS_MY_SELECTED, "" + ismyselected);
		}
		buf.append("/>");
		return buf.toString();
	}
}
