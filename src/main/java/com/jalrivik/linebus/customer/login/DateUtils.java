/*
 * Static date helpers that format and parse with a pattern, turn minutes past midnight into
 * 12-hour text, give English weekday and month abbreviations, and return the current time.
 */
package com.jalrivik.linebus.customer.login;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    public static String formatDate(String pattern, Date date) {
        // The English locale keeps month and day names in English whatever the device locale is.
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(date);
    }
    
    /**
     * Text that does not match the pattern is logged and replaced by the current time, so the
     * caller cannot tell a failed parse from now.
     */
    public static Date parseDate(String pattern, String dateStr) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.ENGLISH);
        
        Date date = null;
        try {
            date = dateFormat.parse(dateStr);
        } catch (ParseException ex) {
        	Logger.logException(ex.getMessage(), ex);
            date = new Date();
        }
        
        return date;
    }
    
    /**
     * Minutes since midnight become 12-hour text: 0 gives "12:00 AM", 750 gives "12:30 PM" and 785
     * gives "01:05 PM". A value of 1440 or more returns null.
     */
    public static String formatMinutes(int minutes) {
        String[] timeValues = new String[2];
        int hour = minutes / 60;
        int minute = minutes % 60;
        if (minutes >= 1440) {
            return null;
        }
        
        if (hour >= 12) {
            timeValues[0] = "PM";
            // Noon keeps 12; only hours 13 to 23 have 12 taken off.
            if (hour != 12) {
                hour -= 12;
            }
        } else {
            timeValues[0] = "AM";
        }
        
        if (hour == 0) {
            timeValues[1] = "12";
        } else {
            timeValues[1] = hour < 10 ? "0" + hour : String.valueOf(hour);
        }
        
        timeValues[1] += ":";
        timeValues[1] += minute < 10 ? "0" + minute : String.valueOf(minute);
        
        return timeValues[1] + " " + timeValues[0];
    }
    
    public static String getWeekdayAbbr(Calendar cal) {
        // Calendar numbers Sunday as 1 through Saturday as 7, and this shifts the numbering to
        // Monday 1 through Sunday 7 before the lookup.
        int dow = cal.get(Calendar.DAY_OF_WEEK);
        if (dow == 1) {
            dow = 7;
        } else {
            dow -= 1;
        }
        
        switch (dow) {
            case 1:
                return "Mon";
            case 2:
                return "Tue";
            case 3:
                return "Wed";
            case 4:
                return "Thu";
            case 5:
                return "Fri";
            case 6:
                return "Sat";
            case 7:
                return "Sun";
            default:
                return "";
        }
    }
    
    public static String getMonthAbbr(Calendar cal) {
        // Calendar.MONTH counts from 0, so January becomes 1.
        int month = cal.get(Calendar.MONTH) + 1;
        switch (month) {
            case 1:
                return "Jan";
            case 2:
                return "Feb";
            case 3:
                return "Mar";
            case 4:
                return "Apr";
            case 5:
                return "May";
            case 6:
                return "Jun";
            case 7:
                return "Jul";
            case 8:
                return "Aug";
            case 9:
                return "Sep";
            case 10:
                return "Oct";
            case 11:
                return "Nov";
            case 12:
                return "Dec";
            default:
                return "";
        }
    }
    
    public static int getDayOfMonth(Calendar cal) {
        return cal.get(Calendar.DAY_OF_MONTH);
    }
    
    /**
     * DatePickerCard uses this as its today.
     */
    public static Date now() {
        return new Date();
    }
}
