/*
 * Completion step that DomainSpeedTask calls after sorting a domain's records. It posts one
 * message to the caller's Handler that carries the whole record map, and it returns that same map.
 */
package com.obratix.android.api.checknetspeed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;

class ResultCallable implements Callable {
    final HashMap domains;
    final Handler handler;
    final NetSpeedChecker owner;

    ResultCallable(NetSpeedChecker owner, HashMap domains, Handler handler) {
        this.owner = owner;
        this.domains = domains;
        this.handler = handler;
    }

    @Override // java.util.concurrent.Callable
    public Object call() {
        return sendResult();
    }

    public HashMap sendResult() {
        Message message = new Message();
        message.what = 1;
        Bundle bundle = new Bundle();
        Iterator it = this.domains.entrySet().iterator();
        // Only the first key the map's iterator yields goes into the bundle, and for a HashMap
        // that order is not the order of insertion. With an empty map the bundle has no "domain"
        // entry at all.
        if (it.hasNext()) {
            bundle.putString("domain", ((Map.Entry) it.next()).getKey().toString());
        }
        message.obj = this.domains;
        message.setData(bundle);
        this.handler.sendMessage(message);
        return this.domains;
    }
}
