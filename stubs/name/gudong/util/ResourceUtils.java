// Stand-in for the outside UI helper library "name.gudong" (not served by a registry): its
// ResourceUtils, with the member the app calls.
package name.gudong.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

public final class ResourceUtils {

    private ResourceUtils() {
    }

    /** The drawable of a resource id. */
    public static Drawable getDrawable(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }
}
