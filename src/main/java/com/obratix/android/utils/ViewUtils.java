/*
 * Input and view helpers for the SDK's screens. Form validators toast the first problem and move
 * focus and the keyboard to the failing field, and request parameters are signed over their values
 * sorted by key. There is also a click throttle, listeners that show or hide a companion view
 * based on text, touch and focus, and countdown timers for a button.
 */
package com.obratix.android.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.obratix.android.SdkBootstrap;
import com.obratix.android.api.SdkApiConfig;
import com.obratix.android.model.SdkSettings;

public class ViewUtils {

    /**
     * Counts down on a button, showing whole seconds left and disabling it, then restores the
     * label and makes the button clickable when done; it defaults to 60 seconds with 1-second
     * ticks.
     */
    public static class ButtonCountDownTimer extends BaseCountDownTimer {

        private long millisInFuture;
        private long countDownInterval;
        private Button button;

        public ButtonCountDownTimer(Button button) {
            this(60000, 1000, button);
        }

        public ButtonCountDownTimer(long millisInFuture, long countDownInterval, Button widget) {
            super(millisInFuture, countDownInterval);
            this.millisInFuture = millisInFuture;
            this.countDownInterval = countDownInterval;
            this.button = widget;
        }

        @Override
        public void onFinish() {
            if (button != null) {
                button.setText("获取");
                button.setClickable(true);
            }

        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (button != null) {
                // Integer division drops the fraction: 59,990 ms left shows "59".
                button.setText(millisUntilFinished / 1000 + "");
                button.setClickable(false);
            }
        }

    }

    /**
     * The first view gets focus and the keyboard, and the rest lose focus. Null or empty input
     * does nothing, while a null element throws.
     */
    public static void focusFirstView(Context context, View... views) {

        if (views == null || views.length < 1) {
            return;
        }
        views[0].requestFocus();
        for (int i = 1; i < views.length; i++) {
            views[i].clearFocus();
        }

        showKeyboard(context, views[0]);
    }

    /**
     * 获取签名
     * 
     * @param paramMap
     *            需要签名的参数集合
     */
    public static String signParams(Map paramMap) {
        // The text to sign is every value joined in key order; it is passed to CryptoUtils.sign
        // together with SdkSettings.appSecret.
        return CryptoUtils.sign(concatSortedValues(paramMap), SdkSettings.appSecret);
    }

    /**
     * If either value is -1, the result is SdkSettings.paidGame. Otherwise only category 1 with
     * state 1 gives false, so (1, 1) is false while (1, 0) and (2, 1) are true.
     */
    public static boolean isStateValid(int gameCategory, int gameOpenState) {
        if (gameCategory == -1 || gameOpenState == -1) {
            return SdkSettings.paidGame ? true : false;
        }
        if (gameCategory == 1 && gameOpenState == 1) {
            return false;
        }
        return true;
    }

    public static boolean checkRealNameInput(Context ctx, EditText name, EditText idCard) {
        // All spaces, inner ones included, are removed before the emptiness checks, and the name
        // is checked before the ID number.
        String mName = name.getText().toString().replaceAll(" ", "");
        String mIdCard = idCard.getText().toString().replaceAll(" ", "");
        if (TextUtils.isEmpty(mName)) {
            ToastUtils.showToast(ctx, "姓名未填写");
            return false;
        }
        if (TextUtils.isEmpty(mIdCard)) {
            ToastUtils.showToast(ctx, "身份证号码未填写");
            return false;
        }
        return true;
    }

    /**
     * 用户注册输入检验
     */
    public static boolean checkRegisterInput(Context context, EditText phoneNum,
            EditText captcha, EditText pwd, boolean isAgreed) {

        // Each value has its line feeds removed and is trimmed. Checks run in the order phone,
        // captcha, password, agreement, and the failing field is passed first to focusFirstView so
        // it gets focus and the keyboard.
        String phone = phoneNum.getText().toString().replace("\n", "").trim();
        String captchaStr = captcha.getText().toString().replace("\n", "").trim();
        String pwdStr = pwd.getText().toString().replace("\n", "").trim();

        if (phone.length() == 0) {
            ToastUtils.showToast(context, "请输入手机号");
            ViewUtils.focusFirstView(context, phoneNum, captcha, pwd);
            return false;
        }

        if (!SdkBootstrap.utils.checkPhone(phone)) {
            ToastUtils.showToast(context, "手机号格式不正确，请输入正确的手机号");
            ViewUtils.focusFirstView(context, phoneNum, captcha, pwd);
            return false;
        }

        if (captchaStr.length() == 0) {
            ToastUtils.showToast(context, "请输入验证码");
            ViewUtils.focusFirstView(context, captcha, phoneNum, pwd);
            return false;
        }

        if (!SdkBootstrap.utils.checkCaptcha(captchaStr)) {
            ToastUtils.showToast(context, "验证码格式不正确，请输入正确的验证码");
            ViewUtils.focusFirstView(context, captcha, phoneNum, pwd);
            return false;
        }

        if (pwdStr.length() == 0) {
            ToastUtils.showToast(context, "请输入密码");
            ViewUtils.focusFirstView(context, pwd, phoneNum, captcha);
            return false;
        }

        if (!SdkBootstrap.utils.checkPassword(pwdStr)) {
            ToastUtils.showToast(context, "密码格式不正确，请输入正确的密码");
            ViewUtils.focusFirstView(context, pwd, phoneNum, captcha);
            return false;
        }

        // The agreement check only shows a toast and leaves focus as it is.
        if (!isAgreed) {
            ToastUtils.showToast(context, "您没有同意我们的服务条款");
            return false;
        }

        return true;
    }

