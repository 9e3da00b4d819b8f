/*
 * Renders company details as a run of sibling child elements with text content rather than
 * attributes. There is no enclosing element of its own, so a caller has to place the result inside
 * some parent. With every string null and usefor 0 the result is an empty string. The ATTRIBUTE_
 * constants serve here as element names.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;
import org.jivesoftware.smack.util.StringUtils;

public class CompanyInfo extends BaseModel {


	/**公司全称*/
	public static final String ATTRIBUTE_COMPANYNAME = "companyname";
	/**公司简称*/
	public static final String ATTRIBUTE_SMALLNAME = "smallname";
	/**公司横幅*/
	public static final String ATTRIBUTE_BANNERIMG = "bannerimg";
	/**公司标语*/
	public static final String ATTRIBUTE_SLOGANIMAGE = "sloganimage";
	/**更新时间*/
	public static final String ATTRIBUTE_UPDATETIME = "updatetime";
	public static final String ATTRIBUTE_USEFOR = "usefor";

	/**
	 * website and expiredtext are carried on the object, but toXML writes neither of them.
	 */
	public String website;
	public String expiredtext;
	
	@Override
	public String toXML() {

		// Values go between the tags XML-escaped. Only null strings are skipped, so an empty
		// string still gives an empty element. Example: companyname "A" and usefor 2 give
		// "<companyname>A</companyname><usefor>2</usefor>".
		StringBuilder sb        = new StringBuilder();
		// Each string field goes through the same three steps: open tag, escaped value, close tag.
		// The checks run in a fixed order, so the output order is companyname, smallname,
		// bannerimg, sloganimage, updatetime, usefor whichever fields are set.
		if(companyname != null)
		{
			sb.append(String.format("<%s>", ATTRIBUTE_COMPANYNAME));
			sb.append(StringUtils.escapeForXML(companyname));
			sb.append(String.format("</%s>", ATTRIBUTE_COMPANYNAME));
		}
		if(smallname != null)
		{
			sb.append(String.format("<%s>", ATTRIBUTE_SMALLNAME));
			sb.append(StringUtils.escapeForXML(smallname));
			sb.append(String.format("</%s>", ATTRIBUTE_SMALLNAME));
		}
		if(bannerimg != null)
		{
			sb.append(String.format("<%s>", ATTRIBUTE_BANNERIMG));
			sb.append(StringUtils.escapeForXML(bannerimg));
			sb.append(String.format("</%s>", ATTRIBUTE_BANNERIMG));
		}
		if(sloganimage != null)
		{
			sb.append(String.format("<%s>", ATTRIBUTE_SLOGANIMAGE));
			sb.append(StringUtils.escapeForXML(sloganimage));
			sb.append(String.format("</%s>", ATTRIBUTE_SLOGANIMAGE));
		}
		if(updatetime != null)
		{
			sb.append(String.format("<%s>", ATTRIBUTE_UPDATETIME));
			sb.append(StringUtils.escapeForXML(updatetime));
			sb.append(String.format("</%s>", ATTRIBUTE_UPDATETIME));
		}
		// Unlike the positive-only int checks in the group models, usefor is written for any
		// non-zero value, negatives included. Being an int, it is appended without escaping.
		if(usefor != 0)
		{
			sb.append(String.format("<%s>", ATTRIBUTE_USEFOR));
			sb.append(usefor);
			sb.append(String.format("</%s>", ATTRIBUTE_USEFOR));
		}
		return sb.toString();
	}

	/**
	 * These fields are public as well as having accessors, so callers can set them directly before
	 * toXML.
	 */
	public String companyname;
	public String smallname;
	public String bannerimg;
	public String sloganimage;
	public String updatetime;
	public int usefor;

	public String getCompanyname() {
		return companyname;
	}
	public void setCompanyname(String companyname) {
		this.companyname = companyname;
	}
	public String getSmallname() {
		return smallname;
	}
	public void setSmallname(String smallname) {
		this.smallname = smallname;
	}
	public String getBannerimg() {
		return bannerimg;
	}
	public void setBannerimg(String bannerimg) {
		this.bannerimg = bannerimg;
	}
	public String getSloganimage() {
		return sloganimage;
	}
	public void setSloganimage(String sloganimage) {
		this.sloganimage = sloganimage;
	}
	public String getUpdatetime() {
		return updatetime;
	}
	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}
	public String getExpiredtext() {
		return expiredtext;
	}
	public void setExpiredtext(String expiredtext) {
		this.expiredtext = expiredtext;
	}

	public int getUsefor() {
		return usefor;
	}

	public void setUsefor(int usefor) {
		this.usefor = usefor;
	}
}
