/*
 * Runs one OkHttp request and delivers either the body text or an error to a ResponseCallback on a
 * chosen thread. execute can move the blocking call onto ThreadDispatcher's background runner;
 * executeCall performs it, and dispatchResponse or dispatchError route the outcome. RuntimeThread
 * selects delivery: MAIN posts to the main thread, EXECUTOR calls back on the thread that ran the
 * request, and any other value posts through the Handler captured in execute. Instances come from
 * Builder, which defaults to async with MAIN delivery.
 */
package com.android.data.sdk.net;

import android.os.Handler;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import com.android.data.sdk.api.ResponseCallback;
import com.android.data.sdk.domain.model.RuntimeThread;
import com.android.data.sdk.utils.ThreadDispatcher;

import java.io.IOException;

public class HttpCallExecutor
{
    private boolean async;
    private RuntimeThread runtimeThread;
    private ResponseCallback callback;

    private HttpCallExecutor(boolean async, RuntimeThread runtimeThread, ResponseCallback callback)
    {
        this.async = async;
        this.runtimeThread = runtimeThread;
        this.callback = callback;
    }

    private void executeCall(OkHttpClient okHttpClient, Request request, final Handler handler)
    {
        Response response;
        try
        {
            // Every Throwable from the call, not just IOException, is turned into an onError
            // delivery.
            response = okHttpClient.newCall(request).execute();
        }
        catch (Throwable ex)
        {
            dispatchError(ex, handler);
            return;
        }
        dispatchResponse(response, handler);
    }

    private void dispatchResponse(Response response, final Handler handler)
    {
        // The response is closed even when no callback exists; dispatchError then returns without
        // doing anything. A non-2xx status becomes an IOException such as "HTTP_CODE: 404
        // ,HTTP_MESSAGE: Not Found".
        if (callback == null || !response.isSuccessful())
        {
            response.close();
            dispatchError(new IOException("HTTP_CODE: " + response.code()
                    + " ,HTTP_MESSAGE: " + response.message()), handler);
            return;
        }
        ResponseBody body = null;
        try
        {
            body = response.body();
            if (body != null)
            {
                ThreadDispatcher threadDispatcher = ThreadDispatcher.getInstance();
                // The body is read fully into a String on the request thread before finally closes
                // it, so the runnable that is posted later holds only the text, not the stream.
                final String content = body.string();
                Runnable runnable = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        callback.onSuccess(content);
                    }
                };
                switch (runtimeThread)
                {
                    case MAIN:
                        threadDispatcher.runOnMainThread(runnable);
                        break;
                    // With EXECUTOR the callback runs synchronously inside the try, so an
                    // exception thrown by onSuccess is caught below and reported to onError on the
                    // same thread.
                    case EXECUTOR: callback.onSuccess(content);
                        break;
                    // This handler is the one execute captured, which it sets only when
                    // runtimeThread is CALLER.
                    default: threadDispatcher.post(handler, runnable);
                }
            }
            else
            {
                dispatchError(new IllegalArgumentException("response body is null!"), handler);
            }
        }
        catch (Throwable ex)
        {
            dispatchError(ex, handler);
        }
        finally
        {
            if (body != null)
            {
                body.close();
            }
        }
    }

    private void dispatchError(final Throwable throwable, final Handler handler)
    {
        if (callback == null)
        {
            return;
        }
        ThreadDispatcher threadDispatcher = ThreadDispatcher.getInstance();
        Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                callback.onError(throwable);
            }
        };
        switch (runtimeThread)
        {
            case MAIN:
                threadDispatcher.runOnMainThread(runnable);
                break;
            case EXECUTOR: callback.onError(throwable);
                break;
            default: threadDispatcher.post(handler, runnable);
        }
    }

    public void execute(final OkHttpClient client, final Request request)
    {
        ThreadDispatcher threadDispatcher = ThreadDispatcher.getInstance();
        Handler handler = null;
        // The caller's Handler must be taken here, before any switch to the background, or
        // getCurrentThreadHandler would refer to the background thread.
        if (runtimeThread == RuntimeThread.CALLER)
        {
            handler = threadDispatcher.getCurrentThreadHandler();
        }
        if (async)
        {
            final Handler finalHandler = handler;
            threadDispatcher.runInBackground(new Runnable()
            {
                @Override
                public void run()
                {
                    executeCall(client, request, finalHandler);
                }
            });
        }
        else
        {
            // The synchronous path blocks the calling thread until the request and delivery
            // finish.
            executeCall(client, request, handler);
        }
    }

    public static class Builder
    {
        private boolean async;
        private RuntimeThread runtimeThread;
        private ResponseCallback callback;

        /**
         * The callback stays null until setRuntimeThread is called; without it, every outcome is
         * dropped.
         */
        public Builder()
        {
            async = true;
            runtimeThread = RuntimeThread.MAIN;
        }

        public Builder setRuntimeThread(RuntimeThread runtimeThread, ResponseCallback callback)
        {
            this.runtimeThread = runtimeThread;
            this.callback = callback;
            return this;
        }

        public Builder setAsync(boolean async)
        {
            this.async = async;
            return this;
        }

        public HttpCallExecutor build()
        {
            return new HttpCallExecutor(async, runtimeThread, callback);
        }
    }
}
