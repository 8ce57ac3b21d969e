/*
 * Shows the cached user's name and avatar in a window placed at the top of the screen, then closes
 * itself after three seconds. When the extras carry "intent" set to "welcome", onCreate first
 * copies app, channel, server, merchant and key values from them into the static SdkSettings
 * fields. Closing goes through onBackPressed, which returns result 2001 if the user is logged in
 * and 2002 if not. The change-account button instead logs out and returns 2003 with callingPid.
 * The loggedOut flag turns the delayed auto-close into a no-op once that button has been used.
 */
package com.obratix.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.obratix.android.ObraTix;
import com.obratix.android.SdkBootstrap;
import com.obratix.android.model.SdkSettings;
import com.obratix.android.model.UserCache;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.ResourceHelper;

import org.json.JSONObject;

public class WelcomeActivity extends BaseActivity
{
  Context context = this;
  private TextView logoutButton;
  /**
   * Set only by the change-account button; once it is true, onBackPressed does nothing, so neither
   * a later back press nor the auto-close overwrites result 2003.
   */
  boolean loggedOut = false;
  private ImageView avatarView;
  private TextView nameText;
  private UserParcelable user;
  private Bundle extras;
  /**
   * Read from the "CallingPid" extra and returned to the caller under "keykey" on account change;
   * it stays 0 if that extra is absent.
   */
  int callingPid;
  private UserCache userManager;

  @Override
  public void onBackPressed()
  {
    // With a logged-in user this fills a JSON object from the cached user, using the uid as the
    // name when the nickname is empty, and picks result 2001. With no logged-in user the result
    // stays 2002.
    if (!this.loggedOut) {
      boolean isLogin = SdkBootstrap.utils.checkIsLogined(this.context);
      JSONObject jsonObject = new JSONObject();
      int result = 2002;
      if (isLogin)
      {
        this.user = this.userManager.getUser();
        String uuid = String.valueOf(this.user.uid_long);
        String name = TextUtils.isEmpty(this.user.nickname) ? uuid : this.user.nickname;
        try {
          jsonObject.put("result", "1");
          jsonObject.put("uid", uuid);
          jsonObject.put("username", name);
          jsonObject.put("nickname", name);
          jsonObject.put("access_token", this.user.access_token);
          jsonObject.put("expire_times", this.user.expire_in);
          jsonObject.put("refresh_token", this.user.refresh_token);
        }
        catch (Exception e) {
          LogUtils.printExceptionStackTrace(e);
        }
        result = 2001;
      }
      setResult(result);
      finish();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    if (ObraTix.getInstance() == null) {
      finish();
      return;
    }
    setContentView(ResourceHelper.LayoutRes.activityWelcome);
    WindowManager.LayoutParams params = getWindow().getAttributes();
    // 48 is Gravity.TOP, so the window is placed at the top edge of the screen.
    params.gravity = 48;

    getWindow().setAttributes(params);
    this.userManager = new UserCache(this.context);
    this.extras = getIntent().getExtras();
    this.logoutButton = ((TextView)findViewById(ResourceHelper.IdRes.idWelcomeChange));
    this.nameText = ((TextView)findViewById(ResourceHelper.IdRes.idWelcomeName));
    this.avatarView = ((ImageView)findViewById(ResourceHelper.IdRes.idWelcomeAvatar));
    if (this.extras != null) {
      if (this.extras.getString("intent").equals("welcome")) {
        try {
          // Overwrites the process-wide SdkSettings fields, which WebActivity later reads when it
          // reports load errors.
          SdkSettings.appId = this.extras.getString("appId");
          SdkSettings.distributor = this.extras.getString("channel");
          SdkSettings.serverId = this.extras.getString("serverId");
          SdkSettings.merchantId = this.extras.getString("merchantId");
          SdkSettings.deviceId = this.extras.getString("key");
          SdkSettings.appSecret = this.extras.getString("appKey");

          this.callingPid = Integer.valueOf(this.extras.getInt("CallingPid")).intValue();
        }
        catch (Exception e) {
          LogUtils.printExceptionStackTrace(e);
        }
        UserParcelable userParcelable = this.userManager.getUser();
        String showName = userParcelable.nickname;
        // Falls back to the username, then to the uid
        if ((TextUtils.isEmpty(showName)) && 
          (TextUtils.isEmpty(showName = userParcelable.username))) showName = userParcelable.uid_long + "";

        this.nameText.setText(showName);

        this.user = this.userManager.getUser();
        loadImage(this.avatarView, this.user.avatar, ResourceHelper.DrawableRes.defaultHead);
      }

      // The listener is wired whenever extras exist, even if "intent" is not "welcome".
      this.logoutButton.setOnClickListener(new ChangeAccountListener(this));
    }

    // After 3000 ms on the main thread the runnable calls onBackPressed, so the screen closes with
    // 2001 or 2002 unless the account was already changed.
    new Handler(Looper.getMainLooper()).postDelayed(new AutoCloseRunnable(this), 3000L);
  }

  /**
   * Logs out through SdkBootstrap.utils and sets loggedOut before finishing, so the pending
   * auto-close sees the flag and reports no login result.
   */
  static class ChangeAccountListener implements View.OnClickListener {
    ChangeAccountListener(WelcomeActivity welcomeActivity) {
      this.welcomeActivity = welcomeActivity;
    }

    final WelcomeActivity welcomeActivity;

    @Override
    public void onClick(View view) {
      SdkBootstrap.utils.loginout(welcomeActivity.context);
      welcomeActivity.loggedOut = true;
      Intent intent = new Intent();
      intent.putExtra("keykey", welcomeActivity.callingPid);
      welcomeActivity.setResult(2003, intent);
      welcomeActivity.finish();
    }
  }

  static class AutoCloseRunnable implements Runnable {
    AutoCloseRunnable(WelcomeActivity welcomeActivity) {
      this.welcomeActivity = welcomeActivity;
    }

    final WelcomeActivity welcomeActivity;

    @Override
    public void run() {
      welcomeActivity.onBackPressed();
    }
  }
}
