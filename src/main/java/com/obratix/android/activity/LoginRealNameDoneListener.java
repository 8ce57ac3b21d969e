/*
 * Handles the confirm button shown after real-name verification and picks the next login step from
 * the activity's loginAuthStatus and loginMode. A status other than -1 continues a pending login.
 * Statuses 1 and 2 first open LicenseAgreementActivity for a result when
 * SdkApiConfig.isAgreementAccepted() is true and AgreementStore has no acceptance for this uid;
 * otherwise they finish the normal or auto login. Statuses 3 and 4 call their own completion
 * methods. With status -1 the handler either refills the login form or finishes with success.
 */
package com.obratix.android.activity;

import android.content.Intent;
import android.view.View;

import com.obratix.android.api.SdkApiConfig;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.model.AgreementStore;
import com.obratix.android.model.UserCache;

class LoginRealNameDoneListener
  implements View.OnClickListener
{
  final Login_RegActivity outerActivity;
  
  LoginRealNameDoneListener(Login_RegActivity paramLogin_RegActivity)
  {
    outerActivity = paramLogin_RegActivity;
  }
  
  public void onClick(View paramView)
  {
    if (outerActivity.loginAuthStatus != -1)
    {
      switch (outerActivity.loginAuthStatus)
      {
      case 1: 
      {
        AgreementStore localStore = new AgreementStore(outerActivity.context);
        // Status 1 takes the uid from currentAuth.mMid. The license screen is started with
        // licenseRequestCode, so its outcome returns to the activity under that code.
        if ((SdkApiConfig.getInstance().isAgreementAccepted()) && (!localStore.isAccepted(outerActivity.currentAuth.mMid)))
        {
          Intent localIntent = new Intent(outerActivity.context, LicenseAgreementActivity.class);
          localIntent.putExtra("IN_TYPE", "IN_TYPE_USER_LOGIN");
          localIntent.putExtra("UID", outerActivity.currentAuth.mMid);
          outerActivity.startActivityForResult(localIntent, Login_RegActivity.licenseRequestCode);
        }
        else
        {
          outerActivity.onUserLoginResult();
        }
        break;
      }
      case 2: 
      {
        UserParcelable localUserParcelable = new UserCache(outerActivity.context).getUser();
        AgreementStore localStore = new AgreementStore(outerActivity.context);
        // Status 2 reads the uid from the cached user and turns the long into a string by
        // concatenation, e.g. 1024 becomes "1024", for both the store lookup and the intent extra.
        if ((SdkApiConfig.getInstance().isAgreementAccepted()) && (!localStore.isAccepted("" + localUserParcelable.uid_long)))
        {
          Intent localIntent = new Intent(outerActivity.context, LicenseAgreementActivity.class);
          localIntent.putExtra("IN_TYPE", "IN_TYPE_USER_AUTO_LOGIN");
          localIntent.putExtra("UID", "" + localUserParcelable.uid_long);
          outerActivity.startActivityForResult(localIntent, Login_RegActivity.licenseRequestCode);
        }
        else
        {
          outerActivity.onAutoLoginResult();
        }
        break;
      }
      // Statuses 3 and 4 skip the agreement check entirely.
      case 3: 
        outerActivity.onLoginAuthorized();
        break;
      case 4: 
        outerActivity.finishAndNotify();
        break;
      default: 
        break;
      }
    }
    else if (outerActivity.loginMode == 0)
    {
      // Login mode 0 puts the current username and password back into the login fields before the
      // login panel is shown.
      outerActivity.accountInput.setText(outerActivity.currentUsername);
      outerActivity.passwordInput.setText(outerActivity.currentPassword);
      outerActivity.showLoginPanel();
    }
    else
    {
      outerActivity.finishWithSuccess();
    }
    // Runs on every path, including an unmatched status, so one click consumes the pending status.
    outerActivity.loginAuthStatus = -1;
  }
}
