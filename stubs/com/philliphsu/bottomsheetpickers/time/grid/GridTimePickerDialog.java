// Stand-in for com.philliphsu.bottomsheetpickers.time.grid.GridTimePickerDialog (the bottom-sheet
// pickers library is not served): Android's own TimePicker in a bottom sheet, under a header with
// the chosen time in the builder's colours.
package com.philliphsu.bottomsheetpickers.time.grid;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.philliphsu.bottomsheetpickers.BottomSheetPickerDialog;
import com.philliphsu.bottomsheetpickers.time.BottomSheetTimePickerDialog;

import java.util.Locale;

public class GridTimePickerDialog extends BottomSheetTimePickerDialog {

    private OnTimeSetListener listener;
    private int hour;
    private int minute;
    private boolean is24HourMode;
    private int separatorColor = 0xFFFFFFFF;
    private int amPmColor = 0xFFFFFFFF;
    private TimePicker picker;

    @Override
    protected View createPicker(Context context, LinearLayout header) {
        final TextView hourText = headerText(context, headerTextColorSelected, 28);
        TextView separator = headerText(context, separatorColor, 28);
        separator.setText(":");
        final TextView minuteText = headerText(context, headerTextColorUnselected, 28);
        final TextView amPm = headerText(context, amPmColor, 16);
        header.addView(hourText);
        header.addView(separator);
        header.addView(minuteText);
        header.addView(amPm);
        picker = new TimePicker(spinnerContext(context));
        picker.setIs24HourView(is24HourMode);
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);
        TimePicker.OnTimeChangedListener changed = new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int h, int m) {
                hourText.setText(String.format(Locale.getDefault(), is24HourMode ? "%02d" : "%d", is24HourMode ? h : (h + 11) % 12 + 1));
                minuteText.setText(String.format(Locale.getDefault(), "%02d", m));
                amPm.setText(is24HourMode ? "" : h < 12 ? " AM" : " PM");
            }
        };
        picker.setOnTimeChangedListener(changed);
        changed.onTimeChanged(picker, hour, minute);
        return picker;
    }

    @Override
    protected void onOk() {
        listener.onTimeSet(picker, picker.getCurrentHour(), picker.getCurrentMinute());
    }

    public static class Builder extends BottomSheetPickerDialog.Builder {
        private final GridTimePickerDialog dialog = new GridTimePickerDialog();

        public Builder(BottomSheetTimePickerDialog.OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourMode) {
            dialog.listener = listener;
            dialog.hour = hourOfDay;
            dialog.minute = minute;
            dialog.is24HourMode = is24HourMode;
        }

        /** The hour's colour in the header. */
        public Builder setHeaderTextColorSelected(int color) {
            dialog.headerTextColorSelected = color;
            return this;
        }

        /** The minutes' colour in the header. */
        public Builder setHeaderTextColorUnselected(int color) {
            dialog.headerTextColorUnselected = color;
            return this;
        }

        /** The header's background and the OK button's text. */
        public Builder setAccentColor(int color) {
            dialog.accentColor = color;
            return this;
        }

        public Builder setTimeSeparatorColor(int color) {
            dialog.separatorColor = color;
            return this;
        }

        /** The AM/PM label's colour in the header. */
        public Builder setAmPmTextColorSelected(int color) {
            dialog.amPmColor = color;
            return this;
        }

        /** Only the chosen half of the day is shown here, so this colour has no view. */
        public Builder setAmPmTextColorUnselected(int color) {
            return this;
        }

        /** Android's TimePicker draws its own AM/PM buttons, so this colour has no view. */
        public Builder setHalfDayButtonColorSelected(int color) {
            return this;
        }

        /** Android's TimePicker draws its own AM/PM buttons, so this colour has no view. */
        public Builder setHalfDayButtonColorUnselected(int color) {
            return this;
        }

        @Override
        public GridTimePickerDialog build() {
            return dialog;
        }
    }
}
