/*
 * Builds a Smack IQ for the mos:iq:card namespace whose query element carries operation flags as
 * attributes. When cardsInfo is set, that object's XML becomes the element's only child. The flags
 * and cardsInfo are public fields set directly before sending.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.CardReceivedsInfo;

import org.jivesoftware.smack.packet.IQ;

public class CardReceivedPacket extends IQ {
	public static final String ELEMENT_NAME = "query";

	public static final String NAME_SPACE = "mos:iq:card";

	public static final String ATTRIBUTE_isgetcardlist = "isgetcardlist";

	/**
	 * The wire name is all lowercase, isgetcarddetail, though the field is isgetcardDetail.
	 */
	public static final String ATTRIBUTE_isgetcardDetail = "isgetcarddetail";

	public static final String ATTRIBUTE_isaddoreditcardinfo = "isaddoreditcardinfo";

	public static final String ATTRIBUTE_iscardoperate = "iscardoperate";

	public static final String ATTRIBUTE_isdelcards = "isdelcards";

	public static final String ATTRIBUTE_iscancelcardsenshrine = "iscancelcardsenshrine";

	public static final String ATTRIBUTE_isupdatecardrequststate = "isupdatecardrequststate";


	/**
	 * Each flag is written only when positive, as its number; zero, the default, leaves it out.
	 */
	public int isgetcardlist;

	//是否获取用户名片数据
	public int isgetcardDetail;

	//是否修改新增用户卡片
	public int isaddoreditcardinfo;

	//是否操作用户卡片数据
	public int iscardoperate;

	//是否删除用户卡片数据
	public int isdelcards;

	//是否取消收藏用户卡片数据
	public int iscancelcardsenshrine;

	//是否更新卡片申请状态
	public int isupdatecardrequststate;

	public CardReceivedsInfo cardsInfo;

	public CardReceivedPacket() {
	}

	@Override
	public String getChildElementXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s xmlns=\"%s\"", ELEMENT_NAME, NAME_SPACE));
		if (isgetcardlist > 0)
			sb.append(String.format(" %s=\"%s\"", ATTRIBUTE_isgetcardlist, isgetcardlist));
		if (isgetcardDetail > 0)
			sb.append(String.format(" %s=\"%s\"", ATTRIBUTE_isgetcardDetail, isgetcardDetail));
		if (isaddoreditcardinfo > 0)
			sb.append(String.format(" %s=\"%s\"",ATTRIBUTE_isaddoreditcardinfo, isaddoreditcardinfo));
		if (iscardoperate > 0)
			sb.append(String.format(" %s=\"%s\"", ATTRIBUTE_iscardoperate, iscardoperate));
		if (isdelcards > 0)
			sb.append(String.format(" %s=\"%s\"", ATTRIBUTE_isdelcards, isdelcards));
		if (iscancelcardsenshrine > 0)
			sb.append(String.format(" %s=\"%s\"", ATTRIBUTE_iscancelcardsenshrine, iscancelcardsenshrine));
		if (isupdatecardrequststate > 0)
			sb.append(String.format(" %s=\"%s\"", ATTRIBUTE_isupdatecardrequststate, isupdatecardrequststate));


		// With cardsInfo the query gets a start tag, the child XML and an end tag. Without it the
		// element is self-closing; for example, with only isdelcards 1 the result is <query
		// xmlns="mos:iq:card" isdelcards="1"/>.
		if (this.cardsInfo != null) {
			sb.append(">");

			sb.append(this.cardsInfo.toXML());
			sb.append(String.format("</%s>", ELEMENT_NAME));
		}else {
			sb.append("/>");
		}

		return sb.toString();
	}

}
