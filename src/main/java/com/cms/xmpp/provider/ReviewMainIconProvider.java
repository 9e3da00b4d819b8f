/*
 * Builds a ReviewMainIconPacket from an IQ's XML by pulling parser events and dispatching on four
 * section elements: flowsets, works, workdetail and flowinfo. parseIQ creates the model object for
 * each section, lets a section helper consume that element's children, and then adds the filled
 * object to the packet. The query element's message attribute is copied onto the packet as well.
 * The helpers share only the parser, so each one must leave it on the tag where its caller expects
 * to resume, usually the end tag that stopped its loop. Numeric attributes go through
 * Integer.parseInt or Integer.valueOf, so a non-numeric value throws a NumberFormatException out
 * of parseIQ, and users listed under informusers are written to the local user database rather
 * than stored on the packet.
 */
package com.cms.xmpp.provider;

import com.cms.db.DBHelper;
import com.cms.db.IUserProvider;
import com.cms.db.model.UserInfoImpl;
import com.cms.xmpp.packet.ReviewMainIconPacket;
import com.cms.xmpp.packet.model.AttachmentInfo;
import com.cms.xmpp.packet.model.MyApplyWorkChatInfo;
import com.cms.xmpp.packet.model.MyApplyWorkDatilField;
import com.cms.xmpp.packet.model.MyApplyWorkDetailInfo;
import com.cms.xmpp.packet.model.MyApplyWorkListInfo;
import com.cms.xmpp.packet.model.MyApplyWorkListResInfo;
import com.cms.xmpp.packet.model.ReviewFlowinfo;
import com.cms.xmpp.packet.model.ReviewFlowinfoSteps;
import com.cms.xmpp.packet.model.ReviewMainIconInfo;
import com.cms.xmpp.packet.model.ReviewMainIconsSetInfo;
import com.cms.xmpp.packet.model.TaskProjectInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Implements Smack's IQProvider with no fields, so all parse state lives in local variables and in
 * the parser's current position.
 */
public class ReviewMainIconProvider implements IQProvider {

