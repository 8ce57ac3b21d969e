/*
 * Reports the player's zone and role to the server from run(). There is no callback, so the caller
 * never learns whether the report arrived.
 */
package com.obratix.android;

import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.model.SdkSettings;
import com.obratix.android.utils.LogUtils;

import java.io.IOException;

import org.apache.http.HttpException;

// notifyZone: the zone the player entered; pay needs it.
class NotifyZoneThread extends Thread {

    private final ObraTix sdk;

    private final String zoneId;

    private final String zoneName;

    private final String roleId;

    private final String roleName;

    NotifyZoneThread(ObraTix sdk, String zoneId, String zoneName, String roleId, String roleName) {
        this.sdk = sdk;
        this.zoneId = zoneId;
        this.zoneName = zoneName;
        this.roleId = roleId;
        this.roleName = roleName;
    }

    @Override
    public void run() {
        // Set before the network call, so SdkSettings.zoneId changes even when notifyZone fails.
        SdkSettings.zoneId = this.zoneId;
        try {
            // Needs SdkBootstrap.initSdk to have run first; otherwise authApi is null and the
            // thread ends with a NullPointerException.
            SdkBootstrap.authApi.notifyZone(this.sdk.mActivity, this.zoneId, this.zoneName, this.roleId, this.roleName);
        } catch (ObraTixExceptionCode | HttpException | IOException e) {
            LogUtils.printExceptionStackTrace(e);
        }
    }

}
