/*
 * Closes the game from this screen in one of two ways: the process ends, or the game's exit
 * listener is told and only the activity finishes.
 */
package com.obratix.android.activity;

import android.view.View;

import com.obratix.android.ObraTix;
import com.obratix.android.api.SdkApiConfig;

class LoginAntiIndulgenceExitListener
  implements View.OnClickListener
{
  final Login_RegActivity outerActivity;
  
  LoginAntiIndulgenceExitListener(Login_RegActivity paramLogin_RegActivity)
  {
    outerActivity = paramLogin_RegActivity;
  }
  
  public void onClick(View paramView)
  {
    if (SdkApiConfig.getInstance().isDisableExitGame())
    {
      outerActivity.finish();
      // System.exit ends the process here, so on this path the checks below never run.
      System.exit(0);
    }
    if ((ObraTix.getInstance() == null) || (ObraTix.getInstance().mExitListener == null))
    {
      outerActivity.finish();
      System.exit(0);
      return;
    }
    ObraTix.getInstance().mExitListener.onExit();
    outerActivity.finish();
  }
}
