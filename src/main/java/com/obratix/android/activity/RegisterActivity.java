/*
 * Runs a phone-number registration screen as an activity. It reads setup values from the launching
 * Intent into SdkSettings, wires the phone, SMS code and password fields, and requests a
 * registration code on a background thread. When the server answers with code -105, it switches to
 * an image captcha panel and resends the request with the typed captcha. The background task
 * reaches the UI thread only through handler messages, and the shared field `step` decides which
 * panel changes apply. On exit, a JSON result is stored in SdkActivityHelper.pidResults under the
 * caller's pid, and that pid's lock object is notified so a waiting caller can resume.
 */
package com.obratix.android.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obratix.android.ObraTix;
import com.obratix.android.SdkBootstrap;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.helper.SdkActivityHelper;
import com.obratix.android.model.CountryInfo;
import com.obratix.android.model.SdkSettings;
import com.obratix.android.utils.CountryPopup;
import com.obratix.android.utils.CountryCodes;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.PasswordTransformation;
import com.obratix.android.utils.ProgressDialogUtils;
import com.obratix.android.utils.ResourceHelper;
import com.obratix.android.utils.ToastUtils;
import com.obratix.android.utils.ViewUtils;

import org.json.JSONObject;

public class RegisterActivity extends BaseActivity
{
    /**
     * Stage ids. showCaptcha maps stepRegister to stepCaptchaA and stepVerify to stepCaptchaB.
     * sendCode posts the result message only when step holds one of those two captcha values.
     */
    private final int stepPhone = 1;
    private final int stepRegister = 2;
    private final int stepVerify = 3;
    private final int stepCaptchaA = 101;
    private final int stepCaptchaB = 102;
    /**
     * Values for Message.what. The handler below reacts to msgShowCaptcha and msgShowResult.
     */
    private final int msgShowCaptcha = 1001;
    private final int msgShowResult = 1002;
    private final int msgExtra = 1003;
    private ImageButton backButton;
    private ImageButton nextButton;
    private TextView titleText;
    private Button registerButton;
    private View dropdownAnchor;
    private TextView tipText;
    private TextView agreementText;
    EditText phoneInput;
    EditText captchaInput;
    private ImageView captchaImage;
    private Button captchaSubmit;
    private EditText extraInput;
    EditText smsCodeInput;
    EditText passwordInput;
    private TextView accountName;
    private RelativeLayout accountSelector;
    private Button sendCodeButton;
    private Button submitButton;
    private View phoneStepView;
    private View captchaStepView;
    private View registerView;
    private View fieldsView;
    private View verifyView;
    private View resultView;
    private View footerView;
    /**
     * Key into SdkActivityHelper.pidResults and pidLocks, read from the "CallingPid" extra in
     * onCreate.
     */
    private int callingPid;

    private Bundle extras;
    /**
     * Starts at stepVerify, so a first -105 reply takes the stepVerify branch of showCaptcha and
     * moves step to stepCaptchaB.
     */
    int step = stepVerify;
    Context context = this;
    CountryPopup accountPopup;
    ImageButton phoneClearButton;
    ImageButton smsCodeClearButton;