    /**
     * Pulls events until an end tag of a section or of query, or the end of the document. A helper
     * returns with the parser on its section's end tag, and the next call to next() moves past it,
     * so a later section start or the closing query is still seen. Because each pass begins with
     * next(), the event the parser is on when this method is entered is never examined.
     */
    @Override
    public IQ parseIQ(XmlPullParser parser) throws Exception {
        // The packet collects the message attribute and one model object per section element met.
        ReviewMainIconPacket mReviewMainIconPacket = new ReviewMainIconPacket();
        // Each section below assigns its own new object to mainInfo before filling it.
        ReviewMainIconInfo mainInfo = new MyApplyWorkDetailInfo();
        while (true) {
            int eventType = parser.next();
            // getName() is null for text and end-of-document events; every condition below tests
            // eventType first, so a null name is never dereferenced.
            String tagName = parser.getName();
            // Only the message attribute of query is kept; any other query attribute is passed
            // over.
            if (eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("query")) {
                int count = parser.getAttributeCount();
                for (int i = 0; i < count; i++) {
                    String attrName = parser.getAttributeName(i);
                    String attrValue = parser.getAttributeValue(i);
                    if (attrName.equalsIgnoreCase("message")) {
                        mReviewMainIconPacket.setMessage(attrValue);
                    }
                }
            } else if (eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("flowsets")) {
                // The flowsets attributes are read inside mainIcon while the parser is still on
                // this start tag.
                mainInfo = new ReviewMainIconInfo();
                mainIcon(mainInfo, parser);
                mReviewMainIconPacket.addItem(mainInfo);
            } else if (eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("works")) {
                // Attributes are read here, before workListDaily advances the parser, because a
                // start tag's attributes can only be read while the parser is on that tag.
                mainInfo = new MyApplyWorkListInfo();
                int count = parser.getAttributeCount();
                for (int i = 0; i < count; i++) {
                    String attrName = parser.getAttributeName(i);
                    String attrValue = parser.getAttributeValue(i);
                    // Names are lowercased with the default locale before being matched against
                    // the lowercase labels, and names with no case are ignored because the switch
                    // has no default. For example, nums="20" status="1" keyword="leave" gives
                    // setNums(20), setStatus(1) and setKeyword("leave").
                    switch (attrName.toLowerCase(Locale.getDefault())) {
                        case "isgetworklist":
                            ((MyApplyWorkListInfo) mainInfo).setIsgetworklist(Integer.parseInt(attrValue));
                            break;
                        case "nums":
                            ((MyApplyWorkListInfo) mainInfo).setNums(Integer.parseInt(attrValue));
                            break;
                        case "workid":
                            ((MyApplyWorkListInfo) mainInfo).setWorkid(Integer.parseInt(attrValue));
                            break;
                        case "types":
                            ((MyApplyWorkListInfo) mainInfo).setTypes(Integer.parseInt(attrValue));
                            break;
                        case "keyword":
                            ((MyApplyWorkListInfo) mainInfo).setKeyword(attrValue);
                            break;
                        case "status":
                            ((MyApplyWorkListInfo) mainInfo).setStatus(Integer.parseInt(attrValue));
                            break;
                        case "flowsteptype":
                            ((MyApplyWorkListInfo) mainInfo).setFlowsteptype(attrValue);
                            break;
                        case "createuserid":
                            ((MyApplyWorkListInfo) mainInfo).setCreateuserid(Integer.parseInt(attrValue));
                            break;
                        case "stime":
                            ((MyApplyWorkListInfo) mainInfo).setStime(attrValue);
                            break;
                        case "etime":
                            ((MyApplyWorkListInfo) mainInfo).setEtime(attrValue);
                            break;
                        case "fstime":
                            ((MyApplyWorkListInfo) mainInfo).setFstime(attrValue);
                            break;
                        case "fetime":
                            ((MyApplyWorkListInfo) mainInfo).setFetime(attrValue);
                            break;
                        case "attachment":
                            ((MyApplyWorkListInfo) mainInfo).setAttachment(attrValue);
                            break;
                    }
                }
                // Reads the work children until the closing works, query or the end of the
                // document.
                workListDaily((MyApplyWorkListInfo) mainInfo, parser);
                // The object is added only after its children are read, so the packet holds it
                // fully filled.
                mReviewMainIconPacket.addItem(mainInfo);
            } else if (eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("workdetail")) {
                // A new detail object for each workdetail element, as for the other sections.
                mainInfo = new MyApplyWorkDetailInfo();
                // workInfoDatil reads this element's attributes first and then its child sections.
                workInfoDatil((MyApplyWorkDetailInfo) mainInfo, parser);
                mReviewMainIconPacket.addItem(mainInfo);
            } else if (eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("flowinfo")) {
                // reviewInfoDetil reads the attributes, the informusers list, the steps and then
                // the fields of this flowinfo.
                mainInfo = new ReviewFlowinfo();
                reviewInfoDetil((ReviewFlowinfo) mainInfo, parser);
                mReviewMainIconPacket.addItem(mainInfo);
            } else if ((eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("flowsets"))
                    || (eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("works"))
                    || (eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("workdetail"))
                    || (eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("flowinfo"))
                    || (eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("query"))
                    || eventType == XmlPullParser.END_DOCUMENT) {
                // Ends parsing. This is reached on the event that follows a helper's return, such
                // as the closing query.
                break;
            }
        }
        // If no section element was met, the packet carries at most the message attribute and no
        // items.
        return mReviewMainIconPacket;
    }


    /**
     * Called only from workInfoDatil when workprojects is the first child of workdetail. Each
     * workproject start tag becomes a TaskProjectInfo that is added to the detail. The method
     * returns on the closing workprojects and leaves the parser on that end tag. Other tags,
     * including any children of workproject, fall through both branches and are stepped over.
     */
    private void tagProjects(XmlPullParser parser, MyApplyWorkDetailInfo task) throws Exception {
        while (true) {
            int eventType = parser.next();
            String tagName = parser.getName();
            if (eventType == XmlPullParser.START_TAG
                    && tagName.equalsIgnoreCase("workproject")) {
                TaskProjectInfo projectInfo = new TaskProjectInfo();
                int count = parser.getAttributeCount();
                for (int i = 0; i < count; i++) {
                    String attrName = parser.getAttributeName(i);
                    String attrValue = parser.getAttributeValue(i);
                    // An else-if chain, so each attribute sets at most one property. The
                    // projectrank attribute is stored through setProjectserialid. For example,
                    // taskid="7" projectid="P1" gives setTaskid(7) and setProjectid("P1"), and
                    // projectid stays a String.
                    if (attrName.equalsIgnoreCase("taskid"))
                        projectInfo.setTaskid(Integer.parseInt(attrValue));
                    else if (attrName.equalsIgnoreCase("projectid"))
                        projectInfo.setProjectid(attrValue);
                    else if (attrName.equalsIgnoreCase("categoryid"))
                        projectInfo.setCategoryid(Integer.parseInt(attrValue));
                    else if (attrName.equalsIgnoreCase("projecttitle"))
                        projectInfo.setProjecttitle(attrValue);
                    else if (attrName.equalsIgnoreCase("projectintro"))
                        projectInfo.setProjectintro(attrValue);
                    else if (attrName.equalsIgnoreCase("projectrank"))
                        projectInfo.setProjectserialid(Integer.parseInt(attrValue));
                    else if (attrName.equalsIgnoreCase("categoryname"))
                        projectInfo.setCategoryname(attrValue);
                    else if (attrName.equalsIgnoreCase("userid"))
                        projectInfo.setUserid(Integer.parseInt(attrValue));
                    else if (attrName.equalsIgnoreCase("createuserid"))
                        projectInfo.setCreateuserid(Integer.parseInt(attrValue));
                    else if (attrName.equalsIgnoreCase("workuserid"))
                        projectInfo.setWorkuserid(Integer.parseInt(attrValue));
                }
                // Added once all of its attributes are read.
                task.addProjectInfo(projectInfo);
            } else if (eventType == XmlPullParser.END_TAG
                    && tagName.equalsIgnoreCase("workprojects")) {
                // Returning here leaves the current name as workprojects, which workInfoDatil's
                // later name checks depend on.
                return;
            }
        }
    }

