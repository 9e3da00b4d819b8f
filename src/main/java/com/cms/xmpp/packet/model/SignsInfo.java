/*
 * Carries a check-in list query or result and renders it as one pushcards element. The element
 * holds paging figures, a time window, shift minutes and patrol point ids. Entries are collected
 * through the add methods or setSignInfos into three separate lists, but toXML writes the children
 * of only one list. Statistics entries take priority whenever any exist; otherwise an isstate of 1
 * selects patrol points, and any other value selects check-in records.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: SignsInfo
 * @Description: 巡检打卡 所有的打卡列表
 * 
 */
public class SignsInfo extends BaseModel {

	public static final String ELEMENT_NAME = "pushcards"; //用户打卡部分

	public static final String ATTRIBUTE_USERIDS = "userids"; // 用户ID s

	public static final String ATTRIBUTE_START_TIME = "starttime"; // 开始时间

	public static final String ATTRIBUTE_END_TIME = "endtime"; // 截止时间

	public static final String ATTRIBUTE_PAGE = "page"; // 页数

	public static final String ATTRIBUTE_PAGE_SIZE = "pagesize"; // 每页数量

	public static final String ATTRIBUTE_ITEM_COUNT = "itemcount"; // 总数量

	public static final String ATTRIBUTE_LANDMARK = "landmark"; //地标ID

	public static final String ATTRIBUTE_SIGN_TYPE = "signtype"; // 类型 普通打卡0 位置显示1
	
	public static final String ATTRIBUTE_NEXTPOINT = "nextpoint";
	
	public static final String ATTRIBUTE_NEXTPOINTEND = "nextpointend"; // 最后一个打桩的点 位置显示1
	
	public static final String ATTRIBUTE_NEXTPOINTPREV = "nextpointprev"; // 上一个打桩的点 位置显示1
	
	public static final String ATTRIBUTE_SIGNPOINTS= "signpoint"; // 地图上的点
	
	public static final String ATTRIBUTE_STATE= "state"; // 上下班类型1上班2下班
	
	public static final String ATTRIBUTE_STIME= "stime"; // 1上班 一天的第几分钟
	
	public static final String ATTRIBUTE_ETIME= "etime"; // 2下班 一天的第几分钟
	
	public static final String ATTRIBUTE_PRESTIME= "prestime"; // 1提前 一天的第几分钟
	
	public static final String ATTRIBUTE_NEXTTIME= "nextetime"; // 2延迟 一天的第几分钟
	
	public static final String ATTRIBUTE_TYPES= "types"; // 打卡类型
	
	public static final String ATTRIBUTE_NEXTPOINTTYPE= "nextpointtype";  /*巡更点 是一天巡更的 几个点 加入最后一个点 1、起点更新 2、中点更新 3、终点区域打卡*/
	
	public static final String ATTRIBUTE_STARTPOINT= "startpoint";
	
	public static final String ATTRIBUTE_ENDPOINT= "endpoint";
	
	public static final String ATTRIBUTE_SIGNADDRESS= "signaddress";
	
	public static final String ATTRIBUTE_DIFFSECOND= "diffsecond";
	
	public static final String ATTRIBUTE_SIGN_STATE = "signstate";
	
	public static final String ATTRIBUTE_IS_STATE = "isstate"; //0普通打卡签到列表1巡检点打卡列表 2巡检轨迹 
	
	public static final String ATTRIBUTE_IS_ADD = "isadd"; // 1 是后台打卡 为多人多次打卡保留 
	

	/**
	 * Defaults to 3 and is exposed only through its accessors; toXML never writes it.
	 */
	private int client = 3;

	/**
	 * toXML treats these three lists as alternatives and writes only one of them per call, so
	 * entries in the other two do not appear in the XML.
	 */
	private List<SignInfo> signInfos = new ArrayList<SignInfo>();// 每天所有的签到
	private List<SignPointInfo> signPointInfos = new ArrayList<SignPointInfo>(); //巡检点信息
	private List<SignstatisticInfo> signstatisticInfos = new ArrayList<SignstatisticInfo>(); //巡检点 人员 签到信息
	
	public int itemcount; // 总签到记录

	public int page; // 总页数

	public int pagesize; // 每页数量

	public int signtype;// 0全部 1 已经打卡的

	/**
	 * Comma-separated user ids, handed to the attribute helper as one string without being split.
	 */
	public String userids; // 某个用户或多个用户的单独列表数据 用逗号隔开

	private String starttime; // 安排开始时间

	private String endtime;  //安排截止时间
	
	public String signaddress;  // 打卡时 后台判定打卡的地址
	
