package com.aliyun.iot.demo;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.aliyun.iot.aep.sdk.apiclient.CloudStandIn;
import com.aliyun.iot.ilop.demo.page.ilopmain.FirstActivity;
import com.inuker.bluetooth.library.BluetoothClient;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What every job test needs: a phone that has granted the app's permissions, and a way to wait. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Grants the permissions the start screen asks for and empties the stand-ins' radio and cloud. */
    public static Application phone() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(FirstActivity.PERMISSIONS);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
        // Robolectric plays no sound: any media file it is asked for is a short silent one.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        BluetoothClient.clearPeripherals();
        CloudStandIn.setHandler(null);
        return app;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds: cloud answers arrive from another thread. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting");
            idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
