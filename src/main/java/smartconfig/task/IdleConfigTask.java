/*
 * Configuration step that does no work: start reports finished at once and stop reports stopped.
 */
package smartconfig.task;

public class IdleConfigTask extends LinkListener {
    @Override
    public void start() {
        super.start();

        notifyFinished();
    }

    @Override
    public void stop() {
        super.stop();

        notifyStopped();
    }
}
