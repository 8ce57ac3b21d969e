/*
 * Per-uid record of user-agreement acceptance in the "agreement" SecureCache, stored as the text
 * "true" or "false".
 */
package com.obratix.android.model;

import android.content.Context;
import android.text.TextUtils;

/**
 * 每个 uid 是否同意了用户协议
 */
public class AgreementStore extends SecureCache {

    public AgreementStore(Context context) {
        super(context, "agreement", false);
    }

    public boolean isStored(String uid) {
        return !TextUtils.isEmpty(get(uid));
    }

    /**
     * Also stores "false", so isStored can tell an explicit refusal from no answer, while
     * isAccepted is false for both.
     */
    public void setStored(String uid, boolean accepted) {
        put(uid, String.valueOf(accepted));
    }

    public boolean isAccepted(String uid) {
        return Boolean.parseBoolean(get(uid));
    }
}
