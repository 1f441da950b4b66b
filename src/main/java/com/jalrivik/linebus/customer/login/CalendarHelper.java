/*
 * Writes events into the device calendar through the calendar content provider and checks whether
 * a matching event exists. addEvent picks a calendar id and builds a start time from the fields
 * that a_2.i reads out of paraString. It then inserts an event of zero length and a reminder tied
 * to the new event's id. hasEvent looks for events whose title is a fixed prefix plus the given
 * "key". The singleton holds no state of its own.
 */
package com.jalrivik.linebus.customer.login;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

import e.a.a.a_2;
import e.a.a.e_2;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * calendar add event
 */
public class CalendarHelper {
    private static CalendarHelper instance;
    private static String CALENDARS_URI = "content://com.android.calendar/calendars"; //日历的Url
    private static String EVENTS_URI = "content://com.android.calendar/events"; //事件的url
    private static String REMINDERS_URI = "content://com.android.calendar/reminders"; //提醒的Url

    //查询日历id
    private String queryCalendarId(Context context) {
        //获取可用日历id
        ContentResolver cr = context.getContentResolver();
        Uri calendarsUri = Uri.parse(CALENDARS_URI);
        // Sorting by access level ascending and taking the last row picks the calendar with the
        // highest access level. The method returns null if the query gives no cursor or there are
        // no calendars.
        Cursor calendarsCursor = cr.query(calendarsUri, null, null, null, CalendarContract.CalendarEntity.CALENDAR_ACCESS_LEVEL + " ASC ");
        if (calendarsCursor == null) {
            return null;
        }
        String ret = null;
        if (calendarsCursor.getCount() > 0) {
            calendarsCursor.moveToLast();
            ret = calendarsCursor.getString(calendarsCursor.getColumnIndex(CalendarContract.CalendarEntity._ID));
        }
        calendarsCursor.close();
        return ret;
    }

    public static CalendarHelper getInstance() {
        if (instance == null) {
            instance = new CalendarHelper();
        }
        return instance;
    }


    /**
     * 增加一个日程，返回事件id
     */
    public String addEvent(Context context, String paraString) {
        String calId = this.queryCalendarId(context);
        // Without a calendar id nothing is inserted and the method returns null.
        if (TextUtils.isEmpty(calId)) {
            return null;
        }

        ContentResolver cr = context.getContentResolver();

        e_2 eventJson = a_2.i(paraString);
        int year = eventJson.C("year");
        // Calendar months are zero-based, so a month value of 3 becomes 2, which is March.
        int month = eventJson.C("month") - 1;
        int day = eventJson.C("day");
        int timeNum = eventJson.C("timeNum");

        // timeNum counts minutes, so 545 becomes hour 9 and minute 5.
        int hour = timeNum / 60;
        int minute = timeNum % 60;
        String location = eventJson.I("location");
        String title = eventJson.I("content");

        //事件
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day, hour, minute);
        long start = calendar.getTimeInMillis();
        // End equals start, so the event has no duration.
        long end = calendar.getTimeInMillis();


        ContentValues value = new ContentValues();
        ContentValues reminder = new ContentValues();
        TimeZone timeZone = TimeZone.getDefault();
        value.put(CalendarContract.Events.DTSTART, start);
        value.put(CalendarContract.Events.DTEND, end);
        value.put(CalendarContract.Events.TITLE, title);
        value.put(CalendarContract.Events.DESCRIPTION, "");
        value.put(CalendarContract.Events.CALENDAR_ID, calId);
        value.put(CalendarContract.Events.EVENT_LOCATION, location);
        value.put(CalendarContract.Events.EVENT_TIMEZONE, timeZone.getID());
        //提前2小时提醒
        Uri newEvent = cr.insert(Uri.parse(EVENTS_URI), value);
        //插入事件
        String id = newEvent.getLastPathSegment();
        // The event id, taken from the last path segment of the inserted URI, links this reminder
        // to the event and is also what addEvent returns.
        reminder.put(CalendarContract.Reminders.EVENT_ID, id);
        reminder.put(CalendarContract.Reminders.MINUTES, 2 * 60);
        reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        cr.insert(Uri.parse(REMINDERS_URI), reminder);
        return id;
    }

    public int hasEvent(Context context, String paraString) {
        e_2 eventJson = a_2.i(paraString);
        String key = eventJson.I("key");


        Uri eventsUri = Uri.parse(EVENTS_URI);

        // Titles are matched exactly, so an event added by addEvent is found only if its "content"
        // value was this prefix followed by the key.
        Cursor cursor = context.getContentResolver()
                                .query(eventsUri,
                                        null,
                                        CalendarContract.Events.TITLE + "=?",
                                        new String[]{"AcmeBusSchedule#" + key},
                                        null);
        if (cursor == null) {
            return 0;
        } else {
            // 1 means at least one matching event exists and 0 means none, which is also returned
            // when the query gives no cursor.
            int result = cursor.getCount() > 0 ? 1 : 0;
            cursor.close();
            return result;
        }
    }
}
