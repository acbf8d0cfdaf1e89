/*
 * Turns timestamps and birth times into Chinese display strings: relative ages such as "n天前",
 * smart dates that pick a format by how far back a moment lies, baby ages in years, months and
 * days, and padded or colon-separated durations. Birth times and smart-date timestamps are in
 * seconds and are scaled by 1000, while getRelativeTime, formatBabyAge and the duration methods
 * take milliseconds. Methods relative to now read the device clock in the default time zone, and
 * the class keeps no state besides constants. formatBabyAge relies on calculateAgeParts, which
 * uses countMonthsBetween and isLastDayOfMonth.
 */
package unnamed;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 对时间进行处理
 * 
 */
public class TimeUtils {
	
	/**
	 * 毫秒常量
	 */
	public static final long MILLIS_PER_SECOND = 1000L;
	
	public static final long MILLIS_PER_MINUTE = 60L * MILLIS_PER_SECOND;
	
	public static final long MILLIS_PER_HOUR = 60L * MILLIS_PER_MINUTE;
	
	public static final long MILLIS_PER_DAY = 24L * MILLIS_PER_HOUR;
	
	public static final long MILLIS_PER_WEEK = 7L * MILLIS_PER_DAY;
	
	/**
	 * A month is taken as 30 days and a year as 12 such months, or 360 days, so relative ages
	 * drift from calendar months and years.
	 */
	public static final long MILLIS_PER_MONTH = 30L * MILLIS_PER_DAY;
	
	public static final long MILLIS_PER_YEAR = 12L * MILLIS_PER_MONTH;
	
	/**
	 * Pattern letters follow SimpleDateFormat in the default locale. Here aa gives the AM/PM
	 * marker that toChineseMeridiem later rewrites.
	 */
	public static final String TIME_12H_PATTERN = "aa hh:mm";
	public static final String DATE_MONTH_DAY_PATTERN_CN = "MM月dd日";
	public static final String DATE_MONTH_DAY_TIME_PATTERN_CN = "MM月dd日 HH:mm";
	public static final String WEEKDAY_PATTERN = "EEEE";
	public static final String WEEKDAY_TIME_PATTERN = "EEEE aa hh:mm";
	public static final String FULL_DATE_PATTERN_CN = "yyyy年MM月dd日";
	public static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm";
	public static final String DATE_TIME_SECONDS_PATTERN = "yyyy-MM-dd HH:mm:ss";
	
	/**
	 * beginTime is a millisecond timestamp in text. The difference from now is divided by the
	 * largest unit first, and the first nonzero quotient wins: 40 days gives 40/360 = 0 years,
	 * then 40/30 = 1, so the result is "1月前". Under a minute, a future time, or a non-numeric
	 * string all give "刚刚". Empty or "0" gives "1年前".
	 */
	public static String getRelativeTime(String beginTime) {
		String relativeStr = "刚刚";
		long calcTime = 0;
		try {
			if(TextUtils.isEmpty(beginTime) || "0".equals(beginTime)) {
				return "1年前";
			}
			long nowTime = System.currentTimeMillis();
			long timeDiff = nowTime - Long.parseLong(beginTime);
			if(timeDiff < 0) {
				return relativeStr;
			}
			if((calcTime = (timeDiff / MILLIS_PER_YEAR)) > 0) {
				relativeStr = calcTime + "年前";
			} else if((calcTime = (timeDiff / MILLIS_PER_MONTH)) > 0) {
				relativeStr = calcTime + "月前";
			} else if((calcTime = (timeDiff / MILLIS_PER_WEEK)) > 0) {
				relativeStr = calcTime + "星期前";
			} else if((calcTime = (timeDiff / MILLIS_PER_DAY)) > 0) {
				relativeStr = calcTime + "天前";
			} else if((calcTime = (timeDiff / MILLIS_PER_HOUR)) > 0) {
				relativeStr = calcTime + "小时前";
			} else if((calcTime = (timeDiff / MILLIS_PER_MINUTE)) > 0) {
				relativeStr = calcTime + "分钟前";
			}
		} catch(Exception e) {
			LogUtils.logException(e);
		}
		return relativeStr;
	}
	
