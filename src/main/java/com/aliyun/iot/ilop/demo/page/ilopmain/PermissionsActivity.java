/*
 * Requests a set of runtime permissions for its caller and finishes with a result code.
 * startActivityForResult puts the permission names into the intent. onCreate checks them with
 * PermissionsChecker and either asks for them or finishes at once with PERMISSIONS_GRANTED.
 * Otherwise onRequestPermissionsResult sets the result.
 */
package com.aliyun.iot.ilop.demo.page.ilopmain;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.os.Bundle;

/**
 * 权限请求页面：asks for the missing permissions; result 0 when all are granted, 1 when any is
 * refused.
 */
public class PermissionsActivity extends Activity {
    public static final int PERMISSIONS_GRANTED = 0;
    public static final int PERMISSIONS_DENIED = 1;
    private static final String EXTRA_PERMISSIONS = "EXTRA_PERMISSIONS";

    public static void startActivityForResult(Activity activity, int requestCode, String... permissions) {
        Intent intent = new Intent(activity, PermissionsActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        ActivityCompat.startActivityForResult(activity, intent, requestCode, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        if (new PermissionsChecker(this).lacksPermissions(permissions)) {
            // The whole array is requested again, including permissions already granted. Request
            // code 0 is not checked when the answer comes back.
            ActivityCompat.requestPermissions(this, permissions, 0);
        } else {
            setResult(PERMISSIONS_GRANTED);
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        int result = PERMISSIONS_GRANTED;
        // One denied entry is enough to make the result PERMISSIONS_DENIED. An empty grantResults
        // array leaves it at PERMISSIONS_GRANTED.
        for (int grant : grantResults) {
            if (grant != PackageManager.PERMISSION_GRANTED) {
                result = PERMISSIONS_DENIED;
            }
        }
        setResult(result);
        finish();
    }
}
