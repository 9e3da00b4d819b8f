/*
 * Holds one task state report and serializes it as a taskstate XML element. The report has a user,
 * a task, a state code, two date strings, a client, content, attachment ids and a progress
 * percent, plus an optional reply and a list of task users. toXML first writes the scalar values
 * as attributes through the inherited GenerateSimpleXmlAttribute helper. It then nests the
 * content, the reply's own XML and each task user's XML as children. The output therefore also
 * depends on TaskReplyInfo.toXML and TaskUserInfo.toXML.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class TaskStateInfo extends BaseModel {

    public static final String ELEMENT_NAME = "taskstate";

    public static final String ATTRIBUTE_USER_ID = "userid";
    public static final String ATTRIBUTE_TASK_ID = "taskid";
    public static final String ATTRIBUTE_STATE = "state";
    public static final String ATTRIBUTE_DATETIME1 = "datetime1";
    public static final String ATTRIBUTE_DATETIME2 = "datetime2";
    public static final String ATTRIBUTE_CLIENT = "client";
    public static final String ATTRIBUTE_ATT_IDS = "attachmentids";
    
    public static final String ATTRIBUTE_schedulepercent = "schedulepercent";

    public static final String FIELD_CONTENT = "content";

    /**
     * In toXML, a numeric field at zero or below and a string field at null count as unset and are
     * left out. The one exception is state, which is always written.
     */
    private int userid;
    private long taskid;
    private int state;
    private String datetime1;
    private String datetime2;
    private int client;
    private String content;
    private String attachmentids;

    /**
     * This field is public and has no accessor. It is written only when above zero, so a progress
     * of 0 never appears in the XML.
     */
    public int schedulepercent;
    
    /**
     * The constructor creates this list and nothing replaces it, so it is never null. getTaskUsers
     * returns this same list, so changes made through it show up in the next toXML.
     */
    private List<TaskUserInfo> taskusers;

    private TaskReplyInfo reply;

    public TaskStateInfo() {
        taskusers = new ArrayList<TaskUserInfo>();
        // With a default of 3, the client attribute is emitted unless a caller sets it to 0 or
        // below.
        this.client = 3;
    }

    public int getUserId() {
        return userid;
    }

    public void setUserId(int userId) {
        this.userid = userId;
    }

    public long getTaskId() {
        return taskid;
    }

    public void setTaskId(long taskId) {
        this.taskid = taskId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getDateTime1() {
        return datetime1;
    }

    public void setDateTime1(String datetime1) {
        this.datetime1 = datetime1;
    }

    public String getDateTime2() {
        return datetime2;
    }

    public void setDateTime2(String datetime2) {
        this.datetime2 = datetime2;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<TaskUserInfo> getTaskUsers() {
        return taskusers;
    }

    public void addTaskUser(TaskUserInfo taskuser) {
        taskusers.add(taskuser);
    }

    public TaskReplyInfo getReply() {
        return reply;
    }

    public void setReply(TaskReplyInfo reply) {
        this.reply = reply;
    }

    public int getClient() {
        return client;
    }

    public void setClient(int client) {
        this.client = client;
    }

    public String getAttachmentids() {
        return attachmentids;
    }

    public void setAttachmentids(String attachmentids) {
        this.attachmentids = attachmentids;
    }

    @Override
    public String toXML() {
        StringBuilder sb = new StringBuilder();
        // The opening tag is left unclosed so that the attribute steps below can append to it.
        sb.append(String.format("<%s", ELEMENT_NAME));

        if (this.userid > 0) {
            this.GenerateSimpleXmlAttribute(sb, ATTRIBUTE_USER_ID, this.userid);
        }
        if (this.taskid > 0) {
            this.GenerateSimpleXmlAttribute(sb, ATTRIBUTE_TASK_ID, this.taskid);
        }

        // This is written without a guard because code 0 is a real state (New in TaskState). A > 0
        // check like the others would drop it.
        this.GenerateSimpleXmlAttribute(sb, ATTRIBUTE_STATE, this.state);

        if (this.datetime1 != null) {
            this
                    .GenerateSimpleXmlAttribute(sb, ATTRIBUTE_DATETIME1,
                            this.datetime1);
        }
        if (this.datetime2 != null) {
            this
                    .GenerateSimpleXmlAttribute(sb, ATTRIBUTE_DATETIME2,
                            this.datetime2);
        }

        if (this.client > 0) {
            this.GenerateSimpleXmlAttribute(sb, ATTRIBUTE_CLIENT, this.client);
        }

        if (this.attachmentids != null) {
            this.GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ATT_IDS, this.attachmentids);
        }
        
        if(this.schedulepercent>0){
        	this.GenerateSimpleXmlAttribute(sb, ATTRIBUTE_schedulepercent, this.schedulepercent);
        }

        // Picks an open element with children or a self-closing one. For example, with only userid
        // 5, taskid 9 and state 4 set, the result is one self-closing taskstate element with
        // userid, taskid, state and client attributes. A non-null content, a reply or at least one
        // task user forces the open form.
        if (this.content != null || this.taskusers.size() > 0
                || this.reply != null) {
            sb.append(">");

            // Content is the only text passed through convertXMLKeyword here, and it is wrapped in
            // its own content child element.
            if (this.content != null) {
                sb
                        .append(String
                                .format(
                                        "<%s>%s</%s>",
                                        FIELD_CONTENT,
                                        this
                                                .convertXMLKeyword(this.content),
                                        FIELD_CONTENT));
            }

            // Children always come out in the order content, then reply, then task users.
            if (this.reply != null) {
                sb.append(this.reply.toXML());
            }

            if (this.taskusers.size() > 0) {
                for (TaskUserInfo entry : this.taskusers) {
                    sb.append(entry.toXML());
                }
            }

            sb.append(String.format("</%s>", ELEMENT_NAME));
        } else {
            sb.append("/>");
        }

        return sb.toString();
    }
}
