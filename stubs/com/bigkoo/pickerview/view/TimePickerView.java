// Stand-in for Android-PickerView's time picker (the library is not in any registry reached here):
// a Dialog with a title, Cancel and OK, and a NumberPicker per shown field. The app's own
// tvUnitDate0/tvUnitDate1 are the "-" between year, month and day, tvUnitTime the ":" between hour
// and minute.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class TimePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private static final int[] MIN = {1900, 1, 1, 0, 0, 0};
    private static final int[] MAX = {2100, 12, 31, 23, 59, 59};

    public TextView tvUnitDate0;
    public TextView tvUnitDate1;
    public TextView tvUnitTime;
    private final Dialog dialog;
    private final LinearLayout container;
    private final TextView title;
    private final NumberPicker[] pickers = new NumberPicker[6];
    private final Calendar calendar = Calendar.getInstance();
    private View shownFrom;

    public TimePickerView(Context context, boolean[] type, final OnTimeSelectListener selectListener,
                          final OnTimeSelectChangeListener changeListener, final View.OnClickListener cancelListener) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);

        LinearLayout bar = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(v -> {
            if (cancelListener != null) cancelListener.onClick(v);
            dialog.dismiss();
        });
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        Button ok = new Button(context);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> {
            if (selectListener != null) selectListener.onTimeSelect(calendar.getTime(), shownFrom);
            dialog.dismiss();
        });
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        bar.addView(ok);
        container.addView(bar);

        LinearLayout wheels = new LinearLayout(context);
        wheels.setGravity(Gravity.CENTER);
        for (int i = 0; i < 6; i++) {
            final int index = i;
            NumberPicker picker = new NumberPicker(context);
            picker.setMinValue(MIN[i]);
            picker.setMaxValue(i == 2 ? calendar.getActualMaximum(Calendar.DAY_OF_MONTH) : MAX[i]);
            picker.setValue(calendar.get(FIELDS[i]) + (i == 1 ? 1 : 0));
            picker.setVisibility(type[i] ? View.VISIBLE : View.GONE);
            picker.setOnValueChangedListener((p, oldValue, newValue) -> {
                set(index, newValue);
                if (changeListener != null) changeListener.onTimeSelectChanged(calendar.getTime());
            });
            pickers[i] = picker;
            wheels.addView(picker);
            if (i == 0) wheels.addView(tvUnitDate0 = unit(context, "-"));
            if (i == 1) wheels.addView(tvUnitDate1 = unit(context, "-"));
            if (i == 3) wheels.addView(tvUnitTime = unit(context, ":"));
        }
        container.addView(wheels);

        FrameLayout root = new FrameLayout(context);
        root.addView(container);
        dialog.setContentView(root);
    }

    private static TextView unit(Context context, String text) {
        TextView tv = new TextView(context);
        tv.setText(text);
        return tv;
    }

    /** Sets one field, keeping the day within the month's length. */
    private void set(int index, int value) {
        int day = index == 2 ? value : calendar.get(Calendar.DAY_OF_MONTH);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        if (index != 2) calendar.set(FIELDS[index], index == 1 ? value - 1 : value);
        int max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        calendar.set(Calendar.DAY_OF_MONTH, Math.min(day, max));
        pickers[2].setMaxValue(max);
        pickers[2].setValue(calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Never null in this stub, which always builds a dialog, whereas the library's getDialog gives
     * null unless the picker was built with isDialog(true).
     */
    public Dialog getDialog() {
        return dialog;
    }

    /** The picker's content; its parent is a FrameLayout. */
    public ViewGroup getDialogContainerLayout() {
        return container;
    }

    public void setTitleText(String text) {
        title.setText(text);
    }

    /** Opens the dialog; v is handed back to OnTimeSelectListener. */
    public void show(View v) {
        // The dialog is shown in every case here, while the library shows a picker built without
        // isDialog(true) inside the Activity's own window.
        shownFrom = v;
        dialog.show();
    }
}
