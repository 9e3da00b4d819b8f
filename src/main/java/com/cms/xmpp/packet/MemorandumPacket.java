/*
 * Query IQ in the mos:iq:memorandum namespace whose item type is the nested Memorandums element.
 * Memorandums gathers its optional filter attributes and any MemorandumModel children, then
 * serializes them itself in toXML.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.MemorandumModel;

import java.util.ArrayList;
import java.util.List;

public class MemorandumPacket extends BaseIQ<MemorandumPacket.Memorandums> {
	public static final String ELEMENT_NAME = "query";
	public static final String NAME_SPACE = "mos:iq:memorandum";
	
	public static final String ATTRIBUTE_REQUEST = "request";
	public static final String ATTRIBUTE_MESSAGE = "message";
	
	/**
	 * Public request and message values with matching attribute-name constants; the shown
	 * serialization does not include them.
	 */
	public String request;
	public String message;
	
	public MemorandumPacket() {
		super(ELEMENT_NAME, NAME_SPACE);
	}

	/**
	 * A single memorandums element: four optional String attributes plus a lazily created list of
	 * MemorandumModel children.
	 */
	public static class Memorandums extends BaseModel {
		public static final String ELEMENT_NAME = "memorandums";
		
		public static final String ATTRIBUTE_MEMOID = "memoid";
		public static final String ATTRIBUTE_PULLTYPE = "pulltype";
		public static final String ATTRIBUTE_KEYWORD = "keyword";
		public static final String ATTRIBUTE_ISGETMEMOINFO = "isgetmemoinfo";
		
		public String memoid;
		public String pulltype;
		public String keyword;
		public String isgetmemoinfo;
		public List<MemorandumModel> list;
		
		public void addItem(MemorandumModel model){
			// The list stays null until the first addItem, so toXML checks for both null and
			// empty.
			if(list==null) list = new ArrayList<>();
			list.add(model);
		}
		
		@Override
		public String toXML(){
			StringBuilder sb = new StringBuilder();
			// Attributes appear only when non-null, in a fixed order. With no children the element
			// self-closes, so memoid "7" alone gives memorandums memoid="7" followed by "/>";
			// otherwise each child's XML is nested before the closing tag.
			sb.append(String.format("<%s", ELEMENT_NAME));
			if(memoid != null){
				GenerateSimpleXmlAttribute(sb, ATTRIBUTE_MEMOID, memoid);
			}
			if(pulltype != null){
				GenerateSimpleXmlAttribute(sb, ATTRIBUTE_PULLTYPE, pulltype);
			}
			if(keyword != null){
				GenerateSimpleXmlAttribute(sb, ATTRIBUTE_KEYWORD, keyword);
			}
			if(isgetmemoinfo != null){
				GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ISGETMEMOINFO, isgetmemoinfo);
			}
			if(list!=null && list.size()>0){
				sb.append(">");
				for(MemorandumModel model : list){
					sb.append(model.toXML());
				}
				sb.append(String.format("</%s>", ELEMENT_NAME));	
			}else{
				sb.append("/>");
			}
			return sb.toString();
		}
	}

}
