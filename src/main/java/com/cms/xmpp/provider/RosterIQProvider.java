/*
 * Turns the XML payload of a roster query IQ into a RosterPacket for Smack's IQProvider mechanism.
 * parseIQ first copies numeric flags and time stamps from the query start tag, then walks forward
 * with parser.next(), handing each departs, roles, users, groups or spaceenterrpises element to a
 * helper. Each helper pulls events from the same shared parser until it sees its own closing tag,
 * so when it returns the outer loop resumes just after that block. The user and group helpers go
 * one level deeper through a second helper that stops at the user or group end tag. Parsing ends
 * at the first query end tag, and a value that is not a valid integer where one is parsed throws
 * NumberFormatException out of parseIQ.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.RosterPacket;
import com.cms.xmpp.packet.model.CorpSpaceEnterrpiseInfo;
import com.cms.xmpp.packet.model.CorpSpaceEnterrpisesInfo;
import com.cms.xmpp.packet.model.DepartmentInfo;
import com.cms.xmpp.packet.model.GroupFriendInfo;
import com.cms.xmpp.packet.model.GroupInfo;
import com.cms.xmpp.packet.model.RoleInfo;
import com.cms.xmpp.packet.model.UserInfo;
import com.cms.xmpp.packet.model.UserSectorInfo;

import java.util.List;

import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Keeps no fields: every call builds a fresh RosterPacket and works only through the parser it is
 * given.
 */
public class RosterIQProvider implements IQProvider {

