/*
 * Serializes a set of tags for one subject as a "subjecttags" element. isread, subjectid, client,
 * addids and addnames become attributes when they are positive or non-null, and each collected
 * SubjectTagInfo becomes a child in insertion order. Callers fill the object through the setters
 * and addSubjecttags and then call toXML, which only reads state. With no tags the element closes
 * itself, yet it still carries addids and addnames as attributes.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class SubjectTagsInfo extends BaseModel {
    public static final String ELEMENT_NAME = "subjecttags";

    public static final String ATTRIBUTE_IS_READ = "isread";
    public static final String ATTRIBUTE_SUBJECTID = "subjectid";
    public static final String ATTRIBUTE_ADDIDS = "addids";
    public static final String ATTRIBUTE_ADDNAMES = "addnames";
    public static final String ATTRIBUTE_CLIENT = "client";



    /**
     * addnames and addids are single strings passed through as given; no splitting or joining
     * happens here.
     */
    private String addnames;
    private String addids;

    private int isread;
    private long subjectid;
    /**
     * Both this initializer and the constructor set 3, so client is sent unless it is later set to
     * 0 or below.
     */
    private int client = 3;
    /**
     * getSubjecttags returns this live list, so entries added through it also appear in the
     * output.
     */
    private List<SubjectTagInfo> subjecttags = new ArrayList<>();


    public SubjectTagsInfo() {
        client = 3;
    }

    public int getIsRead() {
        return isread;
    }

    public void setIsRead(int isread) {
        this.isread = isread;
    }


    public long getSubjectid() {
        return subjectid;
    }

    public void setSubjectid(long subjectid) {
        this.subjectid = subjectid;
    }

    public List<SubjectTagInfo> getSubjecttags() {
        return subjecttags;
    }

    public void addSubjecttags(SubjectTagInfo subjecttag) {
        this.subjecttags.add(subjecttag);
    }


    public int getClient() {
        return client;
    }

    public void setClient(int client) {
        this.client = client;
    }

    public String getAddids() {
        return addids;
    }

    public void setAddids(String addids) {
        this.addids = addids;
    }

    public String getAddnames() {
        return addnames;
    }

    public void setAddnames(String addnames) {
        this.addnames = addnames;
    }

    @Override
    public String toXML() {
        StringBuilder buf = new StringBuilder();
        // 固定数据
        buf.append(String.format("<%s", ELEMENT_NAME));
        if (isread > 0)
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_IS_READ, isread);
        if (subjectid > 0)
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_SUBJECTID, subjectid);
        if (client > 0)
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_CLIENT, client);
        if (addids != null)
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_ADDIDS, addids);
        if (addnames != null)
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_ADDNAMES, addnames);


        // Empty list case: a fresh object given setSubjectid(5) yields subjecttags with the
        // subjectid and client attributes followed by "/>".
        if (subjecttags.size() > 0) {
            // 结束第一个标签
            buf.append(">");
            // 封装数据

            // subjecttags集合
            if (subjecttags.size() > 0) {
                for (SubjectTagInfo entry : subjecttags) {
                    // Each child is a complete subjecttag element that closes itself.
                    buf.append(entry.toXML());
                }
            }

            // 关闭tag
            buf.append(String.format("</%s>", ELEMENT_NAME));
        } else {
            buf.append("/>");
        }
        return buf.toString();
    }
}
