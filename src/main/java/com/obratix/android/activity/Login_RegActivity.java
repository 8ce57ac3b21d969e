/*
 * Runs the SDK's sign-in screen as one activity that stacks many panels: login, phone or username
 * registration, activation code, captcha, password recovery, real-name form, coupon notice,
 * anti-indulgence tip and security binding. One panel at a time is shown with a paired slide
 * animation, and the int field panelState records which one. onCreate reads the launch extras and
 * then either tries an automatic login from a cached account or guest token, or shows the first
 * panel and wires listeners that call back into this class's package-private methods. Network work
 * runs through SdkBootstrap.taskLauncher or task objects whose callbacks hold this activity and
 * come back here to save credentials, switch panels or finish. Results reach the launching process
 * through finishWithJson, which files a JSON string under the caller's pid and wakes whoever waits
 * on that pid's lock. onDestroy sends a 6002 cancel result unless an earlier path cleared
 * shouldNotifyCancel.
 */
package com.obratix.android.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obratix.android.ObraTix;
import com.obratix.android.ErrorMessages;
import com.obratix.android.SdkBootstrap;
import com.obratix.android.SdkBootstrap.InputValidator;
import com.obratix.android.api.AccountSyncThread;
import com.obratix.android.api.ObraTixAuth;
import com.obratix.android.api.BiliOneClickLoginChecker;
import com.obratix.android.api.GameInfocReporter;
import com.obratix.android.api.SdkApiConfig;
import com.obratix.android.buvid.BuvidHelper;
import com.obratix.android.helper.SdkActivityHelper;
import com.obratix.android.model.CountryInfo;
import com.obratix.android.model.AgreementStore;
import com.obratix.android.model.CaptchModel;
import com.obratix.android.model.Coupon;
import com.obratix.android.model.SdkSettings;
import com.obratix.android.model.TouristLoginCache;
import com.obratix.android.model.TouristUserParceable;
import com.obratix.android.model.UNamePwdMap;
import com.obratix.android.model.UserCache;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.model.UserinfoCache;
import com.obratix.android.model.UserinfoStore;
import com.obratix.android.model.UsernameCache;
import com.obratix.android.utils.CountryPopup;
import com.obratix.android.utils.CountryCodes;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.PasswordTransformation;
import com.obratix.android.utils.ProgressDialogUtils;
import com.obratix.android.dc.DataCollect;
import com.obratix.android.utils.ResourceHelper.AnimRes;
import com.obratix.android.utils.ResourceHelper.IdRes;
import com.obratix.android.utils.ResourceHelper.LayoutRes;
import com.obratix.android.utils.ResourceHelper.StringRes;
import com.obratix.android.utils.ResourceUtil;
import com.obratix.android.utils.ToastUtils;
import com.obratix.android.utils.ViewUtils;
import com.obratix.android.utils.ViewUtils.BaseCountDownTimer;
import com.obratix.android.utils.ViewUtils.ButtonCountDownTimer;
import com.obratix.android.utils.ViewUtils.FocusVisibilityListener;
import com.obratix.android.utils.ViewUtils.TouchVisibilityListener;
import com.obratix.android.utils.ViewUtils.TextVisibilityWatcher;
import com.obratix.android.widget.APScrollView;
import com.obratix.android.widget.CheckBoxAgreeLayout;
import com.obratix.android.widget.SwitchImg;
import com.obratix.android.widget.UserAutoViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single activity whose visible panel is chosen by panelState, with the navigation rules
 * concentrated in the show* methods and onBackPressed; callers elsewhere in the package reach its
 * package-private fields and methods directly, so renaming or narrowing them affects those
 * listener and callback classes.
 */
public class Login_RegActivity extends BaseActivity {

    public static final int LOGIN_AUTH_NOT_VERIFIED = 0;
    public static final int LOGIN_AUTH_VERIFIED = 1;
    /**
     * Request code for a web captcha screen; onActivityResult handles it when the result code is
     * 3002 and reads a "type_js" extra to pick the follow-up.
     */
    public final static int WEBACFINISH = 3001;

    /**
     * These thread references are static, so they outlive one activity instance; stopPollThreads
     * casts each to AccountSyncThread before stopping it, so only that type may be stored here.
     */
    static Thread userRefreshThread;
    private static Thread pollThreadTwo;
    static Thread touristRefreshThread;

    /**
     * Request code for the external authorize activity started by startBiliAuthorize; it is
     * distinct from the other request codes handled in onActivityResult (1001, 9001, 3001, 5555),
     * so a result matches only one branch there.
     */
    private static int authRequestCode = 1000;
    /**
     * Request code for LicenseAgreementActivity; the result code it returns (1001, 1005, 1007 or a
     * refusal code) selects which login result is finally sent.
     */
    static int licenseRequestCode = 9001;
    /**
     * When true, onUserLoginSuccess goes straight to the real-name form after a password login,
     * ahead of the realname-required and agreement checks.
     */
    private static boolean forceLoginAuth;

    /**
     * Read from the "CallingPid" extra; it is the key for SdkActivityHelper.pidResults and
     * pidLocks, so every result this screen produces is filed under it.
     */
    private int callingPid;
    private APScrollView loginFormScrollView;
    APScrollView loginScrollView;
    ObraTixAuth currentAuth;
    private Bundle intentExtras;
    EditText accountInput;
    UserAutoViewAdapter userAutoAdapter;
    UsernameCache userRecordStore;
    /**
     * Filled once, from the saved name-to-password map, when the account dropdown is first built;
     * later saves are not reflected while that popup object lives.
     */
    private List accountNameList;
    private Map accountPasswordMap;
    SwitchImg switchImage;
    PopupWindow accountPopup;
    private RelativeLayout countryAreaLayout;
    TextView countryNameText;
    CountryPopup countryPopup;
    private View phoneRegisterPanel;
    private View accountRegisterPanel;
    Button getCodeButton;
    private TextView phoneNumberText;
    CheckBoxAgreeLayout agreeLayout;
    ImageView captchaImage;
    EditText captchaInput;
    private Button captchaConfirmButton;
    UserCache userDataStore;
    UserParcelable currentUser;
    TouristUserParceable currentTourist;
    TouristLoginCache touristDataStore;
    private UserinfoCache userInfoCache;
    private UserinfoStore userInfoStore;
    EditText smsCodeInput;
    Button smsSendButton;
    BaseCountDownTimer smsTimer;
    View contentPanel;
    View loginPanel;
    private View registerPanel;
    private View activatePanel;
    View secondaryPanel;
    private View noticePanel;
    View captchaPanel;
    private View infoBarLayout;
    EditText passwordInput;
    EditText newAccountInput;
    EditText newPasswordInput;
    private EditText activationCodeInput;
    private TextView registerLinkText;
    private CheckBox rememberPasswordBox;
    private Button loginButton;
    private Button registerButton;
    private Button submitButton;
    private Button verifyButton;
    private Button oneClickLoginButton;
    private Button confirmButton;
    private TextView oneClickSwitchUserText;
    private TextView noticeTitleText;
    private TextView noticeContentText;
    private TextView noticeTimeText;
    private TextView quickRegisterText;
    private ImageButton clearAccountButton;
    ImageButton clearNewAccountButton;
    ImageButton clearSmsCodeButton;
    /**
     * Shared by the validators and submitters: validateLoginInput, validateRegisterInput,
     * submitCaptcha and the register submitters overwrite these two, and onUserLoginSuccess saves
     * whatever they hold at that moment.
     */
    String currentUsername;
    String currentPassword;
    private TextView quickLoginText;
    private TextView forgetPasswordText;
    private EditText nicknameInput;
    private Button recoverCodeButton;
    CountDownTimer smsCountDownTimer;
    EditText realNameInput;
    EditText idNumberInput;
    private Button realNameSubmitButton;
    private Button realNameDoneButton;
    private ImageButton realNameClear;
    private ImageButton idNumberClear;
    private View realNameSuccessPanel;
    private View realNameFormPanel;
    private Button tipConfirmButton;
    private Button bindMailButton;
    private Button bindPhoneButton;
    private BiliOneClickLoginChecker loginHelper;
    String encryptedPassword;
    private View bottomPanel;
    private View accountRegisterView;
    private View recoverPanel;
    private View realNamePanel;
    private View tipPanel;
    private View registerSuccessPanel;
    private View bindSecurityPanel;
    private View antiIndulgenceLayout;
    private ImageButton backButton;
    private ImageButton confirmImageButton;
    private TextView titleText;
    private Animation inAnimation;
    private Animation outAnimation;
    GameInfocReporter loginReporter;
    EditText registerAccountInput;
    private EditText registerPasswordInput;
    private ImageButton registerClearButton;
    private CheckBoxAgreeLayout registerAgreeLayout;
    private Button registerSubmitButton;
    EditText recoverPhoneInput;
    EditText recoverCodeInput;
    EditText recoverPasswordInput;
    ImageButton recoverPhoneClear;
    ImageButton recoverCodeClear;
    private Button recoverSubmitButton;
    String bindUsername;
    private Button antiIndulgenceSubmitButton;
    private TextView antiIndulgenceFirstText;
    private TextView antiIndulgenceSecondText;
    /**
     * Set by onLoginAuthorized before a possible coupon notice, so the back key in the coupon
     * state can finish with the same result.
     */
    JSONObject loginResultJson;
    Context context;

    /**
     * 0 for the plain login flow, modeAccount after showRegisterPanel, modeQuick for the one-click
     * panel; onBackPressed uses it to decide between navigating back and finishing with 6001 or
     * 6002.
     */
    int loginMode;
    /**
     * Holds one of the state constants below; each show method reads it to decide which panel to
     * animate out and, usually, which listener to attach, and then writes its own state.
     */
    int panelState;

    /**
     * These are final fields with constant initializers, so Java treats them as constant variables
     * and they can serve as switch case labels; values 0 to 13 are full panels and 101 to 106 are
     * captcha or tip overlays.
     */
    private final int stateLogin = 0;
    private final int stateRegister = 1;
    private final int statePhoneRegister = 2;
    private final int stateActivate = 3;
    private final int stateBindPhone = 4;
    private final int stateCouponNotice = 5;
    private final int stateUsernameRegister = 6;
    private final int statePasswordRecovery = 7;
    private final int stateRecover = 8;
    private final int stateAntiIndulgence = 9;
    private final int stateRealNameForm = 10;
    private final int stateSecureBinding = 11;
    private final int stateAntiIndulgenceTip = 12;
    private final int stateRegisterSuccess = 13;
    private final int stateLoginCaptcha = 101;
    private final int stateUsernameRegisterCaptcha = 102;
    private final int statePasswordRecoveryCaptcha = 103;
    private final int statePhoneRegisterCaptcha = 104;
    private final int stateRegisterCaptcha = 105;
    private final int stateTip = 106;
    private final int resultCancel = 1001;
    private final int resultInvalid = 1002;
    private final int resultRetry = 1003;
    private final int resultTimeout = 1004;
    private final int resultLogout = 1005;
    private final int resultError = 1006;
    /**
     * Compared against the result code of request 1001: 2001 and 2002 mean a login or registration
     * completed, 2003 means switch to another user.
     */
    private final int requestLogin = 2001;
    private final int requestRegister = 2002;
    private final int requestBind = 2003;

    private boolean registerAgreed = false;
    private boolean registerEnabled = true;
    private boolean showAccountEntry = true;
    private boolean switchingUser = false;
    /**
     * Stays -1 until showLoginAuthSubmit records the status it was called with.
     */
    int loginAuthStatus = -1;
    /**
     * Set when the captcha panel is shown and cleared on every back press, whatever state the back
     * press leads to.
     */
    boolean captchaShowing = false;
    private final int modeAccount = 1;
    private final int modePhone = 2;
    private final int modeEmail = 3;
    private final int modeQuick = 4;
    /**
     * While true, onDestroy reports a 6002 cancel result; every path that hands off or finishes
     * with its own result sets it false first, so the caller gets exactly one answer.
     */
    private boolean shouldNotifyCancel = true;
    /**
     * onDestroy removes all pending callbacks and messages from this handler so nothing posted
     * through it runs after the activity is gone.
     */
    Handler mainHandler = new LoginPanelHandler(this);
    ObraTixAuth pendingAuth = null;
    Map needCaptchaByAccount = new HashMap<>();
    private final int defaultMode = 1;
    boolean pendingLoginFlag = false;
    /**
     * Remembers the result code from request 1001 so onAutoLoginResult, possibly reached later
     * through the license screen, knows whether it was a login (2001) or a registration (2002).
     */
    private int authResultCode = 0;

    /**
     * Uses the cached guest's uid rather than the signed-in account; spaces are stripped from both
     * fields, so "John  Smith" is sent as "JohnSmith", and the callback handles success or
     * failure.
     */
    final void submitTouristRealName() {
        String uid = String.valueOf(new TouristLoginCache(context).getTouristUser().uid_long);
        String realName = realNameInput.getText().toString().replaceAll(" ", "");
        String idNumber = idNumberInput.getText().toString().replaceAll(" ", "");
        SdkBootstrap.taskLauncher.submitRealName(uid, realName, idNumber, new LoginTouristRealNameCallback(this, context));
    }

