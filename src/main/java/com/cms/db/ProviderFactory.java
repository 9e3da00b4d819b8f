/*
 * Collects the model classes behind the database tables in one fixed order, turns them into SQL
 * statements, and separately pairs each provider interface with its implementation on a DBHelper.
 * getTableClasses and its helpers build a new list on every call. getTableSqlArray walks that list
 * and uses reflection to call either getCreateTableSql() or getUpgradeTableSql(int, int) on each
 * class, so the list order is the order of the returned statements. The two public SQL methods
 * differ only in how many arguments they forward, and that count picks create or upgrade mode.
 * createAllProviders is a separate entry point that only calls addProvider on the helper it is
 * given; the class keeps no state of its own.
 */
package com.cms.db;

import android.text.TextUtils;

import com.cms.db.model.AnnouncementAttachmentInfoImpl;
import com.cms.db.model.AnnouncementInfoImpl;
import com.cms.db.model.AnnouncementTypeInfoImpl;
import com.cms.db.model.AnnouncementViewUserInfoImpl;
import com.cms.db.model.ArticleCommentInfoImpl;
import com.cms.db.model.AssemblyAlertUserInfoImpl;
import com.cms.db.model.AssemblyAttachmentInfoImpl;
import com.cms.db.model.AssemblyCommentInfoImpl;
import com.cms.db.model.AssemblyInfoImpl;
import com.cms.db.model.AssemblyMediaInfoImpl;
import com.cms.db.model.AssemblyOtherReplyInfoImpl;
import com.cms.db.model.AssemblyReplyInfoImpl;
import com.cms.db.model.AssemblyTagInfoImpl;
import com.cms.db.model.AssemblyUserInfoImpl;
import com.cms.db.model.AssemblyUserReadInfoImpl;
import com.cms.db.model.AttachmentInfoImpl;
import com.cms.db.model.CalendarPlanInfoImpl;
import com.cms.db.model.ChatGroupInfoImpl;
import com.cms.db.model.ChatGroupUserInfoImpl;
import com.cms.db.model.ColleagueCircleArticleInfoImpl;
import com.cms.db.model.CorpBaoXiuCommentInfoImpl;
import com.cms.db.model.CorpBaoXiuGroupImpl;
import com.cms.db.model.CorpBaoXiuPostInfoImpl;
import com.cms.db.model.CorpBaoXiuSectionImpl;
import com.cms.db.model.CorpBaoXiuSubjectInfoImpl;
import com.cms.db.model.CorpBaoXiuTemportarySubjectPostInfoImpl;
import com.cms.db.model.CorpBaoXiuVoteInfoImpl;
import com.cms.db.model.CorpBaoXiuVoteItemInfoImpl;
import com.cms.db.model.CorpNeedCommentInfoImpl;
import com.cms.db.model.CorpNeedGroupImpl;
import com.cms.db.model.CorpNeedPostInfoImpl;
import com.cms.db.model.CorpNeedSectionImpl;
import com.cms.db.model.CorpNeedSubjectInfoImpl;
import com.cms.db.model.CorpNeedTemportarySubjectPostInfoImpl;
import com.cms.db.model.CorpNeedVoteInfoImpl;
import com.cms.db.model.CorpNeedVoteItemInfoImpl;
import com.cms.db.model.CorpSpaceEnterrpiseImpl;
import com.cms.db.model.CorporateServiceCommentInfoImpl;
import com.cms.db.model.CorporateServiceGroupImpl;
import com.cms.db.model.CorporateServicePostInfoImpl;
import com.cms.db.model.CorporateServiceSectionImpl;
import com.cms.db.model.CorporateServiceSubjectInfoImpl;
import com.cms.db.model.CorporateServiceTemportarySubjectPostInfoImpl;
import com.cms.db.model.CorporateServiceVoteInfoImpl;
import com.cms.db.model.CorporateServiceVoteItemInfoImpl;
import com.cms.db.model.CustomTagInfoImpl;
import com.cms.db.model.DailyCommentInfoImpl;
import com.cms.db.model.DailyInfoImpl;
import com.cms.db.model.DailyTypeImpl;
import com.cms.db.model.DepartmentInfoImpl;
import com.cms.db.model.DiskFilesInfoImpl;
import com.cms.db.model.EnshrineInfoImpl;
import com.cms.db.model.EveryDayJoinCommentInfoImpl;
import com.cms.db.model.EveryDayJoinGroupImpl;
import com.cms.db.model.EveryDayJoinPostInfoImpl;
import com.cms.db.model.EveryDayJoinSectionImpl;
import com.cms.db.model.EveryDayJoinSubjectInfoImpl;
import com.cms.db.model.EveryDayJoinTemportarySubjectPostInfoImpl;
import com.cms.db.model.EveryDayJoinVoteInfoImpl;
import com.cms.db.model.EveryDayJoinVoteItemInfoImpl;
import com.cms.db.model.ForumCommentInfoImpl;
import com.cms.db.model.ForumGroupImpl;
import com.cms.db.model.ForumPostInfoImpl;
import com.cms.db.model.ForumSectionImpl;
import com.cms.db.model.ForumSubjectInfoImpl;
import com.cms.db.model.ForumSubjectPostInfoImpl;
import com.cms.db.model.ForumVoteInfoImpl;
import com.cms.db.model.ForumVoteItemInfoImpl;
import com.cms.db.model.GroupFriendImpl;
import com.cms.db.model.GroupInfoImpl;
import com.cms.db.model.InviteUserInfoImpl;
import com.cms.db.model.LearnAttachmentInfoImpl;
import com.cms.db.model.LearnCommentInfoImpl;
import com.cms.db.model.LearnCourseInfoImpl;
import com.cms.db.model.LearnTypeInfoImpl;
import com.cms.db.model.LoadTimeImpl;
import com.cms.db.model.MeetingCommentInfoImpl;
import com.cms.db.model.MeetingInfoImpl;
import com.cms.db.model.MeetingReplyInfoImpl;
import com.cms.db.model.MeetingUserInfoImpl;
import com.cms.db.model.MessageInfoImpl;
import com.cms.db.model.MyArticleInfoImpl;
import com.cms.db.model.MyDetailInfoImpl;
import com.cms.db.model.NotificationInfoImpl;
import com.cms.db.model.NotificationPromptInfoImpl;
import com.cms.db.model.RequestAlertUserInfoImpl;
import com.cms.db.model.RequestAttachmentInfoImpl;
import com.cms.db.model.RequestCommentInfoImpl;
import com.cms.db.model.RequestInfoImpl;
import com.cms.db.model.RequestMediaInfoImpl;
import com.cms.db.model.RequestOtherReplyInfoImpl;
import com.cms.db.model.RequestReplyInfoImpl;
import com.cms.db.model.RequestTagInfoImpl;
import com.cms.db.model.RequestTemporaryReplyInfoImpl;
import com.cms.db.model.RequestUserInfoImpl;
import com.cms.db.model.RequestUserReadInfoImpl;
import com.cms.db.model.RequestUserStatusInfoImpl;
import com.cms.db.model.ResponsiveCommentInfoImpl;
import com.cms.db.model.ResponsiveInfoImpl;
import com.cms.db.model.ResponsiveReplyInfoImpl;
import com.cms.db.model.ResponsiveUserInfoImpl;
import com.cms.db.model.RoleInfoImpl;
import com.cms.db.model.SeaChatAttInfoImpl;
import com.cms.db.model.SeaChatMessageGroupInfoImpl;
import com.cms.db.model.SeaChatMessageGroupUserInfoImpl;
import com.cms.db.model.SeaChatMessageInfoImpl;
import com.cms.db.model.SeaCircleCommentInfoImpl;
import com.cms.db.model.SeaCircleInfoImpl;
import com.cms.db.model.SeaCirclePraisenfoImpl;
import com.cms.db.model.SeaFirendInfoImpl;
import com.cms.db.model.SeekHelpCommentInfoImpl;
import com.cms.db.model.SeekHelpInfoImpl;
import com.cms.db.model.SeekHelpOtherReplyInfoImpl;
import com.cms.db.model.SeekHelpReplyInfoImpl;
import com.cms.db.model.SeekHelpTagInfoImpl;
import com.cms.db.model.SeekHelpTemporaryReplyInfoImpl;
import com.cms.db.model.SeekHelpUserInfoImpl;
import com.cms.db.model.SocietyCommentInfoImpl;
import com.cms.db.model.SocietyInfoImpl;
import com.cms.db.model.SocietyPostInfoImpl;
import com.cms.db.model.SocietyThreadInfoImpl;
import com.cms.db.model.SocietyTypeInfoImpl;
import com.cms.db.model.SocietyUserInfoImpl;
import com.cms.db.model.SocietyVoteInfoImpl;
import com.cms.db.model.SocietyVoteItemInfoImpl;
import com.cms.db.model.SubjectCommentInfoImpl;
import com.cms.db.model.SubjectInfoImpl;
import com.cms.db.model.SubjectReplyInfoImpl;
import com.cms.db.model.SubjectReplyTemporaryInfoImpl;
import com.cms.db.model.SubjectTagInfoImpl;
import com.cms.db.model.SubjectUserInfoImpl;
import com.cms.db.model.TaskAlertUserInfoImpl;
import com.cms.db.model.TaskAttachmentInfoImpl;
import com.cms.db.model.TaskCommentInfoImpl;
import com.cms.db.model.TaskInfoImpl;
import com.cms.db.model.TaskMediaInfoImpl;
import com.cms.db.model.TaskOtherReplyInfoImpl;
import com.cms.db.model.TaskReplyInfoImpl;
import com.cms.db.model.TaskTagInfoImpl;
import com.cms.db.model.TaskTemporaryCommentInfoImpl;
import com.cms.db.model.TaskTemporaryReplyInfoImpl;
import com.cms.db.model.TaskTypeInfoImpl;
import com.cms.db.model.TaskUserInfoImpl;
import com.cms.db.model.TaskUserReadInfoImpl;
import com.cms.db.model.TaskUserStatusInfoImpl;
import com.cms.db.model.TicketAppealInfoImpl;
import com.cms.db.model.TicketExchangeInfoImpl;
import com.cms.db.model.TicketInfoImpl;
import com.cms.db.model.TogetherCommentInfoImpl;
import com.cms.db.model.TogetherGroupImpl;
import com.cms.db.model.TogetherPostInfoImpl;
import com.cms.db.model.TogetherSectionImpl;
import com.cms.db.model.TogetherSubjectInfoImpl;
import com.cms.db.model.TogetherTemportarySubjectPostInfoImpl;
import com.cms.db.model.TogetherVoteInfoImpl;
import com.cms.db.model.TogetherVoteItemInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.model.UserSectorInfoImpl;
import com.cms.db.provider.AssemblyOtherReplyProviderImpl;
import com.cms.db.provider.AssemblyReplyProviderImpl;
import com.cms.db.provider.CustomTagProviderImpl;
import com.cms.db.provider.DailyCommentProviderImpl;
import com.cms.db.provider.DailyProviderImpl;
import com.cms.db.provider.DailyTypeProviderImpl;
import com.cms.db.provider.DepartmentProviderImpl;
import com.cms.db.provider.DiskFilesProviderImpl;
import com.cms.db.provider.EnshrineInfoProviderImpl;
import com.cms.db.provider.EveryDayJoinCommentProviderImpl;
import com.cms.db.provider.EveryDayJoinGroupProviderImpl;
import com.cms.db.provider.EveryDayJoinPostProviderImpl;
import com.cms.db.provider.EveryDayJoinSectionProviderImpl;
import com.cms.db.provider.EveryDayJoinSubjectProviderImpl;
import com.cms.db.provider.EveryDayJoinTemporarySubjectPostProviderImpl;
import com.cms.db.provider.EveryDayJoinVoteItemProviderImpl;
import com.cms.db.provider.EveryDayJoinVoteProviderImpl;
import com.cms.db.provider.ForumCommentProviderImpl;
import com.cms.db.provider.ForumGroupProviderImpl;
import com.cms.db.provider.ForumPostProviderImpl;
import com.cms.db.provider.ForumSectionProviderImpl;
import com.cms.db.provider.ForumSubjectPostProviderImpl;
import com.cms.db.provider.ForumSubjectProviderImpl;
import com.cms.db.provider.ForumVoteItemProviderImpl;
import com.cms.db.provider.ForumVoteProviderImpl;
import com.cms.db.provider.GroupFriendProviderImpl;
import com.cms.db.provider.GroupProviderImpl;
import com.cms.db.provider.InviteUserProviderImpl;
import com.cms.db.provider.LearnAttachmentProviderImpl;
import com.cms.db.provider.LearnCommentProviderImpl;
import com.cms.db.provider.LearnCourseProviderImpl;
import com.cms.db.provider.LearnTypeProviderImpl;
import com.cms.db.provider.LoadTimeProviderImpl;
import com.cms.db.provider.MessageProviderImpl;
import com.cms.db.provider.MyArticleProviderImpl;
import com.cms.db.provider.MyDetialProviderImpl;
import com.cms.db.provider.NotificationPromptProviderImpl;
import com.cms.db.provider.NotificationProviderImpl;
import com.cms.db.provider.RequestAlertUserProviderImpl;
import com.cms.db.provider.RequestAttachmentProviderImpl;
import com.cms.db.provider.RequestCommentProviderImpl;
import com.cms.db.provider.RequestMediaProviderImpl;
import com.cms.db.provider.RequestOtherReplyProviderImpl;
import com.cms.db.provider.RequestProviderImpl;
import com.cms.db.provider.RequestReplyProviderImpl;
import com.cms.db.provider.RequestTagProviderImpl;
import com.cms.db.provider.RequestTemporaryReplyProviderImpl;
import com.cms.db.provider.RequestUserProviderImpl;
import com.cms.db.provider.RequestUserReadProviderImpl;
import com.cms.db.provider.RequestUserStatusProviderImpl;
import com.cms.db.provider.ResponsiveCommentProviderImpl;
import com.cms.db.provider.ResponsiveProviderImpl;
import com.cms.db.provider.ResponsiveReplyProviderImpl;
import com.cms.db.provider.ResponsiveUserProviderImpl;
import com.cms.db.provider.RoleProviderImpl;
import com.cms.db.provider.SeaAttachmentProviderImpl;
import com.cms.db.provider.SeaChatMessageGroupProviderImpl;
import com.cms.db.provider.SeaChatMessageGroupUserProviderImpl;
import com.cms.db.provider.SeaChatMessageProviderImpl;
import com.cms.db.provider.SeaCircleCommentProviderImpl;
import com.cms.db.provider.SeaCirclePraiseProviderImpl;
import com.cms.db.provider.SeaCircleProviderImpl;
import com.cms.db.provider.SeaFriendProviderImpl;
import com.cms.db.provider.SeekHelpCommentProviderImpl;
import com.cms.db.provider.SeekHelpOtherReplyProviderImpl;
import com.cms.db.provider.SeekHelpProviderImpl;
import com.cms.db.provider.SeekHelpReplyProviderImpl;
import com.cms.db.provider.SeekHelpTagProviderImpl;
import com.cms.db.provider.SeekHelpTemporaryReplyProviderImpl;
import com.cms.db.provider.SeekHelpUsersProviderImpl;
import com.cms.db.provider.SocietyCommentProviderImpl;
import com.cms.db.provider.SocietyDetailProviderImpl;
import com.cms.db.provider.SocietyPostProviderImpl;
import com.cms.db.provider.SocietyThreadProviderImpl;
import com.cms.db.provider.SocietyTypeProviderImpl;
import com.cms.db.provider.SocietyUserProviderImpl;
import com.cms.db.provider.SocietyVoteItemProviderImpl;
import com.cms.db.provider.SocietyVoteProviderImpl;
import com.cms.db.provider.TaskAlertUserProviderImpl;
import com.cms.db.provider.TaskAttachmentProviderImpl;
import com.cms.db.provider.TaskCommentProviderImpl;
import com.cms.db.provider.TaskMediaProviderImpl;
import com.cms.db.provider.TaskOtherReplyProviderImpl;
import com.cms.db.provider.TaskProviderImpl;
import com.cms.db.provider.TaskReplyProviderImpl;
import com.cms.db.provider.TaskTagProviderImpl;
import com.cms.db.provider.TaskTemporaryCommentProviderImpl;
import com.cms.db.provider.TaskTemporaryReplyProviderImpl;
import com.cms.db.provider.TaskTypeProviderImpl;
import com.cms.db.provider.TaskUserProviderImpl;
import com.cms.db.provider.TaskUserReadProviderImpl;
import com.cms.db.provider.TaskUserStatusProviderImpl;
import com.cms.db.provider.TicketAppealProviderImpl;
import com.cms.db.provider.TicketExchangeProviderImpl;
import com.cms.db.provider.TicketProviderImpl;
import com.cms.db.provider.TogetherCommentProviderImpl;
import com.cms.db.provider.TogetherGroupProviderImpl;
import com.cms.db.provider.TogetherPostProviderImpl;
import com.cms.db.provider.TogetherSectionProviderImpl;
import com.cms.db.provider.TogetherSubjectProviderImpl;
import com.cms.db.provider.TogetherTemporarySubjectPostProviderImpl;
import com.cms.db.provider.TogetherVoteItemProviderImpl;
import com.cms.db.provider.TogetherVoteProviderImpl;
import com.cms.db.provider.UserProviderImpl;
import com.cms.db.provider.UserSectorProviderImpl;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Has only static methods and no fields, so each SQL call builds its lists anew and no result
 * depends on an earlier call.
 */
