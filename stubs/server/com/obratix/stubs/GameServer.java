package com.obratix.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import javax.crypto.Cipher;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the game's server, for tests and the example host: a small HTTP server on 127.0.0.1 that answers
 * every route the SDK calls, as a plain game server would, with its state kept in memory.
 *
 * Main API (GET query or form body, signed as ObraTixHttpQueryMap signs: a bad or missing sign gets code -3):
 * /api/client/<name> and /api/<name> (SDKAppConfig, getFreeUrl). config and initConfig answer the same config;
 * rsa hands out this server's public key and hash; login takes username + pwd = base64(RSA(hash + password));
 * user.info, session.renewal and session.renew look the access_key up; tourist.login keeps one guest per udid;
 * account.sms.sendCaptcha keeps a code for tel; reg.tel (tel, captcha = SMS code, nickname, password), regV3
 * (username, password), reset.pwd (tel, captcha = SMS code, reset_pwd; drops the account's tokens), bind.account
 * (guest's access_key, tel, captcha, password), realname_auth (uid); add.pay.order (access_key; a guest without real
 * name gets -15) creates an unpaid order that query_pay_order (order_no) and paypal_verify (recharge_order_no)
 * report; notice.list, country.list, can_pay, book.game.coupon, captcha (an image); every other name (createrole,
 * notify.zone, activate, ...) is accepted with code 0. verify_channel probes answer 200.
 * /cashier (order_no) is the cashier page add.pay.order points at; can_pay refuses an account set by limitPay().
 * Analytics (infoc) GETs and other pages answer 200 with an empty body.
 * Data SDK: /cdn.json (the CDN config), /app/verify.channel, POST /app/time/conf, POST /app/time/heartbeat and
 * /app/v2/time/heartbeat, whose event_list holds the restriction set by restrict() for the body's uid.
 *
 * Run alone: java -cp <test classpath> com.obratix.stubs.GameServer <port>
 */
public class GameServer {
    // the demo app's id and secret, and the merchant and server ids the example host passes to ObraTix.initialize
    public static final String APP_ID = "1101";
    public static final String APP_KEY = "8f3e1d9e71843091ccfd3f44e2fb25a5";
    public static final String MERCHANT_ID = "1";
    public static final String SERVER_ID = "1";
    public static final String WX_APP_ID = "wx0000000000demo";

    private static final long DAY = 24L * 3600 * 1000;
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final KeyPair KEYS = newKeyPair();
    private static final String HASH = randomHex(8);
    private static final byte[] CAPTCHA_PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAAAAAA6fptVAAAACklEQVR4nGP4DwABAQEAsTj2FAAAAABJRU5ErkJggg==");

    private static class Account {
        String uid, name, tel, nickname, password, udid;
        boolean guest;
        int realname;
    }

    private static class Token {
        Account account;
        long expires;
    }

    private final HttpServer server;
    private long nextUid = 10000;
    private long nextOrder = 1;
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Token> tokens = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Boolean> orders = new HashMap<>();
    private final Map<String, String> restrictions = new HashMap<>();
    private int agreementStatus;
    private int loginRealname;
    private final Map<String, String> payLimits = new HashMap<>();
    private final Map<String, List<Map<String, String>>> received = new HashMap<>();
    private final Map<String, String> nextAnswers = new HashMap<>();

    private GameServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static GameServer start(int port) {
        try {
            return new GameServer(port);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) {
        System.out.println(start(Integer.parseInt(args[0])).baseUrl());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
    }

    // --- test hooks

    public synchronized String addAccount(String username, String password) {
        Account a = newAccount(false);
        a.name = username;
        a.password = password;
        return a.uid;
    }

    /** The last SMS code sent to this phone and not yet used, or null. */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    public synchronized void markPaid(String orderNo) {
        orders.replace(orderNo, true);
    }

    /** can_pay refuses this account as a minor over the pay limit (code 500027) with this limit_message. */
    public synchronized void limitPay(String uid, String message) {
        payLimits.put(uid, message);
    }

    /** The heartbeat of this account reports a play restriction (action 2) with this message. */
    public synchronized void restrict(String uid, String message) {
        restrictions.put(uid, message);
    }

    /** The config asks each account to accept the user licence at login (agreement_status 1). */
    public synchronized void requireAgreement() {
        agreementStatus = 1;
    }

    /** The config asks each account without a real name to give one at login (config_login_realname 1). */
    public synchronized void requireRealName() {
        loginRealname = 1;
    }

    /** The next request to /api/.../<route> (e.g. "notice.list") or to a data SDK path (e.g. "/app/v2/time/heartbeat")
     *  gets this JSON instead of the usual answer. */
    public synchronized void answerNext(String route, String json) {
        nextAnswers.put(route, json);
    }

    /** The parameters of each request received on this path (e.g. "/api/client/createrole", "/" for analytics). */
    public synchronized List<Map<String, String>> received(String route) {
        return new ArrayList<>(received.getOrDefault(route, new ArrayList<>()));
    }

    // --- HTTP

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        byte[] out;
        try {
            Object answer = answer(ex.getRequestURI().getPath(), params(ex));
            out = answer instanceof byte[] ? (byte[]) answer : ((String) answer).getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            status = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        String type = out == CAPTCHA_PNG ? "image/png" : ex.getRequestURI().getPath().equals("/cashier")
                ? "text/html; charset=utf-8" : "application/json; charset=utf-8";
        ex.getResponseHeaders().set("Content-Type", type);
        boolean noBody = out.length == 0 || "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, noBody ? -1 : out.length);
        if (!noBody) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        }
        ex.close();
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String s : new String[]{ex.getRequestURI().getRawQuery(), body}) {
            if (s == null) {
                continue;
            }
            for (String pair : s.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    p.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return p;
    }

    private synchronized Object answer(String path, Map<String, String> p) throws Exception {
        // A request is recorded before its sign is checked. So received() also lists requests that
        // were refused with -3, and requests to paths the server has no route for.
        received.computeIfAbsent(path, k -> new ArrayList<>()).add(p);
        if (path.startsWith("/app/")) {
            return nextAnswers.containsKey(path) ? nextAnswers.remove(path) : dataSdk(path, p);
        }
        if (path.equals("/cdn.json")) {
            return new JSONObject().put("switch", new JSONObject().put("android_switch_https_v2", 0)).toString();
        }
        if (path.equals("/cashier")) {
            return cashier(p.get("order_no"));
        }
        if (!path.startsWith("/api/")) {
            return "";
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (name.equals("verify_channel")) {
            return "";
        }
        if (!signed(p)) {
            return fail(-3, "invalid sign");
        }
        // An answer queued by answerNext is used only after the sign check passes. An unsigned
        // request still gets -3 and leaves the queued answer for the next signed request to that
        // name. /app/ paths are matched by their full path at the top of answer, with no sign
        // check.
        if (nextAnswers.containsKey(name)) {
            return nextAnswers.remove(name);
        }
        switch (name) {
            case "config":
            case "initConfig":
                return config();
            case "rsa":
                return rsa(ok()).toString();
            case "login":
                return login(p);
            case "user.info":
                return userInfo(p);
            case "session.renewal":
            case "session.renew":
                return renew(p);
            case "tourist.login":
                return touristLogin(p);
            case "bind.account":
                return bindAccount(p);
            case "account.sms.sendCaptcha":
                return sendSms(p);
            case "reg.tel":
                return registerTel(p);
            case "regV3":
                return registerName(p);
            case "reset.pwd":
                return resetPassword(p);
            case "realname_auth":
                return realName(p);
            case "add.pay.order":
                return addOrder(p);
            case "query_pay_order":
            case "paypal_verify":
                return queryOrder(name, p);
            case "notice.list":
                return ok().put("open_login", 1).put("has_notice", 0).toString();
            case "country.list":
                return countries();
            case "can_pay":
                return canPay(p);
            case "book.game.coupon":
                return ok().put("has_coupon", 0).put("coupon_no", "").toString();
            case "captcha":
                return CAPTCHA_PNG;
            case "SDKAppConfig":
                return ok().put("data", new JSONObject().put("free_flow_android_https", 0)
                        .put("free_flow_http_list", baseUrl())).toString();
            default:
                return ok().toString();
        }
    }

    // --- signature and password, as the SDK makes them

    private static boolean signed(Map<String, String> p) throws Exception {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(p).entrySet()) {
            if (e.getKey().equals("sign")) {
                continue;
            }
            if (query.length() > 0) {
                query.append('&');
            }
            String value = URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8)
                    .replace("+", "%20").replace("*", "%2A").replace("%7E", "~")
                    .replace("!", "%21").replace("(", "%28").replace(")", "%29").replace("'", "%27");
            query.append(e.getKey().toLowerCase(Locale.US)).append('=').append(value);
        }
        return md5(query + APP_KEY).equals(p.get("sign"));
    }

    /** The password inside base64(RSA(hash + password)), or null when it was not made with this server's key and hash. */
    private static String decrypt(String cipherText) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, KEYS.getPrivate());
            String plain = new String(cipher.doFinal(Base64.getMimeDecoder().decode(cipherText)), StandardCharsets.UTF_8);
            return plain.startsWith(HASH) ? plain.substring(HASH.length()) : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static JSONObject rsa(JSONObject json) throws Exception {
        String pem = "-----BEGIN PUBLIC KEY-----\n"
                + Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(KEYS.getPublic().getEncoded())
                + "\n-----END PUBLIC KEY-----";
        return json.put("rsa_key", pem).put("hash", HASH).put("timestamp", System.currentTimeMillis() / 1000);
    }

    // --- accounts and tokens

    private Account newAccount(boolean guest) {
        Account a = new Account();
        a.uid = String.valueOf(++nextUid);
        a.guest = guest;
        accounts.put(a.uid, a);
        return a;
    }

    private Account find(String name) {
        for (Account a : accounts.values()) {
            if (!a.guest && name != null && (name.equals(a.name) || name.equals(a.tel))) {
                return a;
            }
        }
        return null;
    }

    private Account byToken(Map<String, String> p) {
        Token t = tokens.get(p.get("access_key"));
        return t == null || t.expires < System.currentTimeMillis() ? null : t.account;
    }

    private String issueToken(Account a) throws Exception {
        Token t = new Token();
        t.account = a;
        t.expires = System.currentTimeMillis() + 30 * DAY;
        String token = randomHex(16);
        tokens.put(token, t);
        return ok().put("uid", a.uid).put("access_key", token).put("expires", t.expires)
                .put("timestamp", System.currentTimeMillis()).toString();
    }

    private boolean smsMatches(String tel, String code) {
        if (tel == null || code == null || !code.equals(smsCodes.get(tel))) {
            return false;
        }
        smsCodes.remove(tel);
        return true;
    }

    private String login(Map<String, String> p) throws Exception {
        Account a = find(p.get("username"));
        if (a == null) {
            return fail(500003, "no such user");
        }
        String password = decrypt(p.get("pwd"));
        if (password == null) {
            return rsa(new JSONObject().put("code", -662).put("message", "password expired")).toString();
        }
        if (!password.equals(a.password)) {
            return fail(500002, "wrong password");
        }
        return issueToken(a);
    }

    private String userInfo(Map<String, String> p) throws Exception {
        Account a = byToken(p);
        if (a == null) {
            return fail(-101, "not logged in");
        }
        String uname = a.nickname != null ? a.nickname : a.name != null ? a.name : a.uid;
        return ok().put("uid", a.uid).put("uname", uname).put("realname_verified", a.realname).toString();
    }

    private String renew(Map<String, String> p) throws Exception {
        Token t = tokens.get(p.get("access_key"));
        if (byToken(p) == null) {
            return fail(-101, "not logged in");
        }
        t.expires = System.currentTimeMillis() + 30 * DAY;
        return ok().put("uid", t.account.uid).put("access_key", p.get("access_key")).put("expires", t.expires).toString();
    }

    private String touristLogin(Map<String, String> p) throws Exception {
        String udid = p.get("udid");
        for (Account a : accounts.values()) {
            if (a.guest && udid != null && udid.equals(a.udid)) {
                return issueToken(a);
            }
        }
        Account a = newAccount(true);
        a.udid = udid;
        return issueToken(a);
    }

    private String bindAccount(Map<String, String> p) throws Exception {
        Account a = byToken(p);
        String tel = p.get("tel");
        if (a == null || !a.guest) {
            return fail(-101, "not logged in as a guest");
        }
        if (find(tel) != null) {
            return fail(500016, "phone already registered");
        }
        if (!smsMatches(tel, p.get("captcha"))) {
            return fail(-105, "wrong SMS code");
        }
        a.guest = false;
        a.name = tel;
        a.tel = tel;
        a.password = p.get("password");
        return ok().toString();
    }

    private String sendSms(Map<String, String> p) throws Exception {
        String tel = p.get("tel");
        if (tel == null || tel.isEmpty()) {
            return fail(500015, "invalid phone");
        }
        // No SMS is sent. A six-digit code, zero-padded (42 gives "000042"), is only stored
        // against tel, replacing any earlier code for that tel. A test reads it through smsCode,
        // and smsMatches removes it on its first match, so each code works once.
        smsCodes.put(tel, String.format("%06d", RANDOM.nextInt(1000000)));
        return ok().toString();
    }

    private String registerTel(Map<String, String> p) throws Exception {
        String tel = p.get("tel");
        if (find(tel) != null) {
            return fail(500016, "phone already registered");
        }
        if (!smsMatches(tel, p.get("captcha"))) {
            return fail(-105, "wrong SMS code");
        }
        Account a = newAccount(false);
        a.name = tel;
        a.tel = tel;
        a.nickname = p.get("nickname");
        a.password = p.get("password");
        return ok().put("uid", a.uid).toString();
    }

    private String registerName(Map<String, String> p) throws Exception {
        String name = p.get("username");
        if (name == null || name.isEmpty()) {
            return fail(500007, "invalid user name");
        }
        if (find(name) != null) {
            return fail(500008, "user name taken");
        }
        Account a = newAccount(false);
        a.name = name;
        a.password = p.get("password");
        return ok().put("uid", a.uid).toString();
    }

    private String resetPassword(Map<String, String> p) throws Exception {
        String tel = p.get("tel");
        Account a = find(tel);
        if (a == null) {
            return fail(500003, "no such user");
        }
        if (!smsMatches(tel, p.get("captcha"))) {
            return fail(-105, "wrong SMS code");
        }
        String password = p.get("reset_pwd");
        if (Objects.equals(password, a.password)) {
            return fail(500023, "same password");
        }
        a.password = password;
        tokens.values().removeIf(t -> t.account == a);
        return ok().toString();
    }

    private String realName(Map<String, String> p) throws Exception {
        Account a = accounts.get(p.get("uid"));
        if (a == null) {
            return fail(500003, "no such user");
        }
        a.realname = 1;
        return ok().toString();
    }

    // --- pay

    private String addOrder(Map<String, String> p) throws Exception {
        Account a = byToken(p);
        if (a == null) {
            return fail(-101, "not logged in");
        }
        if (a.guest && a.realname == 0) {
            return fail(-15, "guests cannot pay");
        }
        String orderNo = "BS" + System.currentTimeMillis() + (nextOrder++);
        orders.put(orderNo, false);
        return ok().put("cashier_url", baseUrl() + "/cashier?order_no=" + orderNo).put("order_no", orderNo)
                .put("wx_appid", WX_APP_ID).put("requestId", randomHex(8)).toString();
    }

    private String queryOrder(String name, Map<String, String> p) throws Exception {
        Boolean paid = orders.get(p.get(name.equals("paypal_verify") ? "recharge_order_no" : "order_no"));
        if (paid == null) {
            return fail(-404, "no such order");
        }
        if (name.equals("paypal_verify")) {
            return ok().put("paypal_status", paid ? 1 : 3).toString();
        }
        return ok().put("pay_status", paid ? "1" : "0").toString();
    }

    /**
     * The result depends only on the uid a test passed to limitPay. With no limit set, the account
     * is answered as an adult whatever its age or real-name state.
     */
    private String canPay(Map<String, String> p) throws Exception {
        String message = payLimits.get(p.get("uid"));
        if (message == null) {
            return ok().put("is_adult", 1).toString();
        }
        return new JSONObject().put("code", 500027).put("message", message).put("limit_message", message).toString();
    }

    // The cashier page: one link per method, in the pseudo-URLs the SDK's WebViewClient takes over. The H5 method
    // is paid on this page itself, so its link is the page's result: success once the order is paid.
    private String cashier(String orderNo) throws Exception {
        // The cashier page moves no money. Only markPaid turns an order paid, and the H5 link
        // reflects the order's state at the moment the page is fetched.
        Boolean paid = orders.get(orderNo);
        if (paid == null) {
            return "<html><body>no such order</body></html>";
        }
        String alipay = Base64.getEncoder().encodeToString(("out_trade_no=" + orderNo + "&subject=item")
                .getBytes(StandardCharsets.UTF_8));
        String wechat = "appid=" + WX_APP_ID + "&noncestr=" + randomHex(8) + "&partnerid=1900000109&prepayid=wx"
                + orderNo + "&sign=" + md5(orderNo) + "&timestamp=" + System.currentTimeMillis() / 1000;
        String paypal = "recharge_order_no=" + orderNo + "&url="
                + URLEncoder.encode(baseUrl() + "/paypal?order_no=" + orderNo, StandardCharsets.UTF_8);
        String h5 = paid ? "success" : "failure?error_msg=unpaid";
        return "<html><body>\n"
                + "<a href=\"http://quickpay_alipay/?" + alipay + "/\">Alipay</a>\n"
                + "<a href=\"http://quickpay_wechat/" + wechat + "\">WeChat</a>\n"
                + "<a href=\"http://bilipaymentresult/" + h5 + "\">H5</a>\n"
                + "<a href=\"http://quickpay_paypal/" + paypal + "\">PayPal</a>\n"
                + "</body></html>";
    }

    // --- config and lists

    private String config() throws Exception {
        String base = baseUrl();
        return ok().put("switch", new JSONObject().put("android_limit_request", new JSONArray())
                        .put("config_activate_interval_time", 60000))
                .put("http_list", base).put("config_login_http", base).put("config_pay_http", base)
                .put("config_reg_http_list", base).put("config_gameinfoc", base)
                .put("agreement_status", agreementStatus).put("config_login_realname", loginRealname).toString();
    }

    private static String countries() throws Exception {
        JSONArray list = new JSONArray();
        String[] names = {"中国大陆", "中国香港", "中国澳门", "中国台湾"};
        int[] codes = {86, 852, 853, 886};
        for (int i = 0; i < names.length; i++) {
            list.put(new JSONObject().put("id", i + 1).put("cname", names[i]).put("country_id", codes[i]));
        }
        return ok().put("countryList", new JSONObject().put("list", list).toString()).toString();
    }

    // --- data SDK

    private String dataSdk(String path, Map<String, String> p) throws Exception {
        // A one-second heartbeat suits tests. Events appear only for uids a test passed to
        // restrict.
        if (path.equals("/app/time/conf")) {
            // recRate in seconds: one beat a second, the SDK's minimum, so that a test sees the heartbeat soon
            return ok().put("recEnable", true).put("recRate", 1).toString();
        }
        if (path.equals("/app/time/heartbeat") || path.equals("/app/v2/time/heartbeat")) {
            JSONArray events = new JSONArray();
            String message = restrictions.get(p.get("uid"));
            if (message != null) {
                events.put(new JSONObject().put("action", "2").put("view", message));
            }
            Account a = accounts.get(p.get("uid"));
            JSONObject user = new JSONObject().put("tour_mark", a != null && a.guest ? "1" : "0");
            return ok().put("data", new JSONObject().put("sdk_type", "1").put("event_list", events)
                    .put("user_info", user)).toString();
        }
        return "";
    }

    // --- helpers

    private static JSONObject ok() throws Exception {
        return new JSONObject().put("code", 0);
    }

    private static String fail(int code, String message) throws Exception {
        return new JSONObject().put("code", code).put("message", message).toString();
    }

    private static String md5(String s) throws Exception {
        return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
    }

    private static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return hex(b);
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static KeyPair newKeyPair() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
