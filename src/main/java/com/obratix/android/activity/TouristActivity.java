/*
 * Runs the guest-account screens in one activity, swapping panels inside a single layout: a
 * welcome panel, an upgrade form (phone, SMS code, password, optional image captcha), real-name
 * entry, a pay gate, an anti-indulgence notice and a guest-limit notice. onCreate picks the
 * starting panel from the "intent" extra ("tourist", "touristpay", "authpay" or "touristLimit").
 * Each move records where the user is in pageState and authState, and the back key, the title back
 * button and continueAuth read these to decide what comes next. Results go to the waiting caller
 * through finishWithResult, keyed by callingPid. onDestroy posts a cancel result unless
 * sendCancelOnDestroy was cleared first.
 */
package com.obratix.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obratix.android.ObraTix;
import com.obratix.android.ErrorMessages;
import com.obratix.android.SdkBootstrap;
import com.obratix.android.api.GameInfocReporter;
import com.obratix.android.api.SdkApiConfig;
import com.obratix.android.buvid.BuvidHelper;
import com.obratix.android.dc.DataCollect;
import com.obratix.android.helper.PayFlowHelper;
import com.obratix.android.helper.PayRequest;
import com.obratix.android.helper.SdkActivityHelper;
import com.obratix.android.model.AgreementStore;
import com.obratix.android.model.CaptchModel;
import com.obratix.android.model.CountryInfo;
import com.obratix.android.model.SdkSettings;
import com.obratix.android.model.TouristLoginCache;
import com.obratix.android.model.TouristUserParceable;
import com.obratix.android.model.UserCache;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.utils.CountryPopup;
import com.obratix.android.utils.CountryCodes;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.ProgressDialogUtils;
import com.obratix.android.utils.ResourceHelper;
import com.obratix.android.utils.ResourceUtil;
import com.obratix.android.utils.ToastUtils;
import com.obratix.android.utils.ViewUtils;
import com.obratix.android.widget.CheckBoxAgreeLayout;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listener and callback classes named Tourist* are constructed with this activity, which is why
 * several flow methods here are package-visible rather than private.
 */
public class TouristActivity extends BaseActivity {

	// 外部传参
	int callingPid;
	/**
	 * Launch extras, read again and again through getString("intent"). onNewIntent can replace
	 * them when a limit notice arrives before any panel was set up.
	 */
	Bundle extras;
	/**
	 * Order data from the "request" parcelable. Its fields are copied into the report fields below
	 * and into outTradeNo during onCreate.
	 */
	private PayRequest payRequest;
	String outTradeNo;
	String uidString;

	// 页面状态
	int pageState;
	/**
	 * Request code for LicenseAgreementActivity. onActivityResult only reacts to this code.
	 */
	private static int licenseRequestCode = 9001;
	/**
	 * Values for pageState. The code also sets pageState to -1, which matches none of them, so
	 * continueAuth takes its default branch and showUpgradePanel takes its final else branch.
	 */
	private final int stateDefault = 0;
	private final int stateLogin = 1;
	private final int statePayPanel = 2;
	private final int stateSwitch = 3;
	private final int stateAntiIndulgence = 4;
	private final int stateTouristAlert = 12;
	private final int stateTouristLimit = 13;
	private final int stateLimitLogin = 14;

	private final int stateTouristCaptcha = 1001;
	private final int stateRealNameCaptcha = 1002;
	/**
	 * Captcha and post-captcha states record where the captcha panel was opened from, so that
	 * going back can slide to the right panel: 101 comes from stateLogin, 103 from
	 * stateCaptchaDone, and 104 from either limit state.
	 */
	private final int stateUpgradeCaptcha = 101;
	private final int stateCaptchaDone = 102;
	private final int stateUpgradeVerify = 103;
	private final int stateLimitCaptcha = 104;

	private final int defaultMode = 1;
	/**
	 * Only stateDefault, stateSwitch and a check for stateAntiIndulgence are used here. While it
	 * is stateSwitch (set by showRealNameStep), back navigation is blocked until continueAuth
	 * finishes the flow.
	 */
	private int authState;
	Context context = this;

	/**
	 * Read from config in onCreate.
	 */
	private boolean realNameRequired = false;
	/**
	 * Set when the captcha panel opens and cleared by any back press. The title back button uses
	 * it to return from the captcha panel to the upgrade form.
	 */
	boolean captchaShown = false;

	private TextView areaNameView;

	EditText accountInput, smsCodeInput, passwordInput;
	ImageButton accountClearButton, smsCodeClearButton;
	Button getCodeButton;
	/**
	 * Countdown on the get-code button. It is created once with the upgrade form and cancelled in
	 * onDestroy.
	 */
	ViewUtils.ButtonCountDownTimer codeCountdown;

	EditText captchaInput;
	ImageView captchaImage;
	private Button confirmButton, realNameSubmitButton, realNameDoneButton, captchaSubmitButton,
			switchButton;
	CheckBoxAgreeLayout agreeLayout;

	private ImageButton closeButton, backButton;
	private TextView headerTitleView;

	private View upgradeLayout, accountLayout, verifyLayout, captchaLayout, realNameLayout, contentLayout, payLayout;
	private View antiIndulgenceLayout, touristLimitLayout;
	private View realNameFormLayout, realNameDoneLayout;

	private ImageButton nameClearButton, idClearButton;
	private TextView payNameView;

	private RelativeLayout areaPickerLayout;
	private View bottomLayout;
	/**
	 * Country picker popup that writes the chosen name into areaNameView. sendVerifyCode and
	 * submitUpgradeCode read the selection back through CountryCodes.countryIndex.
	 */
	CountryPopup bottomHelper;
	private TextView antiFirstText, antiSecondText;
	private Button antiSubmitButton;

	/**
	 * Stored guest session. Most methods re-read touristUser from it right before use, so they see
	 * the latest stored session.
	 */
	TouristLoginCache userStore;
	/**
	 * Can be replaced in memory by showTouristLimit when token extras are supplied.
	 */
	private TouristUserParceable touristUser;

	// 实名认证信息
	EditText realNameInput, idNumberInput;
	private String notifyUrl;
	String username, password, role = "";
	/**
	 * Order fields for the reportOrder call in onBackPressed. They keep these defaults if reading
	 * the PayRequest fails.
	 */
	String gameMoney = "0";
	String gameUsername = "";

	// 切换登录
	private TextView nicknameText, switchAccountView, bindView;
	private Button logoutButton;
	private TextView limitNameView, limitContentView, limitCloseView;
	private Button limitBindButton;

