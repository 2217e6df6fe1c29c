/*
 * Stand-in for the Tuya SDK's task coordinator (com.tuya.smart.android.common.task.Coordinator),
 * not served by Maven Central: the executor SafeAsyncTask.execute runs work on.
 */
package com.tuya.smart.android.common.task;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class Coordinator {
    private static final Executor EXECUTOR = Executors.newCachedThreadPool();

    public static Executor getCurrentExecutor() {
        return EXECUTOR;
    }
}
