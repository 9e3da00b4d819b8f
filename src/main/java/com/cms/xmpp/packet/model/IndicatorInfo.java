/*
 * Holds a set of date and count values and renders them as one self-closing indicator XML element.
 * toXML opens the tag and appends each field as an attribute through the inherited
 * GenerateSimpleXmlAttribute helper, in a fixed order. It skips string fields that are null and
 * int fields that are zero, then closes the tag with "/>". The five private fields have getters
 * and setters. The nine task, askfor and askhelp counters are public fields that callers assign
 * directly.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

public class IndicatorInfo extends BaseModel {

	public static final String ELEMENT_NAME = "indicator";

	// 任务模块ID
	public static final int MODULE_ID_WORK_TASK = 2;

	// 求助模块ID
	public static final int MODULE_ID_WORK_SEEKHELP = 15;

	public static final int MODULE_ID_WORK_QUEST = 4;

	public static final String ATTRIBUTE_STARTDATE = "startdate";
	private String startdate;

	public static final String ATTRIBUTE_ENDDATE = "enddate";
	private String enddate;

	public static final String ATTRIBUTE_NEEDCOUNT = "needcount";
	private int needcount;

	public static final String ATTRIBUTE_TRUECOUNT = "truecount";
	private int truecount;

	public static final String ATTRIBUTE_PENALTY = "penaltyvalue";
	private int penaltyvalue;

	/**
	 * The nine public counters from here on have no accessors; callers set them directly, and
	 * toXML handles each one exactly like the private counts.
	 */
	public static final String ATTRIBUTE_taskcount = "taskcount";
	public int taskcount;

	public static final String ATTRIBUTE_taskok = "taskok";
	public int taskok;

	public static final String ATTRIBUTE_taskpenalty = "taskpenalty";
	public int taskpenalty;

	public static final String ATTRIBUTE_askforcount = "askforcount";
	public int askforcount;

	public static final String ATTRIBUTE_askforok = "askforok";
	public int askforok;

	public static final String ATTRIBUTE_askforpenalty = "askforpenalty";
	public int askforpenalty;

	public static final String ATTRIBUTE_askhelpcount = "askhelpcount";
	public int askhelpcount;

	public static final String ATTRIBUTE_askhelpok = "askhelpok";
	public int askhelpok;

	public static final String ATTRIBUTE_askhelppenalty = "askhelppenalty";
	public int askhelppenalty;

	/**
	 * Zero means "leave out", so a count that is truly zero is never sent, and a reader cannot
	 * tell zero from unset. Negative counts are still written. For example, with startdate set,
	 * enddate null, needcount=5 and truecount=0, the output carries only the startdate and
	 * needcount attributes.
	 */
	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();

		sb.append(String.format("<%s", ELEMENT_NAME));
		if (startdate != null) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_STARTDATE, startdate);
		}

		if (enddate != null) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ENDDATE, enddate);
		}

		if (needcount != 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_NEEDCOUNT, needcount);
		}

		if (truecount != 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_TRUECOUNT, truecount);
		}

		if (penaltyvalue != 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_PENALTY, penaltyvalue);
		}

		if (taskcount != 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_taskcount, taskcount);
		}

		if (taskok != 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_taskok, taskok);
		}

		if (taskpenalty != 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_taskpenalty, taskpenalty);
		}

		if (askforcount != 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_askforcount, askforcount);
		}

		if (askforok != 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_askforok, askforok);
		}

		if (askforpenalty != 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_askforpenalty,
					askforpenalty);
		}

		if (askhelpcount != 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_askhelpcount, askhelpcount);
		}

		if (askhelpok != 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_askhelpok, askhelpok);
		}

		if (askhelppenalty != 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_askhelppenalty,
					askhelppenalty);
		}

		// The element is always self-closing, so indicator never carries child elements or text.
		sb.append("/>");

		return sb.toString();
	}

	public String getStartdate() {
		return startdate;
	}

	public void setStartdate(String startdate) {
		this.startdate = startdate;
	}

	public String getEnddate() {
		return enddate;
	}

	public void setEnddate(String enddate) {
		this.enddate = enddate;
	}

	public int getNeedcount() {
		return needcount;
	}

	public void setNeedcount(int needcount) {
		this.needcount = needcount;
	}

	public int getTruecount() {
		return truecount;
	}

	public void setTruecount(int truecount) {
		this.truecount = truecount;
	}

	public int getPenaltyvalue() {
		return penaltyvalue;
	}

	public void setPenaltyvalue(int penaltyvalue) {
		this.penaltyvalue = penaltyvalue;
	}

}
