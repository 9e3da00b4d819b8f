/*
 * Serializable holder for one notification message: its id, the related data id, module, type and
 * tag ids, send time, text, root id, status, a fine flag and a read flag.
 */
package com.cms.bean;

import java.io.Serializable;

public class SysMessageBean implements Serializable
{
	/**
	 * Fixed serialization id, so serialized instances still match this class as long as its fields
	 * stay compatible.
	 */
	private static final long serialVersionUID = 1851170471534389559L;
	
	public static final String ELEMENT_NAME = "notifies";
	
	private long id;
	private long dataid;

	private int moduleid;
	private String sendtime;
	private int typeid;
	private int tagid;
	private String message;

	private int rootid;

	private int status;
	
	private int isfine;
	
	/**
	 * 是否已读   1：代表已读
	 */
	private int isviewed;

	public long getDataid()
	{
		return dataid;
	}

	public long getId()
	{
		return id;
	}

	public int getModuleid()
	{
		return moduleid;
	}

	public void setDataid(long dataid)
	{
		this.dataid = dataid;
	}

	public void setId(long id)
	{
		this.id = id;
	}

	public void setModuleid(int moduleid)
	{
		this.moduleid = moduleid;
	}

	public String getSendtime()
	{
		return sendtime;
	}

	public void setSendtime(String sendtime)
	{
		this.sendtime = sendtime;
	}

	public int getTypeid()
	{
		return typeid;
	}

	public void setTypeid(int typeid)
	{
		this.typeid = typeid;
	}

	public int getTagid()
	{
		return tagid;
	}

	public void setTagid(int tagid)
	{
		this.tagid = tagid;
	}

	public String getMessage()
	{
		return message;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	/**
	 * The field is an int and the setter takes an int, but the getter returns long; the value
	 * widens without loss.
	 */
	public long getRootid()
	{
		return rootid;
	}

	public void setRootid(int rootid)
	{
		this.rootid = rootid;
	}

	public int getStatus()
	{
		return status;
	}

	public void setStatus(int status)
	{
		this.status = status;
	}

	public int getIsfine()
	{
		return isfine;
	}

	public void setIsfine(int isfine)
	{
		this.isfine = isfine;
	}
	/**
	 * Stored and set as int but returned as long, the same as getRootid.
	 */
	public long getIsviewed() {
		return isviewed;
	}

	public void setIsviewed(int isviewed) {
		this.isviewed = isviewed;
	}

}