    /**
     * Handles the flowsets section. The isgetapply attribute must be read before parseDaily moves
     * the parser off the flowsets start tag, because attributes are only readable on the current
     * start tag.
     */
    private void mainIcon(ReviewMainIconInfo mainInfo, XmlPullParser parser) throws Exception {
        int count = parser.getAttributeCount();
        for (int i = 0; i < count; i++) {
            String attrName = parser.getAttributeName(i);
            if (attrName.equalsIgnoreCase("isgetapply")) {
                // Integer.valueOf throws NumberFormatException on a non-numeric value, and that
                // exception leaves parseIQ.
                mainInfo.setVal(Integer.valueOf(parser.getAttributeValue(i)));
            }
        }
        // The remaining work is reading the flowset children into mainInfo.
        parseDaily(mainInfo, parser);
    }

    /**
     * Turns each flowset start tag into a ReviewMainIconsSetInfo and hands it to setList_setting,
     * stopping at the closing flowsets, the closing query or the end of the document. Children of
     * a flowset match no branch and are stepped over.
     */
    private void parseDaily(ReviewMainIconInfo mainInfo, XmlPullParser parser) throws Exception {
        while (true) {
            int eventType = parser.next();
            String tagName = parser.getName();
            if (eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("flowset")) {
                ReviewMainIconsSetInfo info = new ReviewMainIconsSetInfo();
                int num = parser.getAttributeCount();
                for (int i = 0; i < num; i++) {
                    String attrName = parser.getAttributeName(i);
                    if (attrName.equalsIgnoreCase("flowid")) {
                        // flowid and templateid are parsed as integers. title, describe, icon and
                        // sort are kept as strings, so sort is text here although reviewInfoDetil
                        // parses its own sort as an int.
                        info.setFlowId(Integer.valueOf(parser.getAttributeValue(i)));
                    } else if (attrName.equalsIgnoreCase("templateid")) {
                        info.setTemplateId(Integer.valueOf(parser.getAttributeValue(i)));
                    } else if (attrName.equalsIgnoreCase("title")) {
                        info.setTitle(parser.getAttributeValue(i));
                    } else if (attrName.equalsIgnoreCase("describe")) {
                        info.setDescribe(parser.getAttributeValue(i));
                    } else if (attrName.equalsIgnoreCase("icon")) {
                        info.setIcon(parser.getAttributeValue(i));
                    } else if (attrName.equalsIgnoreCase("sort")) {
                        info.setSort(parser.getAttributeValue(i));
                    }
                }
                // Handed over once per flowset element, after all of its attributes are read.
                mainInfo.setList_setting(info);
            } else if ((eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("flowsets"))
                    || (eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("query"))
                    || eventType == XmlPullParser.END_DOCUMENT) {
                // Returns with the parser on the end tag that matched, so parseIQ's next call to
                // next() moves past it.
                break;
            }
        }
    }

