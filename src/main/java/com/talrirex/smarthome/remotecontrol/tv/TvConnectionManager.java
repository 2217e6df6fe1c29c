/*
 * Binds a remote play service and sends remote-control commands for the selected TV through one
 * background worker thread. Public post methods hand a message code and payload to postMessage.
 * WorkHandler takes each message on its looper, refreshes currentDeviceId from DeviceManager, and
 * calls the private method that talks to the service. getRemoteDeviceManager binds lazily, and
 * RemoteServiceConnection stores the proxy once connected and then starts a scan. On the
 * discovery-finished broadcast, ScanReceiver reads the device list and gives it to every
 * registered ScanCallback2.
 */
package com.talrirex.smarthome.remotecontrol.tv;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.pritelor.source.aidl.DeviceCallback;
import com.pritelor.source.aidl.DeviceInfo;
import com.pritelor.source.aidl.ILePlayService;
import com.pritelor.source.smartlink.service.LePlayService;
import com.talrirex.smarthome.application.BaseApplication;
import com.talrirex.smarthome.common.utils.LogUtil;
import com.talrirex.smarthome.remotecontrol.device.DeviceManager;
import com.talrirex.smarthome.remotecontrol.util.MediaTypes;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * One instance per process, made by getInstance; construction registers a broadcast receiver and
 * starts the worker thread, so creating it has side effects.
 */
public class TvConnectionManager {
	private static TvConnectionManager instance;
	private final String tag = "TVConnectionManager";
	/**
	 * Service proxy; it stays null until onServiceConnected runs, so callers go through
	 * getRemoteDeviceManager and check for null.
	 */
	private ILePlayService remoteDeviceManager ;
	private RemoteServiceConnection serviceConnection;
	private ScanReceiver scanReceiver;


	/**
	 * ScanReceiver walks this list on the thread that delivers the discovery broadcast, in the
	 * order the callbacks were added.
	 */
	private List<ScanCallback2> scanCallbacks = new LinkedList<ScanCallback2>();
	/**
	 * The target of most commands; at the start of each handled message it is overwritten whenever
	 * DeviceManager has a selected device, and otherwise keeps its earlier value.
	 */
	private String currentDeviceId;
	/**
	 * Extras sent with control actions; they are read when the message is handled, not when it is
	 * posted.
	 */
	private Bundle controlExtras;
	private DeviceInfo connectedDevice;
	private Bundle mediaState;
	/**
	 * unregisterCallback returns early while this is null.
	 */
	private String registeredDeviceId;
	private HandlerThread workThread;
	private WorkHandler workHandler;
	private Context appContext;

	/**
	 * Only the application context is kept, so the singleton does not hold the first caller's
	 * context.
	 */
	private TvConnectionManager(Context c) {createInternal(c.getApplicationContext()); }

	/**
	 * Synchronized so concurrent first calls create a single instance; the context argument is
	 * ignored on later calls.
	 */
	public static synchronized TvConnectionManager getInstance(Context c) {
		if (TvConnectionManager.instance == null) TvConnectionManager.instance = new TvConnectionManager(c);
		return TvConnectionManager.instance;
	}

	/**
	 * Runs on workThread's looper, so service calls happen off the caller's thread, one message at
	 * a time, in the order they were posted.
	 */
	class WorkHandler extends Handler {

		public WorkHandler(Looper looper){
			super(looper);
		}

