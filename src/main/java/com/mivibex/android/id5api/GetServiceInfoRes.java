/*
 * Carries SMS service details as raw strings on top of the Id5Res fields. Nothing is parsed or
 * checked, so callers convert the money, price and times values themselves.
 */
package com.mivibex.android.id5api;

/**
 * 
 * @description ：用于返回SMS内容
 * 
 *
 */
public class GetServiceInfoRes extends Id5Res {
	/**
	 * Public, as are smsContent, smsCommandPrice, beGZTChannel and times, so code can write these
	 * fields directly as well as through their setters. Both paths change the same value.
	 */
	public String serviceMoney;
	public String smsContent;
	public String smsCommandPrice;
	/**
	 * Private, unlike the public fields around it, so only its getter and setter reach it.
	 */
	private String canSMSPay;
	private String smsAccessNo;
	public String beGZTChannel;
	private String serviceType;
	public String times;

	public String getServiceType() {
		return serviceType;
	}

	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}

	public String getCanSMSPay() {
		return canSMSPay;
	}

	public void setCanSMSPay(String canSMSPay) {
		this.canSMSPay = canSMSPay;
	}

	public String getSmsAccessNo() {
		return smsAccessNo;
	}

	public void setSmsAccessNo(String smsAccessNo) {
		this.smsAccessNo = smsAccessNo;
	}

	public String getBeGZTChannel() {
		return beGZTChannel;
	}

	public void setBeGZTChannel(String beGZTChannel) {
		this.beGZTChannel = beGZTChannel;
	}

	public String getSmsContent() {
		return smsContent;
	}

	public void setSmsContent(String smsContent) {
		this.smsContent = smsContent;
	}

	public String getSmsCommandPrice() {
		return smsCommandPrice;
	}

	public void setSmsCommandPrice(String smsCommandPrice) {
		this.smsCommandPrice = smsCommandPrice;
	}

	public String getTimes() {
		return times;
	}

	public void setTimes(String times) {
		this.times = times;
	}

	public String getServiceMoney() {
		return serviceMoney;
	}

	public void setServiceMoney(String serviceMoney) {
		this.serviceMoney = serviceMoney;
	}

	

	 
}
