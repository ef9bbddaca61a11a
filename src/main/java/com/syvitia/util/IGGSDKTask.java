package com.syvitia.util;

import android.os.Handler;
import android.os.Looper;

import com.syvitia.sdk.error.IGGException;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs time-consuming work off the main thread and reports the result on the main thread.
 * A thrown exception is reported as error "-1" with a null result.
 */
public class IGGSDKTask {

    private static final String TAG = "IGGSDKTask";
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public interface IGGSDKTaskRunnable<T> {
        T run() throws Exception;
    }

    public interface IGGSDKTaskResultListener<T> {
        void onResult(IGGException e, T result);
    }

    public <T> void excuteForTimeConsuming(final IGGSDKTaskRunnable<T> runnable,
                                           final IGGSDKTaskResultListener<T> listener) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                T result = null;
                IGGException error = IGGException.noneException();
                try {
                    result = runnable.run();
                } catch (Exception e) {
                    LogUtils.e(TAG, "task failed", e);
                    error = IGGException.exception("-1");
                }
                final T r = result;
                final IGGException err = error;
                if (listener != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResult(err, r);
                        }
                    });
                }
            }
        });
    }
}