	// 上报信息
	String money = "0";
	/**
	 * Built in onCreate from the extras. reportEvent replaces it with an instance built from
	 * SdkSettings.
	 */
	GameInfocReporter analyticsApi;
	String orderSign, itemName = "";

	private Animation enterAnimation, exitAnimation;

	/**
	 * Each path that hands off to another screen, or already delivered a result, clears this so
	 * onDestroy does not add a cancel result. The close button leaves it set, so closing reports a
	 * cancel.
	 */
	boolean sendCancelOnDestroy = true;
	/**
	 * Checked together with initialized before a guest-limit notice is shown from onCreate or
	 * onNewIntent.
	 */
	boolean limitHandled = false;
	/**
	 * Set once onCreate has set up the tourist, touristpay or authpay panel. After that,
	 * onNewIntent no longer shows a limit notice.
	 */
	private boolean initialized = false;
	/**
	 * Copy of PaymentActivity.isPayCaptcha. When it is true, any touristLimit intent closes this
	 * activity at once.
	 */
	private boolean payCaptchaMode = false;

	/**
	 * Its pending messages are removed in onDestroy so none run after the activity is gone.
	 */
	Handler handler = new TouristPanelHandler(this);

	/**
	 * 以 # 分隔, 奇数段高亮显示
	 */
	private String formatHighlight(String str) {
		// Null or empty input yields an empty string, which Html.fromHtml renders as nothing.
		if (TextUtils.isEmpty(str)) {
			return "";
		}
		StringBuffer sb = new StringBuffer();
		if (str.contains("#")) {
			// Segments at odd indexes are wrapped in a font tag. For example "a#b#c" splits to [a,
			// b, c] and only b is highlighted; "#x" splits to ["", x], so x is highlighted.
			// String.split drops trailing empty segments, so "a#b#" behaves like "a#b".
			String[] strs = str.split("#");
			for (int i = 0; i < strs.length; i++) {
				if (i % 2 != 0) {
					sb.append("<font color='#23aee5'>");
					sb.append(strs[i]);
					sb.append("</font>");
				} else {
					sb.append(strs[i]);
				}

			}
		} else {
			sb.append(str);
		}

		return sb.toString();
	}

	/**
	 * Finishes the flow once an upgrade or the real-name step is done, choosing by pageState: hand
	 * off to the bind screen, log in with the new credentials, or return the stored guest session
	 * to the caller. username and password must already be filled by submitUpgradeCode for the
	 * login and bind cases.
	 */
	final void continueAuth() {
		JSONObject result;
		String uid;
		String nickname;

		switch (pageState) {
		case stateLogin: {
			sendCancelOnDestroy = false;
			// The upgrade started from the welcome panel, so the bind screen receives the new
			// credentials. The flag is cleared before finish so onDestroy does not report a
			// cancel.
			new SdkActivityHelper((Activity) context).openTouristBind(callingPid, username, password);
			finish();
			break;
		}
		case stateCaptchaDone: {
			CaptchModel captchaModel = null;
			// The upgrade started from the pay panel (showUpgradePanel turns statePayPanel into
			// stateCaptchaDone), so the app logs in with the new account. TouristBindLoginCallback
			// handles the outcome.
			SdkBootstrap.taskLauncher.login(username, password, "", "", captchaModel,
					new TouristBindLoginCallback(this, context));
			break;
		}
		case stateAntiIndulgence: {
			// Same success JSON as sendLoginSuccess. With uid 42 and an empty nickname, both
			// username and nickname become "42".
			touristUser = userStore.getTouristUser();
			result = new JSONObject();
			uid = String.valueOf(touristUser.uid_long);
			String accessToken = touristUser.access_token;
			String expireTimes = String.valueOf(touristUser.expire_in);
			String refreshToken = touristUser.access_token;
			if (!TextUtils.isEmpty(touristUser.nickname)) {
				nickname = touristUser.nickname;
			} else {
				nickname = "" + touristUser.uid_long;
			}
			try {
				result.put("result", "1");
				result.put("uid", uid);
				result.put("username", nickname);
				result.put("nickname", nickname);
				result.put("access_token", accessToken);
				result.put("expire_times", expireTimes);
				result.put("refresh_token", refreshToken);
			} catch (JSONException e) {
				LogUtils.printExceptionStackTrace(e);
			}
			DataCollect.onLogin(context, uid, accessToken);
			finishWithResult(result);
			break;
		}
		default: {
			// Reached when the real-name step set authState to stateSwitch while pageState was
			// still stateDefault; the guest session is returned as a login success.
			if (authState == stateSwitch && pageState == stateDefault) {
				touristUser = userStore.getTouristUser();
				result = new JSONObject();
				uid = String.valueOf(touristUser.uid_long);
				String accessToken = touristUser.access_token;
				String expireTimes = String.valueOf(touristUser.expire_in);
				String refreshToken = touristUser.access_token;
				if (!TextUtils.isEmpty(touristUser.nickname)) {
					nickname = touristUser.nickname;
				} else {
					nickname = "" + touristUser.uid_long;
				}
				try {
					result.put("result", "1");
					result.put("uid", uid);
					result.put("username", nickname);
					result.put("nickname", nickname);
					result.put("access_token", accessToken);
					result.put("expire_times", expireTimes);
					result.put("refresh_token", refreshToken);
				} catch (JSONException e) {
					LogUtils.printExceptionStackTrace(e);
				}
				DataCollect.onLogin(context, uid, accessToken);
				finishWithResult(result);
			} else if (extras.getString("intent").equals("authpay")) {
				sendCancelOnDestroy = false;
				PayFlowHelper.resumePay(this, extras);
				finish();
			} else if (extras.getString("intent").equals("touristLimit")) {
				// Guest-limit flow: when it came from login, the bind screen opens; otherwise the
				// app logs in with the upgraded account via TouristLimitLoginCallback.
				if (TextUtils.equals("login", extras.getString("from"))) {
					sendCancelOnDestroy = false;
					new SdkActivityHelper((Activity) context).openTouristBind(callingPid, username, password);
					finish();
				} else {
					CaptchModel captchaModel = null;
					SdkBootstrap.taskLauncher.login(username, password, "", "", captchaModel,
							new TouristLimitLoginCallback(this, context));
				}
			}
			break;
		}
		}

	}

