/*
 * Shows an exit-game confirmation and passes the user's answer to another part of the SDK through
 * shared maps keyed by the calling process id. The launcher supplies CallingPid and an intent
 * value, and only "gameout" sets up the title and buttons. Confirm delivers result 0. Close,
 * cancel, back and a destroy with no answer yet all deliver -1 through deliverResult, which stores
 * the JSON, wakes threads waiting on that pid's lock and finishes.
 */
package com.obratix.android.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obratix.android.ObraTix;
import com.obratix.android.helper.SdkActivityHelper;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.ResourceHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ExitActivity extends BaseActivity {

    /**
     * Read from the extras; it stays 0 when the activity starts without extras.
     */
    private int callingPid;

    /**
     * Set by deliverResult, so onDestroy sends the fallback -1 only when no answer has gone out
     * yet.
     */
    private boolean delivered;

    protected void deliverResult(JSONObject result) {
        delivered = true;
        if (result != null) {
            // The result is stored before notifyAll, so a woken waiter finds it already in
            // pidResults.
            SdkActivityHelper.pidResults.put(callingPid, result.toString());
        }
        // If no lock is registered for this pid, entering synchronized on null throws; that is
        // caught and logged, and finish still runs.
        Integer lock = (Integer) SdkActivityHelper.pidLocks.get(callingPid);
        try {
            synchronized (lock) {
                lock.notifyAll();
            }
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
        }
        finish();
    }

    // 当点击返回/关闭调用
    @Override
    public void onBackPressed() {
        JSONObject result = new JSONObject();
        try {
            result.put("result", -1);
        } catch (JSONException e) {
            LogUtils.printExceptionStackTrace(e);
        }
        deliverResult(result);
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ObraTix.getInstance() == null) {
            finish();
            return;
        }

        setContentView(ResourceHelper.LayoutRes.activityExit);

        mContext = this;

        View titleLayout = findViewById(ResourceHelper.IdRes.titleLayout);
        titleLayout.setVisibility(View.VISIBLE);
        View titleClose = findViewById(ResourceHelper.IdRes.titleClose);
        titleClose.setVisibility(View.VISIBLE);
        TextView titleContent = (TextView) findViewById(ResourceHelper.IdRes.titleContent);

        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            return;
        }

        callingPid = extras.getInt("CallingPid");
        // For any other intent value the screen stays up with no click listeners, so only back or
        // destroy can answer.
        if (!TextUtils.equals("gameout", extras.getString("intent"))) {
            return;
        }
        titleContent.setText("退出游戏");

        // 回退/取消
        titleClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // 确定退出
        findViewById(ResourceHelper.IdRes.idGameoutComfirm).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        JSONObject result = new JSONObject();
                        try {
                            result.put("result", 0);
                        } catch (JSONException e) {
                            LogUtils.printExceptionStackTrace(e);
                        }
                        deliverResult(result);
                    }
                });

        // 取消
        findViewById(ResourceHelper.IdRes.idGameoutCancel).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // 返回-1, unless confirm or cancel already answered
        if (!delivered) {
            onBackPressed();
        }
        super.onDestroy();
    }
}
