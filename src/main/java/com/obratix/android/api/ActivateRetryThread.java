/*
 * Repeats device activation on a background loop until it succeeds. Each pass first sleeps for the
 * configured activate interval. It then stops if the local activation flag file already has
 * content; otherwise it calls the activation API, writes the flag on success and reports the
 * outcome. Setting running to false from elsewhere ends the loop at its next check, which comes
 * after the sleep.
 */
package com.obratix.android.api;

import android.content.Context;
import android.text.TextUtils;

import com.obratix.android.SdkBootstrap;
import com.obratix.android.utils.FileUtils;
import com.obratix.android.utils.LogUtils;

import java.io.IOException;

import org.apache.http.HttpException;

public class ActivateRetryThread extends Thread {

    public boolean running = true;
    private Context context;
    final String activateKey = "collectApi_activate";

    public ActivateRetryThread(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        while (running) {
            try {
                sleep(SdkApiConfig.getInstance().getConfigActivateInterval());
            } catch (InterruptedException e) {
                LogUtils.printExceptionStackTrace(e);
            }
            String activate = FileUtils.readFile(context, activateKey);
            if (!TextUtils.isEmpty(activate)) {
                running = false;
            }
            if (!running) {
                break;
            }
            // Stays "0" when neither call throws; becomes "1" when one of the caught exceptions is
            // thrown, and the attempt is repeated after the next sleep.
            String result = "0";
            try {
                SdkBootstrap.authApi.activateDevice(context);
                FileUtils.writeFile(context, activateKey, "activate");
            } catch (ObraTixExceptionCode | HttpException | IOException e1) {
                LogUtils.printExceptionStackTrace(e1);
                result = "1";
            }
            GameInfocReporter gameInfocReporter = new GameInfocReporter(context);
            gameInfocReporter.reportActivate(result);
        }
    }
}
