/*
 * Parses an IQ payload listing hot and newest forum threads, each with its posts and the comments
 * on those posts, into one CorporateServiceHotNewSubjectPacket. parseIQ fills a single
 * ForumHotNewSubjectsInfo: a threads element goes to parseNewSubjectInfo and a hots element to
 * parseHotSubectInfo, and each of these builds a ForumHotNewSubjectInfo per thread element. Each
 * thread then goes to parsePostsInfo, which builds ForumPostInfo objects and passes each one to
 * parseCommentsInfo for its forumcomment children. All five methods advance the same parser in
 * turn, so each returns on the end tag it watches for and its caller resumes from there.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.CorporateServiceHotNewSubjectPacket;
import com.cms.xmpp.packet.model.ForumCommentInfo;
import com.cms.xmpp.packet.model.ForumHotNewSubjectInfo;
import com.cms.xmpp.packet.model.ForumHotNewSubjectsInfo;
import com.cms.xmpp.packet.model.ForumPostInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 热点与最新帖子的解析
 * @ClassName: CorporateServiceHotNewSubjectIQProvider
 */
public class CorporateServiceHotNewSubjectIQProvider implements IQProvider {
    public CorporateServiceHotNewSubjectIQProvider() {
        super();
    }
    
    /**
     * Sections named threads and hots can come in any order and more than once, and all of them
     * fill the same aggregate. Names are matched ignoring case, and the event type is tested
     * before the name so a null name on text events is never used.
     */
    @Override
    public IQ parseIQ(XmlPullParser parser) throws Exception {
        CorporateServiceHotNewSubjectPacket corporateServicePacket = new CorporateServiceHotNewSubjectPacket();
        // Created once, outside the loop, so entries from every section gather in one object
        // rather than one object per section.
        ForumHotNewSubjectsInfo forumHotNewSubjectsInfo = new ForumHotNewSubjectsInfo();
        boolean done = false;
        while (!done) {
            int eventType = parser.next();
            String elementName = parser.getName();
            if (eventType == XmlPullParser.START_TAG && elementName.equalsIgnoreCase("threads")) 
            {
                // parseNewSubjectInfo returns on the threads end tag, so this loop resumes just
                // after that section.
                parseNewSubjectInfo(forumHotNewSubjectsInfo, parser);
            }else if (eventType == XmlPullParser.START_TAG && elementName.equalsIgnoreCase("hots")){
                parseHotSubectInfo(forumHotNewSubjectsInfo, parser);
            }else if (eventType == XmlPullParser.END_TAG && elementName.equalsIgnoreCase("query")){
                // The aggregate is added to the packet only here, when this loop sees the query
                // end tag. If END_DOCUMENT comes first, the packet is returned with no item in it.
                corporateServicePacket.addItem(forumHotNewSubjectsInfo);
                done = true;
                break;
            }else if (eventType == XmlPullParser.END_DOCUMENT){
                done = true;
                break;
            }
        }
        return corporateServicePacket;
    }
    
