/*
 * Holds one reply row of the requestreply table, plus display data that has no column, and builds
 * the SQL that creates and upgrades that table. The static column-name constants are used by
 * getCreateTableSql and are inherited by RequestTemporaryReplyInfoImpl, which reuses them for a
 * second table. getUpgradeTableSql picks ALTER statements by the schema version being upgraded
 * from. Instance fields are plain state set through setters or, for the public ones, assigned
 * directly. equals and hashCode read only the id, so hash-based collections treat two instances
 * with the same id as one reply.
 */
package com.cms.db.model;

import com.cms.attachment.Attachment;

import java.io.Serializable;
import java.util.List;

public class RequestReplyInfoImpl implements Serializable  {

    /**
     * This UID is fixed at 1L, so adding fields keeps older serialized streams readable, while
     * changing a field's type can make them fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 表名
     */
    public static final String TABLE_NAME = "requestreply";

    /**
     * id主键ID
     */
    public static final String COLUMN_ID = "id";

    /**
     * 服务号ID
     */
    public static final String COLUMN_REQUEST_ID = "requestid";

    /**
     * 用户ID
     */
    public static final String COLUMN_USER_ID = "userid";

    /**
     * 回复内容
     */
    public static final String COLUMN_CONTENT = "content";
    /**
     * 引用内容
     */
    public static final String COLUMN_REF_CONTENT = "refcontent";

    /**
     * 通知回复时间
     */
    public static final String COLUMN_REPLY_TIME = "replytime";

    /**
     *  是否置顶
     */
    public static final String COLUMN_IS_TOP = "istop";

    /**
     *  附件id
     */
    public static final String COLUMN_ATTIDS = "attids";

    /**
     *  客户端
     */
    public static final String COLUMN_CLIENT = "client";

    /**
     * 标记位
     */
    public static final String COLUMN_GLOBAL_NO = "globalno";

    /**
     * 引用消息id
     */
    public static final String COLUMN_REF_IDS = "refids";

    /**
     * @deprecated 媒体流水id
     */
    @Deprecated
    public static final String COLUMN_MEDIA_ID = "mediaid";

    /**
     * 上一条id
     * 默认为0
     */
    public static final String COLUMN_BASE_ID = "baseid";
    /**
     * 更新时间
     */
    public static final String COLUMN_UPDATE_TIME = "updatetime";

    /**
     * 是否被删除
     */
    public static final String CoLUMN_IS_DELETE = "isdelete";

    /**
     * 打赏积分
     */
    public static final String COLUMN_gratuitymoney = "gratuitymoney";

    /**
     * 打赏人数
     */
    public static final String COLUMN_gratuitynumber = "gratuitynumber";

    /**
     * 是否点赞
     */
    public static final String COLUMN_agreement = "agreement";

    /**
     * 所属角色名
     */
    public static final String COLUMN_rolename = "rolename";
    /**
     * 所属部门名
     */
    public static final String CoLUMN_departname = "departname";

    /**
     * The only field that equals and hashCode read. It stays 0 until setId is called, so every
     * instance that has not been given an id compares equal to every other such instance.
     */
    private int id;
    /**服务提醒回复人ID*/
    private int userid;
    /**服务号ID*/
    private long requestid;
    /**回复时间*/
    private String replytime;
    /**
     * Written to the istop column, which the create statement defaults to 0 when an insert leaves
     * it out.
     */
    private int istop;
    /**
     * Text held for the attids column. The attachments list below is a separate field with no
     * column, and this class never derives one from the other.
     */
    private String attids;
    /**回复内容*/
    private String content;
    /**
     * Kept for the refcontent TEXT column. It is independent of refids and of baseReplyInfoImpl;
     * nothing here keeps them in step.
     */
    private String refcontent;
    /**全局标记*/
    private int globalno;
    /**消息所引用的消息*/
    private String refids;
    /**
     * Written to the baseid column, which the create statement defaults to 0.
     */
    private int baseid;
    /**更新时间*/
    private String updatetime;
    /**
     * The client column is declared INTEGER NULL, but this field is a primitive int, so it can
     * never hold null itself.
     */
    private int client;

    /**服务提醒回复人名称*/
    private String username;

    /**服务提醒回复人头像*/
    public String avatar;

    /**服务提醒回复人性别*/
    private int sex;

    /**所属角色名*/
    private String roleName;

    /**
     * Has no column constant and is not in the create statement. It is set only through its
     * setter.
     */
    private String userStateName;

    /**所属部门名*/
    private String departName;

    /**是否被删除*/
    private int isdel;
    /**打赏人数*/
    public int gratuitynumber;
    /**打赏积分*/
    public int gratuitymoney;
    /**是否置顶显示*/
    private int shouldTopDisplay;
    /**是否置顶显示标题*/
    private int shouldTopTitleDisplay;
    /**是否显示红点 1，为显示*/
    private int isShowRedDot;
    /**是否点赞,1位点赞*/
    public int agreement;
    /**
     * This field has no accessor and no column, so it can only be read or written directly.
     */
    public int isComment;

