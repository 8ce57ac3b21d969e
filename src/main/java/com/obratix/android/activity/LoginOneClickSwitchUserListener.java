/*
 * Leaves the secondary panel for the login panel: it hides the secondary panel with GONE (8),
 * shows loginPanel with VISIBLE (0), then calls showLoginPanel().
 */
package com.obratix.android.activity;

import android.view.View;

class LoginOneClickSwitchUserListener
  implements View.OnClickListener
{
  final Login_RegActivity outerActivity;
  
  LoginOneClickSwitchUserListener(Login_RegActivity paramLogin_RegActivity)
  {
    outerActivity = paramLogin_RegActivity;
  }
  
  public void onClick(View paramView)
  {
    outerActivity.secondaryPanel.setVisibility(8);
    outerActivity.loginPanel.setVisibility(0);
    outerActivity.showLoginPanel();
  }
}
