/*
 * Turns an IQ reply of updated forum posts into an EveryDayJoinPostPacket. parseIQ builds one
 * ForumPostsInfo per forumposts element from its threadid, maxtime and mintime attributes, then
 * hands the shared parser to parsePostsInfo, which builds a ForumPostInfo for each forumpost and
 * calls parseCommentsInfo for the comments inside it. Each nested call returns after the end tag
 * it stops on, and the caller goes on from the next event. Tag and attribute names are matched
 * ignoring case, and numeric attributes go through Integer.parseInt, so a non-numeric value ends
 * the parse with an exception.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.EveryDayJoinPostPacket;
import com.cms.xmpp.packet.model.ForumCommentInfo;
import com.cms.xmpp.packet.model.ForumPostInfo;
import com.cms.xmpp.packet.model.ForumPostsInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/********************************************************
 *  @description:   [every day]同步更新帖子解析器
 *  @FileName   :   EveryDayJoinPostIQProvider.java
 *******************************************************/

public class EveryDayJoinPostIQProvider implements IQProvider {

	/**
	 * The first next call moves past whatever event the parser is on when called.
	 */
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		EveryDayJoinPostPacket postPacket=new EveryDayJoinPostPacket();
		while(true){
			int eventType=parser.next();
			String tag=parser.getName();
			// A fresh ForumPostsInfo is built on every event, but it is filled and kept only when
			// a forumposts start tag is seen; on any other event it is dropped.
			ForumPostsInfo postsInfo=new ForumPostsInfo();
			if (eventType==XmlPullParser.START_TAG&&tag.equalsIgnoreCase("forumposts")) {
				int attri_count=parser.getAttributeCount();
				for (int i = 0; i < attri_count; i++) {
					String attri_name=parser.getAttributeName(i);
					String attri_value=parser.getAttributeValue(i);
					if (attri_name.equalsIgnoreCase("maxtime")) {
						postsInfo.setMaxTime(attri_value);
					}
					if (attri_name.equalsIgnoreCase("mintime")) {
						postsInfo.setMinTime(attri_value);
					}
					// For example threadid="7" sets threadId to 7, while maxtime and mintime are
					// kept as the raw strings.
					if (attri_name.equalsIgnoreCase("threadid")) {
						postsInfo.setThreadId(Integer.parseInt(attri_value));
					}
				}
				// Runs on the forumposts start tag and returns after that block's end tag, so
				// several forumposts blocks each become their own packet item, in document order.
				this.parsePostsInfo(postsInfo, parser);
				postPacket.addItem(postsInfo);
				continue;
			} else if ((eventType==XmlPullParser.END_TAG&&tag.equalsIgnoreCase("query"))||eventType==XmlPullParser.END_DOCUMENT) {
				break;
			}
		}
		return postPacket;
	}
	
	/**
	 * 对帖子进行解析
	 * @param postsInfo 帖子信息
	 * @param parser
	 */
	private void parsePostsInfo(ForumPostsInfo postsInfo,XmlPullParser parser)throws Exception{
		// Ends at the forumposts end tag or at the end of the document; there is no stop on the
		// query end tag here.
		while(true){
			int eventType=parser.next();
			String tag=parser.getName();
			// Besides ids, contents, times and the globalno counter, each post here also takes
			// username, avatar and sex; unknown attribute names are skipped, and a repeated name
			// keeps its last value.
			if (eventType==XmlPullParser.START_TAG&&tag.equalsIgnoreCase("forumpost")) {
				int attri_count=parser.getAttributeCount();
				ForumPostInfo forumPostInfo=new ForumPostInfo();
				for (int i = 0; i < attri_count; i++) {
					String attri_name=parser.getAttributeName(i);
					String attri_value=parser.getAttributeValue(i);
					if (attri_name.equalsIgnoreCase("postid")) {
						forumPostInfo.setPostId(Integer.parseInt(attri_value));
					}
					if (attri_name.equalsIgnoreCase("threadid")) {
						forumPostInfo.setThreadId(Integer.parseInt(attri_value));
					}
					if (attri_name.equalsIgnoreCase("contents")) {
						forumPostInfo.setContents(attri_value);
					}
					if (attri_name.equalsIgnoreCase("attachmentids")) {
						forumPostInfo.setAttachmentids(attri_value);
					}
					if (attri_name.equalsIgnoreCase("client")) {
						forumPostInfo.setClient(Integer.parseInt(attri_value));
					}
					if (attri_name.equalsIgnoreCase("mintime")) {
						forumPostInfo.setMintime(attri_value);
					}
					if (attri_name.equalsIgnoreCase("maxtime")) {
						forumPostInfo.setMaxtime(attri_value);
					}
					if (attri_name.equalsIgnoreCase("isdel")) {
						forumPostInfo.setIsdel(Integer.parseInt(attri_value));
					}
					if (attri_name.equalsIgnoreCase("userid")) {
						forumPostInfo.setUserid(Integer.parseInt(attri_value));
					}
					if (attri_name.equalsIgnoreCase("createdate")) {
						forumPostInfo.setCreatedate(attri_value);
					}
					if (attri_name.equalsIgnoreCase("updatetime")) {
						forumPostInfo.setUpdatetime(attri_value);
					}
					if (attri_name.equalsIgnoreCase("globalno")) {
						forumPostInfo.setGlobalno(Integer.parseInt(attri_value));
					}
					if (attri_name.equalsIgnoreCase("username")) {
						forumPostInfo.setUserName(attri_value);
					}
					if (attri_name.equalsIgnoreCase("avatar")) {
						forumPostInfo.setAvatar(attri_value);
					}
					if (attri_name.equalsIgnoreCase("sex")) {
						forumPostInfo.setSex(Integer.parseInt(attri_value));
					}
				}
				// Called on the forumpost start tag and returns after that post's end tag, so this
				// loop next sees the following post or the forumposts end tag; the post is added
				// only after its comments are attached.
				this.parseCommentsInfo(forumPostInfo, parser);
				postsInfo.add(forumPostInfo);
			}
			else if ((eventType==XmlPullParser.END_TAG&&tag.equalsIgnoreCase("forumposts"))||eventType==XmlPullParser.END_DOCUMENT) {
				break;
			}
		}
	}
	
	/**
	 * 对帖子下面的评论进行解析
	 * @param postInfo 帖子信息
	 * @param parser
	 */
	private void parseCommentsInfo(ForumPostInfo postInfo,XmlPullParser parser)throws Exception{
		// Ends at the forumpost end tag or at the end of the document. Comment end tags are passed
		// over, since comment data is all in attributes.
		while(true){
			int eventType=parser.next();
			String tag=parser.getName();
			if (eventType==XmlPullParser.START_TAG&&tag.equalsIgnoreCase("forumcomment")) {
				int attri_count=parser.getAttributeCount();
				ForumCommentInfo commentInfo=new ForumCommentInfo();
				for (int i = 0; i < attri_count; i++) {
					String attri_name=parser.getAttributeName(i);
					String attri_value=parser.getAttributeValue(i);
					if (attri_name.equalsIgnoreCase("postid")) {
						commentInfo.setPostid(Integer.parseInt(attri_value));
					}
					if (attri_name.equalsIgnoreCase("threadid")) {
						commentInfo.setThreadid(Integer.parseInt(attri_value));
					}
					if (attri_name.equalsIgnoreCase("contents")) {
						commentInfo.setContents(attri_value);
					}
					if (attri_name.equalsIgnoreCase("attachmentids")) {
						commentInfo.setAttachmentids(attri_value);
					}
					if (attri_name.equalsIgnoreCase("client")) {
						commentInfo.setClient(Integer.parseInt(attri_value));
					}
					if (attri_name.equalsIgnoreCase("mintime")) {
						commentInfo.setMinTime(attri_value);
					}
					if (attri_name.equalsIgnoreCase("maxtime")) {
						commentInfo.setMaxtime(attri_value);
					}
					if (attri_name.equalsIgnoreCase("isdel")) {
						commentInfo.setIsdel(Integer.parseInt(attri_value));
					}
					if (attri_name.equalsIgnoreCase("userid")) {
						commentInfo.setUserid(Integer.parseInt(attri_value));
					}
					// The createdate attribute is stored through setCreatetime.
					if (attri_name.equalsIgnoreCase("createdate")) {
						commentInfo.setCreatetime(attri_value);
					}
					if (attri_name.equalsIgnoreCase("updatetime")) {
						commentInfo.setUpdatetime(attri_value);
					}
					if (attri_name.equalsIgnoreCase("commentid")) {
						commentInfo.setCommentid(Integer.parseInt(attri_value));
					}
					if (attri_name.equalsIgnoreCase("username")) {
						commentInfo.setUserName(attri_value);
					}
					if (attri_name.equalsIgnoreCase("avatar")) {
						commentInfo.setAvatar(attri_value);
					}
					// sex is parsed as an int like the ids, so an empty or non-numeric value
					// throws NumberFormatException out of parseIQ.
					if (attri_name.equalsIgnoreCase("sex")) {
						commentInfo.setSex(Integer.parseInt(attri_value));
					}
				}
				postInfo.addComment(commentInfo);
			}
			else if ((eventType==XmlPullParser.END_TAG&&tag.equalsIgnoreCase("forumpost"))||eventType==XmlPullParser.END_DOCUMENT) {
				break;
			}
		}
	}

}
