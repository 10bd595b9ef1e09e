/*
 * Robolectric tests for each detail screen reached from MainControlActivity, plus static helpers
 * that SolarDetailRulesTest reuses. OPEN mirrors a phone's back stack: open pauses the top screen
 * and pushes the new one, back pops and resumes, and closeAll tears every screen down after each
 * test. Register contents are seeded as hex strings made by words, longs and ascii under the
 * address keys below. Frames the app sends are read back from controller.received, usually through
 * sentFrom. A test seeds registers first, then calls connect or tab, then clicks through screens
 * and idles the looper before asserting.
 */
package com.lanreFen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.aliyun.iot.demo.R;
import com.aliyun.iot.demo.SolarController;
import com.aliyun.iot.demo.TestSupport;
import com.aliyun.iot.ilop.demo.DemoApplication;
import com.inuker.bluetooth.library.BluetoothClient;
import com.lanreFen.controlInfo.MainControlActivity;
import com.lanreFen.controlInfo.MainFragmentActivity;
import com.lanreFen.data.BaseVolume;
import com.lanreFen.data.CreateControlCmd;
import com.lanreFen.data.DataAnalysisHelper;
import com.lanreFen.data.StromLageInfoCache;
import com.lanreFen.generalInfo.EleValenceActivity;
import com.lanreFen.generalInfo.HistoryDataActivity;
import com.lanreFen.generalInfo.HistoryDataListActivity;
import com.lanreFen.generalInfo.SetCellSystemActivity;
import com.lanreFen.generalInfo.SetMatterDataActivity;
import com.lanreFen.generalInfo.SwitchControlActivity;
import com.lanreFen.myView.Histogram12View;
import com.lanreFen.myView.Histogram30View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The solar controller's detail screens, each job from MainControlActivity's buttons. */
@RunWith(RobolectricTestRunner.class)
public class SolarDetailTest {
    /**
     * Address of the simulated peripheral; the capacity test also uses it as the suffix of the
     * per-device unit preference key.
     */
    static final String MAC = "AA:BB:CC:DD:EE:01";
    /**
     * Static so both test classes share one stack; it outlives a test unless closeAll empties it.
     */
    private static final List<ActivityController<?>> OPEN = new ArrayList<>();

    final SolarController controller = new SolarController();

