// Stand-in for com.philliphsu.bottomsheetpickers.BottomSheetPickerDialog (the bottom-sheet pickers
// library is not served): a support DialogFragment whose dialog is the design library's
// BottomSheetDialog, holding a header in the builder's colours, one of Android's own pickers and
// an OK button that hands the choice to the listener.
package com.philliphsu.bottomsheetpickers;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.DialogFragment;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class BottomSheetPickerDialog extends DialogFragment {

    protected int accentColor = 0xFF455A64;
    protected int headerTextColorSelected = Color.WHITE;
    protected int headerTextColorUnselected = 0x99FFFFFF;

    /**
     * Fills the header and returns the picker, which keeps the header up to date. Pickers are
     * built in the spinner form, whose look this Holo context gives, as the header shows the value.
     */
    protected abstract View createPicker(Context context, LinearLayout header);

    /** OK was pressed: hand the picker's value to the listener. */
    protected abstract void onOk();

    protected static Context spinnerContext(Context context) {
        return new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light);
    }

    protected static TextView headerText(Context context, int color, float size) {
        TextView text = new TextView(context);
        text.setTextColor(color);
        text.setTextSize(size);
        return text;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();
        BottomSheetDialog dialog = new BottomSheetDialog(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout header = new LinearLayout(context);
        header.setBackgroundColor(accentColor);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        header.setPadding(padding, padding, padding, padding);
        View picker = createPicker(context, header);
        layout.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.addView(picker, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0));
        ((LinearLayout.LayoutParams) picker.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
        Button ok = new Button(context);
        ok.setText(android.R.string.ok);
        ok.setTextColor(accentColor);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                onOk();
            }
        });
        LinearLayout.LayoutParams okParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        okParams.gravity = Gravity.END;
        layout.addView(ok, okParams);
        dialog.setContentView(layout);
        return dialog;
    }

    public abstract static class Builder {
        public abstract BottomSheetPickerDialog build();
    }
}
