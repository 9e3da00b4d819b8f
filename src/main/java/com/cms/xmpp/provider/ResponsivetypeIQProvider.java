/*
 * Parses the list of work types into a ResponsiveTypePacket. Each restypes element becomes a
 * RestypesInfo, and each restype inside it becomes a RestypeInfo built only from its attributes,
 * since no child text is read. Parsing ends at the closing query tag or the end of the document.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.ResponsiveTypePacket;
import com.cms.xmpp.packet.model.RestypeInfo;
import com.cms.xmpp.packet.model.RestypesInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 处理服务器发送过来的 工作类型信息
 *
 */
public class ResponsivetypeIQProvider implements IQProvider
{

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception
	{
		ResponsiveTypePacket packet = new ResponsiveTypePacket();

		boolean done = false;

		while (!done)
		{

			int eventType = parser.next();
			String elementName = parser.getName();

			if (eventType == XmlPullParser.START_TAG
					&& elementName.equalsIgnoreCase("restypes"))
			{
				// No attributes of restypes are read; the container only gathers its restype
				// entries.
				RestypesInfo infos = new RestypesInfo();
				while (true)
				{
					eventType = parser.next();
					elementName = parser.getName();
					// Closing restype tags, whitespace and other events are skipped until the
					// closing restypes tag ends the loop.
					if (eventType == XmlPullParser.START_TAG
							&& elementName.equalsIgnoreCase("restype"))
					{
						RestypeInfo info = new RestypeInfo();
						for (int i = 0, n = parser.getAttributeCount(); i < n; ++i)
						{
							String attrName = parser.getAttributeName(i);
							String attrValue = parser.getAttributeValue(i);

							// typeid and createuserid go through Integer.parseInt, so a
							// non-numeric value throws NumberFormatException, while the other
							// values stay raw strings.
							if (attrName.equalsIgnoreCase("typeid"))
							{
								info.setTypeid(Integer.parseInt(attrValue));
							} else if (attrName.equalsIgnoreCase("typename"))
							{
								info.setTypename(attrValue);
							} else if (attrName
									.equalsIgnoreCase("createuserid"))
							{
								info.setCreateuserid(Integer
										.parseInt(attrValue));
							} else if (attrName.equalsIgnoreCase("verifiers"))
							{
								info.setVerifiers(attrValue);
							} else if (attrName.equalsIgnoreCase("createtime"))
							{
								info.setCreatetime(attrValue);
							} else if (attrName.equalsIgnoreCase("updatetime"))
							{
								info.setUpdatetime(attrValue);
							} else if (attrName.equalsIgnoreCase("description"))
							{
								info.setDescription(attrValue);
							} else if (attrName.equalsIgnoreCase("isdel"))
							{
								// isdel is a boolean here, unlike the int isdel of the other
								// providers: "true" in any case gives true, while "1" or "0" give
								// false.
								info.setIsdel(Boolean.parseBoolean(attrValue));
							}
						}
						// Each type is added as soon as its attributes are read, since restype
						// carries no child content to wait for.
						infos.addRestypeInfo(info);
					} else if (eventType == XmlPullParser.END_TAG
							&& elementName.equalsIgnoreCase("restypes"))
					{
						break;
					}
				}
				// Ending at the closing query tag leaves the parser on that end tag.
				packet.addItem(infos);
			} else if (eventType == XmlPullParser.END_TAG
					&& elementName.equalsIgnoreCase("query"))
			{
				done = true;
			} else if (eventType == XmlPullParser.END_DOCUMENT)
			{
				done = true;
			}
		}

		return packet;
	}

}
