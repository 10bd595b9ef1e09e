// Stand-in for the Aliyun IoT app SDK's page router: knows only "page/scan", the stand-in ScanActivity.
package com.aliyun.iot.aep.component.router;

import android.content.Context;
import android.content.Intent;

import com.aliyun.iot.aep.component.scan.ScanActivity;

public class Router {
    private static final Router INSTANCE = new Router();

    public static Router getInstance() {
        return INSTANCE;
    }

    public void toUrl(Context context, String url) {
        if ("page/scan".equals(url)) {
            context.startActivity(new Intent(context, ScanActivity.class));
        }
    }
}
