/*
 * Fetches config on an AsyncTask worker thread through SdkBootstrap.authApi, then on the UI thread
 * reloads SdkSettings.distributor and extText using the helper's activity.
 */
package com.obratix.android.helper;

import android.os.AsyncTask;

import com.obratix.android.SdkBootstrap;
import com.obratix.android.model.SdkSettings;
import com.obratix.android.utils.LogUtils;

class ConfigTask extends AsyncTask<String, Void, String>
{
	final SdkActivityHelper helper;

	ConfigTask(SdkActivityHelper helper)
	{
		super();
		this.helper = helper;
	}

	protected String doInBackground(String... params)
	{
		try
		{
			SdkBootstrap.authApi.fetchConfig(this.helper.activity);
		}
		catch (Exception e)
		{
			LogUtils.printExceptionStackTrace(e);
		}
		return null;
	}

	protected void onPostExecute(String result)
	{
		applyConfig(result);
	}

	/**
	 * This runs even when the fetch threw, because doInBackground only logs the exception and
	 * always returns null; the config argument is never read.
	 */
	protected void applyConfig(String config)
	{
		SdkSettings.distributor = SdkSettings.getDistributor(this.helper.activity);
		SdkSettings.extText = SdkSettings.getExtText(this.helper.activity);
	}
}
