/*
 * Holds status fields for response objects as plain values with unchecked accessors. There are two
 * pairs of return code and error text (resp_ret with resp_error, pd_ret with pd_error), plus
 * version, command and id strings.
 */
package com.mivibex.android.id5api;

/**
 * 
 * @description ：公共类
 *
 */
public class BaseRes {

	private String ver;
	private String cmd;
	/**
	 * An int that stays 0 when never set, so an unset code reads the same as an explicit 0.
	 */
	private int resp_ret;
	private String id;
	private String resp_error;
	/**
	 * Like resp_ret, defaults to 0 until setPd_ret is called.
	 */
	private int pd_ret;
	private String pd_error;

	public String getVer() {
		return ver;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}

	public int getPd_ret() {
		return pd_ret;
	}

	public void setPd_ret(int pd_ret) {
		this.pd_ret = pd_ret;
	}

	public String getPd_error() {
		return pd_error;
	}

	public void setPd_error(String pd_error) {
		this.pd_error = pd_error;
	}

	public String getCmd() {
		return cmd;
	}

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	public int getResp_ret() {
		return resp_ret;
	}

	public void setResp_ret(int resp_ret) {
		this.resp_ret = resp_ret;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getResp_error() {
		return resp_error;
	}

	public void setResp_error(String resp_error) {
		this.resp_error = resp_error;
	}

}
