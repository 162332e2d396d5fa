/*
 * Holds the fields of a PIATS lookup on top of BaseRes: result and code strings, text pieces,
 * status strings, two pairs of name/value string arrays, and two Vectors. Every accessor stores or
 * returns the given reference as it is, with no copying or checking.
 */
package com.mivibex.android.id5api;

import java.util.Vector;

public class PIATSRes extends BaseRes {
	private String result;
	private String code;
	private String prefix;
	private String suffix;
	private String prodExpired;
	private String queryCount;
	private String firstQuery;
	private String qualityReport;
	/**
	 * The arrays are set as whole references. Nothing here makes the name and value arrays the
	 * same length, so callers that pair them by index must check the lengths themselves.
	 */
	private String[] nameInfos;
	private String[] valueInfos;
	private String[] nameExtraInfos;
	private String[] valueExtraInfos;
	/**
	 * These are raw Vectors, so the element type is not checked at compile time and every read
	 * needs a cast.
	 */
	private Vector certificates;
	private Vector advert;
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getPrefix() {
		return prefix;
	}
	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}
	public String getSuffix() {
		return suffix;
	}
	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}
	public String getProdExpired() {
		return prodExpired;
	}
	public void setProdExpired(String prodExpired) {
		this.prodExpired = prodExpired;
	}
	public String getQueryCount() {
		return queryCount;
	}
	public void setQueryCount(String queryCount) {
		this.queryCount = queryCount;
	}
	public String getFirstQuery() {
		return firstQuery;
	}
	public void setFirstQuery(String firstQuery) {
		this.firstQuery = firstQuery;
	}
	public String getQualityReport() {
		return qualityReport;
	}
	public void setQualityReport(String qualityReport) {
		this.qualityReport = qualityReport;
	}
	/**
	 * This returns the stored array itself, so a caller's writes to it change this object's
	 * contents.
	 */
	public String[] getNameInfos() {
		return nameInfos;
	}
	public void setNameInfos(String[] nameInfos) {
		this.nameInfos = nameInfos;
	}
	public String[] getValueInfos() {
		return valueInfos;
	}
	public void setValueInfos(String[] valueInfos) {
		this.valueInfos = valueInfos;
	}
	public String[] getNameExtraInfos() {
		return nameExtraInfos;
	}
	public void setNameExtraInfos(String[] nameExtraInfos) {
		this.nameExtraInfos = nameExtraInfos;
	}
	public String[] getValueExtraInfos() {
		return valueExtraInfos;
	}
	public void setValueExtraInfos(String[] valueExtraInfos) {
		this.valueExtraInfos = valueExtraInfos;
	}
	public Vector getCertificates() {
		return certificates;
	}
	public void setCertificates(Vector certificates) {
		this.certificates = certificates;
	}
	public Vector getAdvert() {
		return advert;
	}
	public void setAdvert(Vector advert) {
		this.advert = advert;
	}
	
}
