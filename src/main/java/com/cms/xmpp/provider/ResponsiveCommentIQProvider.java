/*
 * Turns the comment payload of an IQ into a ResCommentPacket by pulling XML events one at a time.
 * Each rescomments element becomes one ResCommentsInfo that holds its attributes. Each rescomment
 * nested in it becomes a ResCommentInfo with its commentcontent text, and that ResCommentInfo is
 * passed to the container. Parsing runs until the closing query tag or the end of the document, so
 * a payload with several rescomments blocks yields one item per block. Element and attribute names
 * are matched without regard to case, and attributes not listed are ignored.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.ResCommentPacket;
import com.cms.xmpp.packet.model.ResCommentInfo;
import com.cms.xmpp.packet.model.ResCommentsInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 处理服务器发送过来的 点评信息
 *
 */
public class ResponsiveCommentIQProvider implements IQProvider
{

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception
	{
		// The packet is filled as blocks are found, so a payload with no rescomments element
		// returns a packet with no items.
		ResCommentPacket packet = new ResCommentPacket();

		boolean done = false;

		while (!done)
		{
			int eventType = parser.next();
			String elementName = parser.getName();

			// START_TAG is tested before the name because getName gives null for text events, and
			// the && keeps equalsIgnoreCase from being called on null.
			if (eventType == XmlPullParser.START_TAG
					&& elementName.equalsIgnoreCase("rescomments"))
			{
				ResCommentsInfo resCommentsInfo = new ResCommentsInfo();

				/* 获取 rescomments 的属性 */
				for (int i = 0, n = parser.getAttributeCount(); i < n; ++i)
				{

					String attrName = parser.getAttributeName(i);
					String attrValue = parser.getAttributeValue(i);
					if (attrName.equalsIgnoreCase("id"))
					{
						resCommentsInfo.setId(Integer.parseInt(attrValue));
					} else if (attrName.equalsIgnoreCase("isadd"))
					{
						resCommentsInfo.setIsAdd(Integer.parseInt(attrValue));
					} else if (attrName.equalsIgnoreCase("isdel"))
					{
						resCommentsInfo.setIsDel(Integer.parseInt(attrValue));
					} else if (attrName.equalsIgnoreCase("isedit"))
					{
						resCommentsInfo
								.setIsEdit(Integer.parseInt(attrValue));
					} else if (attrName.equalsIgnoreCase("isread"))
					{
						resCommentsInfo
								.setIsRead(Integer.parseInt(attrValue));
					} else if (attrName.equalsIgnoreCase("replyid"))
					{
						resCommentsInfo.setReplyId(Integer
								.parseInt(attrValue));

					} else if (attrName.equalsIgnoreCase("maxtime"))
					{
						resCommentsInfo.setMaxTime(attrValue);

					} else if (attrName.equalsIgnoreCase("client"))
					{
						resCommentsInfo
								.setClient(Integer.parseInt(attrValue));

					}
				}

				// This loop ends only at the closing rescomments tag; whitespace, closing
				// rescomment tags and any other events fall through untouched.
				while (true)
				{
					eventType = parser.next();
					elementName = parser.getName();

					if (eventType == XmlPullParser.START_TAG
							&& elementName.equalsIgnoreCase("rescomment"))
					{
						ResCommentInfo resCommentInfo = new ResCommentInfo();

						/* 获取 rescomment 的属性 */
						for (int i = 0, n = parser.getAttributeCount(); i < n; ++i)
						{
							String attrName = parser.getAttributeName(i);
							String attrValue = parser.getAttributeValue(i);
							if (attrName.equalsIgnoreCase("createtime"))
							{
								resCommentInfo.setCreatetime(attrValue);
							} else if (attrName.equalsIgnoreCase("id"))
							{
								resCommentInfo.setId(Integer
										.parseInt(attrValue));
							} else if (attrName.equalsIgnoreCase("replyid"))
							{
								resCommentInfo.setReplyId(Integer
										.parseInt(attrValue));
							} else if (attrName.equalsIgnoreCase("userid"))
							{
								resCommentInfo.setUserId(Integer
										.parseInt(attrValue));
							} else if (attrName.equalsIgnoreCase("isdel"))
							{
								resCommentInfo.setIsDel(Integer
										.parseInt(attrValue));
							} else if (attrName.equalsIgnoreCase("updatetime"))
							{
								resCommentInfo.setUpdateTime(attrValue);
							} else if (attrName.equalsIgnoreCase("client"))
							{
								resCommentInfo.setClient(Integer
										.parseInt(attrValue));

							} else if (attrName.equalsIgnoreCase("attids"))
							{
								resCommentInfo.setAttids(attrValue);
							} else if (attrName
									.equalsIgnoreCase("username"))
							{
								resCommentInfo.username = attrValue;
							} else if (attrName
									.equalsIgnoreCase("avatar"))
							{
								resCommentInfo.avatar = attrValue;
							} else if (attrName
									.equalsIgnoreCase("sex"))
							{
								resCommentInfo.sex = Integer
										.parseInt(attrValue);
							}
						}

						// commentcontent is only read when its start tag is the next event after
						// the rescomment start tag and any whitespace. Other text in between
						// leaves the content unset.
						eventType = parser.next();
						while (eventType == XmlPullParser.TEXT && parser.isWhitespace())
						{
							eventType = parser.next();
						}
						elementName = parser.getName();

						if (eventType == XmlPullParser.START_TAG
								&& elementName.equalsIgnoreCase("commentcontent"))
						{
							// nextText returns the element's text and leaves the parser on the
							// closing commentcontent tag, so the loop resumes after it.
							resCommentInfo.setCommentContent(parser.nextText());
						}

						// The comment is handed over even when no commentcontent was read, with
						// its content left unset.
						resCommentsInfo.setComments(resCommentInfo);
					} else if (eventType == XmlPullParser.END_TAG
							&& elementName.equalsIgnoreCase("rescomments"))
					{
						break;
					}
				}
				// The container is added only after its closing tag is reached, so it already
				// holds every comment of the block.
				packet.addItem(resCommentsInfo);
			} else if (eventType == XmlPullParser.END_TAG
					&& elementName.equalsIgnoreCase("query"))
			{
				// Stopping at the closing query tag leaves the parser on that end tag, which is
				// where Smack expects an IQ provider to finish.
				done = true;
			} else if (eventType == XmlPullParser.END_DOCUMENT)
			{
				done = true;
			}

		}

		return packet;
	}

}
