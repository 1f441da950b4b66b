/*
 * Checks the bridge methods that open native pickers, write trips to the device calendar and start
 * the QR scanner, each time reading the javascript callback URL the page is told to load. Pickers
 * are moved through their private value setter so change listeners fire as on a real scroll.
 * Buttons are clicked with the main looper idled afterwards, so the callback is recorded before
 * last() reads it. The calendar tests install an in-memory provider and answer the two permission
 * requests by hand. The scan test feeds the camera a generated preview frame that carries a QR
 * code.
 */
package com.jalrivik.linebus.customer.webbridge;

import static android.Manifest.permission.READ_CALENDAR;
import static android.Manifest.permission.WRITE_CALENDAR;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static com.jalrivik.linebus.customer.webbridge.Pages.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Vibrator;
import android.widget.NumberPicker;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jalrivik.linebus.customer.Host;
import com.jalrivik.linebus.customer.activity.MainActivity;
import com.jalrivik.linebus.customer.activity.ScanActivity;
import com.jalrivik.linebus.customer.login.DateUtils;
import com.luckystar.customer.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Pages.class)
public class BridgePickersCalendarScanTest {
    /**
     * Captured once per test instance and used to compute the expected year and month values.
     */
    private final Calendar now = Calendar.getInstance();
    private MainActivity main;

    @Before
    public void setUp() {
        Pages.reset();
        main = Pages.main();
    }

    @After
    public void tearDown() {
        Pages.reset();
    }

    /** Turns a picker as a user's scroll does (the change listener is told). */
    private static void turn(NumberPicker picker, int value) {
        // Passing true makes NumberPicker notify its OnValueChangeListener, which the public
        // setValue does not do, so linked wheels react as they would to a scroll.
        ReflectionHelpers.callInstanceMethod(picker, "setValueInternal",
                ClassParameter.from(int.class, value), ClassParameter.from(boolean.class, true));
    }

    private void click(int id) {
        // Idling after the click runs the posted work, so the callback URL has been loaded before
        // the test reads it.
        shown(main, id).performClick();
        Pages.idle();
    }

    @Test
    public void pickersHandTheChosenValuesToThePageCallbacks() {
        // The card year wheel counts in offsets from 2000. Three years ahead keeps the chosen
        // month clear of the rule that moves months already past in the current year.
        int year = now.get(Calendar.YEAR) - 2000 + 3;
        sdk(main).method(json("{'method':'showDateSelector','data':{'year':'" + year + "','month':'6','callBack':'Global.card'}}"));
        turn(shown(main, R.id.month), 8);
        click(R.id.done_btn);
        // The card callback gets the year offset and the month as bare, unquoted numbers.
        assertEquals("javascript:Global.card(" + year + ",8);", last());
        // Turning the year wheel moves the month wheel back to 01, and that is the month the page gets.
        sdk(main).method(json("{'method':'showDateSelector','data':{'year':'" + year + "','month':'6','callBack':'Global.card'}}"));
        turn(shown(main, R.id.year), year + 1);
        assertEquals(1, ((NumberPicker) shown(main, R.id.month)).getValue());
        click(R.id.done_btn);
        assertEquals("javascript:Global.card(" + (year + 1) + ",1);", last());

        // The arguments are the starting date as month/day/year, the title, the range start, the
        // range end and the callback. Empty range strings leave the default year bounds checked in
        // the next test.
        sdk(main).showDatePicker("01/15/2025", "Travel date", "", "", "Global.travel");
        assertEquals("Travel date", text(main, R.id.date_title));
        click(R.id.confirm_btn);
        // The date picker answers with one quoted year/month/day string.
        assertEquals("javascript:Global.travel('2025/01/15');", last());

        // When a day is given, the date picker opens with the default Expiration Date title, and
        // month 6 and day 1 come back padded as 06 and 01.
        sdk(main).showDateSelector(json("{'year':'2027','month':'6','day':'1','callBack':'Global.expiry'}"));
        assertEquals("Expiration Date", text(main, R.id.date_title));
        click(R.id.confirm_btn);
        assertEquals("javascript:Global.expiry('2027/06/01');", last());

        sdk(main).showBirthdaySelector("1990", "3", "7", "Global.birthday");
        click(R.id.done_btn);
        // The birthday callback gets year, month and day as three unquoted, unpadded numbers.
        assertEquals("javascript:Global.birthday(1990,3,7);", last());
    }

