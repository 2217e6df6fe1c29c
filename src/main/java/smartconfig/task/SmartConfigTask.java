/*
 * Runs the library's smart-config session. start creates a native handle with init, starts one
 * ConfigLoopRunnable on the shared executor to pump it, then sends the model's SSID, password and
 * secret key with a 32-byte options block to startWifiConfig. stop releases the handle, which also
 * ends the runnable. The handle and running fields are shared with that runnable, and lock keeps
 * each loop call apart from the release.
 */
package smartconfig.task;

import app.sdk.core.executor.ExecutorHolder;

import com.jd.smartcloudmobilesdk.adapter.JDSmartConfig;

import java.io.ByteArrayOutputStream;
import java.nio.ByteOrder;

public class SmartConfigTask extends LinkListener {

    public long handle = 0L;
    public boolean running = false;
    public final Object lock = new Object();

    @Override
    public void start() {
        super.start();

        final String ssid = model.getWifiSSID();
        final String password = model.getWifiPwd();
        final String encryKey = model.getSecretKey();

        handle = JDSmartConfig.getInstance().init(0, 4320);

        // Only one runnable is started while running stays true. It reads owner.handle on each
        // pass, so it picks up the handle from a later start.
        if (!running) {
            running = true;
            Runnable loopRunnable = new ConfigLoopRunnable(this);
            ExecutorHolder.executor.execute(loopRunnable);
        }

        try {
            // Config options, each packed as a little-endian int
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            baos.write(encodeInt(35, ByteOrder.LITTLE_ENDIAN));
            baos.write(encodeInt(5, ByteOrder.LITTLE_ENDIAN));
            baos.write(encodeInt(2000, ByteOrder.LITTLE_ENDIAN));
            baos.write(encodeInt(10, ByteOrder.LITTLE_ENDIAN));
            baos.write(encodeInt(20, ByteOrder.LITTLE_ENDIAN));
            baos.write(encodeInt(40000, ByteOrder.LITTLE_ENDIAN));
            baos.write(encodeInt(1409460416, ByteOrder.LITTLE_ENDIAN));
            baos.write(encodeInt(0, ByteOrder.LITTLE_ENDIAN));

            final byte[] opts = baos.toByteArray();

            baos.close();

            // Lengths are String.length() char counts. A null model value throws inside this try,
            // which prints the error and still falls through to notifyFinished.
            JDSmartConfig.getInstance().startWifiConfig(handle, ssid, ssid.length()
                    , password, password.length(), encryKey, encryKey.length(), opts);

        } catch (Exception e) {
            e.printStackTrace();
        }

        notifyFinished();
    }

    // Packs an int into 4 bytes in the given byte order
    public final byte[] encodeInt(int value, ByteOrder byteOrder) {
        byte[] opt = new byte[4];
        // Byte i takes the bits from 8*i upward, so 0x01020304 gives 04 03 02 01. The mask keeps
        // negative values in two's complement, so -1 gives FF FF FF FF.
        if (byteOrder == ByteOrder.LITTLE_ENDIAN) {
            for (int i = 0; i < opt.length; i++) {
                opt[i] = (byte) ((value >> 8 * i) & 0xff);
            }
        } else {
            // Any other order comes out big-endian, with byte i shifted from the top, so
            // 0x01020304 gives 01 02 03 04.
            for (int i = 0; i < opt.length; i++) {
                opt[i] = (byte) ((value >> 8 * (opt.length - i - 1)) & 0xff);
            }
        }
        return opt;
    }

    @Override
    public void stop() {
        super.stop();

        releaseHandle();

        notifyStopped();
    }


    /**
     * Clears running before taking the lock, so the runnable stops at its outer check. Release
     * runs at most once per handle, because the handle is rechecked and zeroed inside the lock.
     */
    public final void releaseHandle() {
        running = false;
        if (handle == 0L) {
            return;
        }
        synchronized (lock) {
            running = false;
            if (handle != 0) {
                JDSmartConfig.getInstance().release(handle);
                handle = 0;
            }
        }
    }
}
