/*
 * Serializable record of a report's start date string and its reporters; getReporter returns the
 * list object itself, created with the model, so callers change it in place.
 */
package com.cms.adapter;

import com.cms.xmpp.packet.model.TaskUserInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ReportModel implements Serializable,Cloneable{
	private static final long serialVersionUID = 1L;
	private String startDate;
	private List<TaskUserInfo> reporter = new ArrayList<TaskUserInfo>();
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}
	public String getStartDate() {
		return startDate;
	}
	public List<TaskUserInfo> getReporter() {
		return reporter;
	}
	

}
