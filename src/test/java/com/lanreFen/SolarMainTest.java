/*
 * Drives the app's user journeys under Robolectric, from SelectCtrTypeActivity's launcher intent
 * through the BLE and WiFi paths to the control screen and Wi-Fi provisioning. Static helpers
 * build activities, record their controllers in OPENED so closeAll can close them newest first,
 * and move between screens by taking the next started intent. cloud() installs a CloudStandIn
 * handler that logs each path and its params in ASKED and passes "/thing/properties/set" data to
 * the SolarController, pushing any reply back as that device's data. That way the WiFi path
 * reaches the same controller as BLE. Prompts are checked and confirmed through the latest
 * AreaAddWindowHint, matched by string resource.
 */
package com.lanreFen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.aliyun.alink.business.devicecenter.api.discovery.DiscoveryType;
import com.aliyun.alink.business.devicecenter.api.discovery.LocalDeviceMgr;
import com.aliyun.iot.aep.component.scan.ScanActivity;
import com.aliyun.iot.aep.sdk.apiclient.CloudStandIn;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iot.demo.R;
import com.aliyun.iot.demo.SolarController;
import com.aliyun.iot.demo.TestSupport;
import com.aliyun.iot.ilop.demo.page.bean.DeviceInfoBean;
import com.aliyun.iot.ilop.demo.page.device.adddevice.SmartLinkActivity;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.StandInPeripheral;
import com.lanreFen.controlInfo.MainControlActivity;
import com.lanreFen.controlInfo.MainFragmentActivity;
import com.lanreFen.generalInfo.HistoryDataActivity;
import com.lanreFen.myView.AreaAddWindowHint;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The solar controller's jobs, from SelectCtrTypeActivity's launcher intent, with a bench controller. */
@RunWith(RobolectricTestRunner.class)
public class SolarMainTest {
    static final String MAC = "AA:BB:CC:DD:EE:01";
    /**
     * Static so the static helpers can record into it, and SolarMainRulesTest shares it too; it
     * must be emptied after each test or old activities would be closed again.
     */
    static final List<ActivityController<?>> OPENED = new ArrayList<>();
    /** Cloud paths asked, with their params. */
    static final List<String> ASKED = Collections.synchronizedList(new ArrayList<>());
    final SolarController controller = new SolarController();

    @After
    public void closeAll() {
        // Newest first, so screens opened later are closed before the screens that started them.
        for (int i = OPENED.size() - 1; i >= 0; i--)
            OPENED.get(i).close();
        OPENED.clear();
        // Cleared so that contains() checks in a test see only that test's own requests.
        ASKED.clear();
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start and resume; the idle that follows runs
        // the work it posted, so the screen is settled before the test looks at it.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        OPENED.add(c);
        TestSupport.idle();
        return c.get();
    }

    static Intent next(Activity activity) {
        // Takes the intent off the queue, so a second call returns the one after it or null; the
        // assertNull(next(..)) checks depend on this, while waits use peekNextStartedActivity to
        // leave the intent in place.
        return shadowOf(activity).getNextStartedActivity();
    }

