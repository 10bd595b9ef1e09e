package com.inuker.bluetooth.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.aliyun.iot.demo.R;

/**
 * 加载中弹窗：转圈 + 状态文字
 */
public class LoadingDialog extends Dialog {

    public TextView tvMsg;
    public String strMsg = "";

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        tvMsg = (TextView) findViewById(R.id.tvMsg);
        tvMsg.setText(strMsg);
    }

    /**
     * Shows the dialog with the given status text.
     */
    public void showAndMsg(String msg) {
        updateStatusText(msg);
        show();
    }

    public void updateStatusText(String msg) {
        strMsg = msg;
        if (tvMsg != null)
            tvMsg.setText(msg);
    }

    /**
     * Closes the dialog after a command finished (the reply came or the operation ended).
     */
    public void dismissAndTime() {
        dismiss();
    }
}