		@Override
		public void handleMessage(Message msg){
			// Refreshing here makes each command target the device selected when it is handled,
			// not when it was posted.
			if (DeviceManager.getInstance().getSelectedDevice() != null) {
				currentDeviceId = DeviceManager.getInstance().getSelectedDeviceId();
			}
			// For each code, msg.obj must be the type cast below, or the cast throws on the worker
			// thread; 262154 uses arg1/arg2 and 262157 uses the data Bundle instead of obj.
			switch(msg.what){
				case 262145:
					String action = (String) msg.obj;
					sendControlAction(action);
					break;
				case 262148:
					String value = (String) msg.obj;
					sendResourceBroadcast(value);
					break;
				case 262147:
					PendingIntent pendingIntent = (PendingIntent) msg.obj;
					captureTvScreen(pendingIntent);
					break;
				case 262149:
					String videoPath = (String) msg.obj;
					pushVideo(videoPath);
					break;
				case 262150:
					DeviceCallback callback = (DeviceCallback) msg.obj;
					registerCallback(callback);
					break;
				case 262151:
					DeviceCallback callback2 = (DeviceCallback) msg.obj;
					unregisterCallback(callback2);
					break;
				case 4194305:
					String binderName = (String) msg.obj;
					startRvc(binderName);
					break;
				case 4194306:
					String unboundDeviceId = (String) msg.obj;
					stopRvc(unboundDeviceId);
					break;
				case 262146:
					Intent localActivityIntent = (Intent) msg.obj;
					startActivity(localActivityIntent);
					break;
				case 262152:
					String broadcastMessage = (String) msg.obj;
					sendBroadcastToTv(broadcastMessage);
					break;
				// This code is accepted and does nothing.
				case 262153:
					break;
				case 4194308:
					String ip = (String) msg.obj;
					// Stored in connectedDevice; it becomes null when the service, the ip, or the
					// resolved id is missing.
					connectedDevice = fetchDeviceInfo(ip);
					LogUtil.debug("lhl", "MSG_IP_CONNECT result = " + String.valueOf(connectedDevice));
					break;
				case 4194309:
					String mediaPath = (String) msg.obj;
					pushMedia(mediaPath);
					break;
				case 4194310:
					fetchMediaState();
					break;
				case 262154:
					// Coordinates travel in arg1 and arg2 rather than obj.
					int x = msg.arg1;
					int y = msg.arg2;
					moveCursor(x, y);
					break;
				case 262156:
					String inputText = (String) msg.obj;
					sendInputText(inputText);
					break;
				case 262158:
					String startMirrorDevice = (String) msg.obj;
					startMirror(startMirrorDevice);
					break;
				case 262159:
					String stopMirrorDevice = (String) msg.obj;
					stopMirror(stopMirrorDevice);
					break;
				case 4194307:
					String connectDeviceId = (String)msg.obj;
					connectDevice(connectDeviceId);
					break;
				case 262157:
					// The target id comes from the message's "id" key, not from currentDeviceId;
					// getData returns an empty Bundle when none was attached, so missing keys give
					// null strings.
					Bundle b = msg.getData();
					String dId = (String)b.get("id");
					String controlAction = (String)b.get("action");
					try {
						getRemoteDeviceManager().LeSendControlAction(dId, controlAction, controlExtras);
					} catch(RemoteException e){
						e.printStackTrace();
					}
					break;
			}
		}

	}

	/**
	 * Rebuilds the worker thread and handler only when workHandler is null; errors while queuing
	 * are logged, not thrown.
	 */
	public void postMessage(int what, Object object){ 
		if(workHandler == null){
			workThread = new HandlerThread("TVConnectionManager$WrokThread");
			workThread.start();
			if (workThread == null)
				return;
			workHandler = new WorkHandler(workThread.getLooper());
		}
		try{
			workHandler.obtainMessage(what, object).sendToTarget();
		}catch(Exception e){
			LogUtil.error(tag, e.getMessage(), e);
		}
	}

	/**
	 * Clears controlExtras before queuing, so the action normally goes out without extras.
	 */
	public void postControlAction(String action){
		controlExtras = null;
		postMessage(262145, action);
	}

	public void postStopMirror(String deviceId){
		postMessage(262159, deviceId);
	}

	/**
	 * Queues code 262147; handling it looks up the TV's server address and broadcasts it inside
	 * this app.
	 */
	public void requestCaptureTvScreen(PendingIntent pendingIntent){
		postMessage(262147, pendingIntent);
	}

	public void postConnectDevice(String connectDevice){
		postMessage(4194307, connectDevice);
	}

