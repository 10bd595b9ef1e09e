/*
 * A modal password prompt: a title, a field that always starts blank, and confirm and cancel
 * buttons. Confirm rejects empty input with one toast and input that differs from the stored
 * password strPwd with another. Only an exact match reaches the listener before the dialog closes.
 * As in the phone dialog, labels and the hide-cancel flag are read once in onCreate and must be
 * set before the dialog is first shown.
 */
package com.lanreFen.myView;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.aliyun.iot.demo.R;

/**
 * @desc 弹窗
 */
public class EditPwdWindowDialog extends Dialog implements android.view.View.OnClickListener {

    public Context context;

    public Button confirmBtn, cancelBtn;
    public EditText edContent;
    public TextView titleTv;

    public PeriodListener listener;

    public String period = "";
    public String defaultName = "";
    public String title;
    public String strConfirmText = "";
    public String strCancelText = "";
    /**
     * When true, onCreate hides view1 and the cancel button.
     */
    public boolean isShowTost;

    /**
     * Compared with the input using String.equals, so the match is exact and case-sensitive; the
     * constructor that takes isShowTost leaves it as the empty string.
     */
    public String strPwd = "";
    public EditPwdWindowDialog(Context context) {
        super(context);
        this.context = context;
    }

    public EditPwdWindowDialog(Context context, int theme, String title, PeriodListener listener,
                               String defaultName, boolean isShowTost) {
        super(context, theme);
        this.context = context;
        this.listener = listener;
        this.defaultName = defaultName;
        this.title = title;
        this.isShowTost = isShowTost;
    }

    /**
     * Stores the expected password; defaultName stays empty with this constructor.
     */
    public EditPwdWindowDialog(Context context, int theme, String title, PeriodListener listener, String strPwd) {
        super(context, theme);
        this.context = context;
        this.listener = listener;
        this.strPwd = strPwd;
        this.title = title;
    }

    public PeriodListener getListener() {
        return listener;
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

            case R.id.cancel_btn:
                dismiss();
                if (listener != null)
                    listener.cancelListener();
                break;
            case R.id.confirm_btn:
                String content = edContent.getText().toString();
                // The empty check runs first, so an empty field gets the empty-value toast and
                // never the wrong-password toast.
                if (content.equals("")) {
                    Toast.makeText(context, context.getString(R.string.zhi_weikong),
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                // Any difference, including extra spaces, shows the wrong-password toast and keeps
                // the dialog open.
                if(!content.equals(strPwd)){
                    Toast.makeText(context, context.getString(R.string.mima_cuowu),
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                // Because only a match gets here, msg always equals strPwd.
                if (listener != null)
                    listener.refreshListener(content);
                dismiss();
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same view ids as the phone dialog, under a different layout.
        this.setContentView(R.layout.window_area_edit_pwd);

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

        // Back key and outside touches are ignored, so only the buttons or code can close it.
        setCancelable(false);
        confirmBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        // The field is cleared on creation whatever defaultName holds; only updateContent after
        // creation puts text in it.
        edContent.setText("");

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
     * Before onCreate edContent is null, and onCreate then clears the field, so a call made before
     * showing has no visible effect.
     */
    public void updateContent(String name){
        defaultName = name;
        if (edContent != null){
            edContent.setText(defaultName);
        }
    }

    /**
     * refreshListener receives the matching password; cancelListener gets called after a cancel.
     */
    public interface PeriodListener {
        void refreshListener(String msg);
        void cancelListener();
    }
}
