package com.talrirex.smarthome.remotecontrol.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The channel rocker of a projector's panel layout; it works as the TV's LongControlButton.
 */
public class ProjectorLongControlButton extends LongControlButton {

    public ProjectorLongControlButton(Context context) {
        super(context);
    }

    public ProjectorLongControlButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
