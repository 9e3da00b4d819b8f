/*
 * Turns the XML inside an XMPP IQ query element into a SeaFriedsPacket, acting as a Smack IQ
 * provider. parseIQ first copies the query element's own attributes into packet fields. It then
 * walks the children and hands each recognised container element (friends, sysmsgs, seausers,
 * seainvitations, seatags, seatagusers, atts, addresses) to a private parser, which builds one
 * info object per child entry and attaches the collection to the packet. Every private parser
 * shares the single XmlPullParser cursor with parseIQ: it advances the cursor itself and returns
 * while sitting on its container's end tag, so parseIQ resumes right after that container. Tag
 * users nested inside seatags never reach the packet; they are written to the local database
 * through DBHelper during parsing. Names are compared without regard to case, and numeric
 * attributes go through Integer.parseInt, so one malformed number aborts the whole parse with a
 * NumberFormatException.
 */
package com.cms.xmpp.provider;

import com.cms.db.DBHelper;
import com.cms.db.ISeaFriendsProvider;
import com.cms.db.model.SeaFirendInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.xmpp.packet.SeaFriedsPacket;
import com.cms.xmpp.packet.model.SeaChatAttInfo;
import com.cms.xmpp.packet.model.SeaChatAttsInfo;
import com.cms.xmpp.packet.model.SeaFriendAddressInfo;
import com.cms.xmpp.packet.model.SeaFriendAddressesInfo;
import com.cms.xmpp.packet.model.SeaFriendInfo;
import com.cms.xmpp.packet.model.SeaFriendSysmsgInfo;
import com.cms.xmpp.packet.model.SeaFriendSysmsgsInfo;
import com.cms.xmpp.packet.model.SeaFriendTagInfo;
import com.cms.xmpp.packet.model.SeaFriendTagUserInfo;
import com.cms.xmpp.packet.model.SeaFriendTagUsersInfo;
import com.cms.xmpp.packet.model.SeaFriendTagsInfo;
import com.cms.xmpp.packet.model.SeaFriendUserInfo;
import com.cms.xmpp.packet.model.SeaFriendUsersInfo;
import com.cms.xmpp.packet.model.SeaFriendsInfo;
import com.cms.xmpp.packet.model.SeaUserInvitationInfo;
import com.cms.xmpp.packet.model.SeaUserInvitationsInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * The class declares no fields, so nothing carries over between parseIQ calls; each call builds
 * and returns a fresh packet from the parser it is given.
 */
public class SeaFriendsProvider implements IQProvider {

	public SeaFriendsProvider() {
		super();
	}

