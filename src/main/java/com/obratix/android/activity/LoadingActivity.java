/*
 * Answers a request from a caller identified by the "CallingPid" extra. It reads an "action"
 * extra, which defaults to checklogin, and builds a JSON string reporting login state, user
 * details or a logout outcome. That string is stored in SdkActivityHelper.pidResults under the
 * pid. Then every thread waiting on the pid's lock object in pidLocks is woken, and the activity
 * finishes. All of this runs synchronously in onCreate, and the view exists only briefly.
 * Touch-down events outside the window are consumed so they are not handled further.
 */
package com.obratix.android.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.Window;

import com.obratix.android.ObraTix;
import com.obratix.android.SdkBootstrap;
import com.obratix.android.helper.SdkActivityHelper;
import com.obratix.android.model.TouristLoginCache;
import com.obratix.android.model.TouristUserParceable;
import com.obratix.android.model.UserCache;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.ResourceHelper;

import org.json.JSONObject;

public class LoadingActivity extends BaseActivity {
    /**
     * This is simply the activity itself, kept for calls that need a Context.
     */
    private Context context = this;
    /**
     * This pid is the key into both pidResults and pidLocks; it is 0 when the extra is missing.
     */
    private int callingPid;
    private Bundle extras;
    private TouristLoginCache touristSession;

