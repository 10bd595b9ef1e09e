/*
 * A modal dialog with a title, one text field and confirm and cancel buttons, which reports the
 * entered text or a cancel to the caller's PeriodListener. The constructors and setters only store
 * settings in fields; onCreate reads them once when the views are built, so button labels, the
 * hide-cancel flag and numeric password mode must be set before the dialog is first shown.
 * Confirming with an empty field shows a toast and keeps the dialog open. updateContent can change
 * the field text either before or after the views exist.
 */
package com.lanreFen.myView;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.aliyun.iot.demo.R;

/**
 * @desc 弹窗
 */
public class EditPhoneWindowDialog extends Dialog implements android.view.View.OnClickListener {

    public Context context;

    public Button confirmBtn, cancelBtn;
    public EditText edContent;
    public TextView titleTv;

    /**
     * May be null; both callbacks in onClick check for null before calling it.
     */
    public PeriodListener listener;

    public String period = "";
    /**
     * Copied into the text field in onCreate and again by updateContent.
     */
    public String defaultName = "";
    public String title;
    /**
     * An empty string keeps the label from the layout; checked only in onCreate.
     */
    public String strConfirmText = "";
    public String strCancelText = "";

    public boolean isPwdCheck = false;
    public String strPwd = "";

    /**
     * When true, onCreate hides view1 and the cancel button, leaving confirm as the only button.
     */
    public boolean isShowTost;

    public EditPhoneWindowDialog(Context context) {
        super(context);
        this.context = context;
    }

    public EditPhoneWindowDialog(Context context, int theme, String title, PeriodListener listener, String defaultName) {
        super(context, theme);
        this.context = context;
        this.listener = listener;
        this.defaultName = defaultName;
        this.title = title;
    }

    public EditPhoneWindowDialog(Context context, int theme, String title, PeriodListener listener,
                                 String defaultName, boolean isShowTost) {
        super(context, theme);
        this.context = context;
        this.listener = listener;
        this.defaultName = defaultName;
        this.title = title;
        this.isShowTost = isShowTost;
    }

    public PeriodListener getListener() {
        return listener;
    }

    /**
     * Sets numeric password input for the field, which takes effect only if called before onCreate
     * runs.
     */
    public void isPwdCheck( String strPwd) {
        this.isPwdCheck = true;
        this.strPwd = strPwd;
    }

    public boolean isShowTost() {
        return isShowTost;
    }

    public void setShowTost(boolean showTost) {
        isShowTost = showTost;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // The dialog is dismissed before the listener hears of the cancel.
            case R.id.cancel_btn:
                dismiss();
                if (listener != null)
                    listener.cancelListener();
                break;
            case R.id.confirm_btn:

                String content = edContent.getText().toString();
                // Only an exactly empty string is rejected; whitespace such as " " passes and is
                // delivered.
                if (content.equals("")) {
                    Toast.makeText(context, context.getString(R.string.zhi_weikong),
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                // The listener receives the text before the dialog is dismissed.
                if (listener != null)
                    listener.refreshListener(content);
                dismiss();
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must provide confirm_btn, cancel_btn, areaName and dialog_title; view1 is
        // looked up only when isShowTost is true.
        this.setContentView(R.layout.window_area_phone);

        confirmBtn = (Button) this.findViewById(R.id.confirm_btn);
        cancelBtn = (Button) this.findViewById(R.id.cancel_btn);
        edContent = (EditText) this.findViewById(R.id.areaName);
        titleTv = (TextView) this.findViewById(R.id.dialog_title);
        titleTv.setText(title);

        if(isShowTost){
            findViewById(R.id.view1).setVisibility(View.GONE);
            cancelBtn.setVisibility(View.GONE);
        }

        if (!strConfirmText.equals("")) {
            confirmBtn.setText(strConfirmText);
        }
        if (!strCancelText.equals("")) {
            cancelBtn.setText(strCancelText);
        }

        // Back key and outside touches cannot close the dialog, so it ends through the buttons or
        // a dismiss call from code.
        setCancelable(false);
        confirmBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);

        // Each time onCreate runs, the field is reset to defaultName.
        edContent.setText(defaultName);
        if(isPwdCheck)
            edContent.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
    }


    public void setCancelText(String cancelText) {
        this.strCancelText = cancelText;
    }

    public void setConfirmText(String confirmText) {
        this.strConfirmText = confirmText;
    }

    public void setListener(PeriodListener listener) {
        this.listener = listener;
    }

    /**
     * Before onCreate edContent is null, so the name is only stored and is applied when the views
     * are built.
     */
    public void updateContent(String name){
        defaultName = name;
        if (edContent != null){
            edContent.setText(defaultName);
        }
    }

    /**
     * Callback pair: refreshListener gets the confirmed non-empty text, cancelListener gets called
     * after a cancel.
     */
    public interface PeriodListener {
        void refreshListener(String msg);
        void cancelListener();
    }
}
