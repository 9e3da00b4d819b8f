package com.cms.db.model.enums;

/**
 * 回复状态: the value is compared with the isread column of a user's row (0 or 1).
 */
public class ReplyStatus {
	/**未回复*/
	public static final ReplyStatus NeededReply = new ReplyStatus(0);
	/**已回复*/
	public static final ReplyStatus Replyed = new ReplyStatus(1);

	private int value;

	private ReplyStatus(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
