package smartconfig.task;

/**
 * Posted to the main thread: tells the strategy's listener that configuration failed.
 */
public class ListenerDispatcher implements Runnable {
    public final LinkListener task;
    public final String message;

    public ListenerDispatcher(LinkListener task, String message) {
        this.task = task;
        this.message = message;
    }

    @Override
    public void run() {
        if (task.listener != null) {
            task.listener.onConfigFailed(message);
        }
    }
}
