/*
 * Wraps one mutable String that stays null until setValue is called.
 */
package com.synenix.sdk.b;

public class ValueHolder {
    private String value;

    public String getValue() {
        return this.value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
