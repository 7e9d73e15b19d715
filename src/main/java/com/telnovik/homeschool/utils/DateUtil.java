package com.telnovik.homeschool.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期处理. Dates are "yyyy-MM-dd", a message's Sendtime is "yyyy-MM-dd HH:mm:ss".
 */
public class DateUtil {

	private static final long DAY = 24 * 60 * 60 * 1000L;

	/** "yyyy-MM-dd" of the given moment. */
	public static String getNowDate(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	/**
	 * Whole days from start to end, both "yyyy-MM-dd"; 0 when either cannot be read.
	 */
	public static long getQuot(String start, String end) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			return Math.round((sdf.parse(end).getTime() - sdf.parse(start).getTime()) / (double) DAY);
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * Days from today to the coming birthday of a birth date "yyyy-MM-dd...": 0 on the day
	 * itself, -1 when the date cannot be read.
	 */
	public static long timeDiff(String birthdate) {
		Calendar birth = Calendar.getInstance();
		try {
			birth.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(birthdate));
		} catch (ParseException e) {
			return -1;
		}
		String today = getNowDate(new Date());
		Calendar next = Calendar.getInstance();
		next.set(next.get(Calendar.YEAR), birth.get(Calendar.MONTH), birth.get(Calendar.DAY_OF_MONTH));
		long days = getQuot(today, getNowDate(next.getTime()));
		if (days < 0) {
			next.add(Calendar.YEAR, 1);
			days = getQuot(today, getNowDate(next.getTime()));
		}
		return days;
	}

	/** "12月17日" for a birth date "yyyy-12-17...". */
	public static String getMonthAndDay(String birthdate) {
		try {
			return new SimpleDateFormat("M月d日").format(new SimpleDateFormat("yyyy-MM-dd").parse(birthdate));
		} catch (ParseException e) {
			return birthdate;
		}
	}

	/** The time part "HH:mm:ss" of a Sendtime. */
	public static String getTime(String sendtime) {
		return sendtime.substring(sendtime.indexOf(' ') + 1);
	}

	/** The date part "yyyy-MM-dd" of a Sendtime, by which the store groups messages. */
	public static String subTime(String sendtime) {
		return sendtime.split(" ")[0];
	}

	/** Milliseconds of a "yyyy-MM-dd HH:mm:ss" time; 0 when it cannot be read. */
	public static long getTimeByLong(String time) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	public static String getHourAndMin(long time) {
		return new SimpleDateFormat("HH:mm").format(new Date(time));
	}

	public static String GetDateStringMethod(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
	}
}
