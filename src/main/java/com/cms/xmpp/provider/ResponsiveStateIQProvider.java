/*
 * Parses a state-notification payload into a ResStateInfoPacket. Each resstate element becomes a
 * ResStateInfo whose only attribute read is client. Each resreply inside it becomes a ResReplyInfo
 * with its id, time and flag attributes plus an optional content text. Parsing stops at the
 * closing query tag or the end of the document, so several resstate blocks each add one item.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.ResStateInfoPacket;
import com.cms.xmpp.packet.model.ResReplyInfo;
import com.cms.xmpp.packet.model.ResStateInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 处理节点提醒
 *
 */
public class ResponsiveStateIQProvider implements IQProvider
{

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception
	{
		// A payload with no resstate element yields a packet with no items.
		ResStateInfoPacket packet = new ResStateInfoPacket();
		boolean done = false;

		while (!done)
		{
			int eventType = parser.next();
			String elementName = parser.getName();

			if (eventType == XmlPullParser.START_TAG
					&& elementName.equalsIgnoreCase("resstate"))
			{
				ResStateInfo resStateInfo = new ResStateInfo();

				/* 获取 resstate 的属性 */
				for (int i = 0, n = parser.getAttributeCount(); i < n; ++i)
				{
					// Only client is taken from resstate, and a non-numeric value throws
					// NumberFormatException out of parseIQ.
					String attrName = parser.getAttributeName(i);
					String attrValue = parser.getAttributeValue(i);
					if (attrName.equalsIgnoreCase("client"))
					{
						resStateInfo.setClient((Integer.parseInt(attrValue)));
					}
				}
				while (true)
				{
					eventType = parser.next();
					elementName = parser.getName();

					// Only resreply start tags and the closing resstate tag are acted on;
					// whitespace, closing resreply tags and any other elements are passed over.
					if (eventType == XmlPullParser.START_TAG
							&& elementName.equalsIgnoreCase("resreply"))
					{
						ResReplyInfo resReplyInfo = new ResReplyInfo();
						for (int i = 0, n = parser.getAttributeCount(); i < n; ++i)
						{
							// This reads fewer attributes than the reply provider: username,
							// avatar, sex, departname and rolename are ignored here. responsiveid
							// is parsed as a long and the other numbers as int.
							String attrName = parser.getAttributeName(i);
							String attrValue = parser.getAttributeValue(i);
							if (attrName.equalsIgnoreCase("attids"))
							{
								resReplyInfo.setAttids(attrValue);
							} else if (attrName.equalsIgnoreCase("baseid"))
							{
								resReplyInfo.setBaseid(Integer
										.parseInt(attrValue));
							} else if (attrName.equalsIgnoreCase("globalno"))
							{
								resReplyInfo.setGlobalno(Integer
										.parseInt(attrValue));
							} else if (attrName.equalsIgnoreCase("id"))
							{
								resReplyInfo.setReplyid(Integer
										.parseInt(attrValue));
							} else if (attrName.equalsIgnoreCase("istop"))
							{
								resReplyInfo.setIstop(Integer
										.parseInt(attrValue));
							} else if (attrName
									.equalsIgnoreCase("systemcontents"))
							{
								resReplyInfo.setSystemcontents(attrValue);
							} else if (attrName.equalsIgnoreCase("refid"))
							{
								resReplyInfo.setRefids(attrValue);
							} else if (attrName.equalsIgnoreCase("replytime"))
							{
								resReplyInfo.setReplytime(attrValue);
							} else if (attrName
									.equalsIgnoreCase("responsiveid"))
							{
								resReplyInfo.setResponsiveid(Long
										.parseLong(attrValue));
							} else if (attrName.equalsIgnoreCase("userid"))
							{
								resReplyInfo.setUserid(Integer
										.parseInt(attrValue));
							} else if (attrName.equalsIgnoreCase("createtime"))
							{
								resReplyInfo.setCreatetime(attrValue);
							} else if (attrName.equalsIgnoreCase("updatetime"))
							{
								resReplyInfo.setUpdatetime(attrValue);
							} else if (attrName.equalsIgnoreCase("isdel"))
							{
								resReplyInfo.setIsdel(Integer
										.parseInt(attrValue));
							} else if (attrName.equalsIgnoreCase("client"))
							{
								resReplyInfo
										.setClient(Integer.parseInt(attrValue));
							}
						}
						// content is read only when its start tag is the very next event after the
						// resreply start tag; no whitespace is skipped first.
						eventType = parser.next();
						elementName = parser.getName();

						if (eventType == XmlPullParser.START_TAG
								&& elementName.equalsIgnoreCase("content"))
						{
							resReplyInfo.setContent(parser.nextText());
						}
						// The reply is added even when no content was read, with its content left
						// unset.
						resStateInfo.addReply(resReplyInfo);
					} else if (eventType == XmlPullParser.END_TAG
							&& elementName.equalsIgnoreCase("resstate"))
					{
						break;
					}
				}
				packet.addItem(resStateInfo);
			} else if (eventType == XmlPullParser.END_TAG
					&& elementName.equalsIgnoreCase("query"))
			{
				// Ending at the closing query tag leaves the parser on that end tag.
				done = true;
			} else if (eventType == XmlPullParser.END_DOCUMENT)
			{
				done = true;
			}

		}

		return packet;
	}

}
