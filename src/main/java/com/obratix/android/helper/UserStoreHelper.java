package com.obratix.android.helper;

import android.content.Context;
import android.text.TextUtils;

import com.obratix.android.SdkBootstrap;
import com.obratix.android.api.ObraTixAuth;
import com.obratix.android.model.TouristLoginCache;
import com.obratix.android.model.UserCache;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.model.UserinfoStore;

/**
 * SdkBootstrap.userStoreHelper: the screens' writes to the account stores, under the names the screens use.
 */
public class UserStoreHelper {

    private Context context;

    public UserStoreHelper(Context context) {
        this.context = context;
    }

    // The account with its new token becomes the logged-in one (UserCache) and is kept for offline login
    // (UserinfoStore, by user name; putUserFromAuth copies the token into the user). An auth without a token
    // (user.info's answer at an auto-login with a valid token) keeps the user's.
    public void saveUserAuth(UserParcelable user, ObraTixAuth auth) {
        // The nickname always comes from the auth's mUName, replacing what the user carried.
        user.nickname = auth.mUName;
        if (TextUtils.isEmpty(auth.mAccessKey)) {
            auth.mAccessKey = user.access_token;
        }
        // This runs before UserCache.saveUser, so the user saved as logged in already holds the
        // token that putUserFromAuth copies in.
        new UserinfoStore(context).putUserFromAuth(user, auth);
        new UserCache(context).saveUser(user);
    }

    /**
     * This and the next two methods only pass through to saveUserAuth.
     */
    public void cacheUserWithAuth(UserParcelable user, ObraTixAuth auth) {
        saveUserAuth(user, auth);
    }

    public void handleLoginResult(UserParcelable user, ObraTixAuth auth) {
        saveUserAuth(user, auth);
    }

    public void recordLogin(UserParcelable user, ObraTixAuth auth) {
        saveUserAuth(user, auth);
    }

    // The same after a login with user name and password.
    public void saveLoginAuth(ObraTixAuth auth, String username, String password) {
        UserParcelable user = new UserParcelable();
        user.username = username;
        user.password = password;
        // original_password starts out equal to the typed password.
        user.original_password = password;
        saveUserAuth(user, auth);
    }

    public void cacheAuth(ObraTixAuth auth, String username, String password) {
        saveLoginAuth(auth, username, password);
    }

    // An account login replaces the guest, as the other account logins do (Login_RegActivity.autoLoginUser).
    public void handleLoginSuccess(Context context, ObraTixAuth auth) {
        // This uses the passed context, not the constructor's, and it does not read auth.
        SdkBootstrap.utils.loginoutTourist(context);
    }

    // A changed account (e.g. real name verified) is updated in the offline login list too.
    public void updateUser(UserParcelable user) {
        new UserinfoStore(context).putUser(user);
    }

    public void cacheUser(UserParcelable user) {
        updateUser(user);
    }

    // After the guest was upgraded to an account: the guest's backup token copy goes as well.
    public void clearCache() {
        // Only the guest token is cleared; the account stores are left alone.
        new TouristLoginCache(context).clearToken();
    }
}