	/**
	 * Expects the parser to sit on the query start tag and returns once the loop below reaches the
	 * query end tag or the end of the document. Top-level attributes that are absent leave the
	 * packet fields at whatever SeaFriedsPacket gives them by default.
	 */
	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		// The event type and name are read before any next() call, so they describe the element
		// parseIQ was handed and not one of its children.
		int eventType = parser.getEventType();
		SeaFriedsPacket packet = new SeaFriedsPacket();
		String elementName = parser.getName();
		// Attributes are read only when that element is a start tag named query in any case;
		// otherwise no top-level flags are set, but the children are still parsed by the loop
		// below.
		if (eventType == XmlPullParser.START_TAG) {
            // Note: we don't check if the IQ element belong to a namespace of
            // one we're interested in.
            if (elementName.equalsIgnoreCase("query")) {
                int attCount = parser.getAttributeCount();
                // Each attribute runs through one if-else chain, and unknown names fall through
                // and are ignored. Flags and ids use Integer.parseInt, so a value such as "" or
                // "1.0" throws NumberFormatException out of parseIQ and no packet is returned.
                for (int i = 0; i < attCount; i++) {
                    String name = parser.getAttributeName(i);
                    String value = parser.getAttributeValue(i);
                    if (name.equalsIgnoreCase("updatetime")) {
						packet.setUpdatetime(value);
                    } else if (name.equalsIgnoreCase("isadd")) {
						packet.setIsadd(Integer.parseInt(value));
                    } else if (name.equalsIgnoreCase("isdel")) {
						packet.setIsdel(Integer.parseInt(value));
                    } else if (name.equalsIgnoreCase("ishit")) {
						packet.setIshit(Integer.parseInt(value));
                    } else if (name.equalsIgnoreCase("isapply")) {
						packet.setIsapply(Integer.parseInt(value));
						
                    }else if (name.equalsIgnoreCase("issearch")) {
						packet.setIssearch(Integer.parseInt(value));
					}else if (name.equalsIgnoreCase("isagree")) {
						packet.setIsagree(Integer.parseInt(value));
					}else if (name.equalsIgnoreCase("frienduserid")) {
						packet.setFrienduserid(Integer.parseInt(value));
					}else if (name.equalsIgnoreCase("account")) {
						packet.setAccount(value);
					}
					else if (name.equalsIgnoreCase("systemmessageid")) {
						packet.setSystemmessageid(Integer.parseInt(value));
					}
					else if (name.equalsIgnoreCase("issetfriendremarksordescribe")) {
						packet.setIssetfriendremarks(Integer.parseInt(value));
					}
					else if (name.equalsIgnoreCase("setfriendremarks")) {
						// Some values go through setters and others straight into public fields of
						// the packet; both kinds end up on the same packet object that is
						// returned.
						packet.setfriendremarks = value;
					}else if (name.equalsIgnoreCase("setfrienddescribe")) {
						packet.setfrienddescribe = value;
					}else if (name.equalsIgnoreCase("describeattachids")) {
						packet.describeattachids = value;
					}else if (name.equalsIgnoreCase("ismyinfos")) {
						packet.setIsmyinfos(Integer.parseInt(value));
					}
					else if (name.equalsIgnoreCase("issetdefaultroot")) {
						packet.setIssetdefaultroot(Integer.parseInt(value));
					}
					else if (name.equalsIgnoreCase("isstar")) {
						packet.isstar = Integer.parseInt(value);
					}else if (name.equalsIgnoreCase("isseecircle")) {
						packet.isseecircle = Integer.parseInt(value);
					}else if (name.equalsIgnoreCase("isseemycircle")) {
						packet.isseemycircle = Integer.parseInt(value);
					}
					else if (name.equalsIgnoreCase("issex")) {
						packet.setIssex(Integer.parseInt(value));
					}
					else if (name.equalsIgnoreCase("isnickname")) {
						packet.setIsnickname(value);
					}
					else if (name.equalsIgnoreCase("issetrealname")) {
						packet.issetrealname = value;
					}else if (name.equalsIgnoreCase("issetdescription")) {
						packet.issetdescription = value;
					}
					else if (name.equalsIgnoreCase("issettag")) {
						packet.setIssettag(Integer.parseInt(value));
					}
					else if (name.equalsIgnoreCase("taguserid")) {
						packet.setTaguserid(Integer.parseInt(value));
					}else if (name.equalsIgnoreCase("isgettags")) {
						packet.isgettags = Integer.parseInt(value);
					}else if (name.equalsIgnoreCase("isgettagsusersbytagid")) {
						packet.isgettagsusersbytagid = Integer.parseInt(value);
					}else if (name.equalsIgnoreCase("isfriendinfos")) {
						packet.isfriendinfos = Integer.parseInt(value);
					}else if (name.equalsIgnoreCase("issetavatar")) {
						packet.issetavatar = Integer.parseInt(value);
					}else if (name.equalsIgnoreCase("isfriendinfostype")) {
						packet.isfriendinfostype = Integer.parseInt(value);
					}else if (name.equalsIgnoreCase("issetphone")) {
						packet.issetphone = value;
					}else if (name.equalsIgnoreCase("code")) {
						packet.code = value;
					}else if (name.equalsIgnoreCase("messagetext")) {
						packet.messagetext = value;
					}else if (name.equalsIgnoreCase("maxuserid")) {
						packet.maxuserid = Integer.parseInt(value);
					}
					else if (name.equalsIgnoreCase("nums")) {
						packet.nums = Integer.parseInt(value);
					}
					else if (name.equalsIgnoreCase("issetbirthday")) {
						packet.issetbirthday = value;
					}
					else if (name.equalsIgnoreCase("constellation")) {
						packet.constellation = Integer.parseInt(value);
					}
					else if (name.equalsIgnoreCase("issetprofession")) {
						packet.issetprofession = value;
					}
					else if (name.equalsIgnoreCase("issethobby")) {
						packet.issethobby = value;
					}
					else if (name.equalsIgnoreCase("issethometown")) {
						// issethometown and issetcurrentaddress are parsed as integers, while the
						// hometown and currentaddress values further down are kept as text.
						packet.issethometown = Integer.parseInt(value);
					}
					else if (name.equalsIgnoreCase("issetcurrentaddress")) {
						packet.issetcurrentaddress = Integer.parseInt(value);
					}
					else if (name.equalsIgnoreCase("province")) {
						packet.province = value;
					}else if (name.equalsIgnoreCase("city")) {
						packet.city = value;
					}else if (name.equalsIgnoreCase("county")) {
						packet.county = value;
					}else if (name.equalsIgnoreCase("keyword")) {
						packet.keyword = value;
					}else if (name.equalsIgnoreCase("sex")) {
						packet.sex = Integer.parseInt(value);
					}else if (name.equalsIgnoreCase("surname")) {
						packet.surname = value;
					}
					else if (name.equalsIgnoreCase("agestart")) {
						// agestart and ageend are parsed independently, and nothing here checks
						// that agestart is not greater than ageend.
						packet.agestart = Integer.parseInt(value);
					}else if (name.equalsIgnoreCase("ageend")) {
						packet.ageend = Integer.parseInt(value);
					}
					else if (name.equalsIgnoreCase("profession")) {
						packet.profession = value;
					}else if (name.equalsIgnoreCase("hometown")) {
						packet.hometown = value;
					}else if (name.equalsIgnoreCase("currentaddress")) {
						// The attribute currentaddress lands in the camel-case field
						// currentAddress; the attribute name and the field name differ.
						packet.currentAddress = value;
					}else if (name.equalsIgnoreCase("hobby")) {
						packet.hobby = value;
					}else if (name.equalsIgnoreCase("result")) {
						packet.result = Integer.parseInt(value);
					}else if (name.equalsIgnoreCase("issearchall")) {
						packet.issearchall = Integer.parseInt(value);
					}else if (name.equalsIgnoreCase("getregisterurl")) {
						packet.getregisterurl = Integer.parseInt(value);
					}else if (name.equalsIgnoreCase("url")) {
						packet.url = value;
					}else if (name.equalsIgnoreCase("source")) {
						packet.source = value;
					}
                }
                
            }
        }
        
