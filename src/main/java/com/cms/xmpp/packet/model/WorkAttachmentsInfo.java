/*
 * Carries an attachment query and its results as one attachments element. The filter and paging
 * values become attributes, and each held WorkAttachmentInfo becomes a nested child element.
 * Callers fill in the filters through setters and add results with addItem. toXML then writes the
 * attributes first and the children after, in the order they were added. With no results, the
 * element is self-closing.
 */
package com.cms.xmpp.packet.model;

import java.util.ArrayList;
import java.util.List;

public class WorkAttachmentsInfo extends WorksInfo2 {
    public static final String ELEMENT_NAME = "attachments";
    public static final String ELEMENT_userid = "userid";
    public static final String ELEMENT_starttime = "starttime";
    public static final String ELEMENT_endtime = "endtime";
    public static final String ELEMENT_pagesize = "pagesize";
    public static final String ELEMENT_pageindex = "pageindex";
    public static final String ELEMENT_keyword="keyword";
    
    private int userid;
    private String starttime;
    private String endtime;
    private int pagesize;
    private int pageindex;
    
    private String keyword;
    
    /**
     * Despite its name, this list holds attachment entries. addItem leaves out null, and
     * getAttachments returns this same list, so changes made through it show up in toXML.
     */
    private final List<WorkAttachmentInfo> groups = new ArrayList<WorkAttachmentInfo>();

    @Override
    public String toXML() {
        StringBuilder buf = new StringBuilder();
        buf.append(String.format("<%s", ELEMENT_NAME));
        // Ints are written only when positive, so a page index of 0 is left out just like an unset
        // one. Strings are written when non-null.
        if (userid > 0) {
            GenerateSimpleXmlAttribute(buf, ELEMENT_userid, userid);
        }
        if (starttime != null) {
            GenerateSimpleXmlAttribute(buf, ELEMENT_starttime, starttime);
        }
        if (endtime != null) {
            GenerateSimpleXmlAttribute(buf, ELEMENT_endtime, endtime);
        }
        // keyword is written before pagesize and pageindex, which is not the order the fields are
        // declared in.
        if(keyword!=null){
            GenerateSimpleXmlAttribute(buf, ELEMENT_keyword, keyword);
        }
        if (pagesize > 0) {
            GenerateSimpleXmlAttribute(buf, ELEMENT_pagesize, pagesize);
        }
        if (pageindex > 0) {
            GenerateSimpleXmlAttribute(buf, ELEMENT_pageindex, pageindex);
        }
        // Example: after one attachment with attachmentid 7 is added, the output is an opening
        // attachments tag with the filter attributes, then that child attachment element, then the
        // closing attachments tag. With no children, the same attributes end in a self-closing
        // tag.
        if (groups.size() > 0) {
            buf.append(">");
            for (WorkAttachmentInfo entry : groups) {
                buf.append(entry.toXML());
            }
            buf.append(String.format("</%s>", ELEMENT_NAME));
        } else {
            buf.append("/>");
        }
        return buf.toString();
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public int getPagesize() {
        return pagesize;
    }

    public void setPagesize(int pagesize) {
        this.pagesize = pagesize;
    }

    public int getPageindex() {
        return pageindex;
    }

    public void setPageindex(int pageindex) {
        this.pageindex = pageindex;
    }

    public List<WorkAttachmentInfo> getAttachments() {
        return groups;
    }

    public void addItem(WorkAttachmentInfo workInfo) {
        if (workInfo != null) {
            groups.add(workInfo);
        }
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
    

}
