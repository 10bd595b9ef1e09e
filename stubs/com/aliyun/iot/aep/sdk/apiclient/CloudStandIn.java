// Stand-in for the Aliyun IoT cloud itself: there is no cloud here. Whoever runs the app (a test,
// the application) installs a Handler that answers API calls and pushes downstream messages.
package com.aliyun.iot.aep.sdk.apiclient;

import android.os.Looper;

import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class CloudStandIn {
    /** Answers one API call; what it throws reaches IoTCallback.onFailure. */
    public interface Handler {
        IoTResponse handle(IoTRequest request) throws Exception;
    }

    public interface DownstreamListener {
        void onMessage(String topic, String iotId, String payload);
    }

    /** payload "1" online / "0" offline */
    public static final String TOPIC_STATUS = "status";
    /** payload unused */
    public static final String TOPIC_UNBIND = "unbind";
    /** payload: the data the device sent back (hex text) */
    public static final String TOPIC_DATA = "data";

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "CloudStandIn");
        t.setDaemon(true);
        return t;
    });
    private static volatile Handler handler;
    private static volatile DownstreamListener downstreamListener;

    private CloudStandIn() {
    }

    /** null removes it: calls then fail with IOException("no cloud"). */
    public static void setHandler(Handler h) {
        handler = h;
    }

    public static void setDownstreamListener(DownstreamListener l) {
        downstreamListener = l;
    }

    /** Delivers a message from the cloud to the listener on the main looper. */
    public static void push(final String topic, final String iotId, final String payload) {
        new android.os.Handler(Looper.getMainLooper()).post(() -> {
            DownstreamListener l = downstreamListener;
            if (l != null) l.onMessage(topic, iotId, payload);
        });
    }

    static void send(final IoTRequest request, final IoTCallback callback) {
        EXECUTOR.execute(() -> {
            IoTResponse response;
            try {
                Handler h = handler;
                if (h == null) throw new IOException("no cloud");
                response = h.handle(request);
            } catch (Exception e) {
                callback.onFailure(request, e);
                return;
            }
            callback.onResponse(request, response);
        });
    }
}
