/*
 * Builds an IQ query in the mos:iq:enshrineinfo namespace that carries a model id, a parent id and
 * a string of enshrine ids. getAttributesXML writes the two ids only when they are positive. When
 * the id string is set, getChildElementXML replaces the base child XML with one escaped
 * enshrineids element.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.EnshrinesInfo;

public class EnshrineInfoPacket extends BaseIQ<EnshrinesInfo> {

	public static final String NAME_SPACE = "mos:iq:enshrineinfo";
	public static final String ELEMENT_NAME = "query";
	public static final String ATTRIBUTE_MODELID="modelid";
	/**
	 * The attribute name is spelled prentid, matching the field.
	 */
	public static final String ATTRIBUTE_PARENT="prentid";
	public static final String ATTRIBUTE_ENSHRINEIDS="enshrineids";
	private int modelid;
	private long prentid;
	private String enshrineids;
	
	
	public int getModelid() {
		return modelid;
	}

	public void setModelid(int modelid) {
		this.modelid = modelid;
	}
	
	public long getPrentid() {
		return prentid;
	}

	public void setPrentid(long prentid) {
		this.prentid = prentid;
	}
	
	public String getEnshrineids() {
		return enshrineids;
	}

	public void setEnshrineids(String enshrineids) {
		this.enshrineids = enshrineids;
	}

	public EnshrineInfoPacket() {
		super(ELEMENT_NAME, NAME_SPACE);
	}
	
	@Override
	public String getAttributesXML() {
		StringBuffer attributesXML = new StringBuffer();
		// With modelid 5 and prentid 7 this yields modelid="5" prentid="7". The trailing space
		// after modelid separates the two attributes, and a zero in either field leaves that
		// attribute out.
		if (modelid>0) {
			attributesXML.append(ATTRIBUTE_MODELID + "=\"" + modelid + "\" ");
		}
		
		if (prentid>0) {
			attributesXML.append(ATTRIBUTE_PARENT + "=\"" + prentid + "\"");
		}
		return attributesXML.toString();
	}
	
	@Override
	public String getChildElementXML() {
		// When the string is set, only the enshrineids element is returned and the base output is
		// not used; when it is null, the base output is returned.
		if (enshrineids != null) {
			return "<enshrineids>"+escapeXml(enshrineids)+"</enshrineids>";
		}
		return super.getChildElementXML();
	}

	private static String escapeXml(String value) {
		StringBuilder out = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&': out.append("&amp;"); break;
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '"': out.append("&quot;"); break;
			case '\'': out.append("&apos;"); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}
}
