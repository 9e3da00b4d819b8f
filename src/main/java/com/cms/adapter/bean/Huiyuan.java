package com.cms.adapter.bean;

/**
 * One member (enterprise) of the member list.
 */
public class Huiyuan {
	private String Logo;

	public String getLogo() {
		return Logo;
	}

	public void setLogo(String logo) {
		this.Logo = logo;
	}

}
