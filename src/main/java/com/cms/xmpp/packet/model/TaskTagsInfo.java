/*
 * Carries task tag data and a list of TaskTagInfo entries, and serializes them as one tasktags
 * element. The data covers two read flags, a task id, a module, added ids and names as strings, a
 * row id and a count. toXML writes each value as an attribute through the inherited helper. When
 * the list is not empty, it nests each entry's own tasktag XML inside. Entries are added only
 * through addTaskTag, and getTaskTags returns the live list.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class TaskTagsInfo extends BaseModel{

	public static final String ELEMENT_NAME = "tasktags";

    public static final String ATTRIBUTE_CLIENT = "client";
    public static final String ATTRIBUTE_IS_READ = "isread";
    public static final String ATTRIBUTE_IS_READMYTASKTAG="isreadmytasktag";
    public static final String ATTRIBUTE_TASKID="taskid";
    public static final String ATTRIBUTE_MODULE="module";
    public static final String ATTRIBUTE_ADDIDS = "addids";
    public static final String ATTRIBUTE_ADDNAMES = "addnames";
    public static final String ATTRIBUTE_rowid = "rowid";
    public static final String ATTRIBUTE_nums = "nums";
    
    
    /**
     * toXML treats ints at zero or below and null strings as unset, except rowid, which counts as
     * set from zero upward.
     */
    private int isread;
    private int isreadmytasktag; 
    private long taskid;
    private int module;
    private int client;
    /**
     * Both are held and emitted as single strings; this class neither splits nor checks them.
     */
    private String addids;
    private String addnames;
    private int rowid;
    private int nums;
    
    public String getAddids() {
		return addids;
	}

	public void setAddids(String addids) {
		this.addids = addids;
	}

	public String getAddnames() {
		return addnames;
	}

	public void setAddnames(String addnames) {
		this.addnames = addnames;
	}


	/**
	 * Only the constructor assigns this field, so it is never null when toXML reads it.
	 */
	private List<TaskTagInfo> tasktags;
	
    public TaskTagsInfo() {
    	this.tasktags = new ArrayList<TaskTagInfo>();
        this.client = 3;
     }
    
    public int getIsRead(){
    	return isread;
    }
    public void setIsRead(int isread) {
        this.isread = isread;
    }
    
    public int getIsReadMyTasktag() {
        return isreadmytasktag;
    }
    public void setIsReadMyTasktag(int isreadmytasktag) {
        this.isreadmytasktag = isreadmytasktag;
    }
    
    
    public long getTaskId() {
        return taskid;
    }
    public void setTaskId(long taskid) {
        this.taskid = taskid;
    }
    
    /**
     * Returns the int field widened to long, while the setter still takes an int.
     */
    public long getModule() {
        return module;
    }
    public void setModule(int module) {
        this.module = module;
    }
    
    public List<TaskTagInfo> getTaskTags() {
        return tasktags;
    }
    public void addTaskTag(TaskTagInfo tasktag) {
    	tasktags.add(tasktag);
    }
    
    public int getClient() {
        return client;
    }
    public void setClient(int client) {
        this.client = client;
    }
    
    public int getRowid()
	{
		return rowid;
	}

	public void setRowid(int rowid)
	{
		this.rowid = rowid;
	}

	public int getNums()
	{
		return nums;
	}

	public void setNums(int nums)
	{
		this.nums = nums;
	}

	@Override
	public String toXML() {
    	StringBuilder sb = new StringBuilder();
        sb.append(String.format("<%s", ELEMENT_NAME));
        
        if(this.isread>0){
        	this.GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IS_READ, this.isread);
        }
        if(this.isreadmytasktag>0){
        	this.GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IS_READMYTASKTAG, this.isreadmytasktag);
        }
        if(this.taskid>0){
        	this.GenerateSimpleXmlAttribute(sb, ATTRIBUTE_TASKID, this.taskid);
        }
        if(this.module>0){
        	this.GenerateSimpleXmlAttribute(sb, ATTRIBUTE_MODULE, this.module);
        }
        if(this.client>0){
        	this.GenerateSimpleXmlAttribute(sb, ATTRIBUTE_CLIENT, this.client);
        }
        if(this.addids!= null){
        	this.GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ADDIDS, this.addids);
        }
        if(this.addnames!= null){
        	this.GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ADDNAMES, this.addnames);
        }
        // Unlike the other numeric checks, this one includes zero. A fresh object with rowid 0
        // still emits a rowid attribute, and only a negative rowid leaves it out.
        if(this.rowid>=0){
    	   this.GenerateSimpleXmlAttribute(sb, ATTRIBUTE_rowid, this.rowid);	
        }
        if(this.nums>0){
        	this.GenerateSimpleXmlAttribute(sb, ATTRIBUTE_nums, this.nums);
        }
        // With no entries the element self-closes. With one added tag, the result is an open
        // tasktags element that wraps that tag's self-closing tasktag element and then the closing
        // tag.
        if (this.tasktags.size()>0) {
        	sb.append(">");
            for (TaskTagInfo entry : this.tasktags) {
                sb.append(entry.toXML());
            }
            sb.append(String.format("</%s>", ELEMENT_NAME));
        } else {
            sb.append("/>");
        }  
        return sb.toString();
    }
}
