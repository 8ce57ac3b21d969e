/*
 * Base screen for the SDK's activities. It stops touches outside the window from dismissing it,
 * loads images and picture captchas on background AsyncTasks and shows the results on the UI
 * thread, and opens the agreement screen. Captcha loading starts at doGetCaptcha. On the first
 * call in the process it may run refreshCaptcha, which hits the configured captcha URL once before
 * loadCaptchaImage fetches the picture. The static isFirstTimeGetCaptcha flag records, for every
 * instance, that this step has run.
 */
package com.obratix.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.obratix.android.SdkBootstrap;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.api.SdkApiConfig;
import com.obratix.android.utils.ImageUtils;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.ToastUtils;

public class BaseActivity extends Activity {

    public Context mContext = this;
    public Animation anim_to_left = null;
    public Animation anim_from_right = null;

    // 第一次请求验证码
    public static boolean isFirstTimeGetCaptcha = true;

    /**
     * Tests whether a touch lies outside the decor view, widened on every side by the window touch
     * slop. With a slop of 16 and a 1080-wide view, x = -20 or x = 1100 is outside, while x = -10
     * is not.
     */
    private boolean isTouchOutside(Activity activity, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        int slop = ViewConfiguration.get(activity).getScaledWindowTouchSlop();
        View decorView = activity.getWindow().getDecorView();
        if ((x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop))
                || (y > (decorView.getHeight() + slop)))
            return true;
        else
            return false;
    }

    // Activity外部点击无效
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes ACTION_DOWN events that land outside the window so they go no further; every
        // other event gets the default handling.
        if ((event.getAction() == MotionEvent.ACTION_DOWN)
                && isTouchOutside(this, event))
            return true;
        return super.onTouchEvent(event);
    }

    protected void loadImage(ImageView iv, final String fullUrl,
                             final int defaultIconRes) {
        @SuppressLint("StaticFieldLeak") AsyncTask<View, String, Object> at = new AsyncTask<View, String, Object>() {
            private ImageView view;

            protected Object doInBackground(View... arg0) {
                view = (ImageView) arg0[0];
                Bitmap bitmap = null;
                try {
                    bitmap = SdkBootstrap.authApi.getImageBitmap(mContext, fullUrl);
                } catch (ObraTixExceptionCode e) {
                    e.getErrorMessage();
                    // A failed fetch is only logged and leaves bitmap null, so onPostExecute falls
                    // through to the default icon.
                    LogUtils.printExceptionStackTrace(e);
                }
                return bitmap;
            }

            protected void onPostExecute(Object result) {
                Bitmap bitmap = (Bitmap) result;
                if (bitmap != null) {
                    ImageUtils.setScaledImage(view, bitmap);
                } else {
                    // A defaultIconRes of 0 means no fallback, and the view keeps whatever image
                    // it already shows.
                    if (defaultIconRes != 0)
                        view.setImageResource(defaultIconRes);
                }
            }

            protected void onProgressUpdate(String... values) {
                if (values == null)
                    return;
                String info = values[0];
                ToastUtils.showToast(mContext, info);
            }
        };
        at.execute(iv);
    }

    // 获取图片验证码
    public void doGetCaptcha(ImageView iv) {
        // The first call in the process, when captchaSkipOnce is set, goes through refreshCaptcha.
        // Later calls, or calls made while the option is off, load the picture directly.
        if (SdkApiConfig.captchaSkipOnce && isFirstTimeGetCaptcha) {
            refreshCaptcha(SdkApiConfig.captchaUrl, iv);
        } else {
            loadCaptchaImage(iv);
        }
    }

    // 先请求一次验证码 URL，再加载验证码图片
    private void refreshCaptcha(final String captchaUrl,
                                final ImageView imageView) {
        // The bitmap this request returns is not kept; the task only makes the request before the
        // picture is loaded.
        @SuppressLint("StaticFieldLeak") AsyncTask<Void, Integer, Void> at = new AsyncTask<Void, Integer, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    SdkBootstrap.authApi.getCaptchaImage(mContext, captchaUrl);
                } catch (ObraTixExceptionCode obraTixExceptionCode) {
                    LogUtils.printExceptionStackTrace(obraTixExceptionCode);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // The flag is cleared on the UI thread after the first request ends, even if it
                // threw, so later calls skip this step. The image load starts only here, so the
                // two requests run one after the other.
                isFirstTimeGetCaptcha = false;
                loadCaptchaImage(imageView);
            }
        };

        at.execute();
    }

    // 加载图形验证码
    private void loadCaptchaImage(ImageView iv) {
        @SuppressLint("StaticFieldLeak") AsyncTask<View, String, Object> at = new AsyncTask<View, String, Object>() {
            private ImageView view;

            protected Object doInBackground(View... arg0) {
                view = (ImageView) arg0[0];
                Bitmap bitmap = null;
                try {
                    bitmap = SdkBootstrap.authApi.getCaptchaImage(mContext,
                            null);
                } catch (ObraTixExceptionCode e) {
                    LogUtils.printExceptionStackTrace(e);
                    // Sends the error text to onProgressUpdate so the toast appears on the UI
                    // thread; bitmap stays null and is still passed to showBitmap.
                    publishProgress("获取失败: " + e.getErrorMessage());
                }
                return bitmap;
            }

            protected void onPostExecute(Object result) {
                Bitmap bitmap = (Bitmap) result;
                showBitmap(bitmap);
            }

            protected void onProgressUpdate(String... values) {
                showErrorToast(values);
            }

            private void showBitmap(Bitmap bitmap) {
                ImageUtils.setScaledImage(view, bitmap);
            }

            private void showErrorToast(String... values) {
                if (values == null)
                    return;
                String info = values[0];
                ToastUtils.showToast(mContext, info);
            }
        };
        at.execute(iv);
    }


    public final String STATUS_RESET_PWD = "1";
    public final String STATUS_NO_RESET_PWD = "";


    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);

        // setFinishOnTouchOutside exists from Honeycomb on; with it off, a tap outside a
        // dialog-styled window does not finish it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setFinishOnTouchOutside(false);
        }

    }


    /**
     * 通过传值方式显示相关协议
     */
    public void showAgreement(String type) {
        // ObraTixAgreementActivity reads the type extra and picks its page for TYPE_SERVICE or
        // TYPE_PRIVACY; any other value leaves its URL empty.
        Intent intent = new Intent(mContext, ObraTixAgreementActivity.class);
        intent.putExtra("type", type);
        startActivity(intent);
    }

}
