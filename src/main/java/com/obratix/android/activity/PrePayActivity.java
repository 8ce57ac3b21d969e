/*
 * Runs a payment pre-check screen for an order passed in the launching intent. onCreate reads the
 * PayRequest from the extras, shows a progress dialog and starts doCheckPayCondition, which calls
 * authApi.checkPayLimit on a background thread and turns its code or exception into a
 * PayConditionModel. Code 2 shows the minor-limit panel and code 4 the guardian-limit panel; any
 * other code hands the extras to SdkActivityHelper.openPayment and closes. reportCancel sends an
 * order report, then finishWithResult stores a cancel JSON in SdkActivityHelper.pidResults under
 * the caller's pid and wakes threads waiting on that pid's entry in pidLocks. needsCancelOnDestroy
 * makes onDestroy send a cancel only when neither proceedToPay nor finishWithResult ran first.
 */
package com.obratix.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obratix.android.ObraTix;
import com.obratix.android.SdkBootstrap;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.api.GameInfocReporter;
import com.obratix.android.api.SdkApiConfig;
import com.obratix.android.helper.PayRequest;
import com.obratix.android.helper.SdkActivityHelper;
import com.obratix.android.model.PayConditionModel;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.ProgressDialogUtils;
import com.obratix.android.utils.ResourceHelper;
import com.obratix.android.utils.ResourceUtil;
import com.obratix.android.utils.ToastUtils;

import org.json.JSONObject;

public class PrePayActivity extends BaseActivity {

    TextView firstText;
    View progressLayout;
    View closeButton;
    View loadingView;
    View normalLayout;
    View minorLimitLayout;//未成人弹窗
    View antiIndulgenceLayout;//家长防沉迷弹窗
    View footerLayout;
    Button submitButton;
    TextView unpermittedText;

    private Bundle extras;
    Context context;
    private String orderSign;
    private int callingPid;
    private String username;
    private long uid;
    private String role;
    int money;
    private int gameMoney;
    private String outTradeNo;
    private String itemName;
    /**
     * Starts true so that closing the screen any other way still reports a cancel; proceedToPay
     * and finishWithResult clear it before finish(), so onDestroy does not report a second time.
     */
    private boolean needsCancelOnDestroy = true;

    /**
     * Builds HTML for Html.fromHtml by splitting on '#' and wrapping every odd-indexed piece in a
     * blue font tag, e.g. "limit #100# left" splits to ["limit ", "100", " left"] and becomes
     * "limit <font color='#23aee5'>100</font> left"; text without '#' is returned unchanged and
     * empty or null input gives "".
     */
    private String formatHighlight(String str) {
        if (TextUtils.isEmpty(str))
            return "";
        StringBuffer sb = new StringBuffer();
        if (str.contains("#")) {
            String[] strArr = str.split("#");
            for (int i = 0; i < strArr.length; i++) {
                if (i % 2 != 0) {
                    sb.append("<font color='#23aee5'>");
                    sb.append(strArr[i]);
                    sb.append("</font>");

                } else {
                    sb.append(strArr[i]);
                }
            }
        } else {
            sb.append(str);
        }
        return sb.toString();
    }

    final void proceedToPay() {
        // Cleared before finish() so the following onDestroy does not send a cancel for an order
        // that is going on to payment.
        needsCancelOnDestroy = false;
        // The cast works because onCreate sets context to this activity.
        SdkActivityHelper helper = new SdkActivityHelper((Activity) context);
        helper.openPayment(extras);
        finish();
    }

    /**
     * The status_type argument is passed into the order report, while the result sent back to the
     * caller is the same for every call: result -1, error_code 1000.
     */
    private void reportCancel(int status_type) {
        new GameInfocReporter(context, String.valueOf(uid)).reportOrder(1, String.valueOf(money), username, role, String.valueOf(gameMoney), "", outTradeNo, itemName, status_type, orderSign, "", "", "", "");
        JSONObject obj = new JSONObject();
        try {
            obj.put("result", -1);
            obj.put("error_code", 1000);
            obj.put("error_msg", "用户取消交易");
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
        }
        finishWithResult(obj);
    }

