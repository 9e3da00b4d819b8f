/*
 * Builds daily report comment requests in the "mos:iq:dailies2" namespace. The comment id, daily
 * id, delete flag and client are written as attributes of the query element only when above zero.
 * Each DailyCommentInfo added through addComments is appended as a child via its toXML.
 * getComments wraps the same list in a read-only view, and addComments is the only way this class
 * offers to add entries.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.DailyCommentInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;

public class DailyCommentPacket extends IQ {
    public static final String ELEMENT_NAME = "query";

    public static final String ELEMENT_COMMENTS_NAME = "comment";

    public static final String NAME_SPACE = "mos:iq:dailies2";

    public static final String ATTRIBUTE_CLIENT = "client";
    public static final String ATTRIBUTE_ID = "id";
    public static final String ATTRIBUTE_D_ID = "did";
    public static final String ATTRIBUTE_ISDEL = "isdel";

    private List<DailyCommentInfo> comments = new ArrayList<DailyCommentInfo>();
    private long commentId, dailyId;
    private int isDel;

    /**
     * Starts at 3, so client="3" is sent unless the value is set to zero or below.
     */
    private int client = 3;

    public List<DailyCommentInfo> getComments() {
        return Collections.unmodifiableList(comments);
    }

    public void addComments(DailyCommentInfo comment) {
        this.comments.add(comment);
    }

    public long getCommentId() {
        return commentId;
    }

    public void setCommentId(long commentId) {
        this.commentId = commentId;
    }

    public long getDailyId() {
        return dailyId;
    }

    public void setDailyId(long dailyId) {
        this.dailyId = dailyId;
    }

    public int getIsDel() {
        return isDel;
    }

    public void setIsDel(int isDel) {
        this.isDel = isDel;
    }

    public int getClient() {
        return client;
    }

    public void setClient(int client) {
        this.client = client;
    }

    @Override
    public String getChildElementXML() {
        StringBuilder sb = new StringBuilder();
        sb.append(String.format("<%s xmlns=\"%s\"", ELEMENT_NAME, NAME_SPACE));

        // Zero is the unset value for the ids and the flag. For example, dailyId 12 with commentId
        // 0 and isDel 0 yields <query xmlns="mos:iq:dailies2" did="12" client="3"></query>.
        if (commentId > 0) {
            sb.append(String.format(" %s=\"%s\"", ATTRIBUTE_ID, commentId));
        }

        if (dailyId > 0) {
            sb.append(String.format(" %s=\"%s\"", ATTRIBUTE_D_ID, dailyId));
        }

        if (isDel > 0) {
            sb.append(String.format(" %s=\"%s\"", ATTRIBUTE_ISDEL, isDel));
        }

        if (client > 0) {
            sb.append(String.format(" %s=\"%s\"", ATTRIBUTE_CLIENT, client));
        }

        sb.append(">");
        if (comments.size() > 0) {
            for (DailyCommentInfo contact : comments) {
                sb.append(contact.toXML());
            }
        }
        sb.append(String.format("</%s>", ELEMENT_NAME));
        return sb.toString();
    }

}
