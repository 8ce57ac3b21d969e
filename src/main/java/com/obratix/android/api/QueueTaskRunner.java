package com.obratix.android.api;

import android.os.SystemClock;

import java.io.IOException;

import org.apache.http.HttpException;

class QueueTaskRunner implements Runnable {
    final PersistentTaskQueue owner;
    final Object task;

    QueueTaskRunner(PersistentTaskQueue owner2, Object task) {
        this.owner = owner2;
        this.task = task;
    }

    @Override // java.lang.Runnable
    public void run() {
        boolean canRetry = true;
        int i = 0;
        while (i < 5 && canRetry) {
            try {
                if (!this.owner.flushing) {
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
                this.owner.flushing = false;
            }
            i++;
        }
    }
}
