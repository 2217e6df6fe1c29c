/*
 * Stand-in for the LAN side of the joylink native library (the Java half of stubs/jdlink/jdlink.c).
 * There is no radio and no real device: the devices a test or the start command puts in `nearby`
 * hear what the app sends. A device joins its network when a one-step frame (the layout
 * app.sdk.core.confignet.task.rule.ConfigRules writes) carries its product uuid and the ssid and
 * password of that network; a LAN scan (cmd 1) finds the joined devices of a product; writing the
 * activation (cmd 3) gives a joined device its feed id and access key. A joined device that is a
 * gateway hears the sub-devices in pairing mode near it (`children`): a gateway scan (cmd 2) lists
 * the gateways with those sub-devices, adding one through its gateway (cmd 6) joins it, and then
 * it takes its activation (cmd 3) as a Wi-Fi device does.
 */
package jdlink;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Joylink {

    /** A JD Wi-Fi device in range, waiting for the network it knows. */
    public static class Device {
        public final String mac;
        public final String productUuid;
        public final String ssid;
        public final String password;
        public volatile boolean joined;
        public volatile String feedId = "";
        public volatile String accessKey = "";
        /** For a gateway: the sub-devices in pairing mode near it (no network of their own). */
        public final List<Device> children = new CopyOnWriteArrayList<>();

        public Device(String mac, String productUuid, String ssid, String password) {
            this.mac = mac;
            this.productUuid = productUuid;
            this.ssid = ssid;
            this.password = password;
        }

        JSONObject toJson() throws Exception {
            return new JSONObject().put("mac", mac).put("productuuid", productUuid).put("feedid", feedId)
                    .put("devkey", "").put("version", "2.0").put("lancon", 1).put("trantype", 1);
        }
    }

    public static final List<Device> nearby = new CopyOnWriteArrayList<>();

    /** The joined device with this mac, a gateway's sub-device among them. */
    static Device joined(String mac) {
        for (Device device : nearby) {
            if (device.joined && device.mac.equals(mac)) {
                return device;
            }
            for (Device child : device.children) {
                if (device.joined && child.joined && child.mac.equals(mac)) {
                    return child;
                }
            }
        }
        return null;
    }

    /** One round of the frame on the air; a device whose product and network it names joins. */
    public static int onestepConfig(byte[] frame, int length) {
        try {
            Thread.sleep(10);
            if (frame == null || length < 6 || length > frame.length) {
                return 0;
            }
            int sum = 0;
            for (int i = 0; i < length - 1; i++) {
                sum += frame[i] & 0xff;
            }
            int ssidLength = frame[1] & 0xff;
            int passwordLength = frame[2] & 0xff;
            int configLength = (frame[3] & 0xff) << 8 | frame[4] & 0xff;
            if ((sum & 0xff) != (frame[length - 1] & 0xff) || 5 + ssidLength + passwordLength + configLength != length - 1) {
                return 0;
            }
            String ssid = new String(frame, 5, ssidLength, StandardCharsets.UTF_8);
            String password = new String(frame, 5 + ssidLength, passwordLength, StandardCharsets.UTF_8);
            String product = new JSONObject(new String(frame, 5 + ssidLength + passwordLength, configLength, StandardCharsets.UTF_8)).optString("pro_uuid");
            for (Device device : nearby) {
                if (device.productUuid.equals(product) && device.ssid.equals(ssid) && device.password.equals(password)) {
                    device.joined = true;
                }
            }
            return length;
        } catch (Exception e) {
            return 0;
        }
    }

    /** A LAN command: 1 scans for a product's devices, 2 for gateways, 6 adds a sub-device, 3 writes the activation. */
    public static String cmdExec(String command) {
        try {
            JSONObject cmd = new JSONObject(command);
            switch (cmd.optInt("cmd")) {
                case 1: {
                    JSONArray found = new JSONArray();
                    for (Device device : nearby) {
                        if (device.joined && device.productUuid.equals(cmd.optString("productuuid"))) {
                            found.put(device.toJson());
                        }
                    }
                    return new JSONObject().put("code", "0").put("device", found).toString();
                }
                case 2: {
                    JSONArray found = new JSONArray();
                    String product = cmd.optString("productuuid");
                    for (Device gateway : nearby) {
                        if (gateway.joined && (product.isEmpty() || gateway.productUuid.equals(product))) {
                            found.put(gateway.toJson().put("devtype", 0));
                            for (Device child : gateway.children) {
                                found.put(child.toJson().put("devtype", 2).put("parentmac", gateway.mac));
                            }
                        }
                    }
                    return new JSONObject().put("code", "0").put("device", found).toString();
                }
                case 6: {
                    Device gateway = joined(cmd.getJSONObject("device").optString("mac"));
                    String mac = cmd.getJSONObject("data").optString("mac");
                    for (Device child : gateway == null ? Collections.<Device>emptyList() : gateway.children) {
                        if (child.mac.equals(mac)) {
                            child.joined = true;
                            return new JSONObject().put("code", "0").put("msg", "").toString();
                        }
                    }
                    return new JSONObject().put("code", "4").put("msg", "no answer from the sub-device").toString();
                }
                case 3: {
                    Device device = joined(cmd.getJSONObject("device").optString("mac"));
                    JSONObject data = cmd.optJSONObject("data");
                    if (device == null || data == null) {
                        return new JSONObject().put("code", "-2").put("msg", "no such device on the network").toString();
                    }
                    device.feedId = data.optString("feedid");
                    device.accessKey = data.optString("accesskey");
                    return new JSONObject().put("code", "0").put("msg", "").put("mac", device.mac).put("productuuid", device.productUuid).toString();
                }
                default:
                    return new JSONObject().put("code", "-1").put("msg", "unknown command").toString();
            }
        } catch (Exception e) {
            return "";
        }
    }
}
