/*
 * Builds the child XML of an IQ for club requests: a query element in the mos:iq:club namespace
 * whose attributes are the three int flags and whose children are whichever of the news, products
 * and industry models are set. Callers fill the public fields before the packet is sent, and
 * Smack's IQ serialisation then calls getChildElementXML.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.CorpClubNewsInfo;
import com.cms.xmpp.packet.model.CorpClubProductsInfo;
import com.cms.xmpp.packet.model.CorpClubTypesInfo;

import org.jivesoftware.smack.packet.IQ;

public class CorpClubPacket extends IQ {
	public static final String ELEMENT_NAME = "query";
	public static final String NAME_SPACE = "mos:iq:club";
	public CorpClubNewsInfo clubNewsInfo;//俱乐部新闻
	public CorpClubProductsInfo clubProductsInfo;//俱乐部商品
	public CorpClubTypesInfo clubTypesInfo;//俱乐部行业

	public static final String ATTRIBUTE_isaddoreditclubnews= "isaddoreditclubnews";//是否添加或编辑俱乐部新闻,0否，新添加1，编辑2
	public int isaddoreditclubnews;

	public static final String ATTRIBUTE_isgetclubtype=" isgetclubtype";//是否获取俱乐部行业1获取
	public int isgetclubtype;

	public static final String ATTRIBUTE_isaddoreditclubproducts ="isaddoreditclubproducts ";//是否添加或编辑俱乐部商品0,不是,添加1,修改2
	public int isaddoreditclubproducts;


	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
		buf.append(String.format("<%s xmlns=\"%s\"", ELEMENT_NAME, NAME_SPACE));

		// A flag of 0 or below leaves its attribute out, so the "no action" value 0 is never sent.
		// For example, isaddoreditclubnews = 2 adds isaddoreditclubnews="2".
		if (isaddoreditclubnews > 0) {
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_isaddoreditclubnews, isaddoreditclubnews));
		}
		if (isgetclubtype > 0) {
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_isgetclubtype, isgetclubtype));
		}
		if (isaddoreditclubproducts > 0) {
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_isaddoreditclubproducts, isaddoreditclubproducts));
		}
		// With no model set, the query self-closes. Otherwise the children follow in the fixed
		// order news, products, industry, each written by its own toXML.
		if (clubNewsInfo == null && clubProductsInfo == null && clubTypesInfo == null){
			buf.append("/>");
		} else {
			buf.append(">");
			if (clubNewsInfo != null)
				buf.append(clubNewsInfo.toXML());
			if (clubProductsInfo != null)
				buf.append(clubProductsInfo.toXML());
			if (clubTypesInfo != null)
				buf.append(clubTypesInfo.toXML());
			buf.append(String.format("</%s>", ELEMENT_NAME));
		}
		return buf.toString();
	}

}