	/**
	 * Returns only once a query end tag is read; element and attribute names are matched ignoring
	 * case, so DEPARTS or Query are handled the same as lower case.
	 */
	@Override
	public RosterPacket parseIQ(XmlPullParser parser) throws Exception {
		RosterPacket packet = new RosterPacket();

		// The current event is checked before advancing, so the attributes of the tag the parser
		// already sits on are not skipped; the event test runs first, so a null name on a non-tag
		// event is never compared.
		int event = parser.getEventType();
		String itemName = parser.getName();
		// Only the query start tag the parser is already on is read here, and only this set of
		// attributes. Attributes such as usertime or addto are also taken from query start tags
		// reached inside the loop below.
		if (event == XmlPullParser.START_TAG && itemName.equalsIgnoreCase("query")){
			// Each attribute is tested against every name with separate ifs: for query
			// isgetdepartvalue="1" departid="12" level="3" the packet ends with isgetdepartvalue
			// 1, departid 12 and level 3, and names not listed are ignored.
			int cnt = parser.getAttributeCount();
			for (int i = 0;i < cnt; i++) {
				String name = parser.getAttributeName(i);
				String value = parser.getAttributeValue(i);
				
				if(name.equalsIgnoreCase("isgetdepartvalue")){
					packet.isgetdepartvalue = Integer.parseInt(value);
				}
				if(name.equalsIgnoreCase("isgetdepartvaluebydepartid")){
					packet.isgetdepartvaluebydepartid = Integer.parseInt(value);
				}
				if(name.equalsIgnoreCase("departid")){
					packet.departid = Integer.parseInt(value);
				}
				if(name.equalsIgnoreCase("departminid")){
					packet.departminid=Integer.parseInt(value);
				}
				if(name.equalsIgnoreCase("departnums")){
					packet.departnums=Integer.parseInt(value);
				}
				if(name.equalsIgnoreCase("isgetdepartanduservaluebydepartid")){
					packet.isgetdepartanduservaluebydepartid = Integer.parseInt(value);
				}				
				if(name.equalsIgnoreCase("level")){
					packet.level=Integer.parseInt(value);
				}
				if(name.equalsIgnoreCase("isgetgraduallydepartbydepartid")){
					packet.isgetgraduallydepartbydepartid=Integer.parseInt(value);
				}
				if(name.equalsIgnoreCase("isnotsaveusertolocaldb")){
					packet.isnotsaveusertolocaldb=Integer.parseInt(value);
				}
				if(name.equalsIgnoreCase("ischeckleapfrog")){
					packet.ischeckleapfrog=Integer.parseInt(value);
				}
				if(name.equalsIgnoreCase("isgetexperiencecompanyroles")){
					packet.isgetexperiencecompanyroles=Integer.parseInt(value);
				}
				// The three time attributes are stored as strings through setters; every other
				// attribute here goes through Integer.parseInt, so a value such as "" or "yes"
				// throws.
				if(name.equalsIgnoreCase("usertime")){
					packet.setUserTime(value);
				}
				if(name.equalsIgnoreCase("roletime")){
					packet.setRoleTime(value);
				}
				if(name.equalsIgnoreCase("departtime")){
					packet.setDepartTime(value);
				}
				if(name.equalsIgnoreCase("addto")){
					packet.addto = Integer.parseInt(value);
				}
				if(name.equalsIgnoreCase("isgetspaceanduser")){
					packet.isgetspaceanduser = Integer.parseInt(value);
				}
				
				

			}
		}
		
		while (true) {

			// Each pass consumes exactly one event; getName is null for text events, but it is
			// only compared once the event is known to be a start or end tag.
			event = parser.next();
			String name = parser.getName();
			// Start tags with other names are passed over without descending, and their children
			// are then seen by this same loop, so a departs element wrapped in an unknown element
			// is still parsed.
			if (event == XmlPullParser.START_TAG) {
				// The helpers advance the shared parser past their matching end tag, so this loop
				// never sees a departs, roles, users or groups end tag, and a second block of the
				// same kind is simply parsed and handed to the same add methods again.
				if (name.equalsIgnoreCase("departs")) {
					parseDepartment(packet, parser);
				} else if (name.equalsIgnoreCase("roles")) {
					parseRole(packet, parser);
				} else if (name.equalsIgnoreCase("users")) {
					parseUser(packet, parser);
				} else if (name.equalsIgnoreCase("groups")) {
					parseGroup(packet, parser);
				}
				else if(name.equalsIgnoreCase("spaceenterrpises")) {
					// Container attributes are read now because the parser still sits on this
					// start tag; once parseSpaceenterrpises moves on they can no longer be read.
					CorpSpaceEnterrpisesInfo spaceEnterrpisesInfo = new CorpSpaceEnterrpisesInfo();
					int cnt = parser.getAttributeCount();
					for (int i0 = 0 ; i0 < cnt; i0++) {
						String attname0 = parser.getAttributeName(i0);
						String value0 = parser.getAttributeValue(i0);

						if(attname0.equalsIgnoreCase("departid"))spaceEnterrpisesInfo.departid=Integer.parseInt(value0);
						else if(attname0.equalsIgnoreCase("departminid"))spaceEnterrpisesInfo.departminid=Integer.parseInt(value0);
						else if(attname0.equalsIgnoreCase("departnums"))spaceEnterrpisesInfo.departnums=Integer.parseInt(value0);
					    else if(attname0.equalsIgnoreCase("userminid"))spaceEnterrpisesInfo.userminid=Integer.parseInt(value0);
					    else if(attname0.equalsIgnoreCase("usernums"))spaceEnterrpisesInfo.usernums=Integer.parseInt(value0);
					    else if(attname0.equalsIgnoreCase("sheng"))spaceEnterrpisesInfo.sheng=Integer.parseInt(value0);	
					    else if(attname0.equalsIgnoreCase("shi"))spaceEnterrpisesInfo.shi=Integer.parseInt(value0);	
					    else if(attname0.equalsIgnoreCase("industryid"))spaceEnterrpisesInfo.industryid=Integer.parseInt(value0);	
					    else if(attname0.equalsIgnoreCase("keyword"))spaceEnterrpisesInfo.keyword=value0;
					    else if(attname0.equalsIgnoreCase("level"))spaceEnterrpisesInfo.level=Integer.parseInt(value0);
					    else if(attname0.equalsIgnoreCase("ischeckleapfrog"))spaceEnterrpisesInfo.ischeckleapfrog=Integer.parseInt(value0);
					}
					
					parseSpaceenterrpises(spaceEnterrpisesInfo, parser);
				
					// Assigned rather than added, so if the payload holds two spaceenterrpises
					// blocks only the last one stays on the packet.
					packet.spaceEnterrpisesInfo=spaceEnterrpisesInfo;
				}
				else if (name.equalsIgnoreCase("query")) {
					// A query start tag met inside the loop updates only these six attributes;
					// flags such as level or departid come from the first query tag alone.
					int cnt = parser.getAttributeCount();
					for (int i = 0; i < cnt; i++) {
						String attname = parser.getAttributeName(i);
						String value = parser.getAttributeValue(i);

						if (attname.equalsIgnoreCase("usertime")) {
							packet.setUserTime(value);
						} else if (attname.equalsIgnoreCase("roletime")) {
							packet.setRoleTime(value);
						} else if (attname.equalsIgnoreCase("departtime")) {
							packet.setDepartTime(value);
						}
						else if(attname.equalsIgnoreCase("addto")){
							packet.addto = Integer.parseInt(value);
						}
						else if(attname.equalsIgnoreCase("isgetdepartvalue")){
							packet.isgetdepartvalue = Integer.parseInt(value);
						}
						//isgetspaceanduser
						else if(attname.equalsIgnoreCase("isgetspaceanduser")){
							packet.isgetspaceanduser = Integer.parseInt(value);
						}
					}
				}
			} else if (event == XmlPullParser.END_TAG) {
				// Any query end tag stops parsing, including one closing a nested query element,
				// so whatever follows it is left unread.
				if (name.equalsIgnoreCase("query")) {
					return packet;
				}
			}
		}
	}

