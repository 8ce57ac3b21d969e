/*
 * Result of a payment query held as three strings, with the status and error codes kept as text
 * rather than numbers.
 */
package com.obratix.android.model;

/**
 * 支付结果查询：resultCode "1" 已支付，"0" 未支付，"2" 失败，"-1" 未知
 */
public class PayResult {
    public String resultCode;
    public String errorCode;
    public String errorMessage;

    public PayResult(String resultCode, String errorCode, String errorMessage) {
        this.resultCode = resultCode;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
