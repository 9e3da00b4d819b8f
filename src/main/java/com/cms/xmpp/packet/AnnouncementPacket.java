/*
 * Collects announcement sync parameters and change lists, then serializes them as the child of an
 * announcements query IQ. Scalar settings become attributes on the query element, and each is
 * written only when set: strings when non-null, ints when positive. The lists become nested
 * elements in a fixed order. A positive checkpower switches the announcements child to a
 * permission-check form that carries no entries. Items added through the inherited addItem are not
 * written, because getChildElementXML is replaced and serializes only this class's own lists.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.AnnouncementInfo;
import com.cms.xmpp.packet.model.AnnouncementTypeInfo;
import com.cms.xmpp.packet.model.AnnouncementViewUserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 公告
 */
public class AnnouncementPacket extends BaseIQ<AnnouncementInfo> {

    public static final String ELEMENT_NAME = "query";
    public static final String NAME_SPACE = "mos:iq:announcements";

    // 节点
    public static final String ELEMENT_ANNOUNCEMENT_TYPES = "announcementTypes";
    public static final String ELEMENT_ANNOUNCEMENTS = "announcements";
    public static final String ELEMENT_ANNOUNCEMENT_ADD = "addannouncement";
    public static final String ELEMENT_ANNOUNCEMENT_MODIFY = "modifyannouncement";
    public static final String ELEMENT_ANNOUNCEMENT_DELETE = "deleteannouncement";

    // 属性
    public static final String ATTRIBUTE_ANNENTITY_UPDATETIME = "annentityupdatetime";
    public static final String ATTRIBUTE_ANNTYPE_UPDATETIME = "annentityupdatetime";
    public static final String ATTRIBUTE_MAX_TIME = "maxtime";
    public static final String ATTRIBUTE_MIN_TIME = "mintime";
    public static final String ATTRIBUTE_MAXVIEWTIME = "maxviewtime";
    public static final String ATTRIBUTE_IS_ADD = "isadd";
    public static final String ATTRIBUTE_IS_DEL = "isdel";
    public static final String ATTRIBUTE_ANNOUNCEMENT_ID = "announcementid";
    public static final String ATTRIBUTE_P_MANAGER = "p_manage";
    public static final String ATTRIBUTE_CHECKPOWER = "checkpower";

    /**
     * Attribute name for the public isloadNotice field, which is emitted only when that field is
     * positive.
     */
    public static final String ATTRIBUTE_loadNotice = "isloadNotice";


    // 属性
    private String AnnTypeupdatDateTime;
    /**
     * Treated as unset at zero or below, so only a positive id adds the announcementid attribute.
     */
    private int announcementId; //公告公告id
    /**
     * Like the other string fields, this is checked only for null, so an empty string is still
     * written as an attribute with an empty value.
     */
    private String maxtime; //同步公告的最大时间 YYYY-MM-DD hh:mm:ss格式
    private String mintime; //同步公告的最小时间 (如果不填就获取最新的n条数据 开始同步)
    private String maxViewTime; //同步公告查阅人的最大时间 YYYY-MM-DD hh:mm:ss格式
    private String annEntityupdateTime; //公告更新时间
    /**
     * Sent only as an attribute of the announcements element, which exists only when the
     * announcements list is non-empty and checkpower is not positive.
     */
    private int isAdd; //是否获取更多公告,即是否同步新增的数据
    /**
     * Follows the same rule as isAdd: it is lost whenever the announcements element is skipped or
     * replaced by the permission-check form.
     */
    private int isDel; //是否同步删除
    /**
     * Public and set directly, with no accessor; it becomes an attribute only when greater than
     * zero.
     */
    public int isloadNotice;
    /**
     * Not part of the XML built here; it is reachable only through its getter and setter.
     */
    private String message;

    /**
     * 是否获取更多关联 0为否 1为是
     **/
    private int relevanceId;

    /**
     * Serialized last inside the query, wrapped in an announcementTypes element, and only when
     * non-empty.
     */
    private List<AnnouncementTypeInfo> announcementTypes = new ArrayList<AnnouncementTypeInfo>();

    /**
     * Filled one entry at a time through addAnnouncements; ignored entirely when checkpower is
     * positive.
     */
    private List<AnnouncementInfo> announcements = new ArrayList<AnnouncementInfo>(); //公告列表
    private List<AnnouncementInfo> addAnnouncement = new ArrayList<AnnouncementInfo>(); //新增公告
    private List<AnnouncementInfo> modifyAnnouncement = new ArrayList<AnnouncementInfo>(); //更新公告
    private List<AnnouncementInfo> deleteAnnouncement = new ArrayList<AnnouncementInfo>(); //删除公告

