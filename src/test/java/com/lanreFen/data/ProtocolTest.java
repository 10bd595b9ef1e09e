/*
 * Checks the controller frame code through its static helpers and the default EventBus. Each test
 * instance subscribes itself before a test and unsubscribes after it, collecting every MessageInfo
 * and SetResultInfo that DataAnalysisHelper posts. Request frames are compared with bodies
 * checksummed by frame(), and reply frames built the same way are fed to the parser.
 */
package com.lanreFen.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The AA frame rules the solar screens rest on: checksum, request frames, reply parsing. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {
    /**
     * Holds events in posting order, so tests read them by index; JUnit makes a new instance for
     * each test, so the list starts empty.
     */
    private final List<Object> events = new ArrayList<>();

    @Subscribe
    public void onMessage(MessageInfo info) {
        events.add(info);
    }

    @Subscribe
    public void onResult(SetResultInfo info) {
        events.add(info);
    }

    @Before
    public void setUp() {
        // The bus address is static and shared, and readFramesCarryTheBusAddress changes it, so
        // each test starts again from 1.
        SendDataHelper.NowDeviceAddress = 1;
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Unregistering keeps instances from finished tests from collecting later events.
        EventBus.getDefault().unregister(this);
    }

    /** Appends the checksum, as the controller does. */
    static String frame(String body) {
        return body + BaseVolume.SumCheck(body);
    }

    @Test
    public void sumCheckMakesTheFrameSumToZero() {
        // 0xAA + 0x01 = 171 and 256 - 171 = 85 = 0x55, so the bytes sum to 256.
        assertEquals("55", BaseVolume.SumCheck("AA01"));
        // A low byte of 0 gives "00", not "100".
        assertEquals("00", BaseVolume.SumCheck("AA56"));
        String frame = frame("AA0100010003000020");
        int sum = 0;
        // Masking reads each byte as unsigned (0xAA is 170, not -86).
        for (byte b : BaseVolume.hexStringToBytes(frame)) sum += b & 0xFF;
        assertEquals(0, sum % 256);
    }

    @Test
    public void readFramesCarryTheBusAddress() {
        SendDataHelper.NowDeviceAddress = 0;
        assertEquals(BaseVolume.QueryRunState, CreateControlCmd.getReadDeviceInfoByMethod(CmdDataType.db_ChgSts));
        assertEquals(BaseVolume.QueryVersionInfo, CreateControlCmd.getReadDeviceInfoByMethod(CmdDataType.db_Information));
        SendDataHelper.NowDeviceAddress = 12;
        // The address goes in as the third byte: 12 is 0x0C.
        assertEquals(frame("AA010C010003000020"), CreateControlCmd.getReadDeviceInfoByMethod(CmdDataType.db_ChgSts));
    }

    @Test
    public void setFramesAreLittleEndian() {
        // 30 s = 0x001E, sent low byte first.
        assertEquals(frame("AA01010202041600" + "1e00"), CreateControlCmd.getSetBackLightTime("30"));
    }

    @Test
    public void runStateReplyFillsTheDeviceState() {
        // Words are little-endian: B900 = 185 gives 18.5, 7E00 = 126 gives 12.6, F6FF read as
        // signed 16-bit gives -10, and 5000 = 80.
        String payload = "0100" + "B900" + "7E00" + "0A00" + "0000" + "7800" + "0500" + "1000" + "0600"
                + "F6FF" + "1900" + "5000" + "00000000" + "0000" + "0500";
        // The length byte 0x22 = 34 counts the leading 0000 plus the 32 payload bytes.
        DataAnalysisHelper.getInstance().dataAnalysis(frame("AA0101030022" + "0000" + payload), "dev-run",
                RuntimeEnvironment.getApplication());
        DeviceState state = DataAnalysisHelper.getInstance().getDeviceStateByID("dev-run", null);
        assertEquals(1, state.getMode());
        assertEquals(18.5f, state.getPvV(), 0.001f);
        assertEquals(12.6f, state.getBatV(), 0.001f);
        assertEquals(-10, state.getBatTemp());
        assertEquals(80, state.getBatCap());
        assertTrue(state.getStrNowSystemState().endsWith("101")); // the last word, 0x0005
        MessageInfo info = (MessageInfo) events.get(0);
        assertEquals(0, info.getICode());
        assertEquals("dev-run", info.getStrDeviceID());
    }

    @Test
    public void setRepliesReportSuccessOrFailure() {
        // Per the assertions below, the fifth byte is the code reported, and the fourth is 00 on
        // success or 04 on failure.
        DataAnalysisHelper.getInstance().dataAnalysis(frame("AA0101000401"), "dev-set", null);
        DataAnalysisHelper.getInstance().dataAnalysis(frame("AA0101040601"), "dev-set", null);
        SetResultInfo ok = (SetResultInfo) events.get(0);
        SetResultInfo failed = (SetResultInfo) events.get(1);
        assertEquals(4, ok.getICode());
        assertTrue(ok.isResult());
        assertEquals(6, failed.getICode());
        assertFalse(failed.isResult());
    }

    @Test
    public void otherFrameTypesPostNothing() {
        DataAnalysisHelper.getInstance().dataAnalysis(frame("AA0101050001"), "dev-x", null);
        assertTrue(events.isEmpty());
    }
}
