/*
 * Parses a card-sharing IQ into a CardReceivedPacket in three nested levels. parseIQ first reads
 * status flags from the <query> element the parser is already on, then walks forward. Each <cards>
 * element becomes a CardReceivedsInfo stored on the packet, and parseFriends reads its <card>
 * children up to </cards>. For each card, parseTags collects <keyword> and <tag> entries from
 * <keywords> or <tags> wrappers. Every helper consumes events up to a specific end tag and returns
 * there, so its caller resumes right after the element it handed over.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.CardReceivedPacket;
import com.cms.xmpp.packet.model.CardReceivedInfo;
import com.cms.xmpp.packet.model.CardReceivedsInfo;
import com.cms.xmpp.packet.model.CardTagInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 功能描述:名片分享 解析器
 */

public class CardReceivedsProvider implements IQProvider {
	@Override
	public IQ parseIQ(XmlPullParser xmlPullParser) throws Exception {
		boolean done = false; // 结束标记
		CardReceivedPacket deleteDataPacket = new CardReceivedPacket();
		// getEventType() reads the current event without advancing. The flags are therefore only
		// picked up if the caller hands over the parser positioned on the <query> start tag;
		// otherwise this block is skipped and the flag fields are left untouched.
		int evenType = xmlPullParser.getEventType();
		String name = xmlPullParser.getName();
		if ((evenType == XmlPullParser.START_TAG)
				&& name.equalsIgnoreCase("query")) 
		{
			int count = xmlPullParser.getAttributeCount();
			for (int i = 0; i < count; i++) {
				String attr_name = xmlPullParser.getAttributeName(i);
				String attr_val = xmlPullParser.getAttributeValue(i);
				// Each flag is parsed with Integer.parseInt. A missing attribute leaves its field
				// as it was, and a non-numeric value throws NumberFormatException out of parseIQ.
				if (attr_name.equalsIgnoreCase("isgetcardlist"))
				{
					deleteDataPacket.isgetcardlist = Integer.parseInt(attr_val); // 是否获取了新的名片列表，标识符
				} else if (attr_name.equalsIgnoreCase("isgetcarddetail"))
				{
					deleteDataPacket.isgetcardDetail = Integer.parseInt(attr_val);
				} else if (attr_name.equalsIgnoreCase("isaddoreditcardinfo")) 
				{
					deleteDataPacket.isaddoreditcardinfo = Integer.parseInt(attr_val);
				} else if(attr_name.equalsIgnoreCase("iscardoperate"))
				{
					deleteDataPacket.iscardoperate = Integer.parseInt(attr_val); //是否执行了对名片的操作
				} else if(attr_name.equalsIgnoreCase("isdelcards"))
				{
					deleteDataPacket.isdelcards  = Integer.parseInt(attr_val);//删除名片成功
				} else if(attr_name.equalsIgnoreCase("iscancelcardsenshrine"))
				{
					deleteDataPacket.iscancelcardsenshrine  = Integer.parseInt(attr_val);
				} else if(attr_name.equalsIgnoreCase("isupdatecardrequststate"))
				{
					deleteDataPacket.isupdatecardrequststate  = Integer.parseInt(attr_val);
				}
			}
		}
		// From here on the parser is advanced one event per call, including whitespace text
		// between tags, which no branch matches and so is skipped.
		while (!done) {
			evenType = xmlPullParser.next();
			name = xmlPullParser.getName();
			if (evenType == XmlPullParser.START_TAG && name.equalsIgnoreCase("cards")) 
			{
				CardReceivedsInfo info = new CardReceivedsInfo();
				// The attributes of <cards> are read before parseFriends advances the parser,
				// because they are no longer available once the parser moves past this start tag.
				int count = xmlPullParser.getAttributeCount();
				for (int i = 0; i < count; i++) {
					// name is reused for attribute names here. This does no harm because the
					// end-tag test below is in an else branch and the next iteration reloads name.
					name = xmlPullParser.getAttributeName(i);
					if (name.equalsIgnoreCase("requsttype")) 
					{
						info.requsttype = Integer.parseInt(xmlPullParser
								.getAttributeValue(i));
					} else if (name.equalsIgnoreCase("type")) 
					{
						info.type = Integer.parseInt(xmlPullParser
								.getAttributeValue(i));
					} else if (name.equalsIgnoreCase("rowid")) 
					{
						info.rowid = Integer.parseInt(xmlPullParser
								.getAttributeValue(i));
					} else if (name.equalsIgnoreCase("nums")) 
					{
						info.nums = Integer.parseInt(xmlPullParser
								.getAttributeValue(i));
					}
					else if (name.equalsIgnoreCase("state")) 
					{
						info.state = Integer.parseInt(xmlPullParser
								.getAttributeValue(i));
					}
					else if (name.equalsIgnoreCase("keyword")) 
					{
						// keyword, sdate, edate, operateduserids, requestids and reason stay as
						// strings; the other attributes of <cards> are parsed as int.
						info.keyword = (xmlPullParser
								.getAttributeValue(i));
					}
					else if (name.equalsIgnoreCase("sdate")) 
					{
						info.sdate = (xmlPullParser
								.getAttributeValue(i));
					}
					else if (name.equalsIgnoreCase("edate")) 
					{
						info.edate = (xmlPullParser
								.getAttributeValue(i));
					}
					else if(name.equalsIgnoreCase("userid")) 
					{
						info.userid = Integer.parseInt(xmlPullParser
								.getAttributeValue(i));
					}
					else if(name.equalsIgnoreCase("requestid")) 
					{
						info.requestid = Integer.parseInt(xmlPullParser
								.getAttributeValue(i));
					}
					else if(name.equalsIgnoreCase("operateduserids")) 
					{
						info.operateduserids = 	(xmlPullParser
								.getAttributeValue(i));
					}
					else if(name.equalsIgnoreCase("requestids")) 
					{
						info.requestids = 	(xmlPullParser
								.getAttributeValue(i));
					}
					else if(name.equalsIgnoreCase("reason")) 
					{
						info.reason = 	(xmlPullParser
								.getAttributeValue(i));
					}
					else if(name.equalsIgnoreCase("isrejected")) 
					{
						info.isrejected = Integer.parseInt(xmlPullParser
								.getAttributeValue(i));
					}
				}
				// Only one CardReceivedsInfo is kept on the packet: if the payload held several
				// <cards> elements, each later one replaces the earlier one.
				deleteDataPacket.cardsInfo = info;
				// parseFriends consumes everything up to and including </cards>, so the outer loop
				// resumes after the list.
				parseFriends(info,xmlPullParser);
			}
			else if(evenType == XmlPullParser.END_TAG&& name.equalsIgnoreCase("query") 
					|| (evenType == XmlPullParser.END_TAG)&& name.equalsIgnoreCase("iq")
					|| (evenType == XmlPullParser.END_DOCUMENT)) {
				done = true;
			}
		}
		return deleteDataPacket;
	}
	/**
	 * 功能描述:解析好友名片结构
	 * @param info
	 * @param xmlPullParser
	 * @throws Exception
	 */
	private void parseFriends(CardReceivedsInfo info,XmlPullParser xmlPullParser) throws Exception{
		// Skips every event except <card> start tags and the closing </cards>, and returns only on
		// </cards>.
		for (;;) {
			int evenType = xmlPullParser.next();
			String name = xmlPullParser.getName();
			// Example: for <cards><card cardid="7"><tags><tag tagid="3"/></tags></card></cards>,
			// the card is added with cardid 7. parseTags then adds one tag with tagid 3 and
			// returns on </tags>. The do-while stops at </card>, and this loop returns on
			// </cards>.
			if (evenType == XmlPullParser.START_TAG && name.equalsIgnoreCase("card")) {
				int count = xmlPullParser.getAttributeCount();
				CardReceivedInfo cardInfo = new CardReceivedInfo();
				for (int i = 0; i < count; i++) {
					// Attribute names map directly onto CardReceivedInfo fields, except keywords,
					// which goes to keywordsStr. The list of <keyword> child elements is filled
					// separately into cardInfo.keywords by parseTags.
					name = xmlPullParser.getAttributeName(i);
					if (name.equalsIgnoreCase("requestid")) {
						// Integer attributes such as requestid, cardid, industryid, sheng, shi,
						// rowid, userid and the is* flags throw NumberFormatException on
						// non-numeric text, which ends the whole parseIQ call.
						cardInfo.requestid = Integer.parseInt(xmlPullParser.getAttributeValue(i));
					} else if (name.equalsIgnoreCase("cardid")) {
						cardInfo.cardid = Integer.parseInt(xmlPullParser.getAttributeValue(i));
					} else if (name.equalsIgnoreCase("realname")) {
						cardInfo.realname = xmlPullParser.getAttributeValue(i);
					} else if (name.equalsIgnoreCase("avatar")) {
						cardInfo.avatar = xmlPullParser.getAttributeValue(i);
					} else if (name.equalsIgnoreCase("unitname")) {
						cardInfo.unitname = xmlPullParser.getAttributeValue(i);
					}else if (name.equalsIgnoreCase("title")) {
						cardInfo.title = xmlPullParser.getAttributeValue(i);
					} else if (name.equalsIgnoreCase("industryid")) {
						cardInfo.industryid = Integer.parseInt(xmlPullParser.getAttributeValue(i));
					} else if (name.equalsIgnoreCase("industrytext")) {
						cardInfo.industrytext = xmlPullParser.getAttributeValue(i);
					} else if (name.equalsIgnoreCase("sheng")) {
						cardInfo.sheng = Integer.parseInt(xmlPullParser.getAttributeValue(i));
					} else if (name.equalsIgnoreCase("provincename")) {
						cardInfo.provincename = xmlPullParser.getAttributeValue(i);
					} else if (name.equalsIgnoreCase("shi")) {
						cardInfo.shi = Integer.parseInt(xmlPullParser.getAttributeValue(i));
					} else if (name.equalsIgnoreCase("cityname")) {
						cardInfo.cityname = xmlPullParser.getAttributeValue(i);
					} else if (name.equalsIgnoreCase("url")) {
						cardInfo.url = xmlPullParser.getAttributeValue(i);
					} else if (name.equalsIgnoreCase("address")) {
						cardInfo.address = xmlPullParser.getAttributeValue(i);
					} else if (name.equalsIgnoreCase("cardimages")) {
						cardInfo.cardimages = xmlPullParser.getAttributeValue(i);
					} else if (name.equalsIgnoreCase("mobilephone")) {
						cardInfo.mobilephone = xmlPullParser.getAttributeValue(i);
					} else if (name.equalsIgnoreCase("tel")) {
						cardInfo.tel = xmlPullParser.getAttributeValue(i);
					} else if (name.equalsIgnoreCase("fax")) {
						cardInfo.fax = xmlPullParser.getAttributeValue(i);
					} else if (name.equalsIgnoreCase("email")) {
						cardInfo.email = xmlPullParser.getAttributeValue(i);
					}else if (name.equalsIgnoreCase("state")) {
						cardInfo.state = Integer.parseInt(xmlPullParser.getAttributeValue(i));
					}else if (name.equalsIgnoreCase("updatetime")) {
						cardInfo.updatetime =xmlPullParser.getAttributeValue(i);
					}else if (name.equalsIgnoreCase("rowid")) {
						cardInfo.rowid =Integer.parseInt(xmlPullParser.getAttributeValue(i));
					}else if (name.equalsIgnoreCase("userid")) {
						cardInfo.userid =Integer.parseInt(xmlPullParser.getAttributeValue(i));
					}else if (name.equalsIgnoreCase("imgurl")) {
						cardInfo.imgurl =xmlPullParser.getAttributeValue(i);
					}
					else if (name.equalsIgnoreCase("isopen")) {
						cardInfo.isopen =Integer.parseInt(xmlPullParser.getAttributeValue(i));
					}
					else if (name.equalsIgnoreCase("keywords")) {
						cardInfo.keywordsStr =xmlPullParser.getAttributeValue(i);
					} 
					else if (name.equalsIgnoreCase("cardimagesid")) {
						cardInfo.cardimagesid =xmlPullParser.getAttributeValue(i);
					}
					else if (name.equalsIgnoreCase("type")) {
						cardInfo.type =Integer.parseInt(xmlPullParser.getAttributeValue(i));
					}
					else if (name.equalsIgnoreCase("iscardenshrine")) {
						cardInfo.iscardenshrine =Integer.parseInt(xmlPullParser.getAttributeValue(i));
					}
					else if (name.equalsIgnoreCase("iscardexchange")) {
						cardInfo.iscardexchange =Integer.parseInt(xmlPullParser.getAttributeValue(i));
					}
					else if (name.equalsIgnoreCase("iscardask")) {
						cardInfo.iscardask =Integer.parseInt(xmlPullParser.getAttributeValue(i));
					}
					else if (name.equalsIgnoreCase("iscardaskok")) {
						cardInfo.iscardaskok =Integer.parseInt(xmlPullParser.getAttributeValue(i));
					}
					else if (name.equalsIgnoreCase("iscardaskrejected")) {
						cardInfo.iscardaskrejected =Integer.parseInt(xmlPullParser.getAttributeValue(i));
					}
					else if (name.equalsIgnoreCase("enshrinerequestid")) {
						cardInfo.enshrinerequestid =Integer.parseInt(xmlPullParser.getAttributeValue(i));
					}
					else if (name.equalsIgnoreCase("shareurl")) {
						cardInfo.shareurl =xmlPullParser.getAttributeValue(i);
					}
					else if (name.equalsIgnoreCase("iscardexchanged")) {
						cardInfo.iscardexchanged =Integer.parseInt(xmlPullParser.getAttributeValue(i));
					}
					else if (name.equalsIgnoreCase("reason")) {
						cardInfo.reason = xmlPullParser.getAttributeValue(i);
					}
					else if (name.equalsIgnoreCase("cardfront")) {
						cardInfo.cardfront = xmlPullParser.getAttributeValue(i);
					}
					else if (name.equalsIgnoreCase("cardbehind")) {
						cardInfo.cardbehind = xmlPullParser.getAttributeValue(i);
					}
					else if (name.equalsIgnoreCase("cardvideo")) {
						cardInfo.cardvideo = xmlPullParser.getAttributeValue(i);
					}
					else if (name.equalsIgnoreCase("iscardenshrinehim")) {
						cardInfo.iscardenshrinehim =Integer.parseInt(xmlPullParser.getAttributeValue(i));
					}
				}
				// The card is added before its children are read. parseTags fills the same object,
				// so tags added afterwards are visible through info.
				info.addCard(cardInfo);
				
				// The card's children are read up to its own </card>. <keywords> and <tags> may
				// each be absent, come in either order, or be separated by text. parseTags returns
				// on </keywords> or </tags>.
				do {
					evenType = xmlPullParser.next();
					name = xmlPullParser.getName();
					if (evenType == XmlPullParser.START_TAG
							&& (name.equalsIgnoreCase("keywords") || name.equalsIgnoreCase("tags"))) {
						parseTags(cardInfo,xmlPullParser);
					}
				} while (!(evenType == XmlPullParser.END_TAG && name.equalsIgnoreCase("card")));
			}else if (evenType == XmlPullParser.END_TAG && name.equalsIgnoreCase("cards"))
				return;
		}
	}
	/**
	 * Collects tag entries into the card until the first </keywords> or </tags> end tag.
	 */
	private void parseTags(CardReceivedInfo info,XmlPullParser xmlPullParser) throws Exception{
		for (;;) {
			int evenType = xmlPullParser.next();
			String name = xmlPullParser.getName();
			// The target list is chosen by the element name, not by the wrapper: a <keyword>
			// inside <tags> still goes to keywords, and a <tag> inside <keywords> goes to tags.
			if (evenType == XmlPullParser.START_TAG && name.equalsIgnoreCase("keyword")) {
				CardTagInfo cardInfo = new CardTagInfo("keyword");
				int count = xmlPullParser.getAttributeCount();
			
				// Only tagid, parsed as int, and tagname are read; other attributes are ignored.
				for (int i = 0; i < count; i++) {
					name = xmlPullParser.getAttributeName(i);
					if (name.equalsIgnoreCase("tagid")) {
						cardInfo.tagid = Integer.parseInt(xmlPullParser.getAttributeValue(i));
					} else if (name.equalsIgnoreCase("tagname")) {
						cardInfo.tagname = xmlPullParser.getAttributeValue(i);
					} 
				}
				info.keywords.add(cardInfo);
			}else if (evenType == XmlPullParser.START_TAG && name.equalsIgnoreCase("tag")) {
				CardTagInfo cardInfo = new CardTagInfo("tag");
				int count = xmlPullParser.getAttributeCount();
				for (int i = 0; i < count; i++) {
					name = xmlPullParser.getAttributeName(i);
					if (name.equalsIgnoreCase("tagid")) {
						cardInfo.tagid = Integer.parseInt(xmlPullParser.getAttributeValue(i));
					} else if (name.equalsIgnoreCase("tagname")) {
						cardInfo.tagname = xmlPullParser.getAttributeValue(i);
					} 
				}
				info.tags.add(cardInfo);
			}else if (evenType == XmlPullParser.END_TAG && name.equalsIgnoreCase("keywords") || evenType == XmlPullParser.END_TAG && name.equalsIgnoreCase("tags"))
				return;
		}
	}
}