public class ProviderFactory
{
    /**
     * Returns a new mutable list on each call. The order of the add calls here, followed by the
     * three helpers appended at the end, is exactly the order in which table SQL is emitted, so
     * moving a class moves its statements.
     */
    private static List<Class<?>> getTableClasses()
    {
        // Filled only by the add calls below and the helpers; nothing removes entries. A class
        // added twice would have its SQL emitted twice.
        List<Class<?>> list = new ArrayList<Class<?>>();
        list.add(DepartmentInfoImpl.class);
        list.add(GroupFriendImpl.class);
        list.add(GroupInfoImpl.class);
        list.add(NotificationInfoImpl.class);
        list.add(RoleInfoImpl.class);
        list.add(UserInfoImpl.class);
        list.add(UserSectorInfoImpl.class);
        list.add(TicketInfoImpl.class);
        list.add(TicketAppealInfoImpl.class);
        list.add(DailyInfoImpl.class);
        list.add(DailyCommentInfoImpl.class);
        list.add(CalendarPlanInfoImpl.class);
        list.add(TaskUserStatusInfoImpl.class);
        list.add(RequestUserStatusInfoImpl.class);
        list.add(AnnouncementInfoImpl.class);
        list.add(AnnouncementTypeInfoImpl.class);
        list.add(CustomTagInfoImpl.class);
        list.add(TaskInfoImpl.class);
        list.add(TaskUserInfoImpl.class);
        list.add(TaskAlertUserInfoImpl.class);
        list.add(TaskTypeInfoImpl.class);
        list.add(TaskUserReadInfoImpl.class);
        list.add(TaskTagInfoImpl.class);
        list.add(TaskAttachmentInfoImpl.class);
        list.add(TaskMediaInfoImpl.class);
        list.add(TaskReplyInfoImpl.class);
        list.add(TaskOtherReplyInfoImpl.class);
        list.add(TaskCommentInfoImpl.class);
        list.add(RequestInfoImpl.class);
        list.add(RequestUserInfoImpl.class);
        list.add(RequestAlertUserInfoImpl.class);
        list.add(RequestUserReadInfoImpl.class);
        list.add(RequestTagInfoImpl.class);
        list.add(RequestAttachmentInfoImpl.class);
        list.add(RequestMediaInfoImpl.class);
        list.add(RequestReplyInfoImpl.class);
        list.add(RequestOtherReplyInfoImpl.class);
        list.add(RequestTemporaryReplyInfoImpl.class);
        list.add(RequestCommentInfoImpl.class);
        list.add(MessageInfoImpl.class);
        list.add(AnnouncementAttachmentInfoImpl.class);
        list.add(AnnouncementViewUserInfoImpl.class);
        // LoadTimeImpl sits between the announcement and chat classes, while its provider is
        // registered in initTaskProvider; table order and provider grouping are independent.
        list.add(LoadTimeImpl.class);
        list.add(ChatGroupInfoImpl.class);
        list.add(ChatGroupUserInfoImpl.class);
        list.add(ForumGroupImpl.class);
        list.add(ForumSectionImpl.class);
        list.add(ForumSubjectInfoImpl.class);
        list.add(ForumPostInfoImpl.class);
        list.add(ForumCommentInfoImpl.class);
        list.add(ForumSubjectPostInfoImpl.class);
        list.add(ForumVoteInfoImpl.class);
        list.add(ForumVoteItemInfoImpl.class);
        list.add(AttachmentInfoImpl.class);
        list.add(SeekHelpInfoImpl.class);
        list.add(SeekHelpUserInfoImpl.class);
        list.add(SeekHelpTagInfoImpl.class);
        list.add(SeekHelpReplyInfoImpl.class);
        list.add(SeekHelpOtherReplyInfoImpl.class);
        list.add(SeekHelpTemporaryReplyInfoImpl.class);
        list.add(SeekHelpCommentInfoImpl.class);
        list.add(DailyTypeImpl.class);
        list.add(ArticleCommentInfoImpl.class);
        list.add(ColleagueCircleArticleInfoImpl.class);
        list.add(MyArticleInfoImpl.class);
        list.add(MyDetailInfoImpl.class);
        list.add(EnshrineInfoImpl.class);
        list.add(ResponsiveInfoImpl.class);
        list.add(ResponsiveUserInfoImpl.class);
        list.add(ResponsiveReplyInfoImpl.class);
        list.add(ResponsiveCommentInfoImpl.class);
        list.add(LearnTypeInfoImpl.class);
        list.add(LearnCourseInfoImpl.class);
        list.add(LearnAttachmentInfoImpl.class);
        list.add(LearnCommentInfoImpl.class);
        list.add(SocietyTypeInfoImpl.class);
        list.add(SocietyInfoImpl.class);
        list.add(SocietyUserInfoImpl.class);
        list.add(SocietyThreadInfoImpl.class);
        list.add(SocietyPostInfoImpl.class);
        list.add(SocietyCommentInfoImpl.class);
        list.add(SocietyVoteInfoImpl.class);
        list.add(SocietyVoteItemInfoImpl.class);
        // The task temporary reply and comment tables are added here, well after the other task
        // classes, so their statements come later than the rest of the task group.
        list.add(TaskTemporaryReplyInfoImpl.class);
        list.add(TaskTemporaryCommentInfoImpl.class);
        list.add(NotificationPromptInfoImpl.class);
        list.add(InviteUserInfoImpl.class);
        list.add(TicketExchangeInfoImpl.class);
        // AssemblyUserInfoImpl is listed before AssemblyInfoImpl, unlike the task and request
        // groups, where the main class comes first.
        list.add(AssemblyUserInfoImpl.class);
        list.add(AssemblyInfoImpl.class);
        list.add(AssemblyAlertUserInfoImpl.class);
        list.add(AssemblyUserReadInfoImpl.class);
        list.add(AssemblyTagInfoImpl.class);
        list.add(AssemblyAttachmentInfoImpl.class);
        list.add(AssemblyMediaInfoImpl.class);
        list.add(AssemblyReplyInfoImpl.class);
        list.add(AssemblyOtherReplyInfoImpl.class);
        list.add(AssemblyCommentInfoImpl.class);
        list.add(DiskFilesInfoImpl.class);
        // The sea, community and corporate-service classes are appended after every core class, in
        // the order of these three calls, so their statements are always the last ones in the
        // result.
        initSeaClasses(list);
        initCommunityClasses(list);
        initCorporateServiceClasses(list);
        return list;
    }
    
