/*
 * Shows the side menu of Wi-Fi devices and turns a choice into a TV connection plus a control
 * panel. Tapping a row, or an activity result with request code 6, OK status and a device extra,
 * does three things in order: it stores the device in DeviceManager, posts a connect request by
 * device id to TvConnectionManager, and has the host MainControlActivity show a new panel fragment
 * carrying that id. On resume it starts a scan when Wi-Fi is up and the manager is ready, and
 * found devices are logged. The fragment registers with the scan receiver in onCreateView and
 * unregisters in onDestroyView.
 */
package com.talrirex.smarthome.remotecontrol.main.slidemenu;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.pritelor.source.aidl.DeviceInfo;
import com.talrirex.smarthome.common.utils.LogUtil;
import com.talrirex.smarthome.remotecontrol.R;
import com.talrirex.smarthome.remotecontrol.adapter.WifiDeviceAdapter;
import com.talrirex.smarthome.remotecontrol.acitivity.nearby.NearbyActivity;
import com.talrirex.smarthome.remotecontrol.device.DeviceManager;
import com.talrirex.smarthome.remotecontrol.util.DisplayUtil;
import com.talrirex.smarthome.remotecontrol.main.maincontrol.ControlPanelFragment;
import com.talrirex.smarthome.remotecontrol.main.maincontrol.LeTVPanelFragment;
import com.talrirex.smarthome.remotecontrol.main.maincontrol.MainControlActivity;
import com.talrirex.smarthome.remotecontrol.receiver.WiFiDeviceScanReceiver;
import com.talrirex.smarthome.remotecontrol.tv.TvConnectionManager;

import java.util.List;

public class SlideMenuFragment extends Fragment implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, TvConnectionManager.ScanCallback2 ,WiFiDeviceScanReceiver.DeviceAddedCallback{
	private static final String logTag = SlideMenuFragment.class
			.getSimpleName();
	private View rootView;
	private ListView deviceListView;
	private WifiDeviceAdapter deviceAdapter;
	private RelativeLayout wifiButton;
	private Context appContext;

	/**
	 * Request code that onActivityResult must see before it acts on a returned device.
	 */
	private int addDeviceRequestCode = 6;

