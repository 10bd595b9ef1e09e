/*
 * Restarts the app by opening its launcher activity in a new task.
 */
package com.lanreFen;

import android.content.Context;
import android.content.Intent;

public class MyUtils {

    /**
     * 重启 App：清空任务栈，重新打开启动界面
     */
    public static void rebootApp(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // CLEAR_TASK together with NEW_TASK ends the existing task first, so the old back stack is
        // gone.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
