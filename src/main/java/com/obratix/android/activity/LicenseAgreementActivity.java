/*
 * Shows a license text loaded from the app's assets, with its game-name and CP-name placeholders
 * filled in, and records the user's agree or disagree choice in AgreementStore under the user id
 * passed in the extras. The caller names which of four login flows opened the screen through the
 * IN_TYPE extra. finishWithResult turns that flow plus the choice into one of eight result codes.
 * Back presses are ignored, so the screen ends only through agree, disagree or the title close
 * icon, and the close icon counts as disagree.
 */
package com.obratix.android.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obratix.android.ObraTix;
import com.obratix.android.api.SdkApiConfig;
import com.obratix.android.model.AgreementStore;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.ResourceHelper;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class LicenseAgreementActivity extends BaseActivity {
    /**
     * Codes come in pairs, one pair per IN_TYPE value: the odd code of each pair means agree and
     * the even code means disagree.
     */
    public static final int USER_LOGIN_RESULT_AGREE = 1001;
    public static final int USER_LOGIN_RESULT_DISAGREE = 1002;
    public static final int TOUR_AUTO_LOGIN_RESULT_AGREE = 1003;
    public static final int TOUR_AUTO_LOGIN_RESULT_DISAGREE = 1004;
    public static final int TOUR_LOGIN_RESULT_AGREE = 1005;
    public static final int TOUR_LOGIN_RESULT_DISAGREE = 1006;
    public static final int USER_AUTO_LOGIN_RESULT_AGREE = 1007;
    public static final int USER_AUTO_LOGIN_RESULT_DISAGREE = 1008;

    /**
     * These are the accepted values of the IN_TYPE extra, and each one selects a pair of result
     * codes in finishWithResult.
     */
    public static final String IN_TYPE_TOUR_AUTO_LOGIN = "IN_TYPE_TOUR_AUTO_LOGIN";
    public static final String IN_TYPE_TOUR_LOGIN = "IN_TYPE_TOUR_LOGIN";
    public static final String IN_TYPE_USER_LOGIN = "IN_TYPE_USER_LOGIN";
    public static final String IN_TYPE_USER_AUTO_LOGIN = "IN_TYPE_USER_AUTO_LOGIN";

    public static final String IN_TYPE = "IN_TYPE";
    public static final String UID = "UID";

    private String inType;
    String userId;
    AgreementStore agreementStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the SDK instance the activity closes at once without calling setResult, so the
        // caller receives Android's default RESULT_CANCELED.
        if (ObraTix.getInstance() == null) {
            finish();
        } else {
            setContentView(ResourceHelper.LayoutRes.activityLicense);
            Bundle extras = getIntent().getExtras();
            // Both extras are optional here; if the bundle is absent, inType and userId keep their
            // null defaults.
            if (extras != null) {
                inType = extras.getString(IN_TYPE);
                userId = extras.getString(UID);
            }
            agreementStore = new AgreementStore(this);
            TextView content = findViewById(ResourceHelper.IdRes.licenseContent);
            // String.replace swaps every occurrence of the literal markers "GameName" and
            // "CPName", not just the first one.
            content.setText(readAsset(this, "license.txt")
                    .replace("GameName", SdkApiConfig.getInstance().gameName)
                    .replace("CPName", SdkApiConfig.getInstance().cpName));
            Button agree = findViewById(ResourceHelper.IdRes.licenseAgree);
            agree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The choice is saved under userId before the activity finishes.
                    agreementStore.setStored(userId, true);
                    finishWithResult(true);
                }
            });
            Button disAgree = findViewById(ResourceHelper.IdRes.licenseDisagree);
            disAgree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    agreementStore.setStored(userId, false);
                    finishWithResult(false);
                }
            });
            // The title close icon behaves exactly like disagree: it stores false and returns the
            // disagree code.
            ImageView cancel = findViewById(ResourceHelper.IdRes.titleClose);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    agreementStore.setStored(userId, false);
                    finishWithResult(false);
                }
            });
        }
    }

    /**
     * The empty override swallows the back key, so the user cannot leave without making a choice.
     */
    @Override public void onBackPressed() {}

    /**
     * Opens the file through AssetManager and, if that throws IOException, falls back to the class
     * loader resource "assets/" + fileName. Any exception is logged and replaced by a fixed error
     * message asking the user to check the file name.
     */
    private String readAsset(Context context, String fileName) {
        try {
            InputStream is = null;
            try {
                is = context.getAssets().open(fileName);
            } catch (IOException e) {
                is = context.getClass().getClassLoader().getResourceAsStream("assets/" + fileName);
            }
            // The buffer is sized from available(); readFully then fills exactly that many bytes,
            // and an early end of stream throws into the catch below.
            int size = is.available();
            byte[] buffer = new byte[size];
            new DataInputStream(is).readFully(buffer);
            is.close();
            // Decodes as UTF-8 so that non-ASCII license text shows correctly.
            String text = new String(buffer, "utf-8");
            return text;
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
        }
        return "读取错误，请检查文件名";
    }

    /**
     * 拒绝或者同意后，设置result并结束activity
     */
    final void finishWithResult(boolean isAgree) {
        // Stays -1 when inType matches none of the four constants. For example, IN_TYPE_TOUR_LOGIN
        // with isAgree false gives 1006.
        int result = -1;
        switch (inType) {
            case IN_TYPE_USER_LOGIN:
                result = isAgree ? USER_LOGIN_RESULT_AGREE : USER_LOGIN_RESULT_DISAGREE;
                break;
            case IN_TYPE_USER_AUTO_LOGIN:
                result = isAgree ? USER_AUTO_LOGIN_RESULT_AGREE : USER_AUTO_LOGIN_RESULT_DISAGREE;
                break;
            case IN_TYPE_TOUR_LOGIN:
                result = isAgree ? TOUR_LOGIN_RESULT_AGREE : TOUR_LOGIN_RESULT_DISAGREE;
                break;
            case IN_TYPE_TOUR_AUTO_LOGIN:
                result = isAgree ? TOUR_AUTO_LOGIN_RESULT_AGREE : TOUR_AUTO_LOGIN_RESULT_DISAGREE;
                break;
        }
        setResult(result);
        finish();
    }
}
