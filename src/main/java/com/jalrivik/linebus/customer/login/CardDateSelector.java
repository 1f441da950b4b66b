/*
 * Shows a bottom popup with two number wheels for a card month and year, and reports the choice
 * through DateSelectedListener together with a caller-supplied tag. show stores the context,
 * inflates the layout and then calls initPickers. initPickers tints the wheels through reflection
 * and sets their ranges, so the context must be set before any colour lookup. The year is held as
 * an offset from baseYear rather than as a full year, and both wheels use format for zero padding.
 * onValueChange and setDate keep month and year equal to the wheels, and they pull the month
 * forward when the current year is chosen.
 */
package com.jalrivik.linebus.customer.login;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.NumberPicker.OnValueChangeListener;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.luckystar.customer.R;

import java.lang.reflect.Field;
import java.util.Calendar;

public class CardDateSelector implements OnValueChangeListener, NumberPicker.Formatter {
    /**
     * Called with the month, the offset year and the tag when the done button is tapped; show sets
     * it.
     */
    private DateSelectedListener listener = null;
    private Context context;
    private int month;
    /**
     * Offset from baseYear that matches the year wheel's values, not a full calendar year.
     */
    private int year = 0;
    private int baseYear = 2000;
    NumberPicker monthPicker = null;
    NumberPicker yearPicker = null;
    /**
     * Captured when the object is created and never reset, so every current-year and current-month
     * check compares against that moment.
     */
    Calendar calendar = Calendar.getInstance();

    public interface DateSelectedListener {
        public void onDateSelected(int month, int year, String tag);
    }

    private void initPickers(View cardView) {
        /** Prevent to focus on any TextView. */
        monthPicker = cardView.findViewById(R.id.month);
        monthPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        setPickerDividerColor(monthPicker);
        setPickerTextColor(monthPicker);

        yearPicker = cardView.findViewById(R.id.year);
        yearPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        setPickerDividerColor(yearPicker);
        setPickerTextColor(yearPicker);

        monthPicker.setFormatter(this);
        monthPicker.setOnValueChangedListener(this);
        monthPicker.setMaxValue(12);
        monthPicker.setMinValue(1);
        monthPicker.setValue(1);
        month = 1;

        // With a calendar year 24 past baseYear, year becomes 24, the wheel covers 24 to 34 and
        // opens on 25, so the default is January of next year shown as "01" and "25".
        year = calendar.get(Calendar.YEAR) - baseYear;
        Logger.logDebug("initDateSelector: this.year = " + year);
        yearPicker.setFormatter(this);
        yearPicker.setOnValueChangedListener(this);
        yearPicker.setMaxValue(year + 10);
        yearPicker.setMinValue(year);
        yearPicker.setValue(year + 1);
        // Kept equal to the wheel's opening value so that a done tap without any scrolling reports
        // next year.
        year += 1;
    }

