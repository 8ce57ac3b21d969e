package com.obratix.android;

import com.obratix.android.dynamic.IConstant;

// The SDK's name, version and flags (SdkBootstrap.constants).
public class SdkConstants implements IConstant {

    // also the folder of the distributor cache: filesDir/<SDK_NAME>/<package>/
    private static final String SDK_NAME = "ObraTix";

    // sdk_ver of every report; compared as a string with the server's channelConfig version (SdkSettings)
    private static final String SDK_VERSION = "1.0.0";

    private static final String VERSION = "1";

    @Override
    public String getSDK_NAME() {
        return SDK_NAME;
    }

    @Override
    public String getSDK_Version() {
        return SDK_VERSION;
    }

    // true: this is the SDK's own build, which shows its main logo
    @Override
    public boolean isBiliSDK() {
        return true;
    }

    @Override
    public String getVersion() {
        return VERSION;
    }
}