    /**
     * Reads each work start tag of a works section into a MyApplyWorkListResInfo and passes it to
     * setResInfos. It stops at the closing works, the closing query or the end of the document,
     * and leaves the parser on that end tag.
     */
    private void workListDaily(MyApplyWorkListInfo mainInfo, XmlPullParser parser) throws Exception {
        while (true) {
            int eventType = parser.next();
            String tagName = parser.getName();
            if (eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("work")) {
                MyApplyWorkListResInfo resInfo = new MyApplyWorkListResInfo();
                int count = parser.getAttributeCount();
                for (int i = 0; i < count; i++) {
                    String attrName = parser.getAttributeName(i);
                    String attrValue = parser.getAttributeValue(i);
                    // Matched after default-locale lowercasing, and unknown names are dropped. For
                    // example, workid="15" title="Trip" status="2" gives setWorkid(15),
                    // setTitle("Trip") and setStatus(2).
                    switch (attrName.toLowerCase(Locale.getDefault())) {
                        case "workid":
                            resInfo.setWorkid(Integer.parseInt(attrValue));
                            break;
                        case "workidstr":
                            resInfo.setWorkidstr(attrValue);
                            break;
                        case "title":
                            resInfo.setTitle(attrValue);
                            break;
                        case "createuserid":
                            resInfo.setCreateuserid(Integer.parseInt(attrValue));
                            break;
                        case "createtime":
                            resInfo.setCreatetime(attrValue);
                            break;
                        case "status":
                            resInfo.setStatus(Integer.parseInt(attrValue));
                            break;
                        case "statustext":
                            resInfo.setStatustext(attrValue);
                            break;
                        case "username":
                            resInfo.setUsername(attrValue);
                            break;
                        case "avatar":
                            resInfo.setAvatar(attrValue);
                            break;
                        case "sex":
                            // From sex onwards the values are written straight to the object's
                            // public fields instead of going through setters.
                            resInfo.sex = (Integer.parseInt(attrValue));
                            break;
                        case "newmsg":
                            resInfo.newmsg = (Integer.parseInt(attrValue));
                            break;
                        case "deadline":
                            resInfo.deadline = attrValue;
                            break;
                        case "categoryid":
                            // categoryid and projectids are stored in the workproject-prefixed
                            // fields. Both go through parseInt as one number each, so
                            // projectids="12" gives workprojectid 12.
                            resInfo.workprojectcategoryid = Integer.parseInt(attrValue);
                            break;
                        case "projectids":
                            resInfo.workprojectid = Integer.parseInt(attrValue);
                            break;
                        case "rank":
                            resInfo.rank = Integer.parseInt(attrValue);
                            break;
                        case "projecttitle":
                            resInfo.projecttitle = attrValue;
                            break;
                        case "projectcount":
                            resInfo.projectcount = Integer.parseInt(attrValue);
                            break;
                        case "categoryname":
                            resInfo.categoryname = attrValue;
                            break;
                    }
                }
                // Passed to the list object once per work element, after its attributes are read.
                mainInfo.setResInfos(resInfo);
            } else if ((eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("works"))
                    || (eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("query"))
                    || eventType == XmlPullParser.END_DOCUMENT) {
                // Stopping on the closing query as well as the closing works keeps the loop from
                // running on if the works element is never closed.
                break;
            }
        }
    }

