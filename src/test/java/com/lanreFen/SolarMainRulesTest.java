/*
 * Checks the low-level rules the solar screens depend on, against a SolarController that records
 * every frame it gets in `received`. Replies reach the app as BLE notifications from a
 * StandInPeripheral or as cloud pushes through CloudStandIn. The tests feed these in pieces, with
 * noise, with a wrong checksum or under another device's id, and assert that only a whole,
 * matching frame opens MainControlActivity. Other tests count the frames sent over simulated time
 * to pin down the retry and time-out rules, the bus address taken from a renamed device's number,
 * and the order of the status poll. Navigation helpers and activity cleanup come from
 * SolarMainTest.
 */
package com.lanreFen;

import static com.lanreFen.SolarMainTest.MAC;
import static com.lanreFen.SolarMainTest.device;
import static com.lanreFen.SolarMainTest.name;
import static com.lanreFen.SolarMainTest.next;
import static com.lanreFen.SolarMainTest.open;
import static com.lanreFen.SolarMainTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.aliyun.iot.aep.sdk.apiclient.CloudStandIn;
import com.aliyun.iot.demo.R;
import com.aliyun.iot.demo.SolarController;
import com.aliyun.iot.demo.TestSupport;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.StandInPeripheral;
import com.lanreFen.controlInfo.MainControlActivity;
import com.lanreFen.data.BaseVolume;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the solar jobs rest on: replies cut into frames, bus address, time-outs, the poll chain. */
@RunWith(RobolectricTestRunner.class)
public class SolarMainRulesTest {
    /**
     * JUnit builds a new test instance per method, so each test starts with an empty `received`
     * list.
     */
    final SolarController controller = new SolarController();

    @After
    public void closeAll() {
        // OPENED and ASKED are static in SolarMainTest, so a new instance reaches the same lists
        // and closes this test's activities newest first.
        new SolarMainTest().closeAll();
    }

    /** The controller's answer to the parameter query (function 09 at 0x0004), at bus address 1. */
    static String query(String payload) {
        // The checksum covers the whole body, so changing any payload character without
        // recomputing it gives a frame the app drops. Characters 8 to 9 hold "09", the id that
        // functions() reads, and characters 4 to 5 hold "01", the bus address.
        String body = "AA0101030904" + "0400" + payload;
        return body + BaseVolume.SumCheck(body);
    }

    /** Function ids of the frames the controller got, from the index on. */
    List<String> functions(int from) {
        List<String> ids = new ArrayList<>();
        // From each frame the hex characters 8 to 9 are the function id; for example functions(5)
        // skips the first round of five frames and lists only the next round.
        for (String frame : controller.received.subList(from, controller.received.size()))
            ids.add(frame.substring(8, 10));
        return ids;
    }

    @Test
    public void bleReplyIsJoinedFromNotificationsAndABadFrameIsDropped() {
        StandInPeripheral peripheral = controller.peripheral(MAC, "MPPT-BT02-01");
        // With the controller silent, the only replies are the ones this test notifies by hand.
        controller.silent = true;
        BLEDeviceListActivity list = SolarMainTest.bleList(peripheral);
        tap(list, 0);
        byte[] good = BaseVolume.hexStringToBytes(query("0000"));
        // Noise, then a frame whose checksum does not match its payload.
        peripheral.notify(SolarController.SERVICE, SolarController.READ,
                BaseVolume.hexStringToBytes("00FF" + "AA01010309040400" + "0100" + query("0000").substring(20)));
        TestSupport.idle();
        // Neither the noise nor the bad frame may start the control screen.
        assertNull(next(list));
        // The good frame goes out in 4-byte notifications, and the last one may be shorter through
        // Math.min; before each piece, nothing may have opened yet, so the screen opens only once
        // the frame is whole.
        for (int i = 0; i < good.length; i += 4) {
            assertNull(next(list));
            peripheral.notify(SolarController.SERVICE, SolarController.READ,
                    Arrays.copyOfRange(good, i, Math.min(good.length, i + 4)));
            TestSupport.idle();
        }
        assertEquals(MainControlActivity.class.getName(), name(next(list)));
    }

