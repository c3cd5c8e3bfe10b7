/*
 * Static date helpers built on four shared SimpleDateFormat patterns. They format the current date
 * or time, shift dates by a month or a day, and compare "yyyy-MM-dd HH:mm:ss" strings with the
 * current clock. Parse failures never propagate: diff returns false, distance 0, moreThan true, lt
 * 0 and getTimeDistance null.
 */
package com.zennevan.courier.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtill {
	public static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

	public static SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	static SimpleDateFormat dfw = new SimpleDateFormat("yyyyMMddHHmmss");// 设置日期格式

	static SimpleDateFormat dfy = new SimpleDateFormat("yyyyMMdd");// 设置日期格式

	public static String GetNowDate() {
		String tmpDate = "";
		Date dt = new Date();

		tmpDate = format.format(dt);

		return tmpDate;
	}

	public static String GetNowDate2() {
		String tmpDate = "";
		Date dt = new Date();

		tmpDate = dfy.format(dt);

		return tmpDate;
	}

	public static String GetNowTime() {
		String tmpTime = "";
		Date dt = new Date();
		// Drops the first 11 characters, the date and the following space, leaving "HH:mm:ss".
		tmpTime = df.format(dt).substring(11);
		return tmpTime;
	}

	/**
	 * 获得19位的系统时间
	 */
	public static String getNowTimeBy19() {
		Date dt = new Date();
		String time = df.format(dt);
		return time;
	}

	/**
	 * A null c gives today's date. Otherwise c itself is moved one month back when beforeOrAfter
	 * is true and one month forward when it is false, so the caller's Calendar is changed.
	 */
	public static String getPeriodDate(Calendar c, boolean beforeOrAfter) {
		String tmpDate = "";
		if (c == null) {
			tmpDate = GetNowDate();
		} else {

			if (beforeOrAfter) {
				c.add(Calendar.MONTH, -1);
			} else {
				c.add(Calendar.MONTH, 1);
			}
			Date date = c.getTime();
			tmpDate = format.format(date);
		}
		return tmpDate;
	}

	/**
	 * 获取前一天或后一天时间
	 * 
	 * @param beforeOrAfter
	 *            true为前一天，false为后一天
	 */
	public static Date getPeriodDateByDay(Date d, boolean beforeOrAfter) {

		Calendar c = Calendar.getInstance();
		c.setTime(d);
		if (beforeOrAfter) {
			c.add(Calendar.DATE, -1);
		} else {
			c.add(Calendar.DATE, 1);
		}

		Date date = c.getTime();
		return date;
	}

	/**
	 * 比较当前时间与传入时间
	 * 
	 * @param date
	 *            为字符串日期格式为df
	 * @return true为date晚于当前时间，否则false
	 */
	public static boolean diff(String date) {
		boolean result = false;
		try {
			Date d = df.parse(date);
			Date now = new Date();
			if (d.getTime() - now.getTime() > 0) {
				result = true;
			}
		} catch (Exception e) {

		}
		return result;
	}
	
	/**
	 * 比较时间间隔
	 * 
	 * @param date
	 *            为字符串日期格式为df
	 * @return 返回秒数
	 */
	public static long distance(String date) {
		long seconds = 0;
		try {
			Date d = df.parse(date);
			Date now = new Date();
			// Seconds from now to date, truncated toward zero and negative once date has passed;
			// 90.5 s ahead gives 90.
			seconds = (d.getTime() - now.getTime()) / 1000;
		} catch (Exception e) {

		}
		return seconds;
	}

	public static boolean moreThan(String dateTime) {
		// A null or empty dateTime, and unparseable text, both count as later than now and return
		// true.
		boolean result=true;
		if (!StringUtil.isEmpty(dateTime)) {
			try {
				Calendar c= Calendar.getInstance();
				c.setTime(df.parse(dateTime));
				result=(c.getTimeInMillis()-System.currentTimeMillis()>0);
			} catch (ParseException e) {
				result=true;
				e.printStackTrace();
			}
		}
        return result;
	}
	public static int lt(String dataTime) {// 判断两个时间的大小
		String d = GetNowDate2();// 系统时间
		// dataTime is read as HHmm: "1830" becomes today's yyyyMMdd followed by "183000", which
		// parses as 18:30:00 today.
		d = d + dataTime + "00";// 给时间加上秒
		int result = 0;// 结果 1为指定时间在系统时间之后 -1为指定时间不在系统时间之后 0为解析失败

		try {
			Date date = dfw.parse(d);
			Date now = new Date();
			if (date.getTime() - now.getTime() > 0) {
				result = 1;
			} else {
				result = -1;
			}
		} catch (Exception e) {

		}
		return result;
	}
	
	public static String getTimeDistance(String tempstart, String tempend){
		String s = null ;

		try{
	
			java.util.Date start = df.parse(tempstart);
	
			java.util.Date end = df.parse(tempend);
	
			// For example, 3,725,000 ms gives day 0, hour 1, min 2 and sec 5. The text starts from
			// the largest non-zero unit, so this gives hours, minutes and seconds. A zero span, or
			// an end before the start, falls through to the last branch.
			long total = end.getTime() - start.getTime();
	
			long day = total/(1000 * 60 * 60 * 24);
	
			long hour = total/(1000 * 60 * 60) - day * 24;
	
			long min = total/(1000 * 60) - day * 24 * 60 - hour * 60;
	
			long sec = total/1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60;
	
			if(day > 0){
				
				s=(day + "天" + hour + "小时" + min + "分" + sec + "秒");
	
			}
	
			else if(hour > 0){
	
				s=((hour + "小时" + min + "分" + sec + "秒"));
	
			}
			else if (min>0) {
				s=((min+"分"+sec+"秒"));
			}
			else if (sec>0) {
				s=((sec+"秒"));
			}
			else {
				s=("超时");
			}
	
		}catch(Exception ex){}
		return s;
	}
}