    /**
     * Reads every thread element up to the threads end tag, or a query end tag, into new-subject
     * entries. For each thread it first copies the attributes, then calls parsePostsInfo, which
     * leaves the parser on that thread's end tag, and only then appends the entry, so its posts
     * are already attached when it is added.
     */
    private void parseNewSubjectInfo(ForumHotNewSubjectsInfo forumHotNewSubjectsInfo,XmlPullParser parser) throws Exception{
        boolean done = false;
        while (!done) {
            int eventType = parser.next();
            String elementName = parser.getName();
            // A thread element is matched by name ignoring case, at whatever depth it sits inside
            // the section.
            if(eventType == XmlPullParser.START_TAG && elementName.equalsIgnoreCase("thread")){
                int count = parser.getAttributeCount();
                ForumHotNewSubjectInfo forumHotNewSubjectInfo = new ForumHotNewSubjectInfo();
                for(int i=0;i<count;i++){
                    String name = parser.getAttributeName(i);
                    String value = parser.getAttributeValue(i);
                    // The numeric attributes threadid, forumid, isdel, userid, istop, looknum,
                    // postnum, lastpostman and sex go through Integer.parseInt, so an empty or
                    // non-numeric value throws and ends the whole IQ parse. threadid is stored
                    // through setTheradId.
                    if(name.equalsIgnoreCase("threadid")){
                        forumHotNewSubjectInfo.setTheradId(Integer.parseInt(value));
                    }
                    
                    if(name.equalsIgnoreCase("forumid")){
                        forumHotNewSubjectInfo.setForumId(Integer.parseInt(value));
                    }
                    
                    if(name.equalsIgnoreCase("title")){
                        forumHotNewSubjectInfo.setTitle(value);
                    }
                    
                    if(name.equalsIgnoreCase("contents")){
                        forumHotNewSubjectInfo.setContent(value);
                    }
                    
                    if(name.equalsIgnoreCase("attachmentids")){
                        forumHotNewSubjectInfo.setAttachmentids(value);
                    }
                    
                    if(name.equalsIgnoreCase("isdel")){
                        forumHotNewSubjectInfo.setIsDel(Integer.parseInt(value));
                    }
                    
                    if(name.equalsIgnoreCase("userid")){
                        forumHotNewSubjectInfo.setUserId(Integer.parseInt(value));
                    }
                    
                    if(name.equalsIgnoreCase("createdate")){
                        forumHotNewSubjectInfo.setCreateDate(value);
                    }
                    
                    if(name.equalsIgnoreCase("istop")){
                        forumHotNewSubjectInfo.setIsTop(Integer.parseInt(value));
                    }
                    
                    if(name.equalsIgnoreCase("looknum")){
                        forumHotNewSubjectInfo.setLookNum(Integer.parseInt(value));
                    }
                    
                    if(name.equalsIgnoreCase("postnum")){
                        forumHotNewSubjectInfo.setPostNum(Integer.parseInt(value));
                    }
                    
                    if(name.equalsIgnoreCase("lastpostman")){
                        forumHotNewSubjectInfo.setLastPostMan(Integer.parseInt(value));
                    }
                    
                    if(name.equalsIgnoreCase("updatetime")){
                        forumHotNewSubjectInfo.setUpdateTime(value);
                    }
                    
                    if(name.equalsIgnoreCase("mintime")){
                        forumHotNewSubjectInfo.setMinTime(value);
                    }
                    
                    if(name.equalsIgnoreCase("maxtime")){
                        forumHotNewSubjectInfo.setMaxTime(value);
                    }
                    
                    // forumname, forummoderators, username and avatar are kept as plain strings.
                    // An attribute that is absent simply leaves its setter uncalled.
                    if (name.equalsIgnoreCase("forumname")){
                        forumHotNewSubjectInfo.setForumName(value);
                    }
                    
                    if (name.equalsIgnoreCase("forummoderators")){
                        forumHotNewSubjectInfo.setForumModerators(value);
                    }
                    if (name.equalsIgnoreCase("username")){
                        forumHotNewSubjectInfo.setUsername(value);
                    }
                    if (name.equalsIgnoreCase("avatar")){
                        forumHotNewSubjectInfo.setAvatar(value);
                    }
                    if (name.equalsIgnoreCase("sex")){
                        forumHotNewSubjectInfo.setSex(Integer.parseInt(value));
                    }
                }
                // Attributes must be copied before this call, because it moves the parser past the
                // thread start tag.
                parsePostsInfo(forumHotNewSubjectInfo,parser);
                forumHotNewSubjectsInfo.addNewSubjectInfo(forumHotNewSubjectInfo); 
            }
            // This is a separate if rather than an else-if, but it cannot match on the same event
            // as the branch above, which needs a start tag. A query end tag stops this loop as
            // well as a threads end tag.
            if (eventType == XmlPullParser.END_TAG && elementName.equalsIgnoreCase("threads")
            ||eventType ==XmlPullParser.END_TAG && elementName.equalsIgnoreCase("query") ){
                done = true;
                break;
            }
        }
    }
    