    static String name(Intent intent) {
        // Null-safe, so a missing start fails as an assertion instead of throwing.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static SelectCtrTypeActivity start() {
        Application app = TestSupport.phone();
        return open(SelectCtrTypeActivity.class, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SelectCtrTypeActivity.class));
    }

    /** Start > BLE, Bluetooth turned on when asked: the list of controllers in range. */
    static BLEDeviceListActivity bleList(StandInPeripheral controller) {
        SelectCtrTypeActivity start = start();
        // The peripheral is added before the list opens, so the first scan finds it.
        BluetoothClient.addPeripheral(controller);
        start.findViewById(R.id.llBle).performClick();
        BLEDeviceListActivity list = open(BLEDeviceListActivity.class, next(start));
        // The list first asks to turn Bluetooth on; confirming lets the scan begin.
        assertTrue(hint(R.string.dakai_lanya));
        dialog().confirmBtn.performClick();
        TestSupport.idle();
        return list;
    }

    static View row(Activity list, int position) {
        ListView view = list.findViewById(R.id.deviceListView);
        // A fresh row built from the adapter with no recycled view, so it reflects the current
        // data; it is not attached to the ListView.
        return view.getAdapter().getView(position, null, view);
    }

    static void tap(Activity list, int position) {
        ListView view = list.findViewById(R.id.deviceListView);
        view.performItemClick(row(list, position), position, position);
        TestSupport.idle();
    }

    /** Renames the row's device on UpdateLocalDeviceActivity and hands the result back to the list. */
    static void rename(Activity list, Intent edit, String name, String number) {
        UpdateLocalDeviceActivity page = open(UpdateLocalDeviceActivity.class, edit);
        ((EditText) page.findViewById(R.id.edName)).setText(name);
        ((EditText) page.findViewById(R.id.edNumber)).setText(number);
        page.findViewById(R.id.btnSave).performClick();
        TestSupport.idle();
        assertTrue(page.isFinishing());
        // The saved result is handed to the list by hand, pairing it with the intent that opened
        // the page so the list matches the request.
        shadowOf(list).receiveResult(edit, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
    }

    static JSONObject device(String iotId, int status) throws Exception {
        // Status 1 is treated as online and 0 as offline, as the WiFi test shows.
        return new JSONObject().put("iotId", iotId).put("deviceName", "dn-" + iotId).put("status", status);
    }

    /** The cloud: the account's devices, and the controller behind "/thing/properties/set". */
    static void cloud(SolarController controller, JSONObject... devices) {
        CloudStandIn.setHandler(request -> {
            Map<String, Object> params = request.getParams();
            ASKED.add(request.getPath() + " " + params);
            switch (request.getPath()) {
                case "/uc/listBindingByAccount":
                    return new IoTResponse(200, "", new JSONObject().put("data", new JSONArray(devices)));
                case "/thing/properties/set":
                    // The frame sits in params.items.data; a null reply, for example from a silent
                    // controller, pushes nothing, and the app is left to time out.
                    String reply = controller.answer((String) ((Map<?, ?>) params.get("items")).get("data"));
                    if (reply != null)
                        CloudStandIn.push(CloudStandIn.TOPIC_DATA, (String) params.get("iotId"), reply);
                    return new IoTResponse(200, "", null);
                case "/uc/generateShareQrCode":
                    return new IoTResponse(200, "", new JSONObject().put("qrKey", "QR-1"));
                case "/awss/token/user/bind":
                    return new IoTResponse(200, "", "iot-new");
                default:
                    // Any other path, such as unbind or share-code binding, succeeds with no data.
                    return new IoTResponse(200, "", null);
            }
        });
    }

    /** Start > WiFi: signs in and opens SelectActionActivity, which checks the account. */
    static SelectActionActivity wifiActions(SelectCtrTypeActivity start) {
        start.findViewById(R.id.llWifi).performClick();
        TestSupport.idle();
        SelectActionActivity actions = open(SelectActionActivity.class, next(start));
        // The account check runs behind the loading dialog, so the page is ready only when the
        // dialog is gone.
        TestSupport.idleUntil(() -> !actions.loadingDialog.isShowing());
        return actions;
    }

    /** SelectActionActivity > device list, once the account's devices are shown. */
    static WIFIDeviceListActivity wifiList(SelectActionActivity actions, int devices) {
        actions.findViewById(R.id.llList).performClick();
        WIFIDeviceListActivity list = open(WIFIDeviceListActivity.class, next(actions));
        ListView view = list.findViewById(R.id.deviceListView);
        // Devices load asynchronously, so the helper waits until exactly the expected count is
        // listed.
        TestSupport.idleUntil(() -> view.getAdapter().getCount() == devices);
        return list;
    }

    /** The hint dialog shown last, or null when another dialog came after it. */
    static AreaAddWindowHint dialog() {
        return ShadowDialog.getLatestDialog() instanceof AreaAddWindowHint ? (AreaAddWindowHint) ShadowDialog.getLatestDialog() : null;
    }

    static boolean hint(int message) {
        // Matches the dialog's text against the string resource, so the check is the same in every
        // locale.
        return dialog() != null && dialog().message.equals(string(message));
    }

    @Test
    public void bleListFindsRenamesAndOpensTheController() throws Exception {
        BLEDeviceListActivity list = bleList(controller.peripheral(MAC, "MPPT-BT02-01"));
        // The "Speaker" peripheral must stay off the list, so the count below is still 1.
        BluetoothClient.addPeripheral(new StandInPeripheral("AA:BB:CC:DD:EE:02", "Speaker", null));
        list.findViewById(R.id.imgRefresh).performClick(); // a new scan sees the controller again
        TestSupport.idle();
        ListView devices = list.findViewById(R.id.deviceListView);
        assertEquals(1, devices.getAdapter().getCount());
        View row = row(list, 0);
        assertEquals("MPPT-BT02-01", text(row, R.id.tvName));
        // A device that was never renamed shows number 1.
        assertEquals("No.: 1", text(row, R.id.tvNumber));
        assertEquals("MAC:" + MAC, text(row, R.id.tvMac));

        // Rename: an empty number is refused, then name and number are saved and shown.
        row.findViewById(R.id.imgMore).performClick();
        Intent edit = next(list);
        UpdateLocalDeviceActivity page = open(UpdateLocalDeviceActivity.class, edit);
        ((EditText) page.findViewById(R.id.edNumber)).setText("");
        page.findViewById(R.id.btnSave).performClick();
        TestSupport.idle();
        // An empty number keeps the page open and only shows a toast.
        assertFalse(page.isFinishing());
        assertEquals(string(R.string.zhi_weikong), TestSupport.lastToast());
        rename(list, edit, "Roof", "7");
        assertEquals("Roof", text(row(list, 0), R.id.tvName));
        assertEquals(string(R.string.bian_hao) + "7", text(row(list, 0), R.id.tvNumber));

        // A finished scan starts the next a second later, but not while the list is hidden.
        ActivityController<?> shown = OPENED.stream().filter(c -> c.get() == list).findFirst().get();
        TestSupport.idleFor(10000);
        shown.pause();
        BluetoothClient.addPeripheral(new StandInPeripheral("AA:BB:CC:DD:EE:03", "MPPT-BT02-03", null));
        Thread.sleep(1500);
        TestSupport.idleFor(2000);
        // While paused no scan ran, so the third controller is not listed yet.
        assertEquals(1, devices.getAdapter().getCount());
        shown.resume();
        TestSupport.idle();
        // Resuming starts a scan that finds it.
        assertEquals(2, devices.getAdapter().getCount());

        // Tap: connect, find the service, ask for the parameters, open the control screen.
        tap(list, 0);
        // Only the parameter query is sent before the control screen starts.
        assertEquals(1, controller.received.size());
        assertEquals(MainControlActivity.class.getName(), name(next(list)));
    }

    @Test
    public void wifiListsTheAccountsControllersAndOpensAnOnlineOne() throws Exception {
        SelectCtrTypeActivity start = start();
        // iot-2 has status 0 and starts offline.
        cloud(controller, device("iot-1", 1), device("iot-2", 0));
        SelectActionActivity left = wifiActions(start);
        left.findViewById(R.id.llNewConnect).performClick();
        assertEquals(SmartLinkActivity.class.getName(), name(next(left)));
        left.findViewById(R.id.imgBack).performClick();
        // The page just left is closed now and taken out of OPENED, so closeAll does not close it
        // twice.
        OPENED.remove(OPENED.size() - 1).close();

        // Back again, scan a share code: bound, then the device list opens.
        SelectActionActivity actions = wifiActions(start);
        actions.findViewById(R.id.llScanQR).performClick();
        ScanActivity scan = open(ScanActivity.class, next(actions));
        // ScanActivity's first content child holds the code field at index 0 and the submit button
        // at index 1.
        ViewGroup page = (ViewGroup) ((ViewGroup) scan.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) page.getChildAt(0)).setText("share-1");
        page.getChildAt(1).performClick();
        TestSupport.idleUntil(() -> shadowOf(actions).peekNextStartedActivity() != null);
        assertEquals(WIFIDeviceListActivity.class.getName(), name(next(actions)));
        assertTrue(ASKED.contains("/uc/scanBindByShareQrCode {qrKey=share-1}"));

        WIFIDeviceListActivity list = wifiList(actions, 2);
        ListView devices = list.findViewById(R.id.deviceListView);
        assertEquals("dn-iot-1", text(row(list, 0), R.id.tvName));

        tap(list, 1); // offline
        assertEquals(string(R.string.shebei_lixian), TestSupport.lastToast());
        assertNull(next(list));
        // A status push of "1" for iot-2 must update its list item, with no reload.
        CloudStandIn.push(CloudStandIn.TOPIC_STATUS, "iot-2", "1");
        TestSupport.idle();
        assertEquals(1, ((DeviceInfoBean) devices.getAdapter().getItem(1)).getStatus());

        // Rename through the row's menu.
        row(list, 0).findViewById(R.id.imgMore).performClick();
        row(list, 0).findViewById(R.id.llRename).performClick();
        rename(list, next(list), "Pump", "3");
        assertEquals("Pump", text(row(list, 0), R.id.tvName));

        // Share, then delete (unbind) the offline one.
        row(list, 0).findViewById(R.id.llShare).performClick();
        TestSupport.idleUntil(() -> shadowOf(list).peekNextStartedActivity() != null);
        // The share key the cloud returned travels as the qrKey extra.
        assertEquals("QR-1", next(list).getStringExtra("qrKey"));
        row(list, 1).findViewById(R.id.llDelete).performClick();
        dialog().confirmBtn.performClick();
        // Deleting waits for the confirm dialog, then removes the row once unbinding returns.
        TestSupport.idleUntil(() -> devices.getAdapter().getCount() == 1);
        assertTrue(ASKED.contains("/uc/unbindAccountAndDev {iotId=iot-2}"));

        // The online one: asked through the cloud at its number, its reply opens the control screen.
        tap(list, 0);
        TestSupport.idleUntil(() -> shadowOf(list).peekNextStartedActivity() != null);
        // Row 0 now has number 3, so its frame carries address 03 as its third byte.
        assertTrue(controller.received.get(0).startsWith("AA0103"));
        assertEquals(MainControlActivity.class.getName(), name(next(list)));

        // No connection: the list's loading dialog does not stay.
        CloudStandIn.setHandler(null);
        actions.findViewById(R.id.llList).performClick();
        WIFIDeviceListActivity offline = open(WIFIDeviceListActivity.class, next(actions));
        TestSupport.idleUntil(() -> !offline.loadingDialog.isShowing());

        // An account the cloud refuses offers logout, which closes the page.
        CloudStandIn.setHandler(request -> new IoTResponse(401, "expired", null));
        start.findViewById(R.id.llWifi).performClick();
        SelectActionActivity refused = open(SelectActionActivity.class, next(start));
        TestSupport.idleUntil(() -> hint(R.string.zhanghao_yichang));
        dialog().confirmBtn.performClick();
        TestSupport.idle();
        // Confirming logs out and closes the refused page.
        assertFalse(LoginBusiness.isLogin());
        assertTrue(refused.isFinishing());
    }

    @Test
    public void controlScreenShowsTheLiveStateAndPollsOverBle() {
        // Answers the controller gives for three of the screen's reads; the values asserted below
        // are what the screen shows from them.
        controller.registers.put("000000", "0100B9007E000A0000007800050061000600190019005000");
        controller.registers.put("020100", "0000000000000000000000000000000000000000000000000000" + "00000C30"
                + "0000000000000000" + "0000FC08");
        controller.registers.put("040100", "00000000000000000000000000000000000000000000000000000000" + "0100");
        BLEDeviceListActivity list = bleList(controller.peripheral(MAC, "MPPT-BT02-01"));
        tap(list, 0);
        MainControlActivity screen = open(MainControlActivity.class, next(list));
        View shown = screen.getWindow().getDecorView();
        assertEquals("18.5V", text(shown, R.id.tv002));
        assertEquals("100W", text(shown, R.id.tv00897));
        assertEquals("12.6V", text(shown, R.id.tv003));
        assertEquals("1.0A", text(shown, R.id.tv004));
        assertEquals("97W", text(shown, R.id.tv008));
        assertEquals("12.0V", text(shown, R.id.tv006));
        assertEquals("0.5A", text(shown, R.id.tv007));
        assertEquals("12.3kwh", text(shown, R.id.tv209));
        assertEquals("2.3kwh", text(shown, R.id.tv212));
        assertEquals(string(R.string.chong_dian), text(shown, R.id.tvState001));
        // The battery animation runs while the state reads as charging.
        assertTrue(((AnimationDrawable) screen.findViewById(R.id.imgCellAnimation).getBackground()).isRunning());
        assertEquals(R.drawable.list_icon_fuzai_true,
                shadowOf(((ImageView) screen.findViewById(R.id.imgCellIcon1)).getDrawable()).getCreatedFromResId());

        // Every second a new round while shown; refresh and coming back read at once.
        int asked = controller.received.size();
        TestSupport.idleFor(1000);
        // One second brings one new round of four reads.
        assertEquals(asked + 4, controller.received.size());
        screen.findViewById(R.id.imgRefresh).performClick();
        TestSupport.idle();
        // Refresh reads again at once, with no wait for the timer.
        assertEquals(asked + 8, controller.received.size());
        ActivityController<?> shownScreen = OPENED.get(OPENED.size() - 1);
        shownScreen.pause();
        TestSupport.idleFor(3000);
        assertEquals(asked + 8, controller.received.size()); // not while hidden
        shownScreen.resume();
        TestSupport.idle();
        // Resuming starts a round at once, and the pause sent nothing.
        assertEquals(asked + 12, controller.received.size());

        int[] buttons = {R.id.llSunInfo, R.id.llDianChiInfo, R.id.llFuZaiInfo, R.id.imgSet, R.id.imgTongYong};
        for (int page = 0; page < buttons.length; page++) {
            screen.findViewById(buttons[page]).performClick();
            Intent tab = next(screen);
            assertEquals(MainFragmentActivity.class.getName(), name(tab));
            // Each button opens MainFragmentActivity with its position 0 to 4 as the "page" extra.
            assertEquals(page, tab.getIntExtra("page", -1));
        }
        screen.findViewById(R.id.imgHistory).performClick();
        assertEquals(HistoryDataActivity.class.getName(), name(next(screen)));

        // The link drops: the screen says so and closes.
        BluetoothClient.removePeripheral(MAC);
        TestSupport.idle();
        assertTrue(hint(R.string.lianjie_duankai));
        dialog().confirmBtn.performClick();
        TestSupport.idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void provisioningBindsTheNewControllerAndOpensTheList() throws Exception {
        SelectCtrTypeActivity start = start();
        DeviceInfo device = new DeviceInfo();
        device.productKey = "YOUR_PRODUCT_KEY";
        device.deviceName = "dn-new";
        // The discovered device the provisioning step will bind, found by its deviceName.
        LocalDeviceMgr.getInstance().addStandInDevice(DiscoveryType.LOCAL_ONLINE_DEVICE, device);
        cloud(controller);
        SelectActionActivity actions = wifiActions(start);
        NetConfigActivity config = open(NetConfigActivity.class, new Intent(actions, NetConfigActivity.class));
        ((EditText) config.findViewById(R.id.edName)).setText("HomeWifi");
        config.findViewById(R.id.btnStart).performClick();
        // Only the Wi-Fi name is filled in, so the empty password is raised first; confirming
        // carries on.
        assertTrue(hint(R.string.mima_weikong)); // empty password: asked first
        dialog().confirmBtn.performClick();
        TestSupport.idleUntil(() -> hint(R.string.bangding_chenggong));
        assertTrue(ASKED.get(ASKED.size() - 1).startsWith("/awss/token/user/bind"));
        // Binding is the last request, and it names the discovered device.
        assertTrue(ASKED.get(ASKED.size() - 1).contains("deviceName=dn-new"));
        dialog().confirmBtn.performClick();
        TestSupport.idle();
        assertTrue(config.isFinishing());
        // Once the success hint is confirmed, the config page closes and the device list opens
        // from the actions page.
        assertEquals(WIFIDeviceListActivity.class.getName(), name(next(actions)));
    }
}