    /**
     * Appends to the caller's list in place and returns nothing, so it depends on getTableClasses
     * having created the list first.
     */
    private static void initSeaClasses(List<Class<?>> list){
        list.add(SeaFirendInfoImpl.class);//通讯录--联系人信息
        list.add(SeaChatMessageInfoImpl.class);//消息记录信息
        list.add(SeaChatMessageGroupInfoImpl.class);//群聊信息
        list.add(SeaChatMessageGroupUserInfoImpl.class);//群聊用户信息
        
        list.add(SeaChatAttInfoImpl.class);//海聊附件信息
        list.add(SeaCircleInfoImpl.class);//海圈主题信息
        list.add(SeaCircleCommentInfoImpl.class);//海圈评论信息
        list.add(SeaCirclePraisenfoImpl.class);//海圈点赞信息
    }
    
    /**
     * Uses the same in-place append as initSeaClasses; the subject classes come before the meeting
     * classes in the output.
     */
    private static void initCommunityClasses(List<Class<?>> list){
    	list.add(SubjectInfoImpl.class);
    	list.add(SubjectUserInfoImpl.class);
    	list.add(SubjectReplyInfoImpl.class);
    	list.add(SubjectReplyTemporaryInfoImpl.class);
    	list.add(SubjectCommentInfoImpl.class);
    	list.add(SubjectTagInfoImpl.class);
    	
    	list.add(MeetingInfoImpl.class);
    	list.add(MeetingUserInfoImpl.class);
    	list.add(MeetingReplyInfoImpl.class);
    	list.add(MeetingCommentInfoImpl.class);
    }
    
