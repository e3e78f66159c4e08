/*
 * Starts two device discoveries, an mDNS scan and then a multicast search. Anonymous
 * SelectionListener instances forward what each discovery reports to every listener in
 * MediaRegistry's device-search list. The mDNS relay forwards additions, removals, name selection
 * and clearing. The multicast relay forwards only additions. setItems is dropped by both relays.
 */
package com.peldazo.eshowmedia.control;

import com.peldazo.eshowmedia.control2.MdnsScanner;
import com.peldazo.eshowmedia.control2.MulticastSearcher;
import com.peldazo.eshowmedia.listener.SelectionListener;
import com.peldazo.eshowmedia.model.DeviceModel;
import com.peldazo.eshowmedia.state.MediaRegistry;

import java.util.HashSet;

public class ListenerRegistrar {
    /**
     * Created lazily by getInstance without synchronization.
     */
    public static ListenerRegistrar instance;

    private ListenerRegistrar() {
    }

    public static ListenerRegistrar getInstance() {
        if (instance == null) {
            instance = new ListenerRegistrar();
        }
        return instance;
    }

    public void startDeviceSearch() {
        MdnsScanner.getInstance().startScan(new SelectionListener() {
            @Override
            public void setItems(HashSet<DeviceModel> items) {
            }

            @Override
            public void addItem(DeviceModel item) {
                // The registry list is read at each event rather than copied at scan start, so
                // listeners added later still receive subsequent events.
                for (SelectionListener callBack : MediaRegistry.getDeviceSearchListeners()) {
                    callBack.addItem(item);
                }
            }

            @Override
            public void removeItems(HashSet<DeviceModel> items) {
                for (SelectionListener callBack : MediaRegistry.getDeviceSearchListeners()) {
                    callBack.removeItems(items);
                }
            }

            @Override
            public void selectByName(String deviceName) {
                for (SelectionListener callBack : MediaRegistry.getDeviceSearchListeners()) {
                    callBack.selectByName(deviceName);
                }
            }

            @Override
            public void clearItems() {
                for (SelectionListener callBack : MediaRegistry.getDeviceSearchListeners()) {
                    callBack.clearItems();
                }
            }
        });
        // The multicast search starts only after the mDNS scan has been handed its relay.
        startDeviceScan();
    }

    public void startDeviceScan() {
        // Only added devices are forwarded from this search. Its removals, selections and clears
        // are ignored.
        MulticastSearcher.getInstance().startSearch(new SelectionListener() {
            @Override
            public void setItems(HashSet<DeviceModel> items) {
            }

            @Override
            public void addItem(DeviceModel item) {
                for (SelectionListener callBack : MediaRegistry.getDeviceSearchListeners()) {
                    callBack.addItem(item);
                }
            }

            @Override
            public void removeItems(HashSet<DeviceModel> items) {
            }

            @Override
            public void selectByName(String deviceName) {
            }

            @Override
            public void clearItems() {
            }
        });
    }
}
