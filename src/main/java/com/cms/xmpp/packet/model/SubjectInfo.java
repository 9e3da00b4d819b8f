/*
 * Models a discussion subject, including its participants, tags, live sessions and a large set of
 * red-packet and gratuity figures, and serializes it as one subject XML element. Callers fill it
 * through setters, through public fields that have no accessors here, and by adding to
 * requestusers, tagInfos and liveInfos. toXML writes each scalar field as an attribute only when
 * it is set, which means above zero for numbers and non-null for strings. speakstate is the
 * exception and is always written. Content, summary and the three lists become child elements, and
 * when all of them are empty the element closes itself.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SubjectInfo extends BaseModel implements Serializable {
  /**
   * Fixed serial version used by Java serialization for this class.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Used for both the opening and the closing tag in toXML.
   */
  public static final String ELEMENT_NAME = "subject";
  
  /**
   * Unlike the ATTRIBUTE_ constants, these two names are written as nested child elements that
   * wrap text.
   */
  public static final String FIELD_CONTENT = "contents";
  public static final String FIELD_summarize = "summarize";
  
  /**
   * The id field goes out under the name "subjectid", not "id".
   */
  public static final String ATTRIBUTE_ID = "subjectid" ;
  /**
   * Each constant is the literal name toXML writes, so changing one changes the XML produced and
   * not just the Java name.
   */
  public static final String ATTRIBUTE_ATT_IDS = "attachmentids";
  public static final String ATTRIBUTE_TITLE = "title" ;
  public static final String ATTRIBUTE_STATE = "state" ;
  public static final String ATTRIBUTE_FINISH_DATE = "finishdate";
  public static final String ATTRIBUTE_CLIENT = "client" ;
  public static final String ATTRIBUTE_CREATEDATE = "createdate" ;
  public static final String ATTRIBUTE_STATENAME = "statename" ;
  public static final String ATTRIBUTE_type = "type" ;
  public static final String ATTRIBUTE_rootid = "rootid" ;
  public static final String ATTRIBUTE_updatetime = "updatetime" ;
  public static final String ATTRIBUTE_summarizeattids = "summarizeattids" ;
  public static final String ATTRIBUTE_formatidstr = "formatidstr" ;
  public static final String ATTRIBUTE_compereuserid = "compereuserid" ;
  public static final String ATTRIBUTE_launchdepartid = "launchdepartid" ;
  public static final String ATTRIBUTE_partakedepartid = "partakedepartid" ;
  public static final String ATTRIBUTE_joinuserid = "joinuserid" ;
  public static final String ATTRIBUTE_createuserid = "createuserid" ;
  public static final String ATTRIBUTE_UserState = "UserState" ;
  public static final String ATTRIBUTE_UserRoleId = "UserRoleId" ;
  public static final String ATTRIBUTE_createusername = "createusername" ;
  public static final String ATTRIBUTE_isnew = "isnew" ;
  public static final String ATTRIBUTE_launchdepartname = "launchdepartname" ;
  public static final String ATTRIBUTE_partakedepartname = "partakedepartname" ;
  public static final String ATTRIBUTE_isconfirm = "isconfirm" ;
  public static final String ATTRIBUTE_ishavelive = "ishavelive" ;
  public static final String ATTRIBUTE_isspeak = "isspeak" ;
  public static final String ATTRIBUTE_isdirect = "isdirect" ;
  public static final String ATTRIBUTE_launchenterpriseid = "launchenterpriseid" ;
  public static final String ATTRIBUTE_partakeenterpriseid = "partakeenterpriseid" ;
  public static final String ATTRIBUTE_ishavetag = "ishavetag" ;
  public static final String ATTRIBUTE_badge = "badge" ;
  public static final String ATTRIBUTE_isopenredpacket = "isopenredpacket" ;
  public static final String ATTRIBUTE_redpacketmoney = "redpacketmoney" ;
  public static final String ATTRIBUTE_redpacketpercent = "redpacketpercent" ;
  public static final String ATTRIBUTE_grabstartday = "grabstartday" ;
  public static final String ATTRIBUTE_grabstaretime = "grabstaretime" ;
  public static final String ATTRIBUTE_redpacketid = "redpacketid" ;
  public static final String ATTRIBUTE_gratuitytotalmoney = "gratuitytotalmoney" ;
  public static final String ATTRIBUTE_gratuitytotalnumber = "gratuitytotalnumber" ;
  public static final String ATTRIBUTE_redpoolpercent = "redpoolpercent" ;
  public static final String ATTRIBUTE_comapnypercent = "comapnypercent" ;
  public static final String ATTRIBUTE_replypercent = "replypercent" ;
  public static final String ATTRIBUTE_authorpercent = "authorpercent" ;
  public static final String ATTRIBUTE_gratuitymoney = "gratuitymoney" ;
  public static final String ATTRIBUTE_isextend = "isextend" ;
  public static final String ATTRIBUTE_expiryday = "expiryday" ;
  public static final String ATTRIBUTE_isspeaker = "isspeaker" ;
  public static final String ATTRIBUTE_smalltitle = "smalltitle" ;
  public static final String ATTRIBUTE_gratuitynums = "gratuitynums" ;
  public static final String ATTRIBUTE_grabnumber = "grabnumber" ;
  public static final String ATTRIBUTE_grabmoney = "grabmoney" ;
  public static final String ATTRIBUTE_speakstate = "speakstate" ;
  public static final String ATTRIBUTE_readusersnum = "readusersnum" ;
  public static final String ATTRIBUTE_unreadusersnum = "unreadusersnum" ;
  public static final String ATTRIBUTE_smsreminduserids = "smsreminduserids" ;
  public static final String ATTRIBUTE_smsremindreplyer = "smsremindreplyer" ;
  
  private String statename ;
  
  private int client ;
  
  /**
   * Held as a long rather than an int, and written only when greater than zero.
   */
  private long id ;
  private String title ;
  
  private String content ;
  
  private String finishdate ;
  private String startdate ;
  /**
   * Public fields like these have no getters or setters in this class and are read and written
   * directly. toXML sends each one only when it is above zero, or for the string ones only when it
   * is non-null.
   */
  public int replypercent;
  public int authorpercent;
  public int redpoolpercent;
  public int comapnypercent;
  public int gratuitytotalmoney;
  public int gratuitytotalnumber;
  public int gratuitymoney;
  public int gratuitynums;
  public int isopenredpacket;
  public  int redpacketmoney;
  public  int redpacketpercent;
  public  int grabstartday;
  public  String grabstaretime;
  public  int RedPacketStartDay;
  public  int RedPacketMaxMoney;
  public  int redpacketid;
  private int type;
  private String updatetime;
  private int compereuserid;
  private String joinuserid;
  public int isnew;
  public int isconfirm;
  public int isdirect;
  private int state;
  public int launchenterpriseid;
  public int partakeenterpriseid;
  private String createdate;
  private int launchdepartid;
  public int badge;
  private int partakedepartid;
  private int createuserid;
  private int UserState;
  private int UserRoleId;
  /**
   * rootid is sent whenever it is positive, independently of id.
   */
  private int rootid;
  public int smsremindreplyer;
  public int expiryday;
  public int isextend;
  public int isspeaker;
  public int isspeak;
  public int ishavelive;
  public int readusersnum;
  public int unreadusersnum;
  public int speakstate;
  private String summarize;
  private String summarizeattids;
  private String partakedepartname;
  private String launchdepartname;
  public String smalltitle;
  public String smsreminduserids;
  public int ishavetag;
  private String createusername;
  
  private String formatidstr;
  
  public int allowspeakoutoftime;
  
  public int grabnumber;
  public int grabmoney;
  
  /**
   * Written under the "attachmentids" attribute whenever it is non-null.
   */
  private String attachmentIds;
  /**
   * Created non-null, and toXML calls size() on it directly, so setRequestusers must not be given
   * null.
   */
  private List<SubjectUserInfo> requestusers = new ArrayList<SubjectUserInfo>();
  /**
   * Public and created eagerly so callers can add tags directly; a non-empty list is wrapped in a
   * tags element.
   */
  public List<TagInfo> tagInfos = new ArrayList<TagInfo>();
  /**
   * Follows the same pattern as tagInfos, and is wrapped in a lives element when non-empty.
   */
  public List<LiveInfo> liveInfos = new ArrayList<LiveInfo>();
  
  public String getPartakedepartname() {
    return partakedepartname;
  }

  public void setPartakedepartname(String partakedepartname) {
    this.partakedepartname = partakedepartname;
  }

  public String getLaunchdepartname() {
    return launchdepartname;
  }

  public void setLaunchdepartname(String launchdepartname) {
    this.launchdepartname = launchdepartname;
  }

  public long getId() {
    return id;
  }
  public void setId(long id) {
    this.id = id;
  }
  
  public int getUserState() {
    return UserState;
  }
  public void setUserState(int userState) {
    UserState = userState;
  }

  public int getUserRoleId() {
    return UserRoleId;
  }
  public void setUserRoleId(int userRoleId) {
    UserRoleId = userRoleId;
  }
  public int getRootid() {
    return rootid;
  }
  public void setRootid(int rootid) {
    this.rootid = rootid;
  }
  public int getType() {
    return type;
  }
  public void setType(int type) {
    this.type = type;
  }
  /**
   * getFinishdate and getFinishDate, like setFinishdate and setFinishDate, read and write the same
   * finishdate field, so either spelling gives the same result.
   */
  public String getFinishdate()
  {
    return finishdate;
  }
  public void setFinishdate(String finishdate)
  {
    this.finishdate = finishdate;
  }
  public String getUpdatetime() {
    return updatetime;
  }
  public void setUpdatetime(String updatetime)
  {
    this.updatetime = updatetime;
  }
  
  public String getSummarizeattids() {
    return summarizeattids;
  }
  public void setSummarizeattids(String summarizeattids)
  {
    this.summarizeattids = summarizeattids;
  }
  public String getSummarize() {
    return summarize;
  }
  public void setSummarize(String summarize)
  {
    this.summarize = summarize;
  }
  
  /**
   * getRequestusers and getRequestUsers return the same live list, and changes made through either
   * show up in toXML.
   */
  public List<SubjectUserInfo> getRequestusers() {
    return requestusers;
  }

  /**
   * Stores the caller's list reference itself, so the list is shared and later addRequestUser
   * calls add into it.
   */
  public void setRequestusers(List<SubjectUserInfo> requestusers)
  {
    this.requestusers = requestusers;
  }


  public String getFinishDate()
  {
    return finishdate;
  }
  
  public String getStartdate() {
    return startdate;
  }

  public void setStartdate(String startdate) {
    this.startdate = startdate;
  }

  public void setFinishDate(String finishdate)
  {
    this.finishdate = finishdate;
  }

  public String getCreateusername() {
    return createusername;
  }

  public void setCreateusername(String createusername) {
    this.createusername = createusername;
  }

  public int getCreateuserid() {
    return createuserid;
  }

  public void setCreateuserid(int createuserid) {
    this.createuserid = createuserid;
  }

  public int getCompereuserid() {
    return compereuserid;
  }

  public void setCompereuserid(int compereuserid) {
    this.compereuserid = compereuserid;
  }

  public String getJoinuserid() {
    return joinuserid;
  }

  public void setJoinuserid(String joinuserid) {
    this.joinuserid = joinuserid;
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
  public String getContent()
  {
    return content;
  }
  public void setContent(String content)
  {
    this.content = content;
  }
  public List<SubjectUserInfo> getRequestUsers() {
    return requestusers;
  }


  public String getAttachmentIds() {
    return attachmentIds;
  }


  public void setAttachmentIds(String attachmentIds) {
    this.attachmentIds = attachmentIds;
  }


  /**
   * Appends to whichever list requestusers currently holds; duplicates are kept, and each one is
   * written.
   */
  public void addRequestUser(SubjectUserInfo requestuser) {
    requestusers.add(requestuser);
  }

  public int getClient() {
    return client;
  }

  public void setClient(int client) {
    this.client = client;
  }
  public String getFormatidstr() {
    return formatidstr;
  }

  public void setFormatidstr(String formatidstr) {
    this.formatidstr = formatidstr;
  }
  public int getLaunchdepartid() {
    return launchdepartid;
  }

  public void setLaunchdepartid(int launchdepartid) {
    this.launchdepartid = launchdepartid;
  }

  public int getPartakedepartid() {
    return partakedepartid;
  }

  public void setPartakedepartid(int partakedepartid) {
    this.partakedepartid = partakedepartid;
  }
  /**
   * Builds the element in a fixed order: the opening name, then the attributes in the order
   * checked below, then either "/>" or the child elements and the closing tag. For example, a
   * subject with id 12, a title and every other field at its default produces a self-closing
   * subject element with subjectid, title and speakstate attributes, and speakstate is 0. client
   * is left out because it is still 0.
   */
  @Override
  public String toXML()
  {
    StringBuilder stringBuilder = new StringBuilder();
    
    // The opening tag is left unclosed so that the attributes that follow can be appended to it.
    stringBuilder.append(String.format("<%s", ELEMENT_NAME));
    if(id > 0){
      GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_ID, id);
    }
    if(rootid > 0){
      GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_rootid, rootid);
    }
    if(title != null){
      // title is passed through convertXMLKeyword before it is written, the same helper used for
      // the content and summary text.
      GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_TITLE, convertXMLKeyword(title));
    }
    // String fields are tested only for null, so an empty string still yields an attribute.
    if(attachmentIds != null){
      GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_ATT_IDS, attachmentIds);
    }
    // Numeric attributes are skipped at 0 or below, so no numeric field except speakstate can be
    // sent explicitly as 0.
    if(state > 0){
      GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_STATE, state);
    }
    if(type > 0){
      GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_type, type);
    }
    if(client > 0){
      // any set client value is always sent as client type 3
      GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_CLIENT, 3);
    }
    if(finishdate != null){
      GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_FINISH_DATE, finishdate);
    }
    if(updatetime != null){
      GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_updatetime, updatetime);
    }
    if(createdate != null){
      GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_CREATEDATE, createdate);
    }
    if(summarizeattids != null){
      GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_summarizeattids, summarizeattids);
    }
    if(formatidstr != null){
      GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_formatidstr, formatidstr);
    }
    if(compereuserid > 0){
      GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_compereuserid, compereuserid);
    }
    if(joinuserid != null){
      GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_joinuserid, joinuserid);
    }
    if(createusername != null){
      GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_createusername, createusername);
    }
    if(createuserid > 0){
      GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_createuserid, createuserid);
    }
    if(UserRoleId > 0){
      GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_UserRoleId, UserRoleId);
    }
    if(UserState > 0){
      GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_UserState, UserState);
    }
    if(launchdepartid > 0){
      GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_launchdepartid, launchdepartid);
    }
    if(partakedepartid > 0){
      GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_partakedepartid, partakedepartid);
    }
    if(isnew > 0){
      GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_isnew, isnew);
    }
    if(isconfirm > 0){
      GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_isconfirm, isconfirm);
    }
    if(isdirect > 0){
      GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_isdirect, isdirect);
    }
    if(launchenterpriseid > 0){
      GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_launchenterpriseid, launchenterpriseid);
    }
    if(partakeenterpriseid > 0){
      GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_partakeenterpriseid, partakeenterpriseid);
    }
    if(badge > 0){
      GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_badge, badge);
    }
    // The red-packet and gratuity figures follow. Each is sent only when positive, so a zero
    // amount or percentage looks the same as an unset one.
    if(isopenredpacket > 0){
      GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_isopenredpacket, isopenredpacket);
    }
    if(redpacketmoney > 0){
      GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_redpacketmoney, redpacketmoney);
    }
    if(redpacketpercent > 0){
      GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_redpacketpercent, redpacketpercent);
    }
    if(grabstartday > 0){
      GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_grabstartday, grabstartday);
    }
    // grabstaretime is a string, so unlike the day and amount fields around it, it is checked for
    // null rather than for a positive value.
    if(grabstaretime != null){
      GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_grabstaretime, grabstaretime);
    }
    if(redpacketid > 0){
      GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_redpacketid, redpacketid);
    }
    if(gratuitytotalmoney > 0){
      GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_gratuitytotalmoney, gratuitytotalmoney);
    }
    if(gratuitytotalnumber > 0){
      GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_gratuitytotalnumber, gratuitytotalnumber);
    }
    if(redpoolpercent > 0){
      GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_redpoolpercent, redpoolpercent);
    }
    if(comapnypercent > 0){
      GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_comapnypercent, comapnypercent);
    }
    if(replypercent > 0){
      GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_replypercent, replypercent);
    }
    if(authorpercent > 0){
      GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_authorpercent, authorpercent);
    }
    if(gratuitymoney > 0){
      GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_gratuitymoney, gratuitymoney);
    }
    if(isextend > 0){
      GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_isextend, isextend);
    }
    if(expiryday > 0){
      GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_expiryday, expiryday);
    }
    if(isspeak > 0){
      GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_isspeak, isspeak);
    }
    if(smalltitle != null){
      GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_smalltitle, smalltitle);
    }
    if(isspeaker > 0){
      GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_isspeaker, isspeaker);
    }
    if(ishavelive > 0){
      GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_ishavelive, ishavelive);
    }
    if(gratuitynums > 0){
      GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_gratuitynums, gratuitynums);
    }
    if(grabnumber > 0){
      GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_grabnumber, grabnumber);
    }
    if(grabmoney > 0){
      GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_grabmoney, grabmoney);
    }
    // There is no guard here: speakstate is written even when it is 0, unlike every other numeric
    // field.
    GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_speakstate, speakstate);
    if(readusersnum > 0){
      GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_readusersnum, readusersnum);
    }
    if(unreadusersnum > 0){
      GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_unreadusersnum, unreadusersnum);
    }
    if(smsreminduserids != null){
      GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_smsreminduserids, smsreminduserids);
    }
    if(smsremindreplyer > 0){
      GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_smsremindreplyer, smsremindreplyer);
    }
    
    // A body is written if any of these five has data: content, summarize, requestusers, tagInfos
    // or liveInfos. The element closes itself only when all five are empty.
    if(summarize == null && content == null && requestusers.size() <= 0 && tagInfos.size() <= 0 && liveInfos.size() <= 0){
      
      stringBuilder.append("/>");
      
    }else{
      
      stringBuilder.append(">");
      
      // Content and summary are passed through convertXMLKeyword and written as text child
      // elements, content first.
      if(content != null){
        stringBuilder.append(String.format("<%s>%s</%s>", FIELD_CONTENT, convertXMLKeyword(content),FIELD_CONTENT));
      }
      
      if(summarize != null){
        stringBuilder.append(String.format("<%s>%s</%s>", FIELD_summarize, convertXMLKeyword(summarize),FIELD_summarize));
      }
      // Each request user adds its own toXML output directly under subject, with no wrapper
      // element, unlike tags and lives.
      if(requestusers.size() > 0){
        for(SubjectUserInfo entry : requestusers) {
          stringBuilder.append(entry.toXML());
        }
      }
      // The tags wrapper appears only when there is at least one tag, so an empty list produces no
      // empty tags element.
      if(tagInfos.size() > 0){
        stringBuilder.append("<tags>");
        for(TagInfo entry : tagInfos) {
          stringBuilder.append(entry.toXML());
        }
        stringBuilder.append("</tags>");
      }
      if(liveInfos.size() > 0){
        stringBuilder.append("<lives>");
        for(LiveInfo entry : liveInfos) {
          stringBuilder.append(entry.toXML());
        }
        stringBuilder.append("</lives>");
      }
      
      // The closing tag uses ELEMENT_NAME like the opening one, so both ends always match.
      stringBuilder.append(String.format("</%s>", ELEMENT_NAME));
    }
    
    return stringBuilder.toString();
   
  }


  public String getStatename() {
    return statename;
  }


  public void setStatename(String statename) {
    this.statename = statename;
  }


  /**
   * createdate is written by toXML as the createdate attribute whenever it is non-null.
   */
  public String getCreatedate() {
    return createdate;
  }


  public void setCreatedate(String createdate) {
    this.createdate = createdate;
  }
  
}