    /**
     * Never written by getChildElementXML. Its setter replaces the whole list, unlike the other
     * list setters, which append.
     */
    private List<AnnouncementViewUserInfo> announcementViewUserInfos = new ArrayList<>(); //查阅人


    /**
     * When positive, the announcements element is sent empty with checkpower and p_manage as its
     * attributes, and isAdd, isDel and the announcements entries are dropped.
     */
    private int checkpower; //是否校验查看详情权限 若为1开启校验 否则不校验
    /**
     * Emitted only inside the checkpower branch, so it has no effect on the XML while checkpower
     * is zero or below.
     */
    private int p_manage; //是否管理员 如果为1 是管理员 否则不是管理员

    /**
     * Hands the shared query element name and this namespace to BaseIQ. The overridden serializer
     * here reads the constants directly instead.
     */
    public AnnouncementPacket() {
        super(ELEMENT_NAME, NAME_SPACE);
    }

    public String getAnnTypeupdatDateTime() {
        return AnnTypeupdatDateTime;
    }

    public void setAnnTypeupdatDateTime(String annTypeupdatDateTime) {
        AnnTypeupdatDateTime = annTypeupdatDateTime;
    }

    public String getAnnEntityupdateTime() {
        return annEntityupdateTime;
    }

    public void setAnnEntityupdateTime(String annEntityupdateTime) {
        this.annEntityupdateTime = annEntityupdateTime;
    }

    public int getAnnouncementId() {
        return announcementId;
    }

    public void setAnnouncementId(int announcementId) {
        this.announcementId = announcementId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }


    public int getRelevanceId() {
        return relevanceId;
    }

    public void setRelevanceId(int relevanceId) {
        this.relevanceId = relevanceId;
    }


    public List<AnnouncementInfo> getAddAnnouncement() {
        return addAnnouncement;
    }

    /**
     * Despite the set prefix, this appends to addAnnouncement. Repeated calls accumulate entries,
     * and nothing here removes one.
     */
    public void setAddAnnouncement(AnnouncementInfo announcement) {
        this.addAnnouncement.add(announcement);
    }

    public List<AnnouncementInfo> getModifyAnnouncement() {
        return modifyAnnouncement;
    }

    /**
     * Appends one entry to the modify list on each call; it does not replace the list.
     */
    public void setModifyAnnouncement(AnnouncementInfo announcement) {
        this.modifyAnnouncement.add(announcement);
    }

    public List<AnnouncementInfo> getDeleteAnnouncement() {
        return deleteAnnouncement;
    }

    /**
     * Appends one entry to the delete list on each call; it does not replace the list.
     */
    public void setDeleteAnnouncement(AnnouncementInfo announcement) {
        this.deleteAnnouncement.add(announcement);
    }

    public List<AnnouncementTypeInfo> getAnnouncementTypes() {
        return announcementTypes;
    }

    /**
     * Appends one type per call, so sending several types means calling this once for each.
     */
    public void setAnnouncementTypes(AnnouncementTypeInfo announcementTypeInfo) {
        this.announcementTypes.add(announcementTypeInfo);
    }

    public List<AnnouncementInfo> getAnnouncements() {
        return announcements;
    }

    public void addAnnouncements(AnnouncementInfo announcementInfo) {
        this.announcements.add(announcementInfo);
    }


    public String getMaxTime() {
        return maxtime;
    }

    public void setMaxTime(String maxtime) {
        this.maxtime = maxtime;
    }

    public String getMinTime() {
        return mintime;
    }

    public void setMinTime(String mintime) {
        this.mintime = mintime;
    }

    public int getIsAdd() {
        return isAdd;
    }

    public void setIsAdd(int isAdd) {
        this.isAdd = isAdd;
    }

    public int getIsDel() {
        return isDel;
    }

    public void setIsDel(int isDel) {
        this.isDel = isDel;
    }

    public int getCheckpower() {
        return checkpower;
    }

    public void setCheckpower(int checkpower) {
        this.checkpower = checkpower;
    }

    public int getP_manage() {
        return p_manage;
    }

    public void setP_manage(int p_manage) {
        this.p_manage = p_manage;
    }