    /**
     * 企业服务相关表
     */
    private static void initCorporateServiceClasses(List<Class<?>> list){
    	//公司服务
    	list.add(CorporateServiceCommentInfoImpl.class);
    	// This overload takes the list and is picked by the compiler from the argument type; the
    	// DBHelper overload with the same name registers providers and plays no part in table SQL.
    	list.add(CorporateServiceGroupImpl.class);
    	list.add(CorporateServicePostInfoImpl.class);
    	list.add(CorporateServiceSectionImpl.class);
    	list.add(CorporateServiceSubjectInfoImpl.class);
    	list.add(CorporateServiceTemportarySubjectPostInfoImpl.class);
    	list.add(CorporateServiceVoteInfoImpl.class);
    	list.add(CorporateServiceVoteItemInfoImpl.class);
    	//每日参赞
    	list.add(EveryDayJoinCommentInfoImpl.class);
    	// Inside each block, the comment class comes before the group, post and section classes,
    	// so the SQL order follows these lines and not any parent-child relation between the
    	// tables.
    	list.add(EveryDayJoinGroupImpl.class);
    	list.add(EveryDayJoinPostInfoImpl.class);
    	list.add(EveryDayJoinVoteInfoImpl.class);
    	list.add(EveryDayJoinSectionImpl.class);
    	list.add(EveryDayJoinSubjectInfoImpl.class);
    	list.add(EveryDayJoinTemportarySubjectPostInfoImpl.class);
    	list.add(EveryDayJoinVoteItemInfoImpl.class);
    	//部门需求
    	list.add(CorpNeedCommentInfoImpl.class);
    	list.add(CorpNeedGroupImpl.class);
    	list.add(CorpNeedPostInfoImpl.class);
    	list.add(CorpNeedSectionImpl.class);
    	list.add(CorpNeedSubjectInfoImpl.class);
    	list.add(CorpNeedTemportarySubjectPostInfoImpl.class);
    	list.add(CorpNeedVoteInfoImpl.class);
    	list.add(CorpNeedVoteItemInfoImpl.class);
    	//公司动态
    	list.add(TogetherCommentInfoImpl.class);
    	list.add(TogetherGroupImpl.class);
    	list.add(TogetherPostInfoImpl.class);
    	list.add(TogetherSectionImpl.class);
    	list.add(TogetherSubjectInfoImpl.class);
    	list.add(TogetherTemportarySubjectPostInfoImpl.class);
    	list.add(TogetherVoteInfoImpl.class);
    	list.add(TogetherVoteItemInfoImpl.class);
    	//空间企业
    	list.add(CorpSpaceEnterrpiseImpl.class);
    	//报修申请
    	list.add(CorpBaoXiuCommentInfoImpl.class);
    	list.add(CorpBaoXiuGroupImpl.class);
    	list.add(CorpBaoXiuPostInfoImpl.class);
    	list.add(CorpBaoXiuSectionImpl.class);
    	list.add(CorpBaoXiuSubjectInfoImpl.class);
    	list.add(CorpBaoXiuTemportarySubjectPostInfoImpl.class);
    	list.add(CorpBaoXiuVoteInfoImpl.class);
    	list.add(CorpBaoXiuVoteItemInfoImpl.class);
    }
    
