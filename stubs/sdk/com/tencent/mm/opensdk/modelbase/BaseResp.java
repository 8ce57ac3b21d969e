/*
 * Stand-in for the WeChat OpenSDK's BaseResp: WeChat's answer, delivered by IWXAPI.handleIntent.
 * errCode 0 paid, -1 error, -2 cancelled, -3 not sent.
 */
package com.tencent.mm.opensdk.modelbase;

public class BaseResp {
    public int errCode;
    public String errStr;
    public String transaction;
}