    @Test
    public void pickersKeepToTheirLimits() {
        int thisYear = now.get(Calendar.YEAR);
        int thisMonth = now.get(Calendar.MONTH) + 1;
        // Card: months 1..12, years as offsets from 2000 over the next ten; another year is ignored,
        // and in the current year a month already past moves up to this month.
        sdk(main).method(json("{'method':'showDateSelector','data':{'year':'2031','month':'1','callBack':'Global.card'}}"));
        NumberPicker month = shown(main, R.id.month);
        NumberPicker year = shown(main, R.id.year);
        // Expected here: months 1 to 12, a year wheel from the current year's offset to ten beyond
        // it, and a starting year one past the current offset because the requested year is out of
        // range.
        assertEquals(Arrays.asList(1, 12, thisYear - 2000, thisYear - 2000 + 10, thisYear - 2000 + 1),
                Arrays.asList(month.getMinValue(), month.getMaxValue(), year.getMinValue(), year.getMaxValue(), year.getValue()));
        // Moving to the current year lifts the month 1 that was given up to the current month, so
        // the callback carries the current month.
        turn(year, thisYear - 2000);
        click(R.id.done_btn);
        assertEquals("javascript:Global.card(" + (thisYear - 2000) + "," + thisMonth + ");", last());

        // Birthday: a hundred years back to this year, 1980 when the year given is outside; this
        // year ends at this month.
        sdk(main).showBirthdaySelector("1800", "", "", "Global.birthday");
        // 1800 lies below the hundred-year window, so the wheel starts at 1980. Empty month and
        // day strings are accepted.
        year = shown(main, R.id.byear);
        assertEquals(Arrays.asList(thisYear - 100, thisYear, 1980),
                Arrays.asList(year.getMinValue(), year.getMaxValue(), year.getValue()));
        // Choosing the current year caps the month wheel at the current month.
        turn(year, thisYear);
        assertEquals(thisMonth, ((NumberPicker) shown(main, R.id.bmonth)).getMaxValue());

        // Date: the current year give or take ten.
        sdk(main).showDatePicker("01/15/2025", "Travel date", "", "", "Global.travel");
        year = shown(main, R.id.year_picker);
        assertEquals(Arrays.asList(thisYear - 10, thisYear + 10), Arrays.asList(year.getMinValue(), year.getMaxValue()));
    }

    @Test
    public void aCardDateGivenInThisYearStartsAtThisMonthAtTheEarliest() {
        // The current year's offset with month 1, confirmed without turning anything, still
        // reports the current month. The clamp is therefore applied when the picker opens, not
        // only when a wheel changes.
        int year = now.get(Calendar.YEAR) - 2000;
        sdk(main).method(json("{'method':'showDateSelector','data':{'year':'" + year + "','month':'1','callBack':'Global.card'}}"));
        click(R.id.done_btn);
        assertEquals("javascript:Global.card(" + year + "," + (now.get(Calendar.MONTH) + 1) + ");", last());
    }

    @Test
    public void aDateRangeBoundsTheMonthsAndTheirDays() {
        // Range bounds also use month/day/year. With both ends in the same year, the month wheel
        // runs from the start month 1 to the end month 3.
        sdk(main).showDatePicker("02/15/2025", "Travel date", "01/10/2025", "03/20/2025", "Global.travel");
        NumberPicker month = shown(main, R.id.month_picker);
        assertEquals(Arrays.asList(1, 3), Arrays.asList(month.getMinValue(), month.getMaxValue()));
        click(R.id.confirm_btn);
        assertEquals("javascript:Global.travel('2025/02/15');", last());
        sdk(main).showDatePicker("02/15/2025", "Travel date", "01/10/2025", "03/20/2025", "Global.travel");
        // On the range's last month the day wheel stops at the end date's day, 20.
        turn(shown(main, R.id.month_picker), 3);
        NumberPicker day = shown(main, R.id.day_picker);
        assertEquals(Arrays.asList(1, 20), Arrays.asList(day.getMinValue(), day.getMaxValue()));
    }

