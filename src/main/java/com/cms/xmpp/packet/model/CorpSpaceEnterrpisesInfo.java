/*
 * Builds the "spaceenterrpises" element. It carries query-style attributes (department and user
 * counters and minimum ids, province and city codes, industry, keyword, level, the ischeckleapfrog
 * flag) and holds a list of CorpSpaceEnterrpiseInfo children. toXML writes the attributes first.
 * It then writes either the serialized children between opening and closing tags, or a
 * self-closing tag when the list is empty. getSpaces and setSpaces expose the same list that toXML
 * reads.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CorpSpaceEnterrpisesInfo extends BaseModel implements Serializable {
	
	public static final String ELEMENT_NAME = "spaceenterrpises";
	public static final String ELEMENT_departnums = "departnums";
	public static final String ELEMENT_usernums ="usernums" ;
	public static final String ELEMENT_userminid = "userminid";
	public static final String ELEMENT_departminid = "departminid";
	public static final String ELEMENT_departid = "departid";
	public static final String ELEMENT_sheng = "sheng";
	public static final String ELEMENT_shi = "shi";
	public static final String ELEMENT_industryid = "industryid";
	public static final String ELEMENT_keyword = "keyword";
	public static final String ELEMENT_level = "level";
	public static final String ELEMENT_ischeckleapfrog = "ischeckleapfrog";
	
	public int departid;
	
	public int departminid;
	public int departnums;
	public int usernums;
	public int userminid;
	public int sheng;
	public int shi;
	public int industryid;
	public String keyword;
	public int level;
	public String departids;
	public int ischeckleapfrog;

	public List<CorpSpaceEnterrpiseInfo> spaces = new ArrayList<CorpSpaceEnterrpiseInfo>();
	/**
	 * The getter returns the live list, so items added through it appear in later toXML output. If
	 * setSpaces replaces the list with null, toXML throws a NullPointerException at spaces.size().
	 */
	public List<CorpSpaceEnterrpiseInfo> getSpaces() {
		return spaces;
	}
	public void setSpaces(List<CorpSpaceEnterrpiseInfo> spaces) {
		this.spaces = spaces;
	}
	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));
		// Most integer fields use > 0, so 0 counts as not set and is left out.
		if(departid > 0){
			GenerateSimpleXmlAttribute(sb, ELEMENT_departid,departid);
		}
		if(departminid > 0){
			GenerateSimpleXmlAttribute(sb, ELEMENT_departminid,departminid);
		}
		if(departnums > 0){
			GenerateSimpleXmlAttribute(sb, ELEMENT_departnums, departnums);
		}
		// userminid alone uses >= 0, so an object at its defaults still sends userminid 0; only a
		// negative value drops it.
		if(userminid >= 0){
			GenerateSimpleXmlAttribute(sb, ELEMENT_userminid, userminid);
		}
		if(usernums > 0){
			GenerateSimpleXmlAttribute(sb, ELEMENT_usernums, usernums);
		}
		if(sheng > 0){
			GenerateSimpleXmlAttribute(sb, ELEMENT_sheng, sheng);
		}
		if(shi > 0){
			GenerateSimpleXmlAttribute(sb, ELEMENT_shi, shi);
		}
		if(industryid > 0){
			GenerateSimpleXmlAttribute(sb, ELEMENT_industryid, industryid);
		}
		// keyword is written whenever it is non-null, including an empty string.
		if(keyword != null){
			GenerateSimpleXmlAttribute(sb, ELEMENT_keyword, keyword);
		}
		if(level > 0){
			GenerateSimpleXmlAttribute(sb, ELEMENT_level, level);
		}
		if(ischeckleapfrog > 0){
			GenerateSimpleXmlAttribute(sb, ELEMENT_ischeckleapfrog, ischeckleapfrog);
		}
		// Children are appended in list order, each with its own self-closing element. For
		// example, two spaces give the opening tag, two "spaceenterrpise" elements, then the
		// closing tag.
		if(spaces.size() > 0){
			sb.append(">");
			for(CorpSpaceEnterrpiseInfo space : spaces){
				sb.append(space.toXML());
			}
			sb.append(String.format("</%s>", ELEMENT_NAME));
		}else{
			sb.append("/>");
		}
		return sb.toString();
	}

}