    /**
     * Uses the same attribute mapping as parseNewSubjectInfo and is also keyed on thread elements,
     * but its entries go to the hot list through addHotSubjectInfo, and its loop ends on the hots
     * end tag or a query end tag. The two attribute lists are separate copies, so a change to one
     * must be repeated in the other for hot and new entries to match.
     */
    private void parseHotSubectInfo(ForumHotNewSubjectsInfo forumHotNewSubjectsInfo,XmlPullParser parser) throws Exception{
        boolean done = false;
        while (!done) {
            int eventType = parser.next();
            String elementName = parser.getName();
            if(eventType == XmlPullParser.START_TAG && elementName.equalsIgnoreCase("thread")){
                int count = parser.getAttributeCount();
                ForumHotNewSubjectInfo forumHotNewSubjectInfo = new ForumHotNewSubjectInfo();
                for(int i=0;i<count;i++){
                    String name = parser.getAttributeName(i);
                    String value = parser.getAttributeValue(i);
                    if(name.equalsIgnoreCase("threadid")){
                        forumHotNewSubjectInfo.setTheradId(Integer.parseInt(value));
                    }
                    
                    if(name.equalsIgnoreCase("forumid")){
                        forumHotNewSubjectInfo.setForumId(Integer.parseInt(value));
                    }
                    
                    if(name.equalsIgnoreCase("title")){
                        forumHotNewSubjectInfo.setTitle(value);
                    }
                    
                    if(name.equalsIgnoreCase("contents")){
                        forumHotNewSubjectInfo.setContent(value);
                    }
                    
                    if(name.equalsIgnoreCase("attachmentids")){
                        forumHotNewSubjectInfo.setAttachmentids(value);
                    }
                    
                    if(name.equalsIgnoreCase("isdel")){
                        forumHotNewSubjectInfo.setIsDel(Integer.parseInt(value));
                    }
                    
                    if(name.equalsIgnoreCase("userid")){
                        forumHotNewSubjectInfo.setUserId(Integer.parseInt(value));
                    }
                    
                    if(name.equalsIgnoreCase("createdate")){
                        forumHotNewSubjectInfo.setCreateDate(value);
                    }
                    
                    if(name.equalsIgnoreCase("istop")){
                        forumHotNewSubjectInfo.setIsTop(Integer.parseInt(value));
                    }
                    
                    if(name.equalsIgnoreCase("looknum")){
                        forumHotNewSubjectInfo.setLookNum(Integer.parseInt(value));
                    }
                    
                    if(name.equalsIgnoreCase("postnum")){
                        forumHotNewSubjectInfo.setPostNum(Integer.parseInt(value));
                    }
                    
                    if(name.equalsIgnoreCase("lastpostman")){
                        forumHotNewSubjectInfo.setLastPostMan(Integer.parseInt(value));
                    }
                    
                    if(name.equalsIgnoreCase("updatetime")){
                        forumHotNewSubjectInfo.setUpdateTime(value);
                    }
                    
                    if(name.equalsIgnoreCase("mintime")){
                        forumHotNewSubjectInfo.setMinTime(value);
                    }
                    
                    if(name.equalsIgnoreCase("maxtime")){
                        forumHotNewSubjectInfo.setMaxTime(value);
                    }
                    
                    if (name.equalsIgnoreCase("forumname")){
                        forumHotNewSubjectInfo.setForumName(value);
                    }
                    
                    if (name.equalsIgnoreCase("forummoderators")){
                        forumHotNewSubjectInfo.setForumModerators(value);
                    }
                    if (name.equalsIgnoreCase("username")){
                        forumHotNewSubjectInfo.setUsername(value);
                    }
                    if (name.equalsIgnoreCase("avatar")){
                        forumHotNewSubjectInfo.setAvatar(value);
                    }
                    if (name.equalsIgnoreCase("sex")){
                        forumHotNewSubjectInfo.setSex(Integer.parseInt(value));
                    }
                }
                parsePostsInfo(forumHotNewSubjectInfo,parser);
                // Appended after parsePostsInfo returns, so each hot entry already holds its
                // posts, in document order.
                forumHotNewSubjectsInfo.addHotSubjectInfo(forumHotNewSubjectInfo);
            }else if (eventType == XmlPullParser.END_TAG&& elementName.equalsIgnoreCase("hots")
                    || eventType == XmlPullParser.END_TAG&& elementName.equalsIgnoreCase("query")){
                done = true;
                break;
            }
        }
    }
    
