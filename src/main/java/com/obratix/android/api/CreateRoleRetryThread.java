/*
 * Retries role creation in the background until a non-empty value is stored under the role key or
 * running is cleared. Each pass sleeps for the configured activate interval, then stops if the
 * stored value exists. Otherwise it calls createRole and writes the value on success. Either way
 * it reports the outcome for this uid through GameInfocReporter.
 */
package com.obratix.android.api;

import android.content.Context;
import android.text.TextUtils;

import com.obratix.android.SdkBootstrap;
import com.obratix.android.utils.FileUtils;
import com.obratix.android.utils.LogUtils;

import java.io.IOException;

import org.apache.http.HttpException;

/**
 * 创建角色线程
 */
public class CreateRoleRetryThread extends Thread {
    /**
     * Storage key read before each attempt and written after a successful createRole; any
     * non-empty value counts as done.
     */
    final String roleKey = "collectApi_create_role";
    private Context context;
    private String roleName;
    private String roleId;
    private String uid;
    /**
     * Cleared either from outside or by the stored-value check; the loop looks at it only after
     * its sleep.
     */
    public boolean running = true;

    public CreateRoleRetryThread(Context context, String roleName, String roleId, String uid) {
        this.context = context;
        this.roleName = roleName;
        this.roleId = roleId;
        this.uid = uid;
    }

    @Override
    public void run() {
        while (running) {
            try {
                // The sleep comes first, so even the first attempt waits one full interval; an
                // interruption is only logged and the pass goes on.
                Thread.sleep(SdkApiConfig.getInstance().getConfigActivateInterval());
            } catch (InterruptedException e) {
                LogUtils.printExceptionStackTrace(e);
            }

            String value = FileUtils.readFile(this.context, roleKey);
            if (!TextUtils.isEmpty(value)) {
                running = false;
            }

            if (!running) {
                break;
            }

            String stat;
            try {
                SdkBootstrap.authApi.createRole(this.context, roleName, roleId);
                FileUtils.writeFile(this.context, roleKey, "create_role");
                // stat is "0" for success and "1" for any of the three caught exceptions. After a
                // success the next pass finds the stored value and exits.
                stat = "0";
            } catch (ObraTixExceptionCode | HttpException | IOException e) {
                LogUtils.printExceptionStackTrace(e);
                stat = "1";
            }

            GameInfocReporter reporter = new GameInfocReporter(
                    this.context,
                    "" + this.uid);
            /*向统计上报数据*/
            reporter.reportCreateRole(roleName, roleId, stat);
        }
    }
}
