package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Stand-in for the parts of the Android host that Robolectric leaves to its caller: it creates
 * the services the app starts, runs the main looper with its clock in step with real time, opens
 * the activity the app starts and gives the system's answer to its request for a result, gives
 * the user's answer to a permission request, and joins the phone's Wi-Fi (10.77.0.2 in
 * stubs/netns).
 */
public class Host {
    public static final String PHONE_ADDRESS = "10.77.0.2";
    private static final Map<String, Service> services = new HashMap<String, Service>();
    private static Application owner;
    private static final Map<Activity, ActivityController<?>> opened = new HashMap<Activity, ActivityController<?>>();

    /** Creates each service the app started (once per class) and hands it the start. */
    @SuppressWarnings("unchecked")
    public static void startServices() {
        Application app = RuntimeEnvironment.getApplication();
        if (owner != app) {
            services.clear();
            owner = app;
        }
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            String name = intent.getComponent().getClassName();
            Service service = services.get(name);
            try {
                if (service == null) {
                    service = Robolectric.buildService((Class<Service>) Class.forName(name), intent).create().get();
                    services.put(name, service);
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            service.onStartCommand(intent, 0, services.size());
        }
    }

    @SuppressWarnings("unchecked")
    public static <T extends Service> T service(Class<T> type) {
        return (T) services.get(type.getName());
    }

    /** Runs the main looper for this much real time. */
    public static void run(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            step();
        }
    }

    private static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
        startServices();
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Runs the main looper until the condition holds, for 10 s at most; says whether it held. */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        do {
            step();
            if (System.currentTimeMillis() > end) {
                return false;
            }
        } while (!condition.call());
        return true;
    }

    /** Opens the activity the app started last. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T openNextActivity() throws ClassNotFoundException {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<T> controller = Robolectric.buildActivity(
                (Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        opened.put(controller.get(), controller);
        return controller.get();
    }

    /** Takes an activity it opened through pause, stop and destroy, as leaving it does. */
    public static void close(Activity activity) {
        opened.remove(activity).pause().stop().destroy();
    }

    /** Opens the activity the app started last and answers its request with this result. */
    public static Activity answerNextActivity(int resultCode) throws ClassNotFoundException {
        Activity activity = openNextActivity();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(request.intent, resultCode, new Intent());
        return activity;
    }

    /** Gives the user's answer to the activity's last request for permissions. */
    public static void answerPermissions(Activity activity, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** Joins the phone's Wi-Fi; it has to be there, so nothing searches outside stubs/netns. */
    public static void joinWifi(String ssid) throws Exception {
        InetAddress phone = InetAddress.getByName(PHONE_ADDRESS);
        if (NetworkInterface.getByInetAddress(phone) == null) {
            throw new IllegalStateException("no " + PHONE_ADDRESS + " here: run inside stubs/netns");
        }
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(phone);
        shadowOf(info).setSSID("\"" + ssid + "\"");
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(info);
    }
}
