/*
 * Builds the XML for an articles request or response as one element whose attributes come from the
 * scalar fields and whose children come from the held ArticleInfo entries. Callers fill the fields
 * through the setters and add entries with addArticle or setArticles, then call toXML. Most int
 * attributes are left out when zero and String attributes when null. A few are always written:
 * articleid, pulltype, showinit, and maxid and minid unless negative.
 */
package com.cms.xmpp.packet.model;

import com.cms.apppersonal.PersonalConfig;
import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class ArticlesInfo extends BaseModel {

	private int userid;
	private int articleid;
	private String experience;
	/**
	 * maxtime, mintime and isadd start as null so toXML leaves them out until a setter gives them
	 * a value.
	 */
	private String maxtime = null;
	/**
	 * maxId and minId default to 0, and toXML writes them whenever they are not negative, so a
	 * default object still sends maxid and minid of 0.
	 */
	private int maxId;
	private int isdetail;
	private int isdetail_ismyspace;
    private String mintime = null;
    private int minId;
    /**
     * pullType is written on every call to toXML, including its default of 0, because it has no
     * guard.
     */
    private int pullType;
	private int isread;
	private String isadd = null;
	private int size;
	private int isedit;
	private int isdel;
	private int cleardata;
	public static final String ELEMENT_NAME = "articles";
	public static final String ATTRIBUTE_USERID = "userid";
	public static final String ATTRIBUTE_ISADD = "isadd";
	public static final String ATTRIBUTE_EXPERIENCE = "experience";
	public static final String ATTRIBUTE_SIZE = "size";
	public static final String ATTRIBUTE_ISREAD = "isread";
	public static final String ATTRIBUTE_MAXTIME = "maxtime";
	public static final String ATTRIBUTE_MINTIME = "mintime";
	public static final String ATTRIBUTE_ISEDIT = "isedit";
	public static final String ATTRIBUTE_ISDEL = "isdel";
	public static final String ATTRIBUTE_ARTICLEID = "articleid";
	public static final String ATTRIBUTE_MAX_ID = "maxid";
	public static final String ATTRIBUTE_MIN_ID = "minid";
	public static final String ATTRIBUTE_PULL_TYPE = "pulltype";
	public static final String ATTRIBUTE_isdetail = "isdetail";
    public static final String ATTRIBUTE_isdetail_ismyspace = "isdetail_ismyspace";
	public static final String ATTRIBUTE_showinit = "showinit";
	public static final String ATTRIBUTE_CLEAR_DATA = "cleardata";
	
    
    public int getIsread() {
		return isread;
	}

	public void setIsread(int isread) {
		this.isread = isread;
	}


	public int getIsdetail_ismyspace() {
        return isdetail_ismyspace;
    }

    public void setIsdetail_ismyspace(int isdetail_ismyspace) {
        this.isdetail_ismyspace = isdetail_ismyspace;
    }

    public String getIsadd() {
		return isadd;
	}

	public void setIsadd(String isadd) {
		this.isadd = isadd;
	}

	public int getIsedit() {
		return isedit;
	}

	public void setIsedit(int isedit) {
		this.isedit = isedit;
	}

	public int getIsdel() {
		return isdel;
	}

	public void setIsdel(int isdel) {
		this.isdel = isdel;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public int getArticleid() {
		return articleid;
	}

	public void setArticleid(int articleid) {
		this.articleid = articleid;
	}

	public String getExperience() {
		return experience;
	}

	public void setExperience(String experience) {
		this.experience = experience;
	}

	public String getMaxtime() {
		return maxtime;
	}

	public void setMaxtime(String maxtime) {
		this.maxtime = maxtime;
	}

    public String getMintime() {
		return mintime;
	}

    public int getIsdetail() {
        return isdetail;
    }

    public void setIsdetail(int isdetail) {
        this.isdetail = isdetail;
    }

    public void setMintime(String mintime) {
		this.mintime = mintime;
	}

	/**
	 * Each entry is written as a child element in list order; an empty list makes the outer
	 * element self-closing.
	 */
	private List<ArticleInfo> articles = new ArrayList<ArticleInfo>();

	public List<ArticleInfo> getArticles()
	{
		return articles; 
	}
	/**
	 * Stores the given list itself, so later addArticle calls change the caller's list, and
	 * passing null makes toXML throw when it checks the size.
	 */
	public void setArticles(List<ArticleInfo> articles) {
		this.articles = articles;
	}
	public void addArticle(ArticleInfo article)
	{
		this.articles.add(article);
	}
	
	public int getMaxId() {
		return maxId;
	}

	public void setMaxId(int maxId) {
		this.maxId = maxId;
	}

	public int getMinId() {
		return minId;
	}

	public void setMinId(int minId) {
		this.minId = minId;
	}

    public int getPullType() {
        return pullType;
    }

    public void setPullType(int pullType) {
        this.pullType = pullType;
    }

    public int getCleardata() {
		return cleardata;
	}

	public void setCleardata(int cleardata) {
		this.cleardata = cleardata;
	}

	/**
	 * Writes the attributes in a fixed order, then the children. Example with only articleid set
	 * to 5 and not the personal version: articleid 5, showinit 1, maxid 0, minid 0 and pulltype 0,
	 * then "/>" because there are no articles.
	 */
	@Override
	public String toXML()
	{
		StringBuilder bodyBuilder = new StringBuilder(); 
		bodyBuilder.append(String.format("<%s", ELEMENT_NAME));
		
		if (isread > 0) {
			GenerateSimpleXmlAttribute(bodyBuilder, ATTRIBUTE_ISREAD, isread);
		}
		if(isadd != null){
			GenerateSimpleXmlAttribute(bodyBuilder, ATTRIBUTE_ISADD, isadd);
		}
		if(isedit > 0){
			GenerateSimpleXmlAttribute(bodyBuilder, ATTRIBUTE_ISEDIT, isedit);
		}
		if(isdel > 0){
			GenerateSimpleXmlAttribute(bodyBuilder, ATTRIBUTE_ISDEL, isdel);
		}
		if (size > 0) {
			GenerateSimpleXmlAttribute(bodyBuilder, ATTRIBUTE_SIZE, size);
		}
		if (userid > 0) {
			GenerateSimpleXmlAttribute(bodyBuilder, ATTRIBUTE_USERID, userid);
		}
		// articleid has no guard, so 0 is sent when no article id was set.
		GenerateSimpleXmlAttribute(bodyBuilder, ATTRIBUTE_ARTICLEID, articleid);
		if (isdetail > 0) {
            GenerateSimpleXmlAttribute(bodyBuilder, ATTRIBUTE_isdetail, isdetail);
        }
		if (isdetail_ismyspace > 0) {
		    GenerateSimpleXmlAttribute(bodyBuilder, ATTRIBUTE_isdetail_ismyspace, isdetail_ismyspace);
        }
		if (experience != null) {
			GenerateSimpleXmlAttribute(bodyBuilder, ATTRIBUTE_EXPERIENCE, experience);
		}
		if (maxtime != null) {
			GenerateSimpleXmlAttribute(bodyBuilder, ATTRIBUTE_MAXTIME, maxtime);
		}
		if (mintime != null) {
			GenerateSimpleXmlAttribute(bodyBuilder, ATTRIBUTE_MINTIME, mintime);
		}
		// showinit is always present and is not stored in a field: 0 in the personal version, 1
		// otherwise, read from PersonalConfig on each call.
		if(PersonalConfig.getInstance().isPersonalVersion()){
			GenerateSimpleXmlAttribute(bodyBuilder, ATTRIBUTE_showinit, 0);
		}else{
			GenerateSimpleXmlAttribute(bodyBuilder, ATTRIBUTE_showinit, 1);
		}
		// The test is >= 0 rather than > 0, so only a negative value keeps maxid and minid out of
		// the output.
		if (maxId >= 0) {
			GenerateSimpleXmlAttribute(bodyBuilder, ATTRIBUTE_MAX_ID, maxId);
		}
		if (minId >= 0) {
			GenerateSimpleXmlAttribute(bodyBuilder, ATTRIBUTE_MIN_ID, minId);
		}
		GenerateSimpleXmlAttribute(bodyBuilder, ATTRIBUTE_PULL_TYPE, pullType);
		if (cleardata > 0) {
			GenerateSimpleXmlAttribute(bodyBuilder, ATTRIBUTE_CLEAR_DATA, cleardata);
		}

		// With children, the start tag is closed with ">", each entry's own toXML is appended, and
		// a matching end tag follows. Without children, the element closes itself.
		if(articles.size() > 0){
			bodyBuilder.append(">");
			
			for (final ArticleInfo entry : articles) {
				bodyBuilder.append(entry.toXML());
			}
			
			bodyBuilder.append(String.format("</%s>", ELEMENT_NAME));
		}else{
			bodyBuilder.append("/>");
		}
		return bodyBuilder.toString();
	}
}
