/*
 * Provides one lazily built thread pool for background work, and falls back to a new plain thread
 * when no live pool exists. getInstance builds the instance and the pool together once, using
 * double-checked locking on a private lock. resetExecutor swaps in a pool with new sizes, and
 * execute picks either the pool or a fresh thread. The pool hands tasks over through a
 * SynchronousQueue with DiscardPolicy, so a task submitted while every allowed thread is busy is
 * dropped silently instead of queued. Pool threads come from NamedThreadFactory.
 */
package com.android.data.sdk.net;

import com.android.data.sdk.constant.ConstantTime;
import com.android.data.sdk.constant.PoolConstants;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/* SynchronousQueue 没有容量的队列，超出最大线程数的任务将被丢弃
 */
public class ExecutorManager
{
    /**
     * Volatile so that the unlocked first null check sees a fully constructed instance once
     * another thread has published it.
     */
    private static volatile ExecutorManager instance;
    /**
     * Static and shared by every caller; it stays null until the first getInstance call, and
     * resetExecutor replaces it.
     */
    private static volatile ExecutorService executor;
    private static final Object lock = new Object();

    public static ExecutorManager getInstance()
    {
        if (instance == null)
        {
            synchronized (lock)
            {
                if (instance == null)
                {
                    instance = new ExecutorManager();
                    executor = new ThreadPoolExecutor(PoolConstants.CORE_POOL_SIZE,
                            PoolConstants.MAXIMUM_POOL_SIZE,
                            ConstantTime.DEFAULT_THREAD_POOL_KEEP_ALIVE_TIME,
                            TimeUnit.MILLISECONDS,
                            new SynchronousQueue<Runnable>(),
                            new NamedThreadFactory(),
                            new ThreadPoolExecutor.DiscardPolicy());
                }
            }
        }
        return instance;
    }

    /**
     * The old pool is shut down before the swap, which stops it accepting new tasks but lets tasks
     * it already accepted finish. The arguments pass straight to ThreadPoolExecutor, which throws
     * IllegalArgumentException when a size is negative or the maximum is below the core size.
     */
    public void resetExecutor(int corePoolSize, int maximumPoolSize, long millis)
    {
        if (executor != null) executor.shutdown();
        executor = new ThreadPoolExecutor(corePoolSize,
                maximumPoolSize,
                millis,
                TimeUnit.MILLISECONDS,
                new SynchronousQueue<Runnable>(),
                new NamedThreadFactory(),
                new ThreadPoolExecutor.DiscardPolicy());
    }

    public void execute(Runnable runnable)
    {
        // When no pool was ever built, or it has been shut down, the runnable still runs on an
        // unpooled thread. A live pool that is saturated drops it through DiscardPolicy instead.
        if (executor != null && !executor.isShutdown())
        {
            executor.execute(runnable);
        }
        else
        {
            new Thread(runnable).start();
        }
    }

    static class NamedThreadFactory implements ThreadFactory
    {
        /**
         * Shared by all factories; each new factory takes the next number, so the first factory
         * names threads "pool-1-thread-N" and the second "pool-2-thread-N".
         */
        private static final AtomicInteger poolNumber;
        private final ThreadGroup group;
        private final AtomicInteger threadNumber;
        private final String namePrefix;

        static
        {
            poolNumber = new AtomicInteger(1);
        }

        NamedThreadFactory()
        {
            SecurityManager s;
            threadNumber = new AtomicInteger(1);
            s = System.getSecurityManager();
            group = (s != null) ? s.getThreadGroup() :
                    Thread.currentThread().getThreadGroup();
            namePrefix = "pool-"
                    + poolNumber.getAndIncrement()
                    + "-thread-";
        }

        @Override
        public Thread newThread(Runnable r)
        {
            // Stack size 0 asks for the platform default; threadNumber makes the names run
            // pool-1-thread-1, pool-1-thread-2 and so on within one factory.
            Thread t = new Thread(group, r,
                    namePrefix + threadNumber.getAndIncrement(),
                    0);
            // A new thread inherits daemon status and priority from the thread that creates it, so
            // both are reset to keep pool threads non-daemon at normal priority whatever the
            // submitter was.
            if (t.isDaemon())
            {
                t.setDaemon(false);
            }
            if (t.getPriority() != Thread.NORM_PRIORITY)
            {
                t.setPriority(Thread.NORM_PRIORITY);
            }
            return t;
        }
    }
}
