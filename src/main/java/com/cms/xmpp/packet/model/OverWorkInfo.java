/*
 * Models an "overwork" XMPP element carrying a module id and a count, and holds a shared lookup
 * from module id to its display name.
 */
package com.cms.xmpp.packet.model;

import android.util.SparseArray;

import com.cms.xmpp.packet.BaseModel;

public class OverWorkInfo extends BaseModel{

	public static final String ELEMENT_NAME = "overwork";
	// 模块ID 1.任务 2.请示 3.求助 4.工作日程 5.视频会议
	public static final String ATTRIBUTE_MODULE_ID = "moduleid";
	public static final String ATTRIBUTE_NUMS = "nums";

	private int moduleId;
	private int nums;

	/**
	 * Public, static and mutable, so it is shared by every caller in the process; the static block
	 * below fills it once with ids 1 to 9. Looking up an id with no entry, such as 0 or 10, gives
	 * null from SparseArray.get.
	 */
	public static SparseArray<String> moduleName = new SparseArray<String>();

	static {
		moduleName.put(1, "任务");
		moduleName.put(2, "请示");
		moduleName.put(3, "求助");
		moduleName.put(4, "工作日程");
		moduleName.put(5, "视频会议");
		moduleName.put(6, "学海无涯");
		moduleName.put(7, "工作日志");
		moduleName.put(8, "招聘管理");
		moduleName.put(9, "档案借阅");
	}

	/**
	 * Writes moduleid and nums only when non-zero and ends with "/>", so an object with both at
	 * zero gives a bare overwork tag.
	 */
	public String toXML() {
		StringBuilder buf = new StringBuilder();
		buf.append(String.format("<%s", ELEMENT_NAME));
		if(this.moduleId != 0){
			this.GenerateSimpleXmlAttribute(buf, ATTRIBUTE_MODULE_ID,moduleId);
    	}

		if(this.nums != 0){
			this.GenerateSimpleXmlAttribute(buf, ATTRIBUTE_NUMS, nums);
    	}

		buf.append("/>");
		return buf.toString();
	}

	public int getNums() {
		return nums;
	}

	public void setNums(int nums) {
		this.nums = nums;
	}

	public int getModuleId() {
		return moduleId;
	}

	public void setModuleId(int moduleId) {
		this.moduleId = moduleId;
	}

}
