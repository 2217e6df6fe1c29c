/*
 * Captures the generic type ArrayList<GatewayScanDevice> so Gson can build typed scan lists; the
 * task argument is ignored.
 */
package app.gateway.bind;

import com.google.gson.reflect.TypeToken;
import com.jd.smartcloudmobilesdk.gateway.GatewayScanDevice;

import java.util.ArrayList;

public class DeviceListTypeToken extends TypeToken<ArrayList<GatewayScanDevice>> {

    public DeviceListTypeToken(DeviceScanTask task) {
    }

}
