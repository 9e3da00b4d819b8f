/*
 * Parses article comment query results into an ArticleCommentPacket. Each articlecomments element
 * becomes an ArticleCommentsInfo filled from its attributes. A nested loop then adds an
 * ArticleCommentInfo for each articlecomment child, and on the closing articlecomments tag adds
 * the whole group to the packet. The outer loop then scans for further groups until the closing
 * query tag or the end of the document.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.ArticleCommentPacket;
import com.cms.xmpp.packet.model.ArticleCommentInfo;
import com.cms.xmpp.packet.model.ArticleCommentsInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 文章评论的provider 
 */
public class ArticleCommentIQProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		ArticleCommentPacket packet = new ArticleCommentPacket();
		while (true) {
			int eventType = parser.next();
			String tag = parser.getName();

			if (eventType == XmlPullParser.START_TAG
					&& tag.equalsIgnoreCase("articlecomments")) {
				ArticleCommentsInfo articleCommentsInfo = new ArticleCommentsInfo();
				// Each numeric field goes through Integer.parseInt, so a non-numeric value throws
				// NumberFormatException out of parseIQ.
				int attrCount = parser.getAttributeCount();
				for (int i = 0; i < attrCount; ++i) {
					String attrName = parser.getAttributeName(i);
					String value = parser.getAttributeValue(i);
					if (attrName.equalsIgnoreCase("articleid")) {
						articleCommentsInfo.setArticleid(Integer
								.parseInt(value));
					} else if (attrName.equalsIgnoreCase("commentid")) {
						articleCommentsInfo.setCommentid(Integer
								.parseInt(value));
					} else if (attrName.equalsIgnoreCase("isadd")) {
						articleCommentsInfo.setIsadd(Integer
								.parseInt(value));
					} else if (attrName.equalsIgnoreCase("isdel")) {
						articleCommentsInfo.setIsdel(Integer
								.parseInt(value));
					} else if (attrName.equalsIgnoreCase("isedit")) {
						articleCommentsInfo.setIsedit(Integer
								.parseInt(value));
					} else if (attrName.equalsIgnoreCase("isread")) {
						articleCommentsInfo.setIsread(Integer
								.parseInt(value));
					} else if (attrName.equalsIgnoreCase("maxtime")) {
						articleCommentsInfo.setMaxtime(value);
					}
				}
				// This inner loop shares eventType, tag and the parser with the outer loop. When
				// it breaks on the group's end tag, the outer loop's next call moves past that
				// tag.
				while (true) {
					eventType = parser.next();
					tag = parser.getName();
					// Only articlecomment start tags become comments, and other children are
					// skipped. A comment without a given attribute keeps that field at its
					// default.
					if (eventType == XmlPullParser.START_TAG
							&& tag.equalsIgnoreCase("articlecomment")) {
						ArticleCommentInfo comment = new ArticleCommentInfo();
						attrCount = parser.getAttributeCount();
						for (int i = 0; i < attrCount; ++i) {
							String attrName = parser.getAttributeName(i);
							String value = parser.getAttributeValue(i);
							if (attrName.equalsIgnoreCase("articleid")) {
								comment.setArticleid(Integer
										.parseInt(value));
							} else if (attrName.equalsIgnoreCase("commentid")) {
								comment.setCommentid(Integer
										.parseInt(value));
							} else if (attrName.equalsIgnoreCase("contents")) {
								comment.setContents(value);
							} else if (attrName.equalsIgnoreCase("createdate")) {
								comment.setCreatedate(value);
							} else if (attrName.equalsIgnoreCase("isdel")) {
								comment.setIsdel(Integer
										.parseInt(value));
							} else if (attrName
									.equalsIgnoreCase("tocommentid")) {
								comment.setToCommentid(Integer
										.parseInt(value));
							} else if (attrName.equalsIgnoreCase("touserid")) {
								comment.setToUserid(Integer
										.parseInt(value));
							} else if (attrName
									.equalsIgnoreCase("updatetime")) {
								comment.setUpdatetime(value);
							} else if (attrName.equalsIgnoreCase("userid")) {
								comment.setUserid(Integer.parseInt(value));
							} else if (attrName.equalsIgnoreCase("client")) {
								comment.setClient(Integer.parseInt(value));
							} else if (attrName.equalsIgnoreCase("username")) {
								comment.setUsername(value);
							} else if (attrName.equalsIgnoreCase("avatar")) {
								comment.setAvatar(value);
							} else if (attrName.equalsIgnoreCase("sex")) {
								comment.setSex(Integer.parseInt(value));
							}

						}
						articleCommentsInfo.addComment(comment);
					} else if (eventType == XmlPullParser.END_TAG
							&& tag.equalsIgnoreCase("articlecomments")) {
						// A group reaches the packet only here. For example, an articlecomments
						// element with articleid="5" and two articlecomment children becomes one
						// item holding two comments.
						packet.addItem(articleCommentsInfo);
						break;
					}
				}

			} else if (eventType == XmlPullParser.END_TAG
					&& tag.equalsIgnoreCase("query")
					|| eventType == XmlPullParser.END_DOCUMENT) {
				break;
			}
		}
		return packet;
	}
}
