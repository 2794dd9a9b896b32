/*
 * Formats, parses and compares dates, using the Korean locale unless a caller passes another one.
 * Most methods build a new SimpleDateFormat on each call. Each one formats the current time, a
 * millisecond value, a file's last-modified time or a Calendar moved by whole days. The eight-part
 * pattern joined with '#' yields a string array whose indexes match the DATE_* constants.
 * getStayDays and checkCheckInFromYesterday read those arrays by index. A static start and end
 * pair acts as one shared stopwatch: set the start, then the end, before getCheckTimeResult reads
 * and clears it.
 */
package app.codec;

import android.content.res.Resources;

import app.log.Logger2;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * date, time 을 생성하고 계산하는 point
 * 
 */
public class DateUtil {

	/**
	 * Selectors for getDate(int, long); each value is also the index of the matching part in the
	 * arrays from getDateFromToday(int) and getDateFromString.
	 */
	public final static int DATE_YYYY_MM_dd = 0;
	public final static int DATE_MdE = 1;
	public final static int DATE_MdE_KOR = 2;
	public final static int DATE_YYYY = 3;
	public final static int DATE_M = 4;
	public final static int DATE_d = 5;
	public final static int DATE_H = 6;
	public final static int DATE_E = 7;

	/**
	 * Indexes into the order array given to getPrettyTime, which holds string resource ids from
	 * the "now" label up to the "days" label.
	 */
	public final static int PRETTY_TIMES_NOW = 0;
	public final static int PRETTY_TIMES_SEC = 1;
	public final static int PRETTY_TIMES_MIN = 2;
	public final static int PRETTY_TIMES_HOUR = 3;
	public final static int PRETTY_TIMES_DAY = 4;

	public final static String TEMPLETE_DEFAULT = "yyyy-MM-dd HH:mm:ss";
	public final static String TEMPLETE_PLANE = "yyyyMMddHHmmss";
	/**
	 * With this locale the E pattern letter prints Korean day names.
	 */
	public final static Locale LOCALE_DEFAULT = Locale.KOREA;
	/**
	 * Zero-based like Calendar.MONTH, so index 0 is JAN.
	 */
	public final static String[] MONTH_LIST_ENG = { "JAN", "FEB", "MAR", "APR", "MAY",
			"JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC" };
	/**
	 * Keys are lowercase three-letter English day names; values are the one-character Korean day
	 * names.
	 */
	public final static Map<String, String> WEEK_KOR = new HashMap<String, String>();
	static {
		WEEK_KOR.put("sun", "일");
		WEEK_KOR.put("mon", "월");
		WEEK_KOR.put("tue", "화");
		WEEK_KOR.put("wed", "수");
		WEEK_KOR.put("thu", "목");
		WEEK_KOR.put("fri", "금");
		WEEK_KOR.put("sat", "토");
	}
	/**
	 * Milliseconds per day, hour, minute and second, largest first. getPrettyTime walks them in
	 * this order. Index 0 (86,400,000) is also the day length used by afterOneDay and getStayDays.
	 */
	public final static long[] CALC_TIME = new long[] {
			24 * 60 * 60 * 1000l,
			60 * 60 * 1000l, 60 * 1000l, 1000l };
	/**
	 * Static stopwatch state written by setStartTime and setEndTime and reset to 0 by
	 * getCheckTimeResult, so every caller shares one measurement.
	 */
	public static long mStartTime = 0;
	public static long mEndTime = 0;
	

	public static String getCurrentDateTime() {
		return getCurrentDateTime(TEMPLETE_DEFAULT,LOCALE_DEFAULT);
	}
	
	public static String getCurrentDateTime(String format) {
		return getCurrentDateTime(format,LOCALE_DEFAULT);
	}
	
	public static String getCurrentDateTime(String format,Locale locale){
		SimpleDateFormat date = new SimpleDateFormat(format,locale);
		return date.format(new Date());
	}

	/**
	 * 밀리초를 주어진 패턴의 날짜 문자열로 반환
	 * 
	 * @param patten
	 * @param time
	 * @return
	 */
	public static String getDate(String patten,long time) {

		SimpleDateFormat date = new SimpleDateFormat(patten, LOCALE_DEFAULT);
		// format(Object) takes the boxed long as a millisecond timestamp.
		return date.format(time);
	}