    /** Reaches MainControlActivity as the app does: start screen, BLE list, tap the controller. */
    static MainControlActivity connect(SolarController controller) {
        TestSupport.phone();
        // Clears the static s_instance so state from an earlier test is not reused.
        DataAnalysisHelper.s_instance = null;
        // Bluetooth must read as enabled for the list screen to scan.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Makes the simulated controller the peripheral the scan finds, under MAC.
        BluetoothClient.addPeripheral(controller.peripheral(MAC, "MPPT-BT02-01"));
        Application app = RuntimeEnvironment.getApplication();
        // Started with a launcher intent, as the app would be from the home screen.
        Activity start = open(SelectCtrTypeActivity.class, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SelectCtrTypeActivity.class));
        Activity list = click(start.findViewById(R.id.llBle), BLEDeviceListActivity.class);
        ((ListView) list.findViewById(R.id.deviceListView)).performItemClick(null, 0, 0);
        // Lets the connection finish so that next() finds the intent for MainControlActivity.
        TestSupport.idle();
        return open(MainControlActivity.class, next());
    }

    /** MainControlActivity's button to the page of MainFragmentActivity it opens. */
    static MainFragmentActivity tab(SolarController controller, int button) {
        return click(connect(controller).findViewById(button), MainFragmentActivity.class);
    }

    /** Starts cls as the one on top: the screen below it is paused, as on a phone. */
    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // Fails at once if the intent targets another screen, rather than at a later cast.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // Only the top screen is resumed, so it is the one paused.
        if (!OPEN.isEmpty())
            OPEN.get(OPEN.size() - 1).pause();
        // setup() takes the new screen through create, start and resume to visible.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        OPEN.add(c);
        TestSupport.idle();
        return c.get();
    }

    /** Clicks v and opens the screen it starts. */
    static <T extends Activity> T click(View v, Class<T> cls) {
        v.performClick();
        // If the click started nothing, next() returns null and open fails on getComponent.
        return open(cls, next());
    }

    static Intent next() {
        // Each call consumes the oldest started intent not yet taken.
        return shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Leaves the screen on top for the one below it. */
    static void back() {
        // Pops and destroys the top screen, then resumes the one below; with a single screen open
        // the second get throws.
        OPEN.remove(OPEN.size() - 1).pause().stop().destroy();
        OPEN.get(OPEN.size() - 1).resume();
        TestSupport.idle();
    }

    /** Closes every screen a test opened, so none stays subscribed to the next test's events. */
    static void closeAll() {
        // Only the top screen is resumed, so only it needs pausing; the rest were paused when
        // covered.
        if (!OPEN.isEmpty())
            OPEN.get(OPEN.size() - 1).pause();
        // Stopped and destroyed from the top down, as a stack would unwind.
        for (int i = OPEN.size() - 1; i >= 0; i--)
            OPEN.get(i).stop().destroy();
        OPEN.clear();
    }

    @After
    public void tearDown() {
        closeAll();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static void type(View v, int id, String s) {
        ((EditText) v.findViewById(id)).setText(s);
    }

    static void type(Activity a, int id, String s) {
        type(a.getWindow().getDecorView(), id, s);
    }

    /** Little-endian 16-bit words, as the controller sends them. */
    static String words(int... values) {
        StringBuilder s = new StringBuilder();
        for (int v : values)
            s.append(String.format("%02X%02X", v & 0xFF, (v >> 8) & 0xFF));
        return s.toString();
    }

    /** The frames the controller got, from the last frame equal to start on. */
    static List<String> sentFrom(SolarController c, String start) {
        List<String> r = c.received;
        // Upper-cases start to match how received frames are compared; if start was never
        // received, lastIndexOf gives -1 and subList throws.
        return r.subList(r.lastIndexOf(start.toUpperCase()), r.size());
    }

    /** Text as the controller sends it: one hex byte per character. */
    static String ascii(String s) {
        // Each char becomes its code in two hex digits: "V1" gives "5631".
        StringBuilder r = new StringBuilder();
        for (char c : s.toCharArray())
            r.append(String.format("%02X", (int) c));
        return r.toString();
    }

    static void pickMenuItem(int index) {
        // The menu is taken to be the newest dialog; position and id are passed equal.
        Dialog menu = ShadowDialog.getLatestDialog();
        ((ListView) menu.findViewById(R.id.lvMenu)).performItemClick(null, index, index);
        TestSupport.idle();
    }

    /**
     * Register addresses, used as keys into controller.registers.
     */
    static final String RUN = "000000", LOG = "020100", BAT = "010100", LOAD = "040100", PRO = "070100",
            TEMP = "090400", INFO = "080100";

    @Test
    public void pvBatteryAndLoadTabsShowTheControllerAndStayInStep() {
        // mode, pvV, batV, chgCurr, outV, loadV, loadC, chgP, loadP, batTemp, innerTemp, batCap
        controller.registers.put(RUN, words(1, 185, 126, 32, 0, 120, 15, 40, 1530, 25, 30, 76));
        // capacity (2 words), address, last fault, cycles, today's energy (2 words)
        controller.registers.put(LOG, words(0, 100, 1, 0, 7, 0, 2500));
        // llSunInfo opens the tabbed screen on tab 0, the PV page.
        MainFragmentActivity tabs = tab(controller, R.id.llSunInfo);
        assertEquals(0, tabs.mTabHost.getCurrentTab());
        assertEquals("18.5V", text(tabs.fragmentPV.getView(), R.id.tv002));
        assertEquals("2.5kwh", text(tabs.fragmentPV.getView(), R.id.tv205));
        // Same run data with the PV voltage word at 0, read again through refresh.
        controller.registers.put(RUN, words(1, 0, 126, 32, 0, 120, 15, 40, 1530, 25, 30, 76)); // no sun
        tabs.fragmentPV.getView().findViewById(R.id.imgRefresh).performClick();
        TestSupport.idle();
        assertEquals("0.0A", text(tabs.fragmentPV.getView(), R.id.tv00897002));

        // Moving the ViewPager must move the TabHost too, and a tab tap must move the pager back,
        // so the two stay in step.
        tabs.vp.setCurrentItem(1); // swipe
        TestSupport.idle();
        assertEquals(1, tabs.mTabHost.getCurrentTab());
        assertEquals("12.6V", text(tabs.fragmentBat.getView(), R.id.tv003));
        assertEquals("76%", text(tabs.fragmentBat.getView(), R.id.tv012));

        tabs.mTabHost.setCurrentTab(2); // tab tap
        TestSupport.idle();
        assertEquals(2, tabs.vp.getCurrentItem());
        View load = tabs.fragmentLoad.getView();
        assertEquals("12.0V", text(load, R.id.tv006));
        assertEquals("1.5kW", text(load, R.id.tv009));

        // Load voltage word 131 is shown in tenths, as 13.1V, after refresh.
        controller.registers.put(RUN, words(1, 185, 126, 32, 0, 131, 15, 40, 1530, 25, 30, 76));
        load.findViewById(R.id.imgRefresh).performClick();
        TestSupport.idle();
        assertEquals("13.1V", text(load, R.id.tv006));
    }

    @Test
    public void loadControlSavesTheModeVoltagesAndTimesThenEnablesTheTimer() {
        // timed mode; evening on 19:30, off 23:00; morning on 05:00, off 06:30
        controller.registers.put(LOAD, words(5116, 5200, 50, 60, 0, 0, 19, 30, 23, 0, 5, 0, 6, 30, 1, 0));
        // imgSet opens page 3, the control page, in timed mode because of the mode word.
        MainFragmentActivity tabs = tab(controller, R.id.imgSet);
        View control = tabs.fragmentControl.getView();
        assertTrue(((RadioButton) control.findViewById(R.id.rbDingShi)).isChecked());
        assertEquals("19:30", text(control, R.id.tv407));
        tabs.vp.setCurrentItem(0, false); // the page's view is let go, then made again
        TestSupport.idle();
        tabs.vp.setCurrentItem(3, false);
        TestSupport.idle();

        // the wheel popup: drag the hours two rows on and confirm
        control.findViewById(R.id.tv407).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View hours = pop.getContentView().findViewById(R.id.hour_pv);
        // A row is 40 dp in pixels; dragging up two rows moves the hour from 19 to 21.
        float row = 40 * hours.getResources().getDisplayMetrics().density;
        hours.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 300, 0));
        hours.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 10, 300 - 2 * row, 0));
        hours.dispatchTouchEvent(MotionEvent.obtain(0, 900, MotionEvent.ACTION_UP, 10, 300 - 2 * row, 0));
        pop.getContentView().findViewById(R.id.tvConfirm).performClick();
        assertEquals("21:30", text(control, R.id.tv407));

        // fixed mode: hours from the menu, voltages typed
        control.findViewById(R.id.rbGuDing).performClick();
        View fixed = control.findViewById(R.id.llGuDing);
        fixed.findViewById(R.id.tv401).performClick();
        // The hour menu has 15 entries; item 4 shows as "5".
        assertEquals(15, ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvMenu)).getAdapter().getCount());
        pickMenuItem(4);
        fixed.findViewById(R.id.tv402).performClick();
        pickMenuItem(1);
        assertEquals("5", text(fixed, R.id.tv401));
        type(fixed, R.id.ed403, "11.5");
        type(fixed, R.id.ed404, "12.5");

        control.findViewById(R.id.tvSave).performClick();
        TestSupport.idle();
        // Mode 2 (fixed) with the picked hours and typed voltages, zero delays, and the times
        // including the 21:30 edit.
        String save = CreateControlCmd.getFuZaiInfo(2, false, "5", "2", "11.5", "12.5", "0", "0",
                "21:30", "23:00", "05:00", "06:30");
        List<String> sent = sentFrom(controller, save);
        assertEquals(CreateControlCmd.getFuZaiInfoByTime2Enable(true).toUpperCase(), sent.get(1));
        assertEquals("Saved", TestSupport.lastToast());
    }

    @Test
    public void generalRestoresDefaultsAfterConfirmingAndOpensItsPages() {
        // Three ASCII fields back to back; the model is padded with spaces to 16 characters, and
        // the screen shows the padding unchanged.
        controller.registers.put(INFO, ascii("SN00000000000042") + ascii("V1.2") + ascii("MPPT-30A-BT02   "));
        MainFragmentActivity tabs = tab(controller, R.id.imgTongYong);
        View general = tabs.fragmentGeneral.getView();
        assertEquals("MPPT-30A-BT02   ", text(general, R.id.tv803));
        assertEquals("V1.2", text(general, R.id.tv802));

        general.findViewById(R.id.tvDefault).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        TestSupport.idle();
        // contains, not sentFrom, since only the presence of the reset frame matters here.
        assertTrue(controller.received.contains(
                CreateControlCmd.getSetRemoteData(BaseVolume.RemoteCmd.remoteCmd_resetAll, "").toUpperCase()));
        assertEquals("Defaults restored", TestSupport.lastToast());

        int[] rows = {R.id.rlHistoryInfo, R.id.rlSetMatter, R.id.rlEleValence, R.id.rlSwitch};
        Class<?>[] pages = {HistoryDataActivity.class, SetMatterDataActivity.class, EleValenceActivity.class,
                SwitchControlActivity.class};
        // next() only consumes each started intent without opening it, so the general page stays
        // on top for the next row.
        for (int i = 0; i < rows.length; i++) {
            general.findViewById(rows[i]).performClick();
            assertEquals(pages[i].getName(), next().getComponent().getClassName());
        }
    }

    /** 32-bit energy values as the controller sends them: each 16-bit half little-endian, high half first. */
    static String longs(int... values) {
        // High half first, each half little-endian: 5000 gives words(0, 5000), that is "0000" +
        // "8813".
        StringBuilder s = new StringBuilder();
        for (int v : values)
            s.append(words(v >>> 16, v & 0xFFFF));
        return s.toString();
    }

    @Test
    public void historyDrawsMonthsAndDaysAndListsThem() {
        controller.registers.put("0A0100", longs(5000, 4000)); // generated, this month first
        controller.registers.put("0A1900", longs(3000)); // used
        controller.registers.put("0A3100", longs(1000, 900)); // generated by day, today first
        controller.registers.put("0A6D00", longs(2000)); // the 31st day back
        controller.registers.put("0A6F00", longs(500));
        controller.registers.put("0AAB00", longs(700));
        MainControlActivity main = connect(controller);
        HistoryDataActivity history = click(main.findViewById(R.id.imgHistory), HistoryDataActivity.class);

        Histogram12View year = history.findViewById(R.id.viewYearData);
        // Month bars fill from the end: index 11 is this month, 10 the one before.
        assertEquals(5000, year.progressFa[11]);
        assertEquals(4000, year.progressFa[10]);
        assertEquals(3000, year.progressYong[11]);
        Histogram30View fa = history.findViewById(R.id.viewFaData);
        // Day bars likewise: index 30 is today, index 0 the 31st day back.
        assertEquals(1000, fa.progress[30]);
        assertEquals(2000, fa.progress[0]);
        Histogram30View yong = history.findViewById(R.id.viewYongData);
        assertEquals(500, yong.progress[30]);
        assertEquals(700, yong.progress[0]);
        assertEquals(history.getString(R.string.rijun_fadian) + "0.126KWH", text(history, R.id.tvDayJunFa));

        // Tapping the year chart lists months; values are shown divided by 1000 with two decimals,
        // so 5000 shows as "5.00kwh".
        HistoryDataListActivity months = click(year, HistoryDataListActivity.class);
        StromLageInfoCache first = (StromLageInfoCache) ((ListView) months.findViewById(R.id.lvStrom)).getAdapter().getItem(0);
        // The month row's time is the first seven characters of the date for month offset 0.
        assertEquals(BaseVolume.getOldDateByDayMonth(false, 0).substring(0, 7), first.getStrTime());
        assertEquals("5.00kwh", first.getStrFa());
        assertEquals("3.00kwh", first.getStrYong());

        HistoryDataListActivity days = click(fa, HistoryDataListActivity.class);
        first = (StromLageInfoCache) ((ListView) days.findViewById(R.id.lvStrom)).getAdapter().getItem(0);
        assertEquals(BaseVolume.getOldDateByDayMonth(true, 0), first.getStrTime());
        assertEquals("1.00kwh", first.getStrFa());
        assertEquals("0.50kwh", first.getStrYong());
    }

    @Test
    public void batteryParametersAreReadEditedAndSavedStepByStep() {
        // type User, system 12 V, bulk 14.4, float 13.8, charge 20.0 A, discharge 10.0 A, equalize 14.6 V
        // for 120 min, load 50 %, one 12 V unit
        controller.registers.put(BAT, words(0, 1, 144, 138, 200, 100, 146, 120, 50, 1));
        controller.registers.put(PRO, words(0, 0, 160, 150, 110, 120)); // over/under voltage and reconnects
        // Sixteen zero words pad the log so that 30 lands in the 22nd word, the backlight time.
        controller.registers.put(LOG, words(0, 100, 1, 0, 7) + words(new int[16]) + words(30)); // backlight 30 s
        MainFragmentActivity tabs = tab(controller, R.id.imgTongYong);
        SetMatterDataActivity matter = click(tabs.fragmentGeneral.getView().findViewById(R.id.rlSetMatter),
                SetMatterDataActivity.class);
        assertEquals("14.4", text(matter, R.id.edHYDY));
        // Over-voltage word 160 shows as "16.0".
        assertEquals("16.0", text(matter, R.id.edGYBH));
        assertEquals("30", text(matter, R.id.edBGSJ));
        assertTrue(((RadioButton) matter.findViewById(R.id.rbC)).isChecked());

        type(matter, R.id.edHYDY, "14.7");
        type(matter, R.id.edGYBH, "15.5");
        type(matter, R.id.edBGSJ, "60");
        // Choosing F sends the unit frame with false.
        matter.findViewById(R.id.rbF).performClick();
        matter.findViewById(R.id.tvSave).performClick();
        TestSupport.idle();
        // Type "0000" with the typed bulk 14.7 and the other read values; the unit, protection and
        // backlight frames follow in that order.
        String cell = CreateControlCmd.getSetCellInfo("0000", "1", "14.7", "13.8", "20.0", "10.0", "14.6", "120");
        List<String> sent = sentFrom(controller, cell);
        assertEquals(CreateControlCmd.getSetWenDuDanWei(false).toUpperCase(), sent.get(1));
        assertEquals(CreateControlCmd.getBaoHuInfo("15.5", "15.0", "11.0", "12.0").toUpperCase(), sent.get(2));
        assertEquals(CreateControlCmd.getSetBackLightTime("60").toUpperCase(), sent.get(3));
        // This screen shows its result in a dialog rather than a toast.
        assertEquals("Saved", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_msg)).getText().toString());

        // battery type and system voltage
        SetCellSystemActivity type = click(matter.findViewById(R.id.llCellType), SetCellSystemActivity.class);
        assertTrue(((RadioButton) type.findViewById(R.id.cbQiTa)).isChecked());
        assertEquals("12", text(type, R.id.tvQiTa2));
        type.findViewById(R.id.cbFuYe).performClick();
        type.findViewById(R.id.tvQiTa2).performClick();
        // Menu item 2 sets the system voltage to 24.
        pickMenuItem(2);
        assertEquals("24", text(type, R.id.tvQiTa2));
        type.findViewById(R.id.tvSave).performClick();
        TestSupport.idle();
        assertTrue(controller.received.contains(CreateControlCmd.getSetCellTypeInfo("0100", "2").toUpperCase()));
        assertEquals("Done", TestSupport.lastToast());
    }

    @Test
    public void capacityIsCalculatedTheUnitKeptPerDeviceAndTheAddressSet() {
        // System word 2 with two units, so the capacity screen works at 24 V.
        controller.registers.put(BAT, words(0, 2, 144, 138, 200, 100, 146, 120, 50, 2)); // two units: 24 V
        controller.registers.put(LOG, words(0, 100, 1));
        MainFragmentActivity tabs = tab(controller, R.id.imgTongYong);
        EleValenceActivity ele = click(tabs.fragmentGeneral.getView().findViewById(R.id.rlEleValence),
                EleValenceActivity.class);
        assertEquals("100", text(ele, R.id.edCapacityAH));
        assertEquals("1", text(ele, R.id.edDeviceNumber));

        // "." is not a number, so the calculation stops with the empty-value toast.
        type(ele, R.id.edA, ".");
        type(ele, R.id.edP, "200");
        ele.findViewById(R.id.btnJS).performClick();
        TestSupport.idle();
        assertEquals(ele.getString(R.string.zhi_weikong), TestSupport.lastToast());

        type(ele, R.id.edA, "100");
        ele.findViewById(R.id.btnJS).performClick();
        assertEquals("12.0", text(ele, R.id.edH)); // 100 Ah * 24 V / 200 W

        type(ele, R.id.edUnit, "0.8");
        ele.findViewById(R.id.tvSave).performClick();
        // The unit is kept under a key ending in the device's MAC; another MAC still reads 1.
        assertEquals(0.8f, DemoApplication.getInstance().getFloatBySharedPreferences("DEFAULT_UNIT" + MAC), 0);
        assertEquals(1f, DemoApplication.getInstance().getFloatBySharedPreferences("DEFAULT_UNIT" + "AA:BB:CC:DD:EE:02"), 0);

        type(ele, R.id.edCapacityAH, "200");
        type(ele, R.id.edDeviceNumber, "3");
        ele.findViewById(R.id.btnSaveNumber).performClick();
        TestSupport.idle();
        // Capacity and device address go out together in one frame.
        assertTrue(controller.received.contains(CreateControlCmd.getSetCapacityAHAndDeviceAddr("200", "3").toUpperCase()));
        assertEquals("Done", TestSupport.lastToast());
    }

    @Test
    public void switchControlTurnsTheControllerOnAndOffAndSetsItsClock() {
        MainFragmentActivity tabs = tab(controller, R.id.imgTongYong);
        SwitchControlActivity sw = click(tabs.fragmentGeneral.getView().findViewById(R.id.rlSwitch),
                SwitchControlActivity.class);
        // The first toggle turns the switch on and the save sends start; the second turns it off
        // and sends shutdown.
        sw.findViewById(R.id.imgSwitch).performClick();
        sw.findViewById(R.id.tvSave).performClick();
        TestSupport.idle();
        assertTrue(controller.received.contains(
                CreateControlCmd.getSetRemoteData(BaseVolume.RemoteCmd.remoteCmd_start, "").toUpperCase()));
        assertEquals("Done", TestSupport.lastToast());
        sw.findViewById(R.id.imgSwitch).performClick();
        sw.findViewById(R.id.tvSave).performClick();
        TestSupport.idle();
        assertTrue(controller.received.contains(
                CreateControlCmd.getSetRemoteData(BaseVolume.RemoteCmd.remoteCmd_shutdown, "").toUpperCase()));

        // the time picker: one hour on
        int hour = Integer.parseInt(text(sw, R.id.tvTime).split(":")[0]);
        sw.findViewById(R.id.tvTime).performClick();
        TestSupport.idle();
        ViewGroup picker = (ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Picker index 3 is the hour, in the order findPicker collects them.
        NumberPicker hours = findPicker(picker, 3);
        // The picker must be laid out, or scrolling by a third of its height moves nothing.
        assertTrue(hours.getHeight() > 0);
        hours.scrollBy(0, -hours.getHeight() / 3); // a drag upwards
        TestSupport.idle();
        String[] time = text(sw, R.id.tvTime).split(":");
        assertEquals((hour + 1) % 24, Integer.parseInt(time[0]));

        sw.findViewById(R.id.btnStart).performClick();
        TestSupport.idle();
        String[] date = text(sw, R.id.tvDate).split("-");
        // The expected clock data: year, month, day, hour and minute as little-endian words,
        // seconds 0.
        String data = words(Integer.parseInt(date[0]), Integer.parseInt(date[1]), Integer.parseInt(date[2]),
                Integer.parseInt(time[0]), Integer.parseInt(time[1]), 0);
        assertTrue(controller.received.contains(
                CreateControlCmd.getSetRemoteData(BaseVolume.RemoteCmd.remoteCmd_modifyDateTime, data).toUpperCase()));
        assertEquals("Done", TestSupport.lastToast());
    }

    /** The index-th NumberPicker (year, month, day, hour, minute, second) under v. */
    static NumberPicker findPicker(ViewGroup v, int index) {
        // Pickers are gathered depth-first in child order; an index past the last one throws.
        List<NumberPicker> found = new ArrayList<>();
        collect(v, found);
        return found.get(index);
    }

    /**
     * Does not look inside a NumberPicker once found, so its own inner views are never searched.
     */
    private static void collect(ViewGroup v, List<NumberPicker> found) {
        for (int i = 0; i < v.getChildCount(); i++) {
            View c = v.getChildAt(i);
            if (c instanceof NumberPicker)
                found.add((NumberPicker) c);
            else if (c instanceof ViewGroup)
                collect((ViewGroup) c, found);
        }
    }
}
