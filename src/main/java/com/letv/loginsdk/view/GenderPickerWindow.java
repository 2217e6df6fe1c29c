/*
 * Single NumberPicker over the two localized gender strings. The current value preselects its
 * entry, and the chosen string goes to onMessage on confirm.
 */
package com.letv.loginsdk.view;

import android.content.Context;
import android.widget.NumberPicker;

import com.letv.loginsdk.R;
import com.zenromex.login.network.api.UploadCallback;

/**
 * 性别选择: 确定后以所选的文字(男/女)回调onMessage
 */
public class GenderPickerWindow extends PickerPopupWindow {

    private final NumberPicker picker;
    private final String[] values;
    private final UploadCallback callback;

    public GenderPickerWindow(String current, Context context, UploadCallback callback) {
        super(context);
        this.callback = callback;
        values = new String[]{context.getString(R.string.personalinfo_men), context.getString(R.string.personalinfo_women)};
        picker = new NumberPicker(context);
        picker.setDisplayedValues(values);
        picker.setMinValue(0);
        picker.setMaxValue(values.length - 1);
        // Only an exact match with the second string selects it. Anything else, null included,
        // selects the first.
        picker.setValue(values[1].equals(current) ? 1 : 0);
        pickers.addView(picker);
    }

    @Override
    void onConfirm() {
        callback.onMessage(values[picker.getValue()]);
    }
}
