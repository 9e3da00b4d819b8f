/*
 * Builds a membernews element that carries paging and filter values as attributes and, when
 * present, MemberNewInfo items as children. The integer attributes minid, nums and industryid are
 * written when above zero, and the string ones when non-null. Items come from addNews or from a
 * whole list passed to setMemberNewInfo.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class MemberNewsInfo extends BaseModel {
	public static final String ELEMENT_NAME = "membernews";
	
	public static final String ATTRIBUTE_MINID = "minid";
	public static final String ATTRIBUTE_NUMS = "nums";
	public static final String ATTRIBUTE_SHENG = "sheng";
	public static final String ATTRIBUTE_SHI = "shi";
	/**
	 * Written from the industryId field under the attribute name industryid.
	 */
	public static final String ATTRIBUTE_INDUSTRYIDS = "industryid";
	public static final String ATTRIBUTE_KEYWORD = "keyword";
	
	public int minid;
	public int nums;
	public String sheng;
	public String shi;
	public int industryId;
	public String keyword;
	/**
	 * setMemberNewInfo stores the given list itself, so later addNews calls append to that same
	 * list. A null list makes toXML throw NullPointerException at size(), and addNews throws as
	 * well.
	 */
	private List<MemberNewInfo> memberNewInfo = new ArrayList<MemberNewInfo>();
	
	public void addNews(MemberNewInfo info) {
		memberNewInfo.add(info);
	}
	public int getMinid() {
		return minid;
	}
	public void setMinid(int minid) {
		this.minid = minid;
	}
	public int getNums() {
		return nums;
	}
	public void setNums(int nums) {
		this.nums = nums;
	}
	public String getSheng() {
		return sheng;
	}
	public void setSheng(String sheng) {
		this.sheng = sheng;
	}
	public String getShi() {
		return shi;
	}
	public void setShi(String shi) {
		this.shi = shi;
	}
	public int getIndustryId() {
		return industryId;
	}
	public void setIndustryId(int industryId) {
		this.industryId = industryId;
	}
	public String getKeyword() {
		return keyword;
	}
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
	public List<MemberNewInfo> getMemberNewInfo() {
		return memberNewInfo;
	}
	public void setMemberNewInfo(List<MemberNewInfo> memberNewInfo) {
		this.memberNewInfo = memberNewInfo;
	}
	
	/**
	 * With no items the element closes itself. With items, each one writes its own membernew tag
	 * inside in list order, so an item with no set fields still appears as a bare membernew tag.
	 */
	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
        sb.append(String.format("<%s", ELEMENT_NAME));
        if (minid > 0) {
        	GenerateSimpleXmlAttribute(sb, ATTRIBUTE_MINID, minid);
		}
        if (nums > 0) {
        	GenerateSimpleXmlAttribute(sb, ATTRIBUTE_NUMS, nums);
		}
        if (sheng != null) {
        	GenerateSimpleXmlAttribute(sb, ATTRIBUTE_SHENG, sheng);
		}
        if (shi != null) {
        	GenerateSimpleXmlAttribute(sb, ATTRIBUTE_SHI, shi);
       }
        if (industryId > 0) {
        	GenerateSimpleXmlAttribute(sb, ATTRIBUTE_INDUSTRYIDS, industryId);
        }
        if (keyword != null) {
        	GenerateSimpleXmlAttribute(sb, ATTRIBUTE_KEYWORD, keyword);
        }
        if (memberNewInfo.size() > 0) {
            sb.append(">");
            for (MemberNewInfo minfo : memberNewInfo) {
                sb.append(minfo.toXML());
            }
            sb.append(String.format("</%s>", ELEMENT_NAME));
        } else {
            sb.append("/>");
        }
		return sb.toString();
	}

	

}
