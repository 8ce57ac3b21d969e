/*
 * Tries to refresh the session up to five times, waiting 60 s before each try. It stops at the
 * first call that returns without an exception.
 */
package com.obratix.android.api;

import android.content.Context;
import android.os.SystemClock;

import com.obratix.android.SdkBootstrap;
import com.obratix.android.utils.LogUtils;

import java.io.IOException;

import org.apache.http.HttpException;

/**
 * 每60s 调用一次刷新sid接口,成功或者失败5次后退出该线程
 *
 */
public class DelayedRetryThread extends Thread {

    private Context context;

    /**
     * Waited before every attempt, including the first, so five failures take about five minutes.
     */
    private long intervalMs = 60 * 1000; // 每60s 调用一次

    public DelayedRetryThread(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        for (int i = 0; i < 5; i++) {
            try {
                SystemClock.sleep(intervalMs);

                SdkBootstrap.authApi.refreshSession(context);

                // Reached only when refreshSession throws nothing; each caught exception is logged
                // and the next iteration begins.
                break;
            } catch (ObraTixExceptionCode e) {
                LogUtils.printExceptionStackTrace(e);
            } catch (HttpException e) {
                LogUtils.printExceptionStackTrace(e);
            } catch (IOException e) {
                LogUtils.printExceptionStackTrace(e);
            }
        }
    }

}
