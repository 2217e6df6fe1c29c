/*
 * Holds the cloud base URL, the status-socket address and the relative service paths that each
 * call appends to the base. The three address fields are read once when the class loads and are
 * not final, so code may also reassign them at run time. HttpRequest joins BASE_URL into its URL
 * in its constructor, so a change reaches only requests built afterwards. SocketClient reads host
 * and port on every connect.
 */
package app.http;

/**
 * JD cloud endpoints. Each constant is a path under BASE_URL (HttpRequest.getUrl joins them), so
 * pointing BASE_URL elsewhere moves every call. BASE_URL and the device-status socket come from the
 * system properties jd.cloud.url, jd.socket.host and jd.socket.port when set.
 */
public class ApiUrls {
    /**
     * Each path starts with a slash and is joined by plain concatenation, so this value should
     * have no trailing slash, or every URL gets a double slash.
     */
    public static String BASE_URL = System.getProperty("jd.cloud.url", "https://smartcloud.jd.example");
    /**
     * Read by SocketClient on each connect, so a new value takes effect at the next reconnect.
     */
    public static String SOCKET_HOST = System.getProperty("jd.socket.host", "status.smartcloud.jd.example");
    /**
     * Integer.getInteger falls back to 2002 when the property is missing or not a valid number.
     */
    public static int SOCKET_PORT = Integer.getInteger("jd.socket.port", 2002);

    // SDK
    public static final String VALIDATE_APP_KEY = "/f/service/validateAppKey";
    public static final String AUTHORIZE = "/f/service/authorize";

    // activation and binding
    public static final String ACTIVATE_DEVICE = "/f/service/activateAndBind";
    public static final String GET_BIND_STATUS = "/f/service/getBindStatus";
    public static final String REMOVE_BIND_AND_AUTH = "/f/service/removeBindAndAuth";
    public static final String PRODUCT_INFO = "/f/service/getProductByProductUuid";
    public static final String PRODUCT_DESC = "/f/service/getProductConfigDesc";

    // devices
    public static final String DEVICE_LIST = "/f/service/getDeviceList";
    public static final String DEVICE_DETAIL = "/f/service/getDeviceDetail";
    public static final String SNAPSHOT = "/f/service/getSnapshot";
    public static final String GET_SNAPSHOT = "/f/service/getSnapshotWithPullMode";
    public static final String CONTROL_DEVICE = "/f/service/controlDevice";
    public static final String EDIT_DEVICE_NAME = "/f/service/editDeviceName";
    public static final String UNBIND_DEVICE = "/f/service/unbindDevice";
    public static final String DEVICE_TIME_TASK = "/f/service/getDeviceTimeTask";
    public static final String SUB_DEVICES = "/f/service/getSubDevices";

    // gateway
    public static final String GATEWAY_SUB_DEVICES = "/f/service/getGatewaySupportSubDevices";
    public static final String PRODUCT_MANUAL = "/f/service/getProductManual";
    public static final String GET_BATCH_ACTIVE = "/f/service/batchActive";
    public static final String GET_BATCH_BIND = "/f/service/batchBind";

    // H5 device page actions
    public static final String GET_DEVICE_HISTORY_DATA = "/f/service/getDeviceHistoryData";
    public static final String GET_IFTTT_INFO_BY_DEVICE_INFO = "/f/service/getIftttInfoByDeviceInfo";
    public static final String CLEAN_DEVICE_HISTORY_DATA = "/f/service/cleanDeviceHistoryData";
    public static final String GET_KEY_USERS = "/f/service/getKeyUsers";
    public static final String WRITE_ALIAS_OF_KEY = "/f/service/writeAliasOfKey";
    public static final String UNBIND_KEYS = "/f/service/unbindKeys";
    public static final String GET_SMART_LOCK_RECORDS = "/f/service/getSmartLockRecords";
    public static final String DELETE_SMART_LOCK_RECORDS = "/f/service/deleteSmartLockRecords";
    public static final String CLEAR_KEYS_HISTORY = "/f/service/clearKeysHistory";
    public static final String GET_USER_ID = "/f/service/getUserId";
    public static final String GET_WIFI_HISTORY = "/f/service/getWifiHistory";

    // IFTTT scripts
    public static final String URL_GET_IFTTT_LIST = "/f/service/getIFTTTList";
    public static final String URL_GET_LOG = "/f/service/getIFTTTLog";
    public static final String URL_CREATE_SCRIPT = "/f/service/createScript";
    public static final String URL_REMOVE_SCRIPT = "/f/service/removeScript";
    public static final String URL_START_SCRIPT = "/f/service/startScript";
    public static final String URL_STOP_SCRIPT = "/f/service/stopScript";
    public static final String URL_CHECK_STATUS = "/f/service/checkScriptStatus";
    public static final String URL_GET_IFTTT_DEVICE_LIST = "/f/service/getIFTTTDeviceList";
    public static final String URL_SCENARIO_ACTIVE = "/f/service/scenarioActive";
    public static final String URL_GET_USER_LOGS = "/f/service/getUserLogs";
}
