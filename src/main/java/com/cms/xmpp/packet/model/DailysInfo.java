/*
 * Groups one user's daily entries with that user's profile and reward counts, and serialises them
 * as a userdailys element. toXML writes the user attributes, then nests each DailyInfo's XML in
 * list order. The element self-closes when the list is empty. Ints are written only above zero and
 * strings only when non-null.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DailysInfo extends BaseModel implements Serializable{
	
	public static final String ELEMENT_NAME = "userdailys";
	
	public static final String ATTRIBUTE_userid = "userid";
	
	public static final String ATTRIBUTE_username = "username";
	
	public static final String ATTRIBUTE_userdepart = "userdepart";
	
	public static final String ATTRIBUTE_avatar = "avatar";
	
	public static final String ATTRIBUTE_sex = "sex";
	
	public static final String ATTRIBUTE_gratuitymoney = "gratuitymoney";
	
	public static final String ATTRIBUTE_gratuitynumber = "gratuitynumber";//送花次数
	
	public static final String ATTRIBUTE_agreement = "agreement";//是否许可查看
	
	private List<DailyInfo> dailies = new ArrayList<DailyInfo>();
	
	private int userid;
	
	private String username;
	
	private String avatar;
	
	private int sex;
	
	private String userdepart;
	
	public int gratuitymoney;
	
	public int gratuitynumber;//送花次数
	
	public int agreement;//是否许可查看
	
	/**
	 * loadingState, loadingText and itemType are not read by toXML. They stay on the object but
	 * never appear in the XML.
	 */
	public int loadingState;
	
	public String loadingText;//加载显示文字
	
	public int itemType;

	private static final long serialVersionUID = 1L;

	public List<DailyInfo> getDailies() {
		return dailies;
	}
	
	public void addDaily(DailyInfo daily) {
		this.dailies.add(daily);
	}
	
	public int getUserid() {
		return userid;
	}
	
	public void setUserid(int userid) {
		this.userid = userid;
	}
	
	public String getUsername() {
		return username;
	}
	
	public void setUsername(String username) {
		this.username = username;
	}
	
	public String getAvatar() {
		return avatar;
	}
	
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	
	public int getSex() {
		return sex;
	}
	
	public void setSex(int sex) {
		this.sex = sex;
	}
	
	
	
	public String getUserdepart() {
		return userdepart;
	}

	public void setUserdepart(String userdepart) {
		this.userdepart = userdepart;
	}

	/**
	 * Replaces the list by reference; addDaily appends to whichever list is current.
	 */
	public void setDailies(List<DailyInfo> dailies) {
		this.dailies = dailies;
	}
	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));
		
		if(userid>0){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_userid,
					userid);
		}
		
		if(username!=null){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_username,
					username);
		}
		
		if(avatar!=null){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_avatar,
					avatar);
		}
		if(userdepart!=null){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_userdepart,
					userdepart);
		}
		if(sex>0){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_sex,
					sex);
		}
		// gratuitymoney, gratuitynumber and agreement are public and set directly. A value of 0 is
		// sent by leaving the attribute out, so a missing attribute stands for 0 or less.
		if(gratuitymoney>0){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_gratuitymoney,
					gratuitymoney);
		}
		if(gratuitynumber>0){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_gratuitynumber,
					gratuitynumber);
		}
		if(agreement>0){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_agreement,
					agreement);
		}

		// With no dailies, the output is a single self-closing tag that carries only the user
		// attributes.
		if(dailies.size()>0){
			sb.append(">");
			for (DailyInfo entry: dailies)
			{
			sb.append(entry.toXML());
			}
			sb.append(String.format("</%s>", ELEMENT_NAME));
		}else{
			sb.append("/>");
		}
		return sb.toString();
	}

}
