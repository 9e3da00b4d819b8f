/*
 * Holds a set of shared, process-wide executors, each a DefaultThreadPool whose threads come from
 * a DefaultThreadFactory carrying that pool's label. Every pool is created when the class loads
 * and feeds its threads from an effectively unbounded FIFO queue. Its static helpers forward work
 * to the general pool (THREAD_POOL_EXECUTOR) or to the one-thread SERIAL_EXECUTOR, so callers can
 * choose between parallel work and strict submission-order work. The other pools are used directly
 * through their public fields.
 */
package com.cms.common;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 多线程工具
 */
public final class ThreadUtils {
    /**
     * Uses the default sizing of CPU count plus one core threads. On an 8-core device that is 9
     * worker threads, and because of the unbounded queue it does not grow beyond that.
     */
    public static final ExecutorService THREAD_POOL_EXECUTOR = new DefaultThreadPool(new DefaultThreadFactory("Pool"));
    /** 单线程的线程池，带缓冲，能保证数据发送的顺序 */
    public static final ExecutorService SERIAL_EXECUTOR = new DefaultThreadPool(1, 1, 1, new DefaultThreadFactory("Serial"));
    /** 双线程的线程池，带缓冲 */
    public static final ExecutorService DUAL_THREAD_EXECUTOR = new DefaultThreadPool(2, 2, 1, new DefaultThreadFactory("Dual"));
    /** 图片专用双线程的线程池，带缓冲 */
    public static final ExecutorService DUAL_IMAGE_THREAD_EXECUTOR = new DefaultThreadPool(2, 2, 1, new DefaultThreadFactory("ImageDual"));

    /** 个人信息专用双线程的线程池，带缓冲 */
    public static final ExecutorService DUAL_PERSONAL_THREAD_EXECUTOR = new DefaultThreadPool(2, 2, 1, new DefaultThreadFactory("PersonalDual"));
    /** 公司职员数据加载 */
    public static final ExecutorService DUAL_MAIN_EXECUTOR = new DefaultThreadPool(1, 1, 1, new DefaultThreadFactory("SerialService"));

    // 单线程的线程池，带缓冲，能保证数据发送的顺序
    public static final ExecutorService SERIAL_SERVICE_EXECUTOR = new DefaultThreadPool(1, 1, 1, new DefaultThreadFactory("Serial"));
    /** 单线程的线程池，带缓冲，能保证数据发送的顺序 */
    public static final ExecutorService SERIAL_APP_VERSION_EXECUTOR = new DefaultThreadPool(1, 1, 1, new DefaultThreadFactory("SerialAppVersion"));
    /** 电话提交 自定义中的电话中数据的处理 */
    public static final ExecutorService SERIAL_SUBMIT_PHONE_EXECUTOR = new DefaultThreadPool(2, 2, 1, new DefaultThreadFactory("SubmitPhone"));
    // 加载花名册
    public static final ExecutorService LOADROSTER_EXECUTOR = new DefaultThreadPool(new DefaultThreadFactory("LoadRosterPool"));
    //消息中的系统消息加载
    public static final ExecutorService LOAD_SYS_NOTIFICATION = new DefaultThreadPool(2, 2, 5, new DefaultThreadFactory("LoadSysPool"));
    //加载自定义
    public static final ExecutorService LOAD_SEA_MAIN_EXECUTOR = new DefaultThreadPool(2, 2, 5, new DefaultThreadFactory("LoadseamainPool"));


    /** 通用拼装 */
    public static final ExecutorService LOADROSTER_ASSEMBLY = new DefaultThreadPool(new DefaultThreadFactory("Assembly"));

	/* 加载微信号 */
    public static final ExecutorService LOAD_WEIXIN_INFO = new DefaultThreadPool(new ThreadUtils.DefaultThreadFactory("Weixin"));




    /**
     * <p>
     * 通过此方法提交的任务可以在任意给定的时间执行,对于具体执行的时间是无法预估的.
     * </p>
     *
     * @param runnable
     * @return A Future representing pending completion of the task,
     */
    public static Future<?> submitPoolTask(Runnable runnable) {
        // submit wraps the task in a Future, so an exception thrown by the task is kept in the
        // Future and rethrown from get() instead of reaching the worker thread.
        return THREAD_POOL_EXECUTOR.submit(runnable);
    }

    public static <T> Future<T> submitPoolTask(Callable<T> task) {
        return THREAD_POOL_EXECUTOR.submit(task);
    }

