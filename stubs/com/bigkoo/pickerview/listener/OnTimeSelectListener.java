// Stand-in for Android-PickerView's pick listener (the library is not in any registry reached here).
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
    /** @param v the view given to TimePickerView.show */
    void onTimeSelect(Date date, View v);
}
