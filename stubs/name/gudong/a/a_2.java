// Stand-in for the outside UI helper library "name.gudong" (not served by a registry; its class
// names are obfuscated as the app calls them): a_2 builds button backgrounds whose pressed state
// is a faded copy of the normal drawable.
package name.gudong.a;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;

public final class a_2 {

    private a_2() {
    }

    /** A pressed-state background for the drawable of a resource id (pressed: 80% opaque). */
    public static Drawable a(Context context, int resId) {
        return a(context, ContextCompat.getDrawable(context, resId), 1, 0.2f);
    }

    /**
     * A pressed-state background for a drawable: when pressed (mode 1) or disabled (any other
     * mode) it is drawn with its alpha lowered by [fade] (0..1).
     */
    public static Drawable a(Context context, Drawable drawable, int mode, float fade) {
        StateListDrawable states = new StateListDrawable();
        if (drawable == null) {
            return states;
        }
        Drawable faded = drawable.getConstantState() != null
                ? drawable.getConstantState().newDrawable(context.getResources()).mutate() : drawable;
        faded.setAlpha(Math.round(255 * (1f - fade)));
        int state = mode == 1 ? android.R.attr.state_pressed : -android.R.attr.state_enabled;
        states.addState(new int[]{state}, faded);
        states.addState(new int[]{}, drawable);
        return states;
    }
}
