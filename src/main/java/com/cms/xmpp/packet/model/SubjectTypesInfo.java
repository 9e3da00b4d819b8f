/*
 * Holds a list of SubjectTypeInfo entries and serializes them as children of a "subjecttypes"
 * element that has no attributes. The element closes itself when the list is empty. The list is
 * the whole state of the object and is read in full by toXML.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SubjectTypesInfo extends BaseModel implements Serializable {
    public static final String ELEMENT_NAME = "subjecttypes";
    private List<SubjectTypeInfo> restypeInfo = new ArrayList<SubjectTypeInfo>();


    /**
     * 获得SubjectTypesInfo中的SubjectTypeInfo信息
     */
    public List<SubjectTypeInfo> getRestypeInfo() {
        return restypeInfo;
    }

    /**
     * 设置SubjectTypeInfo信息
     */
    public void setRestypeInfo(List<SubjectTypeInfo> restypeInfo) {
        // Replaces the list reference itself, so later addRestypeInfo calls modify the caller's
        // list. Passing null makes addRestypeInfo and toXML throw a NullPointerException.
        this.restypeInfo = restypeInfo;
    }

    /**
     * 添加SubjectTypeInfo信息
     */
    public void addRestypeInfo(SubjectTypeInfo restypeInfo) {
        this.restypeInfo.add(restypeInfo);
    }

    /**
     * @return subjecttypes字符串
     */
    @Override
    public String toXML() {

        StringBuilder buf = new StringBuilder();
        // 固定数据
        buf.append(String.format("<%s", ELEMENT_NAME));
        if (restypeInfo.size() > 0) {
            // 结束第一个标签
            buf.append(">");
            // Entries are written in list order, each by its own toXML.
            for (SubjectTypeInfo entry : restypeInfo) {
                buf.append(entry.toXML());
            }
            // 关闭tag
            buf.append(String.format("</%s>", ELEMENT_NAME));
        } else {
            buf.append("/>");
        }
        return buf.toString();
    }
}
