/*
 * Serializable tourist account holding login tokens, expiry values, profile and status fields.
 * copy returns a new instance with each of the twelve fields assigned. Its strings are shared
 * references, but String is immutable, so sharing them doesn't tie the copies together.
 */
package com.obratix.android.model;

import java.io.Serializable;

/**
 * 游客用户，由 TouristLoginCache 序列化保存
 */
public class TouristUserParceable implements Serializable {
    /**
     * A fixed id, so saved tourist objects still deserialize after compatible changes.
     */
    private static final long serialVersionUID = 1L;

    public long uid_long;
    public String nickname;
    public String access_token;
    public String refresh_token;
    public long expire_in;
    public long long_expire_in;
    public long last_login_time;
    public String avatar;
    public String s_avatar;
    public String activation;
    public boolean is_login;
    public int realname_verified;

    /**
     * A new field must be added here too, or the copy leaves it at its default.
     */
    public TouristUserParceable copy() {
        TouristUserParceable user = new TouristUserParceable();
        user.uid_long = uid_long;
        user.nickname = nickname;
        user.access_token = access_token;
        user.refresh_token = refresh_token;
        user.expire_in = expire_in;
        user.long_expire_in = long_expire_in;
        user.last_login_time = last_login_time;
        user.avatar = avatar;
        user.s_avatar = s_avatar;
        user.activation = activation;
        user.is_login = is_login;
        user.realname_verified = realname_verified;
        return user;
    }
}