    /**
     * Builds the query in three stages. First come attributes from the scalar fields. Second comes
     * either the permission-check announcements element or the announcements list. Third come the
     * add, modify, delete and type lists, each in its own wrapper and skipped when empty. For
     * example, announcementId 12 and isloadNotice 1, with checkpower 0 and all lists empty, give a
     * query element with announcementid="12" and isloadNotice="1" and nothing inside.
     */
    @Override
    public String getChildElementXML() {
        StringBuilder buf = new StringBuilder();
        buf.append(String.format("<%s xmlns=\"%s\"", ELEMENT_NAME, NAME_SPACE));
        if (announcementId > 0)
            buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_ANNOUNCEMENT_ID, announcementId));
        if (annEntityupdateTime != null)
            buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_ANNENTITY_UPDATETIME, annEntityupdateTime));
        if (AnnTypeupdatDateTime != null)
            buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_ANNTYPE_UPDATETIME, AnnTypeupdatDateTime));
        if (maxtime != null)
            buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_MAX_TIME, maxtime));
        if (mintime != null)
            buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_MIN_TIME, mintime));
        if (maxViewTime != null)
            buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_MAXVIEWTIME, maxViewTime));
        if (isloadNotice > 0)
            buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_loadNotice, isloadNotice));
        // Closes the opening tag unconditionally, so the query always ends with a separate closing
        // tag, even when it has no children.
        buf.append(">");

        // Permission-check form. For example, checkpower 1 with p_manage 0 gives a self-closed
        // announcements element carrying only checkpower="1", and any queued announcement entries
        // are not sent.
        if (checkpower > 0) {
            buf.append(String.format("<%s", ELEMENT_ANNOUNCEMENTS));
            if (checkpower > 0)
                buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_CHECKPOWER, checkpower));
            if (p_manage > 0)
                buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_P_MANAGER, p_manage));
            buf.append("/>");
        } else {
            // An empty list omits the element entirely, and isAdd and isDel go with it because
            // they live only on this element. For example, isAdd 1 with no entries sends no isadd
            // attribute.
            if (announcements.size() > 0) {
                buf.append(String.format("<%s", ELEMENT_ANNOUNCEMENTS));
                if (isAdd > 0)
                    buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_IS_ADD, isAdd));
                if (isDel > 0)
                    buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_IS_DEL, isDel));
                buf.append(">");
                // Each AnnouncementInfo supplies its own XML, appended in list order.
                for (AnnouncementInfo entity : announcements) {
                    buf.append(entity.toXML());
                }
                buf.append(String.format("</%s>", ELEMENT_ANNOUNCEMENTS));
            }
        }

        // The add, modify and delete wrappers are written after the announcements part whatever
        // checkpower is, each only when its list is non-empty.
        if (addAnnouncement.size() > 0) {
            buf.append(String.format("<%s>", ELEMENT_ANNOUNCEMENT_ADD));
            for (AnnouncementInfo entity : addAnnouncement) {
                buf.append(entity.toXML());
            }
            buf.append(String.format("</%s>", ELEMENT_ANNOUNCEMENT_ADD));
        }

        if (modifyAnnouncement.size() > 0) {
            buf.append(String.format("<%s>", ELEMENT_ANNOUNCEMENT_MODIFY));
            for (AnnouncementInfo entity : modifyAnnouncement) {
                buf.append(entity.toXML());
            }
            buf.append(String.format("</%s>", ELEMENT_ANNOUNCEMENT_MODIFY));
        }

        if (deleteAnnouncement.size() > 0) {
            buf.append(String.format("<%s>", ELEMENT_ANNOUNCEMENT_DELETE));
            for (AnnouncementInfo entity : deleteAnnouncement) {
                buf.append(entity.toXML());
            }
            buf.append(String.format("</%s>", ELEMENT_ANNOUNCEMENT_DELETE));
        }

        // Types come last, and each entry relies on AnnouncementTypeInfo.toXML for its markup.
        if (announcementTypes.size() > 0) {
            buf.append(String.format("<%s>", ELEMENT_ANNOUNCEMENT_TYPES));
            for (AnnouncementTypeInfo entity : announcementTypes) {
                buf.append(entity.toXML());
            }
            buf.append(String.format("</%s>", ELEMENT_ANNOUNCEMENT_TYPES));
        }

        buf.append(String.format("</%s>", ELEMENT_NAME));
        return buf.toString();
    }

    public String getMaxViewTime() {
        return maxViewTime;
    }

    public void setMaxViewTime(String maxViewTime) {
        this.maxViewTime = maxViewTime;
    }

    public List<AnnouncementViewUserInfo> getAnnouncementViewUserInfos() {
        return announcementViewUserInfos;
    }

    /**
     * Replaces the list reference outright. A null passed here is then returned by the getter.
     */
    public void setAnnouncementViewUserInfos(List<AnnouncementViewUserInfo> announcementViewUserInfos) {
        this.announcementViewUserInfos = announcementViewUserInfos;
    }
}
