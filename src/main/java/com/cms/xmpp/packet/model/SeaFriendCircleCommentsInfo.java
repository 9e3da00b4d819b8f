/*
 * Groups SeaFriendCircleCommentInfo items under a "circlecomments" element, writing each comment's
 * XML in list order, or a self-closing tag when there are none.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class SeaFriendCircleCommentsInfo extends BaseModel {

	public static final String ELEMENT_NAME = "circlecomments";
	private List<SeaFriendCircleCommentInfo> friends = new ArrayList<SeaFriendCircleCommentInfo>();



	/**
	 * Returns the held list itself, not a copy.
	 */
	public List<SeaFriendCircleCommentInfo> getCircleComments() {
		return friends;
	}

	/**
	 * Swaps in the caller's list by reference, so later edits to that list show up in toXML. A
	 * null argument makes toXML throw at size().
	 */
	public void setComments(List<SeaFriendCircleCommentInfo> friends) {
		this.friends = friends;
	}

	public void addCircleComment(SeaFriendCircleCommentInfo type) {
		this.friends.add(type);
	}

	@Override
	public String toXML() {
		StringBuilder buf = new StringBuilder();
		buf.append(String.format("<%s",ELEMENT_NAME));

		if(friends.size() > 0){
			buf.append(">");
			for (SeaFriendCircleCommentInfo entry : friends) {
				buf.append(entry.toXML());
			}
			buf.append(String.format("</%s>", ELEMENT_NAME));
		}else{
			buf.append("/>");
		}
		return buf.toString();
	}

}
