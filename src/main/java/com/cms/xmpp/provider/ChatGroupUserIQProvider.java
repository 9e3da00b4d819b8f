/*
 * Parses group-member IQs into a ChatGroupUsersPacket. Each <groupusers> element becomes one
 * ChatGroupUsersInfo. parseGroupUsers fills it with a ChatGroupUserInfo for each <groupuser> tag,
 * and then it is added to the packet. The scan ends on </query> or end of document.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.ChatGroupUsersPacket;
import com.cms.xmpp.packet.model.ChatGroupUserInfo;
import com.cms.xmpp.packet.model.ChatGroupUsersInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 
 * 功能描述:群成员解析
 *
 */
public class ChatGroupUserIQProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser xmlpp) throws Exception {
		boolean done = false;
		ChatGroupUsersPacket cgupp = new ChatGroupUsersPacket();
		while(!done){
			int parserEvent = xmlpp.next();
			String name = xmlpp.getName();
			if(parserEvent==XmlPullParser.START_TAG && name.equalsIgnoreCase("groupusers")){
				// 一个群组的成员列表
				ChatGroupUsersInfo cgus = new ChatGroupUsersInfo();
				// parseGroupUsers advances the parser up to </groupusers>, so the outer loop
				// continues after that element.
				parseGroupUsers(cgus,xmlpp);
				cgupp.addItem(cgus);
			} 
			else if((parserEvent==XmlPullParser.END_TAG && name.equalsIgnoreCase("query"))
					||parserEvent ==XmlPullParser.END_DOCUMENT){
				done = true;
			}
			
		}
		return cgupp;
	}
	
	/**
	 * 功能描述:解析一个群组的成员
	 * @param groupUsers
	 * @param xmlpp
	 * @throws Exception
	 */
	private void parseGroupUsers(ChatGroupUsersInfo groupUsers,XmlPullParser xmlpp)throws Exception{
		// Returns on </groupusers> or at end of document. Other events, such as text or the end
		// tag of each <groupuser>, are skipped.
		for(;;){
			int parserEvent = xmlpp.next();
			String name = xmlpp.getName();
			if(parserEvent ==XmlPullParser.START_TAG && name.equalsIgnoreCase("groupuser")){
				ChatGroupUserInfo cgui = new ChatGroupUserInfo();
				int count = xmlpp.getAttributeCount();
				for(int i = 0;i < count;i++){
					String attr_name = xmlpp.getAttributeName(i);
					String attr_val = xmlpp.getAttributeValue(i);
					// groupid, userid, sex and maxid are parsed as int and throw
					// NumberFormatException on non-numeric text. realname is stored through
					// setUsername.
					if(attr_name.equalsIgnoreCase("groupid")){
						cgui.setGroupid(Integer.parseInt(attr_val));
					}else if(attr_name.equalsIgnoreCase("userid")){
						cgui.setUserId(Integer.parseInt(attr_val));
					}
					else if(attr_name.equalsIgnoreCase("realname")){
						cgui.setUsername(attr_val);
					}
					else if(attr_name.equalsIgnoreCase("avatar")){
						cgui.setAvatar(attr_val);
					}
					else if(attr_name.equalsIgnoreCase("sex")){
						cgui.setSex(Integer.parseInt(attr_val));
					}
					else if(attr_name.equalsIgnoreCase("maxid")){
						cgui.maxid = Integer.parseInt(attr_val);
					}
				} 
				// A member is added even if none of its attributes were recognised.
				groupUsers.addChatGroupInfo(cgui);
			}
			else if((parserEvent ==XmlPullParser.END_TAG && name.equalsIgnoreCase("groupusers")
					) || parserEvent ==XmlPullParser.END_DOCUMENT){
				return;
			}
		}
	}
}