    /**
     * Coordinates are relative to the window, so negative values lie left of or above it. With a
     * slop of 16 and a width of 1080, x = -20 or x = 1100 counts as outside, while x = -10 counts
     * as inside.
     */
    private boolean isTouchOutside(Activity target, MotionEvent event) {
        int slop = ViewConfiguration.get(target).getScaledWindowTouchSlop();
        int x = (int) event.getX();
        int y = (int) event.getY();
        int width = target.getWindow().getDecorView().getWidth();
        int height = target.getWindow().getDecorView().getHeight();
        if (x < -slop || y < -slop || x > width + slop
                || y > height + slop) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Wakes every thread blocked on the lock registered for callingPid. Any failure is only
     * logged, and the activity finishes in either case.
     */
    protected void notifyWaiter() {
        Integer lock = SdkActivityHelper.pidLocks.get(callingPid);
        try {
            // notifyAll must be called while holding the object's monitor, otherwise it throws
            // IllegalMonitorStateException.
            synchronized (lock) {
                lock.notifyAll();
            }
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ObraTix.getInstance() == null) {
            finish();
        } else {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(ResourceHelper.LayoutRes.activityLoading);
            touristSession = new TouristLoginCache(context);
            extras = getIntent().getExtras();
            callingPid = extras.getInt("CallingPid", 0);
            String action = extras.getString("action");
            // A missing or empty action is treated as checklogin.
            if (action == null || action.equals(""))
                action = "checklogin";
            // Clears any result left from an earlier request for this pid before a new one is
            // produced.
            SdkActivityHelper.pidResults.remove(callingPid);

            // Result returned for an unknown action
            JSONObject notLogined = new JSONObject();
            try {
                // Error code 3001 marks an unrecognised action, which keeps it distinct from the
                // 3002 used by getuserinfo.
                notLogined.put("result", -1);
                notLogined.put("error_msg", "用户未登录或登录已超时");
                notLogined.put("error_code", 3001);
            } catch (Exception e) {
                LogUtils.printExceptionStackTrace(e);
            }
            String result = notLogined.toString();
            //登录检测
            if (action.equalsIgnoreCase("checklogin")) {
                try {
                    JSONObject pdata = new JSONObject();

                    // checklogin always reports result 1. "logined" is the string "true" if either
                    // the user or the tourist check passes, and "false" otherwise.
                    boolean isUserLogin = SdkBootstrap.utils.checkIsLogined(context);
                    boolean isTouristLogin = SdkBootstrap.utils.checkIsTouristLogined(context);
                    if (isUserLogin) {
                        pdata.put("result", 1);
                        pdata.put("logined", String.valueOf(isUserLogin));
                    } else if (isTouristLogin) {
                        pdata.put("result", 1);
                        pdata.put("logined", String.valueOf(isTouristLogin));
                    } else {
                        pdata.put("result", 1);
                        pdata.put("logined", String.valueOf(false));
                    }
                    result = pdata.toString();
                } catch (Exception e) {
                    // An exception during the check is reported as not logged in, not as an error.
                    JSONObject pdata = new JSONObject();
                    try {
                        pdata.put("result", 1);
                        pdata.put("logined", "false");

                    } catch (Exception e1) {
                        LogUtils.printExceptionStackTrace(e1);
                    }
                    result = pdata.toString();
                }
            }
            //用户信息获取
            else if (action.equalsIgnoreCase("getuserinfo")) {
                try {
                    // A tourist session takes precedence: if both sessions are valid, the
                    // tourist's fields are returned. Here result is the string "1", not a number.
                    TouristUserParceable tourUser = touristSession.getTouristUser();
                    // The tourist check is made against the cached tourist object, while the user
                    // check below is given only the context.
                    boolean isTouristLogin = SdkBootstrap.utils.checkIsTouristLogined(tourUser);
                    boolean isUserLogin = SdkBootstrap.utils.checkIsLogined(context);
                    if (isTouristLogin) {
                        JSONObject pdata = new JSONObject();
                        pdata.put("result", "1");
                        pdata.put("uid", tourUser.uid_long);
                        pdata.put("username", tourUser.nickname);
                        pdata.put("access_token", tourUser.access_token);
                        pdata.put("avatar", tourUser.avatar);
                        pdata.put("s_avatar", tourUser.s_avatar);
                        pdata.put("expire_times", tourUser.expire_in);
                        pdata.put("refresh_token", tourUser.refresh_token);
                        pdata.put("last_login_time", tourUser.last_login_time);
                        result = pdata.toString();
                    } else if (isUserLogin) {
                        // The regular user's data is loaded from UserCache only in this branch.
                        UserCache filesystem = new UserCache(context);
                        UserParcelable user = filesystem.getUser();
                        JSONObject pdata = new JSONObject();
                        pdata.put("result", "1");
                        pdata.put("uid", user.uid_long);
                        pdata.put("username", user.nickname);
                        pdata.put("access_token", user.access_token);
                        pdata.put("avatar", user.avatar);
                        pdata.put("s_avatar", user.s_avatar);
                        pdata.put("expire_times", user.expire_in);
                        pdata.put("refresh_token", user.refresh_token);
                        pdata.put("last_login_time", user.last_login_time);
                        result = pdata.toString();

                    } else {
                        JSONObject pdata = new JSONObject();
                        pdata.put("result", -1);
                        pdata.put("error_msg", "用户未登录或登录已超时");
                        pdata.put("error_code", 3002);
                        result = pdata.toString();
                    }
                } catch (Exception e) {
                    // If reading any field throws, the answer is the same 3002 error as for
                    // "nobody logged in".
                    JSONObject pdata = new JSONObject();
                    try {
                        pdata.put("result", -1);
                        pdata.put("error_msg", "用户未登录或登录已超时");
                        pdata.put("error_code", 3002);
                    } catch (Exception e1) {
                        LogUtils.printExceptionStackTrace(e1);
                    }
                    result = pdata.toString();
                }
            } else if (action.equalsIgnoreCase("obratix_logout")) {
                JSONObject pdata = null;
                try {
                    // Both sessions are ended in order. If the first call throws, the second is
                    // skipped and the 3003 error is returned instead.
                    SdkBootstrap.utils.loginoutUser(context);
                    SdkBootstrap.utils.loginoutTourist(context);
                    pdata = new JSONObject();
                    pdata.put("result", "1");
                    pdata.put("tips", "注销成功");
                } catch (Exception e) {
                    LogUtils.printExceptionStackTrace(e);
                    try {
                        pdata = new JSONObject();
                        pdata.put("result", -1);
                        pdata.put("error_msg", "注销失败");
                        pdata.put("error_code", 3003);
                    } catch (Exception e1) {
                        LogUtils.printExceptionStackTrace(e1);
                    }
                }
                result = pdata.toString();
            }

            // The result is stored before the notify so that a woken waiter finds its answer
            // already in place.
            SdkActivityHelper.pidResults.put(callingPid, result);
            notifyWaiter();

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch-downs outside the window plus slop are consumed here, so the base Activity
        // handling, which can finish the activity on an outside touch when so configured, never
        // receives them.
        if (event.getAction() == MotionEvent.ACTION_DOWN && isTouchOutside(this, event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

}
