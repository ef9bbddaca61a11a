/*
 * Adapts a TaskRunnable so the call layer can run it and then fetch the ClientResult it produced.
 * getResult returns null until run has finished, and each run replaces the previous result.
 */
package com.syvitia.sdk.service.network.http;

class HTTPTask implements Runnable {

    public static final String TAG = "HTTPTask";

    private TaskRunnable taskRunnable;

    private HTTPClientImpl.ClientResult result;

    HTTPTask(TaskRunnable taskRunnable) {
        this.taskRunnable = taskRunnable;
    }

    public void run() {
        taskRunnable.run();
        this.result = taskRunnable.result;
    }

    public HTTPClientImpl.ClientResult getResult() {
        return result;
    }

    public static abstract class TaskRunnable implements Runnable {
        HTTPClientImpl.ClientResult result;

        public void run() {
            result = createResult();
        }

        /**
         * Hook that supplies the result; HTTPClientImpl's subclass runs executeWithRetry here.
         */
        abstract HTTPClientImpl.ClientResult createResult();
    }


}
