/*
 * Turns tracker beans and live device snapshots into protobuf request messages, and appends device
 * and context properties to requests that are already built. buildAction, buildSimCard and
 * buildVersion convert small beans into common sub-messages. buildEnvironmentRequest reads one
 * EnvironmentCollector and flattens hardware, OS, network, SIM and storage data into typed fields
 * plus a long list of key/value Property entries. buildEnvironmentUpdateRequest sends only
 * timestamps and caller extras. The add* methods reopen an immutable request with toBuilder and
 * append either a full device profile or send time, area and operator, reading current state from
 * the Agnes singleton and getDeviceIds. The static appInfo string is the only state the class
 * keeps, and it is copied into both environment requests.
 */
package com.letv.tracker.msg;

import com.letv.tracker.env.AppEntry;
import com.letv.tracker.env.AppInfo;
import com.letv.tracker.env.BootupRecord;
import com.letv.tracker.env.Hardware;
import com.letv.tracker.env.NetworkState;
import com.letv.tracker.env.OS;
import com.letv.tracker.env.Property;
import com.letv.tracker.env.Registry;
import com.letv.tracker.env.SimCard;
import com.letv.tracker.env.SimCardList;
import com.letv.tracker.error.TrackerException;
import com.letv.tracker.msg.proto.AppRequestProto;
import com.letv.tracker.msg.proto.CommonMsgProto;
import com.letv.tracker.msg.proto.EnvironmentRequestProto;
import com.letv.tracker.msg.proto.EventRequestProto;
import com.letv.tracker.msg.proto.MusicPlayRequestProto;
import com.letv.tracker.msg.proto.PlayRequestProto;
import com.letv.tracker.msg.proto.WidgetRequestProto;
import com.letv.tracker.util.ByteEncoder;
import com.letv.tracker2.agnes.Agnes;
import com.letv.tracker2.agnes.EnvironmentCollector;
import com.letv.tracker2.enums.Area;
import com.letv.tracker2.enums.CrOpr;
import com.letv.tracker2.log.TrackerLog;
import com.letv.tracker2.msg.bean.Action;
import com.letv.tracker2.msg.bean.Version;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Every method is static and works only on its arguments, the Agnes singleton and the shared
 * appInfo field, so any caller can use it without creating an instance.
 */
public class AgnesRequestBuilder {

    private static boolean enabled = true;
    /**
     * Process-wide value that starts empty. It is written only through setAppInfo and copied into
     * the appInfo field of both environment requests. It is separate from collector.getAppInfo(),
     * which buildEnvironmentRequest sends as the app_info property.
     */
    private static String appInfo = "";

    public AgnesRequestBuilder() {
    }

    public static String getAppInfo() {
        return AgnesRequestBuilder.appInfo;
    }

    /**
     * Affects only requests built after this call. Messages built earlier keep the old value,
     * because built protobuf messages are immutable.
     */
    public static void setAppInfo(final String value) {
        AgnesRequestBuilder.appInfo = value;
    }

