/*
 * Fetches app configuration from a server URL under a 5-second watchdog and reports the result to
 * a listener at most once. start stores the listener, schedules this Runnable on a TimerModule
 * obtained from ProviderRegistry, and then issues a no-retry request with this object as the
 * header callback. The timer (run) and the response callback (onHeadersRequestFinished) race under
 * this object's lock. Whichever first finds canceled false claims the task and reports; the other
 * returns silently. start must come first, since both paths call the listener it stores.
 */
package com.syvitia.sdk.service;

import android.text.TextUtils;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.service.network.http.HTTPCall;
import com.syvitia.sdk.service.request.general.IGGDefaultRequestHeaders;
import com.syvitia.sdk.service.request.general.IService;
import com.syvitia.sdk.utils.provider.ProviderRegistry;
import com.syvitia.util.LogUtils;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class LoadAppConfigFormServerRunnable implements IService.HeadersRequestListener, Runnable {

    private static String TAG = "LoadAppConfigFormServerRunnable";
    private static final int TIMEOUT_MS = 5000;
    private static final int REQUEST_TIMEOUT_MS = 5000;
    private static final String TIMEOUT_ERROR_CODE = "-1";

    /**
     * Runs when the timer expires. The check and stop() share this object's lock with the response
     * handler's own check. So if the response has already claimed the task, this returns with no
     * second callback; otherwise stop() marks the task canceled and aborts the HTTP call before
     * failure code "-1" is reported.
     */
    @Override
    public void run() {
        //Time out. cancel task
        synchronized (this) {
            if (canceled) return;
            stop();
        }
        LogUtils.i(TAG, "Time out, cancel task.");
        listener.onAppConfigLoadFail(IGGException.exception(TIMEOUT_ERROR_CODE));
        timerModule.cancelTask();
    }

    private AppConfigLoadFromServerListener listener;

    /**
     * Set once the task is settled or aborted and never reset to false, so after that neither the
     * timer nor a response delivers anything; guarded by this object's monitor.
     */
    private boolean canceled;

    private IService service;
    private HTTPCall httpCall;
    private TimerModule timerModule;

    private String url;

    public LoadAppConfigFormServerRunnable(IService service, String url) {
        this.service = service;
        this.url = url;
        timerModule = ProviderRegistry.getTimerModuleProvider().createTimerModule();
    }

    void start(@NotNull AppConfigLoadFromServerListener listener) {
        this.listener = listener;
        // The watchdog is armed before the request is issued, so the timeout also covers the time
        // spent inside getRequestWithourRetry.
        timerModule.schedule(this, TIMEOUT_MS);
        httpCall = service.getRequestWithourRetry(url, null, REQUEST_TIMEOUT_MS, new IGGDefaultRequestHeaders(), this);
    }

    /**
     * Safe to repeat: a cancel failure is only logged, and the call reference is cleared either
     * way, so later calls just reassert canceled.
     */
    synchronized void stop() {
        canceled = true;
        if (null != httpCall) {
            try {
                httpCall.cancel(true);
            } catch (Exception e) {
                LogUtils.e(TAG, "httpCall cancel error!", e);
            }
            httpCall = null;
        }

    }

    @Override
    public void onHeadersRequestFinished(IGGException ex, Map<String, List<String>> responseHeaders, String responseBody) {
        //任务取消
        timerModule.cancelTask();
        // If the timeout already fired or stop was called, the late response is dropped. Otherwise
        // canceled is claimed here, so a timer that fires afterwards does nothing.
        synchronized (this) {
            if (canceled) {
                LogUtils.i("AppConf", "response,but task is canceled.");
                stop();
                return;
            }
            canceled = true;
        }

        LogUtils.i(TAG, "ex:" + ex.toString());
        if (null != responseHeaders) {
            LogUtils.i(TAG, "headers:" + responseHeaders.toString());
        }
        LogUtils.i(TAG, "response:" + responseBody);

        // An error reported by the service is passed to the listener unchanged; success still
        // needs the header and body checks below.
        if (ex.isOccurred()) {
            listener.onAppConfigLoadFail(ex);
        } else {
            if (isValidResponse(responseHeaders, responseBody)) {
                //解析数据
                IGGAppConfData appConfData = IGGAppConfData.fromResponse(responseHeaders, responseBody);
                if (null != appConfData) {
                    listener.onAppConfigLoadSuccess(appConfData);
                } else {
                    LogUtils.e(TAG, "appconf 数据格式异常");
                    listener.onAppConfigLoadFail(IGGException.exception("100202"));
                }
            } else {
                LogUtils.e(TAG, "appconf header 数据格式异常");
                listener.onAppConfigLoadFail(IGGException.exception("100201"));
            }
        }
        stop();
    }

    /**
     * True only when the headers exist, the body is non-empty and the X-IGG key maps to a non-null
     * list. For example, body "{}" with no X-IGG header gives false and failure code 100201.
     */
    private boolean isValidResponse(Map<String, List<String>> responseHeaders, String responseBody) {
        if (null == responseHeaders) return false;
        //这里只是做一个最基础的数据检查
        if (!TextUtils.isEmpty(responseBody) && responseHeaders.get("X-IGG") != null) {
            return true;
        }
        return false;
    }

    public interface AppConfigLoadFromServerListener {
        void onAppConfigLoadSuccess(IGGAppConfData appConfData);

        void onAppConfigLoadFail(IGGException ex);
    }

    public interface TimerModule {
        void schedule(Runnable runnable, int timeout);

        void cancelTask();
    }
}
