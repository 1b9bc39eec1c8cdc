/*
 * Stand-in for com.github.florent37:singledateandtimepicker, which is not served for this
 * project. It keeps the library's public names and provides only the members the app calls;
 * instead of the library's wheels it picks through the platform's date and time dialogs.
 */
package com.github.florent37.singledateandtimepicker;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Shows the selected date and time; a tap opens a date dialog and then a time dialog, and the
 * choice (minutes rounded to the step) is shown and reported to the Listener.
 */
public class SingleDateAndTimePicker extends LinearLayout {

    /** Told of every date and time the user picks, with the text shown for it. */
    public interface Listener {
        void onDateChanged(String displayed, Date date);
    }

    private final TextView textView;
    private final Calendar selected = Calendar.getInstance();
    private int stepMinutes = 1;
    private Listener listener;

    public SingleDateAndTimePicker(Context context) {
        this(context, null);
    }

    public SingleDateAndTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());
        textView.setPadding(padding, padding, padding, padding);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDate();
            }
        });
        selected.set(Calendar.SECOND, 0);
        selected.set(Calendar.MILLISECOND, 0);
        roundToStep(selected);
        show();
    }

    /** Minutes are picked in multiples of this step. */
    public void setStepMinutes(int stepMinutes) {
        this.stepMinutes = Math.max(1, stepMinutes);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Shows the given date and time without telling the listener. */
    public void selectDate(Calendar calendar) {
        selected.setTimeInMillis(calendar.getTimeInMillis());
        show();
    }

    private void pickDate() {
        new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                pickTime(year, month, dayOfMonth);
            }
        }, selected.get(Calendar.YEAR), selected.get(Calendar.MONTH), selected.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void pickTime(final int year, final int month, final int dayOfMonth) {
        new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                Calendar cal = Calendar.getInstance();
                cal.clear();
                cal.set(year, month, dayOfMonth, hourOfDay, minute, 0);
                roundToStep(cal);
                selected.setTimeInMillis(cal.getTimeInMillis());
                String displayed = show();
                if (listener != null) {
                    listener.onDateChanged(displayed, selected.getTime());
                }
            }
        }, selected.get(Calendar.HOUR_OF_DAY), selected.get(Calendar.MINUTE),
                DateFormat.is24HourFormat(getContext())).show();
    }

    /** Rounds the minutes to the nearest step; 60 carries into the next hour. */
    private void roundToStep(Calendar cal) {
        int minute = Math.round(cal.get(Calendar.MINUTE) / (float) stepMinutes) * stepMinutes;
        cal.set(Calendar.MINUTE, 0);
        cal.add(Calendar.MINUTE, minute);
    }

    /** Writes the selected date and time into the text, in the device's formats, and returns it. */
    private String show() {
        Date date = selected.getTime();
        String displayed = DateFormat.getMediumDateFormat(getContext()).format(date) + " "
                + DateFormat.getTimeFormat(getContext()).format(date);
        textView.setText(displayed);
        return displayed;
    }
}