        // Moves off the query start tag to its first child event. The loop tests this event before
        // its own next(), so a container that is the very first child is not skipped.
        int next=parser.next();
		// getName returns null for text and end-of-document events. Every test below checks the
		// event type first, so && short-circuits before equalsIgnoreCase is called on null.
		String elementName2=parser.getName();

		// Each pass tests the current event, lets a sub-parser consume a whole container when one
		// starts here, then advances once. Unrecognised start tags, text and other end tags are
		// stepped over one event at a time, so the children of an unknown element are scanned as
		// well, and a recognised container nested inside it is still picked up.
		while (true) {
			// START_TAG
			if (next == XmlPullParser.START_TAG
					&& elementName2.equalsIgnoreCase("friends")) {				
				SeaFriendsInfo seaFriendsInfo = new SeaFriendsInfo();
				int attCount = parser.getAttributeCount();
				for (int i = 0; i < attCount; i++) {
					String name = parser.getAttributeName(i);
					if (name.equalsIgnoreCase("issetavatar")) {
						seaFriendsInfo.issetavatar = parser.getAttributeValue(i);
						
					} else if (name.equalsIgnoreCase("issetdescription")) {
						seaFriendsInfo.issetdescription = parser.getAttributeValue(i);										
					
					}else if (name.equalsIgnoreCase("issetrealname")) {
						seaFriendsInfo.issetrealname = parser.getAttributeValue(i);	
						
					}
				}
				// parseFriends begins with next(), so it never revisits the friends start tag. For
				// <friends><friend friendid="5"/></friends> it sees start friend (added with
				// friendid 5), end friend (skipped), then end friends, and returns with the parser
				// on that end tag.
				parseFriends(seaFriendsInfo, parser);
				packet.setSeaFriendsInfo(seaFriendsInfo);

			}else if (next == XmlPullParser.START_TAG
					&& elementName2.equalsIgnoreCase("sysmsgs")) {
				SeaFriendSysmsgsInfo seaFriendSysmsgsInfo = new SeaFriendSysmsgsInfo();
				parseFriendSysmsgs(seaFriendSysmsgsInfo, parser);
				packet.setSeaFriendSysmsgsInfo(seaFriendSysmsgsInfo);

			} else if (next == XmlPullParser.START_TAG
					&& elementName2.equalsIgnoreCase("seausers")) {
				SeaFriendUsersInfo seaFriendUsersInfo = new SeaFriendUsersInfo();
				parseFriendUsers(seaFriendUsersInfo, parser);
				// Assigning the field replaces any earlier value, so if a query holds two seausers
				// containers only the last one stays on the packet; the same holds for the other
				// field assignments in this loop.
				packet.seaFriendUsersInfo = seaFriendUsersInfo;

			}if (next == XmlPullParser.START_TAG
					&& elementName2.equalsIgnoreCase("seainvitations")){
				SeaUserInvitationsInfo invitationsInfo=new SeaUserInvitationsInfo();
				parseInvitationsinfo(invitationsInfo, parser);
				packet.invitationsInfo=invitationsInfo;
			}
			else if (next==XmlPullParser.START_TAG&& elementName2.equalsIgnoreCase("seatags")) {
				SeaFriendTagsInfo seaFriendTagsInfo=new SeaFriendTagsInfo();
				parseTagsinfo(seaFriendTagsInfo, parser);
				packet.seaFriendTagsInfo=seaFriendTagsInfo;
				
			}
			else if (next==XmlPullParser.START_TAG&&elementName2.equalsIgnoreCase("seatagusers")) {
				SeaFriendTagUsersInfo tagUsersInfo=new SeaFriendTagUsersInfo();
				parseTagUsersinfo(tagUsersInfo, parser);
				packet.seaFriendTagUsersInfo=tagUsersInfo;
				
			}
			else if (next==XmlPullParser.START_TAG&&elementName2.equalsIgnoreCase("atts")) {
				SeaChatAttsInfo attsInfo=new SeaChatAttsInfo();
				parseAtts(attsInfo, parser);
				packet.seaChatAttsInfo=attsInfo;
				
			}else if (next==XmlPullParser.START_TAG&&elementName2.equalsIgnoreCase("addresses")) {
				SeaFriendAddressesInfo friendAddressesInfo=new SeaFriendAddressesInfo();
				parseFriendAddresses(friendAddressesInfo,parser);
				packet.seaFriendAddressesInfo=friendAddressesInfo;
			}
			else if (next == XmlPullParser.END_TAG
					&& elementName2.equalsIgnoreCase("query")
					|| next == XmlPullParser.END_DOCUMENT) {
				break;
			}
			// The advance sits at the bottom because a sub-parser leaves the parser on its
			// container's end tag; this next() moves past it, and the next pass tests the new
			// event.
			next = parser.next();
			elementName2 = parser.getName();
						
		}

