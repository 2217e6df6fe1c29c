/*
 * Bridges the Android Bluetooth stack and BleService. It stops LE scans, opens GATT connections by
 * device address and turns every GATT callback into a BleService call. Open connections live in
 * connectedGatts, keyed by address: connect adds entries, and disconnect removes, disconnects and
 * closes them. Writes and service discovery are not run here but enqueued as BleRequest objects on
 * the service, and their results come back through gattCallback. Connection failures with status
 * 133 and failed writes are retried through two counters that all devices share, rather than
 * counters kept per address.
 */
package app.ble.gatt.manager;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;

import app.log.StrUtils;

import com.jd.smartcloudmobilesdk.confignet.ble.core.BleRequest;
import com.jd.smartcloudmobilesdk.confignet.ble.core.BleService;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

@SuppressLint("NewApi")
public class BleConnector implements BleOperations
{
    /**
     * Null when the device lacks BLE support or the manager returns no adapter; connect and
     * LeScanTask use it without a null check.
     */
    public BluetoothAdapter bluetoothAdapter;
    public AsyncTask<Void, Void, Boolean> scanTask;
    public BleService service;
    /**
     * Written by LeScanTask.onPostExecute with the result of startLeScan, and read by LeScanTask
     * to decide whether a scan must be stopped first; stopScan does not reset it.
     */
    public boolean scanning;
    /**
     * Lollipop-and-later scan callback; stopScan stops it and sets it to null, so a repeated
     * stopScan skips that branch.
     */
    public ScanCallbackAdapter scanCallback;
    /**
     * Maps a device address string to its open BluetoothGatt. It is created only after the BLE
     * feature check passes, so it stays null if the constructor returns early.
     */
    public Map<String, BluetoothGatt> connectedGatts;
    /**
     * Counts reconnect attempts after status 133; any successful connection state change resets it
     * to 0.
     */
    public int connectRetryCount;
    /**
     * Counts write retries; a successful write resets it to 0.
     */
    public int writeRetryCount;

    /**
     * Receives legacy scan results, and Lollipop ones too through ScanCallbackAdapter, and passes
     * device, RSSI and raw scan record to the service; results are dropped while service is null.
     */
    public BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback()
    {
        @Override
        public void onLeScan(final BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord)
        {
            if (null == service)
                return;
            service.handleCharacteristicResult(bluetoothDevice, rssi, scanRecord);
        }
    };

