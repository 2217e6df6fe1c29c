/*
 * Watches for content changes and fills a code field from the newest inbox SMS. Each notification
 * queries the inbox newest-first and stops unless the top message's id differs from the last id
 * saved in LoginPrefs. A message whose body contains the marker string from resources has its code
 * copied into the EditText, but only if the user has not typed anything yet.
 */
package com.letv.loginsdk.util;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.EditText;

import com.zenromex.login.network.util.GlobalConfig;
import com.zenromex.login.network.prefs.LoginPrefs;
import com.letv.loginsdk.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsCodeObserver extends ContentObserver {
    private Activity activity = null;
    /**
     * Cleared before each extraction, so it only holds the code from the last message that carried
     * the marker.
     */
    private String code = "";
    private String messageMark;
    private EditText codeInput = null;

    public SmsCodeObserver(Activity activity, Handler handler, EditText editText) {
        super(handler);
        this.activity = activity;
        this.codeInput = editText;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // The marker is read again on every change from the application's resources.
        messageMark = GlobalConfig.application.getString(R.string.zenromex_login_message_mark);
        String SMS_URI_INBOX = "content://sms/inbox";
        Cursor cursor = null;
        // Sorted by date descending, so moveToFirst lands on the newest message.
        cursor = activity.managedQuery(Uri.parse(SMS_URI_INBOX), new String[]{"_id", "address", "body", "read"},
                null, null, "date desc");
        if (cursor != null && cursor.moveToFirst()) {
            String body = cursor.getString(cursor.getColumnIndex("body"));
            String sid = cursor.getString(cursor.getColumnIndex("_id"));
            if (body != null && sid != null && !sid.equals(LoginPrefs.getInstance().getSMSId())) {
                // The id is saved before the marker check, so a message without the marker is
                // still marked as handled and is not examined again.
                LoginPrefs.getInstance().setSMSId(sid);

                if (body.contains(messageMark)) {
                    // The longest run of consecutive digits in the body is taken as the code. For
                    // example, "code 1234, valid 5 min" gives "1234".
                    Pattern continuousNumberPattern = Pattern.compile("[0-9]+");
                    Matcher m = continuousNumberPattern.matcher(body.toString());
                    code = "";
                    while (m.find()) {
                        // The comparison is strict, so among runs of equal length the first one
                        // wins. For example, "1234 5678" gives "1234".
                        if (m.group().length() > code.length()) {
                            code = m.group();
                        }
                    }
                    // Whitespace-only input counts as empty and is overwritten, while any typed
                    // text is left alone.
                    if (TextUtils.isEmpty(codeInput.getText().toString().trim()))
                        codeInput.setText(code);
                }
            }
        }
    }
}
