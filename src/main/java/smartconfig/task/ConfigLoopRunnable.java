/*
 * Calls the config library's loop with the owner's handle, over and over, until running is cleared
 * or the handle is zero. Each call holds owner.lock, and the recheck inside the lock keeps
 * releaseHandle from freeing the handle in the middle of a call.
 */
package smartconfig.task;

import com.jd.smartcloudmobilesdk.adapter.JDSmartConfig;

public class ConfigLoopRunnable implements Runnable {
    public final SmartConfigTask owner;

    public ConfigLoopRunnable(SmartConfigTask smartConfigTask) {
        owner = smartConfigTask;
    }

    @Override
    public void run() {
        while (owner.running) {
            if (owner.handle == 0) {
                break;
            }
            synchronized (owner.lock) {
                if (owner.running && owner.handle != 0) {
                    JDSmartConfig.getInstance().loop(owner.handle);
                }
            }
        }
    }
}
