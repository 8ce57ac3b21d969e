/*
 * Connects callers to the SDK's screens and to the cached login state; the methods that return
 * strings answer with JSON or plain text. The blocking methods (register, prePay, openNotice,
 * openGameExit) build an extras Bundle, start a screen, then wait on a per-pid lock object in the
 * static pidLocks map and read the result from pidResults under the same pid. The open* methods
 * start a screen and return at once. logout, isLoggedIn, getUserInfo and isRealNameAuth answer
 * from SdkBootstrap.utils and local caches. Guarded methods called while another guarded call is
 * in progress return "have runing".
 */
package com.obratix.android.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.text.TextUtils;

import com.obratix.android.ErrorMessages;
import com.obratix.android.SdkBootstrap;
import com.obratix.android.SdkConstants;
import com.obratix.android.activity.ExitActivity;
import com.obratix.android.activity.Login_RegActivity;
import com.obratix.android.activity.NoticeActivity;
import com.obratix.android.activity.PaymentActivity;
import com.obratix.android.activity.PrePayActivity;
import com.obratix.android.activity.TouristActivity;
import com.obratix.android.activity.WelcomeActivity;
import com.obratix.android.api.AccountSyncThread;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.api.GameInfocReporter;
import com.obratix.android.api.SdkApiClient;
import com.obratix.android.api.SdkApiConfig;
import com.obratix.android.callbacklistener.InitCallbackListener;
import com.obratix.android.dynamic.IConstant;
import com.obratix.android.model.FlowInfo;
import com.obratix.android.model.SdkSettings;
import com.obratix.android.model.TouristLoginCache;
import com.obratix.android.model.TouristUserParceable;
import com.obratix.android.model.UserCache;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.utils.DeviceFingerprint;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.SdkUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkActivityHelper
{
	/**
	 * Keyed by calling pid. The stored Integer is the monitor a blocking call waits on, so
	 * whatever ends the wait must notify the very object returned by pidLocks.get(pid). Entries
	 * are created on demand and removed once the wait ends; being static, the map is shared by
	 * every helper instance.
	 */
	public static HashMap<Integer, Integer> pidLocks = new HashMap<Integer, Integer>();
	/**
	 * Results for blocking calls, keyed by pid and read after the wait; this class only reads the
	 * map.
	 */
	public static HashMap<Integer, Object> pidResults = new HashMap<Integer, Object>();
	/**
	 * Context for every Intent and cache built here; ConfigTask and InitTask read it directly
	 * through package access.
	 */
	Activity activity;
	/**
	 * Reentry guard for the string-returning methods, cleared again before each of their return
	 * statements.
	 */
	private boolean running = false;
	private Bundle extras = null; // made anew by each call: a screen gets only its own call's keys

	public SdkActivityHelper(Activity activity)
	{
		this.activity = activity;
	}

	/**
	 * Creates a Bundle when none is given and always writes CallingPid into it, overwriting any
	 * value the caller set. A Bundle passed in by the caller is changed in place before it is
	 * attached to the Intent.
	 */
	public static void startActivityWithPid(Context activity,
			Class intentClass, int pid, Bundle extras)
	{
		Intent intent = new Intent(activity, intentClass);
		if (extras == null)
		{
			extras = new Bundle();
		}
		extras.putInt("CallingPid", pid);
		intent.putExtras(extras);
		activity.startActivity(intent);
	}

	/**
	 * Blocking register flow: fills extras from SdkSettings, starts Login_RegActivity in register
	 * mode, then parks on this pid's lock until woken and returns the pidResults entry as text.
	 */
	public String register()
	{
		if (this.running)
		{
			return "have runing";
		}
		this.running = true;
		// Inside a binder transaction this is the caller's pid; outside one it is this process's
		// own pid, so local calls all share one lock entry.
		int pid = Binder.getCallingPid();
		// Reuses an existing lock for this pid; otherwise the boxed pid itself becomes the monitor
		// object.
		if (!pidLocks.containsKey(Integer.valueOf(pid)))
		{
			pidLocks.put(Integer.valueOf(pid), Integer.valueOf(pid));
		}
		this.extras = new Bundle();
		// A failure while filling the Bundle is only logged, and the screen is still started with
		// whatever keys were added.
		try
		{
			this.extras.putString("appId", SdkSettings.appId);
			this.extras.putString("merchantId", SdkSettings.merchantId);
			this.extras.putString("serverId", SdkSettings.serverId);
			this.extras.putString("key", SdkSettings.deviceId);
			this.extras.putString("channel", SdkSettings.distributor);
			this.extras.putString("appKey", SdkSettings.appSecret);
			this.extras.putInt("CallingPid", pid);
			this.extras.putString("intent", "register");
		}
		catch (Exception e)
		{
			LogUtils.printExceptionStackTrace(e);
		}
		startActivityWithPid(this.activity, Login_RegActivity.class, pid,
				this.extras);
		try
		{
			// blocks until the started activity notifies this pid's lock
			synchronized (pidLocks.get(Integer.valueOf(pid)))
			{
				pidLocks.get(Integer.valueOf(pid)).wait();
				// Removed while still holding the monitor, so the next blocking call from this pid
				// puts a new lock entry into the map.
				pidLocks.remove(Integer.valueOf(pid));
			}
			// A non-null result is returned through toString; a missing one becomes an empty
			// string.
			Object value = pidResults.get(Integer.valueOf(pid));
			if (value != null)
			{
				this.running = false;
				return value.toString();
			}
			this.running = false;
			return "";
		}
		catch (InterruptedException e)
		{
			// An interrupted wait skips the remove above, so the lock entry stays in pidLocks, and
			// the call returns the fixed marker localInterruptedException.
			LogUtils.printExceptionStackTrace(e);
			this.running = false;
			return "localInterruptedException";
		}
	}

	/**
	 * Same blocking flow as register, but it starts PrePayActivity and passes a PayRequest. The
	 * amounts cross over: amount goes into money and fee into game_money, so amount 600 with fee
	 * 60 gives money 600 and game_money 60. The serverId extra is the zone_id argument, not
	 * SdkSettings.serverId; the channel, game and merchant ids come from SdkSettings.
	 */
	public String prePay(long uid, String username, String role, String zone_id, int amount, int fee, String orderNo, String productName, String productDesc, String extension_info, String notifyUrl, String orderSign)
	{
		if (this.running)
		{
			return "have runing";
		}
		this.running = true;
		int pid = Binder.getCallingPid();
		if (!pidLocks.containsKey(Integer.valueOf(pid)))
		{
			pidLocks.put(Integer.valueOf(pid), Integer.valueOf(pid));
		}
		this.extras = new Bundle();
		try
		{
			PayRequest request = new PayRequest();
			request.uid = uid;
			request.username = username;
			request.role = role;
			request.channel_id = SdkSettings.distributor;
			request.game_id = SdkSettings.appId;
			request.game_money = fee;
			request.merchant_id = SdkSettings.merchantId;
			request.money = amount;
			request.timestemp = SdkApiConfig.elapsedSinceServerTime();
			request.out_trade_no = orderNo;
			request.item_name = productName;
			request.item_desc = productDesc;
			request.version = SdkSettings.versionName;
			request.zone_id = zone_id;
			request.extension_info = extension_info;
			request.notify_url = notifyUrl;
			request.order_sign = orderSign;
			this.extras.putInt("CallingPid", pid);
			this.extras.putString("appId", SdkSettings.appId);
			this.extras.putString("merchantId", SdkSettings.merchantId);
			this.extras.putString("serverId", zone_id);
			this.extras.putString("key", SdkSettings.deviceId);
			this.extras.putString("channel", SdkSettings.distributor);
			this.extras.putString("appKey", SdkSettings.appSecret);
			// Sent as a Parcelable, so PayRequest has to implement Parcelable for this
			// putParcelable call to compile.
			this.extras.putParcelable("request", request);
			this.extras.putString("intent", "prePay");
		}
		catch (Exception e)
		{
			LogUtils.printExceptionStackTrace(e);
		}
		startActivityWithPid(this.activity, PrePayActivity.class, pid,
				this.extras);
		try
		{
			synchronized (pidLocks.get(Integer.valueOf(pid)))
			{
				pidLocks.get(Integer.valueOf(pid)).wait();
				pidLocks.remove(Integer.valueOf(pid));
			}
			Object value = pidResults.get(Integer.valueOf(pid));
			if (value == null)
			{
				this.running = false;
				return "";
			}
			this.running = false;
			return value.toString();
		}
		catch (InterruptedException e)
		{
			LogUtils.printExceptionStackTrace(e);
			this.running = false;
			return "localInterruptedException";
		}
	}

	/**
	 * Asks SdkApiClient.getFreeUrl for a substitute URL and answers with JSON holding result and
	 * target_url. When the server gives no target, or any exception occurs, target_url falls back
	 * to the original unencoded url with result 1. Each outcome is also passed to
	 * GameInfocReporter.reportFreeFlow.
	 */
	public String getFreeUrl(final String url, String cExtInfo, final String exception_type)
	{
		String ip = SdkUtils.getLocalIpAddress();
		String encode = url;
		try
		{
			encode = URLEncoder.encode(encode, "utf-8");
		}
		catch (UnsupportedEncodingException e)
		{
			LogUtils.printExceptionStackTrace(e);
		}
		IConstant kit = new SdkConstants();
		String deviceinfo = DeviceFingerprint.getFingerprint(this.activity);
		// Strips spaces, tabs and line breaks from the fingerprint; for example "abc 12\nxy"
		// becomes "abc12xy".
		String DEVICEINFO = deviceinfo.replaceAll("\\s*|\t|\r|\n", "");

		GameInfocReporter infocReporter = new GameInfocReporter(this.activity,
				"1", kit.getSDK_Version(), DEVICEINFO);
		try
		{
			FlowInfo flowInfo = SdkApiClient.getFreeUrl(this.activity, ip, encode,
					cExtInfo, exception_type);
			// For an empty or null target, the caller's original url is kept and result is forced
			// to 1 before reporting.
			if (TextUtils.isEmpty(flowInfo.getTargetUrl()))
			{
				flowInfo.setTargetUrl(url);
				flowInfo.setResult(1);
			}
			JSONObject localJSONObject = new JSONObject();
			localJSONObject.put("result", flowInfo.getResult());
			localJSONObject.put("target_url", flowInfo.getTargetUrl());
			infocReporter.reportFreeFlow(0, "", url, flowInfo);
			return localJSONObject.toString();
		}
		catch (Exception e)
		{
			// Generic exceptions are reported with code -100 and their own message. An
			// ObraTixExceptionCode supplies its own mCode and error message instead. A
			// JSONException from the success branch also lands here, and the report gets a null
			// FlowInfo.
			int code = -100;
			String errorMsg = e.getMessage();
			if ((e instanceof ObraTixExceptionCode))
			{
				ObraTixExceptionCode bse = (ObraTixExceptionCode) e;
				code = bse.mCode;
				errorMsg = bse.getErrorMessage();
			}
			infocReporter.reportFreeFlow(code, errorMsg, url, null);
			try
			{
				JSONObject localJSONObject = new JSONObject();
				localJSONObject.put("result", 1);
				localJSONObject.put("target_url", url);
				return localJSONObject.toString();
			}
			catch (JSONException localJSONException)
			{
				// Only when even the fallback JSON cannot be built does the raw exception message
				// come back instead of JSON.
				return localJSONException.getMessage();
			}
		}
	}

	/**
	 * Starts TouristActivity in tourist mode and returns at once. It takes the pid from its
	 * argument and uses neither pidLocks nor the running flag.
	 */
	public void openTourist(int pid)
	{
		this.extras = new Bundle();
		try
		{
			this.extras.putString("appId", SdkSettings.appId);
			// The channel value is stored with putSerializable here, while most methods use
			// putString; it is still the distributor String.
			this.extras.putSerializable("channel", SdkSettings.distributor);
			this.extras.putString("serverId", SdkSettings.serverId);
			this.extras.putString("merchantId", SdkSettings.merchantId);
			this.extras.putString("key", SdkSettings.deviceId);
			this.extras.putString("appKey", SdkSettings.appSecret);
			this.extras.putInt("CallingPid", pid);
			this.extras.putString("intent", "tourist");
		}
		catch (Exception e)
		{
			LogUtils.printExceptionStackTrace(e);
		}
		Intent intent = new Intent(this.activity, TouristActivity.class);
		intent.putExtras(this.extras);
		this.activity.startActivity(intent);
	}

	/**
	 * Opens Login_RegActivity in tourist_bind mode, passing the account and password as the
	 * username and password extras along with the usual SdkSettings keys.
	 */
	public void openTouristBind(int pid, String account, String pwd)
	{
		this.extras = new Bundle();
		try
		{
			this.extras.putString("appId", SdkSettings.appId);
			this.extras.putString("channel", SdkSettings.distributor);
			this.extras.putString("serverId", SdkSettings.serverId);
			this.extras.putString("merchantId", SdkSettings.merchantId);
			this.extras.putString("key", SdkSettings.deviceId);
			this.extras.putString("appKey", SdkSettings.appSecret);
			this.extras.putInt("CallingPid", pid);
			this.extras.putString("intent", "tourist_bind");
			this.extras.putString("username", account);
			this.extras.putString("password", pwd);
		}
		catch (Exception e)
		{
			LogUtils.printExceptionStackTrace(e);
		}
		Intent intent = new Intent(this.activity, Login_RegActivity.class);
		intent.putExtras(this.extras);
		this.activity.startActivity(intent);
	}

	/**
	 * Opens TouristActivity in touristLimit mode for a known account. The from argument is stored
	 * under dc_view, while the from key is always "login" and dc_action always "2".
	 */
	public void openTouristLimit(int pid, String from, String access_key, String uid, String uname)
	{
		this.extras = new Bundle();
		try
		{
			this.extras.putString("appId", SdkSettings.appId);
			this.extras.putSerializable("channel", SdkSettings.distributor);
			this.extras.putString("serverId", SdkSettings.serverId);
			this.extras.putString("merchantId", SdkSettings.merchantId);
			this.extras.putString("key", SdkSettings.deviceId);
			this.extras.putString("appKey", SdkSettings.appSecret);
			this.extras.putInt("CallingPid", pid);
			this.extras.putString("intent", "touristLimit");
			this.extras.putString("dc_action", "2");
			this.extras.putString("dc_view", from);
			this.extras.putString("from", "login");
			this.extras.putString("access_key", access_key);
			this.extras.putString("uid", uid);
			this.extras.putString("uname", uname);
		}
		catch (Exception e)
		{
			LogUtils.printExceptionStackTrace(e);
		}
		Intent intent = new Intent(this.activity, TouristActivity.class);
		intent.putExtras(this.extras);
		this.activity.startActivity(intent);
	}

	/**
	 * Same extras as openLogin, plus the isSwitchUser flag.
	 */
	public void openLoginSwitchUser(int pid, boolean isSwitchUser)
	{
		this.extras = new Bundle();
		try
		{
			this.extras.putString("appId", SdkSettings.appId);
			this.extras.putString("channel", SdkSettings.distributor);
			this.extras.putString("serverId", SdkSettings.serverId);
			this.extras.putString("merchantId", SdkSettings.merchantId);
			this.extras.putString("key", SdkSettings.deviceId);
			this.extras.putString("appKey", SdkSettings.appSecret);
			this.extras.putInt("CallingPid", pid);
			this.extras.putString("intent", "login");
			this.extras.putBoolean("isSwitchUser", isSwitchUser);
		}
		catch (Exception e)
		{
			LogUtils.printExceptionStackTrace(e);
		}
		Intent intent = new Intent(this.activity, Login_RegActivity.class);
		intent.putExtras(this.extras);
		this.activity.startActivity(intent);
	}

	/**
	 * Passes the caller's Bundle through unchanged: no CallingPid or SdkSettings keys are added,
	 * and this.extras is not touched.
	 */
	public void openPayment(Bundle extras)
	{
		Intent intent = new Intent(this.activity, PaymentActivity.class);
		intent.putExtras(extras);
		this.activity.startActivity(intent);
	}

	/**
	 * Returns at once; the listener fires later on the UI thread when InitTask finishes. The
	 * single empty-string argument is ignored by the task.
	 */
	public void init(InitCallbackListener listener, String api)
	{
		new InitTask(this, api, listener).execute(new String[]
		{ "" });
	}

	/**
	 * Blocking notice flow with the same steps and results as register, but it starts
	 * NoticeActivity. Here the interrupted path leaves the catch and reaches the shared return
	 * below.
	 */
	public String openNotice()
	{
		if (this.running)
		{
			return "have runing";
		}
		this.running = true;
		int pid = Binder.getCallingPid();
		if (!pidLocks.containsKey(Integer.valueOf(pid)))
		{
			pidLocks.put(Integer.valueOf(pid), Integer.valueOf(pid));
		}
		this.extras = new Bundle();
		try
		{
			this.extras.putString("appId", SdkSettings.appId);
			this.extras.putString("merchantId", SdkSettings.merchantId);
			this.extras.putString("serverId", SdkSettings.serverId);
			this.extras.putString("key", SdkSettings.deviceId);
			this.extras.putString("channel", SdkSettings.distributor);
			this.extras.putString("appKey", SdkSettings.appSecret);
			this.extras.putInt("CallingPid", pid);
			this.extras.putString("intent", "notice");
		}
		catch (Exception e)
		{
			LogUtils.printExceptionStackTrace(e);
		}
		startActivityWithPid(this.activity, NoticeActivity.class, pid,
				this.extras);
		try
		{
			synchronized (pidLocks.get(Integer.valueOf(pid)))
			{
				pidLocks.get(Integer.valueOf(pid)).wait();
				pidLocks.remove(Integer.valueOf(pid));
			}
			Object value = pidResults.get(Integer.valueOf(pid));
			if (value != null)
			{
				this.running = false;
				return value.toString();
			}
			this.running = false;
			return "";
		}
		catch (InterruptedException e)
		{
			LogUtils.printExceptionStackTrace(e);
			this.running = false;
		}
		return "localInterruptedException";
	}

	/**
	 * Non-blocking: starts Login_RegActivity in login mode with the pid passed in.
	 */
	public void openLogin(int pid)
	{
		this.extras = new Bundle();
		try
		{
			this.extras.putString("appId", SdkSettings.appId);
			this.extras.putString("channel", SdkSettings.distributor);
			this.extras.putString("serverId", SdkSettings.serverId);
			this.extras.putString("merchantId", SdkSettings.merchantId);
			this.extras.putString("key", SdkSettings.deviceId);
			this.extras.putString("appKey", SdkSettings.appSecret);
			this.extras.putInt("CallingPid", pid);
			this.extras.putString("intent", "login");
		}
		catch (Exception e)
		{
			LogUtils.printExceptionStackTrace(e);
		}
		Intent intent = new Intent(this.activity, Login_RegActivity.class);
		intent.putExtras(this.extras);
		this.activity.startActivity(intent);
	}

	/**
	 * Clears the user and tourist login state, calls AccountSyncThread.stopAll and resets
	 * SdkSettings.zoneId. Success puts result as the string "1" along with a tips text. Failure
	 * puts result as the number -1 with error code 3001, so parsers must accept both types.
	 */
	public String logout()
	{
		if (this.running)
		{
			return "have runing";
		}
		this.running = true;
		try
		{
			SdkBootstrap.utils.loginoutUser(this.activity);
			SdkBootstrap.utils.loginoutTourist(this.activity);
			AccountSyncThread.stopAll();
			JSONObject localJSONObject = new JSONObject();
			localJSONObject.put("result", "1");
			localJSONObject.put("tips", "注销成功");

			// Reached only when every earlier step succeeded; on failure zoneId keeps its old
			// value.
			SdkSettings.zoneId = "";
			String str = localJSONObject.toString();
			this.running = false;
			return str;
		}
		catch (Exception e)
		{
			LogUtils.printExceptionStackTrace(e);
			try
			{
				JSONObject localJSONObject = new JSONObject();
				localJSONObject.put("result", -1);
				localJSONObject.put("error_msg",
						ErrorMessages.getMessage(3001));
				localJSONObject.put("error_code", 3001);
				String str = localJSONObject.toString();
				this.running = false;
				return str;
			}
			catch (Exception e1)
			{
				this.running = false;
				return e1.getMessage();
			}
		}
	}

	/**
	 * Uses startActivityForResult with request code 1001, so the welcome screen's result comes
	 * back to this.activity's onActivityResult under that code rather than through pidResults.
	 */
	public void openWelcome(int pid)
	{
		this.extras = new Bundle();
		try
		{
			this.extras.putString("appId", SdkSettings.appId);
			this.extras.putString("channel", SdkSettings.distributor);
			this.extras.putString("serverId", SdkSettings.serverId);
			this.extras.putString("merchantId", SdkSettings.merchantId);
			this.extras.putString("key", SdkSettings.deviceId);
			this.extras.putString("appKey", SdkSettings.appSecret);
			this.extras.putInt("CallingPid", pid);
			this.extras.putString("intent", "welcome");
		}
		catch (Exception e)
		{
			LogUtils.printExceptionStackTrace(e);
		}
		Intent intent = new Intent(this.activity, WelcomeActivity.class);
		intent.putExtras(this.extras);
		this.activity.startActivityForResult(intent, 1001);
	}

	/**
	 * Both checks always run, and a normal login is tested before a tourist one. result is always
	 * 1, and logined is "true" when either check passes, otherwise "false"; a tourist-only session
	 * gives {"result":1,"logined":"true"}. Any exception also yields logined "false".
	 */
	public String isLoggedIn()
	{
		if (this.running)
		{
			return "have runing";
		}
		this.running = true;
		try
		{
			JSONObject localJSONObject = new JSONObject();
			boolean isLogined = SdkBootstrap.utils
					.checkIsLogined(this.activity);
			boolean isTouristLogined = SdkBootstrap.utils
					.checkIsTouristLogined(this.activity);
			if (isLogined)
			{
				localJSONObject.put("result", 1);
				localJSONObject
						.put("logined", String.valueOf(isLogined));
			}
			else
			{
				if (isTouristLogined)
				{
					localJSONObject.put("result", 1);
					localJSONObject.put("logined",
							String.valueOf(isTouristLogined));
				}
				else
				{
					localJSONObject.put("result", 1);
					localJSONObject.put("logined", "false");
				}
			}
			String str = localJSONObject.toString();
			this.running = false;
			return str;
		}
		catch (Exception e)
		{
			try
			{
				JSONObject localJSONObject = new JSONObject();
				localJSONObject.put("result", 1);
				localJSONObject.put("logined", "false");
				String str = localJSONObject.toString();
				this.running = false;
				return str;
			}
			catch (Exception e1)
			{
				this.running = false;
				return e1.getMessage();
			}
		}
	}

	/**
	 * A tourist session takes priority over a normal login: the cached tourist user is checked
	 * first, and UserCache is read only when that check fails. username and nickname both carry
	 * the nickname field. Not being logged in, or any exception while reading, gives result -1
	 * with error code 3002; success puts result as the string "1".
	 */
	public String getUserInfo()
	{
		if (this.running)
		{
			return "have runing";
		}
		this.running = true;
		// Built before the try, so an exception from this constructor is not turned into the 3002
		// JSON.
		TouristLoginCache touristLoginCache = new TouristLoginCache(
				this.activity);
		try
		{
			TouristUserParceable user = touristLoginCache.getTouristUser();
			boolean isTouristLogined = SdkBootstrap.utils
					.checkIsTouristLogined(user);
			// Evaluated even when the tourist check has already passed.
			boolean isLogined = SdkBootstrap.utils
					.checkIsLogined(this.activity);
			if (isTouristLogined)
			{
				JSONObject localJSONObject = new JSONObject();
				localJSONObject.put("result", "1");
				localJSONObject.put("uid", user.uid_long);
				localJSONObject.put("username", user.nickname);
				localJSONObject.put("nickname", user.nickname);
				localJSONObject.put("access_token", user.access_token);
				localJSONObject.put("avatar", user.avatar);
				localJSONObject.put("s_avatar", user.s_avatar);
				localJSONObject.put("expire_times", user.expire_in);
				localJSONObject.put("refresh_token", user.refresh_token);
				localJSONObject.put("last_login_time", user.last_login_time);
				String str = localJSONObject.toString();
				this.running = false;
				return str;
			}
			if (!isLogined)
			{
				JSONObject localJSONObject = new JSONObject();
				localJSONObject.put("result", -1);
				localJSONObject.put("error_msg",
						ErrorMessages.getMessage(3002));
				localJSONObject.put("error_code", 3002);
				String str = localJSONObject.toString();
				this.running = false;
				return str;
			}
			UserCache uc = new UserCache(this.activity);
			UserParcelable loginUser = uc.getUser();
			JSONObject localJSONObject = new JSONObject();
			localJSONObject.put("result", "1");
			localJSONObject.put("uid", loginUser.uid_long);
			localJSONObject.put("username", loginUser.nickname);
			localJSONObject.put("nickname", loginUser.nickname);
			localJSONObject.put("access_token", loginUser.access_token);
			localJSONObject.put("avatar", loginUser.avatar);
			localJSONObject.put("s_avatar", loginUser.s_avatar);
			localJSONObject.put("expire_times", loginUser.expire_in);
			localJSONObject.put("refresh_token", loginUser.refresh_token);
			localJSONObject.put("last_login_time", loginUser.last_login_time);
			String str = localJSONObject.toString();
			this.running = false;
			return str;
		}
		catch (Exception e)
		{
			try
			{
				JSONObject localJSONObject = new JSONObject();
				localJSONObject.put("result", -1);
				localJSONObject.put("error_msg",
						ErrorMessages.getMessage(3002));
				localJSONObject.put("error_code", 3002);
				String str = localJSONObject.toString();
				this.running = false;
				return str;
			}
			catch (Exception e1)
			{
				this.running = false;
				return e1.getMessage();
			}
		}
	}

	/**
	 * Blocking exit flow like register, but the Bundle carries only CallingPid and intent
	 * "gameout", with none of the SdkSettings keys.
	 */
	public String openGameExit()
	{
		if (this.running)
		{
			return "have runing";
		}
		this.running = true;
		int pid = Binder.getCallingPid();
		if (!pidLocks.containsKey(Integer.valueOf(pid)))
		{
			pidLocks.put(Integer.valueOf(pid), Integer.valueOf(pid));
		}
		this.extras = new Bundle();
		try
		{
			this.extras.putInt("CallingPid", pid);
			this.extras.putString("intent", "gameout");
		}
		catch (Exception e)
		{
			LogUtils.printExceptionStackTrace(e);
		}
		startActivityWithPid(this.activity, ExitActivity.class, pid,
				this.extras);
		try
		{
			synchronized (pidLocks.get(Integer.valueOf(pid)))
			{
				pidLocks.get(Integer.valueOf(pid)).wait();
				pidLocks.remove(Integer.valueOf(pid));
			}
			Object value = pidResults.get(Integer.valueOf(pid));
			if (value != null)
			{
				this.running = false;
				return value.toString();
			}
			this.running = false;
			return "";
		}
		catch (InterruptedException e)
		{
			LogUtils.printExceptionStackTrace(e);
			this.running = false;
			return "localInterruptedException";
		}
	}

	/**
	 * Returns at once; SdkSettings.distributor and extText are refreshed later on the UI thread,
	 * even if the fetch failed.
	 */
	public void loadConfigAsync()
	{
		new ConfigTask(this).execute(new String[]
		{ "" });
	}

	/**
	 * Checks a normal login first, then a tourist one, each with its own real-name query. With
	 * neither login, or on any exception, isRealNameAuth is "false". result is always 1 and is
	 * added after the flag.
	 */
	public String isRealNameAuth()
	{
		if (this.running)
		{
			return "have runing";
		}
		this.running = true;
		try
		{
			JSONObject localJSONObject = new JSONObject();
			boolean isLogined = SdkBootstrap.utils
					.checkIsLogined(this.activity);
			boolean isTouristLogined = SdkBootstrap.utils
					.checkIsTouristLogined(this.activity);
			if (isLogined)
			{
				boolean realNameAuth = SdkBootstrap.utils
						.isRealNameAuth(this.activity);
				localJSONObject.put("isRealNameAuth",
						String.valueOf(realNameAuth));
			}
			else
			{
				if (isTouristLogined)
				{
					boolean testRealNameAuth = SdkBootstrap.utils
							.isTourRealNameAuth(this.activity);
					localJSONObject.put("isRealNameAuth",
							String.valueOf(testRealNameAuth));
				}
				else
				{
					localJSONObject.put("isRealNameAuth", "false");
				}
			}
			localJSONObject.put("result", 1);
			String str = localJSONObject.toString();
			this.running = false;
			return str;
		}
		catch (Exception e)
		{
			try
			{
				JSONObject localJSONObject = new JSONObject();
				localJSONObject.put("result", 1);
				localJSONObject.put("isRealNameAuth", "false");
				String str = localJSONObject.toString();
				this.running = false;
				return str;
			}
			catch (Exception e1)
			{
				this.running = false;
				return e1.getMessage();
			}
		}
	}

	/**
	 * Runs on the calling thread, unlike loadConfigAsync. Only ObraTixExceptionCode is caught and
	 * logged; other exceptions reach the caller.
	 */
	public void loadAppConfig()
	{
		try
		{
			SdkApiClient.loadAppConfig(this.activity);
		}
		catch (ObraTixExceptionCode e)
		{
			LogUtils.printExceptionStackTrace(e);
		}
	}
}