    /**
     * Country list loading is asynchronous; until the callback fills it, the country field shows
     * the entry at CountryCodes.countryIndex set in onCreate.
     */
    private void loadCountries() {
        SdkBootstrap.taskLauncher.loadCountries(new LoginCountryListCallback(this, context));
    }

    /**
     * The country id is taken from the entry currently selected in CountryCodes, so the country
     * popup must have updated countryIndex before this runs.
     */
    final void submitPhoneRegister() {
        String phoneNumber = newAccountInput.getText().toString();
        String countryId = String.valueOf(((CountryInfo) CountryCodes.countries.get(CountryCodes.countryIndex)).getCountryCode());
        String nickname = nicknameInput.getText().toString();
        String smsCode = smsCodeInput.getText().toString();
        // Only the nickname is checked here; a nickname of only spaces trims to length 0, shows a
        // toast and sends nothing, while phone, code and password go to the server unchecked.
        if (nickname.trim().length() == 0) {
            ToastUtils.showToast(context, "请输入昵称");
            return;
        }
        currentUsername = newAccountInput.getText().toString();
        currentPassword = newPasswordInput.getText().toString();
        // currentUser gets the credentials before the request so the register callback can reuse
        // them once the account exists.
        currentUser.username = currentUsername;
        currentUser.password = currentPassword;
        SdkBootstrap.taskLauncher.registerWithPhone(phoneNumber, countryId, nickname, smsCode, currentPassword, new LoginPhoneRegisterCallback(this, context));
    }

    /**
     * Sends only {"result":"1"}; with no access_token key, finishWithJson skips the login data
     * report.
     */
    final void finishWithSuccess() {
        JSONObject json = new JSONObject();
        try {
            json.put("result", "1");
        } catch (JSONException e) {
            LogUtils.printExceptionStackTrace(e);
        }
        finishWithJson(json);
    }

    /**
     * Only the username-register view or the captcha panel gets the leaving animation, but both
     * are hidden afterwards regardless of which one was on screen.
     */
    final void showTipPanel() {
        titleText.setText("提示");
        tipPanel.setVisibility(View.VISIBLE);
        confirmImageButton.setVisibility(View.INVISIBLE);
        backButton.setVisibility(View.GONE);
        inAnimation = AnimationUtils.loadAnimation(this,
                AnimRes.toLeft);
        outAnimation = AnimationUtils.loadAnimation(this,
                AnimRes.fromRight);
        switch (panelState) {
            case stateUsernameRegister:
                accountRegisterView.setAnimation(inAnimation);
                break;
            case stateUsernameRegisterCaptcha:
                captchaPanel.setAnimation(inAnimation);
                break;
        }
        tipPanel.setAnimation(outAnimation);
        inAnimation.start();
        outAnimation.start();
        accountRegisterView.setVisibility(View.GONE);
        captchaPanel.setVisibility(View.GONE);
        // stateTip makes onBackPressed ignore the back key, so the tip can only be left through
        // its own confirm button.
        panelState = stateTip;

    }