    /**
     * Runs the same two phone checks as checkRegisterInput, for a single view.
     */
    public static boolean checkPhoneInput(Context ctx, TextView phoneTextView) {
        String phone = phoneTextView.getText().toString().replace("\n", "").trim();
        if (phone.length() == 0) {
            ToastUtils.showToast(ctx, "请输入手机号");
            ViewUtils.focusFirstView(ctx, phoneTextView);
            return false;
        }
        if (!SdkBootstrap.utils.checkPhone(phone)) {
            ToastUtils.showToast(ctx, "手机号格式不正确，请输入正确的手机号");
            ViewUtils.focusFirstView(ctx, phoneTextView);
            return false;
        }
        return true;
    }

    /**
     * Adds only a default of 60 seconds with 1-second ticks.
     */
    public static abstract class BaseCountDownTimer extends CountDownTimer {

        public BaseCountDownTimer() {
            this(60000, 1000);
        }

        public BaseCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
    }

    /**
     * Keys are sorted in natural order, so they must be mutually comparable, and values must be
     * Strings. {"b": "2", "a": "1"} gives "12", an empty map gives "", and a null value adds
     * "null".
     */
    public static String concatSortedValues(Map map) {

        String sortedValue = "";
        List keys = new ArrayList(map.keySet());
        Collections.sort(keys);

        for (int i = 0; i < keys.size(); i++) {
            String value = (String) map.get((String) keys.get(i));
            sortedValue += value;
        }
        return sortedValue;
    }

    private static void showKeyboard(Context ctx, View v) {
        InputMethodManager imm = (InputMethodManager) ctx
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED asks the input method to show the keyboard even without an explicit user
        // request.
        imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Subclasses put their action in click, which runs only when more than TIME has passed on
     * SdkApiConfig.elapsedSinceServerTime since the last accepted click; rejected clicks do not
     * move the window. If a click is accepted at 5,000, one at 5,800 is dropped and one at 6,001
     * runs.
     */
    public static abstract class ThrottledClickListener implements View.OnClickListener {

        public abstract void click(View v);

        public static final long TIME = 1000;

        public long lastClickTime;
        public long currentClickTime;

        @Override
        public void onClick(View v) {
            currentClickTime = SdkApiConfig.elapsedSinceServerTime();
            if ((currentClickTime - lastClickTime) > TIME) {
                click(v);
                lastClickTime = currentClickTime;
            }
        }
    }

    public static class TextVisibilityWatcher implements TextWatcher {

        private View view;

        public TextVisibilityWatcher(View hideView) {
            view = hideView;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Shows the companion view while there is text, and removes it from the layout when
            // the text is empty.
            if (s.length() != 0)
                view.setVisibility(View.VISIBLE);
            else
                view.setVisibility(View.GONE);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

    }

    public static class TouchVisibilityListener implements View.OnTouchListener {

        private View textView, visibilityView;

        public TouchVisibilityListener(View text, View visibility) {
            textView = text;
            visibilityView = visibility;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only shows the view and never hides it; textView must be a TextView. Returning false
            // leaves the touch to the view's normal handling.
            if (((TextView) textView).getText().toString().length() != 0) {
                visibilityView.setVisibility(View.VISIBLE);
            }
            return false;
        }

    }

    public static class FocusVisibilityListener implements View.OnFocusChangeListener {

        private View hiddenView;

        public FocusVisibilityListener(View hiddenView) {
            this.hiddenView = hiddenView;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // On gaining focus the view is shown only if the field has text, and losing focus
            // always hides it. v must be an EditText.
            if (hasFocus) {

                if (((EditText) v).getText().toString().length() == 0)
                    return;
                hiddenView.setVisibility(View.VISIBLE);
            } else {
                hiddenView.setVisibility(View.GONE);

            }
        }

    }
}
