/*
 * Holds one signed-in user's account data, tokens, expiry values and profile fields as a
 * Serializable value. copy() builds a separate instance with each field assigned from this one.
 * Every field is a primitive or a String, so the copy and the source share no mutable state.
 */
package com.obratix.android.model;

import java.io.Serializable;

/**
 * 登录用户，由 UserCache / UserinfoStore 序列化保存
 */
public class UserParcelable implements Serializable {
    /**
     * Kept fixed so instances written earlier still deserialize; changing it makes every stored
     * instance fail to read back.
     */
    private static final long serialVersionUID = 1L;

    public long uid_long;
    public String username;
    public String nickname;
    public String password;
    public String original_password;
    public String remember_passwrod;
    public String access_token;
    public String refresh_token;
    public long expire_in;
    public long long_expire_in;
    public long last_login_time;
    public String avatar;
    public String s_avatar;
    public String activation;
    public int realname_verified;
    // -1: 未知，与 ObraTixAuth 的默认值一致
    public int h5_paid_download = -1;
    public int h5_paid_download_sameSign = -1;

    /**
     * Assigns all 17 fields one by one; a field added to the class must also be added here, or the
     * copy keeps that field's default.
     */
    public UserParcelable copy() {
        UserParcelable user = new UserParcelable();
        user.uid_long = uid_long;
        user.username = username;
        user.nickname = nickname;
        user.password = password;
        user.original_password = original_password;
        user.remember_passwrod = remember_passwrod;
        user.access_token = access_token;
        user.refresh_token = refresh_token;
        user.expire_in = expire_in;
        user.long_expire_in = long_expire_in;
        user.last_login_time = last_login_time;
        user.avatar = avatar;
        user.s_avatar = s_avatar;
        user.activation = activation;
        user.realname_verified = realname_verified;
        user.h5_paid_download = h5_paid_download;
        user.h5_paid_download_sameSign = h5_paid_download_sameSign;
        return user;
    }
}