	private int isstate; //0普通打卡签到列表1巡检点打卡列表 2巡检轨迹
	
	private int isadd; // 1 是后台打卡 为多人多次打卡保留
	
	private long diffsecond; //时间戳

	public String landmark; // 打卡地标标题

	public int signstate; // 1安排 2打卡 或未打卡 为后台管理预留

	/**
	 * Start and end points are plain strings; toXML writes them unchanged when not null and does
	 * not parse the coordinates.
	 */
	public String startpoint; // 币分割 开始记录点开始经纬度

	public String endpoint; // 币分割 结束记录点开始经纬度
	
	private int state;    //1上班 2下班
	
	/**
	 * stime, etime, prestime and nextetime are minutes of the day from 0 to 1439; for example 9:00
	 * is 540 and 18:00 is 1080. A value of 0 is not written.
	 */
	private int stime;     //1上班 一天的第几分钟
	
	private int etime;     //2下班 一天的第几分钟
	
	private int prestime;  //提前 一天的第几分钟
	
	private int nextetime;  //延迟 一天的第几分钟
	
	private int types;  //类型 1平时早班 2平时中班 3平时晚班 4平时通班 5节假日早班 6节假日中班 7节假日晚班 8节假日通班
	
	private int nextpoint;
	
	private int nextpointprev;
	
	/**
	 * @Title: addSignInfo
	 * @Description: 添加每个用户所有的签到
	 * @param signInfo
	 */
	public void addSignInfo(SignInfo signInfo) {
		// Feeds the list that toXML uses when no statistics exist and isstate is not 1.
		this.signInfos.add(signInfo);
	}
	
	/**
	 * @Title: addSignPointsInfo
	 * @Description: 添加每个用户所有的巡检信息 不包括签到和轨迹
	 * @param signPointInfo
	 */
	public void addSignPointsInfo(SignPointInfo signPointInfo) {
		// These entries are written only when isstate is 1 and the statistics list is empty.
		this.signPointInfos.add(signPointInfo);
	}
	
	/**
	 * @Title: addSignstatisticInfo
	 * @Description: 添加巡检点人员签到信息
	 * @param signstatisticIInfo
	 */
	public void addSignstatisticInfo(SignstatisticInfo  signstatisticIInfo) {
		// A single entry here makes toXML write the statistics list and skip the other two.
		this.signstatisticInfos.add(signstatisticIInfo);
	}

	/**
	 * Returns the field itself, so callers can add to or clear the list directly and the change
	 * shows in the next toXML.
	 */
	public List<SignstatisticInfo> getSignstatisticInfos() {
		return signstatisticInfos;
	}

	public List<SignPointInfo> getSignPointInfos() {
		return signPointInfos;
	}
	
	public SignsInfo() {
	}

	public int getClient() {
		return client;
	}

	public void setClient(int client) {
		this.client = client;
	}

	public int getIsstate() {
		return isstate;
	}

