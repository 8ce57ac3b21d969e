/*
 * Holds tasks in a queue that is saved to SecurePreferences after each change and read back on
 * construction, so pending work outlives the process. Subclasses define process. enqueue adds and
 * saves a task, runNow and resumeAll hand tasks to a thread pool as QueueTaskRunner jobs, and a
 * runner calls removeTask once process returns false. The flushing flag, read by each new runner,
 * decides whether its first attempt runs at once or after the usual delay.
 */
package com.obratix.android.api;

import android.content.Context;
import android.text.TextUtils;

import com.obratix.android.model.SdkSettings;
import com.obratix.android.utils.SdkUtils;
import com.obratix.android.utils.SecureKeyStore;
import com.obratix.android.utils.SecurePreferences;
import com.obratix.android.utils.SerializeUtil;

import java.io.IOException;
import java.util.Iterator;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpException;

public abstract class PersistentTaskQueue {
    /**
     * Holds at most 20 threads plus 20 waiting jobs; under the executor's default rejection
     * policy, a further execute throws RejectedExecutionException.
     */
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(5, 20, 60, TimeUnit.SECONDS, new ArrayBlockingQueue(20), Executors.defaultThreadFactory());
    private final int maxRetries = 5;
    private final Object lock = new Object();
    private final long retryDelayMs = 60000;
    boolean flushing = false;
    private ConcurrentLinkedQueue pendingQueue;
    private SecurePreferences prefs;
    private String prefsKey;

    public abstract boolean process(Object obj) throws ObraTixExceptionCode, IOException, HttpException;

    public PersistentTaskQueue(String prefsFile, String prefsKey) {
        this.prefsKey = "";
        this.prefsKey = prefsKey;
        // prefs has no initializer, so this block always runs. The device id keys the preferences
        // and is fetched only when SdkSettings doesn't hold one yet.
        if (this.prefs == null) {
            Context context = SdkUtils.getAppContext();
            if (TextUtils.isEmpty(SdkSettings.deviceId)) {
                SdkSettings.deviceId = SecureKeyStore.getInstance(context).getSecureKey();
            }
            this.prefs = new SecurePreferences(context.getApplicationContext(), prefsFile, SdkSettings.deviceId, false);
        }
        // When deserialization yields null, the queue starts empty.
        this.pendingQueue = (ConcurrentLinkedQueue) SerializeUtil.deserialize(loadQueue());
        if (this.pendingQueue == null) {
            this.pendingQueue = new ConcurrentLinkedQueue();
        }
    }

    private void saveQueue() {
        synchronized (this.lock) {
            // An empty queue deletes the key instead of storing an empty serialized queue.
            if (this.pendingQueue.size() == 0) {
                this.prefs.removeValue(this.prefsKey);
            } else {
                this.prefs.putValue(this.prefsKey, SerializeUtil.serialize(this.pendingQueue));
            }
        }
    }

    private String loadQueue() {
        String saved;
        synchronized (this.lock) {
            saved = this.prefs.getValue(this.prefsKey);
        }
        return saved;
    }

    private void submitTask(Object task) {
        if (task == null) {
            return;
        }
        this.executor.execute(new QueueTaskRunner(this, task));
    }

    public void resumeAll() {
        // Runners created inside this loop copy flushing as true and try at once; the flag is
        // reset afterwards.
        this.flushing = true;
        Iterator iter = this.pendingQueue.iterator();
        while (iter.hasNext()) {
            Object task = iter.next();
            submitTask(task);
        }
        this.flushing = false;
    }

    public void enqueue(Object task) {
        // Duplicates are judged by the task's equals; a task already queued is neither added again
        // nor saved again.
        if (task != null && !this.pendingQueue.contains(task)) {
            this.pendingQueue.add(task);
            saveQueue();
            this.flushing = false;
        }
    }

    public void runNow(Object task) {
        if (task != null && this.pendingQueue.contains(task)) {
            submitTask(task);
        }
    }

    public void removeTask(Object task) {
        if (task != null && this.pendingQueue.contains(task)) {
            this.pendingQueue.remove(task);
            saveQueue();
        }
    }
}