    /**
     * Reads a workdetail's attributes and then its children. workprojects and informusers are
     * handled only as the first child, fields is handled as the first child or wherever
     * workChatInfo and the final step meet it, and chat entries come after. No value is returned,
     * and the parser position at the end is where parseIQ resumes.
     */
    private void workInfoDatil(MyApplyWorkDetailInfo mainInfo, XmlPullParser parser) throws Exception {
        // Attributes are read before any next() call, while the parser still sits on the
        // workdetail start tag.
        int count = parser.getAttributeCount();
        for (int i = 0; i < count; i++) {
            String attrName = parser.getAttributeName(i);
            String attrValue = parser.getAttributeValue(i);
            switch (attrName.toLowerCase(Locale.getDefault())) {
                case "isgetdetail":
                    mainInfo.setIsgetdetail(Integer.parseInt(attrValue));
                    break;
                case "workid":
                    mainInfo.setWorkid(Integer.parseInt(attrValue));
                    break;
                case "flowid":
                    mainInfo.setFlowid(Integer.parseInt(attrValue));
                    break;
                case "templateid":
                    mainInfo.setTemplateid(Integer.parseInt(attrValue));
                    break;
                case "title":
                    mainInfo.setTitle(attrValue);
                    break;
                case "describe":
                    mainInfo.setDescribe(attrValue);
                    break;
                case "icon":
                    mainInfo.setIcon(attrValue);
                    break;
                case "attachment":
                    mainInfo.setAttachment(attrValue);
                    break;
                case "informuserids":
                    mainInfo.setInformuserids(attrValue);
                    break;
                case "statustext":
                    mainInfo.setStatustext(attrValue);
                    break;
                case "status":
                    mainInfo.setStatus(Integer.parseInt(attrValue));
                    break;
                case "isdeparthead":
                    mainInfo.setIsDeparthead(Integer.parseInt(attrValue));
                    break;
                case "canrevoke":
                    mainInfo.setCanrevoke(Integer.parseInt(attrValue));
                    break;
                case "canapproval":
                    mainInfo.setCanapproval(Integer.parseInt(attrValue));
                    break;
                case "createuserid":
                    mainInfo.createuserid = Integer.parseInt(attrValue);
                    break;
                case "workidstr":
                    mainInfo.workidstr = attrValue;
                    break;
                case "deadline":
                    mainInfo.deadline = attrValue;
                    break;

            }
        }
        // Steps to the first child event. An empty element such as workdetail workid="5" written
        // as a self-closing tag yields START_TAG then END_TAG, so next() returns END_TAG and only
        // the attributes are kept. The name test also keeps a closing workdetail from being parsed
        // as content.
        if (!(parser.next() == XmlPullParser.END_TAG) && !parser.getName().equalsIgnoreCase("workdetail")) {
            // When the first child is workprojects, every project inside it is read before the
            // chats.
            if (parser.getName().equalsIgnoreCase("workprojects")) {
                tagProjects(parser, mainInfo);
            }
            // After tagProjects returns, the current tag is the closing workprojects. informusers
            // and fields are read here only when first child; otherwise workChatInfo reads them.
            if (parser.getName().equalsIgnoreCase("informusers")) {
                // The users are written to the database, not to mainInfo.
                informuser(parser);
            }
            // Leading fields are read up to their closing tag before the chats.
            if (parser.getName().equalsIgnoreCase("fields")) {
                workFieldInfo(mainInfo, parser);
            }
            // workChatInfo stops only at the closing workchats, workdetail or query tag. Fields met
            // before that are read inside it; fields after a workchats element are read below.
            workChatInfo(mainInfo, parser);
            // When workChatInfo stopped on the closing workdetail, this check keeps the second
            // field read from running into whatever follows the section.
            if (!parser.getName().equalsIgnoreCase("workdetail")) {
                workFieldInfo(mainInfo, parser);
            }
        }
    }
    /**
     * Collects each informuser start tag into a UserInfoImpl. It stops at the closing informusers,
     * workdetail or query, or at the end of the document. In each of these cases the collected
     * list, which may be empty, is passed to the database user provider before the method returns.
     * The users are not attached to any model object in the packet.
     */
    private void informuser(XmlPullParser parser) throws Exception {
        // A new list is made per call, so each informusers element is saved as its own batch.
        List<UserInfoImpl> listUser = new ArrayList<>();
        while (true) {
            int eventType = parser.next();
            String tagName = parser.getName();
            // Attribute names are lowercased first. For example, userid="4" username="Lee" sex="1"
            // sets the user id to 4, the name to "Lee" and sex to 1.
            if (eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("informuser")) {
                UserInfoImpl user = new UserInfoImpl();
                int count = parser.getAttributeCount();
                for (int i = 0; i < count; i++) {
                    String attrName = parser.getAttributeName(i);
                    String attrValue = parser.getAttributeValue(i);
                    switch (attrName.toLowerCase(Locale.getDefault())) {
                        case "userid":
                            user.setUserId(Integer.parseInt(attrValue));
                            break;
                        case "username":
                            user.setUserName(attrValue);
                            break;
                        case "avatar":
                            user.setAvatar(attrValue);
                            break;
                        case "sex":
                            user.setSex(Integer.parseInt(attrValue));
                            break;
                    }
                }
                listUser.add(user);
            } else if ((eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("informusers"))
                    || (eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("workdetail"))
                    || (eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("query"))
                    || eventType == XmlPullParser.END_DOCUMENT) {
                // The database write runs inside parsing, on whichever thread calls parseIQ.
                IUserProvider dbUserProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
                dbUserProvider.updateUsers(listUser);
                break;
            }
        }
    }
    /**
     * Reads the chat part of a workdetail. Each workchat becomes a MyApplyWorkChatInfo handed to
     * setChatList, and atts, informusers and fields elements met on the way are sent to their own
     * helpers. The loop ends at the closing workchats, workdetail or query, or at the end of the
     * document, and workInfoDatil checks which of these it was.
     */
    private void workChatInfo(MyApplyWorkDetailInfo mainInfo, XmlPullParser parser) throws Exception {
        // Holds the most recent workchat, so that an atts element that follows one attaches its
        // files to that chat.
        MyApplyWorkChatInfo resInfo = null;
        while (true) {
            int eventType = parser.next();
            String tagName = parser.getName();
            // A new object per workchat replaces resInfo, so later atts go to this chat and not to
            // an earlier one.
            if (eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("workchat")) {
                resInfo = new MyApplyWorkChatInfo();
                int count = parser.getAttributeCount();
                for (int i = 0; i < count; i++) {
                    String attrName = parser.getAttributeName(i);
                    String attrValue = parser.getAttributeValue(i);
                    switch (attrName.toLowerCase(Locale.getDefault())) {
                        case "userid":
                            resInfo.setUserid(Integer.parseInt(attrValue));
                            break;
                        case "type":
                            resInfo.setType(Integer.parseInt(attrValue));
                            break;
                        case "iswait":
                            resInfo.setIswait(Integer.parseInt(attrValue));
                            break;
                        case "content":
                            resInfo.setContent(attrValue);
                            break;
                        case "identity":
                            resInfo.setIdentity(attrValue);
                            break;
                        case "createtime":
                            resInfo.setCreatetime(attrValue);
                            break;
                        case "attachment":
                            resInfo.setAttachment(attrValue);
                            break;
                        case "username":
                            resInfo.username = attrValue;
                            break;
                        case "avatar":
                            resInfo.avatar = attrValue;
                            break;
                        case "sex":
                            resInfo.sex = Integer.parseInt(attrValue);
                            break;
                    }
                }
                // Added as soon as its attributes are read. Attachments that follow are added to
                // the same object afterwards.
                mainInfo.setChatList(resInfo);
            } else if (eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("atts")) {
                // An atts element seen before any workchat is not parsed. Its att children then
                // match no branch here and are stepped over.
                if (resInfo != null) {
                    parseWorkChatAtts(resInfo, parser);
                }
            } else if (eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("informusers")) {
                // An informusers element anywhere in the chat part is saved to the database like
                // one met as the first child.
                informuser(parser);
            } else if (eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("fields")) {
                // Fields met among the chats are read into the same detail object as leading
                // fields.
                workFieldInfo(mainInfo, parser);
            } else if ((eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("workchats"))
                    || (eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("workdetail"))
                    || (eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("query"))
                    || eventType == XmlPullParser.END_DOCUMENT) {
                // The matched end tag stays current, and workInfoDatil reads its name to decide
                // whether more fields follow.
                break;
            }
        }
    }

