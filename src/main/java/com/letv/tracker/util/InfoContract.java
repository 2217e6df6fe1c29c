package com.letv.tracker.util;

import android.net.Uri;
import android.provider.BaseColumns;

public class InfoContract {

    /* Inner class that defines the table contents */
    public static final class InfoColumns implements BaseColumns {
        /**
         * Content URI of the info provider. InfoColumns inherits _ID and _COUNT from BaseColumns.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://com.letv.agnes.InfoProvider");
    }

}
