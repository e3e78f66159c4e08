package com.brinetix.sender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.example.MR.R;
import com.peldazo.eshowmedia.model.DeviceModel;
import com.peldazo.eshowmedia.service.DemanService;
import com.peldazo.eshowmedia.service.MediaService;
import com.peldazo.eshowmedia.service.ServiceActivity;
import com.peldazo.eshowmedia.state.MediaRegistry;
import com.peldazo.eshowmedia.state.PreferenceStore;

import java.net.InetAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Host;
import standin.Receiver;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startListsTheReceiverAndATapOpensTheCast() throws Exception {
        // The receiver is announced and answering before the activity starts, so the search the
        // activity begins at start-up has something to find; it listens on the registry's control
        // port.
        Receiver tv = new Receiver("TV", InetAddress.getByName("10.77.0.1"), MediaRegistry.controlPort, 0);
        tv.announce();
        tv.answerSearch();
        Host.joinWifi("home-wifi");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.answerPermissions(activity, true);
        assertTrue(PreferenceStore.getInstance().hasPermission());
        final ListView list = (ListView) activity.findViewById(R.id.device_list);
        // The list is filled from a background search, so its count is polled rather than read at
        // once.
        assertTrue(Host.waitFor(() -> list.getCount() == 1));
        assertEquals("TV  10.77.0.1", list.getItemAtPosition(0));
        assertNotNull(Host.service(MediaService.class));
        assertNotNull(Host.service(DemanService.class));

        list.performItemClick(null, 0, 0);
        assertEquals("10.77.0.1", MediaRegistry.currentHostIp);
        Intent cast = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ServiceActivity.class.getName(), cast.getComponent().getClassName());
        assertEquals("10.77.0.1", ((DeviceModel) cast.getSerializableExtra("deviceModel")).ipAddress);
        tv.close();
    }
}
