/*
 * Drives one-step config in 20 s rounds on a background thread. Each round starts a new
 * ConfigLoopThread that sends the payload, sleeps 10 s, sets loopFinished to end that thread, then
 * pauses 10 s. The loop ends once cancelled is set; an interrupt during a sleep is swallowed and
 * leads straight to that check.
 */
package smartconfig.task;

import com.jd.smartcloudmobilesdk.utils.AsyncTask;

public class ConfigTask extends AsyncTask<Void, Void, Void> {
    public final byte[] payload;
    public final WifiConfigTask owner;
    /**
     * Volatile so the loop thread sees the end of its round.
     */
    public volatile boolean loopFinished;

    public ConfigTask(WifiConfigTask owner, final byte[] configEncoded) {
        super();
        this.owner = owner;
        payload = configEncoded;
    }

    @Override
    public Void doInBackground(Void... params) {
        // Alternates 10 s of sending with 10 s of pause until cancelled
        while (true) {
            if (cancelled) {
                break;
            }
            try {
                loopFinished = false;
                new ConfigLoopThread(this).start();
                Thread.sleep(1000 * 10);
                loopFinished = true;

                Thread.sleep(1000 * 10);

            } catch (Throwable e) {
            }
        }
        return null;
    }

    @Override
    public void onPostExecute(Void aVoid) {
    }
}
