/*
 * Turns Chinese date phrases into formatted solar or lunar date strings. The public entry points
 * first try resolveDateText for weekday names, day offsets and special tokens. Other text goes to
 * parseDateWithYear, which sets the year with parseYear and then lets parseLunarOrSolarDate
 * override today's date with whatever the text names. SharedStatus converts between lunar and
 * solar results, and each result is formatted by its target type.
 */
package com.synenix.common;

import com.synenix.sdk.proguard.AlarmEvent;
import com.synenix.sdk.proguard.DateFormatter;
import com.synenix.sdk.proguard.DateValue;
import com.synenix.sdk.proguard.SharedStatus;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 将String解析为适当的Date，如：56年->1956年
 * 
 */
public class DateHelper {
	public static final int SOLAR = 0;
	public static final int LUNAR = 1;
	public static final int SPLIT_YEAR = 0;
	public static final int SPLIT_MONTH = 1;
	public static final int SPLIT_DAY = 2;

	/**
	 * Three groups of seven names, each ordered Sunday to Saturday, so a name's position modulo 7
	 * is its weekday index.
	 */
	private static final String[] weekNames = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五",
			"星期六", "礼拜日", "礼拜一", "礼拜二", "礼拜三", "礼拜四", "礼拜五", "礼拜六", "周日", "周一",
			"周二", "周三", "周四", "周五", "周六"
	};

	/**
	 * Maps each accepted weekday name to 0 (Sunday) through 6 (Saturday); it is filled once by the
	 * static block below.
	 */
	private static Map<String, Integer> weekdayIndex;
	static {
		weekdayIndex = new HashMap<String, Integer>();
		for (int i = 0; i < weekNames.length; i++)
			weekdayIndex.put(weekNames[i], i % 7);
		// These aliases are not in the table: the 天 forms also mean Sunday, and 周末 is mapped to
		// Saturday.
		weekdayIndex.put("礼拜天", 0);
		weekdayIndex.put("星期天", 0);
		weekdayIndex.put("周天", 0);
		weekdayIndex.put("周末", 6);
		
	}

	/**
	 * Text with 年 is a year. Below 50 lands in the current century, 50 to 99 in the previous one,
	 * and larger values are kept, so in the 2000s '08年' gives 2008. Text without 年 is an offset
	 * added to the current year, so '1' means next year.
	 */
	private static int parseYear(String yearStr) {
		int cur_year = Calendar.getInstance().get(Calendar.YEAR);
		if (Utils.containsText(yearStr, "年")) {
			int cur_cen = cur_year / 100;
			int year = NumberHelper.transCnNumericToInt(yearStr);
			if (year < 50) {
				year += cur_cen * 100; // 本世纪
			} else if (year < 100) // 50~99
				year += (cur_cen - 1) * 100; // 上个世纪
			return year;
		} else {
			return cur_year + NumberHelper.parseIntNoException(yearStr);
		}
	}

	/**
	 * Reads fixed positions of a yyyy-MM-dd string: characters 0-3 are the year, 5-6 the month and
	 * 8-9 the day; an unknown type gives 0.
	 */
	private static int parseDatePart(String datetime, int type) {
		switch (type) {
		case SPLIT_YEAR:
			try {
				return NumberHelper.parseIntNoException(datetime.substring(0, 4));
			} catch (NumberFormatException err) {
				return 0;
			}
		case SPLIT_MONTH:
			try {
				return NumberHelper.parseIntNoException(datetime.substring(5, 7));
			} catch (NumberFormatException err) {
				return 0;
			}
		case SPLIT_DAY:
			try {
				return NumberHelper.parseIntNoException(datetime.substring(8, 10));
			} catch (NumberFormatException err) {
				return 0;
			}
		default:
			return 0;
		}

	}

	/**
	 * Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7, so a Wednesday gives 4, picks 星期三 from the
	 * first group and looks up 3.
	 */
	private static Integer getTodayWeekdayIndex() {
		final Calendar calendar = Calendar.getInstance();
		Date date = new Date();
		calendar.setTime(date);
		int day_of_week_index = calendar.get(Calendar.DAY_OF_WEEK);
		String day_of_week = weekNames[day_of_week_index - 1];
		return weekdayIndex.get(day_of_week);
	}

    /**
     * 解析日期文本，将中文日期转换为公历或农历对象
     * 
     * @param is_lunar 是否为农历日期
     * @param year 年份（如果为-1表示未知，使用当前年）
     * @param lunar_date 日期文本（中文格式，如"二月二十八"）
     * @return DateValue（农历）或DateFormatter（公历）对象
     */
    private static Object parseLunarOrSolarDate(boolean is_lunar, int year, String lunar_date) {
        // Normalising first lets 号 and 月份 be split on 日 and 月 below; full_text keeps the whole
        // normalised string for the 闰 check at the end.
        lunar_date = normalizeDateText(lunar_date);
        String full_text = lunar_date;

        Calendar calendar = Calendar.getInstance();
        DateValue dateValue = null;
        boolean is_runyue = false;
        int month;
        int day;
        // Year, month and day start at today's lunar or solar date, so any part the text does not
        // name keeps today's value. A year of -1 also takes today's year.
        if (is_lunar) {
            dateValue = SharedStatus.todayLunar();
            if (year == -1)
                year = dateValue.year;

            month = dateValue.month;
            // For lunar dates the valid field carries the leap-month flag, seeded from today.
            is_runyue = dateValue.valid;
            day = dateValue.day;

        } else { // 公历
            if (year == -1)
                year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH) + 1; // 获取当前月
            day = calendar.get(Calendar.DAY_OF_MONTH); // 获取当前日期
        }

        String[] lunar_parts = lunar_date.split("年"); // 分离出年
        // 是否包含年字
        if (lunar_parts != null && Utils.containsText(lunar_date, "年") && lunar_parts.length > 1) {
            lunar_date = lunar_parts[1];
        }

        // For 腊月初八 the split gives 腊 and 初八, so month becomes 12 and 初八 is left for the day.
        lunar_parts = lunar_date.split("月"); // 分离出月
        // 是否包含月字
        if (lunar_parts != null && Utils.containsText(lunar_date, "月")) {
            if (lunar_parts[0].contains("正"))
                month = 1;
            else if (lunar_parts[0].contains("腊"))
                month = 12;
            else if (lunar_parts[0].contains("冬"))
                month = 11;
            else if (lunar_parts[0].contains("这个"))
                ; /** 使用默认month */
            else if (lunar_parts[0].contains("下个")) {
                // Going past December wraps to January of the next year: month 12 with 下个月 becomes
                // month 1 and the year goes up by one.
                if (++month > 12) {
                    month = 1;
                    year++;
                }
            } else if (lunar_parts[0].contains("上个")) {
                // Going before January wraps to December of the previous year.
                if (--month < 1) {
                    month = 12;
                    year--;
                }
            } else {
                // Any other month text is read as a Chinese numeral; a negative result keeps the
                // current month.
                int monthNumber = NumberHelper.transCnNumericToInt(lunar_parts[0]);
                if (monthNumber >= 0)
                    month = monthNumber;
            }

            if (lunar_parts.length > 1)
                lunar_date = lunar_parts[1];
        }

        // 分析日，解析失败时保留当前日期
        if (lunar_date.contains("初")) { // 初十的处理
            // With 初, the whole remaining text is parsed and 0 is accepted. Without it, the day
            // must be positive and comes from the part before 日 or from the whole text.
            int n = NumberHelper.transCnNumericToInt(lunar_date);
            if (n >= 0)
                day = n;
        } else {
            lunar_parts = lunar_date.split("日"); // 分离出日
            // 是否包含日字
            if (lunar_parts != null && Utils.containsText(lunar_date, "日")) {
                int n = NumberHelper.transCnNumericToInt(lunar_parts[0]);
                if (n > 0)
                    day = n;

                if (lunar_parts.length > 1) {
                    String other = lunar_parts[1];
                }
            } else {
                int n = NumberHelper.transCnNumericToInt(lunar_date);
                if (n > 0) {
                    day = n;
                }
            }
        }

        // A leap month is set only when the text contains 闰 and that month is the leap month
        // AlarmEvent reports for the year; otherwise today's flag stays.
        if (is_lunar) {
            // 是否包含闰字
            if (isLeapMonthMatch(full_text, year, month))
                is_runyue = true;
            // The object from SharedStatus.todayLunar is filled in and returned.
            dateValue.year = year;
            dateValue.month = month;
            dateValue.day = day;
            dateValue.valid = is_runyue;
            return dateValue;
        } else {
            DateFormatter d = new DateFormatter();
            d.year = year;
            d.month = month;
            d.day = day;
            return d;
        }
    }

    /**
     * 根据年份文本和日期文本解析农历或公历日期
     * 
     * @param is_lunar 是否为农历日期
     * @param year_text 年份文本
     * @param lunar_month 日期文本（中文格式）
     * @param lunar_date 日期格式模式（未使用）
     * @return DateValue（农历）或DateFormatter（公历）对象
     */
    private static Object parseDateWithYear(boolean is_lunar, String year_text, String lunar_month, String lunar_date) {
        int year = parseYear(year_text);
        return parseLunarOrSolarDate(is_lunar, year, lunar_month);
    }

    /**
     * 将日期偏移量转换为格式化的日期字符串
     * 
     * @param day_offset 日期偏移量（正数表示未来天数，负数表示过去天数）
     * @param date_pattern 日期格式模式，如 "yyyy-MM-dd"
     * @return 格式化的日期字符串
     */
    private static String formatDateOffset(int day_offset, String date_pattern) {
        // Counts whole days from now, and Calendar.add rolls over month and year ends, so -1 on
        // the first of a month gives the previous month's last day.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, day_offset);
        SimpleDateFormat dateFormat = new SimpleDateFormat(date_pattern, Locale.getDefault());
        return dateFormat.format(calendar.getTime());
    }

    /**
     * 从日期文本中移除"上"或"下"前缀
     * 
     * @param date_text 日期文本
     * @return 移除前缀后的文本
     */
    private static String stripPeriodPrefix(String date_text) {
        // Strips at most one leading 上 or 下, so 下周二 becomes 周二; other text is returned unchanged.
        String prefix = null;
        if (date_text.startsWith("上"))
            prefix = "上";
        else if (date_text.startsWith("下"))
            prefix = "下";
        else
            return date_text;

        date_text = date_text.substring(prefix.length(), date_text.length());
        return date_text;
    }

    /**
     * 解析简单日期文本（星期、天数偏移等）为日期字符串
     * 
     * @param date_text 日期文本（如"下周二"、"5"等）
     * @param date_pattern 日期格式模式
     * @return 格式化的日期字符串，无法解析时返回null
     */
    private static String resolveDateText(String date_text, String date_pattern) {
        // An empty string or '0' gives an empty string, and future and back are returned as they
        // are. Weekday names and numeric offsets become formatted dates, and anything else gives
        // null so the caller falls back to full parsing.
        if (Utils.isEmptyString(date_text) || "0".equals(date_text))
            return "";

        if (!isNormalDate(date_text))
            return date_text;

        if (isWeekdayName(date_text)) {
            // 返回下/上星期
            return resolveWeekdayDate(date_text, date_pattern);
        } else if (Utils.isNumberString(date_text)) {
            // 按天数偏移
            int jet_lag = NumberHelper.parseIntNoException(date_text);
            return formatDateOffset(jet_lag, date_pattern);
        }

        return null;
    }

    /**
     * 检查日期文本是否为星期名称（如"周一"、"下周五"等）
     * 
     * @param date_text 日期文本
     * @return 如果是星期名称返回true，否则返回false
     */
    private static boolean isWeekdayName(String date_text) {
        date_text = stripPeriodPrefix(date_text);
        Integer day_of_week_index = weekdayIndex.get(date_text);
        return day_of_week_index != null;
    }

    /**
     * 检查是否为闰月匹配
     */
    private static boolean isLeapMonthMatch(String lunar_date, int year, int month) {
        return lunar_date.contains("闰") && (AlarmEvent.getLeapMonth(year) == month);
    }

    /**
     * 规范化日期文本
     */
    private static String normalizeDateText(String date_text) {
        // Makes 号 read as 日 and 月份 as 月, so 三月份五号 becomes 三月五日.
        date_text = date_text.replace("号", "日");
        return date_text.replace("月份", "月");
    }

    /**
     * 将周名称转换为日期字符串，如"下周二"
     * 
     * @param date_text 日期文本（如"下周二"）
     * @param date_pattern 日期格式模式
     * @return 格式化的日期字符串
     */
    private static String resolveWeekdayDate(String date_text, String date_pattern) {
        String day_name = stripPeriodPrefix(date_text);
        Integer day_of_week_index = weekdayIndex.get(day_name);
        if (day_of_week_index == null)
            return "";

        // 周日按7计算，得到与今天相差的天数
        int end_day_of_week = day_of_week_index == 0 ? 7 : day_of_week_index;
        int today_index = getTodayWeekdayIndex();
        int day_offset = end_day_of_week - (today_index == 0 ? 7 : today_index);
        if (date_text.startsWith("下"))
            day_offset += 7;
        else if (date_text.startsWith("上"))
            day_offset -= 7;
        return formatDateOffset(day_offset, date_pattern);
    }

    /**
     * 根据日期字符串（yyyy-MM-dd）的年、月、日获取日历日期文本
     * 
     * @param datetime 完整的日期时间字符串
     * @param type 转换类型
     * @return 日历日期文本
     */
    public static String getCalendarDate(String datetime, int type) {
        // Cuts the year, month and day from fixed positions and hands them to
        // AlarmEvent.formatCalendarDate with the caller's type.
        return AlarmEvent.formatCalendarDate(parseDatePart(datetime, SPLIT_YEAR),
                parseDatePart(datetime, SPLIT_MONTH),
                parseDatePart(datetime, SPLIT_DAY),
                type);
    }

    /**
     * 根据年份和日期文本获取农历日期字符串
     * 
     * @param is_lunar 是否为农历日期
     * @param year 年份字符串
     * @param month 日期文本
     * @param date 日期格式模式
     * @return 格式化的日期字符串
     */
    public static String getLunarDateWithYear(boolean is_lunar, String year, String month, String date) {
        // Each non-null result of resolveDateText is returned as is, including the empty string
        // and the future and back tokens.
        if (!is_lunar) {
            String date_str = resolveDateText(month, date);
            if (date_str != null)
                return date_str;
        }

        Object result = parseDateWithYear(is_lunar, year, month, date);
        DateValue lunar;
        if (is_lunar)
            lunar = (DateValue) result;
        else
            lunar = SharedStatus.toLunar((DateFormatter) result);
        // Solar input is first converted with SharedStatus.toLunar, so both branches format
        // through DateValue.toDateString.
        return lunar.toDateString();
    }

    /**
     * 根据年份和日期文本获取公历日期字符串
     * 
     * @param is_lunar 是否为农历日期
     * @param year 年份字符串
     * @param month 日期文本
     * @param date 日期格式模式
     * @return 格式化的日期字符串
     */
    public static String getSolarDateWithYear(boolean is_lunar, String year, String month, String date) {
        if (!is_lunar) {
            String date_str = resolveDateText(month, date);
            // Unlike getLunarDateWithYear, an empty result also falls through to full parsing.
            if (date_str != null && !"".equals(date_str))
                return date_str;
        }

        if (is_lunar) {
            DateValue dv = (DateValue) parseDateWithYear(is_lunar, year, month, date);
            // Lunar input is converted with SharedStatus.toSolar, and the date argument is the
            // pattern given to formatDate.
            DateFormatter df = SharedStatus.toSolar(dv);
            return df.formatDate(date);
        }

        DateFormatter df = (DateFormatter) parseDateWithYear(is_lunar, year, month, date);
        return df.formatDate(date);
    }

    /**
     * 从字符串中解析年份
     * 
     * @param datetime 日期时间字符串
     * @return 解析出的年份字符串
     */
    public static String getYearFromString(String datetime) {
        return Integer.toString(parseYear(datetime));
    }

    public static boolean isLunarDate(String datetime) {
        // Any one of these markers, such as 初 or 腊月, marks the text as lunar.
        return datetime.contains("初") || datetime.contains("阴历") || datetime.contains("农历")
                || datetime.contains("正月") || datetime.contains("腊月") || datetime.contains("冬月")
                || datetime.contains("闰");
    }

    public static boolean isNormalDate(String date) {
        // future and back, in any letter case, are tokens that resolveDateText passes through
        // unparsed.
        return !date.equalsIgnoreCase("future") && !date.equalsIgnoreCase("back");
    }

}
