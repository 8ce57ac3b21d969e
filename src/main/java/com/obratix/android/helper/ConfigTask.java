package com.obratix.android.helper;

import android.os.AsyncTask;

import com.obratix.android.SdkBootstrap;
import com.obratix.android.model.SdkConfig;
import com.obratix.android.utils.LogUtils;

class ConfigTask extends AsyncTask<String, Void, String>
{
	final SdkActivityHelper helper;

	ConfigTask(SdkActivityHelper paramSdkActivityHelper)
	{
		super();
		this.helper = paramSdkActivityHelper;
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

	protected void applyConfig(String config)
	{
		SdkConfig.distributor = SdkConfig.getDistributor(this.helper.activity);
		SdkConfig.extText = SdkConfig.getExtText(this.helper.activity);
	}
}
