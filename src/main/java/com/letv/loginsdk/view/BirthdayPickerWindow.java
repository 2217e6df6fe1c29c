/*
 * Date picker for a birthday. It is preset from a yyyy-MM-dd string and reports the chosen date in
 * the same form on confirm.
 */
package com.letv.loginsdk.view;

import android.content.Context;
import android.widget.DatePicker;

import com.zenromex.login.network.api.UploadCallback;

import java.util.Calendar;
import java.util.Locale;

/**
 * 生日选择: 确定后以yyyy-MM-dd回调onMessage
 */
public class BirthdayPickerWindow extends PickerPopupWindow {

    private final DatePicker picker;
    private final UploadCallback callback;

    public BirthdayPickerWindow(String current, Context context, UploadCallback callback) {
        super(context);
        this.callback = callback;
        picker = new DatePicker(context);
        picker.setCalendarViewShown(false);
        Calendar calendar = Calendar.getInstance();
        // Default when current is missing, has other than three parts, or fails to parse: January
        // 1 of the year twenty years back.
        int year = calendar.get(Calendar.YEAR) - 20;
        int month = 0;
        int day = 1;
        String[] parts = current == null ? new String[0] : current.split("-");
        if (parts.length == 3) {
            try {
                year = Integer.parseInt(parts[0].trim());
                // DatePicker months count from 0, so "03" becomes 2 here and getMonth() + 1
                // restores it on confirm. If a later part fails to parse, any parts already read
                // are kept.
                month = Integer.parseInt(parts[1].trim()) - 1;
                day = Integer.parseInt(parts[2].trim());
            } catch (NumberFormatException e) {
                // not a date yet: keep the default
            }
        }
        picker.init(year, month, day, null);
        pickers.addView(picker);
    }

    @Override
    void onConfirm() {
        // Locale.US keeps ASCII digits, and the zero padding gives values like 1990-03-07.
        callback.onMessage(String.format(Locale.US, "%04d-%02d-%02d", picker.getYear(), picker.getMonth() + 1,
                picker.getDayOfMonth()));
    }
}
