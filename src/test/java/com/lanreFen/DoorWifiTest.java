/*
 * Runs the WiFi side of the door screen against Cloud, a request handler that keeps the account's
 * devices and share notices as JSON. Cloud logs every request as "path {params}" and answers by
 * path, so bind, unbind, nickname and share calls change what later list calls return. The static
 * helpers, which DoorWifiRulesTest reuses, open the screen through FirstActivity's WiFi tile, wait
 * for the device list, find an AlertDialog by title, pick an item, confirm the hint dialog and
 * type a code into the scan page. Tests cover commands, shares, unbinding, sign-out and adding a
 * combo device, checking the recorded calls, preferences and toasts.
 */
package com.lanreFen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.aliyun.alink.business.devicecenter.api.discovery.DiscoveryType;
import com.aliyun.alink.business.devicecenter.api.discovery.LocalDeviceMgr;
import com.aliyun.iot.aep.component.scan.ScanActivity;
import com.aliyun.iot.aep.sdk.apiclient.CloudStandIn;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iot.demo.R;
import com.aliyun.iot.demo.TestSupport;
import com.aliyun.iot.ilop.demo.DemoApplication;
import com.aliyun.iot.ilop.demo.page.device.adddevice.ProductInfo;
import com.aliyun.iot.ilop.demo.page.device.adddevice.SmartLinkActivity;
import com.aliyun.iot.ilop.demo.page.ilopmain.FirstActivity;
import com.lanreFen.dao.LocalHistoryInfoDao;
import com.lanreFen.data.CtrHistoryInfo;
import com.lanreFen.myView.AreaAddWindowHint;
import com.lanreFen.myView.EditPhoneWindowDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** The door over the cloud, from FirstActivity > WiFi, with a small account answering. */
@RunWith(RobolectricTestRunner.class)
public class DoorWifiTest {

    /** The account's cloud: its devices (iotId → device), share notices, and every call the app made. */
    static class Cloud implements CloudStandIn.Handler {
        /**
         * Insertion order is kept, so the device list returns devices in the order the test added
         * them.
         */
        final Map<String, JSONObject> devices = new LinkedHashMap<>();
        final JSONArray notices = new JSONArray();
        /**
         * Appended inside the synchronized handle while test code reads it; a copy-on-write list
         * lets those reads iterate without a ConcurrentModificationException.
         */
        final List<String> calls = new CopyOnWriteArrayList<>();
        /** Paths answered with 403 and this message; "throw:" paths fail once as a lost connection. */
        final Map<String, String> refused = new LinkedHashMap<>();

        /**
         * A nickname of the form STR_DOOR_BIND<n> puts the device in that slot. Status 1 is online
         * and 0 offline (door-b later needs a status push of "1" before it can be sent to). owned
         * is 1 for the account's own devices and 0 for shared ones.
         */
        Cloud device(String iotId, String nickName, int status, int owned) throws Exception {
            devices.put(iotId, new JSONObject().put("iotId", iotId).put("nickName", nickName)
                    .put("status", status).put("owned", owned).put("deviceName", "dn-" + iotId));
            return this;
        }

        /**
         * Builds a pending notice (status -1) that the account has received, offering iotId from
         * the sender alias from.
         */
        Cloud notice(String recordId, String iotId, String from) throws Exception {
            notices.put(new JSONObject().put("recordId", recordId).put("targetId", iotId).put("gmtCreate", 0)
                    .put("initiatorAlias", from).put("status", -1).put("isReceiver", 1));
            return this;
        }

