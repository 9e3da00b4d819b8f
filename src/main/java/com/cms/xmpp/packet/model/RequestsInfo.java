/*
 * Builds a requests query or result element from many optional filters, paging values, counters
 * and flags, plus an ordered list of nested RequestInfo children. Callers set the fields they need
 * and add children with addRequest, then call toXML. toXML writes each attribute only when its
 * value counts as set, then either wraps the children or self-closes the tag. Numeric fields count
 * as set when above zero, except fast, which counts when non-zero; most strings count when
 * non-null. client starts at 3, so it is written unless a caller changes it to zero or less.
 */
package com.cms.xmpp.packet.model;

import android.text.TextUtils;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class RequestsInfo extends BaseModel {
    public static final String ELEMENT_NAME = "requests";
    public static final String ATTRIBUTE_IS_READ = "isread";
    public static final String ATTRIBUTE_IS_DETAIL = "isdetail";
    public static final String ATTRIBUTE_IS_ADD = "isadd";
    public static final String ATTRIBUTE_IS_EDIT = "isedit";
    public static final String ATTRIBUTE_ID = "id";
    public static final String ATTRIBUTE_PAGE = "page";
    public static final String ATTRIBUTE_SIZE = "size";
    public static final String ATTRIBUTE_USER_ID = "userid";
    public static final String ATTRIBUTE_MINTIME = "mintime";
    public static final String ATTRIBUTE_MAXTIME = "maxtime";
    public static final String ATTRIBUTE_UNCOMPLETE_NUM = "uncompletenum";
    public static final String ATTRIBUTE_WORKING_NUM = "workingnum";
    public static final String ATTRIBUTE_UNREPLIED_NUM = "unrepliednum";
    public static final String ATTRIBUTE_KEYWORD = "keyword";
    public static final String ATTRIBUTE_SEND_USER = "senduser";
    public static final String ATTRIBUTE_ACCEPT_USER = "acceptuser";
    public static final String ATTRIBUTE_ADD_TIMES = "addtimes";
    public static final String ATTRIBUTE_ADD_TIMEE = "addtimee";
    public static final String ATTRIBUTE_FINISH_DATES = "finishdates";
    public static final String ATTRIBUTE_FINISH_DATEE = "finishdatee";
    public static final String ATTRIBUTE_REQUEST_STATE = "requeststate";
    public static final String ATTRIBUTE_IS_SEARCH = "isserach";
    public static final String ATTRIBUTE_TAG_ID = "tagid";
    public static final String ATTRIBUTE_CLIENT = "client";
    public static final String ATTRIBUTE_MY_ROLE = "myrole";
    public static final String ATTRIBUTE_IS_CDR = "iscdr";
    public static final String ATTRIBUTE_IS_GTCDR = "isgtcdr";
    public static final String ATTRIBUTE_IS_CBR = "iscbr";
    public static final String ATTRIBUTE_IS_CSR = "iscsr";
    public static final String ATTRIBUTE_IS_TITLE = "istitle";
    public static final String ATTRIBUTE_IS_CONTENT = "iscontent";
    public static final String ATTRIBUTE_FAST = "fast";
    /**
     * The int flags and counters below use zero as "not sent", so a real value of zero or a
     * negative number cannot be expressed in the XML; fast is the one exception.
     */
    private int isread;
    private int isadd;
    private int isedit;
    private int page;
    private int size;
    private int userid;
    private long id;
    private String mintime;
    private String maxtime;
    private int uncompletenum;
    private int workingnum;
    private int unrepliednum;
    private String keyword;
    private int senduser;
    private int acceptuser;
    private String addtimes;
    private String addtimee;
    private String finishdates;
    private String finishdatee;
    /**
     * Kept as a String, but it must be a decimal integer whenever it is non-null, because toXML
     * parses it before deciding whether to write it.
     */
    private String requeststate;
    /**
     * Created here so it is never null; children are kept in insertion order and serialized in
     * that same order.
     */
    private List<RequestInfo> requests = new ArrayList<RequestInfo> ();
    /**
     * Defaults to 3, so a freshly built object still writes the client attribute.
     */
    private int client = 3;
    private int myRole;
    private int isSearch;
    private int tagid;
    private int isdetail;

    private int iscdr;
    private int isgtcdr;
    private int iscbr;
    private int iscsr;
    private int istitle;
    private int iscontent;

    /**
     * Public with no accessor; unlike the other ints, it is written whenever it is non-zero, so
     * negative values are sent too.
     */
    public int fast;
    /**
     * Public with no constant or accessor; toXML writes its attribute name literally and skips it
     * when it is null or empty.
     */
    public String workprojectid;

    public int getIsRead() {
        return isread;
    }
    public void setIsRead(int isRead) {
        this.isread = isRead;
    }
    public int getIsAdd() {
        return isadd;
    }
    public void setIsAdd(int isAdd) {
        this.isadd = isAdd;
    }
    public int getIsEdit() {
        return isedit;
    }
    public void setIsEdit(int isEdit) {
        this.isedit = isEdit;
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
    public int getUserId() {
        return userid;
    }
    public void setUserId(int userId) {
        this.userid = userId;
    }
    public String getMinTime() {
        return mintime;
    }
    public void setMinTime(String minTime) {
        this.mintime = minTime;
    }
    public String getMaxTime() {
        return maxtime;
    }
    public void setMaxTime(String maxTime) {
        this.maxtime = maxTime;
    }
    public int getUnCompleteNum() {
        return uncompletenum;
    }
    public void setUnCompleteNum(int unCompleteNum) {
        this.uncompletenum = unCompleteNum;
    }

    public int getWorkingNum() {
        return workingnum;
    }
    public void setWorkingNum(int workingNum) {
        this.workingnum = workingNum;
    }

    public int getUnRepliedNum() {
        return unrepliednum;
    }
    public void setUnRepliedNum(int unrepliedNum) {
        this.unrepliednum = unrepliedNum;
    }

    public String getKeyWord() {
        return keyword;
    }
    public void setKeyWord(String keyWord) {
        this.keyword = keyWord;
    }

    public int getSendUser() {
        return senduser;
    }
    public void setSendUser(int sendUser) {
        this.senduser = sendUser;
    }

    public int getAcceptUser() {
        return acceptuser;
    }
    public void setAcceptUser(int acceptUser) {
        this.acceptuser = acceptUser;
    }

    public String getAddTimeS() {
        return addtimes;
    }
    public void setAddTimeS(String addTimeS) {
        this.addtimes = addTimeS;
    }

    public String getAddTimeE() {
        return addtimee;
    }
    public void setAddTimeE(String addTimeE) {
        this.addtimee = addTimeE;
    }

    public String getFinishDateS() {
        return finishdates;
    }
    public void setFinishDateS(String finishDateS) {
        this.finishdates = finishDateS;
    }

    public String getFinishDateE() {
        return finishdatee;
    }
    public void setFinishDateE(String finishDateE) {
        this.finishdatee = finishDateE;
    }

    public String getRequestState() {
        return requeststate;
    }
    public void setRequestState(String requestState) {
        this.requeststate = requestState;
    }

    /**
     * Returns the list itself, so changes made through it change what toXML writes.
     */
    public List<RequestInfo> getRequests() {
        return requests;
    }
    /**
     * No duplicate check is made: adding the same RequestInfo twice writes its markup twice.
     */
    public void addRequest(RequestInfo request) {
        this.requests.add(request);
    }

    public int getClient() {
        return client;
    }
    public void setClient(int client) {
        this.client = client;
    }
    public int getMyRole() {
        return myRole;
    }
    public void setMyRole(int myRole) {
        this.myRole = myRole;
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
    public int getIscdr() {
        return iscdr;
    }
    public void setIscdr(int iscdr) {
        this.iscdr = iscdr;
    }
    public int getIsgtcdr() {
        return isgtcdr;
    }
    public void setIsgtcdr(int isgtcdr) {
        this.isgtcdr = isgtcdr;
    }
    public int getIscbr() {
        return iscbr;
    }
    public void setIscbr(int iscbr) {
        this.iscbr = iscbr;
    }
    public int getIscsr() {
        return iscsr;
    }
    public void setIscsr(int iscsr) {
        this.iscsr = iscsr;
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

    @Override
    public String toXML() {
        // Attributes follow the order of the checks below, not the order of the constants, so
        // workprojectid sits between workingnum and unrepliednum and isdetail comes after tagid.
        StringBuilder buffer = new StringBuilder();
        buffer.append(String.format("<%s", ELEMENT_NAME));
        if (isread > 0) GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_IS_READ, isread);
        if (isadd > 0) GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_IS_ADD, isadd);
        if (isedit > 0) GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_IS_EDIT, isedit);
        if (id > 0) GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_ID, id);
        if (page > 0) GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_PAGE, page);
        if (size > 0) GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_SIZE, size);
        if (userid > 0) GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_USER_ID, userid);
        // Most string filters are tested only against null, so an empty string is still written as
        // an attribute with an empty value.
        if (mintime != null) GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_MINTIME, mintime);
        if (maxtime != null) GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_MAXTIME, maxtime);
        if (uncompletenum > 0) GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_UNCOMPLETE_NUM, uncompletenum);
        if (workingnum > 0) GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_WORKING_NUM, workingnum);
        // TextUtils.isEmpty treats both null and "" as empty, so this is the only string attribute
        // here that an empty value suppresses.
        if (!TextUtils.isEmpty(workprojectid)) GenerateSimpleXmlAttribute(buffer, "workprojectid", workprojectid);
        if (unrepliednum > 0) GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_UNREPLIED_NUM, unrepliednum);
        if (keyword != null) GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_KEYWORD, keyword);
        if (senduser > 0) GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_SEND_USER, senduser);
        if (acceptuser > 0) GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_ACCEPT_USER, acceptuser);
        if (addtimes != null) GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_ADD_TIMES, addtimes);
        if (addtimee != null) GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_ADD_TIMEE, addtimee);
        if (finishdates != null) GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_FINISH_DATES, finishdates);
        if (finishdatee != null) GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_FINISH_DATEE, finishdatee);
        // A null value skips parsing. "2" is written, while "0" or "-1" is omitted. A non-numeric
        // or empty string makes Integer.parseInt throw NumberFormatException out of toXML.
        if (requeststate != null && Integer.parseInt(requeststate)> 0)
            GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_REQUEST_STATE, requeststate);
        if (isSearch > 0) GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_IS_SEARCH, isSearch);
        if (tagid > 0) GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_TAG_ID, tagid);
        if (isdetail > 0) GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_IS_DETAIL, isdetail);
        if(client > 0)GenerateSimpleXmlAttribute(buffer,ATTRIBUTE_CLIENT,client);
        if(myRole >0)GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_MY_ROLE, myRole);
        if (iscdr > 0) GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_IS_CDR, iscdr);
        if (isgtcdr > 0) GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_IS_GTCDR, isgtcdr);
        if (iscbr > 0) GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_IS_CBR, iscbr);
        if (iscsr > 0) GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_IS_CSR, iscsr);
        if (istitle > 0) GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_IS_TITLE, istitle);
        if (iscontent > 0) GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_IS_CONTENT, iscontent);
        // The test is != 0 rather than > 0, so fast of -1 is written, while any other int of -1 is
        // dropped.
        if (fast != 0) GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_FAST, fast);
        // Children decide the element's shape. A new object with only page 1 and size 20 set has
        // no children, so it yields requests with the page, size and client attributes followed by
        // "/>".
        if(requests.size() > 0){
            buffer.append(">");
            // Each child supplies its own markup; nothing is added between the children.
            for (RequestInfo t : requests) {
                buffer.append(t.toXML());
            }
            // The closing tag is written only on this branch, because only here was the start tag
            // ended with ">" instead of "/>".
            buffer.append(String.format("</%s>", ELEMENT_NAME));
        } else {
            buffer.append("/>");
        }
        return buffer.toString();
    }
    /**
     * Declared after toXML but serialized like the other flags, right after tagid, and only when
     * it is above zero.
     */
    public int getIsdetail() {
        return isdetail;
    }
    public void setIsdetail(int isdetail) {
        this.isdetail = isdetail;
    }
}
