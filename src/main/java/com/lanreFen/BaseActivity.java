package com.lanreFen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.aliyun.iot.demo.R;
import com.inuker.bluetooth.view.LoadingDialog;
import com.lanreFen.myView.AreaAddWindowHint;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有界面的基类：上下文、主线程 Handler、加载弹窗、提示和 Toast。
 * Fields that need a Context are set in onCreate: subclasses are also constructed only to get
 * their class.
 */
public class BaseActivity extends FragmentActivity {

    /**
     * Class names of the activities that are alive, oldest first.
     */
    public static List<String> activityThreadList = new ArrayList<>();

    public Context mContext;
    public Context activityContext;
    public Handler handler = new Handler(Looper.getMainLooper());
    public Handler handler1 = new Handler(Looper.getMainLooper());
    public LoadingDialog loadingDialog;

    /**
     * The send helpers announce a command with COMMAND_SEND_START and its end with
     * COMMAND_SEND_STOP (or COMMAND_SEND_TIMEOUT when no reply came): the screen in front shows
     * the loading dialog in between.
     */
    private final BroadcastReceiver sendReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("COMMAND_SEND_START".equals(intent.getAction())) {
                if (!loadingDialog.isShowing())
                    loadingDialog.showAndMsg(getString(R.string.qing_shaohou));
            } else {
                loadingDialog.dismiss();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        activityContext = this;
        loadingDialog = new LoadingDialog(this, R.style.dialog_style);
        loadingDialog.setCanceledOnTouchOutside(false);
        activityThreadList.add(getClass().getName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter("COMMAND_SEND_START");
        filter.addAction("COMMAND_SEND_STOP");
        filter.addAction("COMMAND_SEND_TIMEOUT");
        registerReceiver(sendReceiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(sendReceiver);
    }

    @Override
    protected void onDestroy() {
        loadingDialog.dismiss();
        activityThreadList.remove(getClass().getName());
        super.onDestroy();
    }

    /**
     * Safe from any thread: the toast is shown on the main thread.
     */
    public void showToast(final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * @param isShowTost true: a message with confirm only; false: a question with cancel.
     */
    public void showHintWindow(String msg, AreaAddWindowHint.PeriodListener listener, boolean isShowTost) {
        new AreaAddWindowHint(this, R.style.ASlideDialog, getString(R.string.system_hint), listener, msg,
                isShowTost).show();
    }

    public String getVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