    /**
     * The returned Future's get() yields the given result once the runnable has completed
     * normally.
     */
    public static <T> Future<T> submitPoolTask(Runnable task, T result) {
        return THREAD_POOL_EXECUTOR.submit(task, result);
    }

    /**
     * Unlike submit, execute returns nothing, and an exception thrown by the task propagates on
     * the worker thread.
     */
    public static void executePoolTask(Runnable runnable) {
        THREAD_POOL_EXECUTOR.execute(runnable);
    }

    /**
     * <p>
     * 单线程池中的提交方法,会确保任务提交和执行顺序一致,谁先加入的，谁先执行.
     * </p>
     *
     * @param runnable
     */
    public static Future<?> submitSerialTask(Runnable runnable) {
        // With one core thread and a FIFO queue, tasks run one at a time in the order they were
        // queued, so a later task sees the effects of an earlier one.
        return SERIAL_EXECUTOR.submit(runnable);
    }

    public static <T> Future<T> submitSerialTask(Callable<T> task) {
        return SERIAL_EXECUTOR.submit(task);
    }

    public static <T> Future<T> submitSerialTask(Runnable task, T result) {
        return SERIAL_EXECUTOR.submit(task, result);
    }

    public static void executeSerialTask(Runnable runnable) {
        SERIAL_EXECUTOR.execute(runnable);
    }

    /**
     * 线程工厂,将会创建一个拥有指定顺序的线程:如 Thread Pool(1),Thread Pool(2)
     */
    public static class DefaultThreadFactory implements ThreadFactory {
        /**
         * A separate counter belongs to each factory, starting at 1, so numbering restarts per
         * pool. Two factories with the same label, such as the two "Serial" ones, produce
         * identical thread names.
         */
        private final AtomicInteger mCount = new AtomicInteger(1);
        private String name = null;

        public DefaultThreadFactory(String name) {
            this.name = name;
        }

        public Thread newThread(Runnable runnable) {
            Thread result = new Thread(runnable) {
                public void run() {
                    super.run();
                }
            };
            // Daemon threads do not keep the JVM alive, so queued tasks may be dropped when the
            // process exits.
            result.setDaemon(true);
            // The label is concatenated directly with "Thread Pool", so the label "Pool" gives
            // "PoolThread Pool(1)", then "PoolThread Pool(2)" for the next thread.
            result.setName(String.format(name + "Thread Pool" + "(%s)", mCount.getAndIncrement()));
            return result;
        }
    }

    /**
     * Default Thread pool executor. Has default size and keep alive time and thread factory.
     *
     * @see java.util.concurrent.ThreadPoolExecutor
     */
    public static class DefaultThreadPool extends ThreadPoolExecutor {
        /**
         * 可用处理器数
         */
        private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
        /**
         * Default core size of this thread pool. Default size = CPU_COUNT + 1
         */
        public static final int CORE_POOL_SIZE = CPU_COUNT + 1;

        /**
         * Default max pool size
         */
        public static final int MAXIMUM_POOL_SIZE = 128;
        /**
         * Default thread live interval
         */
        public static final long KEEP_ALIVE = 1L;
        /**
         * Default work queue size Warning! Without enough memory this maybe lead to memory leak
         */
        public static final int WORK_QUEUE_SIZE = Integer.MAX_VALUE;

        /**
         * Applies the class defaults: core threads equal to CPU count plus one, at most 128
         * threads, and a keep-alive of 1 second.
         */
        public DefaultThreadPool(ThreadFactory threadFactory) {
            this(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE, threadFactory);
        }

        /**
         * @see java.util.concurrent.ThreadPoolExecutor
         * @param corePoolSize 核心线程数
         * @param maximumPoolSize 最大线程数
         * @param keepAliveTime 线程活动保持时间
         * @param threadFactory 线程工厂
         */
        public DefaultThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime, ThreadFactory threadFactory) {
            // ThreadPoolExecutor only adds threads beyond the core size when the queue rejects an
            // offer. A LinkedBlockingQueue of capacity Integer.MAX_VALUE practically never does,
            // so the pool stays at corePoolSize and the maximum and keep-alive have no visible
            // effect. Queued tasks accumulate in memory if producers outpace the workers.
            super(corePoolSize, maximumPoolSize, keepAliveTime,
                    TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(WORK_QUEUE_SIZE), threadFactory);
        }
    }

}
