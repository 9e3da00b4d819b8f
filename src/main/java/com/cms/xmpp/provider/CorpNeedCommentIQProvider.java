/*
 * Builds a CorpNeedCommentPacket from a forum-comments IQ reply. parseIQ scans forward for
 * forumcomments elements and copies their maxtime, mintime and threadid attributes onto a
 * ForumCommentsInfo. It then lets parseCommentsInfo consume the nested forumcomment elements up to
 * </forumcomments> and adds the filled object to the packet, so one reply can hold several groups.
 * The scan ends at </query> or at the end of the document.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.CorpNeedCommentPacket;
import com.cms.xmpp.packet.model.ForumCommentInfo;
import com.cms.xmpp.packet.model.ForumCommentsInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 服务器回复客户端的论坛评论数据
 * 
 */
public class CorpNeedCommentIQProvider implements IQProvider {
    @Override
    public IQ parseIQ(XmlPullParser parser) throws Exception {
	CorpNeedCommentPacket needCommentPacket = new CorpNeedCommentPacket();

	for (;;) {
	    int eventType = parser.next();
	    String tag = parser.getName();
	    // A new holder is built on every event, but it is used only when the event is a
	    // forumcomments start tag.
	    ForumCommentsInfo forumCommentsInfo = new ForumCommentsInfo();
	    // 先判断评论边的字段
	    if (eventType == XmlPullParser.START_TAG
		    && tag.equalsIgnoreCase("forumcomments")) {
		int count = parser.getAttributeCount();
		for (int i = 0; i < count; i++) {
		    String attrName = parser.getAttributeName(i);
		    String attrVal = parser.getAttributeValue(i);
		    if (attrName.equalsIgnoreCase("maxtime")) {
			forumCommentsInfo.setMaxTime(attrVal);
		    }
		    if (attrName.equalsIgnoreCase("mintime")) {
			forumCommentsInfo.setMinTime(attrVal);
		    }
		    if (attrName.equalsIgnoreCase("threadid")) {
			// threadid must be numeric; otherwise Integer.parseInt throws NumberFormatException
			// and the whole parse is aborted.
			forumCommentsInfo.setThreadId(Integer.parseInt(attrVal));

		    }
		}
		// parseCommentsInfo leaves the parser on </forumcomments>, so the next loop step resumes
		// after this group.
		parseCommentsInfo(forumCommentsInfo, parser);
		needCommentPacket.addItem(forumCommentsInfo);
	    } else if (eventType == XmlPullParser.END_TAG
		    && tag.equalsIgnoreCase("query")
		    || eventType == XmlPullParser.END_DOCUMENT) {
		break;
	    }
	}
	return needCommentPacket;
    }

    /**
     * 将评论中的包含的单条评论数据封装到forumCommentsInfo里面
     * 
     * @param forumCommentsInfo
     * @param parser
     * @throws Exception
     */
    private void parseCommentsInfo(ForumCommentsInfo forumCommentsInfo,
	    XmlPullParser parser) throws Exception {

	for (;;) {
	    int eventType = parser.next();
	    String tag = parser.getName();
	    if (eventType == XmlPullParser.START_TAG
		    && tag.equalsIgnoreCase("forumcomment")) {
		int count = parser.getAttributeCount();
		ForumCommentInfo forumCommentInfo = new ForumCommentInfo();
		// Each attribute is tested against every known name, and unknown names are skipped. If two
		// attributes differ only in case, the later one overwrites the earlier one.
		for (int i = 0; i < count; i++) {
		    String attrName = parser.getAttributeName(i);
		    String attrVal = parser.getAttributeValue(i);
		    if (attrName.equalsIgnoreCase("postid")) {
			forumCommentInfo.setPostid(Integer.parseInt(attrVal));
		    }
		    if (attrName.equalsIgnoreCase("threadid")) {
			forumCommentInfo.setThreadid(Integer.parseInt(attrVal));
		    }
		    if (attrName.equalsIgnoreCase("contents")) {
			forumCommentInfo.setContents(attrVal);
		    }
		    if (attrName.equalsIgnoreCase("attachmentids")) {
			forumCommentInfo.setAttachmentids(attrVal);
		    }
		    if (attrName.equalsIgnoreCase("client")) {
			forumCommentInfo.setClient(Integer.parseInt(attrVal));
		    }
		    if (attrName.equalsIgnoreCase("mintime")) {
			forumCommentInfo.setMinTime(attrVal);
		    }
		    if (attrName.equalsIgnoreCase("maxtime")) {
			forumCommentInfo.setMaxtime(attrVal);
		    }
		    if (attrName.equalsIgnoreCase("isdel")) {
			forumCommentInfo.setIsdel(Integer.parseInt(attrVal));
		    }
		    if (attrName.equalsIgnoreCase("userid")) {
			forumCommentInfo.setUserid(Integer.parseInt(attrVal));
		    }
		    // The createdate attribute is stored through setCreatetime.
		    if (attrName.equalsIgnoreCase("createdate")) {
			forumCommentInfo.setCreatetime(attrVal);
		    }
		    if (attrName.equalsIgnoreCase("updatetime")) {
			forumCommentInfo.setUpdatetime(attrVal);
		    }
		    if (attrName.equalsIgnoreCase("commentid")) {
			forumCommentInfo.setCommentid(Integer.parseInt(attrVal));
		    }

		}
		// Each forumcomment is appended in document order, even when it carried no recognised
		// attributes.
		forumCommentsInfo.add(forumCommentInfo);
	    } else if (eventType == XmlPullParser.END_TAG
		    && tag.equalsIgnoreCase("forumcomments")) {
		break;
	    }
	}

    }
}
