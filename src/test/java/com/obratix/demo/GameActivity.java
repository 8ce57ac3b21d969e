/*
 * Runs the SDK inside a test host Activity. onCreate first saves a private JSON setting that sends
 * every SDK endpoint list to the one URL given in the launching Intent, and only after that calls
 * ObraTix.initialize, so the SDK starts with that route already in place. The init and exit
 * callbacks record what happened in the public fields initResult and exited, which tests read or
 * poll once the Activity has been created.
 */
package com.obratix.demo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.obratix.android.ObraTix;
import com.obratix.android.callbacklistener.ExitCallbackListener;
import com.obratix.android.callbacklistener.InitCallbackListener;
import com.obratix.stubs.GameServer;

import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

// The example host: the game's own Activity. It points the SDK at the game server (extra "server", a base URL)
// through the saved setting obratix-config.ini, then initialises ObraTix with the demo app's id and key.
public class GameActivity extends Activity {
    /**
     * Set by the init callback to "onSuccess" or "onFailed". It stays null until the SDK answers,
     * so a reader must wait for it or allow for null.
     */
    public String initResult;
    /**
     * Turns true only when the SDK's exit callback fires, and nothing sets it back.
     */
    public boolean exited;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The setting must be written before initialize runs. A write or JSON failure ends
        // onCreate with an unchecked exception, so the SDK is never started without the route.
        try {
            writeSetting(this, getIntent().getStringExtra("server"));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
        ObraTix.initialize(false, this, GameServer.MERCHANT_ID, GameServer.APP_ID, GameServer.SERVER_ID,
                GameServer.APP_KEY, new InitCallbackListener() {
                    @Override
                    public void onSuccess() {
                        initResult = "onSuccess";
                        System.out.println("ObraTix init: onSuccess");
                    }

                    @Override
                    public void onFailed() {
                        initResult = "onFailed";
                        System.out.println("ObraTix init: onFailed");
                    }
                }, new ExitCallbackListener() {
                    @Override
                    public void onExit() {
                        exited = true;
                        System.out.println("ObraTix: onExit");
                    }
                });
    }

    /**
     * Builds one JSON object in which each of the six endpoint keys, and the nested
     * data.free_flow_http_list, holds the same server string. It then writes the object as UTF-8
     * to app-private storage. With org.json, putting a null value removes the key rather than
     * storing it.
     */
    static void writeSetting(Context context, String server) throws IOException, JSONException {
        JSONObject setting = new JSONObject();
        for (String key : new String[]{"http_list", "https_list", "config_login_http", "config_pay_http",
                "config_reg_http_list", "config_gameinfoc"}) {
            setting.put(key, server);
        }
        setting.put("data", new JSONObject().put("free_flow_http_list", server));
        // MODE_PRIVATE replaces any earlier file of this name, and try-with-resources closes the
        // stream even if write throws.
        try (FileOutputStream out = context.openFileOutput("obratix-config.ini", Context.MODE_PRIVATE)) {
            out.write(setting.toString().getBytes("UTF-8"));
        }
    }
}
