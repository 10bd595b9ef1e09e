/*
 * Entry screen where the user picks BLE or Wi-Fi control. Each choice stores a mode string in the
 * shared DemoApplication field strNowCtrType and then opens MainCtrActivity. The Wi-Fi path first
 * needs a LoginBusiness login. 300 ms after creation, a one-shot timer task runs the usage-window
 * check and opens the permission page if any listed permission is missing. onActivityResult closes
 * the screen when permissions are denied, and reopens control in WIFI mode with AutoConfig when
 * the BLE screen returns 999.
 */
package com.aliyun.iot.ilop.demo.page.ilopmain;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.aliyun.iot.aep.sdk.login.ILoginCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iot.demo.R;
import com.aliyun.iot.ilop.demo.DemoApplication;
import com.lanreFen.BaseActivity;
import com.lanreFen.MainCtrActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class FirstActivity extends BaseActivity {
    /**
     * Passed to the permission page and matched in onActivityResult to detect a denial.
     */
    public static final int REQUEST_CODE = 0; // 请求码
    // 所需的全部权限
    @SuppressLint("InlinedApi")
    public static final String[] PERMISSIONS = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.REQUEST_INSTALL_PACKAGES,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_MEDIA_LOCATION
    };

    public PermissionsChecker mPermissionsChecker; // 权限检测器
    /**
     * Must match the pattern in checkVaild, or parsing throws and the check returns false.
     */
    public String StartTime = "2021-02-15 00:00:00";
    /**
     * Number of whole elapsed days that still count as valid.
     */
    public int iUseDays = 15;

    /**
     * Returns true while the whole days since StartTime are at most iUseDays. For example, 15 days
     * 23 hours gives 15, which is valid, but 16 days gives 16, which is not.
     */
    private boolean checkVaild() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long iSpaceTime = 0;
        try {
            Date beginDate = sdf.parse(StartTime);
            Date endDate = new Date(System.currentTimeMillis());
            iSpaceTime = getDatePoor(beginDate, endDate);
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
        if (iSpaceTime > iUseDays) {
            return false;
        }
        return true;
    }

    /**
     * The first argument is the earlier date. Partial days are truncated, and a now before the
     * start gives a negative count, which passes the check.
     */
    private long getDatePoor(Date endDate, Date nowDate) {

        long diff = nowDate.getTime() - endDate.getTime();
        // 86,400,000 ms per day, so a diff of 1,400,000,000 ms gives 16.
        long day = diff / (24 * 60 * 60 * 1000);
        long hour = (diff / (60 * 60 * 1000) - day * 24);
        long min = ((diff / (60 * 1000)) - day * 24 * 60 - hour * 60);
        return day;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selecttype);
        mPermissionsChecker = new PermissionsChecker(this);
        findViewById(com.smart.liangdoor.R.id.llBle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DemoApplication.getInstance().strNowCtrType = "BLE_CTR";
                Intent in=new Intent(mContext,MainCtrActivity.class);
                // Request code 999 brings the BLE screen's result back to onActivityResult.
                startActivityForResult(in, 999);
            }
        });

        findViewById(com.smart.liangdoor.R.id.llWifi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Users who are already logged in go straight to control. Otherwise the mode is
                // set only on success, so a failed login leaves strNowCtrType unchanged.
                if (LoginBusiness.isLogin()) {
                    DemoApplication.getInstance().strNowCtrType = "WIFI_CTR";
                    startActivity(new Intent(mContext, MainCtrActivity.class));
                } else {
                    LoginBusiness.login(new ILoginCallback() {
                        @Override
                        public void onLoginSuccess() {
                            DemoApplication.getInstance().strNowCtrType = "WIFI_CTR";
                            startActivity(new Intent(mContext, MainCtrActivity.class));
                        }

                        @Override
                        public void onLoginFailed(int code, String error) {
                            // Shows the failure code and message separated by a comma.
                            FirstActivity.this.showToast(code + "," + error);
                        }
                    });
                }
            }
        });


        // The task runs once on the Timer's own background thread, not the UI thread.
        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                checkVaild();
                // 缺少权限时, 跳转到权限请求页面
                if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
                    startPermissionsActivity();
                }
            }
        };
        // A single run after a 300 ms delay, with no repeat.
        timer.schedule(task, 300);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    // 启动权限请求页面
    private void startPermissionsActivity() {
        // The outcome returns to onActivityResult under REQUEST_CODE.
        PermissionsActivity.startActivityForResult(this, REQUEST_CODE, PERMISSIONS);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // PERMISSIONS_DENIED from the permission page closes this screen. Result code 999 from the BLE
        // screen reopens control in WIFI mode with AutoConfig set.
        if (requestCode == REQUEST_CODE && resultCode == PermissionsActivity.PERMISSIONS_DENIED) {
            finish();
        }else if (requestCode == 999 &&  resultCode ==999){
            DemoApplication.getInstance().strNowCtrType="WIFI_CTR";
            Intent in=new Intent(mContext,MainCtrActivity.class);
            // Marks this launch as the automatic Wi-Fi setup that follows BLE control.
            in.putExtra("AutoConfig",true);
            startActivity(in);
        }
    }
}
