/*
 * Turns a thread-list IQ reply into a ForumSubjectPacket through four nested readers that share
 * one XmlPullParser. parseIQ finds each forumthreads list, parseSubectInfo reads its forumthread
 * entries, parsePostsInfo reads each thread's forumpost entries, and parseCommentsInfo reads each
 * post's forumcomment entries. Each reader must copy its element's attributes before handing the
 * parser down. Each nested reader returns having consumed an end tag, which leaves its caller at
 * the following event. Threads, posts and lists are attached to their parent once their children
 * are filled, and the packet is returned at </query> or end of document.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.ForumSubjectPacket;
import com.cms.xmpp.packet.model.ForumCommentInfo;
import com.cms.xmpp.packet.model.ForumPostInfo;
import com.cms.xmpp.packet.model.ForumSubjectInfo;
import com.cms.xmpp.packet.model.ForumSubjectsInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 贴子列表
 *
 */
public class ForumSubjectIQProvider implements IQProvider{

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {

		boolean done = false;
		ForumSubjectPacket subjectPacket = new ForumSubjectPacket();
        while (!done) {
            int eventType = parser.next();
            String elementName = parser.getName();

            // A fresh list object per event keeps each forumthreads element in its own
            // ForumSubjectsInfo. The ones made for other events are dropped.
            ForumSubjectsInfo subjectsInfo = new ForumSubjectsInfo();
            // Starts a new thread list
            if (eventType == XmlPullParser.START_TAG && elementName.equalsIgnoreCase("forumthreads")) {
            	// Names match case-insensitively, so isDetail also matches isdetail. The checks
            	// are independent ifs, but the names all differ, so at most one fires per
            	// attribute. A non-numeric forumid, threadid or isDetail throws
            	// NumberFormatException out of parseIQ.
            	for(int i = 0; i < parser.getAttributeCount(); i++) {
            		String name = parser.getAttributeName(i);
            		String value = parser.getAttributeValue(i);
            		
            		if(name.equalsIgnoreCase("maxtime"))
            			subjectsInfo.setMaxTime(value);
            		if(name.equalsIgnoreCase("mintime"))
            			subjectsInfo.setMinTime(value);
            		if(name.equalsIgnoreCase("forumid"))
            			subjectsInfo.setForumId(Integer.parseInt(value));
            		if(name.equalsIgnoreCase("threadid"))
            			subjectsInfo.setThreadid(Integer.parseInt(value));
            		if(name.equalsIgnoreCase("isDetail"))
            			subjectsInfo.setIsDetail(Integer.parseInt(value));
            		if(name.equalsIgnoreCase("forummoderators"))
            			subjectsInfo.forummoderators=value;
            		if(name.equalsIgnoreCase("forumname"))
            			subjectsInfo.forumname=value;
            		
        		}
            	// This call must follow the attribute loop, because it advances the parser past
            	// this start tag, after which its attributes can no longer be read. It returns
            	// having consumed </forumthreads>, so the outer loop resumes at whatever follows
            	// the list.
            	parseSubectInfo(subjectsInfo, parser);
            	subjectPacket.addItem(subjectsInfo);
            } else if (eventType == XmlPullParser.END_TAG && elementName.equalsIgnoreCase("query")) {
                done = true;
            } else if (eventType == XmlPullParser.END_DOCUMENT) {
                done = true;
            }
        }

        return subjectPacket;
	}


