/*
 * Models one received business card with its request, owner, location, exchange-status and media
 * data. Helpers turn its state code into a label and a colour, and its holder's name into pinyin.
 * toXML writes a "card" element whose attributes come from the scalar fields in a fixed order,
 * each int only when positive and each string only when not null. The element's children are the
 * keywords list followed by the tags list. All fields are public and are set directly rather than
 * through setters.
 */
package com.cms.xmpp.packet.model;

import com.cms.common.HanziToPinyin;
import com.cms.common.Util;
import com.cms.xmpp.packet.BaseModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CardReceivedInfo extends BaseModel implements Serializable {
	public static final long serialVersionUID = 1L;
	public static final String ELEMENT_NAME = "card";
	
	public static final String ATTRIBUTE_requestid = "requestid";//请求图片附件ID
	public static final String ATTRIBUTE_cardid = "cardid";//名片ID
	public static final String ATTRIBUTE_realname = "realname";//姓名
	public static final String ATTRIBUTE_avatar = "avatar";//头像
	public static final String ATTRIBUTE_unitname = "unitname";//公司名称
	public static final String ATTRIBUTE_title = "title";//职位
	public static final String ATTRIBUTE_industryid= "industryid";//行业分类id
	public static final String ATTRIBUTE_industrytext = "industrytext";//行业分类名称
	public static final String ATTRIBUTE_sheng = "sheng";
	public static final String ATTRIBUTE_provincename = "provincename";
	public static final String ATTRIBUTE_shi = "shi";
	public static final String ATTRIBUTE_cityname = "cityname";
	public static final String ATTRIBUTE_url = "url";//网址
	public static final String ATTRIBUTE_address = "address";//地址
	public static final String ATTRIBUTE_cardimages = "cardimages";//图片附件
	public static final String ATTRIBUTE_updatetime = "updatetime";//更新时间
	public static final String ATTRIBUTE_mobilephone = "mobilephone";
	public static final String ATTRIBUTE_shareurl = "shareurl";
	public static final String ATTRIBUTE_tel = "tel";
	public static final String ATTRIBUTE_fax = "fax";
	public static final String ATTRIBUTE_email = "email";
	public static final String ATTRIBUTE_state = "state";
	public static final String ATTRIBUTE_rowid = "rowid";
	public static final String ATTRIBUTE_userid = "userid";
	public static final String ATTRIBUTE_imgurl = "imgurl";
	public static final String ATTRIBUTE_isopen = "isopen";
	public static final String ATTRIBUTE_keywords = "keywords";
	public static final String ATTRIBUTE_cardimagesid = "cardimagesid";
	public static final String ATTRIBUTE_type = "type";
	
	
	public static final String ATTRIBUTE_iscardenshrine = "iscardenshrine";
	public static final String ATTRIBUTE_iscardexchange = "iscardexchange";
	public static final String ATTRIBUTE_iscardask = "iscardask";
	public static final String ATTRIBUTE_iscardaskok = "iscardaskok";
	public static final String ATTRIBUTE_iscardaskrejected = "iscardaskrejected";
	
	
	public static final String ATTRIBUTE_enshrinerequestid = "enshrinerequestid";
	public static final String ATTRIBUTE_iscardexchanged = "iscardexchanged";
	public static final String ELEMENT_reason = "reason";
	
	public static final String ATTRIBUTE_iscardenshrinehim = "iscardenshrinehim";

	public static final String ELEMENT_cardfront = "cardfront";
	public static final String ELEMENT_cardbehind = "cardbehind";
	public static final String ELEMENT_cardvideo = "cardvideo";
	
	
	/**
	 * itemType, twoCodeDisplyDuty, IsCanDiscuss, loadingState and loadingText are not written by
	 * toXML, so they stay on the local object.
	 */
	public int itemType;
	
	public int requestid;
	public int cardid;
	public String realname;
	public String avatar;
	public String unitname;
	public String title;
	public int industryid;
	public String industrytext;
	public int sheng;
	public String provincename;
	public int shi;
	public String cityname;
	public String url;
	public String address;
	public String cardimages;
	public String updatetime;
	public String mobilephone;
	public String tel;
	public String shareurl;
	public String fax;
	public String email;
	/**
	 * state is read by getStateName and getStateColor, and toXML writes it only when positive.
	 */
	public int state;
	public int rowid;
	public int userid;
	public int type;
	public String imgurl;
	public int isopen;
	/**
	 * keywordsStr goes out as the "keywords" attribute, while the keywords list below goes out as
	 * child elements; the two are held separately and neither is derived from the other here.
	 */
	public String keywordsStr;
	public String cardimagesid;
	/**
	 * Both lists start empty and must not be set to null, because toXML calls size() on them and
	 * iterates over them.
	 */
	public List<CardTagInfo> keywords = new ArrayList<CardTagInfo>();
	public List<CardTagInfo> tags = new ArrayList<CardTagInfo>();

	public int iscardenshrine;
	public int iscardexchange;
	public int iscardask;
	public int iscardaskok;
	public int iscardaskrejected;
	
	public int enshrinerequestid;
	public int iscardexchanged;
	public int iscardenshrinehim;
	public String reason;

	public String cardfront;
	public String cardbehind;
	public String cardvideo;
	
	public String twoCodeDisplyDuty;
	public int IsCanDiscuss;
	
	//聊天从card解析的
	public int loadingState;//0=已加载完全 1=向上加载 2=向下加载
	public String loadingText;
	
	
	
	public String getStateName()
	{
		// Maps state codes 1 to 5 to the labels agreed, rejected, collected, sent and unprocessed;
		// any other code, including 0, also reads as unprocessed.
		if(state==1)
			return "已同意";
		else if(state==2)
			return "已拒绝";
		else if(state==3)
			return "已收藏";
		else if(state==4)
			return "已发送";
		else if(state==5)
			return "未处理";
		
		return "未处理";
	}
	
	public String getStateColor()
	{
		// Uses the same codes as getStateName: 3 and 4 share one colour, and 5 shares its colour
		// with every unknown code, so each label stays paired with a matching colour.
		if(state==1)
			return "#19B377";
		else if(state==2)
			return "#EE524D";
		else if(state==3)
			return "#999999";
		else if(state==4)
			return "#999999";
		else if(state==5)
			return "#D7BE18";
		
		return "#D7BE18";
	}
	
	public String getNameFirstChar()
	{
		// The conversion is left entirely to HanziToPinyin on realname; this class adds no
		// handling of its own.
		return HanziToPinyin.getFirstCharPinYin(this.realname);
	}
	
	public String getNamePinYin()
	{
		// The null-or-empty check runs first so startsWith is never called on a null name; a name
		// whose first character is 嗯 returns the fixed "NG" instead of going through the general
		// conversion.
		if(!Util.isNullOrEmpty(this.realname) && this.realname.startsWith("嗯"))
		{
			return "NG";
		}
		else
		{
			return HanziToPinyin.getPinYin(this.realname);
		}
	}
	
	/**
	 * The no-argument constructor leaves every field at its default: ints 0, strings null, lists
	 * empty.
	 */
	public CardReceivedInfo()
	{
		
	}
	
	@Override
	public String toXML() {
		StringBuilder result = new StringBuilder();

		// The start tag stays open while attributes are appended, and is closed later either by
		// ">" when there are children or by "/>" when there are none.
		result.append(String.format("<%s", ELEMENT_NAME));
		// Example: requestid 0 and cardid 12 emit only the cardid attribute, since zero counts as
		// unset for every int field here.
		if (requestid > 0) {
			GenerateSimpleXmlAttribute(result, ATTRIBUTE_requestid, requestid);
		}
		if (cardid > 0) {
			GenerateSimpleXmlAttribute(result, ATTRIBUTE_cardid, cardid);
		}
		if (realname != null) {
			GenerateSimpleXmlAttribute(result, ATTRIBUTE_realname, realname);
		}
		if (avatar != null) {
			GenerateSimpleXmlAttribute(result, ATTRIBUTE_avatar, avatar);
		}
		if (unitname != null) {
			GenerateSimpleXmlAttribute(result, ATTRIBUTE_unitname, unitname);
		}
		if (title != null) {
			GenerateSimpleXmlAttribute(result, ATTRIBUTE_title, title);
		}
		if (industryid> 0) {
			GenerateSimpleXmlAttribute(result, ATTRIBUTE_industryid, industryid);
		}
		if (industrytext != null) {
			GenerateSimpleXmlAttribute(result, ATTRIBUTE_industrytext, industrytext);
		}
		if (sheng > 0) {
			GenerateSimpleXmlAttribute(result, ATTRIBUTE_sheng, sheng);
		}
		if (provincename != null) {
			GenerateSimpleXmlAttribute(result, ATTRIBUTE_provincename, provincename);
		}
		if (shi> 0) {
			GenerateSimpleXmlAttribute(result, ATTRIBUTE_shi, shi);
		}
		if (cityname != null) {
			GenerateSimpleXmlAttribute(result, ATTRIBUTE_cityname, cityname);
		}
		if (url != null) {
			GenerateSimpleXmlAttribute(result, ATTRIBUTE_url, url);
		}
		if (address != null) {
			GenerateSimpleXmlAttribute(result, ATTRIBUTE_address, address);
		}
		if (cardimages != null) {
			GenerateSimpleXmlAttribute(result, ATTRIBUTE_cardimages, cardimages);
		}
		if (updatetime != null) {
			GenerateSimpleXmlAttribute(result, ATTRIBUTE_updatetime, updatetime);
		}
		if (mobilephone != null) {
			GenerateSimpleXmlAttribute(result, ATTRIBUTE_mobilephone, mobilephone);
		}
		if (shareurl != null) {
			GenerateSimpleXmlAttribute(result, ATTRIBUTE_shareurl, shareurl);
		}
		if (tel != null) {
			GenerateSimpleXmlAttribute(result, ATTRIBUTE_tel, tel);
		}
		if (fax != null) {
			GenerateSimpleXmlAttribute(result, ATTRIBUTE_fax, fax);
		}
		if (email != null) {
			GenerateSimpleXmlAttribute(result, ATTRIBUTE_email, email);
		}
		if (state > 0) {
			GenerateSimpleXmlAttribute(result, ATTRIBUTE_state, state);
		}
		if (rowid > 0) {
			GenerateSimpleXmlAttribute(result, ATTRIBUTE_rowid, rowid);
		}
		if (userid > 0) {
			GenerateSimpleXmlAttribute(result, ATTRIBUTE_userid, userid);
		}
		if (imgurl != null) {
			GenerateSimpleXmlAttribute(result, ATTRIBUTE_imgurl, imgurl);
		}
		if (isopen > 0) {
			GenerateSimpleXmlAttribute(result, ATTRIBUTE_isopen, isopen);
		}
		if (keywordsStr != null) {
			GenerateSimpleXmlAttribute(result, ATTRIBUTE_keywords, keywordsStr);
		}
		if (cardimagesid != null) {
			GenerateSimpleXmlAttribute(result, ATTRIBUTE_cardimagesid, cardimagesid
					);
		}
		if (type> 0) {
			GenerateSimpleXmlAttribute(result, ATTRIBUTE_type, type);
		}

		
		if (iscardenshrine > 0) {
			GenerateSimpleXmlAttribute(result, ATTRIBUTE_iscardenshrine, iscardenshrine);
		}
		if (iscardexchange > 0) {
			GenerateSimpleXmlAttribute(result, ATTRIBUTE_iscardexchange, iscardexchange);
		}
		if (iscardask > 0) {
			GenerateSimpleXmlAttribute(result, ATTRIBUTE_iscardask, iscardask);
		}
		if (iscardaskok > 0) {
			GenerateSimpleXmlAttribute(result, ATTRIBUTE_iscardaskok, iscardaskok);
		}
		if (iscardaskrejected > 0) {
			GenerateSimpleXmlAttribute(result, ATTRIBUTE_iscardaskrejected, iscardaskrejected);
		}

		if (enshrinerequestid > 0) {
			GenerateSimpleXmlAttribute(result, ATTRIBUTE_enshrinerequestid, enshrinerequestid);
		}
		if (iscardexchanged > 0) {
			GenerateSimpleXmlAttribute(result, ATTRIBUTE_iscardexchanged, iscardexchanged);
		}
		// reason, cardfront, cardbehind and cardvideo use ELEMENT_ constants but are still written
		// as attributes, because they are appended before the start tag is closed.
		if (reason != null) {
			GenerateSimpleXmlAttribute(result, ELEMENT_reason, reason);
		}
		
		if (cardfront != null) {
			GenerateSimpleXmlAttribute(result, ELEMENT_cardfront, cardfront);  
		}
		if (cardbehind != null) {
			GenerateSimpleXmlAttribute(result, ELEMENT_cardbehind, cardbehind); 
		}
		if (cardvideo != null) {
			GenerateSimpleXmlAttribute(result, ELEMENT_cardvideo, cardvideo); 
		}
	 
 
		if (iscardenshrinehim > 0) {
			GenerateSimpleXmlAttribute(result, ATTRIBUTE_iscardenshrinehim, iscardenshrinehim);
		}
		// With at least one keyword or tag, the element gets a body holding every keyword and then
		// every tag, each rendered by its own toXML; with both lists empty it ends as "<card
		// .../>".
		if (keywords.size() > 0 || tags.size()>0) {
			result.append(">");
			for (final CardTagInfo entry : keywords) {
				result.append(entry.toXML());
			}
			for (final CardTagInfo entry : tags) {
				result.append(entry.toXML());
			}
			result.append(String.format("</%s>", ELEMENT_NAME));
		} else {
			result.append("/>");
		}

		return result.toString();
	}
	

}
