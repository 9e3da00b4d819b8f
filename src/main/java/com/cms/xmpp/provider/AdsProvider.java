/*
 * Turns an ads query result into an AdsPacket. parseIQ walks the stream until the closing query
 * tag or the end of the document. On each ads element it hands the parser to parseFriends, which
 * builds an AdInfo from the attributes of each ad element until the closing ads tag. Both loops
 * share one parser cursor, so parseFriends must stop on the ads end tag for parseIQ to resume
 * after it.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.AdsPacket;
import com.cms.xmpp.packet.model.AdInfo;
import com.cms.xmpp.packet.model.AdsInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 广告的provider 
 */
public class AdsProvider implements IQProvider {

	public AdsProvider() {
	}

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		AdsPacket packet = new AdsPacket();
		while (true) {
			int eventType = parser.next();
			String tag = parser.getName();
			// getName returns null for text events, so the event type is tested before the name is
			// compared.
			if (eventType == XmlPullParser.START_TAG
					&& tag.equalsIgnoreCase("ads")) {
				AdsInfo adsInfo = new AdsInfo();
				parseFriends(adsInfo, parser);
				// If a second ads element appears, its AdsInfo replaces the first one.
				packet.adsInfo = adsInfo;
			} else if (eventType == XmlPullParser.END_TAG
					&& tag.equalsIgnoreCase("query")
					|| eventType == XmlPullParser.END_DOCUMENT) {
				break;
			}
		}

		return packet;
	}

	private void parseFriends(AdsInfo adsInfo, XmlPullParser parser)
			throws Exception {
		String tag = "";
		int eventType = -1;
		while (true) {
			eventType = parser.next();
			tag = parser.getName();
			if (eventType == XmlPullParser.START_TAG
					&& tag.equalsIgnoreCase("ad")) {
				int attrCount = parser.getAttributeCount();
				AdInfo ad = null;
				String attrName = "";
				ad = new AdInfo();
				// Attributes not listed leave the AdInfo field at its default. For example, an ad
				// with id="3" and pic="a.png" sets only id and pic. A non-numeric id or sort makes
				// Integer.parseInt throw out of parseIQ.
				for (int i = 0; i < attrCount; ++i) {
					attrName = parser.getAttributeName(i);
					// 广告ID
					if (attrName.equalsIgnoreCase("id"))
						ad.id = Integer.parseInt(parser.getAttributeValue(i));
					else if (attrName.equalsIgnoreCase("sort"))
						ad.sort = Integer
								.parseInt(parser.getAttributeValue(i));
					else if (attrName.equalsIgnoreCase("starttime"))
						ad.starttime = parser.getAttributeValue(i);
					else if (attrName.equalsIgnoreCase("endtime"))
						ad.endtime = parser.getAttributeValue(i);
					else if(attrName.equalsIgnoreCase("pic"))
						ad.pic = parser.getAttributeValue(i);
					else if (attrName.equalsIgnoreCase("url"))
						ad.url = parser.getAttributeValue(i);
				}
				adsInfo.addAd(ad);
			} else if (eventType == XmlPullParser.END_TAG
					&& tag.equalsIgnoreCase("ads")) {
				break;
			}
		}

	}

}
