package app.sdk.core.confignet.task.rule;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Encodes a one-step configuration for broadcasting: a frame of type, the three field lengths,
 * then SSID, password and the JSON config as UTF-8, closed by a one-byte checksum (sum of all
 * bytes). A frame needs a config type and an SSID; otherwise there is no rule and null comes back.
 */
public class ConfigRules {

    public static byte[] encode(String configType, String ssid, String password, String config) {
        if (configType == null || configType.isEmpty() || ssid == null || ssid.isEmpty()) {
            return null;
        }
        byte[] ssidBytes = ssid.getBytes(StandardCharsets.UTF_8);
        byte[] pwdBytes = (password == null ? "" : password).getBytes(StandardCharsets.UTF_8);
        byte[] configBytes = (config == null ? "" : config).getBytes(StandardCharsets.UTF_8);
        if (ssidBytes.length > 255 || pwdBytes.length > 255) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(Integer.parseInt(configType) & 0xff);
        out.write(ssidBytes.length);
        out.write(pwdBytes.length);
        out.write((configBytes.length >> 8) & 0xff);
        out.write(configBytes.length & 0xff);
        out.write(ssidBytes, 0, ssidBytes.length);
        out.write(pwdBytes, 0, pwdBytes.length);
        out.write(configBytes, 0, configBytes.length);
        int sum = 0;
        for (byte b : out.toByteArray()) {
            sum += b & 0xff;
        }
        out.write(sum & 0xff);
        return out.toByteArray();
    }
}
