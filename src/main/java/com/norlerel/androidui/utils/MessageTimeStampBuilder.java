/*
 * Turns a millisecond timestamp into text relative to now: "just now" within the same second, "N
 * unit(s) ago" under a week, and a short calendar date after that. The unit names, the "ago" word
 * and the "just now" text are read from resources once in the constructor. The plurals array must
 * line up by index with times and units: index 0 is seconds, 1 minutes, 2 hours and 3 days.
 */
package com.norlerel.androidui.utils;

import android.content.Context;

import com.mirilor.mobile.android.fgvoip.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MessageTimeStampBuilder {

	/**
	 * times[i] is the exclusive upper bound in seconds for tier i, and units[i] is the divisor
	 * giving that tier's count.
	 */
	private int[] times = { 60, 60*60, 60 * 60 * 24, 60 * 60 * 24 * 7 };
	private int[] units = { 1, 60, 60 * 60, 60 * 60 * 24 };

	private String[] plurals;
	private String ago ;
	private String justNow;

	public MessageTimeStampBuilder(Context context) {
		plurals = context.getResources().getStringArray(R.array.MessageTimeStampBuilder);
		ago = context.getResources().getString(R.string.MessageTimeStampBuilder_ago);
		justNow = context.getResources().getString(R.string.MessageTimeStampBuilder_justnow);
	}

	public String buildTimestamp(long timestamp) {
		String format = null;
		// Whole seconds elapsed; truncation means any timestamp less than a second old gives 0 and
		// returns justNow.
		int difference = (int) ((System.currentTimeMillis() - timestamp) / 1000);
		if (difference == 0) {
			return justNow;
		}
		// The first tier whose bound exceeds the difference wins; for example, 7200 seconds is not
		// under 60 or 3600 but is under 86400, so i is 2 and 7200 / 3600 gives "2 ... ago" with
		// the hour name plus "s".
		for (int i = 0; i < times.length; i++) {
			long current = times[i];
			long temp = (difference / units[i]);
			if (difference < current) {
				return plural(i, (int) temp);
			}
		}
		if(format == null){
			format = formatDate(timestamp);
		}
		return format;
	}

	/**
	 * A count of 1 uses the singular resource name; every other count appends a plain "s" to it.
	 */
	private String plural(int unit, int value) {
		String plural = plurals[unit];
		if (value == 1) {
			plural = String.format("%d", value) + " " + plural + " " + ago;
		} else {
			plural = String.format("%d", value) + " " + plural + "s" + " " + ago;
		}
		return plural;
	}
	
	private String formatDate(long  timeStamp) {
		Date date = new Date(timeStamp);
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		int year = cal.get(Calendar.YEAR);
		int currentYear = Calendar.getInstance().get(Calendar.YEAR);
		SimpleDateFormat format = null;
		// Dates from earlier years include the year, and dates from the current year show only the
		// month and day, in the default locale.
		if(year < currentYear){
			format = new SimpleDateFormat("MMM d yyyy",Locale.getDefault());
		}else{
			format = new SimpleDateFormat("MMM d",Locale.getDefault());
		}
        return format.format(date);
    }

}
