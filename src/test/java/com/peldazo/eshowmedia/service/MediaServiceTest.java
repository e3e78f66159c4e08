/*
 * Robolectric tests of the service layer. They cover the broadcasts for screen-off and for lost
 * connectivity, rotation during a cast, the DemanService job that starts MediaService again, and
 * the foreground notifications. Listeners come from Casting.recorder, and Casting.told checks by
 * method name that one of them was called.
 */
package com.peldazo.eshowmedia.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.peldazo.eshowmedia.Casting;
import com.peldazo.eshowmedia.control.MediaManager;
import com.peldazo.eshowmedia.listener.ConnectionListener;
import com.peldazo.eshowmedia.listener.RecordingListener;
import com.peldazo.eshowmedia.listener.SelectionListener;
import com.peldazo.eshowmedia.state.MediaRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Host;
import standin.Receiver;

@RunWith(RobolectricTestRunner.class)
public class MediaServiceTest {
    /**
     * Broadcasts sent on this application reach the receivers the app registered on it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private Receiver tv;

    @After
    public void end() throws Exception {
        Casting.end(tv);
    }

    @Test
    public void screenOffWhileCastingEndsItAndClosesTheScreens() throws Exception {
        tv = Casting.start();
        // setup takes the activity through create, start and resume, so finishing it later shows
        // in isFinishing.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        MediaRegistry.addActivity(screen);
        MediaRegistry.addPlayListener(Casting.recorder(RecordingListener.class));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertTrue(Casting.told("onDisplayStateChanged"));
        assertTrue(screen.isFinishing());
        // The cast ends only after the looper has run, so the test polls instead of asserting at
        // once.
        assertTrue(Host.waitFor(() -> !MediaManager.getInstance().isEnabled()));
        Casting.expect(tv, 0x14, -1);
    }

    @Test
    public void connectivityLossCancelsAndClearsTheDevices() throws Exception {
        Casting.init(10000);
        MediaRegistry.addConnectionListener(Casting.recorder(ConnectionListener.class));
        MediaRegistry.addDeviceSearchListener(Casting.recorder(SelectionListener.class));
        // With no active network, the CONNECTIVITY_ACTION broadcast that follows reads as a lost
        // connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(Casting.told("onCancelled"));
        assertTrue(Casting.told("clearItems"));
    }

    @Test
    public void rotationWhileCastingRestartsIt() throws Exception {
        tv = Casting.start();
        RuntimeEnvironment.setQualifiers("+land");
        // The new landscape configuration is handed to the service by the test itself.
        Host.service(MediaService.class).onConfigurationChanged(app.getResources().getConfiguration());
        Casting.expect(tv, 0x30, 0x13);
        // The size comes from the second host-info frame, parsed by Receiver.
        assertTrue(tv.width > tv.height);
    }

    @Test
    public void watchdogSchedulesAJobThatStartsMediaService() throws Exception {
        // Under Robolectric, startService only records the intent; Host.startServices then creates
        // DemanService and calls its onStartCommand, draining every queued start.
        app.startService(new Intent(app, DemanService.class));
        Host.startServices();
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs().get(0);
        assertEquals(DemanService.class.getName(), job.getService().getClassName());
        // Because startServices drained the queue, the next started service below can only come
        // from this onStartJob call.
        Host.service(DemanService.class).onStartJob(null);
        assertEquals(MediaService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // These flags reflect a jobFinished call that asked for a reschedule.
        assertTrue(shadowOf(Host.service(DemanService.class)).getIsJobFinished());
        assertTrue(shadowOf(Host.service(DemanService.class)).getIsRescheduleNeeded());
    }

    private void assertShownOnItsChannelWithAnIcon(MediaService service) {
        // getNotificationChannel gives null for an id the app never created, which makes the first
        // check fail.
        Notification shown = shadowOf(service).getLastForegroundNotification();
        assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannel(shown.getChannelId()));
        assertNotNull(shown.getSmallIcon());
    }

    @Test
    public void bothForegroundNotificationsHaveTheChannelAndAnIcon() throws Exception {
        Casting.init(10000);
        // Host.service gives null unless Host.startServices has created MediaService.
        MediaService service = Host.service(MediaService.class);
        assertShownOnItsChannelWithAnIcon(service);
        service.startForegroundNotification();
        assertShownOnItsChannelWithAnIcon(service);
    }
}