    /**
     * Looks up NumberPicker's private divider field by name and replaces it with a theme-coloured
     * ColorDrawable. If no field has that name nothing changes, and a failure while setting the
     * field is only logged.
     */
    private void setPickerDividerColor(NumberPicker picker) {
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    ColorDrawable colorDrawable = new ColorDrawable(context.getResources().getColor(R.color.theme_color));
                    pf.set(picker, colorDrawable);
                } catch (Exception ex) {
                    Logger.logException(ex.getMessage(), ex);
                }
                break;
            }
        }
    }

    /**
     * For each EditText child, recolours both the picker's private wheel paint and the edit text
     * itself, then invalidates the picker so it redraws in the new colour.
     */
    private void setPickerTextColor(NumberPicker picker) {
        int count = picker.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = picker.getChildAt(i);
            if (child instanceof EditText) {
                try {
                    Field wheelPaintField = picker.getClass().getDeclaredField("mSelectorWheelPaint");
                    wheelPaintField.setAccessible(true);
                    ((Paint) wheelPaintField.get(picker)).setColor(context.getResources().getColor(R.color.theme_color));
                    ((EditText) child).setTextColor(context.getResources().getColor(R.color.theme_color));
                    picker.invalidate();
                } catch (Exception ex) {
                    Logger.logException(ex.getMessage(), ex);
                }
            }
        }
    }

    /**
     * Month must be 1 to 12, and year must be an offset inside the year wheel's range, such as
     * "25"; a value outside these bounds is ignored. Integer.parseInt throws NumberFormatException
     * on non-numeric text. show must have run first because it creates the pickers. Month is
     * applied before year so the year step can compare it with the current month.
     */
    public void setDate(String month, String year) {
        if (month != null && !"".equals(month)) {
            int monthInt = Integer.parseInt(month);
            if (monthInt > 0 && monthInt < 13) {
                monthPicker.setValue(monthInt);
                this.month = monthInt;
            }
        }
        
        if (year != null && !"".equals(year)) {
            int yearInt = Integer.parseInt(year);
            if (yearInt >= yearPicker.getMinValue() && yearInt <= yearPicker.getMaxValue()) {
                yearPicker.setValue(yearInt);
                this.year = yearInt;
    
                // Picking the current offset year raises an earlier month to the current month:
                // month 2 with current month 5 becomes 5, while a later month stays.
                if (yearInt == calendar.get(Calendar.YEAR) - baseYear) {
                    // Calendar.MONTH counts from 0, so 1 is added.
                    int monthAtNow = calendar.get(Calendar.MONTH) + 1;
                    monthPicker.setValue(Math.max(this.month, monthAtNow));
                    if (this.month < monthAtNow) {
                        monthPicker.setValue(monthAtNow);
                        this.month = monthAtNow;
                    }
                }
            }
        }
    }

    @Override
    public String format(int value) {
        String text = String.valueOf(value);
        if (value < 10) {
            return "0" + text;
        }
        
        return text;
    }

    /**
     * Returns this so that a caller can chain setDate straight after opening the selector.
     */
    public CardDateSelector show(Activity act, DateSelectedListener listener, final String tag) {
        context = act;
        this.listener = listener;

        // peekDecorView gives null while the window has no decor view, and then there is no window
        // token to hide the keyboard from.
        View decorView = act.getWindow().peekDecorView();
        if (decorView != null) {
            InputMethodManager inputmanager = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanager.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
        }

        View cardView = LayoutInflater.from(act).inflate(R.layout.card_date_selector, null);
        initPickers(cardView);

        // Full width with the height taken from the content; the final true makes the popup
        // focusable.
        final PopupWindow popup = new PopupWindow(cardView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        popup.setAnimationStyle(R.style.PopupAnimation);
        popup.update();
        popup.setBackgroundDrawable(act.getResources().getDrawable(R.drawable.transparency));
        popup.showAtLocation(act.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        
        ImageView doneBtn = cardView.findViewById(R.id.done_btn);
        doneBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports month and year as they stand, with year as the baseYear offset, so the
                // listener given to show is required here.
                CardDateSelector.this.listener.onDateSelected(month, year, tag);
                popup.dismiss();
            }
        });
        
        // Both this button and mark_layout close the popup without reporting a date.
        ImageView dismissBtn = cardView.findViewById(R.id.card_dismiss_btn);
        dismissBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        
        RelativeLayout markLayout = cardView.findViewById(R.id.mark_layout);
        markLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });

        popup.setTouchable(true);
        // Returning false leaves every touch to the popup's normal handling.
        popup.setTouchInterceptor(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        return this;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldValue, int newValue) {
        if (monthPicker == picker) {
            month = newValue;
        } else {
            this.year = newValue;
            // When the new year is the current offset year, the month wheel jumps to the current
            // month. Any other year resets the month wheel to 1, so a chosen May becomes January
            // after scrolling to a later year.
            if (newValue == calendar.get(Calendar.YEAR) - baseYear) {
                int monthAtNow = calendar.get(Calendar.MONTH) + 1;
                monthPicker.setValue(monthAtNow);
                if (this.month < monthAtNow) {
                    monthPicker.setValue(monthAtNow);
                    this.month = monthAtNow;
                }
            } else {
                monthPicker.setValue(1);
            }
            // The month goes to the page as the month wheel now shows it.
            month = monthPicker.getValue();
        }
    }
}
