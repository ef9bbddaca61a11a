/*
 * Wraps an IGGSDKTaskRunnable in a new background task on every call and hands the listener an
 * IGGException together with the value the runnable produced.
 */
package com.syvitia.util;

import com.syvitia.sdk.error.IGGException;

/**
 * Runs time-consuming work off the main thread and reports the result on the main thread.
 * A thrown exception is reported as error "-1" with a null result.
 */
public class IGGSDKTask {

    private static final String TAG = "IGGSDKTask";

    public interface IGGSDKTaskRunnable<T> {
        T run() throws Exception;
    }

    public interface IGGSDKTaskResultListener<T> {
        void onResult(IGGException e, T result);
    }

    public <T> void excuteForTimeConsuming(final IGGSDKTaskRunnable<T> runnable,
                                           final IGGSDKTaskResultListener<T> listener) {
        new AsyncTask<Void, Void, IGGException>() {
            // Written by doInBackground and read by onPostExecute; it stays null when run throws,
            // because the assignment never happens.
            private T result;

            @Override
            protected IGGException doInBackground(Void... params) {
                try {
                    result = runnable.run();
                    // On success the listener receives noneException() rather than a null error.
                    return IGGException.noneException();
                } catch (Exception e) {
                    LogUtils.e(TAG, "task failed", e);
                    return IGGException.exception("-1");
                }
            }

            @Override
            protected void onPostExecute(IGGException error) {
                // With a null listener the task runs only for its side effects.
                if (listener != null) {
                    listener.onResult(error, result);
                }
            }
        }.execute();
    }
}
