/*
 * Plain data holder for one exchange meeting, with ids, type, times kept as strings, content, and
 * flags for following, editing, visibility and red packets; fields are package-private and no
 * accessors are shown.
 */
package com.cms.activity.jiaoliuhui.bean;

public class ExchangeMeetingInfo {

	int ExchangeMeetingId;
	int TypeId;
	String TypeName;
	String StartTime;
	String EndTime;
	String CreateDate;
	String Title;
	String Content;
	String ImgUrl;
	int UserId;
	boolean IsDelete;
	int IsDirect;
	
	boolean IsFollow;
	boolean MustAcceptFirst;//必须接受才能查看
	boolean CanEditExchangeMeeting;//是否可编辑活动
	boolean IsOnlyLook;//只能自己查看
	boolean IsOpenRedPacket;
	
	String StateName;//状态名称
	String AddTime;
	int RedPacketId;//红包Id
	boolean CanEditUser;
	String UpdateTime;
	
	int GratuityTotalMoney;
	boolean UserCanTopReplys;
	int RootId;
	String ServerTime;
	String MobileContent;
	
}
