package app.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Worker pool of the device-status service: the socket connection and its sends run here in order.
 */
public class ExecutorHolder {
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
}