    /**
     * This field and requestCreateUserId are public fields with no accessors and no columns.
     */
    public int headerId;
    public int requestCreateUserId;
    /**系统消息内容*/
    private String systemContents;
    /**
     * This field and the two lists below have no column and start as null. Their getters return
     * the stored reference, so changes a caller makes to a returned list change this object's
     * list.
     */
    private List<RequestCommentInfoImpl> comments;
    /**
     * Holds instances of this same type. Because equals compares ids, contains and remove on this
     * list match entries by id alone.
     */
    private List<RequestReplyInfoImpl> refReplies;
    /**
     * Starts as null, unlike the attachments list in ResponsiveCommentInfoImpl, which starts
     * empty.
     */
    private List<Attachment> attachments;
    /**
     * Public with no accessor and no column. It can be read or assigned only directly.
     */
    public RequestCommentInfoImpl commentInfoImpl;
    /**回复评论数**/
    public int commentCount;
    /**是否为空消息**/
    private boolean isEmpty;
    /**引用消息实体*/
    public RequestReplyInfoImpl baseReplyInfoImpl;
    /**
     * Builds the statement from one fragment per column. Only the first fragment omits the leading
     * comma, so a new column goes in as ",name TYPE" before the closing ")". For example, the
     * result begins "CREATE TABLE requestreply (id INTEGER PRIMARY KEY,userid INTEGER,...". Tables
     * created at older versions gain a new column only through getUpgradeTableSql.
     */
    public static String getCreateTableSql() {

        return String.format("CREATE TABLE %s (", TABLE_NAME)

                + String.format("%s INTEGER PRIMARY KEY", COLUMN_ID)

                + String.format(",%s INTEGER", COLUMN_USER_ID)

                + String.format(",%s INTEGER", COLUMN_REQUEST_ID)

                + String.format(",%s TEXT", COLUMN_CONTENT)

                + String.format(",%s TEXT", COLUMN_REF_CONTENT)

                + String.format(",%s VARCHAR(20)", COLUMN_REPLY_TIME)

                + String.format(",%s INTEGER DEFAULT 0", COLUMN_IS_TOP)

                + String.format(",%s TEXT", COLUMN_ATTIDS)

                + String.format(",%s INTEGER DEFAULT 0", COLUMN_GLOBAL_NO)

                + String.format(",%s TEXT", COLUMN_REF_IDS)

                + String.format(",%s INTEGER", COLUMN_MEDIA_ID)

                + String.format(",%s INTEGER DEFAULT 0", COLUMN_BASE_ID)
                + String.format(",%s VARCHAR(20)", COLUMN_UPDATE_TIME)

                + String.format(",%s INTEGER NULL", COLUMN_CLIENT)

                + String.format(",%s INTEGER", COLUMN_gratuitymoney)

                + String.format(",%s INTEGER", COLUMN_gratuitynumber)

                + String.format(",%s INTEGER", COLUMN_agreement)
                + String.format(",%s INTEGER", CoLUMN_IS_DELETE)
                + String.format(",%s TEXT", COLUMN_rolename)
                + String.format(",%s TEXT", CoLUMN_departname)
                + ")";
    }

    /**
     * Every threshold that oldVersion is below applies, joined by ';'. For example, oldVersion 54
     * adds isdelete, rolename and departname, and 57 adds rolename and departname. Returns null
     * when oldVersion is 58 or higher.
     */
    public static String getUpgradeTableSql(int oldVersion, int newVersion) {

        // Empty means no statement to run for this version, returned as null.
        String updateSql = "";

        if (oldVersion < 54) {

            // Each branch appends its statements, so every threshold above oldVersion adds its own.
            updateSql += "ALTER TABLE requestreply ADD gratuitymoney INTEGER;";

            updateSql += "ALTER TABLE requestreply ADD gratuitynumber INTEGER;";

            updateSql += "ALTER TABLE requestreply ADD agreement INTEGER;";

        }
        // isdelete uses a higher threshold than the three reward columns. A database at version 54
        // therefore gets only this column and the two below, because the reward columns already
        // exist at that version.
        if (oldVersion < 55) {

            updateSql += "ALTER TABLE requestreply ADD isdelete INTEGER;";
        }
        // Adds the same two TEXT columns that end the create statement, so tables built fresh and
        // tables upgraded from below 58 both have rolename and departname.
        if (oldVersion < 58){
            updateSql += "ALTER TABLE requestreply ADD rolename TEXT;";
            updateSql += "ALTER TABLE requestreply ADD departname TEXT;";
        }
        // Returns null instead of an empty string, so callers can test for null to skip execution.
        // A non-null result can hold several statements, each ending in ';'.
        return updateSql.length() == 0 ? null : updateSql;
    }

    public String getSystemContents() {
        return systemContents;
    }

    public void setSystemContents(String systemContents) {
        this.systemContents = systemContents;
    }

    public List<RequestCommentInfoImpl> getComments() {
        return comments;
    }

    public void setComments(List<RequestCommentInfoImpl> comments) {
        this.comments = comments;
    }

    public List<RequestReplyInfoImpl> getRefReplies() {
        return refReplies;
    }

