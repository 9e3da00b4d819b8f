/*
 * Holds the likes on a friend-circle article and serializes them as a circlepraises element
 * wrapping each circlepraise in list order. When the list is empty, it produces a self-closing
 * <circlepraises/> instead.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友圈赞列表
 */
public class SeaFriendCirclePraisesInfo extends BaseModel {

    public static final String ELEMENT_NAME = "circlepraises";

    private List<SeaFriendCirclePraiseInfo> friends;

    public SeaFriendCirclePraisesInfo() {
        friends = new ArrayList<SeaFriendCirclePraiseInfo>();
    }

    public List<SeaFriendCirclePraiseInfo> getCirclePraises() {
        return friends;
    }

    /**
     * Replaces the list with the caller's reference, so later changes to that list show up in
     * toXML; null makes toXML fail on size().
     */
    public void setPraises(List<SeaFriendCirclePraiseInfo> praiseInfo) {
        this.friends = praiseInfo;
    }

    public void addCirclePraise(SeaFriendCirclePraiseInfo praiseInfo) {
        friends.add(praiseInfo);
    }

    @Override
    public String toXML() {
        StringBuilder builder = new StringBuilder();
        builder.append(String.format("<%s", ELEMENT_NAME));
        if (friends.size() > 0) {
            builder.append(">");
            for (SeaFriendCirclePraiseInfo praiseInfo : friends) {
                builder.append(praiseInfo.toXML());
            }
            builder.append(String.format("</%s>", ELEMENT_NAME));
        } else {
            builder.append("/>");
        }
        return builder.toString();
    }

}
