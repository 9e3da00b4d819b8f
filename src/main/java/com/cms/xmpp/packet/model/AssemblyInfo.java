/*
 * Carries the fields of a meeting procedure request and writes them out as XML. Callers fill the
 * object through its setters and then call toXML. toXML either hands off entirely to an attached
 * AssemblysInfo, or builds a procedures element. That element's attributes are the query and
 * filter fields that are set (positive numbers, non-null strings). An optional nested procedure
 * element holds the title, vote data, contents and conclusion. Attributes go through
 * GenerateSimpleXmlAttribute, inherited from BaseModel, and text bodies go through escapeXmlText.
 * Nothing is reset between calls, so each toXML reflects the latest setter values.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class AssemblyInfo extends BaseModel {

    /**
     * Starts at 3, so toXML writes a client attribute unless a caller sets it to zero or below.
     */
    private int client = 3;
    /// <summary>
    /// 会议的ID号
    /// </summary>
    private long procedureid;
    /// <summary>
    /// 会议的状态
    /// </summary>
    private int state;
    /**
     * Public, like isvote, so it can be changed without the setter; toXML never reads it.
     */
    public int fast;
    /// <summary>
    /// 文件ID
    /// </summary>
    private String attachmentids;
    /// <summary>
    /// 标题
    /// </summary>
    private String title;
    /// <summary>
    /// 内容
    /// </summary>
    private String contents;
    /// <summary>
    /// 类型
    /// </summary>
    private String type;
    /// <summary>
    /// 完成时间
    /// </summary>
    private String finishdate;
    /// <summary>
    /// 主持人ID
    /// </summary>
    private String compereuserid;
    /// <summary>
    /// 参与人员ID
    /// </summary>
    private String joinuserid;
    /**
     * Filter flags for the outer procedures element; toXML writes each one only when it is above
     * zero, so the default 0 leaves it out.
     */
    private int istitle;
    private int iscontent;
    private int isfinishdate;
    private int isjoinuser;
    private int isminutes;
    private int iscompereuser;
    private String maxtime;
    private String mintime;

    private int myRole;
    private String keyword;
    private int isSearch;
    private int tagid;
    private String lasttime;
    private String replydate;
    private int userid;
    /// <summary>
    /// 会议结论附件ID
    /// </summary>
    private String conclusionattids;
    /// <summary>
    /// 会议结论内容
    /// </summary>
    private String conclusioncontents;
    /// <summary>
    /// 会议添加人员ID
    /// </summary>
    private String createuserid;
    private String userrole;
    /// <summary>
    /// 投票项目
    /// </summary>
    private String voteitems;
    /// <summary>
    /// 是否是投票流程
    /// </summary>
    public int isvote;
    /// <summary>
    /// 投票类型
    /// </summary>
    private String votetype;
    /**
     * Written by toXML as the lower-case attribute votefinishdate inside the nested procedure
     * element.
     */
    private String VoteFinishDate;
    private String RootId;

    /**
     * Both request lists start empty rather than null, so their getters return a usable list until
     * a setter replaces it.
     */
    private List<RequestUserInfo> requestusers = new ArrayList<RequestUserInfo>();
    private RequestReplyInfo reply;

    private List<RequestAlertUserInfo> requestalertusers = new ArrayList<RequestAlertUserInfo>();
    private String alerttext;
    private String statetext;
    private int alertflag;
    private String formatidstr;

    private String addtime;
    private long id;
    private int page;
    private int size;
    private int senduser;
    private int acceptuser;
    private String addtimes;
    private String addtimee;
    private String finishdates;
    private String finishdatee;
    private String requeststate;
    private int isread;

    /**
     * Element and attribute names for the XML; toXML takes IS_VOTE, ELEMENT_NAME, PROCEDURE_ID,
     * FIELD_TITLE, ATTRIBUTE_CLIENT, ATTRIBUTE_ATT_IDS and ATTRIBUTE_FINISH_DATE from this set.
     */
    public static final String IS_VOTE = "isvote";
    public static final String ELEMENT_NAME = "procedure";
    public static final String PROCEDURE_ID = "procedureid";
    public static final String FIELD_TITLE = "title";
    public static final String FIELD_CONTENT = "content";
    public static final String ATTRIBUTE_ID = "id";
    public static final String ATTRIBUTE_FLAG = "flag";
    public static final String ATTRIBUTE_STATE = "state";
    public static final String ATTRIBUTE_STATE_TEXT = "statetext";
    public static final String ATTRIBUTE_ALERT_TEXT = "alerttext";
    public static final String ATTRIBUTE_CLIENT = "client";
    public static final String ATTRIBUTE_ATT_IDS = "attachmentids";
    public static final String ATTRIBUTE_FINISH_DATE = "finishdate";
    public static final String ATTRIBUTE_CDR = "cdr";
    public static final String ATTRIBUTE_CSR = "csr";
    public static final String ATTRIBUTE_TBR = "tbr";
    public static final String ATTRIBUTE_CBR = "cbr";
    public static final String ATTRIBUTE_GTCDR = "gtcdr";
    public static final String ATTRIBUTE_REPLY_DATE = "replydate";
    public static final String ATTRIBUTE_formatidstr = "formatidstr";
    public static final String ATTRIBUTE_ADD_TIME = "addtime";
    public static final String ATTRIBUTE_LAST_TIME = "lasttime";
    /**
     * When non-null, toXML returns this object's XML alone and ignores every other field here.
     */
    private AssemblysInfo assemblysInfo;

    /**
     * Repeats the field initializer's value of 3 for client.
     */
    public AssemblyInfo(){
        client=3;
    }


    public int getIstitle() {
        return istitle;
    }

    public void setIstitle(int istitle) {
        this.istitle = istitle;
    }

    public int getIscontent() {
        return iscontent;
    }

    public void setIscontent(int iscontent) {
        this.iscontent = iscontent;
    }

    public int getIsfinishdate() {
        return isfinishdate;
    }

    public void setIsfinishdate(int isfinishdate) {
        this.isfinishdate = isfinishdate;
    }

    public int getIsjoinuser() {
        return isjoinuser;
    }

    public void setIsjoinuser(int isjoinuser) {
        this.isjoinuser = isjoinuser;
    }

    public int getIsminutes() {
        return isminutes;
    }

    public void setIsminutes(int isminutes) {
        this.isminutes = isminutes;
    }

    public int getIscompereuser() {
        return iscompereuser;
    }

    public void setIscompereuser(int iscompereuser) {
        this.iscompereuser = iscompereuser;
    }

    /**
     * These accessors, despite the extra t in their names, read and write the procedureid field.
     */
    public long getProceduretid() {
        return procedureid;
    }

    public void setProceduretid(long proceduretid) {
        this.procedureid = proceduretid;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContents() {
        return contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }

    public String getAttachmentids() {
        return attachmentids;
    }

    public void setAttachmentids(String attachmentids) {
        this.attachmentids = attachmentids;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFinishdate() {
        return finishdate;
    }

    public void setFinishdate(String finishdate) {
        this.finishdate = finishdate;
    }

    public String getCompereuserid() {
        return compereuserid;
    }

    public void setCompereuserid(String compereuserid) {
        this.compereuserid = compereuserid;
    }

    public String getJoinuserid() {
        return joinuserid;
    }

    public void setJoinuserid(String joinuserid) {
        this.joinuserid = joinuserid;
    }


    public String getVoteitems() {
        return voteitems;
    }

    public void setVoteitems(String voteitems) {
        this.voteitems = voteitems;
    }

    public String getVotetype() {
        return votetype;
    }

    public void setVotetype(String votetype) {
        this.votetype = votetype;
    }

    public String getVoteFinishDate() {
        return VoteFinishDate;
    }

    public void setVoteFinishDate(String voteFinishDate) {
        this.VoteFinishDate = voteFinishDate;
    }

    public String getConclusioncontents() {
        return conclusioncontents;
    }

    public void setConclusioncontents(String conclusioncontents) {
        this.conclusioncontents = conclusioncontents;
    }

    public String getConclusionattids() {
        return conclusionattids;
    }

    public void setConclusionattids(String conclusionattids) {
        this.conclusionattids = conclusionattids;
    }

    public String getUserrole() {
        return userrole;
    }

    public void setUserrole(String userrole) {
        this.userrole = userrole;
    }

    public int getClient() {
        return client;
    }

    public void setClient(int client) {
        this.client = client;
    }

    public String getCreateuserid() {
        return createuserid;
    }

    public void setCreateuserid(String createuserid) {
        this.createuserid = createuserid;
    }

    public String getRootId() {
        return RootId;
    }

    public void setRootId(String rootId) {
        RootId = rootId;
    }

    /**
     * Returns the stored list itself, so adding to it changes what this object holds.
     */
    public List<RequestUserInfo> getRequestusers() {
        return requestusers;
    }

    /**
     * Stores the given reference as is; passing null makes the getter return null from then on.
     */
    public void setRequestusers(List<RequestUserInfo> requestusers) {
        this.requestusers = requestusers;
    }

    public RequestReplyInfo getReply() {
        return reply;
    }

    public void setReply(RequestReplyInfo reply) {
        this.reply = reply;
    }

    public List<RequestAlertUserInfo> getRequestalertusers() {
        return requestalertusers;
    }

    public void setRequestalertusers(List<RequestAlertUserInfo> requestalertusers) {
        this.requestalertusers = requestalertusers;
    }

    public String getAlerttext() {
        return alerttext;
    }

    public void setAlerttext(String alerttext) {
        this.alerttext = alerttext;
    }

    public String getStatetext() {
        return statetext;
    }

    public void setStatetext(String statetext) {
        this.statetext = statetext;
    }

    public int getAlertflag() {
        return alertflag;
    }

    public void setAlertflag(int alertflag) {
        this.alertflag = alertflag;
    }

    public String getFormatidstr() {
        return formatidstr;
    }

    public void setFormatidstr(String formatidstr) {
        this.formatidstr = formatidstr;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public String getMintime() {
        return mintime;
    }

    public void setMintime(String mintime) {
        this.mintime = mintime;
    }

    public String getMaxtime() {
        return maxtime;
    }

    public void setMaxtime(String maxtime) {
        this.maxtime = maxtime;
    }

    public int getMyRole() {
        return myRole;
    }

    public void setMyRole(int myRole) {
        this.myRole = myRole;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public int getSenduser() {
        return senduser;
    }

    public void setSenduser(int senduser) {
        this.senduser = senduser;
    }

    public int getAcceptuser() {
        return acceptuser;
    }

    public void setAcceptuser(int acceptuser) {
        this.acceptuser = acceptuser;
    }

    public String getAddtimes() {
        return addtimes;
    }

    public void setAddtimes(String addtimes) {
        this.addtimes = addtimes;
    }

    public String getAddtimee() {
        return addtimee;
    }

    public void setAddtimee(String addtimee) {
        this.addtimee = addtimee;
    }

    public String getFinishdates() {
        return finishdates;
    }

    public void setFinishdates(String finishdates) {
        this.finishdates = finishdates;
    }

    public String getFinishdatee() {
        return finishdatee;
    }

    public void setFinishdatee(String finishdatee) {
        this.finishdatee = finishdatee;
    }

    public String getRequeststate() {
        return requeststate;
    }

    public void setRequeststate(String requeststate) {
        this.requeststate = requeststate;
    }

    public int getIsread() {
        return isread;
    }

    public void setIsread(int isread) {
        this.isread = isread;
    }

    public int getIsSearch() {
        return isSearch;
    }

    public void setIsSearch(int isSearch) {
        this.isSearch = isSearch;
    }

    public int getTagid() {
        return tagid;
    }

    public void setTagid(int tagid) {
        this.tagid = tagid;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }


    public int getFast() {
        return fast;
    }

    public void setFast(int fast) {
        this.fast = fast;
    }

    /**
     * A second accessor pair over the same isread field as getIsread and setIsread, so a value set
     * through either pair is seen by both.
     */
    public int getIsRead() {
        return isread;
    }

    public void setIsRead(int isRead) {
        this.isread = isRead;
    }

    public String getLasttime() {
        return lasttime;
    }

    public void setLasttime(String lasttime) {
        this.lasttime = lasttime;
    }

    public String getReplydate() {
        return replydate;
    }

    public void setReplydate(String replydate) {
        this.replydate = replydate;
    }


    public int getIsvote() {
        return isvote;
    }

    public void setIsvote(int isvote) {
        this.isvote = isvote;
    }

    /**
     * Worked example: a new object with only userid 7, page 1 and size 20 set gets client, userid,
     * isvote, page and size attributes, in that order. It is then closed with > and </procedures>,
     * with no inner element, because title, voteitems and conclusioncontents are all null.
     */
    @Override
    public String toXML() {
        StringBuilder buf = new StringBuilder();

        // Delegation is all or nothing: none of this object's own fields reach the output while
        // assemblysInfo is set.
        if(assemblysInfo!=null){
            buf.append(assemblysInfo.toXML());
        }
        else {
            buf.append(String.format("<%s", "procedures"));

            // Attributes come out in the order of these calls, each guarded so that a default of
            // zero or null leaves the attribute out.
            if (client > 0) {
                this.GenerateSimpleXmlAttribute(buf, ATTRIBUTE_CLIENT, client);
            }

            if (userid > 0) {
                this.GenerateSimpleXmlAttribute(buf, "userid", userid);
            }

            // Only a null check, so an empty mintime string is still written.
            if (mintime != null) {
                this.GenerateSimpleXmlAttribute(buf, "mintime", mintime);
            }

            // Uses >= 0 rather than > 0, so the default isvote of 0 is always written and only a
            // negative value leaves it out.
            if (isvote >= 0) {
                this.GenerateSimpleXmlAttribute(buf, AssemblyInfo.IS_VOTE, isvote);
            }

            // procedureid can appear twice, here on the outer element and again on the nested
            // procedure element written below.
            if (procedureid > 0) {
                this.GenerateSimpleXmlAttribute(buf, AssemblyInfo.PROCEDURE_ID, procedureid);
            }

            // Like mintime, an empty keyword still passes this null check and is written.
            if (keyword != null) {
                this.GenerateSimpleXmlAttribute(buf, "keyword", keyword);
            }

            // The attribute is written under the name isserach, so whatever reads this XML must
            // use that spelling.
            if (isSearch > 0) {
                this.GenerateSimpleXmlAttribute(buf, "isserach", isSearch);
            }

            if(page > 0){
                this.GenerateSimpleXmlAttribute(buf,"page",page );
            }

            if(size > 0){
                this.GenerateSimpleXmlAttribute(buf,"size", size);
            }

            if(userrole != null ){
                this.GenerateSimpleXmlAttribute(buf,"userrole",userrole);
            }


            if(state > 0){
                this.GenerateSimpleXmlAttribute(buf,"state", state);
            }

            if(tagid > 0){
                this.GenerateSimpleXmlAttribute(buf,"tagid",tagid);
            }

            if(type != null){
                this.GenerateSimpleXmlAttribute(buf,"type",type);
            }

            if (istitle > 0) {
                this.GenerateSimpleXmlAttribute(buf, "istitle", istitle);
            }

            if (iscontent > 0) {
                this.GenerateSimpleXmlAttribute(buf, "iscontent", iscontent);
            }

            if (isfinishdate > 0) {
                this.GenerateSimpleXmlAttribute(buf, "isfinishdate", isfinishdate);
            }

            if (isjoinuser > 0) {
                this.GenerateSimpleXmlAttribute(buf, "isjoinuser", isjoinuser);
            }

            if (iscompereuser > 0) {
                this.GenerateSimpleXmlAttribute(buf, "iscompereuser", iscompereuser);
            }

            if (isminutes > 0) {
                this.GenerateSimpleXmlAttribute(buf, "isminutes", isminutes);
            }

            // Ends the opening tag; every attribute for procedures must be written before this
            // point, or it would end up in element content.
            buf.append(">");

            // Either field alone starts the nested element, so a vote with voteitems but no title
            // still gets one.
            if (title != null || voteitems != null) {
                buf.append(String.format("<%s", AssemblyInfo.ELEMENT_NAME));

                // Inside this branch the attribute calls are made whether or not each value is
                // null. What a null value produces depends on GenerateSimpleXmlAttribute in
                // BaseModel.
                this.GenerateSimpleXmlAttribute(buf, AssemblyInfo.FIELD_TITLE + " ", title);

                this.GenerateSimpleXmlAttribute(buf, ATTRIBUTE_ATT_IDS + " ", this.attachmentids);

                this.GenerateSimpleXmlAttribute(buf, "type", this.type);

                this.GenerateSimpleXmlAttribute(buf, ATTRIBUTE_FINISH_DATE, this.finishdate);

                this.GenerateSimpleXmlAttribute(buf, "compereuserid", this.compereuserid);

                this.GenerateSimpleXmlAttribute(buf, "joinuserid", this.joinuserid);

                this.GenerateSimpleXmlAttribute(buf, "voteitems", this.voteitems);

                this.GenerateSimpleXmlAttribute(buf, "votetype", this.votetype);

                this.GenerateSimpleXmlAttribute(buf, "votefinishdate", this.VoteFinishDate);

                // Unlike the attributes above, procedureid is still guarded here and left out when
                // it is zero.
                if (procedureid > 0) {
                    this.GenerateSimpleXmlAttribute(buf, AssemblyInfo.PROCEDURE_ID, procedureid);
                }

                // Closes the nested element's opening tag before its child elements.
                buf.append(">");

                // A null contents writes no element, while an empty string writes an empty
                // contents element. The text is escaped so that characters like < or & in user
                // input keep the XML well formed.
                if (contents != null) {
                    buf.append(String.format("<%s>", "contents"));

                    buf.append(escapeXmlText(this.contents));

                    buf.append(String.format("</%s>", "contents"));
                }

                // In this branch the conclusion follows the contents inside the same procedure
                // element.
                if (conclusioncontents != null) {
                    buf.append(String.format("<%s>", "conclusioncontents"));
                    buf.append(escapeXmlText(this.conclusioncontents));
                    buf.append(String.format("</%s>", "conclusioncontents"));
                }

                // Closes the nested procedure element before any conclusion-only element that may
                // follow.
                buf.append(String.format("</%s>", AssemblyInfo.ELEMENT_NAME));
            }
            // This block runs only when the title/voteitems branch above did not, so the conclusion
            // is written once, in a procedure element that carries only procedureid.
            if (conclusioncontents != null && title == null && voteitems == null) {
                buf.append(String.format("<%s", AssemblyInfo.ELEMENT_NAME));

                // procedureid is the only attribute on this conclusion-only element, and it is
                // dropped when zero.
                if (procedureid > 0)
                    this.GenerateSimpleXmlAttribute(buf, AssemblyInfo.PROCEDURE_ID, procedureid);

                buf.append(">");
                buf.append(String.format("<%s>", "conclusioncontents"));
                buf.append(escapeXmlText(this.conclusioncontents));
                buf.append(String.format("</%s>", "conclusioncontents"));

                buf.append(String.format("</%s>", AssemblyInfo.ELEMENT_NAME));
            }
            // Closes the outer element in every non-delegating case, even when no nested element
            // was written.
            buf.append(String.format("</%s>", "procedures"));
        }
        return buf.toString();
    }

    /**
     * Replaces the five XML special characters with entities. For example, "a<b & 'c'" becomes
     * "a&lt;b &amp; &apos;c&apos;". Quotes are escaped too, so the result can also sit inside a
     * quoted attribute value. The value must not be null, because length() would throw
     * NullPointerException.
     */
    private static String escapeXmlText(String value) {
        // Sized to the input length, so text with no special characters needs no regrowth; each
        // entity adds characters, and the builder grows as needed.
        StringBuilder out = new StringBuilder(value.length());
        // Characters are checked one at a time, so an entity already in the input is escaped
        // again: &amp; becomes &amp;amp;.
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&apos;"); break;
                // Every character other than the five listed is copied unchanged.
                default: out.append(c);
            }
        }
        return out.toString();
    }

    public AssemblysInfo getAssemblysInfo() {
        return assemblysInfo;
    }

    /**
     * Setting a non-null value switches toXML to delegation; setting null again brings back this
     * object's own output.
     */
    public void setAssemblysInfo(AssemblysInfo assemblysInfo) {
        this.assemblysInfo = assemblysInfo;
    }
}
