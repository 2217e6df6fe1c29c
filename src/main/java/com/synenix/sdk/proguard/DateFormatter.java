/*
 * Builds a date from its public year, month and day fields and formats it with a caller-supplied
 * SimpleDateFormat pattern in the default locale.
 */
package com.synenix.sdk.proguard;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateFormatter {
    public int year;
    public int month;
    public int day;
    
    public String formatDate(String format) {
        Calendar calendar = Calendar.getInstance();
        // Calendar months are zero-based, so month 1 maps to January; time-of-day fields keep the
        // current time from getInstance.
        calendar.set(year, month - 1, day);
        Date date = calendar.getTime();
        SimpleDateFormat format2 = new SimpleDateFormat(format, Locale.getDefault());
        return format2.format(date);
    }
}
