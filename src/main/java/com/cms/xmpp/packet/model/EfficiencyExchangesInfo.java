/*
 * Builds an "exchanges" element that combines scalar attributes with nested content: an optional
 * cycles list, punish and reward settings, and a list of exchange records. toXML writes the scalar
 * attributes first and then each child that is present by calling that child's own toXML. The
 * nested markup therefore comes entirely from EfficiencyCyclesInfo, EfficiencyExchangeInfo and the
 * two setting types.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EfficiencyExchangesInfo extends BaseModel implements Serializable {

	public static final String ELEMENT_NAME = "exchanges";
	public static final String ATTRIBUTE_cycleid = "cycleid";
	public static final String ATTRIBUTE_iscurrentcycle = "iscurrentcycle";
	public static final String ATTRIBUTE_exchangescore = "exchangescore";
	public static final String ATTRIBUTE_canexchangescore = "canexchangescore";
	public static final String ATTRIBUTE_efficiencyscore = "efficiencyscore";
	public static final String ATTRIBUTE_punishrequest = "punishrequest";
	public static final String ATTRIBUTE_rewardrequest = "rewardrequest";
	public static final String ATTRIBUTE_productid = "productid";
	public static final String ATTRIBUTE_state = "state";
	public static final String ATTRIBUTE_PAGE = "page";
	public static final String ATTRIBUTE_SIZE = "size";
	public static final String ATTRIBUTE_ITEMCOUNT = "itemcount";
	public static final String ATTRIBUTE_userids = "userids";
	public static final String ATTRIBUTE_producttypeid = "producttypeid";
	public static final String ATTRIBUTE_isdraw = "isdraw";

	public int cycleid;
	public int iscurrentcycle;
	public int exchangescore;
	public int canexchangescore;
	public int efficiencyscore;
	public int punishrequest;
	public int rewardrequest;
	public int productid;
	public int state;
	public int page;
	public int size;
	public int itemcount;
	public String userids;
	public int producttypeid;
	public int isdraw;

	public EfficiencyCyclesInfo cycles;
	public EfficiencyPunishsetInfo punishsetInfo;
	public EfficiencyRewardsetInfo rewardsetInfo;
	/**
	 * Starts as an empty list rather than null. It contributes no children, yet it still keeps
	 * toXML out of the self-closing branch unless a caller sets it to null.
	 */
	public List<EfficiencyExchangeInfo> exchangeInfos = new ArrayList<EfficiencyExchangeInfo>();

	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));

		if(cycleid>0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_cycleid, cycleid); 
		if(iscurrentcycle>0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_iscurrentcycle, iscurrentcycle); 
		if(exchangescore>0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_exchangescore, exchangescore); 
		if(canexchangescore>0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_canexchangescore, canexchangescore); 
		if(efficiencyscore>0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_efficiencyscore, efficiencyscore);
		if(punishrequest>0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_punishrequest, punishrequest); 
		if(rewardrequest>0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_rewardrequest, rewardrequest); 
		if(productid>0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_productid, productid); 
		if(state>0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_state, state); 
		if(page>0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_PAGE, page); 
		if(size>0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_SIZE, size); 
		if(itemcount>0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ITEMCOUNT, itemcount); 
		if(userids!=null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_userids, userids); 
		if(producttypeid>0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_producttypeid, producttypeid); 
		// Unlike the other ints, isdraw is tested with ">= 0", so its default 0 is always passed
		// to the helper; only a negative value drops it.
		if(isdraw>=0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_isdraw, isdraw); 
		
		// The short "/>" form is chosen only when all four children are null. With the default
		// empty exchangeInfos and nothing else set, the output is the open tag followed
		// immediately by "</exchanges>".
		if (cycles == null && punishsetInfo == null && rewardsetInfo == null && exchangeInfos == null) {
			sb.append("/>");
		} else {
			sb.append(">");

			// Children are written in a fixed order: cycles, then punish settings, then reward
			// settings, then each exchange record in list order.
			if (cycles != null) {
				sb.append(cycles.toXML());
			}
			if (punishsetInfo != null) {
				sb.append(punishsetInfo.toXML());
			}
			if (rewardsetInfo != null) {
				sb.append(rewardsetInfo.toXML());
			}
			if (exchangeInfos != null) {
				for (EfficiencyExchangeInfo entry : exchangeInfos) {
					sb.append(entry.toXML());
				}
			}

			sb.append(String.format("</%s>", ELEMENT_NAME));
		}

		return sb.toString();
	}

}