	public void setIsstate(int isstate) {
		this.isstate = isstate;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public long getDiffsecond() {
		return diffsecond;
	}

	public void setDiffsecond(long diffsecond) {
		this.diffsecond = diffsecond;
	}

	public int getStime() {
		return stime;
	}

	public void setStime(int stime) {
		this.stime = stime;
	}

	public int getEtime() {
		return etime;
	}

	public void setEtime(int etime) {
		this.etime = etime;
	}

	public int getPrestime() {
		return prestime;
	}

	public void setPrestime(int prestime) {
		this.prestime = prestime;
	}

	public int getNextetime() {
		return nextetime;
	}

	public void setNextetime(int nextetime) {
		this.nextetime = nextetime;
	}

	public int getTypes() {
		return types;
	}

	public void setTypes(int types) {
		this.types = types;
	}

	public int getNextpoint() {
		return nextpoint;
	}

	public void setNextpoint(int nextpoint) {
		this.nextpoint = nextpoint;
	}

	public int getNextpointprev() {
		return nextpointprev;
	}

	public void setNextpointprev(int nextpointprev) {
		this.nextpointprev = nextpointprev;
	}

	public int getIsadd() {
		return isadd;
	}

	public void setIsadd(int isadd) {
		this.isadd = isadd;
	}

	public String getStarttime() {
		return starttime;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public List<SignInfo> getSignInfos() {
		return signInfos;
	}

	/**
	 * The list must not be null if toXML reaches the check-in branch, because size() is called on
	 * it there.
	 */
	public void setSignInfos(List<SignInfo> signInfos) {
		this.signInfos = signInfos;
	}

	@Override
	public String toXML() {

		// The start tag stays open while attributes are appended, then closes either with > and
		// children or with />.
		StringBuilder xml = new StringBuilder();
		xml.append(String.format("<%s", ELEMENT_NAME));

		if (isadd>0)
			GenerateSimpleXmlAttribute(xml, ATTRIBUTE_IS_ADD, isadd);
		
		if (isstate>0)
			GenerateSimpleXmlAttribute(xml, ATTRIBUTE_IS_STATE, isstate);
		
		if (state > 0)
			GenerateSimpleXmlAttribute(xml, ATTRIBUTE_STATE, state);

		if (diffsecond> 0)
			GenerateSimpleXmlAttribute(xml, ATTRIBUTE_DIFFSECOND, diffsecond);
		
		if (stime > 0)
			GenerateSimpleXmlAttribute(xml, ATTRIBUTE_STIME, stime);
		
		if (etime > 0)
			GenerateSimpleXmlAttribute(xml, ATTRIBUTE_ETIME, etime);
		
		if (prestime > 0)
			GenerateSimpleXmlAttribute(xml, ATTRIBUTE_PRESTIME, prestime);
		
		if (nextetime > 0)
			GenerateSimpleXmlAttribute(xml, ATTRIBUTE_NEXTTIME, nextetime);
		
		if (starttime != null)
			GenerateSimpleXmlAttribute(xml, ATTRIBUTE_START_TIME, starttime);
		
		if (endtime != null)
			GenerateSimpleXmlAttribute(xml, ATTRIBUTE_END_TIME, endtime);
		
		// Written with no check, so a types of 0 still produces the attribute.
		GenerateSimpleXmlAttribute(xml, ATTRIBUTE_TYPES, types);
		
		if (nextpoint > 0)
			GenerateSimpleXmlAttribute(xml, ATTRIBUTE_NEXTPOINT, nextpoint);
		
		if (nextpointprev > 0)
			GenerateSimpleXmlAttribute(xml, ATTRIBUTE_NEXTPOINTPREV, nextpointprev);
		
		if (page > 0)
			GenerateSimpleXmlAttribute(xml, ATTRIBUTE_PAGE, page);
		
		if (pagesize > 0)
			GenerateSimpleXmlAttribute(xml, ATTRIBUTE_PAGE_SIZE, pagesize);
		
		if (itemcount > 0)
			GenerateSimpleXmlAttribute(xml, ATTRIBUTE_ITEM_COUNT, itemcount);
		
		if (userids != null)
			GenerateSimpleXmlAttribute(xml, ATTRIBUTE_USERIDS, userids);
		
		// Also unconditional, so signtype 0 (all records) is written explicitly rather than left
		// out.
		GenerateSimpleXmlAttribute(xml, ATTRIBUTE_SIGN_TYPE, signtype);
		
		if (landmark != null)
			GenerateSimpleXmlAttribute(xml, ATTRIBUTE_LANDMARK, landmark);
		
		if (startpoint != null)
			GenerateSimpleXmlAttribute(xml, ATTRIBUTE_STARTPOINT, startpoint);
		
		if (endpoint !=null)
			GenerateSimpleXmlAttribute(xml, ATTRIBUTE_ENDPOINT, endpoint);
		
		if (signaddress !=null){
			GenerateSimpleXmlAttribute(xml, ATTRIBUTE_SIGNADDRESS, signaddress);
		}
		
		// signstate is likewise always written, even when 0.
		GenerateSimpleXmlAttribute(xml, ATTRIBUTE_SIGN_STATE, signstate);
	
		// Chooses the children to write. For example, with two statistics entries and isstate 1,
		// both statistics elements are written and the patrol points are ignored; with no
		// statistics and isstate 1, the patrol points are written; with isstate 0 or 2, the
		// check-in records are written.
		if (signstatisticInfos.size() > 0) {
			xml.append(">");
			for (SignstatisticInfo s : signstatisticInfos) {
				xml.append(s.toXML());
			}
			xml.append(String.format("</%s>", ELEMENT_NAME));
		}else{
		if(isstate == 1){
			if (signPointInfos.size() > 0) {
				xml.append(">");
				for (SignPointInfo s : signPointInfos) {
					xml.append(s.toXML());
				}
				xml.append(String.format("</%s>", ELEMENT_NAME));
			} else {
				// An empty selected list gives a self-closing pushcards element, even if another
				// list has entries.
				xml.append("/>");
			}
		}else{
			if (signInfos.size() > 0) {
				xml.append(">");
				for (SignInfo s : signInfos) {
					xml.append(s.toXML());
				}
				xml.append(String.format("</%s>", ELEMENT_NAME));
			} else {
				xml.append("/>");
			}
		}
		}
		return xml.toString();
	}

}
