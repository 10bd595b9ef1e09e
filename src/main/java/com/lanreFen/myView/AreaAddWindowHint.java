/*
 * Shows a modal hint dialog with a title, a message and confirm and cancel buttons. Texts come
 * through the constructor and the optional setConfirmText and setCancelText, which must be called
 * before the dialog is shown because onCreate reads them only once. A button press dismisses the
 * dialog and then tells the PeriodListener which button was pressed, handing the message back on
 * confirm. With isShowTost set, the cancel side is hidden and only confirm remains.
 */
package com.lanreFen.myView;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.aliyun.iot.demo.R;

/**
 * @desc 提示弹窗：标题、内容、确定（和取消）
 */
public class AreaAddWindowHint extends Dialog implements android.view.View.OnClickListener {

    public Context context;

    public Button confirmBtn, cancelBtn;
    public TextView titleTv, msgTv;

    public PeriodListener listener;

    public String title;
    public String message;
    public String strConfirmText = "";
    public String strCancelText = "";
    /**
     * true: message only, the cancel button is hidden.
     */
    public boolean isShowTost;

    public AreaAddWindowHint(Context context, int theme, String title, PeriodListener listener, String message) {
        this(context, theme, title, listener, message, false);
    }

    public AreaAddWindowHint(Context context, int theme, String title, PeriodListener listener,
                             String message, boolean isShowTost) {
        super(context, theme);
        this.context = context;
        this.title = title;
        this.listener = listener;
        this.message = message;
        this.isShowTost = isShowTost;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the callback, so anything the listener opens appears
        // after this dialog is gone.
        dismiss();
        if (listener == null)
            return;
        // Any click other than the confirm button counts as cancel; only these two buttons are
        // given this listener.
        if (v.getId() == R.id.confirm_btn)
            listener.refreshListener(message);
        else
            listener.cancelListener();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_hint);

        confirmBtn = (Button) this.findViewById(R.id.confirm_btn);
        cancelBtn = (Button) this.findViewById(R.id.cancel_btn);
        titleTv = (TextView) this.findViewById(R.id.dialog_title);
        msgTv = (TextView) this.findViewById(R.id.dialog_msg);
        titleTv.setText(title);
        msgTv.setText(message);

        if (isShowTost) {
            findViewById(R.id.view1).setVisibility(View.GONE);
            cancelBtn.setVisibility(View.GONE);
        }
        // Left empty, the button keeps the label from its layout.
        if (!strConfirmText.equals("")) {
            confirmBtn.setText(strConfirmText);
        }
        if (!strCancelText.equals("")) {
            cancelBtn.setText(strCancelText);
        }

        // Back presses and outside touches cannot close the dialog, so the only way out is a
        // button press, followed by a callback when a listener is set.
        setCancelable(false);
        confirmBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
    }

    public void setCancelText(String cancelText) {
        this.strCancelText = cancelText;
    }

    public void setConfirmText(String confirmText) {
        this.strConfirmText = confirmText;
    }

    public interface PeriodListener {
        void refreshListener(String msg);
        void cancelListener();
    }
}
