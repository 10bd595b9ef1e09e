/*
 * Drives the Bluetooth side of the door control screen under Robolectric. Each test creates a
 * Door, which registers itself with BluetoothClient, then opens MainCtrActivity through
 * FirstActivity's BLE tile with openControl or openBound. It then clicks views, fills dialogs and
 * checks toasts, shared preferences and the codes the Door recorded. Door accepts the password on
 * fffA, echoes each fff2 write back on fff1 and takes AT+AUTHPWG on fffB, so the screen's success
 * paths can finish. The static fields first, control and controller carry the screens opened by
 * the helpers, and close() destroys the controller after every test. The preferences
 * STR_DOOR_BIND<n> and STR_DOOR_PWD<n> tie a slot to a MAC and a password.
 */
package com.lanreFen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.v4.view.ViewPager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.TextView;

import com.aliyun.iot.aep.sdk.apiclient.CloudStandIn;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.demo.R;
import com.aliyun.iot.demo.TestSupport;
import com.aliyun.iot.ilop.demo.DemoApplication;
import com.aliyun.iot.ilop.demo.page.device.adddevice.SmartLinkActivity;
import com.aliyun.iot.ilop.demo.page.ilopmain.FirstActivity;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.StandInPeripheral;
import com.inuker.bluetooth.library.utils.ByteUtils;
import com.lanreFen.dao.LocalHistoryInfoDao;
import com.lanreFen.myView.AreaAddWindowHint;
import com.lanreFen.myView.EditAreaWindowDialog;
import com.lanreFen.myView.EditBLEPwdWindowDialog;
import com.lanreFen.myView.EditCMDAreaWindowDialog;
import com.lanreFen.myView.EditDoorNameAreaWindowDialog;
import com.lanreFen.myView.EditPwdWindowDialog;
import com.lanreFen.myView.ScanBLEWindowDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/** The door over BLE, each job run from FirstActivity > BLE with a stand-in door in range. */
@RunWith(RobolectricTestRunner.class)
public class DoorBleTest {
    /**
     * Door's constructor takes the last two characters, "01", to build the advertised name
     * bdb_ble_01.
     */
    static final String MAC = "C0:FF:EE:00:00:01";
    /**
     * The starting Door password, which openBound also stores; typing any other value fails the
     * check.
     */
    static final String PWD = "123456";

    /** The door: checks the password written to fffA (read back 01 00 when right, or verdict if
     *  set), answers each command on fff2 with a notification on fff1, takes AT+AUTHPWG on fffB. */
    static final class Door implements StandInPeripheral.Handler {
        /**
         * The short ids fff0..fffb expand through uuid() into full 128-bit UUIDs. UUID.equals
         * compares the values, so the lowercase "fffa" still matches.
         */
        static final UUID SERVICE = uuid("fff0"), READ = uuid("fff1"), WRITE = uuid("fff2"),
                AUTH = uuid("fffa"), CHANGE = uuid("fffb");
        /**
         * Registered with BluetoothClient in the constructor, and reused by openBound for its mac.
         */
        final StandInPeripheral p;
        /**
         * The hex text of every fff2 write, in arrival order; tests compare it with the codes
         * stored under CMD_NAME_*, such as "A0".
         */
        final List<String> commands = new ArrayList<>();
        /**
         * The password the Door checks; an AT+AUTHPWG write replaces it.
         */
        String pwd = PWD;
        /**
         * pwdOk is reset on every fffA write. When silent is set, fff2 writes are recorded but get
         * no fff1 notification.
         */
        boolean pwdOk, silent;
        /**
         * When non-null, every read returns these bytes instead of the pwdOk pair.
         */
        byte[] verdict;

        Door(String mac) {
            // For MAC "C0:FF:EE:00:00:01", substring(15) is "01", so the name is "bdb_ble_01".
            // Registering here puts the door in range as soon as it is constructed.
            p = new StandInPeripheral(mac, "bdb_ble_" + mac.substring(15), this).addService(SERVICE, READ, WRITE, AUTH, CHANGE);
            BluetoothClient.addPeripheral(p);
        }

        /**
         * For example, uuid("fff1") gives 0000fff1-0000-1000-8000-00805f9b34fb.
         */
        static UUID uuid(String s) {
            return UUID.fromString("0000" + s + "-0000-1000-8000-00805f9b34fb");
        }

        @Override
        public byte[] onRead(UUID service, UUID character) {
            // Ignores which characteristic is read and returns two bytes: {1, 0} after a matching
            // password, {0, 0} before one or after a wrong one.
            return verdict != null ? verdict : new byte[]{(byte) (pwdOk ? 1 : 0), 0};
        }

