/*
 * Collects AutorestartInfo entries under an autorestarts element that carries a type id and a task
 * id, each written only when it is above zero.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class AutorestartsInfo extends BaseModel {

    public static final String ELEMENT_NAME = "autorestarts";
    public static final String ATTRIBUTE_TYPE_ID = "typeid";
    public static final String ATTRIBUTE_TASK_ID= "taskid";


    /**
     * Public and mutable; toXML reads whatever the list holds at call time and throws if it has
     * been set to null.
     */
    public List<AutorestartInfo> autorestartInfos = new ArrayList<>();
    public int typeid;
    public long taskid;

    @Override
    public String toXML() {
        StringBuilder sb = new StringBuilder();
        sb.append(String.format("<%s", ELEMENT_NAME));
        if(typeid > 0){
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_TYPE_ID, typeid);
        }
        if(taskid > 0)
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_TASK_ID, taskid);
        // An empty list closes the element with />; otherwise each entry's autorestart element is
        // appended in list order before the closing tag.
        if(autorestartInfos.size() > 0){
            sb.append(">");
            for(AutorestartInfo entry : autorestartInfos)
                sb.append(entry.toXML());
            sb.append(String.format("</%s>", ELEMENT_NAME));
        }
        else
            sb.append("/>");
        return sb.toString();
    }

}