    /**
     * Reads each att start tag into an AttachmentInfo and adds it to the given chat, returning on
     * the closing atts with the parser left on that tag.
     */
    private void parseWorkChatAtts(MyApplyWorkChatInfo resInfo, XmlPullParser parser) throws Exception {
        while (true) {
            int eventType = parser.next();
            String tagName = parser.getName();
            if (eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("att")) {
                AttachmentInfo att = new AttachmentInfo();
                int count = parser.getAttributeCount();
                for (int i = 0; i < count; i++) {
                    String attrName = parser.getAttributeName(i);
                    String attrValue = parser.getAttributeValue(i);
                    // Separate ifs rather than an else-if chain, so each name is compared with
                    // every label, but distinct labels mean at most one matches. For example,
                    // attid="9" size="2048" fileext="pdf" gives setAttid(9), setSize(2048) and
                    // setFileext("pdf").
                    if (attrName.equalsIgnoreCase("attid")) {
                        att.setAttid(Integer.parseInt(attrValue));
                    }
                    if (attrName.equalsIgnoreCase("userid")) {
                        att.setUserid(Integer.parseInt(attrValue));
                    }
                    if (attrName.equalsIgnoreCase("username")) {
                        att.setUserName(attrValue);
                    }
                    if (attrName.equalsIgnoreCase("module")) {
                        att.setModule(Integer.parseInt(attrValue));
                    }
                    if (attrName.equalsIgnoreCase("name")) {
                        att.setName(attrValue);
                    }
                    if (attrName.equalsIgnoreCase("attachmentfile")) {
                        att.setAttachmentFile(attrValue);
                    }
                    if (attrName.equalsIgnoreCase("fileid")) {
                        att.setFileid(attrValue);
                    }
                    if (attrName.equalsIgnoreCase("createtime")) {
                        att.setCreatetime(attrValue);
                    }
                    if (attrName.equalsIgnoreCase("isdeleted")) {
                        att.setIsDeleted(Integer.parseInt(attrValue));
                    }
                    if (attrName.equalsIgnoreCase("fileext")) {
                        att.setFileext(attrValue);
                    }
                    if (attrName.equalsIgnoreCase("path")) {
                        att.setPath(attrValue);
                    }
                    if (attrName.equalsIgnoreCase("contenttype")) {
                        att.setContenttype(attrValue);
                    }
                    if (attrName.equalsIgnoreCase("size")) {
                        att.setSize(Integer.parseInt(attrValue));
                    }
                    if (attrName.equalsIgnoreCase("origin")) {
                        att.setOrigin(Integer.parseInt(attrValue));
                    }
                    if (attrName.equalsIgnoreCase("client")) {
                        att.setClient(Integer.parseInt(attrValue));
                    }
                }
                // Added after all of the att's attributes are read, in document order.
                resInfo.attachments.add(att);
            } else if (eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("atts")) {
                break;
            }
        }
    }