    /**
     * A Handler built without a Looper binds to the thread that creates the activity, which is the
     * main thread. The background task therefore posts messages here so that panel changes run
     * where views may be touched.
     */
    Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {

            switch (msg.what)
            {
                case msgShowCaptcha:
                    showCaptcha();
                    break;
                case msgShowResult:
                    showResult();
            }
        }
    };

    /**
     * Re-shows the phone panel. After a captcha round at stepCaptchaB, or at stepVerify, it also
     * swaps the code-request panel for the submit panel. At stepCaptchaA only the phone panel is
     * changed.
     */
    final void showResult() {
        phoneStepView.setVisibility(View.VISIBLE);
        if (step == stepCaptchaB) {
            verifyView.setVisibility(View.GONE);
            resultView.setVisibility(View.VISIBLE);
        } else if (step == stepVerify) {
            verifyView.setVisibility(View.GONE);
            resultView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the captcha panel, finds its views on first use, and asks doGetCaptcha for an image.
     * Then, by step, it slides the phone panel out and the captcha panel in, and installs a submit
     * listener that resends the code with the typed captcha. Any other step value, such as a
     * repeat -105 while at stepCaptchaB, only reloads the image and keeps the existing listener.
     */
    final void showCaptcha() {
        captchaStepView.setVisibility(View.VISIBLE);

        // captchaInput serves as the marker that the lookup is done; all three views are found
        // together.
        if (captchaInput == null) {
            captchaInput = ((EditText) findViewById(ResourceHelper.IdRes.editCaptcha));
            captchaImage = ((ImageView) findViewById(ResourceHelper.IdRes.captchaImg));
            captchaSubmit = ((Button) findViewById(ResourceHelper.IdRes.captchaLogin));
        }

        // Runs on every call, so each -105 reply requests a fresh image into captchaImage.
        doGetCaptcha(captchaImage);

        switch (step)
        {
            case stepRegister:
                // Animations are loaded fresh, attached to both panels and started together, so
                // the phone panel leaves to the left while the captcha panel enters from the
                // right.
                anim_to_left = AnimationUtils.loadAnimation(this, ResourceHelper.AnimRes.toLeft);
                anim_from_right = AnimationUtils.loadAnimation(this, ResourceHelper.AnimRes.fromRight);

                phoneStepView.setAnimation(anim_to_left);
                captchaStepView.setAnimation(anim_from_right);

                anim_to_left.start();
                anim_from_right.start();

                titleText.setText("验证");
                phoneStepView.setVisibility(View.GONE);
                fieldsView.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                nextButton.setVisibility(View.VISIBLE);
                // Set before the listener can fire; sendCode reads this value after the request to
                // decide whether to show the result panel.
                step = stepCaptchaA;
                captchaSubmit.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        String captcha = captchaInput.getText().toString();
                        if (TextUtils.isEmpty(captcha)) {
                            ToastUtils.showToast(context, "请输入验证码");
                        } else {
                            // The captcha is upper-cased before sending, so typing "ab3k" sends
                            // "AB3K".
                            captcha = captcha.toUpperCase();
                            ProgressDialogUtils.showProgressDialog(context, null, "数据发送中，请稍候...", true, false);
                            // The empty third argument is passed through as the last parameter of
                            // requestRegisterCode.
                            sendCode(phoneInput, captcha, "");
                        }
                    }
                });
                break;
            case stepVerify:
                anim_to_left = AnimationUtils.loadAnimation(this, ResourceHelper.AnimRes.toLeft);
                anim_from_right = AnimationUtils.loadAnimation(this, ResourceHelper.AnimRes.fromRight);

                phoneStepView.setAnimation(anim_to_left);
                captchaStepView.setAnimation(anim_from_right);

                anim_to_left.start();
                anim_from_right.start();

                titleText.setText("验证");
                phoneStepView.setVisibility(View.GONE);
                fieldsView.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                nextButton.setVisibility(View.VISIBLE);

                // stepCaptchaB is one of the two steps after which a successful sendCode posts
                // msgShowResult.
                this.step = stepCaptchaB;
                captchaSubmit.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        String captcha = captchaInput.getText().toString();
                        if (TextUtils.isEmpty(captcha)) {
                            ToastUtils.showToast(context, "请输入验证码");
                        } else {
                            captcha = captcha.toUpperCase();
                            ProgressDialogUtils.showProgressDialog(context, null, "数据发送中，请稍候...", true, false);
                            sendCode(phoneInput, captcha, "");
                        }
                    }
                });
        }
    };

    /**
     * Sends the trimmed phone number and the country code of the selected country entry to
     * requestRegisterCode in an AsyncTask. On success it toasts through publishProgress; if step
     * is a captcha step, it also dismisses the progress dialog and posts msgShowResult. On error
     * -105 it posts msgShowCaptcha; any other error toasts the server's message.
     */
    protected void sendCode(TextView phone, final String captcha, final String pass) {
        final String phoneNumber = phone.getText().toString().trim();
        // Read on the calling thread before the task starts, so changing the country afterwards
        // does not alter a request already in flight.
        final String code = String.valueOf(((CountryInfo) CountryCodes.countries.get(CountryCodes.countryIndex)).getCountryCode());
        AsyncTask<String, String, Void> task = new AsyncTask<String, String, Void>()
        {
            protected Void doInBackground(String... extraParams)
            {
                try
                {
                    // Blocking call kept in doInBackground so the main thread stays free. Failures
                    // arrive as ObraTixExceptionCode.
                    SdkBootstrap.authApi.requestRegisterCode(context, phoneNumber, code, captcha, pass);
                    // publishProgress hands the text to onProgressUpdate on the UI thread, where a
                    // toast can be shown.
                    this.publishProgress(new String[] { "已发送验证码" });
                    // At stepVerify a success only toasts. The result panel follows only a send
                    // made from the captcha panel.
                    if (step == stepCaptchaA) {
                        ProgressDialogUtils.dismissProgressDialog();
                        Message msg = new Message();
                        msg.what = msgShowResult;
                        // Queued to the main thread; showResult runs there via the handler.
                        handler.sendMessage(msg);
                    }
                    if (step == stepCaptchaB) {
                        ProgressDialogUtils.dismissProgressDialog();
                        Message msg = new Message();
                        msg.what = msgShowResult;
                        handler.sendMessage(msg);
                    }
                } catch (ObraTixExceptionCode e) {
                    // The dialog is closed on any error before the follow-up is chosen.
                    ProgressDialogUtils.dismissProgressDialog();
                    // -105 asks for an image captcha before the code can be sent
                    if (e.mCode == -105) {
                        Message msg = new Message();
                        msg.what = msgShowCaptcha;
                        handler.sendMessage(msg);
                    } else {
                        int errorCode = e.mCode;
                        // The toast joins a fixed failure prefix with the server's own error text.
                        publishProgress(new String[] { "获取验证码失败，" + e.getErrorMessage() });
                    }
                }
                return null;
            }

            protected void onProgressUpdate(String... message)
            {
                // Guards against a null array before reading message[0].
                if (message == null)
                    return;
                ToastUtils.showToast(RegisterActivity.this.context, message[0]);
            }
        };

        // Runs with an empty argument array; doInBackground ignores its parameters.
        task.execute(new String[0]);
    }

    /**
     * With a non-null jobj, stores its string form under callingPid. It then wakes every thread
     * waiting on that pid's lock and closes the activity. A null jobj stores nothing, so the pid
     * keeps no entry after onCreate's removal.
     */
    protected void finishWithResult(JSONObject jobj) {
        if (jobj != null) {
            SdkActivityHelper.pidResults.put(this.callingPid, jobj.toString());
        }
        Integer uilock = (Integer) SdkActivityHelper.pidLocks.get(this.callingPid);
        try {
            // notifyAll needs the monitor of uilock, hence the synchronized block. Any exception
            // is logged so that finish() still runs.
            synchronized (uilock) {
                uilock.notifyAll();
            }
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
        }
        finish();
    }

    /**
     * Treats Back as a cancel: result -1, error_code 6001 and a "user cancelled registration"
     * message, handed to finishWithResult.
     */
    public void onBackPressed()
    {
        JSONObject result = new JSONObject();
        try
        {
            // JSONObject.put may throw. The error is logged and the object is still passed on with
            // whatever fields were set.
            result.put("result", -1);
            result.put("error_msg", "用户取消注册");
            result.put("error_code", 6001);
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
        }
        finishWithResult(result);
    }

    /**
     * Closes at once if ObraTix.getInstance() is null. Otherwise it finds the panels, reads the
     * caller pid, and builds the form only when the "intent" extra equals "register".
     */
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (ObraTix.getInstance() == null) {
            finish();
            return;
        }

        setContentView(ResourceHelper.LayoutRes.activityRegister);

        this.phoneStepView = findViewById(ResourceHelper.IdRes.registerLayout);
        this.registerView = findViewById(ResourceHelper.IdRes.titleLayout);
        this.fieldsView = findViewById(ResourceHelper.IdRes.areaLayout);
        this.dropdownAnchor = findViewById(ResourceHelper.IdRes.activityRegisterLayout);
        this.captchaStepView = findViewById(ResourceHelper.IdRes.captchaLayout);
        this.footerView = findViewById(ResourceHelper.IdRes.authenticationLayout);
        this.verifyView = findViewById(ResourceHelper.IdRes.registerGetCaptchaLayout);
        this.resultView = findViewById(ResourceHelper.IdRes.registerSubmitLayout);
        this.titleText = ((TextView)findViewById(ResourceHelper.IdRes.titleContent));
        this.backButton = ((ImageButton)findViewById(ResourceHelper.IdRes.titleClose));
        this.nextButton = ((ImageButton)findViewById(ResourceHelper.IdRes.titleBack));

        extras = getIntent().getExtras();
        // Bundle.getInt yields 0 if the extra is absent.
        callingPid = Integer.valueOf(extras.getInt("CallingPid"));
        String intent = extras.getString("intent");
        if (intent.equals("register")) {
            // Written to static SdkSettings fields, so the values apply process-wide and not only
            // to this activity.
            SdkSettings.appId = extras.getString("appId");
            SdkSettings.distributor = extras.getString("channel");
            SdkSettings.serverId = extras.getString("serverId");
            SdkSettings.merchantId = extras.getString("merchantId");
            SdkSettings.deviceId = extras.getString("key");
            SdkSettings.appSecret = extras.getString("appKey");

            // Drops any result left for this pid by an earlier run, so the caller sees only this
            // run's outcome.
            SdkActivityHelper.pidResults.remove(Integer.valueOf(callingPid));
            registerView.setVisibility(View.VISIBLE);
            phoneStepView.setVisibility(View.VISIBLE);
            fieldsView.setVisibility(View.VISIBLE);
            verifyView.setVisibility(View.VISIBLE);
            resultView.setVisibility(View.GONE);
            titleText.setText("手机号注册");
            accountSelector = (RelativeLayout) findViewById(ResourceHelper.IdRes.idRegAreaRl);
            accountName = ((TextView) findViewById(ResourceHelper.IdRes.idRegAreaName));
            // The label shows the entry at CountryCodes.countryIndex, the same entry sendCode
            // takes the country code from.
            accountName.setText(((CountryInfo) CountryCodes.countries.get(CountryCodes.countryIndex)).getCountryName());
            accountPopup = new CountryPopup(context, accountName, registerView, dropdownAnchor, registerView);
            accountSelector.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    accountPopup.show();
                }
            });
            phoneInput = ((EditText) findViewById(ResourceHelper.IdRes.editUsernameReg));
            registerButton = ((Button) findViewById(ResourceHelper.IdRes.idRegBtnNext));
            agreementText = ((TextView)findViewById(ResourceHelper.IdRes.idOtherReg));
            phoneClearButton = ((ImageButton) findViewById(ResourceHelper.IdRes.registerUsernameDel));
            extraInput = ((EditText)findViewById(ResourceHelper.IdRes.editNicenameReg));
            // Uses the editCaptcha id, the same id showCaptcha looks up for captchaInput, so both
            // fields name one view.
            smsCodeInput = ((EditText)findViewById(ResourceHelper.IdRes.editCaptcha));
            passwordInput = ((EditText)findViewById(ResourceHelper.IdRes.editPasswordReg));
            sendCodeButton = ((Button)findViewById(ResourceHelper.IdRes.idRegisterObtain));
            tipText = ((TextView) findViewById(ResourceHelper.IdRes.idTxtTelReg));
            smsCodeClearButton = ((ImageButton) findViewById(ResourceHelper.IdRes.registerCaptchaDel));
            submitButton = ((Button) findViewById(ResourceHelper.IdRes.submitReg));

            // The clear buttons show or hide with the text, focus and touch state of their fields
            // through the ViewUtils helpers.
            smsCodeInput.addTextChangedListener(new ViewUtils.TextVisibilityWatcher(smsCodeClearButton));
            smsCodeInput.setOnFocusChangeListener(new ViewUtils.FocusVisibilityListener(smsCodeClearButton));
            smsCodeInput.setOnTouchListener(new ViewUtils.TouchVisibilityListener(smsCodeInput, smsCodeClearButton));
            phoneInput.addTextChangedListener(new ViewUtils.TextVisibilityWatcher(phoneClearButton));
            phoneInput.setOnTouchListener(new ViewUtils.TouchVisibilityListener(phoneInput, phoneClearButton));
            phoneInput.setOnFocusChangeListener(new ViewUtils.FocusVisibilityListener(phoneClearButton));
            passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        // 8 is View.GONE. Leaving the password field hides both clear buttons.
                        phoneClearButton.setVisibility(8);
                        smsCodeClearButton.setVisibility(8);
                    }
                }
            });
            phoneClearButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    phoneInput.setText("");
                }
            });
            smsCodeClearButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    smsCodeInput.setText("");
                }
            });

            // Both buttons validate the phone field, then call sendCode with an empty captcha and
            // an empty last argument.
            sendCodeButton.setOnClickListener(new BtnObtionOnClickListener(phoneInput, "", ""));
            registerButton.setOnClickListener(new BtnObtionOnClickListener(phoneInput, "", ""));

            // A single transformation instance is shared by the three fields.
            PasswordTransformation transMethod = new PasswordTransformation();

            phoneInput.setTransformationMethod(transMethod);
            smsCodeInput.setTransformationMethod(transMethod);
            passwordInput.setTransformationMethod(transMethod);

            submitButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // The progress dialog appears only when checkRegisterInput accepts the phone,
                    // code and password fields.
                    if (ViewUtils.checkRegisterInput(context, phoneInput, smsCodeInput, passwordInput, true)) {
                        ProgressDialogUtils.showProgressDialog(context, null, "数据发送中，请稍候...", true, false);
                    }
                }
            });
        }
    }
    /**
     * Checks the given field with ViewUtils.checkPhoneInput and, if it passes, calls sendCode with
     * the stored label as the captcha and detail as the last argument.
     */
    class BtnObtionOnClickListener
            implements View.OnClickListener
    {
        private TextView inputView;
        private String label;
        private String detail;

        public BtnObtionOnClickListener(TextView inputView, String label, String detail)
        {
            this.inputView = inputView;
            this.label = label;
            this.detail = detail;
        }

        public void onClick(View view) {
            if (ViewUtils.checkPhoneInput(context, inputView))
                sendCode(inputView, label, detail);
        }
    }

    /**
     * Closes any progress dialog still showing, for example when the activity is closed during a
     * request.
     */
    protected void onDestroy() {
        ProgressDialogUtils.dismissProgressDialog();
        super.onDestroy();
    }
}