	/**
	 * Collects every depart start tag until the departs end tag, at any depth, creating one
	 * DepartmentInfo per tag and adding it to the packet in document order; depart end tags and
	 * other elements are ignored.
	 */
	private void parseDepartment(RosterPacket packet, XmlPullParser parser)
			throws Exception {

		while (true) {

			int eventType = parser.next();
			String itemName = parser.getName();
			if (eventType == XmlPullParser.START_TAG
					&& itemName.equalsIgnoreCase("depart")) {
				int cnt = parser.getAttributeCount();

				DepartmentInfo department = new DepartmentInfo();
				for (int i = 0; i < cnt; i++) {

					String attname = parser.getAttributeName(i);
					if (attname.equalsIgnoreCase("id")) {
						department.setDepartId(Integer.parseInt(parser
								.getAttributeValue(i)));
					} else if (attname.equalsIgnoreCase("name")) {
						department.setDepartName(parser.getAttributeValue(i));
					} else if (attname.equalsIgnoreCase("disabled")) {
						// Boolean.parseBoolean yields true only for "true" in any letter case, so
						// "1" or "yes" gives false without an error.
						department.setDisabled(Boolean.parseBoolean(parser
								.getAttributeValue(i)));
					} else if (attname.equalsIgnoreCase("left")) {
						department.setLeftValue(Integer.parseInt(parser
								.getAttributeValue(i)));
					} else if (attname.equalsIgnoreCase("pid")) {
						department.setParentId(Integer.parseInt(parser
								.getAttributeValue(i)));
					} else if (attname.equalsIgnoreCase("right")) {
						department.setRightValue(Integer.parseInt(parser
								.getAttributeValue(i)));
					} else if (attname.equalsIgnoreCase("sort")) {
						department.setSort(Integer.parseInt(parser
								.getAttributeValue(i)));
					} else if (attname.equalsIgnoreCase("child")) {
						department.setTotalChild(Integer.parseInt(parser
								.getAttributeValue(i)));
					} else if (attname.equalsIgnoreCase("user")) {
						department.setTotalUser(Integer.parseInt(parser
								.getAttributeValue(i)));
					} else if (attname.equalsIgnoreCase("updatetime")) {
						department.setUpdateTime(parser.getAttributeValue(i));
					} else if (attname.equalsIgnoreCase("isdel")) {
						department.setIsDel(Integer.parseInt(parser
								.getAttributeValue(i)));
					} else if(attname.equalsIgnoreCase("enterpriseid")){
						department.enterpriseid=Integer.parseInt(parser
								.getAttributeValue(i));
					}
					
					else if (attname.equalsIgnoreCase("industrytext")) {
						department.industrytext = parser.getAttributeValue(i);
					} else if (attname.equalsIgnoreCase("logo")) {
						department.logo = parser.getAttributeValue(i);
					} else if (attname.equalsIgnoreCase("rowid")) {
						department.rowid = Integer.parseInt(parser
								.getAttributeValue(i));
					}
					// These two checks sit outside the else-if chain but each matches only its own
					// name, so they act like further branches.
					if(attname.equalsIgnoreCase("companyuserscount")){
						department.companyuserscount=Integer.parseInt(parser.getAttributeValue(i));
					}
					if(attname.equalsIgnoreCase("onlinesuserscount")){
						department.onlinesuserscount=Integer.parseInt(parser.getAttributeValue(i));
					}


				}
				// Added only after all attributes are read; an attribute left out keeps whatever
				// value a new DepartmentInfo starts with.
				packet.addDepartment(department);
			} else if (eventType == XmlPullParser.END_TAG
					&& itemName.equalsIgnoreCase("departs")) {
				return;
			}
		}

	}

