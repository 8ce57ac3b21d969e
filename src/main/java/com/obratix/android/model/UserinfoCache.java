/*
 * Two HashMaps hold UserParcelable entries, one keyed by username and one by uid as a String.
 * Nothing here keeps them in step, so a caller changing one must change the other.
 */
package com.obratix.android.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 离线登录用的用户缓存，由 UserinfoStore 序列化保存
 */
public class UserinfoCache implements Serializable {
    private static final long serialVersionUID = 1L;

    // username -> UserParcelable
    public Map<String, UserParcelable> mUserinfoList = new HashMap<String, UserParcelable>();
    // uid -> UserParcelable
    public Map<String, UserParcelable> mUserinfoUidList = new HashMap<String, UserParcelable>();
}