	/**
	 * Replaces the real-name view with the notice and hides both title buttons, so only the submit
	 * button can leave it. onBackPressed also returns early while the notice is visible. A type of
	 * 1 shows the parental tip; any other value shows the guardian tip. Both the message and the
	 * tip are parsed as HTML.
	 */
	void showAntiIndulgence(String message, int type) {
		antiIndulgenceLayout.setVisibility(View.VISIBLE);
		enterAnimation = AnimationUtils.loadAnimation(this, ResourceHelper.AnimRes.toLeft);
		exitAnimation = AnimationUtils.loadAnimation(this, ResourceHelper.AnimRes.fromRight);
		antiIndulgenceLayout.setAnimation(exitAnimation);
		realNameLayout.setAnimation(enterAnimation);
		enterAnimation.start();
		exitAnimation.start();
		closeButton.setVisibility(View.INVISIBLE);
		backButton.setVisibility(View.GONE);
		realNameLayout.setVisibility(View.GONE);
		headerTitleView.setText("提示");
		antiFirstText.setText(Html.fromHtml(message));
		if (type == 1) {// 家长模式
			antiSecondText.setText(Html.fromHtml(SdkApiConfig.getInstance().getParentalCommonTip()));
		} else {// 防沉迷模式
			antiSecondText.setText(Html.fromHtml(SdkApiConfig.getInstance().getGuardianCommonTip()));
		}
		antiSubmitButton.setOnClickListener(new TouristAntiIndulgenceExitListener(this));

	}

	/**
	 * Builds a new reporter from the current SdkSettings and stores it in analyticsApi, so a later
	 * reportOrder in onBackPressed uses this instance. Any Throwable is swallowed so reporting
	 * never breaks the flow.
	 */
	void reportEvent(String event, String authType) {
		try {
			analyticsApi = new GameInfocReporter(context,
					SdkSettings.serverId,
					SdkSettings.merchantId,
					SdkSettings.appId,
					"",
					"1",
					SdkSettings.versionName,
					SdkSettings.distributor,
					"3");
			analyticsApi.reportAntiIndulgence(event, authType);
		} catch (Throwable e) {
			// 上报失败不影响流程
		}
	}

