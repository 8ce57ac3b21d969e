/*
 * Shows a server notice before login, then decides whether the caller proceeds to login or gets an
 * error result. onCreate copies the launch extras into static settings and starts NoticeTask,
 * whose result sets isAvailable from the open-login flag and then shows text or an image, or goes
 * straight to onBackPressed. onBackPressed, also reached from the button, opens the login
 * switch-user screen when login is open, or else hands an error result to the waiting caller
 * through finishWithResult. A failed notice fetch posts to timeoutHandler, which opens login the
 * same way.
 */
package com.obratix.android.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obratix.android.ErrorMessages;
import com.obratix.android.ObraTix;
import com.obratix.android.SdkBootstrap;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.helper.SdkActivityHelper;
import com.obratix.android.model.Notice;
import com.obratix.android.model.SdkSettings;
import com.obratix.android.utils.ImageUtils;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.ProgressDialogUtils;
import com.obratix.android.utils.ResourceHelper;
import com.obratix.android.utils.ToastUtils;
import com.obratix.android.widget.RoundImageViewByXfermode;

import org.json.JSONObject;

public class NoticeActivity extends BaseActivity {
   /**
    * Static so the nested handler and later calls can reach the pid passed in by the caller; it
    * keys both the result map and the lock map.
    */
   static int callingPid;
   TextView noticeText;
   RoundImageViewByXfermode noticeImage;
   /**
    * Starts true, so a back press before the notice arrives leads to login rather than to an error
    * result.
    */
   boolean isAvailable = true;
   private Button backButton;
   private final int statusOk = 1;
   private final int statusFail = 0;
   Context context;
   private Bundle extras;
   Handler timeoutHandler = new OpenLoginHandler(this);
   private TextView titleText;
   View noticeLayout;

   /**
    * Fetches the bitmap at url in the background and sets it on view when it arrives; view must be
    * an ImageView, since ImageTask casts it.
    */
   final void loadImage(View view, String url) {
      (new ImageTask(this, url)).execute(new View[]{view});
   }

   private void loadNotice() {
      (new NoticeTask(this)).execute(new Void[0]);
   }