    /**
     * Collects the forumpost elements inside one thread. Each post's attributes are read, then
     * parseCommentsInfo reads its comments and returns on that post's end tag, so this loop next
     * meets another forumpost or the thread end tag, where it returns. A thread with no posts
     * returns at once on its own end tag.
     */
    private void parsePostsInfo(ForumHotNewSubjectInfo forumHotNewSubjectInfo,XmlPullParser parser) throws Exception{
        boolean done = false;
        while (!done) {
            int eventType = parser.next();
            String elementName = parser.getName();
            if(eventType == XmlPullParser.START_TAG && elementName.equalsIgnoreCase("forumpost")){
                int count = parser.getAttributeCount();
                ForumPostInfo forumPostInfo = new ForumPostInfo();
                for(int i=0;i<count;i++){
                    String name = parser.getAttributeName(i);
                    String value = parser.getAttributeValue(i);
                    if(name.equalsIgnoreCase("postid")){
                        forumPostInfo.setPostId(Integer.parseInt(value));
                    }
                    
                    if(name.equalsIgnoreCase("threadid")){
                        forumPostInfo.setThreadId(Integer.parseInt(value));
                    }
                    
                    if(name.equalsIgnoreCase("contents")){
                        forumPostInfo.setContents(value);
                    }
                    
                    if(name.equalsIgnoreCase("attachmentids")){
                        forumPostInfo.setAttachmentids(value);
                    }
                    
                    if(name.equalsIgnoreCase("client")){
                        forumPostInfo.setClient(Integer.parseInt(value));
                    }
                    
                    if(name.equalsIgnoreCase("mintime")){
                        forumPostInfo.setMintime(value);
                    }
                    
                    if(name.equalsIgnoreCase("maxtime")){
                        forumPostInfo.setMaxtime(value);
                    }
                    
                    if(name.equalsIgnoreCase("isdel")){
                        forumPostInfo.setIsdel(Integer.parseInt(value));
                    }
                    
                    if(name.equalsIgnoreCase("userid")){
                        forumPostInfo.setUserid(Integer.parseInt(value));
                    }
                    
                    if(name.equalsIgnoreCase("createdate")){
                        forumPostInfo.setCreatedate(value);
                    }
                    
                    if(name.equalsIgnoreCase("updatetime")){
                        forumPostInfo.setUpdatetime(value);
                    }
                    
                    // globalno, postid, threadid, client, isdel, userid and sex are parsed as int.
                    // contents, attachmentids, the two times, createdate, updatetime, username and
                    // avatar are kept as strings.
                    if(name.equalsIgnoreCase("globalno")){
                        forumPostInfo.setGlobalno(Integer.parseInt(value));
                    }
                    
                    if(name.equalsIgnoreCase("username")){
                        forumPostInfo.setUserName(value);
                    }
                    
                    if(name.equalsIgnoreCase("avatar")){
                        forumPostInfo.setAvatar(value);
                    }
                    
                    if(name.equalsIgnoreCase("sex")){
                        forumPostInfo.setSex(Integer.parseInt(value));
                    }
                }
                // Worked example: for
                // <thread><forumpost/><forumpost><forumcomment/></forumpost></thread>, the first
                // call returns at once on the first post's end tag. The second call adds one
                // comment and returns on the second post's end tag. The next event, the thread end
                // tag, ends this loop with two posts added.
                parseCommentsInfo(forumPostInfo, parser);
                forumHotNewSubjectInfo.addPostInfo(forumPostInfo);
            }else if (eventType == XmlPullParser.END_TAG&& elementName.equalsIgnoreCase("forumpost")
                    || eventType == XmlPullParser.END_TAG&& elementName.equalsIgnoreCase("thread")){
                done = true;
                break;
            }
        }
    }
    
