/*
 * Formats a past moment as a short relative phrase, such as minutes or days ago, falling back to
 * an absolute "MMM dd, yyyy" date. The public overloads subtract each calendar field of the
 * current time from the same field of the given time. computeRelativeDate then chooses the phrase
 * from those separate field differences rather than from one elapsed duration.
 */
package com.belrelix.util;

import android.content.Context;

import com.talravio.android.dictionary.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class RelativeDate {

    /**
     * Shared by all callers and replaceable through setDateFormat, which changes the absolute
     * format for every later call.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
	
	private static String computeRelativeDate(Calendar cal, int yearDiff, int monthDiff, int dayDiff, int hourDiff, int minuteDiff, int secondDiff, Context context) {
		String result = sdf.format(cal.getTime());
		// A different month or year always gives the absolute date, even for a moment a few
		// minutes earlier across a month boundary.
		if (yearDiff != 0 || monthDiff != 0) {
            return result;
        } else {
			// Any positive field difference gives the absolute date; because fields are compared
			// one by one, yesterday at 15:00 seen today at 10:00 gives dayDiff -1 but hourDiff +5,
			// and so prints the date.
			if (dayDiff > 0 || hourDiff > 0 || minuteDiff > 0) {
                return result;
            } else {
				// Fields are checked from largest to smallest; for 10:05:00 seen at 10:08:30 on
				// the same day, dayDiff and hourDiff are 0 and minuteDiff is -3, giving the
				// x-minutes phrase with X = 3.
				if (dayDiff == -1) {
                    return context.getString(R.string.relative_date_1_day_ago);
                } else if (dayDiff < 0) {
					return context.getString(R.string.relative_date_x_days_ago).replace("{X}", "" + Math.abs(dayDiff));
                } else if (hourDiff == -1) {
                    return context.getString(R.string.relative_date_1_hour_ago);
                } else if (hourDiff < 0) {
					return context.getString(R.string.relative_date_x_hours_ago).replace("{X}", "" + Math.abs(hourDiff));
                } else if (minuteDiff == -1) {
                    return context.getString(R.string.relative_date_1_minute_ago);
                } else if (minuteDiff < 0) {
					return context.getString(R.string.relative_date_x_minutes_ago).replace("{X}", "" + Math.abs(minuteDiff));
                } else if (secondDiff < -1) {
					return context.getString(R.string.relative_date_x_seconds_ago).replace("{X}", "" + Math.abs(secondDiff));
                } else {
					return context.getString(R.string.relative_date_now);
                }
			}
		}
	}
	
	public static String getRelativeDate(Calendar cal, Context context) {
		Calendar now = GregorianCalendar.getInstance();
		
		int yearDiff = cal.get(Calendar.YEAR) - now.get(Calendar.YEAR);
		int monthDiff = cal.get(Calendar.MONTH) - now.get(Calendar.MONTH);
		int dayDiff = cal.get(Calendar.DAY_OF_MONTH) - now.get(Calendar.DAY_OF_MONTH);
		int hourDiff = cal.get(Calendar.HOUR_OF_DAY) - now.get(Calendar.HOUR_OF_DAY);
		int minuteDiff = cal.get(Calendar.MINUTE) - now.get(Calendar.MINUTE);
		int secondDiff = cal.get(Calendar.SECOND) - now.get(Calendar.SECOND);
		
		return computeRelativeDate(cal, yearDiff, monthDiff, dayDiff, hourDiff, minuteDiff, secondDiff, context);
	}
	
	/**
	 * The Date is wrapped in a Calendar in the default time zone.
	 */
	public static String getRelativeDate(Date date, Context context) {
		Calendar cal = GregorianCalendar.getInstance();
		cal.setTime(date);
		return getRelativeDate(cal, context);
	}

    public static void setDateFormat(SimpleDateFormat sdf) {
        RelativeDate.sdf = sdf;
    }

}
