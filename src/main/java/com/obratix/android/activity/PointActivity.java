/*
 * Shows a notice screen for a launch whose "intent" extra is "point" and hands a result back to a
 * waiting caller. onCreate copies the launch extras into the static SdkSettings and wires the
 * close button to onBackPressed. onBackPressed stores {"result":"1"} for the calling pid, notifies
 * that pid's lock and finishes.
 */
package com.obratix.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obratix.android.ObraTix;
import com.obratix.android.helper.SdkActivityHelper;
import com.obratix.android.model.SdkSettings;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.ResourceHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class PointActivity
  extends BaseActivity
{
  private Button closeButton;
  private int callingPid;
  private Bundle extras;
  private TextView titleView;
  
  /**
   * The result is stored before notifyAll so the woken caller can read it from pidResults; passing
   * null only wakes the caller.
   */
  protected void finishWithResult(JSONObject resultJson)
  {
    if (resultJson != null) {
      SdkActivityHelper.pidResults.put(this.callingPid, resultJson.toString());
    }
    // If no lock is registered for the pid, synchronizing on null throws NullPointerException; the
    // catch logs it, and finish still runs.
    Integer lock = (Integer)SdkActivityHelper.pidLocks.get(this.callingPid);
    try
    {
      // Wake the caller waiting on this pid's lock
      synchronized (lock)
      {
        lock.notifyAll();
      }
    }
    catch (Exception e)
    {
      LogUtils.printExceptionStackTrace(e);
    }
    finish();
  }
  
  public void onBackPressed()
  {
    JSONObject resultJson = new JSONObject();
    try
    {
      resultJson.put("result", "1");
    }
    catch (JSONException e)
    {
      LogUtils.printExceptionStackTrace(e);
    }
    finishWithResult(resultJson);
  }
  
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Without an SDK instance, the activity closes at once.
    if (ObraTix.getInstance() == null)
    {
      finish();
      return;
    }
    setContentView(ResourceHelper.LayoutRes.activityPoint);
    this.extras = getIntent().getExtras();
    // Settings and the close button are set up only for the "point" intent; otherwise the layout
    // shows with no button handler.
    if ((this.extras != null) && (this.extras.getString("intent").equals("point")))
    {
      SdkSettings.appId = this.extras.getString("appId");
      SdkSettings.distributor = this.extras.getString("channel");
      SdkSettings.serverId = this.extras.getString("serverId");
      SdkSettings.merchantId = this.extras.getString("merchantId");
      SdkSettings.deviceId = this.extras.getString("key");
      SdkSettings.appSecret = this.extras.getString("appKey");
      this.callingPid = this.extras.getInt("CallingPid");
      this.titleView = ((TextView)findViewById(ResourceHelper.IdRes.titleContent));
      this.titleView.setText("提示");
      this.closeButton = ((Button)findViewById(ResourceHelper.IdRes.idPointDetermine));
      this.closeButton.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View view)
        {
          PointActivity.this.onBackPressed();
        }
      });
    }
  }
}
