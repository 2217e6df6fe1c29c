package com.pritelor.source.rvc.control;

/**
 * How the TV's frame is scaled on the phone's screen: the scale factor, and whether the view may
 * pan when the frame is larger than the screen.
 */
public abstract class AbstractScaling {
    public abstract float getScale();

    public abstract boolean isAbleToPan();
}
