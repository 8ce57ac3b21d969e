/*
 * Maps the SDK's own integer error codes to user-facing Chinese messages for request, network,
 * logout, login, cancellation, payment and zone-notification failures.
 */
package com.obratix.android;

// Texts of the SDK's own error codes (server codes are in api.ObraTixExceptionCode).
public class ErrorMessages {

    public static String getMessage(int code) {
        switch (code) {
            case 1004:
                return "支付结果查询失败";
            case 2001:
                return "请求失败，请稍后重试";
            case 2002:
                return "网络未连接，请先连接到互联网";
            case 3001:
                return "注销失败";
            case 3002:
                return "用户未登录或登录已超时";
            case 6001:
                return "用户取消";
            case 6002:
                return "用户取消登录";
            case 7004:
                return "网络异常，支付结果未知";
            case 7005:
                return "当前登录账号与订单账号不一致";
            case 8001:
                return "请先调用notifyZone通知区服";
            case 91001:
                return "登录暂未开放";
            // Any code not listed, server codes included, gets a generic unknown-error text rather
            // than null.
            default:
                return "未知错误";
        }
    }
}
