/*
 * Serializable pending order identified by its order number and payment id, with an optional host
 * set later. equals and hashCode use only the two ids, so the host has no effect on lookup.
 */
package com.obratix.android.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 待复查的 PayPal 订单，保存在 PaypalVerifyQueue 里
 */
public class PaypalOrderInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String bsOrder;
    private String paymentId;
    private String host;

    public PaypalOrderInfo(String bsOrder, String paymentId) {
        this.bsOrder = bsOrder;
        this.paymentId = paymentId;
    }

    public String getBsOrder() {
        return bsOrder;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    // the queue finds an order by these two ids (contains / remove)
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PaypalOrderInfo)) {
            return false;
        }
        PaypalOrderInfo other = (PaypalOrderInfo) o;
        // TextUtils.equals treats two nulls as equal.
        return TextUtils.equals(bsOrder, other.bsOrder) && TextUtils.equals(paymentId, other.paymentId);
    }

    @Override
    public int hashCode() {
        // A null id counts as 0; for example, two orders with the same ids but different hosts get
        // the same hash and are equal.
        return (bsOrder == null ? 0 : bsOrder.hashCode()) * 31 + (paymentId == null ? 0 : paymentId.hashCode());
    }
}
