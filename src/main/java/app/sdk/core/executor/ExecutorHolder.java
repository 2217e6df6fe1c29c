package app.sdk.core.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's shared worker pool (config loops, HTTP tasks, validation).
 */
public class ExecutorHolder {
    public static final ExecutorService executor = Executors.newCachedThreadPool();
}
