/*
 * Turns the children of an XMPP IQ query into a TaskPacket for the Smack client library. parseIQ
 * looks for <tasks> elements. For each one it fills a TasksInfo from the attributes, then hands
 * the same pull parser to parseTaskInfo. That method builds one TaskInfo per <task> and passes
 * <taskprojects>, <summaries> and <tags> blocks to their own helpers. All methods share one
 * forward-only XmlPullParser, so each helper must leave the parser on the closing tag of the block
 * it read; the caller's next call to next() then resumes just after that block. Attribute names
 * match case-insensitively, and a non-numeric value in a numeric attribute throws
 * NumberFormatException out of parseIQ.
 */
package com.cms.xmpp.provider;

import com.cms.adapter.ReportModel;
import com.cms.xmpp.packet.TaskPacket;
import com.cms.xmpp.packet.model.TagInfo;
import com.cms.xmpp.packet.model.TaskAlertUserInfo;
import com.cms.xmpp.packet.model.TaskInfo;
import com.cms.xmpp.packet.model.TaskProjectInfo;
import com.cms.xmpp.packet.model.TaskReplyInfo;
import com.cms.xmpp.packet.model.TaskUserInfo;
import com.cms.xmpp.packet.model.TasksInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 工作任务解析器
 * @ClassName: TaskIQProvider
 */
public class TaskIQProvider implements IQProvider
{
    /**
     * Starts with the parser inside the query element and reads events until </query> or the end
     * of the document. It returns the packet with one TasksInfo per <tasks> element, in document
     * order. A query with no <tasks> still returns a TaskPacket, one to which nothing was added.
     */
    @Override
    public IQ parseIQ(XmlPullParser parser) throws Exception {
        TaskPacket packet = new TaskPacket();

        // Only the </query> or END_DOCUMENT branch clears this flag; every other event, including
        // text and unrelated tags, is skipped.
        boolean b = true;
        while (b)
        {
            int eventType = parser.next();
            // getName returns null for text and document-end events. Every branch tests eventType
            // first, so the && stops before equalsIgnoreCase is called on a null name.
            String name = parser.getName();

            if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("tasks"))
            {
                TasksInfo tasksInfo = new TasksInfo();
                // Attributes must be read now, while the parser still sits on the <tasks> start
                // tag. parseTaskInfo advances the parser, and after that these attributes can no
                // longer be reached.
                int iCount = parser.getAttributeCount();

                for (int i = 0; i < iCount; i++)
                {
                    String attName = parser.getAttributeName(i);
                    String attValue = parser.getAttributeValue(i);
                    // Attributes with no matching branch are ignored, so an unknown or misspelled
                    // name leaves the matching TasksInfo field at its default.
                    if (attName.equalsIgnoreCase("addtimee"))
                    {
                        tasksInfo.setAddTimeE(attValue);
                    }
                    else if (attName.equalsIgnoreCase("addtimes"))
                    {
                        tasksInfo.setAddTimeS(attValue);
                    }
                    else if (attName.equalsIgnoreCase("id"))
                    {
                        // id is the only <tasks> attribute read as a long. The other numeric
                        // attributes use Integer.parseInt, which throws for non-numeric text or
                        // values beyond the int range.
                        tasksInfo.setId(Long.parseLong(attValue));
                    }
                    else if (attName.equalsIgnoreCase("isadd"))
                    {
                        tasksInfo.setIsAdd(Integer.parseInt(attValue));
                    }
                    else if (attName.equalsIgnoreCase("isedit"))
                    {
                        tasksInfo.setIsEdit(Integer.parseInt(attValue));
                    }
                    else if (attName.equalsIgnoreCase("isread"))
                    {
                        tasksInfo.setIsRead(Integer.parseInt(attValue));
                    }
                    else if (attName.equalsIgnoreCase("keyword"))
                    {
                        tasksInfo.setKeyWord(attValue);
                    }
                    else if (attName.equalsIgnoreCase("page"))
                    {
                        tasksInfo.setPage(Integer.parseInt(attValue));
                    }
                    else if (attName.equalsIgnoreCase("mintime"))
                    {
                        tasksInfo.setMinTime(attValue);
                    }
                    else if (attName.equalsIgnoreCase("size"))
                    {
                        tasksInfo.setSize(Integer.parseInt(attValue));
                    }
                    else if (attName.equalsIgnoreCase("maxtime"))
                    {
                        tasksInfo.setMaxTime(attValue);
                    }
                    else if (attName.equalsIgnoreCase("taskstate"))
                    {
                        tasksInfo.setTaskState(attValue);
                    }
                    else if(attName.equalsIgnoreCase("role"))
                    {
                        tasksInfo.setRole(Integer.parseInt(attValue));
                    }
                    else if (attName.equalsIgnoreCase("userid"))
                    {
                        tasksInfo.setUserId(Integer.parseInt(attValue));
                    }
                    else if(attName.equalsIgnoreCase("uncompletenum")){
                        tasksInfo.setUnCompleteNum(Integer.parseInt(attValue));
                    }
                    else if(attName.equalsIgnoreCase("workingnum")){
                        tasksInfo.setWorkingNum(Integer.parseInt(attValue));
                    }else if(attName.equalsIgnoreCase("mintime"))
                    {
                        tasksInfo.setMinTime(attValue);
                    }else if(attName.equalsIgnoreCase("maxtime"))
                    {
                        tasksInfo.setMaxTime(attValue);
                    }
                    else if (attName.equalsIgnoreCase("client"))
                    {
                        tasksInfo.setClient(Integer.parseInt(attValue));
                    }
                    else if (attName.equalsIgnoreCase("isserach"))
                    {
                        tasksInfo.setIsserach(Integer.parseInt(attValue));
                    }
                    else if (attName.equalsIgnoreCase("isdetail"))
                    {
                        tasksInfo.setIsdetail(Integer.parseInt(attValue));
                    }
                    else if (attName.equalsIgnoreCase("taskid"))
                    {
                        tasksInfo.setTaskid(Integer.parseInt(attValue));
                    }
                    else if(attName.equalsIgnoreCase("tagid"))
                    {
                        tasksInfo.setTagid(Integer.parseInt(attValue));
                    }
                    else if (attName.equalsIgnoreCase("isdate"))
                    {
                        tasksInfo.setIsdate(Integer.parseInt(attValue));
                    }else if(attName.equalsIgnoreCase("istop"))
                    {
                        tasksInfo.istop=Integer.parseInt(attValue);
                    }
                }

                // Reads everything up to and including </tasks>, so the next parser.next() in this
                // loop sees the event after that closing tag.
                parseTaskInfo(tasksInfo, parser);

                // If parseTaskInfo throws, this line is never reached and the exception leaves
                // parseIQ, so no partly filled packet is returned.
                packet.addItem(tasksInfo);
            }
            else if ((eventType == XmlPullParser.END_TAG && name.equalsIgnoreCase("query"))
                    || eventType == XmlPullParser.END_DOCUMENT)
            {
                // A closing </query> ends parsing even if no <tasks> was seen. END_DOCUMENT also
                // stops the loop for input that ends without that closing tag.
                b = false;
            }
        }

