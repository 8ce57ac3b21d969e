/*
 * Removes a saved account from the login dropdown when its delete control is tapped, dropping it
 * from the persisted account-password map and from the adapter's list, then refreshing the popup.
 */
package com.obratix.android.activity;

import android.view.View;

import com.obratix.android.model.UNamePwdMap;
import com.obratix.android.widget.UserAutoViewAdapter;

class LoginAccountListDeleteListener implements UserAutoViewAdapter.DelOnClickListener {
   final Login_RegActivity activity;

   LoginAccountListDeleteListener(Login_RegActivity activity) {
      this.activity = activity;
   }

   @Override
   public void delOnClick(View view, int position) {
      // Positions at or past the end of the list are ignored, so nothing is removed or saved.
      if(position < this.activity.userAutoAdapter.mList.size()) {
         String account = (String)this.activity.userAutoAdapter.mList.get(position);
         UNamePwdMap records = this.activity.userRecordStore.getUnamePwdMap();
         records.mUNamepwdMap.remove(account);
         this.activity.userRecordStore.saveUnamePwdMap(records);
         this.activity.userAutoAdapter.mList.remove(account);
         this.activity.userAutoAdapter.notifyDataSetChanged();
         this.activity.accountPopup.update();
      }
   }
}
