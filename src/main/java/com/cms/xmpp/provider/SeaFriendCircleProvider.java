/*
 * Turns a friend-circle IQ payload into a SeaFriendCirclePacket by walking an XmlPullParser
 * forward once. parseIQ reads id and flag attributes from the opening query element. It then hands
 * each circles or circlenews child to a helper, which consumes tokens up to and including that
 * child's closing tag, so the outer loop resumes just after it. The helpers nest the same way: a
 * circle may carry comments, praises and attachments, and a circle news item may carry
 * attachments. Each level fills a fresh model object that is stored on its parent, and tag and
 * attribute names are matched case-insensitively, with unknown ones skipped.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.SeaFriendCirclePacket;
import com.cms.xmpp.packet.model.SeaChatAttInfo;
import com.cms.xmpp.packet.model.SeaChatAttsInfo;
import com.cms.xmpp.packet.model.SeaFriendCircleCommentInfo;
import com.cms.xmpp.packet.model.SeaFriendCircleCommentsInfo;
import com.cms.xmpp.packet.model.SeaFriendCircleInfo;
import com.cms.xmpp.packet.model.SeaFriendCircleNewInfo;
import com.cms.xmpp.packet.model.SeaFriendCircleNewsInfo;
import com.cms.xmpp.packet.model.SeaFriendCirclePraiseInfo;
import com.cms.xmpp.packet.model.SeaFriendCirclePraisesInfo;
import com.cms.xmpp.packet.model.SeaFriendCirclesInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Holds no fields, so each parseIQ call builds a fresh packet and one instance can serve every
 * incoming query.
 */
public class SeaFriendCircleProvider implements IQProvider {
    
    @Override
    public IQ parseIQ(XmlPullParser parser) throws Exception {

        SeaFriendCirclePacket  packet = new SeaFriendCirclePacket ();
        // The current event is read without advancing, so the query start tag's attributes can be
        // taken before the loop below moves on.
        int eventType = parser.getEventType();
        String tagName= parser.getName();
        // If the current token is not the query start tag, no attributes are read and every packet
        // field keeps its default, but the child loop below still runs.
        if (eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("query")) {
        	
			int attcount = parser.getAttributeCount();
			// Matching is case-insensitive, so ArticleId and articleid are distinct XML attributes
			// that both set articleid; whichever is listed later wins.
			for (int i = 0; i < attcount; i++) {
				String attname = parser.getAttributeName(i);
				String attvalue = parser.getAttributeValue(i);
				if (attname.equalsIgnoreCase("articleid")) {
					// Numeric attributes go through Integer.parseInt, so an empty or non-numeric
					// value throws NumberFormatException out of parseIQ and no packet is returned;
					// for example articleid="12" sets 12, while articleid="" aborts the parse.
					packet.articleid  = Integer.parseInt(attvalue);
				}else if (attname.equalsIgnoreCase("iscomment")) {
					packet.iscomment = Integer.parseInt(attvalue);
				}else if (attname.equalsIgnoreCase("isphotoalbum")) {
					packet.isphotoalbum = Integer.parseInt(attvalue);
				}else if (attname.equalsIgnoreCase("ispraise")) {
					packet.ispraise  = Integer.parseInt(attvalue);
				}else if (attname.equalsIgnoreCase("issetcircle")) {
					packet.issetcircle = Integer.parseInt(attvalue);
				}else if (attname.equalsIgnoreCase("photoalbumuserid")) {
					packet.photoalbumuserid  = Integer.parseInt(attvalue);
				}else if (attname.equalsIgnoreCase("issearchcircle")) {
					packet.issearchcircle = Integer.parseInt(attvalue);
				}else if (attname.equalsIgnoreCase("issearchcirclecontent")) {
					// issearchcirclecontent is the only query attribute kept as raw text rather
					// than parsed as a number.
					packet.issearchcirclecontent = attvalue;
				}else if (attname.equalsIgnoreCase("isdelseaphotoalbum")) {
					packet.isdelseaphotoalbum = Integer.parseInt(attvalue);
				}else if (attname.equalsIgnoreCase("isdelcomment")) {
					packet.isdelcomment = Integer.parseInt(attvalue);
				}else if (attname.equalsIgnoreCase("issetcirclebg")) {
					packet.issetcirclebg = Integer.parseInt(attvalue);
				}else if (attname.equalsIgnoreCase("isgetcirclenews")) {
					packet.isgetcirclenews = Integer.parseInt(attvalue);
				}else if (attname.equalsIgnoreCase("circlenewsid")) {
					packet.circlenewsid = Integer.parseInt(attvalue);
				}else if (attname.equalsIgnoreCase("isdelcirclenew")) {
					packet.isdelcirclenew  = Integer.parseInt(attvalue);
				}else if (attname.equalsIgnoreCase("isgetcircle")) {
					packet.isgetcircle = Integer.parseInt(attvalue);
				}else if (attname.equalsIgnoreCase("iscollection")) {
					packet.iscollection  = Integer.parseInt(attvalue);
				}
			}
		}
        
        // Walks the query's descendants and passes over text and any element other than the two
        // recognised ones; if circles or circlenews appears more than once, the later element
        // replaces the earlier one on the packet.
        while (true) {
			eventType = parser.next();
			tagName = parser.getName();
			// The event type is tested before the name, so getName, which yields null for text
			// tokens, is only dereferenced on tag events.
			if (eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("circles")) {
				SeaFriendCirclesInfo circlesInfo = new SeaFriendCirclesInfo();
				// The helper advances the shared parser through the matching </circles>, so the
				// next next() call here yields the token after that end tag.
				parseFriendCircles(circlesInfo, parser);
				packet.seaFriendCirclesInfo = circlesInfo;
			}else if (eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("circlenews")) {
				SeaFriendCircleNewsInfo circlesInfo = new SeaFriendCircleNewsInfo();
				parseFriendCircleNews(circlesInfo, parser);
				packet.seaFriendCircleNewsInfo = circlesInfo;
			} else if ((eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("query")) 
                    || eventType == XmlPullParser.END_DOCUMENT) {
                break;
            }
        }
        return packet;
    }
	
