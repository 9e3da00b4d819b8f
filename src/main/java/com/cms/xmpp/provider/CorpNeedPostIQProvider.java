/*
 * Parses an IQ reply that lists the posts of a forum thread into a CorpNeedPostPacket. parseIQ
 * adds one ForumPostsInfo per <forumposts> element, taking its maxtime, mintime and threadid
 * attributes, and passes the shared parser to parsePostsInfo. parsePostsInfo builds a
 * ForumPostInfo for each <forumpost>, and parseCommentsInfo attaches that post's <forumcomment>
 * entries to it. Each nested method returns after consuming its element's closing tag, so the
 * caller resumes with the next sibling. Posts and comments here also carry avatar, username and
 * sex.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.CorpNeedPostPacket;
import com.cms.xmpp.packet.model.ForumCommentInfo;
import com.cms.xmpp.packet.model.ForumPostInfo;
import com.cms.xmpp.packet.model.ForumPostsInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 圈子主题列表解析类
 *
 */
public class CorpNeedPostIQProvider implements IQProvider
{

	/**
	 * Stops at </query> or the end of the document; each <forumposts> element met before that
	 * becomes its own packet item.
	 */
	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		CorpNeedPostPacket packet = new CorpNeedPostPacket();
		while(true)
		{
			int eventType = parser.next();
			String name = parser.getName();
			
			// A fresh ForumPostsInfo is made for every event, but only the one created at a
			// <forumposts> start tag is filled and kept.
			ForumPostsInfo postsInfo = new ForumPostsInfo();
			//帖子列表标记
			if (eventType == XmlPullParser.START_TAG
					&& name.equalsIgnoreCase("forumposts")) {
				// The list attributes must be read before parsePostsInfo moves the cursor off the
				// start tag.
				int attrCount = parser.getAttributeCount();
				for (int i = 0; i < attrCount; i++) {
					String attrName = parser.getAttributeName(i);
					String attrValue = parser.getAttributeValue(i);
					if (attrName.equalsIgnoreCase("maxtime")) {
						postsInfo.setMaxTime(attrValue);
					}
					if (attrName.equalsIgnoreCase("mintime")) {
						postsInfo.setMinTime(attrValue);
					}
					if (attrName.equalsIgnoreCase("threadid")) {
						// A non-numeric threadid throws NumberFormatException out of parseIQ.
						postsInfo.setThreadId(Integer.parseInt(attrValue));
					}
				}
				// parsePostsInfo consumes up to </forumposts>, so this loop next sees a sibling
				// list or </query>.
				parsePostsInfo(postsInfo, parser);
				packet.addItem(postsInfo);
			}else if(eventType == XmlPullParser.END_TAG && name.equalsIgnoreCase("query") || eventType == XmlPullParser.END_DOCUMENT){
				break;
			}
		}
		return packet;
	}

	
	/**
	 * 解析主题列表信息
	 * @param postsInfo
	 * @param parser
	 * @throws Exception
	 */
	private void parsePostsInfo(ForumPostsInfo postsInfo, XmlPullParser parser)
			throws Exception {
		// Stops at </forumposts> or at the end of the document.
		while (true) {
			int eventType = parser.next();
			String name = parser.getName();
			if (eventType == XmlPullParser.START_TAG
					&& name.equalsIgnoreCase("forumpost")) {
				// 设置属性
				int attrCount = parser.getAttributeCount();
				ForumPostInfo postInfo = new ForumPostInfo();
				// Names are compared case-insensitively and unknown names are skipped. For
				// example, Sex="1" leads to setSex(1), while sex="" throws NumberFormatException.
				for (int i = 0; i < attrCount; i++) {
					String attrName = parser.getAttributeName(i);
					String attrValue = parser.getAttributeValue(i);
					if (attrName.equalsIgnoreCase("postid")) {
						postInfo.setPostId(Integer.parseInt(attrValue));
					}
					if (attrName.equalsIgnoreCase("threadid")) {
						postInfo.setThreadId(Integer.parseInt(attrValue));
					}
					if (attrName.equalsIgnoreCase("contents")) {
						postInfo.setContents(attrValue);
					}
					if (attrName.equalsIgnoreCase("attachmentids")) {
						postInfo.setAttachmentids(attrValue);
					}
					if (attrName.equalsIgnoreCase("client")) {
						postInfo.setClient(Integer.parseInt(attrValue));
					}
					if (attrName.equalsIgnoreCase("mintime")) {
						postInfo.setMintime(attrValue);
					}
					if (attrName.equalsIgnoreCase("maxtime")) {
						postInfo.setMaxtime(attrValue);
					}
					if (attrName.equalsIgnoreCase("isdel")) {
						postInfo.setIsdel(Integer.parseInt(attrValue));
					}
					if (attrName.equalsIgnoreCase("userid")) {
						postInfo.setUserid(Integer.parseInt(attrValue));
					}
					if (attrName.equalsIgnoreCase("createdate")) {
						postInfo.setCreatedate(attrValue);
					}
					if (attrName.equalsIgnoreCase("updatetime")) {
						postInfo.setUpdatetime(attrValue);
					}
					if (attrName.equalsIgnoreCase("globalno")) {
						postInfo.setGlobalno(Integer.parseInt(attrValue));
					}
					if (attrName.equalsIgnoreCase("avatar")) {
						postInfo.setAvatar(attrValue);
					}
					if (attrName.equalsIgnoreCase("username")) {
						postInfo.setUserName(attrValue);
					}
					if (attrName.equalsIgnoreCase("sex")) {
						postInfo.setSex(Integer.parseInt(attrValue));
					}
				}
				// parseCommentsInfo consumes this post's </forumpost>, so the next event here is
				// the following <forumpost> or </forumposts>.
				parseCommentsInfo(postInfo, parser);
				// Posts are added in document order, each one after its comments.
				postsInfo.add(postInfo);
			}else if (eventType == XmlPullParser.END_TAG
					&& name.equalsIgnoreCase("forumposts") || eventType == XmlPullParser.END_DOCUMENT) {
				break;
			}
		}
	}
	
	/**
	 * 解析评论信息
	 * @param postInfo
	 * @param parser
	 * @throws Exception
	 */
	private void parseCommentsInfo(ForumPostInfo postInfo, XmlPullParser parser)
			throws Exception {
		// Collects <forumcomment> entries until the enclosing </forumpost>, which this loop
		// consumes.
		while (true) {

			int eventType = parser.next();
			String name = parser.getName();

			if (eventType == XmlPullParser.START_TAG
					&& name.equalsIgnoreCase("forumcomment")) {

				int attrCount = parser.getAttributeCount();

				ForumCommentInfo commentInfo = new ForumCommentInfo();

				// Same attributes as in the hot/new parser plus username, avatar and sex;
				// createdate is stored through setCreatetime.
				for (int i = 0; i < attrCount; i++) {

					String attrName = parser.getAttributeName(i);
					String attrValue = parser.getAttributeValue(i);

					if (attrName.equalsIgnoreCase("postid")) {
						commentInfo.setPostid(Integer.parseInt(attrValue));
					}
					if (attrName.equalsIgnoreCase("threadid")) {
						commentInfo.setThreadid(Integer.parseInt(attrValue));
					}
					if (attrName.equalsIgnoreCase("contents")) {
						commentInfo.setContents(attrValue);
					}
					if (attrName.equalsIgnoreCase("attachmentids")) {
						commentInfo.setAttachmentids(attrValue);
					}
					if (attrName.equalsIgnoreCase("client")) {
						commentInfo.setClient(Integer.parseInt(attrValue));
					}
					if (attrName.equalsIgnoreCase("mintime")) {
						commentInfo.setMinTime(attrValue);
					}
					if (attrName.equalsIgnoreCase("maxtime")) {
						commentInfo.setMaxtime(attrValue);
					}
					if (attrName.equalsIgnoreCase("isdel")) {
						commentInfo.setIsdel(Integer.parseInt(attrValue));
					}
					if (attrName.equalsIgnoreCase("userid")) {
						commentInfo.setUserid(Integer.parseInt(attrValue));
					}
					if (attrName.equalsIgnoreCase("createdate")) {
						commentInfo.setCreatetime(attrValue);
					}
					if (attrName.equalsIgnoreCase("updatetime")) {
						commentInfo.setUpdatetime(attrValue);
					}
					if (attrName.equalsIgnoreCase("commentid")) {
						commentInfo.setCommentid(Integer.parseInt(attrValue));
					}
					if (attrName.equalsIgnoreCase("username")) {
						commentInfo.setUserName(attrValue);
					}
					if (attrName.equalsIgnoreCase("avatar")) {
						commentInfo.setAvatar(attrValue);
					}
					if (attrName.equalsIgnoreCase("sex")) {
						commentInfo.setSex(Integer.parseInt(attrValue));
					}
				}

				// Each comment is added at its start tag, and its end tag matches no branch.
				postInfo.addComment(commentInfo);

			} else if (eventType == XmlPullParser.END_TAG
					&& name.equalsIgnoreCase("forumpost") || eventType == XmlPullParser.END_DOCUMENT) {
				break;
			}
		}
	}


}
