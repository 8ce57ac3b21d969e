package com.obratix.android.activity;

import android.view.View;

import com.obratix.android.model.UNamePwdMap;
import com.obratix.android.widget.UserAutoViewAdapter;

class Login_RegActivity$69 implements UserAutoViewAdapter.DelOnClickListener {
   final Login_RegActivity activity;

   Login_RegActivity$69(Login_RegActivity activity) {
      this.activity = activity;
   }

   @Override
   public void delOnClick(View view, int position) {
      if(position < this.activity.accountAdapter.mList.size()) {
         String account = (String)this.activity.accountAdapter.mList.get(position);
         UNamePwdMap records = this.activity.userRecordStore.getRecords();
         records.mUNamepwdMap.remove(account);
         this.activity.userRecordStore.saveRecords(records);
         this.activity.accountAdapter.mList.remove(account);
         this.activity.accountAdapter.notifyDataSetChanged();
         this.activity.accountPopup.update();
      }
   }
}
