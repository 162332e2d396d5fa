/*
 * Holds six more string values on top of the fields inherited from Id5Res. Each value has a plain
 * getter and setter that does no checking or conversion.
 */
package com.mivibex.android.id5api;

public class LinkRes extends Id5Res {
	
	private String provinceId;
	private String provinceName;
	private String sid;
	/**
	 * The interval, count and time values are kept as Strings, so any arithmetic needs parsing by
	 * the caller.
	 */
	private String queryInterval;
	private String queryTimes;
	private String getTime;
	
	
	public String getProvinceId() {
		return provinceId;
	}
	public void setProvinceId(String provinceId) {
		this.provinceId = provinceId;
	}
	public String getProvinceName() {
		return provinceName;
	}
	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}
	public String getSid() {
		return sid;
	}
	public void setSid(String sid) {
		this.sid = sid;
	}
	public String getQueryInterval() {
		return queryInterval;
	}
	public void setQueryInterval(String queryInterval) {
		this.queryInterval = queryInterval;
	}
	public String getQueryTimes() {
		return queryTimes;
	}
	public void setQueryTimes(String queryTimes) {
		this.queryTimes = queryTimes;
	}
	public String getGetTime() {
		return getTime;
	}
	public void setGetTime(String getTime) {
		this.getTime = getTime;
	}
	
	

}
