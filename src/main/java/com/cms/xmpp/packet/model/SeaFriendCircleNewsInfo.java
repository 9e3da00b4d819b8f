/*
 * Holds a list of friend-circle notifications and serializes it as a circlenews element that wraps
 * each item's circlenew XML in list order. An empty list yields a self-closing <circlenews/>
 * rather than an empty pair of tags. The getter returns the live list, so items added through it
 * or through addFriendCircleNew appear in the next toXML call.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友圈新消息(含评论)列表
 * 
 */
public class SeaFriendCircleNewsInfo extends BaseModel {

    public static final String ELEMENT_NAME = "circlenews";

    private List<SeaFriendCircleNewInfo> friends;

    public SeaFriendCircleNewsInfo() {
        friends = new ArrayList<SeaFriendCircleNewInfo>();
    }

    public List<SeaFriendCircleNewInfo> getFriendCircleNews() {
        return friends;
    }

    /**
     * Stores the caller's list itself, so later changes to it show in toXML; passing null makes
     * toXML fail on size().
     */
    public void setFriendCircleNews(List<SeaFriendCircleNewInfo> newInfo) {
        this.friends = newInfo;
    }

    public void addFriendCircleNew(SeaFriendCircleNewInfo newInfo) {
        friends.add(newInfo);
    }

    @Override
    public String toXML() {
        StringBuilder builder = new StringBuilder();
        builder.append(String.format("<%s", ELEMENT_NAME));
        if (friends.size() > 0) {
            builder.append(">");
            for (SeaFriendCircleNewInfo newInfo : friends) {
                builder.append(newInfo.toXML());
            }
            builder.append(String.format("</%s>", ELEMENT_NAME));
        } else {
            builder.append("/>");
        }
        return builder.toString();
    }

}
