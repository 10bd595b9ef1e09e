/*
 * Tests the two launcher entry points under Robolectric. launch checks that the manifest offers
 * the class to a launcher intent before building it. next pops the next activity start recorded by
 * the shadow, so each call after a click sees that click's target. The door tests sleep on the
 * real clock because FirstActivity checks permissions from a timer thread, then idle the looper to
 * run what that check posted.
 */
package com.aliyun.iot.ilop.demo.page.ilopmain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iot.demo.R;
import com.aliyun.iot.demo.TestSupport;
import com.aliyun.iot.ilop.demo.DemoApplication;
import com.lanreFen.BLEDeviceListActivity;
import com.lanreFen.MainCtrActivity;
import com.lanreFen.SelectActionActivity;
import com.lanreFen.SelectCtrTypeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The two start screens, opened from their launcher intents. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static <T extends Activity> T launch(Class<T> cls) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, cls);
        // Fails if the manifest does not offer this class to the launcher.
        assertTrue(app.getPackageManager().queryIntentActivities(intent, 0).size() > 0);
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        TestSupport.idle();
        return activity;
    }

    private static Intent next(Activity activity) {
        // Each call removes the intent it returns, and gives null when nothing further was
        // started.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void doorStartAsksForMissingPermissions() throws Exception {
        // phone() is not called here, so the permissions FirstActivity needs are missing and it
        // must ask for them.
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<FirstActivity> controller = Robolectric.buildActivity(FirstActivity.class, intent).setup();
        FirstActivity first = controller.get();
        Thread.sleep(600); // the check runs 300 ms after creation on a timer thread
        TestSupport.idle();
        Intent ask = next(first);
        assertEquals(PermissionsActivity.class.getName(), ask.getComponent().getClassName());

        // Granted: the page returns and the start screen stays.
        PermissionsActivity granted = Robolectric.buildActivity(PermissionsActivity.class, ask).setup().get();
        granted.onRequestPermissionsResult(0, FirstActivity.PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(granted.isFinishing());
        // The page's result is handed back as if the system had delivered it; a granted result
        // leaves the start screen open.
        shadowOf(first).receiveResult(ask, shadowOf(granted).getResultCode(), null);
        assertTrue(!first.isFinishing());

        // Refused: the start screen closes.
        PermissionsActivity page = Robolectric.buildActivity(PermissionsActivity.class, ask).setup().get();
        // The same request, refused, gives PERMISSIONS_DENIED, and FirstActivity finishes on that
        // result.
        page.onRequestPermissionsResult(0, FirstActivity.PERMISSIONS, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(PermissionsActivity.PERMISSIONS_DENIED, shadowOf(page).getResultCode());
        shadowOf(first).receiveResult(ask, shadowOf(page).getResultCode(), null);
        assertTrue(first.isFinishing());
    }

    @Test
    public void doorStartOpensBleControlOrSignsInForWifi() throws Exception {
        TestSupport.phone();
        FirstActivity first = launch(FirstActivity.class);
        Thread.sleep(600);
        TestSupport.idle();
        // phone() has granted every permission, so the timer check starts nothing.
        assertEquals(null, next(first)); // nothing missing: no permission page

        first.findViewById(R.id.llBle).performClick();
        assertEquals("BLE_CTR", DemoApplication.getInstance().strNowCtrType);
        assertEquals(MainCtrActivity.class.getName(), next(first).getComponent().getClassName());

        // The WiFi button signs in first: there is no session before the click, and there is one
        // once idle has run the work the click posted.
        assertTrue(!LoginBusiness.isLogin());
        first.findViewById(R.id.llWifi).performClick();
        TestSupport.idle();
        assertTrue(LoginBusiness.isLogin());
        assertEquals("WIFI_CTR", DemoApplication.getInstance().strNowCtrType);
        assertEquals(MainCtrActivity.class.getName(), next(first).getComponent().getClassName());
    }

    @Test
    public void solarStartShowsTheVersionAndOpensEachPath() {
        TestSupport.phone();
        SelectCtrTypeActivity start = launch(SelectCtrTypeActivity.class);
        assertEquals("V 1.0", ((TextView) start.findViewById(R.id.tvVersion)).getText().toString());

        start.findViewById(R.id.llBle).performClick();
        // Both start screens record the chosen link type in DemoApplication's strNowCtrType, as
        // BLE_CTR or WIFI_CTR.
        assertEquals("BLE_CTR", DemoApplication.getInstance().strNowCtrType);
        // next consumes this intent, so the call after the WiFi click sees only the WiFi target.
        assertEquals(BLEDeviceListActivity.class.getName(), next(start).getComponent().getClassName());

        start.findViewById(R.id.llWifi).performClick();
        TestSupport.idle();
        assertTrue(LoginBusiness.isLogin());
        assertEquals("WIFI_CTR", DemoApplication.getInstance().strNowCtrType);
        assertEquals(SelectActionActivity.class.getName(), next(start).getComponent().getClassName());
    }
}
