/*
 * Converts between solar dates and Gregorian-numbered lunar dates through ChineseCalendar. Years
 * shift by EXTENDED_YEAR_OFFSET, and months move between 1-based and 0-based. todayLunar feeds the
 * current local date to toLunar.
 */
package com.synenix.sdk.proguard;

import android.icu.util.ChineseCalendar;

import java.util.Calendar;

/**
 * 公历与农历互换。DateValue holds a lunar date, its valid flag telling a leap month; DateFormatter
 * holds a solar date. Built on the platform's Chinese calendar.
 */
public class SharedStatus {
	/** ChineseCalendar's extended year minus this gives the Gregorian-numbered lunar year. */
	static final int EXTENDED_YEAR_OFFSET = 2637;

	public static DateValue todayLunar() {
		Calendar today = Calendar.getInstance();
		DateFormatter solar = new DateFormatter();
		solar.year = today.get(Calendar.YEAR);
		solar.month = today.get(Calendar.MONTH) + 1;
		solar.day = today.get(Calendar.DAY_OF_MONTH);
		return toLunar(solar);
	}

	public static DateValue toLunar(DateFormatter solar) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		// Calendar months are 0-based, hence month - 1; noon keeps the instant away from midnight.
		calendar.set(solar.year, solar.month - 1, solar.day, 12, 0, 0);
		ChineseCalendar chinese = new ChineseCalendar();
		chinese.setTimeInMillis(calendar.getTimeInMillis());
		DateValue lunar = new DateValue();
		// E.g. extended year 4661 minus 2637 gives 2024.
		lunar.year = chinese.get(ChineseCalendar.EXTENDED_YEAR) - EXTENDED_YEAR_OFFSET;
		// ChineseCalendar months are 0-based, so the first lunar month reads as 1.
		lunar.month = chinese.get(ChineseCalendar.MONTH) + 1;
		lunar.day = chinese.get(ChineseCalendar.DAY_OF_MONTH);
		lunar.valid = chinese.get(ChineseCalendar.IS_LEAP_MONTH) == 1;
		return lunar;
	}

	public static DateFormatter toSolar(DateValue lunar) {
		ChineseCalendar chinese = new ChineseCalendar();
		chinese.clear();
		// Adds the offset back, e.g. 2024 becomes 4661; month - 1 on the next line undoes the +1
		// of toLunar.
		chinese.set(ChineseCalendar.EXTENDED_YEAR, lunar.year + EXTENDED_YEAR_OFFSET);
		chinese.set(ChineseCalendar.MONTH, lunar.month - 1);
		chinese.set(ChineseCalendar.IS_LEAP_MONTH, lunar.valid ? 1 : 0);
		chinese.set(ChineseCalendar.DAY_OF_MONTH, lunar.day);
		// Noon, as in toLunar, so the instant lies mid-day before it is read back as a Gregorian
		// date.
		chinese.set(ChineseCalendar.HOUR_OF_DAY, 12);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(chinese.getTimeInMillis());
		DateFormatter solar = new DateFormatter();
		solar.year = calendar.get(Calendar.YEAR);
		solar.month = calendar.get(Calendar.MONTH) + 1;
		solar.day = calendar.get(Calendar.DAY_OF_MONTH);
		return solar;
	}
}