    protected void finishWithResult(JSONObject resultObj) {
        // Cleared before finish() so onDestroy does not call reportCancel again and post a second
        // result.
        needsCancelOnDestroy = false;
        if (resultObj != null) {
            // A null resultObj leaves pidResults untouched, but waiting threads are still woken.
            SdkActivityHelper.pidResults.put(callingPid, resultObj.toString());
        }
        // If no lock is registered for callingPid, lkObj is null, synchronized throws a
        // NullPointerException that the catch logs, and finish() still runs.
        Integer lkObj = SdkActivityHelper.pidLocks.get(callingPid);
        try {
            synchronized (lkObj) {
                // notifyAll is only legal while holding lkObj's monitor, which is why it sits
                // inside the synchronized block.
                lkObj.notifyAll();
            }
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
        }
        finish();
    }

    /**
     * Runs checkPayLimit off the main thread, then maps its outcome to a screen in onPostExecute
     * on the main thread.
     */
    public void doCheckPayCondition() {
        new AsyncTask<Void, String, PayConditionModel>() {

            @Override
            protected PayConditionModel doInBackground(Void... params) {
                try {
                    PayConditionModel model = new PayConditionModel();
                    // The returned value becomes the code as is, so a returned 2 or 4 selects a
                    // limit panel just as the matching exceptions do.
                    model.code = SdkBootstrap.authApi.checkPayLimit(context, money);
                    model.message = "";
                    return model;
                } catch (ObraTixExceptionCode e) {
                    PayConditionModel errAuthModel = null;
                    if (e.mCode == ObraTixExceptionCode.E_MINOR_LIMITED) {
                        errAuthModel = new PayConditionModel();
                        errAuthModel.code = 2;
                        // optString yields "" when newConfig has no limit_message, which makes
                        // onPostExecute use its built-in text.
                        errAuthModel.message = e.newConfig.optString("limit_message");
                    } else if (e.mCode == ObraTixExceptionCode.E_MINOR_LIMITED_PARENT) {
                        errAuthModel = new PayConditionModel();
                        errAuthModel.code = 4;
                        errAuthModel.message = e.newConfig.optString("limit_message");
                    } else {
                        // Any other exception gets code 3, which onPostExecute does not match, so
                        // the flow goes on to payment.
                        PayConditionModel model = new PayConditionModel();
                        model.code = 3;
                        model.message = "";
                        return model;
                    }
                    return errAuthModel;
                }
            }

            @Override
            protected void onPostExecute(PayConditionModel statusList) {
                // Dismisses the dialog that onCreate opened before starting this task.
                ProgressDialogUtils.dismissProgressDialog();
                if (statusList.code == 2) {
                    antiIndulgenceLayout.setVisibility(View.GONE);
                    normalLayout.setVisibility(View.GONE);
                    minorLimitLayout.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(statusList.message)) {
                        unpermittedText.setText("您的账号达到未成年人支付额度限制，暂无法为您提供支付服务。");
                    } else {
                        try {
                            // If Html.fromHtml throws on the built markup, the raw message is
                            // shown instead.
                            unpermittedText.setText(Html.fromHtml(formatHighlight(statusList.message)));
                        } catch (Throwable t) {
                            unpermittedText.setText(statusList.message);
                        }
                    }
                    minorLimitLayout.findViewById(ResourceHelper.IdRes.btnTipUnpermittedMinorConfirm).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Confirming the minor-limit notice cancels the order with
                            // E_MINOR_LIMITED as the report status.
                            reportCancel(ObraTixExceptionCode.E_MINOR_LIMITED);
                        }
                    });
                    closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PrePayActivity.this.onBackPressed();
                        }
                    });
                } else if (statusList.code == 4) {
                    //被家长限制支付
                    if (TextUtils.isEmpty(statusList.message)) {
                        // With no server message, the guardian tip from SdkApiConfig is rendered
                        // as HTML.
                        firstText.setText(Html.fromHtml(SdkApiConfig.getInstance().getGuardianQuotaTip()));
                    } else {
                        try {
                            firstText.setText(Html.fromHtml(formatHighlight(statusList.message)));
                        } catch (Throwable t) {
                            firstText.setText(statusList.message);
                        }
                    }
                    submitButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The submit button on the guardian panel cancels with
                            // E_MINOR_LIMITED_PARENT as the report status.
                            reportCancel(ObraTixExceptionCode.E_MINOR_LIMITED_PARENT);
                        }
                    });
                    closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PrePayActivity.this.onBackPressed();
                        }
                    });

                    antiIndulgenceLayout.setVisibility(View.VISIBLE);
                    normalLayout.setVisibility(View.GONE);
                    minorLimitLayout.setVisibility(View.GONE);
                } else {
                    // Returns early because the activity is finishing, so the title and footer
                    // setup below only runs for the two limit panels.
                    proceedToPay();
                    return;
                }
                progressLayout.setVisibility(View.GONE);
                closeButton.setVisibility(View.VISIBLE);
                footerLayout.setVisibility(View.VISIBLE);
                // loadingView was hidden in onCreate while the check ran and is shown again once a
                // panel is chosen.
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onProgressUpdate(String... values) {
                if (values == null)
                    return;
                ToastUtils.showToast(context, values[0]);
            }
        }.execute();
    }


    @Override
    public void onBackPressed() {
        // Back cancels the order with status 6001 and finishes through finishWithResult.
        reportCancel(6001);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an initialized ObraTix instance the screen closes before any layout or extras
        // are read.
        if (ObraTix.getInstance() == null) {
            finish();
            return;
        }
        // Resets the static order id held by PaymentActivity before this pre-check starts.
        PaymentActivity.orderId = "";

        setContentView(ResourceHelper.LayoutRes.activityPrepay);

        context = this;

        Intent intent = getIntent();
        extras = intent.getExtras();
        // Only extras tagged "prePay" start the check; any other launch leaves the views unbound
        // and no check running.
        if (extras != null && TextUtils.equals(extras.getString("intent"), "prePay")) {
            PayRequest request = extras.getParcelable("request");
            // A missing request leaves uid, money and the other order fields at their defaults,
            // and checkPayLimit then receives money 0.
            if (request != null) {
                uid = request.uid;
                username = request.username;
                role = request.role;
                money = request.money;
                gameMoney= request.game_money;
                outTradeNo= request.out_trade_no;
                itemName= request.item_name;
                orderSign = request.order_sign;
            }
            // Keys both the result and the lock in SdkActivityHelper; Bundle.getInt gives 0 when
            // the key is absent.
            callingPid = extras.getInt("CallingPid");
            loadingView = findViewById(ResourceHelper.IdRes.idPrePayLayout);
            normalLayout = findViewById(ResourceHelper.IdRes.permittedMinorLayout);
            minorLimitLayout = findViewById(ResourceHelper.IdRes.unpermittedMinorLayout);
            antiIndulgenceLayout = findViewById(ResourceUtil.getResourceId(context, "obratix_antiIndulgenceLayout"));
            closeButton = findViewById(ResourceHelper.IdRes.titleClose);
            progressLayout = findViewById(ResourceHelper.IdRes.titleBack);
            footerLayout = findViewById(ResourceHelper.IdRes.titleLogo);
            submitButton = (Button) findViewById(ResourceUtil.getResourceId(context, "bagamesdk_anti_submit"));
            firstText = (TextView) findViewById(ResourceUtil.getResourceId(context, "obratix_anti_firsttext"));
            unpermittedText = (TextView) findViewById(ResourceUtil.getResourceId(context, "obratix_tv_unpermitted"));

            ((TextView) findViewById(ResourceHelper.IdRes.titleContent)).setText("提示");
            loadingView.setVisibility(View.GONE);
            //检查游戏是否允许支付
            ProgressDialogUtils.showProgressDialog(context, null, "数据发送中，请稍候...", true, false);
            // Must come after the findViewById calls above, since onPostExecute uses these fields.
            doCheckPayCondition();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reached when the screen closes by a route other than proceedToPay or finishWithResult,
        // for example when the system destroys it, and then reports a 6001 cancel.
        if (needsCancelOnDestroy) {
            reportCancel(6001);
        }
    }
}
