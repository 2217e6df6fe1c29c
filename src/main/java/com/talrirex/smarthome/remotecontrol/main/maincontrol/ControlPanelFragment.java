/*
 * Base for remote-control panels hosted by MainControlActivity: subclasses handle hardware key
 * presses through onKeyDown and onKeyUp, and share the activity's UI handler, which is captured on
 * attach.
 */
package com.talrirex.smarthome.remotecontrol.main.maincontrol;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

public abstract class ControlPanelFragment extends Fragment implements View.OnTouchListener {

    protected Handler handler;
    protected MainControlActivity mainActivity;

    public abstract boolean onKeyDown(int keyCode);


    public abstract boolean onKeyUp(int keyCode);

    @Override
    public void onAttach(Activity activity) {
        // The host must be a MainControlActivity; any other activity fails this cast.
        mainActivity = (MainControlActivity) activity;
        handler = mainActivity.getUIHandler();
        super.onAttach(activity);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
    }
}