	/**
	 * Reads the forumthread children of one forumthreads element until its closing tag. It builds
	 * a ForumSubjectInfo per thread and fills that thread's posts before adding it to
	 * subjectsInfo. Text and any other events fall through without effect.
	 */
	private void parseSubectInfo(ForumSubjectsInfo subjectsInfo, XmlPullParser parser) throws Exception {
		 boolean done = false ;
	        while (!done) {
	            int eventType = parser.next();
	            String elementName = parser.getName();
	            // Starts a new thread
	            if (eventType == XmlPullParser.START_TAG && elementName.equalsIgnoreCase("forumthread")) {
	            	int count  = parser.getAttributeCount();
	            	 ForumSubjectInfo subjectInfo = new ForumSubjectInfo();
	            	for(int i = 0; i < count; i++) {
	            		String name = parser.getAttributeName(i);
	            		String value = parser.getAttributeValue(i);
	            		
	            		// Each recognised attribute is copied into the thread, and numeric ones go
	            		// through Integer.parseInt. For example, looknum="12" becomes 12, while a
	            		// non-numeric value throws and aborts the whole parse.
	            		if(name.equalsIgnoreCase("threadid")) {
	            			subjectInfo.setTheradId(Integer.parseInt(value));
	            		}
	            		if(name.equalsIgnoreCase("forumid")) {
	            			subjectInfo.setForumId(Integer.parseInt(value));
	            		}
	            		if(name.equalsIgnoreCase("title")) {
	            			subjectInfo.setTitle(value);
	            		}
	            		if(name.equalsIgnoreCase("contents")) {
	            			subjectInfo.setContent(value);
	            		}
	            		if(name.equalsIgnoreCase("attachmentids")) {
	            			subjectInfo.setAttachmentids(value);
	            		}
	            		if(name.equalsIgnoreCase("isdel")) {
	            			subjectInfo.setIsDel(Integer.parseInt(value));
	            		}
	            		if(name.equalsIgnoreCase("userid")) {
	            			subjectInfo.setUserId(Integer.parseInt(value));
	            		} 
	            		if(name.equalsIgnoreCase("createdate")) {
	            			subjectInfo.setCreateDate(value);
	            		}
	            		if(name.equalsIgnoreCase("istop")) {
	            			subjectInfo.setIsTop(Integer.parseInt(value));
	            		}
	            		if(name.equalsIgnoreCase("looknum")) {
	            			subjectInfo.setLookNum(Integer.parseInt(value));
	            		}
	            		if(name.equalsIgnoreCase("postnum")) {
	            			subjectInfo.setPostNum(Integer.parseInt(value));
	            		}
	            		if(name.equalsIgnoreCase("lastpostman")) {
	            			subjectInfo.setLastPostMan(Integer.parseInt(value));
	            		}
	            		if(name.equalsIgnoreCase("updatetime")) {
	            			subjectInfo.setUpdateTime(value);
	            		}
	            		if(name.equalsIgnoreCase("mintime")) {
	            			subjectInfo.setMinTime(value);
	            		}
	            		if(name.equalsIgnoreCase("maxtime")) {
	            			subjectInfo.setMaxTime(value);
	            		}
	            		if(name.equalsIgnoreCase("forumname")) {
	            			subjectInfo.setForumName(value);
	            		}
	            		if(name.equalsIgnoreCase("forummoderators")) {
	            			subjectInfo.setForumModerators(value);
	            		}
	            		if(name.equalsIgnoreCase("username")) {
	            			subjectInfo.setUserName(value);
	            		}
	            		if(name.equalsIgnoreCase("avatar")) {
	            			subjectInfo.setAvator(value);
	            		}
	            		if(name.equalsIgnoreCase("sex")) {
	            			subjectInfo.setSex(Integer.parseInt(value));
	            		}
	            		
	            		if(name.equalsIgnoreCase("newmsg")) {
	            			subjectInfo.newmsg=Integer.parseInt(value);
	            		}
	            		
	            		if(name.equalsIgnoreCase("isenshrined")) {
	            			subjectInfo.isenshrined=Integer.parseInt(value);
	            		}
	            	}
	            	
            		// Runs after the attributes are copied, so they are read while the parser is
            		// still on the forumthread start tag. When it returns, the thread's end tag
            		// has already been consumed.
            		parsePostsInfo(subjectInfo, parser);
	            	subjectsInfo.addSubjectInfo(subjectInfo);
	            	
	            } else if (eventType == XmlPullParser.END_TAG && elementName.equalsIgnoreCase("forumthreads")) {
	                done = true;
	            }
			}
	}

