/*
 * Persists a UNamePwdMap serialized under "uname_pwd_map" in the "usernamelist" store, which is
 * opened with compression on. getUnamePwdMap falls back to a newly constructed UNamePwdMap when
 * nothing can be deserialized, so it never returns null.
 */
package com.obratix.android.model;

import android.content.Context;

import com.obratix.android.utils.SerializeUtil;

public class UsernameCache extends SecureCache {

    public UsernameCache(Context context) {
        super(context, "usernamelist", true);
    }

    public void saveUnamePwdMap(UNamePwdMap map) {
        // 保存登录信息
        String userStr = SerializeUtil
                .serialize(map);
        put("uname_pwd_map", userStr);
    }

    /**
     * 获取uname-pwd map
     *
     * @return UNamePwdMap
     */
    public UNamePwdMap getUnamePwdMap() {
        UNamePwdMap user = (UNamePwdMap) SerializeUtil
                .deserialize(get("uname_pwd_map"));
        if (user == null) {
            user = new UNamePwdMap();
        }
        return user;
    }
}