    /**
     * Stores the caller's list reference as is, null included.
     */
    public void setAttachments(
            List<Attachment> attachments) {
        this.attachments = attachments;
    }
    public void setRefReplies(List<RequestReplyInfoImpl> refReplies) {
        this.refReplies = refReplies;
    }

    public RequestReplyInfoImpl(){}

    /**
     * 获取记录ID
     */
    public int getId() {
        return id;
    }

    /**
     * 设置记录ID
     */
    public void setId(int value) {
        this.id = value;
    }

    /**
     * 获取服务号ID
     */
    public long getRequestId() {
        return requestid;
    }

    /**
     * 设置服务号ID
     */
    public void setRequestId(long value) {
        this.requestid = value;
    }

    /**
     * 获取用户ID
     */
    public int getUserId() {
        return userid;
    }

    /**
     * 设置用户ID
     */
    public void setUserId(int value) {
        this.userid = value;
    }

    /**
     * 内容
     */
    public String getContent() {
        return content;
    }

    /**
     * 设置内容
     */
    public void setContent(String value) {
        this.content = value;
    }

    /**
     * 引用内容
     */
    public String getRefContent() {
        return refcontent;
    }

    /**
     * 设置引用内容
     */
    public void setRefContent(String value) {
        this.refcontent = value;
    }
    /**
     * 获取回复时间
     */
    public String getReplyTime() {
        return replytime;
    }

    /**
     * 设置回复时间
     */
    public void setReplyTime(String value) {
        this.replytime = value;
    }
    /**
     * 是否置顶
     */
    public int getIsTop() {
        return istop;
    }

    /**
     * 设置置顶
     */
    public void setIsTop(int value) {
        this.istop = value;
    }
    /**
     * 附件id
     */
    public String getAttIds() {
        return attids;
    }

    /**
     * 设置附件ID
     */
    public void setAttIds(String value) {
        this.attids = value;
    }
    /**
     * 标记位
     */
    public int getGlobalNo() {
        return globalno;
    }

    /**
     * 设置标记
     */
    public void setGlobalNo(int value) {
        this.globalno = value;
    }
    /**
     * 引用消息ID
     */
    public String getRefIds() {
        return refids;
    }

    /**
     * 设置引用消息ID
     */
    public void setRefIds(String value) {
        this.refids = value;
    }
    /**
     * 上一条id
     */
    public int getBaseId() {
        return baseid;
    }

    /**
     * 设置上一条
     */
    public void setBaseId(int value) {
        this.baseid = value;
    }
    /**
     * 更新时间
     */
    public String getUpdateTime() {
        return updatetime;
    }

    /**
     * 设置更新时间
     */
    public void setUpdateTime(String value) {
        this.updatetime = value;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    /**
     * baseReplyInfoImpl is also public, so direct assignments bypass this accessor.
     */
    public RequestReplyInfoImpl getBaseReplyInfoImpl() {
        return baseReplyInfoImpl;
    }

    public void setBaseReplyInfoImpl(RequestReplyInfoImpl baseReplyInfoImpl) {
        this.baseReplyInfoImpl = baseReplyInfoImpl;
    }

    public int getClient() {
        return client;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    public void setClient(int client) {
        this.client = client;
    }

    public int getShouldTopDisplay() {
        return shouldTopDisplay;
    }

    public void setShouldTopDisplay(int shouldTopDisplay) {
        this.shouldTopDisplay = shouldTopDisplay;
    }

    public int getShouldTopTitleDisplay() {
        return shouldTopTitleDisplay;
    }

    public void setShouldTopTitleDisplay(int shouldTopTitleDisplay) {
        this.shouldTopTitleDisplay = shouldTopTitleDisplay;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getIsShowRedDot() {
        return isShowRedDot;
    }

    public void setIsShowRedDot(int isShowRedDot) {
        this.isShowRedDot = isShowRedDot;
    }

    /**
     * An instance of a subclass, such as RequestTemporaryReplyInfoImpl, also matches here. So a
     * reply and a temporary reply that both have id 7 are equal, whatever their content.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof RequestReplyInfoImpl){
            RequestReplyInfoImpl replyInfoImpl = (RequestReplyInfoImpl)o;
            return replyInfoImpl.getId() == getId();
        }
        // For any other type, and for null, this falls back to Object identity, which is true only
        // when o is this object.
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: equal ids give equal hash codes. For example, id 7 hashes to 7.
        return getId();
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getDepartName() {
        return departName;
    }

    public void setDepartName(String departName) {
        this.departName = departName;
    }

    public String getUserStateName() {
        return userStateName;
    }

    public void setUserStateName(String userStateName) {
        this.userStateName = userStateName;
    }

    /**
     * Backed by a plain boolean field with no column, so the flag is false unless setEmpty(true)
     * is called.
     */
    public boolean isEmpty() {
        return isEmpty;
    }

    public void setEmpty(boolean empty) {
        isEmpty = empty;
    }

    public int getIsDel(){
        return isdel;
    }

    public void setIsDel(int isDel){
        this.isdel = isDel;
    }
}
