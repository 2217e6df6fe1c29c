/*
 * Binds a gateway sub-device and reports bind errors to a GatewayBindCallback through the handler
 * inherited from GatewayBase.
 */
package app.gateway.bind;

import com.jd.smartcloudmobilesdk.gateway.GatewayBindCallback;
import com.jd.smartcloudmobilesdk.gateway.GatewayBindError;
import com.jd.smartcloudmobilesdk.gateway.GatewayDevice;
import com.jd.smartcloudmobilesdk.gateway.GatewayScanDevice;

import java.util.Map;

public class GatewayBinder2 extends GatewayBase {

    public GatewayBindCallback callback;

    public GatewayBinder2() {
        super();
    }

    /**
     * The error is dropped when either the handler or the callback is unset; otherwise the
     * callback runs later on the handler's thread.
     */
    public static void notifyError(GatewayBinder2 gbr, GatewayScanDevice device, GatewayBindError error) {
        if (gbr.handler != null && gbr.callback != null) {
            gbr.handler.post(new BindErrorPoster(gbr, device, error));
        }
    }

    public final void bindDevice(GatewayDevice gatewayDevice, Map<String, String> extraParams) {
        GatewayScanDevice sdv;
        sdv = gatewayDevice.getScanDevice();
        if (sdv == null)
            sdv = new GatewayScanDevice();
        // Non-empty extra params override the MAC and product uuid of the scan device, or of a
        // fresh one when the gateway device had none.
        if (extraParams != null && !extraParams.isEmpty()) {
            sdv.setMac(extraParams.get("device_mac"));
            sdv.setProductuuid(extraParams.get("product_uuid"));
        }
        gatewayDevice.getSubDevice().setProtocol(3);
        // The callback is copied onto the base class binder before addSubDevice, so that binder
        // holds the same callback.
        binder.callback = callback;
        binder.addSubDevice(gatewayDevice, sdv);
    }

}
