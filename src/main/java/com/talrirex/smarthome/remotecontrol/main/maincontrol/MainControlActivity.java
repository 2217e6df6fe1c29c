/*
 * Hosts the remote-control screen: a toolbar, a left drawer whose menu is driven by a slide-menu
 * manager, and a container (R.id.main_control) that holds one control-panel fragment at a time.
 * onCreate marks the device manager as disconnected, asks the TV connection manager to connect the
 * selected device, builds the views, adds the default panel fragment and requests permissions.
 * showPanel later swaps in other panels. The options menu and the control-type popup are built in
 * onCreateOptionsMenu, after onCreate, so several callbacks null-check them. Volume keys are
 * forwarded to the current panel, and onDestroy saves the selected device and asks the connection
 * manager to stop mirroring.
 */
package com.talrirex.smarthome.remotecontrol.main.maincontrol;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pritelor.source.aidl.DeviceInfo;
import com.talrirex.smarthome.application.BaseApplication;
import com.talrirex.smarthome.common.utils.LogUtil;
import com.talrirex.smarthome.common.utils.StatusBarUtil;
import com.talrirex.smarthome.remotecontrol.R;
import com.talrirex.smarthome.remotecontrol.adapter.ControlTypeAdapter;
import com.talrirex.smarthome.remotecontrol.config.DeviceTypes;
import com.talrirex.smarthome.remotecontrol.device.DeviceManager;
import com.talrirex.smarthome.remotecontrol.permission.PermissionCallback;
import com.talrirex.smarthome.remotecontrol.permission.PermissionDialogs;
import com.talrirex.smarthome.remotecontrol.permission.PermissionUtil;
import com.talrirex.smarthome.remotecontrol.util.AppPrefs;
import com.talrirex.smarthome.remotecontrol.util.LocationTracker;
import com.talrirex.smarthome.remotecontrol.main.slidemenu.SlideMenuFragment;
import com.talrirex.smarthome.remotecontrol.main.slidemenu.SlideMenuManager;
import com.talrirex.smarthome.remotecontrol.tv.TvConnectionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class MainControlActivity extends AppCompatActivity implements SlideMenuFragment.FragmentCallbacks {
    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private ImageView backButton;
    private View leftLayout;
    /**
     * Snapshot of the drawer state, taken only in showPanel; the drawer listener does not update
     * it. onCreateOptionsMenu reads it to decide whether to show the control-type item.
     */
    private boolean drawerOpen;

    private SlideMenuManager slideMenuManager;

    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private ControlPanelFragment panelFragment;
    private Menu menu;
    private MenuItem moreItem;
    private MenuItem controlTypeItem;

    private TextView titleView;

    /**
     * Read from the "first_pref" preferences in onCreate before initViews, which opens the drawer
     * once and writes false back.
     */
    private boolean firstLaunch;// 判断程序是否第一次启动

    private Context appContext;

    private Handler uiHandler;

    /**
     * Rows for the control-type popup, filled by loadControlTypes. Each map holds a single entry
     * from a label string to a drawable id.
     */
    private List<Map<String, Integer>> controlTypes;
    private ListView controlTypeList;
    private View popupView;
    private ControlTypeAdapter controlTypeAdapter;

    private PopupWindow popupWindow;

    /**
     * Can only show the two items. Passing false leaves their current visibility unchanged. Both
     * items must exist already, so onCreateOptionsMenu must have run.
     */
    private void setMenuItemsVisible(boolean isBackHome) {
        if (isBackHome) {
            moreItem.setVisible(true);
            controlTypeItem.setVisible(true);
        }
    }

    /**
     * The request counts as successful only when PermissionUtil.allGranted accepts every entry.
     * With no callback registered, the result is dropped.
     */
    private void handlePermissionResult(int[] grantResults) {
        if (permissionCallback == null) {
            return;
        }
        boolean gotAllPermissions = PermissionUtil.allGranted(grantResults);

        if (gotAllPermissions) {
            permissionCallback.onGranted();
        } else {
            permissionCallback.onDenied();
        }
    }

    private PermissionCallback permissionCallback;

    private void setPermissionCallback(PermissionCallback callback) {
        this.permissionCallback = callback;
    }

    /**
     * Registered by checkPermissions. On grant it only logs. On denial it shows the dialog listing
     * the permissions that PermissionUtil reports as denied.
     */
    private PermissionCallback permissionCallbackImpl = new PermissionCallback() {

        @Override
        public void onGranted() {
            LogUtil.debug(TAG, "Permission is granted so init other data");

        }

        @Override
        public void onDenied() {
            LogUtil.debug(TAG, "Permission is rejected so finish!");
            PermissionDialogs.showNeverAskDialog(MainControlActivity.this, PermissionUtil.getDeniedPermissions());
        }

    };

    /**
     * A null or empty name falls back to a fixed string resource, so refreshDeviceName can pass
     * null when no device is selected.
     */
    private void setTitleText(String deviceName) {
        if (TextUtils.isEmpty(deviceName)) {
            titleView.setText(R.string.letv);
        } else {
            titleView.setText(deviceName);
        }
    }

    /**
     * Runtime permissions exist only from API 23 (Android 6.0), so older versions skip the
     * request. The method is called from both onCreate and onResume, so the request is made again
     * each time the screen comes back to the foreground.
     */
    private void checkPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setPermissionCallback(permissionCallbackImpl);
            PermissionUtil.requestPermissions(this);
        }
    }

    private void openSettings() {
        Intent settingIntent = new Intent();
        settingIntent.setClass(this, ControllerSettingActivity.class);
        startActivity(settingIntent);
    }

    /**
     * Does nothing until onCreateOptionsMenu has built the window. Otherwise it shows the popup
     * below the title, offset 280 px right and 10 px down, or dismisses it if it is already
     * showing.
     */
    private void toggleControlTypePopup() {
        if (popupWindow == null) {
            return;
        }
        if (!popupWindow.isShowing()) {
            popupWindow.showAsDropDown(titleView, 280, 10);
        } else {
            popupWindow.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow();
        setContentView(R.layout.activity_main_control);

        // The connected flag is cleared before the connection to the selected device id is queued,
        // so the screen starts in a disconnected state while that connection is attempted.
        DeviceManager.getInstance().setConnected(false);
        TvConnectionManager.getInstance(this).postConnectDevice(DeviceManager.getInstance().getSelectedDeviceId());

        // The activity itself is the context used later to inflate the popup and build its
        // adapter.
        appContext = this;
        // firstLaunch must be read before initViews, which uses it to decide whether to open the
        // drawer.
        SharedPreferences pref = getSharedPreferences("first_pref", MODE_PRIVATE);
        firstLaunch = pref.getBoolean("isFirst", true);

        initViews();

        slideMenuManager = new SlideMenuManager(this);

        // The handler must exist before initPanelFragment, which posts to it.
        uiHandler = new Handler();
        initPanelFragment();
        checkPermissions();
    }

    /**
     * The window is shown over the lock screen only when the keyguard is both locked and secured
     * by a credential. A lock without a credential leaves the flag off.
     */
    private void setupWindow() {
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        boolean isLocked = keyguardManager.isKeyguardLocked();
        boolean isSecured = keyguardManager.isKeyguardSecure();
        if (isLocked && isSecured) {
            getWindow().addFlags(LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }

        StatusBarUtil.setStatusBarColor(this,getResources().getColor(R.color.colorWhite));
    }

    @SuppressLint("ResourceAsColor")
    private void initViews() {
        backButton = findViewById(R.id.back_iv);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        toolbar = (Toolbar) findViewById(R.id.mc_toolbar);
        setSupportActionBar(toolbar);
        // The home button acts as the drawer toggle, handled in onOptionsItemSelected. The
        // built-in title is hidden because titleView shows the device name instead.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        titleView = findViewById(R.id.action_bar_title);
        // Requires a selected device at this point, because its name is read directly.
        titleView.setText(DeviceManager.getInstance().getSelectedDevice().deviceName);

        drawerLayout = (DrawerLayout) findViewById(R.id.mc_drawer_layout);
        leftLayout = findViewById(R.id.left_layout);
        // On first launch the drawer opens once. The flag is written synchronously with commit, so
        // the next start skips this step.
        if (firstLaunch) {
            drawerLayout.openDrawer(leftLayout);
            SharedPreferences pref = getSharedPreferences("first_pref", MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("isFirst", false);
            editor.commit();
        }

        // Swaps the home icon and the visibility of the back button and menu items as the drawer
        // moves. When closed, the back button and control-type item show and the settings item
        // hides. When open, the reverse applies.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close) {

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                drawerToggle.setHomeAsUpIndicator(R.drawable.menu_back_tv);

                backButton.setVisibility(View.VISIBLE);
                drawerToggle.syncState();
                if (moreItem != null) {
                    moreItem.setVisible(false);
                }
                try {
                    if (controlTypeItem != null) {
                        controlTypeItem.setVisible(true);
                    }
                    if (panelType == -1) {
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                drawerToggle.setHomeAsUpIndicator(R.drawable.menu_back_arrow);

                backButton.setVisibility(View.INVISIBLE);
                drawerToggle.syncState();
                if (moreItem != null) {
                    moreItem.setVisible(true);
                }
                if (controlTypeItem != null) {
                    controlTypeItem.setVisible(false);
                }
            }

        };

        // The hamburger indicator is disabled so the custom home-as-up drawable shows instead. The
        // toggle is registered as a drawer listener so its open and close callbacks run.
        drawerToggle.setDrawerIndicatorEnabled(false);
        drawerToggle.setHomeAsUpIndicator(R.drawable.menu_back_tv);
        drawerToggle.syncState();
        drawerLayout.addDrawerListener(drawerToggle);

        /**
         * 获取toolbar的高度
         */
        DeviceTypes.selectedSource = getSupportActionBar().getHeight();

    }

    /**
     * Maps the stored panel type to the toolbar icon and the highlighted popup row: 0 is remote, 1
     * is gesture, and any other value changes nothing. It writes to controlTypeItem and
     * controlTypeAdapter, so it must run after initControlTypePopup.
     */
    private void updateControlTypeIcon() {
        switch (AppPrefs.getCtrlPanelType()) {
            case 0:
                controlTypeItem.setIcon(R.drawable.mini_ic_telecontrol);
                controlTypeAdapter.setSelectedId(0);
                break;
            case 1:
                controlTypeItem.setIcon(R.drawable.mini_ic_gesture);
                controlTypeAdapter.setSelectedId(1);
                break;

            default:
                break;
        }

    }

    // 初始化“遥控器”popupWindow
    private void initControlTypePopup() {
        // The popup size scales from a 1080 px-wide design. On a 720 px screen, scale is 0.667, so
        // width 350*0.667 gives 233 px and height 330*0.667 gives 220 px after the int casts.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        LogUtil.verbose(TAG, "===手机屏幕分辨率为===" + " width: " + dm.widthPixels + " height: " + dm.heightPixels);
        float width = dm.widthPixels;
        float scale = width / 1080;
        width = 350 * scale;
        float height = 330 * scale;
        LogUtil.verbose(TAG, "===width==" + width + "===height===" + height + "===scale===" + scale);

        controlTypes = new ArrayList<Map<String, Integer>>();
        popupView = View.inflate(appContext, R.layout.layout_controltype, null);
        // The window is created focusable and given a background with outside touches enabled, so
        // a tap outside the popup can close it.
        popupWindow = new PopupWindow(popupView, (int) width, (int) height, true);

        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_corner_menu));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);

        controlTypeList = (ListView) popupView.findViewById(R.id.control_type_list);

        // The adapter is built on the still-empty list. loadControlTypes then fills the list and
        // pushes the rows to the adapter.
        controlTypeAdapter = new ControlTypeAdapter(appContext, controlTypes);
        controlTypeList.setAdapter(controlTypeAdapter);

        loadControlTypes();

        controlTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                if (controlTypeAdapter != null) {
                    Map<String, Integer> map = controlTypeAdapter.getItemAt(position);
                    LeTVPanelFragment letvPanelFragment = null;
                    if (panelFragment != null && panelFragment instanceof LeTVPanelFragment) {
                        letvPanelFragment = (LeTVPanelFragment) panelFragment;
                    }
                    // Row positions 0 and 1 match the order set in loadControlTypes, so the
                    // highlighted row follows the chosen mode.
                    controlTypeAdapter.setSelectedId(position);
                    if (map != null) {
                        for (final String key : map.keySet()) {
                            if (key.equals(getString(R.string.control_type_telcontrol))) {
                                controlTypeItem.setIcon(R.drawable.mini_ic_telecontrol);
                                if (letvPanelFragment != null) {
                                    letvPanelFragment.selectMode(0, true);
                                }
                            } else if (key.equals(getString(R.string.control_type_gesture))) {
                                controlTypeItem.setIcon(R.drawable.mini_ic_gesture);
                                if (letvPanelFragment != null) {
                                    letvPanelFragment.selectMode(1, true);
                                }
                            }
                        }
                    }
                }
                toggleControlTypePopup();
            }
        });
    }

    /**
     * The first transaction is kept in a field. panelType still holds its initial -1 here, and
     * that is the position passed to the slide menu.
     */
    private void initPanelFragment() {
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();

        if (panelFragment == null) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 1000 * 8);
            panelFragment = new LeTVPanelFragment();
        }
        slideMenuManager.setMenuPosition(panelType);

        // The fragment is tagged with its class name, as showPanel also does for the panels it
        // adds.
        fragmentTransaction.add(R.id.main_control, panelFragment, panelFragment.getClass().getName());
        fragmentTransaction.commit();
    }

    /**
     * The title always follows the selected device. The slide menu is updated only when a device
     * exists. With no device, the title falls back to the default string.
     */
    public void refreshDeviceName() {
        DeviceInfo device = DeviceManager.getInstance().getSelectedDevice();
        String deviceName = null;
        if (device != null) {
            deviceName = device.deviceName;
            slideMenuManager.setDeviceName(deviceName);
        }
        setTitleText(deviceName);
    }

    /**
     * Type of the panel last shown through showPanel. It is -1 until showPanel runs, and
     * onDrawerClosed checks that value.
     */
    private int panelType = -1;

    /**
     * Swaps panels by removing the current fragment and adding the new one in a single
     * transaction. A panel that is already attached is ignored. commitAllowingStateLoss lets the
     * swap run even after the activity's state has been saved. If the drawer is open and menus are
     * to be shown, the drawer closes so the new panel is visible.
     */
    public void showPanel(ControlPanelFragment panel, Bundle args, String deviceName, boolean isShowMenus,
                          int panelType) {
        LogUtil.debug(TAG,
                "device name is " + deviceName);
        if (panel != null && panel.isAdded()) {
            return;
        }
        // Requires a non-null panel, since its arguments are set and it is added below.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.remove(panelFragment);
        // 替换
        panel.setArguments(args);
        transaction.add(R.id.main_control, panel, panel.getClass().getName());
        transaction.commitAllowingStateLoss();
        panelFragment = panel;
        setTitleText(deviceName);
        setMenuItemsVisible(isShowMenus);
        // Captured here for onCreateOptionsMenu to read later.
        drawerOpen = drawerLayout.isDrawerOpen(leftLayout);
        this.panelType = panelType;
        if (drawerOpen && isShowMenus) {
            drawerLayout.closeDrawer(leftLayout);
        }

    }

    private final static String TAG = "MainControlActivity";

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (AppPrefs.canUseVolButton(this) && panelFragment.onKeyDown(keyCode)) {
                    return true;
                }
                break;
            default:
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (AppPrefs.canUseVolButton(this) && panelFragment.onKeyUp(keyCode)) {
                    return true;
                }
                break;
            default:
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toggle's own indicator is disabled, so the home button opens and closes the drawer
        // directly here.
        if (item.getItemId() == android.R.id.home) {
            if (drawerLayout.isDrawerOpen(leftLayout)) {
                drawerLayout.closeDrawer(leftLayout);
            } else {
                drawerLayout.openDrawer(leftLayout);
            }
            return true;
        }
        if (item.getItemId() == R.id.more) {
            openSettings();
            return true;
        }
        if (item.getItemId() == R.id.action_control_type) {
            toggleControlTypePopup();
            return true;
        }

        // Unknown items return false so other handlers can process them.
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Runs after onCreate. Until it runs, the menu items and the popup are null.
        this.menu = menu;
        getMenuInflater().inflate(R.menu.menu_home_actionbar, menu);

        moreItem = this.menu.findItem(R.id.more);
        controlTypeItem = this.menu.findItem(R.id.action_control_type);
        // The control-type item is shown unless showPanel recorded an open drawer.
        if (!drawerOpen) {
            controlTypeItem.setVisible(true);
        }
        // Order matters: the popup creates the adapter that updateControlTypeIcon writes to.
        initControlTypePopup();
        updateControlTypeIcon();

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Re-syncs the toggle after restored state is applied, so the indicator matches the
        // drawer.
        super.onPostCreate(savedInstanceState);
        if (drawerToggle != null) {
            drawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onPause() {
        // Location updates stop whenever the screen leaves the foreground.
        LocationTracker.getInstance().stopLocationUpdates();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Each resume re-runs the permission check and sends the resume-service broadcast action.
        checkPermissions();
        sendBroadcast(new Intent("com.letv.android.remotecontrol.ACTION_RESUME_SERVICE"));
        super.onResume();
    }

    /**
     * Rebuilds the list in place with exactly two rows: remote first, then gesture. That order is
     * what makes positions 0 and 1 match the panel modes. Clearing first means repeated calls do
     * not duplicate rows.
     */
    public void loadControlTypes() {
        Map<String, Integer> telControlType = new HashMap<String, Integer>();
        telControlType.put(getString(R.string.control_type_telcontrol), R.drawable.list_ic_telecontrol);
        Map<String, Integer> gestureControlType = new HashMap<String, Integer>();
        gestureControlType.put(getString(R.string.control_type_gesture), R.drawable.list_ic_gesture);

        if (controlTypes == null) {
            controlTypes = new ArrayList<Map<String, Integer>>();
        }
        controlTypes.clear();
        controlTypes.add(telControlType);
        controlTypes.add(gestureControlType);
        if (controlTypeAdapter != null) {
            controlTypeAdapter.setItems(controlTypes);
            controlTypeAdapter.notifyDataSetChanged();
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only results for request code 17 reach the permission callback. Any other code is passed
        // to the superclass.
        switch (requestCode) {
            case 17:
                handlePermissionResult(grantResults);
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Before leaving, the title and slide menu are refreshed, and the device manager is told
        // that no control panel is showing.
        refreshDeviceName();
        DeviceManager.getInstance().setControlPanelShowing(false);
        super.onBackPressed();
    }

    /**
     * Returns the handler created in onCreate. It is null before onCreate runs.
     */
    public Handler getUIHandler() {
        return this.uiHandler;
    }

    @Override
    protected void onDestroy() {

        Log.v(TAG, "--- MainControl onDestroy ---");
        PermissionUtil.setDialogShowing(false);

        // Only a non-null selected device is saved through AppPrefs.
        if (DeviceManager.getInstance().getSelectedDevice() != null) {
            // 保存当前连接的设备
            LogUtil.debug(TAG,
                    "保存当前连接的设备" + DeviceManager.getInstance().getSelectedDevice().deviceName);
            AppPrefs.saveDeviceInfo(DeviceManager.getInstance().getSelectedDevice());
        }

        // Each teardown step has its own try, so a failure in one does not skip the rest.
        // super.onDestroy runs between them. The stop-mirror request comes last and is sent only
        // when a device id is selected.
        try {
            BaseApplication.getInstance().onAppInit();
        } catch (Exception e) {
            LogUtil.error(TAG, e.getMessage(), e);
        }

        try {
            super.onDestroy();
        } catch (Exception e) {
            LogUtil.logError(TAG, "MainControlActivity.onDestroy err" + e.getMessage());
        }
        try {
            String deviceId = DeviceManager.getInstance().getSelectedDeviceId();
            if (deviceId != null) {
                TvConnectionManager.getInstance(this).postStopMirror(deviceId);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
