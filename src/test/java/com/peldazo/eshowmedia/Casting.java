package com.peldazo.eshowmedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.peldazo.eshowmedia.control.MediaManager;
import com.peldazo.eshowmedia.model.DeviceModel;
import com.peldazo.eshowmedia.state.MediaRegistry;
import com.peldazo.eshowmedia.state.PreferenceStore;

import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

import standin.Host;
import standin.Receiver;

/** Starts casts as the user does, and records what listeners are told. */
public final class Casting {
    /**
     * Shared by every recorder and cleared by init. It is synchronized so that proxies and the
     * polling test can use it from different threads.
     */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    /** Sets the SDK up as the start does, with the control link on this port. */
    public static void init(int port) {
        MediaRegistry.clearConnectionListeners();
        MediaRegistry.clearPlayListeners();
        MediaRegistry.clearDeviceSearchListeners();
        calls.clear();
        MediaManager.getInstance().init(RuntimeEnvironment.getApplication(), R.mipmap.ic_launcher, port);
        Host.startServices();
        PreferenceStore.getInstance().setDimens(1);
    }

    /** Taps a device on loopback and accepts the capture. */
    public static void begin(int port) throws Exception {
        init(port);
        MediaRegistry.currentHostIp = "127.0.0.1";
        MediaManager.getInstance().openDeviceActivity(new DeviceModel("127.0.0.1", "TV"), 5);
        Host.answerNextActivity(Activity.RESULT_OK);
    }

    /** A receiver on loopback with a cast to it running: handshake, size and 0x13 seen. */
    public static Receiver start() throws Exception {
        Receiver tv = new Receiver("TV", InetAddress.getLoopbackAddress(), 0, 0);
        // The receiver's own control port is handed to init, so the SDK's control link points at
        // this receiver.
        begin(tv.controlPort);
        expect(tv, 0x99, 0x30, 0x13);
        return tv;
    }

    /**
     * Takes frames from the receiver's queue in order, waiting for each one. A frame that never
     * comes fails with the expected value in the message.
     */
    public static void expect(final Receiver tv, int... frames) throws Exception {
        for (int frame : frames) {
            assertTrue("frame " + frame, Host.waitFor(() -> !tv.frames.isEmpty()));
            assertEquals(frame, (int) tv.frames.poll());
        }
    }

    public static void end(Receiver tv) throws Exception {
        if (MediaManager.getInstance().isEnabled()) {
            MediaManager.getInstance().stopPlayback();
        }
        // Waits whether or not playback was on; frame -1 is looked for only when a receiver was
        // given.
        Host.waitFor(() -> !MediaManager.getInstance().isEnabled() && (tv == null || tv.frames.contains(-1)));
        if (tv != null) {
            tv.close();
        }
    }

    /** A listener that records each call: its name, then each argument (a device as name@address). */
    @SuppressWarnings("unchecked")
    public static <T> T recorder(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // Object methods are answered by the proxy itself: equals is identity, hashCode is the
            // identity hash, and toString is the interface name. Registries that compare or hash
            // listeners therefore treat each proxy as distinct.
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0]
                        : method.getName().equals("hashCode") ? (Object) System.identityHashCode(proxy) : type.getName();
            }
            StringBuilder call = new StringBuilder(method.getName());
            for (Object arg : args == null ? new Object[0] : args) {
                // Collections are flattened into their items, so a list of two devices adds two
                // words. For example, addItem with a device named TV is logged as addItem TV@
                // followed by its address.
                for (Object item : arg instanceof Collection ? (Collection<?>) arg : Collections.singleton(arg)) {
                    call.append(' ').append(item instanceof DeviceModel
                            ? ((DeviceModel) item).name + "@" + ((DeviceModel) item).ipAddress : item);
                }
            }
            calls.add(call.toString());
            return null;
        });
    }

    public static boolean told(String call) throws Exception {
        // Polls through Host.waitFor for the exact call text; a partial match does not count.
        return Host.waitFor(() -> calls.contains(call));
    }
}