    /**
     * The mode is chosen by argument count alone. Exactly two Integers mean an upgrade from the
     * first version to the second; any other count, including none, means create. For example,
     * getUpgradeTableSqlArray(3, 4) passes {3, 4}, and each class is asked for
     * getUpgradeTableSql(3, 4). getCreateTableSqlArray() passes an empty array, and each class is
     * asked for getCreateTableSql().
     */
    private static List<String> getTableSqlArray(Integer... _updateParameter)
    {
        // Gathers statements from every class in table order. A class that returns null or empty
        // SQL, or whose reflective call fails, adds nothing, so the result can be shorter than the
        // class list or even empty.
        List<String> list = new ArrayList<String>();
        // Rebuilt on every call rather than cached, so this loop always sees the full current
        // class list.
        List<Class<?>> classes = getTableClasses();
        for (Class<?> item : classes)
        {
            try
            {
            	// Checked again for each class even though the argument count never changes inside
            	// the loop. A length of 1 or 3 also falls into the create branch.
            	if(_updateParameter.length != 2){
        			// getMethod only sees public methods, including inherited ones. If a class has
        			// no public no-argument getCreateTableSql, NoSuchMethodException is thrown and
        			// the catch below skips that class.
        			Method method = item.getMethod("getCreateTableSql");
                    // The null receiver works only because the method is expected to be static.
                    // The result is cast to String, and any exception thrown inside
                    // getCreateTableSql reaches this code wrapped in InvocationTargetException.
                    String sql = (String)method.invoke(null);
                    // TextUtils.isEmpty is true for null or a zero-length string, so a class can
                    // return either to add no statement. A string made only of spaces still counts
                    // as non-empty and is added.
                    if (!TextUtils.isEmpty(sql))
                    {
                    	// A create statement is added whole, without splitting on semicolons,
                    	// unlike the upgrade branch below.
                    	list.add(sql);
                    }
        		}else{
        			// Looks up the overload with two primitive int parameters exactly. A method
        			// declared with Integer parameters would not match, and the class would be
        			// skipped through NoSuchMethodException.
        			Method method = item.getMethod("getUpgradeTableSql", int.class, int.class);
    				// Casting the Integer[] to Object[] makes invoke spread it as two separate
    				// arguments instead of passing one array argument. Reflection then unboxes
    				// each Integer into its int parameter.
    				String sql = (String)method.invoke(null, (Object[])_updateParameter);
    				// Here null or empty means the class has nothing to change for this version
    				// pair, and it contributes no statements.
    				if (!TextUtils.isEmpty(sql)) {
    					// Upgrade SQL can hold several statements joined by semicolons, and each
    					// becomes its own list entry. For example, "ALTER TABLE t ADD a;ALTER
    					// TABLE t ADD b;" splits into the two ALTER statements, because
    					// String.split drops trailing empty strings. The split ignores quoting, so
    					// a semicolon inside a string literal would cut that statement in two.
    					String[] sqls = sql.split(";");
    					if(sqls != null && sqls.length > 0){
    						// Keeps the pieces in their original order, so a class's upgrade steps
    						// run in the order it wrote them, and each class's steps stay together
    						// ahead of the next class.
    						for(int i = 0; i < sqls.length; ++i){
    							 // Skips empty pieces, such as the one produced between ";;" in
    							 // the middle of the string. A piece holding only spaces or a
    							 // newline is still added.
    							 if(!TextUtils.isEmpty(sqls[i]))
    								 list.add(sqls[i].replace(";", ""));
    						}
    					}
    				}
        		}
            }
            catch (NoSuchMethodException e)
            {
                // Each catch only prints the stack trace, and the loop moves on to the next class.
                // One failing class therefore never stops the others from producing SQL, and the
                // caller gets a list without that class's statements.
                e.printStackTrace();
            }
            catch (IllegalAccessException e)
            {
                e.printStackTrace();
            }
            catch (IllegalArgumentException e)
            {
                e.printStackTrace();
            }
            catch (InvocationTargetException e)
            {
                e.printStackTrace();
            }
        }
        // The order is table-list order, and within one class it is the order of its split
        // statements.
        return list;
    }

