// Stand-in for the Aliyun IoT app SDK's base Activity: a plain Activity.
package com.aliyun.iot.aep.sdk.framework;

import android.app.Activity;

public class AActivity extends Activity {
}
