/*
 * Shows a bottom popup with month, day and year wheels and reports the chosen date to
 * OnDateConfirmListener as strings, together with a caller tag. show sets the context, initRange
 * stores the optional start and end dates and a calendar set to today, showPopup displays the
 * popup, and setupPickers tints and fills the wheels. Months are filled first because setMonth
 * builds the day wheel's range. When both dates are given, they limit the month wheel and the days
 * of its first and last month. Wheel changes go through valueChangeListener to setMonth, setDay
 * and setYear, which keep the selected fields equal to the wheels.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.NumberPicker.Formatter;
import android.widget.NumberPicker.OnValueChangeListener;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.luckystar.customer.R;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;

/**
 * Date picker control.
 * 
 */
public class DatePickerCard {
	/** Confirm listener. */
	public interface OnDateConfirmListener {
		void onDateConfirmed(String month, String day, String year, String tag);
	}
	
	/** Selected year. */
	private int selectedYear;
	/** Seledted day. */
	private int selectedDay;
	/** Selected month. */
	private int selectedMonth;
	
	/**
	 * Handed back unchanged with the confirmed date.
	 */
	private String tag;
	/** Input date range. */
	private boolean hasRange;
	/**
	 * Only the month and day of month of minDate and maxDate are read; their years are ignored.
	 */
	private Date minDate;
	private Date maxDate;
	/** using calendar for day/month range. */
	private Calendar calendar;
	/** Current context. */
	private Context context;
	/** Confirm listener. */
	private OnDateConfirmListener listener;
	/** Popop window. */
	private PopupWindow popup;
	
	private NumberPicker dayPicker;
	private NumberPicker monthPicker;
	private NumberPicker yearPicker;
	
	/**
	 * Pads day and year values below 10 with a zero; the month wheel shows names instead.
	 */
	private Formatter twoDigitFormatter = new Formatter() {
		@Override
		public String format(int value) {
			String text = String.valueOf(value);
			if (value < 10) {
				return "0" + text;
			} else {
				return text;
			}
		}
	};
	
