/*
 * Builds AlertDialogs that show an HTML-formatted message with a single OK button; the fatal
 * variant also finishes the hosting Activity on OK and cannot be cancelled. getActivityManager is
 * a separate lookup of the activity system service.
 */
package com.pritelor.source.rvc.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;

/**
 * Message dialogs of the remote view screen.
 */
public class DialogUtils {

    public static ActivityManager getActivityManager(Context context) {
        return (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    /** Shows the message; OK closes the dialog. */
    public static void showErrorMessage(Context context, String message) {
        showMessage(context, message, false);
    }

    /** Shows the message; OK (or cancelling) also closes the screen, the connection being gone. */
    public static void showFatalErrorMessage(Context context, String message) {
        showMessage(context, message, true);
    }

    private static void showMessage(final Context context, String message, final boolean finish) {
        // An Activity that is already finishing gets no dialog, so nothing is attached to a screen
        // that is going away.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        DialogInterface.OnClickListener onOk = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // finish has no effect when the context is not an Activity: the dialog closes and
                // nothing else does.
                if (finish && context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        };
        // A null message shows as empty text. Cancelling is turned off when finish is set, so OK
        // is the only way out and it always closes the screen.
        new AlertDialog.Builder(context)
                .setMessage(Html.fromHtml(message == null ? "" : message))
                .setPositiveButton(android.R.string.ok, onOk)
                .setCancelable(!finish)
                .show();
    }
}
