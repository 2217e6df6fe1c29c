/*
 * Collects a snapshot of device, OS, network, SIM card and account details into long-lived model
 * objects, keeps parts of them current through broadcast receivers and a settings observer, and
 * turns them into an environment request that is sent or written to a file. initEnv must run
 * first: it binds the context, opens the "agnes" SharedPreferences that most readers and writers
 * here rely on, and runs each init step in its own try so one failure only adds to a logged error
 * list. Several identifiers (startId, fuuid, uuid, imei, cp_version) are looked up in those
 * preferences before being derived, so later process starts reuse the cached values. buildMessage
 * chooses between a full request, an update built from extras, or patching the pending request,
 * and send and saveToFile consume that request and clear it.
 */
package com.letv.tracker2.agnes;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.os.SystemClock;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;

import com.letv.tracker.env.AppEntry;
import com.letv.tracker.env.BootupRecord;
import com.letv.tracker.env.Hardware;
import com.letv.tracker.env.NetworkInfo2;
import com.letv.tracker.env.NetworkState;
import com.letv.tracker.env.OS;
import com.letv.tracker.env.Property;
import com.letv.tracker.env.SimCard;
import com.letv.tracker.env.SimCardList;
import com.letv.tracker.msg.AgnesRequestBuilder;
import com.letv.tracker.msg.util.MsgUtil;
import com.letv.tracker.msg.pending.SendTask;
import com.letv.tracker.msg.proto.EnvironmentRequestProto;
import com.letv.tracker.msg.sender.EnvironmentSender;
import com.letv.tracker.util.ByteEncoder;
import com.letv.tracker.util.SysUtil;
import com.letv.tracker2.enums.HwType;
import com.letv.tracker2.enums.MsgType;
import com.letv.tracker2.log.TrackerLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 上报设备环境信息类
 */
public final class EnvironmentCollector extends SendTask {
    private static final String TAG = "AgnesTracker_Environment";

    /**
     * All four account actions are routed to accountReceiver, which handles each of them the same
     * way by re-reading the account uids.
     */
    private static final String ACTION_LETV_ACCOUNT_LOGIN = "com.letv.android.account.ACTION_LOGIN";
    private static final String ACTION_LETV_ACCOUNT_LOGOUT = "com.letv.android.account.ACTION_LOGOUT";
    private static final String ACTION_LETV_ACCOUNT_LOGOUT_SAVE = "com.letv.android.account.ACTION_LOGOUT_SAVE";
    private static final String ACTION_LETV_ACCOUNT_TOKEN_UPDATE = "com.letv.android.account.ACTION_TOKEN_UPDATE";

    /**
     * Filled by initHardwareInfo and updateAndInit; batteryReceiver also writes battery readings
     * into its network entry. Only the no-argument constructor creates it.
     */
    private Hardware hardware;
    // OS基本信息
    private OS os;
    // 网络环境信息
    private NetworkState network;
    /**
     * Set once by initBootInfo, either from the cached start id or from a newly generated one.
     */
    private BootupRecord bootInfo;
    private SimCardList simCards;
    /**
     * The pending message; null means nothing is built yet. send and saveToFile set it back to
     * null after use, so the next buildMessage starts over.
     */
    private EnvironmentRequestProto.EnvironmentRequest request;
    private TelephonyManager telephonyManager;
    private Context context;
    /**
     * False until buildMessage first builds a full request; after that only update requests built
     * from extras are produced. Read and written through the synchronized accessors.
     */
    private boolean collecting;

    private ContentObserver permissionObserver;
    /**
     * Written from the ContentObserver callback; volatile makes each new value visible to threads
     * other than the one running that callback.
     */
    private volatile int userPermission;
    /**
     * Editor of the "agnes" preferences; every write in this class is followed by commit, which
     * persists synchronously before returning.
     */
    private SharedPreferences.Editor prefsEditor;
    private SharedPreferences prefs;

    /**
     * Pending key/value changes; a non-empty map makes buildMessage produce an update request,
     * after which resetExtras swaps in a new map.
     */
    private Map<String, String> extras = new TreeMap<String, String>();

    /**
     * Both flags start true and are cleared only when initBootInfo reuses a cached start id, which
     * marks a restart within the same boot.
     */
    private boolean isFirstStart = true;
    private boolean isFirstBoot = true;

    /**
     * Message type byte handed to EnvironmentSender and used in saved file names; buildMessage
     * overwrites it from the configuration on every call.
     */
    private int sendType = 2;
    /**
     * Loaded from preferences at the end of initEnv; 0 when it was never stored.
     */
    private int sendCond = 0;

    /**
     * Collector for live collection: creates empty models that initEnv then fills.
     */
    EnvironmentCollector() {
        hardware = new Hardware();
        os = new OS();
        network = new NetworkState();
    }

    /**
     * Wraps an already built request with a given type; hardware, os and network stay null, so the
     * receivers and init methods that touch them can't be used on this instance. buildMessage
     * still replaces the type from the configuration before sending.
     */
    EnvironmentCollector(int type, EnvironmentRequestProto.EnvironmentRequest request) {
        this.sendType = type;
        this.request = request;
    }

