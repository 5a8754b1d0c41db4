// Stand-in for com.philliphsu.bottomsheetpickers.time.BottomSheetTimePickerDialog (the bottom-sheet
// pickers library is not served): the time pickers' base and their listener.
package com.philliphsu.bottomsheetpickers.time;

import android.view.ViewGroup;

import com.philliphsu.bottomsheetpickers.BottomSheetPickerDialog;

public abstract class BottomSheetTimePickerDialog extends BottomSheetPickerDialog {

    public interface OnTimeSetListener {
        void onTimeSet(ViewGroup viewGroup, int hourOfDay, int minute);
    }
}
