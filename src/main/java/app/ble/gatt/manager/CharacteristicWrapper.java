/*
 * Carries a platform GATT characteristic between the connector and BleService requests, together
 * with an SDK tag that defaults to ANDROID.
 */
package app.ble.gatt.manager;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGattCharacteristic;

import com.jd.smartcloudmobilesdk.confignet.ble.core.BleService;

@SuppressLint("NewApi")
public class CharacteristicWrapper
{
    public BluetoothGattCharacteristic characteristic;

    public CharacteristicWrapper(BluetoothGattCharacteristic characteristic)
    {
        super();
        this.characteristic = characteristic;
    }

    public BleService.BleSDK sdk = BleService.BleSDK.ANDROID;
}
