package com.aliyun.iot.ilop.demo.view;

import android.content.Context;

/**
 * SmartLinkActivity's hint dialog: the same dialog as com.lanreFen.myView.AreaAddWindowHint, with a
 * listener that is told of confirm only.
 */
public class AreaAddWindowHint extends com.lanreFen.myView.AreaAddWindowHint {

    public AreaAddWindowHint(Context context, int theme, String title, final PeriodListener listener, String message) {
        super(context, theme, title, new com.lanreFen.myView.AreaAddWindowHint.PeriodListener() {
            @Override
            public void refreshListener(String msg) {
                listener.refreshListener(msg);
            }

            @Override
            public void cancelListener() {
            }
        }, message);
    }

    public interface PeriodListener {
        void refreshListener(String msg);
    }
}
