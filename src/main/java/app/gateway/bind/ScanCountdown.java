/*
 * Enforces the one-minute scan limit started by GatewayController.startScan. Each one-second tick
 * and the final finish post a TimerTickPoster, carrying the total and the remaining time, to the
 * controller's main-looper handler, but only while a scan callback is registered. On finish it
 * also stops the scan and clears the countdown.
 */
package app.gateway.bind;

import android.os.CountDownTimer;

public class ScanCountdown extends CountDownTimer {
    public final GatewayController controller;
    public final long totalMillis;

    public ScanCountdown(GatewayController controller, long millisInFuture, long countDownInterval, long totalMillis) {
        super(millisInFuture, countDownInterval);
        this.controller = controller;
        this.totalMillis = totalMillis;
    }

    @Override
    public void onFinish() {
        if (controller.handler != null) {
            if (controller.scanCallback != null) {
                // The remaining time is reported as 0 because onFinish receives no value.
                Runnable r = new TimerTickPoster(controller, totalMillis, 0L);
                controller.handler.post(r);
            }
        }

        // This runs even when no scan callback is set, so the scan timer is cancelled whenever the
        // minute expires.
        controller.stopScan(true);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (controller.handler != null) {
            if (controller.scanCallback != null) {
                controller.handler.post(new TimerTickPoster(controller, totalMillis, millisUntilFinished));
            }
        }
    }
}
