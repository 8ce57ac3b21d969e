/*
 * Builds the SDK's shared services from an Activity and exposes them in public static fields that
 * other classes read directly, such as authApi in NotifyZoneThread. initSdk passes each service
 * the application context rather than the Activity itself. Calling it again replaces every field
 * with new instances, and references taken earlier still point to the old objects.
 */
package com.obratix.android;

import android.app.Activity;
import android.content.Context;

import com.obratix.android.api.SdkApi;
import com.obratix.android.api.SdkApiClient;
import com.obratix.android.dynamic.IConstant;
import com.obratix.android.dynamic.IUtils;
import com.obratix.android.helper.TaskLauncher;
import com.obratix.android.helper.UserStoreHelper;
import com.obratix.android.utils.SdkUtils;

// The SDK's singletons, created once by ObraTix's constructor.
public class SdkBootstrap {
    /**
     * All five fields stay null until initSdk has run.
     */
    public static IUtils utils;
    public static IConstant constants;
    public static SdkApi authApi;
    public static TaskLauncher taskLauncher;
    public static UserStoreHelper userStoreHelper;

    public static void initSdk(Activity activity) {
        Context context = activity.getApplicationContext();
        utils = new SdkUtils();
        constants = new SdkConstants();
        authApi = new SdkApiClient(context);
        taskLauncher = new TaskLauncher(context);
        userStoreHelper = new UserStoreHelper(context);
    }

    // A static front on the same checks as SdkBootstrap.utils.
    public static class InputValidator {
        /**
         * Each method here forwards to utils, so calling any of them before initSdk throws a
         * NullPointerException.
         */
        public static boolean checkAccount4Bili(String account) {
            return utils.checkAccount4Bili(account);
        }

        public static boolean checkAccountQQ(String account) {
            return utils.checkAccountQQ(account);
        }

        public static boolean checkPhone(String phone) {
            return utils.checkPhone(phone);
        }

        public static boolean checkPassword(String password) {
            return utils.checkPassword(password);
        }

        public static int checkLoginedStatus(Context context) {
            return utils.checkLoginedStatus(context);
        }

        public static int checkTouristLoginedStatus(Context context) {
            return utils.checkTouristLoginedStatus(context);
        }

        public static void loginoutUser(Context context) {
            utils.loginoutUser(context);
        }

        public static void loginoutTourist(Context context) {
            utils.loginoutTourist(context);
        }
    }
}
