/*
 * Dialog for entering a new password of exactly 6 or 8 characters, optionally guarded by the
 * current one. The oldPwd given to the constructor picks the mode. When it is empty, onCreate
 * hides the old-password row and onClick checks only the new entry. Otherwise the old entry must
 * match strOldPwd first. A passing entry goes to refreshListener before the dialog is dismissed;
 * cancel dismisses and then calls cancelListener.
 */
package com.lanreFen.myView;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aliyun.iot.demo.R;

/**
 * 展示编辑蓝牙密码窗口
 * 
 */
public class EditBLEPwdWindowDialog extends Dialog implements android.view.View.OnClickListener {
	public Context context;
	public PeriodListener listener;

	public Button confirmBtn, cancelBtn;
	public EditText edContent,edContentOld;
	public TextView titleTv;
	public String title;
	public String period = "";
	public String defaultName = "";
	public String strConfirmText = "",strCancelText = "";
	/**
	 * Holds edContentOld and is visible only when strOldPwd is not empty.
	 */
	public LinearLayout llCheckOldPwd;//原密码
	/**
	 * An empty string means there is no old password to verify.
	 */
	public String strOldPwd = "";

	public EditBLEPwdWindowDialog(Context context) {
		super(context);
		this.context = context;
	}

	public EditBLEPwdWindowDialog(Context context, final int theme, String title, final PeriodListener listener,
                                  String oldPwd) {
		super(context, theme);
		this.context = context;
		this.listener = listener;
		this.strOldPwd = oldPwd;
		this.title = title;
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
		setContentView(R.layout.window_area_edit_ble_pwd);
		confirmBtn = (Button) findViewById(R.id.confirm_btn);
		cancelBtn = (Button) findViewById(R.id.cancel_btn);
		edContent = (EditText) findViewById(R.id.areaName);
		llCheckOldPwd = (LinearLayout) findViewById(R.id.llCheckOldPwd);
		edContentOld = (EditText) findViewById(R.id.areaNameOld);
		titleTv = (TextView) findViewById(R.id.dialog_title);
		titleTv.setText(title);

		// Captions are read only here, so strConfirmText and strCancelText must be set before the
		// dialog is first shown.
		if(!strConfirmText.equals("")){
			confirmBtn.setText(strConfirmText);
		}
		
		if(!strCancelText.equals("")){
			cancelBtn.setText(strCancelText);
		}

		// The back key and outside touches cannot close the dialog, so only the two buttons end
		// it.
		setCancelable(false);
		confirmBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		
		// The new-password field always opens blank, whatever was typed in an earlier showing.
		edContent.setText("");
		
		if(strOldPwd.equalsIgnoreCase("")){
			llCheckOldPwd.setVisibility(View.GONE);
		}else{
			llCheckOldPwd.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.confirm_btn:
				// Read even when the row is hidden; in that mode the value is never compared.
				String contentOld = edContentOld.getText().toString();

				String content = edContent.getText().toString();

				if(strOldPwd.equalsIgnoreCase("")){
					// Empty input gets the zhi_weikong message rather than the length message
					// below.
					if(content.equals("")){
						Toast.makeText(context, context.getString(R.string.zhi_weikong), Toast.LENGTH_SHORT).show();
						return;
					}

					// Only lengths 6 and 8 pass: "12345" and "1234567" show shuru_6_8_mima, while
					// "123456" and "12345678" are accepted. The kind of characters is not checked.
					if(content.length() != 6 && content.length() != 8){
						Toast.makeText(context, context.getString(R.string.shuru_6_8_mima), Toast.LENGTH_SHORT).show();
						return;
					}
				}else {
					// Case-insensitive, so with strOldPwd "abc123" the entry "ABC123" passes. The
					// old password is checked first, so a wrong old entry is reported even if the
					// new one is also invalid.
					if(!contentOld.equalsIgnoreCase(strOldPwd)){
						Toast.makeText(context, context.getString(R.string.yuan_mima_cuowu), Toast.LENGTH_SHORT).show();
						return;
					}

					if(content.equals("")){
						Toast.makeText(context, context.getString(R.string.zhi_weikong), Toast.LENGTH_SHORT).show();
						return;
					}

					if(content.length() != 6 && content.length() != 8){
						Toast.makeText(context, context.getString(R.string.shuru_6_8_mima), Toast.LENGTH_SHORT).show();
						return;
					}
				}

				if(listener != null){
					listener.refreshListener(content);
				}
				dismiss();
                break;
			case R.id.cancel_btn:
				// Dismisses before notifying, whereas confirm notifies before dismissing.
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

}
