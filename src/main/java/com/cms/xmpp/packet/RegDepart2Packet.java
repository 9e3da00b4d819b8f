/*
 * Builds registration XML for a department tree in the regdepart namespace, and getChildElementXML
 * returns it verbatim through the public xml field. One of two builders must run first.
 * parsePacketXML writes nested depart elements named from the tree's descriptions.
 * parsePacketXMLInviteMember walks every node and writes one user element per invited member,
 * counting them in inviteNum. Both wrap their output in a query element carrying the current
 * rootId, so setRootId must come before either builder.
 */
package com.cms.xmpp.packet;

import com.cms.adapter.TreeViewNode;
import com.cms.adapter.bean.AdapterInviteMember;
import com.cms.adapter.bean.DepartInfo;
import com.cms.xmpp.packet.model.RegInfo;

import org.jivesoftware.smack.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**@com.cms.xmpp.packet.RegDepart2Packet
 * 作用: 对应的xml字段解析，xmpp 
 */

public class RegDepart2Packet extends BaseIQ<RegInfo> implements Serializable {
	public static final String ELEMENT_NAME = "query";

	public static final String NAME_SPACE = "mos:iq:regdepart";

	public static final String ELEMENT_RESULT = "result";

	public static final int RESULT_SUCCESS = 1;
	public static final String ELEMENT_ROOTID = "rootid";
	private int rootId;
	private int result;
	private boolean isMemberRepeat;
	/**
	 * Incremented once per user element that genUserXML writes and never reset in this class, so
	 * repeated builds on one packet keep adding to it.
	 */
	public int inviteNum;

	public boolean isMemberRepeat() {
		return isMemberRepeat;
	}

	public void setMemberRepeat(boolean isMemberRepeat) {
		this.isMemberRepeat = isMemberRepeat;
	}

	public RegDepart2Packet() {
		super(ELEMENT_NAME, NAME_SPACE);
	}

	public int getRootId() {
		return rootId;
	}

	public void setRootId(int rootId) {
		this.rootId = rootId;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	@Override
	public List<RegInfo> getItems() {
		return items;
	}

	/**
	 * Holds the last XML built; it stays null until a builder runs, and getChildElementXML then
	 * returns null.
	 */
	public String xml;

	@Override
	public String getChildElementXML() {
		return xml;
	}

	public int getInviteNum() {
		return inviteNum;
	}

	public void setInviteNum(int inviteNum) {
		this.inviteNum = inviteNum;
	}

	/**
	 * Only the root's children become top-level depart elements; the root node itself is not
	 * written, and it and its child list must be non-null.
	 */
	public void parsePacketXML(TreeViewNode<DepartInfo> rootNode)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("<" + ELEMENT_NAME + " xmlns=\"" + NAME_SPACE + "\" "
				+ ELEMENT_ROOTID + "=\"" + rootId + "\">");
		{
			sb.append("<departs>");
			List<TreeViewNode<DepartInfo>> nodeList = rootNode.getChildren();
			for (int i = 0; i < nodeList.size(); i++) {
				TreeViewNode<DepartInfo> departNode = nodeList.get(i);
				genChildXml(sb, departNode);
			}
			sb.append("</departs>");
		}
		sb.append("</" + ELEMENT_NAME + ">");
		xml = sb.toString();
	}

	public void parsePacketXMLInviteMember(TreeViewNode<DepartInfo> rootNode)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("<" + ELEMENT_NAME + " xmlns=\"" + NAME_SPACE + "\" "
				+ ELEMENT_ROOTID + "=\"" + rootId + "\">");

		String userxml = genUserXML(rootNode);

		sb.append("<users>" + userxml + "</users>");

		sb.append("</" + ELEMENT_NAME + ">");
		xml = sb.toString();
	}

	/**
	 * Writes one depart element and, when the node has children, a nested departs list. Children
	 * with no children of their own are written inline as leaves, while the rest recurse. Names
	 * pass through escapeForXML.
	 */
	private void genChildXml(StringBuffer sb,
			TreeViewNode<DepartInfo> departNode) {
		sb.append("<depart departname=\"" + StringUtils.escapeForXML(departNode.getDescription()) + "\">");
		List<TreeViewNode<DepartInfo>> departs = departNode.getChildren();
		if (departs != null && departs.size() > 0) {
			sb.append("<departs>");
			for (int j = 0; j < departs.size(); j++) {
				TreeViewNode<DepartInfo> cdepartNode = departs.get(j);
				List<TreeViewNode<DepartInfo>> ccdeparts = cdepartNode
						.getChildren();
				// A leaf with invited members gets an explicit end tag and an empty body, while
				// any other leaf is self-closing; both carry only the name.
				if (ccdeparts == null || ccdeparts.size() <= 0) {
					if (cdepartNode != null && cdepartNode.getData() != null
							&& cdepartNode.getData().inviteMember != null) {
						sb.append("<depart departname=\""
								+ StringUtils.escapeForXML(cdepartNode.getDescription()) + "\">");
						sb.append("</depart>");
					} else {
						sb.append("<depart departname=\""
								+ StringUtils.escapeForXML(cdepartNode.getDescription()) + "\"/>");
					}
				} else {
					genChildXml(sb, cdepartNode);
				}

			}
			sb.append("</departs>");
		}
		sb.append("</depart>");
	}

	/**
	 * Works depth-first: a node's own members come before its descendants', and each user carries
	 * that node's oid as departid. For example, a root with two members and one child with one
	 * member yields three user elements and adds 3 to inviteNum.
	 */
	public String genUserXML(TreeViewNode<DepartInfo> departNode) {
		StringBuffer sb = new StringBuffer();

		if (departNode != null && departNode.getData() != null
				&& departNode.getData().inviteMember != null) {
			ArrayList<AdapterInviteMember> members = departNode.getData().inviteMember;
			int s = members.size();
			for (int j = 0; j < s; j++) {
				AdapterInviteMember member = members.get(j);
				int rId = member.roleId;
				sb.append("<user username=\"" + StringUtils.escapeForXML(member.loginName) + "\" realname=\""
						+ StringUtils.escapeForXML(member.userName) + "\" roleid= \"" + rId+ "\" departid=\""
						+ departNode.getOid() + "\"/>");
				inviteNum++;
			}
		}

		if (departNode != null) {
			Vector<TreeViewNode<DepartInfo>> children = departNode
					.getChildren();
			if (children != null) {
				for (Iterator<TreeViewNode<DepartInfo>> iterator = children
						.iterator(); iterator.hasNext();) {
					TreeViewNode<DepartInfo> view = iterator.next();
					sb.append(genUserXML(view));
				}
			}
		}

		return sb.toString();
	}
}