    /**
     * 监听电池电量变化
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The battery broadcast carries level and scale, so the percentage is level * 100 /
            // scale, e.g. level 45 of scale 50 gives 90.
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                // 当前电量
                int level = intent.getIntExtra("level", -1);
                // 电量总刻度
                int scale = intent.getIntExtra("scale", -1);
                // 当前电量的百分比
                int percent = level * 100 / scale;
                // 当前状态
                int status = intent.getIntExtra("status", -1);
                // Only the CHARGING status counts; full, discharging or unknown all give false.
                boolean charg = false;
                if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
                    charg = true;
                } else {
                    charg = false;
                }
                // 当前温度
                int temp = intent.getIntExtra("temperature", 0);
                // 转化为摄氏度
                double temperature = Double.valueOf(temp) / 10;
                // A raw temperature of 315 gives 31.5 above. Percentage, charging flag and
                // temperature text are stored through setLevel, setConnected and setSsid on the
                // hardware's network entry; nothing is stored when that entry is null.
                NetworkInfo2 netInfo = hardware.getNetwork();
                if (netInfo != null) {
                    netInfo.setLevel(percent);
                    netInfo.setConnected(charg);
                    netInfo.setSsid(String.valueOf(temperature));
                }
            }
        }
    };

    /**
     * 监听网络变化
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only when the active network's type differs from the one last recorded, so
            // repeated broadcasts for an unchanged type do nothing.
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            // No active network, or background data switched off, counts as unavailable and the
            // else branch clears type and wifi fields.
            if (activeNetInfo != null && connectivityManager.getBackgroundDataSetting()) {
                int newNetType = activeNetInfo.getType();
                int oldNetworkType = network.getType();
                if (newNetType != oldNetworkType) {
                    /*
                     * network changed
                     */
                    if (activeNetInfo.isConnected()) {
                        TrackerLog.info(TAG, "", "New connection was created, type : " + activeNetInfo.getTypeName()
                                + " status : " + activeNetInfo.getDetailedState());
                        if (newNetType == ConnectivityManager.TYPE_WIFI) {
                            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                            WifiInfo currentWifi = wifiManager.getConnectionInfo();
                            int wifiIp = currentWifi.getIpAddress();
                            // The wifi IP integer holds the first octet in its lowest byte, so
                            // 0x0101A8C0 formats as 192.168.1.1.
                            String ip = String.format("%d.%d.%d.%d", (wifiIp & 0xff), (wifiIp >> 8 & 0xff),
                                    (wifiIp >> 16 & 0xff), (wifiIp >> 24 & 0xff));
                            network.setIpAddress(ip);
                            // The SSID is stored through setBssid, and the MAC is read from sysfs
                            // by readWifiMac rather than from WifiInfo.
                            network.setBssid(currentWifi.getSSID());
                            network.setMacAddress(readWifiMac());
                        } else {
                            // reset wifi info
                            network.setIpAddress(null);
                            network.setBssid(null);

                            // Only a switch to mobile refreshes operator, network class, line
                            // number and subscriber id on the first SIM card.
                            if (newNetType == ConnectivityManager.TYPE_MOBILE) {
                                // network type changed
                                updateSimCard();
                            }
                        }
                    } else {
                        TrackerLog.info(TAG, "", "Old connection was broken, type : " + activeNetInfo.getTypeName()
                                + " status : " + activeNetInfo.getDetailedState());
                    }
                    // Recorded even when the new network is not yet connected, so a later
                    // broadcast with the same type skips all of this work.
                    network.setType(newNetType);
                    // 新开线程获取配置并发送心跳
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Configuration2 config = Agnes.getInstance().getConfiguration();
                            if (!config.isConfigLoaded()) {
                                config.fetchConfig();
                            }
                            Agnes.getInstance().sendHeartbeat();
                        }
                    }).start();
                }
            } else {
                TrackerLog.info(TAG, "", "Network not available!");
                // -1 differs from any type the next active network reports, so that network is
                // always processed in full.
                network.setType(-1);
                network.setIpAddress(null);
                network.setBssid(null);
            }
        }
    };

    /**
     * 监听账号变化
     */
    private BroadcastReceiver accountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // The action string only selects the log line; every matched action triggers the same
            // uid refresh.
            AccountManager accountManager = AccountManager.get(context);
            String action = intent.getAction();
            if (ACTION_LETV_ACCOUNT_LOGIN.equals(action)) {
                TrackerLog.info(TAG, "", "Action Receiver : LETV_ACCOUNT_LOGIN");
                updateAccountUid(accountManager);
            }
            if (ACTION_LETV_ACCOUNT_LOGOUT.equals(action)) {
                TrackerLog.info(TAG, "", "Action Receiver : LETV_ACCOUNT_LOGOUT");
                updateAccountUid(accountManager);
            }
            if (ACTION_LETV_ACCOUNT_LOGOUT_SAVE.equals(action)) {
                TrackerLog.info(TAG, "", "Action Receiver : LETV_ACCOUNT_LOGOUT_SAVE");
                updateAccountUid(accountManager);
            }
            if (ACTION_LETV_ACCOUNT_TOKEN_UPDATE.equals(action)) {
                TrackerLog.info(TAG, "", "Action Receiver : LETV_ACCOUNT_TOKEN_UPDATE");
                updateAccountUid(accountManager);
            }
        }
    };

    /**
     * Builds a TV identifier from a MAC address, trying the LetvManager class by reflection on
     * LeTV TVs, then the eth0 file, then wlan0. Colons are stripped, e.g. 00:1a:2b:3c:4d:5e
     * becomes 001a2b3c4d5e, before ByteEncoder.encode; the result is "" when no source gave a
     * value.
     */
    private String readTvMac(HwType hwType) {
        String mac = "";
        if (hwType.isLeTV_TV()) {
            try {
                Class<?> cls = Class.forName("com.android.letvmanager.LetvManager");
                Method method = cls.getDeclaredMethod("getLetvMac");
                // invoke with a null receiver needs getLetvMac to be static; the MAC is the
                // toString of what it returns.
                Object letvManager = method.invoke(null);
                mac = letvManager != null ? letvManager.toString() : "";
            } catch (Exception e) {
                TrackerLog.error(TAG, "", "letv mgr get mac error:" + e);
            }
        }
        if (mac == null || mac.isEmpty()) {
            mac = readAddress("/sys/class/net/eth0/address");
        }

        if (mac == null || mac.isEmpty()) {
            mac = readAddress("/sys/class/net/wlan0/address");
        }

        String ret = "";
        if (mac != null && !mac.isEmpty()) {
            String[] addressArray = mac.split(":");
            for (int i = 0; i < addressArray.length; i++) {
                ret += addressArray[i];
            }
            ret = ByteEncoder.encode(ret);
        } else {
            Log.i(TAG, "getTVImei mac null");
        }
        return ret;

    }

    /**
     * Returns the last line of the file, or "" when it can't be opened or read; errors are only
     * logged.
     */
    private String readAddress(String macFile) {
        FileReader macInput = null;
        BufferedReader macBffInput = null;
        String mac = "";
        try {
            macInput = new FileReader(macFile);
            macBffInput = new BufferedReader(macInput, 8 * 1024);
            String str;
            // Each line overwrites mac, so a one-line sysfs address file yields that line.
            while ((str = macBffInput.readLine()) != null) {
                mac = str;
            }
        } catch (Exception e) {
            Log.i(TAG, "readAddress err:" + e.toString());
        } finally {
            try {
                if (macBffInput != null)
                    macBffInput.close();
                if (macInput != null)
                    macInput.close();
            } catch (Exception e) {
                Log.i(TAG, "readAddress error:" + e.toString());
            }
        }
        return mac;
    }

    /**
     * The firmware version comes from the ro.build.id property when the system property map is
     * present, otherwise from Build.DISPLAY; brand, model and the Phone type are set in both
     * cases.
     */
    private void initHardwareInfo(Map<String, String> systemInfo) {
        // get version of hardware manufacturer information
        if (systemInfo != null) {
            String id = systemInfo.get("ro.build.id");
            hardware.getManufacturer().getVersion().setVersion(id);
        } else {
            // get string: Build.DISPLAY
            String id = android.os.Build.DISPLAY;
            hardware.getManufacturer().getVersion().setVersion(id);
        }
        hardware.getManufacturer().setName(android.os.Build.BRAND);
        hardware.setModel(android.os.Build.MODEL);
        // Set to Phone whatever hwType reports, including on TV devices.
        hardware.setType(Hardware.Type.Phone);
    }

    /**
     * Android release and the ro.letv.release.branch build come from the property map only;
     * without it they stay unset and only an error is logged.
     */
    private void initOsInfo(Map<String, String> systemInfo) {
        os.setType(OS.Type.Android);

        if (systemInfo != null) {
            // get android version
            String androidVersion = systemInfo.get("ro.build.version.release");
            os.getVersion().setVersion(androidVersion);
            // get letv release branch
            String leBranch = systemInfo.get("ro.letv.release.branch");
            os.setBuild(leBranch);
        } else {
            Log.e(TAG, "Failed to get os version and letv release branch");
        }

        // The baseband version is cached under cp_version; once stored, the property map is no
        // longer consulted for it.
        String cpVersion = prefs.getString("cp_version", "");
        if (!cpVersion.isEmpty()) {
            os.setId(cpVersion);
            Log.i(TAG, "Get cp version from cache");
        } else {
            if (systemInfo != null) {
                // get baseband version
                cpVersion = systemInfo.get("gsm.version.baseband");
                // A missing property leaves the os id unset and caches nothing, so the next
                // initEnv tries again.
                if (cpVersion != null) {
                    os.setId(systemInfo.get("gsm.version.baseband"));
                    prefsEditor.putString("cp_version", cpVersion);
                    prefsEditor.commit();
                }
            } else {
                Log.e(TAG, "Failed to get baseband version now");
            }
        }
        // setEnabled receives the SysUtil.isRooted result.
        os.setEnabled(SysUtil.isRooted());
    }

    /**
     * Maps a TelephonyManager network type code to a 2G, 3G or 4G label; any other code, e.g. 0
     * for unknown, yields "MOBILE_UNKNOWN_type:0". The label is stored on SIM cards through
     * setCountry.
     */
    public static String networkTypeName(int networkType) {
        String typeName = "MOBILE_UNKNOWN_type:" + networkType;
        switch (networkType) {
        case TelephonyManager.NETWORK_TYPE_EDGE:
        case TelephonyManager.NETWORK_TYPE_GPRS:
        case TelephonyManager.NETWORK_TYPE_CDMA:
        case TelephonyManager.NETWORK_TYPE_1xRTT:
        case TelephonyManager.NETWORK_TYPE_IDEN:
            typeName = "MOBILE_2G";
            break;

        case TelephonyManager.NETWORK_TYPE_HSDPA:
        case TelephonyManager.NETWORK_TYPE_UMTS:
        case TelephonyManager.NETWORK_TYPE_HSPA:
        case TelephonyManager.NETWORK_TYPE_EHRPD:
        case TelephonyManager.NETWORK_TYPE_EVDO_0:
        case TelephonyManager.NETWORK_TYPE_EVDO_A:
        case TelephonyManager.NETWORK_TYPE_EVDO_B:
        case TelephonyManager.NETWORK_TYPE_HSPAP:
        case TelephonyManager.NETWORK_TYPE_HSUPA:
            typeName = "MOBILE_3G";
            break;

        case TelephonyManager.NETWORK_TYPE_LTE:
            typeName = "MOBILE_4G";
            break;

        default:
            ;
        }
        return typeName;
    }

    private void initBootInfo() {
        // Wall clock minus uptime gives the boot moment, e.g. 1,000,000 ms now with 400,000 ms
        // elapsed gives 600,000.
        long bootTime = System.currentTimeMillis() - SystemClock.elapsedRealtime();
        long cachedTime = prefs.getLong("startTime", 0);
        String startId = prefs.getString("startId", "");
        // The recomputed boot time drifts a little between process starts, so a cached value
        // within 3000 ms either way counts as the same boot: cached 600,000 against a new 601,200
        // differs by 1,200 and reuses the id, while a gap of 3,000 or more starts a new one.
        // Changing the wall clock shifts the result too and also leads to a new id.
        if (!startId.isEmpty() && (bootTime - cachedTime) < 3000 && (bootTime - cachedTime) > -3000) {
            // reuse cached startTime and startId if less than 3 second
            bootInfo = new BootupRecord(startId, cachedTime);
            isFirstStart = false;
            isFirstBoot = false;
        } else {
            // The new id is a random UUID with its dashes removed, 32 hex characters.
            startId = UUID.randomUUID().toString();
            startId = startId.replace("-", "");
            bootInfo = new BootupRecord(startId, bootTime);

            // cache startTime
            prefsEditor.putLong("startTime", bootTime);
            // cache startId
            prefsEditor.putString("startId", startId);
            prefsEditor.commit();
        }
        // AgnesRequestBuilder gets the start id on both paths; getAppInfo needs the bound context,
        // which initEnv sets before calling here.
        AgnesRequestBuilder.setAppInfo(startId);
        Log.i(TAG, "Start id " + startId + ",app:" + getAppInfo());
    }

    /**
     * Runs last in initEnv so connectivityReceiver compares against the type initNetwork already
     * recorded. The battery broadcast is sticky, so batteryReceiver fires soon after registration
     * with the current state.
     */
    private void registerReceivers() {
        context.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        context.registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        context.registerReceiver(accountReceiver, new IntentFilter(ACTION_LETV_ACCOUNT_LOGIN));
        context.registerReceiver(accountReceiver, new IntentFilter(ACTION_LETV_ACCOUNT_LOGOUT));
        context.registerReceiver(accountReceiver, new IntentFilter(ACTION_LETV_ACCOUNT_LOGOUT_SAVE));
        context.registerReceiver(accountReceiver, new IntentFilter(ACTION_LETV_ACCOUNT_TOKEN_UPDATE));
    }

    /**
     * Builds a one-card list. The carrier name and carrier code of the list hold two cached ids,
     * fuuid taken from ANDROID_ID and uuid, a dashless random UUID; each is derived once and
     * reused from preferences afterwards.
     */
    private void initSimCard() {
        simCards = new SimCardList();

        String fuuid = prefs.getString("fuuid", "");
        String uuid = prefs.getString("uuid", "");
        // fuuid comes from android_id and is cached
        if (context != null && fuuid.isEmpty()) {
            fuuid = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            prefsEditor.putString("fuuid", fuuid);
            prefsEditor.commit();
        }
        // uuid is generated once and cached
        if (uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            uuid = uuid.replace("-", "");
            prefsEditor.putString("uuid", uuid);
            prefsEditor.commit();
        }

        simCards.setCarrierName(fuuid);
        simCards.setCarrierCode(uuid);

        SimCard simCard = new SimCard();
        // fillImei uses the cached imei when present; an exception from it ends initSimCard before
        // the card is added.
        fillImei(simCard);
        // Operator name goes into number and the network class label into country. Line number and
        // subscriber id are wrapped because these getters throw SecurityException without phone
        // state permission; a failure stores "".
        simCard.setNumber(telephonyManager.getNetworkOperatorName());
        simCard.setCountry(networkTypeName(telephonyManager.getNetworkType()));
        try {
            simCard.setSerial(telephonyManager.getLine1Number());
        } catch (Exception e) {
            TrackerLog.info(TAG, "", "getLineNumber fail:" + e);
            simCard.setSerial("");
        }
        try {
            simCard.setCarrier(telephonyManager.getSubscriberId());
        } catch (Exception e) {
            TrackerLog.info(TAG, "", "getSubscriberId fail:" + e);
            simCard.setCarrier("");
        }
        // updateSimCard and refreshImei later edit card index 0, which this add creates.
        simCards.addCard(simCard);
    }

    /**
     * Requires simCards from initSimCard; otherwise updateAccountUid only logs.
     */
    private void initUserInfo() {
        AccountManager accountManager = AccountManager.get(context);
        if (accountManager != null) {
            updateAccountUid(accountManager);
        }
    }

    private void initNetwork() {
        // Set current network type
        ConnectivityManager connectivityManager;
        // Polls every 200 ms with no limit until getSystemService returns a manager; an interrupt
        // is logged and polling continues.
        do {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                break;
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                Log.e(TAG, "Error : ", e);
            }
        } while (true);

        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        // Records the type only for a connected network; a network still connecting leaves the
        // type unchanged, so the first connectivity broadcast sees a change and processes it.
        if (activeNetInfo != null && connectivityManager.getBackgroundDataSetting() && activeNetInfo.isConnected()) {
            network.setType(activeNetInfo.getType());
        }

        // Set wifi mac address
        WifiManager wifiManager;
        do {
            wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                break;
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                Log.e(TAG, "Error : ", e);
            }
        } while (true);

        WifiInfo currentWifi = wifiManager.getConnectionInfo();
        if (currentWifi != null) {
            // Set whenever WifiInfo is available, regardless of which network is active.
            network.setMacAddress(readWifiMac());

            // IP and SSID are filled only when wifi is the active network, and they are stored the
            // same way as in connectivityReceiver.
            if (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                int wifiIp = currentWifi.getIpAddress();
                String ip = String.format("%d.%d.%d.%d", (wifiIp & 0xff), (wifiIp >> 8 & 0xff),
                        (wifiIp >> 16 & 0xff), (wifiIp >> 24 & 0xff));
                network.setIpAddress(ip);
                network.setBssid(currentWifi.getSSID());
            }
        }
    }

    /**
     * Reads the last line of the wlan0 address file and falls back to eth0 only when wlan0 gave
     * nothing, the reverse of readTvMac's file order; returns "" when both fail.
     */
    private String readWifiMac() {
        String wifiAddr = "";
        FileReader fileReader = null;
        BufferedReader buffReader = null;
        try {
            fileReader = new FileReader("/sys/class/net/wlan0/address");
            buffReader = new BufferedReader(fileReader, 8 * 1024);
            String temp = null;
            while ((temp = buffReader.readLine()) != null) {
                wifiAddr = temp;
            }
        } catch (IOException e) {
            Log.e(TAG, "getMacAddress fail", e);
        } finally {
            try {
                if (buffReader != null) {
                    buffReader.close();
                }
                if (fileReader != null) {
                    fileReader.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "getMacAddress err", e);
            }
        }

        if (wifiAddr.isEmpty()) {
            try {
                fileReader = new FileReader("/sys/class/net/eth0/address");
                buffReader = new BufferedReader(fileReader, 8 * 1024);
                String temp = null;
                while ((temp = buffReader.readLine()) != null) {
                    wifiAddr = temp;
                }
            } catch (IOException e) {
                Log.e(TAG, "getMacAddress fail", e);
            } finally {
                try {
                    if (buffReader != null) {
                        buffReader.close();
                    }
                    if (fileReader != null) {
                        fileReader.close();
                    }
                } catch (IOException e) {
                    Log.e(TAG, "getMacAddress err", e);
                }
            }
        }
        return wifiAddr;
    }

    /**
     * Fills the slower hardware details. CPU arch, core count, max frequency and storage catch
     * their own errors, but initDisplay and the StatFs half of readMemoryInfo can throw, which
     * skips the remaining steps; initEnv catches that and records it.
     */
    private void updateAndInit() {
        hardware.getState().setArch(readCpuArch());
        hardware.getState().setCpuCount(getCpuCoreCount());
        // Set max cpu freq
        hardware.getState().setMaxFrequency(readMaxCpuFreq());
        initDisplay(context);
        readMemoryInfo();
        initStorage(context);
    }

    /**
     * Reads the leui_exp_program_enabled system setting, 0 when it is absent, then keeps
     * userPermission current through an observer.
     */
    private void readUserPermission() {
        try {
            userPermission = Settings.System.getInt(context.getContentResolver(), "leui_exp_program_enabled", 0);
            Log.i(TAG, "Get user permission " + userPermission);
        } catch (Exception e) {
            Log.e(TAG, "Failed to get system value leui_exp_program_enabled", e);
        }

        // new Handler() binds to the calling thread's looper; on a thread without one it throws,
        // and initEnv records the failure and carries on with the next step.
        permissionObserver = new ContentObserver(new Handler()) {
            public void onChange(boolean selfChange) {
                try {
                    // The getInt form without a default throws SettingNotFoundException when the
                    // setting is missing; userPermission then keeps its last value.
                    userPermission = Settings.System.getInt(context.getContentResolver(),
                                                            "leui_exp_program_enabled");
                    Log.i(TAG, "Get user permission " + userPermission);
                } catch (Exception e) {
                    Log.e(TAG, "Failed to create content observer!", e);
                }
            }
        };

        // notifyForDescendants is true, so changes to URIs beneath this setting's URI also trigger
        // onChange.
        context.getContentResolver().registerContentObserver(Settings.System.getUriFor("leui_exp_program_enabled"),
                                                             true, permissionObserver);
    }

    /**
     * Takes only the first line of /proc/cpuinfo, splits on whitespace and joins the words from
     * index 2 on without spaces, e.g. "Processor : ARMv7 rev 1" gives "ARMv7rev1"; returns "" on
     * failure.
     */
    private String readCpuArch() {
        try {
            FileReader localFileReader = new FileReader("/proc/cpuinfo");
            BufferedReader localBufferedReader = new BufferedReader(localFileReader, 8 * 1024);
            StringBuffer stringBuffer = new StringBuffer();
            String newLine = localBufferedReader.readLine();
            if (newLine != null) {
                String[] arrayOfString = newLine.split("\\s+");
                for (int i = 2; i < arrayOfString.length; i++) {
                    stringBuffer.append(arrayOfString[i]);
                }
            }
            localBufferedReader.close();
            return stringBuffer.toString();
        } catch (Exception e) {
            TrackerLog.error(TAG, "", "Failed to get cpu archit!", e);
        }
        return "";
    }

    /**
     * Runs cat on cpu0's cpuinfo_max_freq in a child process and collects its output in 24-byte
     * chunks; trim drops the trailing newline. The kernel reports kHz, e.g. 1800000 for 1.8 GHz.
     * Returns "" on any failure.
     */
    private String readMaxCpuFreq() {
        StringBuffer maxFreq = new StringBuffer();
        String cmd = "/system/bin/cat";
        String[] CPUINFO_MAX_FREQ = { cmd, "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq" };
        ProcessBuilder pb = null;
        try {
            pb = new ProcessBuilder(CPUINFO_MAX_FREQ);
            Process p = pb.start();
            InputStream inputstream = p.getInputStream();
            byte[] re = new byte[24];
            while (inputstream.read(re) != -1) {
                maxFreq.append(new String(re));
            }
            if (inputstream != null) {
                inputstream.close();
            }
        } catch (Exception ex) {
            TrackerLog.error(TAG, "", "Failed to get max cpu freq!", ex);
            return "";
        }
        return maxFreq.toString().trim();
    }

    /**
     * Reads the first line of /proc/meminfo, the MemTotal line, e.g. "MemTotal: 3882184 kB" splits
     * so index 1 is 3882184, stored as kB text through setAuthority.
     */
    private void readMemoryInfo() {
        try {
            FileReader fReader = new FileReader("/proc/meminfo");
            BufferedReader bufferedReader = new BufferedReader(fReader, 8 * 1024);
            String newLine = bufferedReader.readLine();
            if (newLine != null) {
                String[] arrayOfString = newLine.split("\\s+");
                // get total memory
                hardware.getRegistry().getProviders().setAuthority(arrayOfString[1]);
            }
            if (bufferedReader != null) {
                bufferedReader.close();
            }
        } catch (Exception e) {
            TrackerLog.error(TAG, "", "Failed to get memory info", e);
        }

        // Data partition sizes in KiB, multiplied before dividing so no precision is lost: with
        // 4096-byte blocks, 1,000,000 total and 250,000 available give 4,000,000 total and
        // 3,000,000 used, stored through setPackageName and setLabel with the path through
        // setSource.
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        long availableBlocks = stat.getAvailableBlocks();
        long total = totalBlocks * blockSize / 1024;
        long available = availableBlocks * blockSize / 1024;
        hardware.getRegistry().getServices().setSource(path.getPath());
        hardware.getRegistry().getServices().setPackageName(String.valueOf(total));
        hardware.getRegistry().getServices().setLabel(String.valueOf(total - available));
    }

    public int getSendCond() {
        return sendCond;
    }

    /**
     * Collects the uid from the UserInfo JSON of each com.letv account and joins them with commas,
     * e.g. uids 11 and 22 give "11,22"; the result is stored through setPhoneNumber.
     */
    public void updateAccountUid(AccountManager accountManager) {
        Account[] accounts = accountManager.getAccountsByType("com.letv");
        String uids = null;
        String log = "";
        // Before initSimCard has created simCards this only logs and stores nothing.
        if (simCards != null) {
            if (accounts != null && accounts.length > 0) {
                for (Account account : accounts) {
                    try {
                        String uid = null;
                        // Accounts without UserInfo, or whose JSON lacks uid or fails to parse,
                        // are skipped; if every account is skipped the stored value is null.
                        if (accountManager.getUserData(account, "UserInfo") != null
                                && accountManager.getUserData(account, "UserInfo").length() > 0) {
                            String info = accountManager.getUserData(account, "UserInfo");
                            JSONObject jsonObject = new JSONObject(info);
                            uid = jsonObject.getString("uid");
                            if (uids != null) {
                                uids = uids + "," + uid;
                            } else {
                                uids = uid;
                            }
                        }
                    } catch (Exception e) {
                        TrackerLog.error(TAG, "", "Error occurs when getting User bean!", e);
                    }
                }
                simCards.setPhoneNumber(uids);
                return;
            } else {
                simCards.setPhoneNumber((String) null);
                log = "Get No User Account";
            }
        } else {
            log = "Phone is null. Get No UserInfo";
        }
        Log.i(TAG, log);
    }

    /**
     * Binds the context, then runs each step in order inside its own try so later steps still run,
     * appending failures to sb. The order matters: boot info and user permission first, hardware
     * and OS from one property map, the SIM card before user info because updateAccountUid needs
     * simCards, then network and extra hardware data, and receivers last.
     */
    public void initEnv(Context context) {
        Log.i(TAG, "Start to initialize env");
        Map<String, String> systemInfo = SysUtil.getSystemInfo();

        this.context = context;
        StringBuffer sb = new StringBuffer();
        try {
            // Preferences are opened once; a repeated call reuses them and the same editor.
            if (prefs == null) {
                prefs = context.getSharedPreferences("agnes", Context.MODE_PRIVATE);
                prefsEditor = prefs.edit();
            }

            // Blocks with 200 ms sleeps until the telephony service is returned, since later steps
            // call it directly.
            do {
                telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager != null) {
                    break;
                }
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    Log.e(TAG, "Error : ", e);
                }
            } while (true);

            try {
                initBootInfo();
            } catch (Exception e) {
                Log.e(TAG, "Env boot info init failed!", e);
                sb.append("  [initBootInfo ERR]").append(e.getMessage());
            }

            try {
                readUserPermission();
            } catch (Exception e) {
                Log.e(TAG, "Env user permission failed!", e);
                sb.append("  [readUserPermission ERR]").append(e.getMessage());
            }

            try {
                initHardwareInfo(systemInfo);
            } catch (Exception e) {
                Log.e(TAG, "Env get hardware basic failed!", e);
                sb.append("  [getHardwareInfo ERR]").append(e.getMessage());
            }

            try {
                initOsInfo(systemInfo);
            } catch (Exception e) {
                Log.e(TAG, "Env get OS basic failed!", e);
                sb.append("  [getOSInfo ERR]").append(e.getMessage());
            }

            try {
                initSimCard();
            } catch (Exception e) {
                Log.e(TAG, "Env get simcard failed!", e);
                sb.append("  [getPhoneInfo ERR]").append(e.getMessage());
            }

            try {
                initUserInfo();
            } catch (Exception e) {
                Log.e(TAG, "Env get user id failed!", e);
                sb.append("  [initUserInfo ERR]").append(e.getMessage());
            }

            try {
                initNetwork();
            } catch (Exception e) {
                Log.e(TAG, "Env get network failed!", e);
                sb.append("  [getNetworkInfo ERR]").append(e.getMessage());
            }

            // Set additional hardware info
            try {
                updateAndInit();
            } catch (Exception e) {
                Log.e(TAG, "Env get additional hardware info failed!", e);
                sb.append("  [getAdditionalHardwareInfo ERR]").append(e.getMessage());
            }

            try {
                registerReceivers();
            } catch (Exception e) {
                Log.e(TAG, "Env register broadcast failed!", e);
                sb.append("  [registerBroadcasts ERR]").append(e.getMessage());
            }

            // Each failed step adds a piece such as "  [initBootInfo ERR]" followed by its
            // exception message.
            String err = sb.toString();
            if (!err.isEmpty()) {
                Log.i(TAG, "initEnvFailed:" + err);
            }
            Log.i(TAG, "Finished initialize env");
        } catch (Exception e) {
            Log.e(TAG, "Env init failed!", e);
        }
        // Outside the try, so it runs even when a step failed; prefs is set unless opening the
        // preferences itself threw.
        sendCond = prefs.getInt("sendCond", 0);
    }

    /**
     * A cached imei wins. Otherwise TVs use readTvMac and other devices try getLEUIDeviceId by
     * reflection, falling back to getDeviceId. A non-empty result is cached; null or empty leaves
     * the card's imsi as "" and caches nothing, so a later call can retry.
     */
    public void fillImei(SimCard simCard) {
        String imei = prefs.getString("imei", "");
        if (!imei.isEmpty()) {
            simCard.setImsi(imei);
            TrackerLog.info(TAG, "", "Get imei from cache:" + imei);
            return;
        }

        // TV devices derive the imei from the mac address
        HwType hwType = Agnes.getInstance().getHwType();
        if (hwType.isTV()) {
            imei = readTvMac(hwType);
            Log.i(TAG, "getIMEI call getTVImei frist time:" + imei);
        } else {
            try {
                Class<?> cls = telephonyManager.getClass();
                // getDeclaredMethod looks only at methods declared on the runtime class itself, so
                // a missing method lands in the catch and the standard getter is used.
                Method method = cls.getDeclaredMethod("getLEUIDeviceId");
                imei = (String) method.invoke(telephonyManager);
            } catch (Exception e) {
                Log.i(TAG, "Failed to use method getLEUIDeviceId");
                imei = telephonyManager.getDeviceId();
            }
        }

        if (imei != null && !imei.isEmpty()) {
            simCard.setImsi(imei);
            // cache imei
            prefsEditor.putString("imei", imei);
            prefsEditor.commit();
        } else {
            simCard.setImsi("");
            Log.i(TAG, "getIMEI hwtype:" + hwType.gethwname() + "," + "imei:" + imei);
        }
    }

    public synchronized void setCollecting(boolean collecting) {
        this.collecting = collecting;
    }

    /**
     * Builds or patches the request, hands it to EnvironmentSender with sendType cast to a byte,
     * and clears it; returns false when buildMessage left no request.
     */
    @Override
    public boolean send(int toSendCond) {
        boolean result = false;
        buildMessage();
        if (request != null) {
            EnvironmentSender.getInstance().sendRequest((byte) sendType, request);
            request = null;
            TrackerLog.info(TAG, "", "env:@" + Integer.toHexString(this.hashCode()) + ",Send success.");
            result = true;
        }
        return result;
    }

    /**
     * Three cases: with no request and not yet collecting, the full environment request is built;
     * with no request while collecting, an update is built only when extras has entries, and
     * extras is then replaced; an existing request only gets a network type added if it lacks one.
     * Errors are logged and leave request as it was.
     */
    public void buildMessage() {
        // refresh sendtype from configuration
        sendType = Agnes.getInstance().getConfiguration().getExtInfo();
        try {
            if (request == null) {
                if (!isCollecting()) {
                    // Flipped before the build, so a build that throws still counts as collected
                    // and later calls take the update path.
                    setCollecting(true);
                    request = AgnesRequestBuilder.buildEnvironmentRequest(this);
                } else {
                    if (!extras.isEmpty()) {
                        request = AgnesRequestBuilder.buildEnvironmentUpdateRequest(this);
                        resetExtras();
                    }
                }
            } else {
                if (!request.hasNetworkType()) {
                    request = AgnesRequestBuilder.addNetworkType(request);
                }
            }
        } catch (Exception e) {
            TrackerLog.error(TAG, "", "buildMessage error", e);
        }
    }

    @Override
    public synchronized void saveToFile(int toSendCond) {
        TrackerLog.info(TAG, "", "saveToLocal:env");
        buildMessage();
        if (request != null) {
            String fileName = MsgUtil.nextFreeName(MsgUtil.getUnsentDir() + "/" + MsgType.Environment + "_"
                    + toSendCond + "_" + sendType + "_" + request.getTime());
            TrackerLog.info(TAG, "", "saveToLocal:" + fileName);

            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(fileName);
                request.writeTo(fileOutputStream);
            } catch (Exception e) {
                TrackerLog.error(TAG, "", "saveToLocal:" + fileName + " failed", e);
            } finally {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (Exception e) {
                        TrackerLog.error(TAG, "", "close file outputstream error", e);
                    }
                }
            }
            request = null;
        }
    }

    /**
     * Stores the default display's width as the property key and its height as the value, e.g.
     * "1080" and "1920"; these Display getters report the size in the current rotation.
     */
    public void initDisplay(Context context) {
        Property prop = new Property();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        String w = Integer.toString(wm.getDefaultDisplay().getWidth());
        String h = Integer.toString(wm.getDefaultDisplay().getHeight());
        prop.setKey(w);
        prop.setValue(h);
        hardware.addItem(prop);
    }

    public Hardware getHardware() {
        return hardware;
    }

    /**
     * Lists volume paths through StorageManager's getVolumePaths by reflection and adds one entry
     * per volume with path, total KiB and used KiB, in the same units as readMemoryInfo. The loop
     * stops one short of the array length, so with three paths only the first two are recorded.
     */
    public void initStorage(Context context) {
        try {
            StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            String[] paths = (String[]) storageManager.getClass().getMethod("getVolumePaths").invoke(storageManager);

            long total, available;
            int ex_length = paths.length - 1;
            for (int i = 0; i < ex_length; i++) {
                AppEntry appEntry = new AppEntry();
                File path = new File(paths[i]);
                StatFs stat = new StatFs(path.getPath());
                long blockSize = stat.getBlockSize();
                long totalBlocks = stat.getBlockCount();
                long availableBlocks;
                availableBlocks = stat.getAvailableBlocks();
                total = totalBlocks * blockSize / 1024;
                available = availableBlocks * blockSize / 1024;
                appEntry.setSource(paths[i]);
                appEntry.setPackageName(String.valueOf(total));
                appEntry.setLabel(String.valueOf(total - available));
                hardware.getRegistry().addEntry(appEntry);
            }
        } catch (Exception e) {
            TrackerLog.error(TAG, "", "Failed to get external storage info", e);
        }
    }

    public OS getOs() {
        return os;
    }

    public NetworkState getNetwork() {
        return network;
    }

    public BootupRecord getBootInfo() {
        return bootInfo;
    }

    @Override
    protected void finalize() {
        Log.i(TAG, "finalize");
    }

    public SimCardList getSimCards() {
        return simCards;
    }

    /**
     * Returns the live map, not a copy, so entries put through it feed the next update request
     * built by buildMessage.
     */
    public Map<String, String> getExtras() {
        return extras;
    }

    /**
     * Replaces rather than clears, so a map obtained earlier from getExtras keeps its entries.
     */
    public void resetExtras() {
        extras = new TreeMap<String, String>();
    }

    public synchronized boolean isCollecting() {
        return collecting;
    }

    /**
     * Refreshes operator, network class, line number and subscriber id on card 0, or builds a new
     * one-card list without an imsi when none exists yet. Any exception, including
     * SecurityException from the phone getters, is logged and stops the refresh partway.
     */
    public void updateSimCard() {
        if (telephonyManager == null) {
            if (context == null) {
                return;
            }
            try {
                telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            } catch (Exception e) {
                TrackerLog.error(TAG, "", "Failed to update environment info", e);
            }
        }

        try {
            if (simCards != null) {
                // The existing card is edited in place and then written back at index 0.
                SimCard simCard = (SimCard) simCards.getCards().get(0);
                simCard.setNumber(telephonyManager.getNetworkOperatorName());
                simCard.setCountry(networkTypeName(telephonyManager.getNetworkType()));
                simCard.setSerial(telephonyManager.getLine1Number());
                simCard.setCarrier(telephonyManager.getSubscriberId());
                simCards.replaceCard(0, simCard);
            } else {
                simCards = new SimCardList();
                SimCard card = new SimCard();
                card.setNumber(telephonyManager.getNetworkOperatorName());
                card.setCountry(networkTypeName(telephonyManager.getNetworkType()));
                card.setSerial(telephonyManager.getLine1Number());
                card.setCarrier(telephonyManager.getSubscriberId());
                simCards.addCard(card);
            }
        } catch (Exception e) {
            TrackerLog.error(TAG, "", "Update failed! Failed to get Simcards");
        }
    }

    // refill imei, subscriber id and line number when they are empty
    public void refreshImei() {
        // Needs simCards with at least one card; otherwise the outer catch logs and nothing
        // changes.
        try {
            SimCard simCard = (SimCard) simCards.getCards().get(0);
            // Uses the same sources as fillImei without reading the cache first; a value found is
            // written back to card 0 and cached.
            if (simCard.getImsi().isEmpty()) {
                String imei = "";
                HwType hwType = Agnes.getInstance().getHwType();
                if (hwType.isTV()) {
                    imei = readTvMac(hwType);
                } else {
                    try {
                        Class<?> cls = telephonyManager.getClass();
                        Method method = cls.getDeclaredMethod("getLEUIDeviceId");
                        imei = (String) method.invoke(telephonyManager);
                    } catch (Exception e) {
                        TrackerLog.info(TAG, "", "refreshIMEIInfo can't getLEUIDeviceId");
                        imei = telephonyManager.getDeviceId();
                    }
                }

                if (imei != null && !imei.isEmpty()) {
                    simCard.setImsi(imei);
                    simCards.replaceCard(0, simCard);
                    prefsEditor.putString("imei", imei);
                    prefsEditor.commit();
                }
            }
            // Each empty field is refilled on its own, so a failing subscriber id still lets the
            // line number be tried.
            if (simCard.getCarrier().isEmpty()) {
                try {
                    simCard.setCarrier(telephonyManager.getSubscriberId());
                } catch (Exception e) {
                    TrackerLog.info(TAG, "", "getSubscriberId fail:" + e);
                    simCard.setCarrier("");
                }
            }
            if (simCard.getSerial().isEmpty()) {
                try {
                    simCard.setSerial(telephonyManager.getLine1Number());
                } catch (Exception e) {
                    TrackerLog.info(TAG, "", "getLineNumber fail:" + e);
                    simCard.setSerial("");
                }
            }
        } catch (Exception e) {
            TrackerLog.info(TAG, "", "refreshIMEIInfo err:" + e);
        }
    }

    /**
     * Counts entries in /sys/devices/system/cpu whose names are cpu followed by one digit, e.g.
     * cpu0 to cpu7 gives 8 while cpufreq and cpuidle don't match. When the directory can't be
     * listed, listFiles gives null and the catch returns 0.
     */
    public int getCpuCoreCount() {
        int coreNum = 0;
        try {
            class CpuFileFilter implements FileFilter {
                @Override
                public boolean accept(File pathname) {
                    if (Pattern.matches("cpu[0-9]", pathname.getName())) {
                        return true;
                    }
                    return false;

                }
            }

            File dir = new File("/sys/devices/system/cpu/");
            coreNum = dir.listFiles(new CpuFileFilter()).length;
        } catch (Exception e) {
            TrackerLog.error(TAG, "", "Failed to get cpu core num!", e);
        }
        return coreNum;
    }

    /**
     * Joins package name, app label, version name and version code with underscores, e.g.
     * "com.example_App_1.2_12". If the package lookup fails, pm or ai can still be null,
     * getApplicationLabel then throws, and the outer catch leaves "".
     */
    public String getAppInfo() {
        String appinfo = "";
        try {
            PackageManager pm = null;
            ApplicationInfo ai = null;
            int versionCode = 0;
            String versionName = "";
            String packageName = "";
            try {
                packageName = context.getPackageName();
                pm = context.getPackageManager();
                versionName = pm.getPackageInfo(packageName, 0).versionName;
                versionCode = pm.getPackageInfo(packageName, 0).versionCode;
                ai = pm.getApplicationInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                // keep the values read so far
            }
            appinfo = packageName + "_" + (String) pm.getApplicationLabel(ai) + "_" + versionName + "_" + versionCode;
            TrackerLog.info(TAG, "", appinfo);
        } catch (Exception e) {
            TrackerLog.info(TAG, "", "get packagename error");
        }

        return appinfo;
    }

}
