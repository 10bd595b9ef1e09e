/*
 * Bluetooth hint dialog that adapts AreaAddWindowHint's listener to its own two-method
 * PeriodListener. The base's refresh callback becomes confirmListener and its cancel becomes
 * cancelListener. isShowTost is passed to the base unchanged.
 */
package com.inuker.bluetooth.NEWBLE;

import android.content.Context;

import com.lanreFen.myView.AreaAddWindowHint;

/**
 * 蓝牙提示弹窗（连接断开、蓝牙不可用等）：the hint dialog with a confirm/cancel listener.
 */
public class BlueWindowHint extends AreaAddWindowHint {

    public BlueWindowHint(Context context, int theme, String title, final PeriodListener listener,
                          String message, boolean isShowTost) {
        super(context, theme, title, new AreaAddWindowHint.PeriodListener() {
            @Override
            public void refreshListener(String msg) {
                // The message text from the base dialog is dropped.
                listener.confirmListener();
            }

            @Override
            public void cancelListener() {
                listener.cancelListener();
            }
        }, message, isShowTost);
    }

    public interface PeriodListener {
        void confirmListener();
        void cancelListener();
    }
}
