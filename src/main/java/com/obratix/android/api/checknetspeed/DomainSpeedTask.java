/*
 * Measures how quickly each resolved address of one domain answers an HTTP HEAD request, then
 * reorders those addresses fastest first and calls a completion callback. SpeedTester runs it on
 * its thread pool, and each address gets its own short-lived client from
 * SpeedTester.createHttpClient. The record array inside the shared map is changed in place, so
 * whoever reads the map afterwards sees both the timings and the new order.
 */
package com.obratix.android.api.checknetspeed;

import com.obratix.android.api.SdkApiConfig;
import com.obratix.android.utils.LogUtils;
import com.qiniu.android.dns.Record;

import java.net.URI;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;

class DomainSpeedTask implements Runnable {
    final Callable callback;
    final String domain;
    final HashMap recordsByDomain;
    final SpeedTester tester;

    DomainSpeedTask(SpeedTester tester, HashMap recordsByDomain, String domain, Callable callback) {
        this.tester = tester;
        this.recordsByDomain = recordsByDomain;
        this.domain = domain;
        this.callback = callback;
    }

    private void sortByLatency(Record[] recordArr) {
        Arrays.sort(recordArr, this.tester.new RecordComparator());
    }

    @Override // java.lang.Runnable
    public void run() {
        try {
            // If the map holds no array for this domain, the length access below throws and the
            // outer catch logs it, so the callback does not run.
            Record[] recordArr = (Record[]) this.recordsByDomain.get(this.domain);
            for (int i = 0; i < recordArr.length; i++) {
                HttpClient client = SpeedTester.createHttpClient();
                try {
                    HttpHead httpHead = new HttpHead();
                    // The connection goes to the raw address while the domain travels as the host
                    // header, so the server answers for that name.
                    httpHead.addHeader("host", this.domain);
                    httpHead.setURI(new URI("http://" + recordArr[i].value + "/api/client/config"));
                    // Both timestamps come from the same clock, so their difference is the
                    // round-trip of this one request.
                    long startTime = SdkApiConfig.elapsedSinceServerTime();
                    if (client.execute(httpHead).getStatusLine().getStatusCode() == 200) {
                        recordArr[i].requestime = SdkApiConfig.elapsedSinceServerTime() - startTime;
                    } else {
                        // Any status other than 200 gets 999999999, which places the address after
                        // every address that answered.
                        recordArr[i].requestime = 999999999L;
                    }
                } catch (Exception e) { // unreachable or timed out: the slowest, and the others are still timed
                    recordArr[i].requestime = 999999999L;
                } finally {
                    // Shutting the manager down releases this per-address client whether the
                    // request succeeded, failed or threw.
                    client.getConnectionManager().shutdown();
                }
            }
            // The sort is ascending by requestime, so the fastest address ends up at index 0
            // before the callback sees the map.
            sortByLatency(recordArr);
            this.callback.call();
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
        }
    }
}