        return packet;
    }

    /**
     * Reads the body of one <tasks> element, starting just after its start tag and returning with
     * the parser on </tasks>. Each <task> becomes a TaskInfo: first its attributes are read, then
     * an inner loop handles its children until </task>, and then it is added to tasksInfo. Events
     * between tasks other than </tasks> are skipped.
     */
    private void parseTaskInfo(TasksInfo tasksInfo, XmlPullParser parser) throws Exception
    {
        boolean bParent = true;

        while (bParent)
        {
            int eventType = parser.next();
            String name = parser.getName();
            if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("task"))
            {
                TaskInfo taskInfo = new TaskInfo();
                // As in parseIQ, the attributes are taken while the parser is on the <task> start
                // tag, before the inner loop moves it on.
                int iCount = parser.getAttributeCount();

                for (int i = 0; i < iCount; i++)
                {
                    String attName = parser.getAttributeName(i);
                    String attValue = parser.getAttributeValue(i);
                    if (attName.equalsIgnoreCase("addtime"))
                    {
                        taskInfo.setAddTime(attValue);
                    }

                    else if (attName.equalsIgnoreCase("categoryid"))
                    {
                        // categoryid and projectids fill the workproject-prefixed fields.
                        // projectids is kept as the raw string, while categoryid is parsed as an
                        // int.
                        taskInfo.workprojectcategoryid=Integer.parseInt(attValue);
                    }
                    else if (attName.equalsIgnoreCase("projectids"))
                    {
                        taskInfo.workprojectid=attValue;
                    }else if(attName.equalsIgnoreCase("rank")){
                        taskInfo.rank=Integer.parseInt(attValue);
                    }else if(attName.equalsIgnoreCase("projecttitle"))
                    {
                        taskInfo.projecttitle=attValue;
                    }
                    else if(attName.equalsIgnoreCase("categoryname"))
                    {
                        taskInfo.categoryname=attValue;
                    }
                    else if(attName.equalsIgnoreCase("projectcount"))
                    {
                        taskInfo.projectcount=Integer.parseInt(attValue);
                    }else if (attName.equalsIgnoreCase("replydate"))
                    {
                        taskInfo.setReplyDate(attValue);
                    }
                    else if (attName.equalsIgnoreCase("finishdate"))
                    {
                        taskInfo.setFinishDate(attValue);
                    }
                    else if (attName.equalsIgnoreCase("id"))
                    {
                        // The task id goes through Long.parseLong; most other numeric task
                        // attributes use Integer.parseInt.
                        taskInfo.setTaskId(Long.parseLong(attValue));
                    }
                    else if (attName.equalsIgnoreCase("isclose"))
                    {
                        taskInfo.setIsClose(Integer.parseInt(attValue));
                    }
                    else if (attName.equalsIgnoreCase("isdirect"))
                    {
                        taskInfo.setIsDirect(Integer.parseInt(attValue));
                    } else if (attName.equalsIgnoreCase("lasttime"))
                    {
                        taskInfo.setLastTime(attValue);
                    }
                    else if (attName.equalsIgnoreCase("csr"))
                    {
                        // Each three-letter attribute maps to one setter, and its value is stored
                        // as the raw string without being split.
                        taskInfo.setCopior(attValue);
                    }
                    else if (attName.equalsIgnoreCase("cbr"))
                    {
                        taskInfo.setReportor(attValue);
                    }
                    else if (attName.equalsIgnoreCase("cdr"))
                    {
                        taskInfo.setExecutor(attValue);
                    }
                    else if (attName.equalsIgnoreCase("dbr"))
                    {
                        taskInfo.setSupersivion(attValue);
                    }
                    else if (attName.equalsIgnoreCase("tbr"))
                    {
                        taskInfo.setNotifior(attValue);
                    }
                    else if (attName.equalsIgnoreCase("xzr"))
                    {
                        taskInfo.setAssistor(attValue);
                    }
                    else if (attName.equalsIgnoreCase("attachmentids"))
                    {
                        taskInfo.setAttachmentids(attValue);
                    }
                    else if (attName.equalsIgnoreCase("client"))
                    {
                        taskInfo.setClient(Integer.parseInt(attValue));
                    }
                    else if (attName.equalsIgnoreCase("state"))
                    {
                        taskInfo.setState(Integer.parseInt(attValue));
                    }
                    else if (attName.equalsIgnoreCase("flag"))
                    {
                        // The flag attribute is stored through setAlertflag.
                        taskInfo.setAlertflag(Integer.parseInt(attValue));
                    }
                    else if (attName.equalsIgnoreCase("formatidstr"))
                    {
                        taskInfo.setFormatidstr(attValue);
                    }
                    else if(attName.equalsIgnoreCase("istop"))
                    {
                        taskInfo.istop=Integer.parseInt(attValue);
                    }
                    else if(attName.equalsIgnoreCase("ishavetag"))
                    {
                        taskInfo.ishavetag=Integer.parseInt(attValue);
                    }
                    else if(attName.equalsIgnoreCase("taskdivisiondeemcompleted"))
                    {
                        taskInfo.taskdivisiondeemcompleted=Integer.parseInt(attValue);
                    }
                    else if(attName.equalsIgnoreCase("badge"))
                    {
                        taskInfo.badge=Integer.parseInt(attValue);
                    }
                    else if(attName.equalsIgnoreCase("important"))
                    {
                        taskInfo.setImportant(Integer.parseInt(attValue));
                    }
                    else if(attName.equalsIgnoreCase("summary"))
                    {
                        taskInfo.setSummary(attValue);
                    }
                    else if(attName.equalsIgnoreCase("taskfinishwordnumber"))
                    {
                        taskInfo.taskfinishwordnumber=Integer.parseInt(attValue);
                    }
                    else if(attName.equalsIgnoreCase("mycompletionrate"))
                    {
                        taskInfo.mycompletionrate=Integer.parseInt(attValue);
                    }
                    else if(attName.equalsIgnoreCase("isscheduleremind"))
                    {
                        taskInfo.isscheduleremind=Integer.parseInt(attValue);
                    }
                    else if(attName.equalsIgnoreCase("taskfinishhaveatt"))
                    {
                        taskInfo.taskfinishhaveatt=Integer.parseInt(attValue);
                    }
                }

                // The inner loop ends only at </task>, so child elements are matched at any depth.
                // The exceptions are blocks that a helper or the reply loop below has already
                // read.
                boolean bChild = true;

                while (bChild)
                {
                    eventType = parser.next();
                    name = parser.getName();

                    if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("content"))
                    {
                        // nextText returns the element's text and leaves the parser on its end
                        // tag, so the next() in the following pass moves past </content>. It
                        // throws if the element holds child elements.
                        taskInfo.setContent(parser.nextText());
                    }
                    else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("title"))
                    {
                        taskInfo.setTitle(parser.nextText());
                    }
                    else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("alerttext"))
                    {
                        taskInfo.setAlerttext(parser.nextText());
                    }
                    else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("statetext"))
                    {
                        taskInfo.setStatetext(parser.nextText());
                    }
                    else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("autorestart"))
                    {
                        taskInfo.setAutorestart(parser.nextText());
                    }
                    else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("taskuser"))
                    {
                        // Each <taskuser> makes a new TaskUserInfo that is passed to addTaskUser.
                        // Child elements of <taskuser> are not read here; they fall through to
                        // this loop's other branches.
                        TaskUserInfo taskUserInfo = new TaskUserInfo();
                        int jCount = parser.getAttributeCount();

                        for (int j = 0; j < jCount; j++)
                        {
                            String attName = parser.getAttributeName(j);
                            String attValue = parser.getAttributeValue(j);
                            if (attName.equalsIgnoreCase("deferdate"))
                            {
                                // The deferdate attribute is stored through setDelayDate.
                                taskUserInfo.setDelayDate(attValue);
                            }
                            else if (attName.equalsIgnoreCase("finishdate"))
                            {
                                taskUserInfo.setFinishDate(attValue);
                            }
                            else if (attName.equalsIgnoreCase("ismustreply"))
                            {
                                taskUserInfo.setIsMustReply(Integer.parseInt(attValue));
                            }
                            else if (attName.equalsIgnoreCase("isread"))
                            {
                                taskUserInfo.setIsRead(Integer.parseInt(attValue));
                            }
                            else if (attName.equalsIgnoreCase("replydate"))
                            {
                                taskUserInfo.setReplyDate(attValue);
                            }
                            else if (attName.equalsIgnoreCase("sort"))
                            {
                                taskUserInfo.setSort(Integer.parseInt(attValue));
                            }
                            else if (attName.equalsIgnoreCase("taskid"))
                            {
                                taskUserInfo.setTaskId(Long.parseLong(attValue));
                            }
                            else if (attName.equalsIgnoreCase("taskstate"))
                            {
                                taskUserInfo.setTaskState(Integer.parseInt(attValue));
                            }
                            else if (attName.equalsIgnoreCase("userid"))
                            {
                                taskUserInfo.setUserId(Integer.parseInt(attValue));
                            }
                            else if (attName.equalsIgnoreCase("userstatus"))
                            {
                                taskUserInfo.setUserStatus(Integer.parseInt(attValue));
                            }
                            else if (attName.equalsIgnoreCase("client"))
                            {
                                taskUserInfo.setClient(Integer.parseInt(attValue));
                            }
                            else if (attName.equalsIgnoreCase("looktime"))
                            {
                                taskUserInfo.setLooktime(attValue);
                            }
                            else if (attName.equalsIgnoreCase("username"))
                            {
                                taskUserInfo.username=attValue;
                            }
                            else if (attName.equalsIgnoreCase("avatar"))
                            {
                                taskUserInfo.avatar=attValue;
                            }
                            else if (attName.equalsIgnoreCase("sex"))
                            {
                                taskUserInfo.sex=Integer.parseInt(attValue);
                            }
                            else if(attName.equalsIgnoreCase("schedulepercent"))
                            {
                                // schedulepercent is read only for <taskuser>. The department-head
                                // branch below has no such branch and ignores it.
                                taskUserInfo.schedulepercent=Integer.parseInt(attValue);
                            }
                        }

                        taskInfo.addTaskUser(taskUserInfo);
                    }//部门负责人
                    else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("taskdepartheaduser"))
                    {
                        // Read like <taskuser> but with no userstatus or schedulepercent branch,
                        // and passed to the same addTaskUser. These entries share the task's user
                        // collection and differ by the status set below.
                        TaskUserInfo taskUserInfo = new TaskUserInfo();
                        int jCount = parser.getAttributeCount();

                        for (int j = 0; j < jCount; j++)
                        {
                            String attName = parser.getAttributeName(j);
                            String attValue = parser.getAttributeValue(j);
                            if (attName.equalsIgnoreCase("deferdate"))
                            {
                                taskUserInfo.setDelayDate(attValue);
                            }
                            else if (attName.equalsIgnoreCase("finishdate"))
                            {
                                taskUserInfo.setFinishDate(attValue);
                            }
                            else if (attName.equalsIgnoreCase("ismustreply"))
                            {
                                taskUserInfo.setIsMustReply(Integer.parseInt(attValue));
                            }
                            else if (attName.equalsIgnoreCase("isread"))
                            {
                                taskUserInfo.setIsRead(Integer.parseInt(attValue));
                            }
                            else if (attName.equalsIgnoreCase("replydate"))
                            {
                                taskUserInfo.setReplyDate(attValue);
                            }
                            else if (attName.equalsIgnoreCase("sort"))
                            {
                                taskUserInfo.setSort(Integer.parseInt(attValue));
                            }
                            else if (attName.equalsIgnoreCase("taskid"))
                            {
                                taskUserInfo.setTaskId(Long.parseLong(attValue));
                            }
                            else if (attName.equalsIgnoreCase("taskstate"))
                            {
                                taskUserInfo.setTaskState(Integer.parseInt(attValue));
                            }
                            else if (attName.equalsIgnoreCase("userid"))
                            {
                                taskUserInfo.setUserId(Integer.parseInt(attValue));
                            }
                            else if (attName.equalsIgnoreCase("client"))
                            {
                                taskUserInfo.setClient(Integer.parseInt(attValue));
                            }
                            else if (attName.equalsIgnoreCase("looktime"))
                            {
                                taskUserInfo.setLooktime(attValue);
                            }
                            else if (attName.equalsIgnoreCase("username"))
                            {
                                taskUserInfo.username=attValue;
                            }
                            else if (attName.equalsIgnoreCase("avatar"))
                            {
                                taskUserInfo.avatar=attValue;
                            }
                            else if (attName.equalsIgnoreCase("sex"))
                            {
                                taskUserInfo.sex=Integer.parseInt(attValue);
                            }
                        }

                        // Set after the attribute loop, so every department-head entry carries
                        // this fixed status whatever its attributes say. tagSummaries does the
                        // same with a different value.
                        taskUserInfo.setUserStatus(89);
                        taskInfo.addTaskUser(taskUserInfo);
                    }
                    else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("taskprojects"))
                    {
                        // tagProjects reads until </taskprojects> and returns with the parser on
                        // that tag, so this loop resumes after the block.
                        tagProjects(parser,taskInfo);
                    }
                    else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("summaries"))
                    {
                        // tagSummaries reads through </summaries> and adds the grouped
                        // ReportModels to this task's report list.
                        tagSummaries(parser,taskInfo);
                    }
                    else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("alertuser"))
                    {
                        // Alert users have their own type and go to addTaskAlertUser. Only the
                        // listed attributes are read; any others are dropped.
                        TaskAlertUserInfo taskAlertUserInfo = new TaskAlertUserInfo();
                        int jCount = parser.getAttributeCount();
                        for (int j = 0; j < jCount; j++)
                        {
                            String attName = parser.getAttributeName(j);
                            String attValue = parser.getAttributeValue(j);
                            if(attName.equalsIgnoreCase("client"))
                            {
                                taskAlertUserInfo.setClient(Integer.parseInt(attValue));
                            }
                            else if(attName.equalsIgnoreCase("isread"))
                            {
                                taskAlertUserInfo.setIsRead(Integer.parseInt(attValue));
                            }
                            else if(attName.equalsIgnoreCase("replydate"))
                            {
                                taskAlertUserInfo.setReplyDate(attValue);
                            }
                            else if(attName.equalsIgnoreCase("sort"))
                            {
                                taskAlertUserInfo.setSort(Integer.parseInt(attValue));
                            }
                            else if(attName.equalsIgnoreCase("taskid"))
                            {
                                taskAlertUserInfo.setTaskId(Long.parseLong(attValue));
                            }
                            else if(attName.equalsIgnoreCase("userid"))
                            {
                                taskAlertUserInfo.setUserId(Integer.parseInt(attValue));
                            }
                            else if (attName.equalsIgnoreCase("username"))
                            {
                                taskAlertUserInfo.username=attValue;
                            }
                            else if (attName.equalsIgnoreCase("avatar"))
                            {
                                taskAlertUserInfo.avatar=attValue;
                            }
                            else if (attName.equalsIgnoreCase("sex"))
                            {
                                taskAlertUserInfo.sex=Integer.parseInt(attValue);
                            }
                        }
                        taskInfo.addTaskAlertUser(taskAlertUserInfo);
                    }
                    else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("taskreply"))
                    {
                        // The reply's attributes must be read here. The loop below advances the
                        // parser, and after that they can no longer be reached.
                        TaskReplyInfo taskReplyInfo = new TaskReplyInfo();

                        int jCount = parser.getAttributeCount();

                        for (int j = 0; j < jCount; j++)
                        {
                            String attName = parser.getAttributeName(j);
                            String attValue = parser.getAttributeValue(j);
                            if (attName.equalsIgnoreCase("attids"))
                            {
                                taskReplyInfo.setAttIds(attValue);
                            }
                            else if (attName.equalsIgnoreCase("baseid"))
                            {
                                taskReplyInfo.setBaseId(Integer.parseInt(attValue));
                            }
                            else if (attName.equalsIgnoreCase("globalno"))
                            {
                                taskReplyInfo.setGlobalNo(Integer.parseInt(attValue));
                            }
                            else if (attName.equalsIgnoreCase("id"))
                            {
                                // The reply id, baseid and globalno are parsed as int, while
                                // taskid uses Long.parseLong.
                                taskReplyInfo.setReplyId(Integer.parseInt(attValue));
                            }
                            else if (attName.equalsIgnoreCase("istop"))
                            {
                                taskReplyInfo.setIsTop(Integer.parseInt(attValue));
                            }
                            else if (attName.equalsIgnoreCase("refcontent"))
                            {
                                taskReplyInfo.setRefContent(attValue);
                            }
                            else if (attName.equalsIgnoreCase("refid"))
                            {
                                taskReplyInfo.setRefIds(attValue);
                            }
                            else if (attName.equalsIgnoreCase("replytime"))
                            {
                                taskReplyInfo.setReplyTime(attValue);
                            }
                            else if (attName.equalsIgnoreCase("taskid"))
                            {
                                taskReplyInfo.setTaskId(Long.parseLong(attValue));
                            }
                            else if (attName.equalsIgnoreCase("touser"))
                            {
                                taskReplyInfo.setToUser(attValue);
                            }
                            else if (attName.equalsIgnoreCase("userid"))
                            {
                                taskReplyInfo.setUserId(Integer.parseInt(attValue));
                            }
                            else if (attName.equalsIgnoreCase("client"))
                            {
                                taskReplyInfo.setClient(Integer.parseInt(attValue));
                            }
                            else if (attName.equalsIgnoreCase("username"))
                            {
                                taskReplyInfo.username=attValue;
                            }
                            else if (attName.equalsIgnoreCase("avatar"))
                            {
                                taskReplyInfo.avatar=attValue;
                            }
                            else if (attName.equalsIgnoreCase("sex"))
                            {
                                taskReplyInfo.sex=Integer.parseInt(attValue);
                            }
                            else if (attName.equalsIgnoreCase("tousername"))
                            {
                                taskReplyInfo.tousername=attValue;
                            }
                            else if (attName.equalsIgnoreCase("toavatar"))
                            {
                                taskReplyInfo.toavatar=attValue;
                            }
                            else if (attName.equalsIgnoreCase("tosex"))
                            {
                                taskReplyInfo.tosex=Integer.parseInt(attValue);
                            }
                        }

                        // The reply's <content> is read from anywhere inside <taskreply>, and
                        // the parser is left on </taskreply>.
                        eventType = parser.next();
                        name = parser.getName();

                        // Reading the reply here matters. If the outer loop saw the reply's
                        // <content>, its content branch would call taskInfo.setContent and put
                        // reply text in the task's content.
                        while (!(eventType == XmlPullParser.END_TAG && name.equalsIgnoreCase("taskreply")))
                        {
                            if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("content"))
                            {
                                taskReplyInfo.setContent(parser.nextText());
                            }
                            eventType = parser.next();
                            name = parser.getName();
                        }

                        // setReply is called once per <taskreply>, after its content has been
                        // read, so the TaskReplyInfo is complete when it is handed over.
                        taskInfo.setReply(taskReplyInfo);
                    }
                    else if(eventType == XmlPullParser.START_TAG&&name.equalsIgnoreCase("tags"))
                    {
                        // A fresh list is built for each <tags> element and assigned to the field,
                        // so a later <tags> in the same task replaces the list of an earlier one.
                        List<TagInfo> tags=new ArrayList<TagInfo>();
                        parseTags(tags,parser);
                        taskInfo.tagInfos=tags;
                    }
                    else if (eventType == XmlPullParser.END_TAG && name.equalsIgnoreCase("task"))
                    {
                        // The task is added only when its closing tag is seen; input that ends
                        // before </task> never reaches this line.
                        tasksInfo.addTask(taskInfo);
                        bChild = false;
                    }
                }
            }
            else if (eventType == XmlPullParser.END_TAG && name.equalsIgnoreCase("tasks"))
            {
                // The parser is left on </tasks>, and parseIQ continues from there.
                bParent = false;
            }
        }
    }
    /**
     * Reads <taskproject> entries until </taskprojects> and leaves the parser on that closing tag.
     * Each entry becomes a TaskProjectInfo; attributes not listed below are ignored.
     */
    private void tagProjects(XmlPullParser parser,TaskInfo taskInfo) throws Exception
    {
        boolean flag=true;
        while (flag) {
            int eventType = parser.next();
            String name = parser.getName();
            if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("taskproject")) {
                TaskProjectInfo taskProjectInfo=new TaskProjectInfo();
                int iCount = parser.getAttributeCount();
                for (int i = 0; i < iCount; i++) {
                    String attName = parser.getAttributeName(i);
                    String attValue = parser.getAttributeValue(i);

                    if (attName.equalsIgnoreCase("taskid")) {
                        taskProjectInfo.setTaskid(Integer.parseInt(attValue));
                    } else if (attName.equalsIgnoreCase("projectid")) {
                        // projectid is kept as a string, while taskid and categoryid are parsed as
                        // ints.
                        taskProjectInfo.setProjectid(attValue);
                    } else if (attName.equalsIgnoreCase("categoryid")) {
                        taskProjectInfo.setCategoryid(Integer.parseInt(attValue));
                    } else if (attName.equalsIgnoreCase("projecttitle")) {
                        taskProjectInfo.setProjecttitle(attValue);
                    } else if (attName.equalsIgnoreCase("projectintro")) {
                        taskProjectInfo.setProjectintro(attValue);
                    } else if (attName.equalsIgnoreCase("projectrank")) {
                        // The projectrank attribute is stored through setProjectserialid.
                        taskProjectInfo.setProjectserialid(Integer.parseInt(attValue));
                    } else if (attName.equalsIgnoreCase("categoryname")) {
                        taskProjectInfo.setCategoryname(attValue);
                    } else if (attName.equalsIgnoreCase("userid")) {
                        taskProjectInfo.setUserid(Integer.parseInt(attValue));
                    } else if (attName.equalsIgnoreCase("createuserid")) {
                        taskProjectInfo.setCreateuserid(Integer.parseInt(attValue));
                    } else if (attName.equalsIgnoreCase("workuserid")) {
                        taskProjectInfo.setWorkuserid(Integer.parseInt(attValue));
                    }
                }
                // Called once per <taskproject>, so with several entries setProjectInfo receives
                // each one in turn, in document order.
                taskInfo.setProjectInfo(taskProjectInfo);
            }
            else if(eventType==XmlPullParser.END_TAG&&name.equalsIgnoreCase("taskprojects"))
            {
                flag=false;
            }
        }
    }
    /**
     * Groups <summary> entries by their replydate. Each group becomes a ReportModel whose start
     * date is the key and whose reporters are that group's entries in document order.
     */
    private void tagSummaries(XmlPullParser parser,TaskInfo taskInfo) throws Exception
    {
        boolean flag=true;
        // starttime is not reset for each <summary>. A summary without a replydate attribute is
        // grouped under the previous summary's date. A first summary without one is grouped under
        // this initial value.
        String starttime="";
        // A TreeMap sorts its keys by natural String order, so the ReportModels come out ordered
        // by the replydate text, not by document order. For example, summaries dated "b", "a", "b"
        // give two groups: "a" holds the second entry, and "b" holds the first and third.
        Map<String, ArrayList<TaskUserInfo>> mpTaskUserInfos = new TreeMap<String, ArrayList<TaskUserInfo>>();
        while (flag) {
            int eventType = parser.next();
            String name = parser.getName();
            if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("summary")) {
                TaskUserInfo taskUserInfo=new TaskUserInfo();
                int Count = parser.getAttributeCount();
                for (int i = 0; i < Count; i++) {
                    String attName = parser.getAttributeName(i);
                    String attValue = parser.getAttributeValue(i);

                    if (attName.equalsIgnoreCase("isread")) {
                        taskUserInfo.setIsRead(Integer.parseInt(attValue));
                    }
                    else if (attName.equalsIgnoreCase("replydate"))
                    {
                        starttime=attValue;
                        taskUserInfo.setReplyDate(attValue);
                    }
                    else if (attName.equalsIgnoreCase("taskid")) {
                        taskUserInfo.setTaskId(Long.parseLong(attValue));
                    } else if (attName.equalsIgnoreCase("userid")) {
                        taskUserInfo.setUserId(Integer.parseInt(attValue));
                    } else if (attName.equalsIgnoreCase("client")) {
                        taskUserInfo.setClient(Integer.parseInt(attValue));
                    } else if (attName.equalsIgnoreCase("readtime")) {
                        taskUserInfo.setLooktime(attValue);
                    } else if (attName.equalsIgnoreCase("userrealname")) {
                        taskUserInfo.userrealname=attValue;
                    } else if (attName.equalsIgnoreCase("username")) {
                        taskUserInfo.username=attValue;
                    }else if (attName.equalsIgnoreCase("avatar")) {
                        taskUserInfo.avatar=attValue;
                    }else if (attName.equalsIgnoreCase("sex")) {
                        taskUserInfo.sex=Integer.parseInt(attValue);
                    }


                }
                // Applied after the attributes, so every summary entry carries this status
                // whatever it sent. Department-head users in parseTaskInfo get a different fixed
                // value.
                taskUserInfo.setUserStatus(88);
                // Looks up the current starttime. A new list is created the first time a date is
                // seen and reused for later entries with the same date, so entries in one group
                // keep their document order.
                ArrayList<TaskUserInfo> taskUserInfos = mpTaskUserInfos.get(starttime);
                if (taskUserInfos == null) {
                    taskUserInfos = new ArrayList<TaskUserInfo>();
                    mpTaskUserInfos.put(starttime, taskUserInfos);
                }
                taskUserInfos.add(taskUserInfo);

            }
            else if(eventType==XmlPullParser.END_TAG&&name.equalsIgnoreCase("summaries"))
            {
                flag=false;
                // Nothing is written back to taskInfo, so the models reach the task only through
                // the list getReportModels returns, and that list must not be null. Any entries it
                // already holds stay ahead of the new ones.
                List<ReportModel> reportModels = taskInfo.getReportModels();
                Set<String> keys = mpTaskUserInfos.keySet();
                Iterator<String> it = keys.iterator();
                // If no <summary> was seen, the map is empty and nothing is added to the report
                // list.
                while (it.hasNext()) {
                    String key = it.next();
                    ArrayList<TaskUserInfo> taskUserInfos = mpTaskUserInfos.get(key);
                    ReportModel reportModel = new ReportModel();
                    reportModel.setStartDate(key);
                    for (TaskUserInfo taskUserInfo : taskUserInfos) {
                        // Entries go into the list returned by getReporter, which must not be null
                        // for a newly built ReportModel.
                        reportModel.getReporter().add(taskUserInfo);
                    }
                    reportModels.add(reportModel);
                }

            }
        }
    }
    /**
     * Collects <tag> entries into the caller's list until </tags> and leaves the parser on that
     * end tag. Only tagid and tagname are read, and tagname goes into the name field. An empty
     * <tags/> still reports a START_TAG and END_TAG pair, so the loop ends with nothing added.
     */
    public void parseTags(List<TagInfo> tagInfos,XmlPullParser parser) throws  Exception{
        boolean bParent = true;

        while (bParent) {
            int eventType = parser.next();
            String name = parser.getName();

            if (eventType == XmlPullParser.START_TAG
                    && name.equalsIgnoreCase("tag")) {
                TagInfo tagInfo = new TagInfo();
                int iCount = parser.getAttributeCount();
                for (int i = 0; i < iCount; i++) {
                    String attName = parser.getAttributeName(i);
                    String attValue = parser.getAttributeValue(i);
                    if (attName.equalsIgnoreCase("tagid")) {
                        tagInfo.tagid = Integer.parseInt(attValue);
                    }
                    else if(attName.equalsIgnoreCase("tagname"))
                    {
                        tagInfo.name=attValue;
                    }
                }
                // Each <tag> is added in document order; a tag without a tagid attribute leaves
                // that field at its default.
                tagInfos.add(tagInfo);
            }
            else if (eventType == XmlPullParser.END_TAG
                    && name.equalsIgnoreCase("tags"))
            {
                bParent = false;}
        }
    }
}
