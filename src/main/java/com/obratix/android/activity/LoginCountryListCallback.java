/*
 * Refreshes the activity's country label once the country list request succeeds, showing the name
 * at CountryCodes.countryIndex. Start, finish and failure are overridden as empty methods without
 * super calls. As a result, the base listener's handling of them never runs, and a failed load
 * leaves the label unchanged.
 */
package com.obratix.android.activity;

import android.content.Context;
import android.os.Bundle;

import com.obratix.android.callbacklistener.SimpleTaskCallBackListener;
import com.obratix.android.model.CountryInfo;
import com.obratix.android.utils.CountryCodes;

class LoginCountryListCallback
  extends SimpleTaskCallBackListener
{
  final Login_RegActivity activity;
  
  LoginCountryListCallback(Login_RegActivity paramLogin_RegActivity, Context paramContext)
  {
    super(paramContext);
    this.activity = paramLogin_RegActivity;
  }
  
  @Override
  public void onFailed(Bundle paramBundle) {}
  
  @Override
  public void onFinish() {}
  
  @Override
  public void onStart() {}
  
  @Override
  public void onSuccess(Bundle paramBundle)
  {
    // get throws IndexOutOfBoundsException if countryIndex lies outside the loaded list.
    this.activity.countryNameText.setText(((CountryInfo)CountryCodes.countries.get(CountryCodes.countryIndex)).getCountryName());
  }
}
