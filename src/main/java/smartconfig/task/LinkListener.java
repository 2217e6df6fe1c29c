package smartconfig.task;

import android.os.Handler;
import android.os.Looper;

import com.jd.smartcloudmobilesdk.confignet.WiFiConfigItem;
import com.jd.smartcloudmobilesdk.confignet.wifi.WiFiConfigCallback;
import com.jd.smartcloudmobilesdk.utils.JLog;

/**
 * Base of the Wi-Fi provisioning strategies. ConfigNetManager gives each one the config (model)
 * and the session's callback (listener); start begins sending, stop ends it. started and finished
 * tell where a strategy is: finished is set once start has handed the work on, stopped once stop
 * has run.
 */
public class LinkListener {
    public final String tag = getClass().getSimpleName();
    public WiFiConfigItem model;
    public WiFiConfigCallback listener;
    public Handler handler = new Handler(Looper.getMainLooper());
    public volatile boolean started;
    public volatile boolean finished;
    public volatile boolean stopped;

    public void setModel(WiFiConfigItem model) {
        this.model = model;
    }

    public void setListener(WiFiConfigCallback listener) {
        this.listener = listener;
    }

    public void start() {
        started = true;
        stopped = false;
        finished = false;
        JLog.d(tag, "start " + model);
    }

    public void stop() {
        started = false;
        JLog.d(tag, "stop");
    }

    public void notifyFinished() {
        finished = true;
        JLog.d(tag, "finished");
    }

    public void notifyStopped() {
        stopped = true;
        JLog.d(tag, "stopped");
    }
}
