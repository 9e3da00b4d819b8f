/*
 * Builds the XML child element of an IQ query in the mos:iq:company namespace that requests
 * company information. Callers fill its many optional public fields or call its setters.
 * getAttributesXML turns each set value into a query attribute, and getChildElementXML wraps those
 * attributes around the inherited list of GetCompanyInfo items and two optional numeric child
 * elements. A value counts as set when a String is non-null or an int is nonzero;
 * consultationaccept, article and responsivemange must be positive. So zero can never be sent.
 * String values go through Smack's StringUtils.escapeForXML before they are placed in attribute
 * quotes, while numbers are written as they are.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.GetCompanyInfo;

import org.jivesoftware.smack.util.StringUtils;

public class CompanyGetPacket extends BaseIQ<GetCompanyInfo> {

	/**
	 * Passed to the base constructor as the element name, with NAME_SPACE as the namespace.
	 */
	public static final String ELEMENT_NAME = "query";
	public static final String NAME_SPACE = "mos:iq:company";
	public static final String ELEMENT_NAME_ARTICLE = "article";
	public static final String ATTRIBUTE_LIMITDEPART = "limitdepart";
	public static final String ATTRIBUTE_USEFOR = "usefor";
	public static final String ATTRIBUTE_LIMITUSER = "limituser";
	/**
	 * Holds the name under which the isgetbranchcompany field is sent.
	 */
	public static final String ATTRIBUTE_IsGetBbranchCompany = "isgetbranchcompany";

	/**
	 * getAttributesXML writes this field under the same "collegename" name that the collegename
	 * field uses, so it is left out when collegename is set.
	 */
	public static final String ATTRIBUTE_collagename = "collegename";
	public String collagename;

	public static final String ATTRIBUTE_ROOTID = "rootid";
	public static final String ATTRIBUTE_limitcompanynumber = "limitcompanynumber";
	public static final String ATTRIBUTE_expiredtext = "expiredtext";
	public static final String ATTRIBUTE_isguest = "isguest";
	public static final String ATTRIBUTE_clubinfoname = "clubinfoname";
	public static final String ATTRIBUTE_newsname = "newsname";
	public static final String ATTRIBUTE_organizer = "organizer";
	public static final String ATTRIBUTE_guestroleid = "guestroleid";
	public static final String ATTRIBUTE_userroleid = "userroleid";
	public static final String ATTRIBUTE_announcementlist = "announcementlist";
	/**
	 * Used in two places: as the attribute name for articleName and as the tag of the child
	 * element written from the int article field. One packet can therefore carry both an article
	 * attribute and an article child.
	 */
	public static final String ATTRIBUTE_article = "article";
	/**
	 * Holds the same string as ATTRIBUTE_collagename, so the collegename and collagename fields
	 * share one attribute name.
	 */
	public static final String ATTRIBUTE_collegename = "collegename";
	public static final String ATTRIBUTE_IsSeaHimUserId = "isseahimuserid";
	public static final String ATTRIBUTE_isseacompanyinfos = "isseacompanyinfos";
	public static final String ATTRIBUTE_isseaapplyrootid = "isseaapplyrootid";
	public static final String ATTRIBUTE_isseaapplytxt = "isseaapplytxt";
	public static final String ATTRIBUTE_isjoinclub = "isjoinclub";
	public static final String ATTRIBUTE_joinclubrootid = "joinclubrootid";
	public static final String ATTRIBUTE_chairman = "chairman";
	public static final String ATTRIBUTE_manager = "manager";
	public static final String ATTRIBUTE_employees = "employees";
	public static final String ATTRIBUTE_issearchcompany = "issearchcompany";
	public static final String ATTRIBUTE_searchkeyword = "searchkeyword";
	// organization type is sent as the "industry" attribute
	public static final String ATTRIBUTE_organizationtype = "industry";
	public static final String ATTRIBUTE_province = "province";
	public static final String ATTRIBUTE_city = "city";
	public static final String ATTRIBUTE_page = "page";
	public static final String ATTRIBUTE_size = "size";
	public static final String ATTRIBUTE_welfarenumber = "welfarenumber";
	public static final String ATTRIBUTE_gatheringtwinkle = "gatheringtwinkle";
	public static final String ATTRIBUTE_consultationaccept = "consultationaccept";
	public static final String ATTRIBUTE_subject = "subject";
	public static final String ATTRIBUTE_discuss = "discuss";
	public static final String ATTRIBUTE_consultation = "consultation";
	public static final String ATTRIBUTE_service = "service";
	public static final String ATTRIBUTE_ganji = "ganji";
	public static final String ATTRIBUTE_course = "course";
	public static final String ATTRIBUTE_gathering = "gathering";
	public static final String ATTRIBUTE_together = "together";
	public static final String ATTRIBUTE_live = "live";
	public static final String ATTRIBUTE_welfare = "welfare";
	public static final String ATTRIBUTE_liveother = "liveother";
	public static final String ATTRIBUTE_clubcenter = "clubcenter";
	public static final String ATTRIBUTE_qualitylife = "qualitylife";
	public static final String ATTRIBUTE_card = "card";
	public static final String ATTRIBUTE_disk = "disk";
	public static final String ATTRIBUTE_website = "website";
	public static final String ATTRIBUTE_membernews = "membernews";
	public static final String ATTRIBUTE_space = "space";
	public static final String ATTRIBUTE_responsivemange = "responsivemange";
	public static final String ATTRIBUTE_companyname = "companyname";
	public static final String ATTRIBUTE_config = "config";
	public static final String ATTRIBUTE_rightdepartment = "rightdepartment";
	public static final String ATTRIBUTE_rightinvite = "rightinvite";
	public static final String ATTRIBUTE_rightrole = "rightrole";
	public static final String ATTRIBUTE_rightuser = "rightuser";

	/**
	 * Not an attribute: written as an <article>N</article> child after the items, and only when
	 * greater than zero.
	 */
	private int article;
	/**
	 * Escaped and sent as the article attribute when non-null, independently of the int article
	 * field.
	 */
	public String articleName;
	public String announcementlist;
	public int manager;
	public int employees;
	public int guestroleid;
	public int userroleid;

	public String organizer;
	public String newsname;
	public String clubinfoname;
	/**
	 * This private field and the ones after it, through limitcompanynumber, are reached only
	 * through their getters and setters. Each is left out of the XML while it is null or zero.
	 */
	private String expiredtext;
	private int isSeaHimUserId;
	private int isseacompanyinfos;// 求职者详情
	private int isseaapplyrootid;// 求职者申请
	private String isseaapplytxt;// 申请报告
	private int usefor;
	/**
	 * Like article, written as a <responsivemange> child element rather than an attribute, and
	 * only when positive.
	 */
	private int responsivemange;
	private int limitdepart;
	private int limituser;
	private int limitcompanynumber;
	public int consultationaccept;

	public String card;
	public int chairman;
	public int city;
	public String clubcenter;
	/**
	 * When set, it overrides collagename and is written as the last attribute.
	 */
	public String collegename;
	public String companyname;
	public int config;
	public String consultation;
	public String course;
	public String discuss;
	public String disk;
	public String ganji;
	public String gathering;
	public int gatheringtwinkle;
	public int isguest;
	public int isjoinclub;
	public int isleaveall;
	public int issearchcompany;
	public int joinclubrootid;
	public String live;
	public String liveother;
	public String membernews;
	public int organizationtype;
	public int page;
	public int province;
	public String qualitylife;
	public int rightdepartment;
	public int rightinvite;
	public int rightrole;
	public int rightuser;
	public String searchkeyword;
	public String service;
	public int size;
	public String space;
	public String subject;
	public String together;
	public String website;
	public String welfare;
	public int welfarenumber;

	/**
	 * Public, and also reached through setIsGetBranchCompany and getIsGetBranchCompany. It is sent
	 * as isgetbranchcompany when nonzero.
	 */
	public int isgetbranchcompany;

	public int getArticle() {
		return article;
	}

	public void setArticle(int article) {
		this.article = article;
	}

	public String getExpiredtext() {
		return expiredtext;
	}

	public void setExpiredtext(String expiredtext) {
		this.expiredtext = expiredtext;
	}

	public int getResponsivemange() {
		return responsivemange;
	}

	public void setResponsivemange(int responsivemange) {
		this.responsivemange = responsivemange;
	}

	/**
	 * Zero counts as unset, so getAttributesXML omits rootid and a root id of 0 cannot be
	 * requested.
	 */
	private int rootId;

	public int getRootId() {
		return rootId;
	}

	public void setRootId(int rootId) {
		this.rootId = rootId;
	}

	public int getIsSeaHimUserId() {
		return isSeaHimUserId;
	}

	public void setIsSeaHimUserId(int isSeaHimUserId) {
		this.isSeaHimUserId = isSeaHimUserId;
	}

	public int getIsseacompanyinfos() {
		return isseacompanyinfos;
	}

	public void setIsseacompanyinfos(int isseacompanyinfos) {
		this.isseacompanyinfos = isseacompanyinfos;
	}

	public int getIsseaapplyrootid() {
		return isseaapplyrootid;
	}

	public void setIsseaapplyrootid(int isseaapplyrootid) {
		this.isseaapplyrootid = isseaapplyrootid;
	}

	public String getIsseaapplytxt() {
		return isseaapplytxt;
	}

	public void setIsseaapplytxt(String isseaapplytxt) {
		this.isseaapplytxt = isseaapplytxt;
	}

	public int getUsefor() {
		return usefor;
	}

	public void setUsefor(int usefor) {
		this.usefor = usefor;
	}

	public int getLimitdepart() {
		return limitdepart;
	}

	public void setLimitdepart(int limitdepart) {
		this.limitdepart = limitdepart;
	}

	public int getLimituser() {
		return limituser;
	}

	public void setLimituser(int limituser) {
		this.limituser = limituser;
	}

	public void setIsGetBranchCompany(int isgetbranchcompany) {
		this.isgetbranchcompany = isgetbranchcompany;
	}

	public int getIsGetBranchCompany() {
		return this.isgetbranchcompany;
	}

	/**
	 * Checks each field in a fixed order and appends ' name="value" ' for every set one, with a
	 * space on both sides, so adjacent attributes are separated by two spaces, which XML accepts.
	 * Example: with rootId 5 and page 2 and nothing else set, the result is ' rootid="5"  page="2"
	 * '. With nothing set it returns an empty string. The order of the output follows this
	 * if-chain, not the order of the field declarations.
	 */
	public String getAttributesXML() {
		StringBuilder b = new StringBuilder();
		if (rootId != 0) {
			// The %s conversion renders the int in decimal, so numeric attributes need no
			// escaping.
			b.append(String.format(" %s=\"%s\" ", ATTRIBUTE_ROOTID, rootId));
		}
		if (limitcompanynumber != 0) {
			b.append(String.format(" %s=\"%s\" ", ATTRIBUTE_limitcompanynumber, limitcompanynumber));
		}
		// Escaping turns quotes, ampersands and angle brackets in the text into entities, so user
		// text cannot end the attribute early or break the XML.
		if (expiredtext != null) {
			b.append(String.format(" %s=\"%s\" ", ATTRIBUTE_expiredtext, StringUtils.escapeForXML(expiredtext)));// 网络产品到期提示
		}
		if (isSeaHimUserId != 0) {
			b.append(String.format(" %s=\"%s\" ", ATTRIBUTE_IsSeaHimUserId, isSeaHimUserId));
		}
		if (isseacompanyinfos != 0) {
			b.append(String.format(" %s=\"%s\" ", ATTRIBUTE_isseacompanyinfos, isseacompanyinfos));
		}
		if (isseaapplyrootid != 0) {
			b.append(String.format(" %s=\"%s\" ", ATTRIBUTE_isseaapplyrootid, isseaapplyrootid));
		}
		if (isseaapplytxt != null) {
			b.append(String.format(" %s=\"%s\" ", ATTRIBUTE_isseaapplytxt, StringUtils.escapeForXML(isseaapplytxt)));
		}
		if (isjoinclub != 0) {
			b.append(String.format(" %s=\"%s\" ", ATTRIBUTE_isjoinclub, isjoinclub));
		}
		if (joinclubrootid != 0) {
			b.append(String.format(" %s=\"%s\" ", ATTRIBUTE_joinclubrootid, joinclubrootid));
		}
		if (chairman != 0) {
			b.append(String.format(" %s=\"%s\" ", ATTRIBUTE_chairman, chairman));
		}
		if (manager != 0) {
			b.append(String.format(" %s=\"%s\" ", ATTRIBUTE_manager, manager));// 协会信息中的管理员
		}
		if (employees != 0) {
			b.append(String.format(" %s=\"%s\" ", ATTRIBUTE_employees, employees));// 员工数量
		}
		if (issearchcompany != 0) {
			b.append(String.format(" %s=\"%s\" ", ATTRIBUTE_issearchcompany, issearchcompany));
		}
		// Only null omits the keyword; an empty string is still sent as searchkeyword="".
		if (searchkeyword != null) {
			b.append(String.format(" %s=\"%s\" ", ATTRIBUTE_searchkeyword, StringUtils.escapeForXML(searchkeyword)));
		}
		if (organizationtype != 0) {
			b.append(String.format(" %s=\"%s\" ", ATTRIBUTE_organizationtype, organizationtype));// 类型
		}
		if (province != 0) {
			b.append(String.format(" %s=\"%s\" ", ATTRIBUTE_province, province));// 省
		}
		if (city != 0) {
			b.append(String.format(" %s=\"%s\" ", ATTRIBUTE_city, city));// 市
		}
		if (page != 0) {
			b.append(String.format(" %s=\"%s\" ", ATTRIBUTE_page, page));
		}
		if (size != 0) {
			b.append(String.format(" %s=\"%s\" ", ATTRIBUTE_size, size));
		}
		if (usefor != 0) {
			b.append(String.format(" %s=\"%s\" ", ATTRIBUTE_USEFOR, usefor));
		}
		if (limitdepart != 0) {
			b.append(String.format(" %s=\"%s\" ", ATTRIBUTE_LIMITDEPART, limitdepart));
		}
		if (limituser != 0) {
			b.append(String.format(" %s=\"%s\" ", ATTRIBUTE_LIMITUSER, limituser));
		}
		if (isguest != 0) {
			b.append(String.format(" %s=\"%s\" ", ATTRIBUTE_isguest, isguest));
		}
		if (clubinfoname != null) {
			b.append(String.format(" %s=\"%s\" ", ATTRIBUTE_clubinfoname, StringUtils.escapeForXML(clubinfoname)));
		}
		if (newsname != null) {
			b.append(String.format(" %s=\"%s\" ", ATTRIBUTE_newsname, StringUtils.escapeForXML(newsname)));
		}
		if (organizer != null) {
			b.append(String.format(" %s=\"%s\" ", ATTRIBUTE_organizer, StringUtils.escapeForXML(organizer)));
		}
		if (guestroleid != 0) {
			b.append(String.format(" %s=\"%s\" ", ATTRIBUTE_guestroleid, guestroleid));
		}
		if (userroleid != 0) {
			b.append(String.format(" %s=\"%s\" ", ATTRIBUTE_userroleid, userroleid));
		}
		// Example: collagename "A" with collegename null writes collegename="A" here. If
		// collegename "B" is also set, this step is skipped and only collegename="B" appears, at
		// the end of the list.
		if (collagename != null && collegename == null) {
			b.append(String.format(" %s=\"%s\" ", ATTRIBUTE_collegename, StringUtils.escapeForXML(collagename)));
		}
		if (welfarenumber != 0) {
			b.append(String.format(" %s=\"%s\" ", ATTRIBUTE_welfarenumber, welfarenumber));
		}

		if (isgetbranchcompany != 0) {
			b.append(String.format(" %s=\"%s\" ", ATTRIBUTE_IsGetBbranchCompany, isgetbranchcompany));
		}
		if (gatheringtwinkle != 0) {
			b.append(String.format(" %s=\"%s\" ", ATTRIBUTE_gatheringtwinkle, gatheringtwinkle));
		}
		// Unlike the other int checks, this one needs a positive value, so a negative number is
		// dropped along with zero.
		if (consultationaccept>0) {
			b.append(String.format(" %s=\"%s\" ", ATTRIBUTE_consultationaccept, consultationaccept));
		}
		if (subject != null) {
			b.append(String.format(" %s=\"%s\" ", ATTRIBUTE_subject, StringUtils.escapeForXML(subject)));
		}
		if (discuss != null) {
			b.append(String.format(" %s=\"%s\" ", ATTRIBUTE_discuss, StringUtils.escapeForXML(discuss)));
		}
		if (consultation != null) {
			b.append(String.format(" %s=\"%s\" ", ATTRIBUTE_consultation, StringUtils.escapeForXML(consultation)));
		}

		if (service != null) {
			b.append(String.format(" %s=\"%s\" ", ATTRIBUTE_service, StringUtils.escapeForXML(service)));
		}
		if (ganji != null) {
			b.append(String.format(" %s=\"%s\" ", ATTRIBUTE_ganji, StringUtils.escapeForXML(ganji)));
		}
		if (course != null) {
			b.append(String.format(" %s=\"%s\" ", ATTRIBUTE_course, StringUtils.escapeForXML(course)));
		}

		if (gathering != null) {
			b.append(String.format(" %s=\"%s\" ", ATTRIBUTE_gathering, StringUtils.escapeForXML(gathering)));
		}
		if (together != null) {
			b.append(String.format(" %s=\"%s\" ", ATTRIBUTE_together, StringUtils.escapeForXML(together)));
		}
		if (live != null) {
			b.append(String.format(" %s=\"%s\" ", ATTRIBUTE_live, StringUtils.escapeForXML(live)));
		}
		if (welfare != null) {
			b.append(String.format(" %s=\"%s\" ", ATTRIBUTE_welfare, StringUtils.escapeForXML(welfare)));
		}
		if (liveother != null) {
			b.append(String.format(" %s=\"%s\" ", ATTRIBUTE_liveother, StringUtils.escapeForXML(liveother)));
		}
		if (clubcenter != null) {
			b.append(String.format(" %s=\"%s\" ", ATTRIBUTE_clubcenter, StringUtils.escapeForXML(clubcenter)));
		}
		if (qualitylife != null) {
			b.append(String.format(" %s=\"%s\" ", ATTRIBUTE_qualitylife, StringUtils.escapeForXML(qualitylife)));
		}
		if (card != null) {
			b.append(String.format(" %s=\"%s\" ", ATTRIBUTE_card, StringUtils.escapeForXML(card)));
		}
		if (disk != null) {
			b.append(String.format(" %s=\"%s\" ", ATTRIBUTE_disk, StringUtils.escapeForXML(disk)));
		}
		if (announcementlist != null) {
			b.append(String.format(" %s=\"%s\" ", ATTRIBUTE_announcementlist, StringUtils.escapeForXML(announcementlist)));
		}
		if (articleName != null) {
			b.append(String.format(" %s=\"%s\" ", ATTRIBUTE_article, StringUtils.escapeForXML(articleName)));
		}
		if (website != null) {
			b.append(String.format(" %s=\"%s\" ", ATTRIBUTE_website, StringUtils.escapeForXML(website)));
		}
		if (membernews != null) {
			b.append(String.format(" %s=\"%s\" ", ATTRIBUTE_membernews, StringUtils.escapeForXML(membernews)));
		}
		if (space != null) {
			b.append(String.format(" %s=\"%s\" ", ATTRIBUTE_space, StringUtils.escapeForXML(space)));
		}
		if (collegename != null) {
			b.append(String.format(" %s=\"%s\" ", ATTRIBUTE_collegename, StringUtils.escapeForXML(collegename)));
		}
		return b.toString();
	}

	/**
	 * Fixes the element name to query and the namespace to mos:iq:company for the base class.
	 */
	public CompanyGetPacket() {
		super(ELEMENT_NAME, NAME_SPACE);
	}

	public int getLimitcompanynumber() {
		return limitcompanynumber;
	}

	public void setLimitcompanynumber(int limitcompanynumber) {
		this.limitcompanynumber = limitcompanynumber;
	}

	/**
	 * Assembles the whole child element in this order: the opening tag with xmlns and the
	 * attribute string, then each item's own XML, then the optional article and responsivemange
	 * children, then the closing tag. The attribute string begins with a space when it is
	 * non-empty, so rootId 5 alone opens with <query xmlns="mos:iq:company" rootid="5" >. With
	 * nothing set, the tag is just <query xmlns="mos:iq:company">. The element is never
	 * self-closed, even when it has no body.
	 */
	public String getChildElementXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s xmlns=\"%s\"%s>", elementName, nameSpace, getAttributesXML()));
		// Holds the items list's monitor during iteration, so other code that also locks on items
		// cannot change the list mid-loop. Each item serializes itself through toXML.
		synchronized (items) {
			for (GetCompanyInfo entry : items) {
				sb.append(entry.toXML());
			}
		}
		// The int is concatenated into the format string and only the tag name goes through %s.
		// For example, a value of 3 gives <article>3</article>, while zero or a negative value
		// writes nothing.
		if (article>0) {
			sb.append(String.format("<%s>" + article + "</%s>",ATTRIBUTE_article,ATTRIBUTE_article));
		}
		if (responsivemange>0) {
			sb.append(String.format("<%s>" + responsivemange + "</%s>",ATTRIBUTE_responsivemange,ATTRIBUTE_responsivemange));
		}
		// The closing tag uses the same elementName as the opening tag, so the pair always
		// matches.
		sb.append(String.format("</%s>", elementName));
		return sb.toString();
	}
}
