package com.synenix.sdk.proguard;

import android.icu.util.ChineseCalendar;

/**
 * 农历闰月与日历日期转换
 */
public class AlarmEvent {
	/** DateHelper.LUNAR: the date given is solar and is shown as a lunar date. */
	private static final int TO_LUNAR = 1;

	/**
	 * The leap month (1-12) of a lunar year, 0 when the year has none.
	 */
	public static int getLeapMonth(int year) {
		ChineseCalendar chinese = new ChineseCalendar();
		chinese.clear();
		chinese.set(ChineseCalendar.EXTENDED_YEAR, year + SharedStatus.EXTENDED_YEAR_OFFSET);
		chinese.set(ChineseCalendar.MONTH, 0);
		chinese.set(ChineseCalendar.IS_LEAP_MONTH, 0);
		chinese.set(ChineseCalendar.DAY_OF_MONTH, 1);
		chinese.set(ChineseCalendar.HOUR_OF_DAY, 12);
		int extendedYear = chinese.get(ChineseCalendar.EXTENDED_YEAR);
		while (chinese.get(ChineseCalendar.EXTENDED_YEAR) == extendedYear) {
			if (chinese.get(ChineseCalendar.IS_LEAP_MONTH) == 1) {
				return chinese.get(ChineseCalendar.MONTH) + 1;
			}
			chinese.add(ChineseCalendar.MONTH, 1);
		}
		return 0;
	}

	/**
	 * type LUNAR (1): the solar date y-m-d as its lunar date; type SOLAR (0): the lunar date
	 * y-m-d (not a leap month) as its solar date. Both as "yyyy-MM-dd".
	 */
	public static String formatCalendarDate(int year, int month, int day, int type) {
		if (type == TO_LUNAR) {
			DateFormatter solar = new DateFormatter();
			solar.year = year;
			solar.month = month;
			solar.day = day;
			return SharedStatus.toLunar(solar).toDateString();
		}
		DateValue lunar = new DateValue();
		lunar.year = year;
		lunar.month = month;
		lunar.day = day;
		lunar.valid = false;
		return SharedStatus.toSolar(lunar).formatDate("yyyy-MM-dd");
	}
}
