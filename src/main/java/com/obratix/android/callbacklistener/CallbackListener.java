package com.obratix.android.callbacklistener;

import android.os.Bundle;

// The game's listener for login, register, logout and the other account calls.
public interface CallbackListener {

    void onSuccess(Bundle bundle);

    void onFailed(ObraTixError error);

    void onError(ObraTixError error);
}