    /**
     * Entry point for creating every table from scratch. It passes no arguments, so
     * getTableSqlArray takes the create branch.
     */
    public static List<String> getCreateTableSqlArray()
    {
        return getTableSqlArray();
    }
    /**
     * Entry point for a schema upgrade. Both versions are boxed into a two-element Integer array,
     * which is the only input that selects the upgrade branch; each class decides from the version
     * pair which statements, if any, to return.
     */
    public static List<String> getUpgradeTableSqlArray(int oldVersion, int newVersion)
    {
        return getTableSqlArray(oldVersion, newVersion);
    }
    /* Add New Provider */
    public static void createAllProviders(DBHelper helper)
    {
        // Only calls addProvider on the given helper, each time with an interface class and its
        // implementation class, in the fixed order of these calls. The table list above is kept
        // separately, so adding a model class there registers no provider, and registering a
        // provider adds no table.
        initNotificationProviders(helper);
        initUserSectorProviders(helper);
        initGroupProviders(helper);
        initTicketProviders(helper);
        initTicketAppealProvider(helper);
        initDailyProvider(helper);
        initDailyCommentProvider(helper);
        initCalendarPlanProvider(helper);
        initUserStatusProvider(helper);
        initAnnouncementProvider(helper);
        initCustomTagProvider(helper);
        initTaskProvider(helper);
        initTaskReplyProvider(helper);
        initRequestProvider(helper);
        initRequestReplyProvider(helper);
        initMessageProvider(helper);
        initChatProvider(helper);
        initForumProvider(helper);
        initAttachmentProvider(helper);
        initSeekHelpProvider(helper);
        initDailyTypeProvider(helper);
        initCircle(helper);
        initEnshrine(helper);
        initDiskFile(helper);
        initResponsive(helper);
        initResponsiveReplyProvider(helper);
        initLearnProvider(helper);
        initSociety(helper);
        initNotificationPromptProvider(helper);
        initInviteUserProvider(helper);
        initSeaProvider(helper);
        initAssemblyReplyProvider(helper);
        initAssemblyProvider(helper);
        // Resolves to the DBHelper overload because of the argument type, not to the list overload
        // used for table classes.
        initCorporateServiceClasses(helper);
    }
    
    /**
     * Registers only the EveryDayJoin and Together providers. The CorporateService, CorpNeed,
     * CorpSpaceEnterrpise and CorpBaoXiu classes that the list overload adds as tables get no
     * addProvider call anywhere in this class.
     */
    private static void initCorporateServiceClasses(DBHelper helper){
    	helper.addProvider(IEveryDayJoinCommentProvider.class, EveryDayJoinCommentProviderImpl.class);
    	helper.addProvider(IEveryDayJoinGroupProvider.class, EveryDayJoinGroupProviderImpl.class);
    	helper.addProvider(IEveryDayJoinPostProvider.class, EveryDayJoinPostProviderImpl.class);
    	helper.addProvider(IEveryDayJoinSectionProvider.class, EveryDayJoinSectionProviderImpl.class);
    	helper.addProvider(IEveryDayJoinSubjectProvider.class, EveryDayJoinSubjectProviderImpl.class);
    	helper.addProvider(IEveryDayJoinTemporarySubjectPostProvider.class, EveryDayJoinTemporarySubjectPostProviderImpl.class);
    	helper.addProvider(IEveryDayJoinVoteItemProvider.class, EveryDayJoinVoteItemProviderImpl.class);
    	helper.addProvider(IEveryDayJoinVoteProvider.class, EveryDayJoinVoteProviderImpl.class);
    	
    	// The Together pairs are registered after every EveryDayJoin pair; in the table list,
    	// CorporateService and CorpNeed classes sit between the two groups.
    	helper.addProvider(ITogetherCommentProvider.class, TogetherCommentProviderImpl.class);
    	helper.addProvider(ITogetherGroupProvider.class, TogetherGroupProviderImpl.class);
    	helper.addProvider(ITogetherPostProvider.class, TogetherPostProviderImpl.class);
    	helper.addProvider(ITogetherSectionProvider.class, TogetherSectionProviderImpl.class);
    	helper.addProvider(ITogetherSubjectProvider.class, TogetherSubjectProviderImpl.class);
    	helper.addProvider(ITogetherTemporarySubjectPostProvider.class, TogetherTemporarySubjectPostProviderImpl.class);
    	helper.addProvider(ITogetherVoteItemProvider.class, TogetherVoteItemProviderImpl.class);
    	helper.addProvider(ITogetherVoteProvider.class, TogetherVoteProviderImpl.class);
    }
    
    /**
     * Registers the sea contact, chat, group, attachment and circle providers. The order of these
     * lines differs from initSeaClasses, because provider registration and table order are
     * independent lists.
     */
    private static void initSeaProvider(DBHelper helper){
        helper.addProvider(ISeaFriendsProvider.class, SeaFriendProviderImpl.class);
        helper.addProvider(ISeaChatMessageGroupUserProvider.class, SeaChatMessageGroupUserProviderImpl.class);
        helper.addProvider(ISeaChatMessageProvider.class, SeaChatMessageProviderImpl.class);
        helper.addProvider(ISeaChatMessageGroupProvider.class, SeaChatMessageGroupProviderImpl.class);
        helper.addProvider(ISeaAttachmentProvider.class, SeaAttachmentProviderImpl.class);
        helper.addProvider(ISeaCircleProvider.class, SeaCircleProviderImpl.class );
        helper.addProvider(ISeaCircleCommentProvider.class, SeaCircleCommentProviderImpl.class);
        helper.addProvider(ISeaCirclePraiseProvider.class, SeaCirclePraiseProviderImpl.class);
    }
    /**
	 * 社团
	 */
	private static void initSociety(DBHelper _helper) {
		// Registers the society type, detail, user, thread, post, comment, vote and vote item
		// providers, pairing each interface name as spelled with its implementation.
		_helper.addProvider(ISocietyTypeProvider.class, SocietyTypeProviderImpl.class);
		_helper.addProvider(ISocietyDetaiProvider.class, SocietyDetailProviderImpl.class);
		_helper.addProvider(ISocietyUserProvider.class, SocietyUserProviderImpl.class);
		_helper.addProvider(ISocietyThreadProvider.class, SocietyThreadProviderImpl.class);
		_helper.addProvider(ISocietyPostProvider.class, SocietyPostProviderImpl.class);
		_helper.addProvider(ISocietyCommentProvider.class, SocietyCommentProviderImpl.class);
		_helper.addProvider(ISocietyVoteProvider.class, SocietyVoteProviderImpl.class);
		_helper.addProvider(ISocietyVoteItemProvider.class, SocietyVoteItemProviderImpl.class);
	}
	