        @Override
        public void onWrite(StandInPeripheral p, UUID service, UUID character, byte[] value) {
            // The bytes are decoded as UTF-8 so that password and AT command writes can be
            // compared as text.
            String text = new String(value, StandardCharsets.UTF_8);
            if (character.equals(AUTH)) {
                // Each write replaces the result, so a wrong attempt after a right one makes reads
                // fail again.
                pwdOk = text.equals(pwd);
            } else if (character.equals(WRITE)) {
                commands.add(ByteUtils.byteToString(value));
                // Sends the same bytes back on fff1, using the peripheral passed in by the client.
                if (!silent) p.notify(SERVICE, READ, value);
            } else if (character.equals(CHANGE) && text.startsWith("AT+AUTHPWG=")) {
                // "AT+AUTHPWG=" is 11 characters long. For "AT+AUTHPWG=87654321", substring(11)
                // gives "87654321", and trim drops any surrounding whitespace such as a line
                // ending.
                pwd = text.substring(11).trim();
                // The OK reply goes out on fffB itself, not on fff1.
                p.notify(SERVICE, CHANGE, "OK\r\n".getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    /**
     * Static so the helpers can share the screens. The reAdding test later hands control's result
     * back to first.
     */
    static FirstActivity first;
    static Intent control;
    static ActivityController<MainCtrActivity> controller;

    /** With Bluetooth on, starts FirstActivity from the launcher intent, taps BLE and opens the control screen. */
    static MainCtrActivity openControl() {
        // Bluetooth is enabled before the screen starts, so the control screen begins with
        // Bluetooth on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Application app = DemoApplication.getInstance();
        // FirstActivity is started with the launcher's intent for this package, as a user would
        // start it.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        first = Robolectric.buildActivity(FirstActivity.class, launch).setup().get();
        first.findViewById(R.id.llBle).performClick();
        // The intent FirstActivity fired for the BLE tap. It is kept in control so a result can
        // later be routed back through receiveResult.
        control = shadowOf(first).getNextStartedActivity();
        // setup() runs the create, start and resume callbacks in order.
        controller = Robolectric.buildActivity(MainCtrActivity.class, control).setup();
        TestSupport.idle();
        return controller.get();
    }

    /** Closes the control screen: the BLE client outlives a test, its listeners must not. */
    static void closeControl() {
        // Steps through pause, stop and destroy in lifecycle order. The null check covers a test
        // that failed before opening the screen.
        if (controller != null) controller.pause().stop().destroy();
        // Clearing the field means a second call does nothing instead of destroying the screen
        // twice.
        controller = null;
    }

    @After
    public void close() {
        closeControl();
    }

    /** Slot 1 already bound to the door with its password: control connects without asking. */
    static MainCtrActivity openBound(Door door) {
        // Both values are written before the screen opens, so it finds slot 1 bound to the MAC
        // with the matching password.
        pref("STR_DOOR_BIND1", door.p.mac);
        pref("STR_DOOR_PWD1", door.pwd);
        return openControl();
    }

    static void pref(String key, String value) {
        DemoApplication.getInstance().saveStringValueBySharedPreferences(key, value);
    }

    static String pref(String key) {
        return DemoApplication.getInstance().getStringValueBySharedPreferences(key);
    }

    /** The newest dialog of that class still showing, or null. */
    static <T extends Dialog> T shown(Class<T> cls) {
        // This list may still hold dialogs that have since closed, so isShowing is checked.
        // Walking from the end returns the newest match first.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (cls.isInstance(dialogs.get(i)) && dialogs.get(i).isShowing()) return cls.cast(dialogs.get(i));
        }
        return null;
    }

    static void confirm(Dialog d, String text) {
        // A null text leaves the field alone, for dialogs that only need the confirm button.
        if (text != null) ((EditText) d.findViewById(R.id.areaName)).setText(text);
        d.findViewById(R.id.confirm_btn).performClick();
        TestSupport.idle();
    }

    static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    static void swipeLeft(View v) {
        // Swipes left across the middle of the view. It presses 10 px from the right edge, then
        // makes ten moves 10 ms apart stepping x down by a tenth of the width (on a 480 px view:
        // 432, 384 … 0), then releases at x 0 at 110 ms.
        long t = SystemClock.uptimeMillis();
        float y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() - 10, y, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, v.getWidth() * (10 - i) / 10f, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 0, y, 0));
    }

