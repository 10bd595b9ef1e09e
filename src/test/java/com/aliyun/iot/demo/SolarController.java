package com.aliyun.iot.demo;

import com.inuker.bluetooth.library.StandInPeripheral;
import com.lanreFen.data.BaseVolume;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A charge controller on the bench for the tests: it answers AA read frames with the registers a
 * test stored (zeros where none) and set frames with success (or failure), over BLE notifications
 * or as the data a cloud device sends back.
 */
public class SolarController implements StandInPeripheral.Handler {
    public static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID READ = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");

    /** Payloads by function id + start address as sent ("00" + "0000"). */
    public final Map<String, String> registers = new HashMap<>();
    /** Every frame the app sent, upper case. */
    public final List<String> received = new ArrayList<>();
    public boolean silent;
    public boolean failSets;

    public StandInPeripheral peripheral(String mac, String name) {
        return new StandInPeripheral(mac, name, this).addService(SERVICE, READ, WRITE);
    }

    /** The reply to one request frame, or null when the controller says nothing. */
    public String answer(String request) {
        request = request.toUpperCase();
        received.add(request);
        if (silent)
            return null;
        String head = "AA01" + request.substring(4, 6);
        String function = request.substring(8, 10);
        if (request.startsWith("01", 6)) {
            String start = request.substring(12, 16);
            int length = Integer.parseInt(request.substring(16, 18), 16);
            StringBuilder payload = new StringBuilder(registers.getOrDefault(function + start, ""));
            while (payload.length() < length * 2)
                payload.append('0');
            String body = head + "03" + function + String.format("%02X", length + 2) + start
                    + payload.substring(0, length * 2);
            return body + BaseVolume.SumCheck(body);
        }
        // a set answer carries no payload: its length byte is 00
        String body = head + (failSets ? "04" : "00") + function + "00";
        return body + BaseVolume.SumCheck(body);
    }

    @Override
    public byte[] onRead(UUID service, UUID character) {
        return null;
    }

    /** Answers in 20-byte notifications, as a BLE link cuts a long frame. */
    @Override
    public void onWrite(StandInPeripheral p, UUID service, UUID character, byte[] value) {
        String reply = answer(BaseVolume.bytesToHexString(value));
        if (reply == null)
            return;
        byte[] bytes = BaseVolume.hexStringToBytes(reply);
        for (int i = 0; i < bytes.length; i += 20) {
            byte[] part = new byte[Math.min(20, bytes.length - i)];
            System.arraycopy(bytes, i, part, 0, part.length);
            p.notify(SERVICE, READ, part);
        }
    }
}
