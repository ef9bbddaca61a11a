/*
 * Wraps an Android CountDownTimer that ticks once a second to drive a verification-code resend
 * countdown. start runs only once per object: it stores the listener, then either finishes at once
 * when less than a second is set or starts the ticker. The ticker forwards each tick and the final
 * finish to that listener. stop cancels the ticker and discards it.
 */
package com.syvitia.sdk.account.emailauthentication;

import android.os.CountDownTimer;

import com.syvitia.util.LogUtils;

public class IGGEmailVerficationCodeResendingCountdownTimer {

    private static final String TAG = "EmailVerficationCode";

    private long millisInFuture;
    private boolean started;
    private Ticker timer;

    IGGEmailVerficationCodeResendingCountdownTimerListener listener;

    public IGGEmailVerficationCodeResendingCountdownTimer(long millisInFuture) {
        this.millisInFuture = millisInFuture;
        LogUtils.w(TAG, "millisInFuture:" + millisInFuture);
        started = false;
        timer = new Ticker(millisInFuture, 1000);
    }

    public synchronized void start(IGGEmailVerficationCodeResendingCountdownTimerListener listener) {
        // The started flag is never reset, so a stopped or finished timer cannot be restarted; a
        // new instance is needed.
        if (started) {
            return;
        }

        started = true;
        this.listener = listener;
        if (millisInFuture < 1000) {
            LogUtils.w(TAG, "millisInFuture < 1000");
            // 没有剩余时间时直接Callback
            listener.onFinish();
        } else {
            timer.start();
        }
    }

    public void stop() {
        synchronized (this) {
            if (timer != null) {
                LogUtils.i(TAG, "timer.cancel()");
                timer.cancel();
                timer = null;
            }
        }
    }

    private class Ticker extends CountDownTimer {
        public Ticker(long millisInFuture,long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            LogUtils.i(TAG, "finish");
            // stop runs before the listener, so the ticker is already cancelled and cleared when
            // the listener sees onFinish.
            stop();
            listener.onFinish();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            LogUtils.i(TAG, "timer run......");
            // millisUntilFinished is the time left, in milliseconds.
            listener.onTick(millisUntilFinished);
        }
    }

    public interface IGGEmailVerficationCodeResendingCountdownTimerListener {
        void onTick(long millisUntilFinished);

        void onFinish();
    }
}