	/**
	 * Same pattern as parseDepartment for role tags: one RoleInfo per role start tag, written
	 * straight to its fields, stopping at the roles end tag.
	 */
	private void parseRole(RosterPacket packet, XmlPullParser parser)
			throws Exception {

		while (true) {

			int eventType = parser.next();
			String itemName = parser.getName();
			if (eventType == XmlPullParser.START_TAG
					&& itemName.equalsIgnoreCase("role")) {
				int cnt = parser.getAttributeCount();

				RoleInfo roleInfo = new RoleInfo();
				for (int i = 0; i < cnt; i++) {

					String attname = parser.getAttributeName(i);
					if (attname.equalsIgnoreCase("id")) {
						roleInfo.roleId = Integer.parseInt(parser
								.getAttributeValue(i));
					} else if (attname.equalsIgnoreCase("level")) {
						roleInfo.level = Integer.parseInt(parser
								.getAttributeValue(i));
					} else if (attname.equalsIgnoreCase("disabled")) {
						roleInfo.disabled = Boolean.parseBoolean(parser
								.getAttributeValue(i));
					} else if (attname.equalsIgnoreCase("name")) {
						roleInfo.roleName = parser.getAttributeValue(i);
					} else if (attname.equalsIgnoreCase("updatetime")) {
						roleInfo.updatetime = parser.getAttributeValue(i);
					} else if (attname.equalsIgnoreCase("isdel")) {
						roleInfo.isdel = Integer.parseInt(parser
								.getAttributeValue(i));
					}

				}
				packet.addRole(roleInfo);
			} else if (eventType == XmlPullParser.END_TAG
					&& itemName.equalsIgnoreCase("roles")) {
				return;
			}
		}
	}

