// Stand-in for com.philliphsu.bottomsheetpickers.date.DatePickerDialog (the bottom-sheet pickers
// library is not served): Android's own DatePicker in a bottom sheet, limited to the builder's
// min/max dates and year range, under a header with the year and the chosen date.
package com.philliphsu.bottomsheetpickers.date;

import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.philliphsu.bottomsheetpickers.BottomSheetPickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DatePickerDialog extends BottomSheetPickerDialog {

    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth);
    }

    /**
     * These values live only in fields. Unlike the library, which saves the chosen date in
     * onSaveInstanceState, a fragment recreated after rotation comes back with defaults and no
     * limits.
     */
    private OnDateSetListener listener;
    private int year;
    private int month;
    private int day;
    private Calendar minDate;
    private Calendar maxDate;
    private int minYear;
    private int maxYear;
    private int dayOfWeekTextColor = 0xFFFFFFFF;
    private DatePicker picker;

    @Override
    protected View createPicker(Context context, LinearLayout header) {
        header.setOrientation(LinearLayout.VERTICAL);
        final TextView weekDay = headerText(context, dayOfWeekTextColor, 14);
        final TextView yearText = headerText(context, headerTextColorUnselected, 16);
        final TextView dateText = headerText(context, headerTextColorSelected, 28);
        header.addView(weekDay);
        header.addView(yearText);
        header.addView(dateText);
        picker = new DatePicker(spinnerContext(context));
        picker.setCalendarViewShown(false);
        Calendar low = Calendar.getInstance();
        low.clear();
        low.set(minYear, Calendar.JANUARY, 1);
        if (minDate != null && (minYear == 0 || minDate.after(low))) low = minDate;
        Calendar high = Calendar.getInstance();
        high.clear();
        high.set(maxYear, Calendar.DECEMBER, 31, 23, 59, 59);
        if (maxDate != null && (maxYear == 0 || maxDate.before(high))) high = maxDate;
        if (minDate != null || minYear != 0) picker.setMinDate(low.getTimeInMillis());
        if (maxDate != null || maxYear != 0) picker.setMaxDate(high.getTimeInMillis());
        DatePicker.OnDateChangedListener changed = new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int y, int m, int d) {
                Calendar date = Calendar.getInstance();
                date.set(y, m, d);
                weekDay.setText(new SimpleDateFormat("EEEE", Locale.getDefault()).format(date.getTime()));
                yearText.setText(String.valueOf(y));
                dateText.setText(new SimpleDateFormat("MMM d", Locale.getDefault()).format(date.getTime()));
            }
        };
        picker.init(year, month, day, changed);
        changed.onDateChanged(picker, picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
        return picker;
    }

    @Override
    protected void onOk() {
        // Unlike the library, which skips a null listener, a builder given a null listener throws
        // NullPointerException here when OK is pressed.
        listener.onDateSet(this, picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
    }

    public static class Builder extends BottomSheetPickerDialog.Builder {
        private final DatePickerDialog dialog = new DatePickerDialog();

        public Builder(OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
            dialog.listener = listener;
            dialog.year = year;
            dialog.month = monthOfYear;
            dialog.day = dayOfMonth;
        }

        public Builder setMaxDate(Calendar max) {
            dialog.maxDate = max;
            return this;
        }

        public Builder setMinDate(Calendar min) {
            dialog.minDate = min;
            return this;
        }

        /**
         * Unlike the library, which throws IllegalArgumentException when endYear is not above
         * startYear, any pair is accepted here.
         */
        public Builder setYearRange(int startYear, int endYear) {
            dialog.minYear = startYear;
            dialog.maxYear = endYear;
            return this;
        }

        /** The chosen date's colour in the header. */
        public Builder setHeaderTextColorSelected(int color) {
            dialog.headerTextColorSelected = color;
            return this;
        }

        /** The year's colour in the header (the date is the selected part here). */
        public Builder setHeaderTextColorUnselected(int color) {
            dialog.headerTextColorUnselected = color;
            return this;
        }

        /** The weekday's colour in the header. */
        public Builder setDayOfWeekHeaderTextColorSelected(int color) {
            dialog.dayOfWeekTextColor = color;
            return this;
        }

        /** The weekday is always shown selected here, so this colour has no view. */
        public Builder setDayOfWeekHeaderTextColorUnselected(int color) {
            return this;
        }

        @Override
        public DatePickerDialog build() {
            return dialog;
        }
    }
}
