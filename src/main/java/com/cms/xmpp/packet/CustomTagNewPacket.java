/*
 * Builds the child element of a tag lookup IQ in the "mos:iq:tag" namespace. Callers set the query
 * options through the setters. getChildElementXML then writes them as attributes of an empty query
 * element, leaving out each option still at its zero or null default, with rowid as the one
 * exception. The element name and namespace go to the BaseIQ constructor.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.CustomTagsInfo;

import org.jivesoftware.smack.util.StringUtils;

/**
 * 自定义标签检索新接口
 */
public class CustomTagNewPacket extends BaseIQ<CustomTagsInfo> {
    public static final String ELEMENT_NAME = "query";
    public static final String NAME_SPACE = "mos:iq:tag";

    public static final String ATTRIBUTE_isloadtags = "isloadtags";
    public static final String ATTRIBUTE_isloadmytags = "isloadmytags";
    public static final String ATTRIBUTE_rowid = "rowid";
    public static final String ATTRIBUTE_nums = "nums";
    public static final String ATTRIBUTE_keyword = "keyword";
    public static final String ATTRIBUTE_module = "module";

    // 是否要加载标签列表，0 时不发送
    private int isloadtags = 0;
    // 是否要加载我的标签，0 时不发送
    private int isloadmytags = 0;
    // 默认0，总是发送
    private int rowid = 0;
    // 加载数量
    private int nums = 0;
    // 搜索关键字
    private String keyword;
    // 模块，0 时不发送
    private int module = 0;

    public CustomTagNewPacket() {
        super(ELEMENT_NAME, NAME_SPACE);
    }

    public void setIsloadmytags(int isloadmytags) {
        this.isloadmytags = isloadmytags;
    }

    public void setIsloadtags(int isloadtags) {
        this.isloadtags = isloadtags;
    }

    public void setRowid(int rowid) {
        this.rowid = rowid;
    }

    public void setNums(int nums) {
        this.nums = nums;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setModule(int module) {
        this.module = module;
    }

    @Override
    public String getChildElementXML() {
        StringBuilder sb = new StringBuilder();
        sb.append(String.format("<%s xmlns=\"%s\"", ELEMENT_NAME, NAME_SPACE));
        if (isloadtags != 0) {
            sb.append(String.format(" %s=\"%s\"", ATTRIBUTE_isloadtags, isloadtags));
        }
        if (isloadmytags != 0) {
            sb.append(String.format(" %s=\"%s\"", ATTRIBUTE_isloadmytags, isloadmytags));
        }
        // rowid has no guard, so a value of 0 is still written as rowid="0".
        sb.append(String.format(" %s=\"%s\"", ATTRIBUTE_rowid, rowid));
        if (nums != 0) {
            sb.append(String.format(" %s=\"%s\"", ATTRIBUTE_nums, nums));
        }
        // Only keyword goes through escapeForXML, since it is free text. For example, isloadtags 1
        // and keyword "a&b" give <query xmlns="mos:iq:tag" isloadtags="1" rowid="0"
        // keyword="a&amp;b"></query>. Negative ints pass the != 0 tests above and are written as
        // they are.
        if (keyword != null) {
            sb.append(String.format(" %s=\"%s\"", ATTRIBUTE_keyword, StringUtils.escapeForXML(keyword)));
        }
        if (module != 0) {
            sb.append(String.format(" %s=\"%s\"", ATTRIBUTE_module, module));
        }

        sb.append(">");
        sb.append(String.format("</%s>", ELEMENT_NAME));
        return sb.toString();
    }

}
