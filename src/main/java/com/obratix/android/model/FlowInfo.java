/*
 * Result of a traffic-free address query. The addresses, flag and product are fixed by the
 * constructors, while targetUrl and result can be set later.
 */
package com.obratix.android.model;

/**
 * 免流地址查询的结果
 */
public class FlowInfo {
    private String ip;
    private String pip;
    private int flag;
    private int product;
    private String mCode;
    private String targetUrl;
    private int result;

    /**
     * The no-argument form leaves the strings null and the ints 0.
     */
    public FlowInfo() {
    }

    public FlowInfo(String ip, String pip, int flag, int product, String mCode) {
        this.ip = ip;
        this.pip = pip;
        this.flag = flag;
        this.product = product;
        this.mCode = mCode;
    }

    public FlowInfo(String ip, String pip, int flag, int product, String mCode, String targetUrl) {
        // Chains to the five-argument constructor so the shared fields are set in one place;
        // there, targetUrl stays null.
        this(ip, pip, flag, product, mCode);
        this.targetUrl = targetUrl;
    }

    public String getIp() {
        return ip;
    }

    public String getPip() {
        return pip;
    }

    public int getFlag() {
        return flag;
    }

    public int getProduct() {
        return product;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