	/**
	 * Runs on the calling thread in two steps: LeSetRemoteIp turns the ip into a device id, then
	 * LeGetDeviceInfo fetches that device. A null or empty ip or id, an unbound service, or any
	 * exception gives null.
	 */
	public DeviceInfo fetchDeviceInfo(String ip) {
		if (getRemoteDeviceManager() == null || ip == null || ip.equals("")) return null;
		DeviceInfo info = null;
		try {
			String deviceId = getRemoteDeviceManager().LeSetRemoteIp(ip);
			if (deviceId != null && !deviceId.equals("")) {
				info = getRemoteDeviceManager().LeGetDeviceInfo(deviceId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}


	/**
	 * While the proxy is null, every call starts another bind and replaces serviceConnection, and
	 * it still returns null right away.
	 */
	public ILePlayService getRemoteDeviceManager (){
		// Binds the service lazily; the result is available once the connection is established.
		if (remoteDeviceManager == null ) {
			bindRemoteService(new ServiceBindCallback() {

				@Override
				public void onBound() {
					LogUtil.debug(tag, "second bind successfully!");
				}
			});
		}
		return remoteDeviceManager;
	}

	private void setRemoteDeviceManager (ILePlayService tRemoteDeviceManager){
		this.remoteDeviceManager = tRemoteDeviceManager ;
	}

	/**
	 * The receiver is registered before the worker starts, so a discovery broadcast can arrive
	 * before workHandler exists; the receiver does not use it.
	 */
	private void createInternal(Context appContext) {
		LogUtil.debug(tag, "TVConnectionManager created!");

		this.appContext = appContext;
		this.scanReceiver = new ScanReceiver();

		this.appContext.registerReceiver(this.scanReceiver, new IntentFilter("android.leplay.intent.action.DISCOVERY_FINISHED"));

		workThread =  new HandlerThread("TVConnectionManager$WrokThread");
		workThread.start();

		workHandler = new WorkHandler(workThread.getLooper());

	}



	/**
	 * BIND_AUTO_CREATE creates the service if it is not running; the boolean only says whether
	 * binding began, and the proxy arrives later in onServiceConnected. The callback must not be
	 * null, because its class is logged first.
	 */
	public void bindRemoteService(ServiceBindCallback callback) {
		LogUtil.debug(tag, "bindService = " + String.valueOf(callback.getClass()));
		this.serviceConnection = new RemoteServiceConnection(callback);
		Intent serviceIntent = new Intent(this.appContext, LePlayService.class);
		boolean binded = this.appContext.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		LogUtil.logError(tag, "bindService = " + binded);
	}

	/**
	 * Starts discovery only; results arrive later through ScanReceiver, not through this call.
	 */
	public void scanDevices(ScanCallback2 callback ){
		LogUtil.debug(tag, "scanDevice start !");
		// Each callback is added once and null is not stored; stored callbacks get every later
		// scan result until removeScanCallback.
		if(!this.scanCallbacks.contains(callback) && callback != null) this.scanCallbacks.add(callback);
		// When unbound, the caller gets onDevicesFound(null) at once but stays registered, so it
		// still receives the next real result.
		if(getRemoteDeviceManager() == null) {
			LogUtil.debug(tag, "mRemoteDeviceManager is null ,return!");
			callback.onDevicesFound(null);
			return;
		}else{
			LogUtil.debug(tag, "mRemoteDeviceManager is not null = " + getRemoteDeviceManager());
		}
		try {
			// This call only begins discovery; the list is read in ScanReceiver after the
			// discovery-finished broadcast.
			getRemoteDeviceManager().LeScanDevices(0);
		} catch (RemoteException e) {
			LogUtil.error(tag, "scanDevice error " + e.getMessage(), e);
			e.printStackTrace();
		}
	}

	public void removeScanCallback(ScanCallback2 callback){
		this.scanCallbacks.remove(callback);
	}

	public interface ScanCallback2 {
		public void onDevicesFound(List<DeviceInfo> devices);
	}


	public interface ServiceBindCallback {
		public void onBound();
	}

	/**
	 * Runs on the worker thread. It skips the call when DeviceManager already reports this same
	 * device as selected and connected.
	 */
	private void connectDevice(String deviceId) {
		if(deviceId != null && getRemoteDeviceManager() != null){
			try {
				// We connected to device already, so we don't connect to it again.
				if (DeviceManager.getInstance().getSelectedDevice() != null &&
						DeviceManager.getInstance().getSelectedDevice().deviceId.equals(deviceId) &&
						DeviceManager.getInstance().isConnected()) {
					LogUtil.debug(tag, "The device " + deviceId + " is connectd you need not connect again!");
					return;
				}
				LogUtil.debug(tag, "connnect device " + deviceId);
				PackageManager pm = BaseApplication.getInstance().getPackageManager();
				// This app's package name is sent with the connect request.
				PackageInfo pi = pm.getPackageInfo(BaseApplication.getInstance().getPackageName(), 0);
				int status = getRemoteDeviceManager().LeConnectDevice(deviceId,
						pi.packageName.toString());
				LogUtil.debug(tag, "the connect status is " + status);
				// Only status 0 marks DeviceManager connected and triggers requestTvInfo; any
				// other status is just logged.
				if(status == 0){
					DeviceManager.getInstance().setConnected(true);
					requestTvInfo();
				}else{
					LogUtil.debug(tag, " connect dlna failed " + status);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Uses currentDeviceId and controlExtras as they are at handling time; nothing is sent while
	 * unbound or with no device.
	 */
	private void sendControlAction(String action) {
		LogUtil.logError(tag, "sendControl getRemoteDeviceManager()="+getRemoteDeviceManager());
		LogUtil.logError(tag, "sendControl mCurrentDeviceId="+currentDeviceId);
		if(getRemoteDeviceManager() != null &&
				currentDeviceId != null){
			LogUtil.logError(tag, "sendControl ");
			try {
				getRemoteDeviceManager().LeSendControlAction(
						currentDeviceId, action, controlExtras);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Called from the worker thread, so the queued 262147 message runs after the current message
	 * finishes, on the same thread.
	 */
	private void requestTvInfo(){
		Intent intent = new Intent("com.letv.android.remotecontrol.ACTION_GET_TVINFO");
		PendingIntent pendingIntent = PendingIntent.getBroadcast(BaseApplication.getInstance().getApplicationContext(), 0,  intent,  0);
		TvConnectionManager.getInstance(BaseApplication.getInstance().getApplicationContext()).requestCaptureTvScreen(pendingIntent);
	}

	/**
	 * Reads a JSON address string from the service for the current device and broadcasts it with
	 * tvIp and tvPort extras. Missing keys fall back to ip "" and port "8520"; for example, JSON
	 * holding only serverIp gives that ip with port "8520".
	 */
	private void captureTvScreen(PendingIntent pendingIntent) {
		LogUtil.debug(tag, "capTVScreen ");
		if (getRemoteDeviceManager() != null && currentDeviceId != null) {
			try {
				String ipAndPort = remoteDeviceManager.LeGetServerIpAndPort(currentDeviceId);
				String ip = "", port = "8520";
				// A null response or a JSON parse error means no broadcast is sent.
				if (ipAndPort != null) {
					try {
						JSONObject json = new JSONObject(ipAndPort);
						if (json.has("serverIp")) {
							ip = json.getString("serverIp");
						}
						if (json.has("serverPort")) {
							port = json.getString("serverPort");
						}
						LogUtil.debug(tag, "ip is " + ip + " port is " + port);

						Intent intent = new Intent("com.letv.android.remotecontrol.ACTION_GET_TVINFO");
						Bundle bundle = new Bundle();
						bundle.putString("tvIp", ip);
						bundle.putString("tvPort", port);
						intent.putExtras(bundle);
						appContext.sendBroadcast(intent);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					LogUtil.debug(tag ,"device ip and port value is null");
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}else{
			LogUtil.debug(tag, "capTVScreen return");
		}
	}

	/**
	 * Requires a current device to be set, but mirrors the device passed in, which may be a
	 * different one.
	 */
	private void startMirror(String mirrorDevice){
		if(getRemoteDeviceManager() != null && currentDeviceId != null){
			try {
				remoteDeviceManager.LeStartMirror(mirrorDevice);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	private void stopMirror(String  mirrorDevice){
		if(getRemoteDeviceManager() != null && currentDeviceId != null){
			try {
				remoteDeviceManager.LeStopMirror(mirrorDevice);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Replaces mediaState with the service's bundle; a RemoteException leaves the old value.
	 */
	private void fetchMediaState(){
		if(getRemoteDeviceManager() != null && currentDeviceId != null){
			try {
				this.mediaState = getRemoteDeviceManager().LeGetCurrentMediaState(currentDeviceId);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * As with mirroring, currentDeviceId must be set even though the deviceId argument is what
	 * gets sent.
	 */
	private void startRvc(String deviceId) {
		if(getRemoteDeviceManager() != null && currentDeviceId != null){
			try {
				getRemoteDeviceManager().LeStartRvc(deviceId);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	private void stopRvc(String deviceId) {
		if(getRemoteDeviceManager() != null && currentDeviceId != null){
			try {
				getRemoteDeviceManager().LeStopRvc(deviceId);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/****
	 * 在电视上启动 指定 Intent 的应用
	 * @param intent
	 */
	private void startActivity(Intent intent){
		// Sends the intent to the current device so the service can start it there.
		if(getRemoteDeviceManager() != null && currentDeviceId != null){
			try {
				getRemoteDeviceManager().LeStartActivity(currentDeviceId, intent);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Unlike most handlers, this needs no selected device; only the proxy must exist.
	 */
	private void registerCallback(DeviceCallback cb){
		if(getRemoteDeviceManager() == null){
			return;
		}
		try {
			getRemoteDeviceManager().LeRegisterDeviceCallback(cb, 15);
			LogUtil.debug(tag, "registerCallback successful deviceId is " + this.currentDeviceId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void unregisterCallback(DeviceCallback cb){
		if (getRemoteDeviceManager() == null || registeredDeviceId == null)
			return;
		try {
			getRemoteDeviceManager().LeUnregisterDeviceCallback(registeredDeviceId, cb);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The intent carries only the action string, with no extras.
	 */
	private void sendBroadcastToTv(String action) {
		LogUtil.debug(tag, "sendBroadcast to tv " + action);
		Intent intent = new Intent(action);
		if (getRemoteDeviceManager() != null && currentDeviceId != null) {
			try {
				getRemoteDeviceManager().LeSendBroadcast(currentDeviceId, intent);
			} catch (Exception e) {
				LogUtil.error(tag, e.getMessage(), e);
				e.printStackTrace();
			}
		}else{
			LogUtil.debug(tag, "mRemoteDeviceManager " + getRemoteDeviceManager() +
					" mCurrentDeviceId " + currentDeviceId + " return");
		}
	}

	private void pushVideo(String videoPath) {

		if (getRemoteDeviceManager() != null && currentDeviceId != null) {
			Uri uri = Uri.parse(videoPath);
			JSONObject param = new JSONObject();
			try {
				param.put("mediaType", "video/*");
				getRemoteDeviceManager().LePushMedia(currentDeviceId, uri, param.toString());

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Also needs DeviceManager's extra to be non-null. The media type comes from the path; if
	 * getMimeType returns null, the equals call throws, the catch swallows it, and nothing is
	 * pushed.
	 */
	private void pushMedia(String mediaPath){
		Object device = DeviceManager.getInstance().getExtra();
		if(getRemoteDeviceManager() != null && currentDeviceId != null && device != null){
			JSONObject param = new JSONObject();
			Uri uri = Uri.parse(mediaPath);
			final String mediaType = MediaTypes.getMimeType(mediaPath);

			try {
				param.put("mediaType",  mediaType);
				LogUtil.debug("lhl", "mediaType = " + mediaType);
				if(mediaType.equals("audio/*")){
				}
				if(mediaType.equals("video/*")){
				}
				getRemoteDeviceManager().LePushMedia(currentDeviceId,uri, param.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void sendInputText(String text){
		if(getRemoteDeviceManager() != null && currentDeviceId != null){
			try {
				getRemoteDeviceManager().LeSendInputText(currentDeviceId, text);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends a "move_cursor" control action with a new bundle instead of controlExtras, holding the
	 * coordinates as strings; for example, x=12 and y=-3 become "12" and "-3".
	 */
	private void moveCursor(int x, int y) {
		if(getRemoteDeviceManager() != null && currentDeviceId != null){
			try {
				Bundle extras = new Bundle();
				extras.putString("x", String.valueOf(x));
				extras.putString("y", String.valueOf(y));
				getRemoteDeviceManager().LeSendControlAction(currentDeviceId,
						"move_cursor", extras);

			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds a broadcast with fixed type and resource extras plus the given value, and sends it to
	 * the current device.
	 */
	private void sendResourceBroadcast(String value) {
		if(getRemoteDeviceManager() != null && currentDeviceId != null){
			Intent intent = new Intent("com.letv.external.new");
			intent.putExtra("type", 7);
			intent.putExtra("value", value);
			intent.putExtra("resource", 4);
			try {
				getRemoteDeviceManager().LeSendBroadcast(currentDeviceId, intent);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Keeps an optional callback that runs once this connection delivers the proxy.
	 */
	private  class RemoteServiceConnection  implements ServiceConnection{

		private ServiceBindCallback callback = null;
		public  RemoteServiceConnection(ServiceBindCallback callback){
			super();
			this.callback = callback;
		}
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			LogUtil.logError(tag ,"onServiceConnected ");
			// The proxy is stored before the callback and the scan, so both see a bound service.
			// Because the proxy now exists, scanDevices(null) starts discovery without taking the
			// null-callback branch, and null is not added to the listener list.
			setRemoteDeviceManager (ILePlayService.Stub.asInterface(service));
			LogUtil.logError(tag, "mRemoteDeviceManager =  " + getRemoteDeviceManager());
			if (null != callback){
				callback.onBound();
			}
			scanDevices(null);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Only logs; remoteDeviceManager keeps its current value.
			LogUtil.logError(tag ,"onServiceDisconnected =  ");
		}

	}

	/**
	 * On the discovery-finished broadcast, reads the device list once and hands the same list to
	 * every registered callback; a RemoteException stops delivery to all of them.
	 */
	private class ScanReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {

			LogUtil.logError(tag, "  ScanDevices onReceive ");
			if (getRemoteDeviceManager() == null) {
				LogUtil.logError(tag, "  ScanDevices onReceive getRemoteDeviceManager is null  ");
				return;
			}
			List<DeviceInfo> devices;
			try {
				devices = getRemoteDeviceManager().LeGetDeviceList(1);
				for (ScanCallback2 tvConnectionInterface : scanCallbacks) {
					LogUtil.logError(tag, "  tvConnectionInterface   onScanDeviceCompleted");
					tvConnectionInterface.onDevicesFound(devices);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

}
