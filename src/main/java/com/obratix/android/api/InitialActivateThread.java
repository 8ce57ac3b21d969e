/*
 * Activates the device up to three times unless "collectApi_activate" already has a stored value.
 * It writes that value on success and reports every attempt's result. If the value is still empty
 * after three passes, it starts ActivateRetryThread to carry on. CollectApiManager.uploading is
 * set after each attempt, so later passes wait 5 s before trying.
 */
package com.obratix.android.api;

import android.text.TextUtils;

import com.obratix.android.SdkBootstrap;
import com.obratix.android.utils.FileUtils;
import com.obratix.android.utils.LogUtils;

import java.io.IOException;

import org.apache.http.HttpException;

/**
 * 激活上报线程,检测本地是否已记录激活,未激活则调用激活接口并上报结果
 * 最多尝试3次,重试前等待5秒;仍未激活时交给 {@link com.obratix.android.api.ActivateRetryThread} 继续处理
 */
final class InitialActivateThread extends Thread {
    @Override
    public void run() {
        for (int i = 0; i < 3; i++) {
            String activated = FileUtils.readFile(CollectApiManager.appContext, "collectApi_activate");
            if (!TextUtils.isEmpty(activated)) {
                // A stored value ends the thread at once, skipping both further attempts and the
                // fallback thread.
                return;
            } else {
                // uploading is set true at the end of every attempt, so only a first pass that
                // starts with it false skips the 5-second wait. A failed sleep is logged and
                // ignored.
                if (CollectApiManager.uploading) {
                    try {
                        Thread.sleep(5 * 1000);
                    } catch (Throwable throwable) {
                        LogUtils.printThrowableStackTrace(throwable);
                    }
                }
            }
            /*向缓存写入激活*/
            String result;
            try {
                SdkBootstrap.authApi.activateDevice(CollectApiManager.appContext);
                FileUtils.writeFile(CollectApiManager.appContext, "collectApi_activate", "activate");
                // "0" means both activateDevice and the write succeeded; "1" means one of the
                // listed exceptions was caught. After a success the next pass finds the value and
                // returns.
                result = "0";
            } catch (ObraTixExceptionCode | HttpException | IOException e) {
                LogUtils.printExceptionStackTrace(e);
                result = "1";
            }
            /*向统计上报数据*/
            GameInfocReporter reporter = new GameInfocReporter(CollectApiManager.appContext);
            reporter.reportActivate(result);
            CollectApiManager.uploading = true;
        }

        /*仍未激活,且上下文存在*/
        if (TextUtils.isEmpty(FileUtils.readFile(CollectApiManager.appContext, "collectApi_activate"))) {
            if (CollectApiManager.appContext != null) {
                new ActivateRetryThread(CollectApiManager.appContext).start();
            }
        }
    }
}
