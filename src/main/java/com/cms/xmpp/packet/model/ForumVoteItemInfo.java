/*
 * Turns one poll option into an empty "voteitem" element whose attributes are its id, its poll's
 * id, its title and its vote count. It has no children, so toXML always ends with "/>".
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

/**
 * 投票项
 * 
 */
public class ForumVoteItemInfo extends BaseModel {
	public static final String ELEMENT_NAME = "voteitem";
	/**
	 * 投票项ID
	 */
	public final static String ATTRIBUTE_ITEM_Id = "itemid";
	/**
	 * 投票ID
	 */
	public final static String ATTRIBUTE_VOTE_ID = "voteid";
	/**
	 * 投票项标题
	 */
	public final static String ATTRIBUTE_ITEM_TITLE = "itemtitle";

	/**
	 * 投票数
	 */
	public final static String ATTRIBUTE_NUMS = "nums";
	private int itemid;

	private int voteid;

	private String itemtitle;

	private int nums;

	public int getItemid() {
		return itemid;
	}

	public void setItemid(int itemid) {
		this.itemid = itemid;
	}

	public int getVoteid() {
		return voteid;
	}

	public void setVoteid(int voteid) {
		this.voteid = voteid;
	}

	public String getItemtitle() {
		return itemtitle;
	}

	public void setItemtitle(String itemtitle) {
		this.itemtitle = itemtitle;
	}

	public int getNums() {
		return nums;
	}

	public void setNums(int nums) {
		this.nums = nums;
	}

	/**
	 * Each value is written only when set. For example, itemid 3, voteid 0, itemtitle "Yes" and
	 * nums 0 give a voteitem with only itemid and itemtitle, so an option with no votes carries no
	 * nums attribute.
	 */
	@Override
	public String toXML() {
		StringBuilder buf = new StringBuilder();
		buf.append(String.format("<%s", ELEMENT_NAME));
		if (itemid > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_ITEM_Id, itemid);
		}
		if (voteid > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_VOTE_ID, voteid);
		}
		if (itemtitle != null) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_ITEM_TITLE, itemtitle);
		}
		if (nums > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_NUMS, nums);
		}
		buf.append("/>");
		return buf.toString();
	}
}
