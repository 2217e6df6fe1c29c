/*
 * Runnable that forwards its two long values unchanged to the controller scan callback's
 * onTimerTick when the controller's handler runs it.
 */
package app.gateway.bind;

public class TimerTickPoster implements Runnable {

    public final long i;
    public final long j;
    public final GatewayController owner;

    public TimerTickPoster(GatewayController gc, long l1, long l2) {
        owner = gc;
        i = l1;
        j = l2;
    }

    @Override
    public void run() {
        owner.scanCallback.onTimerTick(i, j);
    }

}