	/**
	 * Runs late in createAllProviders, after the society providers, although its table class sits
	 * near the end of the core table list.
	 */
	private static void initNotificationPromptProvider(DBHelper _helper){
		_helper.addProvider(INotificationPromptProvider.class, NotificationPromptProviderImpl.class);
	}
	private static void initInviteUserProvider(DBHelper _helper){
		_helper.addProvider(IInviteUserProvider.class, InviteUserProviderImpl.class);
	}
	/**
	 * 培训课程
	 */
	private static void initLearnProvider(DBHelper _helper) {
		// Registers the learn type, course, attachment and comment providers, matching the four
		// learn classes in the table list.
		_helper.addProvider(ILearnTypeProvider.class, LearnTypeProviderImpl.class);
		_helper.addProvider(ILearnCourseProvider.class, LearnCourseProviderImpl.class);
		_helper.addProvider(ILearnAttachmentProvider.class, LearnAttachmentProviderImpl.class);
		_helper.addProvider(ILearnCommentProvider.class, LearnCommentProviderImpl.class);
	}
	/**
	 * 求助
	 */
	private static void initSeekHelpProvider(DBHelper _helper) {
		// Registers the main, user, reply, other reply, comment, tag and temporary reply providers
		// in one helper, while tasks and requests split theirs across two helpers.
		_helper.addProvider(ISeekHelpProvider.class, SeekHelpProviderImpl.class);
		_helper.addProvider(ISeekHelpUsersProvider.class, SeekHelpUsersProviderImpl.class);
		_helper.addProvider(ISeekHelpReplyProvider.class, SeekHelpReplyProviderImpl.class);
		_helper.addProvider(ISeekHelpOtherReplyProvider.class, SeekHelpOtherReplyProviderImpl.class);
		_helper.addProvider(ISeekHelpCommentProvider.class, SeekHelpCommentProviderImpl.class);
		_helper.addProvider(ISeekHelpTagProvider.class, SeekHelpTagProviderImpl.class);
		_helper.addProvider(ISeekHelpTemporaryReplyProvider.class, SeekHelpTemporaryReplyProviderImpl.class);
	}
	
	private static void initAttachmentProvider(DBHelper _helper)
	{
	}

    /**
     * Registers group, section, subject, post, comment, subject post, vote and vote item in the
     * same order as the forum classes in the table list.
     */
    private static void initForumProvider(DBHelper _helper)
    {
        _helper.addProvider(IForumGroupProvider.class, ForumGroupProviderImpl.class);
        _helper.addProvider(IForumSectionProvider.class, ForumSectionProviderImpl.class);
        _helper.addProvider(IForumSubjectProvider.class, ForumSubjectProviderImpl.class);
        _helper.addProvider(IForumPostProvider.class, ForumPostProviderImpl.class);
        _helper.addProvider(IForumCommentProvider.class, ForumCommentProviderImpl.class);
        _helper.addProvider(IForumSubjectPostProvider.class, ForumSubjectPostProviderImpl.class);
        _helper.addProvider(IForumVoteProvider.class, ForumVoteProviderImpl.class);
        _helper.addProvider(IForumVoteItemProvider.class, ForumVoteItemProviderImpl.class);
    }
    
    /**
     * The first registration made by createAllProviders.
     */
    private static void initNotificationProviders(DBHelper _helper)
    {
        _helper.addProvider(INotificationProvider.class, NotificationProviderImpl.class);
    }
    
    /**
     * Registers the user, department, role and user-sector providers together. Their model classes
     * are near the start of the table list, though the two orders are independent.
     */
    private static void initUserSectorProviders(DBHelper _helper)
    {
        _helper.addProvider(IUserProvider.class, UserProviderImpl.class);
        _helper.addProvider(IDepartmentProvider.class, DepartmentProviderImpl.class);
        _helper.addProvider(IRoleProvider.class, RoleProviderImpl.class);
        _helper.addProvider(IUserSectorProvider.class, UserSectorProviderImpl.class);
    }
    
    /**
     * Pairs the group and group-friend providers, whose tables are the second and third entries of
     * the table list.
     */
    private static void initGroupProviders(DBHelper _helper)
    {
        _helper.addProvider(IGroupProvider.class, GroupProviderImpl.class);
        _helper.addProvider(IGroupFriendProvider.class, GroupFriendProviderImpl.class);
    }
    
    /**
     * Ticket exchange is registered here with the ticket provider, while its table class is added
     * much later in the table list, after the invite-user class.
     */
    private static void initTicketProviders(DBHelper _helper)
    {
        _helper.addProvider(ITicketProvider.class, TicketProviderImpl.class);
        _helper.addProvider(ITicketExchangeProvider.class, TicketExchangeProviderImpl.class);
    }
    
    /**
     * Kept separate from initTicketProviders and called right after it in createAllProviders.
     */
    private static void initTicketAppealProvider(DBHelper _helper)
    {
        _helper.addProvider(ITicketAppealProvider.class, TicketAppealProviderImpl.class);
    }
    
    private static void initDailyProvider(DBHelper _helper)
    {
        _helper.addProvider(IDailyProvider.class, DailyProviderImpl.class);
    }
    
    /**
     * Called much later in createAllProviders than the other daily helpers, after the seek-help
     * providers.
     */
    private static void initDailyTypeProvider(DBHelper _helper)
    {
        _helper.addProvider(IDailyTypeProvider.class, DailyTypeProviderImpl.class);
    }
    
    private static void initDailyCommentProvider(DBHelper _helper)
    {
        _helper.addProvider(IDailyCommentProvider.class, DailyCommentProviderImpl.class);
    }
    
    private static void initCalendarPlanProvider(DBHelper _helper)
    {
    	
    }

