/*
 * Dialog that shows a title and one text field prefilled with a default value, and hands the
 * entered text back through PeriodListener. Callers set button captions, the password check and
 * isShowTost before the dialog is first shown, because onCreate reads them only once while
 * building the views. updateContent is the one setter that also changes a field that is already
 * built. Confirm checks that the text is not empty, and that it equals strPwd when the check is
 * on, then calls refreshListener and dismisses. Cancel dismisses and then calls cancelListener.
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
public class EditAreaWindowDialog extends Dialog implements android.view.View.OnClickListener {
	public Context context;
	/**
	 * Receives the result; when null, both buttons only dismiss the dialog.
	 */
	public PeriodListener listener;

	public Button confirmBtn, cancelBtn;
	public EditText edContent;
	public TextView titleTv;
	public String title;
	public String period = "";
	public String defaultName = "";
	/**
	 * An empty caption keeps the layout's own button text; these are read only in onCreate.
	 */
	public String strConfirmText = "",strCancelText = "";
	
	public boolean isPwdCheck  = false;
	/**
	 * Expected entry, compared by exact case-sensitive equality while isPwdCheck is true.
	 */
	public String strPwd = "";
	public boolean isShowTost;

	public EditAreaWindowDialog(Context context) {
		super(context);
		this.context = context;
	}

	public EditAreaWindowDialog(Context context, final int theme,String title, final PeriodListener listener,
                                String defaultName) {
		super(context, theme);
		this.context = context;
		this.listener = listener;
		this.defaultName = defaultName;
		this.title = title;
	}
	
	public EditAreaWindowDialog(Context context, final int theme,String title, final PeriodListener listener,
			String defaultName,boolean isShowTost) {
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
		setContentView(R.layout.window_area_edit);
		confirmBtn = (Button) findViewById(R.id.confirm_btn);
		cancelBtn = (Button) findViewById(R.id.cancel_btn);
		edContent = (EditText) findViewById(R.id.areaName);
		titleTv = (TextView) findViewById(R.id.dialog_title);
		titleTv.setText(title);
		
		// With isShowTost set, the cancel button and view1 are hidden, leaving confirm as the
		// user's only way out, since the dialog is also not cancelable.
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

		// The back key and outside touches cannot close the dialog, so the user leaves it only
		// through the buttons.
		setCancelable(false);
		confirmBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		
		edContent.setText(defaultName);
		
		// Masks typed characters, but only if isPwdCheck(String) was called before the dialog was
		// created.
		if(isPwdCheck){
			edContent.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.confirm_btn:
				String content = edContent.getText().toString();
				// Empty input shows the zhi_weikong message and keeps the dialog open.
				if(content.equals("")){
					Toast.makeText(context, context.getString(R.string.zhi_weikong), Toast.LENGTH_SHORT).show();
					return;
				}
				if(isPwdCheck){
					// With strPwd "1234", the entry "1234" passes, while "12345" or "1234 " shows
					// mima_cuowu and leaves the dialog open.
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
			// Dismisses first and then notifies, the reverse of confirm, which notifies before
			// dismissing.
			case R.id.cancel_btn:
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
		// Before onCreate the field is null, so the value is only stored and is applied when the
		// views are built.
		if(edContent != null){
			edContent.setText(this.defaultName);
		}
	}

	/**
	 * Turns the check on and stores the expected text; no shown call turns it off again.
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
