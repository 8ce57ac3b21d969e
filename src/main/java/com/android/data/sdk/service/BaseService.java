/*
 * An Android bound service that sends periodic heartbeat reports built from a shared DataUpModel.
 * Binder startReport stores the configuration and, on the first start after a stop, refreshes the
 * model and requests business config. Success or failure of that request both lead to
 * scheduleReport, which starts a Timer at the current interval. Each tick sends a heartbeat only
 * while bound and recording is enabled, and a successful config can disable recording or change
 * the interval, clamped to a minimum. stopReport cancels the timer and marks the service stopped,
 * so later scheduling does nothing.
 */
package com.android.data.sdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import com.android.data.sdk.PreDefined;
import com.android.data.sdk.api.ConfigManager;
import com.android.data.sdk.api.ResponseCallback;
import com.android.data.sdk.constant.ConstantTime;
import com.android.data.sdk.domain.model.DataUpModel;
import com.android.data.sdk.utils.LogUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class BaseService extends Service
{
    /**
     * Milliseconds; the model receives it in seconds, e.g. 60000 becomes 60.
     */
    private long interval = ConstantTime.DEFAULT_TIME_INTERVAL;
    public class LocalBinder extends Binder
    {
        public void stopReport()
        {
            // stopped is set first so that a config callback still in flight will not reschedule.
            stopped = true;
            if (timer != null && timerTask != null)
            {
                timerTask.cancel();
                timerTask = null;
                timer.cancel();
            }
        }

        public void startReport(DataUpModel dataUpModel, PreDefined preDefined)
        {
            try
            {
                BaseService.this.preDefined = preDefined;
                BaseService.this.dataUpModel = dataUpModel;
                reporter = new ConfigManager(preDefined);
                // Recomputed on every call; a running timer keeps its old period until it is
                // rescheduled.
                interval = getDefaultInterval();
                // Only a start from the stopped state uploads; repeated starts while running just
                // replace the stored model, config and reporter.
                if (stopped && BaseService.this.dataUpModel != null)
                {
                    BaseService.this.dataUpModel.newReport_time();
                    BaseService.this.dataUpModel.newRequest_uuid();
                    BaseService.this.dataUpModel.setInterval_time(interval / 1000L);
                    stopped = false;
                    uploadData(BaseService.this.dataUpModel);
                }
            }
            catch (Exception ex)
            {
                LogUtils.printExceptionStackTrace(ex);
            }
            LogUtils.e("transData");
        }

        public DataUpModel getDataUpModel()
        {
            return dataUpModel;
        }

        public void startRecord()
        {
            LogUtils.e("start");
            // startRecord and stopRecord only toggle the flag that gates each tick; the timer
            // keeps running either way.
            BaseService.this.bound = true;
        }

        public void stopRecord()
        {
            LogUtils.e("stop");
            BaseService.this.bound = false;
        }
    }

    private LocalBinder binder = new LocalBinder();
    /**
     * Static, so it is shared across service instances.
     */
    private static DataUpModel dataUpModel;
    private ConfigManager reporter;
    private PreDefined preDefined;
    private Timer timer;
    private TimerTask timerTask;
    private boolean bound = false;
    /**
     * Starts true so that the first startReport triggers an upload.
     */
    private boolean stopped = true;
    private boolean recordEnabled = true;

    private void parseConfig(String result)
    {
        try
        {
            if (!TextUtils.isEmpty(result))
            {
                LogUtils.e(result);
                JSONObject jb = new JSONObject(result);
                // A missing code reads as "-1"; only "0" applies the config.
                String code = jb.optString("code", "-1");
                if ("0".equals(code))
                {
                    // optBoolean returns false when the key is missing, so a successful reply
                    // without recEnable turns recording off.
                    recordEnabled = jb.optBoolean("recEnable");
                    // recRate is in seconds; e.g. 30 gives 30000 ms, which is raised to 60000 if
                    // the minimum is 60000.
                    interval = jb.optLong("recRate", getDefaultInterval() / 1000L) * 1000L;
                    long min = getMinimumInterval();
                    if (interval < min) interval = min;
                }
            }
        }
        catch (Exception ex)
        {
            LogUtils.printExceptionStackTrace(ex);
        }
    }

    private long getDefaultInterval()
    {
        if (preDefined != null)
        {
            long curInterval = preDefined.getIntervalTime();
            // A configured value of 0 means use the constant default; a null preDefined yields 0.
            if (curInterval == 0L) curInterval = ConstantTime.DEFAULT_TIME_INTERVAL;
            return curInterval;
        }
        return 0L;
    }

    private void uploadData(DataUpModel dataUpModel)
    {
        // Both outcomes schedule the timer, so reporting starts even when fetching the config
        // fails.
        reporter.requestBusinessConfig(this, dataUpModel, new ResponseCallback()
        {
            @Override
            public void onSuccess(String result)
            {
                parseConfig(result);
                scheduleReport();
            }

            @Override
            public void onError(Throwable throwable)
            {
                LogUtils.printThrowable(throwable);
                scheduleReport();
            }
        });
    }

    private long getMinimumInterval()
    {
        if (preDefined != null)
        {
            long min = preDefined.getMinimumIntervalTime();
            if (min == 0L) min = ConstantTime.MINIMUM_TIME_INTERVAL;
            return min;
        }
        return 0L;
    }

    private void scheduleReport()
    {
        try
        {
            if (stopped) return;
            // Cancelling the previous Timer keeps only one timer alive after repeated schedules.
            if (timer != null) timer.cancel();
            timer = new Timer();
            timerTask = new TimerTask()
            {
                @Override
                public void run()
                {
                    if (bound && recordEnabled)
                    {
                        dataUpModel.newReport_time();
                        dataUpModel.newRequest_uuid();
                        dataUpModel.clientCountIncrease();
                        dataUpModel.setInterval_time(interval / 1000L);
                        reporter.sendHeartbeat(dataUpModel, preDefined, BaseService.this);
                    }
                }
            };
            // The first run comes after one interval and then repeats with a fixed delay. A zero
            // interval makes Timer throw IllegalArgumentException, which is caught and logged
            // below.
            timer.schedule(timerTask, interval, interval);
        }
        catch (Throwable throwable)
        {
            LogUtils.printThrowable(throwable);
        }
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        LogUtils.e("onBind");
        bound = true;
        return binder;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        LogUtils.e("onCreate");
    }

    @Override
    public void onDestroy()
    {
        LogUtils.e("onDestroy");
        if (timer != null)
        {
            timer.cancel();
        }
        bound = false;
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        LogUtils.e("onUnbind");
        bound = false;
        return super.onUnbind(intent);
    }
}
