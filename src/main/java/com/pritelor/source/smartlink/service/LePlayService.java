/*
 * Android service that runs a native bridge, watches network changes and relays device events to
 * remote DeviceCallback listeners. Binding or rebinding posts message 0 to a private handler
 * thread, which records the network type and IP and starts the bridge; unbinding posts message 1,
 * which stops mDNS and the bridge. The static binder object mLePlayService is shared across
 * instances and holds the callback list and the device table. Broadcast receivers turn intents
 * into NotifyDevice, NotifyDeviceConnectState and NotifyInputValue calls, which fan out through
 * callback by numeric action code (1, 2, 4, 8 or 16).
 */
package com.pritelor.source.smartlink.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.pritelor.common.utils.LetvLog;
import com.pritelor.common.utils.LetvUtils;
import com.pritelor.source.aidl.DeviceCallback;
import com.pritelor.source.aidl.DeviceInfo;
import com.pritelor.source.discovery.service.MdnsService;
import com.pritelor.source.rvc.protocol.ServiceCtrl;
import com.pritelor.source.smartlink.jni.Jninterface;

import org.json.JSONObject;

public class LePlayService extends Service {
	private final String TAG = LePlayService.class.getSimpleName();
	static {
		// Runs once when the class is first loaded, so the native library is in place before
		// onCreate makes any Jninterface call.
		LetvUtils.LoadLibrary("source", "libleplay.so.n");
	}
	private Context mContext = null;
	private HandlerThread mLePlayServerThread;
	private Handler mLePlayServerHandler = null;
	/**
	 * Static, so the callback registry and device table outlive a single service instance and
	 * onDestroy does not recreate them.
	 */
	private static ILePlayServiceIm mLePlayService = new ILePlayServiceIm();

	/**
	 * Stays non-null because setNetInfo maps a null ip to "".
	 */
	private String mIp = "";
	/**
	 * -1 marks "no network", as set when no active network exists or both ethernet and wifi report
	 * DISCONNECTED.
	 */
	private int mNetType = -1;

	void stopMdnsService(Context context) {
		Intent mdnsIntent = new Intent(context, MdnsService.class);
		context.stopService(mdnsIntent);
	}

	void startMdnsService(Context context) {
		Intent mdnsIntent = new Intent(context, MdnsService.class);
		context.startService(mdnsIntent);
	}

