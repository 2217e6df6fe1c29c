/*
 * Marker interface with no methods, implemented by BleConnector.
 */
package app.ble.gatt.manager;

public interface BleOperations
{
}