	/**
	 * Collects every circlenew element under circlenews into infos. For each one, its attributes
	 * are read while the parser sits on the start tag, the item is added, and an inner loop then
	 * scans to </circlenew> to attach any atts block. The method returns once </circlenews> is
	 * reached.
	 */
	private void parseFriendCircleNews(SeaFriendCircleNewsInfo infos, XmlPullParser parser) throws Exception {
        while (true) {
			int eventType = parser.next();
			String tagName = parser.getName();
			if (eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("circlenew")) {
				
				int count = parser.getAttributeCount();
				SeaFriendCircleNewInfo info = new SeaFriendCircleNewInfo();
				for (int i = 0; i < count; i++) {
					String attname = parser.getAttributeName(i);
					if (attname.equalsIgnoreCase("newsid")) {
						info.newid = Integer.parseInt(parser.getAttributeValue(i));
					} else if (attname.equalsIgnoreCase("articleid")) {
						info.articleid = Integer.parseInt(parser.getAttributeValue(i));
					}else if (attname.equalsIgnoreCase("seacontents")) {
						info.seacontents  = parser.getAttributeValue(i);
					}else if (attname.equalsIgnoreCase("attachmentids")) {
						info.attachmentids = parser.getAttributeValue(i);
					}else if (attname.equalsIgnoreCase("seaisdel")) {
						info.seaisdel = Integer.parseInt(parser.getAttributeValue(i));
					}else if (attname.equalsIgnoreCase("senduserid")) {
						info.senduseid  = Integer.parseInt(parser.getAttributeValue(i));
					}else if (attname.equalsIgnoreCase("username")) {
						info.username = parser.getAttributeValue(i);
					} else if (attname.equalsIgnoreCase("realname")) {
						info.realname = parser.getAttributeValue(i);
					}else if (attname.equalsIgnoreCase("avatar")) {
						info.avatar = parser.getAttributeValue(i);
					} else if (attname.equalsIgnoreCase("sex")) {
						info.sex = Integer.parseInt(parser.getAttributeValue(i));
					}else if (attname.equalsIgnoreCase("receiveuserid")) {
						info.receiveuserid = Integer.parseInt(parser.getAttributeValue(i));
					} else if (attname.equalsIgnoreCase("isread")) {
						info.isread  = Integer.parseInt(parser.getAttributeValue(i));
					} else if (attname.equalsIgnoreCase("createtime")) {
						info.createtime  = parser.getAttributeValue(i);
					} else if (attname.equalsIgnoreCase("messagetype")) {
						info.messagetype  = Integer.parseInt(parser.getAttributeValue(i));
					} else if (attname.equalsIgnoreCase("messagetext")) {
						info.messagetext  = parser.getAttributeValue(i);
					} else if (attname.equalsIgnoreCase("isdel")) {
						info.isdel  = Integer.parseInt(parser.getAttributeValue(i));
					} else if (attname.equalsIgnoreCase("commandisdel")) {
						info.commandisdel  = Integer.parseInt(parser.getAttributeValue(i));
					}
				}
				// The item is added before its children are parsed; the atts result is assigned to
				// this same object afterwards.
				infos.addFriendCircleNew(info);
			
				// Keeps the children of one circlenew from being taken as siblings; it ends only
				// on </circlenew>, and a second atts block overwrites the first.
				while (true) {
					eventType = parser.next();
					tagName = parser.getName();
					if (eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("atts")) {
						SeaChatAttsInfo attinfo = new SeaChatAttsInfo();
						parseMessageAtts(attinfo, parser);
						info.seaChatAttsInfo = attinfo;
					}else if (eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("circlenew")) {
						break;
					}
				}
			}else if (eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("circlenews")) {
                break;
            }
        }
    }
	
