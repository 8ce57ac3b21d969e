package com.obratix.android.dynamic;

// The SDK's name, version and flags (implemented by SdkConstants).
public interface IConstant {

    String getSDK_NAME();

    String getSDK_Version();

    boolean isBiliSDK();

    String getVersion();
}
