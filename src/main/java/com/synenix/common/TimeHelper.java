/*
 * Turns spoken Chinese durations and clock times into text: transCnTimeToSeconds sums hours,
 * minutes and seconds into a seconds count, and transCnTimeToTime fills an HH:mm:ss string. Both
 * normalize unit words first, then take the part before 时, then before 分, then before 秒,
 * converting each through NumberHelper and ignoring parts that fail with -1. The do/while(false)
 * lets a trailing 半 break out before the seconds step.
 */
package com.synenix.common;

import java.util.Locale;

public class TimeHelper {
	
	private static String getStandardTimeString(String timeString){
		String result = timeString;
		// Maps 点 and 小时 to 时 and 分钟 to 分, so later splits need only 时, 分 and 秒; "两点半" becomes
		// "两时半".
		result = result.replace("点", "时");
		result = result.replace("小时", "时");
		result = result.replace("分钟", "分");
		return result;
	}
	
	public static String transCnTimeToSeconds(String duration){
		int durations = 0;
		String endString = duration;
		do {
			// 标准化"时","分","秒"
			endString = getStandardTimeString(endString);
			
			// "时" 数
	        String[] hourTime = endString.split("时");
			// Only the text after 时 is carried on, so "一时三十分" leaves "三十分" for the minute step. A
			// 半 hour part adds 1800 and leaves the text unchanged.
			if (hourTime != null &&  Utils.containsText(endString, "时"))
	        {
	        	if (hourTime[0].equalsIgnoreCase("半"))
	        	{
	        		durations += 3600 / 2;
	        	}
	        	else
	        	{
		        	long realTime = NumberHelper.transCnNumericToInt(hourTime[0]);
		        	if (realTime >= 0)
		        	{
		        		durations += 3600 * realTime;
		        	}

		        	if (hourTime.length > 1)
		        	{
		        		endString = hourTime[1];
		        	}
	        	}
	        }
			
			// "分" 数
	        String[] minuteTime = endString.split("分");
			if (minuteTime != null &&  Utils.containsText(endString, "分"))
	        {
	        	if (minuteTime[0].equalsIgnoreCase("半"))
	        	{
	        		durations += 60 / 2;
	        	}
	        	else
	        	{
		        	long realTime = NumberHelper.transCnNumericToInt(minuteTime[0]);
		        	if (realTime >=0)
		        	{
		        		durations += 60 * realTime;
		        	}
		        	if (minuteTime.length > 1)
		        	{
		        		endString = minuteTime[1];
		        	}
	        	}
	        }
			
			// A remaining bare 半 adds 30 minutes right after the hours, otherwise 30 seconds, and skips the seconds step.
			if (endString.equalsIgnoreCase("半"))
	    	{
	    		// The original text decides what 半 means: "两点半" has 时 and no 分, so 7200 + 1800
	    		// gives "9000"; otherwise the 半 adds 30 seconds.
	    		String standard = getStandardTimeString(duration);
	    		durations += (Utils.containsText(standard, "时") && !Utils.containsText(standard, "分")) ? 3600 / 2 : 30;
	    		break;
	    	}
			
			// "秒" 数
			String[] secondTime = endString.split("秒");
			if (secondTime != null && Utils.containsText(endString, "秒"))
	        {
	        	long realTime = NumberHelper.transCnNumericToInt(secondTime[0]);
	        	if (realTime >=0)
	        	{
	        		durations += realTime;
	        	}
	        }
		} while (false);
		return "" + durations;
	}
	
	public static String transCnTimeToTime(String duration){
		String endString = duration;
		int hour = 0, minute = 0, second = 0;
		do {
			// 标准化"时","分","秒"
			endString = getStandardTimeString(endString);
			
			// "时" 数
	        String[] hourTime = endString.split("时");
			if (hourTime != null &&  Utils.containsText(endString, "时"))
	        {
	        	long realTime = NumberHelper.transCnNumericToInt(hourTime[0]);
	        	// Out-of-range hours, and parts that fail with -1, leave the hour at 0 rather than
	        	// rejecting the input.
	        	if (realTime >= 0 && realTime < 24)
	        	{
	        		hour = (int) realTime;
	        	}

	        	if (hourTime.length > 1)
	        	{
	        		endString = hourTime[1];
	        	}
	        }
			
			// A 半 right after the hour means half past: "八点半" gives "08:30:00".
			if (endString.equalsIgnoreCase("半"))
	    	{
	    		minute = 30;
	    		break;
	    	}
			
			// "分" 数
	        String[] minuteTime = endString.split("分");
			if (minuteTime != null &&  Utils.containsText(endString, "分"))
	        {
				// 半算30
				if (minuteTime[0].equalsIgnoreCase("半"))
				{
					minute = 30;
				}
				else
				{
		        	long realTime = NumberHelper.transCnNumericToInt(minuteTime[0]);
		        	if (realTime >= 0 && realTime < 60)
		        	{
		        		minute = (int)realTime;
		        	}
		        	if (minuteTime.length > 1)
		        	{
		        		endString = minuteTime[1];
		        	}
				}
	        }
			
			// A 半 left after the minutes means 30 seconds.
			if (endString.equalsIgnoreCase("半"))
	    	{
				second = 30;
	    		break;
	    	}
			
			// "秒" 数
			String[] secondTime = endString.split("秒");
			if (secondTime != null && Utils.containsText(endString, "秒"))
	        {
	        	long realTime = NumberHelper.transCnNumericToInt(secondTime[0]);
	        	if (realTime >= 0 && realTime < 60)
	        	{
	        		second = (int)realTime;
	        	}
	        }
		} while (false);
		
		String time = new String();
		
		// Formatted with the default locale, which also supplies the digit characters.
		return String.format(Locale.getDefault(), "%02d:%02d:%02d", hour, minute, second);
	}
}