	/**
	 * Same pattern as parseFriendCircleNews, but for circle elements, which may carry three kinds
	 * of children. Each circle's attributes are read at its start tag, and the inner loop then
	 * dispatches circlecomments, circlepraises and atts to their helpers until </circle>. The
	 * method returns at </circles>.
	 */
	private void parseFriendCircles(SeaFriendCirclesInfo infos, XmlPullParser parser) throws Exception {
        while (true) {
			int eventType = parser.next();
			String tagName = parser.getName();
			if (eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("circle")) {
				
				int count = parser.getAttributeCount();
				SeaFriendCircleInfo info = new SeaFriendCircleInfo();
				for (int i = 0; i < count; i++) {
					String attname = parser.getAttributeName(i);
					if (attname.equalsIgnoreCase("circleid")) {
						info.circleId = Integer.parseInt(parser.getAttributeValue(i));
					} else if (attname.equalsIgnoreCase("createdate")) {
						info.createdate = parser.getAttributeValue(i);
					}else if (attname.equalsIgnoreCase("isdel")) {
						info.isdel  = Integer.parseInt(parser.getAttributeValue(i));
					}else if (attname.equalsIgnoreCase("messagetype")) {
						info.messagetype  = Integer.parseInt(parser.getAttributeValue(i));
					}else if (attname.equalsIgnoreCase("remindusers")) {
						info.remindusers = parser.getAttributeValue(i);
					} else if (attname.equalsIgnoreCase("seacontent")) {
						info.seacontent = parser.getAttributeValue(i);
					} else if (attname.equalsIgnoreCase("seatype")) {
						info.seatype = Integer.parseInt(parser.getAttributeValue(i));
					} else if (attname.equalsIgnoreCase("userid")) {
						info.userid  = Integer.parseInt(parser.getAttributeValue(i));
					} else if (attname.equalsIgnoreCase("attachmentid")) {
						info.attachmentid  = parser.getAttributeValue(i);
					} else if (attname.equalsIgnoreCase("isvisibleusers")) {
						info.isvisibleusers  = parser.getAttributeValue(i);
					}else if (attname.equalsIgnoreCase("username")) {
						info.username = parser.getAttributeValue(i);
					} else if (attname.equalsIgnoreCase("realname")) {
						info.realname = parser.getAttributeValue(i);
					}else if (attname.equalsIgnoreCase("avatar")) {
						info.avatar = parser.getAttributeValue(i);
					} else if (attname.equalsIgnoreCase("sex")) {
						info.sex = Integer.parseInt(parser.getAttributeValue(i));
					}else if (attname.equalsIgnoreCase("iscollection")) {
						info.iscollection = Integer.parseInt(parser.getAttributeValue(i));
					} else if (attname.equalsIgnoreCase("collectionid")) {
						info.collectionid  = Integer.parseInt(parser.getAttributeValue(i));
					}
				}
				// Added before the child loop fills commentsInfo, praisesInfo and seaChatAttsInfo
				// on this object; a circle without one of those children leaves that field as the
				// model's default.
				infos.addFriendCircle(info);
			
				while (true) {
					eventType = parser.next();
					tagName = parser.getName();
					// Each helper consumes up to its own closing tag, so these children may appear
					// in any order; a repeated child type replaces the previous result.
					if (eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("circlecomments")) {
						SeaFriendCircleCommentsInfo commentsInfo = new SeaFriendCircleCommentsInfo();
						parseCircleComments(commentsInfo, parser);
						info.commentsInfo = commentsInfo;
					}else if (eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("circlepraises")) {
						SeaFriendCirclePraisesInfo praisesInfo = new SeaFriendCirclePraisesInfo();
						parseCirclePraises(praisesInfo, parser);
						info.praisesInfo = praisesInfo;
					}else if (eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("atts")) {
						SeaChatAttsInfo attinfo = new SeaChatAttsInfo();
						parseMessageAtts(attinfo, parser);
						info.seaChatAttsInfo = attinfo;
					}else if (eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("circle")) {
						break;
					}
				}
			}else if (eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("circles")) {
                break;
            }
        }
    }
	
