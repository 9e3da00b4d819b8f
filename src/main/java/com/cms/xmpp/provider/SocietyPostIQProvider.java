/*
 * Builds a SocietyPostPacket from an IQ's XML by stepping the pull parser forward one event at a
 * time. Each societyposts element becomes a SocietyPostsInfo, and each societypost inside it
 * becomes a SocietyPostInfo. A post's children are either attachments of the post or
 * societycomment elements, and each comment in turn carries its own attachments. Every field comes
 * from attributes, never from element text. The nested loops share one parser cursor, so a loop
 * consumes up to its own closing tag before the one above resumes, which keeps a comment's
 * attachments out of the post's list. The scan ends at the closing query tag or at the end of the
 * document.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.SocietyPostPacket;
import com.cms.xmpp.packet.model.SocietyAttachmentInfo;
import com.cms.xmpp.packet.model.SocietyCommentInfo;
import com.cms.xmpp.packet.model.SocietyPostInfo;
import com.cms.xmpp.packet.model.SocietyPostsInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class SocietyPostIQProvider implements IQProvider {

	/**
	 * Items are added in document order. An attribute that parseInt or parseLong rejects throws
	 * NumberFormatException out of this method, and no packet is returned.
	 */
	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		SocietyPostPacket packet = new SocietyPostPacket();
		boolean done = false;
		int eventType;
		String name;
		String value;
		String element;
		
		while (!done) {
			eventType = parser.next();
			// getName() is null on text events; every comparison tests eventType first, so the
			// null never reaches equalsIgnoreCase.
			element = parser.getName();
			if(eventType == XmlPullParser.START_TAG && element.equalsIgnoreCase("societyposts")) {
				SocietyPostsInfo posts = new SocietyPostsInfo();
				int count = parser.getAttributeCount();
				// Names match case-insensitively and unknown attributes are ignored. threadid is
				// parsed as a long, while maxtime and mintime stay text.
				for(int i=0; i<count; i++) {
					name = parser.getAttributeName(i);
					value = parser.getAttributeValue(i);
					if(name.equalsIgnoreCase("isadd")) {
						posts.setIsadd(Integer.parseInt(value));
					}
					else if(name.equalsIgnoreCase("isdel")) {
						posts.setIsdel(Integer.parseInt(value));
					}
					else if(name.equalsIgnoreCase("isedit")) {
						posts.setIsedit(Integer.parseInt(value));
					}
					else if(name.equalsIgnoreCase("isread")) {
						posts.setIsread(Integer.parseInt(value));
					}
					else if(name.equalsIgnoreCase("maxtime")) {
						posts.setMaxtime(value);
					}
					else if(name.equalsIgnoreCase("mintime")) {
						posts.setMintime(value);
					}
					else if(name.equalsIgnoreCase("threadid")) {
						posts.setThreadid(Long.parseLong(value));
					}
				}
				
				// Runs until the closing societyposts tag breaks out; done is not set inside, so
				// only that break or an exception ends it.
				while(!done) {
					eventType = parser.next();
					element = parser.getName();
					// Inside societyposts only societypost start tags are handled; other elements
					// are stepped over.
					if(eventType == XmlPullParser.START_TAG && element.equalsIgnoreCase("societypost")) {
						SocietyPostInfo post =  new SocietyPostInfo();
						count = parser.getAttributeCount();
						for(int i=0; i<count; i++) {
							name = parser.getAttributeName(i);
							value = parser.getAttributeValue(i);
							if(name.equalsIgnoreCase("attids")) {
								post.setAttids(value);
							}
							else if(name.equalsIgnoreCase("client")) {
								post.setClient(Integer.parseInt(value));
							}
							else if(name.equalsIgnoreCase("contents")) {
								post.setContents(value);
							}
							else if(name.equalsIgnoreCase("createtime")) {
								post.setCreatetime(value);
							}
							else if(name.equalsIgnoreCase("globalno")) {
								// globalno is read with Integer.parseInt, while postid and
								// threadid use Long.parseLong.
								post.setGlobalno(Integer.parseInt(value));
							}
							else if(name.equalsIgnoreCase("isdel")) {
								post.setIsdel(Integer.parseInt(value));
							}
							else if(name.equalsIgnoreCase("postid")) {
								post.setPostid(Long.parseLong(value));
							}else if(name.equalsIgnoreCase("threadid")) {
								post.setThreadid(Long.parseLong(value));
							}
							else if(name.equalsIgnoreCase("updatetime")) {
								post.setUpdatetime(value);
							}
							else if(name.equalsIgnoreCase("userid")) {
								post.setUserid(Integer.parseInt(value));
							}
							else if(name.equalsIgnoreCase("username")) {
								post.username = value;
							}
							else if(name.equalsIgnoreCase("avatar")) {
								post.avatar = value;
							}
							else if(name.equalsIgnoreCase("sex")) {
								post.sex = Integer.parseInt(value);
							}
						}		
						// Reads the post's children until its closing tag. Start tags other than
						// attachment and societycomment, and all other end tags seen at this
						// level, are skipped.
						while(!done) {
							eventType = parser.next();
							element = parser.getName();
							// Only attachments that are direct children of the post reach this
							// branch, because attachments inside a comment are consumed by the
							// comment's own loop below.
							if(eventType == XmlPullParser.START_TAG && element.equalsIgnoreCase("attachment")) {
								SocietyAttachmentInfo att =  new SocietyAttachmentInfo();
								count = parser.getAttributeCount();
								for(int i=0; i<count; i++) {
									name = parser.getAttributeName(i);
									value = parser.getAttributeValue(i);
									if(name.equalsIgnoreCase("contenttype")) {
										att.setContenttype(value);
									}
									else if(name.equalsIgnoreCase("fileext")) {
										att.setFileext(value);
									}
									else if(name.equalsIgnoreCase("fileid")) {
										att.setFileid(value);
									}
									else if(name.equalsIgnoreCase("attid")) {
										att.setAttid(Integer.parseInt(value));
									}
									else if(name.equalsIgnoreCase("attname")) {
										att.setAttname(value);
									}
									else if(name.equalsIgnoreCase("origin")) {
										att.setOrigin(Integer.parseInt(value));
									}
									else if(name.equalsIgnoreCase("size")) {
										att.setSize(Integer.parseInt(value));
									}
									else if(name.equalsIgnoreCase("postid")) {
										// A post attachment records postid; a commentid attribute
										// on it matches no branch and is ignored.
										att.setPostid(Long.parseLong(value));
									}
								}	
								post.addAttment(att);
							}
							else if(eventType == XmlPullParser.START_TAG && element.equalsIgnoreCase("societycomment")) {
								// A comment nested in the post; its attributes and attachments are
								// parsed here, and the comment is then attached to the post.
								SocietyCommentInfo comm = new SocietyCommentInfo();
								count = parser.getAttributeCount();
								for(int i=0; i<count; i++) {
									name = parser.getAttributeName(i);
									value = parser.getAttributeValue(i);
									if(name.equalsIgnoreCase("attids")) {
										comm.setAttids(value);
									}
									else if(name.equalsIgnoreCase("client")) {
										comm.setClient(Integer.parseInt(value));
									}
									else if(name.equalsIgnoreCase("commentid")) {
										comm.setCommentid(Long.parseLong(value));
									}
									else if(name.equalsIgnoreCase("content")) {
										comm.setContent(value);
									}
									else if(name.equalsIgnoreCase("createtime")) {
										comm.setCreatetime(value);
									}
									else if(name.equalsIgnoreCase("isdel")) {
										comm.setIsdel(Integer.parseInt(value));
									}
									else if(name.equalsIgnoreCase("postid")) {
										comm.setPostid(Long.parseLong(value));
									}
									else if(name.equalsIgnoreCase("threadid")) {
										comm.setThreadid(Long.parseLong(value));
									}
									else if(name.equalsIgnoreCase("updatetime")) {
										comm.setUpdatetime(value);
									}
									else if(name.equalsIgnoreCase("userid")) {
										comm.setUserid(Integer.parseInt(value));
									}
									else if(name.equalsIgnoreCase("username")) {
										comm.username = value;
									}
									else if(name.equalsIgnoreCase("avatar")) {
										comm.avatar = value;
									}
									else if(name.equalsIgnoreCase("sex")) {
										comm.sex = Integer.parseInt(value);
									}
								}	
								// Consumes events up to this comment's closing tag, so the post
								// loop resumes after the comment and never sees the comment's
								// attachments.
								while(!done) {
									eventType = parser.next();
									element = parser.getName();
									if(eventType == XmlPullParser.START_TAG && element.equalsIgnoreCase("attachment")) {
										SocietyAttachmentInfo att =  new SocietyAttachmentInfo();
										count = parser.getAttributeCount();
										for(int i=0; i<count; i++) {
											name = parser.getAttributeName(i);
											value = parser.getAttributeValue(i);
											if(name.equalsIgnoreCase("contenttype")) {
												att.setContenttype(value);
											}
											else if(name.equalsIgnoreCase("fileext")) {
												att.setFileext(value);
											}
											else if(name.equalsIgnoreCase("fileid")) {
												att.setFileid(value);
											}
											else if(name.equalsIgnoreCase("attid")) {
												att.setAttid(Integer.parseInt(value));
											}
											else if(name.equalsIgnoreCase("attname")) {
												att.setAttname(value);
											}
											else if(name.equalsIgnoreCase("origin")) {
												att.setOrigin(Integer.parseInt(value));
											}
											else if(name.equalsIgnoreCase("size")) {
												att.setSize(Integer.parseInt(value));
											}
											else if(name.equalsIgnoreCase("commentid")) {
												// Unlike a post attachment, this one records
												// commentid and ignores postid.
												att.setCommentid(Long.parseLong(value));
											}
										}	
										comm.addAttments(att);
									}
									else if(eventType == XmlPullParser.END_TAG && element.equalsIgnoreCase("societycomment")) {
										break;
									}
							
								}
								// For <societypost postid="4"><attachment
								// attid="1"/><societycomment commentid="6"><attachment
								// attid="2"/></societycomment></societypost>, attid 1 goes to the
								// post, attid 2 goes to comment 6, and comment 6 is added to the
								// post here.
								post.addComment(comm);
							}else if(eventType == XmlPullParser.END_TAG && element.equalsIgnoreCase("societypost")) {
								break;
							}
					
						}
						// Added after its attachments and comments are collected, so the post
						// joins the list complete.
						posts.addPost(post);
					}else if(eventType == XmlPullParser.END_TAG && element.equalsIgnoreCase("societyposts")) {
						break;
					}
				}
				
				// Each societyposts element becomes a separate item in the packet.
				packet.addItem(posts);
			}else if(eventType == XmlPullParser.END_TAG && element.equalsIgnoreCase("query")) {
				// The closing query tag ends the scan; the END_DOCUMENT branch below stops it if
				// the input ends first.
				done = true;
			}else if(eventType == XmlPullParser.END_DOCUMENT) {
				done = true;
			}
		}
		
		// Holds no items if no societyposts element appeared.
		return packet;
	}
}
