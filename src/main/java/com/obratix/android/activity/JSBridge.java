/*
 * Lets page JavaScript close the hosting activity with a result. Each path sets result code
 * JSBRIDGE_FINISH, with a type string under TYPE_JS and a JSON string under TYPE_JSON, and then
 * finishes the activity.
 */
package com.obratix.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import org.json.JSONObject;

public class JSBridge {
	public static final int JSBRIDGE_FINISH = 3002;
	public static final String TYPE_JS = "type_js";
	public static final String TYPE_JSON = "type_json";
	Activity activity;
	private final String tag = "JSBridge";

	public JSBridge(Activity a) {
		activity = a;
	}

	public void makeToast(final String message) {
		// Posted to the UI thread because a Toast must be shown there, while callers may run on
		// another thread.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Maps the page's JSON to a type. Type 1 or 2 gives 2 when status is "0" or absent and 1
	 * otherwise, type 0 gives 0, and empty, unparsable or unknown input gives -1. For example,
	 * {"type":"1","status":"3"} yields 1, and the input JSON is passed along on every path.
	 */
	@JavascriptInterface
	public void finishWithJson(String json) {
		String type = "-1";
		String status = "0";
		
		if (!TextUtils.isEmpty(json)) {
			try {
				JSONObject obj = new JSONObject(json);
				type = obj.getString("type");
				if (obj.has("status")) {
					status = obj.getString("status");
				}
				if (TextUtils.equals("1", type) || TextUtils.equals("2", type)) {
					if (TextUtils.equals("0", status)) {
						sendResult(activity, "2", json);
					} else {
						sendResult(activity, "1", json);
					}
					return;
				} else if (TextUtils.equals("0", type)) {
					sendResult(activity, "0", json);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		sendResult(activity, "-1", json);
	}

	@JavascriptInterface
	public void goBackNativeWithJson(String json) {
		// The argument is ignored; both extras are sent as empty strings.
		sendResult(activity, "", "");
	}

	private void sendResult(Activity activity, String jsData, String jsData2) {
		Intent data = new Intent();
		data.putExtra(TYPE_JS, jsData);
		data.putExtra(TYPE_JSON, jsData2);
		activity.setResult(JSBRIDGE_FINISH, data);
		activity.finish();
	}
}
