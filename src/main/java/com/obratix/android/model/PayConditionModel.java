package com.obratix.android.model;

/**
 * 支付前检查的结果：2 未成年人限额，4 家长限制，3 其他错误，其余可以支付
 */
public class PayConditionModel {
    public int code;
    public String message;
}
