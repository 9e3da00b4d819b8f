package org.jivesoftware.smack.packet;

import org.jivesoftware.smack.util.StringUtils;

/**
 * Stand-in for the app's Smack 3.x fork: a chat message. The fork's fields (message id,
 * organisation, names, avatars, sexes, group sender and name, SMS reminder) travel as attributes
 * of the message element; LOGIN-FACTS.md in this package names them.
 */
public class Message extends Packet {

	private Type type = Type.normal;
	private String body;
	private String thread;
	private long messageId;
	private int rootId;
	private String fromName;
	private String toName;
	private String fromAvatar;
	private String toAvatar;
	private int fromsex;
	private int tosex;
	private String groupUserFrom;
	private String groupName;
	private int isSmsRemand;

	public Message() {
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getThread() {
		return thread;
	}

	public void setThread(String thread) {
		this.thread = thread;
	}

	public long getMessageId() {
		return messageId;
	}

	public int getRootId() {
		return rootId;
	}

	public String getFromName() {
		return fromName;
	}

	public String getToName() {
		return toName;
	}

	public String getFromAvatar() {
		return fromAvatar;
	}

	public String getToAvatar() {
		return toAvatar;
	}

	public int getFromsex() {
		return fromsex;
	}

	public int getTosex() {
		return tosex;
	}

	public String getGroupUserFrom() {
		return groupUserFrom;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public void setIsSmsRemand(int isSmsRemand) {
		this.isSmsRemand = isSmsRemand;
	}

	/**
	 * Sets a fork field read from the attribute of that name of a received message.
	 */
	void setAttribute(String name, String value) {
		if (name.equals("messageid")) {
			messageId = Long.parseLong(value);
		} else if (name.equals("rootid")) {
			rootId = Integer.parseInt(value);
		} else if (name.equals("fromname")) {
			fromName = value;
		} else if (name.equals("toname")) {
			toName = value;
		} else if (name.equals("fromavatar")) {
			fromAvatar = value;
		} else if (name.equals("toavatar")) {
			toAvatar = value;
		} else if (name.equals("fromsex")) {
			fromsex = Integer.parseInt(value);
		} else if (name.equals("tosex")) {
			tosex = Integer.parseInt(value);
		} else if (name.equals("groupuserfrom")) {
			groupUserFrom = value;
		} else if (name.equals("groupname")) {
			groupName = value;
		} else if (name.equals("issmsremand")) {
			isSmsRemand = Integer.parseInt(value);
		}
	}

	@Override
	public String toXML() {
		StringBuilder buf = new StringBuilder("<message").append(getStanzaAttributes());
		buf.append(" type=\"").append(type).append('"');
		if (groupName != null) {
			buf.append(" groupname=\"").append(StringUtils.escapeForXML(groupName)).append('"');
		}
		buf.append(" issmsremand=\"").append(isSmsRemand).append("\">");
		if (body != null) {
			buf.append("<body>").append(StringUtils.escapeForXML(body)).append("</body>");
		}
		if (thread != null) {
			buf.append("<thread>").append(StringUtils.escapeForXML(thread)).append("</thread>");
		}
		return buf.append("</message>").toString();
	}

	public enum Type {
		normal, chat, groupchat, headline, error;

		static Type fromString(String type) {
			for (Type t : values()) {
				if (t.name().equals(type)) {
					return t;
				}
			}
			return normal;
		}
	}
}
