/*
 * Keeps one shared progress dialog and the Activity it belongs to in static fields. Showing it for
 * a different context first dismisses the old dialog and creates a new one, and dismissing clears
 * both fields.
 */
package com.obratix.android.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * 显示的dialog
 */

public class ProgressDialogUtils {
    private static ProgressDialog progressDialog;
    private static Activity activity;
    
    public static void showProgressDialog(Context context, CharSequence title, CharSequence msg,
            boolean indeterminate, boolean cancelable) {
        if (context == null) {
            return;
        }
        try {
            // The same Activity reuses the dialog and only updates its text and flags. The context
            // must be an Activity for the cast to succeed.
            if (activity != context) {
                dismissProgressDialog();
                progressDialog = new ProgressDialog(context);
                activity = (Activity) context;
            }
            progressDialog.setTitle(title);
            progressDialog.setMessage(msg);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(indeterminate);
            progressDialog.setCancelable(cancelable);
            progressDialog.setCanceledOnTouchOutside(cancelable);
            progressDialog.show();
        } catch (Throwable t) {
            LogUtils.printThrowableStackTrace(t);
        }

    }

    public static void dismissProgressDialog() {
        try {
            // dismiss is skipped when the dialog is not showing or the Activity is finishing, but
            // the references are still cleared afterwards.
            if (progressDialog != null && progressDialog.isShowing() && activity != null
                    && !activity.isFinishing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
            activity = null;
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
        }

    }
}
