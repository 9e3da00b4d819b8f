/*
 * Turns a query IQ payload into a SocietyThreadPacket by reading parser events until the closing
 * query tag or the end of the document. Each societythreads element becomes one SocietyThreadsInfo
 * filled from its attributes. Each societythread start tag met before that element closes becomes
 * a SocietyThreadInfo passed to addThread. The finished SocietyThreadsInfo goes to the packet only
 * at its closing tag, so several societythreads blocks yield several items in document order.
 * Elements with other names are read past without effect.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.SocietyThreadPacket;
import com.cms.xmpp.packet.model.SocietyThreadInfo;
import com.cms.xmpp.packet.model.SocietyThreadsInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class SocietyThreadIQProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		SocietyThreadPacket packet = new SocietyThreadPacket();
		// A name is compared only after its event type matches, so text events, whose name is
		// null, never reach equalsIgnoreCase.
		while(true){
			int event = parser.next();
			String name = parser.getName();
			
			if(event == XmlPullParser.START_TAG
					&& name.equalsIgnoreCase("societythreads")){
				SocietyThreadsInfo info = new SocietyThreadsInfo();
				int count = parser.getAttributeCount();
				// Attribute names match case-insensitively and unknown ones are skipped. Numeric
				// values go through Integer.parseInt untrimmed, so "" or " 1" throws
				// NumberFormatException out of parseIQ and no packet is returned.
				for(int i = 0; i < count; i++){
					String key = parser.getAttributeName(i);
					String value = parser.getAttributeValue(i);
					
					if(key.equalsIgnoreCase("isadd")){
						info.setIsadd(Integer.parseInt(value));
					}else if(key.equalsIgnoreCase("isdel")){
						info.setIsdel(Integer.parseInt(value));
					}else if(key.equalsIgnoreCase("isedit")){
						info.setIsedit(Integer.parseInt(value));
					}else if(key.equalsIgnoreCase("isnums")){
						info.setIsnums(Integer.parseInt(value));
					}else if(key.equalsIgnoreCase("isread")){
						info.setIsread(Integer.parseInt(value));
					}else if(key.equalsIgnoreCase("maxtime")){
						info.setMaxtime(value);
					}else if(key.equalsIgnoreCase("mintime")){
						info.setMintime(value);
					}else if(key.equalsIgnoreCase("size")){
						info.setSize(Integer.parseInt(value));
					}else if(key.equalsIgnoreCase("societyid")){
						info.setSocietyid(Integer.parseInt(value));
					}else if(key.equalsIgnoreCase("totop")){
						info.setTotop(Integer.parseInt(value));
					}else if(key.equalsIgnoreCase("threadid")){
						// Here threadid must fit an int (at most 2147483647), while the same
						// attribute on a societythread element is read as a long; "3000000000"
						// parses there but throws here.
						info.setThreadid(Integer.parseInt(value));
					}else if(key.equalsIgnoreCase("isDetail")){
						info.setIsDetail(Integer.parseInt(value));
					}
				}
				
				// Runs until the matching societythreads end tag. For example, <societythreads
				// isadd="1"><societythread threadid="5"/><societythread
				// threadid="6"/></societythreads> gives one info with isadd 1 and two threads, 5
				// then 6.
				while(true){
					event = parser.next();
					name = parser.getName();
					if(event == XmlPullParser.START_TAG
							&& name.equalsIgnoreCase("societythread")){
						SocietyThreadInfo item = new SocietyThreadInfo();
						count = parser.getAttributeCount();
						for(int i = 0; i < count; i++){
							String key = parser.getAttributeName(i);
							String value = parser.getAttributeValue(i);
							if(key.equalsIgnoreCase("attids")){
								item.setAttids(value);
							}else if(key.equalsIgnoreCase("client")){
								item.setClient(Integer.parseInt(value));
							}else if(key.equalsIgnoreCase("contents")){
								item.setContents(value);
							}else if(key.equalsIgnoreCase("createtime")){
								item.setCreatetime(value);
							}else if(key.equalsIgnoreCase("isdel")){
								item.setIsdel(Integer.parseInt(value));
							}else if(key.equalsIgnoreCase("istop")){
								item.setIstop(Integer.parseInt(value));
							}else if(key.equalsIgnoreCase("isvote")){
								item.setIsvote(Integer.parseInt(value));
							}else if(key.equalsIgnoreCase("lastman")){
								item.setLastman(Integer.parseInt(value));
							}else if(key.equalsIgnoreCase("looknum")){
								item.setLooknum(Integer.parseInt(value));
							}else if(key.equalsIgnoreCase("newnums")){
								item.setNewnums(Integer.parseInt(value));
							}else if(key.equalsIgnoreCase("postnum")){
								item.setPostnum(Integer.parseInt(value));
							}else if(key.equalsIgnoreCase("societyid")){
								item.setSocietyid(Integer.parseInt(value));
							}else if(key.equalsIgnoreCase("threadid")){
								item.setThreadid(Long.parseLong(value));
							}else if(key.equalsIgnoreCase("title")){
								item.setTitle(value);
							}else if(key.equalsIgnoreCase("updatetime")){
								item.setUpdatetime(value);
							}else if(key.equalsIgnoreCase("userid")){
								item.setUserid(Integer.parseInt(value));
							}else if(key.equalsIgnoreCase("username")){
								// username, avatar and sex are written straight into fields rather
								// than through setters; sex is still parsed as an int.
								item.username = value;
							}else if(key.equalsIgnoreCase("avatar")){
								item.avatar = value;
							}else if(key.equalsIgnoreCase("sex")){
								item.sex = Integer.parseInt(value);
							}
						}
						
						info.addThread(item);
						
					}else if(event == XmlPullParser.END_TAG
							&& name.equalsIgnoreCase("societythreads")){
						// The info reaches the packet only once it is complete. Breaking returns
						// to the outer loop, which can then meet another societythreads block or
						// the closing query tag.
						packet.addItem(info);
						break;
					}
				}
			}else if((event == XmlPullParser.END_TAG
					&& name.equalsIgnoreCase("query"))
					|| event == XmlPullParser.END_DOCUMENT){
				break;
			}
		}
		// If no societythreads element appears, the packet comes back with no items.
		return packet;
	}

}
