/*
 * Turns a role-and-function query reply read from an XMPP pull parser into a RolePacket. parseIQ
 * walks parser events in one loop. A "roles" or "funcs" start tag opens a new list, and each later
 * "role" or "func" start tag becomes a RoleInfo or FunctionInfo. Each of these is built from its
 * attributes, whose names are matched case-insensitively, and is appended to that list. Both lists
 * are attached to the packet only when the closing "roles" tag is reached.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.RolePacket;
import com.cms.xmpp.packet.model.FunctionInfo;
import com.cms.xmpp.packet.model.RoleAndFunctionInfo;
import com.cms.xmpp.packet.model.RoleInfo;

import java.util.ArrayList;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 *类描述：角色和功能模块查询  
 */
public class RoleIQProvider implements IQProvider
{

	@Override
	public IQ parseIQ(XmlPullParser xmlPullParser) throws Exception
	{
		RolePacket packet = new RolePacket();
		RoleAndFunctionInfo packetInfo = new RoleAndFunctionInfo();
		// Each list stays null until its container start tag appears, so a reply with no "funcs"
		// element yields a null functionList.
		ArrayList<RoleInfo> roleList = null;
		ArrayList<FunctionInfo> functionList = null;

		boolean done = false;
		while (!done)
		{
			// next() advances before the tag is read, so the event the parser stood on when
			// parseIQ was called is not examined.
			int eventType = xmlPullParser.next();
			String tag = xmlPullParser.getName();
			if (eventType == XmlPullParser.START_TAG && tag.equalsIgnoreCase("roles"))
			{
				roleList = new ArrayList<RoleInfo>();
			}
			else if (eventType == XmlPullParser.START_TAG && tag.equalsIgnoreCase("role"))
			{
				int count = xmlPullParser.getAttributeCount();
				RoleInfo roleInfo = new RoleInfo();
				for (int i = 0; i < count; i++)
				{
					String attrName = xmlPullParser.getAttributeName(i);
					String attrValue = xmlPullParser.getAttributeValue(i);
					// Numeric attributes go through Integer.parseInt, so a non-numeric value
					// throws NumberFormatException out of parseIQ. Unknown attribute names are
					// skipped. "disabled" becomes true only for 1: "1" gives true, "0" or "2" give
					// false.
					if (attrName.equalsIgnoreCase("roleid")) roleInfo.roleId = Integer.parseInt(attrValue);
					else if (attrName.equalsIgnoreCase("name")) roleInfo.roleName = attrValue;
					else if (attrName.equalsIgnoreCase("disabled")) roleInfo.disabled = (Integer.parseInt(attrValue) == 1);
					else if (attrName.equalsIgnoreCase("totaluser")) roleInfo.totalUser = Integer.parseInt(attrValue);
					else if (attrName.equalsIgnoreCase("level")) roleInfo.level = Integer.parseInt(attrValue);
					else if (attrName.equalsIgnoreCase("isdel")) roleInfo.isdel = Integer.parseInt(attrValue);
					else if (attrName.equalsIgnoreCase("normal")) roleInfo.normal = Integer.parseInt(attrValue);
					else if (attrName.equalsIgnoreCase("issys")) roleInfo.isSys = Integer.parseInt(attrValue);
					else if (attrName.equalsIgnoreCase("funcs")) roleInfo.funcs = attrValue;
				}
				roleList.add(roleInfo);
			}
			else if (eventType == XmlPullParser.START_TAG && tag.equalsIgnoreCase("funcs"))
			{
				functionList = new ArrayList<FunctionInfo>();
			}
			else if (eventType == XmlPullParser.START_TAG && tag.equalsIgnoreCase("func"))
			{
				int count = xmlPullParser.getAttributeCount();
				FunctionInfo functionInfo = new FunctionInfo();
				for (int i = 0; i < count; i++)
				{
					String attrName = xmlPullParser.getAttributeName(i);
					String attrValue = xmlPullParser.getAttributeValue(i);
					if (attrName.equalsIgnoreCase("id")) functionInfo.id = Integer.parseInt(attrValue);
					else if (attrName.equalsIgnoreCase("parentid")) functionInfo.parentId = Integer.parseInt(attrValue);
					else if (attrName.equalsIgnoreCase("name")) functionInfo.name = attrValue;
					else if (attrName.equalsIgnoreCase("sort")) functionInfo.sort = Integer.parseInt(attrValue);
					else if (attrName.equalsIgnoreCase("normal")) functionInfo.normal = Integer.parseInt(attrValue);
				}
				functionList.add(functionInfo);
			}
			else if (eventType == XmlPullParser.END_TAG && tag.equalsIgnoreCase("roles"))
			{
				// Only "func" elements read before this closing "roles" tag reach the packet,
				// since the loop stops here.
				packetInfo.functionList = functionList;
				packetInfo.roleList = roleList;
				packet.info = packetInfo;
				done = true;
			}
			else if (eventType == XmlPullParser.END_DOCUMENT)
			{
				// If the document ends without a closing "roles" tag, the packet is returned with
				// info never set.
				done = true;
			}
		}

		return packet;
	}

}
