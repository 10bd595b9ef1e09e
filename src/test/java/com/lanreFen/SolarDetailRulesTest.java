/*
 * Drives the solar controller's detail screens through Robolectric against a simulated
 * SolarController, and pins down the rules a save follows. A save sends an exact run of frames, a
 * refused step ends the run with a failure toast, and the history reads go out as a fixed chain
 * that retries and then asks to retry when unanswered. Screens are reached and stacked through
 * SolarDetailTest's static helpers. Because those helpers keep one shared stack of open screens,
 * tearDown must close it after each test. Registers are seeded before a screen opens, since
 * screens read the controller as they open.
 */
package com.lanreFen;

import static com.lanreFen.SolarDetailTest.BAT;
import static com.lanreFen.SolarDetailTest.LOAD;
import static com.lanreFen.SolarDetailTest.TEMP;
import static com.lanreFen.SolarDetailTest.back;
import static com.lanreFen.SolarDetailTest.click;
import static com.lanreFen.SolarDetailTest.connect;
import static com.lanreFen.SolarDetailTest.pickMenuItem;
import static com.lanreFen.SolarDetailTest.sentFrom;
import static com.lanreFen.SolarDetailTest.tab;
import static com.lanreFen.SolarDetailTest.text;
import static com.lanreFen.SolarDetailTest.type;
import static com.lanreFen.SolarDetailTest.words;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.RadioButton;

import com.aliyun.iot.demo.R;
import com.aliyun.iot.demo.SolarController;
import com.aliyun.iot.demo.TestSupport;
import com.lanreFen.controlInfo.MainFragmentActivity;
import com.lanreFen.data.BaseVolume;
import com.lanreFen.data.CmdDataType;
import com.lanreFen.data.CreateControlCmd;
import com.lanreFen.generalInfo.EleValenceActivity;
import com.lanreFen.generalInfo.HistoryDataActivity;
import com.lanreFen.generalInfo.SetCellSystemActivity;
import com.lanreFen.generalInfo.SetMatterDataActivity;
import com.lanreFen.generalInfo.SwitchControlActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/** The rules the detail screens rest on: the frames a save builds, failed answers, the history chain. */
@RunWith(RobolectricTestRunner.class)
public class SolarDetailRulesTest {
    /**
     * A fresh simulated controller for each test: registers holds what it answers, received the
     * frames it got, and failSets and silent switch it to refusing or not answering.
     */
    final SolarController controller = new SolarController();

    @After
    public void tearDown() {
        // The screen stack lives in SolarDetailTest's static list, so it is emptied here as well;
        // otherwise screens from this test would still receive the next test's events.
        SolarDetailTest.closeAll();
    }

    /**
     * Frames the controller got are compared in upper case, so each frame built by
     * CreateControlCmd is upper-cased before comparing.
     */
    private static String up(String frame) {
        return frame.toUpperCase();
    }

    /**
     * The newest frame received; throws IndexOutOfBoundsException if the controller has received
     * nothing.
     */
    private static String last(SolarController c) {
        return c.received.get(c.received.size() - 1);
    }

