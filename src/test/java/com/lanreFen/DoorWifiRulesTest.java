/*
 * Checks the rules the WiFi door screen relies on: which device nicknames fill slots, which share
 * codes each mode accepts, that BLE share codes carry the door password, that an occupied slot is
 * freed before a new device is bound to it, and that a refused cloud call shows the server's
 * message. It reuses DoorWifiTest's Cloud handler and helpers. Tests build a Cloud, open the
 * screen with openWifi, wait with loaded, and add cloud.refused entries so chosen paths answer 403
 * with a message.
 */
package com.lanreFen;

import static com.lanreFen.DoorWifiTest.choose;
import static com.lanreFen.DoorWifiTest.confirmHint;
import static com.lanreFen.DoorWifiTest.dialog;
import static com.lanreFen.DoorWifiTest.loaded;
import static com.lanreFen.DoorWifiTest.openWifi;
import static com.lanreFen.DoorWifiTest.pref;
import static com.lanreFen.DoorWifiTest.scan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.aliyun.alink.business.devicecenter.api.discovery.DiscoveryType;
import com.aliyun.alink.business.devicecenter.api.discovery.LocalDeviceMgr;
import com.aliyun.iot.demo.R;
import com.aliyun.iot.demo.TestSupport;
import com.aliyun.iot.ilop.demo.DemoApplication;
import com.aliyun.iot.ilop.demo.page.device.adddevice.ProductInfo;
import com.aliyun.iot.ilop.demo.page.device.adddevice.SmartLinkActivity;
import com.aliyun.iot.ilop.demo.page.ilopmain.FirstActivity;
import com.lanreFen.DoorWifiTest.Cloud;
import com.lanreFen.myView.AreaAddWindowHint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The rules the cloud door jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class DoorWifiRulesTest {

    @Test
    public void slotsComeFromTheDevicesNickNames() throws Exception {
        // A slot 2 binding left over in preferences; no cloud device carries that nickname, so the
        // assertion below expects it cleared after loading.
        DemoApplication.getInstance().saveStringValueBySharedPreferences("STR_DOOR_BIND2", "gone"); // last session
        // Only the nickname STR_DOOR_BIND4 names a slot key. door-b has an empty nickname and
        // door-c's "Garage" names no key, so neither fills a slot.
        Cloud cloud = new Cloud().device("door-a", "STR_DOOR_BIND4", 1, 1).device("door-b", "", 1, 1)
                .device("door-c", "Garage", 1, 1);
        MainCtrActivity main = openWifi(cloud);
        loaded(cloud, main);
        assertEquals("door-a", pref("STR_DOOR_BIND4"));
        // The slot name is the assertion message, so a failure shows which slot was wrongly
        // filled.
        for (String slot : new String[]{"STR_DOOR_BIND1", "STR_DOOR_BIND2", "STR_DOOR_BIND3"})
            assertEquals(slot, "", pref(slot));
    }

    @Test
    public void wifiModeTakesOnlyWifiShareCodes() throws Exception {
        Cloud cloud = new Cloud();
        MainCtrActivity main = openWifi(cloud);
        loaded(cloud, main);
        // The BLE code is the other mode's kind. The WIFI code has three &-separated parts, while
        // the codes accepted elsewhere have a fourth, even if empty. Both get the same toast and
        // no bind request.
        for (String code : new String[]{"BLE&C8:47:8C:00:00:01&123456", "WIFI&QR-door-a&door-a"}) {
            scan(code);
            assertEquals(code, main.getString(R.string.saomiao_youxiao), TestSupport.lastToast());
        }
        assertFalse(cloud.asked("/uc/scanBindByShareQrCode"));
    }

    @Test
    public void bleShareCodesCarryTheDoorsPassword() throws Exception {
        TestSupport.phone();
        // Started without the launcher intent.
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        first.findViewById(R.id.llBle).performClick();
        MainCtrActivity ble = Robolectric.buildActivity(MainCtrActivity.class, shadowOf(first).getNextStartedActivity())
                .setup().get();
        TestSupport.idle();
        // A WIFI code in BLE mode gets the same toast as a bad code.
        scan("WIFI&QR-door-a&door-a&C8:47:8C:00:00:01");
        assertEquals(ble.getString(R.string.saomiao_youxiao), TestSupport.lastToast());
        // BLE&<mac>&<password>: after choosing item 1 (slot 2), the MAC and password are stored
        // under STR_DOOR_BIND2 and STR_DOOR_PWD2.
        scan("BLE&C8:47:8C:00:00:01&654321");
        choose(dialog(ble.getString(R.string.xuanze_weizhi)), 1);
        assertEquals("C8:47:8C:00:00:01", pref("STR_DOOR_BIND2"));
        assertEquals("654321", pref("STR_DOOR_PWD2"));
        ble.getView2().findViewById(R.id.rlShareCode).performClick();
        // Item 1 of the share dialog opens the QR page for the stored string, rebuilt in the same
        // BLE&<mac>&<password> form.
        choose(dialog(ble.getString(R.string.xuanze_fenxiang)), 1);
        Intent qr = shadowOf(ble).getNextStartedActivity();
        assertEquals("BLE&C8:47:8C:00:00:01&654321", qr.getStringExtra("qrKey"));
        QrCodeShareActivity page = Robolectric.buildActivity(QrCodeShareActivity.class, qr).setup().get();
        assertEquals(page.getString(R.string.lanya_saomiao), ((TextView) page.findViewById(R.id.tvHint)).getText().toString());
    }

    @Test
    public void aTakenSlotIsFreedBeforeTheAddedDeviceIsBound() throws Exception {
        Cloud cloud = new Cloud().device("door-a", "STR_DOOR_BIND1", 1, 1);
        // door-a sits in slot 1, and the cloud refuses to unbind it.
        cloud.refused.put("/uc/unbindAccountAndDev", "not your device");
        MainCtrActivity main = openWifi(cloud);
        loaded(cloud, main);
        main.getView2().findViewById(R.id.rlSmartConfig).performClick();
        SmartLinkActivity add = Robolectric.buildActivity(SmartLinkActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        DeviceInfo online = new DeviceInfo();
        online.productKey = ProductInfo.TYPE_B35_COMBO.getStrProductKey();
        online.mac = "C8:47:8C:00:00:07";
        online.deviceName = "gate7";
        // The same device is announced both as a combo device and as an online local device.
        LocalDeviceMgr.getInstance().addStandInDevice(DiscoveryType.COMBO_SUBTYPE_0X03_DEVICE, online);
        LocalDeviceMgr.getInstance().addStandInDevice(DiscoveryType.LOCAL_ONLINE_DEVICE, online);
        TestSupport.idle();
        RecyclerView devices = add.findViewById(R.id.rv_device);
        // The RecyclerView needs a measure and layout pass before getChildAt returns rows.
        devices.measure(0, 0);
        devices.layout(0, 0, 480, 800);

        // Slot 1 holds door-a: the cloud refuses to free it, so the new device gets no slot.
        devices.getChildAt(0).performClick();
        // Item 0 is slot 1, which door-a holds.
        choose(dialog(add.getString(R.string.xuanze_weizhi)), 0);
        TestSupport.idleUntil(() -> "not your device".equals(TestSupport.lastToast()));
        // Once the unbind is refused, no nickname is set, so the new device is not given the slot.
        assertFalse(cloud.asked("/uc/setDeviceNickName"));

        cloud.refused.clear();
        devices.getChildAt(0).performClick();
        choose(dialog(add.getString(R.string.xuanze_weizhi)), 0);
        TestSupport.idleUntil(add::isFinishing);
        // The latest unbind of door-a must come before the latest setDeviceNickName. The loop
        // walks back from the end of the log to find that nickname call.
        int unbind = cloud.calls.lastIndexOf("/uc/unbindAccountAndDev {iotId=door-a}");
        int nick = cloud.calls.size() - 1;
        for (; !cloud.calls.get(nick).startsWith("/uc/setDeviceNickName"); nick--) ;
        assertTrue(unbind >= 0 && unbind < nick);
        // The Cloud names the bound device "iot-" plus its deviceName, here iot-gate7, which then
        // gets the slot key as its nickname.
        assertTrue(cloud.asked("/uc/setDeviceNickName", "iotId", "iot-gate7", "nickName", "STR_DOOR_BIND1"));
        loaded(cloud, main);
        assertEquals("iot-gate7", pref("STR_DOOR_BIND1"));
    }

    @Test
    public void refusedCallsShowTheServersMessage() throws Exception {
        Cloud cloud = new Cloud().device("door-a", "STR_DOOR_BIND1", 1, 1).notice("r1", "door-c", "Ann");
        // Accepting the pending share is refused with this message.
        cloud.refused.put("/uc/confirmShare", "share expired");
        MainCtrActivity main = openWifi(cloud);
        // The share stays pending and is asked again.
        dialog(main.getString(R.string.fenxiang_xiaoxi)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idleUntil(() -> "share expired".equals(TestSupport.lastToast()));
        cloud.refused.clear();
        // After the refusal the share is asked again; this time it is declined.
        dialog(main.getString(R.string.fenxiang_xiaoxi)).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        loaded(cloud, main);

        // With the unbind refused, slot 1 still holds door-a.
        cloud.refused.put("/uc/unbindAccountAndDev", "device busy");
        main.getView2().findViewById(R.id.rlDeleteBind).performClick();
        choose(dialog(main.getString(R.string.jiebang_shebei)), 0);
        confirmHint();
        TestSupport.idleUntil(() -> "device busy".equals(TestSupport.lastToast()));
        assertEquals("door-a", pref("STR_DOOR_BIND1"));

        cloud.refused.put("/uc/scanBindByShareQrCode", "code used");
        // The fourth part is empty.
        scan("WIFI&QR-door-e&door-e&");
        TestSupport.idleUntil(() -> "code used".equals(TestSupport.lastToast()));

        // Next time a refused device list means the account is not valid: the hint signs out and closes the screen.
        cloud.refused.put("/uc/listBindingByAccount", "token expired");
        MainCtrActivity next = openWifi(cloud);
        TestSupport.idleUntil(() -> "token expired".equals(TestSupport.lastToast()));
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AreaAddWindowHint
                && next.getString(R.string.zhanghao_yichang).equals(((AreaAddWindowHint) ShadowDialog.getLatestDialog()).message));
        // Confirming the hint leaves the screen finishing.
        confirmHint();
        assertTrue(next.isFinishing());
    }
}
