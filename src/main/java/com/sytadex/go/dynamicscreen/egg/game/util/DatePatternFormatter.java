/*
 * Expands a date pattern such as "yyyy-MM-dd kk:mm" into text for a Date or Calendar.
 * formatCalendar scans the pattern once and groups each run of a repeated letter. It hands the run
 * to a helper chosen by the letter, and the run length picks the width or style. Replacement
 * happens in place on a SpannableStringBuilder, so spans on the input survive. Quoted text is
 * copied literally through skipQuoted, weekday names come from the app's string arrays via a
 * Context, and month names come from DateUtils.
 */
package com.sytadex.go.dynamicscreen.egg.game.util;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.format.DateUtils;

import com.sytadex.go.dynamicscreen.egg.R;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * 按日期格式模板（如 yyyy-MM-dd kk:mm）格式化时间
 * */
public class DatePatternFormatter {
	
	private static final Object LOCK = new Object();
	/**
	 * Indexed by Calendar.AM_PM, which is 0 before noon and 1 after.
	 */
	private static final String[] AM_PM = { "AM", "PM" };
	
	/**
	 * 格式化时间
	 * @param patten  格式
	 * @param date    时间
	 * @param context context
	*/
    public static final CharSequence formatDate(CharSequence patten, Date date, Context context) {
        // A new GregorianCalendar uses the default time zone and locale, so fields are read in
        // local time.
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        return formatCalendar(patten, calendar, context);
    }

    public static final CharSequence formatCalendar(CharSequence pattern, Calendar calendar, Context context) {
        final SpannableStringBuilder p = new SpannableStringBuilder(pattern);
        String replacement;
        int count = p.length();
        int cw;
        // cw is the number of characters to step over: the run length for unknown letters, or the
        // length of the inserted text after a replacement, so inserted text is never scanned again
        // as pattern letters.
        for (int i = 0; i < count; i += cw) {
            char email = p.charAt(i);
            replacement = null;
            cw = 1;

            if (email == '\'') {
                // skipQuoted strips the quotes from the buffer and returns the length of the
                // literal text left behind; count is read again because the buffer shrank.
                cw = skipQuoted(p, i, count);
                count = p.length();
                continue;
            }

            while (i + cw < count && p.charAt(i + cw) == email) cw += 1;

            switch (email) {
            case 'M':
                replacement = formatMonth(calendar, cw);
                break;
            case 'y':
                replacement = formatYear(calendar, cw);
                break;
            case 'd':
                replacement = padNumber(calendar.get(Calendar.DAY_OF_MONTH), cw);
                break;
            case 'k':
                replacement = padNumber(calendar.get(Calendar.HOUR_OF_DAY), cw);
                break;
            case 'h':
                final int hour = calendar.get(Calendar.HOUR);
                // Calendar.HOUR runs 0 to 11, so midnight and noon print as 12.
                replacement = padNumber(hour == 0 ? 12 : hour, cw);
                break;
            case 'm':
                replacement = padNumber(calendar.get(Calendar.MINUTE), cw);
                break;
            case 's':
                replacement = padNumber(calendar.get(Calendar.SECOND), cw);
                break;
            case 'A':
                replacement = AM_PM[calendar.get(Calendar.AM_PM)];
                break;
            case 'z':
                replacement = formatZone(calendar, cw);
                break;
            case 'a':
                replacement = AM_PM[calendar.get(Calendar.AM_PM)];
                break;
            case 'E':
                replacement = weekdayName(calendar.get(Calendar.DAY_OF_WEEK),
                        cw < 4 ? DateUtils.LENGTH_MEDIUM : DateUtils.LENGTH_LONG, context);
                break;
            }

            // Letters not handled above leave replacement null and pass through unchanged.
            if (replacement != null) {
                p.replace(i, i + cw, replacement);
                // Advance past the inserted text; e.g. "MMMM" (cw 4) replaced by a 7-letter month
                // name moves i forward 7.
                cw = replacement.length();
                count = p.length();
            }
        }

        // A Spanned pattern yields a SpannedString so its styling is kept; any other input yields
        // a plain String.
        if (pattern instanceof Spanned) {
            return new SpannedString(p);
        } else {
            return p.toString();
        }
    }

