/*
 * Dialog that shows a title and a single text field built from the window_area_edit_cmd layout,
 * prefilled with defaultName, and returns the edited text through PeriodListener. onCreate reads
 * the captions, isShowTost and isPwdCheck once, so their setters only take effect if they are
 * called before the dialog is first shown. updateContent can also refresh an existing field.
 * Confirm rejects empty text and, when the password check is on, any text other than strPwd.
 * Otherwise it calls refreshListener and then dismisses. Cancel dismisses and then calls
 * cancelListener.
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
 * 展示编辑区域窗口
 * 
 */
public class EditCMDAreaWindowDialog extends Dialog implements android.view.View.OnClickListener {
	public Context context;
	/**
	 * Result receiver; may be null, and then the buttons just close the dialog.
	 */
	public PeriodListener listener;

	public Button confirmBtn, cancelBtn;
	public EditText edContent;
	public TextView titleTv;
	public String title;
	public String period = "";
	public String defaultName = "";
	/**
	 * Empty means the layout's default button text stays; checked only in onCreate.
	 */
	public String strConfirmText = "",strCancelText = "";
	
	public boolean isPwdCheck  = false;
	/**
	 * Entry that confirm requires, by exact case-sensitive match, once isPwdCheck is true.
	 */
	public String strPwd = "";
	public boolean isShowTost;

	public EditCMDAreaWindowDialog(Context context) {
		super(context);
		this.context = context;
	}

	public EditCMDAreaWindowDialog(Context context, final int theme, String title, final PeriodListener listener,
                                   String defaultName) {
		super(context, theme);
		this.context = context;
		this.listener = listener;
		this.defaultName = defaultName;
		this.title = title;
	}
	
	public EditCMDAreaWindowDialog(Context context, final int theme, String title, final PeriodListener listener,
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

	public void setListener(PeriodListener listener) {
		this.listener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.window_area_edit_cmd);
		confirmBtn = (Button) findViewById(R.id.confirm_btn);
		cancelBtn = (Button) findViewById(R.id.cancel_btn);
		edContent = (EditText) findViewById(R.id.areaName);
		titleTv = (TextView) findViewById(R.id.dialog_title);
		titleTv.setText(title);
		
		// Hiding the cancel button and view1 leaves confirm as the only exit, because the dialog
		// is also not cancelable.
		if(isShowTost){
			findViewById(R.id.view1).setVisibility(View.GONE);
			cancelBtn.setVisibility(View.GONE);
		}
		
		if(!strConfirmText.equals("")){
			confirmBtn.setText(strConfirmText);
		}
		
		if(!strCancelText.equals("")){
			cancelBtn.setText(strCancelText);
		}

		// The back key and outside touches are ignored, so the user closes the dialog only through
		// the buttons.
		setCancelable(false);
		confirmBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		
		edContent.setText(defaultName);
		
		// Password masking applies only if isPwdCheck(String) ran before creation; a later call
		// still enables the check on confirm but leaves the text visible.
		if(isPwdCheck){
			edContent.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.confirm_btn:
				String content = edContent.getText().toString();
				// Empty text shows zhi_weikong and keeps the dialog open with nothing sent to the
				// listener.
				if(content.equals("")){
					Toast.makeText(context, context.getString(R.string.zhi_weikong), Toast.LENGTH_SHORT).show();
					return;
				}
				if(isPwdCheck){
					// With strPwd "ab12", the entry "AB12" fails because the match is
					// case-sensitive, and mima_cuowu is shown.
					if(!content.equals(strPwd)){
						Toast.makeText(context, context.getString(R.string.mima_cuowu), Toast.LENGTH_SHORT).show();
						return;
					}
				}
				
				if(listener != null){
					listener.refreshListener(content);
				}
				dismiss();
                break;
			case R.id.cancel_btn:
				// Dismisses before calling cancelListener, while confirm calls refreshListener
				// before dismissing.
				dismiss();
				if (listener != null) {
					listener.cancelListener();
				}
                break;
		}
	}

	public interface PeriodListener {
		void cancelListener();
		void refreshListener(String content);
	}

	public void setConfirmText(String confirmText){
		this.strConfirmText = confirmText;
	}
	
	public void setCancelText(String cancelText){
		this.strCancelText = cancelText;
	}
	
	public void updateContent(String defaultName){
		this.defaultName = defaultName;
		// Until onCreate runs the field is null, so only the stored value changes and onCreate
		// applies it.
		if(edContent != null){
			edContent.setText(this.defaultName);
		}
	}

	/**
	 * Enables the check and stores the expected text; the flag is never cleared by the code shown.
	 */
	public void isPwdCheck(String strPwd){
		isPwdCheck = true;
		this.strPwd = strPwd;
	}

	public void setShowTost(boolean isShowTost) {
		this.isShowTost = isShowTost;
	}

	public boolean isShowTost(){
		return isShowTost;
	}
}
