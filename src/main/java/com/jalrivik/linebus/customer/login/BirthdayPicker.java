/*
 * Shows a bottom popup with month, day and year number pickers and reports the chosen date to a
 * listener along with a caller tag. show inflates the layout and sets the pickers to January 1,
 * 1980, then wires up the done button, the dismiss button and taps on the backdrop; setDate can
 * preset values afterwards. onValueChange keeps the day range valid for the chosen month and year.
 * When the current year is selected, it also stops any month or day later than the Calendar
 * captured at construction. The selected fields mirror the pickers and are what the done button
 * reports.
 */
package com.jalrivik.linebus.customer.login;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.luckystar.customer.R;

import java.util.Calendar;

public class BirthdayPicker implements NumberPicker.OnValueChangeListener, NumberPicker.Formatter {
    private OnBirthdaySelectedListener listener = null;
    NumberPicker monthPicker = null;
    NumberPicker dayPicker = null;
    NumberPicker yearPicker = null;
    /**
     * Captured once when the picker is created; every limit based on today uses this moment.
     */
    Calendar calendar = Calendar.getInstance();
    private int selectedDay;
    private int selectedMonth;
    /**
     * These are updated by hand because NumberPicker.setValue does not call onValueChange, so
     * changes made in code would otherwise leave them stale.
     */
    private int selectedYear;

    /**
     * Months are 1-based here, matching picker values 1 to 12. For example, daysInMonth(2, 1999)
     * gives 28 and daysInMonth(4, 1999) gives 30.
     */
    private int daysInMonth(int month, int year) {
        switch (month) {
            case 2:
                return isLeapYear(year) ? 29 : 28;
            case 4:
            case 6:
            case 9:
            case 11:
                return 30;
            default:
                return 31;
        }
    }

    private void initPickers(View v) {

        monthPicker = v.findViewById(R.id.bmonth);
        dayPicker = v.findViewById(R.id.bday);
        yearPicker = v.findViewById(R.id.byear);
        // Blocking descendant focus keeps the pickers' text fields from taking focus, so values
        // change only by scrolling.
        monthPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        dayPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        yearPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        monthPicker.setOnValueChangedListener(this);
        monthPicker.setMaxValue(12);
        monthPicker.setMinValue(1);
        monthPicker.setValue(1);
        selectedMonth = 1;
        String[] month = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
        // The month picker shows abbreviations in place of the numbers 1 to 12, which is why the
        // formatter is set only on day and year.
        monthPicker.setDisplayedValues(month);
        monthPicker.invalidate();

        dayPicker.setFormatter(this);
        dayPicker.setOnValueChangedListener(this);
        dayPicker.setMaxValue(31);
        dayPicker.setMinValue(1);
        dayPicker.setValue(1);
        selectedDay = 1;

        selectedYear = calendar.get(Calendar.YEAR);
        yearPicker.setFormatter(this);
        yearPicker.setOnValueChangedListener(this);
        // The year range runs from 100 years before the current year up to the current year, both
        // read from calendar.
        yearPicker.setMaxValue(selectedYear);
        yearPicker.setMinValue(selectedYear - 100);
        yearPicker.setValue(1980);
        selectedYear = 1980;
    }

    /**
     * Century years are leap years only when divisible by 400: 1900 gives false and 2000 gives
     * true, while 1996 is true by the plain divisible-by-four rule.
     */
    private boolean isLeapYear(int year) {
        if (year % 100 == 0) {
            return year % 400 == 0;
        }
        return year % 4 == 0;
    }

    @Override
    public String format(int value) {
        String strValue = String.valueOf(value);
        // Pads single digits, so 7 shows as "07" while 12 stays "12".
        if (value < 10)
            strValue = "0" + strValue;
        return strValue;
    }

    /**
     * Takes month, day and year as decimal strings. A null or empty string skips that part,
     * out-of-range values are ignored, and non-numeric text makes Integer.parseInt throw
     * NumberFormatException. The pickers exist only after show, so call this afterwards.
     */
    public void setDate(String m, String d, String y) {
        if (null != m && !"".equals(m)) {
            int month = Integer.parseInt(m);
            if (0 < month && 13 > month) {
                monthPicker.setValue(month);
                selectedMonth = month;
            }
        }
        if (null != d && !"".equals(d)) {
            int day = Integer.parseInt(d);
            // The day is checked against the day picker's current limits, which initPickers sets
            // to 1 through 31.
            if (day >= dayPicker.getMinValue() && day <= dayPicker.getMaxValue()) {
                dayPicker.setValue(day);
                selectedDay = day;
            }

        }
        if (null != y && !"".equals(y)) {
            int year = Integer.parseInt(y);

            if (year >= yearPicker.getMinValue() && year <= yearPicker.getMaxValue()) {
                yearPicker.setValue(year);
                selectedYear = year;
            }

            // In the current year, months after today are cut off, and the month and day are
            // pulled back to today if they are later. Calendar.MONTH is zero-based, hence the +1:
            // index 4 becomes 5, which is May.
            if (selectedYear == calendar.get(Calendar.YEAR)) {
                monthPicker.setMaxValue(calendar.get(Calendar.MONTH) + 1);

                if (selectedMonth > calendar.get(Calendar.MONTH) + 1) {
                    monthPicker.setValue(calendar.get(Calendar.MONTH) + 1);
                    selectedMonth = calendar.get(Calendar.MONTH) + 1;
                }
                if (selectedMonth == calendar.get(Calendar.MONTH) + 1) {
                    dayPicker.setMaxValue(calendar.get(Calendar.DAY_OF_MONTH));

                    if (selectedDay > calendar.get(Calendar.DAY_OF_MONTH)) {
                        dayPicker.setValue(calendar.get(Calendar.DAY_OF_MONTH));
                        selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
                    }
                }

            }

        }
    }