    /**
     * One callback is passed to connectGatt for every device, so each method first recovers the
     * device and its address from the gatt argument to tell devices apart.
     */
    public BluetoothGattCallback gattCallback = new BluetoothGattCallback()
    {
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic)
        {
            BluetoothDevice device = gatt.getDevice();
            String deviceAddr = device.getAddress();
            byte[] value = characteristic.getValue();

            StrUtils.concat("onCharacteristicChanged ", deviceAddr);
            // Passes the changed characteristic's raw value to the service with no status check,
            // since this callback carries no status.
            service.handleCharacteristicChanged(device, value);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt
                , BluetoothGattCharacteristic characteristic, int status)
        {
            BluetoothDevice device = gatt.getDevice();
            String deviceAddr = device.getAddress();

            String message = "onCharacteristicRead " + deviceAddr + " status " + status;

            // A failed read completes the pending READ_CHARACTERISTIC request as unsuccessful and
            // forwards no value.
            if (status != BluetoothGatt.GATT_SUCCESS)
            {
                service.completeRequest(deviceAddr
                        , BleRequest.RequestType.READ_CHARACTERISTIC, false);
                return;
            }

            byte[] value = characteristic.getValue();
            service.handleCharacteristicRead(device, value);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt
                , BluetoothGattCharacteristic characteristic, int status)
        {
            BluetoothDevice device = gatt.getDevice();
            String deviceAddr = device.getAddress();

            String message = "onCharacteristicWrite " + deviceAddr + " status " + status;

            if (status != BluetoothGatt.GATT_SUCCESS)
            {
                // Retries until the counter reaches 2. Failures at counts 0 and 1 re-enqueue the
                // write and raise the count to 1 and 2; the third failure completes the request as
                // failed, so at most two retries follow the first attempt.
                if (writeRetryCount < 2)
                {
                    String info = StrUtils.newBuilder("重试写入，次数")
                            .append(writeRetryCount).toString();

                    message = "onCharacteristicWrite retry Write writeRetryCount = "
                            + writeRetryCount;

                    // The retry wraps the same characteristic object with an empty dump string. If
                    // the address is no longer in connectedGatts nothing is enqueued, but the
                    // counter still rises.
                    writeCharacteristic(deviceAddr, new CharacteristicWrapper(characteristic), "");
                    writeRetryCount++;
                } else
                {
                    service.completeRequest(deviceAddr
                            , BleRequest.RequestType.WRITE_CHARACTERISTIC, false);
                }
                return;
            }

            // Resetting here gives the next write its own two retries.
            writeRetryCount = 0;

            byte[] value = characteristic.getValue();
            service.handleCharacteristicWrite(device, value);
        }


        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState)
        {
            BluetoothDevice device = gatt.getDevice();
            String deviceAddr = device.getAddress();

            String message = "onConnectionStateChange " + deviceAddr + " status " + status
                    + " newState " + newState;

            // Connecting or disconnecting from error
            if (status != BluetoothGatt.GATT_SUCCESS)
            {
                String msg = "连接失败，状态 = " + status;
                service.handleDisconnected(device);
                disconnect(deviceAddr);
                gatt.close();
                // Only status 133 is retried, and only while the counter is below 4. Attempts at
                // counts 0, 1, 2 and 3 reconnect, so a fifth straight 133 ends the retries;
                // connect opens a fresh gatt and maps it under the address.
                if (status == 133 && connectRetryCount < 4)
                {
                    String str = StrUtils.newBuilder("重试连接，次数")
                            .append(connectRetryCount).toString();

                    message = "onConnectionStateChange retry connect retryCount = " + connectRetryCount;

                    connect(deviceAddr);
                    connectRetryCount++;
                }
                return;
            }

            // Any successful state change restores the full reconnect budget.
            connectRetryCount = 0;

            switch (newState)
            {
                // Connected to the GATT server
                case BluetoothProfile.STATE_CONNECTED:
                    // After a connection the service is told, and service discovery is queued
                    // rather than started. It therefore runs in the service's request order and
                    // ends in onServicesDiscovered.
                    service.handleConnected(device);
                    service.enqueueRequest(new BleRequest(BleRequest.RequestType.DISCOVER_SERVICE
                            , deviceAddr));
                    break;

                // Disconnected from the GATT server
                case BluetoothProfile.STATE_DISCONNECTED:
                    // A clean disconnect takes the same cleanup path as an error, without
                    // retrying.
                    service.handleDisconnected(device);
                    disconnect(deviceAddr);
                    gatt.close();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt
                , BluetoothGattDescriptor descriptor, int status)
        {
            BluetoothDevice device = gatt.getDevice();
            String deviceAddr = device.getAddress();

            String message = "onDescriptorWrite " + deviceAddr + " status " + status;

            // Descriptor writes are acted on only while the service's current request is a
            // notification, indication or stop-notification request; other descriptor writes are
            // ignored. getCurrentRequest must return a request here, because its type is read
            // without a null check.
            BleRequest currentRequest = service.getCurrentRequest();
            if ((currentRequest.type == BleRequest.RequestType.CHARACTERISTIC_NOTIFICATION)
                    || (currentRequest.type == BleRequest.RequestType.CHARACTERISTIC_INDICATION)
                    || (currentRequest.type ==
                    BleRequest.RequestType.CHARACTERISTIC_STOP_NOTIFICATION))
            {
                if (status != BluetoothGatt.GATT_SUCCESS)
                {
                    // A failure of any of the three request kinds completes the request under the
                    // CHARACTERISTIC_NOTIFICATION type.
                    service.completeRequest(deviceAddr
                            , BleRequest.RequestType.CHARACTERISTIC_NOTIFICATION, false);
                } else
                {
                    if (currentRequest.type == BleRequest.RequestType.CHARACTERISTIC_NOTIFICATION)
                    {
                        // Success is reported with the UUID string of the descriptor's parent
                        // characteristic: true when notifications are enabled, while the else
                        // branch below passes false for a stop request.
                        service.onNotificationSet(deviceAddr
                                , descriptor.getCharacteristic().getUuid().toString(), true, status);
                    } else if (currentRequest.type ==
                            BleRequest.RequestType.CHARACTERISTIC_INDICATION)
                    {
                        service.onIndication(deviceAddr
                                , descriptor.getCharacteristic().getUuid().toString(), status);
                    } else
                    {
                        service.onNotificationSet(deviceAddr
                                , descriptor.getCharacteristic().getUuid().toString(), false, status);
                    }
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status)
        {
            BluetoothDevice device = gatt.getDevice();
            String deviceAddr = device.getAddress();

            String message = "onServicesDiscovered " + deviceAddr + " status " + status;

            // A failed discovery completes the queued DISCOVER_SERVICE request as unsuccessful; on
            // success the service is told the services are ready.
            if (status != BluetoothGatt.GATT_SUCCESS)
            {
                service.completeRequest(deviceAddr
                        , BleRequest.RequestType.DISCOVER_SERVICE, false);
                return;
            }

            service.handleServicesDiscovered(device);
        }
    };

    /**
     * Order matters here. Without the BLE system feature the listener is aborted and the
     * constructor returns, leaving the adapter and the map null. A null adapter only triggers a
     * reset notice, and construction continues.
     */
    public BleConnector(BleService bleService)
    {
        service = bleService;

        if (!service.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
        {
            service.notifyListenerAbort();

            return;
        }

        // The BleService serves as the Context, both for this system-service lookup and later for
        // connectGatt.
        BluetoothManager bluetoothManager =
                (BluetoothManager) service.getSystemService(Context.BLUETOOTH_SERVICE);

        bluetoothAdapter = bluetoothManager.getAdapter();

        if (bluetoothAdapter == null)
        {
            service.notifyListenerReset();
        }

        connectedGatts = new HashMap<>();
    }


    /**
     * Looks up only devices that are already connected. It returns null when the address has no
     * gatt or the gatt has no service with that UUID among those discovered; the local variable
     * named service shadows the field.
     */
    public GattServiceWrapper getService(String deviceAddr, UUID uuid)
    {
        BluetoothGatt gatt = connectedGatts.get(deviceAddr);
        if (null == gatt)
        {
            return null;
        }

        BluetoothGattService service = gatt.getService(uuid);
        if (null == service)
        {
            return null;
        }

        return new GattServiceWrapper(service);
    }


    /**
     * Does nothing without an adapter. On Lollipop and later only the stored scanCallback is
     * stopped, and only while the LE scanner is available; exceptions from the platform call are
     * printed and swallowed, and the callback is cleared after the attempt. Older versions stop
     * the legacy scan that uses leScanCallback.
     */
    public void stopScan()
    {
        if (null == bluetoothAdapter)
        {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            if (null != scanCallback)
            {
                BluetoothLeScanner bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
                if (null != bluetoothLeScanner)
                {
                    String message = StrUtils.newBuilder("stopScan callback = ")
                            .append(scanCallback.toString()).toString();

                    try
                    {
                        bluetoothLeScanner.stopScan(scanCallback);
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    scanCallback = null;
                }
            }
        } else
        {
            String message = StrUtils.newBuilder("####stopScan ")
                    .append(leScanCallback).toString();

            bluetoothAdapter.stopLeScan(leScanCallback);
        }
    }


    /**
     * Adapts Lollipop scan results to the legacy LeScanCallback form, so both API levels reach the
     * same service handler.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public class ScanCallbackAdapter extends ScanCallback
    {
        @Override
        public void onScanResult(int callbackType, ScanResult result)
        {
            if (null != leScanCallback)
            {
                // The raw advertisement bytes of the ScanRecord stand in for the legacy scanRecord
                // argument.
                leScanCallback.onLeScan(result.getDevice(), result.getRssi()
                        , result.getScanRecord().getBytes());
            }
        }

        @Override
        public void onScanFailed(int errorCode)
        {
            super.onScanFailed(errorCode);

            String message = "onScanFailed = " + errorCode;
            if (null != service)
            {
                // A scan failure is passed to the service as a state change that carries the
                // platform error code.
                service.onStateChange(errorCode);
            }
        }
    }

    /**
     * Starts a direct connection (autoConnect false) and maps the returned gatt under the address,
     * replacing any earlier entry. True means only that the attempt started; the outcome arrives
     * in onConnectionStateChange. It needs a non-null adapter, and getRemoteDevice rejects
     * malformed addresses with IllegalArgumentException.
     */
    public boolean connect(String deviceAddr)
    {
        BluetoothGatt gatt = bluetoothAdapter.getRemoteDevice(deviceAddr).connectGatt(service
                , false, gattCallback);

        if (gatt == null)
        {
            connectedGatts.remove(deviceAddr);
            return false;
        } else
        {
            connectedGatts.put(deviceAddr, gatt);
            return true;
        }
    }

    /**
     * Only queues the write. True means a WRITE_CHARACTERISTIC request was enqueued with the
     * gatt's device address, and the result arrives in onCharacteristicWrite; false means the
     * address is not connected or the wrapper is null.
     */
    public boolean writeCharacteristic(String devAddr, CharacteristicWrapper characteristic, String dump)
    {
        BluetoothGatt gatt = connectedGatts.get(devAddr);
        if (gatt == null || characteristic == null)
        {
            return false;
        }
        service.enqueueRequest(new BleRequest(BleRequest.RequestType.WRITE_CHARACTERISTIC
                , gatt.getDevice().getAddress(), characteristic, dump));
        return true;
    }

    /**
     * Unknown addresses are ignored. The entry is removed before disconnect and close, so later
     * lookups for the address miss, and the service is told only after the gatt is closed.
     */
    public void disconnect(String deviceAddress)
    {
        if (connectedGatts.containsKey(deviceAddress))
        {
            BluetoothGatt gatt = connectedGatts.remove(deviceAddress);
            if (gatt != null)
            {
                gatt.disconnect();
                gatt.close();
                service.handleDisconnected(gatt.getDevice());
            }
        }
    }
}