    private static final String formatMonth(Calendar cal, int count) {
        final String value;
        final int month = cal.get(Calendar.MONTH);
        // Four or more M's give the long month name and three give the medium one. Fewer give a
        // number, where month + 1 converts Calendar's zero-based month, so "MM" in the third month
        // gives "03".
        if (count >= 4) {
            value = DateUtils.getMonthString(month, DateUtils.LENGTH_LONG);
        } else if (count == 3) {
            value = DateUtils.getMonthString(month, DateUtils.LENGTH_MEDIUM);
        } else {
            value = padNumber(month + 1, count);
        }
        return value;
    }

    private static final String formatZone(Calendar cal, int count) {
        final TimeZone tz = cal.getTimeZone();
        // A single z gives a numeric offset that includes daylight saving; two or more give the
        // short zone name, using the daylight name when a DST offset is active.
        return count < 2 ? formatOffset(cal.get(Calendar.DST_OFFSET) + cal.get(Calendar.ZONE_OFFSET), count) :
            tz.getDisplayName(cal.get(Calendar.DST_OFFSET) != 0, TimeZone.SHORT);
    }

    private static final String formatOffset(int offset, int count) {
        // Offsets arrive in milliseconds; e.g. 19800000 becomes 19800 s, which is 5 h 30 min and
        // prints "+0530".
        int off = offset / 1000;
        StringBuilder buf = new StringBuilder();
        if (off < 0) {
            buf.insert(0, "-");
            off = -off;
        } else {
            buf.insert(0, "+");
        }

        final int hours = off / 3600;
        final int minutes = (off % 3600) / 60;

        buf.append(padNumber(hours, 2));
        buf.append(padNumber(minutes, 2));
        return buf.toString();
    }

    private static final String formatYear(Calendar cal, int count) {
        final String value;
        final int year = cal.get(Calendar.YEAR);
        // One or two y's give the last two digits, zero padded, so a year ending in 05 prints
        // "05"; more y's print the full year.
        if (count <= 2) {
            value = padNumber(year % 100, 2);
        } else {
            value = String.valueOf(year);
        }
        return value;
    }

    private static final int skipQuoted(SpannableStringBuilder sb, int i, int e) {
        int count = 0;

        // Two quotes in a row stand for one literal quote: one is deleted and the kept quote is
        // stepped over.
        if (i + 1 < e && sb.charAt(i + 1) == '\'') {
            sb.delete(i, i + 1);
            return 1;
        }

        sb.delete(i, i + 1);
        // e tracks the shrinking end; inside quoted text a doubled quote again becomes one quote,
        // and the first single quote ends the literal.
        e -= 1;
        while (i < e) {
            char c = sb.charAt(i);
            if (c == '\'') {
                if (i + 1 < e && sb.charAt(i + 1) == '\'') {
                    sb.delete(i, i + 1);
                    i += 1;
                    e -= 1;
                    count += 1;
                } else {
                    sb.delete(i, i + 1);
                    return count;
                }
            } else {
                i += 1;
                count += 1;
            }
        }

        // Reached when no closing quote exists, so everything up to the end is treated as literal.
        return count;
    }

    /**
     * Left-pads with zeros to count digits but never truncates: padNumber(7, 2) gives "07" and
     * padNumber(123, 2) gives "123".
     */
    private static final String padNumber(int value, int count) {
        String string = String.valueOf(value);
        if (string.length() < count) {
            char[] zeros = new char[count];
            for (int i = 0; i < zeros.length; i += 1) {
                zeros[i] = '0';
            }
            string.getChars(0, string.length(), zeros, zeros.length - string.length());
            string = new String(zeros);
        }
        return string;
    }
    /** @param style     返回的日期名称的样式。DateUtils.LENGTH_LONG表示长标签，其它值表示短标签
     * @return           返回一个String对象，表示星期几的字符串值，如：“周日”、“周一”等
     * 　@exception     ArrayIndexOutOfBoundsException  如果参数day的值不在1-7之间会抛出该异常
    */
    public static String weekdayName(int day, int style, Context context) {
		if (style == DateUtils.LENGTH_LONG) {
			// day is Calendar.DAY_OF_WEEK, 1 for Sunday through 7, so day - 1 indexes the arrays
			// starting from Sunday.
			return context.getResources().getStringArray(R.array.week)[(day - 1)];
		} else {
			return context.getResources().getStringArray(R.array.week_short)[(day - 1)];
		}
	}
}