   /**
    * Publishes result under the caller's pid, then wakes every thread waiting on that pid's lock
    * object so it can read the result; a null result wakes waiters without storing anything.
    */
   protected void finishWithResult(JSONObject result) {
      if(result != null) {
         SdkActivityHelper.pidResults.put(callingPid, result.toString());
      }

      Integer lock = (Integer)SdkActivityHelper.pidLocks.get(callingPid);

      try {
         // If no lock is registered for the pid, synchronizing on null throws
         // NullPointerException, which the catch logs before the activity still finishes.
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
      // Example: a notice with openLogin 0 makes isAvailable false, so back yields result -1 with
      // error code 91001 instead of opening login.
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
      // Without an SDK instance the activity closes at once.
      if(ObraTix.getInstance() == null) {
         this.finish();
      } else {
         this.setContentView(ResourceHelper.LayoutRes.activityNotice);
         this.context = this;
         this.extras = this.getIntent().getExtras();
         // Only a launch whose intent extra is notice loads anything; otherwise the layout is
         // shown and no request is made.
         if(this.extras != null && this.extras.getString("intent").equals("notice")) {
            try {
               SdkSettings.appId = this.extras.getString("appId");
               SdkSettings.distributor = this.extras.getString("channel");
               SdkSettings.serverId = this.extras.getString("serverId");
               SdkSettings.merchantId = this.extras.getString("merchantId");
               SdkSettings.deviceId = this.extras.getString("key");
               SdkSettings.appSecret = this.extras.getString("appKey");
               // Any exception while reading extras is logged and setup continues with whatever
               // was already copied.
               callingPid = this.extras.getInt("CallingPid");
            } catch (Exception e) {
               LogUtils.printExceptionStackTrace(e);
            }

            this.noticeLayout = this.findViewById(ResourceHelper.IdRes.noticeLayout);
            this.noticeText = (TextView)this.findViewById(ResourceHelper.IdRes.idNoticeContent);
            this.noticeImage = (RoundImageViewByXfermode)this.findViewById(ResourceHelper.IdRes.idNoticeImg);
            this.backButton = (Button)this.findViewById(ResourceHelper.IdRes.idNoticeBtn);
            this.titleText = (TextView)this.findViewById(ResourceHelper.IdRes.titleContent);
            this.backButton.setOnClickListener(new BackClickListener(this));
            this.titleText.setText("\u516c\u544a");
            // 8 is View.GONE, so the notice stays hidden until showNotice picks a type; the
            // progress dialog shown next is dismissed in showNotice or onDestroy.
            this.noticeLayout.setVisibility(8);
            ProgressDialogUtils.showProgressDialog(this.context, null, "\u6570\u636e\u53d1\u9001\u4e2d\uff0c\u8bf7\u7a0d\u5019...", true, false);
            this.loadNotice();
         }
      }

   }

   @Override
   protected void onDestroy() {
      // Drops a pending open-login message so it cannot start login after this activity is
      // destroyed.
      if(this.timeoutHandler != null) {
         this.timeoutHandler.removeCallbacksAndMessages(null);
      }

      ProgressDialogUtils.dismissProgressDialog();
      super.onDestroy();
   }

   /**
    * Any message, whatever its contents, opens the login switch-user screen and closes the notice.
    */
   static class OpenLoginHandler extends Handler {
      final NoticeActivity activity;

      OpenLoginHandler(NoticeActivity activity) {
         this.activity = activity;
      }

      @Override
      public void handleMessage(Message message) {
         (new SdkActivityHelper(this.activity)).openLoginSwitchUser(NoticeActivity.callingPid, false);
         this.activity.finish();
      }
   }

   static class BackClickListener implements View.OnClickListener {
      final NoticeActivity activity;

      BackClickListener(NoticeActivity activity) {
         this.activity = activity;
      }

      @Override
      public void onClick(View view) {
         this.activity.onBackPressed();
      }
   }

   static class NoticeTask extends AsyncTask<Void, String, Notice> {
      final NoticeActivity activity;

      NoticeTask(NoticeActivity activity) {
         this.activity = activity;
      }

      /**
       * On failure the error is logged, an empty message is posted to timeoutHandler so the flow
       * moves on to login, and null is returned.
       */
      protected Notice fetchNotice(Void... params) {
         Notice notice;
         try {
            notice = SdkBootstrap.authApi.getNotice(this.activity.context);
         } catch (ObraTixExceptionCode e) {
            LogUtils.printExceptionStackTrace(e);
            e.getErrorMessage();
            Message message = new Message();
            this.activity.timeoutHandler.sendMessage(message);
            return null;
         }

         return notice;
      }

      protected void showNotice(Notice notice) {
         ProgressDialogUtils.dismissProgressDialog();
         // A null notice only dismisses the dialog, since the failure path has already posted to
         // timeoutHandler.
         if(notice != null) {
            int hasNotice = notice.getHasNotice();
            if(notice.getOpenLogin() == 1) {
               this.activity.isAvailable = true;
            } else {
               this.activity.isAvailable = false;
            }

            // hasNotice 1 shows type 1 as text and type 2 as an image; any other type leaves the
            // layout hidden.
            if(hasNotice == 1) {
               int type = notice.getType();
               if(type == 1) {
                  String content = notice.getContent();
                  this.activity.noticeText.setText(content);
                  this.activity.noticeLayout.setVisibility(0);
                  this.activity.noticeText.setVisibility(0);
               } else if(type == 2) {
                  String imageUrl = notice.getImageUrl();
                  NoticeActivity noticeActivity = this.activity;
                  noticeActivity.loadImage(noticeActivity.noticeImage, imageUrl);
                  this.activity.noticeLayout.setVisibility(0);
                  this.activity.noticeImage.setVisibility(0);
               }
            } else {
               // No notice means the login decision is made at once, using the isAvailable value
               // just set.
               this.activity.onBackPressed();
            }
         }

      }

      protected void showProgress(String... messages) {
         if(messages != null) {
            ToastUtils.showToast(this.activity.context, messages[0]);
         }
      }

      @Override
      protected Notice doInBackground(Void... params) {
         return fetchNotice(params);
      }

      @Override
      protected void onPostExecute(Notice notice) {
         showNotice(notice);
      }

      @Override
      protected void onProgressUpdate(String... messages) {
         showProgress(messages);
      }
   }

   static class ImageTask extends AsyncTask<View, String, Bitmap> {
      private ImageView imageView;
      final NoticeActivity activity;
      final String url;

      ImageTask(NoticeActivity activity, String url) {
         this.activity = activity;
         this.url = url;
      }

      /**
       * The view is cast and kept in a field here so showBitmap, on the UI thread, knows where to
       * draw; a fetch failure publishes a toast and returns null.
       */
      protected Bitmap fetchBitmap(View... views) {
         this.imageView = (ImageView)views[0];
         Bitmap bitmap;
         try {
            bitmap = SdkBootstrap.authApi.loadBitmap(this.activity.context, this.url);
         } catch (ObraTixExceptionCode e) {
            LogUtils.printExceptionStackTrace(e);
            this.publishProgress(new String[]{"获取失败: " + e.getErrorMessage()});
            return null;
         }

         return bitmap;
      }

      protected void showBitmap(Bitmap bitmap) {
         // A null bitmap leaves the image view unchanged.
         if(bitmap != null) {
            ImageUtils.setScaledImage(this.imageView, bitmap);
         }

      }

      protected void showProgress(String... messages) {
         if(messages != null) {
            ToastUtils.showToast(this.activity.context, messages[0]);
         }
      }

      @Override
      protected Bitmap doInBackground(View... views) {
         return fetchBitmap(views);
      }

      @Override
      protected void onPostExecute(Bitmap bitmap) {
         showBitmap(bitmap);
      }

      @Override
      protected void onProgressUpdate(String... messages) {
         showProgress(messages);
      }
   }
}
