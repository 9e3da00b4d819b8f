/*
 * Turns a company-query IQ response read from an XmlPullParser into one CompanyGetPacket, in two
 * phases that share a single parser. If the parser arrives on a query start tag in the
 * mos:iq:company namespace, that tag's attributes are copied into the packet's fields; otherwise
 * this step is skipped and only child elements are read. The method then steps forward event by
 * event, turning each companyuser, branchcompany, parentcompany or branchtree start tag into one
 * GetCompanyInfo item, and reading article and responsivemange element text as integers. Parsing
 * stops at the closing query tag or at end of document, and any number that fails to parse aborts
 * the whole result with NumberFormatException.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.CompanyGetPacket;
import com.cms.xmpp.packet.model.GetCompanyInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Provider解析处理器
 *
 */
public class GetCompanyIQProvider implements IQProvider {
	/**
	 * The current element's attributes are read before any call to next(), because once next()
	 * moves past the start tag those attributes can no longer be read, so swapping the two phases
	 * would lose every query-level value.
	 */
	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		// One packet is filled by both phases and returned; a field whose attribute never appears
		// keeps whatever default CompanyGetPacket gives it.
		CompanyGetPacket packet = new CompanyGetPacket();
		
		// These three reads only inspect the current event and do not move the parser.
		int eventType = parser.getEventType();
		String name = parser.getName();
		String ns = parser.getNamespace();
		String tagName = "";
		String attrName = "";
		// eventType is tested before name, so name is only dereferenced when the parser is on a
		// start tag. The namespace must match exactly, but the element name is compared ignoring
		// case, so QUERY also qualifies.
		if ("mos:iq:company".equals(ns) && eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("query")) {
			// 解析属性值
			int i = parser.getAttributeCount();
			// Attributes are visited by index and matched ignoring case; unknown names are
			// skipped, and each attribute fills at most one field because the if-else chain stops
			// at the first match. For rootid="12" page="2" size="20", rootId becomes 12, page 2
			// and size 20.
			for (int j = 0; j < i; j++) {
				attrName = parser.getAttributeName(j);
				if (attrName.equalsIgnoreCase("rootid")) {
					// Integer.parseInt throws NumberFormatException for empty or non-numeric text
					// such as rootid="", and the exception leaves parseIQ, so no packet is
					// returned at all.
					packet.setRootId(Integer.parseInt(parser.getAttributeValue(j)));
				} else if (attrName.equalsIgnoreCase("limitcompanynumber")) {
					packet.setLimitcompanynumber(Integer.parseInt(parser.getAttributeValue(j)));
				} else if (attrName.equalsIgnoreCase("expiredtext")) {
					packet.setExpiredtext(parser.getAttributeValue(j));
				} else if (attrName.equalsIgnoreCase("isseahimuserid")) {
					packet.setIsSeaHimUserId(Integer.parseInt(parser.getAttributeValue(j)));
				} else if (attrName.equalsIgnoreCase("isseacompanyinfos")) {
					packet.setIsseacompanyinfos(Integer.parseInt(parser.getAttributeValue(j)));
				} else if (attrName.equalsIgnoreCase("isseaapplyrootid")) {
					packet.setIsseaapplyrootid(Integer.parseInt(parser.getAttributeValue(j)));
				} else if (attrName.equalsIgnoreCase("isseaapplytxt")) {
					packet.setIsseaapplytxt(parser.getAttributeValue(j));
				} else if (attrName.equalsIgnoreCase("isjoinclub")) {
					packet.isjoinclub = Integer.parseInt(parser.getAttributeValue(j));
				} else if (attrName.equalsIgnoreCase("joinclubrootid")) {
					packet.joinclubrootid = Integer.parseInt(parser.getAttributeValue(j));
				} else if (attrName.equalsIgnoreCase("chairman")) {
					packet.chairman = Integer.parseInt(parser.getAttributeValue(j));
				} else if (attrName.equalsIgnoreCase("manager")) {
					packet.manager = Integer.parseInt(parser.getAttributeValue(j));
				} else if (attrName.equalsIgnoreCase("employees")) {
					packet.employees = Integer.parseInt(parser.getAttributeValue(j));
				} else if (attrName.equalsIgnoreCase("issearchcompany")) {
					packet.issearchcompany = Integer.parseInt(parser.getAttributeValue(j));
				} else if (attrName.equalsIgnoreCase("searchkeyword")) {
					packet.searchkeyword = parser.getAttributeValue(j);
				} else if (attrName.equalsIgnoreCase("industry")) {
					// The industry attribute is stored in organizationtype as an integer; on
					// companyuser children the same attribute name fills the text field
					// industryname instead.
					packet.organizationtype = Integer.parseInt(parser.getAttributeValue(j));
				} else if (attrName.equalsIgnoreCase("province")) {
					packet.province = Integer.parseInt(parser.getAttributeValue(j));
				} else if (attrName.equalsIgnoreCase("city")) {
					packet.city = Integer.parseInt(parser.getAttributeValue(j));
				} else if (attrName.equalsIgnoreCase("page")) {
					packet.page = Integer.parseInt(parser.getAttributeValue(j));
				} else if (attrName.equalsIgnoreCase("size")) {
					packet.size = Integer.parseInt(parser.getAttributeValue(j));
				} else if (attrName.equalsIgnoreCase("usefor")) {
					packet.setUsefor(Integer.parseInt(parser.getAttributeValue(j)));
				}else if (attrName.equalsIgnoreCase("limitdepart")) {
					packet.setLimitdepart(Integer.parseInt(parser.getAttributeValue(j)));
				} else if (attrName.equalsIgnoreCase("limituser")) {
					packet.setLimituser(Integer.parseInt(parser.getAttributeValue(j)));
				} else if (attrName.equalsIgnoreCase("isguest")) {
					packet.isguest = Integer.parseInt(parser.getAttributeValue(j));
				} else if (attrName.equalsIgnoreCase("clubinfoname")) {
					packet.clubinfoname = parser.getAttributeValue(j);
				} else if (attrName.equalsIgnoreCase("newsname")) {
					packet.newsname = parser.getAttributeValue(j);
				} else if (attrName.equalsIgnoreCase("organizer")) {
					packet.organizer = parser.getAttributeValue(j);
				} else if (attrName.equalsIgnoreCase("guestroleid")) {
					packet.guestroleid = Integer.parseInt(parser.getAttributeValue(j));
				} else if (attrName.equalsIgnoreCase("userroleid")) {
					packet.userroleid = Integer.parseInt(parser.getAttributeValue(j));
				} else if (attrName.equalsIgnoreCase("collegename")) {
					packet.collagename =parser.getAttributeValue(j);}
				 else if (attrName.equalsIgnoreCase("welfarenumber")) {
					 packet.welfarenumber = Integer.parseInt(parser.getAttributeValue(j));}
					else if (attrName.equalsIgnoreCase("companyname")) {
					 packet.companyname = parser.getAttributeValue(j);}
					else if (attrName.equalsIgnoreCase("rightinvite")) {
						 packet.rightinvite = Integer.parseInt(parser.getAttributeValue(j));}
					else if (attrName.equalsIgnoreCase("rightrole")) {
						 packet.rightrole = Integer.parseInt(parser.getAttributeValue(j));}
					else if (attrName.equalsIgnoreCase("rightdepartment")) {
						 packet.rightdepartment = Integer.parseInt(parser.getAttributeValue(j));}
						else if (attrName.equalsIgnoreCase("rightuser")) {
							 packet.rightuser = Integer.parseInt(parser.getAttributeValue(j));}
						else if (attrName.equalsIgnoreCase("gatheringtwinkle")) {
							 packet.gatheringtwinkle = Integer.parseInt(parser.getAttributeValue(j));}
						else if (attrName.equalsIgnoreCase("config")) {
							 packet.config = Integer.parseInt(parser.getAttributeValue(j));}
						else if (attrName.equalsIgnoreCase("consultationaccept")) {
							 packet.consultationaccept = Integer.parseInt(parser.getAttributeValue(j));}
							else if (attrName.equalsIgnoreCase("subject")) {
							 packet.subject = parser.getAttributeValue(j);}
							else if (attrName.equalsIgnoreCase("discuss")) {
							 packet.discuss = parser.getAttributeValue(j);}
							else if (attrName.equalsIgnoreCase("consultation")) {
							 packet.consultation = parser.getAttributeValue(j);}
							else if (attrName.equalsIgnoreCase("service")) {
							 packet.service = parser.getAttributeValue(j);}
							else if (attrName.equalsIgnoreCase("ganji")) {
							 packet.ganji = parser.getAttributeValue(j);}
							else if (attrName.equalsIgnoreCase("course")) {
							 packet.course = parser.getAttributeValue(j);}
							else if (attrName.equalsIgnoreCase("gathering")) {
							 packet.gathering = parser.getAttributeValue(j);}
							else if (attrName.equalsIgnoreCase("together")) {
							 packet.together = parser.getAttributeValue(j);}
							else if (attrName.equalsIgnoreCase("live")) {
							 packet.live = parser.getAttributeValue(j);}
							else if (attrName.equalsIgnoreCase("welfare")) {
							 packet.welfare = parser.getAttributeValue(j);}
							else if (attrName.equalsIgnoreCase("liveother")) {
							 packet.liveother = parser.getAttributeValue(j);}
							else if (attrName.equalsIgnoreCase("clubcenter")) {
							 packet.clubcenter = parser.getAttributeValue(j);}
							else if (attrName.equalsIgnoreCase("qualitylife")) {
							 packet.qualitylife = parser.getAttributeValue(j);}
							else if (attrName.equalsIgnoreCase("card")) {
							 packet.card = parser.getAttributeValue(j);}
							else if (attrName.equalsIgnoreCase("disk")) {
							 packet.disk = parser.getAttributeValue(j);}
							 else if (attrName.equalsIgnoreCase("announcementlist")) {
									packet.announcementlist = parser.getAttributeValue(j);
								} 
							else if (attrName.equalsIgnoreCase("article")) {
								 // At this level the article attribute is kept as text in
								 // articleName; an article child element is handled separately in
								 // the loop below and parsed as an integer through setArticle.
								 packet.articleName = parser.getAttributeValue(j);}
							else if (attrName.equalsIgnoreCase("membernews")) {
								 packet.membernews = parser.getAttributeValue(j);}
							else if (attrName.equalsIgnoreCase("space")) {
								 packet.space = parser.getAttributeValue(j);}
							else if (attrName.equalsIgnoreCase("collegename")) {
								 packet.collegename = parser.getAttributeValue(j);}
				
				
			}
		}

