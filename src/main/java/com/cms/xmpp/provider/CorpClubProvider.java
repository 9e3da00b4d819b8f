/*
 * Parses a club IQ into a CorpClubPacket; the IQ may carry a news notification, a product
 * notification and a list of club group types. parseIQ first reads three integer flags from the
 * query element at the parser's current position. It then steps through the following events,
 * fills one model object per recognised element and assigns that object to the packet. For
 * clubtypes it delegates to parseTypes, which advances the shared parser up to </clubtypes>.
 * Parsing stops at </query> or at the end of the document.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.CorpClubPacket;
import com.cms.xmpp.packet.model.CorpClubNewsInfo;
import com.cms.xmpp.packet.model.CorpClubProductsInfo;
import com.cms.xmpp.packet.model.CorpClubTypeInfo;
import com.cms.xmpp.packet.model.CorpClubTypesInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class CorpClubProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		CorpClubPacket clubPacket = new CorpClubPacket();
		// getEventType is used instead of next, so the element the parser already sits on is
		// inspected. If that element is not a query start tag, none of the flags are set here.
		int eventType = parser.getEventType();
		String tag = parser.getName();
		if (eventType == XmlPullParser.START_TAG&&tag.equalsIgnoreCase("query")) {
			int count=parser.getAttributeCount();
			for (int i = 0; i <count; i++) {
				String attName = parser.getAttributeName(i);
				String attValue = parser.getAttributeValue(i);
				if (attName.equalsIgnoreCase("isaddoreditclubnews")) {
					// Each flag goes through Integer.parseInt, so a non-numeric value throws
					// NumberFormatException out of parseIQ.
					clubPacket.isaddoreditclubnews = Integer.parseInt(attValue);
				} else if (attName.equalsIgnoreCase("isgetclubtype")) {
					clubPacket.isgetclubtype = Integer.parseInt(attValue);
				}else if(attName.equalsIgnoreCase("isaddoreditclubproducts")){
					clubPacket.isaddoreditclubproducts = Integer.parseInt(attValue);
				}
			}
		} 
		// Only start tags with known names are acted on. Child elements and text inside news or
		// products are stepped over as ordinary events.
		while (true) {
			eventType = parser.next();
			tag = parser.getName();
			if (eventType == XmlPullParser.START_TAG&&tag.equalsIgnoreCase("news")) {//添加或者修改动态的消息通知
                 CorpClubNewsInfo clubNewsInfo = new CorpClubNewsInfo();
                 int count=parser.getAttributeCount();
                 for (int i = 0; i <count; i++) {
					String attName = parser.getAttributeName(i);
					if (attName.equalsIgnoreCase("newsid")) {
						int newsid = Integer.parseInt(parser.getAttributeValue(i));
						clubNewsInfo.newsid = newsid;
					} else if (attName.equalsIgnoreCase("enterpriseid")) {
						int enterpriseid= Integer.parseInt(parser.getAttributeValue(i));
						clubNewsInfo.enterpriseid = enterpriseid;
					} else if (attName.equalsIgnoreCase("title")) {
						String title= parser.getAttributeValue(i);
						clubNewsInfo.title = title;
					} else if (attName.equalsIgnoreCase("describe")) {
						String describe= parser.getAttributeValue(i);
						clubNewsInfo.describe = describe;
					} else if (attName.equalsIgnoreCase("attachmentids")) {
						String attachmentids= parser.getAttributeValue(i);
						clubNewsInfo.attachmentids = attachmentids;
                    }else if(attName.equalsIgnoreCase("icon")){
                    	 String icon=parser.getAttributeValue(i);
                    	 clubNewsInfo.icon = icon;
                    }else if(attName.equalsIgnoreCase("typeid")){
                    	int typeid = Integer.parseInt(parser.getAttributeValue(i));
                    	clubNewsInfo.typeid = typeid;
                    }else if(attName.equalsIgnoreCase("userid")){
                    	int userid= Integer.parseInt(parser.getAttributeValue(i));
                    	clubNewsInfo.userid = userid;
                    }
                 }
                 // A later news element overwrites this assignment, so the packet holds only the
                 // last one.
                 clubPacket.clubNewsInfo = clubNewsInfo;
			}else if(eventType == XmlPullParser.START_TAG&&tag.equalsIgnoreCase("products")){//添加或者修改产品的消息通知
                CorpClubProductsInfo clubProductsInfo = new CorpClubProductsInfo();
                 int count=parser.getAttributeCount();
                 for (int i = 0; i <count; i++) {
					String attName = parser.getAttributeName(i);
					if (attName.equalsIgnoreCase("productid")) {
						int productid = Integer.parseInt(parser.getAttributeValue(i));
						clubProductsInfo.productid = productid;
					} else if (attName.equalsIgnoreCase("enterpriseid")) {
						int enterpriseid = Integer.parseInt(parser.getAttributeValue(i));
						clubProductsInfo.enterpriseid = enterpriseid;
					} else if (attName.equalsIgnoreCase("describe")) {
						String describe= parser.getAttributeValue(i);
						clubProductsInfo.describe = describe;
					} else if (attName.equalsIgnoreCase("attachmentids")) {
						String attachmentids= parser.getAttributeValue(i);
						clubProductsInfo.attachmentids = attachmentids;
                    }else if(attName.equalsIgnoreCase("icon")){
                    	 String icon=parser.getAttributeValue(i);
                    	 clubProductsInfo.icon = icon;
                    }else if(attName.equalsIgnoreCase("userid")){
                    	int userid= Integer.parseInt(parser.getAttributeValue(i));
                    	clubProductsInfo.userid = userid;
                    }else if(attName.equalsIgnoreCase("title")){
                    	String title = parser.getAttributeValue(i);
                    	clubProductsInfo.title = title;
                    }
                 }
                 // The same rule as for news applies here: the last products element wins.
                 clubPacket.clubProductsInfo = clubProductsInfo;
				
			}else if(eventType == XmlPullParser.START_TAG&&tag.equalsIgnoreCase("clubtypes")){//获取朋友圈分组类型的请求
				 CorpClubTypesInfo typesInfo = new CorpClubTypesInfo();
				 int count=parser.getAttributeCount();
				 for (int i = 0; i <count; i++) {
						String attName = parser.getAttributeName(i);
						if (attName.equalsIgnoreCase("typeid")) {
							// The clubtypes element's own typeid and enterpriseid are kept on the
							// list holder, separate from the per-entry typeid that parseTypes
							// reads.
							typesInfo.typeid = Integer.parseInt(parser.getAttributeValue(i));
						} else if (attName.equalsIgnoreCase("enterpriseid")) {
							typesInfo.enterpriseid = Integer.parseInt(parser.getAttributeValue(i));
						} 
					} 
				 // The info is attached before parseTypes fills its types list. After the call,
				 // the parser sits on </clubtypes>.
				 clubPacket.clubTypesInfo = typesInfo;
                 parseTypes(typesInfo,parser);
			  }else if( eventType==XmlPullParser.END_TAG&& tag.equalsIgnoreCase("query")||eventType==XmlPullParser.END_DOCUMENT){ 
				  break;
			  }    
		}
		return clubPacket;
	}

	
	/**
	 * Collects every clubtype start tag up to </clubtypes> into typesInfo.types and keeps only the
	 * typeid and typename attributes. Other attributes and any nested elements are skipped.
	 */
	private void parseTypes(CorpClubTypesInfo typesInfo,XmlPullParser parser)throws  Exception{
		 for(;;){
			 int eventType = parser.next();
				String tag = parser.getName();
				if (eventType == XmlPullParser.START_TAG&&tag.equalsIgnoreCase("clubtype")) {
					int count=parser.getAttributeCount();
					 CorpClubTypeInfo typeInfo = new CorpClubTypeInfo();
					for (int i = 0; i <count;++i ) {
						String attName = parser.getAttributeName(i);
						if (attName.equalsIgnoreCase("typeid")) {
							typeInfo.typeid = Integer.parseInt(parser.getAttributeValue(i));
						} else if (attName.equalsIgnoreCase("typename")) {
							typeInfo.typename = parser.getAttributeValue(i);
						}
					} 
					// Each clubtype is appended in document order, including one with no
					// recognised attributes.
					typesInfo.types.add(typeInfo);
			   }else if(eventType==XmlPullParser.END_TAG&& tag.equalsIgnoreCase("clubtypes")){  
				  break;
			   }    
		 }
	}
}