    /**
     * Registers both status providers in one helper, although one belongs with tasks and the other
     * with requests.
     */
    private static void initUserStatusProvider(DBHelper _helper)
    {
        _helper.addProvider(ITaskUserStatusProvider.class, TaskUserStatusProviderImpl.class);
        _helper.addProvider(IRequestUserStatusProvider.class, RequestUserStatusProviderImpl.class);
    }
    
    private static void initAnnouncementProvider(DBHelper _helper)
    {
        
    }
    
    private static void initCustomTagProvider(DBHelper _helper)
    {
        _helper.addProvider(ICustomTagProvider.class, CustomTagProviderImpl.class);
    }
    
    /**
     * Besides the main task, user, alert, type, read, tag, attachment and media providers, this
     * also registers ILoadTimeProvider, so moving the task registrations elsewhere must carry that
     * line along.
     */
    private static void initTaskProvider(DBHelper _helper)
    {
        _helper.addProvider(ITaskProvider.class, TaskProviderImpl.class);
        _helper.addProvider(ITaskUserProvider.class, TaskUserProviderImpl.class);
        _helper.addProvider(ITaskAlertUserProvider.class, TaskAlertUserProviderImpl.class);
        _helper.addProvider(ITaskTypeProvider.class, TaskTypeProviderImpl.class);
        _helper.addProvider(ITaskUserReadProvider.class, TaskUserReadProviderImpl.class);
        _helper.addProvider(ITaskTagProvider.class, TaskTagProviderImpl.class);
        _helper.addProvider(ITaskAttachmentProvider.class, TaskAttachmentProviderImpl.class);
        _helper.addProvider(ITaskMediaProvider.class, TaskMediaProviderImpl.class);
        _helper.addProvider(ILoadTimeProvider.class, LoadTimeProviderImpl.class);
    }
    
    /**
     * Covers the reply-side task providers: reply, comment, other reply, temporary reply and
     * temporary comment. It runs right after initTaskProvider.
     */
    private static void initTaskReplyProvider(DBHelper _helper)
    {
        _helper.addProvider(ITaskReplyProvider.class, TaskReplyProviderImpl.class);
        _helper.addProvider(ITaskCommentProvider.class, TaskCommentProviderImpl.class);
        _helper.addProvider(ITaskOtherReplyProvider.class, TaskOtherReplyProviderImpl.class);
        _helper.addProvider(ITaskTemporaryReplyProvider.class, TaskTemporaryReplyProviderImpl.class);
        _helper.addProvider(ITaskTemporaryCommentProvider.class, TaskTemporaryCommentProviderImpl.class);
    }
    
    /**
     * Despite its name, this registers the request provider itself together with its user, alert,
     * read, tag, attachment and media providers. The request reply providers are in
     * initRequestProvider, which createAllProviders calls first.
     */
    private static void initRequestReplyProvider(DBHelper _helper)
    {
        _helper.addProvider(IRequestProvider.class, RequestProviderImpl.class);
        _helper.addProvider(IRequestUserProvider.class, RequestUserProviderImpl.class);
        _helper.addProvider(IRequestAlertUserProvider.class, RequestAlertUserProviderImpl.class);
        _helper.addProvider(IRequestUserReadProvider.class, RequestUserReadProviderImpl.class);
        _helper.addProvider(IRequestTagProvider.class, RequestTagProviderImpl.class);
        _helper.addProvider(IRequestAttachmentProvider.class, RequestAttachmentProviderImpl.class);
        _helper.addProvider(IRequestMediaProvider.class, RequestMediaProviderImpl.class);
    }

    private static void initAssemblyReplyProvider(DBHelper _helper){
    	
    }
    
    /**
     * Registers the assembly other reply and reply providers. createAllProviders calls it after
     * initAssemblyReplyProvider.
     */
    private static void initAssemblyProvider(DBHelper _helper){
        _helper.addProvider(IAssemblyOtherReplyProvider.class, AssemblyOtherReplyProviderImpl.class);
        _helper.addProvider(IAssemblyReplyProvider.class, AssemblyReplyProviderImpl.class);
    }
    
    /**
     * Despite its name, this registers the reply-side request providers: other reply, reply,
     * comment and temporary reply.
     */
    private static void initRequestProvider(DBHelper _helper)
    {
        _helper.addProvider(IRequestOtherReplyProvider.class, RequestOtherReplyProviderImpl.class);
        _helper.addProvider(IRequestReplyProvider.class, RequestReplyProviderImpl.class);
        _helper.addProvider(IRequestCommentProvider.class, RequestCommentProviderImpl.class);
        _helper.addProvider(IRequestTemporaryReplyProvider.class, RequestTemporaryReplyProviderImpl.class);
    }
    /**
     * A single message provider, registered after both request helpers.
     */
    private static void initMessageProvider(DBHelper _helper)
    {
        _helper.addProvider(IMessageProvider.class, MessageProviderImpl.class);
    }
    
    private static void initChatProvider(DBHelper _helper)
    {
    }
    /**
     * Registers the article and detail providers, keeping the interface names as spelled.
     */
    private static void initCircle(DBHelper _helper)
    {
        _helper.addProvider(IMyArticleProvider.class, MyArticleProviderImpl.class);
        _helper.addProvider(IMyDetialProvider.class, MyDetialProviderImpl.class);
    }
    /**
     * The enshrine provider is paired with its implementation immediately after the circle
     * providers.
     */
    private static void initEnshrine(DBHelper _helper)
    {
        _helper.addProvider(IEnshrineInfoProvider.class, EnshrineInfoProviderImpl.class);
    }
    /**
     * Registers the disk files provider, whose table class is the last one in the core list before
     * the sea classes.
     */
    private static void initDiskFile(DBHelper _helper)
    {
        _helper.addProvider(IDiskFilesProvider.class, DiskFilesProviderImpl.class);
    }
    /**
     * Registers the main and user providers. Reply and comment are in initResponsiveReplyProvider,
     * which createAllProviders calls right after this method.
     */
    private static void initResponsive(DBHelper _helper){
    	_helper.addProvider(IResponsiveProvider.class, ResponsiveProviderImpl.class);
    	_helper.addProvider(IResponsiveUserProvider.class, ResponsiveUserProviderImpl.class);
    }
    /**
     * Completes the responsive group started by initResponsive; together the two helpers cover all
     * four responsive table classes.
     */
    private static void initResponsiveReplyProvider(DBHelper _helper){
    	_helper.addProvider(IResponsiveReplyProvider.class,ResponsiveReplyProviderImpl.class);
    	_helper.addProvider(IResponsiveCommentProvider.class,ResponsiveCommentProviderImpl.class);
    }
}
