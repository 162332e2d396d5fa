package com.mivibex.android.id5api;

/**
 * 	文 件 名：  ConfigRes
 * 
 */
public class ConfigRes extends BaseRes{
	/**
	 * Every value is held as a raw string, including timestamp and the pay fields. Nothing here
	 * parses or checks them, so callers convert and handle null. The BaseRes status fields come
	 * along with them.
	 */
	private String timestamp;
	private String piats_tel;
	private String ident_pay;
	private String advt_text;
	private String advt_img_1;
	private String advt_img_2;
	private String help_text;
	private String educ_pay;
	private String id5_tel;
	
	public String getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}
	public String getPiats_tel() {
		return piats_tel;
	}
	public void setPiats_tel(String piats_tel) {
		this.piats_tel = piats_tel;
	}
	public String getIdent_pay() {
		return ident_pay;
	}
	public void setIdent_pay(String ident_pay) {
		this.ident_pay = ident_pay;
	}
	public String getAdvt_text() {
		return advt_text;
	}
	public void setAdvt_text(String advt_text) {
		this.advt_text = advt_text;
	}
	public String getAdvt_img_1() {
		return advt_img_1;
	}
	public void setAdvt_img_1(String advt_img_1) {
		this.advt_img_1 = advt_img_1;
	}
	public String getAdvt_img_2() {
		return advt_img_2;
	}
	public void setAdvt_img_2(String advt_img_2) {
		this.advt_img_2 = advt_img_2;
	}
	public String getHelp_text() {
		return help_text;
	}
	public void setHelp_text(String help_text) {
		this.help_text = help_text;
	}
	public String getEduc_pay() {
		return educ_pay;
	}
	public void setEduc_pay(String educ_pay) {
		this.educ_pay = educ_pay;
	}
	public String getId5_tel() {
		return id5_tel;
	}
	public void setId5_tel(String id5_tel) {
		this.id5_tel = id5_tel;
	}
	
	
}
