/*
 * Turns the screens' requests into server tasks. Each method builds a fresh Bundle under the key
 * names its task reads, wraps it with the caller's listener and this launcher's context in a new
 * task, and executes it; nothing is kept between calls. Some methods simply pass through to
 * another under a second name.
 */
package com.obratix.android.helper;

import android.content.Context;
import android.os.Bundle;

import com.obratix.android.api.ObraTixAuth;
import com.obratix.android.callbacklistener.TaskCallBackListener;
import com.obratix.android.model.CaptchModel;
import com.obratix.android.task.CaptchaCheckTask;
import com.obratix.android.task.CaptchaTask;
import com.obratix.android.task.CouponVerifyTask;
import com.obratix.android.task.LoginTask;
import com.obratix.android.task.PhoneCaptchaTask;
import com.obratix.android.task.RealNameTask;
import com.obratix.android.task.RegionTask;
import com.obratix.android.task.RegisterTask;
import com.obratix.android.task.RsaAuthTask;
import com.obratix.android.task.TokenLoginTask;
import com.obratix.android.task.TouristBindTask;
import com.obratix.android.task.UsernameRegisterTask;

/**
 * SdkBootstrap.taskLauncher: each method puts its arguments into the Bundle its task reads and starts the task;
 * the task answers the listener on the main thread.
 */
public class TaskLauncher {

    /**
     * Handed to every task as its context, whatever kind of Context the caller passed.
     */
    private Context context;

    public TaskLauncher(Context context) {
        this.context = context;
    }

    public void loginWithCaptcha(String username, String password, String uid, String accessKey, CaptchModel captchModel,
                                 TaskCallBackListener listener) {
        Bundle bundle = new Bundle();
        bundle.putString("username", username);
        bundle.putString("password", password);
        bundle.putString("uid", uid);
        bundle.putString("access_key", accessKey);
        // Stored with putSerializable, so the task reads it back with getSerializable and a cast
        // to CaptchModel; null is stored as null.
        bundle.putSerializable("captchModel", captchModel);
        // the tasks cast their params to String[], so an empty String[] is passed
        new LoginTask(context, listener, bundle).execute(new String[0]);
    }

    public void login(String username, String password, String uid, String accessKey, CaptchModel captchModel,
                      TaskCallBackListener listener) {
        // Same task and keys as loginWithCaptcha.
        loginWithCaptcha(username, password, uid, accessKey, captchModel, listener);
    }

    public void requestRsaKey(TaskCallBackListener listener) {
        // An empty Bundle, because the task needs no input from the caller.
        new RsaAuthTask(context, listener, new Bundle()).execute(new String[0]);
    }

    public void loadCountries(TaskCallBackListener listener) {
        new RegionTask(context, listener, new Bundle()).execute(new String[0]);
    }

    public void requestCaptcha(int type, TaskCallBackListener listener) {
        Bundle bundle = new Bundle();
        // type is stored as an int, so the task must read it with getInt.
        bundle.putInt("type", type);
        new CaptchaTask(context, listener, bundle).execute(new String[0]);
    }

    public void verifyAuthCode(String accessKey, String code, TaskCallBackListener listener) {
        Bundle bundle = new Bundle();
        // This task reads the token under "access_token" and the code under "activation", unlike
        // the "access_key" name that login and upgradeAccount use.
        bundle.putString("access_token", accessKey);
        bundle.putString("activation", code);
        new TokenLoginTask(context, listener, bundle).execute(new String[0]);
    }

    public void verifyCoupon(ObraTixAuth auth, TaskCallBackListener listener) {
        Bundle bundle = new Bundle();
        // auth is stored as a Parcelable, which ObraTixAuth must implement for this call to
        // compile.
        bundle.putParcelable("auth", auth);
        new CouponVerifyTask(context, listener, bundle).execute(new String[0]);
    }

    // key is the SMS kind: "1" for a password reset, "" otherwise
    public void requestSmsCode(String phone, String captcha, String countryId, String key, TaskCallBackListener listener) {
        Bundle bundle = new Bundle();
        // The phone number goes under "username", as it does in the register, reset and upgrade
        // calls.
        bundle.putString("username", phone);
        bundle.putString("country_id", countryId);
        bundle.putString("captcha", captcha);
        // The kind travels under the key "cpt".
        bundle.putString("cpt", key);
        new PhoneCaptchaTask(context, listener, bundle).execute(new String[0]);
    }

    public void registerWithPhone(String phone, String countryId, String nickname, String smsCode, String password,
                                  TaskCallBackListener listener) {
        Bundle bundle = new Bundle();
        bundle.putString("username", phone);
        bundle.putString("country_id", countryId);
        bundle.putString("nickname", nickname);
        // The SMS code goes under "captcha", the same key requestSmsCode uses for its captcha
        // argument.
        bundle.putString("captcha", smsCode);
        bundle.putString("password", password);
        new RegisterTask(context, listener, bundle).execute(new String[0]);
    }

    public void registerWithUsername(String username, String code, String password, TaskCallBackListener listener) {
        Bundle bundle = new Bundle();
        bundle.putString("username", username);
        bundle.putString("captcha", code);
        bundle.putString("password", password);
        // Registers by user name with no phone or country, and the code goes under "captcha".
        new UsernameRegisterTask(context, listener, bundle).execute(new String[0]);
    }

    // password recovery: the SMS code and the new password
    public void resetPassword(String phone, String countryId, String captcha, String password, TaskCallBackListener listener) {
        Bundle bundle = new Bundle();
        bundle.putString("username", phone);
        bundle.putString("country_id", countryId);
        bundle.putString("captcha", captcha);
        bundle.putString("password", password);
        // Same keys as registerWithPhone without the nickname, but the task is CaptchaCheckTask.
        new CaptchaCheckTask(context, listener, bundle).execute(new String[0]);
    }

    public void submitRealName(String uid, String realName, String idCard, TaskCallBackListener listener) {
        Bundle bundle = new Bundle();
        bundle.putString("uid", uid);
        bundle.putString("real_name", realName);
        bundle.putString("id_card", idCard);
        new RealNameTask(context, listener, bundle).execute(new String[0]);
    }

    public void submitRealNameAuth(String uid, String realName, String idCard, TaskCallBackListener listener) {
        // Same task and keys as submitRealName.
        submitRealName(uid, realName, idCard, listener);
    }

    public void upgradeAccount(String tel, String countryId, String captcha, String accessKey, String password,
                               TaskCallBackListener listener) {
        Bundle bundle = new Bundle();
        // Phone, country, captcha and password go as in registerWithPhone, plus the given
        // access_key, all sent to TouristBindTask.
        bundle.putString("username", tel);
        bundle.putString("country_id", countryId);
        bundle.putString("password", password);
        bundle.putString("access_key", accessKey);
        bundle.putString("captcha", captcha);
        new TouristBindTask(context, listener, bundle).execute(new String[0]);
    }
}
