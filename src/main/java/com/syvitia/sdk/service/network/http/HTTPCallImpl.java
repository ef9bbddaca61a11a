/*
 * Runs one HTTPTask either on the caller's thread (execute) or on the shared pool (enqueue). In
 * the pooled case it posts the outcome back through a Handler, so the callback fires on the looper
 * captured when this call object was built. TaskEndRunnable turns a ClientResult into exactly one
 * callback: onResponse when no exception was recorded, otherwise onConnectionError.
 */
package com.syvitia.sdk.service.network.http;

import android.os.Handler;
import android.os.Looper;

import com.syvitia.sdk.service.network.IGGExcutor;
import com.syvitia.sdk.service.network.http.response.HTTPResponse;
import com.syvitia.util.LogUtils;

import java.util.concurrent.FutureTask;

/**
 * <br> Description: Http 请求结果回调实现
 */
public class HTTPCallImpl implements HTTPCall {

    public static final String TAG = "HTTPCallImpl";

    private HTTPTask httpTask;
    private Handler handler;
    private FutureTask future;

    /**
     * The Handler is bound here rather than in enqueue, so callbacks go to the looper of the
     * thread that created this call; a thread without a looper falls back to the main thread.
     */
    HTTPCallImpl(HTTPTask task) {
        this.httpTask = task;
        if (Looper.myLooper() != null) {
            handler = new Handler(Looper.myLooper());
        } else {
            handler = new Handler(Looper.getMainLooper());
        }
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        if (future == null) {
            return true;
        }
        LogUtils.d(TAG, "task cancel,mayInterruptIfRunning:" + mayInterruptIfRunning);
        return future.cancel(mayInterruptIfRunning);
    }

    @Override
    public void enqueue(final HTTPCallback callback) {
        LogUtils.d(TAG, "task enqueue");
        future = new FutureTask(new Runnable() {
            @Override
            public void run() {
                httpTask.run();

                HTTPClientImpl.ClientResult result = httpTask.getResult();

                // 回到发起请求的线程回调结果
                TaskEndRunnable taskEndRunnable = new TaskEndRunnable(result, callback);
                // The callback is posted after the whole request, including any retry, has
                // finished on the pool thread.
                handler.post(taskEndRunnable);
            }
        }, null);

        IGGExcutor.instanceExecutor().execute(future);

    }

    @Override
    public HTTPResponse execute() throws HTTPException {
        LogUtils.d(TAG, "task execute");

        httpTask.run();
        HTTPClientImpl.ClientResult result = httpTask.getResult();
        if (result.exception != null) {
            throw result.exception;
        }
        return result.response;
    }

    public static class TaskEndRunnable implements Runnable {

        HTTPClientImpl.ClientResult result;
        HTTPCallback callback;

        TaskEndRunnable(HTTPClientImpl.ClientResult result, HTTPCallback callback) {
            this.result = result;
            this.callback = callback;
        }

        public void run() {

            // Runtime failures get an extra error log but reach the callback the same way as other
            // errors; a null callback means the result is simply dropped.
            if (result.runtimeFailed) {
                LogUtils.e(TAG, "Runtime exception in network thread!!!");
                if (callback != null) {
                    callback.onConnectionError(result.request, result.exception);
                }
                return;
            }

            if (result.exception == null) {
                if (callback != null) {
                    callback.onResponse(result.request, result.response);
                }
            } else {
                if (callback != null) {
                    callback.onConnectionError(result.request, result.exception);
                }
            }
        }
    }

}
