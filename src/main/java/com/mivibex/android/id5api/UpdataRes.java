/*
 * Holds a version string, a URL string and a description string on top of BaseRes. Each has a
 * plain getter and setter.
 */
package com.mivibex.android.id5api;

public class UpdataRes extends BaseRes {
	private String version;
	private String updataUrl;
	private String desc;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUpdataUrl() {
		return updataUrl;
	}

	public void setUpdataUrl(String updataUrl) {
		this.updataUrl = updataUrl;
	}
	
	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	
}
