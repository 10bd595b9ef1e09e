// Stand-in for Android-PickerView's wheel-change listener (the library is not in any registry reached here).
package com.bigkoo.pickerview.listener;

import java.util.Date;

public interface OnTimeSelectChangeListener {
    void onTimeSelectChanged(Date date);
}
