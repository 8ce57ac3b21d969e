/*
 * Turns each SDK server call into the same small pattern. A method fills a parameter map from
 * newParams plus its own fields and wraps it in an ApiRequest, usually an anonymous subclass whose
 * parse turns the response text into the method's result. It then hands the request to one of the
 * failover entry points together with the host list for its category. Host lists are always read
 * from the SdkApiConfig singleton, which the constructor loads and which initSdk, fetchConfig and
 * ConfigUpdater refresh. Identity values come from the static SdkSettings when each call is built,
 * and session credentials come from the user or tourist cache. Several interface methods only
 * forward to another method here.
 */
package com.obratix.android.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.obratix.android.SdkBootstrap;
import com.obratix.android.api.asynchttp.HttpDNSConfig;
import com.obratix.android.api.asynchttp.HttpManager;
import com.obratix.android.model.CaptchModel;
import com.obratix.android.model.CaptchaInfo;
import com.obratix.android.model.Coupon;
import com.obratix.android.model.FlowInfo;
import com.obratix.android.model.Notice;
import com.obratix.android.model.ParcelableModel;
import com.obratix.android.model.SdkSettings;
import com.obratix.android.model.TouristLoginCache;
import com.obratix.android.model.TouristUserParceable;
import com.obratix.android.model.UserCache;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.RsaUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import org.apache.http.HttpException;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server API behind SdkBootstrap.authApi. Each call is one GET of <host>/api/client/<server name> (/api/<server name>
 * on the free-flow hosts) carrying the identity parameters and the call's own, signed by ObraTixHttpQueryMap with
 * SdkSettings.appSecret, sent by DomainFailoverRequest over the host list of the call's category and parsed by ObraTixAuth.
 */
public class SdkApiClient implements SdkApi {

    /**
     * Static and stateless, so one instance serves every caller; its only effect is on the
     * SdkApiConfig singleton.
     */
    public static final ConfigUpdater configUpdater = new ConfigUpdater();

    public SdkApiClient(Context context) {
        // the saved config (obratix-config.ini) puts its hosts in front of each list before the first request
        SdkApiConfig.getInstance().loadConfig(context);
    }

    public static class ConfigUpdater {
        // a response with code 600000 carries a new config
        public void updateConfig(JSONObject config) {
            // Unlike applyConfig in initSdk, this path is given no Context.
            SdkApiConfig.getInstance().applyConfigWithoutCache(config);
        }
    }

    /**
     * One API call bound to a context, a server path and the caller's parameters. Subclasses
     * override parse to give the result a type, or override performRequest to read bytes instead
     * of text, as getCaptchaImage does.
     */
    private static class ApiRequest extends DomainFailoverRequest {
        final Context context;
        private final String path;
        private final ObraTixHttpQueryMap params;

        ApiRequest(Context context, String api, ObraTixHttpQueryMap params) {
            this.context = context;
            // endpointNames maps the SDK-side name to the server's path segment. A name with no
            // entry is used as it stands; for example, if "rsa" had no entry the path would be
            // /api/client/rsa.
            String name = (String) ApiRequestGuard.endpointNames.get(api);
            if (name == null) {
                name = api;
            }
            // Only getFreeUrl and SDKAppConfig get the /api/ prefix. The test looks at the
            // SDK-side api name, not the mapped one, so it still holds if the map renames them.
            boolean appApi = TextUtils.equals(api, "getFreeUrl") || TextUtils.equals(api, "SDKAppConfig");
            this.path = (appApi ? "/api/" : "/api/client/") + name;
            this.params = params;
        }

