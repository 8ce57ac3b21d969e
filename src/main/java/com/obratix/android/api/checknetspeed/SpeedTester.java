/*
 * Runs domain speed tests on a fixed-size thread pool and supplies what each DomainSpeedTask
 * needs: a fresh HTTP client per request and a comparator that orders records by measured request
 * time. submit only queues the work. The task then changes the caller's map and calls the callback
 * from a pool thread.
 */
package com.obratix.android.api.checknetspeed;

import com.qiniu.android.dns.Record;

import java.util.Comparator;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class SpeedTester {
    public long lastTimestamp = 0;
    public final ExecutorService executor;

    /**
     * Orders records by requestime ascending, so addresses scored 999999999 after a failure sort
     * last; the long difference is narrowed to int before it is returned.
     */
    class RecordComparator implements Comparator {
        @Override // java.util.Comparator
        public int compare(Object obj, Object obj2) {
            return (int) (((Record) obj).requestime - ((Record) obj2).requestime);
        }

        RecordComparator() {
        }
    }

    public SpeedTester(int threads) {
        // At most this many tests run at the same time, and further submissions wait in the pool's
        // queue.
        this.executor = Executors.newFixedThreadPool(threads);
    }

    /**
     * Builds an independent client for a single measurement, with its own connection manager that
     * the caller shuts down after use.
     */
    public static HttpClient createHttpClient() {
        HttpParams basicHttpParams = new BasicHttpParams();
        // Redirects are not followed, so a 3xx reply comes back as it is and DomainSpeedTask
        // scores it as a non-200 failure.
        basicHttpParams.setParameter("http.protocol.handle-redirects", false);
        HttpConnectionParams.setStaleCheckingEnabled(basicHttpParams, true);
        // Connect and read timeouts of 10000 ms limit how long one unreachable address can hold up
        // the loop. A timeout arrives as an exception and is scored as the slowest result.
        HttpConnectionParams.setConnectionTimeout(basicHttpParams, 10000);
        HttpConnectionParams.setSoTimeout(basicHttpParams, 10000);
        HttpConnectionParams.setSocketBufferSize(basicHttpParams, 8192);
        HttpConnectionParams.setTcpNoDelay(basicHttpParams, true);
        ConnManagerParams.setMaxTotalConnections(basicHttpParams, 50);
        ConnPerRouteBean connPerRouteBean = new ConnPerRouteBean();
        connPerRouteBean.setDefaultMaxPerRoute(4);
        ConnManagerParams.setMaxConnectionsPerRoute(basicHttpParams, connPerRouteBean);
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        SSLSocketFactory sSLSocketFactory = SSLSocketFactory.getSocketFactory();
        sSLSocketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        schemeRegistry.register(new Scheme("https", sSLSocketFactory, 443));
        return new DefaultHttpClient(new ThreadSafeClientConnManager(basicHttpParams, schemeRegistry), basicHttpParams);
    }

    public void submit(HashMap recordsByDomain, Callable callback, String domain) {
        this.executor.execute(new DomainSpeedTask(this, recordsByDomain, domain, callback));
    }
}
