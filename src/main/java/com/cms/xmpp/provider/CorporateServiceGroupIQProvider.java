/*
 * Parses an IQ payload into a CorporateServiceGroupPacket made of forum group lists. parseIQ steps
 * through the shared pull parser. At each forumgroups start tag it reads the maxtime and mintime
 * attributes into a ForumGroupsInfo, then lets parseGroupInfo consume the nested forumgroup
 * elements before the list is added to the packet. Reading stops at the end of query or at the end
 * of the document.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.CorporateServiceGroupPacket;
import com.cms.xmpp.packet.model.ForumGroupInfo;
import com.cms.xmpp.packet.model.ForumGroupsInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * GroupInfo解析
 * @ClassName: CorporateServiceGroupIQProvider
 */
public class CorporateServiceGroupIQProvider implements IQProvider {
    public CorporateServiceGroupIQProvider() {
        super();
    }
    
    /**
     * Names are compared ignoring case, and every event other than the three checked ones is
     * skipped. The event type is tested first, so the null name that text events have is never
     * dereferenced.
     */
    @Override
    public IQ parseIQ(XmlPullParser parser) throws Exception {
        CorporateServiceGroupPacket corporateServicePacket = new CorporateServiceGroupPacket();
        boolean done = false;
        while (!done) {
            int eventType = parser.next();
            String elementName = parser.getName();
            // A fresh list is made on each event but is only kept on a forumgroups start tag.
            ForumGroupsInfo forumGroupsInfo = new ForumGroupsInfo();
            if (eventType == XmlPullParser.START_TAG && elementName.equalsIgnoreCase("forumgroups")) {
                {
                    // Attributes are read while the parser is still on the forumgroups start tag,
                    // before parseGroupInfo advances it.
                    int count = parser.getAttributeCount();
                    for (int i = 0; i < count; i++) {
                        String name = parser.getAttributeName(i);
                        String value = parser.getAttributeValue(i);
                        if (name.equalsIgnoreCase("maxtime")) {
                            forumGroupsInfo.setMaxTime(value);
                        }
                        
                        if (name.equalsIgnoreCase("mintime")) {
                            forumGroupsInfo.setMinTime(value);
                        }
                    }
                    
                    // The helper returns on the matching forumgroups end tag, so several
                    // forumgroups elements in one query each become their own item.
                    parseGroupInfo(forumGroupsInfo, parser);
                    corporateServicePacket.addItem(forumGroupsInfo);
                }
            }  else if (eventType == XmlPullParser.END_TAG && elementName.equalsIgnoreCase("query")){
                done = true;
                break;
            }else if (eventType == XmlPullParser.END_DOCUMENT){
                done = true;
                break;
            }
        }
        return corporateServicePacket;
    }
    
    /**
     * Builds one ForumGroupInfo per forumgroup start tag and appends it in document order,
     * stopping at the forumgroups end tag; other events are skipped.
     */
    private void parseGroupInfo(ForumGroupsInfo forumGroupsInfo,XmlPullParser parser) throws Exception{
        boolean done = false;
        while (!done) {
            int eventType = parser.next();
            String elementName = parser.getName();
            if(eventType == XmlPullParser.START_TAG && elementName.equalsIgnoreCase("forumgroup")){
                int count = parser.getAttributeCount();
                ForumGroupInfo forumGroupInfo = new ForumGroupInfo();
                for(int i=0;i<count;i++){
                    String name = parser.getAttributeName(i);
                    String value = parser.getAttributeValue(i);
                    if(name.equalsIgnoreCase("groupid")){
                        // groupid, sort and isdel go through Integer.parseInt, so an empty or
                        // non-numeric value throws and aborts the whole IQ parse. groupname and
                        // updatetime are kept as strings.
                        forumGroupInfo.setGroupId(Integer.parseInt(value));
                    }
                    
                    if(name.equalsIgnoreCase("groupname")){
                        forumGroupInfo.setGroupName(value);
                    }
                    
                    if(name.equalsIgnoreCase("sort")){
                        forumGroupInfo.setSort(Integer.parseInt(value));
                    }
                    
                    if(name.equalsIgnoreCase("updatetime")){
                        forumGroupInfo.setUpdateTime(value);
                    }
                    
                    if(name.equalsIgnoreCase("isdel")){
                        forumGroupInfo.setIsDel(Integer.parseInt(value));
                    }
                }
                // The group is appended even if none of its attributes matched, so its fields are
                // then left unset by this code.
                forumGroupsInfo.addGroupInfo(forumGroupInfo);
            }else if(eventType == XmlPullParser.END_TAG && elementName.equalsIgnoreCase("forumgroups")){
                done = true;
                break;
            }
        }
    }
}
