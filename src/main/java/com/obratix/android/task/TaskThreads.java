/*
 * Holds the shared background account threads in static slots, so any task can stop them together
 * before starting a replacement, as LoginTask does for authThread.
 */
package com.obratix.android.task;

import com.obratix.android.api.AccountSyncThread;

public class TaskThreads {
	public static Thread captchaThread;
	public static Thread authThread;
	public static Thread extraThread;
	/**
	 * Each non-null slot must hold an AccountSyncThread, or the cast throws ClassCastException;
	 * slots keep their references after being stopped.
	 */
	public static void stopAll(){
		if(captchaThread!=null){
			((AccountSyncThread)captchaThread).stopSync();
		}

        if(authThread!=null){
            ((AccountSyncThread)authThread).stopSync();
        }
        if(extraThread!=null){
            ((AccountSyncThread)extraThread).stopSync();
        }
	}
}
