/*
 * Builds a CardPacket that holds a single CardInfo whose card list is filled from <card> elements.
 * A <cards> start tag installs a new empty list. Each <card> appends a Card built from its string
 * attributes. On </query> or end of document the CardInfo is added to the packet once before
 * returning.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.CardPacket;
import com.cms.xmpp.packet.model.Card;
import com.cms.xmpp.packet.model.CardInfo;

import java.util.ArrayList;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 
 * 功能描述:名片解析
 *
 */
public class CardIQProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser xmlpp) throws Exception {
		boolean done  = false;
		CardPacket cardPacket = new CardPacket();
		CardInfo cardInfo = new CardInfo(); 
		Card card = null;
		while(!done){
			int parserEvent = xmlpp.next();
			String name = xmlpp.getName();
			if((parserEvent == XmlPullParser.START_TAG) && name.equalsIgnoreCase("cards"))	// 名片列表
			{
				// A later <cards> element replaces the list, so cards read before it are dropped
				// from cardInfo.
				cardInfo.setCardList(new ArrayList<Card>());// 创建CardList对象
			}
			else if((parserEvent == XmlPullParser.START_TAG) && name.equalsIgnoreCase("card"))	// 具体 一个名片
			{
				card = new Card();
				// The card is added to the current list before its attributes are filled; because
				// the list holds the same object, the values set below still show up.
				cardInfo.getCardList().add(card); // 添加到列表属性里面		
				int count = xmlpp.getAttributeCount();
				for(int i =0;i < count;i++)
				{
					String attr_name = xmlpp.getAttributeName(i);
					String attr_val = xmlpp.getAttributeValue(i);
					// All attributes are kept as strings, and unrecognised names are ignored.
					if(attr_name.equalsIgnoreCase("orgname"))	//单位名称  
					{
						card.setOrgname(attr_val);
					}
					else if(attr_name.equalsIgnoreCase("title")) 	//姓名  
					{
						card.setTitle(attr_val);
					}
					else if(attr_name.equalsIgnoreCase("cardimages")) 	//头象  
					{
						card.setCardimages(attr_val);
					}
					else if(attr_name.equalsIgnoreCase("id")) 	//id  
					{
						card.setId(attr_val);
					}
					else if(attr_name.equalsIgnoreCase("cardimageurls")) 	//头象  
					{
						card.setCardimageurls(attr_val);
					}
				}
			}
			else if(parserEvent ==XmlPullParser.END_TAG && name.equalsIgnoreCase("query") 
					|| parserEvent ==XmlPullParser.END_DOCUMENT)	// 结束标记
			{
				cardPacket.addItem(cardInfo); 
				done = true;
			}
		}
		return cardPacket;
	}
 
}
