/*
 * Checks the text helpers that turn Chinese numerals, durations and lunar or solar dates into
 * digits and formatted dates, each assertion pairing a fixed input with its expected output.
 */
package com.synenix.common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TextHelpersTest {
	@Test
	public void chineseNumbersAndDurationsBecomeDigits() {
		assertEquals(123, NumberHelper.transCnNumericToInt("一百二十三"));
		assertEquals("第3章15节", NumberHelper.transCnNumericToIntString("第三章十五节", true));
		// The duration comes back as a string of seconds: one hour gives 3600 and thirty minutes
		// 1800, together 5400.
		assertEquals("5400", TimeHelper.transCnTimeToSeconds("一小时三十分钟"));
	}

	@Test
	public void lunarAndSolarDatesConvert() {
		// Spring Festival 2024 fell on 10 February
		assertEquals("2024-02-10", DateHelper.getSolarDateWithYear(true, "24年", "正月初一", "yyyy-MM-dd"));
		// Here the flag is false and the input is a solar month and day, and the expected result
		// is the matching lunar date in the same pattern.
		assertEquals("2024-01-01", DateHelper.getLunarDateWithYear(false, "24年", "2月10日", "yyyy-MM-dd"));
		// mid-autumn 2023: lunar 8/15 was 29 September
		assertEquals("2023-09-29", DateHelper.getCalendarDate("2023-08-15", DateHelper.SOLAR));
		assertEquals("2023-08-15", DateHelper.getCalendarDate("2023-09-29", DateHelper.LUNAR));
		assertEquals(true, DateHelper.isLunarDate("农历正月初一"));
	}
}