    /**
     * Reads field elements for a workdetail into setFieldList. It stops at the closing fields or
     * workdetail, the closing query, or the end of the document. Java picks this overload over the
     * flowinfo one by the static type of mainInfo.
     */
    private void workFieldInfo(MyApplyWorkDetailInfo mainInfo, XmlPullParser parser) throws Exception { //field
        while (true) {
            int eventType = parser.next();
            String tagName = parser.getName();
            if (eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("field")) {
                MyApplyWorkDatilField resInfo = new MyApplyWorkDatilField();
                int count = parser.getAttributeCount();
                for (int i = 0; i < count; i++) {
                    String attrName = parser.getAttributeName(i);
                    String attrValue = parser.getAttributeValue(i);
                    // For example, title="Reason" isrequired="1" type="text" gives
                    // setTitle("Reason"), setIsrequired(1) and setType("text"). type, subtype and
                    // options stay strings, while detail, layout, size and sort are parsed as
                    // ints.
                    switch (attrName.toLowerCase(Locale.getDefault())) {
                        case "value":
                            resInfo.setValue(attrValue);
                            break;
                        case "title":
                            resInfo.setTitle(attrValue);
                            break;
                        case "describe":
                            resInfo.setDescribe(attrValue);
                            break;
                        case "detail":
                            resInfo.setDetail(Integer.parseInt(attrValue));
                            break;
                        case "isrequired":
                            resInfo.setIsrequired(Integer.parseInt(attrValue));
                            break;
                        case "layout":
                            resInfo.setLayout(Integer.parseInt(attrValue));
                            break;
                        case "size":
                            resInfo.setSize(Integer.parseInt(attrValue));
                            break;
                        case "type":
                            resInfo.setType(attrValue);
                            break;
                        case "subtype":
                            resInfo.setSubtype(attrValue);
                            break;
                        case "options":
                            resInfo.setOptions(attrValue);
                            break;
                        case "canelse":
                            resInfo.setCanelse(Integer.parseInt(attrValue));
                            break;
                        case "optionlayout":
                            resInfo.setOptionlayout(Integer.parseInt(attrValue));
                            break;
                        case "isreadonly":
                            resInfo.setIsreadonly(Integer.parseInt(attrValue));
                            break;
                        case "sort":
                            resInfo.setSort(Integer.parseInt(attrValue));
                            break;
                        case "worktitle":
                            resInfo.setWorktitle(attrValue);
                            break;
                    }
                }
                // One call per field element, in document order.
                mainInfo.setFieldList(resInfo);
            } else if ((eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("fields"))
                    || (eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("workdetail"))
                    || (eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("query"))
                    || eventType == XmlPullParser.END_DOCUMENT) {
                // Stopping on the closing workdetail lets the call at the end of workInfoDatil
                // finish even when no further fields element exists.
                break;
            }
        }
    }

    /**
     * Reads each step start tag under a flowinfo into a ReviewFlowinfoSteps and passes it to
     * setSteps. It stops at the closing steps or flowinfo, the closing query, or the end of the
     * document, and reviewInfoDetil uses the stopping name to decide whether fields follow.
     */
    private void reviewInfoStep(ReviewFlowinfo mainInfo, XmlPullParser parser) throws Exception {
        while (true) {
            int eventType = parser.next();
            String tagName = parser.getName();
            if (eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("step")) {
                ReviewFlowinfoSteps resInfo = new ReviewFlowinfoSteps();
                int count = parser.getAttributeCount();
                for (int i = 0; i < count; i++) {
                    String attrName = parser.getAttributeName(i);
                    String attrValue = parser.getAttributeValue(i);
                    // For example, step="2" userid="4" username="Lee" gives setStep(2),
                    // setUserid(4) and username "Lee". username, avatar and sex go straight to
                    // public fields.
                    switch (attrName.toLowerCase(Locale.getDefault())) {
                        case "userid":
                            resInfo.setUserid(Integer.parseInt(attrValue));
                            break;
                        case "step":
                            resInfo.setStep(Integer.parseInt(attrValue));
                            break;
                        case "username":
                            resInfo.username = attrValue;
                            break;
                        case "avatar":
                            resInfo.avatar = attrValue;
                            break;
                        case "sex":
                            resInfo.sex = Integer.parseInt(attrValue);
                            break;
                    }
                }
                // One call per step element, after its attributes are read.
                mainInfo.setSteps(resInfo);
            } else if ((eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("steps"))
                    || (eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("flowinfo"))
                    || (eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("query"))
                    || eventType == XmlPullParser.END_DOCUMENT) {
                break;
            }
        }
    }

