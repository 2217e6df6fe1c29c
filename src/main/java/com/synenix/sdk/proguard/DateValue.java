/*
 * Renders year, month and day as dash-joined text, zero-padded to four, two and two digits.
 */
package com.synenix.sdk.proguard;

import java.util.Locale;

public class DateValue {
	public int day;
	public int month;
    public int year;
    public boolean valid;
    
    public String toDateString(){
    	String datetime = new String();
    	datetime = String.format(Locale.getDefault(), "%04d-%02d-%02d", year, month, day);
    	return datetime;
    }
}
