/*
 * Builds a SocietyPacket from an IQ's XML by stepping the pull parser forward one event at a time.
 * Each societies element becomes a SocietiesInfo, each society inside it becomes a SocietyInfo,
 * and each societyuser inside that becomes a SocietyUserInfo. Every field is taken from attributes
 * rather than element text. The three nested loops share one parser cursor, so each inner loop
 * reads up to its own closing tag before the loop above continues. The scan ends at the closing
 * query tag or at the end of the document, and the packet is returned whether or not anything was
 * found.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.SocietyPacket;
import com.cms.xmpp.packet.model.SocietiesInfo;
import com.cms.xmpp.packet.model.SocietyInfo;
import com.cms.xmpp.packet.model.SocietyUserInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class SocietyIQProvider implements IQProvider{

	/**
	 * Items are added in document order. An attribute that Integer.parseInt cannot read throws
	 * NumberFormatException out of this method, so no partial packet is returned.
	 */
	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		SocietyPacket packet = new SocietyPacket();
		boolean done = false;
		int eventType;
		String name;
		String value;
		String element;
		
		while (!done) {
			eventType = parser.next();
			// getName() is null on text events; every comparison below tests eventType first, so
			// equalsIgnoreCase is not reached with a null name.
			element = parser.getName();
			if(eventType == XmlPullParser.START_TAG && element.equalsIgnoreCase("societies")) {
				SocietiesInfo society = new SocietiesInfo();
				int count = parser.getAttributeCount();
				// Names match case-insensitively and unknown attributes are ignored; a missing
				// attribute leaves its field untouched.
				for(int i=0; i<count; i++) {
					name = parser.getAttributeName(i);
					value = parser.getAttributeValue(i);
					if(name.equalsIgnoreCase("index")) {
						society.setIndex(Integer.parseInt(value));
					}
					else if(name.equalsIgnoreCase("isadd")) {
						society.setIsadd(Integer.parseInt(value));
					}
					else if(name.equalsIgnoreCase("ischong")) {
						society.setIschong(Integer.parseInt(value));
					}
					else if(name.equalsIgnoreCase("isdel")) {
						society.setIsdel(Integer.parseInt(value));
					}
					else if(name.equalsIgnoreCase("isedit")) {
						society.setIsedit(Integer.parseInt(value));
					}
					else if(name.equalsIgnoreCase("isexists")) {
						society.setIsexists(Integer.parseInt(value));
					}
					else if(name.equalsIgnoreCase("isread")) {
						society.setIsread(Integer.parseInt(value));
					}
					else if(name.equalsIgnoreCase("issubedit")) {
						society.setIssubedit(Integer.parseInt(value));
					}
					else if(name.equalsIgnoreCase("itemcount")) {
						society.setItemcount(Integer.parseInt(value));
					}
					else if(name.equalsIgnoreCase("keyword")) {
						// keyword, maxtime and societyname are stored as raw text; every other
						// recognised attribute on societies must be a decimal integer.
						society.setKeyword(value);
					}
					else if(name.equalsIgnoreCase("maxtime")) {
						society.setMaxtime(value);
					}
					else if(name.equalsIgnoreCase("regnums")) {
						society.setRegnums(Integer.parseInt(value));
					}
					else if(name.equalsIgnoreCase("size")) {
						society.setSize(Integer.parseInt(value));
					}
					else if(name.equalsIgnoreCase("societyid")) {
						society.setSocietyid(Integer.parseInt(value));
					}
					else if(name.equalsIgnoreCase("societyname")) {
						society.setSocietyname(value);
					}
					else if(name.equalsIgnoreCase("typeid")) {
						society.setTypeid(Integer.parseInt(value));
					}
					else if(name.equalsIgnoreCase("checkpower")) {
						society.setCheckpower(Integer.parseInt(value));
					}
					else if(name.equalsIgnoreCase("p_manage")) {
						society.setP_manage(Integer.parseInt(value));
					}
				}
				
				// Runs until the matching closing societies tag breaks out; done is not set in
				// here, so only that break or an exception ends it.
				while(!done) {
					eventType = parser.next();
					element = parser.getName();
					// Only society start tags are handled inside societies; any other element is
					// stepped over.
					if(eventType == XmlPullParser.START_TAG && element.equalsIgnoreCase("society")) {
						SocietyInfo info = new SocietyInfo();
						count = parser.getAttributeCount();
						for(int i=0; i<count; i++) {
							name = parser.getAttributeName(i);
							value = parser.getAttributeValue(i);
							if(name.equalsIgnoreCase("createtime")) {
								info.setCreatetime(value);
							}
							else if(name.equalsIgnoreCase("createuser")) {
								info.setCreateuser(Integer.parseInt(value));
							}
							else if(name.equalsIgnoreCase("description")) {
								info.setDescription(value);
							}
							else if(name.equalsIgnoreCase("disabled")) {
								info.setDisabled(Integer.parseInt(value));
							}
							else if(name.equalsIgnoreCase("isallow")) {
								info.setIsallow(Integer.parseInt(value));
							}
							else if(name.equalsIgnoreCase("isdel")) {
								info.setIsdel(Integer.parseInt(value));
							}
							else if(name.equalsIgnoreCase("ishavenew")) {
								info.setIshavenew(Integer.parseInt(value));
							}
							else if(name.equalsIgnoreCase("master")) {
								info.setMaster(Integer.parseInt(value));
							}
							else if(name.equalsIgnoreCase("master2")) {
								// master2 is kept as text, whereas master above is parsed as an
								// int.
								info.setMaster2(value);
							}
							else if(name.equalsIgnoreCase("regnums")) {
								info.setRegnums(Integer.parseInt(value));
							}
							else if(name.equalsIgnoreCase("societyid")) {
								info.setSocietyid(Integer.parseInt(value));
							}
							else if(name.equalsIgnoreCase("societyname")) {
								info.setSocietyname(value);
							}
							else if(name.equalsIgnoreCase("typeid")) {
								info.setTypeid(Integer.parseInt(value));
							}else if(name.equalsIgnoreCase("updatetime")) {
								info.setUpdatetime(value);
							}
							else if(name.equalsIgnoreCase("usernums")) {
								info.setUsernums(Integer.parseInt(value));
							}
						}		
						// Gathers this society's users until its closing tag; societyuser end tags
						// match neither branch and are skipped.
						while(!done) {
							eventType = parser.next();
							element = parser.getName();
							// For <society societyid="5"><societyuser userid="8"/><societyuser
							// userid="9"/></society> this branch runs twice, adding users 8 then 9
							// to the society before the closing tag breaks out.
							if(eventType == XmlPullParser.START_TAG && element.equalsIgnoreCase("societyuser")) {
								SocietyUserInfo user =  new SocietyUserInfo();
								count = parser.getAttributeCount();
								for(int i=0; i<count; i++) {
									name = parser.getAttributeName(i);
									value = parser.getAttributeValue(i);
									if(name.equalsIgnoreCase("isnotreply")) {
										user.setIsnotreply(Integer.parseInt(value));
									}
									else if(name.equalsIgnoreCase("societyid")) {
										user.setSocietyid(Integer.parseInt(value));
									}
									else if(name.equalsIgnoreCase("updatetime")) {
										user.setUpdatetime(value);
									}
									else if(name.equalsIgnoreCase("userid")) {
										user.setUserid(Integer.parseInt(value));
									}
									else if(name.equalsIgnoreCase("userstate")) {
										user.setUserstate(Integer.parseInt(value));
									}
									else if(name.equalsIgnoreCase("usertype")) {
										user.setUsertype(Integer.parseInt(value));
									}
									else if(name.equalsIgnoreCase("isnotreply")) {
										user.setIsnotreply(Integer.parseInt(value));
									}
								}	
								info.addUser(user);
							}else if(eventType == XmlPullParser.END_TAG && element.equalsIgnoreCase("society")) {
								break;
							}
					
						}
						// Added after its users are collected, so the society joins the list with
						// all of them.
						society.addSociety(info);
					}else if(eventType == XmlPullParser.END_TAG && element.equalsIgnoreCase("societies")) {
						break;
					}
				}
				
				// Each societies element becomes a separate item, so a query with two of them
				// gives two items.
				packet.addItem(society);
			}else if(eventType == XmlPullParser.END_TAG && element.equalsIgnoreCase("query")) {
				// The closing query tag ends the scan; the END_DOCUMENT branch below stops it if
				// the input ends first.
				done = true;
			}else if(eventType == XmlPullParser.END_DOCUMENT) {
				done = true;
			}
		}
		
		// Holds no items if no societies element appeared.
		return packet;
	}

}
