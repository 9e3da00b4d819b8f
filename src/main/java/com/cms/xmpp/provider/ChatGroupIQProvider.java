/*
 * Parses group-list IQs into a ChatGroupPacket. parseIQ scans for <groups> elements and reads the
 * userid and groupid attributes of each into a ChatGroupsInfo. It then hands the parser to
 * parseGroup, which adds a ChatGroupInfo for every <group> start tag until </groups>. Finally the
 * filled container is added to the packet. The outer loop ends on </query> or end of document, so
 * several <groups> blocks give several items.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.ChatGroupPacket;
import com.cms.xmpp.packet.model.ChatGroupInfo;
import com.cms.xmpp.packet.model.ChatGroupsInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 
 * 功能描述: 群信息 
 *
 */
public class ChatGroupIQProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser xmlpp) throws Exception {
		boolean done  = false;	// 默认没有结束
		ChatGroupPacket cgPacket = new ChatGroupPacket();
		while(!done){
			int parserEvent = xmlpp.next(); 
			String name = xmlpp.getName();
			if(parserEvent == XmlPullParser.START_TAG && name.equalsIgnoreCase("groups")){
				// 一个大的标记开始
				ChatGroupsInfo cgsInfo = new ChatGroupsInfo();
				// The <groups> attributes must be read before parseGroup runs, since that method
				// advances the parser past this start tag.
				int count = xmlpp.getAttributeCount();
				for (int i = 0; i < count; i++) {
					String attr_name = xmlpp.getAttributeName(i);
					String attr_val = xmlpp.getAttributeValue(i);
					if(attr_name.equalsIgnoreCase("userid")){
						// userid goes through the setter while groupid is written straight to the
						// field. Both are parsed as int and throw NumberFormatException on
						// non-numeric text.
						cgsInfo.setUserId(Integer.parseInt(attr_val)); // 用户id
					}
					else if(attr_name.equalsIgnoreCase("groupid")){
						cgsInfo.groupId = Integer.parseInt(attr_val);
					}
				}
				// parseGroup returns only after consuming </groups>, so the next outer iteration
				// sees whatever follows the list.
				parseGroup(cgsInfo, xmlpp);
				cgPacket.addItem(cgsInfo);
			}
			else if((parserEvent == XmlPullParser.END_TAG && 
					name.equalsIgnoreCase("query"))
					|| parserEvent == XmlPullParser.END_DOCUMENT){
				done  =  true;
			}
		}
		return cgPacket;
	}
  
	/**
	 * 功能描述:解析群列表中的各个群
	 * @param groups
	 * @param xmlpp
	 * @throws Exception
	 */
	private void parseGroup(ChatGroupsInfo groups,XmlPullParser xmlpp)throws Exception{
		for(;;){
			int parserEvent = xmlpp.next();
			String name = xmlpp.getName();
			// Only <group> start tags are handled here. Anything nested inside a group, each
			// group's end tag and text events fall through and are skipped.
			if(parserEvent == XmlPullParser.START_TAG && name.equalsIgnoreCase("group"))
			{
				// 一个群
				ChatGroupInfo cgi = new ChatGroupInfo();
				int count = xmlpp.getAttributeCount();
				for (int i = 0; i < count; i++) {
					String attr_name = xmlpp.getAttributeName(i);
					String attr_val = xmlpp.getAttributeValue(i);
					// groupid, createuserid, deleted and count are parsed as int; the rest,
					// including the user id lists and the times, stay as raw strings.
					if(attr_name.equalsIgnoreCase("groupid")){ 
						// 群id
						cgi.setGroupId(Integer.parseInt(attr_val));
					}
					else if(attr_name.equalsIgnoreCase("groupname")){
						// 群名称
						cgi.setGroupName(attr_val);
					}
					else if(attr_name.equalsIgnoreCase("createuserid")){
						// 创建人id
						cgi.setCreateUserId(Integer.parseInt(attr_val));
					}
					else if(attr_name.equalsIgnoreCase("createtime")){
						// 创建时间
						cgi.setCreateTime(attr_val);
					}
					else if(attr_name.equalsIgnoreCase("userids")){
						// 人员列表
						cgi.setGroupUserIds(attr_val);
					}
					else if(attr_name.equalsIgnoreCase("useridsdeleted")){
						// 退出群的用户列表
						cgi.setGroupUserIdsDeleted(attr_val);
					}
					else if(attr_name.equalsIgnoreCase("updatetime")){
						// 更新时间
						cgi.setUpdateTime(attr_val);
					}
					else if(attr_name.equalsIgnoreCase("deleted")){
						// 是否已删除
						cgi.setIsDeleted(Integer.parseInt(attr_val));
					}
					else if(attr_name.equalsIgnoreCase("groupavator")){
						// 群头象
						cgi.setGroupAvator(attr_val);
					}
					else if(attr_name.equalsIgnoreCase("count")){
						// 群人数
						cgi.setUserCount(Integer.parseInt(attr_val));
					}
				}
				groups.addChatGroupInfo(cgi);
			}
			else if(parserEvent == XmlPullParser.END_TAG && name.equalsIgnoreCase("groups")){
				return;
			}
		}
	}
	
}