	/**
	 * Reads each circlecomment's attributes into a new SeaFriendCircleCommentInfo and adds it in
	 * document order. Comment elements get no child parsing, so nested tags are passed over, and
	 * the method ends at </circlecomments>; an empty circlecomments element leaves infos with
	 * nothing added.
	 */
	private void parseCircleComments(SeaFriendCircleCommentsInfo infos, XmlPullParser parser) throws Exception {
        while (true) {
			int eventType = parser.next();
			String tagName = parser.getName();
			if (eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("circlecomment")) {
				
				int count = parser.getAttributeCount();
				SeaFriendCircleCommentInfo info = new SeaFriendCircleCommentInfo();
				for (int i = 0; i < count; i++) {
					String attname = parser.getAttributeName(i);
					if (attname.equalsIgnoreCase("articleid")) {
						// As elsewhere, id, flag and sex attributes must be integers or the whole
						// IQ parse fails; the name, avatar, content and time attributes are stored
						// as the raw strings.
						info.articleid = Integer.parseInt(parser.getAttributeValue(i));
					} else if (attname.equalsIgnoreCase("commentcontent")) {
						info.commentcontent = parser.getAttributeValue(i);
					}else if (attname.equalsIgnoreCase("commentid")) {
						info.commentid  = Integer.parseInt(parser.getAttributeValue(i));
					}else if (attname.equalsIgnoreCase("createtime")) {
						info.createtime  = parser.getAttributeValue(i);
					}else if (attname.equalsIgnoreCase("isdel")) {
						info.isdel = Integer.parseInt(parser.getAttributeValue(i));
					} else if (attname.equalsIgnoreCase("tocommentid")) {
						info.tocommentid = Integer.parseInt(parser.getAttributeValue(i));
					} else if (attname.equalsIgnoreCase("touserid")) {
						info.touserid  = Integer.parseInt(parser.getAttributeValue(i));
					} else if (attname.equalsIgnoreCase("updatetime")) {
						info.updatetime  = parser.getAttributeValue(i);
					} else if (attname.equalsIgnoreCase("userid")) {
						info.userid  = Integer.parseInt(parser.getAttributeValue(i));
					}else if (attname.equalsIgnoreCase("username")) {
						info.username = parser.getAttributeValue(i);
					} else if (attname.equalsIgnoreCase("realname")) {
						info.realname = parser.getAttributeValue(i);
					}else if (attname.equalsIgnoreCase("tousername")) {
						info.tousername = parser.getAttributeValue(i);
					} else if (attname.equalsIgnoreCase("torealname")) {
						info.torealname  = parser.getAttributeValue(i);
					} else if (attname.equalsIgnoreCase("avatar")) {
						info.avatar = parser.getAttributeValue(i);
					} else if (attname.equalsIgnoreCase("sex")) {
						info.sex = Integer.parseInt(parser.getAttributeValue(i));
					}else if (attname.equalsIgnoreCase("toavatar")) {
						info.toavatar = parser.getAttributeValue(i);
					} else if (attname.equalsIgnoreCase("tosex")) {
						info.tosex  = Integer.parseInt(parser.getAttributeValue(i));
					}
				}
				// No inner loop is needed here because a comment's data lives entirely in its
				// attributes.
				infos.addCircleComment(info);
			
			
			}else if (eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("circlecomments")) {
                break;
            }
        }
    }
	
