/*
 * Remote-control panel for a networked TV. Taps, touch-pad gestures, seek strips and hardware
 * volume keys become named actions such as "up", "volume_down" or "home", which are posted through
 * TvConnectionManager, most of them with a vibration. Holding the central pad or the VOL/CH
 * buttons repeats the key through a Timer whose delay shrinks from 400 ms to 60 ms. On view
 * creation the fragment registers device and scan callbacks, starts a scan if Wi-Fi is up, and may
 * reconnect to the last-used device when the scan finds it; onDestroyView undoes each
 * registration.
 */
package com.talrirex.smarthome.remotecontrol.main.maincontrol;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridView;
import android.widget.ImageButton;

import com.pritelor.source.aidl.DeviceInfo;
import com.cymetra.view.SelectButton;
import com.cymetra.view.SelectButton.SelectType;
import com.talrirex.smarthome.application.BaseApplication;
import com.talrirex.smarthome.common.utils.LogUtil;
import com.talrirex.smarthome.remotecontrol.R;
import com.talrirex.smarthome.remotecontrol.RemoteControlComponentImpl;
import com.talrirex.smarthome.remotecontrol.config.DeviceTypes;
import com.talrirex.smarthome.remotecontrol.device.DeviceManager;
import com.talrirex.smarthome.remotecontrol.db.DeviceUuidQuery;
import com.talrirex.smarthome.remotecontrol.util.AppPrefs;
import com.talrirex.smarthome.remotecontrol.util.DisplayUtil;
import com.talrirex.smarthome.remotecontrol.util.ObserverRegistry;
import com.talrirex.smarthome.remotecontrol.util.SystemServices;
import com.talrirex.smarthome.remotecontrol.receiver.WiFiDeviceScanReceiver;
import com.talrirex.smarthome.remotecontrol.tv.TvConnectionManager;
import com.talrirex.smarthome.remotecontrol.widget.CentralControlPanel;
import com.talrirex.smarthome.remotecontrol.widget.DisconnectDialog;
import com.talrirex.smarthome.remotecontrol.widget.LongControlButton;
import com.talrirex.smarthome.remotecontrol.widget.MultiDirectionSlidingDrawer;
import com.talrirex.smarthome.remotecontrol.widget.TouchPadView;
import com.talrirex.smarthome.remotecontrol.widget.TouchSeekView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LeTVPanelFragment extends TVPanelFragment implements
        View.OnClickListener,
        ViewTreeObserver.OnGlobalLayoutListener,
        SelectButton.SelectChangeCallback,
        RemoteControlComponentImpl.DlnaCallback,
        TvConnectionManager.ScanCallback2,
        ObserverRegistry.Observer,
        WiFiDeviceScanReceiver.DeviceAddedCallback,
        TouchPadView.ActionListener
{
    /**
     * Central pad: a press starts a fresh repeat timer and picks the direction from where the
     * finger lands. That key keeps repeating until the finger lifts or the gesture is cancelled,
     * whatever the finger does in between.
     */
    private View.OnTouchListener centralTouchListener2 = new View.OnTouchListener()
    {

        private void dispatchCentralKey(MotionEvent event,CentralControlPanel panel)
        {
            String key;
            // zones: 1 up, 2 right, 3 left, 4 down, 5 ok
            switch(DisplayUtil.getTouchZone(event.getX(), event.getY(),panel.getWidth()/2))
            {
                case 1:
                    panel.highlightUp();
                    key = "up";
                    break;
                case 2:
                    panel.highlightRight();
                    key = "right";
                    break;
                case 3:
                    panel.highlightLeft();
                    key = "left";
                    break;
                case 4:
                    panel.highlightDown();
                    key = "down";
                    break;
                case 5:
                    panel.highlightOk();
                    key = "ok";
                    break;
                default:
                    return;
            }

            // Sends once now and schedules the repeat on the timer that restartTimer has just
            // created.
            sendKeyRepeating(key, repeatTimer);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            CentralControlPanel panel = (CentralControlPanel) v;
            switch(event.getAction())
            {

                // Returning true for ACTION_DOWN, through the final return, lets the view keep
                // receiving this gesture's later events. ACTION_MOVE also falls through to that
                // return and changes nothing.
                case MotionEvent.ACTION_DOWN:
                    Log.d(TAG,"Letv--DOWN");
                    restartTimer();
                    dispatchCentralKey(event,panel);
                    break;

                case MotionEvent.ACTION_OUTSIDE:
                case MotionEvent.ACTION_CANCEL:
                // Cancelling the timer stops the repeat. A task that is already running then fails
                // to reschedule, and sendKeyRepeating catches that failure.
                case MotionEvent.ACTION_UP:
                    Log.d(TAG,"panel--action:up");
                    if (repeatTimer != null) {
                        repeatTimer.cancel();
                    }
                    panel.resetState();
                    return false;

            }
            return true;
        }
    };
    /**
     * The VOL and CH buttons share this listener: the button's id picks the key family, and the
     * touch height picks the direction.
     */
    private View.OnTouchListener longButtonTouchListener = new View.OnTouchListener()
    {

        private void dispatchLongButton(LongControlButton button,MotionEvent event)
        {
            // The upper half means up. On a 200 px tall button, y = 80 is below 100, so volume_up
            // or channel_up repeats, while y = 120 gives the down key. A button with any other id
            // only changes its pressed look.
            if(event.getY()<button.getHeight()/2)
            {
                button.pressUp();
                if(button.getId()==R.id.vol)
                {
                    sendKeyRepeating("volume_up",repeatTimer);
                }else if(button.getId()==R.id.ch)
                {
                    sendKeyRepeating("channel_up",repeatTimer);
                }
            }else
            {
                button.pressDown();
                if(button.getId()==R.id.vol)
                {
                    sendKeyRepeating("volume_down",repeatTimer);
                }else if(button.getId()==R.id.ch)
                {
                    sendKeyRepeating("channel_down",repeatTimer);
                }
            }

            return;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            LongControlButton button = (LongControlButton) v;
                switch(event.getAction())
                {

                    case MotionEvent.ACTION_DOWN:
                        // ACTION_DOWN always creates repeatTimer here, and the release branch
                        // below relies on that when it cancels the timer.
                        restartTimer();
                        dispatchLongButton(button,event);
                        break;

                    case MotionEvent.ACTION_OUTSIDE:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        Log.d(TAG,"panel--action:up");
                        repeatTimer.cancel();
                        button.refreshDrawables();
                        return false;

                }
                return true;
        }
    };

    private final static  String TAG = "LeTVPanelFragment";

    /**
     * Mode lists for the selector. Each SelectType carries a drawable and a key (0 telecontrol, 1
     * gesture, 2 mouse), and setDisplayMode persists that key.
     */
    private static List<SelectType> twoModeItems = new ArrayList<>();
    private static List<SelectType> threeModeItems = new ArrayList<>();

    private static SelectType telecontrolItem = new SelectType(R.drawable.mini_ic_telecontrol,0);

    private static SelectType gestureItem = new SelectType(R.drawable.mini_ic_gesture,1);

    private static SelectType mouseItem = new SelectType(R.drawable.mini_ic_mouse,2);

    static
    {
        twoModeItems.add(telecontrolItem);
        twoModeItems.add(gestureItem);

        threeModeItems.add(telecontrolItem);
        threeModeItems.add(gestureItem);
        threeModeItems.add(mouseItem);
    }

    private View rootView2;

    private View touchPanel;
    private TouchPadView touchPad;

    private MultiDirectionSlidingDrawer drawer;
    private DisconnectDialog autoConnectDialog;

    /**
     * deviceFound and targetDevice hold the result of the latest onDevicesFound match; both are
     * reset at the start of every scan result.
     */
    private boolean deviceFound = false;

    /**
     * restartTimer creates a new timer on every press. It is shared by both touch listeners and by
     * RepeatSendTask.
     */
    Timer repeatTimer;

    /**
     * Delay before the next repeat. It is reset to 400 ms on each press, shortened by
     * RepeatSendTask, and written from the timer thread.
     */
    long repeatDelay;

    private DeviceInfo targetDevice;

    public LeTVPanelFragment() {
    }

    /**
     * Runs from onResume when the network is down. It clears the selected device, asks the
     * activity to refresh the shown name on its UI handler, and reloads the control types.
     */
    private void initViews()
    {
        DeviceManager.getInstance().setSelectedDevice((DeviceInfo) null);
        clearPending();
        // handler comes from onAttach. When it is null the name refresh is skipped, and any
        // exception thrown by the refresh is only logged.
        if (handler != null) {
            handler.post(new Runnable() {
                public void run() {
                    try {
                        mainActivity.refreshDeviceName();
                    } catch (Exception e) {
                        Log.e("ss", e.getMessage(), e);
                    }

                }
            });
        }
        List<SelectType> items = new ArrayList();
        items.add(telecontrolItem);
        items.add(new SelectType(R.drawable.mini_ic_gesture, 5));
        items.add(new SelectType(R.drawable.mini_ic_mouse, 6));
        mainActivity.loadControlTypes();
    }

    /**
     * Hides the touch panel first, stores the mode key, and shows the panel again only for the
     * gesture item. The test compares identity, so only the static gestureItem instance counts,
     * and mouse mode leaves the panel hidden.
     */
    private void selectItem(SelectType selectType,boolean switch_) {
        hideTouchPanel();
        setDisplayMode(selectType.getKey());
        if (selectType != telecontrolItem && selectType == gestureItem) {
            showTouchPanel();
        }
    }

    /**
     * called when user touch a key.
     */
    private void sendKey(String name) {
        // power_off never reaches the TV from here; it opens the connection dialog instead.
        if (name.equals("power_off")) {
            showConnectDialog();
            return;
        }
        TvConnectionManager
                .getInstance(mainActivity)
                .postControlAction(name);
        // Every posted action vibrates except move_cursor.
        if ("move_cursor".equals(name)) {
            return;
        }
        SystemServices.vibrate3(BaseApplication.getInstance());
    }

    /**
     * Sends immediately, then schedules a RepeatSendTask after repeatDelay. Once a release has
     * cancelled the timer, Timer.schedule throws IllegalStateException, and that ends the repeat
     * chain.
     */
    private void sendKeyRepeating(String name,Timer timer)
    {
        sendKey(name);
        try{
            timer.schedule(new RepeatSendTask(timer,name),repeatDelay);
        }catch(IllegalStateException ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Starts a device scan only when Wi-Fi is connected and DeviceManager is ready, and results
     * arrive in onDevicesFound. Otherwise the state is only logged.
     */
    private void hideNumPanel() {
        if(!DisplayUtil.isWifiConnected(this.mainActivity) || !DeviceManager.getInstance().isReady()) {
            Log.e("ss", " wlan 不可用 ");
        } else {
            Log.e("ss", " wlan 状态良好 ");
            TvConnectionManager.getInstance(this.mainActivity).scanDevices(this);
        }

    }

    /**
     * Called after a matched device has been connected: it refreshes the device name shown by the
     * activity and reloads its control types.
     */
    private void reconnectDevice(DeviceInfo device) {
        mainActivity.refreshDeviceName();
        toggleNumPanel();
        mainActivity.loadControlTypes();
    }

    private void toggleNumPanel() {
    }

    /**
     * Connects by device id; a null device is ignored.
     */
    private void selectDevice(DeviceInfo deviceInfo) {
        if (deviceInfo != null) {
            TvConnectionManager.getInstance(mainActivity).postConnectDevice(deviceInfo.deviceId);
        }
    }

    /**
     * Needs the views that initViews2 finds, so onCreateView calls it afterward. Each tag is the
     * action name that onClick sends. The speak buttons get no tag here, so clicking them opens
     * SpeakActivity and sends nothing.
     */
    private void bindKeyListeners()
    {
        powerButton.setTag("power_off");
        powerButton.setOnClickListener(this);
        menuButton.setTag("menu");
        settingButton.setTag("setting");
        homeButton.setTag("home");
        backButton.setTag("return");

        homeTouchButton.setTag("home");
        backTouchButton.setTag("return");
        settingTouchButton.setTag("setting");
        powerTouchButton.setTag("power_off");
        menuTouchButton.setTag("menu");

        settingTouchButton.setOnClickListener(this);
        powerTouchButton.setOnClickListener(this);
        menuTouchButton.setOnClickListener(this);

        menuButton.setOnClickListener(this);
        settingButton.setOnClickListener(this);
        homeButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        extraButton.setOnClickListener(this);
        homeTouchButton.setOnClickListener(this);
        backTouchButton.setOnClickListener(this);
        speakTouchButton.setOnClickListener(this);
        centralPanel.setOnTouchListener(
                centralTouchListener2
        );
        volumeButton.setOnTouchListener(longButtonTouchListener);
        channelButton.setOnTouchListener(longButtonTouchListener);
    }

    /**
     * Looks up every control in the inflated layout. Volume and channel are both
     * LongControlButton, and setIsVol(false) marks the channel one.
     */
    private void initViews2()
    {
        voicePanel = rootView2.findViewById(R.id.layout_voice_panel);
        powerButton = (ImageButton) rootView2.findViewById(R.id.power);
        menuButton = (ImageButton) rootView2.findViewById(R.id.menu);
        settingButton = (ImageButton) rootView2.findViewById(R.id.setting);
        homeButton = (ImageButton) rootView2.findViewById(R.id.home);
        backButton = (ImageButton) rootView2.findViewById(R.id.back);
        extraButton = (ImageButton) rootView2.findViewById(R.id.speak);

        homeTouchButton = (ImageButton) rootView2.findViewById(R.id.home_in_touch);
        backTouchButton = (ImageButton) rootView2.findViewById(R.id.back_in_touch);
        speakTouchButton = (ImageButton) rootView2.findViewById(R.id.speak_in_touch);
        settingTouchButton = (ImageButton)rootView2.findViewById(R.id.setting_in_touch);
        powerTouchButton = (ImageButton)rootView2.findViewById(R.id.power_in_touch);
        menuTouchButton = (ImageButton)rootView2.findViewById(R.id.menu_in_touch);
        centralPanel = (CentralControlPanel) rootView2
                .findViewById(R.id.centrol_control);
        volumeButton = (LongControlButton) rootView2.findViewById(R.id.vol);
        channelButton = (LongControlButton) rootView2.findViewById(R.id.ch);
        volumeButton.setText("VOL");
        channelButton.setText("CH");
        channelButton.setIsVol(false);
        voicePanel = rootView2.findViewById(R.id.layout_voice_panel);

        numPanel = rootView2.findViewById(R.id.layout_num_panel);
        numGrid = (GridView) rootView2.findViewById(R.id.numpanel_grid);

        Log.d(TAG,"digitGrid = "+numGrid);

        touchPanel = rootView2.findViewById(R.id.layout_touch_panel);
        // A clickable panel consumes touches, so touches on it are not passed to views behind it.
        touchPanel.setClickable(true);
        touchPad = (TouchPadView) rootView2.findViewById(R.id.touchapad_view);
        touchPad.setActionListener(this);


        touchPanel.setTag("mouse_press");

        TouchSeekView tvSeekView = (TouchSeekView) rootView2.findViewById(R.id.touch_pad_vol_view);
        TouchSeekView chSeekView = (TouchSeekView) rootView2.findViewById(R.id.touch_pad_ch_view);
        // Seek strips send one key per reported action: 101 or 103 steps up, 102 or 104 steps
        // down, and any other code is ignored. No repeat timer is involved.
        tvSeekView.setTouchActionListener(new TouchSeekView.SeekActionListener() {
            @Override
            public void onAction(TouchSeekView view, int action) {
                switch (action) {
                    case 101:
                    case 103:
                        sendKey("volume_up");
                        break;
                    case 102:
                    case 104:
                        sendKey("volume_down");
                        break;
                }
            }
        });
        chSeekView.setTouchActionListener(new TouchSeekView.SeekActionListener() {
            @Override
            public void onAction(TouchSeekView view, int action) {
                switch (action) {
                    case 101:
                    case 103:
                        sendKey("channel_up");
                        break;
                    case 102:
                    case 104:
                        sendKey("channel_down");
                        break;
                }
            }
        });

        // The tip layout is always hidden on this panel.
        rootView2.findViewById(R.id.tip_layout).setVisibility(View.GONE);
    }

    /**
     * Called on each press: it resets the delay to 400 ms and replaces any previous timer,
     * cancelling it so that a repeat left over from an earlier press cannot keep running.
     */
    private void restartTimer()
    {
        repeatDelay = 400L;
        if(repeatTimer!=null)
        {
            repeatTimer.cancel();
        }
        repeatTimer = new Timer();
    }

    private void openSpeakActivity() {
        Intent speakIntent = new Intent();
        speakIntent.setClass(getContext(), SpeakActivity.class);
        startActivity(speakIntent);
    }

    private void showTouchPanel() {
        touchPanel.setVisibility(View.VISIBLE);
    }

    private void hideTouchPanel() {
        touchPanel.setVisibility(View.GONE);
    }

    /**
     * The dialog is created once and reused on later power presses.
     */
    private void showConnectDialog() {
        if (autoConnectDialog == null) {
            autoConnectDialog = new DisconnectDialog(mainActivity);
        }
        autoConnectDialog.show();
    }
    private void clearPending() {

    }

    /**
     * Maps a stored type to a mode item: 1 gesture, 2 mouse, anything else telecontrol. For
     * example, a value of 1 read from AppPrefs in onCreateView restores gesture mode and shows the
     * touch panel.
     */
    public void selectMode(int type, boolean b) {
        SelectType mode = telecontrolItem;
        if (type == 1) {
            mode = gestureItem;
        } else if (type == 2) {
            mode = mouseItem;
        }
        selectItem(mode, b);
    }

    @Override
    public void onDeviceAdded(DeviceInfo deviceInfo) {
        if (AppPrefs.getDeviceInfo() != null && AppPrefs.getDeviceInfo().deviceId.equals(deviceInfo.deviceId)) {
            DeviceManager.getInstance().setSelectedDevice(deviceInfo);
            selectDevice(deviceInfo);
            mainActivity.getSupportActionBar().setTitle(deviceInfo.deviceName);
        } else {
            LogUtil.debug(TAG, "the add devicie is " + deviceInfo.deviceName);
        }
    }

    @Override
    public void onSelectChanged(SelectButton selectButton, SelectType oldSelected, SelectType newSelected) {
        Log.e("kk", "    " + newSelected);
        selectItem(newSelected, true);
    }

    @Override
    public void onAction(TouchPadView padView, int action) {
        String controlAction;
        switch (action) {
            case 0:
                controlAction = "ok";
                break;
            case 1:
                controlAction = "up";
                break;
            case 2:
                controlAction = "right";
                break;
            case 3:
                controlAction = "down";
                break;
            case 4:
                controlAction = "left";
                break;
            default:
                return;
        }
        sendKey(controlAction);
    }

    @Override
    public void onDevicesFound(List<DeviceInfo> infos) {
        if (infos == null || infos.isEmpty()) {
            LogUtil.debug(TAG, "device list is empty");
        } else {
            DeviceInfo currDeviceInfo = DeviceManager.getInstance().getSelectedDevice();
            AppPrefs.getInstance(mainActivity);
            DeviceInfo lastWorkingDevice = AppPrefs.getDeviceInfo();
            List<String> currUuidList = DeviceUuidQuery.getDeviceUuids();
            this.deviceFound = false;
            this.targetDevice = null;
            // When the uuid list is null nothing is matched, even if the saved device is among the
            // results.
            if(infos != null && currUuidList != null) {
                int index;
                if(lastWorkingDevice != null) {
                    for(index = 0; index < infos.size(); ++index) {
                        if(lastWorkingDevice.deviceId.equals(infos.get(index).deviceId)) {
                            this.deviceFound = true;
                            // The saved object, not the scanned one, becomes the target.
                            this.targetDevice = lastWorkingDevice;
                            break;
                        }
                    }
                }

                if(!this.deviceFound) {
                    for(index = 0; index < currUuidList.size(); ++index) {
                        for (DeviceInfo info : infos) {
                            if (info.deviceId.equals(currUuidList.get(index))) {
                                this.deviceFound = true;
                                this.targetDevice = info;
                                break;
                            }
                        }
                        if (this.deviceFound) {
                            break;
                        }
                    }
                }
            }

            Log.e("ss", " 匹配目标 是否找到目标 " + this.deviceFound + " 当前正在连接的设备 " + currDeviceInfo + " 目标的设备 " + this.targetDevice);

            if(deviceFound)
            {
                LogUtil.debug(TAG, "上次是 " + AppPrefs.getLastDeviceType(mainActivity) + " 连接");

                // Reconnection happens on its own only when the last connection was TYPE_2 and the
                // target is the saved device. A match found through the uuid list is logged and
                // left unconnected.
                if(AppPrefs.getLastDeviceType(mainActivity)==AppPrefs.TYPE_2)
                {
                    if(targetDevice!=null&&lastWorkingDevice!=null&&targetDevice.deviceId.equals(lastWorkingDevice.deviceId))
                    {
                        LogUtil.debug(TAG, "找到了上次连过的设备直接连接");
                        // The device is selected before connecting, and reconnectDevice then
                        // refreshes the activity's name and control types.
                        DeviceManager.getInstance().setSelectedDevice(targetDevice);
                        selectDevice(targetDevice);
                        reconnectDevice(targetDevice);
                    }else
                    {
                        LogUtil.debug(TAG, "找到了以前连过的设备,弹出自动连接对话框");
                    }
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                sendKey("volume_up");
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                sendKey("volume_down");
                break;
        }
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode) {
        return super.onKeyUp(keyCode);
    }

    protected void setDisplayMode(int mode) {
        AppPrefs.setCtrlPanelType(mode);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        toggleNumPanel();

        try {
            // Posting to the root view defers the read until after layout, when the action bar has
            // a real height. The value is stored in DeviceTypes.selectedSource.
            rootView2.post(new Runnable() {
                public void run() {
                    int actionBarHeight = LeTVPanelFragment.this.mainActivity.getSupportActionBar().getHeight();
                    DeviceTypes.selectedSource = actionBarHeight;
                }
            });
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onClick(View v) {

        // Speak buttons open SpeakActivity. Any view with a tag then also sends that tag as an
        // action, so both kinds of button go through one listener.
        if ((v.getId() == R.id.speak)||(v.getId() == R.id.speak_in_touch))
        {
            openSpeakActivity();
        }

        if (v.getTag() != null) {
            sendKey(v.getTag().toString());
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are found before the scan starts and before listeners are bound. selectMode runs
        // last, so the touch panel exists when it is shown or hidden.
        rootView2 = inflater.inflate(R.layout.fragment_letv, container, false);
        this.drawer = (MultiDirectionSlidingDrawer) rootView2.findViewById(R.id.drawer);
        // Each registration here is undone in onDestroyView.
        DeviceManager.getInstance().addDlnaCallback(this);
        WiFiDeviceScanReceiver.getInstance().addCallback(this);

        this.initViews2();
        this.hideNumPanel();
        ObserverRegistry.register(this);
        this.bindKeyListeners();
        this.rootView2.getRootView().getViewTreeObserver().addOnGlobalLayoutListener(this);
        this.selectMode(AppPrefs.getCtrlPanelType(), false);

        return rootView2;
    }

    public void onDestroyView() {
        ObserverRegistry.unregister(this);
        WiFiDeviceScanReceiver.getInstance().removeCallback(this);
        DeviceManager.getInstance().removeDlnaCallback(this);
        // Removes the scan callback that hideNumPanel may have registered through scanDevices.
        TvConnectionManager.getInstance(this.mainActivity).removeScanCallback(this);
        this.rootView2.getRootView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
        super.onDestroyView();
    }

    /**
     * Measures the space left outside this view: root height minus the themed action bar size,
     * minus a 25 dp top margin rounded up, minus this view's height. At density 3 the margin is 75
     * px, so a 1920 px root, a 168 px bar and a 1600 px view give 77. The result is only logged.
     */
    public void onGlobalLayout() {
        BaseApplication app = BaseApplication.getInstance();
        Context ctx = app.getBaseContext();
        TypedArray typedArray = ctx.obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        int actionBarHeight = (int)typedArray.getDimension(0, 0.0F);
        int TopMagrinHeight = (int)Math.ceil(25.0F * ctx.getResources().getDisplayMetrics().density);
        int heightDiff = this.rootView2.getRootView().getHeight() - actionBarHeight - TopMagrinHeight - this.rootView2.getHeight();
        Log.e("ss", "heightDiff " + heightDiff);
    }

    public void onPause() {
        Log.e("ss", "onPause ");
        super.onPause();
    }

    public void onResume() {
        super.onResume();

        try {
            // The panel resets its device state only when the view exists and the network is down.
            // Failures there are logged rather than thrown.
            if(rootView2 != null && !SystemServices.isNetworkConnected(this.getActivity())) {
                this.initViews();
            }
        } catch (Exception e) {
            LogUtil.error(TAG, " onResume WIFI 不可用 切换连接方式 异常 " + e.getMessage(), e);
        }
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
    }

    /**
     * Repeat step run on the timer thread. It resends the key and schedules the next run, then
     * shortens repeatDelay by 130 ms down to a floor of 60 ms.
     */
    private class RepeatSendTask extends TimerTask {

        private String key;
        private final  int minDelay = 60;
        private final  int stepDelay = 130;
        private Timer timer;

        public RepeatSendTask(Timer timer,String key)
        {
            this.timer = timer;
            this.key = key;
        }

        @Override
        public void run()
        {
            sendKeyRepeating(key,timer);
            // Trace from 400: the first run schedules at 400 and then drops the delay to 270, then
            // 140; then 10 is clamped to 60 and stays there. Sends are therefore spaced 400, 400,
            // 270, 140, 60, 60 ms.
            if(repeatDelay>minDelay)
            {
                repeatDelay -= stepDelay;
                if(repeatDelay<minDelay)
                {
                    repeatDelay = minDelay;
                }
            }
        }
    }
}
