/*
 * Describes one group of search results and the items in it. A group has a title, a "more" text, a
 * tag and an itemList of ChatResultItemInfo. Each item is one hit and can hold more items in its
 * detailInfoList, so the messages of one conversation sit under a single item.
 */
package com.cms.adapter;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One group of chat search results (contacts, groups or messages): its title, its "more" text and its items.
 */
public class ChatSearchResultInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The kind of a result group and of its items.
	 */
	public enum ChatSearchTag {
		TAG_Contact, Tag_Group, Tag_History
	}

	private String classciTitle;
	private String more;
	private ChatSearchTag tag;
	/**
	 * The list starts empty, so getItemList returns null only after setItemList(null).
	 */
	private ArrayList<ChatResultItemInfo> itemList = new ArrayList<ChatResultItemInfo>();

	public String getClassciTitle() {
		return classciTitle;
	}

	public void setClassciTitle(String classciTitle) {
		this.classciTitle = classciTitle;
	}

	public String getMore() {
		return more;
	}

	public void setMore(String more) {
		this.more = more;
	}

	public ChatSearchTag getTag() {
		return tag;
	}

	public void setTag(ChatSearchTag tag) {
		this.tag = tag;
	}

	public ArrayList<ChatResultItemInfo> getItemList() {
		return itemList;
	}

	public void setItemList(ArrayList<ChatResultItemInfo> itemList) {
		this.itemList = itemList;
	}

	/**
	 * One found contact, group or message; detailInfoList holds the messages of one conversation.
	 */
	public class ChatResultItemInfo implements Serializable {
		/**
		 * ChatResultItemInfo is an inner, non-static class. An item is created as group.new
		 * ChatResultItemInfo() and holds a hidden reference to that group, so serializing an item
		 * writes the whole group too.
		 */
		private static final long serialVersionUID = 1L;

		/**
		 * id, title, content and head are public, so they can be read directly as well as through
		 * the getters.
		 */
		public int id;
		public String title;
		public String content;
		public String head;
		/**
		 * An item's tag is separate from its group's tag, and no code keeps the two equal.
		 */
		private ChatSearchTag tag;
		private int groupId;
		private int msgId;
		private int sex;
		private boolean contentChangeColor;
		/**
		 * Stays null until it is set.
		 */
		private ArrayList<ChatResultItemInfo> detailInfoList;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getHead() {
			return head;
		}

		public void setHead(String head) {
			this.head = head;
		}

		public ChatSearchTag getTag() {
			return tag;
		}

		public void setTag(ChatSearchTag tag) {
			this.tag = tag;
		}

		public int getGroupId() {
			return groupId;
		}

		public void setGroupId(int groupId) {
			this.groupId = groupId;
		}

		public int getMsgId() {
			return msgId;
		}

		public void setMsgId(int msgId) {
			this.msgId = msgId;
		}

		public int getSex() {
			return sex;
		}

		public void setSex(int sex) {
			this.sex = sex;
		}

		public boolean isContentChangeColor() {
			return contentChangeColor;
		}

		public void setContentChangeColor(boolean contentChangeColor) {
			this.contentChangeColor = contentChangeColor;
		}

		public ArrayList<ChatResultItemInfo> getDetailInfoList() {
			return detailInfoList;
		}

		public void setDetailInfoList(ArrayList<ChatResultItemInfo> detailInfoList) {
			this.detailInfoList = detailInfoList;
		}

		public int getDetailInfoListSize() {
			// A null list counts as 0, so callers can size rows without a null check: null gives
			// 0, and a list of 3 gives 3.
			return detailInfoList == null ? 0 : detailInfoList.size();
		}
	}
}