    /**
     * Unlike the other show methods this leaves panelState unchanged, so a back press is handled
     * as for whichever state was shown before the success panel.
     */
    final void showTipSuccess() {
        titleText.setText("提示");
        registerSuccessPanel.setVisibility(View.VISIBLE);
        inAnimation = AnimationUtils.loadAnimation(this,
                AnimRes.fromLeft);
        outAnimation = AnimationUtils.loadAnimation(this,
                AnimRes.toRight);
        registerSuccessPanel.setAnimation(inAnimation);
        switch (panelState) {
            case stateLogin:
                loginPanel.setAnimation(outAnimation);
                break;
            case stateBindPhone:
                secondaryPanel.setAnimation(outAnimation);
                break;
        }
        secondaryPanel.setVisibility(View.GONE);
        loginPanel.setVisibility(View.GONE);
        confirmImageButton.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);

    }

    /**
     * Starts an explicit component in another app and passes this package name so that app can
     * identify the requester; the answer returns to onActivityResult under authRequestCode.
     */
    final void startBiliAuthorize() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("tv.danmaku.bili", "tv.danmaku.bili.activities.login.SSOActivity"));
        intent.putExtra("package_name", getPackageName());
        intent.setAction("tv.danmaku.bili.action.AUTHORIZE");
        try {
            startActivityForResult(intent, authRequestCode);
        } catch (ActivityNotFoundException e) {
            LogUtils.printExceptionStackTrace(e);
            showLoginPanel();
        }
    }

    /**
     * Signs the guest out first so that an account auto-login never leaves a guest session active
     * at the same time.
     */
    private void autoLoginUser() {
        InputValidator.loginoutTourist(context);
        int status = InputValidator.checkLoginedStatus(context);
        // Evaluates to true for every status except 1001. For 1003 the report text becomes
        // "expires_91002_91004", for 1002 "expires_91002_91003", for any other non-1001 status
        // "expires_91002", and for 1001 it stays empty.
        boolean isSafeStatus = status == 1002 || status == 1003 || status != 1001;
        StringBuffer reportMsg = new StringBuffer();
        if (isSafeStatus) {
            reportMsg.append("expires");
            reportMsg.append("_91002");
            if (status == 1003) {
                reportMsg.append("_91004");
            } else if (status == 1002) {
                reportMsg.append("_91003");
            }
        }
        // Reloads the cached account so the task works on the stored token even if currentUser was
        // replaced earlier in onCreate.
        currentUser = new UserCache(context).getUser();
        new LoginUserAutoLoginTask(this, isSafeStatus, reportMsg).execute(currentUser);
    }

    /**
     * Same status-to-report mapping as autoLoginUser, but it does not sign out the account and
     * uses currentTourist exactly as the caller left it.
     */
    private void autoLoginTourist() {
        int status = InputValidator.checkTouristLoginedStatus(context);
        boolean isSafeStatus = status == 1002 || status == 1003 || status != 1001;
        StringBuffer reportMsg = new StringBuffer();
        if (isSafeStatus) {
            reportMsg.append("expires");
            reportMsg.append("_91002");
            if (status == 1003) {
                reportMsg.append("_91004");
            } else if (status == 1002) {
                reportMsg.append("_91003");
            }
        }
        new LoginTouristAutoLoginTask(this, isSafeStatus, reportMsg).execute(currentTourist);
    }

    /**
     * The progress dialog is dismissed before the welcome screen is opened so it does not stay
     * over the next activity.
     */
    final void openAfterLoginPage() {
        ProgressDialogUtils.dismissProgressDialog();
        new SdkActivityHelper((Activity) context).openWelcome(this.callingPid);
    }

    /**
     * Clears shouldNotifyCancel before finishing so onDestroy sends no cancel; the guest screen
     * opened for the pid is then responsible for the caller's result.
     */
    final void finishAndNotify() {
        shouldNotifyCancel = false;
        SdkActivityHelper sdkVisualHelper = new SdkActivityHelper((Activity) context);
        sdkVisualHelper.openTourist(this.callingPid);
        finish();
    }

    /**
     * Builds the result from the cached account rather than from currentAuth. When the nickname is
     * empty the uid fills both name keys, so uid 12345 with no nickname gives username "12345" and
     * nickname "12345".
     */
    final void onUserLoginResult() {
        JSONObject jsonResult = new JSONObject();
        UserParcelable user = new UserCache(context).getUser();
        currentUser = user;
        String uid = String.valueOf(user.uid_long);
        String userName;
        if (!TextUtils.isEmpty(user.nickname)) {
            userName = user.nickname;
        } else {
            userName = uid;
        }
        try {
            jsonResult.put("result", "1");
            jsonResult.put("uid", uid);
            jsonResult.put("username", userName);
            jsonResult.put("nickname", userName);
            jsonResult.put("access_token", user.access_token);
            jsonResult.put("expire_times", user.expire_in);
            jsonResult.put("refresh_token", user.refresh_token);
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
        }
        finishWithJson(jsonResult);
    }

    private void fillSavedAccount() {
        if (userDataStore == null) {
            userDataStore = new UserCache(context);
        }
        try {
            UserParcelable user = userDataStore.getUser();
            currentUsername = user.username;
            if (!TextUtils.isEmpty(currentUsername)) {
                accountInput.setText(currentUsername);
            }
            passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            if (!TextUtils.isEmpty(user.original_password)) {
                currentPassword = user.original_password;
                passwordInput.setText(currentPassword);
            }
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
        }
    }

    /**
     * Builds the result from currentAuth, which must be set by the caller. username and nickname
     * both end up as mUName, or the uid when mUName is empty.
     */
    final void onLoginAuthorized() {
        JSONObject jsonResult = new JSONObject();
        String uid = currentAuth.mMid;
        String access_token = currentAuth.mAccessKey;
        String expire_in = currentAuth.mExpires;
        String refresh_token = currentAuth.mAccessKey;
        String userName;
        if (!TextUtils.isEmpty(currentAuth.mUName)) {
            userName = currentAuth.mUName;
        } else {
            userName = uid;
        }
        String userAccount;
        if (!TextUtils.isEmpty(currentAuth.mUName)) {
            userAccount = currentAuth.mUName;
        } else {
            userAccount = userName;
        }
        try {
            jsonResult.put("result", "1");
            jsonResult.put("uid", uid);
            jsonResult.put("username", userAccount);
            jsonResult.put("nickname", userName);
            jsonResult.put("access_token", access_token);
            jsonResult.put("expire_times", expire_in);
            jsonResult.put("refresh_token", refresh_token);
            // Stored before the coupon check so the coupon notice's back key can later finish with
            // this same JSON.
            loginResultJson = jsonResult;
        } catch (JSONException e) {
            LogUtils.printExceptionStackTrace(e);
        }

        loginReporter = new GameInfocReporter(context, uid);
        loginReporter.reportEvent(0, userAccount, 0, "");
        // With a coupon, the notice is shown and finishing waits for its confirm or back;
        // otherwise the result goes out at once.
        if (currentAuth.mCoupon != null) {
            showLoginNotice(currentAuth.mCoupon);
            return;
        }
        finishWithJson(jsonResult);

    }

    /**
     * Reached from request 1001 or from the license screen with code 1007.
     */
    final void onAutoLoginResult() {
        JSONObject jsonResult = new JSONObject();
        // Only a login (2001) fills the JSON; after a registration (2002) the caller receives an
        // empty object with no "result" key.
        if (authResultCode == requestLogin) {
            UserParcelable user = new UserCache(context).getUser();
            String uid = String.valueOf(user.uid_long);
            String userName;
            if (!TextUtils.isEmpty(user.nickname)) {
                userName = user.nickname;
            } else {
                userName = uid;
            }
            try {
                jsonResult.put("result", "1");
                jsonResult.put("uid", uid);
                jsonResult.put("username", userName);
                jsonResult.put("nickname", userName);
                jsonResult.put("access_token", user.access_token);
                jsonResult.put("expire_times", user.expire_in);
                jsonResult.put("refresh_token", user.refresh_token);
            } catch (Exception e) {
                LogUtils.printExceptionStackTrace(e);
            }
        }
        finishWithJson(jsonResult);
    }

    /**
     * Returns at once when the dropdown is already open, so repeated taps do not show it twice.
     */
    final void showAccountDropdown() {
        if (accountPopup != null && accountPopup.isShowing()) {
            return;
        }

        // The popup, adapter and account list are built only on the first call and reused
        // afterwards; onDestroy is where the popup is released.
        if (accountPopup == null) {
            View userNameListContentView = getLayoutInflater().inflate(LayoutRes.usernameList, null);
            ListView userAccountList = (ListView) userNameListContentView.findViewById(IdRes.idUsernameList);
            userAccountList.setOnItemClickListener(new LoginAccountListItemListener(this));
            userAutoAdapter = new UserAutoViewAdapter(context);
            userAutoAdapter.setDelOnClickListener(new LoginAccountListDeleteListener(this));
            userAccountList.setAdapter(userAutoAdapter);

            accountNameList = new ArrayList();
            UNamePwdMap unamePwdMap = userRecordStore.getUnamePwdMap();
            accountPasswordMap = unamePwdMap.mUNamepwdMap;
            // Only the keys of the saved name-to-password map are listed; passwords stay in
            // accountPasswordMap for the item listener to use.
            for (Object account : accountPasswordMap.keySet()) {
                accountNameList.add(account);
            }
            userAutoAdapter.mList.addAll(accountNameList);

            // Sizes depend on layout having run: the width follows the account field and the
            // height is half the content panel, so a panel 800 px high gives a 400 px list, and a
            // zero before layout gives an empty popup.
            int width = accountInput.getWidth();
            int height = contentPanel.getHeight();
            accountPopup = new PopupWindow(userNameListContentView, width, (int) (height * 0.5f));
            // A transparent background drawable together with focusable true lets the popup close
            // on outside touches and the back key while keeping its own look.
            accountPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            accountPopup.setFocusable(true);
            accountPopup.setOutsideTouchable(false);
            accountPopup.setOnDismissListener(new LoginAccountListDismissListener(this));
        }
        accountPopup.update();
        accountPopup.showAsDropDown(accountInput);
    }

    /**
     * Safe to call before the dropdown was ever opened because the popup is created lazily.
     */
    final void dismissAccountDropdown() {
        if (accountPopup != null) {
            accountPopup.dismiss();
        }
    }

    /**
     * Each thread reference is checked for null separately, so any combination of running sync
     * threads is stopped.
     */
    final void stopPollThreads() {
        if (userRefreshThread != null) {
            ((AccountSyncThread) userRefreshThread).stopSync();
        }
        if (pollThreadTwo != null) {
            ((AccountSyncThread) pollThreadTwo).stopSync();
        }
        if (touristRefreshThread != null) {
            ((AccountSyncThread) touristRefreshThread).stopSync();
        }
    }

    /**
     * Fetches an RSA key first; the callback keeps the bind type and continues the binding once
     * the key arrives.
     */
    void openAccountBind(int type) {
        SdkBootstrap.taskLauncher.requestRsaKey(new LoginAccountBindCallback(this, context, type));
    }

    /**
     * Reports with event type 1 using the SdkSettings values copied in onCreate; any Throwable
     * from reporting is logged, so the toast is the only effect the user sees.
     */
    private void reportSecurityError(int errorCode, String errorMsg) {
        ToastUtils.showToast(context, "获取安全验证失败，请重试");
        try {
            loginReporter = new GameInfocReporter(context, SdkSettings.serverId, SdkSettings.merchantId, SdkSettings.appId, "", "1", SdkSettings.versionName, SdkSettings.distributor, "3");
            loginReporter.reportEvent(1, currentUsername, errorCode, errorMsg);
        } catch (Throwable e) {
            LogUtils.printThrowableStackTrace(e, true);
        }
    }

    /**
     * The message and the message type are joined with "----", so ("json_exception", "x") becomes
     * "json_exception----x".
     */
    private void reportCaptchaError(int errorCode, String errorMsg, String msgType) {
        try {
            loginReporter = new GameInfocReporter(context, SdkSettings.serverId, SdkSettings.merchantId, SdkSettings.appId, "", "1", SdkSettings.versionName, SdkSettings.distributor, "3");
            loginReporter.reportEvent(1, currentUsername, errorCode, errorMsg + "----" + msgType);
        } catch (Throwable e) {
            LogUtils.printThrowableStackTrace(e, true);
        }
    }

    /**
     * Signs out any account first so only the guest session remains, then saves the guest record
     * built from auth.
     */
    void onTouristAuthSuccess(ObraTixAuth auth) {
        InputValidator.loginoutUser(context);
        ProgressDialogUtils.dismissProgressDialog();

        currentAuth = auth;
        saveTouristInfoWithAuth(auth);
        ToastUtils.showLong(context, "游客" + currentAuth.mUName + "欢迎进入游戏");
        AgreementStore store = new AgreementStore(context);
        // Creates an agreement record, marked not accepted, for a uid seen for the first time so
        // the isAccepted check below has an entry to read.
        if (!store.isStored(auth.mMid)) {
            store.setStored(currentAuth.mMid, false);
        }
        // When the agreement is required and not yet accepted, the license screen is opened with
        // IN_TYPE_TOUR_LOGIN; its result code 1005 later resumes at onLoginAuthorized. Otherwise
        // that method runs at once.
        if (SdkApiConfig.getInstance().isAgreementAccepted() && !store.isAccepted(currentAuth.mMid)) {
            Intent intent = new Intent(context, LicenseAgreementActivity.class);
            intent.putExtra("IN_TYPE", "IN_TYPE_TOUR_LOGIN");
            intent.putExtra("UID", auth.mMid);
            startActivityForResult(intent, licenseRequestCode);
        } else {
            onLoginAuthorized();
        }

    }

    /**
     * A null auth only dismisses the dialog and leaves the screen as it is. The order below
     * matters: the auth is saved and reported before the coupon check, and a coupon returns early,
     * before the password map is updated and before the real-name and agreement checks.
     */
    void onUserLoginSuccess(ObraTixAuth auth, boolean savePassword) {
        ProgressDialogUtils.dismissProgressDialog();
        if (auth != null) {
            currentAuth = auth;
            SdkBootstrap.userStoreHelper.saveLoginAuth(currentAuth, currentUsername, currentPassword);
            String uid = currentAuth.mMid;
            String reportName = !TextUtils.isEmpty(currentUsername) ? currentUsername : currentAuth.mUName;
            loginReporter = new GameInfocReporter(context, uid);
            loginReporter.reportEvent(0, reportName, 0, "");
            if (auth.mCoupon != null) {
                showLoginNotice(auth.mCoupon);
                return;
            }
            // The map is saved back even when savePassword is false, so an existing entry for this
            // name is kept as it was.
            UNamePwdMap unamePwdMap = userRecordStore.getUnamePwdMap();
            if (savePassword) {
                unamePwdMap.mUNamepwdMap.put(currentUsername, currentPassword);
            }
            userRecordStore.saveUnamePwdMap(unamePwdMap);
            ToastUtils.showLong(context, currentAuth.mUName + "欢迎进入游戏");
            AgreementStore store = new AgreementStore(context);
            if (!store.isStored(auth.mMid)) {
                store.setStored(currentAuth.mMid, false);
            }
            // The forced and the required real-name paths both open the form with status 1 and
            // stop here; the result is sent only after that form is completed.
            if (forceLoginAuth) {
                showLoginAuthSubmit(1);
                return;
            }
            if (SdkApiConfig.getInstance().isLoginRealnameRequired() && auth.realname_verified == 0) {
                showLoginAuthSubmit(1);
            } else if (SdkApiConfig.getInstance().isAgreementAccepted() && !store.isAccepted(currentAuth.mMid)) {
                Intent intent = new Intent(context, LicenseAgreementActivity.class);
                intent.putExtra("IN_TYPE", "IN_TYPE_USER_LOGIN");
                intent.putExtra("UID", currentAuth.mMid);
                startActivityForResult(intent, licenseRequestCode);
            } else {
                onUserLoginResult();
            }
        }
    }

    /**
     * model can be null, as the WEBACFINISH branch passes, in which case the login is resent
     * without a captcha answer.
     */
    void submitCaptcha(CaptchModel model) {
        currentUsername = accountInput.getText().toString();
        currentPassword = passwordInput.getText().toString();
        // Token and uid default to currentUser; an entry in userInfoCache for the typed name with
        // a positive uid replaces them, so the token belongs to the account being logged in.
        String ACCESS_TOKEN = currentUser.access_token;
        String MID = currentUser.uid_long + "";
        currentUser.username = currentUsername;
        currentUser.password = currentPassword;
        if (!TextUtils.isEmpty(currentUsername)) {
            UserParcelable mUser = (UserParcelable) userInfoCache.mUserinfoList.get(currentUsername);
            if (mUser != null && mUser.uid_long > 0) {
                ACCESS_TOKEN = mUser.access_token;
                MID = mUser.uid_long + "";
            }
        }
        SdkBootstrap.taskLauncher.loginWithCaptcha(currentUsername, currentPassword, MID, ACCESS_TOKEN, model, new LoginPasswordLoginCallback(this, context));
    }

    /**
     * Signs out any account and dismisses the dialog before the null check, so a null guest still
     * ends the account session.
     */
    void saveTouristLogin(TouristUserParceable tourist, ObraTixAuth auth) {
        InputValidator.loginoutUser(context);
        ProgressDialogUtils.dismissProgressDialog();

        if (tourist == null) {
            return;
        }
        // Updates the cached guest in place rather than replacing it, so cached fields not copied
        // below keep their values.
        TouristUserParceable cacheTourist = touristDataStore.getTouristUser();
        cacheTourist.access_token = tourist.access_token;
        cacheTourist.refresh_token = tourist.refresh_token;
        cacheTourist.expire_in = tourist.expire_in;
        cacheTourist.long_expire_in = tourist.long_expire_in;
        cacheTourist.last_login_time = SdkApiConfig.elapsedSinceServerTime();
        cacheTourist.is_login = true;
        if (auth != null) {
            cacheTourist.realname_verified = auth.realname_verified;
            // With an empty mUName the nickname becomes the guest's uid as text, for example 67890
            // becomes "67890"; a non-empty mMid then overrides the uid itself.
            cacheTourist.nickname = TextUtils.isEmpty(auth.mUName) ? "" + tourist.uid_long : auth.mUName;
            cacheTourist.avatar = auth.mAvatar;
            cacheTourist.s_avatar = auth.mBig_Avatar;
            if (!TextUtils.isEmpty(auth.mMid)) {
                cacheTourist.uid_long = Long.parseLong(auth.mMid);
            }
        }
        touristDataStore.saveTouristUser(cacheTourist);
        String uid = tourist.uid_long + "";
        loginReporter = new GameInfocReporter(context, uid);
        // The report uses the nickname of the guest passed in, not the merged cache record saved
        // above.
        loginReporter.reportEvent(0, tourist.nickname, 0, "");
        if (auth != null && auth.mCoupon != null) {
            // the notice's confirm then goes on as below (LoginTouristCouponConfirmListener: finishAndNotify)
            panelState = stateRecover;
            showLoginNotice(auth.mCoupon);
        } else {
            finishAndNotify();
        }
    }

    /**
     * Persists the account and reports it but does not finish; only a coupon changes the screen
     * here, so the caller decides what follows.
     */
    void saveUserLogin(UserParcelable user, ObraTixAuth auth) {
        ProgressDialogUtils.dismissProgressDialog();

        if (user == null) {
            return;
        }
        SdkBootstrap.userStoreHelper.saveUserAuth(user, auth);
        String uid = user.uid_long + "";
        loginReporter = new GameInfocReporter(context, uid);
        loginReporter.reportEvent(0, user.nickname, 0, "");
        if (auth != null && auth.mCoupon != null) {
            showLoginNotice(auth.mCoupon);
        }
    }

    /**
     * The confirm listener is chosen by the state in effect before the notice: stateLogin gets the
     * account confirm and stateRecover the guest confirm. Any other state keeps whatever listener
     * the button already had.
     */
    private void showLoginNotice(Coupon coupon) {
        contentPanel.setVisibility(View.VISIBLE);
        noticePanel.setVisibility(View.VISIBLE);
        noticeTitleText.setText(coupon.getTitle());
        noticeContentText.setText(coupon.getName() + coupon.getValue());
        noticeTimeText.setText(coupon.getStartTime() + " ~ " + coupon.getEndTime());
        switch (panelState) {
            case stateLogin:
                confirmButton.setOnClickListener(new LoginCouponConfirmListener(this));
                break;
            case stateRecover:
                confirmButton.setOnClickListener(new LoginTouristCouponConfirmListener(this));
            default:
                break;
        }
        titleText.setText("");
        loginPanel.setVisibility(View.GONE);
        secondaryPanel.setVisibility(View.GONE);
        activatePanel.setVisibility(View.GONE);
        bottomPanel.setVisibility(View.GONE);
        captchaPanel.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        confirmImageButton.setVisibility(View.GONE);
        // stateCouponNotice routes the back key to the coupon branch of onBackPressed, which
        // finishes in line with the confirm listener chosen here.
        panelState = stateCouponNotice;

    }

    /**
     * code is sent with the typed name and password; currentUser gets the credentials first so the
     * callback can use them after the account is created.
     */
    void submitUsernameRegister(String code) {
        currentUsername = registerAccountInput.getText().toString();
        currentPassword = registerPasswordInput.getText().toString();
        currentUser.username = currentUsername;
        currentUser.password = currentPassword;
        SdkBootstrap.taskLauncher.registerWithUsername(currentUsername, code, currentPassword, new LoginAccountRegisterCallback(this, context));
    }

    /**
     * msg and the selected tip are parsed as HTML. An authType of 1 chooses the parental tip and
     * any other value the guardian tip.
     */
    void showAuthPrompt(String msg, int authType) {
        contentPanel.setVisibility(View.VISIBLE);
        antiIndulgenceLayout.setVisibility(View.VISIBLE);
        inAnimation = AnimationUtils.loadAnimation(this, AnimRes.toLeft);
        outAnimation = AnimationUtils.loadAnimation(this, AnimRes.fromRight);
        antiIndulgenceLayout.setAnimation(outAnimation);
        loginPanel.setAnimation(inAnimation);
        inAnimation.start();
        outAnimation.start();
        backButton.setVisibility(View.INVISIBLE);
        confirmImageButton.setVisibility(View.GONE);
        secondaryPanel.setVisibility(View.GONE);
        loginPanel.setVisibility(View.GONE);
        realNamePanel.setVisibility(View.GONE);
        // In stateAntiIndulgenceTip the back key does nothing, so the submit listener attached
        // below is the only way out.
        panelState = stateAntiIndulgenceTip;
        titleText.setText("提示");
        antiIndulgenceFirstText.setText(Html.fromHtml(msg));
        if (authType == 1) {
            antiIndulgenceSecondText.setText(Html.fromHtml(SdkApiConfig.getInstance().getParentalCommonTip()));
        } else {
            antiIndulgenceSecondText.setText(Html.fromHtml(SdkApiConfig.getInstance().getGuardianCommonTip()));
        }
        antiIndulgenceSubmitButton.setOnClickListener(new LoginAntiIndulgenceExitListener(this));
    }

    /**
     * Anything thrown while reporting is discarded without logging, so reporting can never break
     * the anti-indulgence flow.
     */
    void reportLoginError(String errorCode, String errorMsg) {
        try {
            loginReporter = new GameInfocReporter(context, SdkSettings.serverId, SdkSettings.merchantId, SdkSettings.appId, "", "1", SdkSettings.versionName, SdkSettings.distributor, "3");
            loginReporter.reportAntiIndulgence(errorCode, errorMsg);
        } catch (Throwable e) {
        }
    }

    /**
     * Clears shouldNotifyCancel because the limit screen takes over the caller's pid and its
     * result.
     */
    final void openTouristLimit(String limitMessage, String accessKey, String uid, String uname) {
        shouldNotifyCancel = false;
        SdkActivityHelper sdkVisualHelper = new SdkActivityHelper((Activity) context);
        sdkVisualHelper.openTouristLimit(this.callingPid, limitMessage, accessKey, uid, uname);
        finish();
    }

    /**
     * Requires currentAuth to be set by an earlier login step; its access key is sent with the
     * typed code, and type is carried to the callback to choose what follows.
     */
    void submitAuthCode(int type) {
        String accessKey = currentAuth.mAccessKey;
        String verifyCode = activationCodeInput.getText().toString();
        SdkBootstrap.taskLauncher.verifyAuthCode(accessKey, verifyCode, new LoginActivationCodeCallback(this, context, type));
    }

    /**
     * The progress dialog is shown before any branch; each path ends in a task or callback that
     * dismisses it.
     */
    void startTouristLogin(String message) {
        ProgressDialogUtils.showProgressDialog(context, null, "数据发送中，请稍候...", true, false);
        currentTourist = touristDataStore.getTouristUser();
        InputValidator.loginoutUser(context);
        // A cached guest with an access token is resumed through autoLoginTourist; otherwise a new
        // guest login runs with message.
        if (currentTourist != null && !TextUtils.isEmpty(currentTourist.access_token) && !TextUtils.isEmpty(currentTourist.uid_long + "")) {
            autoLoginTourist();
        } else {
            new LoginTouristLoginTask(this).execute(message);
        }
    }

    /**
     * Checks currentAuth against the server; type goes to the callback so it can continue the
     * right flow.
     */
    final void checkAuthCode(int type) {
        SdkBootstrap.taskLauncher.verifyCoupon(currentAuth, new LoginAuthCheckCallback(this, context, type));
    }

    /**
     * Resets loginMode to 0 and panelState to stateLogin, so it overrides whatever state the
     * caller set before it.
     */
    private void initViews() {
        loginMode = 0;
        panelState = stateLogin;
        titleText.setText("登录");
        accountInput = (EditText) findViewById(IdRes.editUsernameLogin);
        passwordInput = (EditText) findViewById(IdRes.editPasswordLogin);
        rememberPasswordBox = (CheckBox) findViewById(IdRes.checkBoxRememberPassword);
        loginButton = (Button) findViewById(IdRes.buttonLogin);
        registerButton = (Button) findViewById(IdRes.buttonReg);
        clearAccountButton = (ImageButton) findViewById(IdRes.loginUsernameDel);
        loginFormScrollView = (APScrollView) findViewById(IdRes.loginScrollView);
        quickLoginText = (TextView) findViewById(IdRes.textviewLoginTouristLogin);
        forgetPasswordText = (TextView) findViewById(IdRes.textviewLoginForgetPwd);
        switchImage = (SwitchImg) findViewById(IdRes.switchImg);
        quickRegisterText = (TextView) findViewById(IdRes.textviewQuickRegister);
        switchImage.setOnStatusChangeListener(new LoginAccountListSwitchListener(this));
        accountInput.addTextChangedListener(new TextVisibilityWatcher(clearAccountButton));
        accountInput.setOnTouchListener(new TouchVisibilityListener(accountInput, clearAccountButton));
        accountInput.setOnFocusChangeListener(new FocusVisibilityListener(clearAccountButton));
        backButton.setOnClickListener(new LoginCloseListener(this));
        clearAccountButton.setOnClickListener(new LoginClearAccountListener(this));
        // The account and password fields share one transformation instance here;
        // fillSavedAccount, called below, then gives the password field the standard masking
        // method instead.
        PasswordTransformation transformation = new PasswordTransformation();
        accountInput.setTransformationMethod(transformation);
        passwordInput.setTransformationMethod(transformation);
        loginButton.setOnClickListener(new LoginSubmitListener(this));
        registerButton.setOnClickListener(new LoginRegisterButtonListener(this));
        // showAccountEntry comes from the guest-registration config. When it is true the register
        // button and guest login are shown; when false only the quick-register link is shown.
        if (showAccountEntry) {
            quickLoginText.setVisibility(View.VISIBLE);
            quickLoginText.setOnClickListener(new LoginTouristButtonListener(this));
        } else {
            quickLoginText.setVisibility(View.GONE);
        }
        forgetPasswordText.setOnClickListener(new LoginForgetPasswordListener(this));
        quickRegisterText.setOnClickListener(new LoginQuickRegisterListener(this));
        if (!showAccountEntry) {
            registerButton.setVisibility(View.GONE);
            quickRegisterText.setVisibility(View.VISIBLE);
            quickLoginText.setVisibility(View.GONE);
        } else {
            registerButton.setVisibility(View.VISIBLE);
            quickRegisterText.setVisibility(View.GONE);
            quickLoginText.setVisibility(View.VISIBLE);
        }
        // Runs after the listeners are attached, so filling the saved name also triggers the
        // watcher that shows the clear button.
        fillSavedAccount();
        bindMailButton = (Button) findViewById(IdRes.bindingMail);
        bindPhoneButton = (Button) findViewById(IdRes.bindingPhone);
        bindMailButton.setOnClickListener(new LoginBindMailListener(this));
        bindPhoneButton.setOnClickListener(new LoginBindPhoneListener(this));
    }

    /**
     * The back button is hidden and the title-back button shown, and stateSecureBinding makes the
     * back key clear both login fields before the loginMode handling.
     */
    final void showBindPanel() {
        bindSecurityPanel.setVisibility(View.VISIBLE);
        inAnimation = AnimationUtils.loadAnimation(this,
                AnimRes.toLeft);
        outAnimation = AnimationUtils.loadAnimation(this,
                AnimRes.fromRight);
        bindSecurityPanel.setAnimation(outAnimation);
        loginPanel.setAnimation(inAnimation);
        inAnimation.start();
        outAnimation.start();

        titleText.setText("安全绑定");
        backButton.setVisibility(View.GONE);
        confirmImageButton.setVisibility(View.VISIBLE);
        loginPanel.setVisibility(View.GONE);
        panelState = stateSecureBinding;

    }

    /**
     * Called only for the "register" launch intent; loginMode becomes modeAccount, so a back press
     * on this panel finishes with error 6001 instead of returning to login.
     */
    private void showRegisterPanel() {
        loginMode = modeAccount;
        panelState = stateRegister;
        registerPanel.setVisibility(View.VISIBLE);
        bottomPanel.setVisibility(View.VISIBLE);
        accountRegisterPanel.setVisibility(View.VISIBLE);
        phoneRegisterPanel.setVisibility(View.GONE);
        titleText.setText("注册");
        // The close button gets a register-specific listener here, replacing the login close
        // listener only for this launch.
        backButton.setOnClickListener(new LoginRegisterCloseListener(this));
    }

    /**
     * Acts as the general reset to the login panel from most states: the switch only picks
     * animations, and then every other panel is hidden and mode and state go back to 0 and
     * stateLogin.
     */
    final void showLoginPanel() {
        contentPanel.setVisibility(View.VISIBLE);
        loginPanel.setVisibility(View.VISIBLE);
        inAnimation = AnimationUtils.loadAnimation(this,
                AnimRes.fromLeft);
        outAnimation = AnimationUtils.loadAnimation(this,
                AnimRes.toRight);
        // Panels leaving from the auth, tip, binding and anti-indulgence states reuse the first out animation
        Animation leavingAnimation = outAnimation;
        switch (panelState) {
            case stateRegister:
                loginPanel.setAnimation(inAnimation);
                registerPanel.setAnimation(outAnimation);
                break;
            case stateActivate:
                loginPanel.setAnimation(inAnimation);
                activatePanel.setAnimation(outAnimation);
                break;
            // From the one-click panel the directions are reversed, so the login panel slides in
            // from the opposite side.
            case stateBindPhone:
                inAnimation = AnimationUtils.loadAnimation(this,
                        AnimRes.toLeft);
                outAnimation = AnimationUtils.loadAnimation(this,
                        AnimRes.fromRight);
                secondaryPanel.setAnimation(inAnimation);
                loginPanel.setAnimation(outAnimation);
                break;
            case statePasswordRecovery:
                loginPanel.setAnimation(inAnimation);
                recoverPanel.setAnimation(outAnimation);
                break;
            case stateRealNameForm:
                realNamePanel.setAnimation(leavingAnimation);
                loginPanel.setAnimation(inAnimation);
                break;
            case stateTip:
                tipPanel.setAnimation(leavingAnimation);
                loginPanel.setAnimation(inAnimation);
                break;
            case stateSecureBinding:
                bindSecurityPanel.setAnimation(leavingAnimation);
                loginPanel.setAnimation(inAnimation);
                break;
            case stateAntiIndulgenceTip:
                antiIndulgenceLayout.setAnimation(leavingAnimation);
                loginPanel.setAnimation(inAnimation);
                break;
        }
        inAnimation.start();
        outAnimation.start();

        titleText.setText("登录");
        registerPanel.setVisibility(View.GONE);
        activatePanel.setVisibility(View.GONE);
        secondaryPanel.setVisibility(View.GONE);
        captchaPanel.setVisibility(View.GONE);
        tipPanel.setVisibility(View.GONE);
        bottomPanel.setVisibility(View.GONE);
        accountRegisterView.setVisibility(View.GONE);
        recoverPanel.setVisibility(View.GONE);
        realNamePanel.setVisibility(View.GONE);
        bindSecurityPanel.setVisibility(View.GONE);
        antiIndulgenceLayout.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
        confirmImageButton.setVisibility(View.GONE);
        loginMode = 0;
        panelState = stateLogin;

    }

    /**
     * Does nothing outside stateActivate; otherwise it returns to the one-click panel and sets
     * stateBindPhone, the state onBackPressed treats as the exit point for quick mode.
     */
    private void hideActivationPanel() {
        if (panelState != stateActivate) {
            return;
        }
        secondaryPanel.setVisibility(View.VISIBLE);
        inAnimation = AnimationUtils.loadAnimation(this,
                AnimRes.fromLeft);
        outAnimation = AnimationUtils.loadAnimation(this,
                AnimRes.toRight);
        secondaryPanel.setAnimation(inAnimation);
        activatePanel.setAnimation(outAnimation);
        inAnimation.start();
        outAnimation.start();

        titleText.setText("登录");
        registerPanel.setVisibility(View.GONE);
        activatePanel.setVisibility(View.GONE);
        loginPanel.setVisibility(View.GONE);
        captchaPanel.setVisibility(View.GONE);
        bottomPanel.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
        confirmImageButton.setVisibility(View.GONE);
        panelState = stateBindPhone;
    }

    /**
     * The switch picks animations from the state being left; in every case the register panel ends
     * visible with stateRegister.
     */
    final void returnToRegisterPanel() {
        registerPanel.setVisibility(View.VISIBLE);
        bottomPanel.setVisibility(View.VISIBLE);
        accountRegisterPanel.setVisibility(View.VISIBLE);
        switch (panelState) {
            case stateUsernameRegister:
                inAnimation = AnimationUtils.loadAnimation(this,
                        AnimRes.fromLeft);
                outAnimation = AnimationUtils.loadAnimation(this,
                        AnimRes.toRight);
                registerPanel.setAnimation(inAnimation);
                accountRegisterView.setAnimation(outAnimation);
                break;
            case stateLogin:
                inAnimation = AnimationUtils.loadAnimation(this,
                        AnimRes.toLeft);
                outAnimation = AnimationUtils.loadAnimation(this,
                        AnimRes.fromRight);
                loginPanel.setAnimation(inAnimation);
                registerPanel.setAnimation(outAnimation);
                break;
            case stateRegisterCaptcha:
                inAnimation = AnimationUtils.loadAnimation(this,
                        AnimRes.fromLeft);
                outAnimation = AnimationUtils.loadAnimation(this,
                        AnimRes.toRight);
                registerPanel.setAnimation(inAnimation);
                captchaPanel.setAnimation(outAnimation);
                break;
            case statePhoneRegister:
                inAnimation = AnimationUtils.loadAnimation(this,
                        AnimRes.fromLeft);
                outAnimation = AnimationUtils.loadAnimation(this,
                        AnimRes.toRight);
                accountRegisterPanel.setAnimation(inAnimation);
                phoneRegisterPanel.setAnimation(outAnimation);
                break;
        }
        inAnimation.start();
        outAnimation.start();

        titleText.setText("手机号注册");
        loginPanel.setVisibility(View.GONE);
        accountRegisterView.setVisibility(View.GONE);
        captchaPanel.setVisibility(View.GONE);
        phoneRegisterPanel.setVisibility(View.GONE);
        // In the plain login flow the title-back button is shown so the user can go back to login;
        // in register-only launches the close button stays.
        if (loginMode == 0) {
            backButton.setVisibility(View.GONE);
            confirmImageButton.setVisibility(View.VISIBLE);
        } else {
            backButton.setVisibility(View.VISIBLE);
            confirmImageButton.setVisibility(View.GONE);
        }
        panelState = stateRegister;
    }

    /**
     * Copies the typed phone number into the code panel's label and, at the end, clears code,
     * nickname and password so no earlier attempt's values remain.
     */
    final void showPhoneRegisterCodePanel() {
        registerPanel.setVisibility(View.VISIBLE);
        phoneRegisterPanel.setVisibility(View.VISIBLE);
        phoneNumberText.setText(newAccountInput.getText().toString());
        switch (panelState) {
            case stateRegister:
                inAnimation = AnimationUtils.loadAnimation(this,
                        AnimRes.fromLeft);
                outAnimation = AnimationUtils.loadAnimation(this,
                        AnimRes.toRight);
                accountRegisterPanel.setAnimation(inAnimation);
                phoneRegisterPanel.setAnimation(outAnimation);
                break;
            case statePhoneRegisterCaptcha:
                inAnimation = AnimationUtils.loadAnimation(this,
                        AnimRes.fromLeft);
                outAnimation = AnimationUtils.loadAnimation(this,
                        AnimRes.toRight);
                captchaPanel.setAnimation(inAnimation);
                registerPanel.setAnimation(outAnimation);
                break;
        }
        inAnimation.start();
        outAnimation.start();

        titleText.setText("手机号注册");
        loginPanel.setVisibility(View.GONE);
        accountRegisterView.setVisibility(View.GONE);
        captchaPanel.setVisibility(View.GONE);
        accountRegisterPanel.setVisibility(View.GONE);
        bottomPanel.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        confirmImageButton.setVisibility(View.VISIBLE);
        panelState = statePhoneRegister;
        smsCodeInput.setText("");
        nicknameInput.setText("");
        newPasswordInput.setText("");
    }

    /**
     * The verify button's listener is chosen from the state being left: stateLogin for an account,
     * stateRecover for a guest, stateAntiIndulgence for a guest auto login, and anything else for
     * one-click login.
     */
    final void showActivatePanel() {
        if (contentPanel.getVisibility() == View.GONE) {
            contentPanel.setVisibility(View.VISIBLE);
        }
        activatePanel.setVisibility(View.VISIBLE);
        inAnimation = AnimationUtils.loadAnimation(this,
                AnimRes.toLeft);
        outAnimation = AnimationUtils.loadAnimation(this,
                AnimRes.fromRight);
        switch (panelState) {
            case stateLogin:
                loginPanel.setAnimation(inAnimation);
                verifyButton.setOnClickListener(new LoginActivateAccountListener(this));
                break;
            case stateRecover:
                loginPanel.setAnimation(inAnimation);
                verifyButton.setOnClickListener(new LoginActivateTouristListener(this));
                break;
            case stateAntiIndulgence:
                loginPanel.setAnimation(inAnimation);
                verifyButton.setOnClickListener(new LoginActivateTouristAutoListener(this));
                break;
            default:
                secondaryPanel.setAnimation(inAnimation);
                verifyButton.setOnClickListener(new LoginActivateOneClickListener(this));
                break;
        }
        activatePanel.setAnimation(outAnimation);
        inAnimation.start();
        outAnimation.start();

        titleText.setText("激活");
        loginPanel.setVisibility(View.GONE);
        secondaryPanel.setVisibility(View.GONE);
        bottomPanel.setVisibility(View.GONE);
        captchaPanel.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        confirmImageButton.setVisibility(View.VISIBLE);
        panelState = stateActivate;

    }

    /**
     * Swaps the form for the success view inside the real-name panel without changing panelState,
     * so the back key still blocks with the "finish real-name" toast.
     */
    final void showRealNameSuccess() {
        realNameSuccessPanel.setVisibility(View.VISIBLE);
        inAnimation = AnimationUtils.loadAnimation(this,
                AnimRes.toLeft);
        outAnimation = AnimationUtils.loadAnimation(this,
                AnimRes.fromRight);
        realNameFormPanel.setAnimation(inAnimation);
        realNameSuccessPanel.setAnimation(outAnimation);
        inAnimation.start();
        outAnimation.start();

        realNameFormPanel.setVisibility(View.GONE);

    }

    /**
     * Forces the soft keyboard open, anchored to the account field, after a focus change.
     */
    private void showKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(accountInput, InputMethodManager.SHOW_FORCED);
    }

    private void focusAccountField() {
        passwordInput.clearFocus();
        accountInput.requestFocus();
        showKeyboard();
    }

    private void focusPasswordField() {
        accountInput.clearFocus();
        passwordInput.requestFocus();
        showKeyboard();
    }

    /**
     * Newlines are removed and whitespace trimmed before checking, so "  abc\n" becomes "abc"; the
     * cleaned values are stored in the shared fields even when validation fails.
     */
    final boolean validateLoginInput() {
        currentUsername = accountInput.getText().toString().replace("\n", "").trim();
        currentPassword = passwordInput.getText().toString().replace("\n", "").trim();
        // Checks run in order: empty name, empty password, then password format; the first failure
        // shows its toast, focuses the related field and returns false.
        if (currentUsername.length() == 0) {
            ToastUtils.showToast(context, "请输入用户名");
            focusAccountField();
            return false;
        } else if (currentPassword.length() == 0) {
            ToastUtils.showToast(context, "请输入密码");
            focusPasswordField();
            return false;
        } else if (!InputValidator.checkPassword(currentPassword)) {
            ToastUtils.showToast(context, "密码格式不正确，请输入正确的密码");
            focusPasswordField();
            return false;
        }
        return true;
    }

    /**
     * Only emptiness is checked here; the code's correctness is left to the server.
     */
    final boolean validateActivationCode() {
        String activationCode = activationCodeInput.getText().toString();
        if (activationCode.length() == 0) {
            ToastUtils.showToast(context, "请输入激活码");
            activationCodeInput.requestFocus();
            showKeyboard();
            return false;
        }
        return true;
    }

    private void focusRegisterAccount() {
        registerPasswordInput.clearFocus();
        registerAccountInput.requestFocus();
        showKeyboard();
    }

    private void focusRegisterPassword() {
        registerAccountInput.clearFocus();
        registerPasswordInput.requestFocus();
        showKeyboard();
    }

    private void focusAgreementField() {
        newPasswordInput.clearFocus();
        newAccountInput.requestFocus();
        showKeyboard();
    }

    /**
     * Uses the cached account's uid, and the callback receives that user object so it can update
     * it on success.
     */
    final void submitUserRealName() {
        UserParcelable user = new UserCache(context).getUser();
        String uid = String.valueOf(user.uid_long);
        String realName = realNameInput.getText().toString().replaceAll(" ", "");
        String idNumber = idNumberInput.getText().toString().replaceAll(" ", "");
        SdkBootstrap.taskLauncher.submitRealName(uid, realName, idNumber, new LoginUserRealNameCallback(this, context, user));
    }

    /**
     * Only stateLogin and statePasswordRecoveryCaptcha animate and move to statePasswordRecovery;
     * from any other state the panel is made visible and panelState stays unchanged.
     */
    protected void showPasswordRecovery() {
        recoverPanel.setVisibility(View.VISIBLE);
        bottomPanel.setVisibility(View.VISIBLE);
        if (panelState == stateLogin) {
            inAnimation = AnimationUtils.loadAnimation(this,
                    AnimRes.toLeft);
            outAnimation = AnimationUtils.loadAnimation(this,
                    AnimRes.fromRight);
            recoverPanel.setAnimation(outAnimation);
            loginPanel.setAnimation(inAnimation);
            inAnimation.start();
            outAnimation.start();

            titleText.setText("找回密码");
            backButton.setVisibility(View.GONE);
            confirmImageButton.setVisibility(View.VISIBLE);
            loginPanel.setVisibility(View.GONE);
            panelState = statePasswordRecovery;
        } else if (panelState == statePasswordRecoveryCaptcha) {
            inAnimation = AnimationUtils.loadAnimation(this,
                    AnimRes.fromLeft);
            outAnimation = AnimationUtils.loadAnimation(this,
                    AnimRes.toRight);
            recoverPanel.setAnimation(inAnimation);
            captchaPanel.setAnimation(outAnimation);
            inAnimation.start();
            outAnimation.start();

            titleText.setText("找回密码");
            backButton.setVisibility(View.GONE);
            confirmImageButton.setVisibility(View.VISIBLE);
            captchaPanel.setVisibility(View.GONE);
            panelState = statePasswordRecovery;
        }
        // The recovery views are looked up and wired only on the first call; the null check on the
        // phone field marks whether that setup has happened.
        if (recoverPhoneInput == null) {
            recoverPhoneInput = (EditText) findViewById(IdRes.editUsernameResetPwd);    // 用户名
            recoverCodeInput = (EditText) findViewById(IdRes.editCaptchaResetPwd);    // 验证码
            recoverPasswordInput = (EditText) findViewById(IdRes.editPasswordResetPwd); // 密码
            recoverPhoneClear = (ImageButton) findViewById(IdRes.resetPwdUsernameDel);       // 删除用户名
            recoverCodeClear = (ImageButton) findViewById(IdRes.resetPwdCaptchaDel);     // 删除验证码
            recoverCodeButton = (Button) findViewById(IdRes.idResetPwdObtain);             // 获取验证码
            recoverSubmitButton = (Button) findViewById(IdRes.determineResetPwd);       // 提交
            recoverPhoneInput.addTextChangedListener(new TextVisibilityWatcher(recoverPhoneClear));
            recoverPhoneInput.setOnFocusChangeListener(new FocusVisibilityListener(recoverPhoneClear));
            recoverPhoneInput.setOnTouchListener(new TouchVisibilityListener(recoverPhoneInput, recoverPhoneClear));
            recoverCodeInput.addTextChangedListener(new TextVisibilityWatcher(recoverCodeClear));
            recoverCodeInput.setOnFocusChangeListener(new FocusVisibilityListener(recoverCodeClear));
            recoverCodeInput.setOnTouchListener(new TouchVisibilityListener(recoverCodeInput, recoverCodeClear));
            recoverPasswordInput.setOnFocusChangeListener(new LoginRecoverPasswordFocusListener(this));
            recoverPhoneClear.setOnClickListener(new LoginClearRecoverPhoneListener(this));
            recoverCodeClear.setOnClickListener(new LoginClearRecoverCodeListener(this));
            // The code button sends with mode 0, so no agreement checkbox is required, and passes
            // "1" as the SMS kind.
            smsCountDownTimer = new ButtonCountDownTimer(recoverCodeButton);
            recoverCodeButton.setOnClickListener(new SmsCodeButtonListener(0, recoverPhoneInput, "",
                    "1", smsCountDownTimer));
            recoverSubmitButton.setOnClickListener(new LoginPasswordResetSubmitListener(this));
            PasswordTransformation transformation = new PasswordTransformation();
            recoverPhoneInput.setTransformationMethod(transformation);
            recoverPasswordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // Code and new password are cleared on every entry while the phone number is kept for a
        // retry.
        recoverCodeInput.setText("");
        recoverPasswordInput.setText("");
    }

    /**
     * The phone number is trimmed and the country code read from the current CountryCodes
     * selection; the callback receives the input view so it can act on the same field.
     */
    protected void submitSmsBind(TextView phoneInput, String captchaCode, String key) {
        String phoneNumber = phoneInput.getText().toString().trim();
        String countryId = ((CountryInfo) CountryCodes.countries.get(CountryCodes.countryIndex)).getCountryCode() + "";
        SdkBootstrap.taskLauncher.requestSmsCode(phoneNumber, captchaCode, countryId, key, new LoginSmsCodeCallback(this, context, phoneInput));
    }

    /**
     * Clears shouldNotifyCancel so onDestroy does not send a second result, then files the JSON
     * string under the caller's pid and reports a login only when the JSON carries an
     * access_token.
     */
    protected void finishWithJson(JSONObject json) {
        shouldNotifyCancel = false;
        if (json != null) {
            SdkActivityHelper.pidResults.put(this.callingPid, json.toString());
            if (json.has("access_token")) {
                DataCollect.onLogin(context, json.optString("uid"), json.optString("access_token"));
            }
        }
        // Waiting threads are woken with notifyAll on the pid's lock; if no lock is registered the
        // synchronized on null throws NullPointerException, which the catch logs, and the activity
        // still finishes.
        Integer callingPidLockInteger = (Integer) SdkActivityHelper.pidLocks.get(this.callingPid);
        try {
            synchronized (callingPidLockInteger) {
                callingPidLockInteger.notifyAll();
            }
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
        }
        finish();
    }

    /**
     * Shows the progress dialog and asks for a captcha of type 1; isLoginCheck is handed to the
     * callback to decide where the answer goes.
     */
    protected void startWebCaptcha(boolean isLoginCheck) {
        ProgressDialogUtils.showProgressDialog(context, null, "数据发送中，请稍候...", true, false);
        SdkBootstrap.taskLauncher.requestCaptcha(1, new LoginWebCaptchaCallback(this, context, isLoginCheck));
    }

    /**
     * Both entry states end in stateUsernameRegister, and the password field is cleared each time
     * while the typed username is kept.
     */
    protected void showAccountRegister() {
        accountRegisterView.setVisibility(View.VISIBLE);
        switch (panelState) {
            case stateRegister:
                inAnimation = AnimationUtils.loadAnimation(this,
                        AnimRes.toLeft);
                outAnimation = AnimationUtils.loadAnimation(this,
                        AnimRes.fromRight);
                registerPanel.setAnimation(inAnimation);
                accountRegisterView.setAnimation(outAnimation);
                break;
            case stateUsernameRegisterCaptcha:
                inAnimation = AnimationUtils.loadAnimation(this,
                        AnimRes.fromLeft);
                outAnimation = AnimationUtils.loadAnimation(this,
                        AnimRes.toRight);
                captchaPanel.setAnimation(outAnimation);
                accountRegisterView.setAnimation(inAnimation);
                break;
        }
        inAnimation.start();
        outAnimation.start();

        titleText.setText("账号注册");
        registerPanel.setVisibility(View.GONE);
        bottomPanel.setVisibility(View.GONE);
        captchaPanel.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        confirmImageButton.setVisibility(View.VISIBLE);
        panelState = stateUsernameRegister;
        registerPasswordInput.setText("");
    }

    /**
     * Captcha views are looked up lazily on the first call, and the image's click listener is what
     * loads a new captcha.
     */
    protected void showCaptchaPanel() {
        captchaShowing = true;
        if (captchaInput == null) {
            captchaInput = (EditText) findViewById(IdRes.captchaEdit);
            captchaImage = (ImageView) findViewById(IdRes.captchaImg);
            captchaConfirmButton = (Button) findViewById(IdRes.captchaLogin);
            captchaImage.setOnClickListener(new LoginCaptchaRefreshListener(this));
        }
        captchaInput.setText("");
        // When the panel is already visible only a new image is fetched, leaving panelState and
        // the confirm listener as they were.
        if (captchaPanel.getVisibility() == View.VISIBLE) {
            doGetCaptcha(captchaImage);
            return;
        }
        captchaImage.setImageDrawable(new ColorDrawable(Color.WHITE));
        captchaPanel.setVisibility(View.VISIBLE);
        // Clicking the image programmatically runs its refresh listener, so the first captcha
        // loads as the panel appears.
        captchaImage.performClick();
        captchaConfirmButton.setText("确定");
        switch (panelState) {
            case stateUsernameRegister:
                inAnimation = AnimationUtils.loadAnimation(this,
                        AnimRes.toLeft);
                outAnimation = AnimationUtils.loadAnimation(this,
                        AnimRes.fromRight);
                accountRegisterView.setAnimation(inAnimation);
                captchaPanel.setAnimation(outAnimation);
                panelState = stateUsernameRegisterCaptcha;
                captchaConfirmButton.setOnClickListener(new LoginAccountRegisterCaptchaListener(this));
                break;
            case statePasswordRecovery:
                inAnimation = AnimationUtils.loadAnimation(this,
                        AnimRes.toLeft);
                outAnimation = AnimationUtils.loadAnimation(this,
                        AnimRes.fromRight);
                recoverPanel.setAnimation(inAnimation);
                captchaPanel.setAnimation(outAnimation);
                panelState = statePasswordRecoveryCaptcha;
                captchaConfirmButton.setOnClickListener(new LoginRecoverCaptchaListener(this));
                break;
            // For phone registration no confirm listener is set here, so the button keeps the
            // listener it had before.
            case statePhoneRegister:
                inAnimation = AnimationUtils.loadAnimation(this,
                        AnimRes.toLeft);
                outAnimation = AnimationUtils.loadAnimation(this,
                        AnimRes.fromRight);
                registerPanel.setAnimation(inAnimation);
                captchaPanel.setAnimation(outAnimation);
                panelState = statePhoneRegisterCaptcha;
                break;
            case stateRegister:
                inAnimation = AnimationUtils.loadAnimation(this,
                        AnimRes.toLeft);
                outAnimation = AnimationUtils.loadAnimation(this,
                        AnimRes.fromRight);
                registerPanel.setAnimation(inAnimation);
                captchaPanel.setAnimation(outAnimation);
                panelState = stateRegisterCaptcha;
                captchaConfirmButton.setOnClickListener(new LoginPhoneRegisterCaptchaListener(this));
                break;
            case stateLogin:
                inAnimation = AnimationUtils.loadAnimation(this,
                        AnimRes.toLeft);
                outAnimation = AnimationUtils.loadAnimation(this,
                        AnimRes.fromRight);
                loginPanel.setAnimation(inAnimation);
                captchaPanel.setAnimation(outAnimation);
                panelState = stateLoginCaptcha;
                captchaConfirmButton.setOnClickListener(new LoginTouristCaptchaListener(this));
                break;
        }
        inAnimation.start();
        outAnimation.start();

        titleText.setText("验证");
        loginPanel.setVisibility(View.GONE);
        bottomPanel.setVisibility(View.GONE);
        recoverPanel.setVisibility(View.GONE);
        accountRegisterView.setVisibility(View.GONE);
        registerPanel.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        confirmImageButton.setVisibility(View.VISIBLE);
    }

    /**
     * Checks in order: empty name, name format, a 9 to 11 digit all-numeric name, a phone-number
     * name, empty password, password format, then the agreement checkbox. The first failure
     * toasts, focuses a field and returns false; for example "13800000000" passes the earlier
     * checks but stops at one of the digit or phone rules.
     */
    protected boolean validateRegisterInput() {
        currentUsername = registerAccountInput.getText().toString().replace("\n", "").trim();
        currentPassword = registerPasswordInput.getText().toString().replace("\n", "").trim();
        if (currentUsername.length() == 0) {
            ToastUtils.showToast(context, "请输入用户名");
            focusRegisterAccount();
            return false;
        } else if (!InputValidator.checkAccount4Bili(currentUsername)) {
            ToastUtils.showToast(context, "用户名格式不正确，请输入正确的用户名");
            focusRegisterAccount();
            return false;
        } else if (InputValidator.checkAccountQQ(currentUsername)) {
            ToastUtils.showToast(context, "请不要使用9-11位纯数字用户名");
            focusRegisterAccount();
            return false;
        } else if (InputValidator.checkPhone(currentUsername)) {
            ToastUtils.showToast(context, "请不要使用电话作为用户名");
            focusRegisterAccount();
            return false;
        } else if (currentPassword.length() == 0) {
            ToastUtils.showToast(context, "请输入密码");
            focusRegisterPassword();
            return false;
        } else if (!InputValidator.checkPassword(currentPassword)) {
            ToastUtils.showToast(context, "密码格式不正确，请输入正确的密码");
            focusRegisterPassword();
            return false;
        } else {
            registerAgreed = registerAgreeLayout.isChecked();
            if (!registerAgreed) {
                ToastUtils.showToast(context, "您没有同意我们的服务条款");
                focusRegisterAccount();
                return false;
            }
            return true;
        }

    }

    /**
     * All three inputs are trimmed; the country code comes from the current CountryCodes
     * selection, as in the other phone requests.
     */
    protected void submitPasswordReset() {
        String phoneNumber = recoverPhoneInput.getText().toString().trim();
        String password = recoverPasswordInput.getText().toString().trim();
        String captcha = recoverCodeInput.getText().toString().trim();
        String countryId = (((CountryInfo) CountryCodes.countries.get(CountryCodes.countryIndex))).getCountryCode() + "";
        SdkBootstrap.taskLauncher.resetPassword(phoneNumber, countryId, captcha, password, new LoginPasswordResetCallback(this, context));
    }

    /**
     * The request-code blocks are separate ifs rather than else-ifs; because the codes differ, a
     * result enters only one of them.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        JSONObject json;
        if (requestCode == authRequestCode) {
            // The dialog is shown first; each failure branch dismisses it, while on success it
            // stays until the authorize task finishes.
            ProgressDialogUtils.showProgressDialog(context, null, "数据发送中，请稍候...", true, false);

            if (resultCode == RESULT_CANCELED) {
                showLoginPanel();
                ProgressDialogUtils.dismissProgressDialog();
                ToastUtils.showLong(context, "授权登录失败：用户取消授权");
                return;
            }
            Bundle bundle = data.getExtras();
            String access_key = bundle.getString("access_key");
            if (access_key == null) {
                showLoginPanel();
                ProgressDialogUtils.dismissProgressDialog();
                ToastUtils.showLong(context, "授权登录失败:用户取消授权");
                return;
            }
            // A successful authorize signs out any guest and puts the returned key into
            // currentUser before the task verifies it.
            InputValidator.loginoutTourist(context);
            currentUser.access_token = access_key;
            new LoginBiliAuthorizeTask(this).execute(currentUser);
        }
        if (requestCode == 1001) {
            if (resultCode == requestLogin || resultCode == requestRegister) {
                authResultCode = resultCode;
                UserParcelable user = new UserCache(context).getUser();
                AgreementStore store = new AgreementStore(context);
                if (!store.isStored(user.uid_long + "")) {
                    store.setStored(user.uid_long + "", false);
                }

                // The real-name prompt is posted 1000 ms later on the main looper rather than run
                // at once.
                if (SdkApiConfig.getInstance().isLoginRealnameRequired() && user.realname_verified == 0) {
                    new Handler(Looper.getMainLooper()).postDelayed(new LoginAutoRealNamePrompt(this), 1000L);
                } else if (SdkApiConfig.getInstance().isAgreementAccepted() && !store.isAccepted(user.uid_long + "")) {
                    Intent intent = new Intent(context, LicenseAgreementActivity.class);
                    intent.putExtra("IN_TYPE", "IN_TYPE_USER_AUTO_LOGIN");
                    intent.putExtra("UID", user.uid_long + "");
                    startActivityForResult(intent, licenseRequestCode);
                } else {
                    onAutoLoginResult();
                }
            } else if (resultCode == requestBind) {
                shouldNotifyCancel = false;
                finish();
                // "keykey" carries the pid to reopen in switch-user mode; this activity finishes
                // first, with no cancel sent.
                int switchPid = data.getIntExtra("keykey", 0);
                SdkActivityHelper sdkVisualHelper = new SdkActivityHelper((Activity) context);
                sdkVisualHelper.openLoginSwitchUser(switchPid, true);
            }
        }
        if (requestCode == licenseRequestCode) {
            // License result codes map to the resume points: 1001 an account login, 1005 an
            // authorized or guest login, 1007 an auto login. 1006, 1002 and 1008 sign out both
            // identities and finish with 6002.
            if (resultCode == 1001) {
                onUserLoginResult();
            } else if (resultCode == 1005) {
                onLoginAuthorized();
            } else if (resultCode == 1007) {
                onAutoLoginResult();
            } else if (resultCode == 1006 || resultCode == 1002 || resultCode == 1008) {
                InputValidator.loginoutUser(context);
                InputValidator.loginoutTourist(context);
                json = new JSONObject();
                try {
                    json.put("result", -1);
                    json.put("error_msg", ErrorMessages.getMessage(6002));
                    json.put("error_code", 6002);
                } catch (Exception e) {
                    LogUtils.printExceptionStackTrace(e);
                }
                finishWithJson(json);
            }
        }
        if (requestCode == WEBACFINISH) {
            contentPanel.setVisibility(View.VISIBLE);
            if (resultCode == 3002) {
                if (data != null) {
                    String type_JS = data.getStringExtra("type_js");
                    String type_json = data.getStringExtra("type_json");
                    // type_js "0" clears the login fields, "1" resends the login with no captcha
                    // model, and "2" only returns to login; any other value is reported together
                    // with type_json.
                    if (TextUtils.equals("0", type_JS)) {
                        showLoginPanel();
                        accountInput.setText("");
                        passwordInput.setText("");
                    } else if (TextUtils.equals("1", type_JS)) {
                        submitCaptcha(null);
                        showLoginPanel();
                    } else if (TextUtils.equals("2", type_JS)) {
                        showLoginPanel();
                    } else {
                        reportCaptchaError(-8889, "json_exception", type_json);
                    }
                } else {
                    reportCaptchaError(-8889, "data is null", "");
                }
            }

        }

        // The login panel is shown before the result is examined, so the screen returns to login
        // whatever the outcome.
        if (requestCode == 5555) {
            showLoginPanel();
            if (resultCode == 3002) {
                CaptchModel captchModel = null;
                // type_json defaults to "-1" and is reset to that when reading the extras throws,
                // so a missing model is reported only when a real type came back.
                String type_json = "-1";
                if (data != null) {
                    try {
                        captchModel = (CaptchModel) data.getSerializableExtra("capthc_model");
                        type_json = data.getStringExtra("type_js");
                    } catch (Throwable e) {
                        LogUtils.printThrowableStackTrace(e, true);
                        type_json = "-1";
                    }
                    if (captchModel != null) {
                        submitCaptcha(captchModel);
                    } else {
                        if (!TextUtils.equals("-1", type_json)) {
                            reportSecurityError(-8888, "pushCaptch is null");
                        }
                    }
                } else {
                    reportSecurityError(-8888, "data is null");
                }
            }
        }
    }

    /**
     * States are checked in order and each matching branch returns; only the login, one-click and
     * register states fall through to finishing with an error result.
     */
    @Override
    public void onBackPressed() {
        captchaShowing = false;
        if (panelState == stateAntiIndulgenceTip) {
            return;
        }
        if (panelState == stateRealNameForm) {
            ToastUtils.showToast(context, "请先完成实名认证!");
            return;
        }
        // Binding is left through the loginMode handling below, but the login fields are emptied
        // first so the next login starts clean.
        if (panelState == stateSecureBinding) {
            accountInput.setText("");
            passwordInput.setText("");
        }
        if (panelState == stateTip) {
            return;
        }
        if (panelState == stateCouponNotice) {
            if (loginResultJson == null && SdkBootstrap.utils.checkIsLogined(context)) { // an account's coupon notice
                onUserLoginResult();
                return;
            }
            if (loginResultJson == null) { // a guest's coupon notice: on as its confirm (LoginTouristCouponConfirmListener)
                finishAndNotify();
                return;
            }
            finishWithJson(loginResultJson);
            return;
        }
        if (panelState == stateUsernameRegister) {
            returnToRegisterPanel();
            return;
        }
        if (panelState == stateUsernameRegisterCaptcha) {
            showAccountRegister();
            return;
        }
        if (panelState == stateLoginCaptcha) {
            showLoginPanel();
            return;
        }
        if (panelState == statePasswordRecoveryCaptcha) {
            showPasswordRecovery();
            return;
        }
        if (panelState == statePasswordRecovery) {
            showLoginPanel();
            return;
        }
        if (panelState == stateRegisterCaptcha) {
            returnToRegisterPanel();
            return;
        }
        if (panelState == statePhoneRegisterCaptcha) {
            showPhoneRegisterCodePanel();
            return;
        }
        if (panelState == statePhoneRegister) {
            returnToRegisterPanel();
            return;
        }
        // loginMode 0 returns to login from any state but stateLogin and stateBindPhone, which
        // finish with 6002; modeQuick steps back out of activation, or finishes with 6002 from
        // stateBindPhone; any other mode finishes with 6001.
        int errorCode;
        if (loginMode == 0) {
            if (panelState != stateLogin && panelState != stateBindPhone) {
                showLoginPanel();
                return;
            }
            errorCode = 6002;
        } else if (loginMode == modeQuick) {
            if (panelState != stateBindPhone) {
                hideActivationPanel();
                return;
            }
            errorCode = 6002;
        } else {
            errorCode = 6001;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("result", -1);
            json.put("error_msg", ErrorMessages.getMessage(errorCode));
            json.put("error_code", errorCode);
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
        }
        finishWithJson(json);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without the SDK instance the activity finishes before any layout or extras are read;
        // onDestroy still runs with shouldNotifyCancel true.
        if (ObraTix.getInstance() == null) {
            finish();
            return;
        }

        setContentView(LayoutRes.loginMain);

        // Each stored tag is removed in turn, and anything thrown is ignored so the screen still
        // opens.
        try {
            BuvidHelper.remove(this, "u3dTag");
            BuvidHelper.remove(this, "dc_action");
            BuvidHelper.remove(this, "dc_view");
            BuvidHelper.remove(this, "dc_type");
        } catch (Throwable ignored) {}
        // These config flags must be read before initViews, which uses showAccountEntry to choose
        // between the register and quick-register entries.
        showAccountEntry = SdkApiConfig.getInstance().isTouristRegister();
        registerEnabled = SdkApiConfig.getInstance().isNamepwdRegister();
        context = this;
        userDataStore = new UserCache(context);
        currentUser = new UserParcelable();
        touristDataStore = new TouristLoginCache(context);
        userRecordStore = new UsernameCache(context);
        contentPanel = findViewById(IdRes.loginMainView);
        loginPanel = findViewById(IdRes.loginLayout);
        registerPanel = findViewById(IdRes.registerLayout);
        activatePanel = (LinearLayout) findViewById(IdRes.activateLayout);
        secondaryPanel = findViewById(IdRes.oneClickLoginLayout);
        noticePanel = findViewById(IdRes.couponLayout);
        captchaPanel = findViewById(IdRes.captchaLayout);
        infoBarLayout = findViewById(IdRes.titleLayout);
        bottomPanel = findViewById(IdRes.areaLayout);
        accountRegisterView = findViewById(IdRes.unameRegisterLayout);
        recoverPanel = findViewById(IdRes.resetPwdLayout);
        realNamePanel = findViewById(IdRes.authenticationLayout);
        tipPanel = findViewById(IdRes.pointLayout);
        registerSuccessPanel = findViewById(IdRes.tipPaidLayout);
        bindSecurityPanel = findViewById(IdRes.secureBindingLayout);
        antiIndulgenceLayout = findViewById(ResourceUtil.getResourceId(context, "obratix_antiIndulgenceLayout"));
        antiIndulgenceSubmitButton = (Button) findViewById(ResourceUtil.getResourceId(context, "bagamesdk_anti_submit"));
        antiIndulgenceFirstText = (TextView) findViewById(ResourceUtil.getResourceId(context, "obratix_anti_firsttext"));
        antiIndulgenceSecondText = (TextView) findViewById(ResourceUtil.getResourceId(context, "obratix_anti_secondtext"));

        phoneRegisterPanel = findViewById(IdRes.registerSubmitLayout);
        accountRegisterPanel = findViewById(IdRes.registerGetCaptchaLayout);

        backButton = (ImageButton) findViewById(IdRes.titleClose);
        confirmImageButton = (ImageButton) findViewById(IdRes.titleBack);
        titleText = (TextView) findViewById(IdRes.titleContent);
        backButton.setVisibility(View.VISIBLE);

        // The launcher must supply the extras and an "intent" string; the equals calls below throw
        // NullPointerException when it is missing.
        intentExtras = this.getIntent().getExtras();
        callingPid = intentExtras.getInt("CallingPid");
        userInfoStore = new UserinfoStore(context);
        userInfoCache = userInfoStore.getUserinfoCache();
        // Seeds the account cache with the supplied credentials so that initViews, through
        // fillSavedAccount, shows them in the login fields.
        if (intentExtras.getString("intent").equals("tourist_bind")) {
            loginPanel.setVisibility(View.VISIBLE);
            try {
                currentUsername = intentExtras.getString("username");
                currentPassword = intentExtras.getString("password");
            } catch (Exception e) {
                LogUtils.printExceptionStackTrace(e);
                currentUsername = "";
                currentPassword = "";
            }
            UserParcelable user = new UserParcelable();
            user.username = currentUsername;
            user.password = currentPassword;
            user.original_password = currentPassword;
            userDataStore.saveUser(user);
            initViews();
        }
        if (intentExtras.getString("intent").equals("login")) {
            loginReporter = new GameInfocReporter(context, SdkSettings.serverId, SdkSettings.merchantId, SdkSettings.appId, "", "1", SdkSettings.versionName, SdkSettings.distributor, "3");
            loginHelper = new BiliOneClickLoginChecker();
            currentUser = new UserCache(context).getUser();
            currentTourist = new TouristLoginCache(context).getTouristUser();

            // A cached account token takes priority over a cached guest; the guest is resumed only
            // when its is_login flag is set, and in both cases the content stays hidden behind the
            // progress dialog.
            if (currentUser != null && !TextUtils.isEmpty(currentUser.access_token)) {
                ProgressDialogUtils.showProgressDialog(context, null, "数据发送中，请稍候...", true, false);
                contentPanel.setVisibility(View.GONE);
                autoLoginUser();
            } else if (currentTourist != null && !TextUtils.isEmpty(currentTourist.access_token)
                    && !TextUtils.isEmpty(currentTourist.uid_long + "") && currentTourist.is_login) {
                ProgressDialogUtils.showProgressDialog(context, null, "数据发送中，请稍候...", true, false);
                contentPanel.setVisibility(View.GONE);
                autoLoginTourist();
            } else {
                View firstPanel;
                // Decides which panel becomes visible first when no cached session exists: the
                // one-click panel if the checker reports it available, otherwise the login panel.
                if (loginHelper.isOneClickLoginAvailable(this, loginReporter)) {
                    loginMode = modeQuick;
                    panelState = stateBindPhone;
                    firstPanel = secondaryPanel;
                } else {
                    firstPanel = loginPanel;
                }
                firstPanel.setVisibility(View.VISIBLE);
            }
            initViews();
            // A user switch empties the login fields that initViews just filled, so the previous
            // account is not offered.
            switchingUser = intentExtras.getBoolean("isSwitchUser");
            if (switchingUser) {
                accountInput.setText("");
                passwordInput.setText("");
            }
        } else if (intentExtras.getString("intent").equals("register")) {
            showRegisterPanel();
        }
        // These static settings are read by later GameInfocReporter constructions and requests.
        SdkSettings.appId = intentExtras.getString("appId");
        SdkSettings.distributor = intentExtras.getString("channel");
        SdkSettings.serverId = intentExtras.getString("serverId");
        SdkSettings.merchantId = intentExtras.getString("merchantId");
        SdkSettings.deviceId = intentExtras.getString("key");
        SdkSettings.appSecret = intentExtras.getString("appKey");
        // Drops any stale result left under this pid so the caller can only receive an answer from
        // this run.
        SdkActivityHelper.pidResults.remove(Integer.valueOf(callingPid));

        nicknameInput = (EditText) findViewById(IdRes.editNicenameReg);
        getCodeButton = (Button) findViewById(IdRes.idRegBtnNext);
        phoneNumberText = (TextView) findViewById(IdRes.idTxtTelReg);

        countryAreaLayout = (RelativeLayout) findViewById(IdRes.idRegAreaRl);
        countryNameText = (TextView) findViewById(IdRes.idRegAreaName);
        // Shows the country at the current CountryCodes index until the user picks another through
        // the popup.
        countryNameText.setText(((CountryInfo) CountryCodes.countries.get(CountryCodes.countryIndex)).getCountryName());
        countryPopup = new CountryPopup(context, countryNameText, infoBarLayout, contentPanel, infoBarLayout);
        countryAreaLayout.setOnClickListener(new LoginCountryAreaClickListener(this));

        loadCountries();

        newPasswordInput = (EditText) findViewById(IdRes.editPasswordReg);
        newAccountInput = (EditText) findViewById(IdRes.editUsernameReg);
        smsCodeInput = (EditText) findViewById(IdRes.editCaptcha);
        smsSendButton = (Button) findViewById(IdRes.idRegisterObtain);
        // Both SMS buttons share this timer. The send button uses mode 0 and disables itself and
        // the get-code button; the get-code button uses mode 1, which first requires the agreement
        // checkbox.
        smsTimer = new LoginSmsCountDownTimer(this);
        smsSendButton.setOnClickListener(new SmsCodeButtonListener(0, newAccountInput, "", "", smsTimer, smsSendButton, getCodeButton));
        getCodeButton.setOnClickListener(new SmsCodeButtonListener(1, newAccountInput, "", "", smsTimer, getCodeButton));

        submitButton = (Button) findViewById(IdRes.submitReg);
        clearNewAccountButton = (ImageButton) findViewById(IdRes.registerUsernameDel);
        clearSmsCodeButton = (ImageButton) findViewById(IdRes.registerCaptchaDel);
        loginScrollView = (APScrollView) findViewById(IdRes.registerScrollView);
        agreeLayout = (CheckBoxAgreeLayout) findViewById(IdRes.idCheckboxAgreeLayoutRegisterSubmit);
        smsCodeInput.addTextChangedListener(new TextVisibilityWatcher(clearSmsCodeButton));
        smsCodeInput.setOnFocusChangeListener(new FocusVisibilityListener(clearSmsCodeButton));
        smsCodeInput.setOnTouchListener(new TouchVisibilityListener(smsCodeInput, clearSmsCodeButton));
        newAccountInput.addTextChangedListener(new TextVisibilityWatcher(clearNewAccountButton));
        newAccountInput.setOnTouchListener(new TouchVisibilityListener(newAccountInput, clearNewAccountButton));
        newAccountInput.setOnFocusChangeListener(new FocusVisibilityListener(clearNewAccountButton));
        newPasswordInput.setOnFocusChangeListener(new LoginPhonePasswordFocusListener(this));
        agreeLayout.setButtonOnClickListener(new LoginPhoneServiceAgreementListener(this));
        agreeLayout.setPrivacyButtonOnClickListener(new LoginPhonePrivacyAgreementListener(this));
        clearNewAccountButton.setOnClickListener(new LoginClearPhoneListener(this));
        clearSmsCodeButton.setOnClickListener(new LoginClearSmsCodeListener(this));
        PasswordTransformation transformation = new PasswordTransformation();
        newAccountInput.setTransformationMethod(transformation);
        newPasswordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        submitButton.setOnClickListener(new LoginPhoneRegisterSubmitListener(this));
        registerLinkText = (TextView) findViewById(IdRes.idOtherReg);
        // The username-registration link appears only when the name-and-password registration
        // config is enabled.
        if (registerEnabled) {
            registerLinkText.setVisibility(View.VISIBLE);
            registerLinkText.setOnClickListener(new LoginAccountRegisterLinkListener(this));
        } else {
            registerLinkText.setVisibility(View.GONE);
        }
        confirmImageButton.setOnClickListener(new LoginTitleBackListener(this));
        findViewById(IdRes.btnTipPaidConfirm).setOnClickListener(new LoginPaidTipConfirmListener(this));
        realNameFormPanel = findViewById(IdRes.authSubmitLayout);
        realNameSuccessPanel = findViewById(IdRes.authSuccessLayout);
        realNameInput = (EditText) findViewById(IdRes.editAuthenticationName);
        idNumberInput = (EditText) findViewById(IdRes.editAuthenticationIdNumber);
        realNameSubmitButton = (Button) findViewById(IdRes.authenticationSubmit);
        realNameClear = (ImageButton) findViewById(IdRes.authenticationNameDel);
        idNumberClear = (ImageButton) findViewById(IdRes.authenticationIdNumberDel);
        realNameDoneButton = (Button) findViewById(IdRes.authSuccessConfirm);
        realNameInput.addTextChangedListener(new TextVisibilityWatcher(realNameClear));
        realNameInput.setOnTouchListener(new TouchVisibilityListener(realNameInput, realNameClear));
        realNameInput.setOnFocusChangeListener(new FocusVisibilityListener(realNameClear));
        idNumberInput.addTextChangedListener(new TextVisibilityWatcher(idNumberClear));
        idNumberInput.setOnTouchListener(new TouchVisibilityListener(idNumberInput, idNumberClear));
        idNumberInput.setOnFocusChangeListener(new FocusVisibilityListener(idNumberClear));
        realNameClear.setOnClickListener(new LoginClearRealNameListener(this));
        idNumberClear.setOnClickListener(new LoginClearIdNumberListener(this));
        realNameSubmitButton.setOnClickListener(new LoginRealNameSubmitListener(this));
        realNameDoneButton.setOnClickListener(new LoginRealNameDoneListener(this));
        tipConfirmButton = (Button) findViewById(IdRes.loginPointDetermine);
        tipConfirmButton.setOnClickListener(new LoginRegisterTipConfirmListener(this));
        verifyButton = (Button) findViewById(IdRes.buttonActivate);
        activationCodeInput = (EditText) findViewById(IdRes.editActivate);
        oneClickLoginButton = (Button) findViewById(IdRes.buttonOneClickLogin);
        oneClickLoginButton.setOnClickListener(new LoginOneClickAuthorizeListener(this));
        oneClickSwitchUserText = (TextView) findViewById(IdRes.textviewOneClickLoginSwitchUser);
        oneClickSwitchUserText.setOnClickListener(new LoginOneClickSwitchUserListener(this));
        confirmButton = (Button) findViewById(IdRes.buttonCoupon);

        noticeTitleText = (TextView) findViewById(IdRes.textviewCouponTitle);
        noticeContentText = (TextView) findViewById(IdRes.textviewCouponItem);
        noticeTimeText = (TextView) findViewById(IdRes.textviewCouponTime);

        registerAccountInput = (EditText) findViewById(IdRes.editUsernameRegUname);
        registerPasswordInput = (EditText) findViewById(IdRes.editPasswordRegUname);
        registerClearButton = (ImageButton) findViewById(IdRes.registerUsernameDelUname);
        registerAgreeLayout = (CheckBoxAgreeLayout) findViewById(IdRes.idCheckboxAgreeLayoutRegisterUname);
        registerSubmitButton = (Button) findViewById(IdRes.submitRegUname);
        registerClearButton.setOnClickListener(new LoginClearRegisterAccountListener(this));
        registerAccountInput.addTextChangedListener(new TextVisibilityWatcher(registerClearButton));
        registerAccountInput.setOnTouchListener(new TouchVisibilityListener(registerAccountInput, registerClearButton));
        registerAccountInput.setOnFocusChangeListener(new FocusVisibilityListener(registerClearButton));
        registerPasswordInput.setOnFocusChangeListener(new FocusVisibilityListener(registerClearButton));
        registerAgreeLayout.setButtonOnClickListener(new LoginAccountServiceAgreementListener(this));
        registerAgreeLayout.setPrivacyButtonOnClickListener(new LoginAccountPrivacyAgreementListener(this));
        PasswordTransformation transformation2 = new PasswordTransformation();
        registerAccountInput.setTransformationMethod(transformation2);
        registerPasswordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        registerSubmitButton.setOnClickListener(new LoginAccountRegisterSubmitListener(this));
    }

    /**
     * Releases popups, callbacks and timers before the cancel check, and finishWithJson may then
     * call finish on an activity already being destroyed, which has no further effect.
     */
    @Override
    protected void onDestroy() {
        ProgressDialogUtils.dismissProgressDialog();
        if (accountPopup != null) {
            accountPopup.dismiss();
            accountPopup = null;
        }
        if (countryPopup != null) {
            countryPopup.release();
        }
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }

        if (smsTimer != null) {
            smsTimer.cancel();
            smsTimer = null;
        }
        if (smsCountDownTimer != null) {
            smsCountDownTimer.cancel();
            smsCountDownTimer = null;
        }
        // Only paths that never set a result reach this; it reports 6002 to the waiting caller.
        if (shouldNotifyCancel) {
            JSONObject json = new JSONObject();
            try {
                json.put("result", -1);
                json.put("error_msg", ErrorMessages.getMessage(6002));
                json.put("error_code", 6002);
            } catch (Exception e) {
                LogUtils.printExceptionStackTrace(e);
            }
            finishWithJson(json);
        }
        super.onDestroy();
    }

    /**
     * Builds a new record that replaces the cached guest entirely. mExpires and mLongExpires must
     * be numeric, since Long.parseLong throws NumberFormatException otherwise; an empty mMid
     * leaves uid_long at its default.
     */
    public void saveTouristInfoWithAuth(ObraTixAuth auth) {
        TouristUserParceable tourist = new TouristUserParceable();
        if (!TextUtils.isEmpty(auth.mMid)) {
            tourist.uid_long = Long.parseLong(auth.mMid);
        }
        if (auth.mUName != null) {
            tourist.nickname = auth.mUName;
        }
        tourist.access_token = auth.mAccessKey;
        // The refresh field is filled from mAccessKey, as in onLoginAuthorized's result.
        tourist.refresh_token = auth.mAccessKey;
        tourist.expire_in = Long.parseLong(auth.mExpires);
        tourist.long_expire_in = Long.parseLong(auth.mLongExpires);
        tourist.avatar = auth.mAvatar;
        tourist.s_avatar = auth.mBig_Avatar;
        tourist.last_login_time = SdkApiConfig.elapsedSinceServerTime();
        tourist.realname_verified = auth.realname_verified;
        tourist.is_login = true;
        touristDataStore.saveTouristUser(tourist);
    }

    /**
     * Differs from showLoginAuthSubmit in that it does not record a status, keeps the login
     * panel's visibility and has no animation case for stateActivate.
     */
    public void showAuthSubmit() {
        secondaryPanel.setVisibility(View.GONE);
        contentPanel.setVisibility(View.VISIBLE);
        realNamePanel.setVisibility(View.VISIBLE);
        realNameSuccessPanel.setVisibility(View.GONE);
        realNameFormPanel.setVisibility(View.VISIBLE);
        titleText.setText(getString(StringRes.authTitle));
        bottomPanel.setVisibility(View.GONE);
        confirmImageButton.setVisibility(View.INVISIBLE);
        backButton.setVisibility(View.GONE);
        inAnimation = AnimationUtils.loadAnimation(this, AnimRes.toLeft);
        outAnimation = AnimationUtils.loadAnimation(this, AnimRes.fromRight);
        switch (panelState) {
            case stateRegister:
                registerPanel.setAnimation(inAnimation);
                break;
            case stateUsernameRegister:
                accountRegisterView.setAnimation(inAnimation);
                break;
            case stateUsernameRegisterCaptcha:
                captchaPanel.setAnimation(inAnimation);
                break;
            case stateTip:
                tipPanel.setAnimation(inAnimation);
                break;
        }
        realNamePanel.setAnimation(outAnimation);
        inAnimation.start();
        outAnimation.start();

        registerPanel.setVisibility(View.GONE);
        accountRegisterView.setVisibility(View.GONE);
        captchaPanel.setVisibility(View.GONE);
        tipPanel.setVisibility(View.GONE);
        activatePanel.setVisibility(View.GONE);
        // stateRealNameForm makes the back key show the "finish real-name" toast, so the form must
        // be completed to move on.
        panelState = stateRealNameForm;
    }

    /**
     * Records status in loginAuthStatus and also hides the login panel, because this path starts
     * right after a password login while that panel is still on screen.
     */
    public void showLoginAuthSubmit(int status) {
        loginAuthStatus = status;
        secondaryPanel.setVisibility(View.GONE);
        contentPanel.setVisibility(View.VISIBLE);
        realNamePanel.setVisibility(View.VISIBLE);
        realNameSuccessPanel.setVisibility(View.GONE);
        realNameFormPanel.setVisibility(View.VISIBLE);
        titleText.setText(getString(StringRes.authTitle));
        bottomPanel.setVisibility(View.GONE);
        confirmImageButton.setVisibility(View.INVISIBLE);
        backButton.setVisibility(View.GONE);
        inAnimation = AnimationUtils.loadAnimation(this, AnimRes.toLeft);
        outAnimation = AnimationUtils.loadAnimation(this, AnimRes.fromRight);
        switch (panelState) {
            case stateRegister:
                registerPanel.setAnimation(inAnimation);
                break;
            case stateUsernameRegister:
                accountRegisterView.setAnimation(inAnimation);
                break;
            case stateUsernameRegisterCaptcha:
                captchaPanel.setAnimation(inAnimation);
                break;
            case stateTip:
                tipPanel.setAnimation(inAnimation);
                break;
            case stateActivate:
                activatePanel.setAnimation(inAnimation);
                break;
        }
        realNamePanel.setAnimation(outAnimation);
        inAnimation.start();
        outAnimation.start();

        registerPanel.setVisibility(View.GONE);
        accountRegisterView.setVisibility(View.GONE);
        captchaPanel.setVisibility(View.GONE);
        tipPanel.setVisibility(View.GONE);
        loginPanel.setVisibility(View.GONE);
        activatePanel.setVisibility(View.GONE);
        panelState = stateRealNameForm;
    }

    /**
     * An inner class, not static, because it reads the activity's context and agreeLayout and
     * calls submitSmsBind; mode 1 adds the agreement check.
     */
    class SmsCodeButtonListener implements View.OnClickListener {
        private int mode = 0;
        private TextView phoneView;
        private String captcha;
        private String smsKind;
        private CountDownTimer countDownTimer;
        private Button[] buttons;

        public SmsCodeButtonListener(int mode, TextView phoneView, String captcha,
                                     String smsKind, CountDownTimer countDownTimer, Button... buttons) {
            this.phoneView = phoneView;
            this.captcha = captcha;
            this.smsKind = smsKind;
            this.countDownTimer = countDownTimer;
            this.buttons = buttons;
            this.mode = mode;
        }

        @Override
        public void onClick(View view) {
            // Nothing happens unless the phone field passes ViewUtils.checkPhoneInput, which
            // handles its own user feedback.
            if (ViewUtils.checkPhoneInput(context, phoneView)) {
                if (mode == 1 && !agreeLayout.isChecked()) {
                    ToastUtils.showToast(context, "您没有同意我们的服务条款");
                    return;
                }
                // captcha and smsKind become the captcha code and the key of the SMS request;
                // afterwards every button given to the constructor is made unclickable.
                submitSmsBind(phoneView, captcha, smsKind);
                for (Button btn : buttons) {
                    btn.setClickable(false);
                }
            }
        }
    }
}
