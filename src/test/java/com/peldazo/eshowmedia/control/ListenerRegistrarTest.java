/*
 * Runs the device search with a recording selection listener and checks what it reports. The cases
 * are a receiver found two ways in one search, the Wi-Fi status when no network is active, and
 * only one reply message type becoming a device. The search helper must call init first, because
 * init clears the listeners and the call log; it then joins Wi-Fi, adds the recorder and starts
 * the search.
 */
package com.peldazo.eshowmedia.control;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.peldazo.eshowmedia.Casting;
import com.peldazo.eshowmedia.listener.SelectionListener;
import com.peldazo.eshowmedia.state.MediaRegistry;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Host;
import standin.Receiver;

/** Device search on the Wi-Fi of stubs/netns, the receiver's side at 10.77.0.1. */
@RunWith(RobolectricTestRunner.class)
public class ListenerRegistrarTest {
    private static final String TV_SIDE = "10.77.0.1";

    private void search(int controlPort) throws Exception {
        Casting.init(controlPort);
        Host.joinWifi("home-wifi");
        MediaRegistry.addDeviceSearchListener(Casting.recorder(SelectionListener.class));
        ListenerRegistrar.getInstance().startDeviceSearch();
    }

    @Test
    public void oneSearchFindsTheReceiverByMdnsAndByTheProbeOfTheWifisFirstAddress() throws Exception {
        Receiver tv = new Receiver("TV", InetAddress.getByName(TV_SIDE), 0, 0);
        tv.announce();
        search(tv.controlPort);
        // Two addItem calls with the same address are expected, one named after the receiver and
        // one after the Wi-Fi network.
        assertTrue(Casting.told("addItem TV@" + TV_SIDE));
        assertTrue(Casting.told("addItem home-wifi@" + TV_SIDE));
        tv.close();
    }

    @Test
    public void withoutAConnectionTheListenerGetsTheWifiStatus() throws Exception {
        // With no active network info, the listener is told the status text through selectByName.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        search(9);
        assertTrue(Casting.told("selectByName Wi-Fi is not connected"));
    }

    @Test
    public void onlySearchDeviceAckRepliesAddADevice() throws Exception {
        InetAddress group = InetAddress.getByName("224.0.1.2");
        // The test socket joins the group and port the search uses, so it can read the search
        // request and send replies to the app.
        MulticastSocket own = new MulticastSocket(50000);
        own.joinGroup(group);
        search(9);
        byte[] buf = new byte[1024];
        DatagramPacket request = new DatagramPacket(buf, buf.length);
        own.receive(request);
        assertTrue(new String(buf, 0, request.getLength(), StandardCharsets.UTF_8).contains("\"SearchDevice\""));
        // Only the SearchDeviceAck reply adds a device, named from its Wifi_SSID and addressed by
        // its Wired_IpAddr; the Hello reply adds nothing. The negative check runs after the
        // positive wait, so the Hello reply, sent first, has already had its chance to be handled.
        for (String reply : new String[]{
                "{\"MsgName\":\"Hello\",\"Wifi_SSID\":\"Other\",\"Wired_IpAddr\":\"10.77.0.8\"}",
                "{\"MsgName\":\"SearchDeviceAck\",\"Wifi_SSID\":\"Box\",\"Wired_IpAddr\":\"10.77.0.9\"}"}) {
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            own.send(new DatagramPacket(bytes, bytes.length, group, 50000));
        }
        assertTrue(Casting.told("addItem Box@10.77.0.9"));
        assertFalse(Casting.calls.contains("addItem Other@10.77.0.8"));
        own.close();
    }
}
