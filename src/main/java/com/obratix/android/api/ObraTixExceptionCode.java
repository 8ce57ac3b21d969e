/*
 * A checked exception that carries a numeric result code and optional texts; two constructors also
 * attach a config object, and one of those a backup URL. Named code constants sit beside it. A
 * static block fills CODE_MAP with built-in text per code, and initCDNCodeMap can load a second,
 * replaceable table from a JSON string. getErrorMessage picks the text for an instance: the custom
 * message first, then the loaded table, then the built-in one, then the plain message, and finally
 * a fixed fallback.
 */
package com.obratix.android.api;

import android.text.TextUtils;

import com.obratix.android.utils.LogUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class ObraTixExceptionCode extends Exception {

    private static final long serialVersionUID = 6062542950042876578L;

    public static final String NEED_CAPTCH = "need_captch";
    public static final String LIMIT_ALERT_STATUS = "limit_alert_status";
    public static final String LIMIT_AKERT_MESSAGE = "limit_alert_message";
    public static final String RSA_AUTH_MRSA = "rsaAuthMRsa";

    /**
     * The static block gives this code no text, so an instance built with it falls through to its
     * message or "unknown error".
     */
    public static final int S_OK = 0;

    /**
     * Shares the value -1 with the next constant and is the default of mCode, so the one CODE_MAP
     * entry for -1 serves both names.
     */
    public static final int E_FAIL = -1;
    public static final int E_APPLICATION_NOT_EXISTS_OR_IS_BANNDED = -1;
    public static final int E_JSON_RESOLVE_ERROR = -10001;
    public static final int E_JSON_PARES_ERROR = -100099;
    public static final int E_ACCESS_KEY_INVALID = -2;
    public static final int E_API_SIGN_INVALID = -3;
    public static final int E_ACCOUNT_IS_NOT_LOGIN = -101;
    public static final int E_ACCOUNT_IS_BANNDED = -102;
    public static final int E_CREDITS_IS_NOT_ENOUGH = -103;
    public static final int E_COINS_IS_NOT_ENOUGH = -104;
    public static final int E_LOTTERY_IS_NOT_STARTED = -201;
    public static final int E_LOTTERY_IS_END = -202;
    public static final int E_CARD_IS_GIVEN_AWAY = -203;
    public static final int E_REQUEST_ERROR = -400;
    public static final int E_ACCESS_DENIED = -403;
    public static final int E_IN_MAINTENANCE = -444;
    public static final int E_DOCUMENT_IS_NOT_EXISTS = -404;
    public static final int E_SERVER_INTERNAL_ERROR = -500;
    public static final int E_SYSTEM_ERROR = -501;
    public static final int E_SERVER_API_ERROR = -502;
    /**
     * The static block maps no text for this code or the next, nor for E_JSON_PARES_ERROR, the RSA
     * key and cache codes, or the two minor-limit codes, so these fall through to the message.
     */
    public static final int E_PAY_USE_BACKUP_URL = 800011;
    public static final int E_SERVER_CONFIG_ERROR = 600000;
    public static final int E_SERVER_ERROR = 900000;
    public static final int E_SERVER_REQUESET_FREQUENT = -503;

    public static final int E_CODE_BILI_ERROR = 900001;
    public static final int E_CODE_FUSE = 60005;
    public static final int E_CODE_LIMIT_FLOW = 60006;
    public static final int E_CODE_RSA_PUBLICKEY_EXPIRED = 60010;
    public static final int E_CODE_REMOVE_CACHE = 60011;
    public static final int E_CODE_PWD_TIMEOUT = -662;
    public static final int E_CODE_REGISTER_TOO_MUCH = -707;
    public static final int E_CODE_PW_NOT_SAFE = 500024;

    public static final int E_USERNAME_FORMAT_ERROR = 500007;
    public static final int E_USERNAME_TOO_LONG = 500005;
    public static final int E_EMAIL_FORMAT_ERROR = -621;
    public static final int E_USERNAME_EXISTS = 500008;
    public static final int E_EMAIL_EXISTS = 500009;
    public static final int E_PASSWORD_TOO_SHORT = 500006;
    /**
     * Boxed rather than int, but the map keys and the autoboxed int mCode are both Integer and
     * compare by value, so lookups behave the same as for the int constants.
     */
    public static final Integer E_NICKNAME_OR_PWD_TOO_SHORT = 500020;
    public static final Integer E_NICKNAME_TOO_LONG = 500021;
    public static final Integer E_NICKNAME_EXIST = 500022;
    public static final Integer E_PWD_ERROR = 500023;
    public static final Integer E_MINOR_LIMITED = 500027;
    public static final Integer E_MINOR_LIMITED_PARENT = 500030;
    public static final int E_TEL_INVALID = 500015;
    public static final int E_TEL_EXIST = 500016;
    public static final int E_GAME_NOT_ACTIVEABLE = 500001;
    public static final int E_GAME_NOT_SECURE_BINGDING = 500031;
    public static final int E_ACTIVE_COUNT_TRIGGLE_LIMITS = -624;
    public static final int E_PASSWORD_RETRIED_TOO_MANY_TIMES = 500004;
    public static final int E_USER_IS_NOT_EXISTS = 500003;
    public static final int E_PASSWORD_ERROR = 500002;
    public static final int E_PASSWORD_IS_LEAKED = -628;
    public static final int E_INVALD_ACTIVATION = 500010;
    public static final int E_USED_ACTIVATION = 500011;
    public static final int E_ACTIVATION_UNNECESSARY = 500012;
    public static final int E_FAIL_ACTIVATION = 500013;
    public static final int E_NOT_MATCHED_ACTIVATION = 500014;
    public static final int E_SEND_CAPATCHA_ERROR = 500017; // 验证码发送失败
    public static final int E_CAPTCHA_IS_NOT_MATCH = -105;
    public static final int E_ADD_PAY_ORDER_ERROR = 500018; // 添加订单失败
    public static final int E_USER_NOT_EXIST = 500019; // 用户名不存在

    public static final int E_YOU_HAVE_BEEN_BANNED = -1009;
    public static final int E_CONTENT_HAVE_CONTAIN_UNALLOW_KEYWORDS = -1008;
    public static final int E_CONTENT_IS_TOO_LONG = -1010;
    public static final int E_PLAYTIME_ERROR = -1011;
    public static final int E_FILENAME_IS_NOT_EXISTS = -1003;
    public static final int E_FILESIZE_RROR = -1005;
    public static final int E_FONTSIZE_INVALID = -1006;
    public static final int E_MODE_INVALID = -1007;
    public static final int E_INDEX_IS_NOT_EXISTS_ON_DB = -1001;
    public static final int E_INDEX_IS_EXISTS = -1002;
    public static final int E_MD5_ERROR = -1004;
    public static final int E_RESPONSE_EMPTY = -10002;
    public static final int E_TOURIST_RECHARGE_CLOSED = -15; // 游客充值关闭
    public static final int E_ORDER_SIGN_INVALID = -5; // 订单参数错误
    public static final int E_GAME_WILL_OFFLINE = -14; // 充值已暂时关闭
    public static final int E_TOURIST_REGISTER_CLOSED = -900; // 游客注册关闭
    public static final int E_CAPTURE_MAX = 500025; // 当日验证码发送次数过多

    public static final int CAPTCHA_NEED_ERROR = 200000; //风控命中，需要进行图形验证
    public static final int CAPTCHA_ERROR = 200001; //验证错误
    public static final int CAPTCHA_GET_ERROR = 200002; //获取验证失败
    public static final int AUTH_NEED_ERROR = 200003; //未实名认证
    public static final int ONLINE_TIME_ERROR = 500035; //在线时长
    public static final int LOGIN_TIME_LIMIT_ERROR = 500034; //登录时段限制
    public static final int PARENT_ONLINE_TIME_ERROR = 500038; //在线时长
    public static final int PARENT_LOGIN_TIME_LIMIT_ERROR = 500037; //登录时段限制

    /**
     * Left at -1 by the message-only and cause-only constructors; getErrorMessage then skips the
     * tables because noCode is set.
     */
    public int mCode = E_FAIL;
    private boolean noCode; // built from a message or a cause alone: mCode is the default, not a server's code
    /**
     * When non-empty, it wins over every table entry and over message.
     */
    private String customMessage;
    /**
     * Separate from the Throwable detail message, which getErrorMessage never reads; only the
     * constructors taking a message string set it, so it stays null for the cause-only
     * constructor.
     */
    private String message;
    /**
     * Set only by the four- and five-argument constructors and null otherwise.
     */
    public JSONObject newConfig;
    /**
     * Set only by the five-argument constructor.
     */
    public String backUpUrl;

    /**
     * No text is stored, so the code must have a table entry to give a real message. For example,
     * -400 yields the request-error text, while 800011 has none and yields "unknown error".
     */
    public ObraTixExceptionCode(int code) {
        this.mCode = code;
    }

    /**
     * Because noCode is set, the default -1 is not looked up, and the given text is returned
     * unless it is empty or exactly "invalid response".
     */
    public ObraTixExceptionCode(String message) {
        super(message);
        this.message = message;
        this.noCode = true;
    }

    /**
     * A non-empty customMessage is returned as is. A null or empty one lets the code be looked up,
     * and message is used only if the code has no entry.
     */
    public ObraTixExceptionCode(int code, String customMessage, String message) {
        super(message);
        this.mCode = code;
        this.customMessage = customMessage;
        this.message = message;
    }

    /**
     * Neither customMessage nor message is set and noCode skips the tables, so getErrorMessage on
     * such an instance always returns "unknown error", whatever the cause says.
     */
    public ObraTixExceptionCode(Throwable cause) {
        super(cause);
        this.noCode = true;
    }

    /**
     * Text resolution matches the three-argument constructor; newConfig just rides along for
     * callers to read.
     */
    public ObraTixExceptionCode(int code, String customMessage, String message, JSONObject newConfig) {
        super(message);
        this.mCode = code;
        this.message = message;
        this.newConfig = newConfig;
        this.customMessage = customMessage;
    }


    /**
     * Text resolution matches the three-argument constructor; backUpUrl is only stored.
     */
    public ObraTixExceptionCode(int code, String customMessage, String message, JSONObject newConfig, String backUpUrl) {
        super(message);
        this.mCode = code;
        this.message = message;
        this.customMessage = customMessage;
        this.newConfig = newConfig;
        this.backUpUrl = backUpUrl;
    }


    /**
     * Raw map from boxed code to text. Each constant added in the static block has a distinct
     * value, so no entry overwrites another.
     */
    public final static Map CODE_MAP = new HashMap();

    /**
     * Empty until initCDNCodeMap succeeds. getErrorMessage checks it before CODE_MAP, so a loaded
     * text for a code replaces the built-in one.
     */
    public final static Map CDN_CODE_MAP = new HashMap();

    static {
        // Keyed by the value -1, so it also answers for E_FAIL when a code-bearing constructor is
        // given -1.
        CODE_MAP.put(E_APPLICATION_NOT_EXISTS_OR_IS_BANNDED, "AppKey不存在或者已封禁");
        CODE_MAP.put(E_ACCESS_KEY_INVALID, "无效的登录Token(登录已过期)");
        CODE_MAP.put(E_API_SIGN_INVALID, "无效的API签名(程序错误)");
        CODE_MAP.put(E_ACCOUNT_IS_NOT_LOGIN, "未登录");
        CODE_MAP.put(E_ACCOUNT_IS_BANNDED, "帐号已封禁");
        CODE_MAP.put(E_CREDITS_IS_NOT_ENOUGH, "积分不足(网站功能)");
        CODE_MAP.put(E_COINS_IS_NOT_ENOUGH, "硬币不足(网站功能)");
        CODE_MAP.put(E_CAPTCHA_IS_NOT_MATCH, "与验证码不匹配");
        CODE_MAP.put(E_LOTTERY_IS_NOT_STARTED, "抽奖还未开始(网站功能)");
        CODE_MAP.put(E_LOTTERY_IS_END, "抽奖已结束(网站功能)");
        CODE_MAP.put(E_CARD_IS_GIVEN_AWAY, "(网站功能)");
        CODE_MAP.put(E_REQUEST_ERROR, "请求错误(参数不合法,请求方式不正确)");
        CODE_MAP.put(E_ACCESS_DENIED, "拒绝访问(未登录,或用户权限不足)");
        CODE_MAP.put(E_DOCUMENT_IS_NOT_EXISTS, "请求的内容不存在(网站功能)");
        CODE_MAP.put(E_IN_MAINTENANCE, "服务端维护中");
        CODE_MAP.put(E_SERVER_INTERNAL_ERROR, "服务器内部错误");
        CODE_MAP.put(E_SYSTEM_ERROR, "服务器数据库错误");
        CODE_MAP.put(E_SERVER_API_ERROR, "服务器内部API请求错误");
        CODE_MAP.put(E_SERVER_REQUESET_FREQUENT, "服务器调用速度过快");
        CODE_MAP.put(E_USERNAME_FORMAT_ERROR, "用户名不合法");
        CODE_MAP.put(E_USERNAME_TOO_LONG, "用户名过长");
        CODE_MAP.put(E_USERNAME_EXISTS, "用户名已存在");
        CODE_MAP.put(E_EMAIL_FORMAT_ERROR, "邮箱格式不合法");
        CODE_MAP.put(E_EMAIL_EXISTS, "邮箱已注册");
        CODE_MAP.put(E_PASSWORD_TOO_SHORT, "用户名或密码长度不对");
        CODE_MAP.put(E_GAME_NOT_ACTIVEABLE, "游戏还未激活(网站功能)");
        CODE_MAP.put(E_GAME_NOT_SECURE_BINGDING, "您尚未绑定手机/邮箱，为了您的账号安全，请使用用户名密码登录");
        CODE_MAP.put(E_ACTIVE_COUNT_TRIGGLE_LIMITS, "激活次数超过限制(网站功能)");
        CODE_MAP.put(E_PASSWORD_RETRIED_TOO_MANY_TIMES, "密码错误次数过多");
        CODE_MAP.put(E_USER_IS_NOT_EXISTS, "不存在此用户");
        CODE_MAP.put(E_PASSWORD_ERROR, "密码错误");
        CODE_MAP.put(E_PASSWORD_IS_LEAKED, "被泄露过的密码");
        CODE_MAP.put(E_INVALD_ACTIVATION, "无效的激活码");
        CODE_MAP.put(E_USED_ACTIVATION, "激活码已被使用");
        CODE_MAP.put(E_ACTIVATION_UNNECESSARY, "该游戏不需要激活");
        CODE_MAP.put(E_FAIL_ACTIVATION, "激活失败，激活码可能已被使用");
        CODE_MAP.put(E_NOT_MATCHED_ACTIVATION, "无效的激活码");
        CODE_MAP.put(E_TEL_INVALID, "手机号不合法");
        CODE_MAP.put(E_TEL_EXIST, "手机号已存在");
        CODE_MAP.put(E_SEND_CAPATCHA_ERROR, "验证码发送失败");
        CODE_MAP.put(E_ADD_PAY_ORDER_ERROR, "添加订单失败");
        CODE_MAP.put(E_USER_NOT_EXIST, "用户名不存在");
        CODE_MAP.put(E_NICKNAME_OR_PWD_TOO_SHORT, "昵称或者密码过短");
        CODE_MAP.put(E_NICKNAME_TOO_LONG, "昵称过长");
        CODE_MAP.put(E_NICKNAME_EXIST, "昵称已存在");
        CODE_MAP.put(E_PWD_ERROR, "重置密码与原密码相同");

        // These internal-error texts embed their own code, so the user sees the number rather than
        // a description.
        CODE_MAP.put(E_FILENAME_IS_NOT_EXISTS, "(内部错误), code:-1003");
        CODE_MAP.put(E_INDEX_IS_EXISTS, "(内部错误), code:-1002");
        CODE_MAP.put(E_MD5_ERROR, "(内部错误), code:-1004");
        CODE_MAP.put(E_FILESIZE_RROR, "(内部错误), code:-1005");
        CODE_MAP.put(E_FONTSIZE_INVALID, "(内部错误), code:-1006");
        CODE_MAP.put(E_MODE_INVALID, "(内部错误), code:-1007");
        CODE_MAP.put(E_CONTENT_HAVE_CONTAIN_UNALLOW_KEYWORDS, "(内部错误), code:-1008");
        CODE_MAP.put(E_YOU_HAVE_BEEN_BANNED, "(内部错误), code:-1009");
        CODE_MAP.put(E_CONTENT_IS_TOO_LONG, "(内部错误), code:-1010");
        CODE_MAP.put(E_PLAYTIME_ERROR, "(内部错误), code:-1011");
        CODE_MAP.put(E_INDEX_IS_NOT_EXISTS_ON_DB, "(内部错误), code:-1001");
        // The empty-response, JSON and -662 codes all map to a network-check text that carries the
        // code.
        CODE_MAP.put(E_RESPONSE_EMPTY, "请检查网络,-10002");
        CODE_MAP.put(E_JSON_RESOLVE_ERROR, "请检查网络,-10001");
        CODE_MAP.put(E_CODE_PWD_TIMEOUT, "请检查网络,-662");

        CODE_MAP.put(E_TOURIST_RECHARGE_CLOSED, "游客不能充值");
        CODE_MAP.put(E_ORDER_SIGN_INVALID, "订单参数异常");

        CODE_MAP.put(E_CODE_BILI_ERROR, "服务器连接错误");
        CODE_MAP.put(E_CODE_FUSE, "服务器繁忙，请稍后尝试（60005）");
        CODE_MAP.put(E_CODE_LIMIT_FLOW, "服务器繁忙，请稍后尝试（60006）");
        CODE_MAP.put(E_CODE_PW_NOT_SAFE, "密码不安全，请立即修改密码");
        CODE_MAP.put(E_CODE_REGISTER_TOO_MUCH, "注册过频繁");
        CODE_MAP.put(E_GAME_WILL_OFFLINE, "充值已暂时关闭");
        CODE_MAP.put(E_TOURIST_REGISTER_CLOSED, "游客注册关闭");
        CODE_MAP.put(E_CAPTURE_MAX, "今日验证码发送次数已达上限");

        CODE_MAP.put(E_SERVER_ERROR, "服务器连接失败（900000）");

        //支持再验证相关错误码id
        CODE_MAP.put(CAPTCHA_NEED_ERROR, "触发风控，需要极验证/或图形验证");
        CODE_MAP.put(CAPTCHA_ERROR, "极验证失败/或图形验证失败");
        CODE_MAP.put(CAPTCHA_GET_ERROR, "获取极验或图形验证失败");
        CODE_MAP.put(AUTH_NEED_ERROR, "需要进行实名认证");
        CODE_MAP.put(ONLINE_TIME_ERROR, "触发防沉迷功能的在线时长");
        CODE_MAP.put(LOGIN_TIME_LIMIT_ERROR, "触发防沉迷功能的登录时段限制");
        CODE_MAP.put(PARENT_ONLINE_TIME_ERROR, "触发家长守护功能的在线时长");
        CODE_MAP.put(PARENT_LOGIN_TIME_LIMIT_ERROR, "触发家长守护功能的登录时段限制");
    }


    /**
     * Expects a JSON object whose "error_code" member maps decimal code strings to texts. For
     * example, {"error_code":{"-400":"busy"}} leaves the table as {-400: "busy"}, and an exception
     * with code -400 then reports "busy". A null or empty argument returns early and keeps the
     * current table.
     */
    public static void initCDNCodeMap(String errorMap) {
        try {
            if (TextUtils.isEmpty(errorMap)) {
                return;
            }
            JSONObject jsonObject;
            // Throws if the JSON is malformed or has no "error_code" object; this happens before
            // the clear below, so the earlier table survives.
            jsonObject = new JSONObject(errorMap).getJSONObject("error_code");
            // Replaces rather than merges: codes missing from the new JSON lose their loaded text
            // and fall back to CODE_MAP.
            CDN_CODE_MAP.clear();
            Iterator iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String code = (String) iterator.next();
                String message = jsonObject.optString(code);
                // A key that is not a decimal integer throws NumberFormatException here. The table
                // is already cleared, so it then keeps only the keys read before that one.
                Integer codeInt = Integer.valueOf(code);
                CDN_CODE_MAP.put(codeInt, message);
            }
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
        }

    }

    /**
     * Resolution order matters: custom text, loaded table, built-in table, stored message, fixed
     * fallback. The tables are consulted only for instances built with a code.
     */
    public String getErrorMessage() {
        if (!TextUtils.isEmpty(customMessage)) {
            return customMessage;
        }
        if (!noCode && CDN_CODE_MAP.containsKey(mCode)) {
            return (String) CDN_CODE_MAP.get(mCode);
        } else if (!noCode && CODE_MAP.containsKey(mCode)) {
            return (String) CODE_MAP.get(mCode);
        }
        // "invalid response" counts as no message, so it falls to the fallback rather than being
        // shown.
        if (!TextUtils.isEmpty(message) && !TextUtils.equals("invalid response", message)) {
            return message;
        }
        return "unknown error";
    }
}