    @Test
    public void loadSaveTakesTheCheckedModesFieldsAndStopsWhenRefused() {
        // light control: on below 5.0 V, off above 6.0 V, delays 2 and 4 min
        controller.registers.put(LOAD, words(5100, 5200, 50, 60, 2, 4));
        // imgSet opens the tabbed screen on its control page, whose light control group is checked
        // here.
        MainFragmentActivity tabs = tab(controller, R.id.imgSet);
        View control = tabs.fragmentControl.getView();
        View light = control.findViewById(R.id.llGuangKong);
        assertEquals("5.0", text(light, R.id.ed403));
        type(light, R.id.ed403, "6.5");
        // The frame the first save should send: the typed 6.5 and the read values, with times left
        // at 00:00 because light control sets none.
        String save = CreateControlCmd.getFuZaiInfo(1, false, "1", "1", "6.5", "6.0", "2", "4",
                "00:00", "00:00", "00:00", "00:00");
        // From here every set is refused.
        controller.failSets = true;
        control.findViewById(R.id.tvSave).performClick();
        TestSupport.idle();
        assertEquals(up(save), last(controller)); // no timer after a refused first step
        assertEquals("Save failed", TestSupport.lastToast());

        controller.failSets = false;
        control.findViewById(R.id.tvSave).performClick();
        TestSupport.idle();
        String timer = up(CreateControlCmd.getFuZaiInfoByTime2Enable(true));
        // sentFrom starts at the last copy of the load frame, so index 1 is the frame that
        // followed the accepted save.
        assertEquals(timer, sentFrom(controller, save).get(1));

        // manual, switched on: the light control voltages still go along
        control.findViewById(R.id.rbShouDong).performClick();
        // Manual mode with the switch on, so the expected frame carries mode 4 and true while
        // keeping the light control voltages and delays.
        control.findViewById(R.id.imgSwitch).performClick();
        control.findViewById(R.id.tvSave).performClick();
        TestSupport.idle();
        assertEquals(timer, sentFrom(controller, CreateControlCmd.getFuZaiInfo(4, true, "1", "1", "6.5", "6.0", "2", "4",
                "00:00", "00:00", "00:00", "00:00")).get(1));
        assertEquals("Saved", TestSupport.lastToast());
    }

    @Test
    public void lithiumSavesItsOwnVoltagesAndTheSystemMayBeAutomatic() {
        // Li-ion, 12 V system, charge 20.0 A, discharge 10.0 A, 120 min, one unit
        controller.registers.put(BAT, words(4, 1, 144, 138, 200, 100, 146, 120, 50, 1));
        // unit C, charge 14.6, rated 12.8, under 11.0, over 15.0, under back 12.0, over back 14.0
        controller.registers.put(TEMP, words(0, 0, 0, 146, 128, 110, 150, 120, 140));
        // imgTongYong opens the general page; the battery page reads BAT and TEMP as it opens.
        MainFragmentActivity tabs = tab(controller, R.id.imgTongYong);
        SetMatterDataActivity matter = click(tabs.fragmentGeneral.getView().findViewById(R.id.rlSetMatter),
                SetMatterDataActivity.class);
        // With type word 4 the charge voltage group is hidden, and the cell frame below carries
        // empty strings where those fields would go.
        assertEquals(View.GONE, matter.findViewById(R.id.llChongDian).getVisibility());
        assertEquals("14.6", text(matter, R.id.edBHDY));
        type(matter, R.id.edBCDY, "12.9");
        matter.findViewById(R.id.tvSave).performClick();
        TestSupport.idle();
        List<String> sent = sentFrom(controller, CreateControlCmd.getSetCellInfo("0400", "1", "", "", "20.0", "10.0", "", "120"));
        // The three frames after the cell frame: unit (C), the lithium voltages including the
        // typed 12.9, and the backlight time.
        assertEquals(Arrays.asList(up(CreateControlCmd.getSetWenDuDanWei(true)),
                up(CreateControlCmd.getLiDianChiInfo("14.6", "12.9", "11.0", "15.0", "12.0", "14.0")),
                up(CreateControlCmd.getSetBackLightTime("0"))), sent.subList(1, 4));

        SetCellSystemActivity system = click(matter.findViewById(R.id.llCellType), SetCellSystemActivity.class);
        assertEquals(View.GONE, system.findViewById(R.id.llDianXiTong).getVisibility());
        // Checking cbMiFeng brings back the system voltage group that this battery type hid.
        system.findViewById(R.id.cbMiFeng).performClick();
        assertEquals(View.VISIBLE, system.findViewById(R.id.llDianXiTong).getVisibility());
        system.findViewById(R.id.tvQiTa2).performClick();
        // Menu item 0 of the system voltage menu checks rbAuto, and the save sends system "0".
        pickMenuItem(0);
        assertTrue(((RadioButton) system.findViewById(R.id.rbAuto)).isChecked());
        system.findViewById(R.id.tvSave).performClick();
        TestSupport.idle();
        assertEquals(up(CreateControlCmd.getSetCellTypeInfo("0200", "0")), last(controller));
    }

