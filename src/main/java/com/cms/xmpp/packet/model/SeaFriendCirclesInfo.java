/*
 * Holds a list of SeaFriendCircleInfo items and serializes them as a circles element that wraps
 * each item's own toXML output in list order. An empty list gives a self-closing <circles/>.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友圈列表
 * 
 */
public class SeaFriendCirclesInfo extends BaseModel {

    public static final String ELEMENT_NAME = "circles";

    private List<SeaFriendCircleInfo> friends;

    public SeaFriendCirclesInfo() {
        friends = new ArrayList<SeaFriendCircleInfo>();
    }

    public List<SeaFriendCircleInfo> getFriendCircles() {
        return friends;
    }

    /**
     * Replaces the whole list with the caller's reference; null makes toXML fail when it calls
     * size().
     */
    public void setTypes(List<SeaFriendCircleInfo> friendCircleInfo) {
        this.friends = friendCircleInfo;
    }

    public void addFriendCircle(SeaFriendCircleInfo friendCircleInfo) {
        friends.add(friendCircleInfo);
    }

    @Override
    public String toXML() {
        StringBuilder builder = new StringBuilder();
        builder.append(String.format("<%s", ELEMENT_NAME));
        if (friends.size() > 0) {
            builder.append(">");
            for (SeaFriendCircleInfo friendCircleInfo : friends) {
                builder.append(friendCircleInfo.toXML());
            }
            builder.append(String.format("</%s>", ELEMENT_NAME));
        } else {
            builder.append("/>");
        }
        return builder.toString();
    }

}
