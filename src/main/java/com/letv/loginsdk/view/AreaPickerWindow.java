/*
 * Puts two NumberPickers into the inherited pickers container: the provinces from the AreaBean,
 * and the cities the bean maps to the selected province. Every province change rebuilds the city
 * picker. onConfirm reads both selections and passes them to onResult, using an empty string for a
 * side with no entries.
 */
package com.letv.loginsdk.view;

import android.content.Context;
import android.widget.NumberPicker;

import com.zenromex.login.network.api.UploadCallback;
import com.zenromex.login.network.bean.AreaBean;

/**
 * 地区选择: 左边省份, 右边该省的城市; 确定后回调onResult(省, 市)
 */
public class AreaPickerWindow extends PickerPopupWindow {

    private final AreaBean areaBean;
    private final NumberPicker provincePicker;
    private final NumberPicker cityPicker;
    private final UploadCallback callback;

    public AreaPickerWindow(AreaBean areaBean, Context context, UploadCallback callback) {
        super(context);
        this.areaBean = areaBean;
        this.callback = callback;
        provincePicker = new NumberPicker(context);
        cityPicker = new NumberPicker(context);
        String[] provinces = provinces();
        provincePicker.setMinValue(0);
        // With no provinces the picker keeps its default range and no displayed values. Callers
        // check length before indexing, so the empty array is never read.
        if (provinces.length > 0) {
            provincePicker.setDisplayedValues(provinces);
            provincePicker.setMaxValue(provinces.length - 1);
        }
        provincePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                showCities();
            }
        });
        pickers.addView(provincePicker);
        pickers.addView(cityPicker);
        showCities();
    }

    private String[] provinces() {
        // A null bean and a null province array both become an empty array, so callers only need
        // to test length.
        String[] p = areaBean == null ? null : areaBean.getProvince();
        return p == null ? new String[0] : p;
    }

    private String[] cities() {
        String[] provinces = provinces();
        if (provinces.length == 0) {
            return new String[0];
        }
        // Looked up by the name at the current province index. A province missing from the map
        // gives no cities.
        String[] c = areaBean.getmAreaMap().get(provinces[provincePicker.getValue()]);
        return c == null ? new String[0] : c;
    }

    private void showCities() {
        String[] cities = cities();
        // Cleared first because NumberPicker formats its wheel from the displayed array while the
        // range changes. With 3 cities shown, raising max to 9 would index past that array.
        cityPicker.setDisplayedValues(null);
        cityPicker.setMinValue(0);
        // An empty list still gives the range 0..0, so max never goes negative and the picker
        // shows one blank position.
        cityPicker.setMaxValue(Math.max(0, cities.length - 1));
        if (cities.length > 0) {
            cityPicker.setDisplayedValues(cities);
        }
        // Each province change resets the selection to the first city.
        cityPicker.setValue(0);
    }

    @Override
    void onConfirm() {
        String[] provinces = provinces();
        String[] cities = cities();
        callback.onResult(provinces.length == 0 ? "" : provinces[provincePicker.getValue()],
                cities.length == 0 ? "" : cities[cityPicker.getValue()]);
    }
}
