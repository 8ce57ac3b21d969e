package com.obratix.android.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obratix.android.ObraTix;
import com.obratix.android.ErrorMessages;
import com.obratix.android.helper.SdkActivityHelper;
import com.obratix.android.model.SdkSettings;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.ProgressDialogUtils;
import com.obratix.android.utils.ResourceHelper;
import com.obratix.android.widget.RoundImageViewByXfermode;

import org.json.JSONObject;

public class NoticeActivity extends BaseActivity {
   static int callingPid;
   TextView noticeText;
   RoundImageViewByXfermode noticeImage;
   boolean isAvailable = true;
   private Button backButton;
   private final int statusOk = 1;
   private final int statusFail = 0;
   Context context;
   private Bundle extras;
   Handler timeoutHandler = new NoticeActivity$1(this);
   private TextView titleText;
   View noticeLayout;

   final void loadImage(View view, String url) {
      (new NoticeActivity$4(this, url)).execute(new View[]{view});
   }

   private void loadNotice() {
      (new NoticeActivity$3(this)).execute(new Void[0]);
   }

   protected void finishWithResult(JSONObject result) {
      if(result != null) {
         SdkActivityHelper.pidResults.put(callingPid, result.toString());
      }

      Integer lock = (Integer)SdkActivityHelper.pidLocks.get(callingPid);

      try {
         synchronized(lock) {
            lock.notifyAll();
         }
      } catch (Exception e) {
         LogUtils.printExceptionStackTrace(e);
      }

      this.finish();
   }

   @Override
   public void onBackPressed() {
      if(this.isAvailable) {
         (new SdkActivityHelper((Activity)this.context)).openLoginSwitchUser(callingPid, false);
         this.finish();
      } else {
         JSONObject result = new JSONObject();

         try {
            result.put("result", -1);
            result.put("error_code", 91001);
            result.put("error_msg", ErrorMessages.getMessage(91001));
         } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
         }

         this.finishWithResult(result);
      }
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      if(ObraTix.getInstance() == null) {
         this.finish();
      } else {
         this.setContentView(ResourceHelper.LayoutRes.activityNotice);
         this.context = this;
         this.extras = this.getIntent().getExtras();
         if(this.extras != null && this.extras.getString("intent").equals("notice")) {
            try {
               SdkSettings.appId = this.extras.getString("appId");
               SdkSettings.distributor = this.extras.getString("channel");
               SdkSettings.gameName = this.extras.getString("serverId");
               SdkSettings.gameChannel = this.extras.getString("merchantId");
               SdkSettings.deviceId = this.extras.getString("key");
               SdkSettings.appSecret = this.extras.getString("appKey");
               callingPid = this.extras.getInt("CallingPid");
            } catch (Exception e) {
               LogUtils.printExceptionStackTrace(e);
            }

            this.noticeLayout = this.findViewById(ResourceHelper.IdRes.noticeLayout);
            this.noticeText = (TextView)this.findViewById(ResourceHelper.IdRes.idNoticeContent);
            this.noticeImage = (RoundImageViewByXfermode)this.findViewById(ResourceHelper.IdRes.idNoticeImg);
            this.backButton = (Button)this.findViewById(ResourceHelper.IdRes.idNoticeBtn);
            this.titleText = (TextView)this.findViewById(ResourceHelper.IdRes.titleContent);
            this.backButton.setOnClickListener(new NoticeActivity$2(this));
            this.titleText.setText("\u516c\u544a");
            this.noticeLayout.setVisibility(8);
            ProgressDialogUtils.showProgressDialog(this.context, null, "\u6570\u636e\u53d1\u9001\u4e2d\uff0c\u8bf7\u7a0d\u5019...", true, false);
            this.loadNotice();
         }
      }

   }

   @Override
   protected void onDestroy() {
      if(this.timeoutHandler != null) {
         this.timeoutHandler.removeCallbacksAndMessages(null);
      }

      ProgressDialogUtils.dismissProgressDialog();
      super.onDestroy();
   }
}
