/*
 * Turns an IQ payload into a SeekHelpPacket by walking one XmlPullParser cursor through four
 * levels of nesting: query, then askhelpinfos groups, then askhelpinfo entries, then each entry's
 * children such as alert text, state text, tags, projects and user records. parseIQ reads each
 * group's attributes into a SeekHelpsInfo and hands the shared parser to parseSeekHelpInfo. That
 * method calls parseSeekUsersInfo for each entry, which in turn calls parseTags and tagProjects.
 * Every helper advances the same cursor and returns once it reaches its own closing tag, so the
 * caller's loop resumes just after the nested block. Numeric attributes go through
 * Integer.parseInt, so a non-numeric value throws NumberFormatException out of parseIQ.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.SeekHelpPacket;
import com.cms.xmpp.packet.model.SeekHelpInfo;
import com.cms.xmpp.packet.model.SeekHelpUserInfo;
import com.cms.xmpp.packet.model.SeekHelpsInfo;
import com.cms.xmpp.packet.model.TagInfo;
import com.cms.xmpp.packet.model.TaskProjectInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Holds no fields; all parse state lives in locals and the parser, so the same instance can be
 * reused for each incoming packet.
 */
public class SeekHelpIQProvider implements IQProvider {

	/**
	 * Loops until the closing query tag or the end of the document, adding one SeekHelpsInfo for
	 * each askhelpinfos start tag and skipping every other event. If no group appears, the packet
	 * is returned with no items.
	 */
	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		SeekHelpPacket iq = new SeekHelpPacket();
		SeekHelpsInfo item;
		while (true) {
			int eventType = parser.next();
			String name = parser.getName();
			// A fresh SeekHelpsInfo is made on every event, but it is kept only when this event
			// opens an askhelpinfos group; otherwise it is dropped at the next iteration.
			item = new SeekHelpsInfo();
			// The event type is tested first so that equalsIgnoreCase is never called on the null
			// name getName gives for text and end-of-document events.
			if (eventType==XmlPullParser.START_TAG && name.equalsIgnoreCase("askhelpinfos")) {
				int length = parser.getAttributeCount();
				// Attribute names are compared case-insensitively, so MaxTime matches maxtime, and
				// unknown attributes are ignored. Example: page="2" size="20" sets page 2 and size
				// 20 via Integer.parseInt.
				for (int i = 0; i < length; i++) {
					String key = parser.getAttributeName(i);
					String value = parser.getAttributeValue(i);
					if (key.equalsIgnoreCase("maxtime")) {
						item.setMaxTime(value);
					}
					if (key.equalsIgnoreCase("mintime")) {
						item.setMinTime(value);
					}
					if (key.equalsIgnoreCase("userid")) {
						item.setUserid(Integer.parseInt(value));
					}
					if (key.equalsIgnoreCase("isread")) {
						item.setIsRead(Integer.parseInt(value));
					}
					if (key.equalsIgnoreCase("size")) {
						item.setSize(Integer.parseInt(value));
					}
					if (key.equalsIgnoreCase("page")) {
						item.setPage(Integer.parseInt(value));
					}
					if (key.equalsIgnoreCase("client")) {
						item.setClient(value);
					}
					
					if (key.equalsIgnoreCase("issearch")) {
						item.setIssearch(value);
					}
					if (key.equalsIgnoreCase("isdetail")) {
						item.setIsdetail(Integer.parseInt(value));
					}
					
					if (key.equalsIgnoreCase("id")) {
						item.setId(Integer.parseInt(value));
					}
					if (key.equalsIgnoreCase("tagid")) {
						item.setTagid(Integer.parseInt(value));
					}
					if (key.equalsIgnoreCase("isbofu")) {
						item.setIsbofu(Integer.parseInt(value));
					}
					if (key.equalsIgnoreCase("iscopyfor")) {
						item.setIscopyfor(Integer.parseInt(value));
					}
					if (key.equalsIgnoreCase("islevel")) {
						item.setIslevel(Integer.parseInt(value));
					}
				}
				// Attributes must be read before this call, because parseSeekHelpInfo moves the
				// parser past the start tag; it returns positioned on the matching closing
				// askhelpinfos tag.
				this.parseSeekHelpInfo(item, parser);
				iq.addItem(item);
			}

			// After a nested group is parsed, eventType still holds that group's start tag, so
			// these exits only fire on a later iteration.
			if (eventType==XmlPullParser.END_TAG && name.equalsIgnoreCase("query")) {
				break;
			}
			// Only this outermost loop stops on end of document; the helper loops stop solely on
			// their own closing tags.
			if (eventType==XmlPullParser.END_DOCUMENT) {
				break;
			}
		}
		return iq;
	}

	/**
	 * Collects every askhelpinfo entry inside one group into item, stopping at the closing
	 * askhelpinfos tag. Each entry's attributes are copied before parseSeekUsersInfo consumes its
	 * children.
	 */
	private void parseSeekHelpInfo(SeekHelpsInfo item, XmlPullParser parser)
			throws Exception {
		while (true) {
			int eventType = parser.next();
			String name = parser.getName();
			if (eventType==XmlPullParser.START_TAG && name.equalsIgnoreCase("askhelpinfo")) {
				int length = parser.getAttributeCount();
				SeekHelpInfo seekHelpInfo = new SeekHelpInfo();
				for (int i = 0; i < length; i++) {
					String key = parser.getAttributeName(i);
					String value = parser.getAttributeValue(i);
					// Attributes are split across several if and else-if chains; because each key
					// matches at most one branch, the result is the same as testing every key on
					// its own. Numeric values such as rank or badge go through Integer.parseInt,
					// while projectid and level stay strings.
					if (key.equalsIgnoreCase("askhelpid")) {
						seekHelpInfo.setAskHelpId(Integer.parseInt(value));
					}else if (key.equalsIgnoreCase("categoryid")) {
						seekHelpInfo.workprojectcategoryid=Integer.parseInt(value);
					}else if (key.equalsIgnoreCase("projectid")) {
						seekHelpInfo.workprojectid=value;
					}else if (key.equalsIgnoreCase("rank")) {
						seekHelpInfo.rank=Integer.parseInt(value);
					}else if (key.equalsIgnoreCase("projecttitle")) {
						seekHelpInfo.projecttitle=value;
					}else if (key.equalsIgnoreCase("projectcount")) {
						seekHelpInfo.projectcount=Integer.parseInt(value);
					}else if (key.equalsIgnoreCase("categoryname")) {
						seekHelpInfo.categoryname=value;
					}
					if (key.equalsIgnoreCase("title")) {
						seekHelpInfo.setTitle(value);
					}
					if (key.equalsIgnoreCase("contents")) {
						seekHelpInfo.setContents(value);
					}
					if (key.equalsIgnoreCase("attachmentlist")) {
						seekHelpInfo.setAttachmentids(value);
					}
					if (key.equalsIgnoreCase("client")) {
						seekHelpInfo.setClient(Integer.parseInt(value));
					}
					if (key.equalsIgnoreCase("state")) {
						seekHelpInfo.setState(Integer.parseInt(value));
					}
					if (key.equalsIgnoreCase("isclose")) {
						seekHelpInfo.setIsClose(Integer.parseInt(value));
					}
					if (key.equalsIgnoreCase("isdel")) {
						seekHelpInfo.setIsdel(Integer.parseInt(value));
					}
					if (key.equalsIgnoreCase("createdate")) {
						seekHelpInfo.setCreatedate(value);
					}
					if (key.equalsIgnoreCase("replydate")) {
						seekHelpInfo.setReplydate(value);
					}
					if (key.equalsIgnoreCase("finshdate")) {
						seekHelpInfo.setFinishdate(value);
					}
					if (key.equalsIgnoreCase("updatetime")) {
						seekHelpInfo.setUpdatetime(value);
					}
					if (key.equalsIgnoreCase("bofu")) {
						seekHelpInfo.setBofu(value);
					}
					if (key.equalsIgnoreCase("copyfor")) {
						seekHelpInfo.setCopyfor(value);
					}
					if (key.equalsIgnoreCase("level")) {
						seekHelpInfo.setLevel(value);
					}else if (key.equalsIgnoreCase("flag")) {
						seekHelpInfo.setAlertflag(Integer.parseInt(value));
					}else if(key.equalsIgnoreCase("formatidstr")){
						seekHelpInfo.setFormatidstr(value);
					}
					else if(key.equalsIgnoreCase("ishavetag")){
						seekHelpInfo.ishavetag=Integer.parseInt(value);
					}
					else if(key.equalsIgnoreCase("badge")){
						seekHelpInfo.badge=Integer.parseInt(value);
					}
				}
				// Child elements are read before the entry is added; the call returns on the
				// entry's closing askhelpinfo tag, so this loop continues with the next sibling.
				this.parseSeekUsersInfo(seekHelpInfo, parser);
				item.addSeekHelp(seekHelpInfo);
			}
			if(eventType==XmlPullParser.END_TAG&&name.equalsIgnoreCase("askhelpinfos")){
				break;
			}
		}
	}

	/**
	 * Reads the children of one askhelpinfo entry until its closing tag. Alerttext and statetext
	 * become strings via nextText, tags and askhelpprojects are delegated to other methods, and
	 * each askhelpuser or askhelpdepartheaduser becomes a SeekHelpUserInfo appended to the entry.
	 * Elements with other names are passed over.
	 */
	private void parseSeekUsersInfo(SeekHelpInfo seekHelpInfo,XmlPullParser parser) throws Exception{
		while (true) {
			int eventType = parser.next();
			String name = parser.getName();
			if(eventType==XmlPullParser.START_TAG&&name.equalsIgnoreCase("alerttext")){
				// nextText returns the element's text and leaves the parser on its end tag, so the
				// next iteration starts after it.
				seekHelpInfo.setAlerttext(parser.nextText());
			}
			else if(eventType==XmlPullParser.START_TAG&&name.equalsIgnoreCase("statetext")){
				seekHelpInfo.setStatetext(parser.nextText());
			}
			else if(eventType==XmlPullParser.START_TAG&&name.equalsIgnoreCase("tags")){
				// A new list replaces any earlier tagInfos, so only the last tags block in an
				// entry is kept.
				List<TagInfo> list=new ArrayList<TagInfo>();
				this.parseTags(list, parser);
				seekHelpInfo.tagInfos=list;
			}
			else if(eventType==XmlPullParser.START_TAG&&name.equalsIgnoreCase("askhelpprojects")){
				// Projects are appended to the entry's existing projectInfos list rather than
				// replacing it.
				this.tagProjects(parser,seekHelpInfo);
			}
			else if (eventType==XmlPullParser.START_TAG&&name.equalsIgnoreCase("askhelpuser")){
				// The attribute mapping here is the same as for askhelpdepartheaduser below; the
				// two differ only in the fixed role set afterwards.
				int length=parser.getAttributeCount();
				SeekHelpUserInfo user=new SeekHelpUserInfo();
				for(int i=0;i<length;i++){
					String key=parser.getAttributeName(i);
					String value=parser.getAttributeValue(i);
					if(key.equalsIgnoreCase("askhelpid")){
						user.setAskHelpId(Integer.parseInt(value));
					}
					if(key.equalsIgnoreCase("userid")){
						user.setUserid(Integer.parseInt(value));
					}
					if(key.equalsIgnoreCase("userrole")){
						user.setUserrole(Integer.parseInt(value));
					}
					if(key.equalsIgnoreCase("ismustreply")){
						user.setIsmustreply(Integer.parseInt(value));
					}
					if(key.equalsIgnoreCase("isread")){
						user.setIsread(Integer.parseInt(value));
					}
					if(key.equalsIgnoreCase("updatetime")){
						user.setUpdatetime(value);
					}
					if(key.equalsIgnoreCase("sort")){
						user.setSort(Integer.parseInt(value));
					}
					if(key.equalsIgnoreCase("askhelpstate")){
						user.askhelpstate=Integer.parseInt(value);
					}
					if(key.equalsIgnoreCase("looktime")){
						user.looktime=value;
					}
					if(key.equalsIgnoreCase("replydate")){
						user.replydate=value;
					}
					if(key.equalsIgnoreCase("finishdate")){
						user.finishdate=value;
					}
					if(key.equalsIgnoreCase("deferdate")){
						user.deferdate=value;
					}else if(key.equalsIgnoreCase("username")){
						user.username=value;
					}else if(key.equalsIgnoreCase("avatar")){
						user.avatar=value;
					}else if(key.equalsIgnoreCase("sex")){
						user.sex=Integer.parseInt(value);
					}
				}
				// Users from both element kinds go into the same list, in document order.
				seekHelpInfo.addHelpUser(user);
			}
			else if (eventType==XmlPullParser.START_TAG&&name.equalsIgnoreCase("askhelpdepartheaduser")){
				int length=parser.getAttributeCount();
				SeekHelpUserInfo user=new SeekHelpUserInfo();
				for(int i=0;i<length;i++){
					String key=parser.getAttributeName(i);
					String value=parser.getAttributeValue(i);
					if(key.equalsIgnoreCase("askhelpid")){
						user.setAskHelpId(Integer.parseInt(value));
					}
					if(key.equalsIgnoreCase("userid")){
						user.setUserid(Integer.parseInt(value));
					}
					if(key.equalsIgnoreCase("userrole")){
						user.setUserrole(Integer.parseInt(value));
					}
					if(key.equalsIgnoreCase("ismustreply")){
						user.setIsmustreply(Integer.parseInt(value));
					}
					if(key.equalsIgnoreCase("isread")){
						user.setIsread(Integer.parseInt(value));
					}
					if(key.equalsIgnoreCase("updatetime")){
						user.setUpdatetime(value);
					}
					if(key.equalsIgnoreCase("sort")){
						user.setSort(Integer.parseInt(value));
					}
					if(key.equalsIgnoreCase("askhelpstate")){
						user.askhelpstate=Integer.parseInt(value);
					}
					if(key.equalsIgnoreCase("looktime")){
						user.looktime=value;
					}
					if(key.equalsIgnoreCase("replydate")){
						user.replydate=value;
					}
					if(key.equalsIgnoreCase("finishdate")){
						user.finishdate=value;
					}
					if(key.equalsIgnoreCase("deferdate")){
						user.deferdate=value;
					}else if(key.equalsIgnoreCase("username")){
						user.username=value;
					}else if(key.equalsIgnoreCase("avatar")){
						user.avatar=value;
					}else if(key.equalsIgnoreCase("sex")){
						user.sex=Integer.parseInt(value);
					}
				}
				// This is set after the attribute loop, so it overrides any userrole attribute;
				// for example, userrole="1" still ends as 89.
				user.setUserrole(89);//部门负责人
				seekHelpInfo.addHelpUser(user);
			}
			// This check sits outside the else-if chain but cannot clash with it, since every
			// branch above needs a start tag.
			if (eventType==XmlPullParser.END_TAG&&name.equalsIgnoreCase("askhelpinfo")){
				break;
			}
		}
	}
	
	/**
	 * Reads askhelpproject elements until the closing askhelpprojects tag, adding one
	 * TaskProjectInfo per element to task.projectInfos. The projectrank attribute is stored
	 * through setProjectserialid.
	 */
	private void tagProjects(XmlPullParser parser,SeekHelpInfo task) throws Exception{
		while (true) {
			int eventType=parser.next();
			String name=parser.getName();
			if(eventType==XmlPullParser.START_TAG&&name.equalsIgnoreCase("askhelpproject")){
				TaskProjectInfo projectInfo = new TaskProjectInfo();//任务及项目分类实体类
				int attrcount=parser.getAttributeCount();
				for(int i=0;i<attrcount;i++){
					String key=parser.getAttributeName(i);
					String value=parser.getAttributeValue(i);
					if(key.equalsIgnoreCase("taskid")){
						projectInfo.setTaskid(Integer.parseInt(value));
					}else if (key.equalsIgnoreCase("projectid")) {
						projectInfo.setProjectid(value);
					}else if(key.equalsIgnoreCase("categoryid")){
						projectInfo.setCategoryid(Integer.parseInt(value));
					}else if(key.equalsIgnoreCase("projecttitle")){
						projectInfo.setProjecttitle(value);
					}else if (key.equalsIgnoreCase("projectintro")) {
						projectInfo.setProjectintro(value);
					}else if  (key.equalsIgnoreCase("projectrank")) {
						projectInfo.setProjectserialid(Integer.parseInt(value));
					}else if  (key.equalsIgnoreCase("categoryname")) {
						projectInfo.setCategoryname(value);
					}else if (key.equalsIgnoreCase("userid")) {
						projectInfo.setUserid(Integer.parseInt(value));
					}else if (key.equalsIgnoreCase("createuserid")) {
						projectInfo.setCreateuserid(Integer.parseInt(value));
					}else if (key.equalsIgnoreCase("workuserid")) {
						projectInfo.setWorkuserid(Integer.parseInt(value));
					}
				}
				task.projectInfos.add(projectInfo);
			}else if (eventType==XmlPullParser.END_TAG&&name.equalsIgnoreCase("askhelpprojects")) {
				break;
			}
		}
	}
	
	/**
	 * Unlike the other helpers this one is public, and it appends to the caller's list rather than
	 * making its own. Each tag element yields a TagInfo with tagid parsed as an int and tagname
	 * stored as name; the loop stops at the closing tags element.
	 */
	public void parseTags(List<TagInfo> list,XmlPullParser parser) throws Exception {

		while (true) {
			int eventType = parser.next();
			String name = parser.getName();
			if(eventType==XmlPullParser.START_TAG&&name.equalsIgnoreCase("tag")){
				TagInfo tag=new TagInfo();
				int length=parser.getAttributeCount();
				for(int i=0;i<length;i++){
					String key=parser.getAttributeName(i);
					String value=parser.getAttributeValue(i);
					if(key.equalsIgnoreCase("tagid")){
						tag.tagid=Integer.parseInt(value);
					}else if (key.equalsIgnoreCase("tagname")) {
						tag.name=value;
					}
				}
				list.add(tag);
			}
			else if(eventType==XmlPullParser.END_TAG&&name.equalsIgnoreCase("tags")){
				break;
			}
		}
	
	}

}
