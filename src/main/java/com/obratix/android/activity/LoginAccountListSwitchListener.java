/*
 * Maps the account switch's state to the dropdown: 1 shows it, 0 dismisses it, and any other state
 * does nothing.
 */
package com.obratix.android.activity;

import android.view.View;

import com.obratix.android.widget.SwitchImg;

class LoginAccountListSwitchListener
  implements SwitchImg.OnStatusChangeListener
{
  final Login_RegActivity outerActivity;
  
  LoginAccountListSwitchListener(Login_RegActivity paramLogin_RegActivity)
  {
    outerActivity = paramLogin_RegActivity;
  }
  
  public void OnStatusChange(View paramView, int paramInt)
  {
    if (paramInt == 1) {
      outerActivity.showAccountDropdown();
    }
    // Returns at once for every non-zero state, so only 0 reaches the dismiss call.
    while (paramInt != 0) {
      return;
    }
    outerActivity.dismissAccountDropdown();
  }
}
