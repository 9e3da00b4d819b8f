/*
 * Turns an IQ reply that holds hot threads and newest threads into an
 * EveryDayJoinHotNewSubjectPacket. parseIQ walks the pull-parser events and sends a threads block
 * to parseNewSubjectInfo and a hots block to parseHotSubectInfo, and both fill one shared
 * ForumHotNewSubjectsInfo. Each thread read by either method is passed to parsePostsInfo, which
 * passes each post to parseCommentsInfo. All four methods advance the same parser, so a nested
 * call returns only after consuming the tag it stops on, and its caller resumes from the next
 * event. Tag and attribute names are matched ignoring case.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.EveryDayJoinHotNewSubjectPacket;
import com.cms.xmpp.packet.model.ForumCommentInfo;
import com.cms.xmpp.packet.model.ForumHotNewSubjectInfo;
import com.cms.xmpp.packet.model.ForumHotNewSubjectsInfo;
import com.cms.xmpp.packet.model.ForumPostInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/********************************************************
 *  @description:   [every day]热贴和最新帖子同步数据解析器
 *  @FileName   :   EveryDayJoinHotNewSubjectIQProvider.java
 *******************************************************/

public class EveryDayJoinHotNewSubjectIQProvider implements IQProvider {

	/**
	 * Reads forward with next before looking at any event, so the event the parser sits on when
	 * this is called is never inspected.
	 */
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		EveryDayJoinHotNewSubjectPacket hotNewSubjectPacket=new EveryDayJoinHotNewSubjectPacket();
		// One object collects both lists: several threads or hots blocks all add to this same
		// instance, and it becomes the packet's only item.
		ForumHotNewSubjectsInfo forumHotNewSubjectsInfo=new ForumHotNewSubjectsInfo();
		while(true){
			// getName is null for text events, but every tag check sits behind an event-type test
			// that short-circuits first, so equalsIgnoreCase is only reached on start and end
			// tags.
			int eventType=parser.next();
			String tag=parser.getName();
			if (eventType==XmlPullParser.START_TAG&&tag.equalsIgnoreCase("threads")) {
				this.parseNewSubjectInfo(forumHotNewSubjectsInfo, parser);
			}
			else if (eventType==XmlPullParser.START_TAG&&tag.equalsIgnoreCase("hots")) {
				// The order of threads and hots blocks does not matter; each is routed by its own
				// start tag.
				this.parseHotSubectInfo(forumHotNewSubjectsInfo, parser);
			} 
			else if (eventType==XmlPullParser.END_TAG&&tag.equalsIgnoreCase("query")) {
				hotNewSubjectPacket.addItem(forumHotNewSubjectsInfo);
				break;
			}
			else if (eventType==XmlPullParser.END_DOCUMENT) {
				break;
			}
		}
		return hotNewSubjectPacket;
	}
	
	/**
	 * 解析最新帖子
	 * @param forumHotNewSubjectsInfo
	 * @param parser
	 */
	private void parseNewSubjectInfo(ForumHotNewSubjectsInfo forumHotNewSubjectsInfo,XmlPullParser parser)throws Exception{
		// Starts just after the threads start tag and stops at the threads end tag, or at a query
		// end tag; each thread element becomes one ForumHotNewSubjectInfo in the newest list.
		while(true){
			int eventType=parser.next();
			String tag=parser.getName();
			if (eventType==XmlPullParser.START_TAG&&tag.equalsIgnoreCase("thread")) {
				// Every attribute is tested against each known name in turn; unknown names are
				// skipped, and if two attributes match the same name ignoring case, the later one
				// overwrites the earlier.
				int attri_count=parser.getAttributeCount();
				ForumHotNewSubjectInfo forumHotNewSubjectInfo=new ForumHotNewSubjectInfo();
				for (int i = 0; i < attri_count; i++) {
					String attri_name=parser.getAttributeName(i);
					String attri_value=parser.getAttributeValue(i);
					// Integer.parseInt throws NumberFormatException on an empty or non-numeric
					// value, which escapes every method here and fails the whole parse; for
					// example threadid="42" sets 42, threadid="" throws.
					if (attri_name.equalsIgnoreCase("threadid")) {
						forumHotNewSubjectInfo.setTheradId(Integer.parseInt(attri_value));
					}
					if (attri_name.equalsIgnoreCase("forumid")) {
						forumHotNewSubjectInfo.setForumId(Integer.parseInt(attri_value));
					}
					if (attri_name.equalsIgnoreCase("title")) {
						forumHotNewSubjectInfo.setTitle(attri_value);
					}
					if (attri_name.equalsIgnoreCase("contents")) {
						forumHotNewSubjectInfo.setContent(attri_value);
					}
					if (attri_name.equalsIgnoreCase("attachmentids")) {
						forumHotNewSubjectInfo.setAttachmentids(attri_value);
					}
					if (attri_name.equalsIgnoreCase("isdel")) {
						forumHotNewSubjectInfo.setIsDel(Integer.parseInt(attri_value));
					}
					if (attri_name.equalsIgnoreCase("userid")) {
						forumHotNewSubjectInfo.setUserId(Integer.parseInt(attri_value));
					}
					if (attri_name.equalsIgnoreCase("createdate")) {
						forumHotNewSubjectInfo.setCreateDate(attri_value);
					}
					if (attri_name.equalsIgnoreCase("istop")) {
						forumHotNewSubjectInfo.setIsTop(Integer.parseInt(attri_value));
					}
					if (attri_name.equalsIgnoreCase("looknum")) {
						forumHotNewSubjectInfo.setLookNum(Integer.parseInt(attri_value));
					}
					if (attri_name.equalsIgnoreCase("postnum")) {
						forumHotNewSubjectInfo.setPostNum(Integer.parseInt(attri_value));
					}
					if (attri_name.equalsIgnoreCase("lastpostman")) {
						forumHotNewSubjectInfo.setLastPostMan(Integer.parseInt(attri_value));
					}
					if (attri_name.equalsIgnoreCase("updatetime")) {
						forumHotNewSubjectInfo.setUpdateTime(attri_value);
					}
					if (attri_name.equalsIgnoreCase("mintime")) {
						forumHotNewSubjectInfo.setMinTime(attri_value);
					}
					if (attri_name.equalsIgnoreCase("maxtime")) {
						forumHotNewSubjectInfo.setMaxTime(attri_value);
					}
					if (attri_name.equalsIgnoreCase("forumname")) {
						forumHotNewSubjectInfo.setForumName(attri_value);
					}
					if (attri_name.equalsIgnoreCase("forummoderators")) {
						forumHotNewSubjectInfo.setForumModerators(attri_value);
					}
				
				}
				// Must run while the parser is still on the thread start tag: parsePostsInfo reads
				// the thread's children and returns only after the thread end tag, so this loop
				// never sees that end tag itself.
				this.parsePostsInfo(forumHotNewSubjectInfo, parser);
				// A thread with no forumpost children is still added, with no posts.
				forumHotNewSubjectsInfo.addNewSubjectInfo(forumHotNewSubjectInfo);
			}
			else if ((eventType==XmlPullParser.END_TAG&&tag.equalsIgnoreCase("threads"))||(eventType==XmlPullParser.END_TAG&&tag.equalsIgnoreCase("query"))) {
				break;
			}
		}
	}
	
	/**
	 * 解析热帖
	 * @param forumHotNewSubjectsInfo
	 * @param parser
	 */
	private void parseHotSubectInfo(ForumHotNewSubjectsInfo forumHotNewSubjectsInfo,XmlPullParser parser)throws Exception{
		// Same attribute mapping as parseNewSubjectInfo, but it stops at the hots or query end tag
		// and adds each thread to the hot list instead of the newest list.
		while(true){
			int eventType=parser.next();
			String tag=parser.getName();
			if (eventType==XmlPullParser.START_TAG&&tag.equalsIgnoreCase("thread")) {
				int attri_count=parser.getAttributeCount();
				ForumHotNewSubjectInfo forumHotNewSubjectInfo=new ForumHotNewSubjectInfo();
				for (int i = 0; i < attri_count; i++) {
					String attri_name=parser.getAttributeName(i);
					String attri_value=parser.getAttributeValue(i);
					if (attri_name.equalsIgnoreCase("threadid")) {
						forumHotNewSubjectInfo.setTheradId(Integer.parseInt(attri_value));
					}
					if (attri_name.equalsIgnoreCase("forumid")) {
						forumHotNewSubjectInfo.setForumId(Integer.parseInt(attri_value));
					}
					if (attri_name.equalsIgnoreCase("title")) {
						forumHotNewSubjectInfo.setTitle(attri_value);
					}
					if (attri_name.equalsIgnoreCase("contents")) {
						forumHotNewSubjectInfo.setContent(attri_value);
					}
					if (attri_name.equalsIgnoreCase("attachmentids")) {
						forumHotNewSubjectInfo.setAttachmentids(attri_value);
					}
					if (attri_name.equalsIgnoreCase("isdel")) {
						forumHotNewSubjectInfo.setIsDel(Integer.parseInt(attri_value));
					}
					if (attri_name.equalsIgnoreCase("userid")) {
						forumHotNewSubjectInfo.setUserId(Integer.parseInt(attri_value));
					}
					if (attri_name.equalsIgnoreCase("createdate")) {
						forumHotNewSubjectInfo.setCreateDate(attri_value);
					}
					if (attri_name.equalsIgnoreCase("istop")) {
						forumHotNewSubjectInfo.setIsTop(Integer.parseInt(attri_value));
					}
					if (attri_name.equalsIgnoreCase("looknum")) {
						forumHotNewSubjectInfo.setLookNum(Integer.parseInt(attri_value));
					}
					if (attri_name.equalsIgnoreCase("postnum")) {
						forumHotNewSubjectInfo.setPostNum(Integer.parseInt(attri_value));
					}
					if (attri_name.equalsIgnoreCase("lastpostman")) {
						forumHotNewSubjectInfo.setLastPostMan(Integer.parseInt(attri_value));
					}
					if (attri_name.equalsIgnoreCase("updatetime")) {
						forumHotNewSubjectInfo.setUpdateTime(attri_value);
					}
					if (attri_name.equalsIgnoreCase("mintime")) {
						forumHotNewSubjectInfo.setMinTime(attri_value);
					}
					if (attri_name.equalsIgnoreCase("maxtime")) {
						forumHotNewSubjectInfo.setMaxTime(attri_value);
					}
					if (attri_name.equalsIgnoreCase("forumname")) {
						forumHotNewSubjectInfo.setForumName(attri_value);
					}
					if (attri_name.equalsIgnoreCase("forummoderators")) {
						forumHotNewSubjectInfo.setForumModerators(attri_value);
					}
				
				}
				this.parsePostsInfo(forumHotNewSubjectInfo, parser);
				forumHotNewSubjectsInfo.addHotSubjectInfo(forumHotNewSubjectInfo);
			}
			else if ((eventType==XmlPullParser.END_TAG&&tag.equalsIgnoreCase("hots"))||(eventType==XmlPullParser.END_TAG&&tag.equalsIgnoreCase("query"))) {
				break;
			}
		}
	}
	
	/**
	 * 把得到的热帖或最新帖解析
	 * @param foruHotNewSubjectInfo
	 * @param parser
	 */
	private void parsePostsInfo(ForumHotNewSubjectInfo foruHotNewSubjectInfo,XmlPullParser parser)throws Exception{
		// Starts just after a thread start tag. Each forumpost start tag yields one ForumPostInfo,
		// and parseCommentsInfo then consumes up to and including that post's end tag, so in a
		// well-formed thread this loop ends on the thread end tag; with two posts: post 1 start,
		// comments up to post 1 end, post 2 start, comments up to post 2 end, thread end, break.
		while(true){
			int eventType=parser.next();
			String tag=parser.getName();
			if (eventType==XmlPullParser.START_TAG&&tag.equalsIgnoreCase("forumpost")) {
				int attri_count=parser.getAttributeCount();
				ForumPostInfo postInfo=new ForumPostInfo();
				for (int i = 0; i < attri_count; i++) {
					String attri_name=parser.getAttributeName(i);
					String attri_value=parser.getAttributeValue(i);
					// Only attributes are read; text content inside forumpost is never taken.
					if (attri_name.equalsIgnoreCase("postid")) {
						postInfo.setPostId(Integer.parseInt(attri_value));
					}
					if (attri_name.equalsIgnoreCase("threadid")) {
						postInfo.setThreadId(Integer.parseInt(attri_value));
					}
					if (attri_name.equalsIgnoreCase("contents")) {
						postInfo.setContents(attri_value);
					}
					if (attri_name.equalsIgnoreCase("attachmentids")) {
						postInfo.setAttachmentids(attri_value);
					}
					if (attri_name.equalsIgnoreCase("client")) {
						postInfo.setClient(Integer.parseInt(attri_value));
					}
					if (attri_name.equalsIgnoreCase("mintime")) {
						postInfo.setMintime(attri_value);
					}
					if (attri_name.equalsIgnoreCase("maxtime")) {
						postInfo.setMaxtime(attri_value);
					}
					if (attri_name.equalsIgnoreCase("isdel")) {
						postInfo.setIsdel(Integer.parseInt(attri_value));
					}
					if (attri_name.equalsIgnoreCase("userid")) {
						postInfo.setUserid(Integer.parseInt(attri_value));
					}
					if (attri_name.equalsIgnoreCase("createdate")) {
						postInfo.setCreatedate(attri_value);
					}
					if (attri_name.equalsIgnoreCase("updatetime")) {
						postInfo.setUpdatetime(attri_value);
					}
					if (attri_name.equalsIgnoreCase("globalno")) {
						postInfo.setGlobalno(Integer.parseInt(attri_value));
					}
				}
				// Called on the forumpost start tag so the comments nested in it attach to this
				// post before the post is added to the thread.
				this.parseCommentsInfo(postInfo, parser);
				foruHotNewSubjectInfo.addPostInfo(postInfo);
			}
			else if ((eventType==XmlPullParser.END_TAG&&tag.equalsIgnoreCase("forumpost"))||(eventType==XmlPullParser.END_TAG&&tag.equalsIgnoreCase("thread"))) {
				break;
			}
		}
	}
	
	/**
	 * 对得到的评论进行解析
	 * @param postInfo
	 * @param parser
	 */
	private void parseCommentsInfo(ForumPostInfo postInfo,XmlPullParser parser)throws Exception{
		// Collects forumcomment elements until the enclosing forumpost end tag, or a thread end
		// tag; comment end tags fall through, since all comment data is in attributes.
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
				}
				postInfo.addComment(commentInfo);
			}
			else if ((eventType==XmlPullParser.END_TAG&&tag.equalsIgnoreCase("forumpost"))||(eventType==XmlPullParser.END_TAG&&tag.equalsIgnoreCase("thread"))) {
				break;
			}
		}
	}

}