	public static String formatTimestamp(long timestamp, String datePattern) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timestamp);
		// Formats in the default locale and time zone.
		SimpleDateFormat format = new SimpleDateFormat(datePattern);
		Date date = new Date(timestamp);
		return format.format(date);
	}

	/**
	 * 格式化pm&am=>上午下午
	 */
	private static String toChineseMeridiem(String dateStr) {
		// Only the first form found is rewritten, with all of its occurrences, so a string holding
		// both am and PM keeps the PM.
		if(dateStr.contains("am")) {
			dateStr = dateStr.replace("am", "上午");
		} else if(dateStr.contains("AM")) {
			dateStr = dateStr.replace("AM", "上午");
		} else if(dateStr.contains("pm")) {
			dateStr = dateStr.replace("pm", "下午");
		} else if(dateStr.contains("PM")) {
			dateStr = dateStr.replace("PM", "下午");
		}
		return dateStr;
	}
	
	/**
	 * birthTime is in seconds. Both moments are round-tripped through yyyy-MM-dd text to drop the
	 * time of day, then only calendar years are subtracted. A December birth is therefore 1 in the
	 * following January, and negative results are clamped to 0.
	 */
	public static int getAgeYears(long birthTime) {
		int years = 0;
		Calendar now = Calendar.getInstance();
		String birthDate = DateUtils.formatMillis(birthTime * 1000l, "yyyy-MM-dd");
		String nowDate = DateUtils.formatDate(now.getTime(), "yyyy-MM-dd");
		Date birth = DateUtils.parseDate(birthDate, "yyyy-MM-dd");
		Date nowD = DateUtils.parseDate(nowDate, "yyyy-MM-dd");
		years = nowD.getYear() - birth.getYear();
		return years > 0 ? years : 0;
	}
	
	/**
	 * Subtracts month-of-year only and ignores the years. A March birth gives 2 in May of any
	 * later year, and gives 0 in February after clamping.
	 */
	public static int getAgeMonths(long birthTime) {
		int age = 0;
		Calendar now = Calendar.getInstance();
		String calcDate = DateUtils.formatMillis(birthTime*1000l, "yyyy-MM-dd");
		String nowDate = DateUtils.formatDate(now.getTime(), "yyyy-MM-dd");
		Date birth = DateUtils.parseDate(calcDate, "yyyy-MM-dd");
		Date nowD = DateUtils.parseDate(nowDate, "yyyy-MM-dd");
		age = nowD.getMonth() - birth.getMonth();
		return age > 0 ? age : 0;
	}
	
	/**
	 * Combines the two helpers above. A zero month count is still shown as "1月", so an exact
	 * 3-year age reads "3岁1月".
	 */
	public static String formatAgeYearMonth(long birthTime) {
		StringBuilder ageStr = new StringBuilder();
		int years = getAgeYears(birthTime);
		int months = getAgeMonths(birthTime);
		
		if(years > 0) {
			ageStr.append(years + "岁");
		}
		
		if(months > 0) {
			ageStr.append(months%12 + "月");
		} else {
			ageStr.append("1月");
		}
		
		return String.valueOf(ageStr);
	}
	
	public static String formatAgeYearsMonths(long birthTime) {
		StringBuilder ageStr = new StringBuilder();
		int months = 0;
		int years = 0;
		Calendar now = Calendar.getInstance();
		String calcDate = DateUtils.formatMillis(birthTime*1000l, "yyyy-MM-dd");
		String nowDate = DateUtils.formatDate(now.getTime(), "yyyy-MM-dd");
		Date birth = DateUtils.parseDate(calcDate, "yyyy-MM-dd");
		Date nowD = DateUtils.parseDate(nowDate, "yyyy-MM-dd");
		
		// Counts months as if at least one full year lay between the two dates. An October birth
		// (month 9) and a March now two years later give 12 - 9 + 2 = 5 months and 1 year. Within
		// the same year the raw differences are used instead. Otherwise a 12-month overflow is
		// carried, so month 2 to month 5 a year later gives 15, which becomes 1岁3个月.
		months = 12 - birth.getMonth() + nowD.getMonth();
		years = nowD.getYear() - birth.getYear() - 1;
		if(years < 0) {
			years = nowD.getYear() - birth.getYear();
			months = nowD.getMonth() - birth.getMonth();
		} else {
			// 满12个月进位到岁
			years += months / 12;
			months = months % 12;
		}
		
		if(years > 0) {
			ageStr.append(years + "岁");
		}
		
		// Zero months, including a birth in the current month, is shown as "1个月".
		if(months > 0) {
			ageStr.append(months+"个月");
		} else {
			ageStr.append("1个月");
		}
		
		return String.valueOf(ageStr);
	}
	
	/**
	 * timestamp is in seconds, and 0 yields an empty string. Checks run from newest to oldest. A
	 * moment later than today 23:59 gives the full date, today gives a 12-hour time with 上午/下午,
	 * and yesterday gives "昨天". Fewer than 7 days back gives the weekday name, earlier this year
	 * gives month and day, and anything older gives the full date.
	 */
	public static String formatSmartDate(long timestamp) {
		String ret = "";
		if (timestamp == 0) {
			return ret;
		}
		Calendar originDate = Calendar.getInstance();
		originDate.setTimeInMillis(timestamp * 1000L);
		Date date = originDate.getTime();
		SimpleDateFormat simpleDateFmt;
		Calendar lastNightCal = Calendar.getInstance();
		// Seconds and milliseconds keep the current clock values, so the cut-off falls somewhere
		// inside 23:59.
		lastNightCal.set(Calendar.HOUR_OF_DAY, 23);
		lastNightCal.set(Calendar.MINUTE, 59);
		if (lastNightCal.before(originDate)) {
			simpleDateFmt = new SimpleDateFormat(FULL_DATE_PATTERN_CN);
			return simpleDateFmt.format(date);
		}

		Calendar todayMorningCal = Calendar.getInstance();
		todayMorningCal.set(Calendar.HOUR_OF_DAY, 0);
		todayMorningCal.set(Calendar.MINUTE, 0);
		todayMorningCal.set(Calendar.SECOND, 0);
		todayMorningCal.set(Calendar.MILLISECOND, 0);
		// before is strict, so a moment at exactly midnight falls through to the yesterday check
		// and shows "昨天".
		if (todayMorningCal.before(originDate)) {
			simpleDateFmt = new SimpleDateFormat(TIME_12H_PATTERN);
			ret = simpleDateFmt.format(date);
			return toChineseMeridiem(ret);
		}

		todayMorningCal.add(Calendar.DAY_OF_MONTH, -1);
		if (todayMorningCal.before(originDate)) {
			return "昨天";
		}
		// Restores today's midnight before the day count below.
		todayMorningCal.add(Calendar.DAY_OF_MONTH, 1);

		// Compares day-of-year numbers, adding the origin year's length for each year crossed.
		// A value of 1 has already returned above, so here the difference is at least 2.
		int diff = todayMorningCal.get(Calendar.DAY_OF_YEAR)
				- originDate.get(Calendar.DAY_OF_YEAR)
				+ (todayMorningCal.get(Calendar.YEAR) - originDate.get(Calendar.YEAR))
				* originDate.getActualMaximum(Calendar.DAY_OF_YEAR);
		// With today as day 2 and the moment on day 364 of a 365-day year, diff is 2 - 364 + 365 =
		// 3, so the weekday name is shown.
		if (diff < 7) {
			simpleDateFmt = new SimpleDateFormat(WEEKDAY_PATTERN);
			return simpleDateFmt.format(date);
		}

		// Moves to midnight on the first day of the current year, which separates this year's
		// dates from older ones.
		todayMorningCal.set(Calendar.DAY_OF_MONTH, 1);
		todayMorningCal.set(Calendar.MONTH, 0); // Jan的值是0
		if (todayMorningCal.before(originDate)) {
			simpleDateFmt = new SimpleDateFormat(DATE_MONTH_DAY_PATTERN_CN);
			return simpleDateFmt.format(date);
		} else {
			simpleDateFmt = new SimpleDateFormat(FULL_DATE_PATTERN_CN);
			return simpleDateFmt.format(date);
		}
	}
	
	/**
	 * Follows the same ladder as formatSmartDate, with each step also showing the time. A future
	 * moment gets the date and 24-hour time, yesterday gets "昨天" plus the 12-hour time, and the
	 * weekday step adds the 12-hour time too.
	 */
	public static String formatSmartDateTime(long timestamp) {
		String ret = "";
		if (timestamp == 0) {
			return ret;
		}
		Calendar originDate = Calendar.getInstance();
		originDate.setTimeInMillis(timestamp * 1000L);
		Date date = originDate.getTime();
		SimpleDateFormat simpleDateFmt;
		Calendar lastNightCal = Calendar.getInstance();
		lastNightCal.set(Calendar.HOUR_OF_DAY, 23);
		lastNightCal.set(Calendar.MINUTE, 59);
		if (lastNightCal.before(originDate)) {
			simpleDateFmt = new SimpleDateFormat(DATE_TIME_PATTERN);
			return simpleDateFmt.format(date);
		}

		Calendar todayMorningCal = Calendar.getInstance();
		todayMorningCal.set(Calendar.HOUR_OF_DAY, 0);
		todayMorningCal.set(Calendar.MINUTE, 0);
		todayMorningCal.set(Calendar.SECOND, 0);
		todayMorningCal.set(Calendar.MILLISECOND, 0);
		if (todayMorningCal.before(originDate)) {
			simpleDateFmt = new SimpleDateFormat(TIME_12H_PATTERN);
			ret = simpleDateFmt.format(date);
			return toChineseMeridiem(ret);
		}

		todayMorningCal.add(Calendar.DAY_OF_MONTH, -1);
		if (todayMorningCal.before(originDate)) {
			// Chinese characters are not pattern letters, so "昨天 " passes through SimpleDateFormat
			// as literal text.
			simpleDateFmt = new SimpleDateFormat("昨天 " + TIME_12H_PATTERN);
			ret = simpleDateFmt.format(date);
			return toChineseMeridiem(ret);
		}
		todayMorningCal.add(Calendar.DAY_OF_MONTH, 1);

		int diff = todayMorningCal.get(Calendar.DAY_OF_YEAR)
				- originDate.get(Calendar.DAY_OF_YEAR)
				+ (todayMorningCal.get(Calendar.YEAR) - originDate.get(Calendar.YEAR))
				* originDate.getActualMaximum(Calendar.DAY_OF_YEAR);
		if (diff < 7) {
			simpleDateFmt = new SimpleDateFormat(WEEKDAY_TIME_PATTERN);
			ret = simpleDateFmt.format(date);
			return toChineseMeridiem(ret);
		}

		todayMorningCal.set(Calendar.DAY_OF_MONTH, 1);
		todayMorningCal.set(Calendar.MONTH, 0); // Jan的值是0
		if (todayMorningCal.before(originDate)) {
			simpleDateFmt = new SimpleDateFormat(DATE_MONTH_DAY_TIME_PATTERN_CN);
			return simpleDateFmt.format(date);
		} else {
			simpleDateFmt = new SimpleDateFormat(DATE_TIME_PATTERN);
			return simpleDateFmt.format(date);
		}
	}
	
	public static boolean isWeekend() {
		Calendar calendar = Calendar.getInstance();
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. After subtracting 1, 0 is Sunday
		// and 6 is Saturday.
		int weekday = calendar.get(Calendar.DAY_OF_WEEK) -1;
		return (weekday == 6 || weekday == 0);
	}
	
	/**
	 * Whether tomorrow is Saturday or Sunday, i.e. today is Friday or Saturday.
	 */
	public static boolean isWeekendDay() {
		Calendar calendar = Calendar.getInstance();
		int weekday = calendar.get(Calendar.DAY_OF_WEEK);
		return (weekday == Calendar.FRIDAY || weekday == Calendar.SATURDAY);
	}
	
	/**
	 * Splits the span into days, hours, minutes and seconds by successive division. Each part is
	 * zero-padded to two digits, and days above 99 show as 99. For example, 90061000 ms is 90061
	 * s, giving 1 s, 1501 min, 1 min, 25 h, 1 h and 1 day, so the result is "01天01小时01分钟01秒".
	 */
	public static String formatDuration(long millis) {
		String durationStr = "00天00小时00分钟00秒";
		try {
			long allSecond = millis / 1000;
			long remotedSecond = allSecond % 60;
			String second = remotedSecond < 10 ? "0"+remotedSecond : ""+remotedSecond;
			long allMinute = allSecond / 60;
			long remotedMinute = allMinute % 60;
			String minute = remotedMinute < 10 ? "0"+remotedMinute : ""+remotedMinute;
			long allHour = allMinute / 60;
			long remotedHour = allHour % 24;
			String hour = remotedHour < 10 ? "0"+remotedHour : ""+remotedHour;
			long day = allHour / 24;
			String dayStr = day < 10 ? "0" + day: day > 99 ? "99" : ""+day;
			durationStr = dayStr + "天" + hour + "小时" + minute + "分钟" + second + "秒";
		} catch (Exception e) {}
		return durationStr;
	}
	
	/**
	 * Uses the same split as formatDuration, without padding and joined by colons, so 90061000 ms
	 * gives "1:1:1:1". Days still cap at 99.
	 */
	public static String formatCountdown(long millis) {
		String durationStr = "0:0:0:0";
		try {
			long allSecond = millis / 1000;
			String second = (allSecond % 60) + "";
			long allMinute = allSecond / 60;
			String minute = (allMinute % 60) + "";
			long allHour = allMinute / 60;
			String hour = (allHour % 24) + "";
			long day = allHour / 24;
			String dayStr = day > 99 ? "99" : day + "";
			durationStr = dayStr + ":" + hour + ":" + minute + ":" + second;
		} catch (Exception e) {}
		return durationStr;
	}
	
	public static String formatHourMinute(Date date) {
		// Uses the 24-hour clock in the default time zone.
		return new SimpleDateFormat("HH:mm").format(date);
	}
	
    /**
     * birthdayStr is a millisecond timestamp in text. At one year or more the result shows years
     * and any months. Below that it shows months and any days, or days alone. Empty, "0",
     * unparsable or future input, and an all-zero age, all fall back to "1天".
     */
    public static String formatBabyAge(String birthdayStr) {
        StringBuffer sb = null;
        Calendar now = null;
        Calendar birth = null;
        try {
            if (birthdayStr == null || (TextUtils.isEmpty(birthdayStr) || "0".equals(birthdayStr))) {
                sb = null;
            } else {
                now = Calendar.getInstance();
                birth = Calendar.getInstance();

                birth.setTimeInMillis(Long.parseLong(birthdayStr));
                
                long usedMillSecond = System.currentTimeMillis() - Long.parseLong(birthdayStr);
                
                if(usedMillSecond > 0) {
                	// now is not used after this call, so the in-place month shift
                	// calculateAgeParts may apply to it has no effect here.
                	int[] age = calculateAgeParts(birth, now);
                	
                	int ageYear = 0, ageMonth = 0, ageDay = 0;
                	if (age != null && age.length == 3) {
                		ageYear = age[0];
                		ageMonth = age[1];
                		ageDay = age[2];
                		
                		LogUtils.logDebug("getBabyAgedStr:" + ageYear + "-" + ageMonth + "-" + ageDay);
                		
                		// 超过1岁显示到月，1岁以内显示到天
                		if (ageYear > 0) {
                			sb = new StringBuffer();
                			sb.append(ageYear).append("岁");
                			if(ageMonth > 0) {
                				sb.append(ageMonth).append("月");
                			}
                		} else {
                			if(ageMonth > 0) {
                				sb = new StringBuffer();
                				sb.append(ageMonth).append("个月");
                				if(ageDay > 0) {
                					sb.append(ageDay).append("天");
                				}
                			} else {
                				if(ageDay > 0) {
                					sb = new StringBuffer();
                					sb.append(ageDay).append("天");
                				}else {
                					sb = null;
                				}
                			}
                		}
                	}
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        if (sb == null) {
            sb = new StringBuffer("1天");
        }
        return sb.toString();
    }
    
    /**
     * Returns {years, months, days}. When the birth day of month is not after today's, months are
     * counted by calendar month and days are the plain difference. An age under one month gets one
     * extra day, so the birth day itself counts as 1 day. Otherwise, a month-end birth or a
     * month-end now counts whole months only, and the remaining cases borrow days from the
     * previous month.
     */
    public static int[] calculateAgeParts(Calendar birth, Calendar now) {
        int ageYear = 0;
        int ageMonth = 0;
        int ageDay = 0;
        
        int birthDay = birth.get(Calendar.DAY_OF_MONTH);
        int nowDay = now.get(Calendar.DAY_OF_MONTH);
        
        if(birthDay <= nowDay) { // 天数计算没有跨月
        	ageDay = nowDay - birthDay;
        	
            int betweenMonth = countMonthsBetween(birth, now);
            
            // 不足月的天数，要+1 ，即：同一天，年龄算0岁0月1天
            if (betweenMonth == 0) {
            	ageDay++;
            }

            ageYear = betweenMonth / 12;
            ageMonth = betweenMonth % 12;
        } else { // 天数计算需要跨月
        	if(isLastDayOfMonth(birth)) { // 起始是月末
        		if(isLastDayOfMonth(now)) { // 截至是月末，所有月都计算天数为0，即月份按完整整月算
        			int betweenMonth = countMonthsBetween(birth, now);
        			
        			ageYear = betweenMonth / 12;
        			ageMonth = betweenMonth % 12;
        		} else { //起始是月末，截至不是月末，天数为截至日期+1
        			// Shifts the caller's now back one month in place, so whole months are counted
        			// up to the previous month. A birth on the 31st and now on the 10th give 11
        			// days.
        			now.add(Calendar.MONTH, -1);
        			
        			ageDay = nowDay + 1;
        			
        			int betweenMonth = countMonthsBetween(birth, now);

        			ageYear = betweenMonth / 12;
        			ageMonth = betweenMonth % 12;
        		}
        	} else { // 起始非月末
        		if(isLastDayOfMonth(now)) { // 截至是月末，不满1月的都按整月算，天为0
        			// 月份按截至月整月算
        			int betweenMonth = countMonthsBetween(birth, now);
                    ageYear = betweenMonth / 12;
                    ageMonth = betweenMonth % 12;
        		} else { //截至非月末，两遍都不是该月的最后一天
        			// 不满1月的，要将上个月的剩余天数也算上
        			now.add(Calendar.MONTH, -1);
        			int betweenMonth = countMonthsBetween(birth, now);
        			// The length of the month before now decides how many days are borrowed. A
        			// birth on the 15th and now on the 10th after a 30-day month give 10 + (30 -
        			// 15) = 25 days. If that month has no more days than the birth day, only the
        			// 10 are kept.
        			int lastMonthActuMaxDay = now.getActualMaximum(Calendar.DAY_OF_MONTH);
        			
        			ageDay = nowDay;
        			if(lastMonthActuMaxDay <= birthDay) { // 上月天数不足日期，不再补上月剩余天数
        				
        			} else {
        				ageDay = ageDay + (lastMonthActuMaxDay - birthDay);
        			}
        			
        			ageYear = betweenMonth / 12;
        			ageMonth = betweenMonth % 12;
        		}
        	}
        }
        
        return new int[]{ageYear, ageMonth, ageDay};
    }
    
    /**
     * Counts calendar-month boundaries only and ignores the day of month, so the 31st of one month
     * to the 1st of the next counts as 1.
     */
    public static int countMonthsBetween(Calendar birth, Calendar now) {
    	return (now.get(Calendar.YEAR) - birth.get(Calendar.YEAR))*12 + now.get(Calendar.MONTH) - birth.get(Calendar.MONTH);
    }
    
    public static boolean isLastDayOfMonth(Calendar date) {
    	// Uses the actual month length, so the 28th of a non-leap February counts as the last day.
    	int actualMax = date.getActualMaximum(Calendar.DAY_OF_MONTH);
    	int dateOfMonth = date.get(Calendar.DAY_OF_MONTH);
    	return dateOfMonth == actualMax;
    }
}
