/*
 * Helper contract: validators that return true for acceptable input, login-state checks for full
 * and tourist accounts taking either a Context or a user object, logout variants, and dp/px
 * conversions.
 */
package com.obratix.android.dynamic;

import android.content.Context;

import com.obratix.android.model.TouristUserParceable;
import com.obratix.android.model.UserParcelable;

// Input checks, login state and unit helpers (implemented by utils.SdkUtils).
public interface IUtils {

    boolean checkAccount4Bili(String account);

    boolean checkAccountQQ(String qq);

    boolean checkCaptcha(String captcha);

    boolean checkEmail(String email);

    boolean checkIsLogined(Context context);

    boolean checkIsLogined(UserParcelable user);

    boolean checkIsTouristLogined(Context context);

    boolean checkIsTouristLogined(TouristUserParceable user);

    boolean checkIsTouristReToken(Context context);

    boolean checkIsTouristReToken(TouristUserParceable user);

    /**
     * Returns an int status, unlike the boolean login checks; checkTouristLoginedStatus does the
     * same for tourists.
     */
    int checkLoginedStatus(Context context);

    boolean checkPassword(String password);

    boolean checkPhone(String phone);

    int checkTouristLoginedStatus(Context context);

    int dip2px(Context context, float dpValue);

    float getRawSize(Context context, int unit, float size);

    UserParcelable getUserParcelable(Context context);

    boolean isConnectingToInternet(Context context);

    boolean isRealNameAuth(Context context);

    boolean isTourRealNameAuth(Context context);

    /**
     * loginTourist and the loginout variants take only a Context, so any state they change is
     * reached through it.
     */
    void loginTourist(Context context);

    void loginout(Context context);

    void loginoutTourist(Context context);

    void loginoutUser(Context context);

    int px2dip(Context context, float pxValue);
}