        /** Whether a call of this path had these parameters (values as the app sent them). */
        boolean asked(String path, Object... keyValues) {
            // A call matches when it starts with the path plus a space, so "/uc/x" cannot match
            // "/uc/xy", and when every key=value pair appears somewhere in the text. For example,
            // ("iotId", "door-a", "items", "{data=A1}") matches "/thing/properties/set
            // {iotId=door-a, items={data=A1}}" whatever the map's order. Values go through string
            // concatenation, so 1 matches "agree=1". Pairs are required: an odd count throws
            // ArrayIndexOutOfBoundsException.
            for (String c : calls) {
                boolean all = c.startsWith(path + " ");
                for (int i = 0; i < keyValues.length; i += 2)
                    all &= c.contains(keyValues[i] + "=" + keyValues[i + 1]);
                if (all) return true;
            }
            return false;
        }

        @Override
        public synchronized IoTResponse handle(IoTRequest r) throws Exception {
            Map<String, Object> p = r.getParams();
            // Logged before the refusal checks, so refused and thrown calls are counted too; the
            // combo test relies on this to count two nickname calls.
            calls.add(r.getPath() + " " + p);
            // remove makes a "throw:" entry fire only once, so the app's retry then succeeds.
            if (refused.remove("throw:" + r.getPath()) != null) throw new java.io.IOException("lost");
            // A plain entry keeps refusing until the test removes it.
            if (refused.containsKey(r.getPath())) return new IoTResponse(403, refused.get(r.getPath()), null);
            String iotId = (String) p.get("iotId");
            JSONObject data = new JSONObject();
            switch (r.getPath()) {
                case "/uc/listBindingByAccount":
                    // A fresh array over the current devices, so later changes show up in the next
                    // list.
                    data.put("data", new JSONArray(new ArrayList<>(devices.values())));
                    break;
                case "/uc/getShareNoticeList":
                    data.put("data", notices);
                    break;
                case "/thing/properties/set": // the door answers each command
                    // Pushes the command's data back on the data topic for the same iotId, as the
                    // door's answer.
                    CloudStandIn.push(CloudStandIn.TOPIC_DATA, iotId, (String) ((Map<?, ?>) p.get("items")).get("data"));
                    break;
                case "/uc/setDeviceNickName":
                    // The new nickname is stored, so the next device list maps the device to that
                    // slot.
                    devices.get(iotId).put("nickName", p.get("nickName"));
                    break;
                case "/uc/unbindAccountAndDev":
                    devices.remove(iotId);
                    break;
                case "/uc/confirmShare":
                    for (int i = 0; i < notices.length(); i++) {
                        JSONObject n = notices.getJSONObject(i);
                        if (((List<?>) p.get("recordIdList")).contains(n.getString("recordId"))) {
                            n.put("status", p.get("agree"));
                            // Accepting adds the offered device as shared (owned 0); declining
                            // only records the status.
                            if (p.get("agree").equals(1)) device(n.getString("targetId"), "", 1, 0);
                        }
                    }
                    break;
                case "/uc/scanBindByShareQrCode": // the key "QR-<iotId>" names the shared device
                    // substring(3) drops "QR-": "QR-door-e" becomes device door-e.
                    device(((String) p.get("qrKey")).substring(3), "", 1, 0);
                    break;
                case "/uc/listBindingByDev":
                    // Two bindings are returned: the owner "me" and a shared phone number. The
                    // share list therefore shows 2 rows, the second with the number.
                    data.put("data", new JSONArray().put(new JSONObject().put("iotId", iotId).put("identityAlias", "me").put("owned", 1))
                            .put(new JSONObject().put("iotId", iotId).put("identityAlias", "13900000000").put("owned", 0)));
                    break;
                case "/awss/time/window/user/bind":
                    // Binding deviceName gate9 creates iot-gate9 and returns that iotId.
                    device("iot-" + p.get("deviceName"), "", 1, 1);
                    data.put("iotId", "iot-" + p.get("deviceName"));
                    break;
            }
            // Paths not handled above get 200 with empty data.
            return new IoTResponse(200, "", data);
        }
    }

    static String pref(String key) {
        return DemoApplication.getInstance().getStringValueBySharedPreferences(key);
    }