    @Test
    public void cloudRepliesAreCutIntoFramesAndASilentDeviceTimesOut() throws Exception {
        controller.silent = true;
        SelectCtrTypeActivity start = SolarMainTest.start();
        // Both devices have status 1, so either can be tapped.
        SolarMainTest.cloud(controller, device("iot-1", 1), device("iot-2", 1));
        SelectActionActivity actions = SolarMainTest.wifiActions(start);
        WIFIDeviceListActivity list = SolarMainTest.wifiList(actions, 2);
        tap(list, 0);
        // Another device's data is not taken, a bad frame is dropped, a frame in two pieces is joined.
        String good = query("0000");
        CloudStandIn.push(CloudStandIn.TOPIC_DATA, "iot-2", good);
        // The first 20 characters are the whole body, and "FF" stands where its checksum belongs.
        CloudStandIn.push(CloudStandIn.TOPIC_DATA, "iot-1", good.substring(0, 20) + "FF");
        // Nine characters split the frame inside a byte, so the joining must work on the text, not
        // on whole bytes.
        CloudStandIn.push(CloudStandIn.TOPIC_DATA, "iot-1", good.substring(0, 9));
        TestSupport.idle();
        assertNull(next(list));
        CloudStandIn.push(CloudStandIn.TOPIC_DATA, "iot-1", good.substring(9));
        TestSupport.idle();
        assertEquals(MainControlActivity.class.getName(), name(next(list)));
        // The newest broadcast must stop the wait for the device that answered.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent stop = sent.get(sent.size() - 1);
        assertEquals("COMMAND_SEND_STOP", stop.getAction());
        assertEquals("iot-1", stop.getStringExtra("DEVICE_ID")); // as the start named it

        // A device that says nothing is asked three times, 5 s apart, then the time-out names it.
        int asked = controller.received.size();
        // Row 1 is iot-2, and with the controller silent it never answers.
        tap(list, 1);
        TestSupport.idleFor(15000);
        // Exactly three more frames: the first ask plus two retries at 5 and 10 s, after which the
        // time-out broadcast follows.
        TestSupport.idleUntil(() -> controller.received.size() == asked + 3);
        sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent timeout = sent.get(sent.size() - 1);
        assertEquals("COMMAND_SEND_TIMEOUT", timeout.getAction());
        assertEquals("iot-2", timeout.getStringExtra("DEVICE_ID"));
    }

    @Test
    public void theStoredNumberIsTheBusAddressOfEveryFrame() {
        BLEDeviceListActivity list = SolarMainTest.bleList(controller.peripheral(MAC, "MPPT-BT02-01"));
        SolarMainTest.row(list, 0).findViewById(R.id.imgMore).performClick();
        // Number 12 is 0C in hex, and it shows up as the third byte of every frame below.
        SolarMainTest.rename(list, next(list), "Roof", "12");
        tap(list, 0);
        open(MainControlActivity.class, next(list));
        // Five frames: the query sent on tap plus one four-read round from the control screen.
        assertEquals(5, controller.received.size());
        for (String frame : controller.received)
            assertEquals("AA010C01", frame.substring(0, 8));
    }

    @Test
    public void noReplyInTimeDropsTheBleControllerAndScansAgain() {
        StandInPeripheral peripheral = controller.peripheral(MAC, "MPPT-BT02-01");
        controller.silent = true;
        BLEDeviceListActivity list = SolarMainTest.bleList(peripheral);
        tap(list, 0);
        // Silent for 10 s: queries at 0, 5 and 10 s.
        TestSupport.idleFor(10000);
        assertEquals(3, controller.received.size()); // asked three times, 5 s apart
        BluetoothClient.addPeripheral(new StandInPeripheral("AA:BB:CC:DD:EE:02", "MPPT-BT02-02", null));
        ListView devices = list.findViewById(R.id.deviceListView);
        // The new peripheral is not listed yet, because no scan is running until the time-out has
        // dropped the link.
        assertEquals(1, devices.getAdapter().getCount());
        TestSupport.idleFor(5000);
        assertEquals(2, devices.getAdapter().getCount()); // scanned again
        // Disconnected: a late answer does not reach the app.
        peripheral.notify(SolarController.SERVICE, SolarController.READ, BaseVolume.hexStringToBytes(query("0000")));
        TestSupport.idleFor(5000);
        assertNull(next(list));
        // No frame is sent after the drop, so the count stays at three.
        assertEquals(3, controller.received.size());
    }

    @Test
    public void statusIsReadStateEnergyLoadParametersThenAgainAfterThreeSecondsOverTheCloud() throws Exception {
        SelectCtrTypeActivity start = SolarMainTest.start();
        SolarMainTest.cloud(controller, device("iot-1", 1));
        WIFIDeviceListActivity list = SolarMainTest.wifiList(SolarMainTest.wifiActions(start), 1);
        tap(list, 0);
        // Over the cloud the reply arrives later, so the test waits for the start instead of
        // reading it at once.
        TestSupport.idleUntil(() -> shadowOf(list).peekNextStartedActivity() != null);
        MainControlActivity screen = open(MainControlActivity.class, next(list));
        // The first round is complete when five frames are in and the loading dialog is gone.
        TestSupport.idleUntil(() -> controller.received.size() == 5 && !screen.loadingDialog.isShowing());
        assertEquals(Arrays.asList("09", "00", "02", "01", "04"), functions(0));

        // At 2 s no new round has started, but by 3.5 s the next four reads have been sent,
        // without the 09 parameter query.
        TestSupport.idleFor(2000);
        assertEquals(5, controller.received.size());
        TestSupport.idleFor(1500);
        TestSupport.idleUntil(() -> controller.received.size() == 9);
        assertEquals(Arrays.asList("00", "02", "01", "04"), functions(5));
    }
}
