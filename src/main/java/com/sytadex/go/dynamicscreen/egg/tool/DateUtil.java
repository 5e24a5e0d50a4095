/*
 * Date helpers: a whole-day difference between two dates, and string formatting that falls back to
 * an empty string.
 */
package com.sytadex.go.dynamicscreen.egg.tool;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期处理
 */
public class DateUtil {
    
    /**
     * <br>功能简述: 计算两个日期之间相差的天数 <br>
     * 注意: pastDate 早于 currentDate 时返回 -1
     * @throws ParseException 
     */
    public static int daysBetween(Date currentDate, Date pastDate) throws ParseException {
        int result = -1;
        // Formatting and then parsing with yyyy-MM-dd drops the time of day in the default time
        // zone. Both values become local midnight, so the hour within a day does not change the
        // count.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        currentDate = formatter.parse(formatter.format(currentDate));
        pastDate = formatter.parse(formatter.format(pastDate));

        Calendar calend = Calendar.getInstance();

        calend.setTime(currentDate);
        long time1 = calend.getTimeInMillis();

        calend.setTime(pastDate);
        long time2 = calend.getTimeInMillis();
        if (time2 >= time1) {
            // Rounding absorbs daylight-saving days: a 23-hour gap gives 0.958, which rounds to 1,
            // and two midnights two normal days apart give exactly 2.
            result = Integer.parseInt(String.valueOf(Math.round((time2 - time1) / (1000.0 * 3600 * 24))));
        }
        return result;
    }

    public static String formatDefault(Date date) {
        return formatDate(date, "yyyy-MM-dd");
    }

    public static String formatDate(Date date, String format) {
        String formatedDate = "";
        // A null date, or a pattern SimpleDateFormat rejects, returns an empty string instead of
        // throwing.
        if (date != null) {
            try {
                SimpleDateFormat formatter = new SimpleDateFormat(format);
                formatedDate = formatter.format(date);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return formatedDate;
    }
}