    @Test
    public void bindsAScannedDoorAfterItsPasswordAndUnbindsOnLongPress() {
        TestSupport.phone();
        Door door = new Door(MAC);
        // A second peripheral with a name not starting with bdb_ble and no handler. The size check
        // below shows it is left out of the list.
        BluetoothClient.addPeripheral(new StandInPeripheral("C0:FF:EE:00:00:09", "headset", null));
        MainCtrActivity ctr = openControl();

        // Bluetooth is on: slot 1 is empty, so the scan dialog lists the "bdb_ble" devices.
        ScanBLEWindowDialog scan = shown(ScanBLEWindowDialog.class);
        assertEquals(1, scan.listMenu.size());
        assertEquals(MAC, scan.listMenu.get(0).getAddress());
        // The rows read clearly on the dialog's background.
        View scanRow = scan.m_lvMenu.getAdapter().getView(0, null, scan.m_lvMenu);
        int back = ((ColorDrawable) scan.findViewById(R.id.rlParent).getBackground()).getColor();
        for (int id : new int[]{R.id.tvName, R.id.tvMac}) {
            int fore = ((TextView) scanRow.findViewById(id)).getCurrentTextColor();
            // The red, green and blue sums of text and background must differ by more than 300 out
            // of 765. White text (765) on black (0) passes; two mid greys do not.
            assertTrue(Math.abs(Color.red(fore) + Color.green(fore) + Color.blue(fore)
                    - Color.red(back) - Color.green(back) - Color.blue(back)) > 300);
        }
        // Picking row 0, the Door, starts the connection and opens the password dialog.
        scan.m_lvMenu.performItemClick(null, 0, 0);
        TestSupport.idle();

        // No stored password: asked; a wrong one is asked again.
        confirm(shown(EditBLEPwdWindowDialog.class), "654321");
        assertEquals(ctr.getString(R.string.mima_cuowu), TestSupport.lastToast());
        confirm(shown(EditBLEPwdWindowDialog.class), PWD);
        assertEquals(ctr.getString(R.string.lianjie_chenggong), TestSupport.lastToast());
        assertEquals(MAC, pref("STR_DOOR_BIND1"));
        assertEquals(PWD, pref("STR_DOOR_PWD1"));
        // view2 is the settings page; tvValue0 there shows the stored password.
        assertEquals(PWD, text(ctr.view2, R.id.tvValue0));

        // A long press on slot 1's name on the control page (view1) asks for confirmation;
        // confirming clears STR_DOOR_BIND1 to "".
        ctr.view1.findViewById(R.id.tvDoor1).performLongClick();
        confirm(shown(AreaAddWindowHint.class), null);
        assertEquals("", pref("STR_DOOR_BIND1"));
        assertEquals(ctr.getString(R.string.shanchu_chenggong), TestSupport.lastToast());
    }

    @Test
    public void sendsTheSetCodesToTheBoundDoorWhichConfirmsThem() {
        TestSupport.phone();
        Door door = new Door(MAC);
        String[] keys = {"CMD_NAME_UP", "CMD_NAME_DOWN", "CMD_NAME_LOCK", "CMD_NAME_STOP"};
        int[] buttons = {R.id.imgUp, R.id.imgDown, R.id.imgLock, R.id.imgStop};
        // Stores the codes A0..A3 under the four button keys so each button's write can be told
        // apart.
        for (int i = 0; i < 4; i++) pref(keys[i], "A" + i);
        MainCtrActivity ctr = openBound(door);
        // The stored password is accepted, so no password dialog appears.
        assertEquals(ctr.getString(R.string.lianjie_chenggong), TestSupport.lastToast()); // stored password

        for (int i = 0; i < 4; i++) {
            ctr.view1.findViewById(buttons[i]).performClick();
            TestSupport.idle();
            assertEquals(ctr.getString(R.string.fasong_chenggong), TestSupport.lastToast());
            assertFalse(ctr.loadingDialog.isShowing());
        }
        assertEquals(Arrays.asList("A0", "A1", "A2", "A3"), door.commands);
        LocalHistoryInfoDao dao = new LocalHistoryInfoDao(ctr);
        // One history row for each confirmed send, filed under the slot key STR_DOOR_BIND1.
        assertEquals(4, dao.featchDeviceByNumber("STR_DOOR_BIND1").size());
        dao.closeDb();

        // Removing the peripheral takes the door out of range; the next send reports
        // R.string.shebei_lixian.
        BluetoothClient.removePeripheral(MAC);
        TestSupport.idle();
        ctr.view1.findViewById(R.id.imgUp).performClick();
        TestSupport.idle();
        assertEquals(ctr.getString(R.string.shebei_lixian), TestSupport.lastToast());

        // Slot 2 has no binding, so the send is refused. The command count stays at 4, showing
        // neither send reached the Door.
        ctr.view1.findViewById(R.id.tvDoor2).performClick();
        ctr.view1.findViewById(R.id.imgUp).performClick();
        TestSupport.idle();
        assertEquals(ctr.getString(R.string.wei_bangding_shebei), TestSupport.lastToast());
        assertEquals(4, door.commands.size());
    }

