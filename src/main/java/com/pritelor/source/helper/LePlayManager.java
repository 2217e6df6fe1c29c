/*
 * Process-wide singleton that binds to LePlayService and passes device discovery, connection,
 * media push, messaging, mirroring and remote-view requests to it over the ILePlayService binder
 * interface. getLePlayManager stores the application context that start() and stop() depend on.
 * start() binds, and the ServiceConnection fills mILePlayService on connect and clears it on
 * disconnect, telling the registered listener each time. Each method that forwards to the binder
 * checks mILePlayService first and returns a default (-1 or null) when the manager is unbound or
 * the remote call throws. The expected order is getLePlayManager, setOnServiceConnectionListener,
 * start, wait for onServiceConnected, make calls, then stop.
 */
package com.pritelor.source.helper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;

import com.pritelor.common.utils.LetvLog;
import com.pritelor.source.aidl.DeviceCallback;
import com.pritelor.source.aidl.DeviceInfo;
import com.pritelor.source.aidl.ILePlayService;
import com.pritelor.source.smartlink.jni.Jninterface;
import com.pritelor.source.smartlink.service.LePlayService;

import java.util.List;

public class LePlayManager {
    private final String TAG = LePlayManager.class.getSimpleName();
    private OnServiceConnectionListener mServiceConnectionListener;
    /**
     * Created eagerly when the class loads, so every getLePlayManager call returns this same
     * object whatever context it is given.
     */
    private static LePlayManager sInstance = new LePlayManager();
    private ILePlayService mILePlayService = null;
    /**
     * Static and overwritten on each getLePlayManager call, so the most recent caller's
     * application context is the one start() and stop() use.
     */
    private static Context mContext = null;
    /**
     * Only assigned here, so onServiceDisconnected always reports ERROR_SERVICE_NORMAL_EXIT.
     */
    private int mErrorCode = OnServiceConnectionListener.ERROR_SERVICE_NORMAL_EXIT;

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            LetvLog.d(TAG, "onServiceConnected");
            // asInterface turns the raw binder into a typed proxy, or the local object when the
            // service runs in the same process; from here on the forwarding methods stop returning
            // defaults.
            mILePlayService = ILePlayService.Stub.asInterface(iBinder);
            if (mServiceConnectionListener != null) {
                // The listener runs after mILePlayService is set, so it can make forwarding calls
                // right away.
                mServiceConnectionListener.onServiceConnected();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            LetvLog.d(TAG, "onServiceDisconnected");
            // Android calls this when the service's process is lost, not after unbindService, so
            // stop() alone does not trigger the listener.
            mILePlayService = null;
            if (mServiceConnectionListener != null) {
                mServiceConnectionListener.onServiceDisconnected(mErrorCode);
            }
        }
    };

    /**
     * 根据设备类型获取搜索到的设备信息
     *
     * @param deviceType 设备类型
     */
    private List<DeviceInfo> LeGetDeviceList(final int deviceType) {
        // Returns null both when unbound and when the remote call fails, so callers cannot tell
        // the two cases apart.
        List<DeviceInfo> deviceList = null;
        if (mILePlayService != null) {
            try {
                deviceList = mILePlayService.LeGetDeviceList(deviceType);
            } catch (Exception e) {
                e.printStackTrace();
                deviceList = null;
            }
        }
        return deviceList;
    }

    public static LePlayManager getLePlayManager(Context context) {
        // Keeping the application context rather than the caller's context avoids holding an
        // Activity that the binding outlives.
        mContext = context.getApplicationContext();
        return sInstance;
    }

    public int LeConnectDevice(String uuid, String accessKey) {
        // -1 is returned when there is no binding or the remote call throws; any other value comes
        // from the service.
        int res = -1;
        if (mILePlayService != null) {
            try {
                res = mILePlayService.LeConnectDevice(uuid, accessKey);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    /**
     * 是否打开调试日志
     */
    public void LeDebug(boolean flag) {
        // Goes straight to the native layer rather than the binder, so it works before start() or
        // after a disconnect.
        Jninterface.LePlayDebug(flag);

    }

    public Bundle LeGetCurrentMediaState(String uuid) {
        Bundle bundle = null;
        if (mILePlayService != null) {
            try {
                bundle = mILePlayService.LeGetCurrentMediaState(uuid);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bundle;
    }

    public DeviceInfo LeGetDeviceInfo(String uuid) {
        DeviceInfo deviceInfo = null;
        if (mILePlayService != null) {
            try {
                deviceInfo = mILePlayService.LeGetDeviceInfo(uuid);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return deviceInfo;
    }

    public DeviceInfo LeGetLastUsedDevice(String deviceType) {
        DeviceInfo deviceInfo = null;
        if (mILePlayService != null) {
            try {
                deviceInfo = mILePlayService.LeGetLastUsedDevice(deviceType);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return deviceInfo;
    }

    public String LeGetSdkVersion() {
        // A fixed string in this class, not asked of the service, so it is available without a
        // binding.
        return "1.0.1";
    }

    public String LeGetServerIpAndPort(String uuid) {
        String res = null;
        if (mILePlayService != null) {
            try {
                res = mILePlayService.LeGetServerIpAndPort(uuid);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    public int LePushMedia(String uuid, Uri uri, String title) {
        int res = -1;
        if (mILePlayService != null) {
            try {
                res = mILePlayService.LePushMedia(uuid, uri, title);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    public int LeRegisterDeviceCallback(DeviceCallback callback, int deviceType) {
        int res = -1;
        if (mILePlayService != null) {
            try {
                res = mILePlayService.LeRegisterDeviceCallback(callback, deviceType);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    /**
     * Has no return value, so when unbound or when the remote call throws, the request is silently
     * dropped.
     */
    public void LeScanDevices(int deviceType) {
        if (mILePlayService != null) {
            try {
                mILePlayService.LeScanDevices(deviceType);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public int LeSendBroadcast(String uuid, Intent intent) {
        int res = -1;
        if (mILePlayService != null) {
            try {
                res = mILePlayService.LeSendBroadcast(uuid, intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    public int LeSendControlAction(String uuid, String action, Bundle extra) {
        int res = -1;
        if (mILePlayService != null) {
            try {
                res = mILePlayService.LeSendControlAction(uuid, action, extra);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    public int LeSendInputText(String uuid, String text) {
        int res = -1;
        if (mILePlayService != null) {
            try {
                res = mILePlayService.LeSendInputText(uuid, text);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    public int LeSendMessage(String uuid, String message, int timeout) {
        int res = -1;
        if (mILePlayService != null) {
            try {
                res = mILePlayService.LeSendMessage(uuid, message, timeout);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    /**
     * Returns the service's string result, or null when unbound or on failure.
     */
    public String LeSetRemoteIp(String ip) {
        String res = null;
        if (mILePlayService != null) {
            try {
                res = mILePlayService.LeSetRemoteIp(ip);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    public int LeStartActivity(String uuid, Intent intent) {
        int res = -1;
        if (mILePlayService != null) {
            try {
                res = mILePlayService.LeStartActivity(uuid, intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    public int LeStartMirror(String uuid) {
        int res = -1;
        if (mILePlayService != null) {
            try {
                res = mILePlayService.LeStartMirror(uuid);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    public int LeStartRvc(String uuid) {
        int res = -1;
        if (mILePlayService != null) {
            try {
                res = mILePlayService.LeStartRvc(uuid);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    public int LeStopMirror(String uuid) {
        int res = -1;
        if (mILePlayService != null) {
            try {
                res = mILePlayService.LeStopMirror(uuid);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    public int LeStopRvc(String uuid) {
        int res = -1;
        if (mILePlayService != null) {
            try {
                res = mILePlayService.LeStopRvc(uuid);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    public int LeUnregisterDeviceCallback(String uuid, DeviceCallback callback) {
        int res = -1;
        if (mILePlayService != null) {
            try {
                res = mILePlayService.LeUnregisterDeviceCallback(uuid, callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    /**
     * 设置监听器
     */
    public void setOnServiceConnectionListener(OnServiceConnectionListener listener) {
        // Only one listener is held; a later call replaces it. Set it before start() so the
        // connect callback is not missed.
        mServiceConnectionListener = listener;
    }

    /**
     * 启动service,绑定service服务
     */
    public void start() {
        // Does nothing until getLePlayManager has supplied a context. BIND_AUTO_CREATE makes
        // Android create LePlayService if it is not already running.
        if (mContext != null) {
            Intent intent = new Intent(mContext, LePlayService.class);
            mContext.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * 停止服务并解绑
     */
    public void stop() {
        if (mContext != null) {
            // Android throws IllegalArgumentException if this connection is not currently bound,
            // so stop() should only follow start().
            mContext.unbindService(connection);
        }
    }
}
