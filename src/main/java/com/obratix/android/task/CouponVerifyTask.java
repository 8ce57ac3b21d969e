/*
 * Claims a coupon for a logged-in account in the background, using the member id and coupon value
 * from the ObraTixAuth stored under "auth". Success sets only "code" 1; failures go through
 * setError.
 */
package com.obratix.android.task;

import android.content.Context;
import android.os.Bundle;

import com.obratix.android.SdkBootstrap;
import com.obratix.android.api.ObraTixAuth;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.callbacklistener.TaskCallBackListener;
import com.obratix.android.utils.LogUtils;

public class CouponVerifyTask extends BaseTask {

    public CouponVerifyTask(Context context, TaskCallBackListener listener, Bundle bundle) {
        super(context, listener, bundle);

    }

    protected Bundle verifyCoupon(String... params) {
        ObraTixAuth auth = bundle.getParcelable("auth");
        // Without an auth or its coupon there is nothing to claim, so the task fails with E_FAIL
        // and never calls the API.
        if (auth == null || auth.mCoupon == null) {
            setError(ObraTixExceptionCode.E_FAIL, "领取失败");
            return bundle;
        }
        try {
            SdkBootstrap.authApi.receiveCoupon(context, auth.mMid, auth.mCoupon.getValue());
            bundle.putInt("code", 1);

        } catch (ObraTixExceptionCode e) {
            LogUtils.printExceptionStackTrace(e);
            // Appending "" turns a null message into the text "null" rather than storing null.
            setError(e.mCode, e.getErrorMessage() + "");
        }
        return bundle;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return verifyCoupon((String[]) params);
    }
}
