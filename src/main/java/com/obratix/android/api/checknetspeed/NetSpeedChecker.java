/*
 * Entry point for speed checks, held as a lazily created singleton that owns one SpeedTester with
 * five worker threads. checkSpeed wraps the caller's map and Handler in a ResultCallable and
 * queues a DomainSpeedTask for the domain. It returns at once, and the result arrives later as a
 * Handler message.
 */
package com.obratix.android.api.checknetspeed;

import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;

public class NetSpeedChecker {
    private static NetSpeedChecker instance;
    public ArrayList tasks = null;
    public SpeedTester tester = null;
    int count = 0;

    private NetSpeedChecker() {
        init();
    }

    public static NetSpeedChecker getInstance() {
        if (instance == null) {
            instance = new NetSpeedChecker();
        }
        return instance;
    }

    private void init() {
        tester = new SpeedTester(5);
        tasks = new ArrayList();
    }

    public void checkSpeed(Handler handler, HashMap recordsByDomain, String domain) {
        ResultCallable resultCallable = new ResultCallable(this, recordsByDomain, handler);
        tester.submit(recordsByDomain, resultCallable, domain);
    }

    public void reset() {
    }
}
