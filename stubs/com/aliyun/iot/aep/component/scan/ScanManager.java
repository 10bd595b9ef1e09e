// Stand-in for the Aliyun IoT app SDK's scan plugin registry: ScanActivity hands each scanned text
// to the registered plugins in order of registration until one takes it.
package com.aliyun.iot.aep.component.scan;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class ScanManager {
    public interface IScanPlugin {
        /** @return true when the plugin took the text */
        boolean onScanResult(Context context, String text);
    }

    private static final ScanManager INSTANCE = new ScanManager();
    private final Map<String, IScanPlugin> plugins = new LinkedHashMap<>();

    public static ScanManager getInstance() {
        return INSTANCE;
    }

    public void registerPlugin(String name, IScanPlugin plugin) {
        plugins.put(name, plugin);
    }

    void dispatch(Context context, String text) {
        for (IScanPlugin plugin : new ArrayList<>(plugins.values())) {
            if (plugin.onScanResult(context, text)) return;
        }
    }
}
