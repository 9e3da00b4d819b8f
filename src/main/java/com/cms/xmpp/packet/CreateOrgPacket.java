/*
 * Builds the create-organisation query in the mos:iq:createorg namespace. getAttributesXML turns
 * each non-null string field and each non-zero int field into an attribute, escaping the strings.
 * getChildElementXML puts those attributes on the query and adds the industry model as the only
 * child when it is set. The RESULT_ constants are the string codes that can appear in result, and
 * the getters and setters give plain access to the private fields.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.OrgInfo;
import com.cms.xmpp.packet.model.SeaIndustrysInfo;

import java.util.List;

import org.jivesoftware.smack.util.StringUtils;

/**
 * 通过邀请码创建组织的请求包
 */
public class CreateOrgPacket extends BaseIQ<OrgInfo> {
    public static final String ELEMENT_NAME = "query";
    public static final String NAME_SPACE = "mos:iq:createorg";

    /**
     * The result codes are kept as strings to match the String result field, which
     * getAttributesXML writes as text.
     */
    public static final String RESULT_EXIST = "-1";// 已经加入其他公司
    public static final String RESULT_FAIL = "0";//邀请码无效
    public static final String RESULT_SUCCESS_JOIN = "1";//加入成功
    public static final String RESULT_SUCCESS_APPLY = "2";//申请成功
    public static final String RESULT_CODE_NOEXIST = "-4";//邀请码无效
    public static final String RESULT_CODE_OVERDUE = "-6";//邀请码过期
    public static final String RESULT_CODE_USED = "-5";//邀请码已使用
    public static final String RESULT_NAMEREPEAT = "-1";//组织名称重复
    public static final String RESULT_SMALLNAMEREPEAT = "-2";//组织简称重复
    public static final String RESULT_PASSMAXNUM = "-3";//超过可创建组织的最大数量
    public static final String RESULT_NUMBEROVER = "-10";//组织人数达到上限
    public static final String ATTRIBUTE_USEFOR = "usefor";

    public static final String ELEMENT_COMPANNAME = "companyname";//公司名称
    public static final String ELEMENT_SMALLNAME = "smallname";//公司简称
    public static final String ELEMENT_ROOTID = "rootid";
    public static final String ELEMENT_DEPARTID = "departid";
    public static final String ELEMENT_KEYWORD = "keyword";
    public static final String ELEMENT_NEEDAUDIT = "needaudit";
    public static final String ELEMENT_CODE = "code";
    public static final String ELEMENT_RESULT = "result";
    public static final String ELEMENT_industryinfo = "industryinfo";
    public static final String ELEMENT_industry = "industry";

    private String companyName;
    private String smallName;
    private String code;
    private int needAudit;
    /**
     * Defaults to RESULT_FAIL ("0"), so unless a caller sets it to null, every request carries
     * result="0".
     */
    private String result = RESULT_FAIL;
    private String rootId;
    private String departId;
    private String keyword;

    public int industryinfo;
    public int industry;
    public int usefor;

    public SeaIndustrysInfo seaIndustrysInfo;

    public CreateOrgPacket() {
        super(ELEMENT_NAME, NAME_SPACE);
    }

    /**
     * Overrides the BaseIQ hook. Each attribute in the returned text starts with a space, so the
     * text can follow the namespace declaration directly.
     */
    @Override
    public String getAttributesXML() {
        StringBuilder buf = new StringBuilder();

        if (companyName != null)
            buf.append(String.format(" %s=\"%s\"", ELEMENT_COMPANNAME, StringUtils.escapeForXML(companyName)));
        if (smallName != null)
            buf.append(String.format(" %s=\"%s\"", ELEMENT_SMALLNAME, StringUtils.escapeForXML(smallName)));
        if (result != null)
            buf.append(String.format(" %s=\"%s\"", ELEMENT_RESULT, StringUtils.escapeForXML(result)));
        if (departId != null)
            buf.append(String.format(" %s=\"%s\"", ELEMENT_DEPARTID, StringUtils.escapeForXML(departId)));
        // A rootId of "0" is treated like null and left out, so rootid only appears for other ids.
        // A departId of "0", by contrast, is still written.
        if (rootId != null && !rootId.equals("0"))
            buf.append(String.format(" %s=\"%s\"", ELEMENT_ROOTID, StringUtils.escapeForXML(rootId)));
        if (keyword != null)
            buf.append(String.format(" %s=\"%s\"", ELEMENT_KEYWORD, StringUtils.escapeForXML(keyword)));
        // needAudit, industryinfo, industry and usefor all treat 0 as absent. Any other value,
        // negative ones included, is written as a plain decimal.
        if (needAudit != 0)
            buf.append(String.format(" %s=\"%s\"", ELEMENT_NEEDAUDIT, needAudit));
        if (code != null)
            buf.append(String.format(" %s=\"%s\"", ELEMENT_CODE, StringUtils.escapeForXML(code)));
        //获取行业大分类
        if(industryinfo != 0){
            buf.append(String.format(" %s=\"%s\"", ELEMENT_industryinfo, industryinfo));
        }

        //创建组织是保存行业分类
        if(industry != 0){
            buf.append(String.format(" %s=\"%s\"", ELEMENT_industry, industry));
        }

        if(usefor != 0){
            buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_USEFOR, usefor));
        }

        return buf.toString();
    }

    @Override
    public String getChildElementXML() {
        StringBuilder buf = new StringBuilder();
        // The attribute text is inserted right after xmlns. For example, with only companyName "A"
        // set and result left at its default, the output is <query xmlns="mos:iq:createorg"
        // companyname="A" result="0"/>.
        buf.append(String.format("<%s xmlns=\"%s\"%s", ELEMENT_NAME, NAME_SPACE, getAttributesXML()));
        if (seaIndustrysInfo != null) {
            buf.append(">");
            buf.append(seaIndustrysInfo.toXML());
            buf.append(String.format("</%s>", ELEMENT_NAME));
        } else {
            buf.append("/>");
        }
        return buf.toString();
    }

    //邀请码，用于组织搜索用
    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    //0，1，是否要审核
    public int getNeedAudit() {
        return needAudit;
    }

    public void setNeedAudit(int needAudit) {
        this.needAudit = needAudit;
    }

    //结果返回
    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    //公司名字
    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getSmallName() {
        return smallName;
    }

    public void setSmallName(String smallName) {
        this.smallName = smallName;
    }

    public String getRootId() {
        return rootId;
    }

    public void setRootId(String rootId) {
        this.rootId = rootId;
    }

    public String getDepartId() {
        return departId;
    }

    public void setDepartId(String departId) {
        this.departId = departId;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public int getUsefor() {
        return usefor;
    }

    public void setUsefor(int usefor) {
        this.usefor = usefor;
    }

    /**
     * Returns the items list inherited from BaseIQ, typed as OrgInfo.
     */
    @Override
    public List<OrgInfo> getItems() {
        return items;
    }
}
