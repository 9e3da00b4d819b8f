/*
 * Serializes a single tag attached to a subject as a "subjecttag" element that always closes
 * itself. Its attributes are written only when set: ints and the long subjectid when positive, and
 * name when non-null. client starts at 3, so a fresh object emits only that attribute.
 * SubjectTagsInfo appends these strings inside its own element.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

public class SubjectTagInfo extends BaseModel {
    public static final String ELEMENT_NAME = "subjecttag";

    public static final String ATTRIBUTE_ID = "id";
    public static final String ATTRIBUTE_USERID = "userid";
    public static final String ATTRIBUTE_SUBJECTID = "subjectid";
    public static final String ATTRIBUTE_TAGID = "tagid";
    public static final String ATTRIBUTE_NAME = "name";
    public static final String ATTRIBUTE_CLIENT = "client";


    private int id;
    private int userid;
    private long subjectid;
    private int tagid;
    /**
     * No constructor overrides this 3; setting it to 0 or below is what drops it from the output.
     */
    private int client = 3;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserId() {
        return userid;
    }

    public void setUserId(int userid) {
        this.userid = userid;
    }


    public long getSubjectid() {
        return subjectid;
    }

    public void setSubjectid(long subjectid) {
        this.subjectid = subjectid;
    }

    public int getTagId() {
        return tagid;
    }

    public void setTagId(int tagid) {
        this.tagid = tagid;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getClient() {
        return client;
    }

    public void setClient(int client) {
        this.client = client;
    }


    @Override
    public String toXML() {
        StringBuilder buf = new StringBuilder();
        // 固定数据
        buf.append(String.format("<%s", ELEMENT_NAME));
        if (id > 0)
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_ID, id);
        if (userid > 0)
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_USERID, userid);
        if (subjectid > 0)
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_SUBJECTID, subjectid);
        if (tagid > 0)
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_TAGID, tagid);
        // An empty name is still non-null, so it is written with an empty attribute value.
        if (name != null)
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_NAME, name);
        if (client > 0)
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_CLIENT, client);


        // No child content is ever emitted, so the tag is always closed in place.
        buf.append("/>");

        return buf.toString();
    }
}