        /**
         * Builds the GET for one base URL on every performRequest. The parameters are copied into
         * a new map first, so addDomainInfo and the signing change only the copy, and the stored
         * params stay as the caller built them for the next host.
         */
        HttpGet buildRequest(String baseUrl) throws ObraTixExceptionCode {
            ObraTixHttpQueryMap query = new ObraTixHttpQueryMap();
            query.putAll(this.params);
            addDomainInfo(query);
            Uri.Builder builder = Uri.parse(baseUrl).buildUpon();
            // Uri.Builder.path replaces any path the base URL carried, so every request lands on
            // <host> plus this path.
            builder.path(this.path);
            try {
                // appendToUri gets the full copy, including the addDomainInfo fields, together
                // with appSecret.
                query.appendToUri(builder, SdkSettings.appSecret);
            } catch (UnsupportedEncodingException | NoSuchAlgorithmException e) {
                // Encoding and digest errors are wrapped, so callers only have to handle the SDK's
                // own checked exception.
                throw new ObraTixExceptionCode(e);
            }
            // The finished URL string becomes the HttpGet through HttpDNSConfig.queryCacheGet.
            return HttpDNSConfig.queryCacheGet(builder.build().toString());
        }

        @Override
        public Object performRequest(String baseUrl) throws ObraTixExceptionCode, IOException, HttpException {
            // Default path: the body is read as a string and handed to parse, which each subclass
            // may override to produce its own result type.
            return parse(HttpManager.executeForString(this.context, buildRequest(baseUrl)));
        }

        // an answer that carries nothing but its code
        Object parse(String response) throws ObraTixExceptionCode {
            // The response is only checked through its code; a passing check returns null to the
            // caller.
            ObraTixAuth.parseVoidResponse(response);
            return null;
        }
    }

    /**
     * Returns a new map on each call, so no request can leak parameters into another. Values are
     * read from SdkSettings at call time, so a change in settings shows up in the next request.
     * platform_type and sdk_type are fixed strings.
     */
    private static ObraTixHttpQueryMap newParams() {
        ObraTixHttpQueryMap params = new ObraTixHttpQueryMap();
        putParam(params, "app_id", SdkSettings.appId);
        putParam(params, "merchant_id", SdkSettings.merchantId);
        putParam(params, "server_id", SdkSettings.serverId);
        putParam(params, "channel_id", SdkSettings.distributor);
        putParam(params, "udid", SdkSettings.buvid);
        putParam(params, "sdk_ver", SdkSettings.sdkVersion);
        putParam(params, "ver", SdkSettings.versionName);
        putParam(params, "version_code", SdkSettings.versionCode);
        putParam(params, "platform_type", "3");
        putParam(params, "sdk_type", "1");
        return params;
    }

    private static void putParam(Map params, String key, String value) {
        // A null or empty value is sent as an empty string, so the key is still present; for
        // example, a null accessKey becomes access_key with an empty value.
        params.put(key, TextUtils.isEmpty(value) ? "" : value);
    }

    // uid and token of the logged-in account, else of the logged-in tourist
    private static void putAccount(Context context, Map params) {
        // A logged-in account wins over a tourist. When neither is logged in, no uid or access_key
        // is added at all.
        if (SdkBootstrap.utils.checkIsLogined(context)) {
            UserParcelable user = new UserCache(context).getUser();
            putParam(params, "uid", String.valueOf(user.uid_long));
            putParam(params, "access_key", user.access_token);
        } else if (SdkBootstrap.utils.checkIsTouristLogined(context)) {
            TouristUserParceable tourist = new TouristLoginCache(context).getTouristUser();
            putParam(params, "uid", String.valueOf(tourist.uid_long));
            putParam(params, "access_key", tourist.access_token);
        }
    }

    private static void putCaptcha(Map params, CaptchModel captcha) {
        // A null captcha adds no captcha keys; a non-null one adds all seven, with an empty value
        // for each unset field.
        if (captcha == null) {
            return;
        }
        putParam(params, "captcha_type", captcha.captchaType);
        putParam(params, "image_token", captcha.token);
        putParam(params, "captcha", captcha.captcha);
        putParam(params, "challenge", captcha.challenge);
        putParam(params, "validate", captcha.validate);
        putParam(params, "seccode", captcha.seccode);
        putParam(params, "gt_user_id", captcha.userId);
    }

