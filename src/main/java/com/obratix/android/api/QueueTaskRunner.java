/*
 * Retries one queued task up to five times on a pool thread. Each attempt waits 60 seconds, except
 * the first when the queue was flushing at creation, then calls owner.process. False ends the loop
 * and removes the task; true or any caught exception uses up an attempt, and after five the task
 * stays in the persisted queue.
 */
package com.obratix.android.api;

import android.os.SystemClock;

import java.io.IOException;

import org.apache.http.HttpException;

class QueueTaskRunner implements Runnable {
    final PersistentTaskQueue owner;
    final Object task;
    private boolean flushing; // the owner's flag when this runner was made: its first try runs at once

    QueueTaskRunner(PersistentTaskQueue owner, Object task) {
        this.owner = owner;
        this.task = task;
        this.flushing = owner.flushing;
    }

    @Override // java.lang.Runnable
    public void run() {
        boolean canRetry = true;
        int i = 0;
        while (i < 5 && canRetry) {
            try {
                if (!this.flushing) {
                    SystemClock.sleep(60000L);
                }
                canRetry = this.owner.process(this.task);
                if (!canRetry) {
                    this.owner.removeTask(this.task);
                }
            } catch (ObraTixExceptionCode e) {
            } catch (IOException e2) {
            } catch (HttpException e3) {
            } finally {
                this.flushing = false;
            }
            i++;
        }
    }
}
