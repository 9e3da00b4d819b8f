/*
 * Wraps a list of WorkGroupInfo entries as a groups element that has no attributes of its own.
 * toXML nests each entry's XML in the order added, or writes a self-closing tag when the list is
 * empty. addItem ignores null, and getGroups returns the same list that toXML reads.
 */
package com.cms.xmpp.packet.model;

import java.util.ArrayList;
import java.util.List;

public class WorkGroupsInfo extends WorksInfo2 {
    public static final String ELEMENT_NAME = "groups";
    private final List<WorkGroupInfo> groups = new ArrayList<WorkGroupInfo>();

    public List<WorkGroupInfo> getGroups() {
        return groups;
    }

    public void addItem(WorkGroupInfo workInfo) {
        if (workInfo != null) {
            groups.add(workInfo);
        }
    }

    @Override
    public String toXML() {
        StringBuilder buf = new StringBuilder();
        buf.append(String.format("<%s", ELEMENT_NAME));
        if (groups.size() > 0) {
            buf.append(">");
            for (WorkGroupInfo entry : groups) {
                buf.append(entry.toXML());
            }
            buf.append(String.format("</%s>", ELEMENT_NAME));
        } else {
            buf.append("/>");
        }
        return buf.toString();
    }

}
