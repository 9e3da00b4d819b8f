/*
 * Holds one task project's identifiers, title, description, category, rank and user ids, along
 * with XML name constants for its element and attributes. Equality and hashing depend on projectid
 * alone. Only projectid and projecttitle travel through a Parcel, so writeToParcel and CREATOR
 * must keep the same write/read order, and every other field comes back at its default after a
 * round trip.
 */
package com.cms.xmpp.packet.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.cms.xmpp.packet.BaseModel;

import java.io.Serializable;

/**
 * 任务项目
 */

public class TaskProjectInfo extends BaseModel implements Serializable, Parcelable, Cloneable {
	/**
	 * None of these element or attribute name constants is read by this class's own methods.
	 */
	public static final String ELEMENT_head_project ="taskproject"; 

	public static final String ATTRIBUTE_projectid = "projectid"; // 项目序号
	public static final String ATTRIBUTE_categoryid = "categoryid"; // 逻辑类别
	public static final String ATTRIBUTE_projecttitle = "projecttitle"; // 项目标题
	public static final String ATTRIBUTE_projectintro = "projectintro"; // 项目说明
	public static final String ATTRIBUTE_projectrank = "projectrank"; // 项目级别
	public static final String ATTRIBUTE_projectserialid = "projectserialid"; // 项目序号排序
	public static final String ATTRIBUTE_categoryname = "categoryname"; // 类别名称
	public static final String ATTRIBUTE_userid = "userid"; // 当前用户序号
	public static final String ATTRIBUTE_createuserid = "createuserid"; // 项目创建者
	public static final String ATTRIBUTE_workuserid = "workuserid"; // 具体实施者

	public static final String ATTRIBUTE_taskid = "taskid"; // 任务序号

	/**
	 * projectid is the only field that equals and hashCode look at, so changing it changes the
	 * object's identity in hash-based collections.
	 */
	String projectid; // 项目序号
	String projecttitle; // 项目标题
	String projectintro; // 项目说明
	int categoryid; // 逻辑类别
	int projectrank; // 项目级别
	int projectserialid; // 项目序号排序
	String categoryname; // 类别名称
	int userid; // 当前用户序号
	int createuserid; // 项目创建者序号
	int workuserid;	// 具体实施者
	
	/**
	 * Has a matching ATTRIBUTE_taskid constant but is not written to the Parcel, so it is 0 after
	 * unparcelling.
	 */
	int taskid;

	public int getTaskid() {
		return taskid;
	}

	public void setTaskid(int taskid) {
		this.taskid = taskid;
	}

	public String getProjectid() {
		return projectid;
	}

	public void setProjectid(String projectid) {
		this.projectid = projectid;
	}

	public int getCategoryid() {
		return categoryid;
	}

	public void setCategoryid(int categoryid) {
		this.categoryid = categoryid;
	}

	public String getProjecttitle() {
		return projecttitle;
	}

	public void setProjecttitle(String projecttitle) {
		this.projecttitle = projecttitle;
	}

	public String getProjectintro() {
		return projectintro;
	}

	public void setProjectintro(String projectintro) {
		this.projectintro = projectintro;
	}

	public int getProjectrank() {
		return projectrank;
	}

	public void setProjectrank(int projectrank) {
		this.projectrank = projectrank;
	}

	public int getProjectserialid() {
		return projectserialid;
	}

	public void setProjectserialid(int projectserialid) {
		this.projectserialid = projectserialid;
	}

	public String getCategoryname() {
		return categoryname;
	}

	public void setCategoryname(String categoryname) {
		this.categoryname = categoryname;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public int getCreateuserid() {
		return createuserid;
	}

	public void setCreateuserid(int createuserid) {
		this.createuserid = createuserid;
	}
	
	public int getWorkuserid() {
		return workuserid;
	}

	public void setWorkuserid(int workuserid) {
		this.workuserid = workuserid;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof TaskProjectInfo)) {
			return false;
		}
		TaskProjectInfo taskProject = (TaskProjectInfo) o;
		return this.projectid != null && this.projectid.equals(taskProject.projectid);
	}

	@Override
	public int hashCode() {
		// Hashes projectid only, matching equals. A null projectid hashes to 0, which stays
		// consistent because such instances equal only themselves.
		return projectid == null ? 0 : projectid.hashCode();
	}

	@Override
	public String toXML() {

		return null;
	}

	public static final Parcelable.Creator<TaskProjectInfo> CREATOR = new Parcelable.Creator<TaskProjectInfo>() {

		@Override
		public TaskProjectInfo createFromParcel(Parcel source) {
			TaskProjectInfo info = new TaskProjectInfo();
			info.setProjectid(source.readString());
			info.setProjecttitle(source.readString());
			return info;
		}

		@Override
		public TaskProjectInfo[] newArray(int size) {
			return new TaskProjectInfo[size];
		}

	};

	@Override
	public int describeContents() {
		// Nothing special such as a file descriptor is written, so no content flags are reported.
		return 0;
	}

	/**
	 * 只写入项目序号和项目标题
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Any new field must be written here and read in CREATOR at the same position.
		dest.writeString(projectid);
		dest.writeString(projecttitle);
	}

}