		// Second phase: walks the remaining events until the closing query tag, handling each
		// recognised start tag once; text, unrecognised tags and end tags other than query fall
		// through every branch.
		while (true) {
			eventType = parser.next();
			// getName gives no element name for text events, but each condition below checks
			// eventType first, so tagName is only compared on start or end tags.
			tagName = parser.getName();
			// Every companyuser element creates a fresh GetCompanyInfo, so repeated elements
			// become separate items instead of overwriting one another.
			if (eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("companyuser")) {
				// 解析子标签
				GetCompanyInfo org = new GetCompanyInfo();
				int k = parser.getAttributeCount();
				for (int x = 0; x < k; x++) {
					attrName = parser.getAttributeName(x);
					if (attrName.equalsIgnoreCase("companyname")) {
						org.setCompanyname((parser.getAttributeValue(x)));
					} else if (attrName.equalsIgnoreCase("smallname")) {
						org.setSmallname((parser.getAttributeValue(x)));
					} else if (attrName.equalsIgnoreCase("rootid")) {
						org.setRootid(Integer.parseInt(parser.getAttributeValue(x)));
					} else if (attrName.equalsIgnoreCase("isleave")) {
						org.setIsleave(Integer.parseInt(parser.getAttributeValue(x)));
					} else if (attrName.equalsIgnoreCase("disabled")) {
						org.setDisabled(Integer.parseInt(parser.getAttributeValue(x)));
					} else if (attrName.equalsIgnoreCase("normal")) {
						org.setNormal(Integer.parseInt(parser.getAttributeValue(x)));
					} else if (attrName.equalsIgnoreCase("roleid")) {
						org.setRoleid(Integer.parseInt(parser.getAttributeValue(x)));
					} else if (attrName.equalsIgnoreCase("bannerimg")) {
						org.setBannerimg((parser.getAttributeValue(x)));
					} else if (attrName.equalsIgnoreCase("sloganimage")) {
						org.setSloganimage((parser.getAttributeValue(x)));
					} else if (attrName.equalsIgnoreCase("admin")) {
						// Integer.valueOf is used here and for active and organizationtype; on bad
						// text it fails the same way parseInt does, with NumberFormatException.
						org.setAdmin(Integer.valueOf(parser.getAttributeValue(x)));
					} else if (attrName.equalsIgnoreCase("active")) {
						org.setActive(Integer.valueOf(parser.getAttributeValue(x)));
					} else if (attrName.equalsIgnoreCase("companyno")) {
						org.setCompanyno((parser.getAttributeValue(x)));
					} else if (attrName.equalsIgnoreCase("website")) {
						org.setWebsite((parser.getAttributeValue(x)));
					} else if (attrName.equalsIgnoreCase("expiredtime")) {
						org.setExpiredtime(Integer.parseInt((parser.getAttributeValue(x))));
					} else if (attrName.equalsIgnoreCase("msgcount")) {
						org.msgCount = Integer.parseInt(parser.getAttributeValue(x));
					} else if (attrName.equalsIgnoreCase("isinvite")) {
						org.isinvite = Integer.parseInt(parser.getAttributeValue(x));
					} else if (attrName.equalsIgnoreCase("provincename")) {
						org.provincename = parser.getAttributeValue(x);
					} else if (attrName.equalsIgnoreCase("cityname")) {
						org.cityname = parser.getAttributeValue(x);
					} else if (attrName.equalsIgnoreCase("organizationtype")) {
						org.organizationtype = Integer.valueOf(parser.getAttributeValue(x));
					} else if (attrName.equalsIgnoreCase("industry")) {
						org.industryname = parser.getAttributeValue(x);
					} else if (attrName.equalsIgnoreCase("slogan")) {
						org.slogan = parser.getAttributeValue(x);
					} else if (attrName.equalsIgnoreCase("usercount")) {
						org.usercount = Integer.parseInt(parser.getAttributeValue(x));
					}else if (attrName.equalsIgnoreCase("expireddatetime")) {
						org.expireddatetime = parser.getAttributeValue(x);
					}else if (attrName.equalsIgnoreCase("seaapplytype")) {
						org.seaapplytype = Integer.parseInt(parser.getAttributeValue(x));
					}else if (attrName.equalsIgnoreCase("createtime")) {
						org.createtime = parser.getAttributeValue(x);
					}else if (attrName.equalsIgnoreCase("createusername")) {
						org.createusername = parser.getAttributeValue(x);
					}else if (attrName.equalsIgnoreCase("description")) {
						org.description = parser.getAttributeValue(x);
					}else if (attrName.equalsIgnoreCase("updatetime")) {
						org.updatetime = parser.getAttributeValue(x);
					}else if (attrName.equalsIgnoreCase("usefor")) {
						org.usefor = Integer.parseInt(parser.getAttributeValue(x));
					}else if (attrName.equalsIgnoreCase("isshowinorg")) {
						org.isshowinorg = Integer.parseInt(parser.getAttributeValue(x));
					}else if (attrName.equalsIgnoreCase("isexperience")) {
						org.isexperience = Integer.parseInt(parser.getAttributeValue(x));
					}else if (attrName.equalsIgnoreCase("consultationaccept")) {
						org.consultationaccept = Integer.parseInt(parser.getAttributeValue(x));
					}
				}
				// Items are appended as their start tags are met, so the packet's list keeps
				// document order with all four element kinds mixed together.
				packet.addItem(org);
			} else if (eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("branchcompany")) {

				// 解析子标签
				GetCompanyInfo org = new GetCompanyInfo();
				// A branchcompany item reads a narrower set of attributes, including iscanenter
				// and the two user counts; anything else on the element is ignored even where
				// companyuser would accept it.
				int k = parser.getAttributeCount();
				for (int x = 0; x < k; x++) {
					attrName = parser.getAttributeName(x);
					if (attrName.equalsIgnoreCase("companyname")) {
						org.setCompanyname((parser.getAttributeValue(x)));
					} else if (attrName.equalsIgnoreCase("smallname")) {
						org.setSmallname((parser.getAttributeValue(x)));
					} else if (attrName.equalsIgnoreCase("rootid")) {
						org.setRootid(Integer.parseInt(parser.getAttributeValue(x)));
					}  else if (attrName.equalsIgnoreCase("bannerimg")) {
						org.setBannerimg((parser.getAttributeValue(x)));
					} else if (attrName.equalsIgnoreCase("companyno")) {
						org.setCompanyno((parser.getAttributeValue(x)));
					} else if (attrName.equalsIgnoreCase("iscanenter")) {
						org.iscanenter = Integer.parseInt(parser.getAttributeValue(x));
					} else if (attrName.equalsIgnoreCase("companyuserscount")) {
						org.setCompanyUsersCount(Integer.parseInt(parser.getAttributeValue(x)));
					}else if (attrName.equalsIgnoreCase("onlinesuserscount")) {
						org.setOnlinesUsersCount(Integer.parseInt(parser.getAttributeValue(x)));
					}
				}
				packet.addItem(org);

			} else if (eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("parentcompany")) {

				// 解析子标签
				GetCompanyInfo org = new GetCompanyInfo();
				int k = parser.getAttributeCount();
				for (int x = 0; x < k; x++) {
					attrName = parser.getAttributeName(x);
					if (attrName.equalsIgnoreCase("companyname")) {
						org.setCompanyname((parser.getAttributeValue(x)));
					} else if (attrName.equalsIgnoreCase("rootid")) {
						org.setRootid(Integer.parseInt(parser.getAttributeValue(x)));
					}  else if (attrName.equalsIgnoreCase("iscanenter")) {
						org.iscanenter = Integer.parseInt(parser.getAttributeValue(x));
					} else if (attrName.equalsIgnoreCase("bannerimg")) {
						org.setBannerimg((parser.getAttributeValue(x)));
					}
				}
				// Set after the attribute loop, so every parentcompany item is marked whatever
				// attributes it carries; items from the other three element kinds leave this flag
				// at its default.
				org.isparentcompany = true;
				packet.addItem(org);

			} else if (eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("branchtree")) {

				// 解析子标签
				GetCompanyInfo org = new GetCompanyInfo();
				int k = parser.getAttributeCount();
				for (int x = 0; x < k; x++) {
					attrName = parser.getAttributeName(x);
					if (attrName.equalsIgnoreCase("companyname")) {
						org.setCompanyname((parser.getAttributeValue(x)));
					} else if (attrName.equalsIgnoreCase("rootid")) {
						org.setRootid(Integer.parseInt(parser.getAttributeValue(x)));
					} 
				}
				// Marks branchtree entries within the shared item list; only companyname and
				// rootid are read for them.
				org.isbranchtree = true;
				packet.addItem(org);

			} else if (eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("article")) {
				// nextText returns the element's text and leaves the parser on its end tag, so the
				// following next() continues after the element; tagName is reused to hold that
				// text. For <article>5</article> setArticle receives 5, while an empty element
				// yields an empty string and parseInt throws.
				tagName = parser.nextText();
				packet.setArticle(Integer.parseInt(tagName));
			} 
			else if (eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("responsivemange")) {
				// Same pattern as article: the element's text must be a whole number.
				tagName = parser.nextText();
				packet.setResponsivemange(Integer.parseInt(tagName));
			}
			else if (eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("query")
					|| eventType == XmlPullParser.END_DOCUMENT) {
				// Ends on the first end tag named query in any letter case, or at end of document,
				// so a response without a closing query tag still stops the loop.
				break;
			}
		}
		// The packet may hold no items when none of the four item elements appeared.
		return packet;
	}
}