    /** FirstActivity > WiFi: signs in and opens the door screen, which asks the cloud for pending shares. */
    static MainCtrActivity openWifi(Cloud cloud) {
        TestSupport.phone();
        CloudStandIn.setHandler(cloud);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class, launch).setup().get();
        first.findViewById(R.id.llWifi).performClick();
        TestSupport.idle();
        MainCtrActivity main = Robolectric.buildActivity(MainCtrActivity.class, shadowOf(first).getNextStartedActivity())
                .setup().get();
        // Returns once the screen has asked for pending shares, the request the screen makes when
        // it opens.
        TestSupport.idleUntil(() -> cloud.asked("/uc/getShareNoticeList"));
        return main;
    }

    /** Waits for the device list to be loaded (again). */
    static void loaded(Cloud cloud, MainCtrActivity main) {
        // The wait ends only when the list request is the most recent call and the loading dialog
        // is gone, so any later call keeps it waiting.
        TestSupport.idleUntil(() -> cloud.calls.get(cloud.calls.size() - 1).startsWith("/uc/listBindingByAccount")
                && !main.loadingDialog.isShowing());
    }

    /**
     * Waits until the newest AlertDialog is showing with this title. A dialog behind a newer one
     * is not found.
     */
    static AlertDialog dialog(String title) {
        TestSupport.idleUntil(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && String.valueOf(shadowOf(d).getTitle()).equals(title);
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Picks the item and confirms. */
    static void choose(AlertDialog d, int item) {
        // Selects the item, then presses the positive button.
        shadowOf(d).clickOnItem(item);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }

    /** Confirms the hint the screen shows. */
    static void confirmHint() {
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AreaAddWindowHint);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        TestSupport.idle();
    }

    /** Types the text on the scan page (the SDK's page; the door screen shows its button in BLE mode only). */
    static void scan(String text) {
        // A new ScanActivity is built on each call. Its content's first child holds the text field
        // at index 0 and the button at index 1.
        ViewGroup page = (ViewGroup) ((ViewGroup) Robolectric.buildActivity(ScanActivity.class).setup().get()
                .findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) page.getChildAt(0)).setText(text);
        page.getChildAt(1).performClick();
        TestSupport.idle();
    }

    @Test
    public void accountDevicesFillTheSlotsAndCommandsGoThroughTheCloud() throws Exception {
        // door-b is offline (status 0), and the lamp's empty nickname gives it no slot.
        Cloud cloud = new Cloud().device("door-a", "STR_DOOR_BIND1", 1, 1).device("door-b", "STR_DOOR_BIND3", 0, 1)
                .device("lamp", "", 1, 1);
        // the command codes the installer set on the hidden key page
        DemoApplication.getInstance().saveStringValueBySharedPreferences("CMD_NAME_UP", "A1");
        MainCtrActivity main = openWifi(cloud);
        loaded(cloud, main);
        assertEquals("door-a", pref("STR_DOOR_BIND1"));
        assertEquals("door-b", pref("STR_DOOR_BIND3"));

        main.getView1().findViewById(R.id.imgUp).performClick();
        TestSupport.idleUntil(() -> main.getString(R.string.fasong_chenggong).equals(TestSupport.lastToast()));
        // The items map sent carries the code stored for UP under the key data.
        assertTrue(cloud.asked("/thing/properties/set", "iotId", "door-a", "items", "{data=A1}"));
        List<CtrHistoryInfo> history = new LocalHistoryInfoDao(main).featchDeviceByNumber("STR_DOOR_BIND1");
        assertEquals("A1", history.get(0).getStrAction());
        assertEquals("WIFI", history.get(0).getStrType());

        // Slot 3 holds the offline door-b, so the tap is refused without a request.
        main.getView1().findViewById(R.id.tvDoor3).performClick();
        main.getView1().findViewById(R.id.imgUp).performClick();
        TestSupport.idle();
        assertEquals(main.getString(R.string.shebei_lixian), TestSupport.lastToast());
        assertFalse(cloud.asked("/thing/properties/set", "iotId", "door-b"));
        // A status push of "1" brings door-b online, so the next tap reaches the cloud.
        CloudStandIn.push(CloudStandIn.TOPIC_STATUS, "door-b", "1");
        TestSupport.idle();
        main.getView1().findViewById(R.id.imgUp).performClick();
        TestSupport.idleUntil(() -> cloud.asked("/thing/properties/set", "iotId", "door-b"));
    }

    @Test
    public void sharesArePhonedManagedTakenOrRefusedAndScanned() throws Exception {
        Cloud cloud = new Cloud().device("door-a", "STR_DOOR_BIND1", 1, 1).notice("r1", "door-c", "Ann")
                .notice("r2", "door-d", "Bob");
        MainCtrActivity main = openWifi(cloud);
        // Pending shares one by one: Ann's door is taken into slot 2, Bob's is refused.
        AlertDialog share = dialog(main.getString(R.string.fenxiang_xiaoxi));
        assertTrue(shadowOf(share).getMessage().toString().contains("Ann"));
        cloud.refused.put("/uc/confirmShare", "busy"); // refused: asked again, nothing left covering the screen
        share.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idleUntil(() -> "busy".equals(TestSupport.lastToast()));
        assertFalse(main.loadingDialog.isShowing());
        share = dialog(main.getString(R.string.fenxiang_xiaoxi));
        assertTrue(shadowOf(share).getMessage().toString().contains("Ann"));
        cloud.refused.remove("/uc/confirmShare");
        share.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Item 1 puts Ann's door, door-c, into slot 2.
        choose(dialog(main.getString(R.string.xuanze_weizhi)), 1);
        share = dialog(main.getString(R.string.fenxiang_xiaoxi));
        assertTrue(shadowOf(share).getMessage().toString().contains("Bob"));
        share.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        loaded(cloud, main);
        assertTrue(cloud.asked("/uc/confirmShare", "agree", 1, "recordIdList", "[r1]"));
        assertTrue(cloud.asked("/uc/confirmShare", "agree", 0, "recordIdList", "[r2]"));
        assertEquals("door-c", pref("STR_DOOR_BIND2"));
        // Bob's share dialog was shown exactly once: declining does not bring it back.
        assertEquals(1, ShadowAlertDialog.getShownDialogs().stream()
                .filter(d -> d instanceof AlertDialog && shadowOf((AlertDialog) d).getMessage() != null
                        && shadowOf((AlertDialog) d).getMessage().toString().contains("Bob")).count());

        // Share management lists the door's other bindings.
        main.getView2().findViewById(R.id.rlShareManageWIFI).performClick();
        // Item 0 is slot 1's door-a, whose bindings the Cloud returns.
        choose(dialog(main.getString(R.string.fenxiang_guanli)), 0);
        TestSupport.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        ListView list = Robolectric.buildActivity(ShareManagerInfoActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get().findViewById(R.id.lvShare);
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(list.getAdapter().getItem(1).toString().contains("13900000000"));

        // Share by phone number, then the restart hint.
        main.getView2().findViewById(R.id.rlShareCode).performClick();
        // Item 0 is sharing by phone number.
        choose(dialog(main.getString(R.string.fen_xiang)), 0);
        EditPhoneWindowDialog phone = (EditPhoneWindowDialog) ShadowDialog.getLatestDialog();
        ((EditText) phone.findViewById(R.id.areaName)).setText("13700000000");
        phone.findViewById(R.id.confirm_btn).performClick();
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AreaAddWindowHint);
        assertEquals(main.getString(R.string.chongqi_app), ((AreaAddWindowHint) ShadowDialog.getLatestDialog()).message);
        // The door shared is slot 1's door-a.
        assertTrue(cloud.asked("/uc/shareDevicesAndScenes", "accountAttr", "13700000000", "iotIdList", "[door-a]"));

        // A WIFI share code binds the door it names and puts it in the slot asked for.
        scan("WIFI&QR-door-e&door-e&C8:47:8C:00:00:01");
        // Item 2 is slot 3.
        choose(dialog(main.getString(R.string.xuanze_weizhi)), 2);
        loaded(cloud, main);
        assertTrue(cloud.asked("/uc/scanBindByShareQrCode", "qrKey", "QR-door-e"));
        assertEquals("door-e", pref("STR_DOOR_BIND3"));
    }

    @Test
    public void devicesAreUnboundFromTheirSlots() throws Exception {
        Cloud cloud = new Cloud().device("door-a", "STR_DOOR_BIND1", 1, 1).device("door-b", "STR_DOOR_BIND2", 1, 1);
        MainCtrActivity main = openWifi(cloud);
        loaded(cloud, main);
        // A shared door put into slot 1 first frees the slot from door-a.
        scan("WIFI&QR-door-c&door-c&");
        choose(dialog(main.getString(R.string.xuanze_weizhi)), 0);
        loaded(cloud, main);
        assertEquals("door-c", pref("STR_DOOR_BIND1"));
        // Putting door-c into slot 1 first unbound door-a from the account.
        assertFalse(cloud.devices.containsKey("door-a"));

        // Delete door-b from slot 2.
        main.getView2().findViewById(R.id.rlDeleteBind).performClick();
        // Item 1 is slot 2, which holds door-b.
        choose(dialog(main.getString(R.string.jiebang_shebei)), 1);
        confirmHint();
        TestSupport.idleUntil(() -> main.getString(R.string.shanchu_chenggong).equals(TestSupport.lastToast()));
        assertFalse(cloud.devices.containsKey("door-b"));
        assertEquals("", pref("STR_DOOR_BIND2"));

        // The cloud tells that door-c was unbound elsewhere.
        CloudStandIn.push(CloudStandIn.TOPIC_UNBIND, "door-c", "");
        TestSupport.idle();
        assertEquals("", pref("STR_DOOR_BIND1"));
    }

    @Test
    public void logoutAndDeleteAccountCloseTheDoorScreen() throws Exception {
        Cloud cloud = new Cloud().device("door-a", "STR_DOOR_BIND1", 1, 1);
        MainCtrActivity main = openWifi(cloud);
        main.getView2().findViewById(R.id.rlLogout).performClick();
        confirmHint();
        // Confirming the sign-out hint logs out and closes the screen.
        assertTrue(main.isFinishing());
        assertFalse(LoginBusiness.isLogin());

        MainCtrActivity again = openWifi(cloud);
        again.getView2().findViewById(R.id.rlDeleteAccount).performClick();
        confirmHint();
        TestSupport.idleUntil(again::isFinishing);
        // Deleting the account calls /account/unregister, then logs out.
        assertTrue(cloud.asked("/account/unregister"));
        assertFalse(LoginBusiness.isLogin());
    }

    @Test
    public void aComboDeviceIsAddedProvisionedBoundAndGivenItsSlot() throws Exception {
        Cloud cloud = new Cloud().device("door-a", "STR_DOOR_BIND1", 1, 1);
        MainCtrActivity main = openWifi(cloud);
        loaded(cloud, main);
        main.getView2().findViewById(R.id.rlSmartConfig).performClick();
        SmartLinkActivity add = Robolectric.buildActivity(SmartLinkActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        DeviceInfo combo = new DeviceInfo();
        combo.productKey = ProductInfo.TYPE_B35_COMBO.getStrProductKey();
        combo.mac = "C8:47:8C:00:00:09";
        combo.deviceName = "gate9";
        LocalDeviceMgr.getInstance().addStandInDevice(DiscoveryType.COMBO_SUBTYPE_0X03_DEVICE, combo);
        // The same MAC found twice and a device with another product key leave one row, as the
        // count below shows.
        DeviceInfo again = new DeviceInfo(); // found twice
        again.productKey = combo.productKey;
        again.mac = combo.mac;
        LocalDeviceMgr.getInstance().addStandInDevice(DiscoveryType.COMBO_SUBTYPE_0X03_DEVICE, again);
        DeviceInfo other = new DeviceInfo();
        other.productKey = "another-product";
        other.mac = "C8:47:8C:00:00:0A";
        LocalDeviceMgr.getInstance().addStandInDevice(DiscoveryType.COMBO_SUBTYPE_0X03_DEVICE, other);
        TestSupport.idle();
        RecyclerView devices = add.findViewById(R.id.rv_device);
        devices.measure(0, 0);
        devices.layout(0, 0, 480, 800);
        assertEquals(1, devices.getAdapter().getItemCount());

        // No Wi-Fi password: refused with a hint.
        add.findViewById(R.id.tvConfig).performClick();
        assertEquals(add.getString(R.string.mima_weikong), ((AreaAddWindowHint) ShadowDialog.getLatestDialog()).message);
        devices.getChildAt(0).performClick();
        assertEquals(add.getString(R.string.tianxie_luyou), TestSupport.lastToast());

        ((EditText) add.findViewById(R.id.edPwd)).setText("secret88");
        // The first nickname call fails once as a lost connection; the retry makes two calls in
        // all.
        cloud.refused.put("throw:/uc/setDeviceNickName", "");
        devices.getChildAt(0).performClick();
        TestSupport.idle();
        TestSupport.idleFor(3000); // binds 3 s after provisioning
        choose(dialog(add.getString(R.string.xuanze_weizhi)), 1);
        // Each poll advances 500 ms, so the 2 s retry and the page closing can both happen within
        // the wait.
        TestSupport.idleUntil(() -> {
            TestSupport.idleFor(500); // a lost answer is retried 2 s later
            return add.isFinishing();
        });
        loaded(cloud, main);
        assertTrue(cloud.asked("/awss/time/window/user/bind", "deviceName", "gate9"));
        assertEquals(2, cloud.calls.stream().filter(c -> c.startsWith("/uc/setDeviceNickName")).count());
        assertEquals("iot-gate9", pref("STR_DOOR_BIND2"));
        // The combo's MAC is also stored under the slot key with BLE_CTR appended, here
        // STR_DOOR_BIND2BLE_CTR.
        assertEquals(combo.mac, pref("STR_DOOR_BIND2" + "BLE_CTR"));

        // Leaving the page while provisioning ends it: no timer left and no bind afterwards.
        DeviceInfo gate10 = new DeviceInfo();
        gate10.productKey = combo.productKey;
        gate10.mac = "C8:47:8C:00:00:10";
        gate10.deviceName = "gate10";
        LocalDeviceMgr.getInstance().addStandInDevice(DiscoveryType.COMBO_SUBTYPE_0X03_DEVICE, gate10);
        main.getView2().findViewById(R.id.rlSmartConfig).performClick();
        ActivityController<SmartLinkActivity> page = Robolectric.buildActivity(SmartLinkActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        TestSupport.idle();
        devices = page.get().findViewById(R.id.rv_device);
        devices.measure(0, 0);
        devices.layout(0, 0, 480, 800);
        ((EditText) page.get().findViewById(R.id.edPwd)).setText("secret88");
        // The second row, since the earlier combo is listed first.
        devices.getChildAt(1).performClick();
        // Runs at most 50 main-thread tasks, stopping as soon as provisioning has set toggTimer.
        for (int i = 0; i < 50 && page.get().toggTimer == null; i++)
            shadowOf(Looper.getMainLooper()).runOneTask();
        page.pause().stop().destroy();
        // Destroying the page clears the timer.
        assertNull(page.get().toggTimer);
        // Five seconds later there is still no bind request for gate10.
        TestSupport.idleFor(5000);
        assertFalse(cloud.asked("/awss/time/window/user/bind", "deviceName", "gate10"));
    }
}
