/*
 * Builds the reports query element with an isaddreport attribute, followed by the XML of each
 * ReportInfo item in list order. isaddreport starts at 1 and has no setter, so every packet of
 * this class writes isaddreport="1".
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.ReportInfo;

/**@com.cms.xmpp.packet.ReportPacket
 * 作用: 对应的xml字段解析，xmpp
 */
public class ReportPacket extends BaseIQ<ReportInfo> {

	public static final String ELEMENT_NAME = "query";

	public static final String NAME_SPACE = "mos:iq:reports";

	public static final String ATTRIBUTE_ISADDREPORT = "isaddreport";

	/**
	 * 请求分类 0，历史数据请求 1，新增数据请求
	 * */
	private int isaddreport = 1;

	/**
	 * Create a new Report packet.
	 */
	public ReportPacket() {
		super(ELEMENT_NAME, NAME_SPACE);
	}

	@Override
	public String getChildElementXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s xmlns=\"%s\"", ELEMENT_NAME, NAME_SPACE));

		if (isaddreport > 0) {
			sb.append(String.format(" %s=\"%s\"", ATTRIBUTE_ISADDREPORT,
					isaddreport));
		}
		sb.append(">");
		// The inherited items list must be non-null here, or the for-each loop throws.
		for (ReportInfo entry : items) {
			sb.append(entry.toXML());
		}
		sb.append(String.format("</%s>", ELEMENT_NAME));
		return sb.toString();
	}

}
