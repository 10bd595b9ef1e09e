/*
 * Tests how MainCtrActivity talks to a BLE door built by DoorBleTest's Door. It covers how
 * notifications are broadcast, when a command is written to the history table, how a silent door
 * is retried, which password reply binds a slot, and that a door occupies only one slot at a time.
 * Each test grants permissions with phone(), opens the control page bound or unbound, drives it
 * with clicks and notifications, and runs the main looper with idle or idleFor. close tears the
 * page down after each test.
 */
package com.lanreFen;

import static com.lanreFen.DoorBleTest.MAC;
import static com.lanreFen.DoorBleTest.PWD;
import static com.lanreFen.DoorBleTest.confirm;
import static com.lanreFen.DoorBleTest.pref;
import static com.lanreFen.DoorBleTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.aliyun.iot.aep.component.scan.ScanActivity;
import com.aliyun.iot.demo.R;
import com.aliyun.iot.demo.TestSupport;
import com.lanreFen.DoorBleTest.Door;
import com.lanreFen.dao.LocalHistoryInfoDao;
import com.lanreFen.myView.EditBLEPwdWindowDialog;
import com.lanreFen.myView.ScanBLEWindowDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the BLE door jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class DoorBleRulesTest {

    @After
    public void close() {
        DoorBleTest.closeControl();
    }

    /**
     * Counts the history rows stored under the slot-1 key STR_DOOR_BIND1. It opens and closes its
     * own DAO, so each count reads what the activity has written so far.
     */
    private static int history(Context context) {
        LocalHistoryInfoDao dao = new LocalHistoryInfoDao(context);
        int n = dao.featchDeviceByNumber("STR_DOOR_BIND1").size();
        dao.closeDb();
        return n;
    }

    @Test
    public void notificationsAreCutIntoPiecesAndOnlyAPendingCommandIsRecorded() {
        TestSupport.phone();
        Door door = new Door(MAC);
        // Maps the up button to command A1, the byte the door notifies back later in this test.
        pref("CMD_NAME_UP", "A1");
        MainCtrActivity ctr = DoorBleTest.openBound(door);
        List<String> pieces = new ArrayList<>();
        ctr.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                // Records each broadcast as the device id and the text, one entry per received
                // piece.
                pieces.add(i.getStringExtra("DEVICE_ID") + " " + i.getStringExtra("BROADCAST_RESULT_DATA"));
            }
        }, new IntentFilter("BROADCAST_RESULT_DATA_BLE"));

        // Nothing pending: the notification is only passed on, in two-character pieces.
        door.p.notify(Door.SERVICE, Door.READ, new byte[]{(byte) 0xA1, (byte) 0xB2, 0x0C});
        TestSupport.idle();
        // The three bytes A1 B2 0C arrive as three broadcasts, each carrying one byte as two
        // lower-case hex characters and tagged with the door's MAC.
        assertEquals(Arrays.asList(MAC + " a1", MAC + " b2", MAC + " 0c"), pieces);
        assertEquals(0, history(ctr));

        // Remote pairing "17" is confirmed but not recorded.
        ctr.view2.findViewById(R.id.rlYaoKongDuiMa).performClick();
        TestSupport.idle();
        assertEquals(ctr.getString(R.string.fasong_chenggong), TestSupport.lastToast());
        assertEquals(0, history(ctr));

        // A command is recorded once, on the reply that confirms it; a later reply adds nothing.
        ctr.view1.findViewById(R.id.imgUp).performClick();
        TestSupport.idle();
        // The up press sends A1 and the door's reply confirms it, which gives one row; the extra
        // A1 notification finds nothing pending.
        assertEquals(1, history(ctr));
        door.p.notify(Door.SERVICE, Door.READ, new byte[]{(byte) 0xA1});
        TestSupport.idle();
        assertEquals(1, history(ctr));
    }

    @Test
    public void aSilentDoorIsSentTwiceThenTheWaitEndsWithNothingRecorded() {
        TestSupport.phone();
        Door door = new Door(MAC);
        pref("CMD_NAME_UP", "A1");
        MainCtrActivity ctr = DoorBleTest.openBound(door);
        // From here on the door gives no replies.
        door.silent = true;
        ctr.view1.findViewById(R.id.imgUp).performClick();
        TestSupport.idle();
        assertTrue(ctr.loadingDialog.isShowing());
        // Ten seconds of looper time covers the resend and the end of the wait: exactly two writes
        // reach the door, and the loading dialog closes without adding a history row.
        TestSupport.idleFor(10000);
        assertEquals(2, door.commands.size());
        assertFalse(ctr.loadingDialog.isShowing());
        assertEquals(0, history(ctr));
    }

    @Test
    public void onlyTheReply0100AcceptsThePasswordAndCancelDisconnects() {
        TestSupport.phone();
        Door door = new Door(MAC);
        MainCtrActivity ctr = DoorBleTest.openControl();
        shown(ScanBLEWindowDialog.class).m_lvMenu.performItemClick(null, 0, 0);
        TestSupport.idle();

        // Each reply differs from 01 00 in a byte or in its length. Each one is refused with the
        // wrong-password toast, and a password dialog is shown again for the next try.
        for (byte[] reply : new byte[][]{{0, 1}, {1}, {1, 0, 0}, {1, 1}}) {
            door.verdict = reply;
            confirm(shown(EditBLEPwdWindowDialog.class), PWD);
            assertEquals(ctr.getString(R.string.mima_cuowu), TestSupport.lastToast());
        }
        shown(EditBLEPwdWindowDialog.class).findViewById(R.id.cancel_btn).performClick();
        // Cancelling drops the link. After ten seconds of looper time the disconnect toast has
        // shown, no reconnect has reopened the password dialog, and slot 1 is still empty.
        TestSupport.idleFor(10000);
        assertEquals(ctr.getString(R.string.lianjie_duankai), TestSupport.lastToast());
        assertEquals(null, shown(EditBLEPwdWindowDialog.class)); // no reconnect asks again
        assertEquals("", pref("STR_DOOR_BIND1"));

        // With verdict cleared, the same password binds the door's MAC to slot 1.
        door.verdict = null;
        ctr.view1.findViewById(R.id.tvDoor1).performClick();
        TestSupport.idle();
        shown(ScanBLEWindowDialog.class).m_lvMenu.performItemClick(null, 0, 0);
        TestSupport.idle();
        confirm(shown(EditBLEPwdWindowDialog.class), PWD);
        assertEquals(MAC, pref("STR_DOOR_BIND1"));
    }

    @Test
    public void aDoorIsBoundToOneSlotOnly() {
        TestSupport.phone();
        Door door = new Door(MAC);
        new Door("C0:FF:EE:00:00:02");
        MainCtrActivity ctr = DoorBleTest.openBound(door);

        // The door bound to slot 1 is not offered for slot 2.
        ctr.view1.findViewById(R.id.tvDoor2).performClick();
        TestSupport.idle();
        ScanBLEWindowDialog scan = shown(ScanBLEWindowDialog.class);
        // Of the two doors in range, only the unbound one is listed for slot 2.
        assertEquals(1, scan.listMenu.size());
        assertEquals("C0:FF:EE:00:00:02", scan.listMenu.get(0).getAddress());
        scan.findViewById(R.id.tvConfirm).performClick();

        // Its shared code scanned and placed in slot 2 moves it there.
        ctr.findViewById(R.id.imgScan).performClick();
        ScanActivity page = Robolectric.buildActivity(ScanActivity.class, shadowOf(ctr).getNextStartedActivity()).setup().get();
        // The scan page's form is the content's first child: the text field is at index 0 and the
        // submit control at index 1, and the code typed in joins BLE, the MAC and the password
        // with &.
        LinearLayout form = (LinearLayout) ((android.view.ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("BLE&" + MAC + "&" + PWD);
        form.getChildAt(1).performClick();
        TestSupport.idle();
        AlertDialog choice = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the slot choice is slot 2; confirming moves the MAC from STR_DOOR_BIND1 to
        // STR_DOOR_BIND2 and connects.
        shadowOf(choice).clickOnItem(1);
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals("", pref("STR_DOOR_BIND1"));
        assertEquals(MAC, pref("STR_DOOR_BIND2"));
        assertEquals(ctr.getString(R.string.lianjie_chenggong), TestSupport.lastToast());
    }
}
