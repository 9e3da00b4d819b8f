/*
 * Models a batch of comments on a subject and renders it as one XML element. Setters fill the
 * flags, identifiers and client code, and setComments appends comments one at a time. toXML then
 * picks the element name from type, writes only the attributes that are set, and nests each
 * comment's own XML inside.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class SubjectCommentsInfo extends BaseModel {
  
  public static final String ELEMENT_NAME = "subjectcomments";
  /**
   * Used for the opening and closing tag only when type equals 1; any other value uses
   * ELEMENT_NAME.
   */
  public static final String ELEMENT_exchangemeeting_NAME = "exchangemeetingcomments";
  
  public static final String ATTRIBUTE_IS_ADD = "isadd" ;
  public static final String ATTRIBUTE_IS_DEL = "isdel" ;
  public static final String ATTRIBUTE_IS_EDIT = "isedit" ;
  public static final String ATTRIBUTE_IS_READ = "isread" ;
  public static final String ATTRIBUTE_ID = "id" ;
  public static final String ATTRIBUTE_REPLY_ID = "replyid" ;
  public static final String ATTRIBUTE_MAX_TIME = "maxtime" ;
  public static final String ATTRIBUTE_CLIENT = "client" ;
  
  /**
   * These ints become attributes only when above zero, so 0 or a negative value leaves the
   * attribute out.
   */
  private int isadd;
  private int isdel;
  private int isedit;
  private int isread;
  private int id ;
  private int replyid ;
  private int client;
  private int type;
  private String maxtime ;
  
  /**
   * Created eagerly, so getComments never returns null and toXML can call size() without a check.
   */
  private List<SubjectCommentInfo> comments = new ArrayList<SubjectCommentInfo>();
  
  /**
   * With this constructor the output carries a client attribute of 3 unless setClient changes it.
   */
  public SubjectCommentsInfo(){
    client = 3;
  }
  
  /**
   * Leaves client at 0, so the client attribute is omitted unless setClient is called.
   */
  public SubjectCommentsInfo(int type){
    this.type = type;
  }
  
  public int getIsRead() {
    return isread;
  }
  public void setIsRead(int isread) {
    this.isread = isread;
  }
  public int getIsAdd() {
    return isadd;
  }
  public void setIsAdd(int isadd) {
    this.isadd = isadd;
  }
  public int getIsEdit() {
    return isedit;
  }
  public void setIsEdit(int isedit) {
    this.isedit = isedit;
  }
  public int getIsDel() {
    return isdel;
  }
  public void setIsDel(int isdel) {
    this.isdel = isdel;
  }
  public int getId() {
    return id;
  }
  public void setId(int id) {
    this.id = id;
  }
  public int getReplyId() {
    return replyid;
  }
  public void setReplyId(int replyid) {
    this.replyid = replyid;
  }
  public List<SubjectCommentInfo> getComments() {
    return comments;
  }
  /**
   * Appends rather than replaces, so passing the same object twice writes that comment twice.
   */
  public void setComments(SubjectCommentInfo comment) {
    comments.add(comment);
  }
  
  public String getMaxTime() {
    return maxtime;
  }
  public void setMaxTime(String maxtime) {
    this.maxtime = maxtime;
  }
  
  public int getClient() {
    return client;
  }

  public void setClient(int client) {
    this.client = client;
  }
  @Override
  public String toXML()
  {
    StringBuilder stringBuilder = new StringBuilder();
    // The same type test picks the closing tag below; both tests must stay identical or the tags
    // will not match.
    if(type == 1){
      stringBuilder.append(String.format("<%s", ELEMENT_exchangemeeting_NAME));
    }else{
      stringBuilder.append(String.format("<%s", ELEMENT_NAME));
    }
    
    
    if(isread > 0){
      GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_IS_READ, isread);
    }
    if(isadd > 0){
      GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_IS_ADD, isadd);
    }
    if(isedit > 0){
      GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_IS_EDIT, isedit);
    }
    if(isdel > 0){
      GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_IS_DEL, isdel);
    }
    if(id > 0){
      GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_ID, id);
    }
    if(replyid > 0){
      GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_REPLY_ID, replyid);
    }
    // Only null is skipped, so an empty string still produces a maxtime attribute.
    if(maxtime != null){
      GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_MAX_TIME, maxtime);
    }
    if(client > 0){
      GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_CLIENT, client);
    }
    // With no comments the element closes itself; otherwise each comment's toXML output is
    // appended in list order.
    if(comments.size() > 0){
      stringBuilder.append(">");
      for(SubjectCommentInfo entry : comments) {
  
        stringBuilder.append(entry.toXML());
      }
      
      if(type == 1){
        stringBuilder.append(String.format("</%s>", ELEMENT_exchangemeeting_NAME));
      }else{
        stringBuilder.append(String.format("</%s>", ELEMENT_NAME));
      }
    }else{
      stringBuilder.append("/>");
    }
    return stringBuilder.toString();
   
  }
  
}
