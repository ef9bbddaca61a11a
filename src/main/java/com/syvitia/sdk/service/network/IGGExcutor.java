/*
 * Holds one process-wide thread pool that is built once when the class loads and handed out by
 * instanceExecutor; asynchronous HTTP calls run on it. Its worker threads are named "AsyncTask
 * #1", "AsyncTask #2" and so on.
 */
package com.syvitia.sdk.service.network;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * <br> ClassName:   IGGExcutor
 * <br> Description: 异步执行线程池
 */
public class IGGExcutor {

    private static final int CPU_COUNT     = Runtime.getRuntime().availableProcessors();// cpu核心数
    /**
     * Sized from the core count read at class load: with 4 cores this gives 5 core threads and,
     * below, a maximum of 9.
     */
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;// 基本线程数
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;// 最大线程数
    private static final int MIN_POOL_SIZE = 1;// 最小线程数
    private static final Executor THREAD_POOL_EXECUTOR;

    /**
     * Unbounded, so execute never rejects a task for lack of queue space; tasks wait here while
     * every core thread is busy.
     */
    private static final BlockingQueue<Runnable> POOL_WORK_QUEUE =
            new LinkedBlockingQueue<>();

    /**
     * 线程命名
     * */
    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        // Atomic because the pool may ask for new threads from several threads at once; numbering
        // starts at 1.
        private final AtomicInteger threadCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            return new Thread(r, "AsyncTask #" + threadCount.getAndIncrement());
        }
    };

    static {
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(
                CORE_POOL_SIZE,
                MAXIMUM_POOL_SIZE,
                1, // 空闲线程存活时长
                TimeUnit.SECONDS, // 时间单位
                POOL_WORK_QUEUE, // 工作队列
                THREAD_FACTORY
        );
        THREAD_POOL_EXECUTOR = threadPoolExecutor;
    }

    /***
     * 获取单例的线程池对象
     *
     * */
    public static Executor instanceExecutor() {
        return THREAD_POOL_EXECUTOR;
    }
}
