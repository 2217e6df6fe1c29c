/*
 * Restarts the legacy LE scan off the main thread. When a scan is marked as running it is stopped
 * and the task waits 500 ms; then the adapter starts scanning with the connector's leScanCallback.
 * onPostExecute stores whether that start succeeded in the connector's scanning flag.
 */
package app.ble.gatt.manager;

import android.os.AsyncTask;

public class LeScanTask extends AsyncTask<Void, Void, Boolean>
{
    public final BleConnector connector;

    public LeScanTask(final BleConnector bleConnector)
    {
        super();
        connector = bleConnector;
    }

    @Override
    public Boolean doInBackground(Void... params)
    {
        // 如果已经在扫描中，则需要先关闭扫描，然后重新扫描
        if (connector.scanning)
        {
            connector.stopScan();
            try
            {
                Thread.sleep(500);
            } catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }

        return connector.bluetoothAdapter.startLeScan(connector.leScanCallback);
    }

    @Override
    public void onPostExecute(Boolean startScanResult)
    {
        // 开始扫描之前，我们刚才已经确保扫描已结束，所以，此时的
        // 扫描状态变量就对应于startScanResult状态。
        connector.scanning = startScanResult;
    }
}
