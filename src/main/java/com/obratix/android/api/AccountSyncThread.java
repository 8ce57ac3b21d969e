/*
 * Base thread for account refreshers, built around a copy of either a normal user or a tourist
 * user and the cache that copy came from. Each constructor registers the instance in a static list
 * so stopAll can flag every live refresher at logout. Stopping only clears the running flag and
 * never interrupts the thread. The update methods reload the cached user, copy token and profile
 * fields from a server reply, stamp the login time and save the user back. notifyAccountInvalid
 * moves to the main thread before reaching the account callback.
 */
package com.obratix.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.obratix.android.ObraTix;
import com.obratix.android.model.TouristLoginCache;
import com.obratix.android.model.TouristUserParceable;
import com.obratix.android.model.UserCache;
import com.obratix.android.model.UserParcelable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AccountSyncThread extends Thread {
    protected Context context = null;


    protected UserParcelable user = null;
    protected UserCache userStore = null;
    protected com.obratix.android.model.UserinfoStore userCacheStore;

    protected TouristUserParceable touristUser = null;
    protected TouristLoginCache touristStore = null;

    protected String loginType = "1";
    public Handler handler;
    public boolean running = true;
    protected GameInfocReporter reporter;


    public final long timeoutMillis = 60 * 1000; // 60s

    // the refreshers made since the last logout, which stops them
    private static final List<AccountSyncThread> created = new CopyOnWriteArrayList<>();


    /**
     * Tourist variant: only the tourist fields are set, so user, userStore and userCacheStore stay
     * null and only updateTouristUser may be called on such an instance.
     */
    public AccountSyncThread(Context context, TouristUserParceable parceable) {
        this.context = context;
        touristUser = parceable.copy();
        touristStore = new TouristLoginCache(context);
        // Bound to the main looper so posted notifications run on the UI thread, whichever thread
        // builds this object.
        handler = new Handler(Looper.getMainLooper());
        created.add(this);
    }

    public AccountSyncThread(Context context, UserParcelable parcelable) {
        this.context = context;
        user = parcelable.copy();
        userStore = new UserCache(context);
        userCacheStore = new com.obratix.android.model.UserinfoStore(context);
        handler = new Handler(Looper.getMainLooper());
        created.add(this);
    }

    /**
     * Does nothing when no account callback is registered at posting time; otherwise the callback
     * is invoked later on the main thread.
     */
    public void notifyAccountInvalid() {
        if (handler == null)
            return;
        if (ObraTix.getInstance().mAccountCallBack == null)
            return;


        handler.post(new AccountInvalidNotifier(this));

    }


    /**
     * Only a thread that is alive has its running flag cleared; one not started yet or already
     * finished is left untouched.
     */
    public void stopSync() {
        if (isAlive())
            running = false;


    }

    /**
     * Flags every registered thread and then empties the list, so a later stopAll reaches only
     * threads built after this call.
     */
    public static void stopAll() {
        for (AccountSyncThread thread : created) {
            thread.stopSync();
        }
        created.clear();
    }

    protected void updateUser(UserParcelable retUser, ObraTixAuth auth) {
        UserParcelable currentUser = userStore.getUser();

        // A different account has been saved since this refresher was built, so the reply is
        // dropped rather than written onto that account.
        if (currentUser.uid_long != user.uid_long) {
            return;
        }

        currentUser.access_token = retUser.access_token;
        currentUser.refresh_token = retUser.refresh_token;
        currentUser.expire_in = retUser.expire_in;

        // A non-numeric mMid throws NumberFormatException before anything is saved; for example
        // "12345" becomes uid 12345.
        if (auth != null && !TextUtils.isEmpty(auth.mMid)) {
            currentUser.uid_long = Long.parseLong(auth.mMid);
        }

        currentUser.last_login_time = SdkApiConfig.elapsedSinceServerTime();


        // Profile fields are copied as they are, so null values in auth clear the cached nickname
        // and avatars.
        if (auth != null) {

            currentUser.nickname = auth.mUName;
            currentUser.avatar = auth.mAvatar;
            currentUser.s_avatar = auth.mBig_Avatar;
            currentUser.realname_verified = auth.realname_verified;

        }
        userStore.saveUser(currentUser);

    }

    protected void updateTouristUser(TouristUserParceable tourisUser, ObraTixAuth auth) {
        // Unlike updateUser there is no uid check, so the reply is always written onto whichever
        // tourist is cached, and is_login is forced true.
        TouristUserParceable currentUser = touristStore.getTouristUser();

        currentUser.access_token = tourisUser.access_token;
        currentUser.refresh_token = tourisUser.refresh_token;
        currentUser.expire_in = tourisUser.expire_in;

        currentUser.last_login_time = SdkApiConfig.elapsedSinceServerTime();
        currentUser.is_login = true;
        if (auth != null && !TextUtils.isEmpty(auth.mMid)) {
            currentUser.uid_long = Long.parseLong(auth.mMid);
        }


        if (auth != null) {
            touristStore.put("nickname", auth.mUName);
            touristStore.put("avatar", auth.mAvatar);
            touristStore.put("s_avatar", auth.mBig_Avatar);

            currentUser.nickname = auth.mUName;
            currentUser.avatar = auth.mAvatar;
            currentUser.s_avatar = auth.mBig_Avatar;
            currentUser.realname_verified = auth.realname_verified;
        }
        touristStore.saveTouristUser(currentUser);

    }


    /**
     * mUserAuth must not be null, and the same uid guard as updateUser applies before anything is
     * changed.
     */
    public void updateUserWithAuth(UserParcelable user, ObraTixAuth mUserAuth) {


        UserParcelable currentUser = userStore.getUser();

        if (currentUser.uid_long != this.user.uid_long) {
            return;
        }

        if (!TextUtils.isEmpty(mUserAuth.mMid)) {
            currentUser.uid_long = Long.parseLong(mUserAuth.mMid);
        }


        // Username and nickname keep their cached values when the reply has none, whereas the
        // avatars are overwritten even with null.
        if (user.username != null)
            currentUser.username = user.username.toString();
        if (mUserAuth.mUName != null)
            currentUser.nickname = mUserAuth.mUName;


        currentUser.access_token = mUserAuth.mAccessKey;
        currentUser.refresh_token = mUserAuth.mAccessKey;
        // Both expiry strings must be numeric; a null or malformed value throws
        // NumberFormatException and the cached user is left unsaved.
        currentUser.expire_in = Long.parseLong(mUserAuth.mExpires);
        currentUser.long_expire_in = Long.parseLong(mUserAuth.mLongExpires);

        currentUser.avatar = mUserAuth.mAvatar;
        currentUser.s_avatar = mUserAuth.mBig_Avatar;

        currentUser.last_login_time = SdkApiConfig.elapsedSinceServerTime();

        currentUser.realname_verified = mUserAuth.realname_verified;

        currentUser.h5_paid_download = mUserAuth.h5_paid_download;
        currentUser.h5_paid_download_sameSign = mUserAuth.h5_paid_download_sameSign;

        userStore.saveUser(currentUser);

    }

}
