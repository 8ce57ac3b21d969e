/*
 * Looks up resource ids in the calling app's package by name, with the layout, style or id type,
 * through Resources.getIdentifier.
 */
package com.obratix.android.utils;

import android.content.Context;

// 获取R文件ID
public class ResourceUtil {
    /**
     * 获取资源对应的ID
     * @param context Context
     * @param name 资源对应的文件名
     * @return 资源对应的ID
     */
    public static int getLayoutId(Context context, String name){
        // A null context returns 0, the same value getIdentifier gives for an unknown name, so
        // callers test for 0 in both cases.
        if (context != null) {
            return context.getResources().getIdentifier(name, "layout", context.getPackageName());
        } else {
            return 0;
        }
    }

    public static int getStyleId(Context context, String name){
        if (context != null) {
            return context.getResources().getIdentifier(name, "style", context.getPackageName());
        } else {
            return 0;
        }
    }

    public static int getResourceId(Context context, String name) {
        if (context != null) {
            return context.getResources().getIdentifier(name, "id", context.getPackageName());
        } else {
            return 0;
        }
    }
}