	/**
	 * Parses date with sourcePattern, then reformats it with pattern; returns "" if parsing
	 * fails.
	 */
	public static String getDate(String pattern, String sourcePattern,
			String date) {
		SimpleDateFormat targetFormat = new SimpleDateFormat(pattern,
				LOCALE_DEFAULT);
		SimpleDateFormat sourceFormat = new SimpleDateFormat(sourcePattern,
				LOCALE_DEFAULT);
		try {
			return targetFormat.format(sourceFormat.parse(date).getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 밀리초를 기반으로 날짜를 반환
	 * 
	 * @param type
	 * @param millitime
	 * @return
	 */
	public static String getDate(int type, long millitime) {
		// Any type not matched below keeps this default, so an unknown selector formats like
		// DATE_YYYY_MM_dd.
		String patten = "yyyy-MM-dd";
		switch (type) {
		case DATE_YYYY_MM_dd:
			patten = "yyyy-MM-dd";
			break;
		case DATE_H:
			patten = "H";
			break;
		case DATE_MdE:
			patten = "M.d(E)";
			break;
		case DATE_YYYY:
			patten = "yyyy";
			break;
		case DATE_M:
			patten = "M";
			break;
		case DATE_d:
			patten = "d";
			break;
		case DATE_MdE_KOR:
			patten = "M월 d일 (E)";
			break;
		case DATE_E:
			patten = "E";
			break;
		}
		return getDate(patten, millitime);
	}
	
	/**
	 * Returns midnight of the given yyyy-MM-dd day in the device time zone, or 0 when the text
	 * does not parse.
	 */
	public static long getTodayBaseTime(String date){
		SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd", LOCALE_DEFAULT);
		try {
			Date tempDate = dataFormat.parse(date);
			return tempDate.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 오늘 날짜로부터 ###일 후의 날짜를 반환
	 * 
	 * @param type
	 * @param after
	 * @return
	 */
	public static String getDateFromToday(int type, int after) {
		return getDate(type, getMillisFromToday(after));
	}
	
	/**
	 * dateTime is a Calendar field constant such as Calendar.YEAR, read from the file's
	 * last-modified time. A path with no file has lastModified 0, so the fields of the epoch come
	 * back.
	 */
	public static int getDateFromFile(String path, int dateTime) {
		
		File file = new  File(path);
		Calendar cal = Calendar.getInstance();
		Date date = new Date(file.lastModified());
		cal.setTime(date);
		
		int time = cal.get(dateTime);		
		
		// Calendar.MONTH is zero-based, so one is added to give 1 to 12; other fields are returned
		// unchanged.
		if(dateTime == Calendar.MONTH){
			time = time + 1;
		}
		
		return time;
	}
	
	public static String getDateFromFile(String path) {
		return getDateFromFile(path, TEMPLETE_DEFAULT, LOCALE_DEFAULT);
	}
	
	public static String getDateFromFile(String path, String patten, Locale locale) {
		SimpleDateFormat format = new SimpleDateFormat(patten, locale);
		File file = new  File(path);
		
		return format.format(new Date(file.lastModified()));
	}

	/**
	 * 오늘 날짜로부터 days 일 후의 날짜를 pattern 형태로 반환
	 * 
	 * @param pattern
	 * @param days
	 * @return
	 */
	public static String getDateFromToday(String pattern, int days) {
		Calendar cal = Calendar.getInstance();
		// Calendar.add rolls across month and year ends, so adding 1 on the last day of a month
		// gives the first day of the next.
		cal.add(Calendar.DATE, days);
		SimpleDateFormat date = new SimpleDateFormat(pattern, LOCALE_DEFAULT);
		return date.format(cal.getTime());
	}

	public static String[] getDateFromToday(int days) {

		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, days);

		// '#' is not a pattern letter, so it passes through as a separator. The split parts come
		// out in DATE_* order: date, M.d(E), Korean month and day, year, month, day, hour, day of
		// week.
		SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd#M.d(E)#M월 d일 (E)#yyyy#M#d#H#E", LOCALE_DEFAULT);
		String today = dataFormat.format(calendar.getTime());
		Logger2.debug("dates=" + today);

		return today.split("#");
	}

	/**
	 * 오늘로부터 days 일 후의 밀리초를 반환
	 * 
	 * @param days
	 * @return
	 */
	public static long getMillisFromToday(int days) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, days);
		return cal.getTimeInMillis();
	}

	/**
	 * 체크인 기본 시간 설정
	 * 
	 * @param date
	 * @param hourOfDay
	 *            (24시간, 오전 또는 오후를 구분하지 않는다)
	 * @return
	 */
	public static long getTodayBaseTime(long date, int hourOfDay) {
		// Adds whole hours to a millisecond value. With date at a midnight from
		// getTodayBaseTime(String) and hourOfDay 14, the result is 2 PM that day.
		long returnDate = date + (hourOfDay * 60 * 60 * 1000);
		return returnDate;
	}

	/**
	 * 주어진 날짜 배열의 첫 항목이 어제 날짜인지 확인
	 * 
	 * @param dates
	 * @return
	 */
	public static boolean checkCheckInFromYesterday(String dates[]) {
		// Index 0 is the yyyy-MM-dd part, so only the calendar day is compared, not the hour or
		// weekday.
		String[] srcDates = getDateFromToday(-1);
		// 가져온 데이터가 어제의 날짜인지 검증
		if (srcDates[0].equals(dates[0])) {
			return true;
		}
		return false;
	}

	public static Date afterOneDay(Date date) {
		// Adds a fixed 24 hours rather than one calendar day.
		long afterOneDay = date.getTime() + (CALC_TIME[0]);
		return new Date(afterOneDay);
	}

	/**
	 * 결과 반환은 "yyyy-MM-dd#M.d(E)#M월 d일 (E)#yyyy#M#d#H#E" 형태를 # 으로 나눈 배열
	 * 
	 * @param date
	 * @return
	 */
	public static String[] getDateFromString(String date) {

		// Expects yyyy-MM-dd. Fewer than three parts, or parts that are not numbers, throw from
		// the array access or from parseInt.
		String[] dates = date.split("-");
		Logger2.debug("dates=" + date);
		Logger2.debug("dates MM=" + Integer.parseInt(dates[1], 10));

		// GregorianCalendar months are zero-based, hence the minus one. The time is midnight, so
		// the H part of the result is "0".
		GregorianCalendar calendar = new GregorianCalendar(Integer.parseInt(
				dates[0], 10), Integer.parseInt(dates[1], 10) - 1,
				Integer.parseInt(dates[2], 10));

		SimpleDateFormat dataFormat = new SimpleDateFormat(
				"yyyy-MM-dd#M.d(E)#M월 d일 (E)#yyyy#M#d#H#E", LOCALE_DEFAULT);
		String today = dataFormat.format(calendar.getTime());
		Logger2.debug("dates=" + today);

		return today.split("#");
	}
	
	/**
	 * 날짜 배열(getDateFromToday 형태) 사이의 숙박일 수를 반환
	 * @param from
	 * @param to
	 * @return 숙박일
	 */
	public static long getStayDays(String[] from, String[] to) {
		
		// Reads year, month and day from indexes 3, 4 and 5 and builds midnight of each day.
		GregorianCalendar fromCal = new GregorianCalendar(Integer.parseInt(
				from[3], 10), Integer.parseInt(from[4], 10) - 1,
				Integer.parseInt(from[5], 10));
		
		GregorianCalendar toCal = new GregorianCalendar(Integer.parseInt(
				to[3], 10), Integer.parseInt(to[4], 10) - 1,
				Integer.parseInt(to[5], 10));
		
		long nowTime = fromCal.getTimeInMillis();
		long lastTime = toCal.getTimeInMillis();
		
		Logger2.debug("(out - in) / 1000 : " + ((lastTime - nowTime) / CALC_TIME[0]));
		// Whole days between the two midnights, truncated. Day 10 to day 13 of one month gives 3,
		// and the result is negative when to comes before from.
		return (lastTime - nowTime) / CALC_TIME[0];
	}
	
	/**
	 * 숙박일 수를 "N박M일" 형태로 반환
	 */
	public static String getStayDays(long days) {
		// The day count is the night count plus one: 2 becomes 2박3일.
		return days + "박" + (days + 1) + "일";
	}
	
	public static long getDiffTime(String format, String from, String to) {
		
		long result = 0;
		SimpleDateFormat df1 = new SimpleDateFormat(format, LOCALE_DEFAULT);

		try {
			// The absolute value makes the order of from and to irrelevant. Any parse failure
			// leaves the result at 0, the same as two equal times.
			result = df1.parse(to).getTime() - df1.parse(from).getTime();
			result = Math.abs(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static long setStartTime() {
		mStartTime = System.currentTimeMillis();
		return mStartTime;
	}

	public static long setEndTime() {
		mEndTime = System.currentTimeMillis();
		return mEndTime;
	}
	
	/**
	 * Must follow setStartTime and setEndTime. Returns end minus start in milliseconds and clears
	 * both so the next measurement starts from zero.
	 */
	public static long getCheckTimeResult() {
		long elapsedTime = 0;
		
		elapsedTime = mEndTime - mStartTime;
		mStartTime = 0;
		mEndTime = 0;
		
		return elapsedTime;
	}
	
	public static String getPrettyTime(Resources res, int[] order, String time) {
		// time must be a millisecond timestamp in decimal text, otherwise Long.parseLong throws
		// NumberFormatException.
		return getPrettyTime(res, order, Long.parseLong(time));
	}

	public static String getPrettyTime(Resources res, int[] order, long time){
		
		// Age of time in milliseconds; a future time gives a negative age and falls through to the
		// "now" label.
		long temp = System.currentTimeMillis() - time;
				
		// Tests are strict and the quotient truncates. An age of 5,400,000 ms (90 minutes) passes
		// the hour test and prints 1 with the hour label, while exactly one day prints 24 hours.
		// order needs at least five entries.
		if (temp > CALC_TIME[0]) {
			return temp / CALC_TIME[0] + " " + res.getString(order[PRETTY_TIMES_DAY]);
		} else if (temp > CALC_TIME[1]) {
			return temp / CALC_TIME[1] + " " + res.getString(order[PRETTY_TIMES_HOUR]);
		} else if (temp > CALC_TIME[2]) {
			return temp / CALC_TIME[2] + " " + res.getString(order[PRETTY_TIMES_MIN]);
		} else if (temp > CALC_TIME[3]) {
			return temp / CALC_TIME[3] + " " + res.getString(order[PRETTY_TIMES_SEC]);
		} else {
			return res.getString(order[PRETTY_TIMES_NOW]);
		}
	}
	
	public static String getPrettyTime(Resources res, int[] order, String pattern , String time) throws ParseException{
		SimpleDateFormat format = new SimpleDateFormat(pattern, LOCALE_DEFAULT);
		
		// The parsed value is a point in time, not a difference; the long overload computes its
		// age.
		long diffTime = format.parse(time).getTime();
		return getPrettyTime(res, order, diffTime);		
	}

	public static String getCheckOutDateFromToday(String pattern) {

		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, 1);
		// Only the hour is set to noon; minutes, seconds and milliseconds keep the current clock
		// values.
		cal.set(Calendar.HOUR_OF_DAY, 12);
		SimpleDateFormat date = new SimpleDateFormat(pattern, LOCALE_DEFAULT);
		return date.format(cal.getTime());
		
	}
	
	/**
	 * 날짜 문자열을 밀리초로 변환, 실패 시 -1
	 */
	public static long toMillTime(String patten, String dateString) {
		SimpleDateFormat format = new SimpleDateFormat(patten, LOCALE_DEFAULT);
		
		try {
			return format.parse(dateString).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return -1;
	}
		
	public static String getToDate() {
		return getToDate(LOCALE_DEFAULT);
	}
	
	public static String getToDate(Locale locale) {
		Date date = new Date();
		// Today as compact yyyyMMdd with no separators.
		SimpleDateFormat dataFormat = new SimpleDateFormat("yyyyMMdd", locale);
		
		return dataFormat.format(date);
	}
	
	public static String getFromDate() {
		return getFromDate(LOCALE_DEFAULT);
	}
	
	public static String getFromDate(Locale locale) {
		Calendar cal = Calendar.getInstance();
        // Only year and month are formatted and "01" is appended, giving the first day of the
        // month two months back: from any day of month 5 the result is month 3, day 01.
        cal.add(Calendar.MONTH, -2);
        
        SimpleDateFormat dataFormat = new SimpleDateFormat("yyyyMM", locale);
        // 기간은 기본적으로 두달전까지 검색하도록 시작일 생성
		
		return dataFormat.format(cal.getTime()) + "01";
	}
	
	public static String getLastDayOfMonth(int year, int month) {
		return getLastDayOfMonth(year, month, LOCALE_DEFAULT);
	}
	
	public static String getLastDayOfMonth(int year, int month, Locale locale) {
		// Day 0 resolves to the last day of the previous zero-based month, so month works as
		// 1-based here: month 2 gives the last day of February, 28 or 29, printed as two digits.
		GregorianCalendar calendar = new GregorianCalendar(year, month, 0);
		Date monthDate = calendar.getTime();
        SimpleDateFormat dataFormat = new SimpleDateFormat("dd", locale);
        
        return dataFormat.format(monthDate);
	}
}
