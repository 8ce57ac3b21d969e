package com.obratix.android.activity;

import android.os.AsyncTask;
import android.os.Message;

import com.obratix.android.SdkBootstrap;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.model.Notice;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.ProgressDialogUtils;
import com.obratix.android.utils.ToastUtils;

class NoticeActivity$3 extends AsyncTask<Void, String, Notice> {
   final NoticeActivity activity;

   NoticeActivity$3(NoticeActivity activity) {
      this.activity = activity;
   }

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
      if(notice != null) {
         int hasNotice = notice.getHasNotice();
         if(notice.getOpenLogin() == 1) {
            this.activity.isAvailable = true;
         } else {
            this.activity.isAvailable = false;
         }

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