	/**
	 * Reads each circlepraise's attributes into a SeaFriendCirclePraiseInfo in document order and
	 * returns at </circlepraises>; any nested tags are ignored, and an empty circlepraises element
	 * adds nothing.
	 */
	private void parseCirclePraises(SeaFriendCirclePraisesInfo infos, XmlPullParser parser) throws Exception {
        while (true) {
			int eventType = parser.next();
			String tagName = parser.getName();
			if (eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("circlepraise")) {
				
				int count = parser.getAttributeCount();
				SeaFriendCirclePraiseInfo info = new SeaFriendCirclePraiseInfo();
				for (int i = 0; i < count; i++) {
					String attname = parser.getAttributeName(i);
					if (attname.equalsIgnoreCase("articleid")) {
						info.articleid = Integer.parseInt(parser.getAttributeValue(i));
					} else if (attname.equalsIgnoreCase("isdel")) {
						info.isdel = Integer.parseInt(parser.getAttributeValue(i));
					} else if (attname.equalsIgnoreCase("userid")) {
						info.userid  = Integer.parseInt(parser.getAttributeValue(i));
					} else if (attname.equalsIgnoreCase("username")) {
						info.username  = parser.getAttributeValue(i);
					}else if (attname.equalsIgnoreCase("realname")) {
						info.realname = parser.getAttributeValue(i);
					} else if (attname.equalsIgnoreCase("avatar")) {
						info.avatar = parser.getAttributeValue(i);
					} else if (attname.equalsIgnoreCase("sex")) {
						info.sex = Integer.parseInt(parser.getAttributeValue(i));
					}
				}
				infos.addCirclePraise(info);
			
			
			}else if (eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("circlepraises")) {
                break;
            }
        }
    }
	
	/**
	 * Shared by circles and circle news. Reads each att element's attributes into a SeaChatAttInfo
	 * and returns at </atts>. contenttype, fileext, fileid, name and createtime stay text, while
	 * origin, size, attid, client and userid are parsed as int, so a size above 2147483647 throws
	 * NumberFormatException.
	 */
	private void parseMessageAtts(SeaChatAttsInfo infos, XmlPullParser parser) throws Exception {
        while (true) {
			int eventType = parser.next();
			String tagName = parser.getName();
			if (eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("att")) {
				
				int count = parser.getAttributeCount();
				SeaChatAttInfo info = new SeaChatAttInfo();
				for (int i = 0; i < count; i++) {
					String attname = parser.getAttributeName(i);
					if (attname.equalsIgnoreCase("contenttype")) {
						info.attachmentcontenttype = parser.getAttributeValue(i);
					} else if (attname.equalsIgnoreCase("fileext")) {
						info.attachmentfileext = parser.getAttributeValue(i);
					}else if (attname.equalsIgnoreCase("fileid")) {
						info.attachmentfileId  = parser.getAttributeValue(i);
					} else if (attname.equalsIgnoreCase("name")) {
						info.attachmentname = parser.getAttributeValue(i);
					} else if (attname.equalsIgnoreCase("origin")) {
						info.attachmentorigin = Integer.parseInt(parser.getAttributeValue(i));
					} else if (attname.equalsIgnoreCase("size")) {
						info.attachmentsize  = Integer.parseInt(parser.getAttributeValue(i));
					} else if (attname.equalsIgnoreCase("attid")) {
						info.attid  = Integer.parseInt(parser.getAttributeValue(i));
					}else if (attname.equalsIgnoreCase("client")) {
						info.client = Integer.parseInt(parser.getAttributeValue(i));
					} else if (attname.equalsIgnoreCase("createtime")) {
						info.createtime = parser.getAttributeValue(i);
					} else if (attname.equalsIgnoreCase("userid")) {
						info.userid = Integer.parseInt(parser.getAttributeValue(i));
					}
				}
				// Attachments are added in document order, which is the order they appear inside
				// atts.
				infos.addAtt(info);
			
			
			}else if (eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("atts")) {
                break;
            }
        }
    }
   
}
