/*
 * Posted by AccountSyncThread to its main-looper handler, it reports an invalid account to the
 * registered account callback.
 */
package com.obratix.android.api;

import com.obratix.android.ObraTix;

class AccountInvalidNotifier implements Runnable {

    final AccountSyncThread owner;

    AccountInvalidNotifier(AccountSyncThread owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        ObraTix.getInstance().mAccountCallBack.onAccountInvalid();
    }
}
