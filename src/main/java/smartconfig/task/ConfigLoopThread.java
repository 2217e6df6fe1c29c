package smartconfig.task;

import com.jd.smartcloudmobilesdk.adapter.JDSmartConfig;

/**
 * Sends the encoded payload over and over for one sending window of its ConfigTask.
 */
public class ConfigLoopThread extends Thread {
    public final ConfigTask ownerTask;

    public ConfigLoopThread(ConfigTask task) {
        super();
        this.ownerTask = task;
    }

    @Override
    public void run() {
        // Repeats the one-step config until the current round ends or the task is cancelled
        while (!ownerTask.loopFinished && !ownerTask.cancelled) {
            final String tag = ownerTask.owner.tag;
            JDSmartConfig.getInstance().OneStepConfig(ownerTask.payload);
        }
    }
}
