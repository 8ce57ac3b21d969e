/*
 * Parses the JSON replies of the login, token, profile, payment, coupon, notice and traffic
 * endpoints, either into the public fields of this Parcelable session object or into small model
 * objects, and rebuilds sessions from cached user parcels. Each method that takes a raw response
 * string first runs it through checkIsJSONObject, and most then call checkJSONResponse. As a
 * result, an empty body, a non-object body or a nonzero code surfaces as ObraTixExceptionCode, and
 * JSONException is usually rethrown wrapped in that type. Different instance parsers fill
 * different fields: the RSA parsers set mRsa, the login, renew and refresh parsers set the uid,
 * key and expiry, and parseMyInfoResponse adds profile data. mergeMyInfo copies one instance's
 * profile fields into another. writeToParcel and the Parcel constructor must keep the same field
 * order.
 */
package com.obratix.android.api;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.obratix.android.model.CountryInfo;
import com.obratix.android.model.CaptchaInfo;
import com.obratix.android.model.Coupon;
import com.obratix.android.model.FlowInfo;
import com.obratix.android.model.Notice;
import com.obratix.android.model.ParcelableModel;
import com.obratix.android.model.TouristUserParceable;
import com.obratix.android.model.UserCache;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.utils.CountryCodes;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ObraTixAuth implements Parcelable {
    /**
     * Set by parseLoginResponse and copied by mergeMyInfo only when non-empty; parseLoginFail
     * reads the same key without storing it.
     */
    public String need_captch;
    public String mMid;
    public String mAccessKey;
    /**
     * The refresh point that parseExpires returns, two thirds of the way from now to the server
     * expiry, so it always falls before mLongExpires.
     */
    public String mExpires;
    /**
     * The raw expiry string from the response, or its 30-day default, stored by parseExpires
     * before any scaling.
     */
    public String mLongExpires;
    public String mUName;
    public String mAvatar;
    public String mBig_Avatar;
    /**
     * False only when a login, renew or tourist login reply carries code 500001, when profile data
     * has is_bind other than 1, or when a cached activation string is not "true".
     */
    public boolean mActivate;
    /**
     * Holds the stripped public key plus hash and timestamp; replaced as a whole by each RSA
     * parser rather than updated field by field.
     */
    public ParcelableModel mRsa;
    public Coupon mCoupon;
    public Notice mNotice;
    /**
     * JSON key of the fallback server address that the error branches pass into
     * ObraTixExceptionCode.
     */
    public static final String BACKUOSERVER = "backup_server";
    public int tour_limit_status;
    public String tour_limit_message;
    public int realname_verified = 0;
    /**
     * Stays -1 when the response has no h5_paid_download key, so -1 can be told apart from any
     * value the server sends.
     */
    public int h5_paid_download = -1;
    /**
     * Three states: -1 when the response carries no h5_paid_download_sign, 1 when the sign equals
     * the locally computed one, 0 when it differs.
     */
    public int h5_paid_download_sameSign = -1;

    /**
     * Leaves every String and object field null and the int fields at their declared defaults,
     * ready for the parse methods to fill.
     */
    public ObraTixAuth() {
        super();
    }

    /**
     * Zero because no file descriptors are written to the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rejects null or empty text with E_RESPONSE_EMPTY, and a top-level array, number, string or
     * JSON null with E_JSON_RESOLVE_ERROR. Malformed text makes nextValue throw JSONException,
     * which the calling parsers catch and wrap.
     */
    public static JSONObject checkIsJSONObject(String response)
            throws ObraTixExceptionCode, JSONException {
        if (TextUtils.isEmpty(response)) {
            throw new ObraTixExceptionCode(ObraTixExceptionCode.E_RESPONSE_EMPTY);
        }

        Object pObj;
        pObj = new JSONTokener(response).nextValue();

        // JSONTokener yields JSONObject.NULL rather than Java null for the literal null, so the
        // instanceof test is the check that rejects it.
        if (pObj == null || !(pObj instanceof JSONObject)) {
            throw new ObraTixExceptionCode(ObraTixExceptionCode.E_JSON_RESOLVE_ERROR);
        }

        return (JSONObject) pObj;
    }

    public static void checkJSONResponse(JSONObject jsonObject)
            throws ObraTixExceptionCode {
        // A missing or non-numeric code becomes -1, so a reply without a code counts as a failure,
        // not as success.
        final int code = jsonObject.optInt("code", -1);

        // Zero is the only success value; for any other code the server code, both messages and
        // the whole object travel in the exception so callers can branch on them.
        if (code != 0) {
            final String serverMsg = jsonObject.optString("server_message");
            final String message = jsonObject.optString("message",
                    "invalid response");
            throw new ObraTixExceptionCode(code, serverMsg, message,
                    jsonObject);
        }
    }

    /**
     * Example: with now = 1000 and expires = 1600, validTime = 1000 + 600 * 2 / 3 = 1400, so the
     * session is treated as expired before the server deadline. When the key is absent, the
     * default is now plus 2,592,000,000, which is 30 days in milliseconds. Long.parseLong throws
     * NumberFormatException on non-numeric text; that is not a JSONException, so it reaches
     * callers unwrapped.
     */
    public String parseExpires(JSONObject jsonObject, Context context) {
        final long now = SdkApiConfig.elapsedSinceServerTime();
        String expires = jsonObject.optString("expires",
                String.valueOf(now + 1000l * 3600 * 24 * 30));

        long longExpires = Long.parseLong(expires);

        // Multiplying before dividing keeps precision for small gaps: a gap of 1 gives 0, and a
        // gap of 3 gives 2.
        long validTime = now + (longExpires - now) * 2 / 3;
        mLongExpires = expires;
        /**
         * 有效期赋值后若为负数，则构造错误日志上报
         */
        if (validTime < 0) {
            // Only reports the value; the possibly negative result is still returned and stored by
            // the caller.
            GameInfocReporter reporter = new GameInfocReporter(context);
            reporter.reportCheck("1", System.currentTimeMillis() + "", expires,
                    "", "expires_91001");
        }
        return String.valueOf(validTime);
    }

    /**
     * Handles the reply that carries rsa_key; on success it replaces mRsa and touches no other
     * field.
     */
    public void parseRSAResponse(String response)
            throws ObraTixExceptionCode {
        try {
            final JSONObject jsonObject = checkIsJSONObject(response);

            int code = jsonObject.optInt("code", -1);
            // Checked before checkJSONResponse, because that method would throw without the backup
            // server address that this branch attaches.
            if (code == ObraTixExceptionCode.E_SERVER_INTERNAL_ERROR) {
                final String serverMsg = jsonObject.optString("server_message");
                final String message = jsonObject.optString("message",
                        "invalid response");
                final String backupServer = jsonObject.optString(BACKUOSERVER,
                        null);
                throw new ObraTixExceptionCode(code, serverMsg, message,
                        jsonObject, backupServer);
            }
            checkJSONResponse(jsonObject);
            final String rsaKey = jsonObject.optString("rsa_key");

            // A success code with no key still fails, and the exception carries code 0 in that
            // case.
            if (TextUtils.isEmpty(rsaKey)) {
                final String serverMsg = jsonObject.optString("server_message");
                final String message = jsonObject.optString("message",
                        "invalid response");
                throw new ObraTixExceptionCode(code, serverMsg, message,
                        jsonObject);
            }

            ParcelableModel parcelableModel = new ParcelableModel();

            // Removes the PEM header and footer and surrounding whitespace, so only the key body
            // between the markers is stored.
            parcelableModel.publicKey = rsaKey.replace(
                    "-----BEGIN PUBLIC KEY-----", "")
                    .replace("-----END PUBLIC KEY-----", "").trim();
            parcelableModel.hash = jsonObject.optString("hash");
            parcelableModel.timestamp = jsonObject.optInt("timestamp");
            this.mRsa = parcelableModel;
        } catch (JSONException e) {
            throw new ObraTixExceptionCode(e);
        }
    }

    /**
     * Same flow as parseRSAResponse but reads the publickey field and has no backup-server branch,
     * so an internal error code goes through checkJSONResponse like any other failure.
     */
    public void parseNewRSAResponse(String response)
            throws ObraTixExceptionCode {
        try {

            final JSONObject jsonObject = checkIsJSONObject(response);

            // Only used for the exception when publickey is empty; by then checkJSONResponse has
            // already passed, so the value is 0.
            int code = jsonObject.optInt("code", -1);

            checkJSONResponse(jsonObject);

            final String publickey = jsonObject.optString("publickey");

            if (TextUtils.isEmpty(publickey)) {
                final String serverMsg = jsonObject.optString("server_message");
                final String message = jsonObject.optString("message",
                        "invalid response");
                throw new ObraTixExceptionCode(code, serverMsg, message,
                        jsonObject);
            }

            ParcelableModel parcelableModel = new ParcelableModel();

            parcelableModel.publicKey = publickey.replace(
                    "-----BEGIN PUBLIC KEY-----", "")
                    .replace("-----END PUBLIC KEY-----", "").trim();
            parcelableModel.hash = jsonObject.optString("hash");
            parcelableModel.timestamp = jsonObject.optInt("timestamp");
            this.mRsa = parcelableModel;
        } catch (JSONException e) {
            throw new ObraTixExceptionCode(e);
        }
    }

    /**
     * Accepts code 0 and code 500001 as success and rejects everything else, after giving the
     * internal-error code its own exception that carries the backup server. On success it sets
     * need_captch, mMid, mAccessKey, mExpires (and through parseExpires mLongExpires), the h5
     * download fields and mActivate.
     */
    public void parseLoginResponse(String response, Context context)
            throws ObraTixExceptionCode {
        try {
            final JSONObject jsonObject = checkIsJSONObject(response);

            int code = jsonObject.optInt("code", -1);

            if (code == ObraTixExceptionCode.E_SERVER_INTERNAL_ERROR) {
                final String serverMsg = jsonObject.optString("server_message");
                final String message = jsonObject.optString("message",
                        "invalid response");
                final String backupServer = jsonObject.optString(BACKUOSERVER,
                        null);
                throw new ObraTixExceptionCode(code, serverMsg, message,
                        jsonObject, backupServer);
            }

            // 500001 passes this gate like 0, and the only difference is that mActivate ends up
            // false below.
            if (code != 0 && code != 500001) {
                final String serverMsg = jsonObject.optString("server_message");
                final String message = jsonObject.optString("message",
                        "invalid response");
                throw new ObraTixExceptionCode(code, serverMsg, message,
                        jsonObject);
            }


            need_captch = jsonObject.optString("need_captch");
            mMid = jsonObject.optString("uid");
            mAccessKey = jsonObject.optString("access_key");
            // parseExpires may build a reporter from context, so context must be valid here even
            // when the expiry is well formed.
            mExpires = parseExpires(jsonObject, context);
            String timeStamp = jsonObject.optString("timestamp", "");
            String requestId = jsonObject.optString("requestId", "");
            h5_paid_download = jsonObject.optInt("h5_paid_download", -1);
            // Reset to -1 first so a stale 0 or 1 from an earlier parse never survives a reply
            // without a sign.
            h5_paid_download_sameSign = -1;
            String sign = jsonObject.optString("h5_paid_download_sign", "");
            // The four params use mMid from the line above, so uid must be read before this block;
            // a missing requestId or timestamp is signed as an empty string.
            if (!TextUtils.isEmpty(sign)) {
                Map<String, String> params = new HashMap<>();
                params.put("requestId", requestId);
                params.put("uid", mMid);
                params.put("timestamp", timeStamp);
                params.put("h5_paid_download", String.valueOf(h5_paid_download));
                String signStr = ViewUtils.signParams(params);
                h5_paid_download_sameSign = TextUtils.equals(sign, signStr) ? 1 : 0;
            }

            mActivate = code != 500001;
        } catch (JSONException e) {
            throw new ObraTixExceptionCode(e);
        }
    }

    /**
     * Reads limit_alert_message without checking code, so any object reply works and a missing key
     * gives an empty string.
     */
    public String parseLoginMinorMessage(String response)
            throws ObraTixExceptionCode {
        try {
            final JSONObject jsonObject = checkIsJSONObject(response);
            String messageMinor = jsonObject.optString("limit_alert_message");
            return messageMinor;

        } catch (JSONException e) {
            throw new ObraTixExceptionCode(e);
        }
    }

    /**
     * Same pattern as parseLoginMinorMessage but for limit_alert_status, returned as text rather
     * than a number.
     */
    public String parseLoginMinorstatus(String response)
            throws ObraTixExceptionCode {
        try {
            final JSONObject jsonObject = checkIsJSONObject(response);
            String status = jsonObject.optString("limit_alert_status");
            return status;

        } catch (JSONException e) {
            throw new ObraTixExceptionCode(e);
        }
    }

    /**
     * Extracts need_captch from a failed login body without storing it in this object.
     */
    public String parseLoginFail(String response) throws ObraTixExceptionCode {
        try {
            final JSONObject jsonObject = checkIsJSONObject(response);
            String needCaptcha = jsonObject.optString("need_captch");
            return needCaptcha;

        } catch (JSONException e) {
            throw new ObraTixExceptionCode(e);
        }
    }

    /**
     * Ignores the code when rsa_key is present and stores the stripped key in mRsa, which lets a
     * reply that also carries an error code still supply a fresh key.
     */
    public void parseLoginRSATimeOut(String response)
            throws ObraTixExceptionCode {
        try {
            final JSONObject jsonObject = checkIsJSONObject(response);

            final String rsaKey = jsonObject.optString("rsa_key");

            if (TextUtils.isEmpty(rsaKey)) {
                // When the reply has no code, the exception falls back to E_CODE_PWD_TIMEOUT
                // instead of -1.
                final int code = jsonObject.optInt("code", ObraTixExceptionCode.E_CODE_PWD_TIMEOUT);
                final String serverMsg = jsonObject.optString("server_message");
                final String message = jsonObject.optString("message",
                        "invalid response");
                throw new ObraTixExceptionCode(code, serverMsg, message,
                        jsonObject);
            } else {
                ParcelableModel parcelableModel = new ParcelableModel();

                parcelableModel.publicKey = rsaKey.replace(
                        "-----BEGIN PUBLIC KEY-----", "")
                        .replace("-----END PUBLIC KEY-----", "").trim();
                parcelableModel.hash = jsonObject.optString("hash");
                parcelableModel.timestamp = jsonObject.optInt("timestamp");
                this.mRsa = parcelableModel;
            }
        } catch (JSONException e) {
            throw new ObraTixExceptionCode(e);
        }
    }

    /**
     * The country list arrives as a JSON string inside the countryList field, so it is parsed a
     * second time before list is read. A missing id, cname or country_id in any entry throws
     * JSONException, which is wrapped.
     */
    public void parseGetCountry(Context context, String response)
            throws ObraTixExceptionCode {
        try {
            final JSONObject jsonObject = checkIsJSONObject(response);

            checkJSONResponse(jsonObject);
            String countryListStr = jsonObject.getString("countryList");
            JSONObject countryListJsonObject = null;
            JSONArray countryList = null;
            countryListJsonObject = new JSONObject(countryListStr);
            countryList = countryListJsonObject.getJSONArray("list");
            JSONObject country;
            // The entries are gathered locally first, so a failure partway through leaves the
            // shared CountryCodes.countries list as it was.
            List<CountryInfo> countries = new ArrayList<CountryInfo>();
            for (int i = 0; i < countryList.length(); i++) {
                country = countryList.getJSONObject(i);
                int id = country.getInt("id");
                String name = country.getString("cname");
                int countryId = country.getInt("country_id");
                CountryInfo countryInfo = new CountryInfo(id, name, countryId);
                countries.add(countryInfo);
            }
            // An empty list keeps the previous countries instead of clearing them.
            if (countries.size() > 0) {
                CountryCodes.countries.clear();
                CountryCodes.countries.addAll(countries);
            }
        } catch (JSONException e) {
            throw new ObraTixExceptionCode(e);
        }
    }

    /**
     * Uses the same 0 and 500001 gate as login but has no backup-server branch; on success it
     * updates mActivate, mMid, mAccessKey and both expiry fields.
     */
    public void parseRenewResponse(String response, Context context)
            throws ObraTixExceptionCode {
        try {
            final JSONObject jsonObject = checkIsJSONObject(response);

            int code = jsonObject.optInt("code", -1);

            if (code != 0 && code != 500001) {
                final String serverMsg = jsonObject.optString("server_message");
                final String message = jsonObject.optString("message",
                        "invalid response");
                throw new ObraTixExceptionCode(code, serverMsg, message,
                        jsonObject);
            }

            mActivate = code != 500001;
            mMid = jsonObject.optString("uid");
            mAccessKey = jsonObject.optString("access_key");
            mExpires = parseExpires(jsonObject, context);
        } catch (JSONException e) {
            throw new ObraTixExceptionCode(e);
        }
    }

    /**
     * Fills profile fields; only on the success path are they written, since both the
     * internal-error branch and checkJSONResponse throw before any assignment.
     */
    public void parseMyInfoResponse(String response)
            throws ObraTixExceptionCode {
        try {
            final JSONObject jsonObject = checkIsJSONObject(response);

            int code = jsonObject.optInt("code", -1);

            if (code == ObraTixExceptionCode.E_SERVER_INTERNAL_ERROR) {
                final String serverMsg = jsonObject.optString("server_message");
                final String message = jsonObject.optString("message",
                        "invalid response");
                final String backupServer = jsonObject.optString(BACKUOSERVER,
                        null);
                throw new ObraTixExceptionCode(code, serverMsg, message,
                        jsonObject, backupServer);
            }
            checkJSONResponse(jsonObject);
            mMid = jsonObject.optString("uid");
            // A missing uname falls back to the uid just stored in mMid.
            mUName = jsonObject.optString("uname", mMid);
            mAvatar = jsonObject.optString("face");
            mBig_Avatar = jsonObject.optString("s_face");
            // A missing is_bind counts as activated, and this overwrites any mActivate set by an
            // earlier login parse.
            mActivate = jsonObject.optInt("is_bind", 1) == 1;
            tour_limit_status = jsonObject.optInt("tour_limit_status", 0);
            tour_limit_message = jsonObject.optString("tour_limit_message");
            realname_verified = jsonObject.optInt("realname_verified", 0);

            String timeStamp = jsonObject.optString("timestamp", "");
            String requestId = jsonObject.optString("requestId", "");
            h5_paid_download = jsonObject.optInt("h5_paid_download", -1);
            // Same reset and three-state sign comparison as in parseLoginResponse; mMid must
            // already hold this reply's uid.
            h5_paid_download_sameSign = -1;
            String sign = jsonObject.optString("h5_paid_download_sign", "");
            if (!TextUtils.isEmpty(sign)) {
                Map<String, String> params = new HashMap<>();
                params.put("requestId", requestId);
                params.put("uid", mMid);
                params.put("timestamp", timeStamp);
                params.put("h5_paid_download", String.valueOf(h5_paid_download));
                String signStr = ViewUtils.signParams(params);
                h5_paid_download_sameSign = TextUtils.equals(sign, signStr) ? 1 : 0;
            }
        } catch (JSONException e) {
            throw new ObraTixExceptionCode(e);
        }
    }

    /**
     * mMid, mAccessKey and the expiry fields are written before the code is checked, so a rejected
     * reply still overwrites them before the exception is thrown.
     */
    public void parseTouristLoginResponse(String response, Context context)
            throws ObraTixExceptionCode {
        try {
            final JSONObject jsonObject = checkIsJSONObject(response);
            mMid = jsonObject.optString("uid");
            mAccessKey = jsonObject.optString("access_key");
            mExpires = parseExpires(jsonObject, context);

            int code = jsonObject.optInt("code", -1);

            if (code != 0 && code != 500001) {
                final String serverMsg = jsonObject.optString("server_message");
                final String message = jsonObject.optString("message",
                        "invalid response");
                throw new ObraTixExceptionCode(code, serverMsg, message,
                        jsonObject);
            }

            // Reached only for code 0 or 500001, and only 500001 gives false.
            mActivate = code != 500001;
        } catch (JSONException e) {
            throw new ObraTixExceptionCode(e);
        }
    }

    /**
     * Touches only mAccessKey, mExpires and mLongExpires; a success reply without access_key sets
     * the key to an empty string, not null.
     */
    public void parseRefreshTokenResponse(String response, Context context)
            throws ObraTixExceptionCode {
        try {
            final JSONObject jsonObject = checkIsJSONObject(response);

            checkJSONResponse(jsonObject);
            mAccessKey = jsonObject.optString("access_key", "");
            mExpires = parseExpires(jsonObject, context);
        } catch (JSONException e) {
            throw new ObraTixExceptionCode(e);
        }
    }

    /**
     * Builds a fresh session from a cached tourist parcel, converting the numeric uid and expiries
     * to strings and using nickname as the display name.
     */
    public static ObraTixAuth mergeTouristUserinfoCacheWithUser(
            TouristUserParceable touristUser) {
        ObraTixAuth user = new ObraTixAuth();

        user.mMid = String.valueOf(touristUser.uid_long);
        user.mAccessKey = touristUser.access_token;
        user.mExpires = String.valueOf(touristUser.expire_in);
        user.mLongExpires = String.valueOf(touristUser.long_expire_in);
        user.mUName = touristUser.nickname;
        user.mAvatar = touristUser.avatar;
        user.mBig_Avatar = touristUser.s_avatar;
        // Writes the default back into the passed parcel, so the caller's object is changed as
        // well.
        if (touristUser.activation == null) {
            touristUser.activation = "true";
        }
        // Boolean.valueOf is true only for "true" in any letter case, so any other non-null text
        // gives false.
        user.mActivate = Boolean.valueOf(touristUser.activation);

        return user;
    }

    /**
     * Uses username for the display name, and also copies the realname and h5 download fields,
     * which the tourist variant does not.
     */
    public static ObraTixAuth mergeMyUserinfoCacheWithUser(
            UserParcelable userParcelable) {
        ObraTixAuth user = new ObraTixAuth();

        user.mMid = String.valueOf(userParcelable.uid_long);
        user.mAccessKey = userParcelable.access_token;
        user.mExpires = String.valueOf(userParcelable.expire_in);
        user.mLongExpires = String.valueOf(userParcelable.long_expire_in);
        user.mUName = userParcelable.username;
        user.mAvatar = userParcelable.avatar;
        user.mBig_Avatar = userParcelable.s_avatar;
        if (userParcelable.activation == null) {
            userParcelable.activation = "true";
        }
        user.mActivate = Boolean.valueOf(userParcelable.activation);
        user.realname_verified = userParcelable.realname_verified;
        user.h5_paid_download = userParcelable.h5_paid_download;
        user.h5_paid_download_sameSign = userParcelable.h5_paid_download_sameSign;
        return user;
    }

    /**
     * Identical to mergeMyUserinfoCacheWithUser except that the display name comes from nickname
     * instead of username.
     */
    public static ObraTixAuth mergeMyUserinfoCache(
            UserParcelable userParcelable) {
        ObraTixAuth user = new ObraTixAuth();

        user.mMid = String.valueOf(userParcelable.uid_long);
        user.mAccessKey = userParcelable.access_token;
        user.mExpires = String.valueOf(userParcelable.expire_in);
        user.mLongExpires = String.valueOf(userParcelable.long_expire_in);
        user.mUName = userParcelable.nickname;
        user.mAvatar = userParcelable.avatar;
        user.mBig_Avatar = userParcelable.s_avatar;
        if (userParcelable.activation == null) {
            userParcelable.activation = "true";
        }
        user.mActivate = Boolean.valueOf(userParcelable.activation);
        user.realname_verified = userParcelable.realname_verified;
        user.h5_paid_download = userParcelable.h5_paid_download;
        user.h5_paid_download_sameSign = userParcelable.h5_paid_download_sameSign;
        return user;
    }

    /**
     * Returns the new uid and writes it into the cached user. A uid that is not numeric throws
     * NumberFormatException from parseLong, which is not wrapped.
     */
    public String parseRegisterResponse(Context context, String response)
            throws ObraTixExceptionCode {
        try {
            final JSONObject jsonObject = checkIsJSONObject(response);
            checkJSONResponse(jsonObject);
            String uid = jsonObject.getString("uid");
            // Reads the cached user through one UserCache and saves through a second instance, so
            // the uid change persists only through saveUser.
            UserParcelable user = new UserCache(context).getUser();
            user.uid_long = Long.parseLong(uid);
            new UserCache(context).saveUser(user);
            return uid;
        } catch (JSONException e) {
            throw new ObraTixExceptionCode(e);
        }
    }

    public void parseActivateResponse(String response)
            throws ObraTixExceptionCode {
        try {
            final JSONObject jsonObject = checkIsJSONObject(response);

            checkJSONResponse(jsonObject);
            mActivate = true;
        } catch (JSONException e) {
            throw new ObraTixExceptionCode(e);
        }
    }

    /**
     * Returns four strings in a fixed order: cashier_url, order_no, wx_appid, requestId. Any
     * missing field becomes an empty string.
     */
    public String[] parseBuildOrderResponse(String response)
            throws ObraTixExceptionCode {
        try {
            final JSONObject jsonObject = checkIsJSONObject(response);
            final int code = jsonObject.optInt("code", -1);

            // Like the internal-error branches elsewhere, this uses its own code constant and
            // passes the backup server into the exception before the generic check.
            if (code == ObraTixExceptionCode.E_PAY_USE_BACKUP_URL) {
                final String serverMsg = jsonObject.optString("server_message");
                final String message = jsonObject.optString("message",
                        "invalid response");
                final String backupServer = jsonObject.optString(BACKUOSERVER,
                        null);
                throw new ObraTixExceptionCode(code, serverMsg, message,
                        jsonObject, backupServer);
            }

            checkJSONResponse(jsonObject);
            final String cashierUrl = jsonObject.optString("cashier_url");
            final String orderNo = jsonObject.optString("order_no");
            final String wxAppid = jsonObject.optString("wx_appid");
            String requestId = "";
            try {
                requestId = jsonObject.optString("requestId");
            } catch (Throwable e) {
            }

            return new String[]{cashierUrl, orderNo, wxAppid, requestId};
        } catch (JSONException e) {
            throw new ObraTixExceptionCode(e);
        }

    }

    /**
     * Used where only success or failure matters; it returns nothing and reports failure only by
     * throwing.
     */
    public static void parseVoidResponse(String response)
            throws ObraTixExceptionCode {
        try {
            final JSONObject jsonObject = checkIsJSONObject(response);

            checkJSONResponse(jsonObject);
        } catch (JSONException e) {
            throw new ObraTixExceptionCode(e);
        }
    }

    /**
     * The returned code is always 0, because checkJSONResponse has already thrown for any other
     * value.
     */
    public static CaptchaInfo parseGetStartCaptchResponse(Context context,
                                                          String response) throws ObraTixExceptionCode {
        try {
            final JSONObject jsonObject = checkIsJSONObject(response);
            checkJSONResponse(jsonObject);

            int code = jsonObject.optInt("code");
            String message = jsonObject.optString("message");
            int captcha_type = jsonObject.optInt("captcha_type");
            String image_token = jsonObject.optString("image_token");
            String url = jsonObject.optString("url");
            String challenge = jsonObject.optString("challenge");
            String gt_user_id = jsonObject.optString("gt_user_id");
            String gs = jsonObject.optString("gs");
            String gt = jsonObject.optString("gt");

            return new CaptchaInfo(code, message, captcha_type, image_token,
                    url, challenge, gt_user_id, gs, gt);
        } catch (JSONException e) {
            LogUtils.printExceptionStackTrace(e);
            throw new ObraTixExceptionCode(e);
        }
    }

    /**
     * Returns the key field, or an empty string when a success reply lacks it.
     */
    public static String parseResponse4Water(String response)
            throws ObraTixExceptionCode {
        try {
            final JSONObject jsonObject = checkIsJSONObject(response);
            checkJSONResponse(jsonObject);
            return jsonObject.optString("key");
        } catch (JSONException e) {
            throw new ObraTixExceptionCode(e);
        }
    }

    /**
     * Unlike the other parsers, a JSONException here becomes E_JSON_PARES_ERROR and the original
     * exception is dropped.
     */
    public String parseQueryOrderResponse(String response)
            throws ObraTixExceptionCode {
        try {
            final JSONObject jsonObject = checkIsJSONObject(response);

            checkJSONResponse(jsonObject);
            String payStatus = jsonObject.optString("pay_status");
            return payStatus;
        } catch (JSONException e) {
            throw new ObraTixExceptionCode(ObraTixExceptionCode.E_JSON_PARES_ERROR);
        }
    }

    /**
     * Either returns true or throws; it never returns false.
     */
    public static boolean parseBooleanResponse(String response)
            throws ObraTixExceptionCode {
        try {
            final JSONObject jsonObject = checkIsJSONObject(response);
            checkJSONResponse(jsonObject);
            return true;
        } catch (JSONException e) {
            throw new ObraTixExceptionCode(e);
        }
    }

    /**
     * A missing is_adult counts as 1.
     */
    public static int parsePayConditionResponse(String response)
            throws ObraTixExceptionCode {
        try {
            final JSONObject jsonObject = checkIsJSONObject(response);

            checkJSONResponse(jsonObject);

            return jsonObject.optInt("is_adult", 1);
        } catch (JSONException e) {
            LogUtils.printExceptionStackTrace(e);
            throw new ObraTixExceptionCode(e);
        }
    }

    /**
     * Skips checkJSONResponse, so a reply with an error code still yields a status; a missing
     * paypal_status gives 1.
     */
    public static int parseVerifyOrderResponse(String response)
            throws ObraTixExceptionCode {
        try {
            final JSONObject jsonObject = checkIsJSONObject(response);
            int status = jsonObject.optInt("paypal_status", 1);
            return status;
        } catch (JSONException e) {
            throw new ObraTixExceptionCode(e);
        }
    }

    /**
     * Returns null both when there is no coupon and on any JSON error, but empty or non-object
     * text and a nonzero code still throw. coupon_no is read with getString before has_coupon is
     * tested, so a reply without it also ends in null.
     */
    public static Coupon parseGetCouponResponse(Context context, String response)
            throws ObraTixExceptionCode {
        try {
            final JSONObject jsonObject = checkIsJSONObject(response);

            checkJSONResponse(jsonObject);
            int hasCoupon = jsonObject.getInt("has_coupon");
            String coupon_no = jsonObject.getString("coupon_no");
            // Only has_coupon equal to 1 together with a non-empty number goes on to read the
            // remaining required fields.
            if (hasCoupon != 1 || TextUtils.isEmpty(coupon_no)) {
                return null;
            }

            String title = jsonObject.getString("title");
            String item_name = jsonObject.getString("item_name");
            String item_desc = jsonObject.getString("item_desc");
            int coupon_status = jsonObject.getInt("coupon_status");
            String used_begin_time = jsonObject.getString("used_begin_time");
            String used_end_time = jsonObject.getString("used_end_time");

            return new Coupon(coupon_no, title, item_name, item_desc,
                    coupon_status, used_begin_time, used_end_time);

        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Succeeds silently or throws; context is not used.
     */
    public static void parseVerifyCouponResponse(Context context,
                                                 String response) throws ObraTixExceptionCode {
        try {
            final JSONObject jsonObject = checkIsJSONObject(response);

            checkJSONResponse(jsonObject);

        } catch (JSONException e) {
            throw new ObraTixExceptionCode(e);
        }
    }

    /**
     * A missing open_login defaults to 1, while the other numbers default to 0; code is always 0
     * after the check.
     */
    public static Notice parseGetNoticeResponse(Context context, String response)
            throws ObraTixExceptionCode {
        try {
            final JSONObject jsonObject = checkIsJSONObject(response);

            checkJSONResponse(jsonObject);
            int code = jsonObject.optInt("code");
            String message = jsonObject.optString("message");
            int openLogin = jsonObject.optInt("open_login", 1);
            int hasNotice = jsonObject.optInt("has_notice");
            String title = jsonObject.optString("title");
            int type = jsonObject.optInt("type");
            String imageUrl = jsonObject.optString("image_url");
            String content = jsonObject.optString("content");
            long startTime = jsonObject.optLong("start_time");
            long endTime = jsonObject.optLong("end_time");

            return new Notice(code, message, openLogin, hasNotice, title, type,
                    imageUrl, content, startTime, endTime);
        } catch (JSONException e) {
            LogUtils.printExceptionStackTrace(e);
            throw new ObraTixExceptionCode(e);
        }
    }

    /**
     * Reads the fields from the nested data object, including target_url; without that object it
     * returns an empty FlowInfo instead of throwing.
     */
    public static FlowInfo parseGetFreeUrlResponse(String response)
            throws ObraTixExceptionCode {
        try {
            final JSONObject jsonObject = checkIsJSONObject(response);

            checkJSONResponse(jsonObject);
            JSONObject json = jsonObject.optJSONObject("data");
            if (json != null) {
                String ip = json.optString("ip");
                String pip = json.optString("pip");
                int flag = json.optInt("flag");
                int product = json.optInt("product");
                String mCode = json.optString("mCode");
                String webUrl = json.optString("target_url");
                return new FlowInfo(ip, pip, flag, product, mCode, webUrl);
            } else {
                return new FlowInfo();
            }

        } catch (JSONException e) {
            LogUtils.printExceptionStackTrace(e);
            throw new ObraTixExceptionCode(e);
        }
    }

    /**
     * Reads the same fields as parseGetFreeUrlResponse but from the top level and without
     * target_url.
     */
    public static FlowInfo parseCheckBiliFreeDataUserResponse(String response)
            throws ObraTixExceptionCode {
        try {
            final JSONObject jsonObject = checkIsJSONObject(response);

            checkJSONResponse(jsonObject);
            String ip = jsonObject.optString("ip");
            String pip = jsonObject.optString("pip");
            int flag = jsonObject.optInt("flag");
            int product = jsonObject.optInt("product");
            String mCode = jsonObject.optString("mCode");
            return new FlowInfo(ip, pip, flag, product, mCode);

        } catch (JSONException e) {
            LogUtils.printExceptionStackTrace(e);
            throw new ObraTixExceptionCode(e);
        }
    }

    /**
     * Resets the name and both avatars to fixed defaults, then overrides each with myInfo's value
     * when it is non-empty, so a null myInfo leaves only the defaults. String fields are copied
     * only when non-empty, while the four int fields are always copied. mExpires, mLongExpires,
     * mActivate and the parcelable members are not changed.
     */
    public void mergeMyInfo(ObraTixAuth myInfo) {
        this.mUName = "↖(^ω^)↗";
        this.mAvatar = "http://static.gamesdk.example/game-mobile-sdk/userinfo/webcome_head_default.png";
        this.mBig_Avatar = "http://static.gamesdk.example/game-mobile-sdk/userinfo/webcome_head_default.png";
        if (myInfo != null) {
            if (!TextUtils.isEmpty(myInfo.mUName)) {
                this.mUName = myInfo.mUName;
            }
            if (!TextUtils.isEmpty(myInfo.mAvatar)) {
                this.mAvatar = myInfo.mAvatar;
            }
            if (!TextUtils.isEmpty(myInfo.mBig_Avatar)) {
                this.mBig_Avatar = myInfo.mBig_Avatar;
            }
            if (!TextUtils.isEmpty(myInfo.mAccessKey)) {
                this.mAccessKey = myInfo.mAccessKey;
            }
            if (!TextUtils.isEmpty(myInfo.mMid)) {
                this.mMid = myInfo.mMid;
            }
            if (!TextUtils.isEmpty(myInfo.need_captch)) {
                this.need_captch = myInfo.need_captch;
            }
            if (!TextUtils.isEmpty(myInfo.tour_limit_message)) {
                this.tour_limit_message = myInfo.tour_limit_message;
            }
            this.tour_limit_status = myInfo.tour_limit_status;
            this.realname_verified = myInfo.realname_verified;
            this.h5_paid_download = myInfo.h5_paid_download;
            this.h5_paid_download_sameSign = myInfo.h5_paid_download_sameSign;
        }
    }

    /**
     * Framework hook that Parcel uses to rebuild instances; ObraTixAuthCreator must read through
     * the constructor below so the field order matches.
     */
    public static final Creator CREATOR = new ObraTixAuthCreator();

    @Override
    public String toString() {
        // Leaves out mLongExpires, realname_verified and both h5 download fields.
        return "ObraTixAuth [mMid=" + mMid + ", mAccessKey=" + mAccessKey
                + ", mExpires=" + mExpires + ", mUName=" + mUName
                + ", mAvatar=" + mAvatar + ", mBig_Avatar=" + mBig_Avatar
                + ", mActivate=" + mActivate + ", mRsa=" + mRsa + ", mCoupon="
                + mCoupon + ", mNotice=" + mNotice + ", need_captch"
                + need_captch + ", tour_limit_status" + tour_limit_status
                + ", tour_limit_message" + tour_limit_message + "]";
    }

    @Override
    public void writeToParcel(Parcel dst, int flag) {
        // The write order here must match the read order in the Parcel constructor field for
        // field; adding, removing or reordering a field on one side only would shift every later
        // read.
        dst.writeString(mMid);
        dst.writeString(need_captch);
        dst.writeString(mAccessKey);
        dst.writeString(mExpires);
        dst.writeString(mLongExpires);
        dst.writeString(mUName);
        dst.writeString(mAvatar);
        dst.writeString(mBig_Avatar);
        // Written as a byte because Parcel has no boolean writer; any non-zero byte reads back as
        // true.
        dst.writeByte((byte) (mActivate ? 1 : 0));
        // The three nested parcelables may be null; writeParcelable records that, and
        // readParcelable returns null for them.
        dst.writeParcelable(mRsa, flag);
        dst.writeParcelable(mCoupon, flag);
        dst.writeParcelable(mNotice, flag);
        dst.writeInt(h5_paid_download);
        dst.writeInt(h5_paid_download_sameSign);
        dst.writeInt(tour_limit_status);
        dst.writeString(tour_limit_message);
        dst.writeInt(realname_verified);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; each nested parcelable is loaded
     * with its own class loader so the read works across process boundaries.
     */
    protected ObraTixAuth(Parcel src) {
        this.mMid = src.readString();
        this.need_captch = src.readString();
        this.mAccessKey = src.readString();
        this.mExpires = src.readString();
        this.mLongExpires = src.readString();
        this.mUName = src.readString();
        this.mAvatar = src.readString();
        this.mBig_Avatar = src.readString();
        this.mActivate = src.readByte() != 0;
        this.mRsa = (ParcelableModel) src.readParcelable(ParcelableModel.class
                .getClassLoader());
        this.mCoupon = (Coupon) src.readParcelable(Coupon.class
                .getClassLoader());
        this.mNotice = (Notice) src.readParcelable(Notice.class
                .getClassLoader());
        h5_paid_download = src.readInt();
        h5_paid_download_sameSign = src.readInt();
        this.tour_limit_status = src.readInt();
        this.tour_limit_message = src.readString();
        this.realname_verified = src.readInt();
    }
}