	/**
	 * Reads one UserInfo per user start tag, then hands the parser to parseUserSector, which
	 * consumes the user's children up to its end tag; only then is the user added, so this loop
	 * next sees the following sibling.
	 */
	private void parseUser(RosterPacket packet, XmlPullParser parser)
			throws Exception {
		while (true) {

			int eventType = parser.next();
			String itemName = parser.getName();
			if (eventType == XmlPullParser.START_TAG
					&& itemName.equalsIgnoreCase("user")) {
				int cnt = parser.getAttributeCount();

				UserInfo user = new UserInfo();
				for (int i = 0; i < cnt; i++) {

					String attname = parser.getAttributeName(i);
					if (attname.equalsIgnoreCase("avatar")) {
						user.setAvatar(parser.getAttributeValue(i));
					} else if (attname.equalsIgnoreCase("desc")) {
						user.setDescription(parser.getAttributeValue(i));
					} else if (attname.equalsIgnoreCase("email")) {
						user.setEmail(parser.getAttributeValue(i));
					} else if (attname.equalsIgnoreCase("mobile")) {
						user.setMobile(parser.getAttributeValue(i));
					} else if (attname.equalsIgnoreCase("sex")) {
						user.setSex(Integer.parseInt(parser.getAttributeValue(i)));
					} else if (attname.equalsIgnoreCase("sort")) {
						user.setSort(Integer.parseInt(parser.getAttributeValue(i)));
					} else if (attname.equalsIgnoreCase("tel")) {
						user.setTelephone(parser.getAttributeValue(i));
					} else if (attname.equalsIgnoreCase("id")) {
						user.setUserId(Integer.parseInt(parser.getAttributeValue(i)));
					} else if (attname.equalsIgnoreCase("name")) {
						user.setUserName(parser.getAttributeValue(i));
					} else if (attname.equalsIgnoreCase("username")) {
						user.userName=parser.getAttributeValue(i);
					} else if (attname.equalsIgnoreCase("dis")) {
						// Integer.valueOf throws on bad input just as parseInt does.
						user.setDisabled(Integer.valueOf(parser.getAttributeValue(i)));
					}
					else if (attname.equalsIgnoreCase("res")) {
						// The same res value is stored twice, through setResignation and directly
						// in the res field.
						user.setResignation(Integer.valueOf(parser.getAttributeValue(i)));
						user.res=Integer.parseInt(parser.getAttributeValue(i));

					} else if (attname.equalsIgnoreCase("updatetime")) {
						user.setUpdateTime(parser.getAttributeValue(i));
					} else if (attname.equalsIgnoreCase("isdel")) {
						user.setIsDel(Integer
								.parseInt(parser.getAttributeValue(i)));
					} else if (attname.equalsIgnoreCase("followuids")) {
						user.setFollowUids(parser.getAttributeValue(i));
					} else if (attname.equalsIgnoreCase("extnumber")) {
						user.setExtnumber(parser.getAttributeValue(i));
					} else if (attname.equalsIgnoreCase("normal")) {
						user.setNormal(Integer.parseInt(parser
								.getAttributeValue(i)));
					} else if (attname.equalsIgnoreCase("isshowinorg")) {
						user.setIsshowinorg(Integer.parseInt(parser
								.getAttributeValue(i)));
					} else if (attname.equalsIgnoreCase("idstate")) {
						user.setIdstate(Integer.parseInt(parser
								.getAttributeValue(i)));
					} else if (attname.equalsIgnoreCase("idtype")) {
						user.setIdtype(Integer.parseInt(parser
								.getAttributeValue(i)));
					} else if (attname.equalsIgnoreCase("idnumber")) {
						user.setIdnumber(parser.getAttributeValue(i));
					} else if (attname.equalsIgnoreCase("idimageid")) {
						user.setIdimageid(parser.getAttributeValue(i));
					} else if (attname.equalsIgnoreCase("idname")) {
						user.setIdname(parser.getAttributeValue(i));
					} else if (attname.equalsIgnoreCase("address")) {
						user.setAddress(parser.getAttributeValue(i));
					} else if (attname.equalsIgnoreCase("idtime")) {
						user.setIdtime(parser.getAttributeValue(i));
					}
					else if (attname.equalsIgnoreCase("mobilephoneispublic")) {
						user.mobilephoneispublic=Integer.parseInt(parser.getAttributeValue(i));
					}
					else if (attname.equalsIgnoreCase("rolename")) {
						user.rolename=parser
								.getAttributeValue(i);
					}
					else if (attname.equalsIgnoreCase("rowid")) {
						user.rowid = Integer.parseInt(parser
								.getAttributeValue(i));
					}
					else if (attname.equalsIgnoreCase("level")) {
						user.level = Integer.parseInt(parser
								.getAttributeValue(i));
					}
					else if (attname.equalsIgnoreCase("did")) {
						// The did attribute fills departid on the user itself; per-department
						// membership comes from the sector children read next.
						user.departid = Integer.parseInt(parser
								.getAttributeValue(i));
					}
					else if (attname.equalsIgnoreCase("res")) {
						user.res = Integer.parseInt(parser
								.getAttributeValue(i));
					}
					else if (attname.equalsIgnoreCase("departname")) {
						user.departname = parser
								.getAttributeValue(i);
					}
				}
				// A self-closing user tag still produces an end tag event from the pull parser, so
				// parseUserSector returns at once and adds no sectors.
				parseUserSector(user, parser);
				packet.addUser(user);
			} else if (eventType == XmlPullParser.END_TAG
					&& itemName.equalsIgnoreCase("users")) {
				return;
			}
		}
	}

