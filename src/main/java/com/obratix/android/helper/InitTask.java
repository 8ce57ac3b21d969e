/*
 * Runs SDK initialisation off the UI thread and reports the outcome to an InitCallbackListener on
 * the UI thread. doInBackground returns null on success or an error string on failure, and
 * onInitDone turns that into onSuccess or onFailed.
 */
package com.obratix.android.helper;

import android.os.AsyncTask;

import com.obratix.android.SdkBootstrap;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.api.DelayedRetryThread;
import com.obratix.android.callbacklistener.InitCallbackListener;
import com.obratix.android.utils.LogUtils;

import java.io.IOException;

import org.apache.http.HttpException;

class InitTask extends AsyncTask<String, Void, String>
{
	final SdkActivityHelper helper;
	final String initParam;
	final InitCallbackListener listener;

	InitTask(SdkActivityHelper helper, String api, InitCallbackListener listener)
	{
		super();
		this.helper = helper;
		this.initParam = api;
		this.listener = listener;
	}

	protected String doInBackground(String... params)
	{
		try
		{
			SdkBootstrap.authApi.initSdk(this.helper.activity, this.initParam);
		}
		catch (ObraTixExceptionCode ae)
		{
			LogUtils.printExceptionStackTrace(ae);
			return ae.getErrorMessage();
		}
		catch (HttpException | IOException e)
		{
			// HTTP and I/O failures also start a DelayedRetryThread, but the listener still gets
			// onFailed because an error string is returned.
			new DelayedRetryThread(this.helper.activity).start();
			return String.valueOf(e);
		}
		return null;
	}

	protected void onPostExecute(String str)
	{
		this.onInitDone(str);
	}

	// str: the error when the init failed, null when it succeeded
	protected void onInitDone(String str)
	{
		if (str != null)
		{
			this.listener.onFailed();
			return;
		}
		this.listener.onSuccess();
	}
}
