/*
 * Callback contract for scan clients: start, stop and device-found events must be implemented,
 * onScanRecord is optional, and tag holds the runtime subclass's simple name.
 */
package app.ble.gatt.manager;

import android.bluetooth.BluetoothDevice;

public abstract class LeScanListener
{
    public final String tag = this.getClass().getSimpleName();

    public abstract void onStart();

    public abstract void onStop();

    public abstract void onDeviceFound(BluetoothDevice bluetoothDevice
            , int rssi, byte[] scanRecord);

    public void onScanRecord(BluetoothDevice bluetoothDevice, byte[] bytes)
    {
    }
}
