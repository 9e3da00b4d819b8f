/*
 * Holds one help request and serializes it into an askhelpinfo XML element. toXML walks the fields
 * in a fixed order and writes an attribute only when a field passes its own test, mostly above
 * zero for numbers and non-null for strings. It then either closes the tag at once or nests the
 * helper users' XML and a tags block of TagInfo XML. Private fields are reached through getters
 * and setters, while the later public fields are set directly by callers. The project and category
 * fields are kept on the object, but toXML does not write them.
 */
package com.cms.xmpp.packet.model;

import android.text.TextUtils;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

	public class SeekHelpInfo extends BaseModel {
		public static final String ELEMENT_NAME = "askhelpinfo";

		public static final String ATTRIBUTE_REPORTOR = "level";
		public static final String ATTRIBUTE_ASK_HELP_ID = "askhelpid";
		public static final String ATTRIBUTE_TITLE = "title";
		public static final String ATTRIBUTE_CONTENT = "contents";
		public static final String ATTRIBUTE_ATTACHMENT_IDS = "attachmentlist";
		public static final String ATTRIBUTE_CLIENT = "client";
		public static final String ATTRIBUTE_STATE = "state";
		public static final String ATTRIBUTE_IS_CLOSE = "isclose";
		public static final String ATTRIBUTE_ISDEL = "isdel";
		public static final String ATTRIBUTE_CREATEDATE = "createdate";
		public static final String ATTRIBUTE_REPLY_DATE = "replydate";
		public static final String ATTRIBUTE_FINISH_DATE = "finshdate";
		public static final String ATTRIBUTE_UPDATETIME = "updatetime";
		public static final String ATTRIBUTE_BO_FOR = "bofu";
		public static final String ATTRIBUTE_COPYFOR = "copyfor";
		
		public static final String ATTRIBUTE_ALERT_TEXT = "alerttext";
		public static final String ATTRIBUTE_STATE_TEXT = "statetext";
		public static final String ATTRIBUTE_FLAG = "flag";
		public static final String ATTRIBUTE_formatidstr = "formatidstr";
		
		public static final String ATTRIBUTE_fromId = "fromid";
		public static final String ATTRIBUTE_frommodule = "frommodule";
		public static final String ATTRIBUTE_copy = "copy";
		public static final String ATTRIBUTE_badge = "badge";
		public static final String ATTRIBUTE_issendsmsremind = "issendsmsremind";
		public static final String ATTRIBUTE_smsreminduserids = "smsreminduserids";
		public static final String ATTRIBUTE_workprojectcategoryid = "workprojectcategoryid";
		public static final String ATTRIBUTE_workprojectid = "workprojectids";
		
		/**
		 * toXML writes this id whenever it is zero or more, so a freshly built object already
		 * carries askhelpid with value 0.
		 */
		private int askHelpId;
		private String title;
		private String contents;
		private String attachmentids;
		/**
		 * Defaults to 3, so the client attribute appears unless a caller sets it to zero or below.
		 */
		private int client = 3;
		private int state;
		private int isClose;
		private int isdel;
		private String createdate;
		private String replydate;
		private String finishdate;
		private String updatetime;
		private String bofu;
		private String copyfor;
		/**
		 * Written under the attribute name held by ATTRIBUTE_REPORTOR, which is the literal
		 * "level".
		 */
		private String level;
		private String alerttext;
		private String statetext;
		private int alertflag;
		private String formatidstr;
		public long fromId;
		public int frommodule;
		public int copy;
		public int badge;
		public int issendsmsremind;
		public String smsreminduserids;
		public int workprojectcategoryid;
		public String workprojectid;
		public int userid;
		
		/**
		 * None of these five fields, nor projectInfos, is read by toXML; they travel with the
		 * object only.
		 */
		public int projectcount;
		public String projecttitle;
		public int rank;
		public String categoryname;
		public int ishavetag;
		
		/**
		 * Each entry's own toXML output becomes a direct child of askhelpinfo, ahead of any tags
		 * block.
		 */
		private List<SeekHelpUserInfo> helpUsers=new ArrayList<SeekHelpUserInfo>();
		public List<TagInfo> tagInfos=new ArrayList<TagInfo>();//标签列表
		/**
		 * Returned and replaced by reference, so changes a caller makes to the list are seen here.
		 */
		public ArrayList<TaskProjectInfo> projectInfos = new ArrayList<TaskProjectInfo>();

		public ArrayList<TaskProjectInfo> getProjectInfos() {
			return projectInfos;
		}

		public void setProjectInfos(ArrayList<TaskProjectInfo> projectInfos) {
			this.projectInfos = projectInfos;
		}

		@Override
		public String toXML() {
			StringBuilder sbXml = new StringBuilder();
			sbXml.append(String.format("<%s", ELEMENT_NAME));
			// The test is >= 0, so zero is written and only a negative id is left out.
			if (askHelpId >= 0)
				GenerateSimpleXmlAttribute(sbXml, ATTRIBUTE_ASK_HELP_ID, askHelpId);
			if (title != null)
				GenerateSimpleXmlAttribute(sbXml, ATTRIBUTE_TITLE,title);
			if(contents != null)
				GenerateSimpleXmlAttribute(sbXml, ATTRIBUTE_CONTENT, contents);
			if(attachmentids != null)
				GenerateSimpleXmlAttribute(sbXml, ATTRIBUTE_ATTACHMENT_IDS, attachmentids);
			// With the default of 3, this emits client 3 on every request built without setClient.
			if(client>0){
				GenerateSimpleXmlAttribute(sbXml, ATTRIBUTE_CLIENT, client);
			}
			if(state > 0){
				GenerateSimpleXmlAttribute(sbXml, ATTRIBUTE_STATE, state);
			}
			if(isClose > 0){
				GenerateSimpleXmlAttribute(sbXml, ATTRIBUTE_IS_CLOSE, isClose);
			}
			if(isdel > 0){
				GenerateSimpleXmlAttribute(sbXml, ATTRIBUTE_ISDEL, isdel);
			}
			if(createdate != null){
				GenerateSimpleXmlAttribute(sbXml, ATTRIBUTE_CREATEDATE, createdate);
			}
			if(replydate != null){
				GenerateSimpleXmlAttribute(sbXml, ATTRIBUTE_REPLY_DATE, replydate);
			}
			if(finishdate != null){
				GenerateSimpleXmlAttribute(sbXml, ATTRIBUTE_FINISH_DATE, finishdate);
			}
			if(updatetime != null){
				GenerateSimpleXmlAttribute(sbXml, ATTRIBUTE_UPDATETIME, updatetime);
			}
			if (bofu != null) {
				GenerateSimpleXmlAttribute(sbXml,ATTRIBUTE_BO_FOR, bofu);
			}
			if (copyfor != null) {
				GenerateSimpleXmlAttribute(sbXml, ATTRIBUTE_COPYFOR, copyfor);
			}
			if(level != null){
				GenerateSimpleXmlAttribute(sbXml, ATTRIBUTE_REPORTOR, level);
			}
			if (alerttext != null) {
				GenerateSimpleXmlAttribute(sbXml, ATTRIBUTE_ALERT_TEXT,alerttext);
			}
			if (statetext != null) {
				GenerateSimpleXmlAttribute(sbXml,ATTRIBUTE_STATE_TEXT, statetext);
			}
			if (alertflag > 0) {
				GenerateSimpleXmlAttribute(sbXml, ATTRIBUTE_FLAG, alertflag);
			}
			if(formatidstr != null){
				GenerateSimpleXmlAttribute(sbXml, ATTRIBUTE_formatidstr, formatidstr);
			}
			
			// fromId is a long, so ids past the int range still pass through this check and are
			// written.
			if(fromId > 0){
				GenerateSimpleXmlAttribute(sbXml, ATTRIBUTE_fromId, fromId);
			}
			if(frommodule > 0){
				GenerateSimpleXmlAttribute(sbXml, ATTRIBUTE_frommodule, frommodule);
			}
			
			if(copy > 0){
				GenerateSimpleXmlAttribute(sbXml, ATTRIBUTE_copy, copy);
			}
			
			if(badge > 0){
				GenerateSimpleXmlAttribute(sbXml, ATTRIBUTE_badge, badge);
			}
			
			if(issendsmsremind > 0){
				GenerateSimpleXmlAttribute(sbXml, ATTRIBUTE_issendsmsremind, issendsmsremind);
			}
			if(smsreminduserids != null){
				GenerateSimpleXmlAttribute(sbXml, ATTRIBUTE_smsreminduserids, smsreminduserids);
			}
			// Tested with != 0 rather than > 0, so a negative category id is written too.
			if (workprojectcategoryid != 0) {
				GenerateSimpleXmlAttribute(sbXml, ATTRIBUTE_workprojectcategoryid, workprojectcategoryid);
			}
			// TextUtils.isEmpty treats both null and "" as absent, unlike the plain null checks
			// above, so an empty project id string is skipped.
			if (!TextUtils.isEmpty(workprojectid)) {
				GenerateSimpleXmlAttribute(sbXml, ATTRIBUTE_workprojectid, workprojectid);
			}
			if(userid > 0){
				// Uses a literal attribute name because no constant for userid is declared in this
				// class.
				GenerateSimpleXmlAttribute(sbXml, "userid", userid);
			}
			
			// A child block is opened when at least one helper user or one tag exists; with both
			// lists empty the element closes as "/>".
			if(helpUsers.size()>0 || tagInfos.size()>0){     //带有标签或@用户
				sbXml.append(">");
				for(SeekHelpUserInfo xml : helpUsers){
					sbXml.append(xml.toXML());
				}
				// Tags get their own tags wrapper, so two tags give a tags element holding two
				// TagInfo outputs, placed after all helper users.
				if (tagInfos.size()>0) {
					sbXml.append("<tags>");
					for(TagInfo tagInfo : tagInfos){
						sbXml.append(tagInfo.toXML());
					}
					sbXml.append("</tags>");
				}
				
				sbXml.append(String.format("</%s>", ELEMENT_NAME));
			}else{
				sbXml.append("/>");
			}
			return sbXml.toString();
		}

		public int getAskHelpId() {
			return askHelpId;
		}

		public void setAskHelpId(int askHelpId) {
			this.askHelpId = askHelpId;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getContents() {
			return contents;
		}

		public void setContents(String contents) {
			this.contents = contents;
		}

		public String getAttachmentids() {
			return attachmentids;
		}

		public void setAttachmentids(String attachmentids) {
			this.attachmentids = attachmentids;
		}

		public int getClient() {
			return client;
		}

		public void setClient(int client) {
			this.client = client;
		}

		public int getState() {
			return state;
		}

		public void setState(int state) {
			this.state = state;
		}

		public int getIsClose() {
			return isClose;
		}

		public void setIsClose(int isClose) {
			this.isClose = isClose;
		}

		public int getIsdel() {
			return isdel;
		}

		public void setIsdel(int isdel) {
			this.isdel = isdel;
		}

		public String getCreatedate() {
			return createdate;
		}

		public void setCreatedate(String createdate) {
			this.createdate = createdate;
		}

		public String getReplydate() {
			return replydate;
		}

		public void setReplydate(String replydate) {
			this.replydate = replydate;
		}

		public String getFinishdate() {
			return finishdate;
		}

		public void setFinishdate(String finishdate) {
			this.finishdate = finishdate;
		}

		public String getUpdatetime() {
			return updatetime;
		}

		public void setUpdatetime(String updatetime) {
			this.updatetime = updatetime;
		}

		public List<SeekHelpUserInfo> getHelpUsers() {
			return helpUsers;
		}

		/**
		 * Replaces the list by reference; passing null would make toXML fail when it reads size().
		 */
		public void setHelpUsers(List<SeekHelpUserInfo> helpUsers) {
			this.helpUsers = helpUsers;
		}

		/**
		 * Appends to the current list, which is the list last passed to setHelpUsers if that was
		 * called.
		 */
		public void addHelpUser(SeekHelpUserInfo e) {
			helpUsers.add(e);
		}

		public String getBofu() {
			return bofu;
		}

		public void setBofu(String bofu) {
			this.bofu = bofu;
		}

		public String getCopyfor() {
			return copyfor;
		}

		public void setCopyfor(String copyfor) {
			this.copyfor = copyfor;
		}

		public String getLevel() {
			return level;
		}

		public void setLevel(String level) {
			this.level = level;
		}

		public String getAlerttext() {
			return alerttext;
		}

		public void setAlerttext(String alerttext) {
			this.alerttext = alerttext;
		}

		public String getStatetext() {
			return statetext;
		}

		public void setStatetext(String statetext) {
			this.statetext = statetext;
		}

		public int getAlertflag() {
			return alertflag;
		}

		public void setAlertflag(int alertflag) {
			this.alertflag = alertflag;
		}

		public String getFormatidstr() {
			return formatidstr;
		}

		public void setFormatidstr(String formatidstr) {
			this.formatidstr = formatidstr;
		}

	}