	private View.OnClickListener leftClickPlaceholder = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		}
	};

	private View.OnClickListener rightClickPlaceholder = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		}
	};

	/**
	 * Static, so one value is shared by every instance of this fragment.
	 */
	private static int panelType;
	private FragmentCallbacks callbacks;
	private SlideMenuManager.SlidingListener slidingListener;
	private EmptyItemClickListener itemClickListener;

	private int defaultPosition = 0;
	private int selectedPosition = -1;
	
	public SlideMenuFragment() {
		// No-op item listener created at construction.
		itemClickListener = new EmptyItemClickListener();
	}
	
	/**
	 * Only the device id goes into the fragment arguments, under "device_id"; the name travels as
	 * a separate showPanel argument, and key is only logged. The host must be a
	 * MainControlActivity, or the cast throws ClassCastException.
	 */
	private void openDevicePanel(int panelType, String deviceId, String deviceName, int key) {
		LogUtil.debug(logTag, "deviceId is " + deviceId + "  deviceName is " + deviceName + " key is " + key);
		Bundle args = new Bundle();
		ControlPanelFragment f = new LeTVPanelFragment();
		args.putString("device_id", deviceId);
		((MainControlActivity) getActivity()).showPanel(f,
				args, deviceName, true, -1);
	}
	
	public void openNearbyActivity(){
		// Built from the application context kept in onCreate, so this call needs onCreate to have
		// run first.
		Intent intent = new Intent();
		intent.setClass(appContext, NearbyActivity.class);
		startActivity(intent);
	}

	public void onPositionChanged(int position) {}

	@Override
	public void onDeviceAdded(DeviceInfo device) {
	}

	public void setSlidingListener(SlideMenuManager.SlidingListener listener) {
		this.slidingListener = listener;
	}

	public void onDeviceNameChanged(String name) {
		getResources().getString(R.string.device_letv);
	}

	@Override
	public void onDevicesFound(List<DeviceInfo> scannedDevices) {
		if (scannedDevices != null && scannedDevices.size() > 0) {
			for (DeviceInfo deviceInfo : scannedDevices) {
				LogUtil.debug(logTag, "device info " + deviceInfo.deviceId + "  " + deviceInfo.deviceName);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The extra is read only when an intent came back, so a result without data leaves
		// deviceInfo null and the block below is skipped.
		DeviceInfo deviceInfo = null;
		if (data != null) {
			deviceInfo = (DeviceInfo) data.getParcelableExtra("com.letv.eui.wifidevice");
		}
		// -1 is Activity.RESULT_OK. All three conditions must hold, and then the selection is
		// stored, the connection is posted, and the panel opens, in that order, with the same
		// device id.
		if (requestCode == addDeviceRequestCode && resultCode == -1
				&& deviceInfo != null) {
			onDeviceNameChanged(deviceInfo.deviceName);
			//保存当前选中的设备
			DeviceManager.getInstance().setSelectedDevice(deviceInfo);
			//连接TV端
			TvConnectionManager.getInstance(appContext).postConnectDevice(
					deviceInfo.deviceId);
			//显示遥控界面
			Bundle args = new Bundle();
			args.putString("device_id", deviceInfo.deviceId);
			ControlPanelFragment f = new LeTVPanelFragment();
			((MainControlActivity) getActivity()).showPanel(f,
					args, deviceInfo.deviceName, true, -1);
		}

		// The superclass sees every result, whether or not it matched above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The host must implement FragmentCallbacks, so attaching to any other activity fails at
		// once with IllegalStateException.
		if (activity instanceof FragmentCallbacks) {
			this.callbacks = (FragmentCallbacks) activity;
		} else {
			throw new IllegalStateException(
					"Activity must implement fragment's callbacks.");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onCreate runs after onAttach, so getActivity() is non-null here. The application context
		// is kept rather than the activity.
		this.appContext = getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_left_menu, null);

		wifiButton = (RelativeLayout) rootView
				.findViewById(R.id.wifi_button);
		wifiButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				openNearbyActivity();
			}
		});
		deviceListView = (ListView) rootView.findViewById(R.id.left_menu_List);
		deviceAdapter = new WifiDeviceAdapter(appContext);
		deviceListView.setAdapter(deviceAdapter);
		deviceListView.setOnItemClickListener(this);
		// Paired with removeCallback in onDestroyView. addCallback ignores duplicates, so a
		// recreated view does not register twice.
		WiFiDeviceScanReceiver.getInstance().addCallback(this);
		return rootView;
	}

	@Override
	public void onDestroyView() {
		WiFiDeviceScanReceiver.getInstance().removeCallback(this);
		// Removes the scan callback even if onResume never started a scan.
		TvConnectionManager.getInstance(appContext).removeScanCallback(this);
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		this.callbacks = null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Sets the selected index first, then notifyDataSetChanged redraws the rows with it.
		deviceAdapter.setSelectedIndex(position);
		deviceAdapter.notifyDataSetChanged();
		//保存当前选中的设备
		DeviceManager.getInstance().setSelectedDevice(deviceAdapter.getDeviceAt(position));
		// The new selection starts as not connected before its connect request is posted.
		DeviceManager.getInstance().setConnected(false);
		//连接TV端
		TvConnectionManager.getInstance(appContext).postConnectDevice(
				deviceAdapter.getDeviceAt(position).deviceId);
		openDevicePanel(panelType, deviceAdapter.getDeviceAt(position).deviceId, deviceAdapter.getDeviceAt(position).deviceName, -1);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Returning false leaves the long press unconsumed.
		return false;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Scans only when Wi-Fi is connected and DeviceManager is ready. Results arrive later in
		// onDevicesFound.
		if (DisplayUtil.isWifiConnected(appContext) && DeviceManager.getInstance().isReady()) {
			TvConnectionManager.getInstance(appContext)
					.scanDevices(this);
		}
		if(DeviceManager.getInstance().getSelectedDevice() != null){
			onDeviceNameChanged(DeviceManager.getInstance().getSelectedDevice().deviceName);
		}
		
	}

	private class EmptyItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {}
	}

	/**
	 * Has no methods. The host activity only needs to implement it to pass the check in onAttach.
	 */
	public interface FragmentCallbacks {}
}
