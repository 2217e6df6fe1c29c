package com.talrirex.smarthome.remotecontrol.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The volume rocker of an amplifier's (PA) panel layout; it works as the TV's LongControlButton.
 */
public class PALongControlButton extends LongControlButton {

    public PALongControlButton(Context context) {
        super(context);
    }

    public PALongControlButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
