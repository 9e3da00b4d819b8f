/*
 * Builds the query in the mos:iq:efficiency namespace from public fields that callers assign
 * directly, with no setters. Eighteen int flags each become an attribute when positive, and twelve
 * optional info objects can become child elements. getChildElementXML writes the flags first. It
 * then self-closes the tag when every info object is null. Otherwise it appends the non-null
 * children in a fixed order and writes a closing tag.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.EfficiencyCyclesInfo;
import com.cms.xmpp.packet.model.EfficiencyExchangesInfo;
import com.cms.xmpp.packet.model.EfficiencyLevelsetsInfo;
import com.cms.xmpp.packet.model.EfficiencyMyhistoryawardsInfo;
import com.cms.xmpp.packet.model.EfficiencyProductsInfo;
import com.cms.xmpp.packet.model.EfficiencyPunishsInfo;
import com.cms.xmpp.packet.model.EfficiencyRankingsInfo;
import com.cms.xmpp.packet.model.EfficiencyRewardsInfo;
import com.cms.xmpp.packet.model.EfficiencyTypesetsInfo;
import com.cms.xmpp.packet.model.EfficiencysInfo;
import com.cms.xmpp.packet.model.TicketEfficiencydetailsInfo;
import com.cms.xmpp.packet.model.TicketsNewInfo;

import org.jivesoftware.smack.packet.IQ;

public class TicketNewPacket extends IQ {

	public static final String ELEMENT_NAME = "query";
	public static final String NAME_SPACE = "mos:iq:efficiency";

	/**
	 * Child payloads, where null means absent. ticketsNewInfo and ticketEfficiencydetailsInfo
	 * compete for one place in the output; see getChildElementXML.
	 */
	public TicketEfficiencydetailsInfo ticketEfficiencydetailsInfo;
	public EfficiencyRankingsInfo efficiencyRankingsInfo;
	public EfficiencysInfo efficiencysInfo;
	public EfficiencyCyclesInfo efficiencyCyclesInfo;
	public EfficiencyProductsInfo efficiencyProductsInfo;
	public EfficiencyExchangesInfo efficiencyExchangesInfo;
	public EfficiencyPunishsInfo efficiencyPunishsInfo;
	public EfficiencyRewardsInfo efficiencyRewardsInfo;
	public EfficiencyTypesetsInfo efficiencyTypesetsInfo;
	public EfficiencyLevelsetsInfo efficiencyLevelsetsInfo;
	public EfficiencyMyhistoryawardsInfo efficiencyMyhistoryawardsInfo;
	public TicketsNewInfo ticketsNewInfo;
	
	/**
	 * Request flags: a value of 0 or less leaves the attribute out, and any positive value is
	 * written as its decimal number. For example, isgetrankinglist = 1 gives isgetrankinglist="1".
	 */
	public int isgetmyticketlist;
	

	public int isaddrecordreplies;
	public int isgetefficiencydetails;
	public int isgetrankinglist;
	public int isgetteamrankinglist;
	public int isgethonorwalllist;
	public int isgetmyefficiencylist;
	public int isgetefficiencynfolist;
	public int isgetcyclelist;
	public int isgetproductlist;
	public int isgetexchangedetails;
	public int isaddexchange;
	public int isgetexchangelist;
	public int isgetpunishlist;
	public int isgetrewardlist;
	public int isgettypesetlist;
	public int isgetlevelsetlist;
	
	public int isgetmyhistoryawardlist;
	
	 /**
	  * Attribute names, each spelled the same as the flag field it serializes, so a new flag needs
	  * both a field and a matching constant.
	  */
	 public static final String ATTRIBUTE_isgetmyticketlist ="isgetmyticketlist";
	
	public static final String ATTRIBUTE_isaddrecordreplies ="isaddrecordreplies";
	public static final String ATTRIBUTE_isgetefficiencydetails ="isgetefficiencydetails";
	public static final String ATTRIBUTE_isgetrankinglist= "isgetrankinglist";
	public static final String ATTRIBUTE_isgetteamrankinglist= "isgetteamrankinglist";
	public static final String ATTRIBUTE_isgethonorwalllist= "isgethonorwalllist";
	public static final String ATTRIBUTE_isgetmyefficiencylist= "isgetmyefficiencylist";
	public static final String ATTRIBUTE_isgetefficiencynfolist= "isgetefficiencynfolist";
	public static final String ATTRIBUTE_isgetcyclelist= "isgetcyclelist";
	public static final String ATTRIBUTE_isgetproductlist= "isgetproductlist";
	public static final String ATTRIBUTE_isgetexchangedetails= "isgetexchangedetails";
	public static final String ATTRIBUTE_isaddexchange= "isaddexchange";
	public static final String ATTRIBUTE_isgetexchangelist= "isgetexchangelist";
	public static final String ATTRIBUTE_isgetpunishlist= "isgetpunishlist";
	public static final String ATTRIBUTE_isgetrewardlist= "isgetrewardlist";
	public static final String ATTRIBUTE_isgettypesetlist= "isgettypesetlist";
	public static final String ATTRIBUTE_isgetlevelsetlist= "isgetlevelsetlist";
	public static final String ATTRIBUTE_isgetmyhistoryawardlist= "isgetmyhistoryawardlist";
	public TicketNewPacket() {
		super();
	}

	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
		buf.append(String.format("<%s xmlns=\"%s\"", ELEMENT_NAME,
				NAME_SPACE));
		// Flags are written in this fixed order whatever order they were set in. With only
		// isgetcyclelist = 2 and isaddexchange = 1 set, the tag reads <query
		// xmlns="mos:iq:efficiency" isgetcyclelist="2" isaddexchange="1".
		if(isgetmyticketlist>0){
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_isgetmyticketlist,
					isgetmyticketlist));
		}
		if(isaddrecordreplies>0){
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_isaddrecordreplies,
					isaddrecordreplies));
		}
		if(isgetefficiencydetails>0){
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_isgetefficiencydetails,
					isgetefficiencydetails));
		}
		if(isgetrankinglist>0){
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_isgetrankinglist,
					isgetrankinglist));
		}
		if(isgetteamrankinglist>0){
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_isgetteamrankinglist,
					isgetteamrankinglist));
		}
		if(isgethonorwalllist>0){
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_isgethonorwalllist,
					isgethonorwalllist));
		}
		if(isgetmyefficiencylist>0){
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_isgetmyefficiencylist,
					isgetmyefficiencylist));
		}
		if(isgetefficiencynfolist>0){
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_isgetefficiencynfolist,
					isgetefficiencynfolist));
		}
		if(isgetcyclelist>0){
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_isgetcyclelist,
					isgetcyclelist));
		}
		if(isgetproductlist>0){
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_isgetproductlist,
					isgetproductlist));
		}
		if(isgetexchangedetails>0){
			buf.append(String.format(" %s=\"%s\"",ATTRIBUTE_isgetexchangedetails,
					isgetexchangedetails));
		}
		if(isaddexchange>0){
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_isaddexchange,
					isaddexchange));
		}
		if(isgetexchangelist>0){
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_isgetexchangelist,
					isgetexchangelist));
		}
		if(isgetpunishlist>0){
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_isgetpunishlist,
					isgetpunishlist));
		}
		if(isgetrewardlist>0){
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_isgetrewardlist,
					isgetrewardlist));
		}
		if(isgettypesetlist>0){
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_isgettypesetlist,
					isgettypesetlist));
		}
		if(isgetlevelsetlist>0){
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_isgetlevelsetlist,
					isgetlevelsetlist));
		}
		if(isgetmyhistoryawardlist>0){
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_isgetmyhistoryawardlist,
					isgetmyhistoryawardlist));
		}
		// With no child object, the element is self-closed, for example <query
		// xmlns="mos:iq:efficiency" isgetrankinglist="1"/>. A new info field must be added to this
		// check too; otherwise, a packet where only that field is set takes this branch, and its
		// child is not written.
		if (ticketsNewInfo == null && ticketEfficiencydetailsInfo == null
				&& efficiencyRankingsInfo == null && efficiencysInfo == null
				&& efficiencyCyclesInfo == null && efficiencyProductsInfo == null
				&& efficiencyExchangesInfo == null && efficiencyPunishsInfo == null
				&& efficiencyRewardsInfo == null && efficiencyTypesetsInfo == null
				&& efficiencyLevelsetsInfo == null && efficiencyMyhistoryawardsInfo == null) {
			buf.append("/>");
		} else {
			buf.append(">");
			// The two are either/or: when ticketsNewInfo is non-null, ticketEfficiencydetailsInfo
			// is not written even if it is set.
			if (ticketsNewInfo != null) {
				buf.append(ticketsNewInfo.toXML());
			}else if (ticketEfficiencydetailsInfo != null) {
				buf.append(ticketEfficiencydetailsInfo.toXML());
			}

			// The remaining children are checked independently, so several may be sent together,
			// in this order.
			if (efficiencyRankingsInfo != null) {
				buf.append(efficiencyRankingsInfo.toXML());
			}
			if (efficiencysInfo != null) {
				buf.append(efficiencysInfo.toXML());
			}
			if (efficiencyCyclesInfo != null) {
				buf.append(efficiencyCyclesInfo.toXML());
			}
			if (efficiencyProductsInfo != null) {
				buf.append(efficiencyProductsInfo.toXML());
			}
			if (efficiencyExchangesInfo != null) {
				buf.append(efficiencyExchangesInfo.toXML());
			}
			if (efficiencyPunishsInfo != null) {
				buf.append(efficiencyPunishsInfo.toXML());
			}
			if (efficiencyRewardsInfo != null) {
				buf.append(efficiencyRewardsInfo.toXML());
			}
			if (efficiencyTypesetsInfo != null) {
				buf.append(efficiencyTypesetsInfo.toXML());
			}
			if (efficiencyLevelsetsInfo != null) {
				buf.append(efficiencyLevelsetsInfo.toXML());
			}
			
			if (efficiencyMyhistoryawardsInfo != null) {
				buf.append(efficiencyMyhistoryawardsInfo.toXML());
			}
			// The closing tag belongs to this branch only, because the empty case already ended
			// with />.
			buf.append(String.format("</%s>", ELEMENT_NAME));
		}
		return buf.toString();
	}

}