    /**
     * Time and action are always copied. The description is set only when non-null, because
     * generated protobuf setters throw on null. Each props entry becomes one Property in the map's
     * iteration order, and a null map adds none. Nothing is caught here, so a null key or value in
     * the map throws straight to the caller.
     */
    public static CommonMsgProto.CommonMsg.Action buildAction(final Action action) {
        final CommonMsgProto.CommonMsg.Action.Builder builder = CommonMsgProto.CommonMsg.Action.newBuilder();
        builder.setTime(action.getTime());
        builder.setAction(action.getAction());
        if (action.getDes() != null) {
            builder.setDes(action.getDes());
        }
        final Map<String, String> propMap = action.getProps();
        if (propMap != null) {
            Iterator<Map.Entry<String,String>> iter = propMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String,String> entry = iter.next();
                final CommonMsgProto.CommonMsg.Property.Builder pb = CommonMsgProto.CommonMsg.Property.newBuilder();
                pb.setKey(entry.getKey());
                pb.setValue(entry.getValue());
                builder.addProperty(pb);
            }
        }
        return builder.build();
    }

    /**
     * Imsi, serial and number are set only when they are non-null and non-empty, so an empty
     * string leaves the field unset. Country needs only to be non-null, so an empty country is
     * still sent. Any failure, including a null card, is rethrown wrapped in TrackerException.
     */
    public static CommonMsgProto.CommonMsg.SimCard buildSimCard(final SimCard sc) {
        try {
            final CommonMsgProto.CommonMsg.SimCard.Builder builder = CommonMsgProto.CommonMsg.SimCard.newBuilder();
            if (sc.getImsi() != null && !sc.getImsi().equals("")) {
                builder.setImsi(sc.getImsi());
            }
            if (sc.getSerial() != null && !sc.getSerial().equals("")) {
                builder.setSerial(sc.getSerial());
            }
            if (sc.getNumber() != null && !sc.getNumber().equals("")) {
                builder.setNumber(sc.getNumber());
            }
            if (sc.getCountry() != null) {
                builder.setCountry(sc.getCountry());
            }
            return builder.build();
        }
        catch (Exception e) {
            throw new TrackerException("Fail to build simcard", e);
        }
    }

    /**
     * Fills the message in one of two forms. When a full version string exists, only that string
     * is set and major, minor, patch and build are ignored. Otherwise the three numbers are set
     * and build is added when present. Example: a version string of "1.2.3" sets only version. A
     * null string with major 1, minor 2, patch 3 and no build sets the three numeric fields.
     * Callers check hasRequiredFields before calling.
     */
    public static CommonMsgProto.CommonMsg.Version buildVersion(final Version version) {
        try {
            final CommonMsgProto.CommonMsg.Version.Builder builder = CommonMsgProto.CommonMsg.Version.newBuilder();
            if (version.getVersion() != null) {
                builder.setVersion(version.getVersion());
            } else {
                builder.setMajor(version.getMajor());
                builder.setMinor(version.getMinor());
                builder.setPatch(version.getPatch());
                if (version.getBuild() != null) {
                    builder.setBuild(version.getBuild());
                }
            }
            return builder.build();
        }
        catch (Exception e) {
            throw new TrackerException("Fail to build version", e);
        }
    }

    /**
     * Reads every snapshot from the collector once, before building. Any exception in the body,
     * such as a null hardware, OS or network snapshot, is logged and the method returns null
     * instead of a partial message, so callers must handle null.
     */
    public static EnvironmentRequestProto.EnvironmentRequest buildEnvironmentRequest(final EnvironmentCollector collector) {
        final BootupRecord bi = collector.getBootInfo();
        final Hardware h = collector.getHardware();
        final OS os = collector.getOs();
        final NetworkState ns = collector.getNetwork();
        final SimCardList scl = collector.getSimCards();
        final String ai = collector.getAppInfo();
        try {
            final EnvironmentRequestProto.EnvironmentRequest.Builder builder = EnvironmentRequestProto.EnvironmentRequest.newBuilder();
            // Depends on the Agnes singleton already being set up. If getInstance fails here, the
            // whole request becomes null through the catch.
            final String deviceType = Agnes.getInstance().getDeviceType();
            // Stamps the build time in epoch milliseconds, not the collection time of the
            // snapshots.
            builder.setTime(System.currentTimeMillis());
            // Uses the static field, not ai. The collector's app info goes out later as the
            // app_info property.
            builder.setAppInfo(AgnesRequestBuilder.appInfo);
            builder.setDeviceType(deviceType);
            if (bi != null) {
                // -1 marks an unknown boot time, and the field is then left unset rather than sent
                // as -1.
                if (bi.getTime() != -1L) {
                    builder.setBootTime(bi.getTime());
                }
            }
            if (h.getManufacturer().getName() != null) {
                builder.setManufacturer(h.getManufacturer().getName());
            }
            // The version message is built only when the version has its required fields, so
            // buildVersion never sees an incomplete version from here.
            if (h.getManufacturer().getVersion().hasRequiredFields()) {
                builder.setBuildVersion(buildVersion(h.getManufacturer().getVersion()));
            }
            if (h.getModel() != null) {
                builder.setModel(h.getModel());
            }
            if (h.getVersion().hasRequiredFields()) {
                builder.setHardwareVersion(buildVersion(h.getVersion()));
            }
            if (ns.getMacAddress() != null) {
                builder.setMacAddress(ns.getMacAddress());
            }
            if (os.getTypeName() != null) {
                builder.setOsType(os.getTypeName());
            }
            // Always set, so false is sent explicitly rather than left at the default.
            builder.setOsEnabled(os.isEnabled());
            if (os.getVersion().hasRequiredFields()) {
                builder.setOsVersion(buildVersion(os.getVersion()));
            }
            if (os.getId() != null) {
                builder.setOsId(os.getId());
            }
            // Unlike getVersion(), the minimum and maximum versions are null-checked first, so
            // they can be absent.
            if (os.getMinVersion() != null && os.getMinVersion().hasRequiredFields()) {
                builder.setOsMinVersion(buildVersion(os.getMinVersion()));
            }
            if (os.getMaxVersion() != null && os.getMaxVersion().hasRequiredFields()) {
                builder.setOsMaxVersion(buildVersion(os.getMaxVersion()));
            }
            // The OS build string goes into the property list rather than a typed field.
            if (os.getBuild() != null) {
                final CommonMsgProto.CommonMsg.Property.Builder pb = CommonMsgProto.CommonMsg.Property.newBuilder();
                pb.setKey("letv_release_branch");
                pb.setValue(os.getBuild());
                builder.addProperty(pb);
            }
            if (ns.getIpAddress() != null) {
                builder.setIpAddress(ns.getIpAddress());
            }
            // The BSSID value is sent under the wifi_ssid key.
            if (ns.getBssid() != null) {
                final CommonMsgProto.CommonMsg.Property.Builder pb = CommonMsgProto.CommonMsg.Property.newBuilder();
                pb.setKey("wifi_ssid");
                pb.setValue(ns.getBssid());
                builder.addProperty(pb);
            }
            if (ns.getTypeName() != null) {
                builder.setNetworkType(ns.getTypeName());
            }
            // A null SIM list skips the device id, every SIM message, the uid property and both id
            // properties below.
            if (scl != null) {
                if (scl.getDeviceId() != null) {
                    builder.setDeviceId(scl.getDeviceId());
                }
                // Adds one SimCard message per card, in list order. A card that fails raises
                // TrackerException, which the outer catch turns into a null request.
                for (final SimCard sc : scl.getCards()) {
                    builder.addSimCard(buildSimCard(sc));
                }
                if (scl.getPhoneNumber() != null) {
                    final CommonMsgProto.CommonMsg.Property.Builder pb = CommonMsgProto.CommonMsg.Property.newBuilder();
                    pb.setKey("letv_uid");
                    pb.setValue(scl.getPhoneNumber());
                    builder.addProperty(pb);
                }
                // Carrier name and carrier code are sent under the agnes_fuuid and agnes_uuid keys
                // whenever the list exists. getDeviceIds reads the same two values, so environment
                // requests and the add*Fields properties report matching ids.
                CommonMsgProto.CommonMsg.Property.Builder pb = CommonMsgProto.CommonMsg.Property.newBuilder();
                pb.setKey("agnes_fuuid");
                pb.setValue(scl.getCarrierName());
                builder.addProperty(pb);
                pb = CommonMsgProto.CommonMsg.Property.newBuilder();
                pb.setKey("agnes_uuid");
                pb.setValue(scl.getCarrierCode());
                builder.addProperty(pb);
            }
            if (h.getState().getArch() != null) {
                final CommonMsgProto.CommonMsg.Property.Builder pb = CommonMsgProto.CommonMsg.Property.newBuilder();
                pb.setKey("cpu_version");
                pb.setValue(h.getState().getArch());
                builder.addProperty(pb);
            }
            // The core count is sent only when positive, and as intValue rather than a string.
            if (h.getState().getCpuCount() > 0) {
                final CommonMsgProto.CommonMsg.Property.Builder pb = CommonMsgProto.CommonMsg.Property.newBuilder();
                pb.setKey("cpu_cores");
                pb.setIntValue(h.getState().getCpuCount());
                builder.addProperty(pb);
            }
            if (h.getState().getMaxFrequency() != null) {
                final CommonMsgProto.CommonMsg.Property.Builder pb = CommonMsgProto.CommonMsg.Property.newBuilder();
                pb.setKey("cpu_maxFrequency");
                // The unit is appended to the string. Example: a frequency of "1800000" becomes
                // "1800000KHz".
                pb.setValue(h.getState().getMaxFrequency() + "KHz");
                builder.addProperty(pb);
            }
            // Each item's key and value become screen_i_widthPixel and screen_i_heightPixel, where
            // i is the list index. Example: two items give screen_0_* and screen_1_*. An item with
            // a null key still uses up its index, so the numbers stay aligned with list positions.
            final List<Property> iter = h.getItems();
            for (int i = 0, size = iter.size(); i < size; i++) {
                final Property item = iter.get(i);
                if (item.getKey() != null) {
                    final CommonMsgProto.CommonMsg.Property.Builder pb = CommonMsgProto.CommonMsg.Property.newBuilder();
                    pb.setKey("screen_" + i + "_widthPixel");
                    pb.setValue(item.getKey());
                    builder.addProperty(pb);
                }
                if (item.getValue() != null) {
                    final CommonMsgProto.CommonMsg.Property.Builder pb = CommonMsgProto.CommonMsg.Property.newBuilder();
                    pb.setKey("screen_" + i + "_heightPixel");
                    pb.setValue(item.getValue());
                    builder.addProperty(pb);
                }
            }
            // From the registry, the providers' authority goes out as memory_capacity, and the
            // services' package name and label go out as innerStorage_capacity and
            // innerStorage_totalUsed. Each value gets a "KB" suffix, so "2048" becomes "2048KB".
            final Registry r = h.getRegistry();
            if (r.getProviders().getAuthority() != null) {
                final CommonMsgProto.CommonMsg.Property.Builder pb = CommonMsgProto.CommonMsg.Property.newBuilder();
                pb.setKey("memory_capacity");
                pb.setValue(r.getProviders().getAuthority() + "KB");
                builder.addProperty(pb);
            }
            if (r.getServices().getPackageName() != null) {
                final CommonMsgProto.CommonMsg.Property.Builder pb = CommonMsgProto.CommonMsg.Property.newBuilder();
                pb.setKey("innerStorage_capacity");
                pb.setValue(r.getServices().getPackageName() + "KB");
                builder.addProperty(pb);
            }
            if (r.getServices().getLabel() != null) {
                final CommonMsgProto.CommonMsg.Property.Builder pb = CommonMsgProto.CommonMsg.Property.newBuilder();
                pb.setKey("innerStorage_totalUsed");
                pb.setValue(r.getServices().getLabel() + "KB");
                builder.addProperty(pb);
            }
            // Each registry entry i adds externalStorage_i_capacity from its package name and
            // externalStorage_i_totalUsed from its label, both suffixed "KB". The index stays
            // aligned with list positions even when a value is skipped.
            final List<AppEntry> ens = r.getEntries();
            for (int i = 0, size = ens.size(); i < size; i++) {
                final AppEntry en = ens.get(i);
                if (en.getPackageName() != null) {
                    final CommonMsgProto.CommonMsg.Property.Builder pb = CommonMsgProto.CommonMsg.Property.newBuilder();
                    pb.setKey("externalStorage_" + i + "_capacity");
                    pb.setValue(en.getPackageName() + "KB");
                    builder.addProperty(pb);
                }
                if (en.getLabel() != null) {
                    final CommonMsgProto.CommonMsg.Property.Builder pb = CommonMsgProto.CommonMsg.Property.newBuilder();
                    pb.setKey("externalStorage_" + i + "_totalUsed");
                    pb.setValue(en.getLabel() + "KB");
                    builder.addProperty(pb);
                }
            }
            // Each info j adds camera_j_Loc from its package name, and camera_j_Pixel from its app
            // name with the suffix "WPixel". Example: an app name of "13" at j = 0 gives
            // camera_0_Pixel = "13WPixel".
            final List<AppInfo> ais = h.getInfos();
            for (int j = 0, size2 = ais.size(); j < size2; ++j) {
                final AppInfo ai2 = ais.get(j);
                if (ai2.getPackageName() != null) {
                    final CommonMsgProto.CommonMsg.Property.Builder pb = CommonMsgProto.CommonMsg.Property.newBuilder();
                    pb.setKey("camera_" + j + "_Loc");
                    pb.setValue(ai2.getPackageName());
                    builder.addProperty(pb);
                }
                if (ai2.getAppName() != null) {
                    final CommonMsgProto.CommonMsg.Property.Builder pb = CommonMsgProto.CommonMsg.Property.newBuilder();
                    pb.setKey("camera_" + j + "_Pixel");
                    pb.setValue(ai2.getAppName() + "WPixel");
                    builder.addProperty(pb);
                }
            }
            // Battery data is read from the hardware network object: getLevel fills batteryCharged
            // and getSsid goes under battery_temperature.
            builder.setBatteryCharged(h.getNetwork().getLevel());
            if (h.getNetwork().getSsid() != null) {
                final CommonMsgProto.CommonMsg.Property.Builder pb = CommonMsgProto.CommonMsg.Property.newBuilder();
                pb.setKey("battery_temperature");
                pb.setValue(h.getNetwork().getSsid());
                builder.addProperty(pb);
            }
            // Always present. isConnected is rendered as the string "true" or "false".
            CommonMsgProto.CommonMsg.Property.Builder pb = CommonMsgProto.CommonMsg.Property.newBuilder();
            pb.setKey("battery_charging");
            pb.setValue(String.valueOf(h.getNetwork().isConnected()));
            builder.addProperty(pb);
            // The collector's app info, captured before the try, is always added. A null value
            // makes setValue throw, which ends in the null return.
            pb = CommonMsgProto.CommonMsg.Property.newBuilder();
            pb.setKey("app_info");
            pb.setValue(ai);
            builder.addProperty(pb);
            TrackerLog.debug("AgnesTracker_RequestBuilder", "", "environment request build,appInfo:" + ai);
            // The agnes_version value is the configured version with the fixed prefix
            // "agnes_tracker_" in front.
            final String agnesVersion = "agnes_tracker_" + com.letv.tracker2.agnes.Agnes.getInstance().getConfiguration().getVersion();
            pb = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_version").setValue(agnesVersion);
            builder.addProperty(pb);
            // Short display name of the default zone with daylight time ignored (style 0 is
            // TimeZone.SHORT), for example "GMT+08:00". It reflects the JVM default zone at build
            // time.
            String timezone = TimeZone.getDefault().getDisplayName(false, 0);
            if (timezone != null) {
                pb = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_timezone").setValue(timezone);
                builder.addProperty(pb);
            }
            // Chooses one networktype value. With no network type name, the value is "NONE". On
            // mobile, it is the first SIM's country, or "MOBILE" when that is null. Otherwise it
            // is the type name. Example: type "WIFI" and not mobile gives "WIFI". The mobile
            // branch reads card index 0, so an empty or null SIM list there ends in the catch and
            // a null request.
            if (ns.getTypeName() != null) {
                if (ns.isMobile()) {
                    final SimCard simcard = scl.getCards().get(0);
                    if (simcard.getCountry() != null) {
                        pb = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("networktype").setValue(simcard.getCountry());
                    }
                    else {
                        pb = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("networktype").setValue("MOBILE");
                    }
                }
                else {
                    pb = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("networktype").setValue(ns.getTypeName());
                }
            }
            else {
                pb = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("networktype").setValue("NONE");
            }
            // Exactly one networktype property is added on every path that reaches this line.
            builder.addProperty(pb);
            final String region = com.letv.tracker2.agnes.Agnes.getInstance().getOperatorName();
            pb = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_region").setValue(region);
            builder.addProperty(pb);
            // The send condition integer is sent as its decimal string, so 3 becomes "3".
            final int sendCond = collector.getSendCond();
            pb = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_sendcond").setValue(String.valueOf(sendCond));
            builder.addProperty(pb);
            return builder.build();
        }
        catch (Exception ex) {
            // Whatever was added to the builder before the failure is discarded, and callers
            // receive null.
            TrackerLog.error("AgnesTracker_RequestBuilder", "", "Failed to build environment request", ex);
            return null;
        }
    }

    /**
     * A minimal environment message holding only time, the static appInfo, a send_time property
     * and the collector's extras. The two currentTimeMillis calls are separate, so time and
     * send_time can differ by a few milliseconds. Returns null after logging if anything throws.
     */
    public static EnvironmentRequestProto.EnvironmentRequest buildEnvironmentUpdateRequest(final EnvironmentCollector collector) {
        try {
            final EnvironmentRequestProto.EnvironmentRequest.Builder builder = EnvironmentRequestProto.EnvironmentRequest.newBuilder();
            builder.setTime(System.currentTimeMillis());
            builder.setAppInfo(AgnesRequestBuilder.appInfo);
            CommonMsgProto.CommonMsg.Property.Builder pb = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("send_time").setValue(Long.toString(System.currentTimeMillis()));
            builder.addProperty(pb);
            // Each extra becomes one Property in map iteration order, and a null map adds nothing.
            // A null key or value throws and ends in the null return.
            final Map<String, String> extras = collector.getExtras();
            if (extras != null) {
                Iterator<Map.Entry<String,String>> iter = extras.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<String,String> entry = iter.next();
                    pb = CommonMsgProto.CommonMsg.Property.newBuilder().setKey(entry.getKey()).setValue(entry.getValue());
                    builder.addProperty(pb);
                }
            }
            return builder.build();
        }
        catch (Exception ex) {
            TrackerLog.error("AgnesTracker_RequestBuilder", "", "Failed to build environment update request", ex);
            return null;
        }
    }

    /**
     * Overwrites networkType with the current type from the singleton's dispatcher. When the type
     * name is null, the same request instance is returned unchanged. There is no try here, so a
     * missing singleton or network snapshot throws to the caller.
     */
    public static EnvironmentRequestProto.EnvironmentRequest addNetworkType(EnvironmentRequestProto.EnvironmentRequest req) {
        EnvironmentCollector collector = com.letv.tracker2.agnes.Agnes.getInstance().getDispatcher();
        EnvironmentRequestProto.EnvironmentRequest.Builder builder = req.toBuilder();
        NetworkState ns = collector.getNetwork();
        if(ns.getTypeName() != null) {
            builder.setNetworkType(ns.getTypeName());
            req = builder.build();
        }
        return req;
    }

    /**
     * Appends send_time at the moment of the call, then area and operator properties. On any
     * exception the original request is returned unchanged, because req is reassigned only after
     * build succeeds.
     */
    public static EnvironmentRequestProto.EnvironmentRequest addSendTimeAndArea(EnvironmentRequestProto.EnvironmentRequest req) {
        try {
            EnvironmentRequestProto.EnvironmentRequest.Builder builder = req.toBuilder();
            CommonMsgProto.CommonMsg.Property.Builder pb = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("send_time").setValue(Long.toString(System.currentTimeMillis()));
            builder.addProperty(pb);
            Area area = com.letv.tracker2.agnes.Agnes.getInstance().getArea();
            if(area != null) {
                String areaId = area.getAreaId();
                // The area id goes under agnes_area, then agnes_domain is "0" for Area.NONE and
                // "1" for every other area.
                pb = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_area").setValue(areaId);
                builder.addProperty(pb);
                if(area == Area.NONE) {
                    pb = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_domain").setValue("0");
                } else {
                    pb = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_domain").setValue("1");
                }

                builder.addProperty(pb);
            }

            // addProperty appends and never replaces. When both an area and an operator exist, the
            // request carries two agnes_area properties: the area's id first, then the operator's
            // area.
            CrOpr opr = com.letv.tracker2.agnes.Agnes.getInstance().getCrOpr();
            if(opr != null) {
                String oprId = opr.getOprId();
                pb = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_cropr").setValue(oprId);
                builder.addProperty(pb);
                String areaId = opr.getArea();
                pb = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_area").setValue(areaId);
                builder.addProperty(pb);
            }

            req = builder.build();
        } catch (Exception e) {
            TrackerLog.error("AgnesTracker_RequestBuilder", "", "apprq addAgnesFields error:" + e);
        }

        return req;
    }

    /**
     * Returns a copy of the request with extra properties appended. When isAgent is false, it adds
     * a full device profile: encoded ids, region, version, uid, timezone, network type, MAC, build
     * version, vendor, model, OS type and version, and WiFi id. When isAgent is true, it adds only
     * send time, area, domain and operator, as addSendTimeAndArea does. If anything throws, the
     * original request is returned untouched. The app, widget, event and music variants below
     * repeat this body for their message types, so a change here needs matching changes there.
     */
    public static PlayRequestProto.PlayRequest addPlayRequestFields(PlayRequestProto.PlayRequest request,boolean isAgent) {
        try {
            PlayRequestProto.PlayRequest.Builder builder = request.toBuilder();
            CommonMsgProto.CommonMsg.Property.Builder pb2;
            if(!isAgent) {
                // The imei entry is already encoded, or empty. getDeviceIds always fills all three
                // keys.
                Map<String, String> deviceIds = getDeviceIds();
                pb2 = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_jnfj").setValue((String)deviceIds.get("imei"));
                builder.addProperty(pb2);
                pb2 = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_fuuid").setValue((String)deviceIds.get("fuuid"));
                builder.addProperty(pb2);
                pb2 = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_uuid").setValue((String)deviceIds.get("uuid"));
                builder.addProperty(pb2);
                String networkType;
                String region = com.letv.tracker2.agnes.Agnes.getInstance().getOperatorName();
                pb2 = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_region").setValue(region);
                builder.addProperty(pb2);
                // The string built here is the agnes_version value: the prefix plus the configured
                // version, whatever the local variable's name says.
                networkType = "agnes_tracker_" + com.letv.tracker2.agnes.Agnes.getInstance().getConfiguration().getVersion();
                pb2 = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_version").setValue(networkType);
                builder.addProperty(pb2);
                // Reads the phone number from the dispatcher's SIM list on each call. The uid
                // property is added only when it is non-null.
                String phoneNumber = com.letv.tracker2.agnes.Agnes.getInstance().getDispatcher().getSimCards().getPhoneNumber();
                if(phoneNumber != null) {
                    pb2 = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("letv_uid").setValue(phoneNumber);
                    builder.addProperty(pb2);
                }

                // Same short, non-daylight timezone name as in buildEnvironmentRequest, taken at
                // the time of this call.
                String timezone = TimeZone.getDefault().getDisplayName(false, 0);
                if(timezone != null) {
                    pb2 = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_timezone").setValue(timezone);
                    builder.addProperty(pb2);
                }

                EnvironmentCollector collector = com.letv.tracker2.agnes.Agnes.getInstance().getDispatcher();
                NetworkState ns = collector.getNetwork();

                CommonMsgProto.CommonMsg.Property.Builder pb;
                // Same selection as in buildEnvironmentRequest, but under the key
                // agnes_networktype: "NONE", the first SIM's country, "MOBILE", or the type name.
                if(ns.getTypeName() != null) {
                    if(ns.isMobile()) {
                        SimCard simcard = (SimCard) collector.getSimCards().getCards().get(0);
                        if(simcard.getCountry() != null) {
                            pb = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_networktype").setValue(simcard.getCountry());
                        } else {
                            pb = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_networktype").setValue("MOBILE");
                        }
                    } else {
                        pb = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_networktype").setValue(ns.getTypeName());
                    }
                } else {
                    pb = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_networktype").setValue("NONE");
                }

                builder.addProperty(pb);
                // Null MAC, vendor, model, OS type and WiFi id are replaced by "", so every one of
                // these keys is present in a non-agent request.
                String mac = ns.getMacAddress();
                if(mac == null) {
                    mac = "";
                }

                pb = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_mac").setValue(mac);
                builder.addProperty(pb);
                Hardware hardware = collector.getHardware();
                // The version is sent as Version.toString() rather than a Version message, and as
                // "" when its required fields are missing.
                if(hardware.getManufacturer().getVersion().hasRequiredFields()) {
                    pb = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_build_version").setValue(hardware.getManufacturer().getVersion().toString());
                } else {
                    pb = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_build_version").setValue("");
                }

                builder.addProperty(pb);
                String model = hardware.getManufacturer().getName();
                if(model == null) {
                    model = "";
                }

                pb = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_product_vendor").setValue(model);
                builder.addProperty(pb);
                String productModel = hardware.getModel();
                if(productModel == null) {
                    productModel = "";
                }

                pb = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_product_model").setValue(productModel);
                builder.addProperty(pb);
                OS os = collector.getOs();
                String osType = os.getTypeName();
                if(osType == null) {
                    osType = "";
                }

                pb = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_os_type").setValue(osType);
                builder.addProperty(pb);
                if(os.getVersion().hasRequiredFields()) {
                    pb = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_os_version").setValue(os.getVersion().toString());
                } else {
                    pb = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_os_version").setValue("");
                }

                builder.addProperty(pb);
                // The BSSID is sent under the agnes_wifi_ssid key.
                String wifiSSID = ns.getBssid();
                if(wifiSSID == null) {
                    wifiSSID = "";
                }

                pb2 = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_wifi_ssid").setValue(wifiSSID);
                builder.addProperty(pb2);
            } else {
                // Agent branch: only the send time and the area, domain and operator properties.
                // The domain is "0" for Area.NONE and "1" otherwise, and a present operator adds a
                // second agnes_area property.
                pb2 = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("send_time").setValue(Long.toString(System.currentTimeMillis()));
                builder.addProperty(pb2);
                Area area = com.letv.tracker2.agnes.Agnes.getInstance().getArea();
                if(area != null) {
                    String areaId = area.getAreaId();
                    pb2 = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_area").setValue(areaId);
                    builder.addProperty(pb2);
                    if(area == Area.NONE) {
                        pb2 = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_domain").setValue("0");
                    } else {
                        pb2 = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_domain").setValue("1");
                    }

                    builder.addProperty(pb2);
                }

                CrOpr opr = com.letv.tracker2.agnes.Agnes.getInstance().getCrOpr();
                if(opr != null) {
                    String oprId = opr.getOprId();
                    pb2 = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_cropr").setValue(oprId);
                    builder.addProperty(pb2);
                    String areaId = opr.getArea();
                    pb2 = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_area").setValue(areaId);
                    builder.addProperty(pb2);
                }
            }

            // Reached only when every step succeeded. Otherwise the catch logs and the unmodified
            // input is returned.
            request = builder.build();
        } catch (Exception e) {
            TrackerLog.error("AgnesTracker_RequestBuilder", "", "apprq add agnes field error:" + e);
        }

        return request;
    }
    /**
     * Same property set and agent/non-agent split as addPlayRequestFields, applied to an
     * AppRequest. Failures return the input unchanged.
     */
    public static AppRequestProto.AppRequest addAppRequestFields(AppRequestProto.AppRequest request,boolean isAgent) {
        try {
            AppRequestProto.AppRequest.Builder builder = request.toBuilder();
            CommonMsgProto.CommonMsg.Property.Builder pb2;
            if(!isAgent) {
                // Non-agent profile starts with the three ids from getDeviceIds, each under its
                // own key.
                Map<String, String> deviceIds = getDeviceIds();
                pb2 = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_jnfj").setValue((String)deviceIds.get("imei"));
                builder.addProperty(pb2);
                pb2 = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_fuuid").setValue((String)deviceIds.get("fuuid"));
                builder.addProperty(pb2);
                pb2 = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_uuid").setValue((String)deviceIds.get("uuid"));
                builder.addProperty(pb2);
                String networkType;
                String region = com.letv.tracker2.agnes.Agnes.getInstance().getOperatorName();
                pb2 = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_region").setValue(region);
                builder.addProperty(pb2);
                networkType = "agnes_tracker_" + com.letv.tracker2.agnes.Agnes.getInstance().getConfiguration().getVersion();
                pb2 = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_version").setValue(networkType);
                builder.addProperty(pb2);
                String phoneNumber = com.letv.tracker2.agnes.Agnes.getInstance().getDispatcher().getSimCards().getPhoneNumber();
                if(phoneNumber != null) {
                    pb2 = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("letv_uid").setValue(phoneNumber);
                    builder.addProperty(pb2);
                }

                String timezone = TimeZone.getDefault().getDisplayName(false, 0);
                if(timezone != null) {
                    pb2 = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_timezone").setValue(timezone);
                    builder.addProperty(pb2);
                }

                EnvironmentCollector collector = com.letv.tracker2.agnes.Agnes.getInstance().getDispatcher();
                NetworkState ns = collector.getNetwork();

                CommonMsgProto.CommonMsg.Property.Builder pb;
                // Reading card index 0 on mobile needs at least one SIM card. Otherwise the catch
                // returns the request without any of these properties.
                if(ns.getTypeName() != null) {
                    if(ns.isMobile()) {
                        SimCard simcard = (SimCard) collector.getSimCards().getCards().get(0);
                        if(simcard.getCountry() != null) {
                            pb = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_networktype").setValue(simcard.getCountry());
                        } else {
                            pb = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_networktype").setValue("MOBILE");
                        }
                    } else {
                        pb = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_networktype").setValue(ns.getTypeName());
                    }
                } else {
                    pb = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_networktype").setValue("NONE");
                }

                builder.addProperty(pb);
                String mac = ns.getMacAddress();
                if(mac == null) {
                    mac = "";
                }

                pb = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_mac").setValue(mac);
                builder.addProperty(pb);
                Hardware hardware = collector.getHardware();
                if(hardware.getManufacturer().getVersion().hasRequiredFields()) {
                    pb = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_build_version").setValue(hardware.getManufacturer().getVersion().toString());
                } else {
                    pb = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_build_version").setValue("");
                }

                builder.addProperty(pb);
                String model = hardware.getManufacturer().getName();
                if(model == null) {
                    model = "";
                }

                pb = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_product_vendor").setValue(model);
                builder.addProperty(pb);
                String productModel = hardware.getModel();
                if(productModel == null) {
                    productModel = "";
                }

                pb = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_product_model").setValue(productModel);
                builder.addProperty(pb);
                OS os = collector.getOs();
                String osType = os.getTypeName();
                if(osType == null) {
                    osType = "";
                }

                pb = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_os_type").setValue(osType);
                builder.addProperty(pb);
                if(os.getVersion().hasRequiredFields()) {
                    pb = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_os_version").setValue(os.getVersion().toString());
                } else {
                    pb = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_os_version").setValue("");
                }

                builder.addProperty(pb);
                String wifiSSID = ns.getBssid();
                if(wifiSSID == null) {
                    wifiSSID = "";
                }

                pb2 = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_wifi_ssid").setValue(wifiSSID);
                builder.addProperty(pb2);
            } else {
                // Agent branch: send time at call time, then area and domain, then operator id and
                // the operator's area.
                pb2 = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("send_time").setValue(Long.toString(System.currentTimeMillis()));
                builder.addProperty(pb2);
                Area area = com.letv.tracker2.agnes.Agnes.getInstance().getArea();
                if(area != null) {
                    String areaId = area.getAreaId();
                    pb2 = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_area").setValue(areaId);
                    builder.addProperty(pb2);
                    if(area == Area.NONE) {
                        pb2 = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_domain").setValue("0");
                    } else {
                        pb2 = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_domain").setValue("1");
                    }

                    builder.addProperty(pb2);
                }

                CrOpr opr = com.letv.tracker2.agnes.Agnes.getInstance().getCrOpr();
                if(opr != null) {
                    String oprId = opr.getOprId();
                    pb2 = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_cropr").setValue(oprId);
                    builder.addProperty(pb2);
                    String areaId = opr.getArea();
                    pb2 = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_area").setValue(areaId);
                    builder.addProperty(pb2);
                }
            }

            // A fresh message is built. The input request object itself is never modified.
            request = builder.build();
        } catch (Exception e) {
            TrackerLog.error("AgnesTracker_RequestBuilder", "", "apprq add agnes field error:" + e);
        }

        return request;
    }

    /**
     * Same logic as addPlayRequestFields for WidgetRequest, with the same empty-string defaults
     * and the same rule of returning the input on failure.
     */
    public static WidgetRequestProto.WidgetRequest addWidgetRequestFields(WidgetRequestProto.WidgetRequest request,boolean isAgent) {
        try {
            WidgetRequestProto.WidgetRequest.Builder builder = request.toBuilder();
            CommonMsgProto.CommonMsg.Property.Builder pb2;
            if(!isAgent) {
                Map<String, String> deviceIds = getDeviceIds();
                pb2 = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_jnfj").setValue((String)deviceIds.get("imei"));
                builder.addProperty(pb2);
                pb2 = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_fuuid").setValue((String)deviceIds.get("fuuid"));
                builder.addProperty(pb2);
                pb2 = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_uuid").setValue((String)deviceIds.get("uuid"));
                builder.addProperty(pb2);
                String networkType;
                String region = com.letv.tracker2.agnes.Agnes.getInstance().getOperatorName();
                pb2 = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_region").setValue(region);
                builder.addProperty(pb2);
                networkType = "agnes_tracker_" + com.letv.tracker2.agnes.Agnes.getInstance().getConfiguration().getVersion();
                pb2 = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_version").setValue(networkType);
                builder.addProperty(pb2);
                String phoneNumber = com.letv.tracker2.agnes.Agnes.getInstance().getDispatcher().getSimCards().getPhoneNumber();
                if(phoneNumber != null) {
                    pb2 = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("letv_uid").setValue(phoneNumber);
                    builder.addProperty(pb2);
                }

                String timezone = TimeZone.getDefault().getDisplayName(false, 0);
                if(timezone != null) {
                    pb2 = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_timezone").setValue(timezone);
                    builder.addProperty(pb2);
                }

                EnvironmentCollector collector = com.letv.tracker2.agnes.Agnes.getInstance().getDispatcher();
                NetworkState ns = collector.getNetwork();

                CommonMsgProto.CommonMsg.Property.Builder pb;
                // Network type selection is identical to the other add*Fields methods, so keep the
                // value rules in sync.
                if(ns.getTypeName() != null) {
                    if(ns.isMobile()) {
                        SimCard simcard = (SimCard) collector.getSimCards().getCards().get(0);
                        if(simcard.getCountry() != null) {
                            pb = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_networktype").setValue(simcard.getCountry());
                        } else {
                            pb = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_networktype").setValue("MOBILE");
                        }
                    } else {
                        pb = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_networktype").setValue(ns.getTypeName());
                    }
                } else {
                    pb = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_networktype").setValue("NONE");
                }

                builder.addProperty(pb);
                String mac = ns.getMacAddress();
                if(mac == null) {
                    mac = "";
                }

                pb = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_mac").setValue(mac);
                builder.addProperty(pb);
                Hardware hardware = collector.getHardware();
                if(hardware.getManufacturer().getVersion().hasRequiredFields()) {
                    pb = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_build_version").setValue(hardware.getManufacturer().getVersion().toString());
                } else {
                    pb = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_build_version").setValue("");
                }

                builder.addProperty(pb);
                String model = hardware.getManufacturer().getName();
                if(model == null) {
                    model = "";
                }

                pb = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_product_vendor").setValue(model);
                builder.addProperty(pb);
                String productModel = hardware.getModel();
                if(productModel == null) {
                    productModel = "";
                }

                pb = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_product_model").setValue(productModel);
                builder.addProperty(pb);
                OS os = collector.getOs();
                String osType = os.getTypeName();
                if(osType == null) {
                    osType = "";
                }

                pb = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_os_type").setValue(osType);
                builder.addProperty(pb);
                if(os.getVersion().hasRequiredFields()) {
                    pb = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_os_version").setValue(os.getVersion().toString());
                } else {
                    pb = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_os_version").setValue("");
                }

                builder.addProperty(pb);
                String wifiSSID = ns.getBssid();
                if(wifiSSID == null) {
                    wifiSSID = "";
                }

                pb2 = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_wifi_ssid").setValue(wifiSSID);
                builder.addProperty(pb2);
            } else {
                pb2 = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("send_time").setValue(Long.toString(System.currentTimeMillis()));
                builder.addProperty(pb2);
                // Agent path: a present area adds agnes_area and agnes_domain, and a present
                // operator adds agnes_cropr and another agnes_area.
                Area area = com.letv.tracker2.agnes.Agnes.getInstance().getArea();
                if(area != null) {
                    String areaId = area.getAreaId();
                    pb2 = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_area").setValue(areaId);
                    builder.addProperty(pb2);
                    if(area == Area.NONE) {
                        pb2 = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_domain").setValue("0");
                    } else {
                        pb2 = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_domain").setValue("1");
                    }

                    builder.addProperty(pb2);
                }

                CrOpr opr = com.letv.tracker2.agnes.Agnes.getInstance().getCrOpr();
                if(opr != null) {
                    String oprId = opr.getOprId();
                    pb2 = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_cropr").setValue(oprId);
                    builder.addProperty(pb2);
                    String areaId = opr.getArea();
                    pb2 = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_area").setValue(areaId);
                    builder.addProperty(pb2);
                }
            }

            request = builder.build();
        } catch (Exception e) {
            TrackerLog.error("AgnesTracker_RequestBuilder", "", "evtrq add agnes field error:" + e);
        }

        return request;
    }
    /**
     * EventRequest version of the shared property-appending logic. On any exception the event
     * request goes out without the extra fields rather than being dropped.
     */
    public static EventRequestProto.EventRequest addEventRequestFields(EventRequestProto.EventRequest request,boolean isAgent) {
        try {
            EventRequestProto.EventRequest.Builder builder = request.toBuilder();
            CommonMsgProto.CommonMsg.Property.Builder pb2;
            if(!isAgent) {
                Map<String, String> deviceIds = getDeviceIds();
                pb2 = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_jnfj").setValue((String)deviceIds.get("imei"));
                builder.addProperty(pb2);
                pb2 = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_fuuid").setValue((String)deviceIds.get("fuuid"));
                builder.addProperty(pb2);
                pb2 = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_uuid").setValue((String)deviceIds.get("uuid"));
                builder.addProperty(pb2);
                String networkType;
                String region = com.letv.tracker2.agnes.Agnes.getInstance().getOperatorName();
                pb2 = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_region").setValue(region);
                builder.addProperty(pb2);
                networkType = "agnes_tracker_" + com.letv.tracker2.agnes.Agnes.getInstance().getConfiguration().getVersion();
                pb2 = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_version").setValue(networkType);
                builder.addProperty(pb2);
                // As in the other variants, a null phone number only skips the uid property and is
                // never sent as an empty value.
                String phoneNumber = com.letv.tracker2.agnes.Agnes.getInstance().getDispatcher().getSimCards().getPhoneNumber();
                if(phoneNumber != null) {
                    pb2 = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("letv_uid").setValue(phoneNumber);
                    builder.addProperty(pb2);
                }

                String timezone = TimeZone.getDefault().getDisplayName(false, 0);
                if(timezone != null) {
                    pb2 = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_timezone").setValue(timezone);
                    builder.addProperty(pb2);
                }

                EnvironmentCollector collector = com.letv.tracker2.agnes.Agnes.getInstance().getDispatcher();
                NetworkState ns = collector.getNetwork();

                CommonMsgProto.CommonMsg.Property.Builder pb;
                if(ns.getTypeName() != null) {
                    if(ns.isMobile()) {
                        SimCard simcard = (SimCard) collector.getSimCards().getCards().get(0);
                        if(simcard.getCountry() != null) {
                            pb = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_networktype").setValue(simcard.getCountry());
                        } else {
                            pb = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_networktype").setValue("MOBILE");
                        }
                    } else {
                        pb = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_networktype").setValue(ns.getTypeName());
                    }
                } else {
                    pb = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_networktype").setValue("NONE");
                }

                builder.addProperty(pb);
                String mac = ns.getMacAddress();
                if(mac == null) {
                    mac = "";
                }

                pb = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_mac").setValue(mac);
                builder.addProperty(pb);
                Hardware hardware = collector.getHardware();
                // The build version text comes from the manufacturer's Version, not the hardware
                // version that buildEnvironmentRequest also sends.
                if(hardware.getManufacturer().getVersion().hasRequiredFields()) {
                    pb = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_build_version").setValue(hardware.getManufacturer().getVersion().toString());
                } else {
                    pb = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_build_version").setValue("");
                }

                builder.addProperty(pb);
                String model = hardware.getManufacturer().getName();
                if(model == null) {
                    model = "";
                }

                pb = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_product_vendor").setValue(model);
                builder.addProperty(pb);
                String productModel = hardware.getModel();
                if(productModel == null) {
                    productModel = "";
                }

                pb = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_product_model").setValue(productModel);
                builder.addProperty(pb);
                OS os = collector.getOs();
                String osType = os.getTypeName();
                if(osType == null) {
                    osType = "";
                }

                pb = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_os_type").setValue(osType);
                builder.addProperty(pb);
                if(os.getVersion().hasRequiredFields()) {
                    pb = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_os_version").setValue(os.getVersion().toString());
                } else {
                    pb = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_os_version").setValue("");
                }

                builder.addProperty(pb);
                String wifiSSID = ns.getBssid();
                if(wifiSSID == null) {
                    wifiSSID = "";
                }

                pb2 = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_wifi_ssid").setValue(wifiSSID);
                builder.addProperty(pb2);
            } else {
                // Agent path adds no device profile, only send time, area, domain and operator
                // data.
                pb2 = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("send_time").setValue(Long.toString(System.currentTimeMillis()));
                builder.addProperty(pb2);
                Area area = com.letv.tracker2.agnes.Agnes.getInstance().getArea();
                if(area != null) {
                    String areaId = area.getAreaId();
                    pb2 = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_area").setValue(areaId);
                    builder.addProperty(pb2);
                    if(area == Area.NONE) {
                        pb2 = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_domain").setValue("0");
                    } else {
                        pb2 = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_domain").setValue("1");
                    }

                    builder.addProperty(pb2);
                }

                CrOpr opr = com.letv.tracker2.agnes.Agnes.getInstance().getCrOpr();
                if(opr != null) {
                    String oprId = opr.getOprId();
                    pb2 = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_cropr").setValue(oprId);
                    builder.addProperty(pb2);
                    String areaId = opr.getArea();
                    pb2 = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_area").setValue(areaId);
                    builder.addProperty(pb2);
                }
            }

            request = builder.build();
        } catch (Exception e) {
            TrackerLog.error("AgnesTracker_RequestBuilder", "", "evtrq add agnes field error:" + e);
        }

        return request;
    }

    /**
     * MusicPlayRequest version of the same logic. The non-agent branch appends the full device
     * profile, the agent branch appends send time, area and operator, and the input is returned
     * unchanged on error.
     */
    public static MusicPlayRequestProto.MusicPlayRequest addMusicPlayRequestFields(MusicPlayRequestProto.MusicPlayRequest request,boolean isAgent) {
        try {
            MusicPlayRequestProto.MusicPlayRequest.Builder builder = request.toBuilder();
            CommonMsgProto.CommonMsg.Property.Builder pb2;
            if(!isAgent) {
                Map<String, String> deviceIds = getDeviceIds();
                pb2 = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_jnfj").setValue((String)deviceIds.get("imei"));
                builder.addProperty(pb2);
                pb2 = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_fuuid").setValue((String)deviceIds.get("fuuid"));
                builder.addProperty(pb2);
                pb2 = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_uuid").setValue((String)deviceIds.get("uuid"));
                builder.addProperty(pb2);
                String networkType;
                String region = com.letv.tracker2.agnes.Agnes.getInstance().getOperatorName();
                pb2 = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_region").setValue(region);
                builder.addProperty(pb2);
                networkType = "agnes_tracker_" + com.letv.tracker2.agnes.Agnes.getInstance().getConfiguration().getVersion();
                pb2 = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_version").setValue(networkType);
                builder.addProperty(pb2);
                String phoneNumber = com.letv.tracker2.agnes.Agnes.getInstance().getDispatcher().getSimCards().getPhoneNumber();
                if(phoneNumber != null) {
                    pb2 = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("letv_uid").setValue(phoneNumber);
                    builder.addProperty(pb2);
                }

                String timezone = TimeZone.getDefault().getDisplayName(false, 0);
                if(timezone != null) {
                    pb2 = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_timezone").setValue(timezone);
                    builder.addProperty(pb2);
                }

                EnvironmentCollector collector = com.letv.tracker2.agnes.Agnes.getInstance().getDispatcher();
                NetworkState ns = collector.getNetwork();

                CommonMsgProto.CommonMsg.Property.Builder pb;
                // The mobile case needs a non-empty SIM list on the dispatcher, because card 0 is
                // read directly.
                if(ns.getTypeName() != null) {
                    if(ns.isMobile()) {
                        SimCard simcard = (SimCard) collector.getSimCards().getCards().get(0);
                        if(simcard.getCountry() != null) {
                            pb = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_networktype").setValue(simcard.getCountry());
                        } else {
                            pb = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_networktype").setValue("MOBILE");
                        }
                    } else {
                        pb = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_networktype").setValue(ns.getTypeName());
                    }
                } else {
                    pb = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_networktype").setValue("NONE");
                }

                builder.addProperty(pb);
                String mac = ns.getMacAddress();
                if(mac == null) {
                    mac = "";
                }

                pb = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_mac").setValue(mac);
                builder.addProperty(pb);
                Hardware hardware = collector.getHardware();
                if(hardware.getManufacturer().getVersion().hasRequiredFields()) {
                    pb = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_build_version").setValue(hardware.getManufacturer().getVersion().toString());
                } else {
                    pb = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_build_version").setValue("");
                }

                builder.addProperty(pb);
                String model = hardware.getManufacturer().getName();
                if(model == null) {
                    model = "";
                }

                pb = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_product_vendor").setValue(model);
                builder.addProperty(pb);
                String productModel = hardware.getModel();
                if(productModel == null) {
                    productModel = "";
                }

                pb = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_product_model").setValue(productModel);
                builder.addProperty(pb);
                OS os = collector.getOs();
                String osType = os.getTypeName();
                if(osType == null) {
                    osType = "";
                }

                pb = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_os_type").setValue(osType);
                builder.addProperty(pb);
                if(os.getVersion().hasRequiredFields()) {
                    pb = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_os_version").setValue(os.getVersion().toString());
                } else {
                    pb = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_os_version").setValue("");
                }

                builder.addProperty(pb);
                String wifiSSID = ns.getBssid();
                if(wifiSSID == null) {
                    wifiSSID = "";
                }

                pb2 = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_wifi_ssid").setValue(wifiSSID);
                builder.addProperty(pb2);
            } else {
                // send_time is the current time when the fields are added, not when the play event
                // happened.
                pb2 = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("send_time").setValue(Long.toString(System.currentTimeMillis()));
                builder.addProperty(pb2);
                Area area = com.letv.tracker2.agnes.Agnes.getInstance().getArea();
                if(area != null) {
                    String areaId = area.getAreaId();
                    pb2 = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_area").setValue(areaId);
                    builder.addProperty(pb2);
                    if(area == Area.NONE) {
                        pb2 = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_domain").setValue("0");
                    } else {
                        pb2 = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_domain").setValue("1");
                    }

                    builder.addProperty(pb2);
                }

                CrOpr opr = com.letv.tracker2.agnes.Agnes.getInstance().getCrOpr();
                if(opr != null) {
                    String oprId = opr.getOprId();
                    pb2 = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_cropr").setValue(oprId);
                    builder.addProperty(pb2);
                    String areaId = opr.getArea();
                    pb2 = CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_area").setValue(areaId);
                    builder.addProperty(pb2);
                }
            }

            request = builder.build();
        } catch (Exception e) {
            TrackerLog.error("AgnesTracker_RequestBuilder", "", "apprq add agnes field error:" + e);
        }

        return request;
    }

    /**
     * Always returns a new map with exactly the keys imei, fuuid and uuid, each defaulting to "".
     * fuuid and uuid are the carrier name and carrier code of the dispatcher's SIM list, taken as
     * the getters return them. If the lookup throws after they are read, for example on an empty
     * card list, they keep their values while imei stays "".
     */
    public  static Map<String,String> getDeviceIds() {
        String imei = "";
        String fuuid = "";
        String uuid = "";

        try {
            SimCardList sc = com.letv.tracker2.agnes.Agnes.getInstance().getDispatcher().getSimCards();
            if(sc != null) {
                fuuid = sc.getCarrierName();
                uuid = sc.getCarrierCode();
                SimCard simcard = (SimCard) sc.getCards().get(0);
                // The value used for the imei entry is the first card's IMSI.
                imei = simcard.getImsi();
            }
        } catch (Exception e) {
            TrackerLog.error("AgnesTracker_RequestBuilder", "", "getIMEI err:" + e);
        }

        String encryptImei = "";
        // A null or empty value skips encoding and leaves the entry as "".
        if(imei != null && !imei.equals("")) {
            // The IMEI is only sent in encoded form
            try {
                // The value is encoded with a fixed UTF-8 key through ByteEncoder.encode, then
                // turned into a string by encodeToString. If either step throws, encryptImei stays
                // "", so the raw value is never placed in the map.
                byte[] key = "KEY_HERE".getBytes("UTF-8");
                byte[] buf = imei.getBytes("UTF-8");
                byte[] encoded = ByteEncoder.encode(buf, key);
                encryptImei = ByteEncoder.encodeToString(encoded);
            } catch (Exception e) {
                TrackerLog.error("AgnesTracker_RequestBuilder", "", "encode imei error:" + e);
            }
        }

        // A new map is built on each call, so callers may change it freely without affecting later
        // calls.
        Map<String,String> deviceIds = new HashMap();
        deviceIds.put("imei", encryptImei);
        deviceIds.put("fuuid", fuuid);
        deviceIds.put("uuid", uuid);
        return deviceIds;
    }
}
