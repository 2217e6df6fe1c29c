package app.http;

import app.sdk.core.executor.ExecutorHolder;

/**
 * Runs a timed-out HttpTask again on the SDK pool (HttpTask counts the tries).
 */
public class RetryQueue {
    public static void enqueue(HttpTask task) {
        ExecutorHolder.executor.execute(task);
    }
}
