/*
 * Dialog with four text fields, each prefilled from its own stored default, that returns all four
 * values together through PeriodListener. setDefaultName, the caption setters and setShowTost must
 * be called before the dialog is first shown, because onCreate copies their values into the views
 * once. Confirm requires every field to be non-empty, then calls refreshListener with the four
 * values and dismisses. Cancel dismisses and then calls cancelListener.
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
 * 展示编辑区域窗口
 * 
 */
public class EditDoorNameAreaWindowDialog extends Dialog implements android.view.View.OnClickListener {
	public Context context;
	public PeriodListener listener;

	public Button confirmBtn, cancelBtn;
	public EditText edContent1,edContent2,edContent3,edContent4;
	public TextView titleTv;
	public String title;
	public String period = "";
	/**
	 * Prefill values for the four fields, stored by setDefaultName and used only in onCreate.
	 */
	public String defaultName1 = "";
	public String defaultName2 = "";
	public String defaultName3 = "";
	public String defaultName4 = "";
	/**
	 * An empty caption keeps the layout's button text.
	 */
	public String strConfirmText = "",strCancelText = "";
	
	public boolean isShowTost;

	public EditDoorNameAreaWindowDialog(Context context) {
		super(context);
		this.context = context;
	}

	public EditDoorNameAreaWindowDialog(Context context, final int theme, String title, final PeriodListener listener) {
		super(context, theme);
		this.context = context;
		this.listener = listener;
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
		setContentView(R.layout.window_area_edit_door_name);
		confirmBtn = (Button) findViewById(R.id.confirm_btn);
		cancelBtn = (Button) findViewById(R.id.cancel_btn);
		edContent1 = (EditText) findViewById(R.id.areaName1);
		edContent2 = (EditText) findViewById(R.id.areaName2);
		edContent3 = (EditText) findViewById(R.id.areaName3);
		edContent4 = (EditText) findViewById(R.id.areaName4);
		titleTv = (TextView) findViewById(R.id.dialog_title);
		titleTv.setText(title);
		
		// Hides the cancel button and view1, so confirm is the only exit while the dialog is not
		// cancelable.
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

		// The back key and outside touches are ignored, so only the buttons close the dialog.
		setCancelable(false);
		confirmBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		
		// Calling setDefaultName after the dialog is created changes only the stored strings, not
		// these fields.
		edContent1.setText(defaultName1);
		edContent2.setText(defaultName2);
		edContent3.setText(defaultName3);
		edContent4.setText(defaultName4);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.confirm_btn:
				String content1 = edContent1.getText().toString();
				String content2 = edContent2.getText().toString();
				String content3 = edContent3.getText().toString();
				String content4 = edContent4.getText().toString();
				// All four fields must be filled; for example "A", "B", "", "D" shows zhi_weikong
				// and keeps the dialog open with the typed text intact.
				if(content1.equals("") || content2.equals("") || content3.equals("")|| content4.equals("")){
					Toast.makeText(context, context.getString(R.string.zhi_weikong), Toast.LENGTH_SHORT).show();
					return;
				}
				
				if(listener != null){
					// Values are passed in field order 1 to 4, matching the refreshListener
					// parameters.
					listener.refreshListener(content1,content2,content3,content4);
				}
				dismiss();
                break;
			case R.id.cancel_btn:
				// Dismisses before notifying, the opposite order to confirm.
				dismiss();
				if (listener != null) {
					listener.cancelListener();
				}
                break;
		}
	}

	public interface PeriodListener {
		void cancelListener();
		void refreshListener(String content1,String content2,String content3,String content4);
	}

	public void setConfirmText(String confirmText){
		this.strConfirmText = confirmText;
	}
	
	public void setCancelText(String cancelText){
		this.strCancelText = cancelText;
	}
	
	/**
	 * Only stores the values; the fields are filled from them when onCreate runs.
	 */
	public void setDefaultName(String content1,String content2,String content3,String content4){
		this.defaultName1 = content1;
		this.defaultName2 = content2;
		this.defaultName3 = content3;
		this.defaultName4 = content4;
	}

	public void setShowTost(boolean isShowTost) {
		this.isShowTost = isShowTost;
	}

	public boolean isShowTost(){
		return isShowTost;
	}
}