	private OnValueChangeListener valueChangeListener = new OnValueChangeListener() {
		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			// An unchanged value needs no work; otherwise the event goes to the setter for the
			// wheel that moved.
			if (oldVal == newVal) {
				return;
			}
			
			if (picker == monthPicker) {
				setMonth(newVal);
			} else if (picker == dayPicker) {
				setDay(newVal);
			} else if (picker == yearPicker) {
				setYear(newVal);
			}
		}
	};
	
	/**
	 * Month 3 and day 7 are sent as "03" and "07", and the year as a plain number. The popup
	 * closes even when no listener is set.
	 */
	private OnClickListener confirmListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (listener != null) {
				listener.onDateConfirmed(formatTwoDigits(selectedMonth),
						formatTwoDigits(selectedDay), Integer.toString(selectedYear), tag);
			}
			
			popup.dismiss();
		}
	};
	
	private OnClickListener cancelListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			popup.dismiss();
		}
	};
	
	/**
	 * Set the year.
	 * @param value The value to set.
	 */
	private void setYear(int value) {
		yearPicker.setValue(value);
		selectedYear = value;
	}
	
	private String formatTwoDigits(int value) {
		String text = String.valueOf(value);
		if (value < 10) {
			return"0" + text;
		} else {
			return text;
		}
	}
	
	private void initRange(Date start, Date end, String tag) {
		// If either date is null there is no range, and the month and day wheels span whole
		// months.
		hasRange = (start != null && end != null);
		minDate = start;
		maxDate = end;
		this.tag = tag;
        Date today = DateUtils.now();
		// setMonth later overwrites this calendar's day and month, but its year stays the current
		// one, and that year decides how many days each month gets.
		calendar = Calendar.getInstance();
		calendar.clear();
		calendar.setTime(today);
	}
	
	private void setupPickers(View view, String title) {
		TextView titleText = view.findViewById(R.id.date_title);
		titleText.setText(title);
		
		monthPicker = view.findViewById(R.id.month_picker);
		monthPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		applyDividerColor(monthPicker);
		applyTextColor(monthPicker);
		
		dayPicker = view.findViewById(R.id.day_picker);
		dayPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		applyDividerColor(dayPicker);
		applyTextColor(dayPicker);
		
		yearPicker = view.findViewById(R.id.year_picker);
		yearPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		applyDividerColor(yearPicker);
		applyTextColor(yearPicker);
		
		ImageView confirmButton = view.findViewById(R.id.confirm_btn);
		confirmButton.setOnClickListener(confirmListener);
		ImageView cancelButton = view.findViewById(R.id.cancel_btn);
		cancelButton.setOnClickListener(cancelListener);
		
		// setupMonthPicker runs first because its setMonth call creates the day wheel's range; the
		// year wheel depends on neither.
		setupMonthPicker();
		setupYearPicker();
	}
	
	/**
	 * Set up the month picker.
	 */
	private void setupMonthPicker(){
		int minMonth = 1;
		int maxMonth = 12;
		// A start in month 3 and an end in month 5 give minMonth 3 and maxMonth 5.
		if (hasRange) {
			// The date passed first bounds the lower end of the range.
			Calendar tempCal = Calendar.getInstance();
			tempCal.setTime(minDate);
			minMonth = tempCal.get(Calendar.MONTH) + 1;
			
			tempCal.setTime(maxDate);
			maxMonth = tempCal.get(Calendar.MONTH) + 1;
			// A range across a year end keeps the months between its two in calendar order.
			if (minMonth > maxMonth) {
				int endMonth = minMonth;
				minMonth = maxMonth;
				maxMonth = endMonth;
			}
			}
		
		this.monthPicker.setMaxValue(maxMonth);
		this.monthPicker.setMinValue(minMonth);
		
		String[] months = new String[] {
				"JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC"
			};
		
		// Holds one label per wheel value: 3 to 5 gives MAR, APR, MAY, because the loop starts at
		// minMonth - 1 to index the zero-based array.
		String[] displayedValues = new String[maxMonth - minMonth + 1];
		int currentEntry = 0;
		for (int month = minMonth - 1; month < maxMonth; month++, currentEntry++) {
			displayedValues[currentEntry] = months[month];
		}
		
		this.monthPicker.setDisplayedValues(displayedValues);
		this.monthPicker.setOnValueChangedListener(valueChangeListener);
		
		// The wheel opens on the last month of the range, or on December when there is no range.
		setMonth(maxMonth);
		this.selectedMonth = maxMonth;
	}
	
	private void showPopup(Activity activity, View view) {
		// Kept in a field so the confirm and cancel listeners can dismiss it.
		PopupWindow popup = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		this.popup = popup;
		// 0 turns off the popup animation.
		popup.setAnimationStyle(0);
		popup.update();
		popup.setContentView(view);
		popup.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.date_picker_bg));
		popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		popup.setOutsideTouchable(true);
		popup.setFocusable(true);

		// Returning false leaves every touch to the popup's own handling.
		popup.setTouchInterceptor(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
			    return false;
			}
		});
	}
	
	private void setupYearPicker() {
		// Always ten years either side of the current year, opening on the current year, whether
		// or not a range is set.
		int currentYear = calendar.get(Calendar.YEAR);
		
		this.yearPicker.setFormatter(twoDigitFormatter);
		this.yearPicker.setOnValueChangedListener(valueChangeListener);
		this.yearPicker.setMaxValue(currentYear + 10);
		this.yearPicker.setMinValue(currentYear - 10);
		this.yearPicker.setValue(currentYear);
		
		selectedYear = currentYear;
	}
	
	/**
	 * Set the day picker's current day.
	 */
	private void setDay(int value){
		this.dayPicker.setValue(value);
		// Reading the value back makes selectedDay match whatever value the picker accepted.
		selectedDay = this.dayPicker.getValue();
	}
	
	/**
	 * Arguments come as max, min and then the value to select.
	 */
	private void setDayRange(int max, int min, int value){
		this.dayPicker.setMaxValue(max);
		this.dayPicker.setMinValue(min);
		this.dayPicker.setFormatter(twoDigitFormatter);
		this.dayPicker.setOnValueChangedListener(valueChangeListener);
		
		setDay(value);
		this.selectedDay = value;
	}
	
	/**
	 * Set the month picker's current month.
	 */
	private void setMonth(int value){
		this.monthPicker.setValue(value);
		// Read back for the same reason as in setDay, so the calendar uses the month the wheel
		// holds.
		value = this.monthPicker.getValue();
		selectedMonth = value;
		// The day is set to 1 before the month so that a day of 31 cannot push February into March
		// before getActualMaximum is read.
		this.calendar.set(Calendar.DAY_OF_MONTH, 1);
		this.calendar.set(Calendar.MONTH, value - 1);
		
		int maxValue = this.calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		int minValue = 1;
		
		// A one-month range uses both day limits. Otherwise the first month starts at the start
		// day and the last month ends at the end day. A start day of 10 in month 3 and an end day
		// of 20 in month 5 give 10 to 31, then 1 to 30, then 1 to 20.
		if (hasRange) {
			Calendar tempCal = Calendar.getInstance();
			tempCal.setTime(minDate);
			int minMonth = tempCal.get(Calendar.MONTH) + 1;
			int minMonthDay = tempCal.get(Calendar.DAY_OF_MONTH);
			tempCal.setTime(maxDate);
			int maxMonth = tempCal.get(Calendar.MONTH) + 1;
			int maxMonthDay = tempCal.get(Calendar.DAY_OF_MONTH);
			
			if (minMonth == maxMonth) {
				minValue = minMonthDay;
				maxValue = maxMonthDay;
			} else if(value == minMonth) {
				minValue = minMonthDay;
			} else if (value == maxMonth) {
				maxValue = maxMonthDay;
			}
		}
		
		// The day wheel opens on its last allowed day, so any month change moves the day to that
		// month's end.
		setDayRange(maxValue, minValue, maxValue);
	}
	
	/** Tints the selection divider through reflection. */
    private void applyDividerColor(NumberPicker picker) {
        // Replaces NumberPicker's private divider drawable, found by name, with the theme colour;
        // a failure is only logged.
        Field[] fields = NumberPicker.class.getDeclaredFields();
        for (Field tempField : fields) {
            if (tempField.getName().equals("mSelectionDivider")) {
                tempField.setAccessible(true);
                try {
                    ColorDrawable color = new ColorDrawable(context.getResources().getColor(R.color.theme_color));
                    tempField.set(picker, color);
                } catch (Exception ex) {
                	Logger.logException(ex.getMessage(), ex);
                }
                
                break;
            }
        }
    }
    
    /**
     * Recolours the private wheel paint and each EditText child, then invalidates the picker so it
     * redraws.
     */
    private void applyTextColor(NumberPicker picker) {
        int count = picker.getChildCount();
        for(int i = 0;i < count;i++){
            View child = picker.getChildAt(i);
            if(child instanceof EditText){
                try{
                    Field selectorWheelPaintField = picker.getClass().getDeclaredField("mSelectorWheelPaint");
                    selectorWheelPaintField.setAccessible(true);
                    ((Paint)selectorWheelPaintField.get(picker)).setColor(context.getResources().getColor(R.color.theme_color));
                    ((EditText)child).setTextColor(context.getResources().getColor(R.color.theme_color));
                    picker.invalidate();
                }catch(Exception ex){
                	Logger.logException(ex.getMessage(), ex);
                }
            }
        }
    }
	
	/**
	 * The context must be set first because the colour helpers read it, and the popup is shown
	 * before the wheels are filled.
	 */
	public void show(Activity activity, String title, Date start, Date end, String tag) {
		this.context = activity;
        View view = LayoutInflater.from(activity).inflate(R.layout.date_picker, null);
        initRange(start, end, tag);
        showPopup(activity, view);
        setupPickers(view, title);
	}
	
	/**
	 * show must have run first. Month comes before day because setMonth resets the day wheel to
	 * its last day. Year comes last because it does not change the day range.
	 */
	public void setDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int month = calendar.get(Calendar.MONTH) + 1;
        setMonth(month);
        
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        setDay(day);
        
        int year = calendar.get(Calendar.YEAR);
        setYear(year);
    }
	
	/**
	 * Read only when confirm is tapped, so it may be set before or after show.
	 */
	public void setListener(OnDateConfirmListener listener) {
		this.listener = listener;		
	}
}
