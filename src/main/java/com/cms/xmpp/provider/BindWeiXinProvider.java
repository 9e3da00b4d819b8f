/*
 * Fills the public fields of a BindWeiXinPacket from the attributes of the query start tag the
 * parser currently sits on. It then broadcasts the parsed user name to the app before returning
 * the packet.
 */
package com.cms.xmpp.provider;

import android.content.Intent;

import com.cms.base.BaseApplication;
import com.cms.xmpp.packet.BindWeiXinPacket;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 绑定微信
 */
public class BindWeiXinProvider implements IQProvider {
	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		BindWeiXinPacket packet = new BindWeiXinPacket();
		int eventType = parser.getEventType();
		String name = parser.getName();
		if (eventType == XmlPullParser.START_TAG
				&& name.equalsIgnoreCase("query")) {
			// Attributes are read without advancing the parser, names match ignoring case, and
			// unknown ones are skipped. The numeric fields are parsed as int and throw
			// NumberFormatException on non-numeric input.
			int count = parser.getAttributeCount();
			for (int i = 0; i < count; i++) {
				String attributeName = parser.getAttributeName(i);
				String attributevalue = parser.getAttributeValue(i);

				if (attributeName.equalsIgnoreCase("isweixinaccountbindlogin")) {
					packet.isweixinaccountbindlogin = Integer
							.parseInt(attributevalue);
				} else if (attributeName
						.equalsIgnoreCase("isweixinaccountunbind")) {
					packet.isweixinaccountunbind = Integer
							.parseInt(attributevalue);
				} else if (attributeName.equalsIgnoreCase("code")) {
					packet.code = attributevalue;
				} else if (attributeName.equalsIgnoreCase("client")) {
					packet.client = Integer.parseInt(attributevalue);
				} else if (attributeName.equalsIgnoreCase("version")) {
					packet.version = attributevalue;
				} else if (attributeName.equalsIgnoreCase("nickname")) {
					packet.nickname = attributevalue;
				} else if (attributeName.equalsIgnoreCase("headimgurl")) {
					// The headimgurl attribute is stored in the field named headurl.
					packet.headurl = attributevalue;
				} else if (attributeName.equalsIgnoreCase("token")) {
					packet.token = attributevalue;
				} else if (attributeName.equalsIgnoreCase("iscreatenew")) {
					packet.iscreatenew = Integer.parseInt(attributevalue);
				} else if (attributeName.equalsIgnoreCase("username")) {
					// Surrounding whitespace is trimmed, so " abc " is stored as "abc".
					if (attributevalue != null) {
						packet.username = attributevalue.trim();
					} else {
						packet.username = attributevalue;
					}

				} else if (attributeName.equalsIgnoreCase("password")) {
					packet.password = attributevalue;
				} else if (attributeName.equalsIgnoreCase("isbusiness")) {
					packet.isbusiness = Integer.parseInt(attributevalue);
				} else if (attributeName.equalsIgnoreCase("userid")) {
					packet.userid = Integer.parseInt(attributevalue);
				} else if (attributeName
						.equalsIgnoreCase("isgetweixinlogininfo")) {
					packet.isgetweixinlogininfo = Integer
							.parseInt(attributevalue);
				}
			}
		}
		// The broadcast goes out on every call, even when the current event was not the query tag
		// and no attribute was read, and its nickname extra carries packet.username.
		Intent intent = new Intent("com.cms.activity.action.set_nickname");
		intent.putExtra("nickname", packet.username);
		BaseApplication.getContext().sendBroadcast(intent);
		return packet;
	}
}
