package com.peldazo.eshowmedia.listener;

import com.peldazo.eshowmedia.model.DeviceModel;

import java.util.HashSet;

/**
 * Receives the results of a device search. The scanners call it from their own threads.
 */
public interface SelectionListener {
    void setItems(HashSet<DeviceModel> items);

    void addItem(DeviceModel item);

    void removeItems(HashSet<DeviceModel> items);

    void selectByName(String deviceName);

    void clearItems();
}
