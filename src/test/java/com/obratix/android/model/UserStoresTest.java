/*
 * Round-trips each user store through app storage: the logged-in user cache, the guest cache with
 * its token copy, the remembered name-to-password map, and the store of users keyed by name. Every
 * read goes through a new instance, so a value held only by the writing instance would not be
 * found.
 */
package com.obratix.android.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserStoresTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a user whose token is token- followed by the uid; for example, uid 42 gives token-42.
     */
    private static UserParcelable user(long uid, String name) {
        UserParcelable user = new UserParcelable();
        user.uid_long = uid;
        user.username = name;
        user.access_token = "token-" + uid;
        user.expire_in = 1234L;
        user.h5_paid_download = 1;
        return user;
    }

    @Test
    public void userCacheSavesAndLoadsTheLoggedInUser() {
        new UserCache(context).saveUser(user(42L, "alice"));

        UserParcelable loaded = new UserCache(context).getUser();
        assertEquals(42L, loaded.uid_long);
        assertEquals("alice", loaded.username);
        assertEquals("token-42", loaded.access_token);
        assertEquals(1234L, loaded.expire_in);
        assertEquals(1, loaded.h5_paid_download);
        // user() never sets h5_paid_download_sameSign, and loading must give -1 for it.
        assertEquals(-1, loaded.h5_paid_download_sameSign);
    }

    @Test
    public void touristLoginCacheSavesTheGuestAndKeepsATokenCopy() {
        TouristUserParceable guest = new TouristUserParceable();
        guest.uid_long = 7L;
        guest.access_token = "guest-token";
        guest.is_login = true;
        new TouristLoginCache(context).saveTouristUser(guest);

        TouristUserParceable loaded = new TouristLoginCache(context).getTouristUser();
        assertEquals(7L, loaded.uid_long);
        assertEquals("guest-token", loaded.access_token);
        assertTrue(loaded.is_login);

        // with the main copy cleared, the guest is read back from the token prefs
        TouristLoginCache cache = new TouristLoginCache(context);
        cache.clear();
        // A new instance is used for the read, so the guest can only come from stored data.
        assertEquals(7L, new TouristLoginCache(context).getTouristUser().uid_long);
    }

    @Test
    public void usernameCacheRemembersPasswords() {
        // Reads the current map, adds an entry, and saves the whole map back through another
        // instance.
        UNamePwdMap map = new UsernameCache(context).getUnamePwdMap();
        map.mUNamepwdMap.put("alice", "secret");
        new UsernameCache(context).saveUnamePwdMap(map);

        assertEquals("secret", new UsernameCache(context).getUnamePwdMap().mUNamepwdMap.get("alice"));
    }

    @Test
    public void userinfoStoreKeepsUsersByNameUntilRemoved() {
        UserinfoStore store = new UserinfoStore(context);
        // Two users stored under their usernames, alice and bob.
        store.putUser(user(42L, "alice"));
        store.putUser(user(43L, "bob"));

        UserinfoCache cache = new UserinfoStore(context).getUserinfoCache();
        assertEquals(2, cache.mUserinfoList.size());
        assertEquals("token-43", cache.mUserinfoList.get("bob").access_token);

        // removeUser takes the uid as a string along with the user. Afterwards only bob remains,
        // still with his uid.
        new UserinfoStore(context).removeUser("42", user(42L, "alice"));
        cache = new UserinfoStore(context).getUserinfoCache();
        assertNull(cache.mUserinfoList.get("alice"));
        assertEquals(43L, cache.mUserinfoList.get("bob").uid_long);
    }
}
