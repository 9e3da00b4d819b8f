/*
 * Represents one option of a vote, carrying its own id, the owning vote's id, a title and a count.
 * It renders as a self-closing voteitem element, which SocietyVoteInfo nests inside its vote
 * element.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

public class SocietyVoteItemInfo extends BaseModel {

	public static final String ATTRIBUTE_VOTE_ID = "voteid";

	public static final String ATTRIBUTE_ITEM_TITLE = "itemtitle";

	public static final String ATTRIBUTE_NUMS = "nums";

	public static final String ATTRIBUTE_ITEM_Id = "itemid";

	public static final String ELEMENT_NAME = "voteitem";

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
	 * Writes itemid, voteid, itemtitle and nums in that order, skipping ints at zero or below and
	 * a null title. With nothing set, the result is just the tag name followed by />. Since the
	 * element never has children, it is always self-closed.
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