    private static Bitmap decodeBitmap(byte[] bytes) {
        // BitmapFactory returns null for bytes it cannot decode, so callers can receive a null
        // Bitmap; a null array throws NullPointerException on bytes.length.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    @Override
    public void initSdk(final Context context, String api) throws ObraTixExceptionCode, IOException, HttpException {
        // The caller chooses the api name, which also decides the server path. The body must be a
        // JSON object whose code check passes before applyConfig stores it along with the context.
        new ApiRequest(context, api, newParams()) {
            @Override
            Object parse(String response) throws ObraTixExceptionCode {
                try {
                    JSONObject json = ObraTixAuth.checkIsJSONObject(response);
                    ObraTixAuth.checkJSONResponse(json);
                    SdkApiConfig.getInstance().applyConfig(json, context);
                } catch (JSONException e) {
                    // JSON errors are wrapped, so the method keeps its declared exception types.
                    throw new ObraTixExceptionCode(e);
                }
                return null;
            }
        }.requestChecked(0, SdkApiConfig.getInstance().getAllLoginHosts(), api);
    }

    @Override
    public void fetchConfig(final Context context) {
        // Best effort: an ObraTixExceptionCode is logged and dropped, so the caller never sees a
        // failed fetch.
        try {
            new ApiRequest(context, "config", newParams()) {
                @Override
                Object parse(String response) {
                    // parseConfig receives the raw text without the code check that the default
                    // parse makes.
                    SdkApiConfig.getInstance().parseConfig(response, context);
                    return null;
                }
            }.request(0, SdkApiConfig.getInstance().getAllLoginHosts(), "config");
        } catch (ObraTixExceptionCode e) {
            LogUtils.printExceptionStackTrace(e);
        }
    }

    @Override
    public ObraTixAuth getRsaAuth(Context context) throws ObraTixExceptionCode, IOException, HttpException {
        // Returns a new ObraTixAuth whose RSA data is filled from the response; loginWithRsa reads
        // its mRsa field.
        return (ObraTixAuth) new ApiRequest(context, "rsa", newParams()) {
            @Override
            Object parse(String response) throws ObraTixExceptionCode {
                ObraTixAuth auth = new ObraTixAuth();
                auth.parseRSAResponse(response);
                return auth;
            }
        }.requestWithBackup(0, SdkApiConfig.getInstance().getLoginAndroidHosts(), "rsa", null);
    }

    @Override
    public ObraTixAuth login(Context context, String username, String password, String uid, String accessKey,
                             CaptchModel captchaModel) throws ObraTixExceptionCode, IOException, HttpException {
        // login and loginCached differ only in the api name they send.
        return loginWithRsa(context, "login", username, password, uid, accessKey, captchaModel);
    }

    @Override
    public ObraTixAuth loginCached(Context context, String username, String password, String uid, String accessKey,
                                           String loginType, CaptchModel captchaModel) throws ObraTixExceptionCode, IOException, HttpException {
        // loginType is not sent anywhere.
        return loginWithRsa(context, "loginCached", username, password, uid, accessKey, captchaModel);
    }

    // the password goes out as the RSA cipher of hash + password, with the key of the rsa call
    private ObraTixAuth loginWithRsa(final Context context, String api, String username, String password, String uid,
                                     String accessKey, CaptchModel captchaModel) throws ObraTixExceptionCode, IOException, HttpException {
        // Each login costs two requests: the rsa call first, then the login call. If the first
        // fails it throws, and the login request is never built.
        ParcelableModel rsa = getRsaAuth(context).mRsa;
        ObraTixHttpQueryMap params = newParams();
        putParam(params, "username", username);
        // The hash is placed before the plain password and then encrypted; for example, hash "h"
        // and password "p" encrypt the string "hp".
        putParam(params, "pwd", RsaUtil.rsaEncrypt(rsa.hash + password, rsa.publicKey));
        // uid and access_key come from the arguments, not from putAccount, so the caller's values
        // are sent even when a session is cached.
        putParam(params, "uid", uid);
        putParam(params, "access_key", accessKey);
        putCaptcha(params, captchaModel);
        return (ObraTixAuth) new ApiRequest(context, api, params) {
            @Override
            Object parse(String response) throws ObraTixExceptionCode {
                ObraTixAuth auth = new ObraTixAuth();
                auth.parseLoginResponse(response, context);
                return auth;
            }
        }.requestWithBackup(0, SdkApiConfig.getInstance().getLoginAndroidHosts(), api, null);
    }

    @Override
    public ObraTixAuth getMyInfo(Context context, String accessToken) throws ObraTixExceptionCode, IOException, HttpException {
        ObraTixHttpQueryMap params = newParams();
        putParam(params, "access_key", accessToken);
        return (ObraTixAuth) new ApiRequest(context, "myinfo", params) {
            @Override
            Object parse(String response) throws ObraTixExceptionCode {
                ObraTixAuth auth = new ObraTixAuth();
                auth.parseMyInfoResponse(response);
                return auth;
            }
        }.requestWithBackup(0, SdkApiConfig.getInstance().getLoginAndroidHosts(), "myinfo", null);
    }

    @Override
    public ObraTixAuth getAuth(Context context, String accessKey) throws ObraTixExceptionCode, IOException, HttpException {
        return getMyInfo(context, accessKey);
    }

    @Override
    public ObraTixAuth fetchAuth(Context context, String accessToken, String loginType) throws ObraTixExceptionCode, IOException, HttpException {
        // loginType is not sent.
        return getMyInfo(context, accessToken);
    }

    @Override
    public ObraTixAuth refreshToken(final Context context, String accessToken) throws ObraTixExceptionCode, IOException, HttpException {
        ObraTixHttpQueryMap params = newParams();
        putParam(params, "access_key", accessToken);
        // Takes the token from the caller and parses the answer with parseRefreshTokenResponse,
        // which also receives the context.
        return (ObraTixAuth) new ApiRequest(context, "refreshToken", params) {
            @Override
            Object parse(String response) throws ObraTixExceptionCode {
                ObraTixAuth auth = new ObraTixAuth();
                auth.parseRefreshTokenResponse(response, context);
                return auth;
            }
        }.requestChecked(0, SdkApiConfig.getInstance().getLoginAndroidHosts(), "refreshToken");
    }

    @Override
    public void refreshSession(final Context context) throws ObraTixExceptionCode, IOException, HttpException {
        // Unlike refreshToken, the credentials come from the cached session through putAccount;
        // with no session neither uid nor access_key is sent.
        ObraTixHttpQueryMap params = newParams();
        putAccount(context, params);
        new ApiRequest(context, "renewToken", params) {
            @Override
            Object parse(String response) throws ObraTixExceptionCode {
                new ObraTixAuth().parseRenewResponse(response, context);
                return null;
            }
        }.requestChecked(0, SdkApiConfig.getInstance().getLoginAndroidHosts(), "renewToken");
    }

    @Override
    public ObraTixAuth touristLogin(final Context context, String message) throws ObraTixExceptionCode {
        // message is not used: tourist login sends only the identity fields, and it goes to the
        // registration hosts.
        return (ObraTixAuth) new ApiRequest(context, "touristlogin", newParams()) {
            @Override
            Object parse(String response) throws ObraTixExceptionCode {
                ObraTixAuth auth = new ObraTixAuth();
                auth.parseTouristLoginResponse(response, context);
                return auth;
            }
        }.request(0, SdkApiConfig.getInstance().getRegHosts(), "touristlogin");
    }

    @Override
    public ObraTixAuth loginByToken(Context context, String accessToken, String activationCode) throws ObraTixExceptionCode {
        // Sends the activate call with the token as access_key and the code as activation; the
        // result comes from parseActivateResponse.
        ObraTixHttpQueryMap params = newParams();
        putParam(params, "access_key", accessToken);
        putParam(params, "activation", activationCode);
        return (ObraTixAuth) new ApiRequest(context, "activate", params) {
            @Override
            Object parse(String response) throws ObraTixExceptionCode {
                ObraTixAuth auth = new ObraTixAuth();
                auth.parseActivateResponse(response);
                return auth;
            }
        }.request(0, SdkApiConfig.getInstance().getLoginAndroidHosts(), "activate");
    }

    @Override
    public void activateDevice(Context context) throws ObraTixExceptionCode, IOException, HttpException {
        // Uses the base ApiRequest, so only the response code is checked and nothing is returned.
        new ApiRequest(context, "callLogActivate", newParams())
                .requestChecked(0, SdkApiConfig.getInstance().getLoginHosts(), "callLogActivate");
    }

    @Override
    public void createRole(Context context, String roleName, String roleId) throws ObraTixExceptionCode, IOException, HttpException {
        ObraTixHttpQueryMap params = newParams();
        // Account fields come from putAccount, so with no login the role is sent without uid or
        // access_key.
        putAccount(context, params);
        putParam(params, "role", roleName);
        putParam(params, "role_id", roleId);
        new ApiRequest(context, "callCreateRole", params)
                .requestChecked(0, SdkApiConfig.getInstance().getLoginHosts(), "callCreateRole");
    }

    @Override
    public void notifyZone(Context context, String zoneId, String zoneName, String roleId, String roleName) throws ObraTixExceptionCode, IOException, HttpException {
        ObraTixHttpQueryMap params = newParams();
        // Same account handling as createRole; the role name goes out under the key role.
        putAccount(context, params);
        putParam(params, "zone_id", zoneId);
        putParam(params, "zone_name", zoneName);
        putParam(params, "role_id", roleId);
        putParam(params, "role", roleName);
        new ApiRequest(context, "notifyzone", params)
                .requestChecked(0, SdkApiConfig.getInstance().getLoginHosts(), "notifyzone");
    }

    @Override
    public void fetchRegion(final Context context) throws ObraTixExceptionCode {
        // The answer is handled inside parseGetCountry with the context, so the method itself
        // returns nothing.
        new ApiRequest(context, "getcountry", newParams()) {
            @Override
            Object parse(String response) throws ObraTixExceptionCode {
                new ObraTixAuth().parseGetCountry(context, response);
                return null;
            }
        }.request(0, SdkApiConfig.getInstance().getLoginHosts(), "getcountry");
    }

    @Override
    public CaptchaInfo getCaptcha(final Context context, int type) throws ObraTixExceptionCode {
        ObraTixHttpQueryMap params = newParams();
        // type is sent as decimal text, for example 2 becomes "2".
        putParam(params, "type", String.valueOf(type));
        return (CaptchaInfo) new ApiRequest(context, "start_captcha", params) {
            @Override
            Object parse(String response) throws ObraTixExceptionCode {
                return ObraTixAuth.parseGetStartCaptchResponse(context, response);
            }
        }.request(0, SdkApiConfig.getInstance().getLoginHosts(), "start_captcha");
    }

    @Override
    public Bitmap getCaptchaImage(final Context context, String url) throws ObraTixExceptionCode {
        // A non-empty url is fetched directly, outside the host list; only a null or empty url
        // falls back to the captcha endpoint.
        if (!TextUtils.isEmpty(url)) {
            return getImageBitmap(context, url);
        }
        return (Bitmap) new ApiRequest(context, "captcha", newParams()) {
            @Override
            public Object performRequest(String baseUrl) throws ObraTixExceptionCode, IOException {
                return decodeBitmap(HttpManager.executeForBytes(context, buildRequest(baseUrl)));
            }
        }.request(0, SdkApiConfig.getInstance().getLoginHosts(), "captcha");
    }

    @Override
    public Bitmap getImageBitmap(Context context, String url) throws ObraTixExceptionCode {
        // Fetches an absolute URL directly, with no signing and no host failover; both IO and
        // runtime errors come out as ObraTixExceptionCode.
        try {
            return decodeBitmap(HttpManager.executeForBytes(context, HttpDNSConfig.queryCacheGet(url)));
        } catch (IOException | RuntimeException e) { // e.g. no host in an empty avatar URL
            throw new ObraTixExceptionCode(e);
        }
    }

    @Override
    public Bitmap loadBitmap(Context context, String url) throws ObraTixExceptionCode {
        // Forwards to getImageBitmap, so both names behave the same.
        return getImageBitmap(context, url);
    }

    @Override
    public boolean sendSmsCaptcha(Context context, String tel, String countryId, String captcha, String accessKey,
                                   String cpt) throws ObraTixExceptionCode {
        // cpt is not sent. A null accessKey still adds access_key as an empty string.
        ObraTixHttpQueryMap params = newParams();
        putParam(params, "tel", tel);
        putParam(params, "country_id", countryId);
        putParam(params, "captcha", captcha);
        putParam(params, "access_key", accessKey);
        return (Boolean) new ApiRequest(context, "phonecaptcha", params) {
            @Override
            Object parse(String response) throws ObraTixExceptionCode {
                return ObraTixAuth.parseBooleanResponse(response);
            }
        }.request(0, SdkApiConfig.getInstance().getRegHosts(), "phonecaptcha");
    }

    @Override
    public void requestRegisterCode(Context context, String tel, String countryId, String captcha, String pass) throws ObraTixExceptionCode {
        // The boolean result is dropped, and access_key goes out empty; pass is not sent.
        sendSmsCaptcha(context, tel, countryId, captcha, null, null);
    }

    @Override
    public void sendVerifyCode(Context context, String tel, String captcha, String countryId, String extra) throws ObraTixExceptionCode {
        // This method takes captcha before countryId, the reverse of sendSmsCaptcha's order, and
        // the call puts them back in sendSmsCaptcha's order.
        sendSmsCaptcha(context, tel, countryId, captcha, null, null);
    }

    @Override
    public void bindAccount(Context context, String tel, String countryId, String password, String accessKey, String captcha) throws ObraTixExceptionCode {
        ObraTixHttpQueryMap params = newParams();
        putParam(params, "access_key", accessKey);
        putParam(params, "tel", tel);
        putParam(params, "country_id", countryId);
        putParam(params, "password", password);
        putParam(params, "captcha", captcha);
        // The base parse is used, so only the response code is checked and nothing is returned.
        new ApiRequest(context, "touristbind", params).request(0, SdkApiConfig.getInstance().getRegHosts(), "touristbind");
    }

    @Override
    public String register(final Context context, String tel, String countryId, String nickname, String captcha,
                           String password) throws ObraTixExceptionCode {
        ObraTixHttpQueryMap params = newParams();
        putParam(params, "tel", tel);
        putParam(params, "country_id", countryId);
        putParam(params, "nickname", nickname);
        putParam(params, "captcha", captcha);
        putParam(params, "password", password);
        // Returns the string that parseRegisterResponse extracts; registerByUsername shares the
        // same parser.
        return (String) new ApiRequest(context, "phoneregister", params) {
            @Override
            Object parse(String response) throws ObraTixExceptionCode {
                return new ObraTixAuth().parseRegisterResponse(context, response);
            }
        }.request(0, SdkApiConfig.getInstance().getRegHosts(), "phoneregister");
    }

    @Override
    public String registerByUsername(final Context context, String username, String captcha, String password) throws ObraTixExceptionCode {
        ObraTixHttpQueryMap params = newParams();
        putParam(params, "username", username);
        putParam(params, "captcha", captcha);
        putParam(params, "password", password);
        return (String) new ApiRequest(context, "reg", params) {
            @Override
            Object parse(String response) throws ObraTixExceptionCode {
                return new ObraTixAuth().parseRegisterResponse(context, response);
            }
        }.request(0, SdkApiConfig.getInstance().getRegHosts(), "reg");
    }

    @Override
    public boolean resetPasswordBySms(Context context, String tel, String countryId, String captcha, String password) throws ObraTixExceptionCode {
        ObraTixHttpQueryMap params = newParams();
        putParam(params, "tel", tel);
        putParam(params, "country_id", countryId);
        putParam(params, "captcha", captcha);
        putParam(params, "reset_pwd", password);
        // The new password goes under reset_pwd, and the call uses the login hosts rather than the
        // registration hosts.
        return (Boolean) new ApiRequest(context, "resetpwd", params) {
            @Override
            Object parse(String response) throws ObraTixExceptionCode {
                return ObraTixAuth.parseBooleanResponse(response);
            }
        }.request(0, SdkApiConfig.getInstance().getLoginHosts(), "resetpwd");
    }

    @Override
    public void resetPassword(Context context, String tel, String countryId, String captcha, String resetPwd) throws ObraTixExceptionCode {
        // The boolean result is dropped.
        resetPasswordBySms(context, tel, countryId, captcha, resetPwd);
    }

    @Override
    public void verifyRealName(Context context, String uid, String realName, String idCard) throws ObraTixExceptionCode {
        ObraTixHttpQueryMap params = newParams();
        // The uid comes from the argument, not from putAccount.
        putParam(params, "uid", uid);
        putParam(params, "real_name", realName);
        putParam(params, "id_card", idCard);
        new ApiRequest(context, "callAuthenticate", params)
                .request(0, SdkApiConfig.getInstance().getLoginAndroidHosts(), "callAuthenticate");
    }

    @Override
    public Notice getNotice(final Context context) throws ObraTixExceptionCode {
        return (Notice) new ApiRequest(context, "getnotice", newParams()) {
            @Override
            Object parse(String response) throws ObraTixExceptionCode {
                return ObraTixAuth.parseGetNoticeResponse(context, response);
            }
        }.request(0, SdkApiConfig.getInstance().getLoginAndroidHosts(), "getnotice");
    }

    @Override
    public Coupon getCoupon(final Context context, String uid, String nickname, int type) {
        ObraTixHttpQueryMap params = newParams();
        putParam(params, "uid", uid);
        putParam(params, "nickname", nickname);
        putParam(params, "type", String.valueOf(type));
        try {
            // Any ObraTixExceptionCode is logged and turned into null, so callers must handle a
            // null Coupon. receiveCoupon, by contrast, lets the exception through.
            return (Coupon) new ApiRequest(context, "getCoupon", params) {
                @Override
                Object parse(String response) throws ObraTixExceptionCode {
                    return ObraTixAuth.parseGetCouponResponse(context, response);
                }
            }.request(0, SdkApiConfig.getInstance().getPayAndroidHosts(), "getCoupon");
        } catch (ObraTixExceptionCode e) {
            LogUtils.printExceptionStackTrace(e);
            return null;
        }
    }

    @Override
    public void receiveCoupon(final Context context, String uid, String couponNo) throws ObraTixExceptionCode {
        ObraTixHttpQueryMap params = newParams();
        putParam(params, "uid", uid);
        putParam(params, "coupon_no", couponNo);
        new ApiRequest(context, "verifyCoupon", params) {
            @Override
            Object parse(String response) throws ObraTixExceptionCode {
                ObraTixAuth.parseVerifyCouponResponse(context, response);
                return null;
            }
        }.request(0, SdkApiConfig.getInstance().getPayAndroidHosts(), "verifyCoupon");
    }

    @Override
    public int checkPayLimit(Context context, int money) throws ObraTixExceptionCode {
        ObraTixHttpQueryMap params = newParams();
        putAccount(context, params);
        // money is an int sent as decimal text, for example 600 becomes "600".
        putParam(params, "money", String.valueOf(money));
        return (Integer) new ApiRequest(context, "payCondition", params) {
            @Override
            Object parse(String response) throws ObraTixExceptionCode {
                return ObraTixAuth.parsePayConditionResponse(response);
            }
        }.request(0, SdkApiConfig.getInstance().getPayAndroidHosts(), "payCondition");
    }

    @Override
    public String[] createOrder(Context context, String accessKey, String uid, String payUid, String username, String role,
                                String outTradeNo, String money, String gameMoney, String itemName, String itemDesc,
                                String extensionInfo, String notifyUrl, String orderSign, CaptchModel captcha) throws ObraTixExceptionCode {
        // payUid is not sent; uid is. The order's own order_sign goes out as given, and
        // buildRequest adds the request signature on top.
        ObraTixHttpQueryMap params = newParams();
        putParam(params, "access_key", accessKey);
        putParam(params, "uid", uid);
        putParam(params, "username", username);
        putParam(params, "role", role);
        putParam(params, "out_trade_no", outTradeNo);
        putParam(params, "money", money);
        putParam(params, "game_money", gameMoney);
        putParam(params, "item_name", itemName);
        putParam(params, "item_desc", itemDesc);
        putParam(params, "extension_info", extensionInfo);
        putParam(params, "notify_url", notifyUrl);
        putParam(params, "order_sign", orderSign);
        putCaptcha(params, captcha);
        // This is the only call here that goes through requestSwitching.
        return (String[]) new ApiRequest(context, "order", params) {
            @Override
            Object parse(String response) throws ObraTixExceptionCode {
                return new ObraTixAuth().parseBuildOrderResponse(response);
            }
        }.requestSwitching(0, SdkApiConfig.getInstance().getPayAndroidHosts(), "order");
    }

    @Override
    public String queryPayResult(Context context, String uid, String orderNo, String requestId) throws ObraTixExceptionCode, IOException, HttpException {
        // The order number goes out under order_no here, while queryPaypalOrder uses
        // recharge_order_no.
        ObraTixHttpQueryMap params = newParams();
        putParam(params, "uid", uid);
        putParam(params, "order_no", orderNo);
        putParam(params, "request_id", requestId);
        return (String) new ApiRequest(context, "queryorder", params) {
            @Override
            Object parse(String response) throws ObraTixExceptionCode {
                return new ObraTixAuth().parseQueryOrderResponse(response);
            }
        }.requestChecked(0, SdkApiConfig.getInstance().getPayAndroidHosts(), "queryorder");
    }

    // the order's host expands to its pay IDC's host list
    @Override
    public int queryPaypalOrder(Context context, String orderHost, String orderNo, String paymentId, String requestId,
                                boolean isForce) throws ObraTixExceptionCode, IOException, HttpException {
        // isForce is not sent, and the host list is built from orderHost instead of a fixed
        // category.
        ObraTixHttpQueryMap params = newParams();
        putParam(params, "recharge_order_no", orderNo);
        putParam(params, "payment_id", paymentId);
        putParam(params, "request_id", requestId);
        return (Integer) new ApiRequest(context, "paypalVerify", params) {
            @Override
            Object parse(String response) throws ObraTixExceptionCode {
                return ObraTixAuth.parseVerifyOrderResponse(response);
            }
        }.requestChecked(0, SdkApiConfig.getInstance().resolveHosts(orderHost), "paypalVerify");
    }

    @Override
    public int verifyPaypalOrder(Context context, String orderHost, String orderNo, String paymentId, String requestId,
                                 boolean isForce) throws ObraTixExceptionCode, IOException, HttpException {
        // Forwards with the same arguments, so query and verify send the same paypalVerify call.
        return queryPaypalOrder(context, orderHost, orderNo, paymentId, requestId, isForce);
    }

    public static FlowInfo getFreeUrl(Activity activity, String ip, String url, String cExtInfo, String exceptionType)
            throws ObraTixExceptionCode {
        // Static, so it can be called without an instance, and it still reads its hosts from the
        // SdkApiConfig singleton. Because getFreeUrl is one of the two app APIs, its path uses the
        // /api/ prefix.
        ObraTixHttpQueryMap params = newParams();
        putParam(params, "ip", ip);
        putParam(params, "url", url);
        putParam(params, "c_ext_info", cExtInfo);
        putParam(params, "exception_type", exceptionType);
        return (FlowInfo) new ApiRequest(activity, "getFreeUrl", params) {
            @Override
            Object parse(String response) throws ObraTixExceptionCode {
                return ObraTixAuth.parseGetFreeUrlResponse(response);
            }
        }.request(0, SdkApiConfig.getInstance().getFreeFlowHosts(), "getFreeUrl");
    }

    public static void loadAppConfig(Activity activity) throws ObraTixExceptionCode {
        new ApiRequest(activity, "SDKAppConfig", newParams()) {
            @Override
            Object parse(String response) throws ObraTixExceptionCode {
                // parseVoidResponse runs before parseFreeFlow, so its code check comes first and
                // parseFreeFlow then reads the same body.
                ObraTixAuth.parseVoidResponse(response);
                SdkApiConfig.getInstance().parseFreeFlow(response);
                return null;
            }
        }.request(0, SdkApiConfig.getInstance().getFreeFlowHosts(), "SDKAppConfig");
    }
}
