/*
 * Settings screen for the selected remote. It shows the device name from DeviceManager and two
 * toggles, vibration and volume-button control, and writes each toggle to AppPrefs as soon as it
 * changes. onCreate colors the status bar, inflates the layout, wires the views, and then loads
 * the saved values into the toggles.
 */
package com.talrirex.smarthome.remotecontrol.main.maincontrol;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.pritelor.source.aidl.DeviceInfo;
import com.talrirex.smarthome.application.BaseApplication;
import com.talrirex.smarthome.common.utils.StatusBarUtil;
import com.talrirex.smarthome.remotecontrol.R;
import com.talrirex.smarthome.remotecontrol.device.DeviceManager;
import com.talrirex.smarthome.remotecontrol.util.AppPrefs;

public class ControllerSettingActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private TextView titleView;
    private TextView    nameView;
    private ToggleButton shakeToggle;
    private ToggleButton volToggle;

    private void initViews()
    {
        toolbar = (Toolbar) findViewById(R.id.mc_toolbar);
        toolbar.setNavigationIcon(R.drawable.menu_back_arrow);
        titleView = (TextView) findViewById(R.id.action_bar_title);
        titleView.setText(R.string.more);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Tapping the navigation arrow finishes this activity and returns to whatever started it.
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });
        nameView = (TextView) findViewById(R.id.name_tv);
        // A device must already be selected in DeviceManager, because its name is read directly.
        DeviceInfo device = DeviceManager.getInstance().getSelectedDevice();
        nameView.setText(device.deviceName);
        shakeToggle = (ToggleButton) findViewById(R.id.shake_tb);
        shakeToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked)
            {
                // Each toggle change is stored immediately; there is no separate save step.
                AppPrefs.setCanVibrator(
                        BaseApplication.getInstance().getApplicationContext(), checked
                );
            }
        });
        volToggle = (ToggleButton) findViewById(R.id.vol_tb);
        volToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked)
            {
                AppPrefs.setCanUseVolButton(
                        BaseApplication.getInstance().getApplicationContext(), checked
                );
            }
        });
    }

    private void loadSettings()
    {
        // This runs after the listeners are attached. When setChecked changes the state, it fires
        // them, and they store the value that was just read back into AppPrefs.
        shakeToggle.setChecked(AppPrefs.canVibrator(BaseApplication.getInstance().getApplicationContext()));
        volToggle.setChecked(AppPrefs.canUseVolButton(BaseApplication.getInstance().getApplicationContext()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Context.getColor exists only from API 23 (M), so older versions read the color through
        // Resources.
        int color = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                getColor(R.color.colorWhite) : getResources().getColor(R.color.colorWhite);
        StatusBarUtil.setStatusBarColor(this, color);
        setContentView(R.layout.activity_controller_setting);
        // initViews must come before loadSettings, which uses the toggles that initViews finds.
        initViews();
        loadSettings();
    }
}
