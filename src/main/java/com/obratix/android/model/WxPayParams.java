/*
 * Mutable holder for payment request parameters: partner id, order number, product name, amount,
 * notify URL and extra info. These are all strings that stay null until set.
 */
package com.obratix.android.model;

public class WxPayParams
{

	private String partnerId;
	private String orderNo;
	private String productName;
	private String amount;
	private String notifyUrl;
	private String extraInfo ;
	/**
	 * 固定值 Sign=WXPay
	 */
	private String signInfo = "Sign=WXPay";
	
	
	public String getPartnerId() {
		return partnerId;
	}
	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}
	public String getOrderNo() {
		return orderNo;
	}
	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}
	public String getProductName() {
		return productName;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getNotifyUrl() {
		return notifyUrl;
	}
	public void setNotifyUrl(String notifyUrl) {
		this.notifyUrl = notifyUrl;
	}
	public String getExtraInfo() {
		return extraInfo;
	}
	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}
	/**
	 * signInfo has no setter, so this returns the same preset value for every instance.
	 */
	public String getSignInfo() {
		return signInfo;
	}
	
	
}
