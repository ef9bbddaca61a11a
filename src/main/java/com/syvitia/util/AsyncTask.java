package com.syvitia.util;

import android.os.Handler;
import android.os.Looper;

import com.syvitia.sdk.service.network.IGGExcutor;

/**
 * Runs {@link #doInBackground} on the SDK's thread pool and then {@link #onPostExecute} on the
 * main thread.
 */
public abstract class AsyncTask<Params, Progress, Result> {

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> execute(final Params... params) {
        final Handler main = new Handler(Looper.getMainLooper());
        IGGExcutor.instanceExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final Result result = doInBackground(params);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        });
        return this;
    }
}
