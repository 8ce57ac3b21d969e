/*
 * Base for background account tasks: the constructor keeps a context, an optional listener and a
 * Bundle that is both input and output. Subclasses read inputs from the bundle in doInBackground.
 * They then write "code" 1 plus results or call setError, and return that same bundle.
 * onPostExecute passes the bundle to handleResult. The listener sees onStart first, then onSuccess
 * or onFailed by code, then onFinish.
 */
package com.obratix.android.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.obratix.android.callbacklistener.TaskCallBackListener;
import com.obratix.android.utils.ToastUtils;

public abstract class BaseTask extends AsyncTask {

    protected Context context;
    protected TaskCallBackListener listener;
    protected Bundle bundle;

    public BaseTask(Context context, TaskCallBackListener listener, Bundle bundle) {
        this.context = context;
        this.listener = listener;
        this.bundle = bundle;
    }

    /**
     * Marks the shared bundle as failed: "code" 0 routes it to onFailed, and the given error code
     * is kept under "e_code".
     */
    public void setError(int code, String msg) {
        bundle.putInt("code", 0);
        bundle.putInt("e_code", code);
        bundle.putString("message", msg);
    }

    /**
     * 目前只有这两个状态哦
     */
    protected void handleResult(Bundle msg) {
        // A missing "code" key reads as 0, so an unmarked bundle goes to onFailed; any value other
        // than 0 or 1 skips both callbacks but still reaches onFinish.
        int code = msg.getInt("code");
        switch (code) {
            case 1:
                if(listener != null){
                    listener.onSuccess(msg);
                }
                break;
            case 0:
                if(listener != null){
                    listener.onFailed(msg);
                }
                break;
            default:
                break;
        }
        if(listener != null){
            listener.onFinish();
        }
    }

    /**
     * Only the first string is shown; publishProgress calls reach here through onProgressUpdate.
     */
    protected  void showToast(String... msg){
        if(msg==null)return;
        ToastUtils.showToast(context, msg[0]);
    }

    @Override
    protected void onPostExecute(Object bundle) {
        handleResult((Bundle)bundle);
    }

    @Override
    protected void onPreExecute() {
        if(listener != null){
            listener.onStart();
        }
    }

    @Override
    protected void onProgressUpdate(Object[] msg) {
        // The array given to publishProgress must be a String[] for this cast to hold.
        showToast((String[])msg);
    }
}