    @Test
    public void settingsPageEditsCodesNamesTitlePasswordAndTheAutoModes() {
        TestSupport.phone();
        Door door = new Door(MAC);
        // These two codes are overwritten with B4 and B5 by the row loop below, and those are what
        // the auto modes send.
        pref("CMD_NAME_AUTO_OPEN", "C5");
        pref("CMD_NAME_SHAKE_OPEN", "C6");
        MainCtrActivity ctr = openBound(door);
        View set = ctr.view2;
        ViewPager pager = ctr.findViewById(R.id.viewPager);
        // The swipe moves the pager to the settings page and turns the tvSet label white.
        swipeLeft(pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(Color.WHITE, ((TextView) ctr.findViewById(R.id.tvSet)).getCurrentTextColor());
        ctr.findViewById(R.id.tvControl).performClick();
        assertEquals(0, pager.getCurrentItem());
        ctr.findViewById(R.id.tvSet).performClick();
        assertEquals(1, pager.getCurrentItem());

        // Hidden key list: five taps on the version row within 3 s, then the password.
        for (int i = 0; i < 5; i++) {
            set.findViewById(R.id.rlVersion).performClick();
            TestSupport.idleFor(500);
        }
        confirm(shown(EditPwdWindowDialog.class), "112233");
        assertEquals(View.VISIBLE, set.findViewById(R.id.llKeyList).getVisibility());
        String[] keys = {"CMD_NAME_UP", "CMD_NAME_DOWN", "CMD_NAME_LOCK", "CMD_NAME_STOP", "CMD_NAME_AUTO_OPEN", "CMD_NAME_SHAKE_OPEN"};
        int[] rows = {R.id.rlSet1, R.id.rlSet2, R.id.rlSet3, R.id.rlSet4, R.id.rlSet5, R.id.rlSet6};
        int[] values = {R.id.tvValue1, R.id.tvValue2, R.id.tvValue3, R.id.tvValue4, R.id.tvValue5, R.id.tvValue6};
        for (int i = 0; i < 6; i++) {
            set.findViewById(rows[i]).performClick();
            // For i = 0 (row rlSet1), "B0" is stored as CMD_NAME_UP and shown as "0xB0".
            confirm(shown(EditCMDAreaWindowDialog.class), "B" + i);
            assertEquals("B" + i, pref(keys[i]));
            assertEquals("0xB" + i, text(set, values[i]));
        }

        // rlSet7 edits the title shown in tvTitleName on the window's decor view.
        set.findViewById(R.id.rlSet7).performClick();
        confirm(shown(EditAreaWindowDialog.class), "Gate Co");
        assertEquals("Gate Co", text(ctr.getWindow().getDecorView(), R.id.tvTitleName));
        set.findViewById(R.id.rlUpdateName).performClick();
        EditDoorNameAreaWindowDialog names = shown(EditDoorNameAreaWindowDialog.class);
        ((EditText) names.findViewById(R.id.areaName2)).setText("Garage");
        confirm(names, null);
        assertEquals("Garage", text(ctr.view1, R.id.tvDoor2));
        assertEquals("Garage", pref("STR_DOOR_NAME2"));

        // The BLE password: old one checked, AT+AUTHPWG sent, kept once the door answers OK.
        set.findViewById(R.id.rlSet0).performClick();
        EditBLEPwdWindowDialog pwd = shown(EditBLEPwdWindowDialog.class);
        ((EditText) pwd.findViewById(R.id.areaNameOld)).setText(PWD);
        confirm(pwd, "87654321");
        // The Door, the slot's stored password and the settings row all show the new value.
        assertEquals("87654321", door.pwd);
        assertEquals("87654321", pref("STR_DOOR_PWD1"));
        assertEquals("87654321", text(set, R.id.tvValue0));

        // This row sends a fixed code; the last write the Door recorded is "17".
        set.findViewById(R.id.rlYaoKongDuiMa).performClick();
        TestSupport.idle();
        assertEquals("17", door.commands.get(door.commands.size() - 1));

        // Auto-open sends its code on a timer; shake-to-open turns it off and sends on a shake.
        set.findViewById(R.id.rlAutoOpen).performClick();
        // Waits until the timer-driven send of B4, the code saved for row 5 above, reaches the
        // Door.
        TestSupport.idleUntil(() -> door.commands.contains("B4"));
        SensorManager sensors = (SensorManager) ctr.getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer is added after the screen has started. Cycling pause and resume gives
        // the screen a fresh onResume once the sensor exists.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        controller.pause().resume();
        set.findViewById(R.id.rlAutoShake).performClick();
        // Turning on shake mode leaves the auto-open row tagged false, meaning auto-open is off.
        assertEquals(false, set.findViewById(R.id.rlAutoOpen).getTag());
        // A 30 m/s² reading on x, well above the 9.8 of gravity on z, is what this test uses as
        // the shake.
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[]{30, 0, 9.8f}).build());
        TestSupport.idle();
        assertTrue(door.commands.contains("B5"));

