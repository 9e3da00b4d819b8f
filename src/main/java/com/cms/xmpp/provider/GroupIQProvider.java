/*
 * Builds a GroupPacket from nested groups, group and friend elements using three nested loops that
 * share one parser. The outer loop looks for groups start tags, the middle loop collects group
 * elements until the matching groups end tag, and the innermost loop collects friend elements
 * until the group end tag. A group is added to its GroupsInfo only when </group> arrives, and a
 * GroupsInfo is added to the packet only when </groups> arrives, so containers are attached only
 * after their end tags are read. Parsing stops at the closing query tag or at end of document.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.GroupPacket;
import com.cms.xmpp.packet.model.GroupFriendInfo;
import com.cms.xmpp.packet.model.GroupInfo;
import com.cms.xmpp.packet.model.GroupsInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Provider解析处理器 解析分组信息
 * 
 */
public class GroupIQProvider implements IQProvider
{
	/**
	 * No attributes are read from the element the parser starts on; the first next() moves off it
	 * at once.
	 */
	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		GroupPacket packet = new GroupPacket();

		while (true) {
			int eventType = parser.next();
			String tagName = parser.getName();
			// 解析groups标签信息
			if (eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("groups")) {

				GroupsInfo groups = new GroupsInfo();
				int i = parser.getAttributeCount();
				for (int j = 0; j < i; j++) {
					String attrName = parser.getAttributeName(j);
					String attrValue = parser.getAttributeValue(j);
					if (attrName.equalsIgnoreCase("groupid")) {
						// groupid is parsed as a long, while the per-group id below is an int; any
						// non-numeric value throws NumberFormatException and ends the parse.
						groups.setGroupId(Long.parseLong(attrValue));
					} else if (attrName.equalsIgnoreCase("isadd")) {
						groups.setIsAdd(Integer.parseInt(attrValue));
					} else if (attrName.equalsIgnoreCase("isdel")) {
						groups.setIsDel(Integer.parseInt(attrValue));
					} else if (attrName.equalsIgnoreCase("isedit")) {
						groups.setIsEdit(Integer.parseInt(attrValue));
					} else if (attrName.equalsIgnoreCase("isread")) {
						groups.setIsRead(Integer.parseInt(attrValue));
					} else if (attrName.equalsIgnoreCase("isset")) {
						groups.setIsSet(Integer.parseInt(attrValue));
					} else if (attrName.equalsIgnoreCase("isempty")) {
						groups.setIsEmpty(Integer.parseInt(attrValue));
					} else if (attrName.equalsIgnoreCase("isremove")) {
						groups.setIsRemove(Integer.parseInt(attrValue));
					} else if (attrName.equalsIgnoreCase("maxtime")) {
						groups.setMaxTime(attrValue);
					}else if (attrName.equalsIgnoreCase("userid")) {
						groups.setUserId(Integer.parseInt(attrValue));
					}
					else if (attrName.equalsIgnoreCase("ischeckleapfrog")) {
						groups.ischeckleapfrog = Integer.parseInt(attrValue);
					}
				}
				// 解析groups子标签信息group
				while (true) {
					eventType = parser.next();
					tagName = parser.getName();

					if (eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("group")) {
						GroupInfo group = new GroupInfo();
						int k = parser.getAttributeCount();
						for (int x = 0; x < k; x++) {
							String attrName1 = parser.getAttributeName(x);
							String attrValue1 = parser.getAttributeValue(x);
							if (attrName1.equalsIgnoreCase("id")) {
								group.setGroupId(Integer.parseInt(attrValue1));
							} else if (attrName1.equalsIgnoreCase("name")) {
								group.setGroupName(attrValue1);
							} else if (attrName1.equalsIgnoreCase("isdel")) {
								group.setIsDel(Integer.parseInt(attrValue1));
							} else if (attrName1.equalsIgnoreCase("sort")) {
								group.setSort(Integer.parseInt(attrValue1));
							} else if (attrName1.equalsIgnoreCase("updatetime")) {
								group.setUpdateTime(attrValue1);
							}else if (attrName1.equalsIgnoreCase("userid")) {
								group.setUserId(Integer.parseInt(attrValue1));
							}else if (attrName1.equalsIgnoreCase("uids")) {
								group.setUids(attrValue1);
							}
						}
						// 解析group子标签信息friend
						while (true) {
							eventType = parser.next();
							tagName = parser.getName();

							if (eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("friend")) {
								GroupFriendInfo groupFriend = new GroupFriendInfo();
								int l = parser.getAttributeCount();
								for (int y = 0; y < l; y++) {
									String attrName2 = parser.getAttributeName(y);
									String attrValue2 = parser.getAttributeValue(y);
									if (attrName2.equalsIgnoreCase("gid")) {
										groupFriend.setGroupId(Integer.parseInt(attrValue2));
									} else if (attrName2.equalsIgnoreCase("uid")) {
										groupFriend.setUserId(Integer.parseInt(attrValue2));
									}
								}
								group.addFriend(groupFriend);
							} else if (eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("group")) {
								// Added only once its end tag arrives, so the group already holds
								// all of its friends.
								groups.AddGroup(group);
								break;
							}
						}

					} else if (eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("groups")) {
						// One GroupsInfo per groups element is added, in document order.
						packet.addItem(groups);
						break;
					}
				}
			}
			// 结束
			else if (eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("query")
					|| eventType == XmlPullParser.END_DOCUMENT) {
				break;
			}
		}
		return packet;
	}
}