    /** Today is the 31st of January 2025. */
    @Implements(DateUtils.class)
    public static class The31st {
        @Implementation
        public static Date now() {
            return new GregorianCalendar(2025, Calendar.JANUARY, 31).getTime();
        }
    }

    /**
     * The shadow puts today on a 31st. With a starting date in February of a non-leap year, the
     * day wheel must still end at 28, so it follows the chosen month. instrumentedPackages lets
     * Robolectric apply the shadow to the app's DateUtils class.
     */
    @Test
    @Config(shadows = The31st.class, instrumentedPackages = "com.jalrivik.linebus.customer.login.DateUtils")
    public void theDayWheelHasTheDaysOfTheChosenMonth() {
        sdk(main).showDatePicker("02/10/2025", "Travel date", "", "", "Global.travel");
        assertEquals(28, ((NumberPicker) shown(main, R.id.day_picker)).getMaxValue());
    }

    /** The platform's calendar provider, kept small: calendars, events and reminders in SQLite. */
    public static class CalendarStore extends ContentProvider {
        /**
         * SQLiteDatabase.create(null) gives an in-memory database that lives as long as this
         * provider instance.
         */
        private final SQLiteDatabase db = SQLiteDatabase.create(null);

        @Override
        public boolean onCreate() {
            db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, calendar_access_level)");
            db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, dtstart, dtend, title, description, calendar_id, eventLocation, eventTimezone)");
            db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY, event_id, minutes, method)");
            // A single calendar row with access level 700, the owner level in the platform's
            // calendar contract.
            db.execSQL("INSERT INTO calendars (calendar_access_level) VALUES (700)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // The URI's last path segment names the table, so a URI ending in events queries the
            // events table.
            return db.query(uri.getLastPathSegment(), columns, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new row id is appended to the given URI, which is the form a provider insert
            // returns.
            return ContentUris.withAppendedId(uri, db.insert(uri.getLastPathSegment(), null, values));
        }

        /**
         * Type lookup, delete and update do nothing and report no type or zero rows.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private void addTrip() {
        // Both calendar permissions start out denied, so the bridge has to request them before it
        // writes anything.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(READ_CALENDAR, WRITE_CALENDAR);
        // month is 1-based, so 3 becomes Calendar month 2. timeNum counts minutes since midnight:
        // 545 = 9 × 60 + 5, which is checked below as 9:05.
        sdk(main).method(json("{'method':'addCalendarEvent','data':{'year':2027,'month':3,'day':9,'timeNum':545,"
                + "'location':'Central Station','content':'AcmeBusSchedule#trip1','callBack':'Global.added'}}"));
    }

    private void answer(int requestCode, String permission, int result) {
        // The request code and the first requested permission are checked before each answer. This
        // pins the order: read is asked for under 2201, then write under 2202.
        assertEquals(requestCode, shadowOf(main).getLastRequestedPermission().requestCode);
        assertEquals(permission, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        if (result == PERMISSION_GRANTED) {
            // The shadow grant happens before the result callback, so any permission check made
            // inside the callback sees the permission as granted.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        }
        main.onRequestPermissionsResult(requestCode, new String[]{permission}, new int[]{result});
    }

    @Test
    public void addCalendarEventAsksToReadThenToWriteThenAddsTheEvent() {
        // Registers the in-memory provider under the calendar authority, so the bridge's resolver
        // calls land in it.
        Robolectric.setupContentProvider(CalendarStore.class, "com.android.calendar");
        addTrip();
        answer(2201, READ_CALENDAR, PERMISSION_GRANTED);
        answer(2202, WRITE_CALENDAR, PERMISSION_GRANTED);
        // Once write is granted, the event is added and an alert reports it. Its OK button calls
        // callBack.
        assertEquals("Add Success.", text(main, R.id.alert_message));
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_ok_btn).performClick();
        Pages.idle();
        assertEquals("javascript:Global.added();", last());

        try (Cursor event = main.getContentResolver().query(Uri.parse("content://com.android.calendar/events"),
                null, "title=?", new String[]{"AcmeBusSchedule#trip1"}, null)) {
            assertTrue(event.moveToFirst());
            assertEquals("Central Station", event.getString(event.getColumnIndex("eventLocation")));
            Calendar start = Calendar.getInstance();
            start.setTimeInMillis(event.getLong(event.getColumnIndex("dtstart")));
            // Expected month 2 is March, because Calendar counts months from zero.
            assertEquals(Arrays.asList(2027, 2, 9, 9, 5), Arrays.asList(start.get(Calendar.YEAR), start.get(Calendar.MONTH),
                    start.get(Calendar.DAY_OF_MONTH), start.get(Calendar.HOUR_OF_DAY), start.get(Calendar.MINUTE)));
        }
        try (Cursor reminder = main.getContentResolver().query(Uri.parse("content://com.android.calendar/reminders"),
                null, null, null, null)) {
            assertTrue(reminder.moveToFirst());
            // A reminder 120 minutes before the start is stored along with the event.
            assertEquals(120, reminder.getInt(reminder.getColumnIndex("minutes")));
        }

        // The key is matched against the added events: trip1 was added and answers 1, trip2 was
        // not and answers 0. Idling lets the answer reach the page before last() is read.
        for (String key : new String[]{"trip1", "trip2"}) {
            sdk(main).method(json("{'method':'isAddCalendar','data':{'key':'" + key + "','callBack':'Global.has'}}"));
            Pages.idle();
            assertEquals("javascript:Global.has(" + (key.equals("trip1") ? 1 : 0) + ");", last());
        }
    }

    @Test
    public void aDeniedCalendarPermissionShowsItsDialogWhoseOkEndsTheScreen() {
        addTrip();
        answer(2201, READ_CALENDAR, PERMISSION_DENIED);
        // A denied read permission shows the calendar-permission message in an alert.
        assertEquals(main.getString(R.string.msg_permission_calendar),
                text(main, R.id.alert_message));
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_ok_btn).performClick();
        // Clicking OK on that dialog finishes the calling screen.
        assertTrue(main.isFinishing());
    }

    @Test
    public void scanHandsTheScannedTextAndTheCallersParamsBack() throws Exception {
        sdk(main).method(json("{'method':'showScan','data':{'callBack':'Global.scanned','params':'gate 3'}}"));
        Intent intent = next();
        assertEquals(ScanActivity.class.getName(), intent.getComponent().getClassName());
        // Host.start runs the scanner screen that showScan asked for, so its camera can be fed a
        // frame.
        ScanActivity scan = (ScanActivity) Host.start(intent);
        // The scanner view's camera field is read by reflection to reach the shadow camera and the
        // preview size it reports.
        Camera camera = ReflectionHelpers.getField(scan.findViewById(R.id.zxingview), "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(nv21("BUS-42", size.width, size.height));
        Pages.idle();
        // The callback gets the scanned text and the request's params as two quoted arguments. The
        // scanner then finishes, and the device vibrates for 200 ms.
        assertEquals("javascript:Global.scanned('BUS-42', 'gate 3');", last());
        assertTrue(scan.isFinishing());
        Vibrator vibrator = (Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(200, shadowOf(vibrator).getMilliseconds());
    }

    /** A preview frame (NV21) showing a QR code of the text. */
    private static byte[] nv21(String text, int width, int height) throws Exception {
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
        // An NV21 frame is a full-size Y plane followed by interleaved V and U samples for a
        // quarter of the pixels. A 640×480 preview therefore needs 640 × 480 × 3 / 2 = 460800
        // bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        // 128 is neutral chroma, so only the Y plane written below carries the image.
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Dark QR modules become luma 0 and light ones luma 255, row by row in the Y
                // plane.
                frame[y * width + x] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        return frame;
    }
}