    /**
     * Returns this so setDate can be chained after it. The tag is handed back unchanged to
     * onBirthdaySelected, so one listener can tell requests apart.
     */
    public BirthdayPicker show(Activity context, OnBirthdaySelectedListener listener, final String tag) {
        this.listener = listener;

        View view = LayoutInflater.from(context)
                                  .inflate(R.layout.birthday_selector, null);
        initPickers(view);
        //popup window
        final PopupWindow popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setAnimationStyle(R.style.PopupAnimation);
        popup.update();
        popup.setBackgroundDrawable(context.getResources()
                                           .getDrawable(R.drawable.transparency));
        popup.showAtLocation(context.getWindow()
                                    .getDecorView(), Gravity.BOTTOM, 0, 0);

        Button doneBtn = view.findViewById(R.id.done_btn);
        doneBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Reports the tracked fields rather than reading the pickers, which is why every
                // picker change must keep them up to date.
                BirthdayPicker.this.listener.onBirthdaySelected(selectedMonth, selectedDay, selectedYear, tag);
                popup.dismiss();
            }
        });

        Button dismissBtn = view.findViewById(R.id.dismiss_btn);
        dismissBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                popup.dismiss();
            }
        });

        // A tap on the area around the panel dismisses the popup without reporting anything.
        RelativeLayout markLayout = view.findViewById(R.id.mark_layout);
        markLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });

        popup.setTouchable(true);
        popup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning false passes every touch on to the popup's normal handling.
                return false;
            }
        });

        return this;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        if (monthPicker == picker) {
            selectedMonth = newVal;
            // The day range is fitted to the new month first. For example, moving to month 2 with
            // day 31 in 1999 sets both the maximum and the day to 28.
            dayPicker.setMaxValue(daysInMonth(newVal, selectedYear));
            if (selectedDay > daysInMonth(newVal, selectedYear)) {
                dayPicker.setValue(daysInMonth(newVal, selectedYear));
                selectedDay = daysInMonth(newVal, selectedYear);
            }

            // In the current year, months and days after the captured date are removed again; in
            // any other year all twelve months come back.
            if (selectedYear == calendar.get(Calendar.YEAR)) {
                monthPicker.setMaxValue(calendar.get(Calendar.MONTH) + 1);

                if (selectedMonth > calendar.get(Calendar.MONTH) + 1) {
                    monthPicker.setValue(calendar.get(Calendar.MONTH) + 1);
                    selectedMonth = calendar.get(Calendar.MONTH) + 1;
                }
                if (selectedMonth == calendar.get(Calendar.MONTH) + 1) {
                    dayPicker.setMaxValue(calendar.get(Calendar.DAY_OF_MONTH));

                    if (selectedDay > calendar.get(Calendar.DAY_OF_MONTH)) {
                        dayPicker.setValue(calendar.get(Calendar.DAY_OF_MONTH));
                        selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
                    }
                } else {
                    // A month before the current one gets its full length back, undoing an earlier
                    // cap to today's day.
                    dayPicker.setMaxValue(daysInMonth(selectedMonth, selectedYear));
                }

            } else {
                monthPicker.setMaxValue(12);
            }
        } else if (dayPicker == picker) {
            selectedDay = newVal;
        } else {
            selectedYear = newVal;
            // A year change can shorten February: day 29 of month 2 drops to 28 when the year
            // moves from 2000 to 1999.
            dayPicker.setMaxValue(daysInMonth(selectedMonth, newVal));
            if (selectedDay > daysInMonth(selectedMonth, newVal)) {
                dayPicker.setValue(daysInMonth(selectedMonth, newVal));
                selectedDay = daysInMonth(selectedMonth, newVal);
            }

            if (selectedYear == calendar.get(Calendar.YEAR)) {
                monthPicker.setMaxValue(calendar.get(Calendar.MONTH) + 1);

                if (selectedMonth > calendar.get(Calendar.MONTH) + 1) {
                    monthPicker.setValue(calendar.get(Calendar.MONTH) + 1);
                    selectedMonth = calendar.get(Calendar.MONTH) + 1;
                }
                if (selectedMonth == calendar.get(Calendar.MONTH) + 1) {
                    dayPicker.setMaxValue(calendar.get(Calendar.DAY_OF_MONTH));

                    if (selectedDay > calendar.get(Calendar.DAY_OF_MONTH)) {
                        dayPicker.setValue(calendar.get(Calendar.DAY_OF_MONTH));
                        selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
                    }
                } else {
                    dayPicker.setMaxValue(daysInMonth(selectedMonth, selectedYear));
                }

            } else {
                monthPicker.setMaxValue(12);
            }
        }

    }

    public interface OnBirthdaySelectedListener {
        public void onBirthdaySelected(int month, int day, int year, String requestTag);
    }
}
