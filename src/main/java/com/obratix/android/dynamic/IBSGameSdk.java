/*
 * Game-facing contract of the SDK. Account calls (login, register, logout, user info, login and
 * real-name checks) report through a CallbackListener, pay through an OrderCallbackListener and
 * exit through an ExitCallbackListener. setAccountListener registers the account-invalid callback.
 */
package com.obratix.android.dynamic;

import com.obratix.android.callbacklistener.AccountCallBackListener;
import com.obratix.android.callbacklistener.CallbackListener;
import com.obratix.android.callbacklistener.ExitCallbackListener;
import com.obratix.android.callbacklistener.OrderCallbackListener;

// The game-facing calls of the SDK (implemented by ObraTix).
public interface IBSGameSdk {

    void createRole(String roleName, String roleId);

    void exit(ExitCallbackListener listener);

    void getUserInfo(CallbackListener listener);

    void isLogin(CallbackListener listener);

    void isRealNameAuth(CallbackListener listener);

    void login(CallbackListener listener);

    void logout(CallbackListener listener);

    /**
     * money and gameMoney are ints; outTradeNo is the game's order id that every
     * OrderCallbackListener call carries back, and orderSign goes with the order.
     */
    void pay(long uid, String username, String role, String zoneId, int money, int gameMoney, String outTradeNo,
             String itemName, String itemDesc, String extensionInfo, String notifyUrl, String orderSign,
             OrderCallbackListener listener);

    void register(CallbackListener listener);

    void setAccountListener(AccountCallBackListener listener);
}
