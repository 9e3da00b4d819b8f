/*
 * Represents one tag attached to a task for a user and serializes it as a tasktag element that
 * always self-closes and has no children. Each id is written only when above zero, and the name
 * only when non-null. The client attribute is written when above zero, and the constructor sets it
 * to 3.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

public class TaskTagInfo extends BaseModel{
	public static final String ELEMENT_NAME = "tasktag";

    public static final String ATTRIBUTE_ID = "id";
    public static final String ATTRIBUTE_USERID = "userid";
    public static final String ATTRIBUTE_TASKID = "taskid";
    public static final String ATTRIBUTE_TAGID = "tagid";
    public static final String ATTRIBUTE_NAME = "name";
    
    public static final String ATTRIBUTE_CLIENT = "client";
    
    private int id;
    private int userid;
    private long taskid;
    private int tagid;
    private String name;
    
    private int client;
    
    public TaskTagInfo()
    {
    	// With a default of 3, the client attribute is emitted unless it is set to 0 or below.
    	this.client = 3;
    }
    
    public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUserId()
	{
		return userid;
	}
	public void setUserId(int userId)
	{
		userid = userId;
	}
	public long getTaskId()
	{
		return taskid;
	}
	public void setTaskId(long taskId)
	{
		taskid = taskId;
	}
	public int getTagId()
	{
		return tagid;
	}
	public void setTagId(int tagId)
	{
		tagid = tagId;
	}
	public String getName()
	{
		return name;
	}
	public void setName(String tagName)
	{
		name = tagName;
	}
	
	public int getClient()
    {
    	return client;
    }
	
    public void setClient(int client)
    {
    	this.client = client;
    }
	
	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));
		
		// Attributes come out in the order of these checks: id, userid, taskid, tagid, name,
		// client. For example, a tag with only a name and the default client yields just those two
		// attributes.
		if(this.id>0){
			this.GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ID, this.id);
		}
		if(this.userid>0){
			this.GenerateSimpleXmlAttribute(sb, ATTRIBUTE_USERID, this.userid);
		}
		if(this.taskid>0){
			this.GenerateSimpleXmlAttribute(sb, ATTRIBUTE_TASKID, this.taskid);
		}
		if(this.tagid>0){
			this.GenerateSimpleXmlAttribute(sb, ATTRIBUTE_TAGID, this.tagid);
		}
		if(this.name!=null){
			this.GenerateSimpleXmlAttribute(sb, ATTRIBUTE_NAME, this.name);
		}
		if(this.client>0){
			this.GenerateSimpleXmlAttribute(sb, ATTRIBUTE_CLIENT, this.client);
		}
		sb.append("/>");
		return sb.toString();
	}

}
