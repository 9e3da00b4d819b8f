/*
 * Builds a ResponsiveInfoPacket from a list payload, where each responsives element becomes a
 * ResponsivesInfo holding paging and filter flags taken from its attributes. Inside a responsives
 * element, each responsive element becomes a ResponsiveInfo. That ResponsiveInfo is filled in a
 * fixed order: its attributes first, then a title text, then a content text, then any number of
 * responsiveuser children. Each of the three nested loops ends at its own closing tag (responsive,
 * responsives, query), and the outermost loop also stops at the end of the document. Names are
 * compared without case, and unknown attributes are ignored.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.ResponsiveInfoPacket;
import com.cms.xmpp.packet.model.ResponsiveInfo;
import com.cms.xmpp.packet.model.ResponsiveUser;
import com.cms.xmpp.packet.model.ResponsivesInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class ResponsiveInfoIQProvider implements IQProvider
{

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception
	{
		// If no responsives element appears, the packet is returned with no items.
		ResponsiveInfoPacket packet = new ResponsiveInfoPacket();

		boolean done = false;

		while (!done)
		{
			int eventType = parser.next();
			String elementName = parser.getName();

			if (eventType == XmlPullParser.START_TAG
					&& elementName.equalsIgnoreCase("responsives"))
			{
				ResponsivesInfo infos = new ResponsivesInfo();
				/* 获取 responsives 属性 */

				for (int i = 0, n = parser.getAttributeCount(); i < n; ++i)
				{
					String attrName = parser.getAttributeName(i);
					String attrValue = parser.getAttributeValue(i);

					if (attrName.equalsIgnoreCase("isread"))
					{
						infos.setIsread(Integer.parseInt(attrValue));
					} else if (attrName
							.equalsIgnoreCase("isserach"))
					{
						infos.setIsserach(Integer.parseInt(attrValue));
					} else if (attrName
							.equalsIgnoreCase("page"))
					{
						infos.setPage(Integer.parseInt(attrValue));
					} else if (attrName
							.equalsIgnoreCase("size"))
					{
						infos.setSize(Integer.parseInt(attrValue));
					} else if (attrName
							.equalsIgnoreCase("isdetail"))
					{
						infos.setIsdetail(Integer.parseInt(attrValue));
					}
				}

				while (true)
				{
					/* 获取 responsive 属性 */
					eventType = parser.next();
					elementName = parser.getName();
					ResponsiveInfo responsiveInfo = new ResponsiveInfo();

					// Only a responsive start tag opens an entry; other events between entries,
					// including whitespace, are passed over.
					if (eventType == XmlPullParser.START_TAG
							&& elementName.equalsIgnoreCase("responsive"))
					{
						// The time values, atts, copyuserids and formatidstr are kept as raw
						// strings, and every other listed attribute is parsed as an int.
						for (int i = 0, n = parser.getAttributeCount(); i < n; ++i)
						{
							String attrName = parser.getAttributeName(i);
							String attrValue = parser.getAttributeValue(i);

							if (attrName
									.equalsIgnoreCase("responsiveid"))
							{
								responsiveInfo.setResponsiveid(Integer
										.parseInt(attrValue));
							} else if (attrName
									.equalsIgnoreCase("typeid"))
							{
								responsiveInfo.setTypeid(Integer
										.parseInt(attrValue));
							} else if (attrName
									.equalsIgnoreCase("state"))
							{
								responsiveInfo.setState(Integer
										.parseInt(attrValue));
							} else if (attrName
									.equalsIgnoreCase("isdel"))
							{
								responsiveInfo.setIsdel(Integer
										.parseInt(attrValue));
							} else if (attrName
									.equalsIgnoreCase("createtime"))
							{
								responsiveInfo.setCreatetime(attrValue);
							} else if (attrName
									.equalsIgnoreCase("finshtime"))
							{
								responsiveInfo.setFinshtime(attrValue);
							} else if (attrName
									.equalsIgnoreCase("updatetime"))
							{
								responsiveInfo.setUpdatetime(attrValue);
							} else if (attrName
									.equalsIgnoreCase("atts"))
							{
								responsiveInfo.setAtts(attrValue);
							} else if (attrName
									.equalsIgnoreCase("intimity"))
							{
								responsiveInfo.setIntimity(Integer
										.parseInt(attrValue));
							} else if (attrName
									.equalsIgnoreCase("power"))
							{
								responsiveInfo.power = Integer
										.parseInt(attrValue);
							} else if (attrName
									.equalsIgnoreCase("copyuserids"))
							{

								responsiveInfo.setCopyuserids(attrValue);
							} else if (attrName
									.equalsIgnoreCase("client"))
							{

								responsiveInfo.setClient(Integer
										.parseInt(attrValue));
							} else if (attrName
									.equalsIgnoreCase("execid"))
							{

								responsiveInfo.setExecid(Integer
										.parseInt(attrValue));
							} else if (attrName
									.equalsIgnoreCase("formatidstr"))
							{
								responsiveInfo.setFormatidstr(attrValue);
							}
						}
						/* 获取 title */
						eventType = parser.next();
						elementName = parser.getName();
						if (eventType == XmlPullParser.START_TAG
								&& elementName.equalsIgnoreCase("title"))
						{
							// nextText leaves the parser on the closing title tag, so the next
							// call lands on whatever follows it, which must be the content start
							// tag.
							responsiveInfo.setTitle(parser.nextText());
						}
						/* 获取 content */
						eventType = parser.next();
						elementName = parser.getName();
						if (eventType == XmlPullParser.START_TAG
								&& elementName.equalsIgnoreCase("content"))
						{
							responsiveInfo.setContent(parser.nextText());
						}

						// Collects responsiveuser children until the closing responsive tag; their
						// closing tags and any other events are passed over.
						while (true)
						{
							/* 获取 responsiveuser */

							eventType = parser.next();
							elementName = parser.getName();
							if (eventType == XmlPullParser.START_TAG
									&& elementName.equalsIgnoreCase("responsiveuser"))
							{

								ResponsiveUser responsiveUser = new ResponsiveUser();
								for (int i = 0, n = parser
										.getAttributeCount(); i < n; ++i)
								{
									String attrName = parser.getAttributeName(i);
									String attrValue = parser
											.getAttributeValue(i);

									if (attrName
											.equalsIgnoreCase("responsiveid"))
									{
										responsiveUser
												.setResponsiveid(Integer
														.parseInt(attrValue));
									} else if (attrName
											.equalsIgnoreCase("userid"))
									{
										responsiveUser.setUserid(Integer
												.parseInt(attrValue));
									} else if (attrName
											.equalsIgnoreCase("userroleid"))
									{
										responsiveUser
												.setUserroleid(Integer
														.parseInt(attrValue));
									} else if (attrName
											.equalsIgnoreCase("updatetime"))
									{
										responsiveUser.setUpdatetime(attrValue);
									} else if (attrName
											.equalsIgnoreCase("isread"))
									{

										// isread is stored as a boolean: "1" gives true, "0" or
										// "2" give false, and a non-numeric value throws
										// NumberFormatException.
										responsiveUser
												.setIsread(Integer.parseInt(attrValue) == 1);
									} else if (attrName
											.equalsIgnoreCase("sort"))
									{
										responsiveUser.setSort(Integer
												.parseInt(attrValue));
									} else if (attrName
											.equalsIgnoreCase("username"))
									{
										responsiveUser.username = attrValue;
									} else if (attrName
											.equalsIgnoreCase("avatar"))
									{

										responsiveUser.avatar = attrValue;
									} else if (attrName
											.equalsIgnoreCase("sex"))
									{
										responsiveUser.sex = Integer
												.parseInt(attrValue);
									}
								}
								responsiveInfo
										.addResponsiveUser(responsiveUser);
							} else if (eventType == XmlPullParser.END_TAG
									&& elementName.equalsIgnoreCase("responsive"))
							{
								break;
							}

						}
						// The entry is added after its closing tag has been reached, so it already
						// carries all of its users.
						infos.addResponsiveInfo(responsiveInfo);

					} else if (eventType == XmlPullParser.END_TAG
							&& elementName.equalsIgnoreCase("responsives"))
					{
						break;
					}
				}
				// One ResponsivesInfo is added per responsives block, so a payload with two blocks
				// yields two items.
				packet.addItem(infos);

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