    /**
     * Adds a ForumCommentInfo to the post for every forumcomment start tag, in document order,
     * until it meets a forumpost or thread end tag. forumcomment end tags and other events fall
     * through and are skipped.
     */
    private void parseCommentsInfo(ForumPostInfo forumPostInfo ,XmlPullParser parser) throws Exception{
        boolean done = false;
        while (!done) {
            int eventType = parser.next();
            String elementName = parser.getName();
            if(eventType == XmlPullParser.START_TAG && elementName.equalsIgnoreCase("forumcomment")){
                int count = parser.getAttributeCount();
                ForumCommentInfo forumCommentInfo = new ForumCommentInfo();
                for(int i=0;i<count;i++){
                    String name = parser.getAttributeName(i);
                    String value = parser.getAttributeValue(i);
                    if(name.equalsIgnoreCase("postid")){
                        forumCommentInfo.setPostid(Integer.parseInt(value));
                    }
                    
                    if(name.equalsIgnoreCase("threadid")){
                        forumCommentInfo.setThreadid(Integer.parseInt(value));
                    }
                    
                    if(name.equalsIgnoreCase("contents")){
                        forumCommentInfo.setContents(value);
                    }
                    
                    if(name.equalsIgnoreCase("attachmentids")){
                        forumCommentInfo.setAttachmentids(value);
                    }
                    
                    if(name.equalsIgnoreCase("client")){
                        forumCommentInfo.setClient(Integer.parseInt(value));
                    }
                    
                    if(name.equalsIgnoreCase("mintime")){
                        forumCommentInfo.setMinTime(value);
                    }
                    
                    if(name.equalsIgnoreCase("maxtime")){
                        forumCommentInfo.setMaxtime(value);
                    }
                    
                    if(name.equalsIgnoreCase("isdel")){
                        forumCommentInfo.setIsdel(Integer.parseInt(value));
                    }
                    
                    if(name.equalsIgnoreCase("userid")){
                        forumCommentInfo.setUserid(Integer.parseInt(value));
                    }
                    
                    // createdate is stored through setCreatetime and maxtime through setMaxtime,
                    // while mintime uses setMinTime. This version also reads username, avatar and
                    // sex, which the comment provider's parseCommentsInfo does not read.
                    if(name.equalsIgnoreCase("createdate")){
                        forumCommentInfo.setCreatetime(value);
                    }
                    
                    if(name.equalsIgnoreCase("updatetime")){
                        forumCommentInfo.setUpdatetime(value);
                    }
                    
                    if(name.equalsIgnoreCase("commentid")){
                        forumCommentInfo.setCommentid(Integer.parseInt(value));
                    }
                    
                    if(name.equalsIgnoreCase("username")){
                        forumCommentInfo.setUserName(value);
                    }
                    
                    if(name.equalsIgnoreCase("avatar")){
                        forumCommentInfo.setAvatar(value);
                    }
                    
                    if(name.equalsIgnoreCase("sex")){
                        forumCommentInfo.setSex(Integer.parseInt(value));
                    }
                }
                // Added once per start tag after all its attributes are read, even when it carries
                // none.
                forumPostInfo.addComment(forumCommentInfo);
            }else if (eventType == XmlPullParser.END_TAG&& elementName.equalsIgnoreCase("forumpost")
                    || eventType == XmlPullParser.END_TAG&& elementName.equalsIgnoreCase("thread")){
                done = true;
                break;
            }
        }
    }
    
}
