/*
 * Fills the account and password fields from the tapped dropdown entry, looking the password up in
 * the saved account-password map, then closes the dropdown.
 */
package com.obratix.android.activity;

import android.view.View;
import android.widget.AdapterView;

class LoginAccountListItemListener implements AdapterView.OnItemClickListener {
   final Login_RegActivity activity;

   LoginAccountListItemListener(Login_RegActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onItemClick(AdapterView parent, View view, int position, long id) {
      String account = (String)this.activity.userAutoAdapter.mList.get(position);
      this.activity.accountInput.setText("" + account);
      String password = (String)this.activity.userRecordStore.getUnamePwdMap().mUNamepwdMap.get(account);
      // Concatenating with an empty string makes an account with no saved password show the text
      // null.
      this.activity.passwordInput.setText("" + password);
      this.activity.dismissAccountDropdown();
   }
}
