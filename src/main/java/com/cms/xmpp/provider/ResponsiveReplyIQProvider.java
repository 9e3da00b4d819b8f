/*
 * Parses a reply payload into a ResponsiveReplyPacket. Each resreplies element becomes a
 * ResRepliesInfo carrying flag, time range, id range and paging attributes. Each resreply inside
 * it becomes a ResReplyInfo with author fields, a content text and any number of nested rescomment
 * entries. Each rescomment entry is a ResCommentInfo with its own commentcontent. A container is
 * attached to its parent only when its closing tag is reached, and parsing stops at the closing
 * query tag or the end of the document.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.ResponsiveReplyPacket;
import com.cms.xmpp.packet.model.ResCommentInfo;
import com.cms.xmpp.packet.model.ResRepliesInfo;
import com.cms.xmpp.packet.model.ResReplyInfo;
import com.tencent.open.utils.Util;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 处理回复的消息管道
 * 
 * <p>
 * 文件名称：ResponsiveReplyIQProvider.java
 * 
 */
public class ResponsiveReplyIQProvider implements IQProvider
{

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception
	{

		// If no resreplies element appears, the packet is returned with no items.
		ResponsiveReplyPacket packet = new ResponsiveReplyPacket();
		boolean done = false;
		while (!done)
		{
			int eventType = parser.next();
			String elementName = parser.getName();
			if (eventType == XmlPullParser.START_TAG
					&& elementName.equalsIgnoreCase("resreplies"))
			{
				ResRepliesInfo resReply = new ResRepliesInfo();
				// Flags and id bounds are parsed with Integer.parseInt and responsiveid with
				// Long.parseLong, so only responsiveid accepts values beyond the int range.
				// maxtime and mintime stay raw strings, and a non-numeric number attribute throws
				// NumberFormatException.
				for (int i = 0, n = parser.getAttributeCount(); i < n; ++i)
				{
					String attrName = parser.getAttributeName(i);
					String attrValue = parser.getAttributeValue(i);
					if (attrName.equalsIgnoreCase("isadd"))
					{
						resReply.setIsAdd(Integer.parseInt(attrValue));
					} else if (attrName.equalsIgnoreCase("isdel"))
					{
						resReply.setIsDel(Integer.parseInt(attrValue));
					} else if (attrName.equalsIgnoreCase("isedit"))
					{
						resReply.setIsEdit(Integer.parseInt(attrValue));
					} else if (attrName.equalsIgnoreCase("ishang"))
					{
						resReply.setIsHang(Integer.parseInt(attrValue));
					} else if (attrName.equalsIgnoreCase("isread"))
					{
						resReply.setIsRead(Integer.parseInt(attrValue));
					} else if (attrName.equalsIgnoreCase("isref"))
					{
						resReply.setIsRef(Integer.parseInt(attrValue));
					} else if (attrName.equalsIgnoreCase("istop"))
					{
						resReply.setIsTop(Integer.parseInt(attrValue));
					} else if (attrName.equalsIgnoreCase("maxtime"))
					{
						resReply.setMaxTime(attrValue);
					} else if (attrName.equalsIgnoreCase("mintime"))
					{
						resReply.setMintime(attrValue);
					} else if (attrName.equalsIgnoreCase("responsiveid"))
					{
						resReply.setResponsiveid(Long.parseLong(attrValue));
					} else if (attrName.equalsIgnoreCase("client"))
					{
						resReply.setClient(Integer.parseInt(attrValue));
					} else if (attrName.equalsIgnoreCase("maxid"))
					{
						resReply.setMaxId(Integer.parseInt(attrValue));
					} else if (attrName.equalsIgnoreCase("minid"))
					{
						resReply.setMinId(Integer.parseInt(attrValue));
					} else if (attrName.equalsIgnoreCase("pulltype"))
					{
						resReply.setPullType(Integer.parseInt(attrValue));
					}
					else if (attrName.equalsIgnoreCase("cleardata")
							&& !Util.isEmpty(attrValue))
					{
						// Boolean.parseBoolean ignores case, so "true" or "TRUE" give 1 while "1"
						// or "yes" give 0. When Util.isEmpty reports the value empty, this branch
						// does not match, no later branch does either, and cleardata is left
						// unset.
						resReply.setCleardata(Boolean.parseBoolean(attrValue) ? 1 : 0);
					}
				}
				// 开始处理 resreply
				while (true)
				{
					eventType = parser.next();
					elementName = parser.getName();
					if (eventType == XmlPullParser.START_TAG
							&& elementName.equalsIgnoreCase("resreply"))
					{
						ResReplyInfo replyInfo = new ResReplyInfo();

						// 获取resreply属性
						for (int i = 0, n = parser.getAttributeCount(); i < n; ++i)
						{
							// The id attribute is stored through setReplyid and refid goes to
							// setRefids as a raw string. departname and rolename are read here,
							// unlike in the state provider.
							String attrName = parser.getAttributeName(i);
							String attrValue = parser.getAttributeValue(i);
							if (attrName.equalsIgnoreCase("attids"))
							{
								replyInfo.setAttids(attrValue);
							} else if (attrName.equalsIgnoreCase("baseid"))
							{
								replyInfo.setBaseid(Integer.parseInt(attrValue));
							} else if (attrName.equalsIgnoreCase("globalno"))
							{
								replyInfo.setGlobalno(Integer
										.parseInt(attrValue));
							} else if (attrName.equalsIgnoreCase("id"))
							{
								replyInfo
										.setReplyid(Integer.parseInt(attrValue));
							} else if (attrName.equalsIgnoreCase("istop"))
							{
								replyInfo.setIstop(Integer.parseInt(attrValue));
							} else if (attrName
									.equalsIgnoreCase("systemcontents"))
							{
								replyInfo.setSystemcontents(attrValue);
							} else if (attrName.equalsIgnoreCase("refid"))
							{
								replyInfo.setRefids(attrValue);
							} else if (attrName.equalsIgnoreCase("replytime"))
							{
								replyInfo.setReplytime(attrValue);
							} else if (attrName
									.equalsIgnoreCase("responsiveid"))
							{
								replyInfo.setResponsiveid(Long
										.parseLong(attrValue));
							} else if (attrName.equalsIgnoreCase("userid"))
							{
								replyInfo.setUserid(Integer.parseInt(attrValue));
							} else if (attrName.equalsIgnoreCase("createtime"))
							{
								replyInfo.setCreatetime(attrValue);
							} else if (attrName.equalsIgnoreCase("updatetime"))
							{
								replyInfo.setUpdatetime(attrValue);
							} else if (attrName.equalsIgnoreCase("isdel"))
							{
								replyInfo.setIsdel(Integer.parseInt(attrValue));
							} else if (attrName.equalsIgnoreCase("client"))
							{
								replyInfo.setClient(Integer.parseInt(attrValue));
							} else if (attrName.equalsIgnoreCase("username"))
							{
								replyInfo.username = attrValue;
							} else if (attrName.equalsIgnoreCase("avatar"))
							{
								replyInfo.avatar = attrValue;
							} 
							else if (attrName.equalsIgnoreCase("sex"))
							{
								replyInfo.sex = Integer.parseInt(attrValue);
							}
							else if (attrName.equalsIgnoreCase("departname"))
							{
								replyInfo.setDepartname(attrValue);
							}
							else if (attrName.equalsIgnoreCase("rolename"))
							{
								replyInfo.setRolename(attrValue);
							}
						}
						// 获取content
						while (true)
						{
							// Inside a resreply, content and rescomment children may come in any
							// order and any number. The loop ends only at the closing resreply
							// tag, and other events, such as closing rescomment tags, are skipped.
							eventType = parser.next();
							elementName = parser.getName();
							if (eventType == XmlPullParser.START_TAG
									&& elementName.equalsIgnoreCase("content"))
							{
								// nextText leaves the parser on the closing content tag, so the
								// next pass continues after it.
								replyInfo.setContent(parser.nextText());
							} else if (eventType == XmlPullParser.START_TAG
									&& elementName
											.equalsIgnoreCase("rescomment"))
							{
								ResCommentInfo commentInfo = new ResCommentInfo();

								for (int i = 0, n = parser.getAttributeCount(); i < n; ++i)
								{
									String attrName = parser.getAttributeName(i);
									String attrValue = parser
											.getAttributeValue(i);
									if (attrName.equalsIgnoreCase("createtime"))
									{
										commentInfo.setCreatetime(attrValue);
									} else if (attrName.equalsIgnoreCase("id"))
									{
										commentInfo.setId(Integer
												.parseInt(attrValue));
									} else if (attrName
											.equalsIgnoreCase("replyid"))
									{
										commentInfo.setReplyId(Integer
												.parseInt(attrValue));
									} else if (attrName
											.equalsIgnoreCase("userid"))
									{
										commentInfo.setUserId(Integer
												.parseInt(attrValue));
									} else if (attrName.equalsIgnoreCase("isdel"))
									{
										commentInfo.setIsDel(Integer
												.parseInt(attrValue));
									} else if (attrName
											.equalsIgnoreCase("updatetime"))
									{
										commentInfo.setUpdateTime(attrValue);
									} else if (attrName
											.equalsIgnoreCase("attids"))
									{
										commentInfo.setAttids(attrValue);
									} else if (attrName.equalsIgnoreCase("client"))
									{
										commentInfo.setClient(Integer
												.parseInt(attrValue));
									} else if (attrName.equalsIgnoreCase("username"))
									{
										commentInfo.username = attrValue;
									} else if (attrName.equalsIgnoreCase("avatar"))
									{
										commentInfo.avatar = attrValue;
									} else if (attrName.equalsIgnoreCase("sex"))
									{
										commentInfo.sex = Integer.parseInt(attrValue);
									}
								}
								// No whitespace is skipped here, unlike in the comment provider,
								// so commentcontent is read only when its start tag is the very
								// next event after the rescomment start tag.
								eventType = parser.next();
								String name = parser.getName();
								if (eventType == XmlPullParser.START_TAG
										&& name.equalsIgnoreCase("commentcontent"))
								{
									commentInfo.setCommentContent(parser
											.nextText());
								}
								// The comment is attached whether or not its commentcontent was
								// read.
								replyInfo.addComment(commentInfo);
							} else if (eventType == XmlPullParser.END_TAG
									&& elementName.equalsIgnoreCase("resreply"))
							{
								// Adding the reply only at its closing tag ensures it carries all
								// content and comments gathered above.
								resReply.addReply(replyInfo);
								break;
							}
						}
					} else if (eventType == XmlPullParser.END_TAG
							&& elementName.equalsIgnoreCase("resreplies"))
					{
						// The container is added to the packet right before leaving the loop, so a
						// block without a closing resreplies tag is never added.
						packet.addItem(resReply);
						break;
					}
				}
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