	/**
	 * Builds one UserSectorInfo per sector start tag and appends it to the list from
	 * user.getSectors(); the loop ends at the enclosing user end tag, not a sectors tag, so
	 * sectors may sit directly under user or inside any wrapper.
	 */
	private void parseUserSector(UserInfo user, XmlPullParser parser)
			throws Exception {
		List<UserSectorInfo> sectors = user.getSectors();
		while (true) {

			int eventType = parser.next();
			String itemName = parser.getName();
			if (eventType == XmlPullParser.START_TAG
					&& itemName.equalsIgnoreCase("sector")) {
				int cnt = parser.getAttributeCount();

				// Defaults used when an attribute is absent: did and rid 0, ismain false,
				// departname null, enterpriseid 0.
				int did = 0;
				int rid = 0;
				boolean ismain = false;
				String _departname=null;
				int _enterpriseid=0;

				for (int i = 0; i < cnt; i++) {

					String attname = parser.getAttributeName(i);
					if (attname.equalsIgnoreCase("did")) {
						did = Integer.parseInt(parser.getAttributeValue(i));

					} else if (attname.equalsIgnoreCase("ismain")) {
						ismain = Boolean.parseBoolean(parser
								.getAttributeValue(i));
					} else if (attname.equalsIgnoreCase("rid")) {
						rid = Integer.parseInt(parser.getAttributeValue(i));
					}
					else if (attname.equalsIgnoreCase("departname")) {
						_departname=parser.getAttributeValue(i);
					}
					else if (attname.equalsIgnoreCase("enterpriseid")) {
						_enterpriseid=Integer.parseInt(parser.getAttributeValue(i));
					}
				}

				// The constructor takes rid before did: sector did="5" rid="2" ismain="true"
				// becomes UserSectorInfo(2, 5, true).
				UserSectorInfo sel = new UserSectorInfo(rid, did, ismain);
				sel.departname=_departname;
				sel.enterpriseid=_enterpriseid;
				sectors.add(sel);
			} else if (eventType == XmlPullParser.END_TAG
					&& itemName.equalsIgnoreCase("user")) {
				return;
			}
		}
	}

	/**
	 * Appends one CorpSpaceEnterrpiseInfo per spaceenterrpise start tag to the container's spaces
	 * list and stops at the spaceenterrpises end tag, letting parseIQ continue after it.
	 */
	private void parseSpaceenterrpises(CorpSpaceEnterrpisesInfo spaceEnterrpisesInfo, XmlPullParser parser)
	 throws Exception {
		while (true) {

			int eventType = parser.next();
			String itemName = parser.getName();
			if (eventType == XmlPullParser.START_TAG
					&& itemName.equalsIgnoreCase("spaceenterrpise")) 
			{
				CorpSpaceEnterrpiseInfo spaceEnterrpiseInfo = new CorpSpaceEnterrpiseInfo();
				int cnt = parser.getAttributeCount();

				for (int i = 0; i < cnt; i++) {

					String attname = parser.getAttributeName(i);
					// Brace-less if/else chain: numeric fields such as departid, industryid and
					// rowid throw on non-integers, text fields are copied as given, and unknown
					// names are skipped.
					if(attname.equalsIgnoreCase("departid"))
						spaceEnterrpiseInfo.departid=Integer.parseInt(parser.getAttributeValue(i));
					else if(attname.equalsIgnoreCase("enterpriseid"))
						spaceEnterrpiseInfo.enterpriseid=Integer.parseInt(parser.getAttributeValue(i));
					else if(attname.equalsIgnoreCase("enterprisename"))
						spaceEnterrpiseInfo.enterprisename=parser.getAttributeValue(i);
					else if(attname.equalsIgnoreCase("departname"))
						spaceEnterrpiseInfo.departname=parser.getAttributeValue(i);
					else if(attname.equalsIgnoreCase("industryid"))
						spaceEnterrpiseInfo.industryid=Integer.parseInt(parser.getAttributeValue(i));
					else if(attname.equalsIgnoreCase("industrytext"))
						spaceEnterrpiseInfo.industrytext=parser.getAttributeValue(i);
					else if(attname.equalsIgnoreCase("logo"))
						spaceEnterrpiseInfo.logo=parser.getAttributeValue(i);
					else if(attname.equalsIgnoreCase("describe"))
						spaceEnterrpiseInfo.describe=parser.getAttributeValue(i);
					else if(attname.equalsIgnoreCase("provincename"))
						spaceEnterrpiseInfo.provincename=parser.getAttributeValue(i);
					else if(attname.equalsIgnoreCase("cityname"))
						spaceEnterrpiseInfo.cityname=parser.getAttributeValue(i);
					else if(attname.equalsIgnoreCase("weburl"))
						spaceEnterrpiseInfo.weburl=parser.getAttributeValue(i);
					else if(attname.equalsIgnoreCase("createtime"))
						spaceEnterrpiseInfo.createtime=parser.getAttributeValue(i);
					else if(attname.equalsIgnoreCase("rowid"))
						spaceEnterrpiseInfo.rowid=Integer.parseInt(parser.getAttributeValue(i));


				}
			
				// Added only after its attributes are read; since only start tags matter,
				// self-closing and open spaceenterrpise tags are treated alike.
				spaceEnterrpisesInfo.spaces.add(spaceEnterrpiseInfo);
			
			}
			else if (eventType == XmlPullParser.END_TAG
					&& itemName.equalsIgnoreCase("spaceenterrpises")) 
			{
				
				return;
			}
		}
		
	}
	