	void startBridgeDeamon() {
		// A fresh thread per start keeps the native start call off the handler thread, so later
		// stop messages can still be processed.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Jninterface.LePlayStart();
			}
		}).start();
	}

	void stopBridgeDeamon() {
		Jninterface.LePlayStop(0);
	}

	/**
	 * Only action 8 (device added) is handled here, because it needs a DeviceInfo; any other code
	 * reaches no case and notifies nobody.
	 */
	private void callback(int action, String udn, DeviceInfo deviceInfo) {
		RemoteCallbackList<DeviceCallback> callbacks = null;
		int N;
		try {
			callbacks = mLePlayService.getCallBacks();
			// beginBroadcast must be paired with finishBroadcast; if a broadcast is already in
			// progress it throws IllegalStateException, which is swallowed below and the event is
			// dropped.
			N = callbacks.beginBroadcast();
			LetvLog.d(TAG, "mCallbacks num = " + N);
			for (int i = 0; i < N; i++) {
				switch (action) {
				case 8: // device added
					try {
						callbacks.getBroadcastItem(i).onDeviceAdded(udn,deviceInfo);
					} catch (RemoteException e) {
						// The RemoteCallbackList will take care of removing the
						// dead object for us.
					}
					break;
				}
			}
			callbacks.finishBroadcast();
		} catch (IllegalStateException e) {
		}
	}

	/**
	 * Handles codes 1, 2, 4 and 16; for example NotifyInputValue calls callback(4, udn, message),
	 * which becomes onMessage(udn, message) for each listener.
	 */
	private void callback(int action, String... params) {
		RemoteCallbackList<DeviceCallback> callbacks = null;
	
		int N;
		try {
			callbacks = mLePlayService.getCallBacks();
			N = callbacks.beginBroadcast();
			LetvLog.d(TAG, "mCallbacks num = " + N);
			for (int i = 0; i < N; i++) {
				switch (action) {
				case 1: // device connected
					try {
						callbacks.getBroadcastItem(i).onDeviceConnected(params[0]);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					break;

				case 2: // device disconnected
					try {
						callbacks.getBroadcastItem(i).onDeviceDisconnected(params[0]);
					} catch (RemoteException e) {
						// The RemoteCallbackList will take care of removing the
						// dead object for us.
					}
					break;

				case 4: // message received
					try {
						// Code 4 with fewer than two params is skipped silently rather than
						// indexing past the array.
						if (params.length >= 2)
							callbacks.getBroadcastItem(i).onMessage(params[0], params[1]);
					} catch (RemoteException e) {
						// The RemoteCallbackList will take care of removing the
						// dead object for us.
					}
					break;
					
				case 16: // device removed
					try {

						callbacks.getBroadcastItem(i).onDeviceRemoved(params[0]);

					} catch (RemoteException e) {
						// The RemoteCallbackList will take care of removing the
						// dead object for us.
					}
					break;
				}
			}
			callbacks.finishBroadcast();
		} catch (IllegalStateException e) {
		}
	}

	/**
	 * Unregisters every listener in the current broadcast snapshot; onDestroy calls it so remote
	 * clients are not kept after the service ends.
	 */
	public void ClearCallBack() {
		RemoteCallbackList<DeviceCallback> callbacks = null;
		int N;
		try {
			callbacks = mLePlayService.getCallBacks();
			N = callbacks.beginBroadcast();
			DeviceCallback tmpcb;
			for (int i = 0; i < N; i++) {
				tmpcb = callbacks.getBroadcastItem(i);
				if (tmpcb != null) {
					callbacks.unregister(tmpcb);
				}
			}
			callbacks.finishBroadcast();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	private void setNetInfo(int type,String ip){
		LetvLog.d(TAG, ">>>>>set net info netType =" + type + "ip = " + ip);
		mNetType = type;
		if(ip == null)
			ip = "";
		mIp = ip;
	}

	/* -----------------------------------------------------------------------------
	/*                              Broadcast Received section
 	/* ----------------------------------------------------------------------------- */
	/*
	 * ------------------------ Network change Received
	 */
	private BroadcastReceiver mNetworkChangeListener = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())
					|| "android.net.ethernet.ETH_STATE_CHANGED".equals(intent.getAction())) {
				ConnectivityManager cm = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = cm.getActiveNetworkInfo();
				
				// No active network: reset to "no network" and skip the connected check below.
				if(info == null){
					setNetInfo(-1,"");
					LetvLog.d(TAG,"network networkInfo == null,return");
					return;
				}
				int type = info.getType();
				
				// Both ethernet and wifi disconnected resets the stored state even though an
				// active NetworkInfo exists; the CONNECTED check below may set it again.
				if(cm.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET) != null && 	
						cm.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET).getDetailedState() == NetworkInfo.DetailedState.DISCONNECTED &&
						cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && 
						cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getDetailedState() == NetworkInfo.DetailedState.DISCONNECTED){
					LetvLog.d(TAG,">>>>>onReceive :network disconnected");
					setNetInfo(-1,"");
				}
				
				if(info != null && info.getDetailedState() == NetworkInfo.DetailedState.CONNECTED){
					LetvLog.d(TAG,">>>>>onReceive :network state CONNECTED");
					LetvLog.d(TAG,">>>>> old mNetType ="+mNetType + "old Ip = "+ mIp );
					String ip = LetvUtils.getIpAddress(context);
					LetvLog.d(TAG,"new ip="+ip + "new net type="+type);
					// Stores the new values only when the type or address changed.
					if(type != mNetType || !ip.equals(mIp))
						setNetInfo(type,ip);
				}
			}
		}
	};

	/*
	 * ------------------------ Notify Received
	 */
	private BroadcastReceiver mNotifyListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int deviceType,status;
			String udn,deviceId,deviceName,deviceVersion,appVersion,deviceHost,productBoard;
			int devicePort,httpPort;

			if ("android.intent.action.DEVICE_STATUS_ACTION".equals(intent.getAction())) {
				udn = intent.getStringExtra("udn");
				status = intent.getIntExtra("status", 0);
				DeviceInfo deviceInfo = null;

				// Status 1 builds a DeviceInfo from the extras; any other status leaves it null,
				// so updateDevice receives null and NotifyDevice reports a removal.
				if(status == 1){
					Bundle mebundle = intent.getExtras();
					deviceType = mebundle.getInt("deviceType");
					deviceId = mebundle.getString("deviceId");
					deviceName = mebundle.getString("deviceName");
					deviceVersion = mebundle.getString("deviceVersion");
					appVersion = mebundle.getString("appVersion");
					deviceHost = mebundle.getString("serverIp");
					productBoard = mebundle.getString("productBoard");
					devicePort = mebundle.getInt("serverPort");
					httpPort = mebundle.getInt("httpPort");
					deviceInfo = new DeviceInfo(deviceType, deviceId, deviceName, deviceVersion, appVersion,
							deviceHost, devicePort, httpPort, productBoard);
				}

				mLePlayService.updateDevice(udn, deviceInfo);
				NotifyDevice(udn, status, deviceInfo);

			} else if ("android.intent.action.CONNECT_STATUS_ACTION".equals(intent.getAction())){
				udn = intent.getStringExtra("udn");
				String state = intent.getStringExtra("state");
				NotifyDeviceConnectState(udn,state);

			} else if ("android.intent.action.MESSAGE_RECEIVE_ACTION".equals(intent.getAction())){
				udn = intent.getStringExtra("udn");
				String message = intent.getStringExtra("message");

				LetvLog.d(TAG, "------NotifyInputValue----- message= " + message);
				try {
					// A message whose rvc_state is true starts screen control for the device named
					// by device_id and returns without forwarding. Without that key, with false,
					// or when parsing or lookup throws, the message falls through to
					// NotifyInputValue.
					JSONObject object = new JSONObject(message);
					if(object.has("rvc_state")){
						final boolean rvcState = object.getBoolean("rvc_state");
						String device_id = object.getString("device_id");
						if(rvcState){
							DeviceInfo deviceInfo = mLePlayService.LeGetDeviceInfo(device_id);
							ServiceCtrl.startScreenCtrl(mContext, deviceInfo.deviceHost);
							return;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				NotifyInputValue(udn,message);
			}
		}
	};

	/**
	 * Status 1 maps to callback code 8 (added, with info); every other status maps to 16
	 * (removed).
	 */
	public void NotifyDevice(String udn, int status, DeviceInfo deviceInfo){
		if(status == 1){
			callback(8, udn, deviceInfo);
		}else{
			callback(16, udn);
		}
	}

	/**
	 * state must be non-null; values other than "connected" and "disconnected" are ignored.
	 */
	public void NotifyDeviceConnectState(String udn,String state) {
         if(state.equals("connected")) {
			callback(1, udn);
         } else if(state.equals("disconnected")){
			 callback(2, udn);
        } 
	}
	
	public void NotifyInputValue(String udn,String message) {
 		callback(4, udn, message);
	}

	/* -----------------------------------------------------------------------------
	/*                              Override  Methods
 	/* ----------------------------------------------------------------------------- */
	@Override
	public IBinder onBind(Intent intent) {
		LetvLog.i(TAG, "LePlayService onBind--->");
        // Dropping pending start and stop messages before posting a start means only the latest
        // bind request runs.
        if(mLePlayServerHandler != null){
			mLePlayServerHandler.removeMessages(1);
            mLePlayServerHandler.removeMessages(0);
            mLePlayServerHandler.sendEmptyMessage(0);
        }
		return mLePlayService;
	}
	
	@Override
	public void onCreate() {
		LetvLog.i(TAG, "LePlayService onCreate--->");
		mContext = this;

		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction("android.net.ethernet.ETH_STATE_CHANGED");
		registerReceiver(mNetworkChangeListener, filter);

		filter = new IntentFilter();
		filter.addAction("android.intent.action.DEVICE_STATUS_ACTION");
		filter.addAction("android.intent.action.CONNECT_STATUS_ACTION");
		filter.addAction("android.intent.action.MESSAGE_RECEIVE_ACTION");
		// On Android 13 and later the receiver is registered as not exported, so other apps cannot
		// deliver these custom actions.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mNotifyListener, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mNotifyListener, filter);
		}

		// All start and stop work is serialized on this single looper thread, in the order the
		// bind callbacks post it.
		mLePlayServerThread = new HandlerThread("LePlayServerThread");
		mLePlayServerThread.start();
		mLePlayServerHandler = new Handler(mLePlayServerThread.getLooper()){
			@SuppressLint("NewApi")
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				LetvLog.d("handler ", "message： "+ msg.what + "  thread： " + Thread.currentThread().getName());
                // 0 starts the bridge, 1 stops mDNS and the bridge, 2 and 3 start and stop
                // MdnsService.
                switch (msg.what) {
				case 0: // start bridge
					{
						// Refreshes the stored network state right before the bridge starts, so it
						// does not wait for a connectivity broadcast.
						setNetInfo(LetvUtils.getNetWorkType(LePlayService.this),LetvUtils
								.getIpAddress(LePlayService.this));
						startBridgeDeamon();
					}
					break;
                case 2: // start mDNS service
                    startMdnsService(LePlayService.this);
                    break;
                case 3: // stop mDNS service
                    stopMdnsService(LePlayService.this);
                    break;
				case 1: // stop bridge
					{
                        stopMdnsService(LePlayService.this);
						stopBridgeDeamon();
                        // service already destroyed: end the process
                        if(mContext == null){
                            System.exit(0);
                        }

					}
					break;
                }
			}
		};

		Jninterface.setContext(this);
		// Hands the handler and context to the shared binder, so binder calls can act on this
		// instance's thread.
		mLePlayService.setLePlayServiceContext(mLePlayServerHandler,mContext);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LetvLog.i(TAG, "LePlayService onStartCommand--->");
		// START_STICKY asks the system to restart the service if it is killed after being started.
		return START_STICKY;
	}
	
	@Override
	@SuppressLint("NewApi")
	public void onDestroy() {
		LetvLog.i(TAG, "LePlayService onDestroy--->");
		unregisterReceiver(mNetworkChangeListener);
		unregisterReceiver(mNotifyListener);
        // Clearing mContext lets a later stop message on the handler thread detect that the
        // service was destroyed.
        mContext = null;
		ClearCallBack();
		Jninterface.setContext(null);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		LetvLog.i(TAG, "LePlyService onUnbind--->");
		super.onUnbind(intent);
        if(mLePlayServerHandler != null){
			mLePlayServerHandler.removeMessages(1);
            mLePlayServerHandler.removeMessages(0);
            mLePlayServerHandler.sendEmptyMessage(1);
        }
		// Returning true makes the system call onRebind instead of onBind when clients bind again.
		return true;
	}

	@Override
	public void onRebind(Intent intent) {
		LetvLog.i(TAG, "LePlyService onRebind--->");
        // Same as onBind: cancel pending start and stop messages, then restart the bridge.
        if(mLePlayServerHandler != null){
			mLePlayServerHandler.removeMessages(1);
            mLePlayServerHandler.removeMessages(0);
            mLePlayServerHandler.sendEmptyMessage(0);
        }
	}
}