        // On the settings page, Back is consumed (returns true) and goes back to page 0 instead of
        // closing the screen.
        assertTrue(ctr.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void historyListsTheConfirmedCommandsPerSlotAndClearsThem() {
        TestSupport.phone();
        Door door = new Door(MAC);
        // UP is A1 and STOP is A4, so the two sends give two distinguishable history rows.
        pref("CMD_NAME_UP", "A1");
        pref("CMD_NAME_STOP", "A4");
        MainCtrActivity ctr = openBound(door);
        ctr.view1.findViewById(R.id.imgUp).performClick();
        TestSupport.idle();
        ctr.view1.findViewById(R.id.imgStop).performClick();
        TestSupport.idle();

        ctr.view2.findViewById(R.id.rlHistory).performClick();
        DoorHistoryDataActivity history = Robolectric.buildActivity(DoorHistoryDataActivity.class,
                shadowOf(ctr).getNextStartedActivity()).setup().get();
        ListView list = history.findViewById(R.id.lvHistory);
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 is the second send (Stop), shown as "0xA4".
        View row = list.getAdapter().getView(1, null, list);
        assertTrue(text(row, R.id.tvAction).endsWith("0xA4"));
        assertEquals("BLE", text(row, R.id.tvType));
        assertTrue(text(row, R.id.tvName).endsWith(pref("STR_DOOR_NAME1")));
        // The slot 2 tab has no rows, since both sends went to slot 1.
        history.findViewById(R.id.tvDoor2).performClick();
        assertEquals(0, list.getAdapter().getCount());

        history.findViewById(R.id.tvDoor1).performClick();
        // Confirming the hint clears slot 1. Selecting slot 1 again still shows 0 rows, so the
        // rows are gone from storage as well as from the list.
        history.findViewById(R.id.tvClear).performClick();
        confirm(shown(AreaAddWindowHint.class), null);
        assertEquals(0, list.getAdapter().getCount());
        history.findViewById(R.id.tvDoor1).performClick();
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void reAddingADeviceOverBleReopensControlOverWifiToConfigure() throws Exception {
        TestSupport.phone();
        MainCtrActivity ctr = openControl();
        // This row closes the BLE screen with result code 999.
        ctr.view2.findViewById(R.id.rlSmartConfig).performClick();
        assertTrue(ctr.isFinishing());
        assertEquals(999, shadowOf(ctr).getResultCode());

        // Returns that result to FirstActivity with the original intent, as if the control screen
        // had just finished.
        shadowOf(first).receiveResult(control, shadowOf(ctr).getResultCode(), null);
        // FirstActivity switches the mode to WIFI_CTR and reopens the control screen with
        // AutoConfig set.
        assertEquals("WIFI_CTR", DemoApplication.getInstance().strNowCtrType);
        Intent again = shadowOf(first).getNextStartedActivity();
        assertEquals(MainCtrActivity.class.getName(), again.getComponent().getClassName());
        assertTrue(again.getBooleanExtra("AutoConfig", false));

        // Over WiFi, AutoConfig opens network configuration once the device list has loaded.
        JSONObject empty = new JSONObject("{\"data\":[]}");
        // Every cloud request is answered with 200 and an empty device list.
        CloudStandIn.setHandler(request -> new IoTResponse(200, "", empty));
        MainCtrActivity wifi = Robolectric.buildActivity(MainCtrActivity.class, again).setup().get();
        // Waits until the WiFi screen starts its next activity, which must be SmartLinkActivity.
        TestSupport.idleUntil(() -> shadowOf(wifi).peekNextStartedActivity() != null);
        assertEquals(SmartLinkActivity.class.getName(), shadowOf(wifi).getNextStartedActivity().getComponent().getClassName());
    }
}