	/**
	 * One GroupInfo per group start tag, reading id, name and sort; parseGroupFriend then consumes
	 * up to that group's end tag before the group is added, and the loop stops at the groups end
	 * tag.
	 */
	private void parseGroup(RosterPacket packet, XmlPullParser parser)
			throws Exception {
		while (true) {

			int eventType = parser.next();
			String itemName = parser.getName();
			if (eventType == XmlPullParser.START_TAG
					&& itemName.equalsIgnoreCase("group")) {
				int cnt = parser.getAttributeCount();

				GroupInfo group = new GroupInfo();
				for (int i = 0; i < cnt; i++) {

					String attname = parser.getAttributeName(i);
					if (attname.equalsIgnoreCase("id")) {
						group.setGroupId(Integer.parseInt(parser
								.getAttributeValue(i)));
					} else if (attname.equalsIgnoreCase("name")) {
						group.setGroupName(parser.getAttributeValue(i));
					} else if (attname.equalsIgnoreCase("sort")) {
						group.setSort(Integer.parseInt(parser
								.getAttributeValue(i)));
					}
				}
				parseGroupFriend(group, parser);
				packet.addGroup(group);
			} else if (eventType == XmlPullParser.END_TAG
					&& itemName.equalsIgnoreCase("groups")) {
				return;
			}
		}
	}

	/**
	 * Appends one GroupFriendInfo per friend tag, carrying only its uid; a friend without uid gets
	 * 0, and repeats are kept, so two friend tags with uid="7" add two entries.
	 */
	private void parseGroupFriend(GroupInfo group, XmlPullParser parser)
			throws Exception {
		List<GroupFriendInfo> friends = group.getFriends();
		while (true) {

			int eventType = parser.next();
			String itemName = parser.getName();
			if (eventType == XmlPullParser.START_TAG
					&& itemName.equalsIgnoreCase("friend")) {
				int cnt = parser.getAttributeCount();

				int uid = 0;

				for (int i = 0; i < cnt; i++) {

					String attname = parser.getAttributeName(i);
					if (attname.equalsIgnoreCase("uid")) {
						uid = Integer.parseInt(parser.getAttributeValue(i));
					}
				}
				GroupFriendInfo friend = new GroupFriendInfo(uid);
				friends.add(friend);

			} else if (eventType == XmlPullParser.END_TAG
					&& itemName.equalsIgnoreCase("group")) {
				// Returning on the group end tag is what lets parseGroup resume at the next
				// sibling group.
				return;
			}

		}
	}
}