	/**
	 * Collects the forumpost children of one thread. Because parseCommentsInfo consumes each
	 * post's end tag, this loop normally stops at </forumthread>, which leaves parseSubectInfo
	 * positioned to see the next thread.
	 */
	private void parsePostsInfo(ForumSubjectInfo subjectInfo,
			XmlPullParser parser) throws Exception {
		boolean done = false ;
		while(!done) {
			int eventType = parser.next();
			String  elementName = parser.getName();
			if( eventType == XmlPullParser.START_TAG && elementName.equalsIgnoreCase("forumpost")) {
				int count = parser.getAttributeCount();
				ForumPostInfo postInfo = new ForumPostInfo();
				for(int  i = 0; i < count ;  i++) {
					String name = parser.getAttributeName(i);
					String value = parser.getAttributeValue(i);
					
					if(name.equalsIgnoreCase("postid")) {
						postInfo.setPostId(Integer.parseInt(value));
					}
					if(name.equalsIgnoreCase("threadid")) {
						postInfo.setThreadId(Integer.parseInt(value));
					}
					if(name.equalsIgnoreCase("contents")) {
						postInfo.setContents(value);
					}
					if(name.equalsIgnoreCase("attachmentids")) {
						postInfo.setAttachmentids(value);
					}
					if(name.equalsIgnoreCase("client")) {
						postInfo.setClient(Integer.parseInt(value));
					}
					if(name.equalsIgnoreCase("mintime")) {
						postInfo.setMintime(value);
					}
					if(name.equalsIgnoreCase("maxtime")) {
						postInfo.setMaxtime(value);
					}
					if(name.equalsIgnoreCase("isdel")) {
						postInfo.setIsdel(Integer.parseInt(value));
					}
					if(name.equalsIgnoreCase("userid")) {
						postInfo.setUserid(Integer.parseInt(value));
					}
					if(name.equalsIgnoreCase("createdate")) {
						postInfo.setCreatedate(value);
					}
					if(name.equalsIgnoreCase("updatetime")) {
						postInfo.setUpdatetime(value);
					}
					if(name.equalsIgnoreCase("globalno")) {
						postInfo.setGlobalno(Integer.parseInt(value));
					}
				}
				// For <forumpost postid="5" userid="3"/>, postId becomes 5 and userid 3. A
				// self-closing tag still produces a start and an end event, so parseCommentsInfo
				// returns at once on that end tag with no comments added.
				parseCommentsInfo(postInfo, parser);
				subjectInfo.addPostInfo(postInfo);
			} else if(eventType == XmlPullParser.END_TAG && elementName.equalsIgnoreCase("forumpost")
					|| eventType == XmlPullParser.END_TAG
					&& elementName.equalsIgnoreCase("forumthread")) {
				//在parseCommentsInfo方法中以及跳出了
				done =  true;
			}
		}
		
	}

	/**
	 * Gathers the forumcomment children of one post. Comments have no children of their own, so
	 * each is added as soon as its attributes are read, and its end tag falls through. The loop
	 * exits at the first </forumpost> or </forumthread>, whichever comes first.
	 */
	private void parseCommentsInfo(ForumPostInfo postInfo, XmlPullParser parser) throws Exception {
		
		boolean done = false ;
		while(!done){
			int eventType = parser.next();
			String elementName = parser.getName();
			if(eventType == XmlPullParser.START_TAG && elementName.equalsIgnoreCase("forumcomment")) {
				int count = parser.getAttributeCount();
				ForumCommentInfo commentInfo = new ForumCommentInfo();
				for(int i = 0; i < count; i++) {
					String name = parser.getAttributeName(i);
					String value = parser.getAttributeValue(i);
					if(name.equalsIgnoreCase("postid")) {
							commentInfo.setPostid(Integer.parseInt(value));
					}
					if(name.equalsIgnoreCase("threadid")) {
							commentInfo.setThreadid(Integer.parseInt(value));
					}
					if(name.equalsIgnoreCase("contents")) {
							commentInfo.setContents(value);
					}
					if(name.equalsIgnoreCase("attachmentids")) {
							commentInfo.setAttachmentids(value);
					}
					if(name.equalsIgnoreCase("client")) {
							commentInfo.setClient(Integer.parseInt(value));
					}
					if(name.equalsIgnoreCase("mintime")) {
							commentInfo.setMinTime(value);
					}
					if(name.equalsIgnoreCase("maxtime")) {
						commentInfo.setMaxtime(value);
					}
					if(name.equalsIgnoreCase("isdel")) {
						commentInfo.setIsdel(Integer.parseInt(value));
					}
					if(name.equalsIgnoreCase("userid")) {
						commentInfo.setUserid(Integer.parseInt(value));
					}
					// The comment's createdate attribute is stored through setCreatetime.
					if(name.equalsIgnoreCase("createdate")) {
						commentInfo.setCreatetime(value);
					}
					if(name.equalsIgnoreCase("updatetime")) {
						commentInfo.setUpdatetime(value);
					}
					if(name.equalsIgnoreCase("commentid")) {
						commentInfo.setCommentid(Integer.parseInt(value));
					}
				}
					postInfo.addComment(commentInfo);
			} else if(eventType == XmlPullParser.END_TAG && elementName.equalsIgnoreCase("forumpost") ||
					eventType == XmlPullParser.END_TAG && elementName.equalsIgnoreCase("forumthread")) {
				// The end tag is consumed here, so the caller continues from the event after it.
				break;
			}
		
		}
	}
	
}
