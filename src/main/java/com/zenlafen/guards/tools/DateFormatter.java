/*
 * Formats epoch millisecond timestamps into text with SimpleDateFormat patterns in the device's
 * default time zone, building a new formatter on every call. formatRelativeDate labels times from
 * the last three local calendar days with a day word plus formatTime, and formats anything else
 * with formatDateTime.
 */
package com.zenlafen.guards.tools;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class DateFormatter {
	public static String formatTimestamp(String timestamp, String format) {
		// Null or empty input yields an empty string; otherwise the text is parsed as decimal
		// milliseconds, so non-numeric text throws NumberFormatException.
		if (timestamp == null || timestamp.isEmpty()) return "";
		SimpleDateFormat dateFormatter = new SimpleDateFormat(format);
		Date date = new Date(Long.parseLong(timestamp));
		return dateFormatter.format(date);
	}

	public static String formatDateTime(long timestamp) {
		SimpleDateFormat format = new SimpleDateFormat("yy-MM-dd HH:mm");
		return format.format(new Date(timestamp));
	}

	public static String now() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return format.format(new Date());
	}

	public static String fileTimestamp() {
		long timestamp = System.currentTimeMillis();
		SimpleDateFormat format = new SimpleDateFormat("yy_MM_dd_HH_mm_ss");
		return format.format(new Date(timestamp));
	}

	public static String formatTime(long timestamp) {
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		return format.format(new Date(timestamp));
	}

	/**
	 * return [today time], [yesterday time], [day before yesterday time] or [date time]
	 * @param timestamp timestamp(ms)
	 */
	public static String formatRelativeDate(long timestamp) {
		int flag = 0;
		String msg = "";
		SimpleDateFormat format = new SimpleDateFormat("dd");
		Date today = new Date(System.currentTimeMillis());
		Date targetDate = new Date(timestamp);
		long delta = System.currentTimeMillis() - timestamp;

		// if delta < 3 days
		if(delta < 3 * 24 * 3600 * 1000) {
			// Adding the zone offset before dividing by 86,400,000 gives local day numbers, so
			// 00:10 today against 23:50 last night counts as one day back, not zero.
			long todayDay = (today.getTime() + format.getTimeZone().getOffset(today.getTime())) / 86400000L;
			long targetDay = (targetDate.getTime() + format.getTimeZone().getOffset(targetDate.getTime())) / 86400000L;
			flag = (int) (todayDay - targetDay);
		} else {
			flag = 4;
		}

		switch (flag) {
			case 0:
				msg = "今天 " + formatTime(timestamp);
				break;
			case 1:
				msg = "昨天 " + formatTime(timestamp);
				break;
			case 2:
				msg = "前天 " + formatTime(timestamp);
				break;
			// Catches flag 4, flag 3 (a time under 72 hours old but three local days back) and
			// negative flags from future timestamps.
			default:
				msg = formatDateTime(timestamp);
				break;
		}

		return msg;
	}
}
