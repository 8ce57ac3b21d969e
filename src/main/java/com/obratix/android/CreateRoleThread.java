/*
 * Registers a new game role with the backend on a worker thread and records success in a local
 * marker file. It tries up to three times. Each try checks the marker, picks the account user over
 * a tourist user, calls SdkBootstrap.authApi.createRole and writes the marker if that call
 * succeeds. It then reports the outcome through GameInfocReporter. The shared
 * ObraTix.mRoleCreateTried flag makes every try after the first one wait five seconds.
 */
package com.obratix.android;

import android.text.TextUtils;

import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.api.GameInfocReporter;
import com.obratix.android.model.TouristLoginCache;
import com.obratix.android.model.TouristUserParceable;
import com.obratix.android.model.UserCache;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.utils.FileUtils;
import com.obratix.android.utils.LogUtils;

import java.io.IOException;

import org.apache.http.HttpException;

class CreateRoleThread extends Thread {

    /**
     * Name of the marker file. Any non-empty content means the role was already registered, so a
     * later pass or thread stops at once.
     */
    private static final String COLLECT_API_CREATE_ROLE = "collectApi_create_role";

    private static final String COLLECT_API_CREATE_SUCCESS = "create_role";

    private final ObraTix sdk;

    private final String roleName;

    private final String roleId;

    CreateRoleThread(ObraTix sdk, String roleName, String roleId) {
        this.sdk = sdk;
        this.roleName = roleName;
        this.roleId = roleId;
    }

    @Override
    public void run() {
        UserParcelable user = null;

        TouristUserParceable touristUser = null;

        boolean isTouristLogin = false;
        boolean isAccountLogin = false;

        // Example: try one throws (r = "1") and try two waits 5 s and succeeds. Try three then
        // finds the marker and returns.
        for (int i = 0; i < 3; i++) {
            String uid = "";

            String file = FileUtils.readFile(sdk.mActivity, CreateRoleThread.COLLECT_API_CREATE_ROLE);
            if (!TextUtils.isEmpty(file)) {
                return;
            }

            // This is false on the first pass because ObraTix.createRole resets it before starting
            // this thread. From the second pass on it is true, which gives the 5-second back-off.
            if (sdk.mRoleCreateTried) {
                try {
                    Thread.sleep(5000L);
                } catch (Throwable e) {
                    LogUtils.printThrowableStackTrace(e);
                }
            }

            String r;
            try {
                isTouristLogin = SdkBootstrap.utils.checkIsTouristLogined(sdk.mActivity);
                isAccountLogin = SdkBootstrap.utils.checkIsLogined(sdk.mActivity);

                // Account login wins when both checks are true. With neither, the thread returns
                // without reporting or retrying.
                if (isAccountLogin) {
                    user = new UserCache(sdk.mActivity).getUser();
                    SdkBootstrap.authApi.createRole(sdk.mActivity, roleName, roleId);
                    FileUtils.writeFile(sdk.mActivity, CreateRoleThread.COLLECT_API_CREATE_ROLE, CreateRoleThread
                            .COLLECT_API_CREATE_SUCCESS);
                } else if (isTouristLogin) {
                    touristUser = new TouristLoginCache(sdk.mActivity).getTouristUser();
                    SdkBootstrap.authApi.createRole(sdk.mActivity, roleName, roleId);
                    FileUtils.writeFile(sdk.mActivity, CreateRoleThread.COLLECT_API_CREATE_ROLE, CreateRoleThread
                            .COLLECT_API_CREATE_SUCCESS);
                } else {
                    return;
                }

                r = "0";
            } catch (ObraTixExceptionCode | HttpException | IOException e) {
                LogUtils.printExceptionStackTrace(e);
                r = "1";
            }

            // The reported uid comes from the cached user of the chosen login type. It stays an
            // empty string if the cache returned null.
            if (isAccountLogin) {
                if (user != null) {
                    uid = "" + user.uid_long;
                }

                GameInfocReporter gameInfocReporter = new GameInfocReporter(sdk.mActivity, uid);
                gameInfocReporter.reportCreateRole(roleName, roleId, r);
            } else if (isTouristLogin) {
                if (touristUser != null) {
                    uid = "" + touristUser.uid_long;
                }

                GameInfocReporter gameInfocReporter = new GameInfocReporter(sdk.mActivity, uid);
                gameInfocReporter.reportCreateRole(roleName, roleId, r);
            }

            sdk.mRoleCreateTried = true;
        }

        String uid = "";
        String file;
        file = FileUtils.readFile(sdk.mActivity, CreateRoleThread.COLLECT_API_CREATE_ROLE);

        // Reached only after three full passes. An empty marker here means no try succeeded, so
        // the name, id and last uid go to a separate retry thread.
        if (TextUtils.isEmpty(file) && sdk.mActivity != null) {
            if ((isAccountLogin)) {
                if (user != null) {
                    uid = "" + user.uid_long;
                }
            } else if ((isTouristLogin)) {
                if (touristUser != null) {
                    uid = "" + touristUser.uid_long;
                }
            }

            new com.obratix.android.api.CreateRoleRetryThread(sdk.mActivity, roleName, roleId, uid).start();
        }
    }

}