    /**
     * The flowinfo counterpart of the workdetail field reader. It has the same attribute mapping,
     * but it fills a ReviewFlowinfo and stops on the closing flowinfo instead of workdetail. A
     * field attribute added to only one of the two overloads is read only in that section.
     */
    private void workFieldInfo(ReviewFlowinfo mainInfo, XmlPullParser parser) throws Exception { //field
        while (true) {
            int eventType = parser.next();
            String tagName = parser.getName();
            if (eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("field")) {
                MyApplyWorkDatilField resInfo = new MyApplyWorkDatilField();
                int count = parser.getAttributeCount();
                for (int i = 0; i < count; i++) {
                    String attrName = parser.getAttributeName(i);
                    String attrValue = parser.getAttributeValue(i);
                    switch (attrName.toLowerCase(Locale.getDefault())) {
                        case "value":
                            resInfo.setValue(attrValue);
                            break;
                        case "title":
                            resInfo.setTitle(attrValue);
                            break;
                        case "describe":
                            resInfo.setDescribe(attrValue);
                            break;
                        case "detail":
                            resInfo.setDetail(Integer.parseInt(attrValue));
                            break;
                        case "isrequired":
                            resInfo.setIsrequired(Integer.parseInt(attrValue));
                            break;
                        case "layout":
                            resInfo.setLayout(Integer.parseInt(attrValue));
                            break;
                        case "size":
                            resInfo.setSize(Integer.parseInt(attrValue));
                            break;
                        case "type":
                            resInfo.setType(attrValue);
                            break;
                        case "subtype":
                            resInfo.setSubtype(attrValue);
                            break;
                        case "options":
                            resInfo.setOptions(attrValue);
                            break;
                        case "canelse":
                            resInfo.setCanelse(Integer.parseInt(attrValue));
                            break;
                        case "optionlayout":
                            resInfo.setOptionlayout(Integer.parseInt(attrValue));
                            break;
                        case "isreadonly":
                            resInfo.setIsreadonly(Integer.parseInt(attrValue));
                            break;
                        case "sort":
                            resInfo.setSort(Integer.parseInt(attrValue));
                            break;
                        case "worktitle":
                            resInfo.setWorktitle(attrValue);
                            break;
                    }
                }
                // One call per field element, in document order.
                mainInfo.setFieldList(resInfo);
            } else if ((eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("fields"))
                    || (eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("flowinfo"))
                    || (eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("query"))
                    || eventType == XmlPullParser.END_DOCUMENT) {
                // Stopping on the closing flowinfo lets reviewInfoDetil's last call return when no
                // fields element follows the steps.
                break;
            }
        }
    }
    /**
     * Reads a flowinfo's attributes, then an optional informusers list, then its steps, and then
     * its fields. Each stage starts where the previous one left the parser. Here sort is parsed as
     * an int, unlike the string sort read in parseDaily.
     */
    private void reviewInfoDetil(ReviewFlowinfo mainInfo, XmlPullParser parser) throws Exception {
        // Attributes are read while the parser is still on the flowinfo start tag, before any
        // next() call.
        int count = parser.getAttributeCount();
        for (int i = 0; i < count; i++) {
            String attrName = parser.getAttributeName(i);
            String attrValue = parser.getAttributeValue(i);
            switch (attrName.toLowerCase(Locale.getDefault())) {
                case "isgetflowinfo":
                    mainInfo.setIsgetflowinfo(Integer.parseInt(attrValue));
                    break;
                case "flowid":
                    mainInfo.setFlowid(Integer.parseInt(attrValue));
                    break;
                case "templateid":
                    mainInfo.setTemplateid(Integer.parseInt(attrValue));
                    break;
                case "title":
                    mainInfo.setTitle(attrValue);
                    break;
                case "describe":
                    mainInfo.setDescribe(attrValue);
                    break;
                case "icon":
                    mainInfo.setIcon(attrValue);
                    break;
                case "sort":
                    mainInfo.setSort(Integer.parseInt(attrValue));
                    break;
                case "attachment":
                    mainInfo.setAttachment(attrValue);
                    break;
                case "informuserids":
                    mainInfo.setInformuserids(attrValue);
                    break;
            }
        }
        // Consumes one event, so informusers is recognised only as the first child. If that event
        // is the steps start tag instead, reviewInfoStep still works, because it looks for step
        // children rather than steps. For an empty flowinfo that event is its end tag, and nothing
        // more is read.
        if (parser.next() == XmlPullParser.END_TAG) {
            return;
        }
        if (parser.getName().equalsIgnoreCase("informusers")) {
            informuser(parser);
        }
        // Reads steps up to the closing steps, or up to the closing flowinfo when no steps element
        // is present.
        reviewInfoStep(mainInfo, parser);
        // Without a steps element, reviewInfoStep stops at the closing flowinfo, and no fields
        // are read.
        if (!"flowinfo".equalsIgnoreCase(parser.getName())) {
            // Reached after the closing steps, and it reads the fields that follow up to the
            // closing fields or flowinfo.
            workFieldInfo(mainInfo, parser);//field
        }
    }

}
