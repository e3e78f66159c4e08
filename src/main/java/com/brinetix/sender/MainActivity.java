/*
 * Starts casting and lists the receivers found on the network. onCreate initialises MediaManager,
 * starts DemanService, registers this activity with MediaRegistry for search and connection
 * events, settles the media-read permission and starts a search. The scanner callbacks arrive on
 * other threads and post their work with runOnUiThread, so devices and the adapter that mirrors it
 * are only changed on the UI thread. Tapping a row takes the same index in devices, stores its
 * address in MediaRegistry and has MediaManager open the device.
 */
package com.brinetix.sender;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brinetix.sender.player.MediaLibraryActivity;
import com.example.MR.R;
import com.peldazo.eshowmedia.control.ListenerRegistrar;
import com.peldazo.eshowmedia.control.MediaManager;
import com.peldazo.eshowmedia.listener.ConnectionListener;
import com.peldazo.eshowmedia.listener.SelectionListener;
import com.peldazo.eshowmedia.model.DeviceModel;
import com.peldazo.eshowmedia.service.DemanService;
import com.peldazo.eshowmedia.state.MediaRegistry;
import com.peldazo.eshowmedia.state.PreferenceStore;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The start: sets up the SDK and its watchdog, takes the media-read permission, and lists the
 * receivers the search finds. Tapping one casts the screen to it.
 */
public class MainActivity extends Activity implements SelectionListener, ConnectionListener,
        View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Backs the list view: refresh writes one adapter row per entry in this order, so a row
     * position is also an index here.
     */
    private final ArrayList<DeviceModel> devices = new ArrayList<DeviceModel>();
    private ArrayAdapter<String> adapter;
    private TextView statusText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        MediaManager.getInstance().init(getApplicationContext(), R.mipmap.ic_launcher, MediaRegistry.controlPort);
        startService(new Intent(this, DemanService.class));
        statusText = (TextView) findViewById(R.id.tv_status);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ListView list = (ListView) findViewById(R.id.device_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        findViewById(R.id.btn_search).setOnClickListener(this);
        findViewById(R.id.btn_media).setOnClickListener(this);
        findViewById(R.id.btn_stop).setOnClickListener(this);
        // Registered before the search starts at the end of onCreate, so the first results reach
        // this activity.
        MediaRegistry.addDeviceSearchListener(this);
        MediaRegistry.addConnectionListener(this);

        // From API 33 reading media needs the separate audio and video permissions; older releases
        // use the single storage permission.
        String[] permissions = Build.VERSION.SDK_INT >= 33
                ? new String[]{Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO}
                : new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        // When already granted the flag is set at once; otherwise the answer comes back through
        // onRequestPermissionsResult with the same request code.
        if (isGranted(permissions)) {
            PreferenceStore.getInstance().setPermission(true);
        } else {
            requestPermissions(permissions, MediaRegistry.REQUEST_CODE_101);
        }
        // The search starts whether or not permission was granted.
        ListenerRegistrar.getInstance().startDeviceSearch();
    }

    /**
     * True only when every permission in the array is granted; an empty array gives true.
     */
    private boolean isGranted(String[] permissions) {
        for (String permission : permissions) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The grant is checked again with checkSelfPermission rather than read from grantResults,
        // and a denial leaves the stored flag as it was.
        if (requestCode == MediaRegistry.REQUEST_CODE_101 && isGranted(permissions)) {
            PreferenceStore.getInstance().setPermission(true);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_search) {
            ListenerRegistrar.getInstance().startDeviceSearch();
        } else if (v.getId() == R.id.btn_media) {
            startActivity(new Intent(this, MediaLibraryActivity.class));
        } else if (v.getId() == R.id.btn_stop) {
            MediaManager.getInstance().stopPlayback();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position is an index into devices because refresh builds the rows in the same order.
        DeviceModel device = devices.get(position);
        MediaRegistry.currentHostIp = device.ipAddress;
        MediaManager.getInstance().openDeviceActivity(device, 5);
    }

    // The scanners call these from their own threads.

    @Override
    public void setItems(final HashSet<DeviceModel> items) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The whole list is replaced; the set has no order, so rows appear in whatever
                // order it iterates.
                devices.clear();
                devices.addAll(items);
                refresh();
            }
        });
    }

    @Override
    public void addItem(final DeviceModel item) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A device whose address is already listed is ignored, and then no refresh is
                // made.
                if (indexOf(item.ipAddress) < 0) {
                    devices.add(item);
                    refresh();
                }
            }
        });
    }

    @Override
    public void removeItems(final HashSet<DeviceModel> items) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (DeviceModel item : items) {
                    // Entries are matched by address, not by object, so a fresh model for a listed
                    // address removes the old entry.
                    int index = indexOf(item.ipAddress);
                    if (index >= 0) {
                        devices.remove(index);
                    }
                }
                // The adapter is rebuilt even when no entry matched.
                refresh();
            }
        });
    }

    @Override
    public void selectByName(final String deviceName) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                statusText.setText(deviceName);
            }
        });
    }

    @Override
    public void clearItems() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                devices.clear();
                refresh();
            }
        });
    }

    @Override
    public void onCancelled() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                statusText.setText(R.string.cast_ended);
            }
        });
    }

    /**
     * Linear search by address; -1 when no entry matches.
     */
    private int indexOf(String address) {
        for (int i = 0; i < devices.size(); i++) {
            if (devices.get(i).ipAddress.equals(address)) {
                return i;
            }
        }
        return -1;
    }

    private void refresh() {
        // Rebuilt from scratch, each row showing the name, two spaces and the address.
        adapter.clear();
        for (DeviceModel device : devices) {
            adapter.add(device.name + "  " + device.ipAddress);
        }
    }
}
