/*
 * Carries one sign record as plain string fields set and read through accessors; unlike the
 * table-backed models it declares no table name, columns or SQL.
 */
package com.cms.db.model;

import java.io.Serializable;

/**
 * One sign-in or sign-out record as the server sends it; sign holds "签到" or "签退". It has no
 * table.
 */
public class SignInfoImpl implements Serializable {
	private static final long serialVersionUID = 1L;

	private String latitude;
	private String longitude;
	private String remark;
	private String sign;
	/**
	 * Date and time are held in two separate strings; nothing here joins them or checks their
	 * format.
	 */
	private String signdate;
	private String signtime;

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getSigndate() {
		return signdate;
	}

	public void setSigndate(String signdate) {
		this.signdate = signdate;
	}

	public String getSigntime() {
		return signtime;
	}

	public void setSigntime(String signtime) {
		this.signtime = signtime;
	}
}