	/**
	 * Shows the guest-limit notice. When both a token and a uid are passed, they override the
	 * stored session in memory; if the uid is not numeric, Long.parseLong throws
	 * NumberFormatException out of this method. from_to is the dc_action value passed on to the
	 * close listener.
	 */
	private void showTouristLimit(String text, final String from_to, String fromvalue, String android_token,
								  String token_uid, String token_username) {
		touristUser = userStore.getTouristUser();
		if (!TextUtils.isEmpty(android_token) && !TextUtils.isEmpty(token_uid)) {
			if (touristUser == null) {
				touristUser = new TouristUserParceable();
			}
			touristUser.access_token = android_token;
			touristUser.uid_long = Long.parseLong(token_uid);
			touristUser.nickname = token_username;
		}
		// The notice appears only for a logged-in session that has a token, or when the notice
		// came from login. Otherwise the activity finishes quietly with no cancel result.
		if ((touristUser != null && !TextUtils.isEmpty(touristUser.access_token) && touristUser.is_login)
				|| TextUtils.equals("login", fromvalue)) {
			// -1 matches no state constant, which sends later calls into the default and
			// final-else branches.
			pageState = -1;
			if (touristUser != null) {
				String name = TextUtils.isEmpty(touristUser.nickname) ? "" + touristUser.uid_long : touristUser.nickname;
				limitNameView.setText(name);
			}
			limitContentView.setText(Html.fromHtml(formatHighlight(text)));
			touristLimitLayout.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.VISIBLE);
			closeButton.setVisibility(View.INVISIBLE);
			backButton.setVisibility(View.GONE);
			headerTitleView.setText("提示");
			// Coming from login, the close link becomes a switch action: it logs out, opens the
			// login screen and finishes without a cancel result.
			if (TextUtils.equals("login", fromvalue)) {
				limitCloseView.setText("切 换");
				limitCloseView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SdkBootstrap.utils.loginout(context);
						new SdkActivityHelper((Activity) context).openLogin(callingPid);
						sendCancelOnDestroy = false;
						finish();
					}
				});
			} else {
				limitCloseView.setText("我知道了");
				// Otherwise the close link is handled by TouristLimitCloseListener with the
				// dc_action value.
				limitCloseView.setOnClickListener(new TouristLimitCloseListener(this, from_to));
			}
			limitBindButton.setOnClickListener(new TouristLimitUpgradeListener(this));
			return;
		}
		sendCancelOnDestroy = false;
		finish();
	}

	/**
	 * Sends the real-name form. For authpay the uid comes from the full-account cache; otherwise
	 * it comes from touristUser. If neither is available, uidString keeps its earlier value, which
	 * starts out null.
	 */
	final void submitRealName() {
		if (extras.getString("intent").equals("authpay")) {
			UserParcelable touristUserModel = new UserCache(context).getUser();
			if (touristUserModel != null) {
				uidString = String.valueOf(touristUserModel.uid_long);
			}
		} else {
			if (touristUser != null) {
				uidString = String.valueOf(touristUser.uid_long);
			}
		}

		// Only space characters are removed, so "A B" becomes "AB"; tabs and other whitespace stay
		// in the value.
		String name = realNameInput.getText().toString().replaceAll(" ", "");
		String id = idNumberInput.getText().toString().replaceAll(" ", "");
		SdkBootstrap.taskLauncher.submitRealNameAuth(uidString, name, id, new TouristRealNameCallback(this, context));

	}

	/**
	 * 实名认证
	 */
	final void showRealNameDone() {
		realNameDoneLayout.setVisibility(View.VISIBLE);
		enterAnimation = AnimationUtils.loadAnimation(this, ResourceHelper.AnimRes.toLeft);
		exitAnimation = AnimationUtils.loadAnimation(this, ResourceHelper.AnimRes.fromRight);
		realNameFormLayout.setAnimation(enterAnimation);
		realNameDoneLayout.setAnimation(exitAnimation);
		enterAnimation.start();
		exitAnimation.start();
		realNameFormLayout.setVisibility(View.GONE);
	}

	/**
	 * 显示实名认证页
	 */
	private void showRealNameStep() {
		contentLayout.setVisibility(View.VISIBLE);
		accountLayout.setVisibility(View.GONE);
		realNameLayout.setVisibility(View.VISIBLE);
		realNameDoneLayout.setVisibility(View.GONE);
		realNameFormLayout.setVisibility(View.VISIBLE);
		headerTitleView.setText(getString(ResourceHelper.StringRes.authTitle));
		enterAnimation = AnimationUtils.loadAnimation(this, ResourceHelper.AnimRes.toLeft);
		exitAnimation = AnimationUtils.loadAnimation(this, ResourceHelper.AnimRes.fromRight);
		verifyLayout.setAnimation(enterAnimation);
		realNameLayout.setAnimation(exitAnimation);
		enterAnimation.start();
		exitAnimation.start();
		backButton.setVisibility(View.INVISIBLE);
		closeButton.setVisibility(View.GONE);
		upgradeLayout.setVisibility(View.GONE);
		verifyLayout.setVisibility(View.GONE);
		authState = stateSwitch;
	}

	private void showPayPanel() {
		// Views are bound on the first call only; payNameView being null marks that the setup has
		// not run yet. This needs a stored guest session, because touristUser is dereferenced.
		if (payNameView == null) {

			payNameView = (TextView) findViewById(ResourceHelper.IdRes.touristPayName);
			switchButton = (Button) findViewById(ResourceHelper.IdRes.idTouristPayUp);

			touristUser = userStore.getTouristUser();
			String nickname = TextUtils.isEmpty(touristUser.nickname) ? String.valueOf(touristUser.uid_long)
					: touristUser.nickname;
			payNameView.setText(nickname);

			switchButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opening the upgrade form from here moves pageState to stateCaptchaDone, so
					// continueAuth then logs in with the new credentials.
					showUpgradePanel();
				}
			});
		}
		payLayout.setVisibility(View.VISIBLE);
		pageState = statePayPanel;
		headerTitleView.setText("");
		backButton.setVisibility(View.GONE);
		closeButton.setVisibility(View.VISIBLE);
		contentLayout.setVisibility(View.VISIBLE);
		// The pay gate uses a narrow 160dp content column, and showUpgradePanel widens it to
		// 260dp.
		contentLayout.setLayoutParams(new LinearLayout.LayoutParams(SdkBootstrap.utils.dip2px(context, (float) 160.0),
				LinearLayout.LayoutParams.MATCH_PARENT));
		captchaLayout.setVisibility(View.GONE);
		verifyLayout.setVisibility(View.GONE);
		accountLayout.setVisibility(View.GONE);
		upgradeLayout.setVisibility(View.GONE);
	}

	/**
	 * Opens the upgrade form. Its views and listeners are set up lazily, with accountInput being
	 * null marking the first call. Then it slides in from whichever panel pageState names and
	 * moves pageState to the matching upgrade state.
	 */
	final void showUpgradePanel() {
		verifyLayout.setVisibility(View.VISIBLE);

		if (accountInput == null) {
			accountInput = (EditText) findViewById(ResourceHelper.IdRes.editUsernameBind);
			smsCodeInput = (EditText) findViewById(ResourceHelper.IdRes.editCaptchaBind);
			passwordInput = (EditText) findViewById(ResourceHelper.IdRes.editPasswordBind);

			accountClearButton = (ImageButton) findViewById(ResourceHelper.IdRes.bindUsernameDel);
			smsCodeClearButton = (ImageButton) findViewById(ResourceHelper.IdRes.bindCaptchaDel);
			agreeLayout = (CheckBoxAgreeLayout) findViewById(ResourceHelper.IdRes.idCheckboxAgreeLayoutTouristBind);

			confirmButton = (Button) findViewById(ResourceHelper.IdRes.submitBind);
			getCodeButton = (Button) findViewById(ResourceHelper.IdRes.idBindObtain);

			accountInput.setOnTouchListener(new ViewUtils.TouchVisibilityListener(accountInput, accountClearButton));
			accountInput.setOnFocusChangeListener(new ViewUtils.FocusVisibilityListener(accountClearButton));
			accountInput.addTextChangedListener(new ViewUtils.TextVisibilityWatcher(accountClearButton));

			smsCodeInput.setOnTouchListener(new ViewUtils.TouchVisibilityListener(smsCodeInput, smsCodeClearButton));
			smsCodeInput.setOnFocusChangeListener(new ViewUtils.FocusVisibilityListener(smsCodeClearButton));
			smsCodeInput.addTextChangedListener(new ViewUtils.TextVisibilityWatcher(smsCodeClearButton));

			passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						passwordInput.setSelection(passwordInput.length());
					}
				}
			});
			accountClearButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					accountInput.setText("");
				}
			});
			smsCodeClearButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					smsCodeInput.setText("");
				}
			});
			agreeLayout.setButtonOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showAgreement("type_service");
				}
			});

			agreeLayout.setPrivacyButtonOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showAgreement("type_privacy");
				}
			});

			// The submit listener is expected to lead to submitUpgradeCode, which reads these
			// inputs.
			confirmButton.setOnClickListener(new TouristUpgradeSubmitListener(this));

			codeCountdown = new ViewUtils.ButtonCountDownTimer(getCodeButton);
			getCodeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The first code request is sent without a captcha. showCaptchaPanel resends
					// it with the captcha text the user enters.
					sendVerifyCode(accountInput, "", "");
				}
			});
		}

		// From the welcome panel it slides left, shows back instead of close, and sets stateLogin
		// so that back returns to the welcome panel.
		if (pageState == stateDefault) {
			enterAnimation = AnimationUtils.loadAnimation(this, ResourceHelper.AnimRes.toLeft);
			exitAnimation = AnimationUtils.loadAnimation(this, ResourceHelper.AnimRes.fromRight);
			accountLayout.setAnimation(enterAnimation);
			verifyLayout.setAnimation(exitAnimation);
			enterAnimation.start();
			exitAnimation.start();
			closeButton.setVisibility(View.GONE);
			backButton.setVisibility(View.VISIBLE);
			pageState = stateLogin;
		} else if (pageState == stateUpgradeCaptcha) {
			enterAnimation = AnimationUtils.loadAnimation(this, ResourceHelper.AnimRes.fromLeft);
			exitAnimation = AnimationUtils.loadAnimation(this, ResourceHelper.AnimRes.toRight);
			verifyLayout.setAnimation(enterAnimation);
			captchaLayout.setAnimation(exitAnimation);
			enterAnimation.start();
			exitAnimation.start();
			closeButton.setVisibility(View.GONE);
			backButton.setVisibility(View.VISIBLE);
			pageState = stateLogin;
		} else if (pageState == stateUpgradeVerify) {
			enterAnimation = AnimationUtils.loadAnimation(this, ResourceHelper.AnimRes.fromLeft);
			exitAnimation = AnimationUtils.loadAnimation(this, ResourceHelper.AnimRes.toRight);
			verifyLayout.setAnimation(enterAnimation);
			captchaLayout.setAnimation(exitAnimation);
			enterAnimation.start();
			exitAnimation.start();
			closeButton.setVisibility(View.VISIBLE);
			backButton.setVisibility(View.GONE);
			pageState = stateCaptchaDone;
		} else if (pageState == statePayPanel) {
			enterAnimation = AnimationUtils.loadAnimation(this, ResourceHelper.AnimRes.fromLeft);
			exitAnimation = AnimationUtils.loadAnimation(this, ResourceHelper.AnimRes.toRight);
			verifyLayout.setAnimation(enterAnimation);
			payLayout.setAnimation(exitAnimation);
			pageState = stateCaptchaDone;
			closeButton.setVisibility(View.VISIBLE);
			backButton.setVisibility(View.GONE);
		} else {
			// The remaining cases cover pageState -1 and the limit states. A notice from login
			// becomes stateLimitLogin, and any other touristLimit becomes stateTouristLimit. Each
			// branch hides the notice and both title buttons, so the form cannot be left with
			// them.
			if (extras != null && TextUtils.equals("login", extras.getString("from"))) {
				touristLimitLayout.setVisibility(View.GONE);
				closeButton.setVisibility(View.GONE);
				pageState = stateLimitLogin;
				backButton.setVisibility(View.GONE);
			} else if (extras != null && extras.getString("intent").equals("touristLimit")
					&& !TextUtils.equals("login", extras.getString("from"))) {
				touristLimitLayout.setVisibility(View.GONE);
				closeButton.setVisibility(View.GONE);
				pageState = stateTouristLimit;
				backButton.setVisibility(View.GONE);
			} else if (pageState == stateLimitLogin) {
				touristLimitLayout.setVisibility(View.GONE);
				closeButton.setVisibility(View.GONE);
				backButton.setVisibility(View.GONE);
				if (TextUtils.equals("login", extras.getString("from"))) {

				}
			} else if (pageState == stateTouristLimit) {
				touristLimitLayout.setVisibility(View.GONE);
				closeButton.setVisibility(View.GONE);
				backButton.setVisibility(View.GONE);
			}
		}
		headerTitleView.setText("升级");

		upgradeLayout.setVisibility(View.VISIBLE);
		contentLayout.setVisibility(View.VISIBLE);
		contentLayout.setLayoutParams(new LinearLayout.LayoutParams(SdkBootstrap.utils.dip2px(context, (float) 260.0),
				LinearLayout.LayoutParams.MATCH_PARENT));
		accountLayout.setVisibility(View.GONE);
		captchaLayout.setVisibility(View.GONE);
		payLayout.setVisibility(View.GONE);

		// The code and password are cleared on every visit, but the account field keeps its text.
		smsCodeInput.setText("");
		passwordInput.setText("");

	}

	/**
	 * Shows the welcome panel and resets both authState and pageState to stateDefault. The slide
	 * animation plays only when coming back from the upgrade form (stateLogin).
	 */
	private void showLoginPanel() {
		accountLayout.setVisibility(View.VISIBLE);
		if (pageState == stateLogin) {
			enterAnimation = AnimationUtils.loadAnimation(this, ResourceHelper.AnimRes.fromLeft);
			exitAnimation = AnimationUtils.loadAnimation(this, ResourceHelper.AnimRes.toRight);
			accountLayout.setAnimation(enterAnimation);
			verifyLayout.setAnimation(exitAnimation);
			enterAnimation.start();
			exitAnimation.start();
		}
		upgradeLayout.setVisibility(View.GONE);
		contentLayout.setVisibility(View.GONE);
		verifyLayout.setVisibility(View.GONE);
		captchaLayout.setVisibility(View.GONE);
		payLayout.setVisibility(View.GONE);
		closeButton.setVisibility(View.GONE);
		backButton.setVisibility(View.VISIBLE);
		authState = stateDefault;
		pageState = stateDefault;
	}

	/**
	 * 显示验证码弹窗
	 */
	final void showCaptchaPanel() {
		captchaShown = true;
		if (captchaInput == null) {
			captchaInput = (EditText) findViewById(ResourceHelper.IdRes.captchaEdit);
			captchaImage = (ImageView) findViewById(ResourceHelper.IdRes.captchaImg);
			captchaSubmitButton = (Button) findViewById(ResourceHelper.IdRes.captchaLogin);
			captchaImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doGetCaptcha(captchaImage);
				}
			});
			captchaSubmitButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// An empty captcha is ignored. Otherwise the SMS request is sent again for the
					// same phone with the trimmed captcha text.
					if (TextUtils.isEmpty(captchaInput.getText())) {
						return;
					}
					sendVerifyCode(accountInput, "", captchaInput.getText().toString().trim());
				}
			});
		}
		captchaInput.setText("");

		if (captchaLayout.getVisibility() == View.VISIBLE) {
			doGetCaptcha(captchaImage);
			return;
		}
		captchaLayout.setVisibility(View.VISIBLE);
		contentLayout.setVisibility(View.VISIBLE);
		// A white placeholder is shown until performClick fires doGetCaptcha through the image's
		// click listener.
		captchaImage.setImageDrawable(new ColorDrawable(Color.WHITE));
		headerTitleView.setText("验证");
		captchaImage.performClick();

		enterAnimation = AnimationUtils.loadAnimation(this, ResourceHelper.AnimRes.toLeft);
		exitAnimation = AnimationUtils.loadAnimation(this, ResourceHelper.AnimRes.fromRight);

		captchaLayout.setAnimation(exitAnimation);
		verifyLayout.setAnimation(enterAnimation);

		// Records where the captcha was opened from, so back and showUpgradePanel can reverse the
		// move. Any other pageState is left unchanged.
		if (pageState == stateLogin) {
			pageState = stateUpgradeCaptcha;
		} else if (pageState == stateCaptchaDone) {
			pageState = stateUpgradeVerify;
		} else if (pageState == stateTouristLimit || pageState == stateLimitLogin) {
			pageState = stateLimitCaptcha;
		}
		enterAnimation.start();
		exitAnimation.start();

		upgradeLayout.setVisibility(View.GONE);
		verifyLayout.setVisibility(View.GONE);
		payLayout.setVisibility(View.GONE);

		closeButton.setVisibility(View.GONE);
		backButton.setVisibility(View.VISIBLE);

	}

	/**
	 * Reads the form into username and password, which continueAuth later uses for login or bind.
	 * The area code is the selected country's code. touristUser must be set, because its access
	 * token authorises the upgrade.
	 */
	final void submitUpgradeCode() {
		username = accountInput.getText().toString().trim();
		String areaCode = String.valueOf(((CountryInfo) CountryCodes.countries.get(CountryCodes.countryIndex)).getCountryCode());
		String captcha = smsCodeInput.getText().toString().trim();
		String token = touristUser.access_token;
		password = passwordInput.getText().toString().trim();

		SdkBootstrap.taskLauncher.upgradeAccount(username, areaCode, captcha, token, password,
				new TouristUpgradeCallback(this, context));
	}

	/**
	 * If config value 1 requires real-name verification after an upgrade, the real-name form comes
	 * first; otherwise the flow finishes straight away.
	 */
	final void routeAfterCheck() {
		if (SdkApiConfig.getInstance().getGuestUpdateRealnameVerified() == 1) {
			showRealNameStep();
		} else {
			continueAuth();
		}
	}

	/**
	 * Returns the current touristUser to the caller as a login result (result "1"). touristUser
	 * must not be null here.
	 */
	private void sendLoginSuccess() {
		JSONObject result = new JSONObject();
		String uid = String.valueOf(touristUser.uid_long);
		String accessToken = touristUser.access_token;
		String expireTimes = String.valueOf(touristUser.expire_in);
		String refreshToken = touristUser.access_token;
		String nickname = TextUtils.isEmpty(touristUser.nickname) ? "" + touristUser.uid_long : touristUser.nickname;
		try {
			result.put("result", "1");
			result.put("uid", uid);
			result.put("username", nickname);
			result.put("nickname", nickname);
			result.put("access_token", accessToken);
			result.put("expire_times", expireTimes);
			result.put("refresh_token", refreshToken);
		} catch (JSONException e) {
			LogUtils.printExceptionStackTrace(e);
		}

		DataCollect.onLogin(context, uid, accessToken);
		finishWithResult(result);
	}

	final void sendPayCancel() {
		// Acts only in the pay-related states or the authpay flow. Anywhere else it does nothing
		// and the activity stays open.
		if (pageState == stateCaptchaDone || pageState == statePayPanel || extras.getString("intent").equals("authpay")) {
			JSONObject result = new JSONObject();
			try {
				result.put("result", -1);
				result.put("error_msg", "用户取消支付");
				result.put("error_code", 6001);
			} catch (Exception e) {
				LogUtils.printExceptionStackTrace(e);
			}

			finishWithResult(result);
		}
	}

	/**
	 * Reads the phone and the selected area code, then starts TouristSendCodeTask with an empty
	 * argument array. The task is also given the view the phone number came from.
	 */
	protected void sendVerifyCode(TextView phoneView, final String captchaKey, final String captchaCode) {
		final String mobile = phoneView.getText().toString().trim();
		final String areaCode = String.valueOf(((CountryInfo) CountryCodes.countries.get(CountryCodes.countryIndex)).getCountryCode());

		new TouristSendCodeTask(this, mobile, captchaCode, areaCode, captchaKey, phoneView).execute(new String[0]);

	}

	/**
	 * Stores the JSON string under callingPid, then wakes whatever waits on that pid's lock
	 * object. A null result skips storing but still notifies. If no lock is registered,
	 * synchronizing on null throws NullPointerException; the catch logs it and the activity still
	 * finishes.
	 */
	protected void finishWithResult(JSONObject result) {
		if (result != null) {
			SdkActivityHelper.pidResults.put(callingPid, result.toString());
		}
		Integer lock = (Integer) SdkActivityHelper.pidLocks.get(callingPid);
		try {
			synchronized (lock) {
				lock.notifyAll();
			}
		} catch (Exception e) {
			LogUtils.printExceptionStackTrace(e);
		}
		sendCancelOnDestroy = false;
		finish(); // Done with this activity
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result 1003 returns the guest login. Result 1004 logs out both the account and the
		// guest, then returns error 6002. Any other result leaves the activity open.
		if (requestCode == licenseRequestCode) {
			if (resultCode == 1003) {
				sendLoginSuccess();
			} else if (resultCode == 1004) {
				SdkBootstrap.utils.loginoutUser(context);
				SdkBootstrap.utils.loginoutTourist(context);
				JSONObject result = new JSONObject();
				try {
					result.put("result", -1);
					result.put("error_msg", ErrorMessages.getMessage(6002));
					result.put("error_code", 6002);
				} catch (Exception e) {
					LogUtils.printExceptionStackTrace(e);
				}

				finishWithResult(result);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// The check order matters: the notices swallow back, then authpay reports and cancels, and
		// then pageState decides between stepping back, cancelling or finishing the login.
		captchaShown = false;

		if (antiIndulgenceLayout.getVisibility() == View.VISIBLE) {
			return;
		}
		if (touristLimitLayout.getVisibility() == View.VISIBLE) {
			return;
		}
		if (pageState != stateTouristLimit && pageState != stateLimitLogin) {
			if (extras.getString("intent").equals("authpay")) {
				// The cancelled real-name check is reported as an order event with code 6001
				// before the cancel result is sent.
				analyticsApi.reportOrder(1, money, gameUsername, role, gameMoney, "", outTradeNo, itemName,
						6001, orderSign, "支付实名认证取消", "", "", "");

				sendPayCancel();
			} else {
				if (authState == stateSwitch) {
					ToastUtils.showToast(context, "请先完成实名认证!");
					return;
				} else if (pageState == stateAntiIndulgence && authState == stateAntiIndulgence) {
					ToastUtils.showToast(context, "请先完成实名认证!");
					return;
				} else if (pageState == stateLogin) {
					showLoginPanel();
					return;
				} else if (pageState == stateUpgradeCaptcha) {
					showUpgradePanel();
					return;
				} else if (pageState == stateUpgradeVerify) {
					showUpgradePanel();
					return;
				} else if (pageState == stateCaptchaDone) {
					sendPayCancel();
					return;
				} else if (pageState == statePayPanel) {
					sendPayCancel();
					return;
				} else if (pageState == stateLimitCaptcha) {
					showUpgradePanel();
					return;
				}
				// Leaving the welcome panel finishes the guest login. A uid seen for the first
				// time is recorded as not yet accepted.
				touristUser = userStore.getTouristUser();
				AgreementStore agreementStore = new AgreementStore(context);
				if (!agreementStore.isStored("" + touristUser.uid_long)) {
					agreementStore.setStored("" + touristUser.uid_long, false);
				}
				// If the agreement is not required, or this uid already accepted it, the login
				// succeeds now. Otherwise the agreement screen opens and onActivityResult finishes
				// the flow.
				if (!SdkApiConfig.getInstance().isAgreementAccepted()
						|| agreementStore.isAccepted("" + touristUser.uid_long)) {
					sendLoginSuccess();
				} else {
					Intent intent = new Intent(context, LicenseAgreementActivity.class);
					intent.putExtra("IN_TYPE", "IN_TYPE_TOUR_AUTO_LOGIN");
					intent.putExtra("UID", "" + touristUser.uid_long);
					startActivityForResult(intent, licenseRequestCode);
				}
			}
		}
	}

	/**
	 * Binds views and listeners first. It then overrides SdkSettings with any non-empty extras,
	 * copies the order data, and finally picks the starting panel from the "intent" extra.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final ObraTix main = ObraTix.getInstance();
		// Without the main instance nothing can be shown, so the activity closes at once and
		// onDestroy handles the result.
		if (main == null) {
			finish();
			return;
		}
		setContentView(ResourceHelper.LayoutRes.activityTourist);
		bottomLayout = findViewById(ResourceHelper.IdRes.touristMainLayout);
		userStore = new TouristLoginCache(context);
		contentLayout = findViewById(ResourceHelper.IdRes.titleLayout);
		upgradeLayout = findViewById(ResourceHelper.IdRes.areaLayout);
		accountLayout = findViewById(ResourceHelper.IdRes.touristWelLayout);
		verifyLayout = findViewById(ResourceHelper.IdRes.touristBindLayout);
		captchaLayout = findViewById(ResourceHelper.IdRes.touristCaptchaLayout);
		payLayout = findViewById(ResourceHelper.IdRes.touristPayLayout);
		realNameLayout = findViewById(ResourceHelper.IdRes.touristAuthLayout);

		antiIndulgenceLayout = findViewById(ResourceUtil.getResourceId(context, "obratix_antiIndulgenceLayout"));
		touristLimitLayout = findViewById(ResourceUtil.getResourceId(context, "obratix_touristLimitLayout"));

		antiSubmitButton = (Button) findViewById(ResourceUtil.getResourceId(context, "bagamesdk_anti_submit"));
		antiFirstText = (TextView) findViewById(ResourceUtil.getResourceId(context, "obratix_anti_firsttext"));
		antiSecondText = (TextView) findViewById(ResourceUtil.getResourceId(context, "obratix_anti_secondtext"));
		limitNameView = (TextView) findViewById(ResourceUtil.getResourceId(context, "obratix_tourist_limit_name"));
		limitContentView = (TextView) findViewById(ResourceUtil.getResourceId(context, "obratix_tourist_limit_content"));
		limitBindButton = (Button) findViewById(ResourceUtil.getResourceId(context, "bagamesdk_tourist_limit_bind"));
		limitCloseView = (TextView) findViewById(ResourceUtil.getResourceId(context, "bagamesdk_tourist_limit_close"));

		closeButton = (ImageButton) findViewById(ResourceHelper.IdRes.titleClose);
		backButton = (ImageButton) findViewById(ResourceHelper.IdRes.titleBack);
		headerTitleView = (TextView) findViewById(ResourceHelper.IdRes.titleContent);

		closeButton.setVisibility(View.GONE);

		contentLayout.setVisibility(View.GONE);

		realNameRequired = SdkApiConfig.getInstance().isRealnameRequired();

		Intent intent = getIntent();
		extras = intent.getExtras();

		realNameFormLayout = findViewById(ResourceHelper.IdRes.authSubmitLayout);
		realNameDoneLayout = findViewById(ResourceHelper.IdRes.authSuccessLayout);
		realNameInput = (EditText) findViewById(ResourceHelper.IdRes.editAuthenticationName);
		idNumberInput = (EditText) findViewById(ResourceHelper.IdRes.editAuthenticationIdNumber);
		realNameSubmitButton = (Button) findViewById(ResourceHelper.IdRes.authenticationSubmit);

		nameClearButton = (ImageButton) findViewById(ResourceHelper.IdRes.authenticationNameDel);
		idClearButton = (ImageButton) findViewById(ResourceHelper.IdRes.authenticationIdNumberDel);
		realNameDoneButton = (Button) findViewById(ResourceHelper.IdRes.authSuccessConfirm);

		realNameInput.addTextChangedListener(new ViewUtils.TextVisibilityWatcher(nameClearButton));
		realNameInput.setOnTouchListener(new ViewUtils.TouchVisibilityListener(realNameInput, nameClearButton));
		realNameInput.setOnFocusChangeListener(new ViewUtils.FocusVisibilityListener(nameClearButton));
		idNumberInput.addTextChangedListener(new ViewUtils.TextVisibilityWatcher(idClearButton));
		idNumberInput.setOnTouchListener(new ViewUtils.TouchVisibilityListener(idNumberInput, idClearButton));
		idNumberInput.setOnFocusChangeListener(new ViewUtils.FocusVisibilityListener(idClearButton));
		nameClearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				realNameInput.setText("");
			}
		});

		idClearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				idNumberInput.setText("");
			}
		});

		realNameSubmitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(realNameInput.getText()) || TextUtils.isEmpty(idNumberInput.getText())) {
					return;
				}

				submitRealName();
			}
		});

		realNameDoneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				continueAuth();
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (antiIndulgenceLayout.getVisibility() == View.VISIBLE) {
					return;
				}
				if (touristLimitLayout.getVisibility() == View.VISIBLE) {
					return;
				}
				if (pageState != stateTouristLimit && pageState != stateLimitLogin) {
					if (extras.getString("intent").equals("authpay")) {
						sendPayCancel();
						return;
					}
					if (authState == stateSwitch) {
						// do nothing
						return;
					}
					if (pageState == stateCaptchaDone) {
						sendPayCancel();
					} else if (captchaShown) {
						captchaShown = false;
						showUpgradePanel();
					} else {
						showLoginPanel();
					}
				}
			}
		});

		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		areaPickerLayout = (RelativeLayout) findViewById(ResourceHelper.IdRes.idRegAreaRl);
		areaNameView = (TextView) findViewById(ResourceHelper.IdRes.idRegAreaName);

		areaNameView.setText(((CountryInfo) CountryCodes.countries.get(CountryCodes.countryIndex)).getCountryName());

		bottomHelper = new CountryPopup(context, areaNameView, contentLayout, bottomLayout, contentLayout);

		areaPickerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bottomHelper.showNowActionDialog();
			}
		});

		// Each SdkSettings field is replaced only when its extra is non-empty. callingPid is read
		// before the PayRequest, so an exception while reading the request still leaves the pid
		// set; the rest of the order fields keep their defaults.
		if (extras != null) {
			try {
				SdkSettings.appId = !TextUtils.isEmpty(extras.getString("appId"))
						? extras.getString("appId")
						: SdkSettings.appId;
				SdkSettings.distributor = !TextUtils.isEmpty(extras.getString("channel"))
						? extras.getString("channel")
						: SdkSettings.distributor;
				SdkSettings.serverId = !TextUtils.isEmpty(extras.getString("serverId"))
						? extras.getString("serverId")
						: SdkSettings.serverId;
				SdkSettings.merchantId = !TextUtils.isEmpty(extras.getString("merchantId"))
						? extras.getString("merchantId")
						: SdkSettings.merchantId;
				SdkSettings.deviceId = !TextUtils.isEmpty(extras.getString("key"))
						? extras.getString("key")
						: SdkSettings.deviceId;
				SdkSettings.appSecret = !TextUtils.isEmpty(extras.getString("appKey"))
						? extras.getString("appKey")
						: SdkSettings.appSecret;

				callingPid = extras.getInt("CallingPid");

				payRequest = extras.getParcelable("request");
				outTradeNo = payRequest.out_trade_no;

				String serverId = extras.getString("serverId");
				String merchantId = extras.getString("merchantId");
				String appId = extras.getString("appId");
				String uid = String.valueOf(payRequest.uid);
				String gameId = payRequest.version;
				String distributor = extras.getString("channel");
				money = String.valueOf(payRequest.money);
				gameUsername = payRequest.username;
				role = payRequest.role;
				gameMoney = String.valueOf(payRequest.game_money);
				itemName = payRequest.item_name;
				orderSign = payRequest.order_sign;
				notifyUrl = payRequest.notify_url;
				analyticsApi = new GameInfocReporter(context, serverId, merchantId, appId, uid, "1", gameId,
						distributor, "3");
			} catch (Exception e) {
				LogUtils.printExceptionStackTrace(e);
			}
		} else {
			// With no extras, only the views are bound and no panel is chosen.
			return;
		}
		try {
			payCaptchaMode = PaymentActivity.isPayCaptcha;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// During a pay captcha a limit notice is not shown. The finish goes through onDestroy,
		// which records a kick or sends a cancel.
		if (payCaptchaMode && intent.getStringExtra("intent").equals("touristLimit")) {
			finish();
			return;
		}

		// A guest-limit notice takes priority; otherwise the three setup intents each mark the
		// activity initialized and open their panel.
		if (extras.getString("intent").equals("touristLimit") && !limitHandled) {
			String dc_action = extras.getString("dc_action");
			showTouristLimit(extras.getString("dc_view"), dc_action, extras.getString("from"),
					extras.getString("access_key"), extras.getString("uid"), extras.getString("uname"));
		} else {
			if (extras.getString("intent").equals("tourist")) {

				// Welcome panel: switch logs out and opens the login screen, and the other two
				// controls go to their listeners.
				switchAccountView = (TextView) findViewById(ResourceHelper.IdRes.idTouristSwitch);
				nicknameText = (TextView) findViewById(ResourceHelper.IdRes.touristName);
				bindView = (TextView) findViewById(ResourceHelper.IdRes.idTouristEnter);
				logoutButton = (Button) findViewById(ResourceHelper.IdRes.idTouristWelUp);

				touristUser = userStore.getTouristUser();

				if (touristUser != null) {
					String nickname = TextUtils.isEmpty(touristUser.nickname) ? "" + touristUser.uid_long
							: touristUser.nickname;
					nicknameText.setText(nickname);
				}
				switchAccountView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						SdkBootstrap.utils.loginout(context);
						new SdkActivityHelper((Activity) context).openLogin(callingPid);
						sendCancelOnDestroy = false;
						finish();
					}
				});
				bindView.setOnClickListener(new TouristEnterGameListener(this));
				logoutButton.setOnClickListener(new TouristUpgradeListener(this));
				initialized = true;
				showLoginPanel();
			} else if (this.extras.getString("intent").equals("touristpay")) {
				initialized = true;
				showPayPanel();
			} else if (this.extras.getString("intent").equals("authpay")) {
				initialized = true;
				// pageState -1 makes continueAuth take its default branch, where authpay resumes
				// the payment.
				pageState = -1;
				showRealNameStep();
				contentLayout.setVisibility(View.VISIBLE);
				backButton.setVisibility(View.VISIBLE);
				closeButton.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onDestroy() {
		ProgressDialogUtils.dismissProgressDialog();

		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}

		if (codeCountdown != null) {
			codeCountdown.cancel();
			codeCountdown = null;
		}

		// 记录游客被踢出的状态
		if (extras != null && extras.getString("intent").equals("touristLimit")
				&& TextUtils.equals(extras.getString("dc_action"), "2") && TextUtils.isEmpty(extras.getString("from"))) {
			String dc_action = extras.getString("dc_action");
			String dc_view = extras.getString("dc_view");

			BuvidHelper.putValue(context, "u3dTag", "isTouristKill");
			BuvidHelper.putValue(context, "dc_action", dc_action);
			BuvidHelper.putValue(context, "dc_view", dc_view);
		} else if (sendCancelOnDestroy) {
			JSONObject cancel = new JSONObject();
			try {
				cancel.put("result", -1);
				cancel.put("error_msg", "用户取消");
				cancel.put("error_code", 6001);
			} catch (Exception e) {
				LogUtils.printExceptionStackTrace(e);
			}
			finishWithResult(cancel);
		}
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		try {
			payCaptchaMode = PaymentActivity.isPayCaptcha;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		if (payCaptchaMode && intent.getStringExtra("intent").equals("touristLimit")) {
			finish();
			return;
		}
		if (!initialized && !limitHandled && intent != null
				&& intent.getStringExtra("intent").equals("touristLimit")
				&& TextUtils.equals(intent.getStringExtra("dc_action"), "2")) {
			extras = intent.getExtras();
			String dc_action = intent.getStringExtra("dc_action");
			showTouristLimit(intent.getStringExtra("dc_view"), dc_action, "", "", "", "");
		}
	}

}