		return packet;
	}
	/**
	 * Consumes events after the addresses start tag and adds one SeaFriendAddressInfo for each
	 * address start tag, filled from its attributes. It returns on the addresses end tag, leaving
	 * that as the current event for parseIQ. Address end tags, text and any other elements are
	 * passed over.
	 */
	private void parseFriendAddresses(SeaFriendAddressesInfo friendAddressInfos,
			XmlPullParser parser) throws Exception {
		while (true) {
			int eventType = parser.next();
			String elementName2 = parser.getName();
			// START_TAG
			if (eventType == XmlPullParser.START_TAG && elementName2.equalsIgnoreCase("address")) {
				int attCount = parser.getAttributeCount();
				// A fresh object for every address, so values never carry over between entries,
				// and attributes the XML omits keep the object's defaults.
				SeaFriendAddressInfo addressInfo=new SeaFriendAddressInfo();			
				
				for (int i = 0; i < attCount; i++) {
					String name = parser.getAttributeName(i);
					
					if (name.equalsIgnoreCase("name")) {
						addressInfo.name=parser.getAttributeValue(i);
					}else if (name.equalsIgnoreCase("phone")) {
						addressInfo.phone=parser.getAttributeValue(i);
					}else if (name.equalsIgnoreCase("userid")) {
						// userid, sex, isfriends and iscanadd are parsed as integers, so a
						// non-numeric value aborts the whole parse; the remaining attributes are
						// stored as text.
						addressInfo.userid=Integer.parseInt(parser.getAttributeValue(i));
					}else if (name.equalsIgnoreCase("sex")) {
						addressInfo.sex=Integer.parseInt(parser.getAttributeValue(i));
					}else if (name.equalsIgnoreCase("username")) {
						addressInfo.username=parser.getAttributeValue(i);
					}else if (name.equalsIgnoreCase("realname")) {
						addressInfo.realname=parser.getAttributeValue(i);
					}else if (name.equalsIgnoreCase("remarkname")) {
						addressInfo.remarkname=parser.getAttributeValue(i);
					}else if (name.equalsIgnoreCase("isfriends")) {
						addressInfo.isfriends=Integer.parseInt(parser.getAttributeValue(i));
					}else if (name.equalsIgnoreCase("iscanadd")) {
						addressInfo.iscanadd=Integer.parseInt(parser.getAttributeValue(i));
					}else if (name.equalsIgnoreCase("avatar")) {
						addressInfo.avatar=parser.getAttributeValue(i);
					}
					
				}
				// The entry is added only after all of its attributes are applied.
				friendAddressInfos.addFriendAddressInfo(addressInfo);
			}
			// END_TAG
			else if (eventType == XmlPullParser.END_TAG&& elementName2.equalsIgnoreCase("addresses")) {
				break;
			}
			
		}
	}



	// 从xml数据中解析出好友列表数据
	private void parseFriends(SeaFriendsInfo seaFriendsInfo, XmlPullParser parser) throws Exception {
		// Collects one SeaFriendInfo for each friend start tag until the friends end tag, which
		// stays the current event for parseIQ's next advance. The attributes of the friends
		// element were already read by parseIQ.
		while (true) {
			int eventType = parser.next();
			String elementName2 = parser.getName();
			// START_TAG
			if (eventType == XmlPullParser.START_TAG&& elementName2.equalsIgnoreCase("friend")) {
				int attCount = parser.getAttributeCount();
				// A new SeaFriendInfo for each friend, so an attribute missing on one entry keeps
				// the default and never inherits the previous friend's value.
				SeaFriendInfo friendInfo=new SeaFriendInfo();			
				
				
				for (int i = 0; i < attCount; i++) {
					String name = parser.getAttributeName(i);
					
					if (name.equalsIgnoreCase("friendid")) {
						friendInfo.setFriendid(Integer.parseInt(parser.getAttributeValue(i)));
					}else if (name.equalsIgnoreCase("userid")) {
						friendInfo.setUserid(Integer.parseInt(parser.getAttributeValue(i)));
					}else if (name.equalsIgnoreCase("frienduserid")) {
						friendInfo.setFrienduserid(Integer.parseInt(parser.getAttributeValue(i)));
					}else if (name.equalsIgnoreCase("friendusername")) {
						friendInfo.setFriendusername(parser.getAttributeValue(i));
					}else if (name.equalsIgnoreCase("friendrealname")) {
						friendInfo.setFriendrealname(parser.getAttributeValue(i));
					}else if (name.equalsIgnoreCase("friendremarks")) {
						friendInfo.setFriendremarks(parser.getAttributeValue(i));
					}else if (name.equalsIgnoreCase("groupids")) {
						friendInfo.setGroupids(parser.getAttributeValue(i));
					}else if (name.equalsIgnoreCase("isdisturbed")) {
						friendInfo.setIsdisturbed(Integer.parseInt(parser.getAttributeValue(i)));
					}
					else if (name.equalsIgnoreCase("isseecircle")) {
						friendInfo.setIsseecircle(Integer.parseInt(parser.getAttributeValue(i)));
					}else if (name.equalsIgnoreCase("isseemycircle")) {
						friendInfo.setIsseemycircle(Integer.parseInt(parser.getAttributeValue(i)));
					}else if (name.equalsIgnoreCase("sex")) {
						friendInfo.setSex(Integer.parseInt(parser.getAttributeValue(i)));
					}else if (name.equalsIgnoreCase("avatar")) {
						friendInfo.setAvatar(parser.getAttributeValue(i));
					}else if (name.equalsIgnoreCase("createtime")) {
						friendInfo.setCreatetime(parser.getAttributeValue(i));
					}else if (name.equalsIgnoreCase("updatetime")) {
						friendInfo.setUpdatetime(parser.getAttributeValue(i));
					}
					else if (name.equalsIgnoreCase("isyourfrienduser")) {
						friendInfo.setIsyourfrienduser(Integer.parseInt(parser.getAttributeValue(i)));
					}
					else if (name.equalsIgnoreCase("blacklistid")) {
						friendInfo.setBlacklistid(Integer.parseInt(parser.getAttributeValue(i)));
					}
					else if (name.equalsIgnoreCase("friendstate")) {
						friendInfo.setFriendstate(Integer.parseInt(parser.getAttributeValue(i)));
					}
					else if (name.equalsIgnoreCase("desc")) {
						friendInfo.setDesc(parser.getAttributeValue(i));
					}
					else if (name.equalsIgnoreCase("isstar")) {
						friendInfo.setIsstar(Integer.parseInt(parser.getAttributeValue(i)));
					}
					else if (name.equalsIgnoreCase("f_describe")) {
						friendInfo.setF_describe(parser.getAttributeValue(i));
					}
					else if (name.equalsIgnoreCase("isaddyourfriend")) {
						friendInfo.setIsaddyourfriend(Integer.parseInt(parser.getAttributeValue(i)));
					}else if (name.equalsIgnoreCase("name")) {
						friendInfo.setName(parser.getAttributeValue(i));
					}
					else if (name.equalsIgnoreCase("albumbg")) {
						friendInfo.setAlbumbg(parser.getAttributeValue(i));
					}
					else if (name.equalsIgnoreCase("birthday")) {
						friendInfo.birthday=parser.getAttributeValue(i);
					}
					else if (name.equalsIgnoreCase("constellation")) {
						friendInfo.constellation=Integer.parseInt(parser.getAttributeValue(i));
					}
					else if (name.equalsIgnoreCase("profession")) {
						friendInfo.profession=parser.getAttributeValue(i);
					}
					else if (name.equalsIgnoreCase("hobby")) {
						friendInfo.hobby=parser.getAttributeValue(i);
					}
					else if (name.equalsIgnoreCase("hometown")) {
						friendInfo.hometown=parser.getAttributeValue(i);
					}
					else if (name.equalsIgnoreCase("currentaddress")) {
						friendInfo.currentaddress=parser.getAttributeValue(i);
					}
					else if (name.equalsIgnoreCase("p")) {
						friendInfo.p=parser.getAttributeValue(i);
					}else if (name.equalsIgnoreCase("source")) {
						friendInfo.source=parser.getAttributeValue(i);
					}
					
				}
				// Added after the attribute loop, so each friend is complete when it joins the
				// list.
				seaFriendsInfo.addFriend(friendInfo);
			}
			// END_TAG
			else if (eventType == XmlPullParser.END_TAG&& elementName2.equalsIgnoreCase("friends")) {
				break;
			}
		}

	}

	// 从xml数据中解析出系统消息列表数据
	private void parseFriendSysmsgs(SeaFriendSysmsgsInfo seaFriendSysmsgsInfo,
			XmlPullParser parser) throws Exception {
		// Builds one SeaFriendSysmsgInfo for each sysmsg start tag and stops on the sysmsgs end
		// tag; other events between them are stepped over.
		while (true) {
			int eventType = parser.next();
			String elementName2 = parser.getName();
			// START_TAG
			if (eventType == XmlPullParser.START_TAG
					&& elementName2.equalsIgnoreCase("sysmsg")) {
				int attCount = parser.getAttributeCount();
				SeaFriendSysmsgInfo friendInfo = new SeaFriendSysmsgInfo();

				for (int i = 0; i < attCount; i++) {
					String name = parser.getAttributeName(i);
					if (name.equalsIgnoreCase("id")) {
						friendInfo
								.setId(Integer.parseInt(parser.getAttributeValue(i)));
					} else if (name.equalsIgnoreCase("messagetext")) {
						friendInfo.setMessagetext(parser.getAttributeValue(i));
					} else if (name.equalsIgnoreCase("messagetype")) {
						friendInfo
								.setMessagetype(Integer.parseInt(parser.getAttributeValue(i)));
					} else if (name.equalsIgnoreCase("receivetime")) {
						friendInfo.setReceivetime(parser.getAttributeValue(i));
					} else if (name.equalsIgnoreCase("receiveuserid")) {
						friendInfo.setReceiveuserid(Integer.parseInt(parser
								.getAttributeValue(i)));
					} else if (name.equalsIgnoreCase("sendtime")) {
						friendInfo.setSendtime(parser.getAttributeValue(i));
					} else if (name.equalsIgnoreCase("senduserid")) {
						friendInfo.setSenduserid(Integer.parseInt(parser
								.getAttributeValue(i)));
					} else if (name.equalsIgnoreCase("systemmessage")) {
						friendInfo.setSystemmessage(parser.getAttributeValue(i));
					} else if (name.equalsIgnoreCase("friendavatar")) {
						friendInfo.setAvatar(parser.getAttributeValue(i));
					} else if (name.equalsIgnoreCase("friendrealname")) {
						friendInfo.setFriendrealusername(parser.getAttributeValue(i));
					}
					else if (name.equalsIgnoreCase("friendsex")) {
						friendInfo.setSex(Integer.parseInt(parser.getAttributeValue(i)));
					}
					else if (name.equalsIgnoreCase("friendusername")) {
						friendInfo.setFriendusername(parser.getAttributeValue(i));
					}
					else if (name.equalsIgnoreCase("remarkname")) {
						friendInfo.remarkname=parser.getAttributeValue(i);
					}
					else if (name.equalsIgnoreCase("name")) {
						friendInfo.phoneUserName=parser.getAttributeValue(i);
					}
					
				}
				seaFriendSysmsgsInfo.addSysmsgInfo(friendInfo);
			}
			// END_TAG
			else if (eventType == XmlPullParser.END_TAG
					&& elementName2.equalsIgnoreCase("sysmsgs")) {
				break;
			}
		}

	}

	// 从xml数据中解析出好友资料列表数据
	private void parseFriendUsers(SeaFriendUsersInfo seaFriendUsersInfo,
			XmlPullParser parser) throws Exception {
		// Builds one SeaFriendUserInfo for each seauser start tag and stops on the seausers end
		// tag, which stays the current event for parseIQ.
		while (true) {
			int eventType = parser.next();
			String elementName2 = parser.getName();
			// START_TAG
			if (eventType == XmlPullParser.START_TAG
					&& elementName2.equalsIgnoreCase("seauser")) {
				int attCount = parser.getAttributeCount();
				SeaFriendUserInfo friendUserInfo = new SeaFriendUserInfo();

				for (int i = 0; i < attCount; i++) {
					String name = parser.getAttributeName(i);
					if (name.equalsIgnoreCase("avatar")) {
						friendUserInfo.avatar = parser.getAttributeValue(i);

					} else if (name.equalsIgnoreCase("realname")) {
						friendUserInfo.realname = parser.getAttributeValue(i);
					} else if (name.equalsIgnoreCase("sex")) {
						friendUserInfo.sex = Integer.parseInt(parser
								.getAttributeValue(i));
					} else if (name.equalsIgnoreCase("username")) {
						friendUserInfo.username = parser.getAttributeValue(i);
					} else if (name.equalsIgnoreCase("userid")) {
						friendUserInfo.userid = Integer.parseInt(parser
								.getAttributeValue(i));
					} else if (name.equalsIgnoreCase("defaultrootid")) {
						friendUserInfo.defaultrootid = Integer.parseInt(parser
								.getAttributeValue(i));
					} else if (name.equalsIgnoreCase("companyname")) {
						friendUserInfo.companyname = parser.getAttributeValue(i);
					} else if (name.equalsIgnoreCase("description")) {
						friendUserInfo.description = parser.getAttributeValue(i);
					} else if (name.equalsIgnoreCase("email")) {
						friendUserInfo.email = parser.getAttributeValue(i);
					} else if (name.equalsIgnoreCase("mobilephone")) {
						friendUserInfo.mobilephone = parser.getAttributeValue(i);
					} else if (name.equalsIgnoreCase("isupload")) {
						friendUserInfo.isuploadPhone = Integer.parseInt(parser
								.getAttributeValue(i));
					} else if (name.equalsIgnoreCase("systemmessagecount")) {
						friendUserInfo.systemessagecount = Integer.parseInt(parser
								.getAttributeValue(i));
					}else if (name.equalsIgnoreCase("remarkname")) {
						friendUserInfo.remarkname = parser.getAttributeValue(i);
					}
					else if (name.equalsIgnoreCase("isaddyourfriend")) {
						friendUserInfo.isaddyourfriend = Integer.parseInt(parser
								.getAttributeValue(i));
					}
					else if (name.equalsIgnoreCase("albumbg")) {
						friendUserInfo.albumbg = parser
								.getAttributeValue(i);
					}
					else if (name.equalsIgnoreCase("birthday")) {
						friendUserInfo.birthday = parser
								.getAttributeValue(i);
					}
					else if (name.equalsIgnoreCase("constellation")) {
						friendUserInfo.constellation = Integer.parseInt(parser
								.getAttributeValue(i));
					}
					else if (name.equalsIgnoreCase("profession")) {
						friendUserInfo.profession = parser.getAttributeValue(i);
					}
					else if (name.equalsIgnoreCase("hobby")) {
						friendUserInfo.hobby = parser.getAttributeValue(i);
					}
					else if (name.equalsIgnoreCase("hometown")) {
						friendUserInfo.hometown = parser.getAttributeValue(i);
					}
					else if (name.equalsIgnoreCase("currentaddress")) {
						friendUserInfo.currentaddress = parser.getAttributeValue(i);
					}
					else if (name.equalsIgnoreCase("circlenewsavatar")) {
						friendUserInfo.circlenewavatar = parser.getAttributeValue(i);
					}
					else if (name.equalsIgnoreCase("circleavatar")) {
						friendUserInfo.circleavatar = parser.getAttributeValue(i);
					}
					else if (name.equalsIgnoreCase("circlenewnums")) {
						friendUserInfo.circlenewnums=Integer.parseInt(parser.getAttributeValue(i));
					}
					
				}
				seaFriendUsersInfo.addFriendUser(friendUserInfo);
			}
			// END_TAG
			else if (eventType == XmlPullParser.END_TAG
					&& elementName2.equalsIgnoreCase("seausers")) {
				break;
			}
		}

	}
	/**
	 * Collects seainvitation entries into the given holder until the seainvitations end tag;
	 * invitationid and userid are integers, while phone and createtime stay as text.
	 */
	private void parseInvitationsinfo(SeaUserInvitationsInfo invitationsinfo,XmlPullParser pullParser) throws Exception{
		while (true) {
			int eventType=pullParser.next();
			String elementName=pullParser.getName();
			if (eventType==XmlPullParser.START_TAG&&elementName.equalsIgnoreCase("seainvitation")) {
				int attCount=pullParser.getAttributeCount();
				SeaUserInvitationInfo invitationInfo=new SeaUserInvitationInfo();
				for (int i = 0; i < attCount; i++) {
					String name=pullParser.getAttributeName(i);
					if (name.equalsIgnoreCase("phone")) {
						invitationInfo.phone=pullParser.getAttributeValue(i);
						
					}else if (name.equalsIgnoreCase("createtime")) {
						invitationInfo.createtime=pullParser.getAttributeValue(i);
					}else if (name.equalsIgnoreCase("invitationid")) {
						invitationInfo.invitationid=Integer.parseInt(pullParser.getAttributeValue(i));
					}else if (name.equalsIgnoreCase("userid")) {
						invitationInfo.userid=Integer.parseInt(pullParser.getAttributeValue(i));
					}
					
				}
				invitationsinfo.addSeainvitation(invitationInfo);
			}else if (eventType==XmlPullParser.END_TAG&&elementName.equalsIgnoreCase("seainvitations")) {
				break;
			}
		}
	}
	/**
	 * Collects seatag entries until the seatags end tag, and also routes any seatagusers block
	 * found inside seatags to tagInfouser, which stores those users in the database instead of
	 * returning them.
	 */
	private void parseTagsinfo(SeaFriendTagsInfo tagsInfo,XmlPullParser pullParser) throws Exception{
		while (true) {
			int eventType=pullParser.next();
			String elementName=pullParser.getName();
			if (eventType==XmlPullParser.START_TAG&&elementName.equalsIgnoreCase("seatag")) {
				int attCount=pullParser.getAttributeCount();
				SeaFriendTagInfo tagInfo=new SeaFriendTagInfo();
				for (int i = 0; i < attCount; i++) {
					String name=pullParser.getAttributeName(i);
					if (name.equalsIgnoreCase("createtime")) {
						tagInfo.createtime=pullParser.getAttributeValue(i);
						
					}else if (name.equalsIgnoreCase("createuserid")) {
						// createuserid, isdel, seatagid and userscount must be numeric; userids is
						// kept as one raw string and not split.
						tagInfo.createuserid=Integer.parseInt(pullParser.getAttributeValue(i));
					}else if (name.equalsIgnoreCase("isdel")) {
						tagInfo.isdel=Integer.parseInt(pullParser.getAttributeValue(i));
					}else if (name.equalsIgnoreCase("seatagid")) {
						tagInfo.seatagid=Integer.parseInt(pullParser.getAttributeValue(i));
					}else if (name.equalsIgnoreCase("seatagname")) {
						tagInfo.seatagname=pullParser.getAttributeValue(i);
					}else if (name.equalsIgnoreCase("seatagsortname")) {
						tagInfo.seatagsortname=pullParser.getAttributeValue(i);
					}
					else if (name.equalsIgnoreCase("userscount")) {
						tagInfo.userscount=Integer.parseInt(pullParser.getAttributeValue(i));
					}
					else if (name.equalsIgnoreCase("userids")) {
						tagInfo.userids=pullParser.getAttributeValue(i);
					}
					
				}
				// The tag is added before the look-ahead below, so it is kept whatever event
				// follows it.
				tagsInfo.addFriendUser(tagInfo);
				// Looks one event past the seatag start tag; if that event opens a seatagusers
				// block, its users are handed to tagInfouser right away.
				eventType = pullParser.next();
				elementName = pullParser.getName();
				if (eventType == XmlPullParser.START_TAG && elementName.equalsIgnoreCase("seatagusers")) {
					tagInfouser(pullParser);
				}
			}else if (eventType == XmlPullParser.START_TAG && elementName.equalsIgnoreCase("seatagusers")) {
				tagInfouser(pullParser);
			}
			else if (eventType==XmlPullParser.END_TAG&&elementName.equalsIgnoreCase("seatags")) {
				break;
			}
		}
	}
	/**
	 * Reads seataguser entries up to the seatagusers end tag and writes them through
	 * ISeaFriendsProvider.updateFriendUsers; nothing is added to the packet. The write happens
	 * once per block, at the end tag, with the whole list, and an empty block sends an empty list.
	 */
	private void tagInfouser(XmlPullParser parser) throws Exception{
		// Each seataguser adds one entry to both lists, so the two lists stay the same length and
		// in the same order.
		List<SeaFirendInfoImpl> listUser=new ArrayList<SeaFirendInfoImpl>();
		List<UserInfoImpl> listUsers=new ArrayList<UserInfoImpl>();
		while (true) {
			int eventType=parser.next();
			String tagName=parser.getName();
			if (eventType==XmlPullParser.START_TAG&&tagName.equalsIgnoreCase("seataguser")) {
				SeaFirendInfoImpl infoImpl=new SeaFirendInfoImpl();
				UserInfoImpl userInfoImpl=new UserInfoImpl();
				int attCount=parser.getAttributeCount();
				for (int i = 0; i < attCount; i++) {
					String nameString=parser.getAttributeName(i);
					String valueString=parser.getAttributeValue(i);
					// Lower-casing the name before the string switch makes the match
					// case-insensitive, like the equalsIgnoreCase tests elsewhere.
					switch (nameString.toLowerCase(Locale.getDefault())) {
					// userid fills three ids at once: for userid 42 the user record gets userId 42
					// and the friend record gets both friendid 42 and frienduserid 42.
					case "userid":
						userInfoImpl.setUserId(Integer.parseInt(valueString));
						infoImpl.setFriendid(Integer.parseInt(valueString));
						infoImpl.setFrienduserid(Integer.parseInt(valueString));
						break;
					case "realname":
						userInfoImpl.setRealname(valueString);
						infoImpl.setFriendrealname(valueString);
						break;

					case "avatar":
						userInfoImpl.setAvatar(valueString);
						infoImpl.setAvatar(valueString);
						break;
					case "sex":
						userInfoImpl.setSex(Integer.parseInt(valueString));
						infoImpl.setSex(Integer.parseInt(valueString));
						break;
					// Attributes other than userid, realname, avatar and sex are ignored here.
					default:
						break;
					}
					
				}
				listUser.add(infoImpl);
				listUsers.add(userInfoImpl);
				
			}else if (eventType == XmlPullParser.END_TAG
					&& tagName.equalsIgnoreCase("seatagusers")) {
				// The provider is looked up only when the end tag is reached, so a
				// NumberFormatException on any entry ends the parse before this block writes
				// anything.
				ISeaFriendsProvider seaFriendsProvider=DBHelper.getInstance().getProvider(ISeaFriendsProvider.class);
				seaFriendsProvider.updateFriendUsers(listUser);
				break;
			}
		}
	}
	
	/**
	 * Collects seataguser entries of a top-level seatagusers block into the packet's holder until
	 * the seatagusers end tag; createtime stays text, while isdel, seatagid and userid are
	 * integers.
	 */
	private void parseTagUsersinfo(SeaFriendTagUsersInfo tagUsers,XmlPullParser pullParser ) throws Exception{
		while (true) {
			int eventType=pullParser.next();
			String elementName=pullParser.getName();
			if (eventType==XmlPullParser.START_TAG&&elementName.equalsIgnoreCase("seataguser")) {
				int attCount=pullParser.getAttributeCount();
				SeaFriendTagUserInfo tagUserInfo=new SeaFriendTagUserInfo();
				for (int i = 0; i < attCount; i++) {
					String name=pullParser.getAttributeName(i);
					if (name.equalsIgnoreCase("createtime")) {
						tagUserInfo.createtime=pullParser.getAttributeValue(i);
					}else if (name.equalsIgnoreCase("isdel")) {
						tagUserInfo.isdel=Integer.parseInt(pullParser.getAttributeValue(i));
					}else if (name.equalsIgnoreCase("seatagid")) {
						tagUserInfo.seatagid=Integer.parseInt(pullParser.getAttributeValue(i));
					}else if (name.equalsIgnoreCase("userid")) {
						tagUserInfo.userid=Integer.parseInt(pullParser.getAttributeValue(i));
					}
					
				}	
				tagUsers.addFriendUser(tagUserInfo);
			}else if (eventType==XmlPullParser.END_TAG&&elementName.equalsIgnoreCase("seatagusers")) {
				break;
			}
		}
	}
	/**
	 * Collects att entries until the atts end tag. The short attribute names map onto
	 * attachment-prefixed fields, for example contenttype to attachmentcontenttype and fileid to
	 * attachmentfileId.
	 */
	private void parseAtts(SeaChatAttsInfo attsInfo,XmlPullParser pullParser ) throws Exception{
		while (true) {
			int eventType=pullParser.next();
			String elementName=pullParser.getName();
			if (eventType==XmlPullParser.START_TAG&&elementName.equalsIgnoreCase("att")) {
				int attCount=pullParser.getAttributeCount();
				SeaChatAttInfo attInfo=new SeaChatAttInfo();
				for (int i = 0; i < attCount; i++) {
					String name=pullParser.getAttributeName(i);
					if (name.equalsIgnoreCase("contenttype")) {
						attInfo.attachmentcontenttype=pullParser.getAttributeValue(i);
					}else if (name.equalsIgnoreCase("fileext")) {
						attInfo.attachmentfileext=pullParser.getAttributeValue(i);
					}else if (name.equalsIgnoreCase("fileid")) {
						attInfo.attachmentfileId=pullParser.getAttributeValue(i);
					}else if (name.equalsIgnoreCase("name")) {
						attInfo.attachmentname=pullParser.getAttributeValue(i);
					}else if (name.equalsIgnoreCase("origin")) {
						attInfo.attachmentorigin=Integer.parseInt(pullParser.getAttributeValue(i));
					}else if (name.equalsIgnoreCase("size")) {
						// size is parsed as an int, so a value above 2147483647 throws
						// NumberFormatException and aborts the whole parse.
						attInfo.attachmentsize=Integer.parseInt(pullParser.getAttributeValue(i));
					}else if (name.equalsIgnoreCase("attid")) {
						attInfo.attid=Integer.parseInt(pullParser.getAttributeValue(i));
					}
					else if (name.equalsIgnoreCase("client")) {
						attInfo.client=Integer.parseInt(pullParser.getAttributeValue(i));
					}
					else if (name.equalsIgnoreCase("createtime")) {
						attInfo.createtime=pullParser.getAttributeValue(i);
					}
					else if (name.equalsIgnoreCase("userid")) {
						attInfo.userid=Integer.parseInt(pullParser.getAttributeValue(i));
					}
					else if (name.equalsIgnoreCase("attachmettype")) {
						attInfo.attachmettype=Integer.parseInt(pullParser.getAttributeValue(i));
					}
					
				}	
				// The entry is added after every attribute of the att element is applied.
				attsInfo.addAtt(attInfo);
			}else if (eventType==XmlPullParser.END_TAG&&elementName.equalsIgnoreCase("atts")) {
				break;
			}
		}
	}
	
}
