/*
 * Keeps one serialized UserinfoCache in the "userinfoCache" store. It holds two maps: users by
 * username and users by uid string. Every mutator reads and deserializes the whole cache, changes
 * one map, then serializes and stores the whole cache again. The two auth methods first copy
 * token, expiry, uid, avatar and flag fields from an ObraTixAuth onto the given user before
 * storing it.
 */
package com.obratix.android.model;

import android.content.Context;
import android.text.TextUtils;

import com.obratix.android.api.ObraTixAuth;
import com.obratix.android.api.SdkApiConfig;
import com.obratix.android.utils.SerializeUtil;

public class UserinfoStore extends SecureCache {

    public UserinfoStore(Context context) {
        super(context, "userinfoCache", false);
    }

    /**
     * Adds or replaces the entry under user.username in the username map; the uid map is left
     * unchanged.
     */
    public void putUser(UserParcelable user) {
        UserinfoCache userInfoCache = getUserinfoCache();
        userInfoCache.mUserinfoList.put(user.username, user);

        saveUserinfoCache(userInfoCache);
    }

    /**
     * Modifies the passed user in place and stores it in the username map. Both access_token and
     * refresh_token receive mAccessKey. An empty expiry or mid string leaves the old value, while
     * a non-numeric one throws NumberFormatException before anything is saved.
     */
    public void putUserFromAuth(UserParcelable parcelableUser, ObraTixAuth auth) {
        // parcelable and parcelableUser refer to the same object, so writes through either name
        // change one instance.
        UserParcelable parcelable = parcelableUser;
        parcelable.access_token = auth.mAccessKey;
        if (!TextUtils.isEmpty(auth.mMid)) {
            parcelable.uid_long = Long.parseLong(auth.mMid);
        }
        parcelable.refresh_token = auth.mAccessKey;
        if (!TextUtils.isEmpty(auth.mExpires)) {
            parcelableUser.expire_in = Long.parseLong(auth.mExpires);
        }
        if (!TextUtils.isEmpty(auth.mLongExpires)) {
            parcelableUser.long_expire_in = Long.parseLong(auth.mLongExpires);
        }
        if (!TextUtils.isEmpty(auth.mMid)) {
            parcelableUser.uid_long = Long.parseLong(auth.mMid);
        }
        parcelableUser.avatar = auth.mAvatar;
        parcelableUser.s_avatar = auth.mAvatar;
        parcelableUser.realname_verified = auth.realname_verified;
        // Login time comes from SdkApiConfig.elapsedSinceServerTime rather than the device clock.
        parcelableUser.last_login_time = SdkApiConfig.elapsedSinceServerTime();
        parcelableUser.h5_paid_download = auth.h5_paid_download;
        parcelableUser.h5_paid_download_sameSign = auth.h5_paid_download_sameSign;

        UserinfoCache userInfoCache = getUserinfoCache();
        userInfoCache.mUserinfoList.put(parcelableUser.username, parcelableUser);
        saveUserinfoCache(userInfoCache);
    }

    public void saveUserinfoCache(UserinfoCache userInfoCache) {
        String userStr = SerializeUtil
                .serialize(userInfoCache);
        put("userinfo_cache", userStr);
    }

    /**
     * Removes the entry keyed by mUser.username from the username map and saves the cache.
     */
    public void removeUser(String mUid, UserParcelable mUser) {
        UserinfoCache userInfoCache = getUserinfoCache();
        userInfoCache.mUserinfoList.remove(mUser.username);

        saveUserinfoCache(userInfoCache);
    }

    /**
     * Copies the same auth fields as putUserFromAuth but stores the user in the uid map, keyed by
     * String.valueOf(uid_long). For example, a mid of "12345" gives the key "12345". An empty mid
     * keeps the user's previous uid_long as the key.
     */
    public void putUserByUid(UserParcelable parcelableUser, ObraTixAuth auth) {
        UserParcelable parcelable = parcelableUser;
        parcelable.access_token = auth.mAccessKey;
        parcelable.refresh_token = auth.mAccessKey;
        if (!TextUtils.isEmpty(auth.mExpires)) {
            parcelable.expire_in = Long.parseLong(auth.mExpires);
        }
        if (!TextUtils.isEmpty(auth.mLongExpires)) {
            parcelable.long_expire_in = Long.parseLong(auth.mLongExpires);
        }
        if (!TextUtils.isEmpty(auth.mMid)) {
            parcelableUser.uid_long = Long.parseLong(auth.mMid);
        }
        parcelableUser.avatar = auth.mAvatar;
        parcelableUser.s_avatar = auth.mAvatar;
        parcelableUser.last_login_time = SdkApiConfig.elapsedSinceServerTime();

        parcelableUser.realname_verified = auth.realname_verified;
        parcelableUser.h5_paid_download = auth.h5_paid_download;
        parcelableUser.h5_paid_download_sameSign = auth.h5_paid_download_sameSign;
        UserinfoCache userInfoCache = getUserinfoCache();
        userInfoCache.mUserinfoUidList.put(String.valueOf(parcelableUser.uid_long), parcelableUser);
        saveUserinfoCache(userInfoCache);
    }

    /**
     * Removes the entry keyed by mUid from the uid map and saves the cache.
     */
    public void removeUserByUid(String mUid, UserParcelable mUser) {
        UserinfoCache userInfoCache = getUserinfoCache();
        userInfoCache.mUserinfoUidList.remove(mUid);

        saveUserinfoCache(userInfoCache);
    }

    /**
     * Returns the stored cache, or a new UserinfoCache when the entry is missing or cannot be
     * deserialized. Changes to it persist only through saveUserinfoCache.
     */
    public UserinfoCache getUserinfoCache() {
        UserinfoCache user = (UserinfoCache) SerializeUtil
                .deserialize(get("userinfo_cache"));
        if (user == null) {
            user = new UserinfoCache();
        }
        return user;
    }
}