    @Test
    public void failedAnswersAreShownAsFailedAndEndTheSave() {
        MainFragmentActivity tabs = tab(controller, R.id.imgTongYong);
        controller.failSets = true;
        View general = tabs.fragmentGeneral.getView();
        general.findViewById(R.id.tvDefault).performClick();
        // Restore is sent only after the confirm dialog is accepted.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        TestSupport.idle();
        assertEquals("Restore failed", TestSupport.lastToast());

        SetMatterDataActivity matter = click(general.findViewById(R.id.rlSetMatter), SetMatterDataActivity.class);
        // Frame count before the save, so exactly one new frame proves the chain stopped after its
        // first step.
        int count = controller.received.size();
        matter.findViewById(R.id.tvSave).performClick();
        TestSupport.idle();
        assertEquals(count + 1, controller.received.size()); // nothing after the refused battery frame
        assertEquals("Save failed", TestSupport.lastToast());

        SetCellSystemActivity system = click(matter.findViewById(R.id.llCellType), SetCellSystemActivity.class);
        system.findViewById(R.id.tvSave).performClick();
        TestSupport.idle();
        assertEquals("Save failed", TestSupport.lastToast());
        // Two backs pop the system and battery screens, resuming the tabbed screen so the general
        // page can open the next screens.
        back();
        back();

        EleValenceActivity ele = click(general.findViewById(R.id.rlEleValence), EleValenceActivity.class);
        ele.findViewById(R.id.btnSaveNumber).performClick();
        TestSupport.idle();
        assertEquals("Save failed", TestSupport.lastToast());
        back();

        SwitchControlActivity sw = click(general.findViewById(R.id.rlSwitch), SwitchControlActivity.class);
        sw.findViewById(R.id.tvSave).performClick();
        TestSupport.idle();
        // The shutdown frame still goes out; the refusal only changes the toast.
        assertEquals(up(CreateControlCmd.getSetRemoteData(BaseVolume.RemoteCmd.remoteCmd_shutdown, "")), last(controller));
        assertEquals("Operation failed", TestSupport.lastToast());
    }

    @Test
    public void historyReadsInTurnAndOffersToRetryWhenTheControllerIsSilent() {
        // Opening the history screen starts the read chain at once.
        HistoryDataActivity history = click(connect(controller).findViewById(R.id.imgHistory), HistoryDataActivity.class);
        String first = CreateControlCmd.getReadDeviceInfoByMethod(CmdDataType.QueryEveryYueFa);
        CmdDataType[] chain = {CmdDataType.QueryEveryYueFa, CmdDataType.QueryEveryYueYong,
                CmdDataType.QueryEveryDayFa_30, CmdDataType.QueryEveryDayFa_31,
                CmdDataType.QueryEveryDayYong_30, CmdDataType.QueryEveryDayYong_31};
        // Equal sizes mean exactly the six reads follow the first, in this order, with nothing
        // after them.
        List<String> sent = sentFrom(controller, first);
        assertEquals(chain.length, sent.size());
        for (int i = 0; i < chain.length; i++)
            assertEquals(up(CreateControlCmd.getReadDeviceInfoByMethod(chain[i])), sent.get(i));

        // The controller now takes frames but gives no answer.
        controller.silent = true;
        history.findViewById(R.id.imgRefresh).performClick();
        TestSupport.idleFor(15000); // three tries 5 s apart, then the timeout
        int n = controller.received.size();
        // The last three frames are all the first read, so a refresh starts the chain again and
        // retries its first step.
        assertEquals(Arrays.asList(up(first), up(first), up(first)), controller.received.subList(n - 3, n));
        Dialog retry = ShadowDialog.getLatestDialog();
        assertEquals(history.getString(R.string.chongxin_huoqu), text(retry.getWindow().getDecorView(), R.id.dialog_msg));
        controller.silent = false;
        retry.findViewById(R.id.confirm_btn).performClick();
        TestSupport.idle();
        // Once answers return, the confirmed retry runs the chain through to its last read.
        assertEquals(up(CreateControlCmd.getReadDeviceInfoByMethod(CmdDataType.QueryEveryDayYong_31)), last(controller));

        controller.silent = true;
        history.findViewById(R.id.imgRefresh).performClick();
        TestSupport.idleFor(15000);
        // Cancelling the retry dialog closes the history screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_btn).performClick();
        assertTrue(history.isFinishing());
    }
}
