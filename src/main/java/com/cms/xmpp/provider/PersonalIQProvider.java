/*
 * Supplies the hooks BaseIQProvider needs to build a PersonalPacket and fill a PersonalInfo model.
 * Tag names are matched without regard to case and copied onto the model's setters, with userid
 * and sex converted to int. Packet-level attributes and model children are ignored.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.PersonalPacket;
import com.cms.xmpp.packet.model.PersonalInfo;

public class PersonalIQProvider extends BaseIQProvider<PersonalPacket, PersonalInfo> {

	@Override
	protected PersonalPacket getNewPacket() {
		return new PersonalPacket();
	}

	/**
	 * No packet-level attribute is stored; only the model tags below carry data.
	 */
	@Override
	protected void parsePacketAttribute(PersonalPacket packet, String name,
			String value) {}

	@Override
	protected PersonalInfo getNewModel() {
		return new PersonalInfo();
	}

	@Override
	protected void parsePacketModelAttribute(PersonalInfo modle, String preTag, String tag, String prex, String key, String value) throws Exception {
		if (tag.equalsIgnoreCase("desc")) {
			modle.setDescription(value);
		} else if (tag.equalsIgnoreCase("mobile")) {
			modle.setMobile(value);
		} else if (tag.equalsIgnoreCase("password")) {
			modle.setPassword(value);
		} else if (tag.equalsIgnoreCase("tel")) {
			modle.setTelephone(value);
		} else if (tag.equalsIgnoreCase("avatar")) {
			modle.setAvatar(value);
		} else if (tag.equalsIgnoreCase("userid")) {
			// Integer.parseInt throws NumberFormatException on empty or non-numeric text such as
			// "abc", and the declared Exception lets it escape to the caller; the same holds for
			// sex.
			modle.setUserId(Integer.parseInt(value));
		} else if(tag.equalsIgnoreCase("oldpassword")) {//旧密码
			modle.setOldPassword(value);
		} else if (tag.equalsIgnoreCase("extnumber")) {//分机号
			modle.setExtnumber(value);
		} else if (tag.equalsIgnoreCase("email")) {
			modle.setEmail(value);
		} else if (tag.equalsIgnoreCase("username")) { //英文名
			modle.setUsername(value);
		} else if (tag.equalsIgnoreCase("realname")) { //真实名称
			modle.setRealname(value);
		} else if (tag.equalsIgnoreCase("sex")) {
			modle.setSex(Integer.parseInt(value));
		}
	}

	@Override
	protected void parsePacketModelChild(PersonalInfo modle, String tag, String value) throws Exception {
		
	}

}
