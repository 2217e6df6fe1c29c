/*
 * Shared static executor for background tasks. It has two core threads, no thread limit and a
 * hand-off queue, so each task runs on an idle thread or a new one.
 */
package com.synenix.common;

import java.util.concurrent.Future;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolAssistant {
    private final static ThreadPoolExecutor executor;
    
    static {
    	// 最大线程数不受限，每个提交的任务都直接分配线程执行
        executor = new ThreadPoolExecutor(2, Integer.MAX_VALUE, 60L,
                TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
        // Idle threads, core ones included, end after 60 s, so an idle pool holds no threads.
        executor.allowCoreThreadTimeOut(true);
    }

    public static void execute(Runnable command) {
        executor.execute(command);
    }

    public static boolean removeTask(Runnable task) {
        return executor.remove(task);
    }

    public static Future<?> submit(Runnable command) {
        return executor.submit(command);
    }
}
