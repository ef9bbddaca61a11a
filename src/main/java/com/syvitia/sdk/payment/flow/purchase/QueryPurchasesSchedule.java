/*
 * Polls the store for outstanding purchases on a java.util.Timer and hands each result to a
 * QueryCallback while the schedule runs. start builds an InventoryQuerier and begins polling at
 * once, reset restarts polling with a new period, and stop cancels the timer and destroys the
 * querier. The running flag blocks a second start and drops results that arrive after stop.
 */
package com.syvitia.sdk.payment.flow.purchase;

import android.app.Activity;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.utils.IGGPaymentStorage;
import com.syvitia.util.LogUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class QueryPurchasesSchedule implements InventoryQuerier.InventoryCallback {

    private static final String TAG = "QueryPurchasesSchedule";

    /**
     * Set true by start and false by stop; onPurchasesQueried discards results while it is false.
     */
    private AtomicBoolean running = new AtomicBoolean(false);

    private IGGPaymentStorage storage;

    private QueryCallback queryCallback;
    private Activity activity;
    private IGGSDKConstant.PaymentType paymentType;
    private Timer timer;
    private InventoryQuerier inventoryQuerier;
    private TimerTask queryTask;

    public QueryPurchasesSchedule(Activity activity, IGGSDKConstant.PaymentType paymentType) {
        storage = new IGGPaymentStorage(activity);
        this.activity = activity;
        this.paymentType = paymentType;
    }

    public void start(QueryCallback callback) {
        // 已经执行查询操作，则返回
        if (!this.running.compareAndSet(false, true)) {
            return;
        }
        // 获取查询间隔时间
        int interval = storage.currentRetryInterval();
        // 没有查询间隔默认30秒
        if (interval == 0) {
            // Intervals are in seconds: with the default, the first query runs immediately and
            // then repeats every 30000 ms.
            interval = 30;
        }

        this.queryCallback = callback;

        this.inventoryQuerier = new InventoryQuerier(activity, paymentType);

        this.queryTask = new QueryTask();
        this.timer = new Timer();
        this.timer.schedule(queryTask, 0, interval * 1000);
    }

    /**
     * Does nothing before start or after stop, because both fields are null then. Unlike start, it
     * waits a full interval first: reset(60) queries after 60000 ms and then every 60000 ms. It
     * leaves the running flag as it is, and the period must be positive because Timer.schedule
     * throws for zero or below.
     */
    public void reset(int interval) {
        if (this.queryTask != null && this.timer != null) {
            this.queryTask.cancel();
            this.timer.cancel();

            LogUtils.i(TAG, "retryInterval:" + interval);

            this.queryTask = new QueryTask();
            this.timer = new Timer();
            this.timer.schedule(queryTask, interval * 1000, interval * 1000);
        }
    }

    /**
     * Running is cleared before cancelling, so a query already in flight finishes but its result
     * is dropped. The querier is destroyed but kept, and a later start replaces it.
     */
    public void stop() {
        this.running.set(false);
        if (queryTask != null) {
            queryTask.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }

        queryTask = null;
        timer = null;

        if (inventoryQuerier != null) {
            inventoryQuerier.destroy();
        }
    }

    @Override
    public void onPurchasesQueried(IGGException error, List<IGGPaymentClientPurchase> purchases) {
        if (this.queryCallback != null) {
            if (this.running.get()) {
                this.queryCallback.onSchedulerResult(error, purchases);
            }
        }
    }

    public interface QueryCallback {
        void onSchedulerResult(IGGException error, List<IGGPaymentClientPurchase> iggPurchaseList);
    }

    /**
     * Runs on the Timer's background thread; catching every exception keeps one failed query from
     * ending that thread, which would stop all later runs.
     */
    private class QueryTask extends TimerTask {

        @Override
        public void run() {
            try {
                LogUtils.d(TAG, "QueryInventory");
                inventoryQuerier.queryPurchases(QueryPurchasesSchedule.this);
            } catch (Exception e) {
                LogUtils.d(TAG, "occur exception when QueryInventory!");
                LogUtils.e(TAG, "", e);
            }
        }
    }

}
