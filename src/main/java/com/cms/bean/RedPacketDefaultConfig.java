/*
 * Holds default settings for tipping and red packets as plain int fields, each with only a getter
 * and setter, so every field that is never set reads as 0. Nothing here relates the values to each
 * other: the percentage fields are not checked against a total or a range, and the money fields
 * are not checked for sign.
 */
package com.cms.bean;

public class RedPacketDefaultConfig {
	private int gratuityMoney;//默认打赏金额 单位分
	/**
	 * The four percent fields are independent of each other, so callers must keep any split they
	 * imply consistent themselves.
	 */
	private int redPoolPercent;//进入公共分成池默认比例
	private int comapnyPercent;//公司默认分成比例
	private int replyPercent;//回复者默认分成比例
	private int authorPercent;//作者默认分成比例
	private int redPacketMoney;//默认红包金额 单位分
	private int redPacketPercent;//红包进入公共分成池比例
	private int grabStartDay;//公共分成池累计金额间隔天数
	private int createUserId;
	private int rootId;

	public int getRootId() {
		return rootId;
	}

	public void setRootId(int rootId) {
		this.rootId = rootId;
	}

	public int getGratuityMoney() {
		return gratuityMoney;
	}

	public void setGratuityMoney(int gratuityMoney) {
		this.gratuityMoney = gratuityMoney;
	}

	public int getRedPoolPercent() {
		return redPoolPercent;
	}

	public void setRedPoolPercent(int redPoolPercent) {
		this.redPoolPercent = redPoolPercent;
	}

	/**
	 * The accessor names keep the field spelling comapnyPercent, so any bean-style mapping by
	 * property name must use that spelling.
	 */
	public int getComapnyPercent() {
		return comapnyPercent;
	}

	public void setComapnyPercent(int comapnyPercent) {
		this.comapnyPercent = comapnyPercent;
	}

	public int getReplyPercent() {
		return replyPercent;
	}

	public void setReplyPercent(int replyPercent) {
		this.replyPercent = replyPercent;
	}

	public int getAuthorPercent() {
		return authorPercent;
	}

	public void setAuthorPercent(int authorPercent) {
		this.authorPercent = authorPercent;
	}

	public int getRedPacketMoney() {
		return redPacketMoney;
	}

	public void setRedPacketMoney(int redPacketMoney) {
		this.redPacketMoney = redPacketMoney;
	}

	public int getRedPacketPercent() {
		return redPacketPercent;
	}

	public void setRedPacketPercent(int redPacketPercent) {
		this.redPacketPercent = redPacketPercent;
	}

	public int getGrabStartDay() {
		return grabStartDay;
	}

	public void setGrabStartDay(int grabStartDay) {
		this.grabStartDay = grabStartDay;
	}

	public int getCreateUserId() {
		return createUserId;
	}

	public void setCreateUserId(int createUserId) {
		this.createUserId = createUserId;
	}
	

}
