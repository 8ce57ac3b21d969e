/*
 * Runs one API call against an ordered list of host base URLs and moves on to later hosts when a
 * call can't get through. Each public entry point feeds a recursive worker that asks SdkApiConfig
 * for the base URL at a position, records it with switchDomain and hands it to the subclass's
 * performRequest. On an HttpException or IOException the worker probes later hosts with
 * findReachableDomain and recurses at the first that answers. The first list seen is kept in
 * pendingList, which also gates host promotion and domain tracking. A server config error gets one
 * config update and one retry per chain.
 */
package com.obratix.android.api;

import android.net.Uri;
import android.text.TextUtils;

import com.obratix.android.api.asynchttp.HttpManager;
import com.obratix.android.utils.DomainUtils;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.SdkUtils;

import java.io.IOException;
import java.util.LinkedList;
import java.util.Map;

import org.apache.http.HttpException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public abstract class DomainFailoverRequest {
    /**
     * Used only for the reachability probes in findReachableDomain, built with SdkApiConfig's head
     * connect and socket timeouts.
     */
    private HttpClient httpClient = HttpManager.createClient(SdkApiConfig.headConnectTimeout, SdkApiConfig.headSoTimeout);
    /**
     * The first host list any worker received, null until then. Once set, workers stop passing
     * their list through copyList, and promotion and switchDomain act only while it is non-null.
     * Only requestFallback resets it, when it switches to a backup list.
     */
    private LinkedList pendingList;
    /**
     * Reported by addDomainInfo: the host before the current one, the current host, and the
     * current host's index; they keep their defaults until switchDomain runs with pendingList set.
     */
    private String originalDomain = "";
    private String currentDomain = "";
    private int switchCount = 0;
    /**
     * Consulted before each request (isApiEnabled) and each probe (isApiAllowed); incrementCount
     * runs once per probe, and markCalled/wasCalled track backup URLs already switched to.
     */
    private ApiRequestGuard requestThrottle = new ApiRequestGuard();

    /**
     * Worker behind requestWithBackup. A non-empty backupUrl skips the list entirely: one
     * performRequest against that URL, with no probing and no onRequestFinished. Otherwise,
     * exhausting the list calls onRequestFinished and rethrows the original network exception.
     * Returns null when pos is not below the list size.
     */
    private Object retryWithBackupUrl(int pos, LinkedList list, String API, int retryCount, String backupUrl) throws ObraTixExceptionCode, IOException, HttpException {
        if (!this.requestThrottle.isApiEnabled(API)) {
            throw new HttpException("网络繁忙,请稍候重试");
        }
        if (!TextUtils.isEmpty(backupUrl)) {
            return performRequest(backupUrl);
        }
        // On the first call the caller's list is stored and the worker goes on with what copyList
        // returns; recursive calls pass that list and skip this step.
        if (this.pendingList == null && list != null) {
            this.pendingList = list;
            list = SdkApiConfig.getInstance().copyList(list);
        }
        String category = categorize(API);
        if (pos < list.size()) {
            // The URL requested comes from selectHost for this position and category, not straight
            // from list.get(pos); requestCheckedRetry is the only worker passing false here.
            String baseUrl = SdkApiConfig.getInstance().selectHost(list, pos, category, true);
            // Runs before the request, so the domain fields describe the host being tried even
            // when that request fails.
            switchDomain(pos, list);
            Object result;
            try {
                result = performRequest(baseUrl);
            } catch (HttpException | IOException e) {
                // Failover skips the failed host and probes from the next one; only an index below
                // the size means a host answered.
                int next = pos + 1;
                if (next >= list.size()) {
                    SdkApiConfig.onRequestFinished(API);
                    throw e;
                }
                int reach = findReachableDomain(list, next, API, category);
                if (reach >= list.size()) {
                    SdkApiConfig.onRequestFinished(API);
                    throw e;
                }
                return retryWithBackupUrl(reach, list, API, retryCount, null);
            } catch (ObraTixExceptionCode e) {
                // the server may hand out a backup url to retry against
                if (e.mCode == ObraTixExceptionCode.E_SERVER_INTERNAL_ERROR && !TextUtils.isEmpty(e.backUpUrl)) {
                    // Recursing with the backup URL takes the short path at the top, so this
                    // becomes a single request against that URL.
                    return retryWithBackupUrl(pos, list, API, retryCount, e.backUpUrl);
                }
                // Fuse and limit-flow codes are rethrown at once, before any promotion and without
                // onRequestFinished.
                if (e.mCode == ObraTixExceptionCode.E_CODE_FUSE || e.mCode == ObraTixExceptionCode.E_CODE_LIMIT_FLOW) {
                    throw e;
                }
                // Any server answer other than a parse failure shows the host at pos was reached,
                // so a host past the first is passed to promoteHosts just as on success.
                if (e.mCode != ObraTixExceptionCode.E_JSON_RESOLVE_ERROR && pos > 0 && this.pendingList != null) {
                    SdkApiConfig.getInstance().promoteHosts(list, pos, category);
                }
                // Only a config error met at retryCount 0 gets another try; any other code, or a
                // config error once retryCount is 1 or more, ends the call.
                if (e.mCode != ObraTixExceptionCode.E_SERVER_CONFIG_ERROR || retryCount >= 1) {
                    SdkApiConfig.onRequestFinished(API);
                    throw e;
                }
                // Applies the config carried by the exception, then repeats the same base URL
                // once; an ObraTixExceptionCode from this repeat propagates as is.
                SdkApiClient.configUpdater.updateConfig(e.newConfig);
                try {
                    return performRequest(baseUrl);
                } catch (HttpException | IOException e2) {
                    int next = pos + 1;
                    int reach;
                    // If the repeat can't connect, failover goes on with retryCount raised to 1,
                    // so a second config error further down the list is thrown instead of updating
                    // the config again. With no reachable host left, the network failure becomes
                    // an ObraTixExceptionCode.
                    if (next >= list.size() || (reach = findReachableDomain(list, next, API, category)) >= list.size()) {
                        SdkApiConfig.onRequestFinished(API);
                        throw new ObraTixExceptionCode("请检查网络");
                    }
                    return retryWithBackupUrl(reach, list, API, retryCount + 1, null);
                }
            }
            // A success on a host after the first is passed to promoteHosts; position 0 is left
            // alone.
            if (pos > 0 && this.pendingList != null) {
                SdkApiConfig.getInstance().promoteHosts(list, pos, category);
            }
            SdkApiConfig.onRequestFinished(API);
            return result;
        }
        return null;
    }

    /**
     * Worker behind requestSwitching. The flow matches retryWithBackupUrl, but throttling and
     * exhausted failover both surface as ObraTixExceptionCode, and a pay backup-URL code restarts
     * the call on a new host list.
     */
    private Object requestFallback(int pos, LinkedList list, String API, int retryCount) throws ObraTixExceptionCode {
        if (!this.requestThrottle.isApiEnabled(API)) {
            throw new ObraTixExceptionCode("网络繁忙,请稍候重试");
        }
        if (this.pendingList == null && list != null) {
            this.pendingList = list;
            list = SdkApiConfig.getInstance().copyList(list);
        }
        String category = categorize(API);
        if (pos < list.size()) {
            String baseUrl = SdkApiConfig.getInstance().selectHost(list, pos, category, true);
            switchDomain(pos, list);
            Object result;
            try {
                LogUtils.e("----> url", baseUrl);
                result = performRequest(baseUrl);
            } catch (HttpException | IOException e) {
                // The original network exception is not rethrown here; when no later host answers
                // the probe, the caller gets an ObraTixExceptionCode instead.
                int next = pos + 1;
                if (next < list.size()) {
                    int reach = findReachableDomain(list, next, API, category);
                    if (reach < list.size()) {
                        return requestFallback(reach, list, API, retryCount);
                    }
                }
                SdkApiConfig.onRequestFinished(API);
                throw new ObraTixExceptionCode("请检查网络");
            } catch (ObraTixExceptionCode e) {
                // switch over to the backup host list once per backup url
                if (e.mCode == ObraTixExceptionCode.E_PAY_USE_BACKUP_URL && !TextUtils.isEmpty(e.backUpUrl) && !this.requestThrottle.wasCalled(e.backUpUrl)) {
                    // Marked before switching, so if the backup list answers with the same backup
                    // URL again, wasCalled is true and the code falls through to the normal
                    // handling instead of looping.
                    this.requestThrottle.markCalled(e.backUpUrl);
                    LinkedList backupList = SdkUtils.splitToUniqueList(e.backUpUrl);
                    // If splitting yields nothing, the URL stays marked but no switch happens, and
                    // the checks below handle the exception.
                    if (backupList != null && backupList.size() > 0) {
                        // Clearing pendingList makes the restarted worker treat the backup list as
                        // its first list: it stores it, works on copyList's result and starts at
                        // position 0 with retryCount back at 0.
                        this.pendingList = null;
                        return requestSwitching(0, backupList, API);
                    }
                }
                if (e.mCode == ObraTixExceptionCode.E_CODE_FUSE || e.mCode == ObraTixExceptionCode.E_CODE_LIMIT_FLOW) {
                    throw e;
                }
                if (e.mCode != ObraTixExceptionCode.E_JSON_RESOLVE_ERROR && pos > 0 && this.pendingList != null) {
                    SdkApiConfig.getInstance().promoteHosts(list, pos, category);
                }
                if (e.mCode != ObraTixExceptionCode.E_SERVER_CONFIG_ERROR || retryCount >= 1) {
                    SdkApiConfig.onRequestFinished(API);
                    throw e;
                }
                SdkApiClient.configUpdater.updateConfig(e.newConfig);
                try {
                    return performRequest(baseUrl);
                } catch (HttpException | IOException e2) {
                    int next = pos + 1;
                    if (next < list.size()) {
                        int reach = findReachableDomain(list, next, API, category);
                        if (reach < list.size()) {
                            return requestFallback(reach, list, API, retryCount + 1);
                        }
                    }
                    SdkApiConfig.onRequestFinished(API);
                    throw new ObraTixExceptionCode("请检查网络");
                }
            }
            if (pos > 0 && this.pendingList != null) {
                SdkApiConfig.getInstance().promoteHosts(list, pos, category);
            }
            SdkApiConfig.onRequestFinished(API);
            return result;
        }
        return null;
    }

    /**
     * Keeps the host's scheme and authority but replaces its whole path, so any path on the base
     * URL is dropped rather than extended. Only the sdk_app_api group gets the path without the
     * client segment.
     */
    private String buildVerifyUrl(String baseUrl, String apiGroup) {
        String path = TextUtils.equals("sdk_app_api", apiGroup) ? "/api/verify_channel" : "/api/client/verify_channel";
        Uri.Builder builder = Uri.parse(baseUrl).buildUpon();
        builder.path(path);
        return builder.build().toString();
    }

    /**
     * Implemented by subclasses to send the call to the given base URL. Its exception type steers
     * the workers: HttpException and IOException trigger failover, while ObraTixExceptionCode is
     * handled by its mCode and, apart from the backup-URL cases, keeps the request on the same
     * host.
     */
    public abstract Object performRequest(String string) throws ObraTixExceptionCode, IOException, HttpException;

    // probes hosts from pos on until one answers its verify url with 200
    public int findReachableDomain(LinkedList list, int pos, String API, String category) {
        // Returns the index of the first host that answered, or size when none did or the throttle
        // stopped the scan; callers compare the result with list.size() to tell these apart.
        int size = list.size();
        boolean reachable = false;
        while (pos < size && !reachable) {
            // Checked before each probe, so a refusal mid-scan returns size even if later hosts
            // would answer.
            if (!this.requestThrottle.isApiAllowed(API)) {
                return size;
            }
            String verifyUrl = buildVerifyUrl((String) list.get(pos), category);
            HttpGet get = new HttpGet(verifyUrl);
            try {
                // Any status other than 200 counts as unreachable, and an IOException, timeouts
                // included, is swallowed so the scan moves on.
                if (this.httpClient != null && this.httpClient.execute(get).getStatusLine().getStatusCode() == 200) {
                    reachable = true;
                }
            } catch (IOException e) {
            } finally {
                get.abort(); // releases the probe's connection, whatever it answered
            }
            pos++;
            this.requestThrottle.incrementCount();
        }
        // pos has already been advanced past the host that answered, hence pos - 1. Example: start
        // at 1 with three hosts; host 1 fails and host 2 answers, so pos ends at 3 and 2 is
        // returned. Had host 2 failed as well, 3 (the size) would come back.
        return reachable ? pos - 1 : pos;
    }

    /**
     * Maps an API name to the host group used by selectHost, the promotion calls and
     * buildVerifyUrl. Names starting with gameInfoc form their own group, the listed names map to
     * login, pay, reg_tour, sdk_app_api or config, and any other name maps to base.
     */
    private String categorize(String API) {
        if (!TextUtils.isEmpty(API) && API.startsWith("gameInfoc")) {
            return "gameInfoc";
        }
        switch (API) {
            case "rsa":
            case "login":
            case "myinfo":
            case "refreshToken":
            case "renewToken":
            case "getnotice":
            case "logout":
            case "activate":
            case "callAuthenticate":
            case "loginCached":
                return "login";
            case "order":
            case "queryorder":
            case "paypalVerify":
            case "verifyCoupon":
            case "getCoupon":
            case "payCondition":
                return "pay";
            case "phonecaptcha":
            case "phoneregister":
            case "reg":
            case "touristlogin":
            case "touristbind":
                return "reg_tour";
            case "getFreeUrl":
            case "SDKAppConfig":
                return "sdk_app_api";
            case "initConfig":
            case "config":
                return "config";
            default:
                return "base";
        }
    }

    /**
     * Starts requestWithRetry at retryCount 0. Throttle refusal and exhausted failover both raise
     * ObraTixExceptionCode, and this path never calls SdkApiConfig.onRequestFinished.
     */
    public Object request(int pos, LinkedList list, String API) throws ObraTixExceptionCode {
        return requestWithRetry(pos, list, API, 0);
    }

    /**
     * The throttle check wraps the whole body. Unlike retryWithBackupUrl and requestFallback, this
     * worker has no backup-URL handling.
     */
    public Object requestWithRetry(int pos, LinkedList list, String API, int retryCount) throws ObraTixExceptionCode {
        if (this.requestThrottle.isApiEnabled(API)) {
            if (this.pendingList == null && list != null) {
                this.pendingList = list;
                list = SdkApiConfig.getInstance().copyList(list);
            }
            String category = categorize(API);
            if (pos < list.size()) {
                String baseUrl = SdkApiConfig.getInstance().selectHost(list, pos, category, true);
                switchDomain(pos, list);
                Object result;
                try {
                    result = performRequest(baseUrl);
                } catch (HttpException | IOException e) {
                    int next = pos + 1;
                    if (next < list.size()) {
                        int reach = findReachableDomain(list, next, API, category);
                        if (reach < list.size()) {
                            return requestWithRetry(reach, list, API, retryCount);
                        }
                    }
                    throw new ObraTixExceptionCode("请检查网络");
                } catch (ObraTixExceptionCode e) {
                    if (e.mCode == ObraTixExceptionCode.E_CODE_FUSE || e.mCode == ObraTixExceptionCode.E_CODE_LIMIT_FLOW) {
                        throw e;
                    }
                    if (e.mCode != ObraTixExceptionCode.E_JSON_RESOLVE_ERROR && pos > 0 && this.pendingList != null) {
                        SdkApiConfig.getInstance().promoteHosts(list, pos, category);
                    }
                    if (e.mCode != ObraTixExceptionCode.E_SERVER_CONFIG_ERROR || retryCount >= 1) {
                        throw e;
                    }
                    SdkApiClient.configUpdater.updateConfig(e.newConfig);
                    try {
                        return performRequest(baseUrl);
                    } catch (HttpException | IOException e2) {
                        int next = pos + 1;
                        if (next < list.size()) {
                            int reach = findReachableDomain(list, next, API, category);
                            if (reach < list.size()) {
                                return requestWithRetry(reach, list, API, retryCount + 1);
                            }
                        }
                        throw new ObraTixExceptionCode("请检查网络");
                    }
                }
                if (pos > 0 && this.pendingList != null) {
                    SdkApiConfig.getInstance().promoteHosts(list, pos, category);
                }
                return result;
            }
            return null;
        }
        throw new ObraTixExceptionCode("网络繁忙,请稍候重试");
    }

    /**
     * A non-empty backupUrl sends a single request to it and ignores the list; an empty or null
     * one runs list failover from startPos.
     */
    public Object requestWithBackup(int startPos, LinkedList urlList, String API, String backupUrl) throws ObraTixExceptionCode, IOException, HttpException {
        return retryWithBackupUrl(startPos, urlList, API, 0, backupUrl);
    }

    /**
     * Acts only while pendingList is set. At pos 0 it sets currentDomain and switchCount and
     * leaves originalDomain as it was. At pos 2 it records host 1's domain as original, host 2's
     * as current and a count of 2, so the count is the position, not the number of switches made.
     */
    public void switchDomain(int pos, LinkedList list) {
        if (pos > 0 && this.pendingList != null) {
            this.originalDomain = DomainUtils.getDomain((String) list.get(pos - 1));
        } else if (pos != 0 || this.pendingList == null) {
            return;
        }
        this.currentDomain = DomainUtils.getDomain((String) list.get(pos));
        this.switchCount = pos;
    }

    /**
     * Adds three string entries to the caller's map; before any switch these are two empty domains
     * and a count of 0.
     */
    public void addDomainInfo(Map map) {
        map.put("original_domain", this.originalDomain);
        map.put("domain", this.currentDomain);
        map.put("domain_switch_count", String.valueOf(this.switchCount));
    }

    /**
     * Starts requestFallback at retryCount 0; it is also where a call restarts when a pay backup
     * URL replaces the host list.
     */
    public Object requestSwitching(int startPos, LinkedList urlList, String API) throws ObraTixExceptionCode {
        return requestFallback(startPos, urlList, API, 0);
    }

    /**
     * Worker behind requestChecked. Throttle refusal raises HttpException, and when failover runs
     * out the original HttpException or IOException is rethrown after onRequestFinished; it has no
     * backup-URL handling.
     */
    public Object requestSwitchingRetry(int pos, LinkedList list, String API, int retryCount) throws ObraTixExceptionCode, IOException, HttpException {
        if (!this.requestThrottle.isApiEnabled(API)) {
            throw new HttpException("网络繁忙,请稍候重试");
        }
        if (this.pendingList == null && list != null) {
            this.pendingList = list;
            list = SdkApiConfig.getInstance().copyList(list);
        }
        String category = categorize(API);
        if (pos < list.size()) {
            String baseUrl = SdkApiConfig.getInstance().selectHost(list, pos, category, true);
            switchDomain(pos, list);
            Object result;
            try {
                result = performRequest(baseUrl);
            } catch (HttpException | IOException e) {
                int next = pos + 1;
                if (next < list.size()) {
                    int reach = findReachableDomain(list, next, API, category);
                    if (reach < list.size()) {
                        return requestSwitchingRetry(reach, list, API, retryCount);
                    }
                }
                SdkApiConfig.onRequestFinished(API);
                throw e;
            } catch (ObraTixExceptionCode e) {
                if (e.mCode == ObraTixExceptionCode.E_CODE_FUSE || e.mCode == ObraTixExceptionCode.E_CODE_LIMIT_FLOW) {
                    throw e;
                }
                if (e.mCode != ObraTixExceptionCode.E_JSON_RESOLVE_ERROR && pos > 0 && this.pendingList != null) {
                    SdkApiConfig.getInstance().promoteHosts(list, pos, category);
                }
                if (e.mCode != ObraTixExceptionCode.E_SERVER_CONFIG_ERROR || retryCount >= 1) {
                    SdkApiConfig.onRequestFinished(API);
                    throw e;
                }
                SdkApiClient.configUpdater.updateConfig(e.newConfig);
                try {
                    return performRequest(baseUrl);
                } catch (HttpException | IOException e2) {
                    int next = pos + 1;
                    if (next < list.size()) {
                        int reach = findReachableDomain(list, next, API, category);
                        if (reach < list.size()) {
                            return requestSwitchingRetry(reach, list, API, retryCount + 1);
                        }
                    }
                    SdkApiConfig.onRequestFinished(API);
                    throw new ObraTixExceptionCode("请检查网络");
                }
            }
            if (pos > 0 && this.pendingList != null) {
                SdkApiConfig.getInstance().promoteHosts(list, pos, category);
            }
            SdkApiConfig.onRequestFinished(API);
            return result;
        }
        return null;
    }

    public Object requestChecked(int pos, LinkedList list, String API) throws ObraTixExceptionCode, IOException, HttpException {
        return requestSwitchingRetry(pos, list, API, 0);
    }

    /**
     * Simpler failover with no throttle check and no probing: after a network failure it moves
     * straight to pos + 1, and the last host's failure is rethrown. It passes false to selectHost,
     * promotes by URL through promoteHost, treats fuse and limit-flow codes like any other code
     * and never calls onRequestFinished.
     */
    public Object requestCheckedRetry(int pos, LinkedList list, String API, int retryCount) throws ObraTixExceptionCode, IOException, HttpException {
        if (this.pendingList == null && list != null) {
            this.pendingList = list;
            list = SdkApiConfig.getInstance().copyList(list);
        }
        String categoryName = categorize(API);
        if (pos < list.size()) {
            String url = SdkApiConfig.getInstance().selectHost(list, pos, categoryName, false);
            switchDomain(pos, list);
            Object result;
            try {
                result = performRequest(url);
            } catch (HttpException | IOException e) {
                int next = pos + 1;
                if (next >= list.size()) {
                    throw e;
                }
                // With three hosts, a failure at 0 tries 1 and then 2; a failure at 2 is rethrown
                // because 3 is past the end.
                return requestCheckedRetry(next, list, API, retryCount);
            } catch (ObraTixExceptionCode e) {
                if (e.mCode != ObraTixExceptionCode.E_JSON_RESOLVE_ERROR && pos > 0 && this.pendingList != null) {
                    SdkApiConfig.getInstance().promoteHost(list, url, categoryName);
                }
                if (e.mCode != ObraTixExceptionCode.E_SERVER_CONFIG_ERROR || retryCount >= 1) {
                    throw e;
                }
                SdkApiClient.configUpdater.updateConfig(e.newConfig);
                try {
                    return performRequest(url);
                } catch (HttpException | IOException e2) {
                    int next = pos + 1;
                    if (next >= list.size()) {
                        throw new ObraTixExceptionCode("请检查网络");
                    }
                    return requestCheckedRetry(next, list, API, retryCount + 1);
                }
            }
            if (pos > 0 && this.pendingList != null) {
                SdkApiConfig.getInstance().promoteHost(list, url, categoryName);
            }
            return result;
        }
        return null;
    }

    /**
     * Uses list entries as given, with no copyList, selectHost, host promotion or
     * onRequestFinished, so pendingList may hold the very list being walked. Network failures
     * still probe forward, and exhausted failover rethrows the original exception; throttle
     * refusal raises HttpException.
     */
    public Object requestDirect(int pos, LinkedList list, String API, int retryCount) throws ObraTixExceptionCode, IOException, HttpException {
        if (this.requestThrottle.isApiEnabled(API)) {
            if (this.pendingList == null && list != null) {
                this.pendingList = list;
            }
            String category = categorize(API);
            if (pos < list.size()) {
                String baseUrl = (String) list.get(pos);
                switchDomain(pos, list);
                try {
                    return performRequest(baseUrl);
                } catch (HttpException | IOException e) {
                    int next = pos + 1;
                    if (next < list.size()) {
                        int reach = findReachableDomain(list, next, API, category);
                        if (reach < list.size()) {
                            return requestDirect(reach, list, API, retryCount);
                        }
                    }
                    throw e;
                } catch (ObraTixExceptionCode e) {
                    if (e.mCode == ObraTixExceptionCode.E_CODE_FUSE || e.mCode == ObraTixExceptionCode.E_CODE_LIMIT_FLOW) {
                        throw e;
                    }
                    if (e.mCode != ObraTixExceptionCode.E_SERVER_CONFIG_ERROR || retryCount >= 1) {
                        throw e;
                    }
                    SdkApiClient.configUpdater.updateConfig(e.newConfig);
                    try {
                        return performRequest(baseUrl);
                    } catch (HttpException | IOException e2) {
                        int next = pos + 1;
                        if (next < list.size()) {
                            int reach = findReachableDomain(list, next, API, category);
                            if (reach < list.size()) {
                                return requestDirect(reach, list, API, retryCount + 1);
                            }
                        }
                        throw new ObraTixExceptionCode("请检查网络");
                    }
                }
            }
            return null;
        }
        throw new HttpException("网络繁忙,请稍候重试");
    }
}
