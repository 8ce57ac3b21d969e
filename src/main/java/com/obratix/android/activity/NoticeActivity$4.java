package com.obratix.android.activity;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.obratix.android.SdkBootstrap;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.utils.ImageUtils;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.ToastUtils;

class NoticeActivity$4 extends AsyncTask<View, String, Bitmap> {
   private ImageView imageView;
   final NoticeActivity activity;
   final String url;

   NoticeActivity$4(NoticeActivity activity, String url) {
      this.activity = activity;
      this.url = url;
   }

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
