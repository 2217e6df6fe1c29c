/*
 * Wraps a discovered platform GATT service and hands out its characteristics as
 * CharacteristicWrapper objects, tagged by an SDK field that defaults to ANDROID.
 */
package app.ble.gatt.manager;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.jd.smartcloudmobilesdk.confignet.ble.core.BleService;

import java.util.UUID;

@SuppressLint("NewApi")
public class GattServiceWrapper
{
    public BluetoothGattService service;

    public GattServiceWrapper(BluetoothGattService service)
    {
        super();
        this.service = service;
    }

    /**
     * Returns null unless sdk is ANDROID and the service holds a characteristic with this UUID.
     * Each hit builds a new wrapper, so repeated calls give distinct wrapper objects.
     */
    public CharacteristicWrapper getCharacteristic(UUID uuid)
    {
        if (sdk == BleService.BleSDK.ANDROID)
        {
            BluetoothGattCharacteristic bluetoothGattCharacteristic =
                    service.getCharacteristic(uuid);
            if (bluetoothGattCharacteristic != null)
            {
                return new CharacteristicWrapper(bluetoothGattCharacteristic);
            }
        }
        return null;
    }

    public BleService.BleSDK sdk = BleService.BleSDK.ANDROID;
}
